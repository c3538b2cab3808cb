package app.activation;

import android.text.TextUtils;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.pojo.Blob;
import com.fsecure.key.internal.pojo.Entry;
import com.fsecure.key.internal.pojo.Info;
import com.fsecure.key.internal.pojo.Ticket;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The vault as the session holds it: the stored blob with its revision and salt, the decrypted
 * entries (each keeping its encrypted form until the key changes) and the tickets.
 */
final class SyncState {
    Blob blob;
    int revision;
    String salt;
    List<Entry> entries = new ArrayList<>();
    Collection<Ticket> tickets = new ArrayList<>();
    String recoveryCreated;

    /**
     * Adds the entry or replaces the one with its id. With sync set the changed vault is stored,
     * and uploaded when remote is set too.
     */
    final void put(Entry entry, boolean sync, boolean remote) {
        int index = this.entries.indexOf(entry);
        if (index < 0) {
            this.entries.add(entry);
        } else {
            this.entries.set(index, entry);
        }
        if (sync) {
            update(true, remote);
        }
    }

    final Entry getEntry(String id) {
        for (Entry entry : this.entries) {
            if (entry.getId().equals(id)) {
                return entry;
            }
        }
        return null;
    }

    static boolean isSameContent(Entry a, Entry b) {
        return new Gson().toJson(a).equals(new Gson().toJson(b));
    }

    /** Drops the entries' encrypted forms, so that update encrypts them under the new key. */
    final void resetDerived() {
        for (Entry entry : this.entries) {
            entry.setEncrypted(null);
        }
    }

    /** Records the merged favourites in the favourites list and its preference. */
    final void addEntries(List<Entry> favourites) {
        for (Entry entry : favourites) {
            if (!FavoritesStore.favorites.contains(entry.getId())) {
                FavoritesStore.favorites.add(entry.getId());
            }
        }
        Preferences.putString("favorites", TextUtils.join(",", FavoritesStore.favorites));
    }

    /**
     * The merge's end when entries were replaced: the replaced ones are encrypted again, the
     * favourites recorded, and the merged vault is stored and uploaded.
     */
    final void updateEntries(List<Entry> reencrypt, List<Entry> favourites) {
        for (Entry entry : reencrypt) {
            encrypt(entry);
        }
        if (!favourites.isEmpty()) {
            addEntries(favourites);
        }
        BusProvider.getInstance().post(new SessionEvents.SyncRequestEvent(true));
    }

    /**
     * Encrypts what has no encrypted form yet with the current key, builds the blob and hands it
     * on: existing = the server has this vault (update, not put), remote = send it to the server.
     * The crypto helper answers on the calling thread.
     */
    final void update(final boolean existing, final boolean remote) {
        final Map<String, String> data = new HashMap<>();
        for (Entry entry : this.entries) {
            if (entry.getEncrypted() == null) {
                encrypt(entry);
            }
            data.put(entry.getId(), entry.getEncrypted());
        }
        Info info = new Info();
        info.setRecoveryCreated(this.recoveryCreated);
        info.setTickets(new ArrayList<>(this.tickets));
        CryptoHelper.encrypt(new Gson().toJson(info), new MessageSink() {
            @Override
            public final void onEncrypted(String encryptedInfo) {
                if (SyncState.this.blob == null) {
                    SyncState.this.blob = new Blob();
                }
                SyncState.this.blob.setSalt(SyncState.this.salt);
                SyncState.this.blob.setInfo(encryptedInfo);
                SyncState.this.blob.setData(data);
                BusProvider.getInstance().post(new SessionEvents.BlobChangedEvent(existing, remote, new Gson().toJson(SyncState.this.blob)));
            }
        });
    }

    private static void encrypt(final Entry entry) {
        // Entry's JSON names are the ones AppSession.parseEntry reads.
        CryptoHelper.encrypt(new Gson().toJson(entry), new MessageSink() {
            @Override
            public final void onEncrypted(String encryptedEntry) {
                entry.setEncrypted(encryptedEntry);
            }
        });
    }
}
