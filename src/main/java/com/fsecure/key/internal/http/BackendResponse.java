package com.fsecure.key.internal.http;

/**
 * Status of a backend answer: "ok", "error", "not_on_server" or "server_has_changes".
 */
abstract class BackendResponse {
    String status;
    String reason;

    public final boolean failed() {
        return "error".equals(status);
    }
}
