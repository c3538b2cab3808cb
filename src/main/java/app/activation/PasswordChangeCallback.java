/*
 * Applies a new password after a fresh salt arrives: the salt goes into the live state, a key is
 * derived from the new password, and on success the session adopts it and reloads the ids from
 * "localdata". Unlike MasterPasswordChangeCallback, it neither re-saves the ids nor resets derived
 * data.
 */
package app.activation;

public final class PasswordChangeCallback extends MessageSink {
    final AppSession manager;
    final String newPassword;

    public PasswordChangeCallback(AppSession session, String newPassword) {
        this.manager = session;
        this.newPassword = newPassword;
    }

    @Override
    public final void onSaltGenerated(String salt) {
        this.manager.state.salt = salt;
        final PasswordChangeCallback passwordChangeCallback = this;
        CryptoHelper.deriveKey(this.newPassword, this.manager.state.salt, new MessageSink() {
            @Override
            public final void onKeyDerived(String keyId) {
                if (keyId.isEmpty()) {
                    SyncNotifier syncNotifier = passwordChangeCallback.manager.notifier;
                    return;
                }
                passwordChangeCallback.manager.masterPassword = passwordChangeCallback.newPassword;
                passwordChangeCallback.manager.loadLocalData();
            }
        });
    }
}
