package com.fsecure.key.internal.http;

/**
 * Verified only when result is "ok" and subStatus "active"; otherwise reason tells why
 * ("license_not_found", "license_not_valid", "license_not_activated").
 */
public final class VerifyLicenseResponse {
    String result;
    String subStatus;
    /** Epoch seconds. */
    String subDate;
    String reason;

    public String getResult() {
        return result;
    }

    public String getSubStatus() {
        return subStatus;
    }

    public String getSubDate() {
        return subDate;
    }

    public String getReason() {
        return reason;
    }
}
