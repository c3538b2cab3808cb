/*
 * Puts the app's own types in front of the platform FingerprintManager. The two checks return
 * false when the system service is missing. PlatformCallback turns each platform callback into an
 * AuthenticationCallback call and rebuilds the crypto object from whichever of signature, cipher
 * or mac the platform result holds. Nothing here starts authentication; it only queries hardware
 * and enrolment and relays results.
 */
package app.activation;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Thin wrapper over the platform FingerprintManager (API 23 and later) with its own crypto object,
 * callback and result types.
 */
final class FingerprintCompat {
    final Context context;

    FingerprintCompat(Context context) {
        this.context = context;
    }

    static FingerprintManager getFingerprintManager(Context context) {
        // Getting the service by class needs API 23, and the result may be null, which the checks
        // below handle.
        return context.getSystemService(FingerprintManager.class);
    }

    boolean isHardwareDetected() {
        FingerprintManager manager = getFingerprintManager(context);
        // With no manager this short-circuits to false, so a device without the service reports no
        // hardware.
        return manager != null && manager.isHardwareDetected();
    }

    boolean hasEnrolledFingerprints() {
        FingerprintManager manager = getFingerprintManager(context);
        return manager != null && manager.hasEnrolledFingerprints();
    }

    // Holds one of signature, cipher or mac; the others stay null.
    static final class CryptoObject {
        final Signature signature;
        final Cipher cipher;
        final Mac mac;

        CryptoObject(Signature signature) {
            this.signature = signature;
            this.cipher = null;
            this.mac = null;
        }

        CryptoObject(Cipher cipher) {
            this.signature = null;
            this.cipher = cipher;
            this.mac = null;
        }

        CryptoObject(Mac mac) {
            this.signature = null;
            this.cipher = null;
            this.mac = mac;
        }
    }

    static final class AuthenticationResult {
        /**
         * Null when the platform result carried no crypto object, or one with none of the three
         * set.
         */
        final CryptoObject cryptoObject;

        AuthenticationResult(CryptoObject cryptoObject) {
            this.cryptoObject = cryptoObject;
        }
    }

    abstract static class AuthenticationCallback {
        abstract void onAuthenticationError(int errMsgId, CharSequence errString);

        abstract void onAuthenticationHelp(CharSequence helpString);

        abstract void onAuthenticationSucceeded(AuthenticationResult result);

        abstract void onAuthenticationFailed();
    }

    // Forwards the platform's callbacks to an AuthenticationCallback.
    static final class PlatformCallback extends FingerprintManager.AuthenticationCallback {
        private final AuthenticationCallback callback;

        PlatformCallback(AuthenticationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            callback.onAuthenticationError(errMsgId, errString);
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            // The help code is dropped; only the text is forwarded.
            callback.onAuthenticationHelp(helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            // Checks signature, then cipher, then mac and keeps the first non-null. With no
            // platform crypto object, the wrapper stays null.
            FingerprintManager.CryptoObject crypto = result.getCryptoObject();
            CryptoObject cryptoObject = null;
            if (crypto != null) {
                if (crypto.getSignature() != null) {
                    cryptoObject = new CryptoObject(crypto.getSignature());
                } else if (crypto.getCipher() != null) {
                    cryptoObject = new CryptoObject(crypto.getCipher());
                } else if (crypto.getMac() != null) {
                    cryptoObject = new CryptoObject(crypto.getMac());
                }
            }
            // Success is forwarded even when no crypto object could be rebuilt.
            callback.onAuthenticationSucceeded(new AuthenticationResult(cryptoObject));
        }

        @Override
        public void onAuthenticationFailed() {
            callback.onAuthenticationFailed();
        }
    }
}
