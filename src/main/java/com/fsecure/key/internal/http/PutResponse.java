/*
 * Backend reply to an upload, carrying the stored revision number.
 */
package com.fsecure.key.internal.http;

public final class PutResponse extends BackendResponse {
    int revision;

    public int getRevision() {
        return revision;
    }
}
