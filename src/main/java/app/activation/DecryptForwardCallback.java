/*
 * Decrypts a stored value once key derivation finishes and passes the plain text to onSuccess;
 * neither the key id nor the result is checked, so an empty result is passed on as well.
 */
package app.activation;

public final class DecryptForwardCallback extends MessageSink {
    private AppSession manager;
    private String encryptedValue;
    final ResultCallback callback;

    public DecryptForwardCallback(AppSession session, String encryptedValue, ResultCallback resultCallback) {
        this.manager = session;
        this.encryptedValue = encryptedValue;
        this.callback = resultCallback;
    }

    @Override
    public final void onKeyDerived(String keyId) {
        CryptoHelper.decrypt(this.encryptedValue, new MessageSink() {
            @Override
            public final void onDecrypted(String decrypted) {
                DecryptForwardCallback.this.callback.onSuccess(decrypted);
            }
        });
    }
}
