/*
 * Keeps a password encrypted with the AES/GCM transformation under a key held in the platform
 * keystore, and builds the ciphers needed to write or read it. createEncryptCipher yields a cipher
 * for encryptPassword, which stores the Base64 ciphertext and then the hex IV in Preferences.
 * initGcmCipher with a null password rebuilds a cipher from that stored IV for
 * decryptStoredPassword. Each operation on a cipher object is reached by reflection on names built
 * by decodeName, and wrapped exceptions are unwrapped so the usual crypto exceptions still reach
 * the catch blocks. Expected crypto failures come back as null or false; anything else is rethrown
 * unchecked.
 */
package app.activation;

import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.util.Base64;

import androidx.fragment.app.FragmentManager;

import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Keeps a password encrypted under the keystore key "fs_fingerprint_key". Preferences holds
 * the Base64 ciphertext under "master_password" and the hex IV under "keystore_iv".
 */
public final class FingerprintCipherHelper {

    /**
     * Alias under which initGcmCipher and createEncryptCipher look up the secret key; both pass a
     * null key password to getKey.
     */
    private static final String FINGERPRINT_KEY_ALIAS = "fs_fingerprint_key";
    /**
     * Tag used both to find an earlier prompt fragment and to show the new one, so at most one
     * fragment under this tag is left when attachFingerprintFragment finishes.
     */
    private static final String FINGERPRINT_FRAGMENT_TAG = "fingerprintFragment";
    private static final String TRANSFORMATION_GCM = "AES/GCM/NoPadding";
    private static final String TRANSFORMATION_CBC = "AES/CBC/PKCS7Padding";
    /**
     * Authentication tag length given to GCMParameterSpec when initCipher rebuilds parameters from
     * the stored IV.
     */
    private static final int TAG_LENGTH_BITS = 128;

    /**
     * Uppercase digits, so toHex writes "FF" rather than "ff" for a byte of -1; fromHex reads
     * either case because Character.digit accepts both.
     */
    private static final char[] hexDigits = new char[] {'0','1','2','3','4','5','6','7','8','9',
            'A','B','C','D','E','F'};

    // Key table for decoding the packed strings below
    private static int[] encodedWords = new int[] {1044301831,1438260451,-690964473,310143486,19705920,1835880798,-407861145,1844893683,777814952,-1457751548,785727030,915596440,-636397394,880934395,1598253965,-730737539,-1532506393,-1541846782};

