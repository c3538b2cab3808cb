package app.activation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.DialogFragment;

import javax.crypto.Cipher;

/**
 * Confirms the master password with a fingerprint. A new password is encrypted under the
 * fingerprint key; without one, the stored password is decrypted. The scan runs in a child
 * FingerprintAuthFragment and the host activity, a BiometricListener, hears the result.
 */
public final class BiometricAuthFragment extends DialogFragment {

    public interface BiometricListener {
        // The confirmed password, or null when cancelled or failed.
        void onBiometricConfirmedOrCancelled(String password);

        // "" when the fingerprint set changed and the key is gone.
        void onBiometricChanged(String password);
    }

    // 1 once FingerprintCipherHelper.attachFingerprintFragment shows this for a scan.
    int stage;
    private String password;
    private FingerprintAuthFragment scan;
    private final Handler handler = new Handler(Looper.getMainLooper(), this::showStatus);

    private final AuthPrompt.Callback callback = new AuthPrompt.Callback() {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            finish(null);
        }

        @Override
        public void onAuthenticationSucceeded(AuthPrompt.Result result) {
            Cipher cipher = result.cryptoObject.cipher;
            if (password != null) {
                finish(FingerprintCipherHelper.encryptPassword(cipher, password) ? password : null);
            } else {
                finish(FingerprintCipherHelper.decryptStoredPassword(cipher));
            }
        }
    };

    public static BiometricAuthFragment newInstance(String password) {
        BiometricAuthFragment fragment = new BiometricAuthFragment();
        Bundle args = new Bundle();
        args.putString("password", password);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        password = requireArguments().getString("password");
        Cipher cipher;
        if (password != null) {
            cipher = FingerprintCipherHelper.createEncryptCipher();
            if (cipher == null) {
                // No key yet, or a new enrolment voided it: a new password gets a new key.
                FingerprintKeyVault.createFingerprintKey();
                cipher = FingerprintCipherHelper.createEncryptCipher();
            }
        } else {
            cipher = FingerprintCipherHelper.initGcmCipher(null);
        }
        if (cipher == null) {
            dismissAllowingStateLoss();
            if (getActivity() instanceof BiometricListener) {
                ((BiometricListener) getActivity()).onBiometricChanged("");
            }
            return;
        }
        scan = FingerprintAuthFragment.newInstance();
        scan.cryptoObject = new AuthPrompt.CryptoObject(cipher);
        scan.clientCallback = callback;
        scan.executor = handler::post;
        scan.handler = handler;
        scan.uiHandlerHolder = new FingerprintAuthFragment.HandlerHolder(handler);
        getChildFragmentManager().beginTransaction().add(scan, "fingerprintScan").commit();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.fingerprint_confirm_title)
                .setMessage(R.string.fingerprint_dialog_touch_sensor)
                .setNegativeButton(R.string.cancel, (dialog, which) -> onCancel(dialog))
                .create();
    }

    // Back, a touch outside or Cancel: the scan stops and reports the user's cancel.
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (scan != null) {
            scan.setState(1);
        }
    }

    // Shows the scan's help and error texts (messages 1 and 2 carry them).
    private boolean showStatus(Message message) {
        Dialog dialog = getDialog();
        if (dialog != null && message.obj instanceof CharSequence) {
            ((AlertDialog) dialog).setMessage((CharSequence) message.obj);
        }
        return true;
    }

    private void finish(String result) {
        scan = null;
        dismissAllowingStateLoss();
        if (getActivity() instanceof BiometricListener) {
            ((BiometricListener) getActivity()).onBiometricConfirmedOrCancelled(result);
        }
    }
}
