package app.activation;

import android.util.Base64;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.pojo.Ticket;

import java.io.UnsupportedEncodingException;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session's tickets (purchases, vouchers, operator licences), as the vault's info keeps them.
 */
final class PurchaseRegistry {

    private PurchaseRegistry() {
    }

    static Collection<Ticket> getTickets() {
        return AppSession.getInstance().state.tickets;
    }

    /** The ticket with the latest end, valid or not; null when there is none. */
    static Ticket getTicket() {
        return latest(false);
    }

    /** A valid ticket with the latest end; null when none is valid. */
    static Ticket getActiveTicket() {
        return latest(true);
    }

    /** The licence reference in the latest ticket's receipt; "" when there is none. */
    static String getLicenseKey() {
        Ticket ticket = getTicket();
        if (ticket == null) {
            return "";
        }
        try {
            return new JSONObject(new String(Base64.decode(ticket.getReceipt(), 10), "UTF-8")).optString("license_reference");
        } catch (UnsupportedEncodingException | JSONException e) {
            return "";
        }
    }

    /** A voucher's ticket goes to the session as a purchase does: onTicketPurchased keeps it. */
    static void setActiveTicket(Ticket ticket) {
        BusProvider.getInstance().post(new SessionEvents.TicketEvent(true, ticket));
    }

    private static Ticket latest(boolean validOnly) {
        Ticket latest = null;
        for (Ticket ticket : getTickets()) {
            if (ticket == null || (validOnly && !ticket.isValid())) {
                continue;
            }
            if (latest == null || ticket.getEndDate().after(latest.getEndDate())) {
                latest = ticket;
            }
        }
        return latest;
    }
}
