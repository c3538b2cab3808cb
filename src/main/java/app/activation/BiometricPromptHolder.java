/*
 * Keeps the executor, negative-button listener and callback for a biometric prompt and passes them
 * to whichever prompt UI holder is attached: the framework fragment on API 28 and up, otherwise
 * the fingerprint dialog and compat fragment pair. reset clears this state and the static instance
 * unless cancelState defers it.
 */
package app.activation;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;

import java.util.concurrent.Executor;

public final class BiometricPromptHolder {

    public static BiometricPromptHolder instance;

    public Executor executor;

    private DialogInterface.OnClickListener negativeButtonListener;

    public AuthPrompt.Callback callback;

    FrameworkBiometricFragment frameworkHolder;

    FingerprintPromptDialog cryptoHolder;

    FingerprintAuthFragment compatHolder;

    public int state;

    public int errorCode;

    public boolean authenticating;

    public int cancelState;

    @SuppressLint("LambdaLast")
    final void configure(Executor executor, DialogInterface.OnClickListener negativeButtonListener, AuthPrompt.Callback callback) {
        this.executor = executor;
        this.negativeButtonListener = negativeButtonListener;
        this.callback = callback;
        if (this.frameworkHolder != null && Build.VERSION.SDK_INT >= 28) {
            FrameworkBiometricFragment holder = this.frameworkHolder;
            holder.executor = executor;
            holder.negativeButtonListener = negativeButtonListener;
            holder.callback = callback;
            return;
        }

        // Both the dialog and the compat fragment must be set; if only one is set, nothing is
        // forwarded.
        if (this.cryptoHolder != null && this.compatHolder != null) {
            this.cryptoHolder.negativeButtonListener = negativeButtonListener;
            FingerprintAuthFragment compat = this.compatHolder;
            compat.executor = executor;
            compat.clientCallback = callback;
            // The compat fragment reuses the dialog's handler so both post to the same one; the
            // holder wraps that shared handler.
            FingerprintAuthFragment target = this.compatHolder;
            target.handler = this.cryptoHolder.handler;
            target.uiHandlerHolder = new FingerprintAuthFragment.HandlerHolder(target.handler);
        }

    }

    public BiometricPromptHolder() {
        this.cancelState = 0;
        this.errorCode = 0;
    }

    /**
     * With cancelState 2 the reset is skipped; with 1 it is skipped once and cancelState drops to
     * 0, so a second reset clears all fields; with 0 everything is cleared at once.
     */
    public final void reset() {
        if(this.cancelState == 2) {
            return;
        }

        if (this.cancelState == 1) {
            this.cancelState = 0;
            return;
        }

        this.state           = 0;
        this.frameworkHolder = null;
        this.cryptoHolder    = null;
        this.compatHolder    = null;
        this.executor        = null;
        this.negativeButtonListener = null;
        this.callback        = null;
        this.errorCode       = 0;
        this.authenticating  = false;
        instance             = null;
    }
}
