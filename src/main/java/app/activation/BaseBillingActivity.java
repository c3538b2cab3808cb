package app.activation;

import android.content.Context;
import android.content.Intent;

/**
 * Base of the purchase screen.
 */
public abstract class BaseBillingActivity extends LockAwareActivity {
    /** Opens the purchase screen. */
    public static void start(Context context) {
        context.startActivity(new Intent(context, BillingActivity.class));
    }

    /** Subclasses subscribe to local changes and call this first; it has nothing of its own to do. */
    public void onLocalChange(LocalChangeEvent event) {
    }
}
