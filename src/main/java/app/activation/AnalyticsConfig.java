/*
 * Holds the analytics key, account and language and writes them as one JSON object, which
 * AnalyticsTracker adds under "config" to each payload it sends.
 */
package app.activation;

import org.json.JSONException;
import org.json.JSONObject;

/** The analytics account the events are sent for. */
final class AnalyticsConfig {
    private final String key;
    private final String account;
    private final String language;

    AnalyticsConfig(String key, String account, String language) {
        this.key = key;
        this.account = account;
        this.language = language;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("key", key)
                .put("account", account)
                .put("language", language);
    }
}
