/*
 * Mutable holder of one extra base-context row. Only the server id is fixed by the constructor;
 * every other field is filled through setters and starts as null, 0 or false until then.
 */
package com.jaltatia.cas.directory;

/**
 * One row of ldap_additional_domains: an extra base context DN searched under a parent server,
 * with its own server id and a provenance relative to the parent.
 */
public class AdditionalBaseContextConfig {

    /**
     * Final and without a setter, so the row's id cannot change after construction.
     */
    private final String serverIdForAdditionalDn;
    /**
     * Held as a single string; nothing here splits or checks it.
     */
    private String baseContextDns;
    private String parentDirId;
    /**
     * Primitive, so it never holds null and getProvenance can always return a number.
     */
    private int provenance;
    private boolean auth;
    private String domain;
    private boolean contactSearch;

    public AdditionalBaseContextConfig(String serverIdForAdditionalDn) {
        this.serverIdForAdditionalDn = serverIdForAdditionalDn;
    }

    public String getServerIdForAdditionalDn() {
        return serverIdForAdditionalDn;
    }

    public String getBaseContextDns() {
        return baseContextDns;
    }

    public void setBaseContextDns(String baseContextDns) {
        this.baseContextDns = baseContextDns;
    }

    public String getParentDirId() {
        return parentDirId;
    }

    public void setParentDirId(String parentDirId) {
        this.parentDirId = parentDirId;
    }

    public int getProvenance() {
        return provenance;
    }

    /**
     * A null provenance (column not set) is taken as 0.
     */
    public void setProvenance(Integer provenance) {
        // The check is needed because assigning a null Integer to this int field would unbox it
        // and throw NullPointerException; setProvenance(3) stores 3.
        this.provenance = provenance == null ? 0 : provenance;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean isContactSearch() {
        return contactSearch;
    }

    public void setContactSearch(boolean contactSearch) {
        this.contactSearch = contactSearch;
    }

    @Override
    public String toString() {
        // Prints every field, including the server id.
        return "AdditionalBaseContextConfig [serverIdForAdditionalDn=" + serverIdForAdditionalDn
                + ", baseContextDns=" + baseContextDns + ", parentDirId=" + parentDirId + ", provenance="
                + provenance + ", auth=" + auth + ", domain=" + domain + ", contactSearch=" + contactSearch + "]";
    }
}
