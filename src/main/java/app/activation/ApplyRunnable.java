package app.activation;

import java.util.Iterator;

/**
 * Starts a batch on the worker thread with the count at 1. An empty map ends the batch at once.
 */
final class ApplyRunnable implements Runnable {
    final AppSession manager;
    final boolean merge;

    ApplyRunnable(AppSession session, boolean z) {
        this.manager = session;
        this.merge = z;
    }

    @Override
    public final void run() {
        SyncDoneCallback applyCallback = new ApplyCallback(this);
        if (this.manager.pendingEntries.isEmpty()) {
            applyCallback.onDone();
            return;
        }
        Iterator<String> it = this.manager.pendingEntries.keySet().iterator();
        String next = it.next();
        String remove = this.manager.pendingEntries.remove(next);
        CryptoHelper.decrypt(remove, new EntryLoadCallback(this.manager, remove, 1, applyCallback, next));
    }
}
