/*
 * Getter and setter contract for one directory's connection, search and role settings.
 * DirectorySimpleConfig implements it with plain fields, and its copy constructor reads every
 * getter. Not every pair shares one name, so code that maps properties by name must handle the
 * exceptions noted below.
 */
package com.jaltatia.cas.directory;

/**
 * Settings for reaching one LDAP directory and reading roles from it. The bind credential is held
 * in plain text; it is encrypted only when stored.
 */
public interface DirectoryConfig {

    String getDirectoryId();

    void setDirectoryId(String directoryId);

    String getUrl();

    void setUrl(String url);

    String getLdapAddress();

    void setLdapAddress(String ldapAddress);

    /**
     * The port is text, and nothing in the contract ties the url to the address and port; each is
     * set on its own.
     */
    String getLdapPort();

    void setLdapPort(String ldapPort);

    String getLdapType();

    void setLdapType(String ldapType);

    String getBaseCtxDN();

    void setBaseCtxDN(String baseCtxDN);

    String getUidAttributeID();

    void setUidAttributeID(String uidAttributeID);

    String getBindDN();

    void setBindDN(String bindDN);

    String getBindCredential();

    void setBindCredential(String bindCredential);

    /**
     * An int scope; DirectorySimpleConfig defaults it to SearchControls.SUBTREE_SCOPE.
     */
    int getSearchScope();

    void setSearchScope(int searchScope);

    String getRoleFilter();

    void setRoleFilter(String roleFilter);

    String getRoleAttributeID();

    void setRoleAttributeID(String roleAttributeID);

    /**
     * Pairs with setRoleAttributeIsDN, not with a setRoleAttributeDN.
     */
    boolean isRoleAttributeDN();

    void setRoleAttributeIsDN(boolean roleAttributeIsDN);

    String getRoleNameAttributeID();

    void setRoleNameAttributeID(String roleNameAttributeID);

    String getRolesCtxDN();

    void setRolesCtxDN(String rolesCtxDN);

    boolean isRoleRecursion();

    void setRoleRecursion(boolean roleRecursion);

    boolean isAllowEmptyPasswords();

    void setAllowEmptyPasswords(boolean allowEmptyPasswords);

    /**
     * Role names here carry a String suffix, while DirectoryAuthorizationMiscParams stores the
     * same settings as adminRole, usersRole, auditorRole and the service and security roles.
     */
    String getAdminRoleString();

    void setAdminRoleString(String adminRoleString);

    String getUsersRoleString();

    void setUsersRoleString(String usersRoleString);

    String getAuditorRoleString();

    void setAuditorRoleString(String auditorRoleString);

    String getLanguageCode();

    void setLanguageCode(String languageCode);

    /**
     * Pairs with setActiveUsersFilter: the getter adds Only, the setter does not.
     */
    String getOnlyActiveUsersFilter();

    void setActiveUsersFilter(String activeUsersFilter);

    String getLastUpdatedTimeAttr();

    void setLastUpdatedTimeAttr(String lastUpdatedTimeAttr);

    String getServiceAdminRoleString();

    void setServiceAdminRoleString(String serviceAdminRoleString);

    String getServiceMaintenanceRoleString();

    void setServiceMaintenanceRoleString(String serviceMaintenanceRoleString);

    String getSecurityAdminRoleString();

    void setSecurityAdminRoleString(String securityAdminRoleString);

    String getAdditionalFilter();

    void setAdditionalFilter(String additionalFilter);

    boolean isDNSEnabled();

    void setDNSEnabled(boolean dnsEnabled);
}
