/*
 * Tests a password against a blob after the key has been derived: the blob's info is decrypted, a
 * readable result posts PasswordEvent with the password, and an empty key or unreadable info posts
 * BlobMergeEvent with the live state. A null blob with a non-empty key posts nothing.
 */
package app.activation;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.pojo.Blob;

public final class BlobCheckCallback extends MessageSink {
    final AppSession manager;
    final Blob blob;
    final String password;

    public BlobCheckCallback(AppSession session, Blob blob, String password) {
        this.manager = session;
        this.blob = blob;
        this.password = password;
    }

    @Override
    public final void onKeyDerived(String keyId) {
        if (keyId.isEmpty()) {
            BusProvider.getInstance().post(new BusEvents.BlobMergeEvent(this.blob, this.manager.state));
        } else if (this.blob != null) {
            final BlobCheckCallback blobCheckCallback = this;
            CryptoHelper.decrypt(this.blob.getInfo(), new MessageSink() {
                @Override
                public final void onDecrypted(String decryptedInfo) {
                    if (decryptedInfo.isEmpty()) {
                        BusProvider.getInstance().post(new BusEvents.BlobMergeEvent(blobCheckCallback.blob, blobCheckCallback.manager.state));
                        return;
                    }
                    BusProvider.getInstance().post(new SessionEvents.PasswordEvent(blobCheckCallback.password));
                }
            });
        }
    }
}
