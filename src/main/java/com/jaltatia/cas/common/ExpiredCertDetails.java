/*
 * Mutable bean describing one interface's certificate expiry, with a plain getter and setter for
 * each field and no checks, so each value stays null until it is set.
 */
package com.jaltatia.cas.common;

/**
 * Expiry details of one interface's certificate.
 */
public class ExpiredCertDetails {

    private String interfaceName;
    /**
     * Status and date are kept as free text; nothing here parses them or checks their format.
     */
    private String expiryStatus;
    private String issuer;
    private String subject;
    private String expiryDate;

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getExpiryStatus() {
        return expiryStatus;
    }

    public void setExpiryStatus(String expiryStatus) {
        this.expiryStatus = expiryStatus;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }
}
