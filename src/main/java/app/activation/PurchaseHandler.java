package app.activation;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.pojo.Ticket;

/** Turns a finished subscription purchase into the session's ticket. */
final class PurchaseHandler {
    private PurchaseHandler() {
    }

    static void onPurchased(BillingResult.Purchase purchase) {
        // A month counts 31 days, as vouchers count them.
        int months = purchase.sku.equalsIgnoreCase("fsecure.key.07_2018.12_month.continuous") ? 12 : 1;
        Ticket ticket = new Ticket(purchase.orderId, months * 31, purchase.purchaseTime / 1000);
        BusProvider.getInstance().post(new SessionEvents.TicketEvent(true, ticket));
    }
}
