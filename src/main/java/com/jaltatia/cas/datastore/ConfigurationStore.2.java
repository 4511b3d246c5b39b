package com.jaltatia.cas.datastore;

import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttributeMappingsDataStoreImpl;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.ContentStore;
import com.jaltatia.cas.common.UserSyncForceUpdateStates;
import com.jaltatia.cas.common.UserSyncStatus;
import com.jaltatia.cas.common.security.CASHostnameVerifier;
import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.directory.DirectorySimpleConfig;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.exception.SecurityServiceException;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CassandraRow;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.RowCache;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;

// Stores and retrieves system configuration, directory (LDAP) settings and user
// synchronisation state backed by Cassandra.
public class ConfigurationStore extends AbstractCassandraDataStoreBase implements ConfigurationProvider,
        LdapConfigurationProvider {
    private static final Logger LOGGER = LoggerManager.getLogger(ConfigurationStore.class.getName());

    /**
     * Evaluated once when the class loads, not on each read, so the default is one hour (3,600,000
     * ms) before load time. A store read hours later still returns that same instant.
     */
    public static final long DEFAULT_USERSYNC_START_DATE = System.currentTimeMillis() - (60 * 60 * 1000); // one hour

    private final CassandraPreparedStatement getLDAPGrpAutoAssigncount;

    private final LdapAttributeMappingsDataStore ldapAttrMappingStore;
    private final CassandraPreparedStatement getClientCertVerifyConfig;
    private final CassandraPreparedStatement insertClientCertVerifyConfig;

    private final CassandraPreparedStatement getClientCertificateConfigByServiceName;
    private final SecurityServiceAdapter securityServiceAdapter;

    private final CassandraPreparedStatement updateSecurityKeyValues;

    private final CassandraPreparedStatement updateClusterSeedNodeValue;

    private final CassandraPreparedStatement updateClusterIPPasswordValue;

    private final HostnameVerifier hostnameVerifier;

    private final CassandraRow cassandraRow;

    ConfigurationStore(SessionFactory sessionFactory, LdapAttributeMappingsDataStore ldapAttrMappingStore,
                       boolean cache) {
        super(sessionFactory);

        // With no mapping store given, one is built around this instance before the fields below
        // are assigned. It must not rely on those fields during its own construction.
        this.ldapAttrMappingStore = ldapAttrMappingStore != null ? ldapAttrMappingStore :
                new LdapAttributeMappingsDataStoreImpl(sessionFactory, this);
        // Takes a list of service names for the IN clause, so several policies can be fetched in
        // one query.
        this.getClientCertVerifyConfig = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.select().from("CAS_Common_Data", "client_certificate_verification_config")
                        .where(QueryBuilder.in("service_name", QueryBuilder.bindMarker())));
        this.insertClientCertVerifyConfig = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.insertInto("CAS_Common_Data", "client_certificate_verification_config")
                        .value("service_name", QueryBuilder.bindMarker())
                        .value("policy", QueryBuilder.bindMarker()));

        // Single service lookup limited to one row.
        this.getClientCertificateConfigByServiceName = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.select().from("CAS_Common_Data", "client_certificate_verification_config")
                        .where(QueryBuilder.eq("service_name", QueryBuilder.bindMarker())).limit(1));

        // All three key columns change in one statement on the fixed system row, so they are
        // written together.
        this.updateSecurityKeyValues = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.update("CAS_Common_Data", "system_configuration")
                        .where(QueryBuilder.eq("systemId", "JaltatiaMsg-1"))
                        .with(QueryBuilder.set("globalSymmKeyOne", QueryBuilder.bindMarker()))
                        .and(QueryBuilder.set("globalSymmKeyTwo", QueryBuilder.bindMarker()))
                        .and(QueryBuilder.set("globalMasterKey", QueryBuilder.bindMarker())));

        this.updateClusterSeedNodeValue = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.update("CAS_Common_Data", "system_configuration")
                        .where(QueryBuilder.eq("systemId", "JaltatiaMsg-1"))
                        .with(QueryBuilder.set("clusterSeedNode", QueryBuilder.bindMarker())));

        this.updateClusterIPPasswordValue = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.update("CAS_Common_Data", "system_configuration")
                        .where(QueryBuilder.eq("systemId", "JaltatiaMsg-1"))
                        .with(QueryBuilder.set("clusterVirtualIPPasswd", QueryBuilder.bindMarker())));

        // Like the default mapping store, the verifier's configuration receives this instance
        // before securityServiceAdapter and cassandraRow are assigned.
        this.hostnameVerifier = new CASHostnameVerifier(new HostnameVerifierConfigurationImpl(this));

        this.securityServiceAdapter = new SecurityServiceAdapter();

        if (cache) {
            // The cached row is the whole system configuration row. Its refresh period comes from
            // a system property, falling back to 60. Without caching the field stays null.
            this.cassandraRow = new RowCache(QueryBuilder.select().all()
                    .from("CAS_Common_Data", "system_configuration")
                    .where(QueryBuilder.eq("systemId", "JaltatiaMsg-1")),
                    LOGGER, "ConfigurationStore-cache", Long.getLong("com.jaltatia.cas.datastore.ConfigurationStore.cacheRefresh", 60),
                    sessionFactory);
        } else {
            this.cassandraRow = null;
        }

        // Has no where clause and is limited to one row, so it returns at most one company_id from
        // the whole table.
        this.getLDAPGrpAutoAssigncount = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.select("company_id")
                        .from("acs", "spaces_ldapgrp_autoassign")
                        .limit(1));
    }

    public ConfigurationStore(boolean cache) {
        // Builds its own session factory. Caching is chosen by the caller.
        this(new SessionFactory(), null, cache);
    }

    public ConfigurationStore(SessionFactory sessionFactory) {
        // The mapping store is created internally and caching is off.
        this(sessionFactory, null, false);
    }

    public ConfigurationStore() {
        this(new SessionFactory());
    }

    public LdapAttributeMappingsDataStore getLdapAttrMappingStore() {
        return ldapAttrMappingStore;
    }

    public int getUserSyncAuditInterval() throws CommonDataStoreException {
        return getIntColumn("userSyncAuditInterval", 24);
    }

    /**
     * Sets the user sync audit interval value where interval is in hours.
     * <p>
     * NOTE: Setting this value to a new value does NOT change the currently scheduled startdate.
     * Will need to set this via {@link #setUserSyncStartDate(long)}
     *
     * @param hour - time interval in hours.
     * @throws CommonDataStoreException
     */
    public void setUserSyncAuditInterval(int hour) throws CommonDataStoreException {
        insertSystemConfigRow("userSyncAuditInterval", hour);
    }

    /**
     * Set user sync start date to a date that represents time in number of milliseconds
     * since January 1 1970 (aka millisconds since epoch).
     *
     * @param dateMs date represented in milliseconds past epoch
     * @throws CommonDataStoreException
     */
    public void setUserSyncStartDate(long dateMs) throws CommonDataStoreException {
        insertSystemConfigRow("userSyncStartDate", dateMs);
    }

    /**
     * Return user sync start date as a date that represents time in number of milliseconds
     * since January 1 1970 (aka millisconds since epoch).
     *
     * @return long representing milliseconds past epoch, or DEFAULT_USERSYNC_START_DATE if not set
     * @throws CommonDataStoreException
     */
    public long getUserSyncStartDate() throws CommonDataStoreException {
        return getLongColumn("userSyncStartDate", DEFAULT_USERSYNC_START_DATE);
    }

    /**
     * Set the time of when the UserLastSyncStatus occurred.
     *
     * @param dateMs date represented in milliseconds past epoch
     * @throws CommonDataStoreException
     */
    protected void setUserSyncStatusTime(long dateMs) throws CommonDataStoreException {
        insertSystemConfigRow("usersyncstatustime", dateMs);
    }

    /**
     * Return time userLastSyncTime status data was recorded as a date that represents time in
     * number of milliseconds since January 1 1970 (aka millisconds since epoch).
     *
     * @return long representing milliseconds past epoch, or 0 if not set
     * @throws CommonDataStoreException
     */
    public long getUserSyncStatusTime() throws CommonDataStoreException {
        return getLongColumn("usersyncstatustime", 0);
    }

    /*
     * Public API for storing the last LDAP User Sync execution status.
     */
    public void setUserLastSyncStatus(UserSyncStatus status) throws CommonDataStoreException {
        // The status is written before its timestamp, and the timestamp is always the current time
        // rather than one supplied by the caller.
        insertSystemConfigRow("userlastsyncstatus", status.name());

        setUserSyncStatusTime(System.currentTimeMillis());
    }

    public String getUserLastSyncStatus() throws CommonDataStoreException {
        return getStringColumn("userlastsyncstatus", UserSyncStatus.UNKNOWN.name());
    }

    public int getUserSyncChunkSize() throws CommonDataStoreException {
        return getIntColumn("userSyncChunkSize", 250);
    }

    public int getUserSyncSleepInterval() throws CommonDataStoreException {
        return getIntColumn("userSyncSleepInterval", 1);
    }

    public String getContentStoreContainerName() throws CommonDataStoreException {
        return getStringColumn("contentStoreContainerName", "content_store_container");
    }

    public ContentStore.ContentStoreType getDefaultMediaStorageType() throws CommonDataStoreException {
        // A stored name that does not match a ContentStoreType constant makes valueOf throw
        // IllegalArgumentException.
        return ContentStore.ContentStoreType.valueOf(
                getStringColumn("defaultMediaStorageType", ContentStore.ContentStoreType.filesystem.toString()));
    }

    /**
     * An absent column means no forced sync is pending. A stored name that is not a constant of
     * the enum makes valueOf throw IllegalArgumentException.
     */
    public UserSyncForceUpdateStates isForcedUserSyncPending() throws CommonDataStoreException {
        String result = getStringColumn("userSyncForceUpdate", null);

        if (result != null) {
            return UserSyncForceUpdateStates.valueOf(result);
        } else {
            return UserSyncForceUpdateStates.USER_SYNC_DONE;
        }
    }

    /**
     * USER_SYNC_DONE is never stored. Clearing the column makes isForcedUserSyncPending read null
     * and report USER_SYNC_DONE again.
     */
    public void setForcedUserSyncPending(UserSyncForceUpdateStates value) throws CommonDataStoreException {
        if (value != UserSyncForceUpdateStates.USER_SYNC_DONE) {
            insertSystemConfigRow("userSyncForceUpdate", value.toString());
        } else {
            deleteSystemConfigColumn("userSyncForceUpdate");
        }
    }

    /**
     * All system settings live in one row keyed by the fixed systemId. These helpers pin the table
     * and row and add only the column and its default.
     */
    private String getStringColumn(String column, String defaultValue) throws CommonDataStoreException {
        return getStringColumn("CAS_Common_Data", "system_configuration",
                "systemId", "JaltatiaMsg-1", column, defaultValue);
    }

    private int getIntColumn(String column, int defaultValue) throws CommonDataStoreException {
        return getIntColumn("CAS_Common_Data", "system_configuration",
                "systemId", "JaltatiaMsg-1", column, defaultValue);
    }

    private long getLongColumn(String column, long defaultValue) throws CommonDataStoreException {
        return getLongColumn("CAS_Common_Data", "system_configuration",
                "systemId", "JaltatiaMsg-1", column, defaultValue);
    }

    private Boolean getBooleanColumn(String column, boolean defaultValue) throws CommonDataStoreException {
        return getBooleanColumn("CAS_Common_Data", "system_configuration",
                "systemId", "JaltatiaMsg-1", column, Boolean.valueOf(defaultValue));
    }

    /**
     * A Cassandra insert is an upsert: only systemId and the named column are written, and the
     * other columns of the configuration row are left as they are.
     */
    public void insertSystemConfigRow(String col, Object val) throws CommonDataStoreException {
        String[] cols = {"systemId", col};
        Object[] vals = {"JaltatiaMsg-1", val};

        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "system_configuration")
                .values(cols, vals));
    }

    /**
     * Removes only the named column from the single configuration row; the row and its other
     * columns remain.
     */
    public void deleteSystemConfigColumn(String col) throws CommonDataStoreException {
        String[] cols = {col};

        executeBase(QueryBuilder.delete(cols)
                .from("CAS_Common_Data", "system_configuration")
                .where(QueryBuilder.eq("systemId", "JaltatiaMsg-1")));
    }

    /**
     * Splits on every comma without trimming. "en,fr" gives [en, fr], "en,,fr" keeps an empty
     * entry, and a value with no comma gives a single-element list.
     */
    public List<String> getSupportedLanguages() throws CommonDataStoreException {
        String langString = getStringColumn("supportedLanguages", "en,zh,de,fr,ko,it,ru,ja,es,pt");
        List<String> langList = new ArrayList<>();

        while (langString.contains(",")) {
            int index = langString.indexOf(",");
            langList.add(langString.substring(0, index));
            langString = langString.substring(index + 1);
        }
        langList.add(langString);
        return langList;
    }

    public String getDefaultLanguage() throws CommonDataStoreException {
        return getStringColumn("defaultLanguage", "en");
    }

    /**
     * Reads the same column through the full signature; unboxing a null result would throw
     * NullPointerException.
     */
    public boolean isSmgrLdapDataUpdated() throws CommonDataStoreException {
        return getBooleanColumn("CAS_Common_Data", "system_configuration",
                "systemId", "JaltatiaMsg-1", "smgrLdapDataUpdated", Boolean.valueOf(false));
    }

    public void setSmgrLdapDataUpdated(boolean dataIsUpdated) throws CommonDataStoreException {
        insertSystemConfigRow("smgrLdapDataUpdated", dataIsUpdated);
    }

    @Override
    public DirectoryConfig getDirectoryConfig() throws CommonDataStoreException {
        DirectoryConfig dirConfigFromDB = null;

        // This column list must cover every column read in buildDirectoryConfig, including
        // isdnsenabled, because withDNS is true here.
        Row row = executeBase(QueryBuilder.select("ldapUrl", "baseCtxDN", "uidAttrID", "searchScope", "bindDN",
                "bindCredential", "roleFilter", "rolesCtxDN", "roleAttrID", "roleAttrIsDN", "roleNameAttrID", "roleRecursion",
                "allowEmptyPasswords", "adminRole", "usersRole", "auditorRole", "language",
                "activeUsersFilter", "lastUpdatedTimeAttr", "serviceAdminRole", "serviceMaintenanceRole",
                "securityAdminRole", "additionalfilter", "isdnsenabled")
                .from("CAS_Common_Data", "ldap_configuration")
                .where(QueryBuilder.eq("systemId", "JaltatiaMsg-1"))).one();
        if (row != null) {
            // When no row exists this logs and returns null, so callers have to handle a null
            // config.
            dirConfigFromDB = buildDirectoryConfig(row, ldapAttrMappingStore.getSelectedDirectory(), true);
        } else {
            LOGGER.error("No LDAP directory configuration available");
        }

        return dirConfigFromDB;
    }

    public DirectoryConfig getDirectoryConfigWithoutDns() throws CommonDataStoreException {
        DirectoryConfig dirConfigFromDB = null;

        // Same as getDirectoryConfig but without isdnsenabled. Passing false below keeps
        // buildDirectoryConfig from reading the column this query does not select.
        Row row = executeBase(QueryBuilder.select("ldapUrl", "baseCtxDN", "uidAttrID", "searchScope", "bindDN",
                "bindCredential", "roleFilter", "rolesCtxDN", "roleAttrID", "roleAttrIsDN", "roleNameAttrID", "roleRecursion",
                "allowEmptyPasswords", "adminRole", "usersRole", "auditorRole", "language",
                "activeUsersFilter", "lastUpdatedTimeAttr", "serviceAdminRole", "serviceMaintenanceRole",
                "securityAdminRole", "additionalfilter")
                .from("CAS_Common_Data", "ldap_configuration")
                .where(QueryBuilder.eq("systemId", "JaltatiaMsg-1"))).one();
        if (row != null) {
            dirConfigFromDB = buildDirectoryConfig(row, ldapAttrMappingStore.getSelectedDirectory(), false);
        } else {
            LOGGER.error("No LDAP directory configuration available");
        }

        return dirConfigFromDB;
    }

    /*
     * Saves the directory settings held in cfg to the LDAP configuration table,
     * encrypting the bind credential first.
     *
     * @param cfg contains settings to save
     */
    public void saveDirectoryConfig(DirectoryConfig cfg) throws CommonDataStoreException {
        LOGGER.logBuilderInfo("setDirectoryConfig: " + cfg.getUrl());
        // Columns and values are matched by position. Any column added, removed or moved here
        // needs the same change in vals below.
        String[] cols = {"systemId",
                "ldapUrl",
                "baseCtxDN",
                "bindDN",
                "bindCredential",
                "searchScope",
                "uidAttrID",
                "roleFilter",
                "roleAttrID",
                "roleAttrIsDN",
                "roleNameAttrID",
                "rolesCtxDN",
                "roleRecursion",
                "allowEmptyPasswords",
                "adminRole",
                "usersRole",
                "auditorRole",
                "language",
                "activeUsersFilter",
                "lastUpdatedTimeAttr",
                "serviceAdminRole",
                "serviceMaintenanceRole",
                "securityAdminRole",
                "additionalfilter",
                "isdnsenabled"
        };

        try {
            // roleRecursion is written as 1 or 0 rather than a boolean; buildDirectoryConfig reads
            // any nonzero value back as true. If encryption of the bind credential throws, nothing
            // is written.
            Object[] vals = {"JaltatiaMsg-1",
                    cfg.getUrl(),
                    cfg.getBaseCtxDN(),
                    cfg.getBindDN(),
                    securityServiceAdapter.kruptos(cfg.getBindCredential()),
                    cfg.getSearchScope(),
                    cfg.getUidAttributeID(),
                    cfg.getRoleFilter(),
                    cfg.getRoleAttributeID(),
                    cfg.isRoleAttributeDN(),
                    cfg.getRoleNameAttributeID(),
                    cfg.getRolesCtxDN(),
                    cfg.isRoleRecursion() ? 1 : 0,
                    cfg.isAllowEmptyPasswords(),
                    cfg.getAdminRoleString(),
                    cfg.getUsersRoleString(),
                    cfg.getAuditorRoleString(),
                    cfg.getLanguageCode(),
                    cfg.getOnlyActiveUsersFilter(),
                    cfg.getLastUpdatedTimeAttr(),
                    cfg.getServiceAdminRoleString(),
                    cfg.getServiceMaintenanceRoleString(),
                    cfg.getSecurityAdminRoleString(),
                    cfg.getAdditionalFilter(),
                    cfg.isDNSEnabled()
            };

            executeBase(QueryBuilder.insertInto("CAS_Common_Data", "ldap_configuration")
                    .values(cols, vals));
        } catch (SecurityServiceException e) {
            LOGGER.logBuilderError("Ldap Configuration not saved as Encryption failed");
            // The encryption failure is rethrown wrapped, so callers see only the datastore
            // exception type.
            throw new CommonDataStoreException(e.getMessage(), e);
        }
    }

    /**
     * Requires non-empty ldapUrl, uidAttrID and directoryType, otherwise it throws. baseCtxDN and
     * every other column may be empty or absent.
     */
    private DirectoryConfig buildDirectoryConfig(Row row, String directoryType, boolean withDNS) throws CommonDataStoreException {
        String ldapUrl = getStringColumnValue(row, "ldapUrl");
        String baseDN = getStringColumnValue(row, "baseCtxDN");
        String uidAttributeID = getStringColumnValue(row, "uidAttrID");

        if (!CommonUtils.isAnyStringsNullOrEmpty(ldapUrl, uidAttributeID, directoryType)) {
            DirectoryConfig dirConfigFromDB = new DirectorySimpleConfig();
            dirConfigFromDB.setDirectoryId(directoryType);
            dirConfigFromDB.setUrl(ldapUrl);

            String fqdn = "";
            String port = "";
            if (!CommonUtils.isStringNullOrEmpty(ldapUrl)) {
                String tempUrl = ldapUrl.substring(ldapUrl.indexOf("//") + "//".length());
                String[] urlParts = tempUrl.split(":");
                if (urlParts.length == 2) {
                    fqdn = urlParts[0];
                    port = urlParts[1];
                }
            }
            dirConfigFromDB.setLdapAddress(fqdn);
            dirConfigFromDB.setLdapPort(port);
            dirConfigFromDB.setBaseCtxDN(baseDN);
            dirConfigFromDB.setUidAttributeID(uidAttributeID);

            dirConfigFromDB.setBindDN(getStringColumnValue(row, "bindDN"));
            // If decryption fails, the stored value is used as it is instead of failing the whole
            // read.
            try {
                dirConfigFromDB.setBindCredential(securityServiceAdapter.apoKruptos(getStringColumnValue(row, "bindCredential")));
            } catch (SecurityServiceException e) {
                LOGGER.logBuilderError("Decryption of bind credential failed, hence setting the value to original");
                dirConfigFromDB.setBindCredential(getStringColumnValue(row, "bindCredential"));
            }

            // The new config object's own search scope is the fallback when the row has no value.
            dirConfigFromDB.setSearchScope(getIntRowWithDefault(row, "searchScope", dirConfigFromDB.getSearchScope()));

            dirConfigFromDB.setRoleFilter(getStringColumnValue(row, "roleFilter"));
            dirConfigFromDB.setRoleAttributeID(getStringColumnValue(row, "roleAttrID"));
            dirConfigFromDB.setRoleAttributeIsDN(getBooleanColumnValue(row, "roleAttrIsDN"));
            dirConfigFromDB.setRoleNameAttributeID(getStringColumnValue(row, "roleNameAttrID"));
            dirConfigFromDB.setRolesCtxDN(getStringColumnValue(row, "rolesCtxDN"));
            // Role recursion is stored as an int. The object's current flag, turned into 1 or 0,
            // is the fallback, and any nonzero stored value means true.
            int roleRecursionDefault = dirConfigFromDB.isRoleRecursion() ? 1 : 0;
            int intValueFromDB = getIntRowWithDefault(row, "roleRecursion", roleRecursionDefault);
            dirConfigFromDB.setRoleRecursion(intValueFromDB != 0);

            dirConfigFromDB.setAllowEmptyPasswords(getBooleanColumnValue(row, "allowEmptyPasswords"));
            dirConfigFromDB.setAdminRoleString(getStringColumnValue(row, "adminRole"));
            dirConfigFromDB.setUsersRoleString(getStringColumnValue(row, "usersRole"));
            dirConfigFromDB.setAuditorRoleString(getStringColumnValue(row, "auditorRole"));
            dirConfigFromDB.setLanguageCode(getStringColumnValue(row, "language"));
            dirConfigFromDB.setActiveUsersFilter(getStringColumnValue(row, "activeUsersFilter"));
            dirConfigFromDB.setLastUpdatedTimeAttr(getStringColumnValue(row, "lastUpdatedTimeAttr"));
            dirConfigFromDB.setServiceAdminRoleString(getStringColumnValue(row, "serviceAdminRole"));
            dirConfigFromDB.setServiceMaintenanceRoleString(getStringColumnValue(row, "serviceMaintenanceRole"));
            dirConfigFromDB.setSecurityAdminRoleString(getStringColumnValue(row, "securityAdminRole"));
            dirConfigFromDB.setAdditionalFilter(getStringColumnValue(row, "additionalfilter"));

            // Without DNS the flag keeps whatever DirectorySimpleConfig starts with, because that
            // column was not selected.
            if (withDNS) {
                dirConfigFromDB.setDNSEnabled(getBooleanColumnValue(row, "isdnsenabled"));
            }
            return dirConfigFromDB;
        } else {
            throw new CommonDataStoreException("Unrecognized or absent directory type:" + directoryType);
        }
    }

}
