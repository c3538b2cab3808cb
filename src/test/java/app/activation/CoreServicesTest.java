/*
 * Covers the services started with the app: the start task, the event bus, the background sync
 * task and analytics. Before each test, awaitBackground waits for the AsyncTasks already queued on
 * the serial executor, including the start task. It then drains the main looper, so each test
 * begins after start work has ended. PingListener records both Ping objects and the message of
 * each BusEvents in one list, so tests can check what the bus delivered and in what order. The
 * sync-task test puts the session's earlier state back in finally.
 */
package app.activation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.pojo.Entry;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest {

    /**
     * Empty event type used only to check bus delivery.
     */
    public static final class Ping {
    }

    public static final class PingListener {
        /**
         * One list for both event types keeps their arrival order.
         */
        final List<Object> received = new ArrayList<>();

        @Subscribe
        public void onPing(Ping ping) {
            received.add(ping);
        }

        @Subscribe
        public void onSyncDone(BusEvents event) {
            received.add(event.message);
        }
    }



    /** Waits for the start task (and other AsyncTasks) queued so far, then runs main-thread posts. */
    private static void awaitBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time, so countDown runs only after every earlier
        // task has finished. The 30 s limit fails the test instead of hanging.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // Background tasks may post results to the main thread; idling runs them so their effects
        // can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void waitForStart() throws InterruptedException {
        awaitBackground();
    }

    @Test
    public void appStartsIntoStartupActivityWithServicesReady() {
        assertNotNull(Robolectric.buildActivity(StartupActivity.class).setup().get());
        // The start task ran to its end: version, engine, estimator and default brand are set.
        assertEquals("1.0", UserIdentity.getVersion());
        assertNotNull(SyncEngine.instance);
        assertNotNull(SyncEngine.passwordEstimator);
        assertEquals("Mnet", Preferences.getString("referral_stored"));
    }

    @Test
    public void startTaskMigratesFavoritesAndDropsUnknownReferral() {
        Preferences.putString("favorites", "{\"0\":\"id-a\",\"3\":\"id-b\",\"9\":\"id-c\"}");
        // An unknown brand, which the start task replaces with "Mnet" as asserted below.
        Preferences.putString("referral_stored", "NoSuchBrand");
        // doInBackground is called directly on the test thread, so its effects can be checked
        // without waiting.
        new MainApplication.InitTask(RuntimeEnvironment.getApplication()).doInBackground();
        // Only keys 0..7 are read; the joined form is stored for the next start.
        assertEquals("id-a,id-b", Preferences.getString("favorites"));
        assertEquals(Arrays.asList("id-a", "id-b"), FavoritesStore.favorites);
        assertEquals("Mnet", Preferences.getString("referral_stored"));

        // The next start reads the comma form as it is and keeps a known brand.
        Preferences.putString("referral_stored", "Mnet");
        new MainApplication.InitTask(RuntimeEnvironment.getApplication()).doInBackground();
        assertEquals(Arrays.asList("id-a", "id-b"), FavoritesStore.favorites);
        // remove rewrites the stored comma list, leaving "id-b", and lookup then returns null for
        // the removed id.
        FavoritesStore.remove("id-a");
        assertEquals("id-b", Preferences.getString("favorites"));
        assertNull(FavoritesStore.lookup("id-a"));
    }

    @Test
    public void subscriberReceivesPostsUntilUnregistered() {
        PingListener listener = new PingListener();
        BusProvider.getInstance().register(listener);
        Ping ping = new Ping();
        BusProvider.getInstance().post(ping);
        BusProvider.getInstance().unregister(listener);
        // This second Ping comes after unregister and is not recorded, so received holds just the
        // first instance.
        BusProvider.getInstance().post(new Ping());
        assertEquals(Arrays.<Object>asList(ping), listener.received);
    }

    @Test
    public void syncTaskListsActiveEntriesAndPostsItsEnd() throws InterruptedException {
        Entry kept = new Entry();
        kept.setId("kept");
        Entry deleted = new Entry();
        deleted.setId("gone");
        // setDel("1") marks the entry deleted, and the engine's list leaves it out.
        deleted.setDel("1");
        AppSession session = AppSession.getInstance();
        SyncState before = session.state;
        session.state = new SyncState();
        session.state.entries.addAll(Arrays.asList(kept, deleted));
        PingListener listener = new PingListener();
        BusProvider.getInstance().register(listener);
        try {
            // execute queues the task on AsyncTask's default serial executor. awaitBackground then
            // waits for it and runs its main-thread post of "syncnoerror".
            new PushSyncTask(session).execute();
            awaitBackground();
        } finally {
            BusProvider.getInstance().unregister(listener);
            // AppSession is a shared instance, so its state is restored even if the wait fails.
            session.state = before;
        }
        assertEquals(Arrays.asList(kept), SyncEngine.instance.getEntries());
        assertEquals(Arrays.<Object>asList("syncnoerror"), listener.received);
    }

    @Test
    public void analyticsSendsOnlyWhileEnabled() throws Exception {
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port. The handler records each request body and
        // answers 204 with no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // The \A delimiter makes Scanner return the whole stream as one token.
                bodies.add(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
            }
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            // The host's part: a real device always has an android_id.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "a1b2c3");
            AnalyticsTracker.init(RuntimeEnvironment.getApplication());
            AnalyticsTracker.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            AnalyticsTracker.setEnabled(false);
            // Reported while disabled; the checks below show only the enabled event reaches the
            // server.
            AnalyticsTracker.report("while-off", null, null, false);
            AnalyticsTracker.setEnabled(true);
            AnalyticsTracker.report("while-on", null,
                    new AnalyticsEvent("error-x", "CODE", AnalyticsEvent.ErrorCategory.USER, "msg"), false);
            // One sender thread: had the first event left, it would arrive first.
            JSONObject payload = new JSONObject(bodies.poll(20, TimeUnit.SECONDS));
            assertEquals("while-on", payload.getJSONObject("event").getString("name"));
            assertEquals("USER", payload.getJSONObject("event").getJSONObject("error").getString("category"));
            String deviceId = payload.getJSONObject("device").getString("device_id");
            // The reported device id is neither empty nor the raw android_id set above.
            assertFalse(deviceId.isEmpty() || deviceId.equals("a1b2c3"));
            assertTrue(bodies.isEmpty());
        } finally {
            // Turns analytics off again so later tests send nothing to the stopped server.
            AnalyticsTracker.setEnabled(false);
            server.stop(0);
        }
    }
}
