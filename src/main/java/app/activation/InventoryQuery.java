/*
 * Sends the given SKU list to the billing service held by IabHelper, then parses each DETAILS_LIST
 * entry into a SkuDetails and collects them in a map keyed by SKU. A nonzero response code returns
 * null instead of throwing, while RemoteException and JSONException reach the caller.
 */
package app.activation;

import android.os.Bundle;
import android.os.RemoteException;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Asks the billing service for the details of the offered items. */
final class InventoryQuery {
    private InventoryQuery() {
    }

    /** Null when the service answers with an error. */
    static Result query(IabHelper helper, String itemType, ArrayList<String> skus) throws RemoteException, JSONException {
        Bundle request = new Bundle();
        request.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle answer = helper.billingService.getSkuDetails(3, helper.context.getPackageName(), itemType, request);
        if (IabHelper.getResponseCodeFromBundle(answer) != 0) {
            return null;
        }
        Result result = new Result();
        // If the answer lists the same SKU twice, the later entry replaces the earlier one in the
        // map.
        for (String json : answer.getStringArrayList("DETAILS_LIST")) {
            BillingResult.SkuDetails details = new BillingResult.SkuDetails(json);
            result.skuDetails.put(details.sku, details);
        }
        return result;
    }

    static final class Result {
        final Map<String, BillingResult.SkuDetails> skuDetails = new HashMap<>();
    }
}
