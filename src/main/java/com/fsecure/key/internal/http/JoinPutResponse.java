package com.fsecure.key.internal.http;

public final class JoinPutResponse extends BackendResponse {
    /** The join code for the other device. */
    String token;

    public String getToken() {
        return token;
    }
}
