/*
 * Runs once billing setup ends. A nonzero response shows an error snackbar for four seconds.
 * Otherwise it queries the two offered subscription ids and passes the result, or a failure code,
 * to the purchase screen's inventory listener.
 */
package app.activation;

import android.os.RemoteException;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;

/** After the billing setup, queries the offered subscriptions and hands them to the purchase screen. */
final class ActivitySetupListener implements IabHelper.SetupFinishedListener {
    private final BillingActivity activity;

    ActivitySetupListener(BillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        if (result.response != 0) {
            activity.showErrorSnackbar(activity.findViewById(R.id.billingAnchor), activity.getString(R.string.error_billing_setup), 4000);
            return;
        }
        ArrayList<String> skus = new ArrayList<>(Arrays.asList("fsecure.key.07_2018.1_month.continuous",
                "fsecure.key.07_2018.12_month.continuous"));
        InventoryQuery.Result inventory;
        try {
            // Any remote or JSON failure during the query becomes a null inventory, which is
            // handled just below.
            inventory = InventoryQuery.query(BillingActivity.iabHelper, IabHelper.decode('\0', 4, 0).intern(), skus);
        } catch (RemoteException | JSONException e) {
            inventory = null;
        }
        if (inventory == null) {
            // The listener gets code -1002 and a null inventory here; on success it gets code 0
            // and the items found.
            activity.inventoryListener.onQueryInventoryFinished(new BillingResult(-1002, "Error refreshing inventory."), null);
            return;
        }
        activity.inventoryListener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), inventory);
    }
}
