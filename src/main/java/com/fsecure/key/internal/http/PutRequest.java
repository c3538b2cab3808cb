/*
 * Request body for uploading a blob: the user and device values and the data, under these field
 * names.
 */
package com.fsecure.key.internal.http;

public final class PutRequest {
    String user;
    String dev;
    String data;

    public void setUser(String user) {
        this.user = user;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public void setData(String data) {
        this.data = data;
    }
}
