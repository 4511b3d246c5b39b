/*
 * Holds the settings of one directory server as mutable fields and turns them into a fresh
 * DirectoryConfig through getDirectoryConfig, adding role and search settings from the misc params
 * when they are present. Instances sort through one shared comparator, by provenance first and
 * then by server id. The two copy constructors copy every field, so a copy shares the same
 * AdditionalAuthParams object with its template.
 */
package com.jaltatia.cas.directory;

import java.util.Comparator;

/**
 * One row of the server configuration table: a directory server used for authentication and/or
 * contact search. Ordered by provenance, lowest (highest precedence) first, then by server id.
 */
public class ServerConfigParams implements Comparable<ServerConfigParams> {

    /**
     * Sorts by provenance ascending, then by server id in natural string order with null ids
     * first. For example, (0, "z") sorts before (1, "a"), and (1, "a") sorts before (1, "b").
     * Because equals is not overridden, two distinct rows with the same provenance and id compare
     * as 0 while not being equal, so a sorted set or map keeps only one of them.
     */
    private static final Comparator<ServerConfigParams> ORDER = Comparator
            .comparingInt(ServerConfigParams::getProvenance)
            .thenComparing(ServerConfigParams::getServerId, Comparator.nullsFirst(Comparator.naturalOrder()));

    /**
     * Fixed at construction and may be null. The comparator places null ids first, and
     * getDirectoryConfig passes this value on as the directory id.
     */
    private final String serverId;
    private String fqdn;
    private String serverType;
    private String ldapUrl;
    private String serverPort;
    private String bindDN;
    private String bindCredential;
    private String baseCtxDN;
    private boolean secure;
    /**
     * Second part of the sort order after nothing else: lower values come first, and the server id
     * only breaks ties.
     */
    private int provenance;
    private boolean authDirectory;
    private boolean contactSearchDirectory;
    private boolean dnsEnabled;
    private String uidAttrID;
    private String activeUsersFilter;
    private String lastUpdatedTimeAttr;
    private boolean iwaSupport;
    private String ldapCertificate;
    private String additionalFilter;
    private String domain;
    /**
     * Source of the role and search settings that getDirectoryConfig copies; may be null.
     */
    private AdditionalAuthParams additionalAuthParams;
    private String parentServerId;

    /**
     * Every other field starts at null, false or 0 until its setter runs.
     */
    public ServerConfigParams(String serverId) {
        this.serverId = serverId;
    }

    /**
     * A copy of template under another server id.
     */
    public ServerConfigParams(String serverId, ServerConfigParams template) {
        // Field-by-field copy in which object references such as additionalAuthParams are shared,
        // not duplicated, so a change made to that object through one instance shows in the other.
        // A field added to the class must be copied here too, or copies will lose it.
        this.serverId = serverId;
        fqdn = template.fqdn;
        serverType = template.serverType;
        ldapUrl = template.ldapUrl;
        serverPort = template.serverPort;
        bindDN = template.bindDN;
        bindCredential = template.bindCredential;
        baseCtxDN = template.baseCtxDN;
        secure = template.secure;
        provenance = template.provenance;
        authDirectory = template.authDirectory;
        contactSearchDirectory = template.contactSearchDirectory;
        dnsEnabled = template.dnsEnabled;
        uidAttrID = template.uidAttrID;
        activeUsersFilter = template.activeUsersFilter;
        lastUpdatedTimeAttr = template.lastUpdatedTimeAttr;
        iwaSupport = template.iwaSupport;
        ldapCertificate = template.ldapCertificate;
        additionalFilter = template.additionalFilter;
        domain = template.domain;
        additionalAuthParams = template.additionalAuthParams;
        parentServerId = template.parentServerId;
    }

    /**
     * Keeps the same id, so the result compares as 0 against the original.
     */
    public ServerConfigParams(ServerConfigParams other) {
        this(other.serverId, other);
    }

    public String getServerId() {
        return serverId;
    }

    public String getFqdn() {
        return fqdn;
    }

    public void setFqdn(String fqdn) {
        this.fqdn = fqdn;
    }

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public String getLdapUrl() {
        return ldapUrl;
    }

