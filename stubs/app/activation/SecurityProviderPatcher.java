// Stand-in for the Play-services security-provider installer (ProviderInstaller.installIfNeeded).
package app.activation;

import android.content.Context;

/** Brings the device's TLS provider up to date; here the host's provider is kept as it is. */
final class SecurityProviderPatcher {

    private SecurityProviderPatcher() {
    }

    static void install(Context context) throws ProviderRepairableException, ProviderUnavailableException {
    }
}
