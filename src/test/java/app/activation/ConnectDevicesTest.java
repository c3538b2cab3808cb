package app.activation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fsecure.key.internal.http.BackendServer;
import com.fsecure.key.internal.http.HttpClient;
import com.fsecure.key.internal.http.PutRequest;
import com.fsecure.key.internal.pojo.Blob;
import com.fsecure.key.internal.pojo.Info;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ConnectDevicesTest {
    private final BackendServer server = new BackendServer();
    private ActivityController<NewLicenseActivity> controller;
    private NewLicenseActivity activity;
    private String salt;
    private String code;

    @Before
    public void setUp() throws Exception {
        server.start();
        HttpClient.setBaseUrl(server.url());
        AppSession session = AppSession.getInstance();
        session.masterPassword = null;
        session.state = new SyncState();

        // The vault another device keeps under "owner", with its master password.
        String[] out = new String[2];
        CryptoHelper.execute(new MessageSink() {
            @Override
            public void logDebug(String message) {
                out[0] = message;
            }
        });
        CryptoHelper.deriveAndDecrypt("master pw 1", out[0], new MessageSink() { });
        CryptoHelper.encrypt(new Gson().toJson(new Info()), new MessageSink() {
            @Override
            public void logWarning(String message) {
                out[1] = message;
            }
        });
        salt = out[0];
        Blob blob = new Blob();
        blob.setSalt(out[0]);
        blob.setInfo(out[1]);
        blob.setData(new HashMap<>());
        PutRequest put = new PutRequest();
        put.setUser("owner");
        put.setData(new Gson().toJson(blob));
        assertTrue(HttpClient.getBackendApi().put(put).execute().isSuccessful());
        code = server.joinPut("owner");

        controller = Robolectric.buildActivity(NewLicenseActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    private void submit(String text) {
        activity.passwordField.setText(text);
        activity.submitButton.performClick();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Dialog decryptBox() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.decryptButton) != null ? dialog : null;
    }

    private static void answer(Dialog box, String password) {
        ((EditText) box.findViewById(R.id.decryptPasswordField)).setText(password);
        box.findViewById(R.id.decryptButton).performClick();
    }

    private boolean snackbarSays(int textRes) {
        String text = activity.getString(R.string.error_sync_failed) + ": " + activity.getString(textRes);
        if (textRes == R.string.devices_connected) {
            text = activity.getString(textRes);
        }
        ViewGroup root = activity.findViewById(R.id.coordinatorLayout);
        for (int i = 0; i < root.getChildCount(); i++) {
            TextView view = root.getChildAt(i).findViewById(R.id.snackbar_text);
            if (view != null && view.getText().toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theRightCodeAndPasswordJoinTheVault() throws Exception {
        submit(code);
        await(() -> decryptBox() != null);
        assertEquals("owner", UserIdentity.getUserUuid());

        Dialog first = decryptBox();
        answer(first, "not the password");
        await(() -> decryptBox() != null && decryptBox() != first);
        assertNull(AppSession.getInstance().masterPassword);

        answer(decryptBox(), "master pw 1");
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(snackbarSays(R.string.devices_connected));
        assertEquals("master pw 1", AppSession.getInstance().masterPassword);
        assertEquals(salt, AppSession.getInstance().state.salt);
    }

    @Test
    public void emptyOrWrongCodesAndAStoppedServerSendNoVault() throws Exception {
        submit("");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.submitButton.isEnabled());
        assertFalse(snackbarSays(R.string.no_data_found));

        submit("not-a-code");
        await(() -> snackbarSays(R.string.no_data_found));
        assertTrue(activity.submitButton.isEnabled());
        assertEquals("", UserIdentity.getUserUuid());

        server.stop();
        submit(code);
        await(() -> snackbarSays(R.string.error_sync_limit));
        assertNull(decryptBox());
    }
}
