/*
 * Backend reply to token adoption. Its four values match, in order, the arguments that follow the
 * id in Ticket's operator constructor.
 */
package com.fsecure.key.internal.http;

public final class TokenAdoptionResponse extends BackendResponse {
    String licenseReference;
    String domainReference;
    String subscriptionStatus;
    /** Epoch seconds. */
    String subscriptionEnd;

    public String getLicenseReference() {
        return licenseReference;
    }

    public String getDomainReference() {
        return domainReference;
    }

    public String getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public String getSubscriptionEnd() {
        return subscriptionEnd;
    }
}
