package app.activation;

import com.fsecure.key.internal.pojo.Entry;

import java.util.Iterator;

/**
 * attempt counts decryptions in the current batch, failures included. The call with attempt 200
 * ends the batch. 450 entries run as 200 and 200 on worker threads, then 50 on the main looper.
 */
final class EntryLoadCallback extends MessageSink {
    private AppSession manager;
    private String encryptedValue;
    private int attempt;
    private SyncDoneCallback callback;
    private String entryId;

    EntryLoadCallback(AppSession session, String str, int i, SyncDoneCallback syncDoneCallback, String str2) {
        this.manager = session;
        this.encryptedValue = str;
        this.attempt = i;
        this.callback = syncDoneCallback;
        this.entryId = str2;
    }

    @Override
    public final void onDecrypted(String entryJson) {
        if (entryJson.isEmpty()) {
            SyncNotifier syncNotifier = this.manager.notifier;
            // A failed entry is dropped but still counts toward the batch limit.
            if (this.attempt < 200) {
                if (this.manager.pendingEntries.isEmpty()) {
                    this.callback.onDone();
                } else {
                    Iterator<String> it = this.manager.pendingEntries.keySet().iterator();
                    String str2 = it.next();
                    String remove = this.manager.pendingEntries.remove(str2);
                    CryptoHelper.decrypt(remove, new EntryLoadCallback(this.manager, remove, this.attempt + 1, this.callback, str2));
                }
            } else {
                this.callback.onDone();
            }
            AnalyticsTracker.report("decrypt-data", null, new AnalyticsEvent("error-decrypt-entry", "DECRYPT", AnalyticsEvent.ErrorCategory.OTHER, "Decrypting failed."), false);
            return;
        }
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
                Iterator<String> it2 = this.manager.pendingEntries.keySet().iterator();
                String str3 = it2.next();
                String remove2 = this.manager.pendingEntries.remove(str3);
                CryptoHelper.decrypt(remove2, new EntryLoadCallback(this.manager, remove2, this.attempt + 1, this.callback, str3));
            }
        } else {
            this.callback.onDone();
        }
    }
}
