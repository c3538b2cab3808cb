package app.activation;

/**
 * Ignores the key-derivation output and forwards the decrypted value, empty or not, to onSuccess.
 */
public final class DecryptForwardCallback extends MessageSink {
    private AppSession manager;
    private String value;
    final ResultCallback callback;

    public DecryptForwardCallback(AppSession session, String str, ResultCallback resultCallback) {
        this.manager = session;
        this.value = str;
        this.callback = resultCallback;
    }

    @Override
    public final void onKeyDerived(String str) {
        final DecryptForwardCallback decryptForwardCallback = this;
        CryptoHelper.decrypt(this.value, new MessageSink() {
            @Override
            public final void onDecrypted(String str) {
                decryptForwardCallback.callback.onSuccess(str);
            }
        });
    }
}
