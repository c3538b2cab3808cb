/*
 * Runs a subscription purchase screen on top of the Play in-app billing service. On load it checks
 * the app signature, creates a helper kept in a static field, and binds to the billing service.
 * When an inventory query succeeds, inventoryListener shows a priced button for each of two
 * subscription SKUs, and each button carries its SkuDetails as a tag. A click records a pending
 * purchase for analytics and launches the buy intent with request code 7001. onActivityResult
 * passes the result to the helper, which was given purchaseListener at launch; that listener
 * checks the SKU, hands accepted purchases to PurchaseHandler, tracks analytics and shows a
 * snackbar.
 */
package app.activation;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.List;

public class BillingActivity extends BaseBillingActivity {
    /**
     * Static, so all instances see the same helper. loadContentViews sets it and onDestroy clears
     * it, while onActivityResult and purchaseClicked return early when it is null.
     */
    public static IabHelper iabHelper;
    /**
     * Nothing in this class passes it to an inventory query, so the code that runs the query must
     * supply it.
     */
    public IabHelper.QueryInventoryListener inventoryListener;
    /**
     * Stored on the helper when the buy intent launches, and called directly when purchaseClicked
     * fails before launch.
     */
    private IabHelper.PurchaseFinishedListener purchaseListener;
    /**
     * Set by purchaseClicked; purchaseListener sends analytics only when it is non-null, so a
     * result arriving without a click in this instance skips tracking.
     */
    private PendingPurchase pendingPurchase = null;

    public BillingActivity() {
        // Shows a purchase button for each subscription SKU found in the inventory
        final class SkuButtonBinder implements IabHelper.QueryInventoryListener, View.OnClickListener {
            private BillingActivity activity;

            SkuButtonBinder(BillingActivity activity) {
                this.activity = activity;
            }

            /**
             * Leaves the container and button untouched when the inventory has no details for the
             * SKU. Otherwise it makes both visible (0 is View.VISIBLE) and stores the details in
             * the tag for purchaseClicked. For example, a price of "4.99" gives a label of "4.99 "
             * followed by the label string.
             */
            private void bindSkuButton(InventoryQuery.Result inventory, View container, Button button, String sku, int labelResId) {
                BillingResult.SkuDetails details = inventory.skuDetails.get(sku);
                if (details == null) {
                    return;
                }
                String price = details.price;
                container.setVisibility(0);
                button.setTag(details);
                button.setText(price + " " + activity.getResources().getString(labelResId));
                button.setVisibility(0);
                button.setOnClickListener(this);
            }

            @Override
            public final void onQueryInventoryFinished(BillingResult result, InventoryQuery.Result inventory) {
                // A non-zero response means the query failed, so the buttons stay as the layout
                // left them.
                if (result.response != 0) {
                    return;
                }
                // Each call pairs a container with its button for one SKU: first the 1-month
                // continuous SKU, then the 12-month one.
                bindSkuButton(inventory, activity.findViewById(2131296784), (Button) activity.findViewById(2131296783),
                        "fsecure.key.07_2018.1_month.continuous", 2131689787);
                bindSkuButton(inventory, activity.findViewById(2131296786), (Button) activity.findViewById(2131296785),
                        "fsecure.key.07_2018.12_month.continuous", 2131689788);
            }

            @Override
            public final void onClick(View view) {
                // The clicked view still carries the SkuDetails tag that bindSkuButton set.
                activity.purchaseClicked(view);
            }
        }
        this.inventoryListener = new SkuButtonBinder(this);
        this.purchaseListener = new IabHelper.PurchaseFinishedListener() {
            @Override
            public final void onPurchaseFinished(BillingResult result, BillingResult.Purchase purchase) {
                String message;
                // Falls back to "Unknown error" so the analytics event and the snackbar always
                // have text.
                if ((message = result.message) == null) {
                    message = "Unknown error";
                }

                // Success needs both a zero response and a purchase object; a zero response with a
                // null purchase goes to the error branch, labelled "INAPP0".
                if (result.response == 0 && purchase != null) {
                    // Accepts the two offered SKUs and one test SKU, compared ignoring case. Any
                    // other SKU is treated as an error even though the store reported success, and
                    // it never reaches PurchaseHandler.
                    if (!purchase.sku.equalsIgnoreCase("fsecure.key.07_2018.1_month.continuous") && !purchase.sku.equalsIgnoreCase("fsecure.key.07_2018.12_month.continuous") && !purchase.sku.equalsIgnoreCase("fsecurekeytest2")) {
                        if (BillingActivity.this.pendingPurchase != null) {
                            AnalyticsEvent error = new AnalyticsEvent("error-purchase", "", AnalyticsEvent.ErrorCategory.OTHER, message);
                            AnalyticsTracker.trackPurchaseError(AnalyticsTracker.PurchaseState.FAILED, BillingActivity.this.pendingPurchase, error, false);
                        }

                        BillingActivity.this.showErrorSnackbar(BillingActivity.this.findViewById(2131296378), BillingActivity.this.getString(2131689643) + ": Unknown SKU", 4000);
                    } else {
                        // The purchase is handed on before analytics are tracked and the success
                        // message is shown.
                        PurchaseHandler.onPurchased(purchase);
                        if (BillingActivity.this.pendingPurchase != null) {
                            AnalyticsTracker.trackPurchase(AnalyticsTracker.PurchaseState.COMPLETED, BillingActivity.this.pendingPurchase, false);
                        }

                        BillingActivity.this.showSnackbar(BillingActivity.this.findViewById(2131296378), BillingActivity.this.getString(2131689794), 4000);
                    }

                } else {
                    // The label joins "INAPP" with the response code, so response 1 gives
                    // "INAPP1".
                    AnalyticsEvent error = new AnalyticsEvent("error-purchase", "INAPP" + result.response, AnalyticsEvent.ErrorCategory.OTHER, message);
                    if (BillingActivity.this.pendingPurchase != null) {
                        AnalyticsTracker.trackPurchaseError(AnalyticsTracker.PurchaseState.FAILED, BillingActivity.this.pendingPurchase, error, false);
                    }

                    BillingActivity.this.showErrorSnackbar(BillingActivity.this.findViewById(2131296378), BillingActivity.this.getString(2131689643) + ": " + message, 4000);
                }
            }
        };
    }

