/*
 * Merges a fetched blob using the key already held. If the info does not decrypt, the sync goes
 * idle at once and, when a master password is set, a key is re-derived from it and the remote salt
 * through SetMasterPasswordCallback; an empty password posts the staged blob in a BlobSyncEvent
 * instead. Readable info stages the recovery stamp and tickets and starts a merging decryption of
 * all entries.
 */
package app.activation;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.pojo.Blob;
import com.fsecure.key.internal.pojo.Info;
import com.google.gson.Gson;

import java.util.HashMap;

final class UnlockMergeCallback extends MessageSink {
    final AppSession manager;
    final Blob blob;
    private boolean merged = true;

    UnlockMergeCallback(AppSession session, Blob blob) {
        this.manager = session;
        this.blob = blob;
    }

    @Override
    public final void onDecrypted(String infoJson) {
        if (infoJson.isEmpty()) {
            SyncNotifier syncNotifier = this.manager.notifier;
            String masterPassword = this.manager.masterPassword;
            // fetchRemote only creates this callback with a non-null master password, so only the
            // empty string is checked.
            if (masterPassword.isEmpty()) {
                SyncNotifier syncNotifier2 = this.manager.notifier;
                BusProvider.getInstance().post(new BusEvents.BlobSyncEvent(this.blob, this.manager.stagingState));
            } else {
                CryptoHelper.deriveKey(masterPassword, this.blob.getSalt(), new SetMasterPasswordCallback(this));
            }
            // The phase is freed before the retry finishes, so queued operations may run while it
            // is in progress.
            this.manager.syncStatus.phase = 3;
            this.manager.processPending();
            return;
        }
        Info info = new Gson().fromJson(infoJson, Info.class);
        this.manager.recoveryCreated = info.getRecoveryCreated() != null;
        if (this.manager.recoveryCreated) {
            this.manager.state.recoveryCreated = info.getRecoveryCreated();
            this.manager.stagingState.recoveryCreated = info.getRecoveryCreated();
        }
        this.manager.stagingState.tickets = info.getTickets();
        this.manager.pendingEntries = new HashMap<>(this.blob.getData());
        this.manager.applyDecryptedEntries(true);
    }
}
