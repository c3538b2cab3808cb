/*
 * Final step of the new-entry code chain: after the master key is derived again, the new id and
 * the encrypted master password are joined with a dot and encoded.
 */
package app.activation;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

final class EncodedIdCallback extends MessageSink {
    private NewEntrySecretCallback parent;
    private String encryptedPassword;

    EncodedIdCallback(NewEntrySecretCallback newEntrySecretCallback, String encryptedPassword) {
        this.parent = newEntrySecretCallback;
        this.encryptedPassword = encryptedPassword;
    }

    @Override
    public final void onKeyDerived(String keyId) {
        if (keyId.isEmpty()) {
            this.parent.parent.parent.callback.onError("Session master password was not set");
            return;
        }
        String code = this.parent.parent.newId + "." + this.encryptedPassword;
        try {
            // URL-safe Base64 without line breaks: id "ab" with "xy" gives "ab.xy", encoded as
            // "YWIueHk=".
            this.parent.parent.parent.callback.onSuccess(Base64.encodeToString(code.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            this.parent.parent.parent.callback.onError("Wrong encoding of the code");
        }
    }
}
