/*
 * Request body for a licence check, carrying the licence and domain references that a Ticket's
 * receipt holds, plus a ver value.
 */
package com.fsecure.key.internal.http;

public final class VerifyLicenseRequest {
    String licenseReference;
    String domainReference;
    String ver;

    public void setLicenseReference(String licenseReference) {
        this.licenseReference = licenseReference;
    }

    public void setDomainReference(String domainReference) {
        this.domainReference = domainReference;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
