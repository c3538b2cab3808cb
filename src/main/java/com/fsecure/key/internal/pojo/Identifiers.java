package com.fsecure.key.internal.pojo;

/** The user and device ids, kept encrypted in the local data. */
public final class Identifiers {
    private String userUuid;
    private String deviceId;

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
