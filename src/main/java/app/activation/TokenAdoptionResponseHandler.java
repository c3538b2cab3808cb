/*
 * Handles the backend's answer to a token adoption request and reports the outcome to a
 * ResultCallback. When the response succeeds and its body does not report failure, the handler
 * calls onSuccess. It then builds a Ticket from the stored ticket id and the response's license,
 * domain and subscription data. Last, it enqueues a license verification whose callback receives
 * that ticket.
 */
package app.activation;

import com.fsecure.key.internal.http.HttpClient;
import com.fsecure.key.internal.http.TokenAdoptionResponse;
import com.fsecure.key.internal.http.VerifyLicenseRequest;
import com.fsecure.key.internal.pojo.Ticket;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Error "1" means the server refused or returned an error status. Error "2" means the request
 * failed in transport.
 */
public final class TokenAdoptionResponseHandler implements Callback<TokenAdoptionResponse> {
    private AppSession manager;
    private ResultCallback callback;
    private String ticketId;

    public TokenAdoptionResponseHandler(AppSession session, ResultCallback resultCallback, String str) {
        this.manager = session;
        this.callback = resultCallback;
        this.ticketId = str;
    }

    @Override
    public final void onResponse(Call<TokenAdoptionResponse> call, Response<TokenAdoptionResponse> response) {
        if (response.isSuccessful()) {
            TokenAdoptionResponse tokenAdoptionResponse = response.body();
            // A successful response with a null body calls neither onSuccess nor onError.
            if (tokenAdoptionResponse != null) {
                if (tokenAdoptionResponse.failed()) {
                    this.callback.onError("1");
                    return;
                }
                // Success is reported before the license check. The ticket built from the response
                // is verified asynchronously and the result goes only to PurchaseVerifyCallback.
                this.callback.onSuccess(response.toString());
                Ticket ticket = new Ticket(this.ticketId, tokenAdoptionResponse.getLicenseReference(), tokenAdoptionResponse.getDomainReference(), tokenAdoptionResponse.getSubscriptionStatus(), tokenAdoptionResponse.getSubscriptionEnd());
                VerifyLicenseRequest verifyLicenseRequest = new VerifyLicenseRequest();
                verifyLicenseRequest.setLicenseReference(tokenAdoptionResponse.getLicenseReference());
                // The version comes from UserIdentity and is empty until setAppVersion has run.
                verifyLicenseRequest.setVer(UserIdentity.getVersion());
                verifyLicenseRequest.setDomainReference(tokenAdoptionResponse.getDomainReference());
                HttpClient.getBackendApi().operatorTokenVerify(verifyLicenseRequest).enqueue(new PurchaseVerifyCallback(ticket));
            }
        } else {
            // A non-2xx status gets the same code as a body that reports failure.
            this.callback.onError("1");
        }
    }

    @Override
    public final void onFailure(Call<TokenAdoptionResponse> call, Throwable th) {
        this.callback.onError("2");
    }
}
