/*
 * Robolectric tests of the setup screen, where a new master password is chosen. The tests check
 * that password strength and the confirmation match decide which options and labels show. They
 * walk a moderate password through the remember-me dialog and the weak-password warning until a
 * vault is created on the in-process backend, and they check that the help menu opens its topic.
 * setUp has to build shared state in order: it drains queued start-up work, points HttpClient at a
 * fresh BackendServer, installs the in-memory keystore before FingerprintKeyVault.init, clears the
 * AppSession singleton and marks biometrics unavailable, all before the activity is built.
 * tearDown stops the server after every test.
 */
package app.activation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.security.keystore.InMemoryAndroidKeyStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fsecure.key.internal.http.BackendServer;
import com.fsecure.key.internal.http.GetRequest;
import com.fsecure.key.internal.http.GetResponse;
import com.fsecure.key.internal.http.HttpClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
    private final BackendServer server = new BackendServer();
    private SetupActivity activity;
    private PasswordInputView confirm;

    @Before
    public void setUp() throws Exception {
        // MainApplication's start task sets up the preferences and the strength estimator.
        CountDownLatch started = new CountDownLatch(1);
        // The serial executor runs tasks one after another, so the latch counts down only once
        // every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(started::countDown);
        assertTrue(started.await(30, TimeUnit.SECONDS));
        // Runs anything those background tasks posted back to the main thread, so their results
        // are in place before the activity exists.
        shadowOf(Looper.getMainLooper()).idle();
        server.start();
        HttpClient.setBaseUrl(server.url());
        // Installed ahead of FingerprintKeyVault.init so that any AndroidKeyStore lookup it makes
        // finds the in-memory provider.
        InMemoryAndroidKeyStore.install();
        FingerprintKeyVault.init(RuntimeEnvironment.getApplication());
        // AppSession is a process-wide singleton, so a password or sync state left by an earlier
        // test would otherwise carry over.
        AppSession.getInstance().masterPassword = null;
        AppSession.getInstance().state = new SyncState();
        // A device without enrolled fingerprints: the screen offers remember-me.
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(false);
        // setup() runs the activity through create, start, resume and visible, which is why the
        // biometric setting above has to come first.
        activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        confirm = activity.findViewById(R.id.confirmField);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets the password first and the copy second; the states asserted afterwards follow from
     * these text changes.
     */
    private void type(String password, String copy) {
        activity.passwordField.editText.setText(password);
        confirm.editText.setText(copy);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void strengthAndMatchDecideTheOptions() {
        // A pair that matches but is too weak still hides the warning container and shows the
        // mismatch label, so a match alone does not reveal the options.
        type("abc", "abc");
        assertEquals(PasswordInputView.State.TOO_WEAK, activity.passwordField.state);
        assertEquals(View.GONE, visibility(R.id.warningContainer));
        assertEquals(View.VISIBLE, visibility(R.id.mismatchLabel));

        // The copy differs only in its last character, which is enough to give NO_MATCH.
        type("kx7Qm2pL", "kx7Qm2pX");
        assertEquals(PasswordInputView.State.NO_MATCH, confirm.state);
        assertEquals(View.GONE, visibility(R.id.warningContainer));

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first so that the later check can prove that reaching a match
        // closes it.
        imm.showSoftInput(confirm.editText, 0);
        // Only the copy changes; the password field still holds "kx7Qm2pL" from the earlier call,
        // so a single edit moves both fields to STRONG and MATCH.
        confirm.editText.setText("kx7Qm2pL");
        assertEquals(PasswordInputView.State.STRONG, activity.passwordField.state);
        assertEquals(PasswordInputView.State.MATCH, confirm.state);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertEquals(View.VISIBLE, visibility(R.id.warningContainer));
        assertEquals(View.GONE, visibility(R.id.mismatchLabel));
    }

    @Test
    public void moderatePasswordIsWarnedAboutThenCreatesTheVault() throws Exception {
        type("tulipgarden", "tulipgarden");
        assertEquals(PasswordInputView.State.MODERATE, activity.passwordField.state);
        // Ticking remember-me opens a dialog that must be dismissed before continuing.
        activity.findViewById(R.id.rememberMeCheck).performClick();
        AlertDialog rememberMe = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.rememberMeMessage),
                ((TextView) rememberMe.findViewById(R.id.rememberMeMessage)).getText().toString());
        rememberMe.findViewById(R.id.dismissDialog).performClick();
        assertFalse(rememberMe.isShowing());
        // Turns stats sending on; this is checked later as the "sendStats" preference being true.
        activity.findViewById(R.id.toggleSendStats).performClick();

        // Focus is parked on the confirmation field so the warning's password button can be seen
        // moving focus back to the password field.
        confirm.editText.requestFocus();
        // A moderate password does not create the vault at once: continuing first raises a warning
        // dialog.
        activity.findViewById(R.id.commandContinue).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        warning.findViewById(R.id.passwordButton).performClick();
        assertTrue(activity.passwordField.editText.hasFocus());
        assertFalse(warning.isShowing());

        activity.findViewById(R.id.commandContinue).performClick();
        // The second continue accepts the warning, and the vault is then created in the
        // background.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.continueButton).performClick();
        GetRequest get = new GetRequest();
        get.setUser(UserIdentity.getUserUuid());
        GetResponse stored = null;
        // Polls the backend up to 100 times at 50 ms apart (about 5 s) and idles the main looper
        // each round so posted callbacks run. It stops at the first response that has not failed.
        for (int i = 0; i < 100 && (stored == null || stored.failed()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            stored = HttpClient.getBackendApi().get(get).execute().body();
        }
        assertFalse(stored.failed());
        // BackendServer's /put creates a new vault at revision 1, so a first upload must show
        // exactly 1.
        assertEquals(1, stored.getRevision());
        assertFalse(AppSession.getInstance().state.salt.isEmpty());
        assertEquals("tulipgarden", AppSession.getInstance().masterPassword);
        assertFalse(UserIdentity.getDeviceId().isEmpty());

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Remember-me was ticked earlier, so a non-empty stored master password is expected along
        // with the flag.
        assertTrue(Preferences.getBoolean("rememberMe"));
        assertFalse(Preferences.getString("master_password").isEmpty());
        assertTrue(Preferences.getBoolean("sendStats"));
        assertEquals("4.9.8.236", Preferences.getString("license_term_version"));
    }

    @Test
    public void helpItemOpensItsTopic() {
        shadowOf(activity).clickMenuItem(R.id.helpButton);
        // Picking the help item must start HelpActivity; its intent is then reused to build that
        // activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        assertEquals("Help", help.getTitle().toString());
        // HelpActivity is built from the captured intent, so the master-password text shows that
        // the intent selects the topic.
        assertEquals(help.getString(R.string.helpMasterPassword),
                ((TextView) help.findViewById(R.id.contentText)).getText().toString());
    }
}
