/*
 * Sets a new master password once a fresh salt arrives: the salt goes into the live state, a key
 * is derived from the new password and, on success, the session adopts the password, re-saves the
 * encrypted ids, resets derived data, drops the recovery stamp and recomputes the subscription. A
 * stored password copy is then refreshed or cleared depending on fingerprint use.
 */
package app.activation;

import com.fsecure.key.internal.pojo.Identifiers;
import com.google.gson.Gson;

public final class MasterPasswordChangeCallback extends MessageSink {
    final AppSession manager;
    final String newPassword;

    public MasterPasswordChangeCallback(AppSession session, String newPassword) {
        this.manager = session;
        this.newPassword = newPassword;
    }

    @Override
    public final void onSaltGenerated(String salt) {
        // Written before derivation because deriveKey below reads state.salt.
        this.manager.state.salt = salt;
        final MasterPasswordChangeCallback masterPasswordChangeCallback = this;
        CryptoHelper.deriveKey(this.newPassword, this.manager.state.salt, new MessageSink() {
            @Override
            public final void onKeyDerived(String keyId) {
                if (keyId.isEmpty()) {
                    SyncNotifier syncNotifier = masterPasswordChangeCallback.manager.notifier;
                    return;
                }
                masterPasswordChangeCallback.manager.masterPassword = masterPasswordChangeCallback.newPassword;
                Gson gson = new Gson();
                Identifiers identifiers = new Identifiers();
                identifiers.setUserUuid(UserIdentity.getUserUuid());
                identifiers.setDeviceId(UserIdentity.getDeviceId());
                CryptoHelper.encrypt(gson.toJson(identifiers), new SaveLocalDataCallback(masterPasswordChangeCallback.manager));
                masterPasswordChangeCallback.manager.state.resetDerived();
                // The recovery stamp is cleared with the password change; markSynced sets it
                // again.
                masterPasswordChangeCallback.manager.state.recoveryCreated = null;
                // updateSubscription only queues in pending[2] when another sync operation holds
                // the phase.
                masterPasswordChangeCallback.manager.updateSubscription();
                // Without fingerprint use, an existing stored copy is re-encrypted with the new
                // password.
                if (!Preferences.getBoolean("use_fingerprint") && !Preferences.getString("master_password").isEmpty()) {
                    Preferences.putString("master_password", FingerprintKeyVault.encrypt(masterPasswordChangeCallback.newPassword));
                } else if (Preferences.getBoolean("use_fingerprint")) {
                    // The fingerprint copy holds the old password and only a scan can replace it.
                    Preferences.putString("master_password", "");
                }
            }
        });
    }
}
