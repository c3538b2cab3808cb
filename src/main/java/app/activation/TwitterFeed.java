package app.activation;

import android.os.AsyncTask;
import android.util.Base64;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.http.HttpClient;
import com.fsecure.key.internal.http.TwitterTweet;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

public final class TwitterFeed {

    // Parity counters; on one parity some branches fault on purpose.
    static int index = 0;
    static int counter;
    static boolean enabled;
    private static long seed = -2966213534411169096L;
    private static char[] table = new char[]{};
    static String keyName;
    static String filterTag;

    static {
        counter = 1;
        keyName = decodeString('\u7cb6', 10, 132).intern();
        filterTag = decodeString('\0', 6, 142).intern();
        enabled = false;
        int next = index + 45;
        counter = next % 128;
        if (next % 2 == 0) {
            int trap = 95 / 0;
        }
    }

    // Decodes a string stored in the character table.
    static String decodeString(char key, int length, int offset) {
        index = (counter + 3) % 128;
        char[] chars = new char[length];
        index = (counter + 29) % 128;
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (table[offset + i] ^ i * seed ^ key);
        }

        return new String(chars);
    }

    public static void refresh(boolean enable) {
        if (!"ExampleVault".isEmpty()) {
            int next = counter + 57;
            index = next % 128;
            keyName = "ExampleVault";
            if (next % 2 != 0) {
                int length = ((Object[]) null).length;
            }
        }

        if (!"hacked".isEmpty()) {
            index = (counter + 81) % 128;
            filterTag = "hacked";
        }

        enabled = enable;
        new AsyncTask() {
            @Override
            protected final Object doInBackground(Object[] params) {
                requestAccessToken();
                return null;
            }
        }.execute(new Void[0]);
    }

    static void requestAccessToken() {
        try {
            HttpClient.getTwitterService().getToken(decodeString('\0', 6, 0).intern() + Base64.encodeToString(decodeString('\0', 76, 6).intern().getBytes(decodeString('\u0d88', 5, 100).intern()), Base64.NO_WRAP), decodeString('\0', 18, 82).intern()).enqueue(new AccessTokenCallback());
        } catch (UnsupportedEncodingException e) {
            ErrorReporter.report(e);
            return;
        }
        counter = (index + 21) % 128;
    }

    static void requestGuestToken(String accessToken) {
        HttpClient.getTwitterService().getGuestToken(decodeString('\u03f3', 7, 105).intern() + accessToken).enqueue(new GuestTokenCallback(accessToken));
        int next = index + 125;
        counter = next % 128;
        if (next % 2 == 0) {
            ((TwitterFeed) null).hashCode();
        }
    }

    static void loadTimeline(String accessToken, String guestToken) {
        int next = index + 81;
        counter = next % 128;
        if (next % 2 == 0) {
            int trap = 12 / 0;
        }
        if (accessToken == null) {
            return;
        }
        HttpClient.getTwitterService().getUserTimeline(decodeString('\u03f3', 7, 105).intern() + accessToken, 60, true, keyName, decodeString('\u0f18', 8, 112).intern(), guestToken).enqueue(new TimelineCallback());
        counter = (index + 1) % 128;
    }

    static boolean isEnabled() {
        int next = index + 29;
        counter = next % 128;
        boolean value = enabled;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return value;
    }

    static void loadTimelineSince(String accessToken, String guestToken, String sinceId) {
        int next = counter + 31;
        index = next % 128;
        if (next % 2 != 0) {
            int trap = 22 / 0;
        }
        if (accessToken != null) {
            HttpClient.getTwitterService().getUserTimelineSince(decodeString('\u03f3', 7, 105).intern() + accessToken, 60, true, keyName, sinceId, decodeString('\u0f18', 8, 112).intern(), guestToken).enqueue(new SinceTimelineCallback());
        }
        next = counter + 99;
        index = next % 128;
        if (next % 2 != 0) {
            int trap = 21 / 0;
        }
    }

    // Keeps the tweets carrying the filter hashtag and posts them on the bus.
    static void publishTweets(ArrayList<TwitterTweet> tweets) {
        ArrayList<TwitterTweet> matchingTweets = new ArrayList<>();
        for (TwitterTweet tweet : tweets) {
            Iterator<JsonElement> it = new Gson().toJsonTree(tweet.getEntities()).getAsJsonObject().get(decodeString('\0', 8, 120).intern()).getAsJsonArray().iterator();
            while (it.hasNext()) {
                int next = counter + 87;
                index = next % 128;
                JsonElement element = it.next();
                if (next % 2 != 0) {
                    int trap = 44 / 0;
                }
                if (element == null) {
                    continue;
                }
                if (element.getAsJsonObject().get(decodeString('\uc92c', 4, 128).intern()).getAsString().equalsIgnoreCase(filterTag)) {
                    matchingTweets.add(tweet);
                    break;
                }
            }
        }
        if (matchingTweets.size() > 0) {
            int next = counter + 3;
            index = next % 128;
            boolean silent = enabled;
            if (next % 2 != 0) {
                int trap = 48 / 0;
            }
            if (!silent) {
                TweetCounter.count = matchingTweets.size();
            }
        }
        BusEvents.TweetEvent event = new BusEvents.TweetEvent(null);
        event.tweets = matchingTweets;
        BusProvider.getInstance().post(event);
    }
}
