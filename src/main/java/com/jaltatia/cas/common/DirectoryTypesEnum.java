package com.jaltatia.cas.common;

/**
 * Directory server types. toString() gives the text stored in Cassandra (server_type, dirType and
 * the server_id of the default mappings), so the values must not change.
 */
public enum DirectoryTypesEnum {
    ACTIVEDIRECTORY_2008("ActiveDirectory_2008"),
    ACTIVEDIRECTORY_2012("ActiveDirectory_2012"),
    ACTIVEDIRECTORY_2016("ActiveDirectory_2016"),
    ACTIVEDIRECTORY_2019("ActiveDirectory_2019"),
    LDS_2008("LDS_2008"),
    LDS_2012("LDS_2012"),
    OPENLDAP("OpenLDAP"),
    NOVELL("Novell"),
    DOMINO("Domino"),
    ORACLEDIRECTORYSERVER("OracleDirectoryServer"),
    AZURE_AD("AzureAD");

    private final String value;

    DirectoryTypesEnum(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * True for the Active Directory types (2008 to 2019), case ignored. LDS and Azure AD are not
     * counted.
     */
    public static boolean isActiveDirectoryType(String dirType) {
        return ACTIVEDIRECTORY_2008.value.equalsIgnoreCase(dirType)
                || ACTIVEDIRECTORY_2012.value.equalsIgnoreCase(dirType)
                || ACTIVEDIRECTORY_2016.value.equalsIgnoreCase(dirType)
                || ACTIVEDIRECTORY_2019.value.equalsIgnoreCase(dirType);
    }
}
