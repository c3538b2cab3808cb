/*
 * Retry button handler for the token-error dialog: it dismisses the dialog, then detaches and
 * reattaches the fragment in one transaction. This rebuilds the view, so onCreateView loads the
 * activation page again in a freshly cleared WebView.
 */
package app.activation;

import android.app.AlertDialog;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

final class DialogRetryListener
        implements View.OnClickListener {
    private ActivationFragment fragment;
    private AlertDialog dialog;

    DialogRetryListener(ActivationFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction().detach(fragment);
        transaction.attach(fragment);
        transaction.commit();
    }
}
