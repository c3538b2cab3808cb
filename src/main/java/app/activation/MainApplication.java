/*
 * Application entry point that records itself as a static context, starts background setup in
 * InitTask, then initializes AppBootstrap and CryptoHelper on the main thread and reports any
 * failure to ErrorReporter. InitTask loads preferences, the fingerprint key vault and the app
 * version, migrates stored favorites into FavoritesStore, lazily creates SyncEngine parts,
 * configures analytics and normalizes the stored referral. On API 19 and lower it also checks for
 * TLS 1.2 and patches the security provider.
 */
package app.activation;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.nulabinc.zxcvbn.Zxcvbn;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class MainApplication extends Application {


    /**
     * This is null until onCreate runs; getAppContext returns it as is.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return MainApplication.appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MainApplication.appContext = this;
        // The task runs on a background thread, so its steps can overlap with the two init calls
        // below.
        new MainApplication.InitTask(this).execute();
        // If AppBootstrap.init throws, CryptoHelper.init is skipped.
        try {
            AppBootstrap.init();
            CryptoHelper.init(MainApplication.appContext);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so secondary dex files are installed before any
        // app code there needs them.
        MultiDex.install(this);
    }

    static final class InitTask extends AsyncTask<Void, Void, Void> {

        private final Context context;

        public InitTask(final Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(final Void ... params) {
            // Preferences.init comes first because later steps read or write Preferences; any
            // exception ends all remaining steps.
            try {
                // Preferences
                Preferences.init(this.context);

                FingerprintKeyVault.init(this.context);

                // app version
                UserIdentity.setAppVersion(this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName);

                // favorites
                final String favorites = Preferences.getString("favorites");
                // Legacy JSON such as {"0":"a","2":"b"} yields [a, b] from keys 0 to 7 and is
                // rewritten as "a,b"; on the next launch that string fails JSON parsing and is
                // split on commas instead.
                if(!favorites.isEmpty()) {
                    try {
                        // migrate from legacy JSON format to a comma-joined list
                        final JSONObject json = new JSONObject(favorites);
                        FavoritesStore.favorites = new ArrayList<>();
                        for (int i = 0; i < 8; ++i) {
                            final String guid = json.optString(String.valueOf(i));
                            if (!guid.isEmpty()) {
                                FavoritesStore.favorites.add(guid);
                            }
                        }
                        Preferences.putString("favorites", TextUtils.join(",", FavoritesStore.favorites));

                    } catch (final JSONException e) {
                        // already stored comma-separated
                        FavoritesStore.favorites = new ArrayList<>(Arrays.asList(favorites.split(",")));
                    }
                }
                else {
                    FavoritesStore.favorites = new ArrayList<>();
                }
                Context appContext = this.context;
                // Each is created only when absent, so an engine or estimator set earlier is kept.
                if (SyncEngine.instance == null) {
                    SyncEngine.init(appContext);
                }
                if (SyncEngine.passwordEstimator == null) {
                    SyncEngine.passwordEstimator = new Zxcvbn();
                }
                AnalyticsTracker.init(this.context);
                AnalyticsTracker.setEnabled(Preferences.getBoolean("sendStats"));
                AnalyticsTracker.setServerUrl("https://upstream.example/");
                Preferences.getString("referral_stored");
                MainApplication.getAppContext();
                String referral = Preferences.getString("referral_stored");
                // An empty referral, or one that BrandRegistry does not recognise, is replaced
                // with the default; a recognised one is kept.
                if (referral.isEmpty()) {
                    Preferences.putString("referral_stored", "Mnet");
                } else if (BrandRegistry.getInstance().findBrand(referral) == null) {
                    Preferences.putString("referral_stored", "Mnet");
                }

                // TLS 1.2 setup for pre-Lollipop devices
                if (Build.VERSION.SDK_INT <= 19) {
                    try {
                        SSLContext.getInstance("TLSv1.2");
                    } catch (NoSuchAlgorithmException e) {
                        ErrorReporter.report(e);
                    }
                    try {
                        SecurityProviderPatcher.install(this.context.getApplicationContext());
                    } catch (final ProviderRepairableException e) {
                        ErrorReporter.report(e);
                    } catch (ProviderUnavailableException e) {
                        ErrorReporter.report(e);
                    }
                }

                AnalyticsTracker.setConfig(new AnalyticsConfig("key", "00000", "en"));
            } catch (final Exception e) {
                new SyncNotifier(this);
                e.getLocalizedMessage();
            }

            return null;
        }

    }
}
