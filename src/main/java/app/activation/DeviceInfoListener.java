package app.activation;

import org.json.JSONObject;

/** Receives the device description that {@link DeviceInfoCallable} builds. */
interface DeviceInfoListener {
    void onDeviceInfo(JSONObject deviceInfo);
}
