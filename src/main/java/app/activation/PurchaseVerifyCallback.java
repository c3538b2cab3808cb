package app.activation;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.http.VerifyLicenseResponse;
import com.fsecure.key.internal.pojo.Ticket;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Licence check of the ticket from a token adoption, read as AppSession.verifyLicense reads it:
 * only HTTP 200 with result "ok" and status "active" verifies it; any other answer marks it
 * invalid. Either way it goes to the session through a TicketEvent. A failed request keeps nothing.
 */
final class PurchaseVerifyCallback implements Callback<VerifyLicenseResponse> {
    private final Ticket ticket;

    PurchaseVerifyCallback(Ticket ticket) {
        this.ticket = ticket;
    }

    @Override
    public final void onResponse(Call<VerifyLicenseResponse> call, Response<VerifyLicenseResponse> response) {
        VerifyLicenseResponse verifyLicenseResponse = response.body();
        if (!response.isSuccessful() || verifyLicenseResponse == null) {
            return;
        }
        boolean verified = response.code() == 200 && verifyLicenseResponse.getResult().equalsIgnoreCase("ok") && verifyLicenseResponse.getSubStatus().equalsIgnoreCase("active");
        if (verified) {
            this.ticket.updateSubscriptionIfneed(verifyLicenseResponse.getSubDate());
        } else {
            this.ticket.setVerificationStatus("invalid");
        }
        this.ticket.setVerificationTime("" + (System.currentTimeMillis() / 1000));
        BusProvider.getInstance().post(new SessionEvents.TicketEvent(verified, this.ticket));
    }

    @Override
    public final void onFailure(Call<VerifyLicenseResponse> call, Throwable th) {
    }
}
