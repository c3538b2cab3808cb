/*
 * Update reply: the inherited status is matched against two outcome strings, and revision holds
 * the resulting number.
 */
package com.fsecure.key.internal.http;

public final class UpdateResponse extends BackendResponse {
    int revision;

    public boolean notOnServer() {
        return "not_on_server".equals(status);
    }

    public boolean serverHasChanges() {
        return "server_has_changes".equals(status);
    }

    public int getRevision() {
        return revision;
    }
}
