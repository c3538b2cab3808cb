/*
 * Keeps an RSA key pair, and where biometrics are usable an AES fingerprint key, in the Android
 * keystore, and uses the pair to turn short strings into Base64 ciphertext and back. init must run
 * first to record the Context and open the keystore. ensureKeys, or tryInitKeyVault, then creates
 * missing keys and checks that the pair still initialises a cipher, regenerating it on
 * InvalidKeyException. encrypt and decrypt return an empty string below API 18 or while keysReady
 * is false, and use OAEP with SHA-256 from API 23 and PKCS#1 padding below it. Cipher classes and
 * methods are reached by reflection, with names built by decodeString, and checked exceptions
 * escape through sneakyThrow.
 */
package app.activation;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;
import android.widget.Toast;

import androidx.biometric.BiometricManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.security.auth.x500.X500Principal;

/**
 * All state is static, so one keystore handle and one keysReady flag serve the whole process.
 */
public final class FingerprintKeyVault {
    /**
     * Shared by every method. It is null until init or ensureKeys creates it, and ensureKeys loads
     * it again whenever keysReady is false.
     */
    private static KeyStore keyStore;
    /**
     * Set only by init. BiometricManager, the failure Toast and the KeyPairGeneratorSpec builder
     * all read it, so on API 18 and later those paths need init to have run.
     */
    private static Context appContext;
    // Counters stepped on most calls; certain parities raise deliberate faults.
    private static int seedA;
    private static int seedB;
    /**
     * decodeString adds this to each call's lengthBias, and to the table byte that holds a
     * string's length.
     */
    private static int offset;
    // Encoded table read by decodeString.
    private static byte[] encryptedBytes;
    /**
     * Added to decodeString's firstChar argument to form the first character of each string.
     */
    private static int keyOffset;
    /**
     * Added to decodeString's start argument to turn it into an index into encryptedBytes. For
     * example, start 275853021 maps to index 0.
     */
    private static int indexBase;
    /**
     * Gates encrypt, decrypt and decryptWithPrivateKey: while it is false they return an empty
     * string without touching the keystore. Keystore loading and key generation set it true, and
     * their failures set it false.
     */
    private static boolean keysReady;

    static {
        seedA = 0;
        seedB = 1;
        offset = 68;
        // decodeString reads this table. Each string takes a length byte followed by the steps
        // between its characters.
        encryptedBytes = new byte[]{-49, 13, -3, -8, 7, 38, 21, -65, -5, 4, -9, 7, 15, 53, -74, 23, -21, 21, -9, -57, 2, -11, 13, -19, 1, 5, 37, -43, 15, -2, -64, 11, -5, 5, -43, 3, -5, 19, -17, 13, -9, 9, 30, -50, 20, 26, 29, -65, -5, 4, -9, 7, 15, 53, -74, 23, -21, 21, -9, -57, 20, 26, -26, -15, 19, -17, 13, -9, 9, -2, -61, 11, -13, 5, 35, -41, 11};
        keyOffset = -401698708;
        indexBase = -275853021;
        keysReady = false;
        int counter = seedA + 57;
        seedB = counter % 128;
        if (counter % 2 == 0) {
            int fault = ((Object[]) null).length;
        }
    }

