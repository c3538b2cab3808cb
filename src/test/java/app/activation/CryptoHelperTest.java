/*
 * Checks CryptoHelper, which reports every result through a MessageSink callback. encrypt and
 * decrypt take no key, so they use whichever key deriveKey set last. The tests show that the key
 * from the same password and salt reopens sealed text. A wrong key, damaged text or missing input
 * gives an empty string instead of an exception. Also checked is the code NewEntryIdCallback
 * produces: the id, a dot, then the master password sealed under a key derived for that entry.
 */
package app.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoHelperTest {

    // Keeps the last text handed to each channel.
    static final class Sink extends MessageSink {
        /**
         * Each field holds the last value sent to its channel.
         */
        String salt, sealed, plain, derived;

        @Override public void onSaltGenerated(String m) { salt = m; }
        @Override public void onEncrypted(String m) { sealed = m; }
        @Override public void onDecrypted(String m) { plain = m; }
        @Override public void onKeyDerived(String m) { derived = m; }
    }

    /**
     * A fresh sink for each call keeps an earlier result from hiding a failed one.
     */
    private static String decrypt(String text) {
        Sink sink = new Sink();
        CryptoHelper.decrypt(text, sink);
        return sink.plain;
    }

    @Test
    public void saltAndPasswordGiveKeyThatOnlyItsPasswordReopens() {
        Sink sink = new Sink();
        CryptoHelper.generateSalt(sink);
        CryptoHelper.deriveKey("Vault-pass1", sink.salt, sink);
        assertFalse(sink.derived.isEmpty());
        CryptoHelper.encrypt("{\"tickets\":[]}", sink);
        assertEquals("{\"tickets\":[]}", decrypt(sink.sealed));

        CryptoHelper.deriveKey("Vault-pass2", sink.salt, sink);
        // A key from another password with the same salt cannot open the text and gives "".
        assertEquals("", decrypt(sink.sealed));
        // The same password and salt give the same key again.
        CryptoHelper.deriveKey("Vault-pass1", sink.salt, sink);
        assertEquals("{\"tickets\":[]}", decrypt(sink.sealed));
    }

    @Test
    public void newEntryCodeCarriesMasterPasswordUnderEntryKeyAndKeepsMasterKey() {
        AppSession session = AppSession.getInstance();
        session.masterPassword = "Vault-pass1";
        session.state.salt = "c2FsdC1vZi10ZXN0";
        Sink sink = new Sink();
        CryptoHelper.deriveKey(session.masterPassword, session.state.salt, sink);
        CryptoHelper.encrypt("info", sink);
        String underMasterKey = sink.sealed;
        String[] code = new String[1];
        new NewEntryIdCallback(session, new ResultCallback<String>() {
            @Override public void onSuccess(String result) { code[0] = result; }
            @Override public void onError(String error) { throw new AssertionError(error); }
        }).onIdGenerated("a1");

        // Text sealed before the callback still opens, so the callback left the master key in
        // place after using the entry key.
        assertEquals("info", decrypt(underMasterKey));
        // The code is URL-safe Base64 of the id, a dot and sealed text. For id "a1" the prefix is
        // "a1.", so substring(3) is the sealed part.
        String decoded = new String(Base64.decode(code[0], Base64.URL_SAFE), StandardCharsets.UTF_8);
        assertTrue(decoded, decoded.startsWith("a1."));
        // The entry key comes from this fixed string with the id appended, under the vault's salt.
        CryptoHelper.deriveKey("SHARED_KEY_PLACEHOLDERa1", session.state.salt, sink);
        assertEquals("Vault-pass1", decrypt(decoded.substring(3)));
    }

    @Test
    public void missingInputsAndDamagedTextGiveEmptyResults() {
        Sink sink = new Sink();
        CryptoHelper.deriveKey(null, "salt", sink);
        assertEquals("", sink.derived);
        CryptoHelper.deriveKey("Vault-pass1", "", sink);
        assertEquals("", sink.derived);

        CryptoHelper.deriveKey("Vault-pass1", "salt", sink);
        CryptoHelper.encrypt("secret", sink);
        byte[] sealed = Base64.decode(sink.sealed, Base64.NO_WRAP);
        // Flipping the lowest bit of the last byte damages the sealed text, and decryption gives
        // "".
        sealed[sealed.length - 1] ^= 1;
        assertEquals("", decrypt(Base64.encodeToString(sealed, Base64.NO_WRAP)));
        // Valid Base64 that was never sealed, text that is not Base64, and null all give "" as
        // well.
        assertEquals("", decrypt("AAAA"));
        assertEquals("", decrypt("not base64 at all!"));
        assertEquals("", decrypt(null));
    }
}
