/*
 * Token reply shared by both Twitter token calls. It maps the access_token and guest_token JSON
 * names onto the two fields.
 */
package com.fsecure.key.internal.http;

import com.google.gson.annotations.SerializedName;

public final class TwitterTokenType {
    @SerializedName("access_token")
    String accessToken;
    @SerializedName("guest_token")
    String guestToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getGuestToken() {
        return guestToken;
    }
}