    /**
     * Records the context and creates and loads the AndroidKeyStore once; later calls keep the
     * loaded store. Below API 18 it does nothing, so appContext stays null. If loading fails,
     * keysReady is false and the method returns, so ensureKeys will load the store again.
     */
    public static void init(Context context) {
        if (Build.VERSION.SDK_INT < 18) {
            return;
        }
        appContext = context;
        int counter;
        if (keyStore == null) {
            counter = seedA + 37;
            seedB = counter % 128;
            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                // An AndroidKeyStore instance must be loaded before it can be queried, and it
                // takes no input stream, hence null.
                keyStore.load(null);
                keysReady = counter % 2 != 0;
            } catch (Exception e) {
                keysReady = false;
                return;
            }
        }
        counter = seedA + 117;
        seedB = counter % 128;
        if (counter % 2 == 0) {
            int fault = 78 / 0;
        }
    }

    /**
     * Returns the shared store as it is. It is null until init or ensureKeys has run on API 18 or
     * later.
     */
    public static KeyStore getKeyStore() {
        int counter = seedA + 85;
        seedB = counter % 128;
        KeyStore store = keyStore;
        counter = seedB + 37;
        seedA = counter % 128;
        return store;
    }

    /**
     * Brings the keystore into a usable state. It loads the store if needed, adds the fingerprint
     * key when biometrics are usable, and creates or tests the RSA pair. Below API 18 it returns
     * at once.
     */
    public static void ensureKeys() {
        if (Build.VERSION.SDK_INT < 18) {
            return;
        }
        try {
            try {
                int counter;
                // reload starts true, so a null store is always created. A store that already
                // exists is loaded again only when keysReady is false.
                boolean reload = true;
                if (keyStore != null) {
                    counter = seedA + 17;
                    seedB = counter % 128;
                    if (counter % 2 == 0) {
                        boolean ready = keysReady;
                        ((FingerprintKeyVault) null).superHashCode();
                        reload = !ready;
                    } else {
                        reload = !keysReady;
                    }
                }
                if (reload) {
                    keyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    keysReady = true;
                }
                // The fingerprint key is created only when canUseFingerprint says biometrics are
                // usable and the alias is absent, so an existing key is kept.
                if (canUseFingerprint()) {
                    counter = seedB + 75;
                    seedA = counter % 128;
                    if (keyStore.getKey("fs_fingerprint_key", null) == null) {
                        createFingerprintKey();
                    }
                }
                // A missing pair is generated and the method returns without the cipher test
                // below, since a new pair needs no test.
                if (keyStore.getKey("fs_key_pair", null) == null) {
                    generateKeyPair(null);
                    return;
                }
                try {
                    // The pair is tested by building a cipher for the current API level and
                    // initialising it with the private key in mode 2 and the public key in mode 1.
                    // Cipher defines these as its decrypt and encrypt modes. A key the keystore
                    // has invalidated fails here with InvalidKeyException.
                    PrivateKey key = (PrivateKey) keyStore.getKey("fs_key_pair", null);
                    Object instance;
                    // Below API 23 the transformation is PKCS#1. From API 23 it is OAEP with
                    // SHA-256, the padding and digest generateKeyPair sets when it uses
                    // KeyGenParameterSpec.
                    if (Build.VERSION.SDK_INT < 23) {
                        try {
                            instance = Class.forName(decodeString(275853021, (short) 0, (byte) 0, -69, 401698814).intern())
                                    .getMethod(decodeString(275853040, (short) 0, (byte) 0, -69, 401698811).intern(), String.class)
                                    .invoke(null, new Object[]{"RSA/ECB/PKCS1Padding"});
                        } catch (Throwable error) {
                            // invoke wraps whatever the target throws in an
                            // InvocationTargetException. Rethrowing the cause lets the catch
                            // clauses further out see the underlying exception type, such as
                            // InvalidKeyException.
                            Throwable cause = error.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        }
                        counter = seedB + 109;
                        seedA = counter % 128;
                    } else {
                        counter = seedA + 45;
                        seedB = counter % 128;
                        try {
                            instance = Class.forName(decodeString(275853021, (short) 0, (byte) 0, -69, 401698814).intern())
                                    .getMethod(decodeString(275853040, (short) 0, (byte) 0, -69, 401698811).intern(), String.class)
                                    .invoke(null, new Object[]{"RSA/ECB/OAEPWithSHA-256AndMGF1Padding"});
                        } catch (Throwable error) {
                            Throwable cause = error.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        }
                    }
                    counter = seedB + 123;
                    seedA = counter % 128;
                    counter = seedA + 37;
                    seedB = counter % 128;
                    try {
                        Class.forName(decodeString(275853021, (short) 0, (byte) 0, -69, 401698814).intern())
                                .getMethod(decodeString(275853051, (short) 0, (byte) 0, -69, 401698813).intern(), int.class, Key.class)
                                .invoke(instance, new Object[]{2, key});
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                    // The public key comes from the pair's certificate, because getKey on this
                    // alias yields the private key.
                    PublicKey publicKey = keyStore.getCertificate("fs_key_pair").getPublicKey();
                    counter = seedA + 15;
                    seedB = counter % 128;
                    try {
                        Class.forName(decodeString(275853021, (short) 0, (byte) 0, -69, 401698814).intern())
                                .getMethod(decodeString(275853051, (short) 0, (byte) 0, -69, 401698813).intern(), int.class, Key.class)
                                .invoke(instance, new Object[]{1, publicKey});
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                    return;
                } catch (InvalidKeyException e) {
                    // The stored key pair can no longer be used; replace it.
                    generateKeyPair(null);
                }
            } catch (Exception e) {
                // Any other failure, such as a keystore that will not load, leaves keysReady
                // false, so encrypt and decrypt return empty strings until a later call succeeds.
                keysReady = false;
            }
        } catch (Throwable thrown) {
            // Checked exceptions rethrown from the reflective calls arrive here and leave
            // undeclared through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Generates a 256-bit AES-GCM key under fs_fingerprint_key in the Android keystore, through
     * reflective calls, and records in preferences that it was made. If the algorithm, parameters
     * or provider fail, it clears use_fingerprint and shows a short Toast instead of throwing.
     * Other exceptions propagate through sneakyThrow.
     */
    public static void createFingerprintKey() {
        try {
            int counter;
            try {
                Object instance;
                try {
                    // Obtains a key generator for AES from the AndroidKeyStore provider through a
                    // reflective factory call. decodeString supplies the class and method names.
                    instance = Class.forName(decodeString(275853055, (short) 0, (byte) 0, -69, 401698814).intern())
                            .getMethod(decodeString(275853040, (short) 0, (byte) 0, -69, 401698811).intern(), String.class, String.class)
                            .invoke(null, new Object[]{"AES", "AndroidKeyStore"});
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                // Purpose 3 combines encrypt and decrypt. A validity of -1 requires user
                // authentication for every use of the key rather than for a period after unlock.
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder("fs_fingerprint_key", 3)
                        .setBlockModes("GCM")
                        .setEncryptionPaddings("NoPadding")
                        .setKeySize(256)
                        .setUserAuthenticationRequired(true)
                        .setUserAuthenticationValidityDurationSeconds(-1);
                // From API 24 the key is invalidated when a new biometric is enrolled.
                if (Build.VERSION.SDK_INT >= 24) {
                    counter = seedA + 9;
                    seedB = counter % 128;
                    builder.setInvalidatedByBiometricEnrollment(true);
                }
                KeyGenParameterSpec buildSpec = builder.build();
                try {
                    // The spec goes to the generator's initialise method, and a no-argument call
                    // then generates the key. The key stays in the keystore and nothing is
                    // returned here.
                    Class.forName(decodeString(275853055, (short) 0, (byte) 0, -69, 401698814).intern())
                            .getMethod(decodeString(275853051, (short) 0, (byte) 0, -69, 401698813).intern(), AlgorithmParameterSpec.class)
                            .invoke(instance, new Object[]{buildSpec});
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                try {
                    Class.forName(decodeString(275853055, (short) 0, (byte) 0, -69, 401698814).intern())
                            .getMethod(decodeString(275853080, (short) 0, (byte) 0, -69, 401698811).intern())
                            .invoke(instance);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                // keystore_update_finger is written only while it is not yet true, so creating the
                // key again leaves it as it is.
                keysReady = true;
                if (!Preferences.getBoolean("keystore_update_finger")) {
                    counter = seedB + 31;
                    seedA = counter % 128;
                    Preferences.putBoolean("keystore_update_finger", true);
                }
            } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | ProviderException | NoSuchProviderException e) {
                // use_fingerprint is turned off so later reads treat fingerprint as unavailable on
                // a device whose keystore cannot make this key.
                if (Preferences.getBoolean("use_fingerprint")) {
                    Preferences.putBoolean("use_fingerprint", false);
                }
                // The resource id names the message shown. keysReady, which the key pair's use
                // depends on, is left as it was.
                Toast.makeText(appContext, 2131689660, Toast.LENGTH_SHORT).show();
                counter = seedB + 39;
                seedA = counter % 128;
                return;
            }
            counter = seedA + 43;
            seedB = counter % 128;
            if (counter % 2 == 0) {
                int fault = 18 / 0;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Creates the fs_key_pair RSA pair in the Android keystore. It uses either KeyGenParameterSpec
     * (2048 bits, OAEP padding, SHA-256 digest, purpose 3 for encrypt and decrypt) or
     * KeyPairGeneratorSpec with a self-signed certificate. If password is not null, it is
     * encrypted with the new pair and stored under master_password. keystore_update_pair is then
     * set whether or not a password was given.
     */
    private static void generateKeyPair(String password) {
        int counter = seedA + 19;
        seedB = counter % 128;
        KeyPairGenerator generator;
        try {
            boolean useKeyGenSpec;
            if (counter % 2 != 0) {
                useKeyGenSpec = Build.VERSION.SDK_INT >= 23;
            } else {
                useKeyGenSpec = Build.VERSION.SDK_INT >= 93;
            }
            if (useKeyGenSpec) {
                // Asking the AndroidKeyStore provider for the generator places the generated pair
                // in the keystore under the spec's alias.
                generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                generator.initialize(new KeyGenParameterSpec.Builder("fs_key_pair", 3)
                        .setEncryptionPaddings("OAEPPadding")
                        .setDigests("SHA-256")
                        .setKeySize(2048)
                        .build());
                counter = seedB + 25;
                seedA = counter % 128;
            } else {
                // KeyPairGeneratorSpec needs certificate details: a subject, serial number 1, and
                // a validity from now until five years ahead. Its builder needs appContext.
                generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 5);
                generator.initialize(new KeyPairGeneratorSpec.Builder(appContext)
                        .setAlias("fs_key_pair")
                        .setSubject(new X500Principal("CN=FS, O=Android Authority"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build());
            }
        } catch (Exception e) {
            // If no generator can be obtained or initialised, keysReady is cleared and the method
            // returns, so no pair is generated.
            keysReady = false;
            return;
        }
        try {
            generator.generateKeyPair();
            keysReady = true;
            // The password is encrypted only after keysReady is set true, because encrypt returns
            // an empty string while it is false.
            if (password != null) {
                counter = seedB + 37;
                seedA = counter % 128;
                if (counter % 2 != 0) {
                    Preferences.putString("master_password", encrypt(password));
                    int fault = 53 / 0;
                } else {
                    Preferences.putString("master_password", encrypt(password));
                }
            }
            // decrypt checks this flag before trying the PKCS#1 reader, so once it is set a failed
            // decrypt no longer rebuilds the pair.
            if (!Preferences.getBoolean("keystore_update_pair")) {
                Preferences.putBoolean("keystore_update_pair", true);
            }
        } catch (Exception e) {
            // If generation or storing fails, keysReady is cleared and encrypt and decrypt stop
            // working until ensureKeys succeeds.
            keysReady = false;
        }
    }

    /**
     * Encrypts the string with the public key of fs_key_pair and returns the ciphertext as
     * single-line Base64. It returns an empty string below API 18, while keysReady is false, or
     * when any step fails. One RSA block limits the input: for a 2048-bit key, OAEP with SHA-256
     * allows 256 − 2·32 − 2 = 190 bytes and PKCS#1 allows 245 bytes.
     */
    public static String encrypt(String string) {
        try {
            String className = decodeString(275853021, (short) 0, (byte) 0, -69, 401698814).intern();
            if (Build.VERSION.SDK_INT >= 18) {
                int counter = seedA + 11;
                seedB = counter % 128;
                if (counter % 2 == 0) {
                    boolean ready = keysReady;
                    int fault = 15 / 0;
                    if (!ready) {
                        return "";
                    }
                } else if (!keysReady) {
                    return "";
                }
                String encoded;
                try {
                    Object instance;
                    if (Build.VERSION.SDK_INT >= 23) {
                        counter = seedA + 5;
                        seedB = counter % 128;
                        counter = seedB + 41;
                        seedA = counter % 128;
                        try {
                            instance = Class.forName(className)
                                    .getMethod(decodeString(275853040, (short) 0, (byte) 0, -69, 401698811).intern(), String.class)
                                    .invoke(null, new Object[]{"RSA/ECB/OAEPWithSHA-256AndMGF1Padding"});
                        } catch (Throwable error) {
                            Throwable cause = error.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        }
                        // The OAEP digest is SHA-256 while MGF1 uses SHA-1. decrypt builds the
                        // same spec, and the two must agree or decryption fails its padding check.
                        OAEPParameterSpec spec = new OAEPParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-1"), PSource.PSpecified.DEFAULT);
                        // Encryption needs only the certificate's public key, so no user
                        // authentication is involved.
                        PublicKey publicKey = keyStore.getCertificate("fs_key_pair").getPublicKey();
                        try {
                            Class.forName(className)
                                    .getMethod(decodeString(275853051, (short) 0, (byte) 0, -69, 401698813).intern(), int.class, Key.class, AlgorithmParameterSpec.class)
                                    .invoke(instance, new Object[]{1, publicKey, spec});
                        } catch (Throwable error) {
                            Throwable cause = error.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        }
                    } else {
                        counter = seedB + 111;
                        seedA = counter % 128;
                        try {
                            instance = Class.forName(className)
                                    .getMethod(decodeString(275853040, (short) 0, (byte) 0, -69, 401698811).intern(), String.class)
                                    .invoke(null, new Object[]{"RSA/ECB/PKCS1Padding"});
                        } catch (Throwable error) {
                            Throwable cause = error.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        }
                        PublicKey publicKey = keyStore.getCertificate("fs_key_pair").getPublicKey();
                        counter = seedA + 55;
                        seedB = counter % 128;
                        try {
                            Class.forName(className)
                                    .getMethod(decodeString(275853051, (short) 0, (byte) 0, -69, 401698813).intern(), int.class, Key.class)
                                    .invoke(instance, new Object[]{1, publicKey});
                        } catch (Throwable error) {
                            Throwable cause = error.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        }
                    }
                    // getBytes uses the platform default charset, which is UTF-8 on Android,
                    // matching the UTF-8 decoding in decrypt.
                    byte[] bytes = string.getBytes();
                    counter = seedB + 33;
                    seedA = counter % 128;
                    byte[] encrypted;
                    try {
                        // A single final call encrypts the whole input as one RSA block. There is
                        // no chunking, so longer input fails.
                        encrypted = (byte[]) Class.forName(className)
                                .getMethod(decodeString(275853091, (short) 0, (byte) 0, -69, 401698808).intern(), byte[].class)
                                .invoke(instance, new Object[]{bytes});
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                    // Flag 2 is Base64.NO_WRAP, so the text has no line breaks and can be stored
                    // as one preference string.
                    encoded = Base64.encodeToString(encrypted, 2);
                } catch (Exception e) {
                    // Any exception from the steps above, including input too long for one block,
                    // gives an empty string instead of being thrown.
                    return "";
                }
                counter = seedB + 15;
                seedA = counter % 128;
                if (counter % 2 != 0) {
                    ((FingerprintKeyVault) null).superHashCode();
                }
                return encoded;
            }
            return "";
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decrypts Base64 text made by encrypt with the private key of fs_key_pair and returns the
     * UTF-8 text, or an empty string. If the current scheme fails and keystore_update_pair is not
     * yet set, it tries the PKCS#1 reader and then regenerates the pair. Any text recovered this
     * way is re-encrypted into master_password.
     */
    public static String decrypt(String s) {
        try {
            String className = decodeString(275853021, (short) 0, (byte) 0, -69, 401698814).intern();
            String result = "";
            int counter;
            // Below API 18, or while keys are not ready, nothing is tried and the empty string at
            // the end is returned.
            if (Build.VERSION.SDK_INT >= 18 && keysReady) {
                try {
                    PrivateKey privateKey = (PrivateKey) keyStore.getKey("fs_key_pair", null);
                    Object instance;
                    if (Build.VERSION.SDK_INT >= 23) {
                        try {
                            instance = Class.forName(className)
                                    .getMethod(decodeString(275853040, (short) 0, (byte) 0, -69, 401698811).intern(), String.class)
                                    .invoke(null, new Object[]{"RSA/ECB/OAEPWithSHA-256AndMGF1Padding"});
                        } catch (Throwable error) {
                            Throwable cause = error.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        }
                        // This spec must match the one encrypt uses. Otherwise the padding check
                        // throws BadPaddingException and control moves on to the PKCS#1 reader.
                        OAEPParameterSpec spec = new OAEPParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-1"), PSource.PSpecified.DEFAULT);
                        try {
                            Class.forName(className)
                                    .getMethod(decodeString(275853051, (short) 0, (byte) 0, -69, 401698813).intern(), int.class, Key.class, AlgorithmParameterSpec.class)
                                    .invoke(instance, new Object[]{2, privateKey, spec});
                        } catch (Throwable error) {
                            Throwable cause = error.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        }
                    } else {
                        counter = seedA + 69;
                        seedB = counter % 128;
                        try {
                            instance = Class.forName(className)
                                    .getMethod(decodeString(275853040, (short) 0, (byte) 0, -69, 401698811).intern(), String.class)
                                    .invoke(null, new Object[]{"RSA/ECB/PKCS1Padding"});
                        } catch (Throwable error) {
                            Throwable cause = error.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        }
                        counter = seedA + 105;
                        seedB = counter % 128;
                        try {
                            Class.forName(className)
                                    .getMethod(decodeString(275853051, (short) 0, (byte) 0, -69, 401698813).intern(), int.class, Key.class)
                                    .invoke(instance, new Object[]{2, privateKey});
                        } catch (Throwable error) {
                            Throwable cause = error.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        }
                    }
                    // Flag 0 is Base64.DEFAULT. Malformed Base64 raises IllegalArgumentException,
                    // which the catch list below does not name, so it propagates to the caller.
                    byte[] decodedString = Base64.decode(s, 0);
                    byte[] bytes;
                    try {
                        bytes = (byte[]) Class.forName(className)
                                .getMethod(decodeString(275853091, (short) 0, (byte) 0, -69, 401698808).intern(), byte[].class)
                                .invoke(instance, new Object[]{decodedString});
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                    // The bytes are decoded explicitly as UTF-8, the counterpart of the getBytes
                    // call in encrypt.
                    return new String(bytes, 0, bytes.length, "UTF-8");
                } catch (IOException | IllegalBlockSizeException | BadPaddingException | NoSuchPaddingException | NoSuchAlgorithmException | UnrecoverableEntryException | KeyStoreException | InvalidKeyException | InvalidAlgorithmParameterException e) {
                    // Falls through to migrating a value stored before the key pair update.
                }
                // This block runs only until a pair is generated, because generateKeyPair then
                // sets keystore_update_pair. Example: text written with PKCS#1 fails OAEP,
                // decryptWithPrivateKey returns it, and generateKeyPair(text) makes a new pair and
                // stores the text re-encrypted under master_password.
                if (!Preferences.getBoolean("keystore_update_pair")) {
                    result = decryptWithPrivateKey(s);
                    // An empty result still replaces the pair but stores nothing, so a value
                    // neither scheme can read is left behind.
                    if (result.isEmpty()) {
                        counter = seedA + 79;
                        seedB = counter % 128;
                        generateKeyPair(null);
                    } else {
                        generateKeyPair(result);
                    }
                }
                // result is empty unless the PKCS#1 reader recovered the text.
                return result;
            }
            counter = seedA + 125;
            seedB = counter % 128;
            if (counter % 2 == 0) {
                ((FingerprintKeyVault) null).superHashCode();
            }
            return "";
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads Base64 ciphertext made with PKCS#1 padding, decrypts it with the private key of
     * fs_key_pair through a CipherInputStream and returns the UTF-8 text. It returns an empty
     * string below API 18, while keysReady is false, or on any of the listed exceptions.
     */
    public static String decryptWithPrivateKey(String encrypted) {
        try {
            int counter;
            if (Build.VERSION.SDK_INT >= 18 && keysReady) {
                try {
                    // Flag 2 is Base64.NO_WRAP. As in decrypt, malformed input raises
                    // IllegalArgumentException, which is not caught here.
                    byte[] bytes = Base64.decode(encrypted, 2);
                    PrivateKey privateKey = (PrivateKey) keyStore.getKey("fs_key_pair", null);
                    counter = seedB + 39;
                    seedA = counter % 128;
                    Cipher cipher;
                    try {
                        // The reflective factory result is cast to Cipher so that
                        // CipherInputStream can wrap it.
                        cipher = (Cipher) Class.forName(decodeString(275853021, (short) 0, (byte) 0, -69, 401698814).intern())
                                .getMethod(decodeString(275853040, (short) 0, (byte) 0, -69, 401698811).intern(), String.class)
                                .invoke(null, new Object[]{"RSA/ECB/PKCS1Padding"});
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                    try {
                        Class.forName(decodeString(275853021, (short) 0, (byte) 0, -69, 401698814).intern())
                                .getMethod(decodeString(275853051, (short) 0, (byte) 0, -69, 401698813).intern(), int.class, Key.class)
                                .invoke(cipher, new Object[]{2, privateKey});
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                    // Decrypted bytes are gathered one at a time into a list, then copied to an
                    // array, because the length is known only once the stream ends.
                    InputStream stream = new CipherInputStream(new ByteArrayInputStream(bytes), cipher);
                    ArrayList<Byte> values = new ArrayList<>();
                    int nextByte;
                    // read returns -1 at end of stream, which ends the loop. An empty input gives
                    // an empty string.
                    while ((nextByte = stream.read()) != -1) {
                        counter = seedA + 3;
                        seedB = counter % 128;
                        values.add((byte) nextByte);
                    }
                    byte[] plain = new byte[values.size()];
                    for (int position = 0; position < plain.length; position++) {
                        counter = seedB + 71;
                        seedA = counter % 128;
                        plain[position] = values.get(position);
                    }
                    return new String(plain, 0, plain.length, "UTF-8");
                } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException | UnrecoverableEntryException | KeyStoreException | InvalidKeyException e) {
                    return "";
                }
            }
            counter = seedA + 55;
            seedB = counter % 128;
            if (counter % 2 == 0) {
                int fault = ((Object[]) null).length;
            }
            return "";
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Makes sure the keys exist, then answers whether fingerprint can replace remember-me. */
    public static boolean tryInitKeyVault() {
        // ensureKeys runs first so that a usable fingerprint key and key pair exist before the
        // answer. Below API 18 it does nothing and canUseFingerprint returns false.
        ensureKeys();
        return canUseFingerprint();
    }

    /**
     * Reports whether biometric authentication can be used. It returns false below API 23;
     * otherwise BiometricManager.canAuthenticate decides, which needs appContext from init.
     */
    public static boolean canUseFingerprint() {
        int counter = seedB + 45;
        seedA = counter % 128;
        if (Build.VERSION.SDK_INT < 23) {
            counter = seedB + 93;
            seedA = counter % 128;
            return false;
        }
        // 0 is BIOMETRIC_SUCCESS. 1, 11 and 12 are hardware unavailable, none enrolled and no
        // hardware, and they give false. Any other code falls to default and gives true.
        switch (BiometricManager.from(appContext).canAuthenticate()) {
            case 0:
                return true;
            case 1:
            case 11:
            case 12:
                counter = seedA + 89;
                seedB = counter % 128;
                if (counter % 2 == 0) {
                    int fault = ((Object[]) null).length;
                }
                return false;
            default:
                return true;
        }
    }

    // Decodes a string from the encoded table.
    private static String decodeString(int start, short delta, byte mask, int lengthBias, int firstChar) {
        StringBuilder builder = new StringBuilder();
        int counter;
        // Every call site passes lengthBias -69, so with offset 68 the length starts at -1 and is
        // read from the table instead.
        int length = offset + lengthBias;
        boolean fromTable = false;
        if (length == -1) {
            counter = seedA + 27;
            seedB = counter % 128;
            fromTable = true;
        }
        if (fromTable) {
            if (encryptedBytes != null) {
                // The table byte at start plus indexBase, with offset added and the sum narrowed
                // to a byte, gives the string's length in characters.
                length = (byte) (encryptedBytes[indexBase + start] + offset);
            } else {
                length = (short) (((short[]) null)[indexBase + start] + offset);
            }
        }
        // A length of zero or less gives an empty string.
        if (length <= 0) {
            return builder.toString();
        }
        // position starts at the last byte of this string's run and moves back toward the length
        // byte. The +1 steps past that byte, so n characters read the n−1 bytes after it.
        int position = start + length - 2 + indexBase + (fromTable ? 1 : 0);
        // The first character comes from firstChar and keyOffset, not from the table.
        char c = (char) (keyOffset + firstChar);
        builder.append(c);
        for (int count = 1; count < length; count++) {
            counter = seedA + 1;
            seedB = counter % 128;
            if (counter % 2 == 0) {
                ((FingerprintKeyVault) null).superHashCode();
            }
            if (encryptedBytes != null) {
                // Each character is the previous one plus the table byte, after delta is added and
                // mask is applied by XOR. Every call site passes 0 for both, so only the byte
                // counts.
                c = (char) (((byte) (encryptedBytes[position--] + delta) ^ mask) + c);
            } else {
                c = (char) (((short) (((short[]) null)[position--] + delta) ^ mask) + c);
            }
            builder.append(c);
            counter = seedB + 1;
            seedA = counter % 128;
        }
        return builder.toString();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so the throwable is thrown unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(x), so the compiler
        // sees that path end.
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
