/*
 * Turns an adopted voucher into the active ticket: each unit of the response's duration counts as
 * 31 days, and any days left on the current active ticket at the response time are added on.
 * Failed bodies, non-2xx responses and network failures all report "1"; success does not call the
 * result callback.
 */
package app.activation;

import com.fsecure.key.internal.http.VoucherAdoptionResponse;
import com.fsecure.key.internal.pojo.Ticket;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class VoucherAdoptionCallback implements Callback<VoucherAdoptionResponse> {
    private AppSession manager;
    private ResultCallback callback;
    private String ticketId;

    public VoucherAdoptionCallback(AppSession session, ResultCallback resultCallback, String str) {
        this.manager = session;
        this.callback = resultCallback;
        this.ticketId = str;
    }

    @Override
    public final void onResponse(Call<VoucherAdoptionResponse> call, Response<VoucherAdoptionResponse> response) {
        if (response.isSuccessful()) {
            VoucherAdoptionResponse voucherAdoptionResponse = response.body();
            if (voucherAdoptionResponse != null) {
                if (voucherAdoptionResponse.failed()) {
                    this.callback.onError("1");
                    return;
                }
                String str = this.ticketId;
                int duration = voucherAdoptionResponse.getDuration();
                long time = voucherAdoptionResponse.getTime();
                Ticket activeTicket = PurchaseRegistry.getActiveTicket();
                // Example: duration 12 with 10 days left gives 12 * 31 + 10 = 382 days for the new
                // ticket, built with the ticket id and the server time.
                int i = duration * 31;
                if (activeTicket != null) {
                    i += activeTicket.getDaysLeft(time);
                }
                PurchaseRegistry.setActiveTicket(new Ticket(str, i, time));
            }
        } else {
            this.callback.onError("1");
        }
    }

    @Override
    public final void onFailure(Call<VoucherAdoptionResponse> call, Throwable th) {
        this.callback.onError("1");
    }
}
