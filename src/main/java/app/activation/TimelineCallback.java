package app.activation;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.http.TwitterTweet;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class TimelineCallback implements Callback<ArrayList<TwitterTweet>> {
    @Override // retrofit2.Callback
    public void onFailure(Call<ArrayList<TwitterTweet>> call, Throwable t) {
        BusProvider.getInstance().post(new BusEvents.TweetEvent(t.toString()));
    }

    @Override // retrofit2.Callback
    public void onResponse(Call<ArrayList<TwitterTweet>> call, Response<ArrayList<TwitterTweet>> response) {
        if (response.isSuccessful()) {
            ArrayList<TwitterTweet> tweets = response.body();
            if (tweets != null) {
                TwitterFeed.publishTweets(tweets);
            }
        }
    }
}
