/*
 * Builds app events as JSON and posts them through one background thread. Callers configure it
 * with setEnabled, setServerUrl and setConfig, and init starts reading the device description. The
 * track and send helpers turn typed arguments into an attribute map and pass it to report, which
 * builds the event and queues sendEvent. sendEvent adds the device description, app version and
 * config at send time, so a config set after an event was reported still goes out with that queued
 * event.
 */
package app.activation;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Usage statistics. While enabled, each reported event is posted as JSON to the server URL, with
 * the device description, off the main thread; a failed send is dropped. Nothing is sent while
 * disabled.
 */
final class AnalyticsTracker {

    enum Result {
        FAILED,
        COMPLETED
    }

    enum PurchaseState {
        STARTED,
        COMPLETED,
        FAILED
    }

    // One thread: the device description is built before the first event goes out.
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Checked when an event is reported, not when it is sent, so events already queued still go
     * out after disabling.
     */
    private static volatile boolean enabled;
    /**
     * These fields are written from caller threads and read on the sender thread, hence volatile.
     */
    private static volatile String serverUrl = "";
    private static volatile AnalyticsConfig config;
    /**
     * Stays empty until the device description arrives, and events sent before then carry no
     * device fields.
     */
    private static volatile JSONObject deviceInfo = new JSONObject();

    private AnalyticsTracker() {
    }

    static void init(Context context) {
        sender.submit(new DeviceInfoCallable(new DeviceInfoListener() {
            @Override
            public void onDeviceInfo(JSONObject info) {
                deviceInfo = info;
            }
        }, context.getApplicationContext()));
    }

    static void setEnabled(boolean sendStats) {
        enabled = sendStats;
    }

    static void setServerUrl(String url) {
        serverUrl = url;
    }

    static void setConfig(AnalyticsConfig analyticsConfig) {
        config = analyticsConfig;
    }

    /**
     * timed is only copied into the event, and attributes and error are left out when null.
     */
    static void report(String name, Map<String, Object> attributes, AnalyticsEvent error, boolean timed) {
        if (!enabled) {
            return;
        }
        final JSONObject event = new JSONObject();
        try {
            event.put("name", name);
            event.put("timed", timed);
            if (attributes != null) {
                event.put("attributes", new JSONObject(attributes));
            }
            if (error != null) {
                event.put("error", error.toJson());
            }
        } catch (JSONException e) {
            // An event that cannot be built is reported as an app error and dropped, never
            // half-sent.
            ErrorReporter.report(e);
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                sendEvent(event);
            }
        });
    }

    static void trackState(Result result) {
        track(result, null);
    }

    static void track(Result result, AnalyticsEvent error) {
        Map<String, Object> attributes = new HashMap<>();
        // trackState(FAILED) ends as the event
        // {"name":"state","timed":false,"attributes":{"result":"FAILED"}}.
        attributes.put("result", result.name());
        report("state", attributes, error, false);
    }

    static void trackPurchase(PurchaseState state, PendingPurchase purchase, boolean timed) {
        trackPurchaseError(state, purchase, null, timed);
    }

    static void trackPurchaseError(PurchaseState state, PendingPurchase purchase, AnalyticsEvent error, boolean timed) {
        // purchase must not be null, because each of its fields is read directly.
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("state", state.name());
        attributes.put("sku", purchase.sku);
        attributes.put("currency", purchase.currency);
        attributes.put("price_micros", purchase.priceMicros);
        attributes.put("title", purchase.title);
        attributes.put("restored", purchase.restored);
        report("purchase", attributes, error, timed);
    }

    static void send(RecordStatsEvent stats) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("version", stats.version);
        attributes.put("stats", stats.stats);
        report("record-stats", attributes, null, false);
    }

    private static void sendEvent(JSONObject event) {
        try {
            // Copies deviceInfo through its text, so fields added here never change the shared
            // object that later events use.
            JSONObject payload = new JSONObject(deviceInfo.toString());
            payload.put("app_version", UserIdentity.getVersion());
            if (config != null) {
                payload.put("config", config.toJson());
            }
            payload.put("event", event);
            // A malformed or unreachable URL throws into the catch below, and the event is lost.
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            try {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream body = connection.getOutputStream();
                body.write(payload.toString().getBytes(StandardCharsets.UTF_8));
                body.close();
                // Reading the response code makes the request complete; the code itself is
                // ignored.
                connection.getResponseCode();
            } finally {
                // disconnect runs even when writing the body fails, so the connection is released
                // either way.
                connection.disconnect();
            }
        } catch (Exception e) {
            // dropped: statistics are not retried
        }
    }
}
