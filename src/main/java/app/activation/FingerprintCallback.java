/*
 * Turns platform fingerprint events into status messages for the fragment's UI handler and into
 * client callbacks run on the fragment's executor. Errors and success both end in
 * resetAuthentication. A failed match only posts a "not recognized" message, so the scan keeps
 * running.
 */
package app.activation;

import android.hardware.fingerprint.FingerprintManager;

final class FingerprintCallback extends FingerprintCompat.AuthenticationCallback
        implements Runnable {

    final FingerprintAuthFragment fragment;

    FingerprintCallback(FingerprintAuthFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Sends message 3 and, unless a prompt is authenticating, reports the error to the client at
     * once.
     */
    private void notifyError(int errMsgId, CharSequence errString) {
        fragment.uiHandlerHolder.handler
                .obtainMessage(3).sendToTarget();

        if (!FingerprintAuthFragment.isPromptAuthenticating()) {
            fragment.executor.execute(new ErrorRunnable(this, errMsgId, errString));
        }
    }

    @Override
    public final void onAuthenticationError(int errMsgId, CharSequence errString) {

        // A CANCELED error is passed on only while state is 0; after setState the cancellation was
        // requested locally and has already been handled.
        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            if (fragment.state == 0) {
                notifyError(errMsgId, errString);
            }

        } else if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                || errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {

            // Lockout errors take the immediate path, with no delay and no message 2.
            notifyError(errMsgId, errString);

        } else {

            if (errString == null) {
                errString = fragment.context.getResources().getString(R.string.default_error_msg);
            }

            // Codes that ErrorUtils treats as unknown are reported as FINGERPRINT_ERROR_VENDOR.
            if (ErrorUtils.isUnknownError(errMsgId)) {
                errMsgId = FingerprintManager.FINGERPRINT_ERROR_VENDOR;
            }

            // Message 2 carries the code in arg1 and the text in obj. The client hears of the
            // error only after the DialogDelays delay, first through ErrorPostRunnable and then
            // through ErrorNotifyRunnable.
            fragment.uiHandlerHolder.handler
                    .obtainMessage(2,
                            errMsgId, 0, errString)
                    .sendToTarget();

            if (!FingerprintAuthFragment.isPromptAuthenticating()) {
                fragment.handler.postDelayed(
                        new ErrorPostRunnable(this, errMsgId, errString),
                        DialogDelays.getErrorDelay(fragment.getContext()));
            }
        }

        fragment.resetAuthentication();
    }

    @Override
    public final void onAuthenticationHelp(CharSequence helpString) {
        fragment.uiHandlerHolder.handler
                .obtainMessage(1,
                        /* msg obj */ helpString)
                .sendToTarget();
    }

    @Override
    public final void onAuthenticationSucceeded(FingerprintCompat.AuthenticationResult result) {
        fragment.uiHandlerHolder.handler
                .obtainMessage(5)
                .sendToTarget();

        // The crypto object is converted with toPromptCryptoObject, so the result holds null when
        // the scan used none.
        final AuthPrompt.Result authResult =
                new AuthPrompt.Result(FingerprintAuthFragment.toPromptCryptoObject(result.cryptoObject));
        fragment.executor.execute(new SucceededRunnable(this, authResult));
        fragment.resetAuthentication();
    }

    @Override
    public final void onAuthenticationFailed() {
        FingerprintAuthFragment.HandlerHolder uiHandlerHolder = fragment.uiHandlerHolder;
        String msg = fragment.context.getResources().getString(R.string.fingerprint_not_recognized);
        uiHandlerHolder.handler
                .obtainMessage(1, msg)
                .sendToTarget();
        fragment.executor.execute(this);
    }

    @Override
    public final void run() {
    }
}
