package app.activation;

import android.view.View;

/**
 * Connects this device to a vault when no licence key is stored yet.
 */
public class NewLicenseActivity extends ConnectDevicesActivity {
    @Override
    protected int getContentView() {
        return R.layout.activity_connect_devices;
    }

    @Override
    public String getUpstreamViewName() {
        return null;
    }

    @Override
    protected View getAnchorView() {
        return findViewById(R.id.coordinatorLayout);
    }
}
