/*
 * Mutable JavaBean form of DirectoryConfig. Each getter returns its field and each setter assigns
 * it, with no validation, trimming or null checks. An instance is either built empty and filled by
 * setters, or copied from any DirectoryConfig, reading each getter once into the matching field.
 * Fields start as null or false apart from the search scope. Nothing is synchronized, and equals
 * and hashCode are not overridden, so two objects with the same settings are still unequal.
 */
package com.jaltatia.cas.directory;

import javax.naming.directory.SearchControls;

/**
 * Plain holder of a {@link DirectoryConfig}. A new object searches the whole subtree, with role
 * recursion and DNS off.
 */
public class DirectorySimpleConfig implements DirectoryConfig {

    private String directoryId;
    private String url;
    private String ldapAddress;
    private String ldapPort;
    private String ldapType;
    private String baseCtxDN;
    private String uidAttributeID;
    private String bindDN;
    /**
     * Kept in plain text as given, and copied as-is by the copy constructor.
     */
    private String bindCredential;
    /**
     * SUBTREE_SCOPE is the JNDI search-controls constant for searching the base entry and
     * everything below it. The copy constructor and setSearchScope replace it.
     */
    private int searchScope = SearchControls.SUBTREE_SCOPE;
    private String roleFilter;
    private String roleAttributeID;
    /**
     * Read through isRoleAttributeDN and written through setRoleAttributeIsDN.
     */
    private boolean roleAttributeIsDN;
    private String roleNameAttributeID;
    private String rolesCtxDN;
    private boolean roleRecursion;
    private boolean allowEmptyPasswords;
    private String adminRoleString;
    private String usersRoleString;
    private String auditorRoleString;
    private String languageCode;
    /**
     * Read back through getOnlyActiveUsersFilter, so the getter's name differs from the field's
     * and the setter's.
     */
    private String activeUsersFilter;
    private String lastUpdatedTimeAttr;
    private String serviceAdminRoleString;
    private String serviceMaintenanceRoleString;
    private String securityAdminRoleString;
    private String additionalFilter;
    private boolean dnsEnabled;

    /**
     * Leaves each field at its declared default, ready to be filled by setters.
     */
    public DirectorySimpleConfig() {
    }

    /**
     * Copies every property of other.
     */
    public DirectorySimpleConfig(DirectoryConfig other) {
        // A null other throws NullPointerException here, at the first getter call. Each value is
        // copied by reference, but Strings are immutable and the rest are primitives, so later
        // setter calls on either object do not affect the other.
        directoryId = other.getDirectoryId();
        url = other.getUrl();
        ldapAddress = other.getLdapAddress();
        ldapPort = other.getLdapPort();
        ldapType = other.getLdapType();
        baseCtxDN = other.getBaseCtxDN();
        uidAttributeID = other.getUidAttributeID();
        bindDN = other.getBindDN();
        // The credential is copied in plain text, so the copy holds it too.
        bindCredential = other.getBindCredential();
        // Overwrites the SUBTREE_SCOPE default with whatever the source holds.
        searchScope = other.getSearchScope();
        roleFilter = other.getRoleFilter();
        roleAttributeID = other.getRoleAttributeID();
        roleAttributeIsDN = other.isRoleAttributeDN();
        roleNameAttributeID = other.getRoleNameAttributeID();
        rolesCtxDN = other.getRolesCtxDN();
        roleRecursion = other.isRoleRecursion();
        allowEmptyPasswords = other.isAllowEmptyPasswords();
        adminRoleString = other.getAdminRoleString();
        usersRoleString = other.getUsersRoleString();
        auditorRoleString = other.getAuditorRoleString();
        languageCode = other.getLanguageCode();
        // The source's getter is getOnlyActiveUsersFilter. A property added to DirectoryConfig
        // needs its own line in this constructor too, or copies will silently keep the default.
        activeUsersFilter = other.getOnlyActiveUsersFilter();
        lastUpdatedTimeAttr = other.getLastUpdatedTimeAttr();
        serviceAdminRoleString = other.getServiceAdminRoleString();
        serviceMaintenanceRoleString = other.getServiceMaintenanceRoleString();
        securityAdminRoleString = other.getSecurityAdminRoleString();
        additionalFilter = other.getAdditionalFilter();
        dnsEnabled = other.isDNSEnabled();
    }

