package app.activation;

/**
 * CryptoHelper's results; each does nothing unless overridden. An empty string means the step failed.
 */
public abstract class MessageSink {

    public void onSaltGenerated(String salt) {}
    public void onIdGenerated(String id) {}
    public void onEncrypted(String encrypted) {}
    public void onDecrypted(String decrypted) {}
    public void onKeyDerived(String keyId) {}

}
