package app.activation;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.http.TwitterTokenType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class GuestTokenCallback implements Callback<TwitterTokenType> {
    private String accessToken;

    GuestTokenCallback(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override // retrofit2.Callback
    public void onFailure(Call<TwitterTokenType> call, Throwable t) {
        BusProvider.getInstance().post(new BusEvents.TweetEvent(t.toString()));
    }

    @Override // retrofit2.Callback
    public void onResponse(Call<TwitterTokenType> call, Response<TwitterTokenType> response) {
        if (response.isSuccessful()) {
            String value = Preferences.getString("alert_since_id");
            TwitterTokenType type = response.body();
            if (type != null) {
                if (value.isEmpty() || TwitterFeed.isEnabled()) {
                    TwitterFeed.loadTimeline(accessToken, type.getGuestToken());
                    return;
                }
                TwitterFeed.loadTimelineSince(accessToken, type.getGuestToken(), value);
            }
        }
    }
}
