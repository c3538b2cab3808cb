/*
 * Handles a join put response: a successful body passes its token to onSuccess, a failed body or
 * non-2xx response reports "1", and a network failure reports "2".
 */
package app.activation;

import com.fsecure.key.internal.http.JoinPutResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class JoinPutCallback implements Callback<JoinPutResponse> {
    private AppSession manager;
    private ResultCallback callback;

    public JoinPutCallback(AppSession session, ResultCallback resultCallback) {
        this.manager = session;
        this.callback = resultCallback;
    }

    @Override
    public final void onResponse(Call<JoinPutResponse> call, Response<JoinPutResponse> response) {
        if (response.isSuccessful()) {
            JoinPutResponse joinPutResponse = response.body();
            if (joinPutResponse != null) {
                if (joinPutResponse.failed()) {
                    this.callback.onError("1");
                } else {
                    // The token is passed on as is; this callback does not store it.
                    this.callback.onSuccess(joinPutResponse.getToken());
                }
            }
        } else {
            this.callback.onError("1");
        }
    }

    @Override
    public final void onFailure(Call<JoinPutResponse> call, Throwable th) {
        this.callback.onError("2");
    }
}