    /**
     * Returns a cipher set up by initCipher, or null when the key is missing, setup fails or a
     * keystore error occurs. Only the keystore and padding errors caught below also clear the
     * stored ciphertext; a missing key or a false result from initCipher leaves it in place.
     */
    public static Cipher initGcmCipher(String password) {
        try {
            KeyStore keyStore = FingerprintKeyVault.getKeyStore();
            SecretKey secretKey;
            try {
                secretKey = (SecretKey) keyStore.getKey(FINGERPRINT_KEY_ALIAS, null);
                if (!(secretKey == null)) {
                    Cipher cipher;
                    try {
                        Class reflectedClass = Class.forName(decodeName(new int[] {-2128718249,-1006150914,902331251,-866326485,356700602,1794771906,283576505,1897801355,1318048143,-1109331026}, 19).intern());
                        // The transformation string is the only argument, and the method is
                        // invoked with a null target, so it is resolved as a static method whose
                        // result is cast to Cipher.
                        cipher = (Cipher) reflectedClass.getMethod(decodeName(new int[] {-898155264,-1450480299,1436231229,804569258,-754276252,1468453942}, 11).intern(), java.lang.String.class).invoke(null, new Object[] {TRANSFORMATION_GCM});
                    } catch (Throwable invocationError) {
                        // Reflective invoke wraps the called method's exception, so the cause is
                        // rethrown to let the specific catch blocks below see the real exception
                        // type; with no cause the error itself is rethrown.
                        Throwable cause=invocationError.getCause();
                        if(cause!=null){
                            throw cause;
                        }
                        throw invocationError;
                    }
                    if(initCipher(secretKey,cipher,password)){
                        return cipher;
                    }
                    return null;
                }
                return null;
            } catch (KeyStoreException keyStoreError) {
            } catch (UnrecoverableKeyException unrecoverableKey) {
            } catch (NoSuchAlgorithmException noSuchAlgorithm) {
            } catch (NoSuchPaddingException noSuchPadding) {
            }
            // Reached only through the empty catch blocks above; the ciphertext is replaced with
            // an empty string so it is not read again with a key that could not be loaded.
            Preferences.putString("master_password", "");
            return null;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Returns a cipher set up with the stored key and no explicit parameters, or null when the key
     * is missing or any of the caught errors occurs; unlike initGcmCipher it never clears the
     * stored password.
     */
    public static Cipher createEncryptCipher() {
        try {
            KeyStore keyStore = FingerprintKeyVault.getKeyStore();
            SecretKey secretKey;
            try {
                secretKey = (SecretKey) keyStore.getKey(FINGERPRINT_KEY_ALIAS, null);
                if (!(secretKey == null)) {
                    Cipher encrypterCipher;
                    try {
                        Class reflectedClass = Class.forName(decodeName(new int[] {-2128718249,-1006150914,902331251,-866326485,356700602,1794771906,283576505,1897801355,1318048143,-1109331026}, 19).intern());
                        encrypterCipher = (Cipher) reflectedClass.getMethod(decodeName(new int[] {-898155264,-1450480299,1436231229,804569258,-754276252,1468453942}, 11).intern(), java.lang.String.class).invoke(null, new Object[] {TRANSFORMATION_GCM});
                    } catch (Throwable invocationError) {
                        Throwable cause=invocationError.getCause();
                        if(cause!=null){
                            throw cause;
                        }
                        throw invocationError;
                    }
                    try {
                        Class reflectedClass = Class.forName(decodeName(new int[] {-2128718249,-1006150914,902331251,-866326485,356700602,1794771906,283576505,1897801355,1318048143,-1109331026}, 19).intern());
                        // Passes the integer 1 and the key only, with no IV, so the cipher
                        // supplies its own IV, which encryptPassword reads back and stores after
                        // encrypting.
                        reflectedClass.getMethod(decodeName(new int[] {1481983283,710011448}, 4).intern(), Integer.TYPE, java.security.Key.class).invoke(encrypterCipher, new Object[] {Integer.valueOf(1),secretKey});
                    } catch (Throwable invocationError) {
                        Throwable cause=invocationError.getCause();
                        if(cause!=null){
                            throw cause;
                        }
                        throw invocationError;
                    }
                    return encrypterCipher;
                }
            } catch (KeyPermanentlyInvalidatedException invalidatedKey) {
                return null;
            } catch (InvalidKeyException invalidKey) {
                return null;
            } catch (KeyStoreException keyStoreError) {
            } catch (UnrecoverableKeyException unrecoverableKey) {
            } catch (NoSuchAlgorithmException noSuchAlgorithm) {
            } catch (NoSuchPaddingException noSuchPadding) {
            }
            // Reached when the key lookup returns null or a keystore, recovery, algorithm or
            // padding error was swallowed above.
            return null;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Clears any fragment already shown under the shared tag before showing the given one, with
     * its stage set to 1.
     */
    public static void attachFingerprintFragment(FragmentManager fm, BiometricAuthFragment fragment) {
        BiometricAuthFragment previousFragment=(BiometricAuthFragment)fm.findFragmentByTag(FINGERPRINT_FRAGMENT_TAG);
        if (previousFragment != null) {
            // Drop a fragment left over from an earlier prompt
            fm.beginTransaction().remove(previousFragment).commit();
        }
        // stage is set before show so the fragment already holds it when the fragment manager
        // attaches it.
        fragment.stage = 1;
        fragment.show(fm, FINGERPRINT_FRAGMENT_TAG);
    }

    /**
     * Returns true once the cipher is set up and false on an invalid key or parameters; other
     * errors escape unchecked.
     */
    private static boolean initCipher(SecretKey secretKey, Cipher cipher, String password) {
        try {
            try {
                // Only the null check reads password; its contents are never parsed. A null
                // value takes the path that rebuilds parameters from the IV saved by
                // encryptPassword.
                if (password == null) {
                    // fromHex of the stored IV text; an odd-length value loses its last character,
                    // for example "0A1" gives the single byte 0x0A.
                    byte[] ivBytes = fromHex(Preferences.getString("keystore_iv"));
                    GCMParameterSpec spec = new GCMParameterSpec(TAG_LENGTH_BITS, ivBytes);
                    try {
                        Class reflectedClass = Class.forName(decodeName(new int[] {-2128718249,-1006150914,902331251,-866326485,356700602,1794771906,283576505,1897801355,1318048143,-1109331026}, 19).intern());
                        // Passes the integer 2, the key and a spec built from the stored IV with a
                        // 128-bit tag, so the cipher uses the same IV that encryptPassword saved.
                        reflectedClass.getMethod(decodeName(new int[] {1481983283,710011448}, 4).intern(), Integer.TYPE, java.security.Key.class, java.security.spec.AlgorithmParameterSpec.class).invoke(cipher, new Object[] {Integer.valueOf(2),secretKey,spec});
                    } catch (Throwable invocationError) {
                        Throwable cause=invocationError.getCause();
                        if(cause!=null){
                            throw cause;
                        }
                        throw invocationError;
                    }
                    return true;
                }
                AlgorithmParameters params;
                try {
                    Class reflectedClass = Class.forName(decodeName(new int[] {-2128718249,-1006150914,902331251,-866326485,356700602,1794771906,283576505,1897801355,1318048143,-1109331026}, 19).intern());
                    // A no-argument method read from the cipher is cast to AlgorithmParameters and
                    // then passed back in the next call together with the integer 1.
                    params = (AlgorithmParameters) reflectedClass.getMethod(decodeName(new int[] {-598746278,-1877423563,961165660,-1721114072,2011723328,-585111659,-1949579094,1215134233}, 13).intern(), (Class[]) null).invoke(cipher, (Object[]) null);
                } catch (Throwable invocationError) {
                    Throwable cause=invocationError.getCause();
                    if(cause!=null){
                        throw cause;
                    }
                    throw invocationError;
                }
                try {
                    Class reflectedClass = Class.forName(decodeName(new int[] {-2128718249,-1006150914,902331251,-866326485,356700602,1794771906,283576505,1897801355,1318048143,-1109331026}, 19).intern());
                    reflectedClass.getMethod(decodeName(new int[] {1481983283,710011448}, 4).intern(), Integer.TYPE, java.security.Key.class, java.security.AlgorithmParameters.class).invoke(cipher, new Object[] {Integer.valueOf(1),secretKey,params});
                } catch (Throwable invocationError) {
                    Throwable cause=invocationError.getCause();
                    if(cause!=null){
                        throw cause;
                    }
                    throw invocationError;
                }
                return true;
            } catch (InvalidKeyException invalidKey) {
                return false;
            } catch (InvalidAlgorithmParameterException invalidParameters) {
                return false;
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Expects a cipher from initGcmCipher built with the stored IV; returns the decrypted text, or
     * null after reporting a padding or block-size error, which in GCM includes a failed tag
     * check.
     */
    public static String decryptStoredPassword(Cipher decryptCipher) {
        try {
            try {
                byte[] encryptedBytes = Base64.decode(Preferences.getString("master_password"), Base64.DEFAULT);
                byte[] decryptedBytes;
                try {
                    Class reflectedClass = Class.forName(decodeName(new int[] {-2128718249,-1006150914,902331251,-866326485,356700602,1794771906,283576505,1897801355,1318048143,-1109331026}, 19).intern());
                    // The stored ciphertext is passed as one byte array, so the whole value is
                    // processed in a single call.
                    decryptedBytes = (byte[]) reflectedClass.getMethod(decodeName(new int[] {1521391958,1508717958,1920302715,18258776}, 7).intern(), byte[].class).invoke(decryptCipher, new Object[] {encryptedBytes});
                } catch (Throwable invocationError) {
                    Throwable cause=invocationError.getCause();
                    if(cause!=null){
                        throw cause;
                    }
                    throw invocationError;
                }
                // The plaintext bytes go to uppercase hex and are parsed back two digits at a
                // time, for example bytes 0x68 0x69 give "6869" and then "hi" in UTF-8.
                String hexStr=toHex(decryptedBytes);
                int len=hexStr.length();
                if (len % 2 != 0) {
                    throw new IllegalArgumentException("Hex string has odd number of characters");
                }
                byte[] decodedBytes;
                decodedBytes = new byte[len / 2];
                int i = 0;
                while (i < len) {
                    decodedBytes[i / 2] = (byte) Integer.parseInt(hexStr.substring(i, i + 2), 16);
                    i += 2;
                }
                // UTF-8 matches the encoding encryptPassword used for the plain text.
                return new String(decodedBytes, StandardCharsets.UTF_8);
            } catch (BadPaddingException badPadding) {
                ErrorReporter.report(badPadding);
                return null;
            } catch (IllegalBlockSizeException badBlockSize) {
                ErrorReporter.report(badBlockSize);
                return null;
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Writes the Base64 ciphertext and then the hex IV to Preferences and returns true; a padding
     * or block-size error is reported and returns false. A null plainPassword fails on getBytes
     * and is rethrown unchecked.
     */
    public static boolean encryptPassword(Cipher encryptCipher, String plainPassword) {
        try {
            try {
                byte[] plainBytes=plainPassword.getBytes(StandardCharsets.UTF_8);
                // Each byte takes two chars, so the array is twice the byte count.
                char[] hexChars = new char[plainBytes.length << 1];
                int out = 0;
                for (int i = 0; i < plainBytes.length; i++) {
                    // Masking with 255 turns a negative byte into 0..255 before the high and low
                    // four bits index the digit table.
                    int v = plainBytes[i] & 255;
                    hexChars[out++] = HexSupport.Digits.chars[v >>> 4];
                    hexChars[out++] = HexSupport.Digits.chars[v & 15];
                }
                // Hex text is turned back into bytes before encryption
                final byte[] hexBytes = fromHex(new String(hexChars));
                byte[] encryptedBytes;
                try {
                    Class reflectedClass = Class.forName(decodeName(new int[] {-2128718249,-1006150914,902331251,-866326485,356700602,1794771906,283576505,1897801355,1318048143,-1109331026}, 19).intern());
                    encryptedBytes = (byte[]) reflectedClass.getMethod(decodeName(new int[] {1521391958,1508717958,1920302715,18258776}, 7).intern(), byte[].class).invoke(encryptCipher, new Object[] {hexBytes});
                } catch (Throwable invocationError) {
                    Throwable cause=invocationError.getCause();
                    if(cause!=null){
                        throw cause;
                    }
                    throw invocationError;
                }
                // The ciphertext is stored before the IV is read, so an error while reading the IV
                // leaves a new ciphertext next to the old IV.
                Preferences.putString("master_password", Base64.encodeToString(encryptedBytes, Base64.DEFAULT));
                byte[] ivBytes;
                try {
                    Class reflectedClass = Class.forName(decodeName(new int[] {-2128718249,-1006150914,902331251,-866326485,356700602,1794771906,283576505,1897801355,1318048143,-1109331026}, 19).intern());
                    ivBytes = (byte[]) reflectedClass.getMethod(decodeName(new int[] {-898155264,-1450480299,-878565025,1187057768}, 5).intern(), (Class[]) null).invoke(encryptCipher, (Object[]) null);
                } catch (Throwable invocationError) {
                    Throwable cause=invocationError.getCause();
                    if(cause!=null){
                        throw cause;
                    }
                    throw invocationError;
                }
                // Stored as hex so initCipher can pass it through fromHex into a GCMParameterSpec.
                Preferences.putString("keystore_iv", toHex(ivBytes));
                return true;
            } catch (BadPaddingException badPadding) {
                ErrorReporter.report(badPadding);
                return false;
            } catch (IllegalBlockSizeException badBlockSize) {
                ErrorReporter.report(badBlockSize);
                return false;
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Writes two uppercase digits per byte, high four bits first; for example 0x0A becomes "0A"
     * and an empty array gives an empty string.
     */
    private static String toHex(byte[] bytes) {
        char[] hexChars = new char[(bytes.length << 1)];
        int i = 0;
        while (i < bytes.length) {
            int v = bytes[i] & 255;
            hexChars[i << 1] = hexDigits[v >>> 4];
            hexChars[(i << 1) + 1] = hexDigits[v & 15];
            i++;
        }
        return new String(hexChars);
    }

    private static byte[] fromHex(String value) {
        // Integer division drops a trailing odd character, and the loop bound length minus one
        // keeps charAt(i + 1) inside the string.
        byte[] output = new byte[value.length() / 2];
        int i = 0;
        while (i < value.length() - 1) {
            // Character.digit gives -1 for a character that is not a hex digit, and that value is
            // folded into the byte as it is.
            output[i / 2] = (byte) ((Character.digit(value.charAt(i), 16) << 4) + Character.digit(value.charAt(i + 1), 16));
            i += 2;
        }
        return output;
    }

    // Decodes a string packed as pairs of 16-bit chars per int
    private static String decodeName(int[] encoded, int len) {
        // Works on four chars at a time, taken from two ints per pass, so the encoded array needs
        // an even length or encoded[i + 1] runs past its end.
        char[] srcBuff = new char[4];
        char[] dstBuff = new char[encoded.length << 1];
        // Each call works on its own copy of the key table, so nothing done to the copy during one
        // decode carries into the next.
        int[] dc = encodedWords.clone();
        for (int i = 0; i < encoded.length; i += 2) {
            // [31..16] [15..0]
            srcBuff[0] = (char) (encoded[i] >> 16);
            // The cast to char keeps only the low 16 bits, while the shift by 16 above gives the
            // high 16 bits.
            srcBuff[1] = (char) encoded[i];
            srcBuff[2] = (char) (encoded[i + 1] >> 16);
            srcBuff[3] = (char) encoded[i + 1];
            BlockCipher.crypt(srcBuff, dc, false);

            dstBuff[i << 1] = srcBuff[0];
            dstBuff[(i << 1) + 1] = srcBuff[1];
            dstBuff[(i << 1) + 2] = srcBuff[2];
            dstBuff[(i << 1) + 3] = srcBuff[3];
        }
        // The output holds twice as many chars as there are ints, and only the first len are kept;
        // for example ten ints give twenty chars and a len of 19 keeps nineteen.
        return new String(dstBuff, 0, len);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged without being
        // declared; the RuntimeException return type only lets callers write throw
        // rethrowUnchecked(...) so the compiler treats that path as ending.
        throw (T) thrown;
    }
}
