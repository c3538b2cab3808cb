/*
 * Runs a fingerprint scan through the platform FingerprintManager and reports the outcome to a
 * client callback. The host must set clientCallback, executor, handler and uiHandlerHolder before
 * the view is created, because they are used without null checks; onCreate supplies the context.
 * onCreateView starts a scan unless one is already running and routes platform events to a
 * FingerprintCallback. That callback posts numbered messages to uiHandlerHolder's handler and
 * queues client calls on the executor. setState and resetAuthentication end a scan: the fragment
 * detaches itself and, unless a BiometricPromptHolder prompt is authenticating, finishes a
 * DeviceCredentialHandlerActivity host.
 */
package app.activation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.biometric.DeviceCredentialHandlerActivity;

import java.util.concurrent.Executor;

@SuppressLint("SyntheticAccessor")
public final class FingerprintAuthFragment extends BaseFragment {

    public AuthPrompt.Callback clientCallback;
    AuthPrompt.CryptoObject cryptoObject;
    Context context;
    public Executor executor;
    public Handler handler;
    /**
     * This is 0 while a scan runs normally and setState stores other values; FingerprintCallback
     * reports a platform CANCELED error only while this is 0.
     */
    int state;
    /**
     * Guards onCreateView so that a recreated view on this retained fragment does not start a
     * second scan; resetAuthentication clears it.
     */
    private boolean authInProgress;
    private CancellationSignalProvider cancellationSignalProvider;
    private FingerprintCompat.AuthenticationCallback authCallback = new FingerprintCallback(this);
    public HandlerHolder uiHandlerHolder;

    /**
     * True only when the shared BiometricPromptHolder instance exists and is authenticating;
     * callers then skip their own client error reports.
     */
    static boolean isPromptAuthenticating() {
        BiometricPromptHolder holder = BiometricPromptHolder.instance;
        return holder != null && holder.authenticating;
    }

    /**
     * Picks the first non-null of signature, cipher and mac, in that order; a null input, or one
     * holding none of the three, gives null.
     */
    static AuthPrompt.CryptoObject toPromptCryptoObject(FingerprintCompat.CryptoObject crypto) {
        if (crypto != null) {
            if (crypto.signature != null) {
                return new AuthPrompt.CryptoObject(crypto.signature);
            }
            if (crypto.cipher != null) {
                return new AuthPrompt.CryptoObject(crypto.cipher);
            }
            if (crypto.mac != null) {
                return new AuthPrompt.CryptoObject(crypto.mac);
            }
        }
        return null;
    }

    static FingerprintAuthFragment newInstance() {
        return new FingerprintAuthFragment();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so fields such as authInProgress
        // survive and a running scan is not restarted.
        setRetainInstance(true);
        context = getContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        if (!authInProgress) {
            // A new provider is made for each attempt; setState cancels whichever one is current.
            cancellationSignalProvider = new CancellationSignalProvider();
            state = 0;
            final Context context = this.context;
            FingerprintCompat compat = new FingerprintCompat(context);
            final boolean cannotScan;

            // Hardware is checked before enrollment, so a device with neither reports only
            // HW_NOT_PRESENT.
            if (!compat.isHardwareDetected()) {
                if (!isPromptAuthenticating()) {
                    clientCallback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_HW_NOT_PRESENT,
                            getErrorString(this.context, FingerprintManager.FINGERPRINT_ERROR_HW_NOT_PRESENT));
                }
                cannotScan = true;
            } else if (!compat.hasEnrolledFingerprints()) {
                if (!isPromptAuthenticating()) {
                    clientCallback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_NO_FINGERPRINTS,
                            getErrorString(this.context, FingerprintManager.FINGERPRINT_ERROR_NO_FINGERPRINTS));
                }
                cannotScan = true;
            } else {
                cannotScan = false;
            }

