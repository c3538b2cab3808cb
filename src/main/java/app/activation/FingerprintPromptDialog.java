package app.activation;

import android.content.DialogInterface;
import android.os.Handler;

/** Settings of the fingerprint prompt dialog that BiometricPromptHolder.configure reads and sets. */
final class FingerprintPromptDialog {
    DialogInterface.OnClickListener negativeButtonListener;
    Handler handler;
}
