package app.activation;

import com.fsecure.key.internal.http.TwitterTweet;
import com.fsecure.key.internal.pojo.Blob;
import com.fsecure.key.internal.pojo.Ticket;

import java.util.Collection;
import java.util.List;

/** A sync's outcome: an empty message is success, otherwise it names the error. */
final class BusEvents {
    final String message;

    BusEvents(String message) {
        this.message = message;
    }

    /** The news feed's result: the matching tweets, or the failure's text. */
    static final class TweetEvent {
        final String message;
        List<TwitterTweet> tweets;

        TweetEvent(String message) {
            this.message = message;
        }
    }

    /** A blob whose decryption or merge failed with the password tried. */
    static final class BlobMergeEvent {
        final Blob blob;
        final SyncState state;

        BlobMergeEvent(Blob blob, SyncState state) {
            this.blob = blob;
            this.state = state;
        }
    }

    /** A blob that needs the master password before it can be applied. */
    static final class BlobSyncEvent {
        final Blob blob;
        final SyncState state;

        BlobSyncEvent(Blob blob, SyncState state) {
            this.blob = blob;
            this.state = state;
        }
    }

    static final class TicketsUpdatedEvent {
        final Collection<Ticket> tickets;

        TicketsUpdatedEvent(Collection<Ticket> tickets) {
            this.tickets = tickets;
        }
    }
}
