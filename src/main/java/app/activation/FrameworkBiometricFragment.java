package app.activation;

import android.content.DialogInterface;

import java.util.concurrent.Executor;

/** Settings of the framework prompt (API 28 and later) that BiometricPromptHolder.configure sets. */
final class FrameworkBiometricFragment {
    Executor executor;
    DialogInterface.OnClickListener negativeButtonListener;
    AuthPrompt.Callback callback;
}
