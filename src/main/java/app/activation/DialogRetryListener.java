package app.activation;

import android.app.AlertDialog;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

/**
 * Retry button of the adoption error dialog. The dismiss comes first; the detach and the extra op
 * on the same fragment then apply in one commit.
 */
final class DialogRetryListener
        implements View.OnClickListener {
    private ActivationFragment activity;
    private AlertDialog dialog;

    DialogRetryListener(ActivationFragment paramActivationFragment, AlertDialog paramAlertDialog) {
        activity = paramActivationFragment;
        dialog = paramAlertDialog;
    }

    @Override
    public final void onClick(View paramView) {
        dialog.dismiss();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction().detach(activity);
        transaction.attach(activity);
        transaction.commit();
    }
}
