package app.activation;

import android.app.AlertDialog;
import android.view.View;

/**
 * Cancel button of the adoption error dialog. It closes the dialog, then pops the top back stack
 * entry.
 */
final class DialogCancelListener
        implements View.OnClickListener {
    private ActivationFragment activity;
    private AlertDialog dialog;

    DialogCancelListener(ActivationFragment paramActivationFragment, AlertDialog paramAlertDialog) {
        activity = paramActivationFragment;
        dialog = paramAlertDialog;
    }

    @Override
    public final void onClick(View paramView) {
        dialog.dismiss();
        activity.getFragmentManager().popBackStack();
    }
}
