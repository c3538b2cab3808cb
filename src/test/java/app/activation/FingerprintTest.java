/*
 * Robolectric tests for the fingerprint key vault, the fingerprint scan fragment and the
 * confirmation fragment that attaches it. Before each test an in-memory Android key store is
 * installed and the vault is initialised against it. The shadow fingerprint and biometric managers
 * are kept so tests can switch hardware, enrolment and authentication outcomes. Scans start
 * through startScan, which sends client callbacks through a list-backed executor, so a report
 * reaches the recorded list only when a test runs the queued tasks or the fragment reports without
 * the executor. Outcomes are stored as plain strings, so a whole sequence of reports can be
 * checked with one assertEquals.
 */
package app.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.InMemoryAndroidKeyStore;

import androidx.fragment.app.FragmentActivity;

import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    /**
     * Host activity for fragments that need a BiometricListener. Only onBiometricChanged is
     * recorded; the confirmation test expects a single empty-string entry when the fingerprint key
     * is missing.
     */
    public static final class Host extends FragmentActivity implements BiometricAuthFragment.BiometricListener {
        final List<String> changed = new ArrayList<>();

        @Override public void onBiometricConfirmedOrCancelled(String password) { }
        @Override public void onBiometricChanged(String password) { changed.add(password); }
    }

    /**
     * Outcomes seen by the scan's client callback: code:text for errors, and ok:true or ok:false
     * for success, where true means the result carried the very cipher instance passed to
     * startScan.
     */
    private final List<String> reports = new ArrayList<>();
    /**
     * Tasks handed to the scan's executor. They stay here until a test runs them, so tests can
     * check that nothing reached the client before the executor ran.
     */
    private final List<Runnable> queued = new ArrayList<>();
    private ShadowFingerprintManager sensor;
    private ShadowBiometricManager biometrics;

    @Before
    public void setUp() {
        // Installed before init so the vault works on the in-memory store, whose entries the tests
        // then delete and inspect directly.
        InMemoryAndroidKeyStore.install();
        FingerprintKeyVault.init(RuntimeEnvironment.getApplication());
        sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
    }

    private ActivityController<Host> host;

    /**
     * Builds a fresh host each call and keeps its controller in host so a test can pause or stop
     * it. Every field the scan reads is set before commitNow, which attaches the fragment
     * synchronously, so anything it does on attach has already happened when this returns. A null
     * cipher leaves cryptoObject null.
     */
    private FingerprintAuthFragment startScan(Cipher cipher) {
        host = Robolectric.buildActivity(Host.class).setup();
        FragmentActivity activity = host.get();
        FingerprintAuthFragment scan = FingerprintAuthFragment.newInstance();
        scan.clientCallback = new AuthPrompt.Callback() {
            @Override public void onAuthenticationError(int code, CharSequence text) { reports.add(code + ":" + text); }
            @Override public void onAuthenticationSucceeded(AuthPrompt.Result result) { reports.add("ok:" + (result.cryptoObject.cipher == cipher)); }
        };
        scan.cryptoObject = cipher == null ? null : new AuthPrompt.CryptoObject(cipher);
        // This executor only queues, so client callbacks run when a test drains queued.
        scan.executor = queued::add;
        scan.handler = new Handler(Looper.getMainLooper());
        scan.uiHandlerHolder = new FingerprintAuthFragment.HandlerHolder(scan.handler);
        activity.getSupportFragmentManager().beginTransaction().add(scan, "scan").commitNow();
        return scan;
    }

    /**
     * Reports hardware present and one enrolled fingerprint, so a scan reaches the sensor instead
     * of failing with the no-hardware error.
     */
    private void enrolFinger() {
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    @Test
    public void keyVaultOffersFingerprintAndKeepsRememberMePasswordOnlyWithItsKeys() throws Exception {
        // With biometrics the fingerprint key is made and fingerprint replaces remember-me.
        FingerprintKeyVault.getKeyStore().deleteEntry("fs_fingerprint_key");
        // tryInitKeyVault recreates the deleted fingerprint key and returns true; reading the key
        // back confirms it exists.
        assertTrue(FingerprintKeyVault.tryInitKeyVault());
        assertNotNull(FingerprintKeyVault.getKeyStore().getKey("fs_fingerprint_key", null));
        biometrics.setCanAuthenticate(false);
        // Once the biometric manager says it cannot authenticate, the same call returns false. The
        // remember-me round trip below still works, because it uses the key pair rather than the
        // fingerprint key.
        assertFalse(FingerprintKeyVault.tryInitKeyVault());
        String stored = FingerprintKeyVault.encrypt("Vault-pass1");
        assertFalse(stored.isEmpty());
        assertEquals("Vault-pass1", FingerprintKeyVault.decrypt(stored));

        // Deleting the pair makes both encrypt and decrypt return empty strings instead of
        // throwing, and the ciphertext made earlier can no longer be read.
        FingerprintKeyVault.getKeyStore().deleteEntry("fs_key_pair");
        assertEquals("", FingerprintKeyVault.encrypt("Vault-pass1"));
        assertEquals("", FingerprintKeyVault.decrypt(stored));
        // ensureKeys recreates missing keys, so the next section starts with a pair again; the
        // final round trip relies on this.
        FingerprintKeyVault.ensureKeys();

        // A device that cannot make the fingerprint key still keeps remember-me with its pair.
        biometrics.setCanAuthenticate(true);
        // Removing the AES key generator from the AndroidKeyStore provider makes creating the
        // fingerprint key fail, while the key pair stays usable.
        Security.getProvider("AndroidKeyStore").remove("KeyGenerator.AES");
        FingerprintKeyVault.getKeyStore().deleteEntry("fs_fingerprint_key");
        FingerprintKeyVault.ensureKeys();
        assertNull(FingerprintKeyVault.getKeyStore().getKey("fs_fingerprint_key", null));
        assertEquals("Vault-pass1", FingerprintKeyVault.decrypt(FingerprintKeyVault.encrypt("Vault-pass1")));
    }

    @Test
    public void scanSuccessReachesClientOnExecutorWithItsCipher() throws Exception {
        enrolFinger();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        FingerprintAuthFragment scan = startScan(cipher);
        // A failed attempt is only a retry: the fragment stays attached, and after the queue runs
        // the only report is the later success.
        sensor.authenticationFails();
        assertFalse(scan.isDetached());
        sensor.authenticationSucceeds();
        // The success has not reached the client yet, because its callback is still in queued.
        assertTrue(reports.isEmpty());
        queued.forEach(Runnable::run);
        assertEquals(List.of("ok:true"), reports);
        // The fragment detaches through a main-looper message, so it counts as detached only after
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isDetached());
    }

    @Test
    public void scanErrorsReachClientWithCodeAndText() {
        startScan(null);
        // Without enrolFinger the sensor reports no hardware. The scan then fails with code 12 and
        // its text before any queued task has run.
        assertEquals(List.of("12:This device does not have a fingerprint sensor"), reports);

        enrolFinger();
        reports.clear();
        // setState(1) leads to the user-cancel report, code 10.
        startScan(null).setState(1);
        assertEquals(List.of("10:Fingerprint operation canceled by user."), reports);

        // A platform error with an unknown code and no text reaches the client as a vendor error
        // once the dialog had time to show it.
        reports.clear();
        FingerprintAuthFragment scan = startScan(null);
        // Feeds an error straight into the platform callback wrapper. Code 99 is not a known code
        // and the text is null, so the client gets vendor code 8 with a generic text.
        new FingerprintCompat.PlatformCallback(new FingerprintCallback(scan)).onAuthenticationError(99, null);
        // The report waits 2000 ms of main-looper time. At 1999 ms nothing has been handed to the
        // executor, and the last millisecond releases it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        queued.forEach(Runnable::run);
        assertTrue(reports.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        queued.forEach(Runnable::run);
        assertEquals(List.of("8:Unknown error"), reports);

        // The platform's cancel may come after the screen went to the background.
        reports.clear();
        // forEach does not empty the list, so without clearing, earlier tasks would run again and
        // add their reports a second time.
        queued.clear();
        scan = startScan(null);
        // Stopping the host must not swallow a late cancel: code 5 and its text still reach the
        // client once the queue runs.
        host.pause().stop();
        new FingerprintCompat.PlatformCallback(new FingerprintCallback(scan)).onAuthenticationError(5, "Canceled");
        queued.forEach(Runnable::run);
        assertEquals(List.of("5:Canceled"), reports);
    }

    @Test
    public void confirmationReportsLostKeyOrStopsAtHiddenCipherNames() throws Exception {
        // With the fingerprint key gone and no password, confirmation reports onBiometricChanged
        // with an empty string and removes the fragment tagged fingerprintFragment.
        FingerprintKeyVault.getKeyStore().deleteEntry("fs_fingerprint_key");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FingerprintCipherHelper.attachFingerprintFragment(host.getSupportFragmentManager(), BiometricAuthFragment.newInstance(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(""), host.changed);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("fingerprintFragment"));

        // A new password gets a new key; building its cipher needs the hidden names.
        FingerprintCipherHelper.attachFingerprintFragment(host.getSupportFragmentManager(), BiometricAuthFragment.newInstance("Vault-pass1"));
        // Idling runs the key and cipher setup. The test expects it to end in
        // UnsupportedOperationException, and the key created before that point stays in the store.
        assertThrows(UnsupportedOperationException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        assertNotNull(FingerprintKeyVault.getKeyStore().getKey("fs_fingerprint_key", null));
    }
}
