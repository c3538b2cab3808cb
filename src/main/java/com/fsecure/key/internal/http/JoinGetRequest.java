/*
 * Request body carrying a join code, the user and device values and a constraint id. Gson writes
 * each field under its Java name, so the names must stay as they are.
 */
package com.fsecure.key.internal.http;

public final class JoinGetRequest {
    /** The join code from the user's other device. */
    String token;
    String user;
    String dev;
    String constraint_id;

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public void setConstraint_id(String constraint_id) {
        this.constraint_id = constraint_id;
    }
}
