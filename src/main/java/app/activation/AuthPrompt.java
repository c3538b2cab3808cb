package app.activation;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * The prompt-side types of the copied biometric code: the crypto object a scan unlocks, the
 * result of a scan and the client's callback.
 */
final class AuthPrompt {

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

    static final class Result {
        final CryptoObject cryptoObject;

        Result(CryptoObject cryptoObject) {
            this.cryptoObject = cryptoObject;
        }
    }

    interface Callback {
        void onAuthenticationError(int errorCode, CharSequence errString);

        void onAuthenticationSucceeded(Result result);
    }
}
