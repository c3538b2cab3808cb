package app.activation;

/**
 * Shown with no records and a valid ticket; next step as in SetupFragment.
 */
public final class LicenseFragment extends SetupFragment {
    static LicenseFragment newInstance() {
        return new LicenseFragment();
    }

    @Override
    int getMessage() {
        return R.string.startup_license_message;
    }
}
