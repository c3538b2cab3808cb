/*
 * One link of a background decryption chain started by ApplyRunnable: each decrypted entry is
 * parsed and put into stagingState, then the next pending entry is decrypted with attempt raised
 * by one. The chain stops, calling callback.onDone, when the map is empty or attempt reaches 200,
 * so one chain handles at most 200 entries; failed entries count toward that limit and are
 * reported.
 */
package app.activation;

import com.fsecure.key.internal.pojo.Entry;

import java.util.Iterator;

final class EntryLoadCallback extends MessageSink {
    private AppSession manager;
    private String encryptedValue;
    private int attempt;
    private SyncDoneCallback callback;
    private String entryId;

    EntryLoadCallback(AppSession session, String encryptedValue, int attempt, SyncDoneCallback callback, String entryId) {
        this.manager = session;
        this.encryptedValue = encryptedValue;
        this.attempt = attempt;
        this.callback = callback;
        this.entryId = entryId;
    }

    @Override
    public final void onDecrypted(String entryJson) {
        if (entryJson.isEmpty()) {
            // Example: the entry at attempt 199 starts the one at 200, whose callback ends the
            // chain even if entries remain; ApplyCallback then rechecks the count.
            if (this.attempt < 200) {
                if (this.manager.pendingEntries.isEmpty()) {
                    this.callback.onDone();
                } else {
                    Iterator<String> it = this.manager.pendingEntries.keySet().iterator();
                    String nextId = it.next();
                    String nextEncrypted = this.manager.pendingEntries.remove(nextId);
                    CryptoHelper.decrypt(nextEncrypted, new EntryLoadCallback(this.manager, nextEncrypted, this.attempt + 1, this.callback, nextId));
                }
            } else {
                this.callback.onDone();
            }
            AnalyticsTracker.report("decrypt-data", null, new AnalyticsEvent("error-decrypt-entry", "DECRYPT", AnalyticsEvent.ErrorCategory.OTHER, "Decrypting failed."), false);
            return;
        }
        // Same handling as EntryDecryptCallback: the parsed entry keeps its id and the ciphertext
        // it came from.
        Entry entry = this.manager.parseEntry(entryJson, this.entryId);
        if (entry != null) {
            entry.setId(this.entryId);
            entry.setEncrypted(this.encryptedValue);
            this.manager.stagingState.put(entry, false, false);
        }
        if (this.attempt < 200) {
            if (this.manager.pendingEntries.isEmpty()) {
                this.callback.onDone();
            } else {
                Iterator<String> it = this.manager.pendingEntries.keySet().iterator();
                String nextId = it.next();
                String nextEncrypted = this.manager.pendingEntries.remove(nextId);
                CryptoHelper.decrypt(nextEncrypted, new EntryLoadCallback(this.manager, nextEncrypted, this.attempt + 1, this.callback, nextId));
            }
        } else {
            this.callback.onDone();
        }
    }
}
