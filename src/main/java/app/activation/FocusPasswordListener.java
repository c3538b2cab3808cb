/*
 * Click handler for the warning dialog's password button: focus returns to the first password
 * field and the dialog closes without continuing setup.
 */
package app.activation;

import android.app.AlertDialog;
import android.view.View;

final class FocusPasswordListener implements View.OnClickListener {
    private SetupActivity activity;
    private AlertDialog dialog;

    FocusPasswordListener(SetupActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.activity.passwordField.editText.requestFocus();
        this.dialog.dismiss();
    }
}
