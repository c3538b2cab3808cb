/*
 * Request body carrying an adoption token and a ver value, under those field names.
 */
package com.fsecure.key.internal.http;

public final class TokenAdoptionRequest {
    String token;
    String ver;

    public void setToken(String token) {
        this.token = token;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
