package app.activation;

import com.fsecure.key.internal.pojo.Ticket;

/** Events of the unlocked session and its sync. */
final class SessionEvents {

    private SessionEvents() {
    }

    /** The vault opened with this password. */
    static final class PasswordEvent {
        final String password;

        PasswordEvent(String password) {
            this.password = password;
        }
    }

    /** A ticket to keep: purchased (or redeemed) here, or confirmed by the licence check. */
    static final class TicketEvent {
        final boolean purchased;
        final Ticket ticket;

        TicketEvent(boolean purchased, Ticket ticket) {
            this.purchased = purchased;
            this.ticket = ticket;
        }
    }

    static final class SyncRequestEvent {
        final boolean changed;

        SyncRequestEvent(boolean changed) {
            this.changed = changed;
        }
    }

    /** The vault's new blob as JSON, to store and, when remote, to upload. */
    static final class BlobChangedEvent {
        final boolean existing;
        final boolean remote;
        final String data;

        BlobChangedEvent(boolean existing, boolean remote, String data) {
            this.existing = existing;
            this.remote = remote;
            this.data = data;
        }
    }

    static final class DecryptFailEvent {
        final String reason;

        DecryptFailEvent(String reason) {
            this.reason = reason;
        }
    }
}
