/*
 * Robolectric tests for the lock screen, run against a local backend server. setUp builds a real
 * vault for each test: it initialises preferences and the in-memory key store, turns biometrics
 * off, points the HTTP client at the server, and generates a salt for a known password. It then
 * waits until the stored records revision reaches 1 and clears the session's master password,
 * which leaves the app locked. Tests open screens through open, which tracks each controller so
 * tearDown can close it, and they poll background work with await. A successful unlock is detected
 * when awaitVault sees the dashboard started.
 */
package app.activation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.security.keystore.InMemoryAndroidKeyStore;
import android.text.InputType;
import android.widget.EditText;

import com.fsecure.key.internal.http.BackendServer;
import com.fsecure.key.internal.http.HttpClient;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private static final String PW = "Vault-pass1";
    /**
     * The app-wide session singleton; tests set and read its password and state directly.
     */
    private final AppSession session = AppSession.getInstance();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final BackendServer server = new BackendServer();

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void setUp() throws Exception {
        Preferences.init(app());
        InMemoryAndroidKeyStore.install();
        FingerprintKeyVault.init(app());
        // No fingerprint hardware: remember-me is the option.
        ((ShadowBiometricManager) Shadow.extract(app().getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        server.start();
        HttpClient.setBaseUrl(server.url());
        // An empty user id and a fresh sync state with revision -1 prepare the session before the
        // salt is generated.
        UserIdentity.setUserUuid("");
        session.state = new SyncState();
        session.state.revision = -1;
        CryptoHelper.generateSalt(new PasswordChangeCallback(session, PW));
        // Salt generation and the password change finish off the main thread; the records revision
        // becoming 1 marks the vault as created.
        await(() -> Preferences.getInt("records_revision") == 1);
        // Forgetting the password after creation leaves a vault that each test must unlock.
        session.masterPassword = null;
    }

    @After
    public void tearDown() {
        screens.forEach(ActivityController::close);
        // Screens are closed before the server stops, so nothing is still using it.
        server.stop();
    }

    /**
     * Polls for up to 500 rounds. Each round advances the main looper by 50 ms and sleeps 5 ms of
     * real time so background threads can progress. That allows 25 s of looper time and about 2.5
     * s of real time before the final assertion fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        screens.add(Robolectric.buildActivity(type, intent).setup());
        return type.cast(screens.get(screens.size() - 1).get());
    }

    private LockScreenActivity lockScreen(boolean lockMode) {
        return open(LockScreenActivity.class, new Intent().putExtra("LOCK", lockMode));
    }

    private static void awaitVault() throws InterruptedException {
        ComponentName vault = new ComponentName(app(), DashboardActivity.class);
        boolean[] seen = new boolean[1];
        await(() -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            // getNextStartedActivity removes each intent it returns, so the dashboard can show up
            // on any poll; seen keeps the first match true for all later polls.
            return seen[0] |= next != null && vault.equals(next.getComponent());
        });
    }

    private static void submit(LockScreenActivity lock, String password) {
        lock.passwordField.setText(password);
        lock.unlockButton.performClick();
    }

    @Test
    public void lockedStartUnlocksWithRightPasswordAndRemembersIt() throws Exception {
        open(StartupActivity.class, null);
        // Started while locked, the startup screen starts the lock screen, and that started intent
        // is reused to open it.
        LockScreenActivity lock = open(LockScreenActivity.class, shadowOf(app()).getNextStartedActivity());
        // Clicking turns remember-me on, so a successful unlock stores the password.
        lock.findViewById(R.id.remember_me_checkbox).performClick();
        submit(lock, PW);
        awaitVault();
        assertEquals(PW, session.masterPassword);
        String stored = Preferences.getString("master_password");
        // The stored value is the vault's encryption of the password, not the password itself.
        assertNotEquals(PW, stored);
        assertEquals(PW, FingerprintKeyVault.decrypt(stored));
    }

    @Test
    public void wrongPasswordsClearFieldAndFourthBlocksInput() throws Exception {
        LockScreenActivity lock = lockScreen(false);
        EditText field = lock.passwordField;
        // An empty submit is ignored and leaves the button enabled.
        lock.unlockButton.performClick();
        assertTrue(lock.unlockButton.isEnabled());

        // Each wrong password sets an error and empties the field. After the fourth, the error
        // asks the user to wait and the field is disabled until the wait ends, which the final
        // await covers.
        for (int i = 1; i <= 4; i++) {
            submit(lock, "wrong" + i);
            await(() -> field.getError() != null);
            assertEquals("", field.getText().toString());
        }
        assertEquals(lock.getString(R.string.error_wrong_password_wait, "1"), field.getError().toString());
        assertFalse(field.isEnabled());
        await(field::isEnabled);
        // None of the attempts set a password in the session.
        assertNull(session.masterPassword);
    }

    @Test
    public void qrPasswordUnlocksAndUncheckedRememberMeClearsIt() throws Exception {
        // A previously remembered password is stored so the test can see it cleared.
        Preferences.putBoolean("rememberMe", true);
        Preferences.putString("master_password", "old");
        LockScreenActivity lock = lockScreen(false);
        // The click unchecks remember-me, and alt_sources opens the QR scanner for a result.
        lock.findViewById(R.id.remember_me_checkbox).performClick();
        lock.findViewById(R.id.alt_sources).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(lock).getNextStartedActivityForResult();

        QrScannerActivity qr = open(QrScannerActivity.class, scan.intent);
        // The scanner asks for a camera picture itself; the test answers that request with a
        // generated code.
        Intent camera = shadowOf(qr).getNextStartedActivityForResult().intent;
        BitMatrix code = new QRCodeWriter().encode(PW, BarcodeFormat.QR_CODE, 120, 120);
        Bitmap picture = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        // Paints each module black or white, walking the 120 by 120 grid row by row with x = i %
        // 120 and y = i / 120.
        for (int i = 0; i < 120 * 120; i++) {
            picture.setPixel(i % 120, i / 120, code.get(i % 120, i / 120) ? 0xFF000000 : 0xFFFFFFFF);
        }
        shadowOf(qr).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertTrue(qr.isFinishing());

        // The scanner's result code and intent are passed on to the lock screen, which unlocks
        // with the decoded password. With remember-me off, the flag and the stored password are
        // both cleared.
        shadowOf(lock).receiveResult(scan.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        awaitVault();
        assertFalse(Preferences.getBoolean("rememberMe"));
        assertEquals("", Preferences.getString("master_password"));
    }

    @Test
    public void showHideFlipsInputTypeAndBackAsksVaultToExit() {
        LockScreenActivity lock = lockScreen(false);
        lock.findViewById(R.id.show_hide_password).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, lock.passwordField.getInputType());
        lock.findViewById(R.id.show_hide_password).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, lock.passwordField.getInputType());

        // Back does not just close the screen: it starts the dashboard with EXIT set and finishes
        // the lock screen.
        lock.onBackPressed();
        Intent exit = shadowOf(app()).getNextStartedActivity();
        assertEquals(new ComponentName(app(), DashboardActivity.class), exit.getComponent());
        assertTrue(exit.getBooleanExtra("EXIT", false));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void lockModeChecksBlobInMemoryAndJustCloses() throws Exception {
        // Loading records sets the session password once the work finishes off the main thread.
        session.loadRecords(PW);
        await(() -> PW.equals(session.masterPassword));
        // Emptying the stored records shows that lock mode checks the password against data
        // already in memory.
        Preferences.putString("records", "");
        LockScreenActivity lock = lockScreen(true);
        submit(lock, PW);
        // In lock mode a right password only finishes the screen, starts no activity, and clears
        // locked to an empty string.
        assertTrue(lock.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("", Preferences.getString("locked"));
    }
}
