/*
 * Builds the vault screen. loadContentViews wires the drawer and its toggle and a two-page pager,
 * gives each drawer button its listener, then asks the backend for the terms version and verifies
 * the stored licence ticket. Both pages are filled from SyncEngine's entries at start and again on
 * each sync bus event. The licence view shows when an active ticket exists or the licence check
 * has passed. Package-private static helpers read and set the activity's fields, so the separate
 * listener and callback classes can reach them.
 */
package app.activation;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fsecure.key.internal.http.HttpClient;
import com.fsecure.key.internal.pojo.Ticket;

/**
 * The vault: its entries on two pages (all, favourites), a drawer with the app's actions, the
 * licence view and the licence-terms check.
 */
public final class DashboardActivity extends LockAwareActivity {
    private DrawerController drawer;
    private DrawerToggle drawerToggle;
    private PagesAdapter pagerAdapter;
    /**
     * Kept so getTermsDialog can hand the shown terms dialog to other classes.
     */
    private AlertDialog termsDialog;
    private View licenseView;
    /**
     * Written only through setLicenseChecked. While it is true, onSyncEvent keeps the licence view
     * visible even without an active ticket.
     */
    private boolean licenseChecked;
    /**
     * Used by onDecryptFail to start a vault reset.
     */
    private final ActivationCallbacks.Listener resetListener = new VaultResetListener(this);

    @Override
    protected int getContentView() {
        return R.layout.activity_dashboard;
    }