    @Override
    public String getDirectoryId() {
        return directoryId;
    }

    @Override
    public void setDirectoryId(String directoryId) {
        this.directoryId = directoryId;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        // Stored as given; nothing keeps the url consistent with ldapAddress and ldapPort.
        this.url = url;
    }

    @Override
    public String getLdapAddress() {
        return ldapAddress;
    }

    @Override
    public void setLdapAddress(String ldapAddress) {
        this.ldapAddress = ldapAddress;
    }

    @Override
    public String getLdapPort() {
        return ldapPort;
    }

    @Override
    public void setLdapPort(String ldapPort) {
        // The port stays text; no numeric parse or range check happens here.
        this.ldapPort = ldapPort;
    }

    @Override
    public String getLdapType() {
        return ldapType;
    }

    @Override
    public void setLdapType(String ldapType) {
        this.ldapType = ldapType;
    }

    @Override
    public String getBaseCtxDN() {
        return baseCtxDN;
    }

    @Override
    public void setBaseCtxDN(String baseCtxDN) {
        this.baseCtxDN = baseCtxDN;
    }

    @Override
    public String getUidAttributeID() {
        return uidAttributeID;
    }

    @Override
    public void setUidAttributeID(String uidAttributeID) {
        this.uidAttributeID = uidAttributeID;
    }

    @Override
    public String getBindDN() {
        return bindDN;
    }

    @Override
    public void setBindDN(String bindDN) {
        this.bindDN = bindDN;
    }

    @Override
    public String getBindCredential() {
        return bindCredential;
    }

    @Override
    public void setBindCredential(String bindCredential) {
        // Stores the value as given, so getBindCredential returns exactly what was set.
        this.bindCredential = bindCredential;
    }

    @Override
    public int getSearchScope() {
        return searchScope;
    }

    @Override
    public void setSearchScope(int searchScope) {
        // Accepts any int. For example, setSearchScope(5) is kept and returned as 5, even though
        // it matches none of the SearchControls scopes.
        this.searchScope = searchScope;
    }

    @Override
    public String getRoleFilter() {
        return roleFilter;
    }

    @Override
    public void setRoleFilter(String roleFilter) {
        this.roleFilter = roleFilter;
    }

    @Override
    public String getRoleAttributeID() {
        return roleAttributeID;
    }

    @Override
    public void setRoleAttributeID(String roleAttributeID) {
        this.roleAttributeID = roleAttributeID;
    }

    @Override
    public boolean isRoleAttributeDN() {
        // Returns the roleAttributeIsDN field under the interface's isRoleAttributeDN name.
        return roleAttributeIsDN;
    }

    @Override
    public void setRoleAttributeIsDN(boolean roleAttributeIsDN) {
        this.roleAttributeIsDN = roleAttributeIsDN;
    }

    @Override
    public String getRoleNameAttributeID() {
        return roleNameAttributeID;
    }

    @Override
    public void setRoleNameAttributeID(String roleNameAttributeID) {
        this.roleNameAttributeID = roleNameAttributeID;
    }

    @Override
    public String getRolesCtxDN() {
        return rolesCtxDN;
    }

    @Override
    public void setRolesCtxDN(String rolesCtxDN) {
        this.rolesCtxDN = rolesCtxDN;
    }

    @Override
    public boolean isRoleRecursion() {
        return roleRecursion;
    }

    @Override
    public void setRoleRecursion(boolean roleRecursion) {
        // False on a new object until set.
        this.roleRecursion = roleRecursion;
    }

    @Override
    public boolean isAllowEmptyPasswords() {
        return allowEmptyPasswords;
    }

