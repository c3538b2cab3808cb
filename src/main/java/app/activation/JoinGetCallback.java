/*
 * Handles a join lookup response: a successful body sets the returned user uuid, saves the
 * encrypted ids and fetches the remote blob. Non-2xx responses and failed bodies report "1",
 * network failures "2"; success does not call the result callback.
 */
package app.activation;

import com.fsecure.key.internal.http.JoinGetResponse;
import com.fsecure.key.internal.pojo.Identifiers;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class JoinGetCallback implements Callback<JoinGetResponse> {
    private AppSession manager;
    private ResultCallback callback;

    public JoinGetCallback(AppSession session, ResultCallback resultCallback) {
        this.manager = session;
        this.callback = resultCallback;
    }

    @Override
    public final void onResponse(Call<JoinGetResponse> call, Response<JoinGetResponse> response) {
        if (response.isSuccessful()) {
            JoinGetResponse joinGetResponse = response.body();
            if (joinGetResponse != null) {
                if (joinGetResponse.failed()) {
                    this.callback.onError("1");
                    return;
                }
                UserIdentity.setUserUuid(joinGetResponse.getUser());
                Gson gson = new Gson();
                Identifiers identifiers = new Identifiers();
                identifiers.setUserUuid(UserIdentity.getUserUuid());
                identifiers.setDeviceId(UserIdentity.getDeviceId());
                // The ids are saved before the fetch, so loadLocalData restores the new user uuid
                // from "localdata" later.
                CryptoHelper.encrypt(gson.toJson(identifiers), new SaveLocalDataCallback(this.manager));
                // fetchRemote queues itself in pending[1] if another sync operation holds the
                // phase.
                this.manager.fetchRemote();
            }
        } else {
            this.callback.onError("1");
        }
    }

    @Override
    public final void onFailure(Call<JoinGetResponse> call, Throwable th) {
        this.callback.onError("2");
    }
}
