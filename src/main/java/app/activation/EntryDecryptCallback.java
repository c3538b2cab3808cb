/*
 * One link of the mergePendingEntries chain: decrypted JSON becomes an Entry tagged with its id
 * and stored ciphertext and goes into stagingState, then mergePendingEntries takes the next entry.
 * keepExisting carries the merge flag through.
 */
package app.activation;

import com.fsecure.key.internal.pojo.Entry;

final class EntryDecryptCallback extends MessageSink {
    private AppSession manager;
    private String encryptedValue;
    private boolean keepExisting;
    private String entryId;

    EntryDecryptCallback(AppSession session, String encryptedValue, boolean keepExisting, String entryId) {
        this.manager = session;
        this.encryptedValue = encryptedValue;
        this.keepExisting = keepExisting;
        this.entryId = entryId;
    }

    @Override
    public final void onDecrypted(String decrypted) {
        // An entry that fails to decrypt is skipped but the chain still continues; the failure is
        // reported afterwards.
        if (decrypted.isEmpty()) {
            SyncNotifier syncNotifier = this.manager.notifier;
            this.manager.mergePendingEntries(this.keepExisting);
            AnalyticsTracker.report("decrypt-data", null, new AnalyticsEvent("error-decrypt-entry", "DECRYPT", AnalyticsEvent.ErrorCategory.OTHER, "Decrypting failed."), false);
            return;
        }
        Entry entry = this.manager.parseEntry(decrypted, this.entryId);
        if (entry != null) {
            entry.setId(this.entryId);
            entry.setEncrypted(this.encryptedValue);
            this.manager.stagingState.put(entry, false, false);
        }
        this.manager.mergePendingEntries(this.keepExisting);
    }
}
