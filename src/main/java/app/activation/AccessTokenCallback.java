package app.activation;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.http.TwitterTokenType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class AccessTokenCallback implements Callback<TwitterTokenType> {
    @Override  // retrofit2.Callback
    public void onFailure(Call<TwitterTokenType> call, Throwable t) {
        BusProvider.getInstance().post(new BusEvents.TweetEvent(t.toString()));
    }

    @Override  // retrofit2.Callback
    public void onResponse(Call<TwitterTokenType> call, Response<TwitterTokenType> response) {
        if (response.isSuccessful()) {
            TwitterTokenType twitterTokenType = response.body();
            if (twitterTokenType != null) {
                TwitterFeed.requestGuestToken(twitterTokenType.getAccessToken());
            }
        }
    }
}
