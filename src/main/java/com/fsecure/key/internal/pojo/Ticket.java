package com.fsecure.key.internal.pojo;

import android.util.Base64;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * A licence kept in the blob's info: an operator subscription (from token adoption) or a voucher.
 * Times are epoch seconds in decimal strings.
 */
public final class Ticket {
    private String id;
    private String iapsAppId = "";
    private String product = "";
    /** When the ticket was issued. */
    private String time = "";
    private String voucherId = "";
    /** Base64 (URL-safe, no wrap) JSON with license_reference and domain_reference. */
    private String receipt = "";
    private String subscriptionStatus = "";
    private String endTime = "";
    private String verificationStatus = "";
    private String verificationTime = "";

    private Ticket() {
    }

    public Ticket(String id, String licenseReference, String domainReference, String subscriptionStatus, String subscriptionEnd) {
        this.id = id;
        this.iapsAppId = "operator";
        this.product = "operator";
        this.time = (System.currentTimeMillis() / 1000) + "";
        JsonObject json = new JsonObject();
        json.addProperty("license_reference", licenseReference);
        json.addProperty("domain_reference", domainReference);
        this.receipt = Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        this.subscriptionStatus = subscriptionStatus;
        this.endTime = subscriptionEnd;
    }

    /** A voucher ticket running the given days from time. */
    public Ticket(String id, int days, long time) {
        this.id = id;
        this.iapsAppId = "voucher";
        this.product = "voucher";
        this.time = time + "";
        this.voucherId = id;
        this.endTime = (time + days * 86400L) + "";
    }

    // An unparsable time counts as 0.
    private static long seconds(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whole days from time (epoch seconds) to the end; 0 once ended. */
    public int getDaysLeft(long time) {
        return (int) Math.max(0, (seconds(endTime) - time) / 86400);
    }

    public Calendar getEndDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds(endTime) * 1000);
        return calendar;
    }

    /** Not refused by the licence check and not ended. */
    public boolean isValid() {
        return !verificationStatus.equals("invalid") && seconds(endTime) > System.currentTimeMillis() / 1000;
    }

    public boolean isNewerThan(Ticket other) {
        return seconds(endTime) > seconds(other.endTime);
    }

    /** Takes a later end date from the licence check. */
    public void updateSubscriptionIfneed(String date) {
        if (seconds(date) > seconds(endTime)) {
            endTime = date;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Ticket && id != null && id.equals(((Ticket) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public String getId() {
        return id;
    }

    public String getIapsAppId() {
        return iapsAppId;
    }

    public String getProduct() {
        return product;
    }

    public String getTime() {
        return time;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setVerificationStatus(String verificationStatus) {
        this.verificationStatus = verificationStatus;
    }

    public void setVerificationTime(String verificationTime) {
        this.verificationTime = verificationTime;
    }
}