    @Override
    protected int getContentView() {
        return 2131492920;
    }

    @Override
    protected void loadContentViews() {
        // If the signature check fails, a toast is shown and the activity closes before any
        // billing setup starts.
        if (!AppUtils.checkSignature(this, decodeString(new char[0]).intern()).booleanValue()) {
            Toast.makeText(MainApplication.getAppContext(), this.getResources().getString(2131689834), 0).show();
            this.finish();
            return;
        }

        // Overwrites whatever helper another instance left in the static field.
        iabHelper = new IabHelper(this, decodeString(new char[0]).intern());

        try {
            IabHelper helper = iabHelper;
            IabHelper.SetupFinishedListener setupListener = new ActivitySetupListener(this);
            // Setup runs inline against the helper's fields. A disposed or already set-up helper
            // throws, and the catch below turns that into a snackbar and finish.
            if (helper.disposed) {
                throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
            }

            if (helper.setupDone) {
                throw new IllegalStateException("IAB helper is already set up.");
            }

            helper.serviceConnection = helper.new HelperServiceConnection(setupListener);
            // Setting the package makes the intent resolve only to the Play Store's billing
            // service.
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            List<ResolveInfo> services = helper.context.getPackageManager().queryIntentServices(intent, 0);
            // If the service resolves, bindService is called with flag 1
            // (Context.BIND_AUTO_CREATE), and the outcome arrives later through the connection
            // built with setupListener.
            if (services != null && !services.isEmpty()) {
                helper.context.bindService(intent, helper.serviceConnection, 1);
                return;
            }

            // If no service matches, the helper is marked set up and the listener gets response 3
            // at once.
            helper.setupDone = true;
            setupListener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
        } catch (Exception e) {
            this.showSnackbar(this.findViewById(2131296378), this.getString(2131689602), 4000);
            this.finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Once onDestroy has cleared the helper, all results are dropped, including ones that are
        // not for billing.
        if (iabHelper == null) {
            return;
        }

        // The helper handles the results it recognises, and any other result goes to the base
        // class.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void purchaseClicked(View view) {
        try {
            BillingResult.SkuDetails tag = (BillingResult.SkuDetails) view.getTag();
            // Records SKU, currency, price in micros and title, then tracks STARTED before the
            // helper is checked, so a start is logged even without a helper.
            this.pendingPurchase = new PendingPurchase(tag.sku, tag.currencyCode, Long.valueOf(tag.priceAmountMicros), tag.title, Boolean.FALSE);
            AnalyticsTracker.trackPurchase(AnalyticsTracker.PurchaseState.STARTED, this.pendingPurchase, false);
            if (iabHelper == null) {
                return;
            }

            IabHelper helper = iabHelper;
            String sku = tag.sku;
            IabHelper.PurchaseFinishedListener listener = this.purchaseListener;
            String extraData = decodeString(new char[0]).intern();
            String itemType = IabHelper.decode('\0', 4, 0).intern();
            // Uses the same guards as setup: a disposed helper, or one not yet set up, throws
            // IllegalStateException.
            if (helper.disposed) {
                throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
            }

            if (!helper.setupDone) {
                throw new IllegalStateException("IAB helper is not set up. Can't perform operation: ".concat(String.valueOf("launchPurchaseFlow")));
            }

            // Every path below either launches the intent, leaving the flag set for the result, or
            // calls flagEndAsync before reporting.
            helper.flagStartAsync("launchPurchaseFlow");

            if (itemType.equals(IabHelper.decode('\0', 4, 0).intern()) && !helper.subscriptionsSupported) {
                // -1009 is reported when the helper says subscriptions are unsupported.
                BillingResult result = new BillingResult(-1009, "Subscriptions are not available.");
                helper.flagEndAsync();
                if (listener != null) {
                    listener.onPurchaseFinished(result, null);
                }
                return;
            }

            try {
                // Asks for a buy intent with API version 3, this package's name, the SKU, the item
                // type and the extra data.
                Bundle buyIntentBundle = helper.billingService.getBuyIntent(3, helper.context.getPackageName(), sku, itemType, extraData);
                int response;
                if ((response = IabHelper.getResponseCodeFromBundle(buyIntentBundle)) == 0) {
                    // On response 0, the request code, listener and item type are stored on the
                    // helper so handleActivityResult can match the returning result.
                    PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable(IabHelper.decode('\u2c21', 10, 4).intern());
                    helper.requestCode = 7001;
                    helper.purchaseListener = listener;
                    helper.purchasingItemType = itemType;
                    // Launches with an empty fill-in intent and zero flags; the outcome returns
                    // through onActivityResult.
                    this.startIntentSenderForResult(pendingIntent.getIntentSender(), 7001, new Intent(), 0, 0, 0);
                    return;
                }

                IabHelper.getResponseDesc(response);
                helper.flagEndAsync();
                // Any non-zero code reaches the listener with the text "Unable to buy item".
                BillingResult result = new BillingResult(response, "Unable to buy item");
                if (listener != null) {
                    listener.onPurchaseFinished(result, null);
                }
            } catch (IntentSender.SendIntentException e) {
                // The exception is reported first, then the flag is cleared and the listener gets
                // -1004; the RemoteException branch does the same with -1001.
                ErrorReporter.report(e);
                helper.flagEndAsync();
                BillingResult result = new BillingResult(-1004, "Failed to send intent.");
                if (listener != null) {
                    listener.onPurchaseFinished(result, null);
                }
            } catch (RemoteException e) {
                ErrorReporter.report(e);
                helper.flagEndAsync();
                BillingResult result = new BillingResult(-1001, "Remote exception while starting purchase flow");
                if (listener != null) {
                    listener.onPurchaseFinished(result, null);
                }
            }
        } catch (PendingPurchase.InvalidPurchaseException | IabHelper.HelperException e) {
            // the purchase flow is silently abandoned
            return;
        }
    }

    @Override
    @Subscribe
    public void onLocalChange(LocalChangeEvent event) {
        super.onLocalChange(event);
        // -1 is Activity.RESULT_OK; the activity then opens DashboardActivity and closes.
        this.setResult(-1);
        this.startActivity(new Intent(this, DashboardActivity.class));
        this.finish();
    }

    @Override
    public void onDestroy() {
        if (iabHelper != null) {
            try {
                // The field is cleared only if dispose returns without throwing.
                iabHelper.dispose();
                iabHelper = null;
            } catch (Exception e) {
                // errors while disposing are ignored
            }
        }

        super.onDestroy();
    }

    @Override
    protected String getUpstreamViewName() {
        return decodeString(new char[0]).intern();
    }

    // Decodes an obfuscated string; the first four chars of the decoded data are the key stream seed
    public static String decodeString(char[] encoded) {
        // After unscrambling, each char from index 4 on is XORed with one of the first four chars
        // (index i % 4) and with (i - 4) times the constant, narrowed to a char. At i = 4 the
        // product is 0, so only chars[0] applies; at i = 5, chars[1] and the constant's low 16
        // bits apply. The returned string leaves out the first four chars.
        char[] chars = CharArrayUtils.unscramble(-2262105840023756746L, encoded);
        for (int i = 4; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ chars[i % 4] ^ (i - 4) * -2262105840023756746L);
        }
        return new String(chars, 4, chars.length - 4);
    }
}
