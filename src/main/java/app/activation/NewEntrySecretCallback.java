/*
 * Third step of the new-entry code chain: with the encrypted master password in hand, the key is
 * derived again from the master password and salt before EncodedIdCallback builds the code; empty
 * output reports an error.
 */
package app.activation;

final class NewEntrySecretCallback extends MessageSink {
    final NewEntryEncryptCallback parent;

    NewEntrySecretCallback(NewEntryEncryptCallback newEntryEncryptCallback) {
        this.parent = newEntryEncryptCallback;
    }

    @Override
    public final void onEncrypted(String encryptedPassword) {
        if (encryptedPassword.isEmpty()) {
            this.parent.parent.callback.onError("Master password could not be encrypted");
        } else {
            CryptoHelper.deriveKey(this.parent.parent.manager.masterPassword, this.parent.parent.manager.state.salt, new EncodedIdCallback(this, encryptedPassword));
        }
    }
}
