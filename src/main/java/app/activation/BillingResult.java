/*
 * Carries a billing service reply code and message, plus two parsers for the service's JSON:
 * SkuDetails for an offered item and Purchase for a bought one. ActivitySetupListener builds
 * results with 0 for success and -1002 for a failed inventory query.
 */
package app.activation;

import org.json.JSONException;
import org.json.JSONObject;

/** A billing service answer: its response code (0 = OK) and a message. */
final class BillingResult {
    final int response;
    final String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /** An offered item, read from the service's JSON. */
    static final class SkuDetails {
        final String sku;
        final String price;
        final String currencyCode;
        final long priceAmountMicros;
        final String title;

        SkuDetails(String json) throws JSONException {
            // optString and optLong return "" and 0 for missing keys, so only malformed JSON
            // throws.
            JSONObject object = new JSONObject(json);
            sku = object.optString("productId");
            price = object.optString("price");
            currencyCode = object.optString("price_currency_code");
            priceAmountMicros = object.optLong("price_amount_micros");
            title = object.optString("title");
        }
    }

    /** A finished purchase, read from the service's JSON, with its signature. */
    static final class Purchase {
        final String itemType;
        final String orderId;
        final String sku;
        final long purchaseTime;
        final String token;
        final String originalJson;
        final String signature;

        Purchase(String itemType, String json, String signature) throws JSONException {
            // Parsed the same lenient way. itemType comes from the caller rather than the JSON,
            // and the JSON text is kept unchanged in originalJson next to its signature.
            JSONObject object = new JSONObject(json);
            this.itemType = itemType;
            orderId = object.optString("orderId");
            sku = object.optString("productId");
            purchaseTime = object.optLong("purchaseTime");
            token = object.optString("purchaseToken");
            originalJson = json;
            this.signature = signature;
        }
    }
}
