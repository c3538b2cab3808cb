package app.activation;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Builds the entry code as "<id>.<encrypted master password>" in URL-safe, unwrapped Base64. Id
 * "a1" with value "xyz" encodes "a1.xyz".
 */
final class EncodedIdCallback extends MessageSink {
    private NewEntrySecretCallback parent;
    private String value;

    EncodedIdCallback(NewEntrySecretCallback newEntrySecretCallback, String str) {
        this.parent = newEntrySecretCallback;
        this.value = str;
    }

    @Override
    public final void onKeyDerived(String str) {
        if (str.isEmpty()) {
            this.parent.parent.parent.callback.onError("Session master password was not set");
            return;
        }
        String str2 = this.parent.parent.newId + "." + this.value;
        try {
            this.parent.parent.parent.callback.onSuccess(Base64.encodeToString(str2.getBytes("UTF-8"), 10));
        } catch (UnsupportedEncodingException e) {
            this.parent.parent.parent.callback.onError("Wrong encoding of the code");
        }
    }
}
