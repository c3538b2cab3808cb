/*
 * Reports whether a blob's info decrypts under the newly derived key: onSuccess("") when it does,
 * onError("") when the result is empty. An empty key id returns without calling either.
 */
package app.activation;

import com.fsecure.key.internal.pojo.Blob;

public final class BlobInfoCheckCallback extends MessageSink {
    private AppSession manager;
    private Blob blob;
    final ResultCallback callback;

    public BlobInfoCheckCallback(AppSession session, Blob blob, ResultCallback resultCallback) {
        this.manager = session;
        this.blob = blob;
        this.callback = resultCallback;
    }

    @Override
    public final void onKeyDerived(String keyId) {
        if (!keyId.isEmpty()) {
            final BlobInfoCheckCallback blobInfoCheckCallback = this;
            CryptoHelper.decrypt(this.blob.getInfo(), new MessageSink() {
                @Override
                public final void onDecrypted(String decryptedInfo) {
                    if (decryptedInfo.isEmpty()) {
                        blobInfoCheckCallback.callback.onError("");
                        return;
                    }
                    blobInfoCheckCallback.callback.onSuccess("");
                }
            });
        }
    }
}
