/*
 * Receives the result of the token-adoption request that ActivationFragment's web client enqueues.
 * Success wipes and drops the fragment's WebView. Failure hides the spinner, clears
 * adoptionInProgress so a later redirect may send again, and shows a non-cancelable dialog whose
 * Retry reloads the fragment and whose Cancel pops the back stack. The two failure branches differ
 * only in their message: an error equal to "2", ignoring case, counts as a network failure, and
 * any other value as a general adoption error.
 */
package app.activation;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

final class TokenAdoptionCallback
        implements ResultCallback {
    private ActivationFragment fragment;

    TokenAdoptionCallback(ActivationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Object result) {
        // A null field means cleanup already ran, so a second success call does nothing.
        if (fragment.webView != null) {
            fragment.webView.clearCache(true);
            fragment.webView.clearHistory();
            fragment.webView.clearFormData();
            fragment.webView = null;
        }
    }

    @Override
    public final void onError(String error) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.adoptionInProgress = false;
        // Only the code 2, compared case-insensitively, counts as a network failure; for any other
        // code the given text is replaced by the generic adoption-error string and is not shown.
        if (!error.equalsIgnoreCase("2")) {
            error = fragment.getActivity().getResources().getString(R.string.error_token_adoption);
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            // The fragment's root view is passed only for layout parameters; false keeps the
            // dialog view from being attached to it.
            View dialogView = fragment.getActivity().getLayoutInflater().inflate(R.layout.dialog_token_error, (ViewGroup) fragment.getView(), false);
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            ((TextView) dialogView.findViewById(R.id.dialogMessage)).setText(error);
            Button retryButton = dialogView.findViewById(R.id.buttonRetry);
            retryButton.setText(R.string.retry);
            retryButton.setOnClickListener(new DialogRetryListener(fragment, dialog));
            Button cancelButton = dialogView.findViewById(R.id.buttonCancel);
            cancelButton.setText(R.string.cancel);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new DialogCancelListener(fragment, dialog));
            // Back presses and outside taps cannot dismiss it, so the user must pick Retry or
            // Cancel.
            dialog.setCancelable(false);
            dialog.show();
            return;
        }
        error = fragment.getActivity().getResources().getString(R.string.error_network_failure);
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        View dialogView = fragment.getActivity().getLayoutInflater().inflate(R.layout.dialog_token_error, (ViewGroup) fragment.getView(), false);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        ((TextView) dialogView.findViewById(R.id.dialogMessage)).setText(error);
        Button retryButton = dialogView.findViewById(R.id.buttonRetry);
        retryButton.setText(R.string.retry);
        retryButton.setOnClickListener(new DialogRetryListener(fragment, dialog));
        Button cancelButton = dialogView.findViewById(R.id.buttonCancel);
        cancelButton.setText(R.string.cancel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new DialogCancelListener(fragment, dialog));
        dialog.setCancelable(false);
        dialog.show();
    }
}
