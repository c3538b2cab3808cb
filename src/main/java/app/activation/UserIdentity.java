package app.activation;

/**
 * Who this installation is: the vault's user uuid, this device's id and the app version. The
 * ids come from the encrypted local data or the backend, so they are held in memory only.
 */
final class UserIdentity {
    private static volatile String userUuid = "";
    private static volatile String deviceId = "";
    private static volatile String version = "";

    private UserIdentity() {
    }

    static String getUserUuid() {
        return userUuid;
    }

    static void setUserUuid(String uuid) {
        userUuid = uuid;
    }

    static String getDeviceId() {
        return deviceId;
    }

    static void setDeviceId(String id) {
        deviceId = id;
    }

    static String getVersion() {
        return version;
    }

    static void setAppVersion(String appVersion) {
        version = appVersion;
    }
}