    public void setLdapUrl(String ldapUrl) {
        this.ldapUrl = ldapUrl;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public String getBindDN() {
        return bindDN;
    }

    public void setBindDN(String bindDN) {
        this.bindDN = bindDN;
    }

    public String getBindCredential() {
        return bindCredential;
    }

    public void setBindCredential(String bindCredential) {
        this.bindCredential = bindCredential;
    }

    public String getBaseCtxDN() {
        return baseCtxDN;
    }

    public void setBaseCtxDN(String baseCtxDN) {
        this.baseCtxDN = baseCtxDN;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public int getProvenance() {
        return provenance;
    }

    /**
     * A null provenance (column not set) is taken as 0.
     */
    public void setProvenance(Integer provenance) {
        // The null check runs before unboxing, so a null argument cannot throw here. A row without
        // provenance therefore sorts among the provenance 0 rows, ahead of any row with a positive
        // value.
        this.provenance = provenance == null ? 0 : provenance;
    }

    public boolean isAuthDirectory() {
        return authDirectory;
    }

    public void setAuthDirectory(boolean authDirectory) {
        this.authDirectory = authDirectory;
    }

    public boolean isContactSearchDirectory() {
        return contactSearchDirectory;
    }

    public void setContactSearchDirectory(boolean contactSearchDirectory) {
        this.contactSearchDirectory = contactSearchDirectory;
    }

    public boolean isDNSEnabled() {
        return dnsEnabled;
    }

    public void setDNSEnabled(boolean dnsEnabled) {
        this.dnsEnabled = dnsEnabled;
    }

    public String getUidAttrID() {
        return uidAttrID;
    }

    public void setUidAttrID(String uidAttrID) {
        this.uidAttrID = uidAttrID;
    }

    public String getOnlyActiveUsersFilter() {
        return activeUsersFilter;
    }

    public void setActiveUsersFilter(String activeUsersFilter) {
        this.activeUsersFilter = activeUsersFilter;
    }

    public String getLastUpdatedTimeAttr() {
        return lastUpdatedTimeAttr;
    }

    public void setLastUpdatedTimeAttr(String lastUpdatedTimeAttr) {
        this.lastUpdatedTimeAttr = lastUpdatedTimeAttr;
    }

    public boolean isIWASupport() {
        return iwaSupport;
    }

    public void setIWASupport(boolean iwaSupport) {
        this.iwaSupport = iwaSupport;
    }

    public void setLdapCertificate(String ldapCertificate) {
        this.ldapCertificate = ldapCertificate;
    }

    public String getAdditionalFilter() {
        return additionalFilter;
    }

    public void setAdditionalFilter(String additionalFilter) {
        this.additionalFilter = additionalFilter;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public AdditionalAuthParams getAdditionalAuthParams() {
        return additionalAuthParams;
    }

    public void setAdditionalAuthParams(AdditionalAuthParams additionalAuthParams) {
        this.additionalAuthParams = additionalAuthParams;
    }

    public String getParentServerId() {
        return parentServerId;
    }

    public void setParentServerId(String parentServerId) {
        this.parentServerId = parentServerId;
    }

    /**
     * A new directory config built from the current fields, with the role and search settings of
     * the additional auth params when present.
     */
    public DirectoryConfig getDirectoryConfig() {
        // Built afresh on each call, so later setter calls on this object do not reach configs
        // already returned. serverPort is passed on as the string it was set to. The fields
        // secure, provenance, authDirectory, contactSearchDirectory, iwaSupport, ldapCertificate,
        // domain and parentServerId are not carried into the config.
        DirectoryConfig config = new DirectorySimpleConfig();
        config.setDirectoryId(serverId);
        config.setLdapType(serverType);
        config.setUrl(ldapUrl);
        config.setLdapAddress(fqdn);
        config.setLdapPort(serverPort);
        config.setBaseCtxDN(baseCtxDN);
        config.setBindDN(bindDN);
        config.setBindCredential(bindCredential);
        config.setUidAttributeID(uidAttrID);
        config.setActiveUsersFilter(activeUsersFilter);
        config.setLastUpdatedTimeAttr(lastUpdatedTimeAttr);
        config.setAdditionalFilter(additionalFilter);
        config.setDNSEnabled(dnsEnabled);
        // Null either when there are no additional auth params or when they hold no misc params;
        // both cases skip the block below.
        DirectoryAuthorizationMiscParams misc = additionalAuthParams == null ? null
                : additionalAuthParams.getDirAuthMiscParams();
        // When skipped, the role, language, search-scope and empty-password settings are not set
        // by this method and keep whatever a new DirectorySimpleConfig starts with.
        if (misc != null) {
            config.setRoleFilter(misc.getRoleFilter());
            config.setRolesCtxDN(misc.getRolesCtxDN());
            config.setRoleAttributeID(misc.getRoleAttributeID());
            config.setRoleAttributeIsDN(misc.isRoleAttributeIsDN());
            config.setRoleNameAttributeID(misc.getRoleNameAttributeID());
            config.setRoleRecursion(misc.isRoleRecursion());
            config.setAllowEmptyPasswords(misc.isAllowEmptyPasswords());
            config.setAdminRoleString(misc.getAdminRole());
            config.setUsersRoleString(misc.getUsersRole());
            config.setAuditorRoleString(misc.getAuditorRole());
            config.setLanguageCode(misc.getLanguageCode());
            config.setServiceAdminRoleString(misc.getServiceAdminRole());
            config.setServiceMaintenanceRoleString(misc.getServiceMaintenanceRole());
            config.setSecurityAdminRoleString(misc.getSecurityAdminRole());
            config.setSearchScope(misc.getSearchScope());
        }
        return config;
    }

    @Override
    public int compareTo(ServerConfigParams o) {
        // Delegates to ORDER, so sorting a list of rows puts the lowest provenance first.
        return ORDER.compare(this, o);
    }

    /**
     * Leaves out the bind credential and the certificate.
     */
    @Override
    public String toString() {
        // A null additionalAuthParams prints dirAuthMiscParams=null. Otherwise the misc params'
        // own toString decides what appears in that part.
        return "ServerConfigParams [serverId=" + serverId + ", parentServerId=" + parentServerId + ", fqdn=" + fqdn
                + ", serverType=" + serverType + ", ldapUrl=" + ldapUrl + ", serverPort=" + serverPort
                + ", bindDN=" + bindDN + ", baseCtxDN=" + baseCtxDN + ", secure=" + secure
                + ", provenance=" + provenance + ", authDirectory=" + authDirectory
                + ", contactSearchDirectory=" + contactSearchDirectory + ", dnsEnabled=" + dnsEnabled
                + ", uidAttrID=" + uidAttrID + ", activeUsersFilter=" + activeUsersFilter
                + ", lastUpdatedTimeAttr=" + lastUpdatedTimeAttr + ", iwaSupport=" + iwaSupport
                + ", additionalFilter=" + additionalFilter + ", domain=" + domain + ", dirAuthMiscParams="
                + (additionalAuthParams == null ? null : additionalAuthParams.getDirAuthMiscParams()) + "]";
    }
}
