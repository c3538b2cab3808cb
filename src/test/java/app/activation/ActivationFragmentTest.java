/*
 * Robolectric tests of the operator activation page. Each test starts StartupActivity, taps Start
 * and drives the ActivationFragment's WebView by feeding redirect URLs straight to its
 * WebViewClient. The fragment acts on the query parameters of those URLs: an error code becomes a
 * toast, and a shared secret starts a token adoption against the local BackendServer. Failures
 * show a dialog whose Retry rebuilds the page and whose Cancel returns to the intro screen.
 * Replies arrive on the main looper, so the tests idle it and poll.
 */
package app.activation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.fsecure.key.internal.http.BackendServer;
import com.fsecure.key.internal.http.HttpClient;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivationFragmentTest {
    /**
     * One server per test instance; JUnit creates a new instance for each test, so servers are
     * never shared between tests.
     */
    private final BackendServer server = new BackendServer();
    /**
     * False once a test has stopped the server itself, so that tearDown does not stop it a second
     * time.
     */
    private boolean serverUp;
    private StartupActivity activity;
    private ActivationFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Queues a marker on AsyncTask's serial executor and waits for it. Because that executor
        // runs tasks in order, any work left over from an earlier test has finished first.
        CountDownLatch started = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(started::countDown);
        assertTrue(started.await(30, TimeUnit.SECONDS));
        // Delivers anything those tasks posted to the main looper.
        idle();
        server.start();
        serverUp = true;
        // Set before the activity is built so that the fragment's backend calls reach this server.
        HttpClient.setBaseUrl(server.url());
        // Cleared in case an earlier test left a password on the shared session.
        AppSession.getInstance().masterPassword = null;
        // Shows up in the page URL as attribution_id, which the first test checks.
        Preferences.putString("referral_activate", "partner7");
        activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        idle();
        // Start opens the ActivationFragment, which is then looked up by its class-name tag.
        activity.findViewById(R.id.buttonStart).performClick();
        idle();
        fragment = (ActivationFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ActivationFragment.class.getName());
    }

    @After
    public void tearDown() {
        if (serverUp) {
            server.stop();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Simulates the page navigating to url by calling onPageStarted directly; the fragment acts on
     * that URL's query.
     */
    private void redirect(String url) {
        WebViewClient client = shadowOf(fragment.webView).getWebViewClient();
        client.onPageStarted(fragment.webView, url, null);
    }

    private static AlertDialog awaitDialog() throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds, idling the main looper each time so
        // that callbacks delivered there can open the dialog. Returns null if no dialog appears.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        // The dialogs use their own layout, so the text is read from its dialogMessage view.
        return ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString();
    }

    @Test
    public void loadsTheProvisionUrlAndToastsAServerError() {
        String url = shadowOf(fragment.webView).getLastLoadedUrl();
        // The provision_license path for operator Mnet, with the parameters after the question
        // mark.
        assertTrue(url, url.startsWith("https://activation.example/activate/v2/Mnet/provision_license?"));
        // Ends with the operator, the device language and the referral set in setUp, in that
        // order.
        assertTrue(url, url.endsWith("&operator=Mnet&locale=" + Locale.getDefault().getLanguage()
                + "&attribution_id=partner7"));
        // An error redirect: error_description is shown in a toast prefixed with "Server error: ",
        // and no dialog opens.
        redirect("https://127.0.0.1/?error_code=7&error_description=denied");
        assertEquals("Server error: denied", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pageOpensInAScreenWithoutAnActionBar() {
        ActivityController<StartupActivity> plain = Robolectric.buildActivity(StartupActivity.class);
        // The theme is set before setup so that the activity is created without an action bar.
        plain.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        StartupActivity host = plain.setup().get();
        idle();
        host.findViewById(R.id.buttonStart).performClick();
        idle();
        assertNull(host.getSupportActionBar());
        // The fragment still builds its view under that theme.
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag(ActivationFragment.class.getName()).getView());
    }

    @Test
    public void refusedAdoptionIsSentOnceAndRetryRebuildsThePage() throws Exception {
        // The first secret redirect starts the adoption and shows the progress bar.
        redirect("https://127.0.0.1/?shared_secret=s3cret&uuid=u1");
        assertEquals(View.VISIBLE, fragment.progressBar.getVisibility());
        // A repeat of the same redirect must not send a second request; the dialog count below
        // checks this.
        redirect("https://127.0.0.1/?shared_secret=s3cret&uuid=u1");
        AlertDialog dialog = awaitDialog();
        // An extra wait, so that a second response, if one had been sent, would have time to open
        // another dialog before the count.
        Thread.sleep(300);
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The server's refusal maps to the token-adoption error text.
        assertEquals(activity.getString(R.string.error_token_adoption), message(dialog));
        assertEquals(View.GONE, fragment.progressBar.getVisibility());

        // Kept to show that Retry replaces the view rather than reusing it.
        View page = fragment.getView();
        dialog.findViewById(R.id.buttonRetry).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNotNull(fragment.getView());
        assertNotSame(page, fragment.getView());
    }

    @Test
    public void unreachableServerShowsNetworkFailureAndCancelReturnsToTheIntro() throws Exception {
        // With the server stopped, the adoption request cannot connect.
        server.stop();
        serverUp = false;
        // No uuid is given; shared_secret alone is enough to send the adoption request.
        redirect("https://127.0.0.1/?shared_secret=s3cret");
        AlertDialog dialog = awaitDialog();
        assertEquals(activity.getString(R.string.error_network_failure), message(dialog));

        // Cancel removes the activation fragment and shows the password info screen again.
        dialog.findViewById(R.id.buttonCancel).performClick();
        idle();
        FragmentManager manager = activity.getSupportFragmentManager();
        assertNull(manager.findFragmentByTag(ActivationFragment.class.getName()));
        assertTrue(manager.findFragmentByTag(PasswordInfoFragment.class.getName()).isVisible());
    }
}
