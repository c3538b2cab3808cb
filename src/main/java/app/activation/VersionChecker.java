package app.activation;

/** Compares version strings such as "4.9.8.236" or "2013-07-01" part by part, as numbers. */
final class VersionChecker {
    private VersionChecker() {
    }

    /** True when latest is later than stored; a missing part counts as 0. */
    static boolean isNewer(String stored, String latest) {
        String[] storedParts = stored.split("[.-]");
        String[] latestParts = latest.split("[.-]");
        for (int i = 0; i < Math.max(storedParts.length, latestParts.length); i++) {
            long storedPart = i < storedParts.length ? Long.parseLong(storedParts[i]) : 0;
            long latestPart = i < latestParts.length ? Long.parseLong(latestParts[i]) : 0;
            if (latestPart != storedPart) {
                return latestPart > storedPart;
            }
        }
        return false;
    }
}
