/*
 * Tests DashboardActivity against a local BackendServer. The session is reset to an empty
 * SyncState with no master password and sync phase 3, and SyncEngine is initialised if no earlier
 * test has done so. unlockVault builds a real vault through the app's own paths: a password change
 * uploads revision 1, and a sync request uploads three entries as revision 2. The state is then
 * cleared and loadRecords decrypts it back. Tests check the list pages, each button's target
 * screen, scrolling on page change, the terms dialog, a refused licence, and the reset and exit
 * paths.
 */
package app.activation;

import static app.activation.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.http.BackendServer;
import com.fsecure.key.internal.http.HttpClient;
import com.fsecure.key.internal.pojo.Entry;
import com.fsecure.key.internal.pojo.Ticket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    private static final String PW = "Vault-pass1";
    private final AppSession session = AppSession.getInstance();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        Preferences.init(RuntimeEnvironment.getApplication());
        server = new BackendServer();
        server.start();
        HttpClient.setBaseUrl(server.url());
        if (SyncEngine.instance == null) {
            SyncEngine.init(RuntimeEnvironment.getApplication());
        }
        session.state = new SyncState();
        session.masterPassword = null;
        session.syncStatus.phase = 3;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds an entry with revision "1" and service "site-" plus the id. favorite 1 puts it on the
     * favourites page, and a non-null del marks it deleted.
     */
    private static Entry entry(String id, long favorite, String del) {
        Entry entry = new Entry();
        entry.setId(id);
        entry.setRev("1");
        entry.setService("site-" + id);
        entry.setFavorite(favorite);
        entry.setDel(del);
        return entry;
    }

    // A new vault uploaded with two active entries (one a favourite) and a deleted one, then unlocked.
    private void unlockVault() throws InterruptedException {
        session.state.revision = -1;
        // Starts the vault from a fresh salt and PW; records_revision reaching 1 marks the first
        // stored upload.
        CryptoHelper.generateSalt(new PasswordChangeCallback(session, PW));
        await(() -> Preferences.getInt("records_revision") == 1);
        session.state.put(entry("a", 1, null), false, false);
        session.state.put(entry("b", 0, null), false, false);
        session.state.put(entry("c", 1, "1"), false, false);
        // Asks for an upload; revision 2 together with phase 3 means it finished.
        BusProvider.getInstance().post(new SessionEvents.SyncRequestEvent(true));
        await(() -> Preferences.getInt("records_revision") == 2 && session.syncStatus.phase == 3);
        // State and password are cleared first, so the three entries must come back from the
        // stored vault, decrypted with PW.
        session.state = new SyncState();
        session.masterPassword = null;
        session.loadRecords(PW);
        await(() -> PW.equals(session.masterPassword) && session.state.entries.size() == 3);
        // Runs the engine's sync so the dashboard built afterwards sees the loaded entries; the
        // scrolling test does the same after adding entries directly.
        SyncEngine.sync();
    }

    private static DashboardActivity start() {
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    @Test
    public void vaultListsActiveEntriesAndEachButtonOpensItsScreen() throws Exception {
        unlockVault();
        DashboardActivity activity = start();
        DashboardActivity.PagesAdapter pages = DashboardActivity.getPagerAdapter(activity);
        // Page 0 lists the active entries a and b. Page 1 lists favourites, where a counts but the
        // deleted c does not.
        assertEquals(2, pages.getPageAt(0).list.getAdapter().getItemCount());
        assertEquals(1, pages.getPageAt(1).list.getAdapter().getItemCount());

        Object[][] buttons = {{R.id.aboutButton, AboutActivity.class}, {R.id.lockButton, LockScreenActivity.class},
            {R.id.buyButton, BillingActivity.class}, {R.id.buyBanner, BillingActivity.class},
            {R.id.settingsButton, SettingsActivity.class}, {R.id.renewButton, DashboardActivity.class},
            {R.id.newsButton, TweetCounter.class}, {R.id.licenseButton, NewLicenseActivity.class},
            {R.id.helpButton, HelpActivity.class}};
        // getNextStartedActivity consumes the intent, so each button's check sees only the screen
        // that button started.
        for (Object[] button : buttons) {
            activity.findViewById((Integer) button[0]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), next.getComponent().getClassName());
            // The lock button must also set the LOCK extra to true.
            if (button[1] == LockScreenActivity.class) {
                assertTrue(next.getBooleanExtra("LOCK", false));
            }
        }

        // The close button finds the start drawer, or it throws.
        DashboardActivity.getDrawer(activity).openDrawer(Gravity.START, false);
        activity.findViewById(R.id.drawerClose).performClick();
    }

    @Test
    public void pageChangeScrollsTheNewPageToTheTop() {
        // Forty favourites let the list scroll, so after jumping to the last item the first
        // visible position is above 0.
        for (int i = 0; i < 40; i++) {
            session.state.put(entry("f" + i, 1, null), false, false);
        }
        SyncEngine.sync();
        DashboardActivity activity = start();
        PageHolder favourites = DashboardActivity.getPagerAdapter(activity).getPageAt(1);
        LinearLayoutManager layout = (LinearLayoutManager) favourites.list.getLayoutManager();
        favourites.list.scrollToPosition(39);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }

    @Test
    public void newerTermsAskToAcceptButTheSetupValueIsReplacedSilently() throws Exception {
        // The server offers terms dated one day after the stored version, so the dashboard shows
        // the terms dialog.
        server.setTermsVersion("2020-01-01");
        Preferences.putString("license_term_version", "2019-12-31");
        DashboardActivity activity = start();
        await(() -> DashboardActivity.getTermsDialog(activity) != null);
        AlertDialog dialog = DashboardActivity.getTermsDialog(activity);
        assertTrue(dialog.isShowing());
        ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0).performClick();
        assertEquals("2020-01-01", Preferences.getString("license_term_version"));
        assertFalse(dialog.isShowing());

        // A stored value in this dotted form is replaced by the server version without asking, so
        // no dialog is made.
        Preferences.putString("license_term_version", "4.9.8.236");
        DashboardActivity second = start();
        await(() -> Preferences.getString("license_term_version").equals("2020-01-01"));
        assertNull(DashboardActivity.getTermsDialog(second));
    }

    @Test
    public void refusedLicenceTurnsTheLicenceViewOff() throws Exception {
        // Expiry one day from now in epoch seconds, so the ticket starts valid and the licence
        // view is visible after create.
        long end = System.currentTimeMillis() / 1000 + 86400;
        Ticket ticket = new Ticket("operator", "lic-1", "dom-1", "active", "" + end);
        session.state.tickets.add(ticket);
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).create();
        View licence = controller.get().findViewById(R.id.licenseView);
        assertEquals(View.VISIBLE, licence.getVisibility());
        // Only once resumed does the licence check run against the local server; the refused
        // licence hides the view and invalidates the ticket.
        controller.start().resume().visible();
        await(() -> licence.getVisibility() == View.GONE);
        assertFalse(ticket.isValid());
    }

    @Test
    public void resetReturnsToStartAndExitCloses() throws Exception {
        unlockVault();
        DashboardActivity activity = start();
        // The decrypt-failure event clears the password and entries, starts StartupActivity and
        // finishes the dashboard, all before post returns.
        BusProvider.getInstance().post(new SessionEvents.DecryptFailEvent("FAIL_DECRIPT"));
        assertNull(session.masterPassword);
        assertTrue(session.state.entries.isEmpty());
        assertEquals(StartupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // With the EXIT extra, the dashboard finishes during create.
        Intent exit = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class).putExtra("EXIT", true);
        assertTrue(Robolectric.buildActivity(DashboardActivity.class, exit).create().get().isFinishing());
    }
}
