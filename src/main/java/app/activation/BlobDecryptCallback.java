/*
 * Last step of the merge retry that SetMasterPasswordCallback starts: the remote info is decrypted
 * once more. Failure is reported and the staged blob goes out in a BlobSyncEvent; success copies
 * the recovery stamp and tickets into staging and starts a merging decryption of all entries.
 */
package app.activation;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.pojo.Info;
import com.google.gson.Gson;

import java.util.HashMap;

final class BlobDecryptCallback extends MessageSink {
    private SetMasterPasswordCallback parent;

    BlobDecryptCallback(SetMasterPasswordCallback setMasterPasswordCallback) {
        this.parent = setMasterPasswordCallback;
    }

    @Override
    public final void onDecrypted(String infoJson) {
        if (infoJson.isEmpty()) {
            AnalyticsTracker.report("blob-merge", null, new AnalyticsEvent("error-decrypt", "DECRYPT", AnalyticsEvent.ErrorCategory.OTHER, "Decryption failed"), false);
            BusProvider.getInstance().post(new BusEvents.BlobSyncEvent(this.parent.parent.blob, this.parent.parent.manager.stagingState));
            return;
        }
        AppSession session = this.parent.parent.manager;
        Info info = new Gson().fromJson(infoJson, Info.class);
        session.recoveryCreated = info.getRecoveryCreated() != null;
        if (session.recoveryCreated) {
            session.state.recoveryCreated = info.getRecoveryCreated();
            session.stagingState.recoveryCreated = info.getRecoveryCreated();
        }
        session.stagingState.tickets = info.getTickets();
        // A copy, so removing entries while they decrypt leaves the blob's own map unchanged.
        session.pendingEntries = new HashMap<>(this.parent.parent.blob.getData());
        session.applyDecryptedEntries(true);
    }
}
