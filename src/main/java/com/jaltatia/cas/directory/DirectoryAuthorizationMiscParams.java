/*
 * Immutable JSON value. Jackson builds it through the @JsonCreator constructor, matching each JSON
 * key to the parameter with the same @JsonProperty name, and writes it back through the annotated
 * getters under the same keys, so a stored document reads back field for field. A changed setting
 * needs a new object. DirectoryConfig carries the same settings, though it names its role fields
 * adminRoleString and so on.
 */
package com.jaltatia.cas.directory;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Role and search settings of a directory, kept as JSON inside {@link AdditionalAuthParams}.
 * Immutable.
 */
public class DirectoryAuthorizationMiscParams {

    /**
     * All fields are final and set only by the constructor, so a built instance never changes.
     */
    private final String roleFilter;
    private final String rolesCtxDN;
    private final String roleAttributeID;
    private final boolean roleAttributeIsDN;
    private final String roleNameAttributeID;
    private final boolean roleRecursion;
    /**
     * Stored as a primitive, so it is false, never null, when not set.
     */
    private final boolean allowEmptyPasswords;
    private final String adminRole;
    private final String usersRole;
    private final String auditorRole;
    private final String languageCode;
    private final String serviceAdminRole;
    private final String serviceMaintenanceRole;
    private final String securityAdminRole;
    /**
     * A plain int with no range check here. DirectorySimpleConfig uses SearchControls constants
     * for the same setting, with SUBTREE_SCOPE as its default.
     */
    private final int searchScope;

    @JsonCreator
    public DirectoryAuthorizationMiscParams(@JsonProperty("roleFilter") String roleFilter,
            @JsonProperty("rolesCtxDN") String rolesCtxDN,
            @JsonProperty("roleAttributeID") String roleAttributeID,
            @JsonProperty("roleAttributeIsDN") boolean roleAttributeIsDN,
            @JsonProperty("roleNameAttributeID") String roleNameAttributeID,
            @JsonProperty("roleRecursion") boolean roleRecursion,
            @JsonProperty("allowEmptyPasswords") boolean allowEmptyPasswords,
            @JsonProperty("adminRole") String adminRole,
            @JsonProperty("usersRole") String usersRole,
            @JsonProperty("auditorRole") String auditorRole,
            @JsonProperty("languageCode") String languageCode,
            @JsonProperty("serviceAdminRole") String serviceAdminRole,
            @JsonProperty("serviceMaintenanceRole") String serviceMaintenanceRole,
            @JsonProperty("securityAdminRole") String securityAdminRole,
            @JsonProperty("searchScope") int searchScope) {
        this.roleFilter = roleFilter;
        this.rolesCtxDN = rolesCtxDN;
        this.roleAttributeID = roleAttributeID;
        this.roleAttributeIsDN = roleAttributeIsDN;
        this.roleNameAttributeID = roleNameAttributeID;
        this.roleRecursion = roleRecursion;
        this.allowEmptyPasswords = allowEmptyPasswords;
        this.adminRole = adminRole;
        this.usersRole = usersRole;
        this.auditorRole = auditorRole;
        this.languageCode = languageCode;
        this.serviceAdminRole = serviceAdminRole;
        this.serviceMaintenanceRole = serviceMaintenanceRole;
        this.securityAdminRole = securityAdminRole;
        this.searchScope = searchScope;
    }

    @JsonProperty("roleFilter")
    public String getRoleFilter() {
        return roleFilter;
    }

    @JsonProperty("rolesCtxDN")
    public String getRolesCtxDN() {
        return rolesCtxDN;
    }

    @JsonProperty("roleAttributeID")
    public String getRoleAttributeID() {
        return roleAttributeID;
    }

    /**
     * The annotation pins the key to roleAttributeIsDN, whatever the getter is called.
     */
    @JsonProperty("roleAttributeIsDN")
    public boolean isRoleAttributeIsDN() {
        return roleAttributeIsDN;
    }

    @JsonProperty("roleNameAttributeID")
    public String getRoleNameAttributeID() {
        return roleNameAttributeID;
    }

    @JsonProperty("roleRecursion")
    public boolean isRoleRecursion() {
        return roleRecursion;
    }

    @JsonProperty("allowEmptyPasswords")
    public boolean isAllowEmptyPasswords() {
        return allowEmptyPasswords;
    }

    @JsonProperty("adminRole")
    public String getAdminRole() {
        return adminRole;
    }

    @JsonProperty("usersRole")
    public String getUsersRole() {
        return usersRole;
    }

    @JsonProperty("auditorRole")
    public String getAuditorRole() {
        return auditorRole;
    }

    @JsonProperty("languageCode")
    public String getLanguageCode() {
        return languageCode;
    }

    @JsonProperty("serviceAdminRole")
    public String getServiceAdminRole() {
        return serviceAdminRole;
    }

    @JsonProperty("serviceMaintenanceRole")
    public String getServiceMaintenanceRole() {
        return serviceMaintenanceRole;
    }

    @JsonProperty("securityAdminRole")
    public String getSecurityAdminRole() {
        return securityAdminRole;
    }

    @JsonProperty("searchScope")
    public int getSearchScope() {
        return searchScope;
    }

    /**
     * Prints every field, none of which holds a credential.
     */
    @Override
    public String toString() {
        return "DirectoryAuthorizationMiscParams [roleFilter=" + roleFilter + ", rolesCtxDN=" + rolesCtxDN
                + ", roleAttributeID=" + roleAttributeID + ", roleAttributeIsDN=" + roleAttributeIsDN
                + ", roleNameAttributeID=" + roleNameAttributeID + ", roleRecursion=" + roleRecursion
                + ", allowEmptyPasswords=" + allowEmptyPasswords + ", adminRole=" + adminRole
                + ", usersRole=" + usersRole + ", auditorRole=" + auditorRole + ", languageCode=" + languageCode
                + ", serviceAdminRole=" + serviceAdminRole + ", serviceMaintenanceRole=" + serviceMaintenanceRole
                + ", securityAdminRole=" + securityAdminRole + ", searchScope=" + searchScope + "]";
    }
}
