/*
 * Second step of the new-entry code chain: once the key from the fixed prefix and new id is
 * derived, the master password is encrypted under it; no master password or an empty key reports
 * an error.
 */
package app.activation;

final class NewEntryEncryptCallback extends MessageSink {
    final NewEntryIdCallback parent;
    final String newId;

    NewEntryEncryptCallback(NewEntryIdCallback newEntryIdCallback, String newId) {
        this.parent = newEntryIdCallback;
        this.newId = newId;
    }

    @Override
    public final void onKeyDerived(String keyId) {
        if (this.parent.manager.masterPassword == null || keyId.isEmpty()) {
            this.parent.callback.onError("Session master password was not set");
        } else {
            CryptoHelper.encrypt(this.parent.manager.masterPassword, new NewEntrySecretCallback(this));
        }
    }
}
