/*
 * Backend reply to a join request, carrying the user value Gson read.
 */
package com.fsecure.key.internal.http;

public final class JoinGetResponse extends BackendResponse {
    String user;

    public String getUser() {
        return user;
    }
}
