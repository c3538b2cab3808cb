/*
 * Static helpers that let a caller finish an activity, start one with options, or restart the app
 * from its start screen.
 */
package app.activation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

final class ActivityNavigator {
    private ActivityNavigator() {
    }

    static void finishActivity(Activity activity) {
        activity.finish();
    }

    static void startWithOptions(Activity activity, Intent intent, Bundle options) {
        activity.startActivity(intent, options);
    }

    /** Back to the app's start screen, which routes by the session's state. */
    static void navigate(Activity activity) {
        Intent intent = new Intent(activity, StartupActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity of the current task, so back cannot return
        // to the screens left behind.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
