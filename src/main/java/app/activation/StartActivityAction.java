package app.activation;

import android.app.Activity;
import android.content.Intent;

final class StartActivityAction extends RedirectAction {
    private final Activity activity;
    private final int requestCode;
    private final Intent intent;

    StartActivityAction(Intent intent, Activity activity, int requestCode) {
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void redirect() {
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
