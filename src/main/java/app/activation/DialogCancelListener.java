/*
 * Cancel button handler for the token-error dialog: it dismisses the dialog, then asynchronously
 * pops the fragment manager's top back-stack entry.
 */
package app.activation;

import android.app.AlertDialog;
import android.view.View;

final class DialogCancelListener
        implements View.OnClickListener {
    private ActivationFragment fragment;
    private AlertDialog dialog;

    DialogCancelListener(ActivationFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        fragment.getFragmentManager().popBackStack();
    }
}
