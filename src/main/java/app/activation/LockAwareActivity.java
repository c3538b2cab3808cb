/*
 * Reports pause and resume to LockManager only while the session holds a master password; with
 * none set, both hooks just call super and no lock check runs.
 */
package app.activation;

import android.content.Intent;

public abstract class LockAwareActivity extends BaseActivity {
    @Override
    public void onPause() {
        super.onPause();
        if (AppSession.getInstance().masterPassword != null) {
            LockManager.activityPaused(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppSession.getInstance().masterPassword != null) {
            LockManager.activityResumed(this);
            // A pending lock request reopens the login screen in lock mode
            if (!Preferences.getString("locked").isEmpty()) {
                // Cleared before the screen starts so the next resume does not open it again.
                Preferences.putString("locked", "");
                Intent loginIntent = new Intent(this, LockScreenActivity.class);
                loginIntent.putExtra("LOCK", true);
                startActivity(loginIntent);
            }
        }
    }
}
