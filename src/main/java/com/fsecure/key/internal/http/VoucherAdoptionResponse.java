/*
 * Reply to a voucher adoption, carrying a duration and a time that Gson reads under those names.
 */
package com.fsecure.key.internal.http;

public final class VoucherAdoptionResponse extends BackendResponse {
    /** Months. */
    int duration;
    /** Epoch seconds. */
    long time;

    public int getDuration() {
        return duration;
    }

    public long getTime() {
        return time;
    }
}
