package app.activation;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Receives the outcome of the token adoption request sent from onPageStarted.
 */
final class TokenAdoptionCallback
        implements ResultCallback {
    private ActivationFragment activity;

    TokenAdoptionCallback(ActivationFragment paramActivationFragment) {
        activity = paramActivationFragment;
    }

    @Override
    public final void onSuccess(Object paramObject) {
        if (activity.webView != null) {
            activity.webView.clearCache(true);
            activity.webView.clearHistory();
            activity.webView.clearFormData();
            activity.webView = null;
        }
    }

    @Override
    public final void onError(String paramString) {
        activity.progressBar.setVisibility(8);
        activity.adoptionInProgress = false;
        Object localObject;
        // Code "2" selects a different message. Both branches build the same dialog with retry and
        // cancel buttons.
        if (!paramString.equalsIgnoreCase("2")) {
            paramString = activity.getActivity().getResources().getString(2131689714);
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(activity.getActivity());
            localObject = activity.getActivity().getLayoutInflater().inflate(2131492964, (ViewGroup) activity.getView(), false);
            localBuilder.setView((View) localObject);
            AlertDialog localAlertDialog = localBuilder.create();
            ((TextView) ((View) localObject).findViewById(2131296634)).setText(paramString);
            Button localButton2 = (Button) ((View) localObject).findViewById(2131296422);
            localButton2.setText(2131689815);
            localButton2.setOnClickListener(new DialogRetryListener(activity, localAlertDialog));
            Button localButton1 = (Button) ((View) localObject).findViewById(2131296421);
            localButton1.setText(2131689551);
            localButton1.setVisibility(0);
            localButton1.setOnClickListener(new DialogCancelListener(activity, localAlertDialog));
            // Not cancelable, so the user must choose retry or cancel.
            localAlertDialog.setCancelable(false);
            localAlertDialog.show();
            return;
        }
        paramString = activity.getActivity().getResources().getString(2131689553);
        localObject = new AlertDialog.Builder(activity.getActivity());
        View localView = activity.getActivity().getLayoutInflater().inflate(2131492964, (ViewGroup) activity.getView(), false);
        ((AlertDialog.Builder) localObject).setView(localView);
        localObject = ((AlertDialog.Builder) localObject).create();
        ((TextView) localView.findViewById(2131296634)).setText(paramString);
        Button localButton = (Button) localView.findViewById(2131296422);
        localButton.setText(2131689815);
        localButton.setOnClickListener(new DialogRetryListener(activity, (AlertDialog) localObject));
        localButton = (Button) localView.findViewById(2131296421);
        localButton.setText(2131689551);
        localButton.setVisibility(0);
        localButton.setOnClickListener(new DialogCancelListener(activity, (AlertDialog) localObject));
        ((AlertDialog) localObject).setCancelable(false);
        ((AlertDialog) localObject).show();
    }
}
