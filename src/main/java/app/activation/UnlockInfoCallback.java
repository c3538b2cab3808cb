/*
 * Handles the decrypted blob info for applyBlob. A failure posts BlobSyncEvent when merging and
 * BlobMergeEvent when replacing. On success, after the password handling, the recovery stamp and
 * tickets go into the staging state and all encrypted entries are copied into pendingEntries
 * before applyDecryptedEntries runs with the same merge flag.
 */
package app.activation;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.pojo.Info;
import com.google.gson.Gson;

import java.util.HashMap;

final class UnlockInfoCallback extends MessageSink {
    private UnlockCallback parent;

    UnlockInfoCallback(UnlockCallback unlockCallback) {
        this.parent = unlockCallback;
    }

    @Override
    public final void onDecrypted(String infoJson) {
        if (infoJson.isEmpty()) {
            if (this.parent.merge) {
                BusProvider.getInstance().post(new BusEvents.BlobSyncEvent(this.parent.blob, this.parent.manager.stagingState));
            } else {
                BusProvider.getInstance().post(new BusEvents.BlobMergeEvent(this.parent.blob, this.parent.manager.stagingState));
            }
        } else {
            // On success the password is adopted. On a merge where a stored copy exists
            // and fingerprint use is off, the stored copy is refreshed instead of posting a
            // password event.
            this.parent.manager.masterPassword = this.parent.password;
            if (!this.parent.merge) {
                BusProvider.getInstance().post(new SessionEvents.PasswordEvent(this.parent.password));
            } else if (Preferences.getBoolean("use_fingerprint") || Preferences.getString("master_password").isEmpty()) {
                BusProvider.getInstance().post(new SessionEvents.PasswordEvent(this.parent.password));
            } else {
                Preferences.putString("master_password", FingerprintKeyVault.encrypt(this.parent.password));
            }
            // A non-null recovery stamp sets the session flag and is copied to both live and
            // staging state; from loadRecords these are the same object.
            Info info = new Gson().fromJson(infoJson, Info.class);
            this.parent.manager.recoveryCreated = info.getRecoveryCreated() != null;
            if (this.parent.manager.recoveryCreated) {
                this.parent.manager.state.recoveryCreated = info.getRecoveryCreated();
                this.parent.manager.stagingState.recoveryCreated = info.getRecoveryCreated();
            }
            this.parent.manager.stagingState.tickets = info.getTickets();
            // Copied so the chain's removals do not touch the blob's own map.
            this.parent.manager.pendingEntries = new HashMap<>(this.parent.blob.getData());
            this.parent.manager.applyDecryptedEntries(this.parent.merge);
        }
    }
}
