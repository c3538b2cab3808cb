/*
 * Request body for uploading a changed blob on top of oldrev. In the session test, oldrev 2 gives
 * revision 3 in the UpdateResponse.
 */
package com.fsecure.key.internal.http;

public final class UpdateRequest {
    String user;
    String dev;
    /** The revision the change was made on. */
    int oldrev;
    String data;

    public void setUser(String user) {
        this.user = user;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public void setOldrev(int oldrev) {
        this.oldrev = oldrev;
    }

    public void setData(String data) {
        this.data = data;
    }
}