            if (cannotScan) {
                // Message 3 goes to the UI handler before the reset; FingerprintCallback sends the
                // same message for cancel and lockout errors.
                uiHandlerHolder.handler.obtainMessage(3).sendToTarget();
                resetAuthentication();
            } else {
                // Converts the caller's crypto object with the same signature, cipher, mac
                // priority that toPromptCryptoObject uses, and the code below uses it again for
                // the platform type.
                final FingerprintCompat.CryptoObject compatCrypto;
                if (cryptoObject != null) {
                    if (cryptoObject.signature != null) {
                        compatCrypto = new FingerprintCompat.CryptoObject(cryptoObject.signature);
                    } else if (cryptoObject.cipher != null) {
                        compatCrypto = new FingerprintCompat.CryptoObject(cryptoObject.cipher);
                    } else if (cryptoObject.mac != null) {
                        compatCrypto = new FingerprintCompat.CryptoObject(cryptoObject.mac);
                    } else {
                        compatCrypto = null;
                    }
                } else {
                    compatCrypto = null;
                }
                CancellationSignalProvider signal = cancellationSignalProvider;
                FingerprintCompat.AuthenticationCallback callback = authCallback;

                // FingerprintManager exists only from API 23, so below that no scan is started
                // here.
                if (Build.VERSION.SDK_INT >= 23) {
                    FingerprintManager fingerprintManager = FingerprintCompat.getFingerprintManager(compat.context);

                    if (fingerprintManager != null) {
                        CancellationSignal cancellationSignal = signal != null
                                ? (CancellationSignal) signal.getCancellationSignal()
                                : null;
                        FingerprintManager.CryptoObject platformCrypto;
                        if (compatCrypto != null) {
                            if (compatCrypto.signature != null) {
                                platformCrypto = new FingerprintManager.CryptoObject(compatCrypto.signature);
                            } else if (compatCrypto.cipher != null) {
                                platformCrypto = new FingerprintManager.CryptoObject(compatCrypto.cipher);
                            } else if (compatCrypto.mac != null) {
                                platformCrypto = new FingerprintManager.CryptoObject(compatCrypto.mac);
                            } else {
                                platformCrypto = null;
                            }
                        } else {
                            platformCrypto = null;
                        }
                        fingerprintManager.authenticate(platformCrypto, cancellationSignal, 0,
                                new FingerprintCompat.PlatformCallback(callback), null);
                    }
                }

                authInProgress = true;
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * State 1 reports USER_CANCELED to the client before the scan is cancelled. For any nonzero
     * state, a CANCELED error that the platform delivers afterwards is not reported a second time.
     */
    public final void setState(int state) {
        this.state = state;

        if (state == 1) {
            if (!isPromptAuthenticating()) {
                clientCallback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED,
                        getErrorString(context, FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED));
            }
        }

        if (cancellationSignalProvider != null) {
            cancellationSignalProvider.cancel();
        }

        resetAuthentication();
    }

    /**
     * Clears authInProgress so the next onCreateView may start a fresh scan, then detaches the
     * fragment; commitAllowingStateLoss lets the detach go through even after the host has saved
     * its state.
     */
    final void resetAuthentication() {
        authInProgress = false;
        Activity activity = getActivity();

        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().detach(this).commitAllowingStateLoss();
        }

        boolean keepActivity = isPromptAuthenticating();

        // The host is finished only when no prompt is authenticating, it is a
        // DeviceCredentialHandlerActivity, and it is not already finishing.
        if (!keepActivity
                && activity instanceof DeviceCredentialHandlerActivity
                && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Maps four error codes to their own strings; every other code, such as
     * FINGERPRINT_ERROR_LOCKOUT, falls back to default_error_msg.
     */
    private static String getErrorString(Context context, int errMsgId) {
        int fingerprintErrorId;

        switch (errMsgId) {
            case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
                fingerprintErrorId = R.string.fingerprint_error_hw_not_available;
                break;

            case FingerprintManager.FINGERPRINT_ERROR_HW_NOT_PRESENT:
                fingerprintErrorId = R.string.fingerprint_error_hw_not_present;
                break;

            case FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED:
                fingerprintErrorId = R.string.fingerprint_error_user_canceled;
                break;

            case FingerprintManager.FINGERPRINT_ERROR_NO_FINGERPRINTS:
                fingerprintErrorId = R.string.fingerprint_error_no_fingerprints;
                break;

            default:
                fingerprintErrorId = R.string.default_error_msg;
                break;
        }

        return context.getString(fingerprintErrorId);
    }

    /**
     * Wraps the UI handler that receives the numbered status messages from this fragment and from
     * FingerprintCallback.
     */
    public static final class HandlerHolder {

        final Handler handler;

        public HandlerHolder(Handler handler) {
            this.handler = handler;
        }
    }
}
