/*
 * Drives NewLicenseActivity joining this device to another device's vault by code. setUp builds
 * that vault through CryptoHelper: it generates a salt, derives a key from "master pw 1" and
 * encrypts an empty Info. It uploads the salt and info for user "owner" to a local BackendServer,
 * then asks the server for a join code. Tests type into the password field, click submit and
 * answer the decrypt dialog. They read the outcome from dialogs, snackbars and the session. The
 * local await advances simulated time on the main looper, since snackbar durations and the delayed
 * finish depend on it.
 */
package app.activation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.*;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.http.*;
import com.fsecure.key.internal.pojo.Info;
import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ConnectDevicesTest {
    private final BackendServer server = new BackendServer();
    /**
     * Index 0 holds the salt and index 1 the encrypted info; the array lets the anonymous sinks
     * hand values back.
     */
    private final String[] vault = new String[2];
    private ActivityController<NewLicenseActivity> controller;
    private NewLicenseActivity activity;
    private String code;

    @Before
    public void setUp() throws Exception {
        server.start();
        HttpClient.setBaseUrl(server.url());
        UserIdentity.setUserUuid("");
        AppSession.getInstance().masterPassword = null;
        AppSession.getInstance().state = new SyncState();
        // The vault another device keeps for user "owner": salt and info under "master pw 1".
        CryptoHelper.generateSalt(new MessageSink() {
            @Override
            public void onSaltGenerated(String salt) {
                vault[0] = salt;
            }
        });
        // encrypt takes no key, so it uses the one derived here; the empty sink ignores the
        // derived value.
        CryptoHelper.deriveKey("master pw 1", vault[0], new MessageSink() { });
        CryptoHelper.encrypt(new Gson().toJson(new Info()), new MessageSink() {
            @Override
            public void onEncrypted(String info) {
                vault[1] = info;
            }
        });
        PutRequest put = new PutRequest();
        put.setUser("owner");
        put.setData("{\"salt\":\"" + vault[0] + "\",\"info\":\"" + vault[1] + "\",\"data\":{}}");
        assertTrue(HttpClient.getBackendApi().put(put).execute().isSuccessful());
        // The code submitted in the tests; the first test shows it makes "owner" the current user.
        code = server.joinPut("owner");
        controller = Robolectric.buildActivity(NewLicenseActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Ends the activity's lifecycle before the server stops.
        controller.pause().stop().destroy();
        server.stop();
    }

    private void submit(String text) {
        activity.passwordField.setText(text);
        activity.submitButton.performClick();
    }

    /**
     * Polls up to 100 times. Each pass sleeps 50 ms of real time for background threads and
     * advances the main looper by 1 s of simulated time. In the worst case that is about 5 s real
     * and 100 s simulated, after which assertTrue fails.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Dialog decryptBox() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the newest dialog counts, and only if it is showing and holds a decryptButton;
        // otherwise the result is null.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.decryptButton) != null ? dialog : null;
    }

    private static void answer(String password) {
        ((EditText) decryptBox().findViewById(R.id.decryptPasswordField)).setText(password);
        // decryptBox is looked up for each view, so this throws NullPointerException when no
        // decrypt dialog is showing.
        decryptBox().findViewById(R.id.decryptButton).performClick();
    }

    private boolean snackbarSays(String text) {
        ViewGroup root = activity.findViewById(R.id.coordinatorLayout);
        for (int i = 0; i < root.getChildCount(); i++) {
            // Searches every child of the coordinator layout for a snackbar_text view, so a
            // snackbar anywhere at that level is found.
            TextView view = root.getChildAt(i).findViewById(R.id.snackbar_text);
            if (view != null && view.getText().toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    private String error(int res) {
        // Builds the full text a sync-failure snackbar shows: the generic failure string, ": " and
        // the specific reason.
        return activity.getString(R.string.error_sync_failed) + ": " + activity.getString(res);
    }

    @Test
    public void theRightCodeAndPasswordJoinTheVault() throws Exception {
        submit(code);
        await(() -> decryptBox() != null);
        assertEquals("owner", UserIdentity.getUserUuid());
        Dialog first = decryptBox();
        answer("not the password");
        // A wrong password brings up a new decrypt dialog; comparing it with first tells the new
        // box from the old one.
        await(() -> decryptBox() != null && decryptBox() != first);
        assertNull(AppSession.getInstance().masterPassword);

        answer("master pw 1");
        await(() -> snackbarSays(activity.getString(R.string.devices_connected)));
        // The message stays for its duration before the screen closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(activity.isFinishing());
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // After joining, the session holds the owner's salt.
        assertEquals(vault[0], AppSession.getInstance().state.salt);
    }

    @Test
    public void emptyOrWrongCodesAndAStoppedServerJoinNothing() throws Exception {
        // An empty code sends nothing. After a short real wait the button is still enabled and no
        // error is shown.
        submit("");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.submitButton.isEnabled());
        assertFalse(snackbarSays(error(R.string.no_data_found)));

        submit("not-a-code");
        await(() -> snackbarSays(error(R.string.no_data_found)));
        assertTrue(activity.submitButton.isEnabled());
        assertEquals("", UserIdentity.getUserUuid());

        // With the server stopped, submitting the valid code shows the error_sync_limit reason.
        server.stop();
        submit(code);
        await(() -> snackbarSays(error(R.string.error_sync_limit)));

        // A sync error once the devices are connecting frees the form too.
        activity.submitButton.setEnabled(false);
        // Rebuilds the connecting state by hand: a disabled button and a progress dialog, then a
        // password change and a "syncgeterror" event.
        activity.showProgressDialog(R.string.progress_sync_title, "");
        BusProvider.getInstance().post(new MasterPasswordChangedEvent());
        BusProvider.getInstance().post(new BusEvents("syncgeterror"));
        // Checked straight after posting with no wait, so the handler must run during post.
        assertTrue(activity.submitButton.isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
