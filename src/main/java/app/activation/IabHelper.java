/*
 * Holds the billing connection and purchase state. HelperServiceConnection fills billingService
 * and setupDone once the service binds. flagStartAsync and flagEndAsync let only one asynchronous
 * operation run at a time. handleActivityResult checks the purchase screen's answer and its
 * signature and reports a BillingResult to purchaseListener. dispose unbinds and clears the
 * fields, and a connection that arrives after disposal is ignored.
 */
package app.activation;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Talks to the Play billing service (version 3): setup, purchase results, disposal.
 */
final class IabHelper {
    /**
     * Set by dispose and checked by HelperServiceConnection, so a bind after disposal changes
     * nothing.
     */
    boolean disposed;
    boolean setupDone;
    boolean subscriptionsSupported;
    Context context;
    ServiceConnection serviceConnection;
    IInAppBillingService billingService;
    /**
     * requestCode, purchaseListener and purchasingItemType describe the purchase in flight, and
     * handleActivityResult reads them.
     */
    int requestCode;
    PurchaseFinishedListener purchaseListener;
    String purchasingItemType;
    /**
     * Guard for flagStartAsync. asyncOperation names the running operation for the error text and
     * is empty when none runs.
     */
    private boolean asyncInProgress;
    private String asyncOperation = "";
    // Base64 public key that purchase signatures are checked against
    private final String signatureKey;

    IabHelper(Context context, String signatureKey) {
        // Keeps the application context, so the helper does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.signatureKey = signatureKey;
    }

    /** Hidden strings are not decoded. */
    static String decode(char key, int length, int offset) {
        throw new UnsupportedOperationException("Hidden strings are not decoded");
    }

    static int getResponseCodeFromBundle(Bundle bundle) {
        // A missing code counts as 0. The service may send a Long or an Integer, and any other
        // type fails the cast with a ClassCastException.
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        return (Integer) code;
    }

    static String getResponseDesc(int code) {
        String[] descriptions = {"OK", "User Canceled", "Unknown", "Billing Unavailable", "Item unavailable",
                "Developer Error", "Error", "Item Already Owned", "Item not owned"};
        // Codes 0 to 8 index the table, e.g. 7 gives Item Already Owned. Helper codes such as
        // -1005, and anything above 8, give the number followed by :Unknown.
        return code >= 0 && code < descriptions.length ? descriptions[code] : code + ":Unknown";
    }

    void flagStartAsync(String operation) throws HelperException {
        // A second start before flagEndAsync throws, naming both operations.
        if (asyncInProgress) {
            throw new HelperException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    /** Reads the purchase screen's answer; false when the request is not the purchase's. */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return false;
        }
        // Cleared as soon as the result is known to be ours, before the outcome is judged, so even
        // a failed purchase frees the helper for the next operation.
        flagEndAsync();
        if (data == null) {
            finishPurchase(new BillingResult(-1002, "Null data in IAB result"), null);
            return true;
        }
        int response = getResponseCodeFromBundle(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // The order decides the code. A cancel comes first, then any result other than OK or a
        // nonzero response, then missing data. For example, RESULT_OK with response 1 reports 1
        // with Problem purchasing item.
        if (resultCode == Activity.RESULT_CANCELED) {
            finishPurchase(new BillingResult(-1005, "User canceled."), null);
        } else if (resultCode != Activity.RESULT_OK || response != 0) {
            finishPurchase(new BillingResult(response, "Problem purchasing item."), null);
        } else if (purchaseData == null || signature == null) {
            finishPurchase(new BillingResult(-1008, "IAB returned null purchaseData or dataSignature"), null);
        } else {
            try {
                // Parsed before verification so the sku can go into the failure message. Malformed
                // JSON lands in the catch as -1002.
                BillingResult.Purchase purchase = new BillingResult.Purchase(purchasingItemType, purchaseData, signature);
                if (!verifyPurchase(purchaseData, signature)) {
                    finishPurchase(new BillingResult(-1003, "Signature verification failed for sku " + purchase.sku), null);
                    return true;
                }
                finishPurchase(new BillingResult(0, "Success"), purchase);
            } catch (JSONException e) {
                finishPurchase(new BillingResult(-1002, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    private void finishPurchase(BillingResult result, BillingResult.Purchase purchase) {
        // With no listener, as after dispose, the result is dropped.
        if (purchaseListener != null) {
            purchaseListener.onPurchaseFinished(result, purchase);
        }
    }

    private boolean verifyPurchase(String data, String signature) {
        try {
            // Verifies SHA1withRSA over the UTF-8 bytes of the purchase JSON, using the stored
            // X.509 public key and the Base64 signature. Any exception, such as bad Base64 or a
            // bad key, counts as a failed check.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(signatureKey, Base64.DEFAULT))));
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    void dispose() {
        setupDone = false;
        // Unbinds only if the service had connected. A second dispose finds billingService null
        // and skips the unbind.
        if (billingService != null) {
            context.unbindService(serviceConnection);
        }
        disposed = true;
        context = null;
        serviceConnection = null;
        billingService = null;
        purchaseListener = null;
    }

    /** Binds the billing service, checks subscription support and reports the setup. */
    final class HelperServiceConnection implements ServiceConnection {
        private final SetupFinishedListener listener;

        HelperServiceConnection(SetupFinishedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A bind that completes after dispose must not fill the cleared fields again.
            if (disposed) {
                return;
            }
            billingService = IInAppBillingService.Stub.asInterface(service);
            try {
                // Subscriptions count as supported only when the service answers 0 for API version
                // 3.
                subscriptionsSupported = billingService.isBillingSupported(3, context.getPackageName(),
                        decode('\0', 4, 0).intern()) == 0;
            } catch (RemoteException e) {
                // On a remote failure setupDone stays false and the listener hears -1001.
                listener.onSetupFinished(new BillingResult(-1001, "RemoteException while setting up in-app billing."));
                return;
            }
            setupDone = true;
            listener.onSetupFinished(new BillingResult(0, "Setup successful."));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the service reference is dropped; setupDone keeps its value.
            billingService = null;
        }
    }

    static final class HelperException extends Exception {
        HelperException(String message) {
            super(message);
        }
    }

    interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, InventoryQuery.Result inventory);
    }

    interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, BillingResult.Purchase purchase);
    }
}