    @Override
    public void setAllowEmptyPasswords(boolean allowEmptyPasswords) {
        this.allowEmptyPasswords = allowEmptyPasswords;
    }

    @Override
    public String getAdminRoleString() {
        return adminRoleString;
    }

    @Override
    public void setAdminRoleString(String adminRoleString) {
        this.adminRoleString = adminRoleString;
    }

    @Override
    public String getUsersRoleString() {
        return usersRoleString;
    }

    @Override
    public void setUsersRoleString(String usersRoleString) {
        this.usersRoleString = usersRoleString;
    }

    @Override
    public String getAuditorRoleString() {
        return auditorRoleString;
    }

    @Override
    public void setAuditorRoleString(String auditorRoleString) {
        this.auditorRoleString = auditorRoleString;
    }

    @Override
    public String getLanguageCode() {
        return languageCode;
    }

    @Override
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    @Override
    public String getOnlyActiveUsersFilter() {
        // Returns the field written by setActiveUsersFilter.
        return activeUsersFilter;
    }

    @Override
    public void setActiveUsersFilter(String activeUsersFilter) {
        this.activeUsersFilter = activeUsersFilter;
    }

    @Override
    public String getLastUpdatedTimeAttr() {
        return lastUpdatedTimeAttr;
    }

    @Override
    public void setLastUpdatedTimeAttr(String lastUpdatedTimeAttr) {
        this.lastUpdatedTimeAttr = lastUpdatedTimeAttr;
    }

    @Override
    public String getServiceAdminRoleString() {
        return serviceAdminRoleString;
    }

    @Override
    public void setServiceAdminRoleString(String serviceAdminRoleString) {
        this.serviceAdminRoleString = serviceAdminRoleString;
    }

    @Override
    public String getServiceMaintenanceRoleString() {
        return serviceMaintenanceRoleString;
    }

    @Override
    public void setServiceMaintenanceRoleString(String serviceMaintenanceRoleString) {
        this.serviceMaintenanceRoleString = serviceMaintenanceRoleString;
    }

    @Override
    public String getSecurityAdminRoleString() {
        return securityAdminRoleString;
    }

    @Override
    public void setSecurityAdminRoleString(String securityAdminRoleString) {
        this.securityAdminRoleString = securityAdminRoleString;
    }

    @Override
    public String getAdditionalFilter() {
        return additionalFilter;
    }

    @Override
    public void setAdditionalFilter(String additionalFilter) {
        // Any filter text is kept unchecked; nothing here validates LDAP filter syntax.
        this.additionalFilter = additionalFilter;
    }

    @Override
    public boolean isDNSEnabled() {
        return dnsEnabled;
    }

    @Override
    public void setDNSEnabled(boolean dnsEnabled) {
        // Only stored here; this class does nothing else with the flag.
        this.dnsEnabled = dnsEnabled;
    }

    /**
     * Leaves out the bind credential.
     */
    @Override
    public String toString() {
        // Besides the credential, it also leaves out ldapAddress, ldapPort, roleAttributeID,
        // roleAttributeIsDN, roleNameAttributeID, allowEmptyPasswords, languageCode and all six
        // role strings, so two configs that print the same can still differ.
        return "DirectorySimpleConfig [directoryId=" + directoryId + ", url=" + url + ", ldapType=" + ldapType
                + ", baseCtxDN=" + baseCtxDN + ", bindDN=" + bindDN + ", uidAttributeID=" + uidAttributeID
                + ", searchScope=" + searchScope + ", roleFilter=" + roleFilter + ", rolesCtxDN=" + rolesCtxDN
                + ", roleRecursion=" + roleRecursion + ", activeUsersFilter=" + activeUsersFilter
                + ", lastUpdatedTimeAttr=" + lastUpdatedTimeAttr + ", additionalFilter=" + additionalFilter
                + ", dnsEnabled=" + dnsEnabled + "]";
    }
}
