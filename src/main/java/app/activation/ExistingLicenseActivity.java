package app.activation;

/**
 * Connects this device to a vault when a licence key is already stored.
 */
public final class ExistingLicenseActivity extends NewLicenseActivity {
}
