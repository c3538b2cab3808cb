/*
 * Click handler for the remember-me dialog's button; it only closes the dialog and leaves the
 * activity's checkbox as it is.
 */
package app.activation;

import android.app.AlertDialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
    private SetupActivity activity;
    private AlertDialog dialog;

    DismissDialogListener(SetupActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
