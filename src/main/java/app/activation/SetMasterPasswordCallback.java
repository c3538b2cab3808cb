/*
 * Retry step after UnlockMergeCallback could not read the remote info, with a key derived from the
 * master password and the remote salt. An empty key is reported and the staged blob posted in a
 * BlobSyncEvent; otherwise BlobDecryptCallback decrypts the info again.
 */
package app.activation;

import com.fsecure.key.internal.BusProvider;

final class SetMasterPasswordCallback extends MessageSink {
    final UnlockMergeCallback parent;

    SetMasterPasswordCallback(UnlockMergeCallback unlockMergeCallback) {
        this.parent = unlockMergeCallback;
    }

    @Override
    public final void onKeyDerived(String keyId) {
        if (keyId.isEmpty()) {
            SyncNotifier syncNotifier = this.parent.manager.notifier;
            AnalyticsTracker.report("blob-merge", null, new AnalyticsEvent("error-decrypt", "MPSET", AnalyticsEvent.ErrorCategory.OTHER, "Failed to set master password."), false);
            BusProvider.getInstance().post(new BusEvents.BlobSyncEvent(this.parent.blob, this.parent.manager.stagingState));
            return;
        }
        CryptoHelper.decrypt(this.parent.blob.getInfo(), new BlobDecryptCallback(this));
    }
}
