// Stands in for the Play Store's billing service: it answers unpaid unless a test's own call sets a paid SKU.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;

public final class InAppBillingService extends IInAppBillingService.Stub {
    private static String paidSku;

    /** A test's own call: purchases of this SKU are paid from now on (null: unpaid again). */
    public static void setPaid(String sku) {
        paidSku = sku;
    }

    /** What the purchase screen gives back: cancelled with no purchase, or the paid SKU's purchase, unsigned. */
    public static Instrumentation.ActivityResult purchaseResult(String sku) throws Exception {
        Intent data = new Intent();
        if (!sku.equals(paidSku)) {
            data.putExtra("RESPONSE_CODE", 1);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        long now = System.currentTimeMillis();
        String json = new JSONObject().put("orderId", "GPA.stand-in." + now).put("productId", sku)
                .put("purchaseTime", now).put("purchaseState", 0).put("purchaseToken", "token." + now).toString();
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", json);
        data.putExtra("INAPP_DATA_SIGNATURE", "");
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    /** Offers each asked SKU at one price. */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"1.00 EUR\","
                    + "\"price_currency_code\":\"EUR\",\"price_amount_micros\":1000000,\"title\":\"" + sku + "\"}");
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /** A buy intent leads to no purchase: the user is taken to have cancelled. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 1);
        return answer;
    }
}
