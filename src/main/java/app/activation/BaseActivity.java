package app.activation;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fsecure.key.internal.BusProvider;
import com.google.android.material.snackbar.Snackbar;

/**
 * Base of every screen: sets the layout, then lets the subclass find its views. The activity is
 * on the bus while started, so its @Subscribe methods see events only between onStart and onStop.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;

    protected abstract int getContentView();

    protected abstract void loadContentViews();

    /** The screen's name, reported to analytics when it starts; null: not reported. */
    protected abstract String getUpstreamViewName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        loadContentViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
        String viewName = getUpstreamViewName();
        if (viewName != null) {
            AnalyticsTracker.report(viewName, null, null, false);
        }
    }

    @Override
    protected void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    public void showProgressDialog(int titleRes, String message) {
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(this, getString(titleRes), message, true, false);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showSnackbar(View view, String message, int ms) {
        Snackbar.make(view, message, ms).show();
    }

    public void showErrorSnackbar(View view, String message, int ms) {
        Snackbar snackbar = Snackbar.make(view, message, ms);
        snackbar.getView().setBackgroundColor(Color.rgb(0xB0, 0x00, 0x20));
        snackbar.show();
    }

    /** Tells the user that the device's fingerprints changed, so fingerprint unlock is off. */
    public void showSecurityAlertForFingerprintChange(View view) {
        showErrorSnackbar(view, getString(R.string.fingerprint_changed_alert), 6000);
    }
}
