package app.activation;

import android.app.Activity;
import android.os.SystemClock;

/**
 * Auto-lock: a lock-aware screen that resumes more than LOCK_DELAY_MS after the last one paused
 * sets the "locked" preference. Moving between the app's own screens takes far less.
 */
final class LockManager {
    static final long LOCK_DELAY_MS = 60000;
    private static long pausedAt;

    private LockManager() {
    }

    static void activityPaused(Activity activity) {
        pausedAt = SystemClock.elapsedRealtime();
    }

    static void activityResumed(Activity activity) {
        if (pausedAt != 0 && SystemClock.elapsedRealtime() - pausedAt > LOCK_DELAY_MS) {
            Preferences.putString("locked", "1");
        }
        pausedAt = 0;
    }
}
