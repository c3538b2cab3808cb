/*
 * Click handler for the weak-password warning dialog's continue button: it calls proceedWithSetup
 * on the activity, then closes the dialog.
 */
package app.activation;

import android.app.AlertDialog;
import android.view.View;

final class ContinueSetupListener implements View.OnClickListener {
    private SetupActivity activity;
    private AlertDialog dialog;

    ContinueSetupListener(SetupActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.activity.proceedWithSetup();
        this.dialog.dismiss();
    }
}
