/*
 * Robolectric tests for screen flow: the first-start intro, bus delivery while a screen is
 * started, the news screen's count, the changed-fingerprint alert, and locking after time in the
 * background. setUp initialises preferences and the in-memory key store and clears the session's
 * master password, so screens start locked unless a test sets one. Screens opened through open are
 * tracked and closed after each test.
 */
package app.activation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.security.keystore.InMemoryAndroidKeyStore;
import android.view.View;
import android.widget.TextView;

import com.fsecure.key.internal.BusProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        Preferences.init(RuntimeEnvironment.getApplication());
        InMemoryAndroidKeyStore.install();
        FingerprintKeyVault.init(RuntimeEnvironment.getApplication());
        AppSession.getInstance().masterPassword = null;
    }

    @After
    public void tearDown() {
        screens.forEach(ActivityController::close);
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        screens.add(screen);
        return screen;
    }

    @Test
    public void firstStartShowsIntroThenActivation() {
        StartupActivity startup = open(StartupActivity.class).get();
        // A first start shows the intro fragment with the action bar hidden. The start button
        // swaps in activation, and the bar shows once the looper has run the transaction.
        assertTrue(startup.getSupportFragmentManager().findFragmentById(R.id.contentContainer) instanceof PasswordInfoFragment);
        assertEquals(startup.getString(R.string.password_info_heading, "Acme Passwort"),
                ((TextView) startup.findViewById(R.id.heading)).getText().toString());
        assertFalse(startup.getSupportActionBar().isShowing());

        startup.findViewById(R.id.buttonStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startup.getSupportFragmentManager().findFragmentById(R.id.contentContainer) instanceof ActivationFragment);
        assertTrue(startup.getSupportActionBar().isShowing());
    }

    @Test
    public void screenReceivesBusEventsOnlyWhileStarted() {
        ActivityController<LockScreenActivity> screen = open(LockScreenActivity.class);
        View field = screen.get().findViewById(R.id.password);
        // A merge event posted while the screen is started animates the password field.
        BusProvider.getInstance().post(new BusEvents.BlobMergeEvent(null, null));
        assertNotNull(field.getAnimation());

        field.clearAnimation();
        // After pause and stop the screen is off the bus, so the same event leaves the field
        // still.
        screen.pause().stop();
        BusProvider.getInstance().post(new BusEvents.BlobMergeEvent(null, null));
        assertNull(field.getAnimation());
    }

    @Test
    public void newsScreenStopsAtTheFeedsHiddenStringsAndShowsAPostedCount() {
        ActivityController<TweetCounter> screen = Robolectric.buildActivity(TweetCounter.class);
        // Creating this screen is expected to throw LinkageError; the test keeps using the
        // instance that get returns.
        assertThrows(LinkageError.class, screen::create);
        // On the bus as onStart puts it, the screen shows the count the feed posts.
        TweetCounter news = screen.get();
        BusProvider.getInstance().register(news);
        // count is static and the event handler shows its value, so 3 is set before posting.
        TweetCounter.count = 3;
        BusProvider.getInstance().post(new BusEvents.TweetEvent(null));
        // Unregistering keeps the shared bus from holding this screen after the test.
        BusProvider.getInstance().unregister(news);
        assertEquals(news.getString(R.string.news_count, 3), ((TextView) news.findViewById(R.id.contentText)).getText().toString());
    }

    @Test
    public void changedFingerprintsShowAlertSnackbar() {
        LockScreenActivity lock = open(LockScreenActivity.class).get();
        // An empty password reports that enrolled fingerprints changed. After idling, a snackbar
        // shows the alert and the fingerprint option is disabled.
        lock.onBiometricChanged("");
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = lock.findViewById(R.id.snackbar_text);
        assertEquals(lock.getString(R.string.fingerprint_changed_alert), text.getText().toString());
        assertFalse(lock.findViewById(R.id.use_fingerprint_checkbox).isEnabled());
    }

    @Test
    public void returnAfterLockDelayLocksButScreenSwitchDoesNot() {
        AppSession.getInstance().masterPassword = "pw";
        // Pausing one screen and opening the next at once counts as a screen switch, so no lock
        // screen is started.
        open(StartupActivity.class).pause();
        ActivityController<StartupActivity> next = open(StartupActivity.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        next.pause();
        // Advancing the looper 1000 ms past LOCK_DELAY_MS while paused makes the next resume start
        // the lock screen in lock mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LockManager.LOCK_DELAY_MS + 1000));
        next.resume();
        Intent lock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("LOCK", false));
    }
}
