package com.fsecure.key.internal.http;

public final class GetResponse extends BackendResponse {
    int revision = -1;
    /** The blob JSON; absent when the device already has this revision. */
    String data;

    public int getRevision() {
        return revision;
    }

    public String getData() {
        return data;
    }
}
