/*
 * First step after applyBlob derives a key from the password and blob salt: an empty key posts
 * BlobMergeEvent with the staging state, otherwise the blob's info is decrypted by
 * UnlockInfoCallback, which reads this object's password and merge flag.
 */
package app.activation;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.pojo.Blob;

final class UnlockCallback extends MessageSink {
    final AppSession manager;
    final Blob blob;
    final boolean merge;
    final String password;

    UnlockCallback(AppSession session, Blob blob, boolean merge, String password) {
        this.manager = session;
        this.blob = blob;
        this.merge = merge;
        this.password = password;
    }

    @Override
    public final void onKeyDerived(String keyId) {
        if (keyId.isEmpty()) {
            BusProvider.getInstance().post(new BusEvents.BlobMergeEvent(this.blob, this.manager.stagingState));
            return;
        }
        CryptoHelper.decrypt(this.blob.getInfo(), new UnlockInfoCallback(this));
    }
}
