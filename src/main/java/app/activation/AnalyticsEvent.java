/*
 * Describes an error attached to an analytics event and writes it as JSON, which AnalyticsTracker
 * puts under "error" in the event it reports.
 */
package app.activation;

import org.json.JSONException;
import org.json.JSONObject;

/** An error to report with an analytics event. */
final class AnalyticsEvent {

    enum ErrorCategory {
        OTHER,
        USER
    }

    private final String name;
    private final String code;
    private final ErrorCategory category;
    private final String message;

    AnalyticsEvent(String name, String code, ErrorCategory category, String message) {
        this.name = name;
        this.code = code;
        this.category = category;
        this.message = message;
    }

    /**
     * The category is written as its enum constant's name, so USER becomes the string "USER".
     */
    JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("name", name)
                .put("code", code)
                .put("category", category.name())
                .put("message", message);
    }
}
