/*
 * Collects device details into a JSON object with a "device" section (OS, manufacturer, model,
 * screen size, hashed device ID, language, time zone, a rooted flag) and an "sdk" section, then
 * hands it to the DeviceInfoListener. As a Callable it is meant to run on an executor, but it
 * always returns null, so the result reaches callers only through the listener. A JSONException
 * stops the build and the listener is not called. Any other exception propagates out of call() to
 * whoever runs it.
 */
package app.activation;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

final class DeviceInfoCallable implements Callable<Object> {

    private final DeviceInfoListener callback;
    private final Context context;

    public DeviceInfoCallable(DeviceInfoListener callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final Object call() throws Exception {
        try {
            JSONObject json = new JSONObject();

            ContentResolver contentResolver = context.getContentResolver();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            // The raw Android ID never enters the JSON; it is only the input to the keyed hash
            // below.
            String androidId = Settings.Secure.getString(contentResolver, "android_id");
            JSONObject deviceInfoJSON = new JSONObject();

            JSONObject osJSON = new JSONObject();
            osJSON.put("kind", "android");
            osJSON.put("version", Build.VERSION.RELEASE);
            // A release string of "9" yields the name "Android 9".
            osJSON.put("name", "Android " + Build.VERSION.RELEASE);
            deviceInfoJSON.put("operating_system", osJSON);

            deviceInfoJSON.put("manufacturer", Build.MANUFACTURER);
            deviceInfoJSON.put("model", Build.MODEL);

            JSONObject displayResolutionJSON = new JSONObject();
            Display display = manager.getDefaultDisplay();

            // Display.getSize exists from HONEYCOMB_MR2 on; older releases fall back to the
            // deprecated width and height getters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point point = new Point();
                display.getSize(point);
                displayResolutionJSON.put("width", point.x);
                displayResolutionJSON.put("height", point.y);

            } else {
                displayResolutionJSON.put("width", display.getWidth());
                displayResolutionJSON.put("height", display.getHeight());
            }

            deviceInfoJSON.put("display_resolution", displayResolutionJSON);

            String deviceId = CryptoHelper.keyedHash(androidId, ".1]~Hda%+G,E");
            deviceInfoJSON.put("device_id", deviceId);

            String language = Locale.getDefault().getLanguage();
            deviceInfoJSON.put("language", language);

            // The time zone is sent as its ID string, not as an offset.
            deviceInfoJSON.put("timezone", TimeZone.getDefault().getID());
            deviceInfoJSON.put("rooted", false);
            json.put("device", deviceInfoJSON);

            JSONObject sdkJson = new JSONObject();
            sdkJson.put("version", "0.0.0-SNAPSHOT");
            sdkJson.put("date", "2018-04-30T09:33:34+0300");
            json.put("sdk", sdkJson);

            // This is reached only when every put succeeded, so the listener never receives a
            // partly built object.
            callback.onDeviceInfo(json);

        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }

        return null;
    }
}
