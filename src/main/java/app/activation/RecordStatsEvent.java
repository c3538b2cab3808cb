package app.activation;

import org.json.JSONObject;

/** Counts of the stored vault, sent to analytics with the app version. */
final class RecordStatsEvent {
    final String version;
    final JSONObject stats;

    RecordStatsEvent(String version, JSONObject stats) {
        this.version = version;
        this.stats = stats;
    }
}
