package app.activation;

import android.content.Context;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The vault's crypto: PBKDF2 key derivation, AES-GCM text encryption under the one current key,
 * random salts and ids. Results go to the MessageSink on the calling thread; "" means failure.
 */
final class CryptoHelper {
    private static final int ITERATIONS = 10000;
    private static final int KEY_BITS = 256;
    private static final int IV_BYTES = 12;
    private static final SecureRandom random = new SecureRandom();
    /** Set by deriveKey; every encrypt and decrypt uses it. */
    private static volatile SecretKey currentKey;

    static void init(Context context) {
        // Nothing to prepare: the JDK's own providers do the work.
    }

    /** Hands a new random salt to onSaltGenerated. */
    static void generateSalt(MessageSink sink) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        sink.onSaltGenerated(Base64.encodeToString(salt, Base64.NO_WRAP));
    }

    /** Makes the key derived from password and salt the current key; onKeyDerived gets its hex id. */
    static void deriveKey(String password, String salt, MessageSink sink) {
        if (password == null || password.isEmpty() || salt == null || salt.isEmpty()) {
            sink.onKeyDerived("");
            return;
        }
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), ITERATIONS, KEY_BITS);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            currentKey = new SecretKeySpec(key, "AES");
            sink.onKeyDerived(toHex(MessageDigest.getInstance("SHA-256").digest(key)));
        } catch (GeneralSecurityException e) {
            sink.onKeyDerived("");
        }
    }

    /** onEncrypted gets Base64 of IV + ciphertext with tag. */
    static void encrypt(String text, MessageSink sink) {
        SecretKey key = currentKey;
        if (key == null || text == null) {
            sink.onEncrypted("");
            return;
        }
        try {
            byte[] iv = new byte[IV_BYTES];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            sink.onEncrypted(Base64.encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array(), Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            sink.onEncrypted("");
        }
    }

    /** onDecrypted gets the plain text, or "" for a wrong key or damaged text. */
    static void decrypt(String text, MessageSink sink) {
        SecretKey key = currentKey;
        if (key == null || text == null) {
            sink.onDecrypted("");
            return;
        }
        try {
            byte[] data = Base64.decode(text, Base64.NO_WRAP);
            if (data.length <= IV_BYTES) {
                sink.onDecrypted("");
                return;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_BYTES));
            sink.onDecrypted(new String(cipher.doFinal(data, IV_BYTES, data.length - IV_BYTES), StandardCharsets.UTF_8));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            sink.onDecrypted("");
        }
    }

    /** Hands a new random id to onIdGenerated. */
    static void generateIdentifiers(MessageSink sink) {
        sink.onIdGenerated(UUID.randomUUID().toString());
    }

    /** HMAC-SHA256 of value under key, in hex. */
    static String keyedHash(String value, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return toHex(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HexSupport.Digits.chars[(bytes[i] >> 4) & 15];
            out[2 * i + 1] = HexSupport.Digits.chars[bytes[i] & 15];
        }
        return new String(out);
    }
}
