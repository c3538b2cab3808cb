package app.activation;

import android.content.Intent;

public abstract class LockAwareActivity extends BaseActivity {
    @Override
    public void onPause() {
        super.onPause();
        if (SyncManager.getInstance().session != null) {
            LockManager.activityPaused(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (SyncManager.getInstance().session != null) {
            LockManager.activityResumed(this);
            // A pending lock request reopens the login screen in lock mode
            if (!PreferenceStore.get("locked").isEmpty()) {
                // The flag is cleared before the login screen starts, so the next resume does not
                // open it again.
                PreferenceStore.put("locked", "");
                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.putExtra("LOCK", true);
                startActivity(loginIntent);
            }
        }
    }
}