    @Override
    protected void loadContentViews() {
        // The lock screen's back asks the vault to close.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            // Returns before any view is looked up, so on this path drawer, drawerToggle,
            // pagerAdapter and licenseView all stay null.
            finish();
            return;
        }
        setTitle(R.string.vault_title);
        drawer = findViewById(R.id.drawer);
        drawerToggle = new VaultDrawerToggle(this, this, drawer);
        drawer.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pagerAdapter = new PagesAdapter(this);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new PageChangeRelay(new PageSelectedCallback(this)));

        findViewById(R.id.drawerClose).setOnClickListener(new CloseDrawerListener(this));
        findViewById(R.id.aboutButton).setOnClickListener(new AboutButtonListener(this));
        findViewById(R.id.lockButton).setOnClickListener(new LockButtonListener(this));
        findViewById(R.id.buyButton).setOnClickListener(new BuyButtonListener(this));
        findViewById(R.id.buyBanner).setOnClickListener(new BuyBannerListener(this));
        findViewById(R.id.settingsButton).setOnClickListener(new SettingsButtonListener(this));
        Ticket active = PurchaseRegistry.getActiveTicket();
        // getDaysLeft is passed seconds since the epoch. With no active ticket, the renew button
        // gets 0 days.
        int daysLeft = active == null ? 0 : active.getDaysLeft(System.currentTimeMillis() / 1000);
        findViewById(R.id.renewButton).setOnClickListener(new RenewButtonListener(this, daysLeft));
        findViewById(R.id.newsButton).setOnClickListener(new NewsButtonListener(this));
        findViewById(R.id.licenseButton).setOnClickListener(new LicenseButtonListener(this));
        findViewById(R.id.helpButton).setOnClickListener(new HelpButtonListener(this));

        licenseView = findViewById(R.id.licenseView);
        // At start only an active ticket shows the licence view, because licenseChecked is still
        // false here.
        updateLicenseView(active != null);
        showEntries();
        // Renewing from the drawer comes back here to buy.
        if (getIntent().getBooleanExtra("updatesubscription", false)) {
            BaseBillingActivity.start(this);
        }
        // Enqueued, so the terms answer arrives after this method has returned.
        HttpClient.getBackendApi().getTermsVersion().enqueue(new TermsVersionCallback(this));
        checkLicenseState(this);
    }

    @Override
    public String getUpstreamViewName() {
        return null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // drawerToggle is still null when loadContentViews finished early on the EXIT extra.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle sees the item first. When it consumes the home button by opening or closing
        // the drawer, the superclass is skipped.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /** The sync tasks' events: the lists and the licence view are shown anew. */
    @Subscribe
    public void onSyncEvent(BusEvents event) {
        showEntries();
        updateLicenseView(licenseChecked || PurchaseRegistry.getActiveTicket() != null);
    }

    @Subscribe
    public void onDecryptFail(SessionEvents.DecryptFailEvent event) {
        // Only this reason, matched ignoring case, resets the vault; any other reason is ignored.
        if (event.reason.equalsIgnoreCase("FAIL_DECRIPT")) {
            resetListener.onReset();
        }
    }

    void updateLicenseView(boolean checked) {
        licenseView.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    private void showEntries() {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            // Each page gets the same full entry list. The second holder was built with true for
            // favourites, and each holder picks what to show from that list.
            pagerAdapter.getPageAt(i).show(SyncEngine.instance.getEntries());
        }
    }

    /** Shows the terms dialog for a newer version; its button accepts it. */
    static void updateTermVersion(DashboardActivity activity, String version) {
        Button accept = new Button(activity);
        accept.setText(R.string.terms_accept);
        accept.setOnClickListener(new AcceptTermsListener(activity, version));
        // The dialog cannot be cancelled, so only the accept button's listener leads past it. The
        // version goes into both the message and that listener.
        activity.termsDialog = new AlertDialog.Builder(activity).setTitle(R.string.terms_title)
                .setMessage(activity.getString(R.string.terms_message, version)).setView(accept)
                .setCancelable(false).create();
        activity.termsDialog.show();
    }

    static void showTermInfo(String version) {
        Log.i("DashboardActivity", "Licence terms accepted: " + version);
    }

    static AlertDialog getTermsDialog(DashboardActivity activity) {
        return activity.termsDialog;
    }

    static void setLicenseChecked(DashboardActivity activity, boolean checked) {
        activity.licenseChecked = checked;
    }

    /** Rebuilds the vault's list off the main thread; its event refreshes the screen. */
    static void refreshState() {
        new PushSyncTask(AppSession.getInstance()).execute();
    }

    /** Verifies the stored licence ticket (none: nothing to verify). */
    static void checkLicenseState(DashboardActivity activity) {
        // Reads PurchaseRegistry.getTicket, not getActiveTicket. The answer returns through
        // LicenseCheckCallback, which holds this activity.
        AppSession.getInstance().verifyLicense(PurchaseRegistry.getTicket(), new LicenseCheckCallback(activity));
    }

    static PagesAdapter getPagerAdapter(DashboardActivity activity) {
        return activity.pagerAdapter;
    }

    static DrawerController getDrawer(DashboardActivity activity) {
        return activity.drawer;
    }

    /** Told the index of the page that is shown. */
    interface ValueCallback {
        void onIndexChanged(int index);
    }

    /**
     * Forwards only page selection to ValueCallback; scrolling and state changes keep the
     * superclass's empty defaults.
     */
    static final class PageChangeRelay extends ViewPager.SimpleOnPageChangeListener {
        private final ValueCallback callback;

        PageChangeRelay(ValueCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onPageSelected(int position) {
            callback.onIndexChanged(position);
        }
    }

    /**
     * Both page holders live as long as the adapter. instantiateItem adds the holder's list and
     * returns the holder itself as the page key, and destroyItem only removes the view, so the
     * same holders come back when a page is shown again.
     */
    static final class PagesAdapter extends PagerAdapter {
        private final PageHolder[] pages;
        private final String[] titles;

        PagesAdapter(DashboardActivity activity) {
            // Index 0 is all entries and index 1 is favourites; titles must keep the same order.
            pages = new PageHolder[] {new PageHolder(activity, false), new PageHolder(activity, true)};
            titles = new String[] {activity.getString(R.string.page_all), activity.getString(R.string.page_favorites)};
        }

        PageHolder getPageAt(int index) {
            return pages[index];
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages[position].list);
            return pages[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object page) {
            container.removeView(((PageHolder) page).list);
        }

        @Override
        public boolean isViewFromObject(View view, Object page) {
            // Identity match against the key that instantiateItem returned.
            return ((PageHolder) page).list == view;
        }
    }
}
