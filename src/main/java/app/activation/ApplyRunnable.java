/*
 * Starts one background decryption chain: it takes one pending entry and passes it to
 * EntryLoadCallback at attempt 1, which continues until 200 attempts or an empty map and then runs
 * ApplyCallback.
 */
package app.activation;

import java.util.Iterator;

final class ApplyRunnable implements Runnable {
    final AppSession manager;
    final boolean merge;

    ApplyRunnable(AppSession session, boolean merge) {
        this.manager = session;
        this.merge = merge;
    }

    @Override
    public final void run() {
        SyncDoneCallback applyCallback = new ApplyCallback(this);
        // With nothing left, control goes straight to ApplyCallback so the merge still happens.
        if (this.manager.pendingEntries.isEmpty()) {
            applyCallback.onDone();
            return;
        }
        Iterator<String> it = this.manager.pendingEntries.keySet().iterator();
        String entryId = it.next();
        String encryptedValue = this.manager.pendingEntries.remove(entryId);
        CryptoHelper.decrypt(encryptedValue, new EntryLoadCallback(this.manager, encryptedValue, 1, applyCallback, entryId));
    }
}
