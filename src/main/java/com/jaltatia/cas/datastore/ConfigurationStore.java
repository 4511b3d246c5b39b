/*
 * Stores shared configuration in the CAS_Common_Data Cassandra keyspace. System-wide settings sit
 * in one system_configuration row under a fixed systemId, LDAP settings in a matching
 * ldap_configuration row, and each directory in a server_configuration row keyed by server_id,
 * with child base DNs in ldap_additional_domains. The tables for license, logger, login history,
 * certificate notice and client-certificate policy follow the same pattern. Getters pass a column
 * name and a fallback value to base-class readers, and writes use CQL INSERT or UPDATE, which
 * upsert only the columns they name. The static factories return UpgradeStep chains in which each
 * step's resulting version is the next step's starting version, linked through suffixed
 * intermediate versions. Several factories read live rows while they are built and emit one step
 * per row.
 */
package com.jaltatia.cas.datastore;

import com.datastax.driver.core.DataType;
import com.datastax.driver.core.RegularStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;
import com.fasterxml.jackson.core.type.TypeReference;
import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttributeMappingsDataStoreImpl;
import com.jaltatia.cas.common.ClientCertificateConfig;
import com.jaltatia.cas.common.ClientCertificateInterfaces;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.ContentStore;
import com.jaltatia.cas.common.DeploymentType;
import com.jaltatia.cas.common.DirectoryTypesEnum;
import com.jaltatia.cas.common.LogScheduleSettings;
import com.jaltatia.cas.common.LoggerConstants;
import com.jaltatia.cas.common.LoggerInfo;
import com.jaltatia.cas.common.SystemCommandException;
import com.jaltatia.cas.common.SystemUtils;
import com.jaltatia.cas.common.TenantInfo;
import com.jaltatia.cas.common.UserSyncForceUpdateStates;
import com.jaltatia.cas.common.UserSyncStatus;
import com.jaltatia.cas.common.security.CASHostnameVerifier;
import com.jaltatia.cas.directory.AdditionalAuthParams;
import com.jaltatia.cas.directory.AdditionalBaseContextConfig;
import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.directory.DirectorySimpleConfig;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.directory.search.multisource.MultiSourceConfiguration;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.data.KeyHolder;
import com.jaltatia.cas.security.exception.SecurityServiceException;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CassandraRow;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.JsonObjectConverter;
import com.jaltatia.cas.stores.cassandra.RowCache;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.Upgrade;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.jaltatia.cas.upgrade.step.AddColumnNoRollbackUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddColumnUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddIndexUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.DefaultSystemUUIDUpgradeStep;
import com.jaltatia.cas.upgrade.step.DropColumnStep;
import com.jaltatia.cas.upgrade.step.DropTableStep;
import com.jaltatia.cas.upgrade.step.InsertInitialValuesUpgradeStep;
import com.jaltatia.cas.upgrade.step.InsertValueUpgradeStep;
import com.jaltatia.cas.upgrade.step.NoOpUpgradeStep;
import com.jaltatia.cas.upgrade.step.TruncateTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import org.apache.commons.lang3.ArrayUtils;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.net.ssl.HostnameVerifier;

// Stores and retrieves system configuration, directory (LDAP) settings and user
// synchronisation state backed by Cassandra.

/**
 * Reads and writes shared configuration in the CAS_Common_Data Cassandra keyspace: tenant, logger,
 * license and system settings. System-wide rows are keyed by systemId "JaltatiaMsg-1". Each setter
 * issues one insert, which acts as an upsert on the columns it lists and leaves the row's other
 * columns as they were.
 */


/**
 * ConfigurationStore - Relies on the Configuration Cassandra table to provide consistent storage of system
 * configuration information.
 *
 *  Keyspace: CAS_Common_Data
 *
 * system_configuration table {
 *   systemId;                        primary key (text)
 *   // SMGR Exchange user name       (text)
 *   exchangeUserName;
 *   // SMGR Exchange user password   (text)
 *   exchangeDelegatePassword;
 *   // SMGR Exchange domain name     (text)
 *   exchangeDomainName;
 *   // drs poll duration             (long)
 *   drsPollDuration;
 *   // User Management Manager's admin's password 			(String)
 *   systemManagerAdminPasswordUpm;
 *   // Notification Service Config (WebSocket scheme,HTTP Scheme,Host,Port
 *   notificationFrontendSchemeWebsocket;  (text)
 *   notificationFrontendSchemeHTTP;       (text)
 *   notificationFrontendHost;             (text)
 *   notificationFrontendPort;             (int)
 * }
 */

/**
 * Reads and writes configuration in the CAS_Common_Data keyspace. Instance methods mostly use the
 * single "JaltatiaMsg-1" row keyed by systemId. The static methods build chains of upgrade steps,
 * where each step's resulting version must equal the next step's starting version.
 */

/**
 * Reads and writes system, LDAP and additional base context configuration in the CAS_Common_Data
 * keyspace. System settings live in one row keyed by systemId "JaltatiaMsg-1". The static methods
 * build the schema upgrade steps these columns need.
 */

/**
 * Settings live in CAS_Common_Data: system-wide values sit in system_configuration, where the
 * explicit reads use the row keyed systemId "JaltatiaMsg-1", and per-server values sit in
 * server_configuration, keyed by server_id. The static methods build upgrade steps that add the
 * columns these accessors read and write.
 */


@SuppressWarnings("squid:MaximumInheritanceDepth")
public class ConfigurationStore extends AbstractCassandraDataStoreBase implements ConfigurationProvider, LdapConfigurationProvider {

    private static final Logger LOGGER = LoggerManager.getLogger(ConfigurationStore.class.getName());
    //COMMON CONSTANTS
    public static final String KEY_SPACE = "CAS_Common_Data";
    /**
     * Key column and key value of the single system row that most getters and setters here
     * address. Nearly every query in this class writes these same literals inline rather than
     * referencing the constants, so changing a constant alone does not move any query to a
     * different row.
     */
    public static final String SYSTEM_ID_COL = "systemId";
    public static final String SYSTEM_ID = "JaltatiaMsg-1";
    /**
     * Holds the same table name as SERVER_CONFIGURATION_COLUMN_FAMILY below, and the queries in
     * this class name that table as a literal.
     */
    public static final String SERVER_CONFIGURATION = "server_configuration";

    public static final String DIR_TYPE = "dirType";
    /**
     * Same column name as SERVER_ID further down. server_id is the sole primary key of
     * server_configuration once alterServerConfigurationTable has recreated the table.
     */
    public static final String DIRECTORY_ID = "server_id";
    public static final String SYSTEM_CONFIGURATION_COLUMN_FAMILY = "system_configuration";
    public static final String LDAP_CONFIGURATION_COLUMN_FAMILY = "ldap_configuration";
    public static final String TENANT_CONFIGURATION_COLUMN_FAMILY = "tenant_configuration";
    public static final String LICENSE_CONFIGURATION_COLUMN_FAMILY = "license_configuration";
    public static final String LOG_LEVEL_COLUMN_FAMILY = "log_level_by_logger";
    public static final String SERVER_CONFIGURATION_COLUMN_FAMILY = "server_configuration";
    public static final String LOGIN_HISTORY_COLUMN_FAMILY = "login_history";
    public static final String CERTIFICATE_EXPIRATION_COLUMN_FAMILY = "certificate_expiration_notification";
    public static final String NODE_ENTRY_FOR_LDAP_CERT_IMPORT = "node_entry_for_ldap_cert_import";

    public static final String USERSYNC_START_DATE = "userSyncStartDate";
    public static final String USERSYNC_STATUS_TIME = "usersyncstatustime";
    public static final String USER_LAST_SYNC_STATUS = "userlastsyncstatus";

    /**
     * Evaluated once, when the class is initialised: the clock reading at that moment minus
     * 3,600,000 ms. Every later getUserSyncStartDate that falls back to it returns this same fixed
     * instant, which is not one hour before the call.
     */
    public static final long DEFAULT_USERSYNC_START_DATE = System.currentTimeMillis() - (60 * 60 * 1000); // Minus one hour from current time

    public static final String USERSYNC_AUDIT_INTERVAL = "userSyncAuditInterval";
    /**
     * Fallback for getUserSyncAuditInterval. The setter's own documentation gives the unit as
     * hours.
     */
    public static final int DEFAULT_USERSYNC_AUDIT_INTERVAL = 24;


    public static final String USERSYNC_CHUNK_SIZE = "userSyncChunkSize";
    /**
     * Fallback for getUserSyncChunkSize when the system row has no userSyncChunkSize value.
     */
    public static final int DEFAULT_USERSYNC_CHUNK_SIZE = 250; // Number of user sync accounts processed in a single batch

    public static final String USERSYNC_SLEEP_INTERVAL = "userSyncSleepInterval";
    public static final int DEFAULT_USERSYNC_SLEEP_INTERVAL = 1; // Sleep interval between user sync batches

    public static final String USERSYNC_FORCE_UPDATE = "userSyncForceUpdate";
    public static final String USERSYNC_FORCE_AFTER_RESTART = "userSyncForceAfterRestart";

    public static final String SUPPORTED_LANGUAGES = "supportedLanguages";
    /**
     * Fallback text for getSupportedLanguages. It is split on commas, so the order written here
     * becomes the order of the returned list.
     */
    public static final String DEFAULT_SUPPORTED_LANGUAGES = "en,zh,de,fr,ko,it,ru,ja,es,pt";

    public static final String DEFAULT_LANGUAGE = "defaultLanguage";
    /**
     * Fallback for getDefaultLanguage, and the first entry of the default supported-language list.
     */
    public static final String DEFAULT_LANGUAGE_VALUE = "en";
    public static final String APP_INTERFACE_ENABLED = "applicationInterfaceEnabled";
    public static final String LOG_LEVEL = "logLevel";
    public static final String DEFAULT_LOG_LEVEL = "WARN";

    public static final String SMGR_LDAP_DATA_UPDATED = "smgrLdapDataUpdated";

    public static final String DEFAULT_MEDIA_STORAGE_TYPE = "defaultMediaStorageType";
    public static final String CONTENT_STORE_CONTAINER_NAME = "contentStoreContainerName";
    public static final String DEFAULT_CONTENT_STORE_CONTAINER_NAME = "content_store_container";

    /**
     * Table with one row per server IP address, written by setLastStartTime and read by
     * getLastRestartTimeOfNode.
     */
    private static final String LAST_START_TIME = "last_restart_time_by_ip";
    private static final String SERVER_IP_ADDRESS_COL = "serverIpAddress";
    private static final String RESTART_TIME_COL = "restartTime";
    /**
     * bigint column of the system row. setLastRequiredRestartTime writes it and
     * getLastRequiredRestartTimeMs reads it, with 0 as the fallback.
     */
    private static final String RESTART_TIME = "timeRestartRequired";

    //Frontend scheme, host and port
    public static final String REST_FRONTEND_SCHEME = "restFrontendScheme";
    public static final String REST_FRONTEND_HOST = "restFrontendHost";
    public static final String REST_FRONTEND_PORT = "restFrontendPort";
    public static final String USE_REVERSE_PROXY_HOST = "useReverseProxyHost";
    private static final String DEFAULT_REST_FRONTEND_SCHEME = "https";
    /**
     * Fallback for getRestFrontendPort when restFrontendPort is unset.
     */
    private static final int DEFAULT_REST_FRONTEND_PORT = 443;
    public static final String REMOTE_ACEESS_FRONTEND_PORT = "remoteAccessFrontendPort";
    /**
     * getRemoteAccessFrontendPort falls back to this -1, so an unset port reads the same as a port
     * stored as -1.
     */
    public static final int DISABLED_REMOTE_ACCESS_FRONTEND_PORT = -1;
    public static final int DEFAULT_REMOTE_ACCESS_FRONTEND_PORT = 443;
    public static final String REMOTE_ACCESS_FIREWALL_CONFIG = "remoteAccessFirewallConfig";

    //Notification frontend scheme, host and port
    public static final String NOTIFICATION_FRONTEND_SCHEME_WEBSOCKET = "notificationFrontendSchemeWebsocket";
    public static final String NOTIFICATION_FRONTEND_SCHEME_HTTP     = "notificationFrontendSchemeHTTP";
    public static final String NOTIFICATION_FRONTEND_HOST = "notificationFrontendHost";
    public static final String NOTIFICATION_FRONTEND_PORT = "notificationFrontendPort";
    static final String DEFAULT_NOTIFICATION_FRONTEND_SCHEME_WEBSOCKET = "wss";
    static final String DEFAULT_NOTIFICATION_FRONTEND_SCHEME_HTTP     = "https";
    /**
     * Fallback for getNotificationFrontendPort. The websocket and HTTP scheme getters fall back to
     * the two constants above it.
     */
    static final int    DEFAULT_NOTIFICATION_FRONTEND_PORT = 8443;

    //The amount of time that DRS will wait between polls
    public static final String DRS_POLL_DURATION = "drsPollDuration";

    //System Manager config properties for UPM
    public static final String SYSTEM_MNGR_USER_NAME_UPM = "systemManagerUserNameUpm";
    public static final String SYSTEM_MNGR_ADMIN_PASSWORD_UPM = "systemManagerAdminPasswordUpm";

    //microsoft exchange properties

    public static final String MICROSOFT_EXCHANGE_SERVER = "microsoftExchangeServerName";
    public static final String EXCHANGE_USER_NAME = "exchangeUserName";
    public static final String EXCHANGE_DELEGATE_PASSWORD = "exchangeDelegatePassword";
    public static final String EXCHANGE_DOMAIN_NAME = "exchangeDomainName";


    //Public key certificate warning period before expiration
    public static final String CERT_WARNING_PERIOD = "certWarningPeriod";

    public static final String LONGPOLL_TIMEOUT = "longPollTimeout";

    //Cluster and deployment parameters
    public static final String CLUSTER_VIRTUAL_IP = "clusterVirtualIp";
    public static final String CLUSTER_VIRTUAL_IPV6 = "clusterVirtualIpv6";
    public static final String CLUSTER_VIRTUAL_IP_MASTER = "clusterVirtualIpMaster";
    public static final String CLUSTER_VIRTUAL_IP_BACKUP = "clusterVirtualIpBackup";
    public static final String DEPLOYMENT_TYPE = "deploymentType";
    public static final String MULTITENANT_TYPE = "multitenantType";

    //iViews resources directory
    public static final String IVIEW_RESOURCES_DIR = "iviewResourcesDir";
    public static final  String DISABLE_CERT_IDENTITY_VALIDATION = "disableCertIdentityValidation" ;

    public static final String OOB_SETTINGS = "oobSettings";
    public static final String OOB_IPS = "oobIps";

    public static final String AUTHORIZATION_PUBLIC_KEY = "authorizationPublicKey";

    //HTTP session configuration parameters
    protected static final String APP_HTTP_SESSION_TIMEOUT = "appHttpSessionTimeout";
    /**
     * 15, used by getAppHttpSessionTimeout and written to the system row by
     * addSessionTimeoutColumnsInSystemConfiguration.
     */
    public static final int DEFAULT_APP_HTTP_SESSION_TIMEOUT = 15;
    protected static final String ADMIN_HTTP_SESSION_TIMEOUT = "adminHttpSessionTimeout";
    /**
     * 10, used by getAdminHttpSessionTimeout. It is also the value that updateSessionTimeout
     * writes when the stored admin timeout is 15.
     */
    public static final int DEFAULT_ADMIN_HTTP_SESSION_TIMEOUT = 10;
    protected static final String MAX_CONCURRENT_SESSIONS = "maxConcurrentSessions";
    /**
     * Fallback for getMaxConcurrentSessions, and seeded into the system row by
     * addMaxConcurrentSessionsColumns together with the per-user value below it.
     */
    public static final int DEFAULT_MAX_CONCURRENT_SESSIONS = 200000;
    protected static final String CONCURRENT_SESSIONS_PER_USER = "concurrentSessionsPerUser";
    public static final int DEFAULT_CONCURRENT_SESSIONS_PER_USER = 50;
    protected static final String LOAD_BALANCER_DISABLED = "loadBalancerDisabled";

    protected static final String LOG_RETENTION_PERIOD = "logRetentionPeriod";
    /**
     * Fixed at class initialisation from the application-type system property. It is 1 when that
     * property equals "csa" ignoring case, and 30 otherwise, which includes an unset property,
     * because equalsIgnoreCase(null) is false. Changing the property later does not change this
     * value.
     */
    public static final int DEFAULT_LOG_RETENTION_PERIOD = "csa".equalsIgnoreCase(System.getProperty("com.jaltatia.cas.application.type")) ? 1 : 30;


    protected static final String LOG_RETENTION_ENABLED = "logRetentionEnabled";
    /**
     * The 30 that updateDefaultLogRetentionPeriodStep writes when disk encryption is enabled
     * outside upgrade mode.
     */
    private static final int DEFAULT_DISC_ENCRYPT_LOG_RETENTION_PERIOD = 30;

    //Log Scheduling
    private static final String LOG_SCHEDULE_START_TIME = "loggingScheduleStartTime";
    /**
     * The start and end columns live in system_configuration, while the planned and original
     * levels below live in log_level_by_logger. changeLogLevelColumnsForLogScheduling creates both
     * sets.
     */
    private static final String LOG_SCHEDULE_END_TIME = "loggingScheduleEndTime";
    private static final String LOG_SCHEDULE_PLANNED_LOG_LEVEL = "plannedLogLevel";
    private static final String LOG_SCHEDULE_ORIGINAL_LOG_LEVEL = "originalLogLevel";

    private static final String SYSTEM_UUID = "systemUUID";
    private static final String SYSTEM_NAME = "systemName";
    public static final String DEFAULT_SYSTEM_NAME = "";




    private static final String LOG_ANONYMIZATION = "log_anonymization";

    /**
     * Is used to indicate if system level certs should be used.
     */
    protected static final String USE_SYSTEM_CERTS = "useSystemCerts";

    public static final String DISK_THRESHOLD_CLEANUP_PERCENT = "thresholdCleanupPercent";
    public static final String DISK_THRESHOLD_WARN_PERCENT = "thresholdWarnPercent";
    public static final String DISK_THRESHOLD_CRITICAL_PERCENT = "thresholdCriticalPercent";

    /**
     * Defaults in rising order, cleanup 75, warn 90, critical 95. The three threshold getters fall
     * back to them, and addDiskSpaceThresholdColumnsInSystemConfiguration writes them into the
     * system row.
     */
    public static final int DISK_THRESHOLD_CLEANUP_DEFAULT_PERCENT = 75;
    public static final int DISK_THRESHOLD_WARN_DEFAULT_PERCENT = 90;
    public static final int DISK_THRESHOLD_CRITICAL_DEFAULT_PERCENT = 95;




    //LDAP
    public static final String SEARCH_SCOPE = "searchScope";
    /**
     * Column names of ldap_configuration, a table keyed by systemId and holding one LDAP
     * directory's settings. The queries spell these names as literals.
     */
    public static final String UID_ATTR_ID = "uidAttrID";
    public static final String BASE_CTX_DN = "baseCtxDN";
    public static final String LDAP_URL = "ldapUrl";
    public static final String BIND_DN = "bindDN";
    public static final String BIND_CREDENTIAL = "bindCredential";
    public static final String ROLE_FILTER = "roleFilter";
    public static final String ROLES_CTX_DN = "rolesCtxDN";
    public static final String ROLE_ATTR_ID = "roleAttrID";
    public static final String ROLE_ATTR_IS_DN = "roleAttrIsDN";
    public static final String ROLE_NAME_ATTR_ID = "roleNameAttrID";
    public static final String ROLE_RECURSION = "roleRecursion";
    public static final String ALLOW_EMPTY_PASSWORD = "allowEmptyPasswords";
    public static final String ADMIN_ROLE = "adminRole";
    public static final String USERS_ROLE = "usersRole";
    public static final String AUDITOR_ROLE = "auditorRole";
    public static final String LDAP_LANGUAGE = "language";

    public static final String ACTIVE_USERS_FILTER = "activeUsersFilter";
    public static final String LAST_UPDATED_TIME_ATTR = "lastUpdatedTimeAttr";

    public static final String SERVICE_ADMIN_ROLE = "serviceAdminRole";
    public static final String SERVICE_MAINTENANCE_ROLE = "serviceMaintenanceRole";
    public static final String SECURITY_ADMIN_ROLE = "securityAdminRole";

    public static final String LAST_UPDATED_TRUSTSTORE_TIME = "truststoreLastUpdateTime";

    //TENANT COLUMNS
    public static final String TENANT_ID = "tenantId";
    /**
     * Columns of tenant_configuration, keyed by tenantId. createInitialUpgradeSteps creates every
     * one of them as text except the two database ports, which are int.
     */
    public static final String NAME = "name";
    public static final String OWNER = "owner";
    public static final String DOMAIN = "domain";
    public static final String AUTHORIZATION_TYPE = "authorizationType";
    public static final String AUTHORIZATION_LOCATION = "authorizationLocation";
    public static final String NUMBER_OF_USERS = "numberOfUsers";
    public static final String CONTENT_LIMIT = "contentLimit";
    public static final String ACCESS_LIMIT = "accessLimit";
    public static final String ACCESS_CONTROLS = "accessControls";
    public static final String STORAGE_TYPE = "storageType";
    public static final String DATA_STORAGE_TYPE = "dataStorageType";
    public static final String MEDIA_STORAGE_TYPE = "mediaStorageType";
    public static final String DATABASE_RPC_PORT = "databaseRpcPort";
    public static final String DATABASE_NATIVE_PORT = "databaseNativePort";
    public static final String DATABASE_HOST = "databaseHost";
    public static final String DATABASE_CLUSTER_NAME = "databaseClusterName";

    //LICENSE COLUMNS
    public static final String LICENSE_SERVER_URL = "serverUrl";
    public static final String USE_DEFAULT_LICENSE_SERVER = "useDefault";
    public static final String LICENSE_REFRESH_PERIOD_OVERRIDE = "refreshPeriodOverride";
    public static final String LICENSE_GRACE_PERIOD_OVERRIDE = "gracePeriodOverride";
    public static final String LICENSE_GRACE_PERIOD_EXPIRATION_DATE = "gracePeriodExpirationDate";
    public static final String LICENSE_EXPIRATION_DATE = "expirationDate";
    public static final String LICENSE_MODE = "mode";
    public static final String LICENSE_ERROR_CATEGORY = "errorCategory";
    public static final String LICENSE_ERROR_CODE = "errorCode";
    public static final String LICENSE_ERROR_FEATURE_NAME = "errorFeatureName";
    public static final String LICENSE_ERROR_FEATURE_VALUE = "errorFeatureValue";
    public static final String LICENSE_RICH_CONTENT_FEATURE_LICENSES_TOTAL = "richContentFeatureLicensesTotal";
    public static final String LICENSE_RICH_CONTENT_FEATURE_LICENSES_AVAILABLE = "richContentFeatureLicensesAvailable";
    public static final String ASSIGN_ENHANCE_LICENSE_TO_ALL = "assignenhancelicensetoall";

    public static final String LICENSE_SERVER_NODE_FEATURE_LICENSES_TOTAL = "serverNodeFeatureLicensesTotal";
    public static final String LICENSE_SERVER_NODE_FEATURE_LICENSES_AVAILABLE = "serverNodeFeatureLicensesAvailable";


    //LOGGER
    public static final String LOGGER_NAME = "logger_name";
    public static final String LOGGER_LEVEL = "level";

    protected static final String LOGGER_ROTATION_FREQUENCY = "rotation_frequency";
    protected static final String LOGGER_DIRECTORY = "directory";
    protected static final String LOGGER_CATEGORY = "category";



    //Directory server columns
    protected static final String SERVER_FQDN = "server_fqdn";
    protected static final String SERVER_TYPE = "server_type";
    protected static final String SERVER_DOMAIN = "server_domain";
    protected static final String SERVER_URL = "server_url";
    protected static final String SERVER_BIND_DN = "server_bindDn";
    protected static final String SERVER_BIND_CREDENTIALS = "server_bindCrdntls";
    protected static final String SERVER_BASET_CTX = "server_baseCtx";
    protected static final String SERVER_ISSECURE = "server_isSecure";
    protected static final String SERVER_PROVENANCE = "server_provenance";
    protected static final String IS_AUTH_DIRECTORY = "isAuthDir";
    protected static final String SERVER_ID = "server_id";

    protected static final String SERVER_UID_ATTRIBUTE_ID = "server_uidAttrID";
    protected static final String AUTHENTICATION_LDAP_PARAMETERS = "authLDAP_parameters";
    protected static final String ACTIVE_USER_FILTER = "activeUsersFilter";
    protected static final String LAST_UPDATED_TIME = "lastUpdatedTimeAttr";
    protected static final String IWA_SUPPORT = "iwaSupport";
    public static final String LDAP_CERT = "ldapCertificate";

    protected static final String ADDITIONAL_FILTER = "additionalfilter";

    protected static final String LDAP_AUTHENTICATION_DOMAIN = "authentication_domain";
    protected static final String IS_CONTACT_SEARCH_DIRECTORY = "isContactSearchDir";
    protected static final String IS_DNS_ENABLED = "isdnsenabled";

    /**
     * Connection-status columns of the system row. Each getter falls back to
     * UNKNOWN_CONNECTION_STATUS, "Unknown".
     */
    public static final String AADS_CONNECTION_STATUS = "aadd_connection_status";
    public static final String SCOPIA_CONNECTION_STATUS = "scopia_connection_status";
    public static final String SMGR_CONNECTION_STATUS = "smgr_connection_status";
    public static final String LDAP_CONNECTION_STATUS = "ldap_connection_status";

    public static final String UNKNOWN_CONNECTION_STATUS = "Unknown";

    //AADS APPS LIST
    public static final String AADS_KEYSPACE = "acs";
    public static final String SPACES_lDAPGRP_AUTOASSIGN = "spaces_ldapgrp_autoassign";

    /**
     * Prepared once in the constructor. It selects company_id from the auto-assign table with
     * LIMIT 1, because isLDAPGrpAutoAssignconfigured only needs to know whether any row exists.
     */
    private final CassandraPreparedStatement getLDAPGrpAutoAssignRow;

    private static final String COMPANY_ID = "company_id";

    /**
     * Fallback for getDrsPollDuration, and the value that insertDefaultDrsPollDurationUpgradeStep
     * seeds as a Long so that it matches the bigint column.
     */
    private static final long DRS_DEFAULT_POLL_DURATION = 1800;

    /**
     * Source of the LDAP attribute mappings. The getAttribute... and getResult... methods add UID
     * and last-updated entries to what it returns, and getDirectoryConfig takes the selected
     * directory type from it.
     */
    private final LdapAttributeMappingsDataStore ldapAttrMappingStore;

    protected static final String CLIENT_CERT_VERIFY_CONFIG_POLICY = "policy";
    protected static final String CLIENT_CERT_VERIFY_CONFIG_SERVICE_NAME = "service_name";

    protected static final String CLIENT_CERT_VERIFY_CONFIG = "client_certificate_verification_config";

    //Login info
    protected static final String LOGIN_NAME = "loginname";
    protected static final String LAST_SUCCESSFUL_LOGIN_DATE = "lastSuccessfulLoginDate";
    protected static final String FAILED_LOGIN_ATTEMPTS = "failedLoginAttempts";
    protected static final String DAYS = "days";


    //Loggers
    protected static final String LOG_LOGGER_NAME = "logger_name";
    protected static final String LOG_LOGGER_LEVEL = "level";

    public static final String SMGR_HOST = "smgrHost";
    public static final String SMGR_PORT = "smgrPort";
    public static final int DEFAULT_SMGR_PORT = 443;
    public static final String USE_SMGR_FOR_CERTIFICATES = "useSmgrForCertificates";

    public static final String GLOBAL_SYMM_KEY_ONE = "globalSymmKeyOne";
    public static final String GLOBAL_SYMM_KEY_TWO = "globalSymmKeyTwo";
    public static final String GLOBAL_MASTER_KEY = "globalMasterKey";
    public static final String CLUSTER_SEED_NODE = "clusterSeedNode";
    public static final String SEED_NODE_IPV6 = "seedNodeIpv6";
    public static final String CLUSTER_IP_PASSWORD = "clusterVirtualIPPasswd";
    public static final String US_IP_ADDRESS      = "utilityServerIPAddress";
    public static final String US_FQDN_ADDRESS    = "utilityServerFQDNAddress";
    public static final String US_IPV6_ADDRESS    = "utilityServerIPV6Address";

    //Cluster properties
    protected static final String SERVER_UUID = "serverUUID";


    protected static final String DEPT_SEARCH_CRITERIA_COL = "dept_search_criteria";
    protected static final String DEPT_SEARCH_CRITERIA = "startsWith";

    // additional domains to be stored in LDAP_ADDITIONAL_DOMAINS COLUMN FAMILY

    public static final String LDAP_ADDITIONAL_DOMAINS_COLUMN_FAMILY = "ldap_additional_domains";
    /**
     * Columns of ldap_additional_domains, whose key is the pair parent_server_id and server_id.
     * Each row is a child base DN attached to a parent directory.
     */
    protected static final String PARENT_SERVER_ID = "parent_server_id";
    protected static final String USE_FOR_AUTHENTICATION = "use_for_authentication";
    protected static final String USE_FOR_IWA = "use_for_iwa";
    protected static final String AUTH_ENDPOINT_COL = "auth_endpoint_url";
    protected static final String IWAConfig = "iwa_config";
    protected static final String USE_FOR_CONTACT_SEARCH = "use_for_contact_search";
    protected static final String SSO_ENABLED = "sso_enabled";
    protected static final String SSO_SPACES_ADDRESS = "sso_spaces_address";
    protected static final String SSO_ALLOWED_DOMAINS = "sso_allowed_domains";
    protected static final String SSO_SPACES_ALLOWED_AUDIENCE = "sso_allowed_audience";
    protected static final String SSO_SPACES_ALLOWED_DOMAINS = "sso_spaces_domains";


    /**
     * Statement with an IN on service_name and one bind marker. getClientCertificateConfig binds a
     * whole list of names to that marker.
     */
    private final CassandraPreparedStatement getClientCertVerifyConfig;
    /**
     * Insert of service_name and policy, bound in that order by saveClientCertificateConfig.
     */
    private final CassandraPreparedStatement insertClientCertVerifyConfig;
    /**
     * Lookup of a single service with LIMIT 1. getClientCertificateConfigByServiceName returns
     * null when it finds no row.
     */
    private final CassandraPreparedStatement getClientCertificateConfigByServiceName;

    /**
     * Adapter whose kruptos and apoKruptos calls process bind credentials on the way into and out
     * of the LDAP and server tables.
     */
    private final SecurityServiceAdapter securityServiceAdapter;

    /**
     * Sets the three key columns of the system row in one statement. The row key is part of the
     * query text, so only three values are bound: one, two, then master.
     */
    private final  CassandraPreparedStatement updateSecurityKeyValues;

    /**
     * Updates clusterSeedNode in the system row. updateClusterSeedNode skips it when the value is
     * null or empty.
     */
    private final  CassandraPreparedStatement updateClusterSeedNodeValue;

    /**
     * Updates clusterVirtualIPPasswd in the system row. updateClusterIPPassword skips it when the
     * value is null or empty.
     */
    private final  CassandraPreparedStatement updateClusterIPPasswordValue;

    /**
     * Built once from a configuration object that wraps this store, and handed out by
     * getHostnameVerifier.
     */
    private final HostnameVerifier hostnameVerifier;

    /**
     * Root constructor that every public constructor delegates to. It prepares all statements up
     * front, so a later call only binds values. When cache is true, a RowCache keeps the whole
     * system row, with a refresh interval read from a Long system property that defaults to 60.
     */
    ConfigurationStore(SessionFactory sessionFactory, LdapAttributeMappingsDataStore ldapAttrMappingStore,
                       boolean cache) {
        super(sessionFactory);

        // When no mapping store is injected, an implementation is built around this store while
        // later fields such as the statements and the adapter are still unassigned. Its
        // constructor therefore sees a partly built object.
        this.ldapAttrMappingStore = ldapAttrMappingStore != null ? ldapAttrMappingStore :
                new LdapAttributeMappingsDataStoreImpl(sessionFactory, this);
        // QueryBuilder.in with a single bindMarker takes the whole list as one bound value, so the
        // caller binds a List rather than separate strings.
        this.getClientCertVerifyConfig = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.select().from("CAS_Common_Data", "client_certificate_verification_config")
                        .where(QueryBuilder.in("service_name", QueryBuilder.bindMarker())));
        this.insertClientCertVerifyConfig = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.insertInto("CAS_Common_Data", "client_certificate_verification_config")
                        .value("service_name", QueryBuilder.bindMarker())
                        .value("policy", QueryBuilder.bindMarker()));

        this.getClientCertificateConfigByServiceName = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.select().from("CAS_Common_Data", "client_certificate_verification_config")
                        .where(QueryBuilder.eq("service_name", QueryBuilder.bindMarker())).limit(1));

        // SET with bind markers in the order globalSymmKeyOne, globalSymmKeyTwo, globalMasterKey.
        // updateSecurityKeyValues passes the KeyHolder values in that same order.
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

        this.hostnameVerifier = new CASHostnameVerifier(new HostnameVerifierConfigurationImpl(this));

        this.securityServiceAdapter = new SecurityServiceAdapter();

        // In this class the cassandraRow field is read only by getCassandraRow. The column getters
        // here go through the base-class readers instead.
        if (cache) {
            // Selects all columns of the system row. The cache name and the refresh value are
            // passed to RowCache together with the logger and the session.
            this.cassandraRow = new RowCache(QueryBuilder.select().all()
                    .from("CAS_Common_Data", "system_configuration")
                    .where(QueryBuilder.eq("systemId", "JaltatiaMsg-1")),
                    LOGGER, "ConfigurationStore-cache", Long.getLong("com.jaltatia.cas.datastore.ConfigurationStore.cacheRefresh", 60),
                    sessionFactory);
        } else {
            // Without caching the field is null, so getCassandraRow returns null for stores built
            // with cache false.
            this.cassandraRow = null;
        }

        // Reads from the auto-assign table in the other keyspace, limited to one row.
        this.getLDAPGrpAutoAssignRow = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.select("company_id")
                        .from("acs", "spaces_ldapgrp_autoassign")
                        .limit(1));
    }

    /**
     * Opens a new SessionFactory and lets the caller choose whether the system row is cached.
     */
    public ConfigurationStore(boolean cache) {
        this(new SessionFactory(), null, cache);
    }

    /**
     * Uses the given session, with no row cache and with a mapping store built around this
     * instance.
     */
    public ConfigurationStore(SessionFactory sessionFactory) {
        this(sessionFactory, null, false);
    }

    /**
     * New session, no cache, default mapping store.
     */
    public ConfigurationStore() {
        this(new SessionFactory());
    }

    public LdapAttributeMappingsDataStore getLdapAttrMappingStore() {
        return ldapAttrMappingStore;
    }

    public int getUserSyncAuditInterval() throws CommonDataStoreException {
        // Falls back to 24 when userSyncAuditInterval is unset.
        return getIntColumn("userSyncAuditInterval", DEFAULT_USERSYNC_AUDIT_INTERVAL);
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
        // The fallback is the instant fixed at class initialisation, not a value computed on each
        // call.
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
        // The status is stored as the enum's name(), and getUserLastSyncStatus returns that text
        // as a String. The timestamp goes in a second, separate insert, so if that write throws,
        // the new status remains stored with the previous time.
        insertSystemConfigRow("userlastsyncstatus", status.name());

        setUserSyncStatusTime(System.currentTimeMillis());
    }

    public String getUserLastSyncStatus() throws CommonDataStoreException {
        // Returns the stored text without mapping it to UserSyncStatus. The fallback is the name
        // of UNKNOWN.
        return getStringColumn("userlastsyncstatus", UserSyncStatus.UNKNOWN.name());
    }

    public int getUserSyncChunkSize() throws CommonDataStoreException {
        // Number of accounts processed per batch, 250 when unset.
        return getIntColumn("userSyncChunkSize", DEFAULT_USERSYNC_CHUNK_SIZE);
    }

    public int getUserSyncSleepInterval() throws CommonDataStoreException {
        return getIntColumn("userSyncSleepInterval", DEFAULT_USERSYNC_SLEEP_INTERVAL);
    }

    public String getContentStoreContainerName() throws CommonDataStoreException {
        // Falls back to "content_store_container" when the system row has no container name.
        return getStringColumn("contentStoreContainerName", "content_store_container");
    }

    public ContentStore.ContentStoreType getDefaultMediaStorageType() throws CommonDataStoreException {
        // valueOf throws IllegalArgumentException when the stored text is not the exact name of a
        // ContentStoreType constant. The fallback passed is filesystem.
        return ContentStore.ContentStoreType.valueOf(
                getStringColumn("defaultMediaStorageType", ContentStore.ContentStoreType.filesystem.toString()));
    }

    /**
     * A stored name is mapped back through valueOf, and a null read means USER_SYNC_DONE.
     * setForcedUserSyncPending keeps this pairing by deleting the column instead of ever storing
     * DONE.
     */
    public UserSyncForceUpdateStates isForcedUserSyncPending() throws CommonDataStoreException {
        String result = getStringColumn("userSyncForceUpdate", null);

        if (result != null) {
            return UserSyncForceUpdateStates.valueOf(result);
        } else {
            return UserSyncForceUpdateStates.USER_SYNC_DONE;
        }
    }

    public void setForcedUserSyncPending(UserSyncForceUpdateStates value) throws CommonDataStoreException {
        // DONE is represented by the absence of a value, so this branch removes the column and
        // leaves the rest of the system row.
        if (value != UserSyncForceUpdateStates.USER_SYNC_DONE) {
            insertSystemConfigRow("userSyncForceUpdate", value.toString());
        } else {
            deleteSystemConfigColumn("userSyncForceUpdate");
        }
    }

    /**
     * Private shorthands that fix keyspace, table and row key to the system row, so a getter names
     * only the column and its fallback.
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

    /**
     * Boxes the primitive fallback, because the six-argument base reader takes a Boolean.
     */
    private Boolean getBooleanColumn(String column, boolean defaultValue) throws CommonDataStoreException {
        return getBooleanColumn("CAS_Common_Data", "system_configuration",
                "systemId", "JaltatiaMsg-1", column, Boolean.valueOf(defaultValue));
    }

    /**
     * Public single-column upsert into the system row. The INSERT lists only systemId and col, so
     * other columns stay as they were and the row is created if it is missing. val is bound as
     * given, so its Java type has to match the column's CQL type, for example long for bigint and
     * int for int columns. Passing null stores null for that column.
     */
    public void insertSystemConfigRow(String col, Object val) throws CommonDataStoreException {
        String[] cols = {"systemId", col};
        Object[] vals = {"JaltatiaMsg-1", val};

        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "system_configuration")
                .values(cols, vals));
    }

    /**
     * Removes one column's value from the system row with a column-level DELETE. The row and its
     * other columns remain.
     */
    public void deleteSystemConfigColumn(String col) throws CommonDataStoreException {
        String[] cols = {col};

        executeBase(QueryBuilder.delete(cols)
                .from("CAS_Common_Data", "system_configuration")
                .where(QueryBuilder.eq("systemId", "JaltatiaMsg-1")));
    }

    /**
     * Splits on commas by repeating indexOf and substring. For "en,de" it adds "en", keeps "de",
     * leaves the loop and adds "de". Empty pieces are kept: "en,,de" gives "en", "", "de", and a
     * trailing comma adds a final "". Items are not trimmed.
     */
    public List<String> getSupportedLanguages() throws CommonDataStoreException {
        String langString = getStringColumn("supportedLanguages", "en,zh,de,fr,ko,it,ru,ja,es,pt");
        List<String> langList = new ArrayList<>();

        while (langString.contains(",")) {
            int index = langString.indexOf(",");
            langList.add(langString.substring(0, index));
            langString = langString.substring(index + 1);
        }
        // The text after the last comma, or the whole string when there is none, becomes the final
        // element, so the list has at least one entry.
        langList.add(langString);
        return langList;
    }

    public String getDefaultLanguage() throws CommonDataStoreException {
        return getStringColumn("defaultLanguage", "en");
    }

    public boolean isSmgrLdapDataUpdated() throws CommonDataStoreException {
        return getBooleanColumn("CAS_Common_Data", "system_configuration",
                "systemId", "JaltatiaMsg-1", "smgrLdapDataUpdated", Boolean.valueOf(false));
    }

    public void setSmgrLdapDataUpdated(boolean dataIsUpdated) throws CommonDataStoreException {
        insertSystemConfigRow("smgrLdapDataUpdated", dataIsUpdated);
    }

    /**
     * Reads the LDAP row of the system id, including isdnsenabled, and hands it to
     * buildDirectoryConfig with the selected directory type taken from the mapping store. With no
     * row it logs an error and returns null. buildDirectoryConfig throws when the URL, the uid
     * attribute or that type is null or empty.
     */
    @Override
    public DirectoryConfig getDirectoryConfig() throws CommonDataStoreException {
        DirectoryConfig dirConfigFromDB = null;

        Row row = executeBase(QueryBuilder.select("ldapUrl", "baseCtxDN", "uidAttrID", "searchScope", "bindDN",
                "bindCredential", "roleFilter", "rolesCtxDN", "roleAttrID", "roleAttrIsDN", "roleNameAttrID", "roleRecursion",
                "allowEmptyPasswords", "adminRole", "usersRole", "auditorRole", "language",
                "activeUsersFilter", "lastUpdatedTimeAttr", "serviceAdminRole", "serviceMaintenanceRole",
                "securityAdminRole", "additionalfilter", "isdnsenabled")
                .from("CAS_Common_Data", "ldap_configuration")
                .where(QueryBuilder.eq("systemId", "JaltatiaMsg-1"))).one();
        if (row != null) {
            dirConfigFromDB = buildDirectoryConfig(row, ldapAttrMappingStore.getSelectedDirectory(), true);
        } else {
            LOGGER.error("No LDAP directory configuration available");
        }

        return dirConfigFromDB;
    }

    /**
     * Same read as getDirectoryConfig without the isdnsenabled column. It passes withDNS false, so
     * the DNS flag of the result is not taken from the row.
     */
    public DirectoryConfig getDirectoryConfigWithoutDns() throws CommonDataStoreException {
        DirectoryConfig dirConfigFromDB = null;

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
        // Index-matched with vals below, so the two arrays must keep the same order and length, 25
        // entries each. Nulls from cfg are written too and replace stored values, while unlisted
        // columns such as truststoreLastUpdateTime keep theirs.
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
            // The bind credential is stored as the value returned by kruptos, and
            // buildDirectoryConfig passes it back through apoKruptos. If kruptos throws, nothing
            // is written and the failure comes back as a CommonDataStoreException.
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
            throw new CommonDataStoreException(e.getMessage(), e);
        }
    }

    /**
     * Maps one ldap_configuration row onto a new DirectorySimpleConfig. ldapUrl, uidAttrID and
     * directoryType must all be non-empty, otherwise it throws. The fallbacks for searchScope and
     * roleRecursion come from the new object's own initial values, so an unset column keeps the
     * class default.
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
            try {
                // If apoKruptos throws, the stored text is used as the credential unchanged and
                // the error is only logged.
                dirConfigFromDB.setBindCredential(securityServiceAdapter.apoKruptos(getStringColumnValue(row, "bindCredential")));
            } catch (SecurityServiceException e) {
                LOGGER.logBuilderError("Decryption of bind credential failed, hence setting the value to original");
                dirConfigFromDB.setBindCredential(getStringColumnValue(row, "bindCredential"));
            }

            // The object's current searchScope is the fallback, so an unset column leaves the
            // DirectorySimpleConfig default in place.
            dirConfigFromDB.setSearchScope(getIntRowWithDefault(row, "searchScope", dirConfigFromDB.getSearchScope()));

            dirConfigFromDB.setRoleFilter(getStringColumnValue(row, "roleFilter"));
            dirConfigFromDB.setRoleAttributeID(getStringColumnValue(row, "roleAttrID"));
            dirConfigFromDB.setRoleAttributeIsDN(getBooleanColumnValue(row, "roleAttrIsDN"));
            dirConfigFromDB.setRoleNameAttributeID(getStringColumnValue(row, "roleNameAttrID"));
            dirConfigFromDB.setRolesCtxDN(getStringColumnValue(row, "rolesCtxDN"));
            // The boolean default becomes 1 or 0 so that it fits the int column. With no stored
            // value and a false default the result is 0, and 0 turns back into false.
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

            // Only the full read selects isdnsenabled, so the flag is set only when the caller
            // asked for it.
            if (withDNS) {
                dirConfigFromDB.setDNSEnabled(getBooleanColumnValue(row, "isdnsenabled"));
            }
            return dirConfigFromDB;
        } else {
            throw new CommonDataStoreException("Unrecognized or absent directory type:" + directoryType);
        }
    }

    /**
     * Returns an empty TenantInfo rather than null when no tenant row matches, and the id is set
     * only when a row is found. The driver's getInt gives 0 for a null int column, so unset
     * database ports read as 0.
     */
    public TenantInfo getTenantInfo(String tenantId) throws CommonDataStoreException {
        final TenantInfo tenantInfo = new TenantInfo();
        // Get tenant from tenant config table
        final Select.Where query = QueryBuilder.select()
                .from("CAS_Common_Data", "tenant_configuration")
                .where(QueryBuilder.eq("tenantID", tenantId));
        final Row row = executeBase(query).one();
        if (row != null) {
            tenantInfo.setId(tenantId);
            tenantInfo.setName(row.getString("name"));
            tenantInfo.setOwner(row.getString("owner"));
            tenantInfo.setDomain(row.getString("domain"));
            tenantInfo.setAuthorizationType(row.getString("authorizationType"));
            tenantInfo.setAuthorizationLocation(row.getString("authorizationLocation"));
            tenantInfo.setNumberOfUsers(row.getString("numberOfUsers"));
            tenantInfo.setContentLimit(row.getString("contentLimit"));
            tenantInfo.setAccessLimit(row.getString("accessLimit"));
            tenantInfo.setAccessControls(row.getString("accessControls"));
            tenantInfo.setStorageType(row.getString("storageType"));
            tenantInfo.setDataStorageType(row.getString("dataStorageType"));
            tenantInfo.setMediaStorageType(row.getString("mediaStorageType"));
            tenantInfo.setDatabaseRpcPort(row.getInt("databaseRpcPort"));
            tenantInfo.setDatabaseNativePort(row.getInt("databaseNativePort"));
            tenantInfo.setDatabaseHost(row.getString("databaseHost"));
            tenantInfo.setDatabaseClusterName(row.getString("databaseClusterName"));
        }
        return tenantInfo;
    }

    /**
     * Retrieves the setting for applicationInterfaceEnabled.
     * @return
     * @throws CommonDataStoreException
     */
    public boolean getApplicationInterfaceEnabled() throws CommonDataStoreException
    {
        // Read from system_configuration under systemId JaltatiaMsg-1; false when no value is stored.
        return getBooleanColumn("CAS_Common_Data", "system_configuration", "systemId", "JaltatiaMsg-1",
                "applicationInterfaceEnabled", Boolean.valueOf(false));
    }

    /**
     * Writes the input value for the applicationInterfaceEnabled setting.
     * @param enabled
     * @throws CommonDataStoreException
     */
    public void setApplicationInterfaceEnabled(boolean enabled) throws CommonDataStoreException
    {
        insertSystemConfigRow("applicationInterfaceEnabled", enabled);
    }

    /**
     * Without a row, the result carries the requested name and WARN. With a row, the object is
     * replaced by fillLoggerInfoFromRow, which takes the name from the row.
     */
    public LoggerInfo getDebugSettingsByLoggerName(String logName) throws CommonDataStoreException
    {
        LoggerInfo debugSettings = new LoggerInfo();
        debugSettings.setLogName(logName);
        // Set default values for scalar setting
        debugSettings.setLogLevel(LoggerConstants.LogLevel.WARN);

        final Select.Where query =
                QueryBuilder.select().from("CAS_Common_Data", "log_level_by_logger")
                        .where(QueryBuilder.eq("logger_name", logName));
        Row row = executeBase(query).one();
        if (row != null)
        {
            debugSettings = fillLoggerInfoFromRow(row);
        }
        return debugSettings;
    }

    public void setDebugSettingsByLoggerName(LoggerInfo debugSettings) throws CommonDataStoreException
    {
        // Five columns are written, and nulls from debugSettings overwrite stored values.
        // plannedLogLevel and originalLogLevel are not listed, so a scheduled change survives this
        // write.
        String[] cols = {"logger_name", "level", "rotation_frequency", "directory", "category"};
        Object[] vals =
                new Object[] {debugSettings.getLogName(), (debugSettings.getLogLevel() != null? debugSettings.getLogLevel().toString() : null),
                        debugSettings.getLogRotationFrequency(), debugSettings.getLogsDirectory(), debugSettings.getLogCategory()};

        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "log_level_by_logger").values(cols, vals));
    }

    /**
     * Runs two queries: a full scan of log_level_by_logger that turns each row into a LoggerInfo,
     * then the two schedule columns of the system row. Every bundle is returned whether or not it
     * has a planned level.
     */
    public LogScheduleSettings getLogScheduleSettings() throws CommonDataStoreException
    {
        LogScheduleSettings logScheduleSettings = new LogScheduleSettings();

        // Retrieve bundle info from log_level_by_logger table
        LOGGER.fine("Querying for logger info");
        Select loggerQuery = QueryBuilder.select().from("CAS_Common_Data", "log_level_by_logger");
        Iterator<Row> rows = executeBase(loggerQuery).iterator();
        List<LoggerInfo> logBundles = new ArrayList<>();
        while (rows.hasNext())
        {
            logBundles.add(fillLoggerInfoFromRow(rows.next()));
        }

        // Retrieve scheduled time from system_configuration table
        LOGGER.fine("Querying for scheduled time");
        Select.Where scheduleQuery =
                QueryBuilder
                        .select(new String[] {"loggingScheduleStartTime", "loggingScheduleEndTime" })
                        .from("CAS_Common_Data", "system_configuration")
                        .where(QueryBuilder.eq("systemId", "JaltatiaMsg-1"));
        // row is null when system_configuration has no JaltatiaMsg-1 row. It is passed to
        // getLongColumnValue as is.
        Row row = executeBase(scheduleQuery).one();
        logScheduleSettings.setStartTime(getLongColumnValue(row, "loggingScheduleStartTime"));
        logScheduleSettings.setEndTime(getLongColumnValue(row, "loggingScheduleEndTime"));
        logScheduleSettings.setLogBundles(logBundles);

        return logScheduleSettings;
    }

    /**
     * Writes one insert per bundle, then one insert for the times. Nothing batches these
     * statements, so if one fails partway, earlier bundles already hold their new levels and the
     * schedule times keep their old values.
     */
    public void setLogScheduleSettings(LogScheduleSettings logScheduleSettings) throws CommonDataStoreException
    {
        LOGGER.logBuilderFine("Updating schedule settings: ", logScheduleSettings);

        // Update bundles in log_level_by_logger table
        String[] cols = {"logger_name", "plannedLogLevel", "originalLogLevel"};
        for (LoggerInfo loggerInfo : logScheduleSettings.getLogBundles())
        {
            Object[] vals =
                    new Object[] {loggerInfo.getLogName(), loggerInfo.getPlannedLogLevel() == null ? null : loggerInfo.getPlannedLogLevel().toString(),
                            loggerInfo.getOriginalLogLevel() == null ? null : loggerInfo.getOriginalLogLevel().toString()};

            executeBase(QueryBuilder.insertInto("CAS_Common_Data", "log_level_by_logger").values(cols, vals));
        }

        // Update scheduled time in system_configuration table
        String[] sysCols =
                { "systemId", "loggingScheduleStartTime", "loggingScheduleEndTime" };
        // Start and end times are bound as LogScheduleSettings returns them, matched by position
        // to sysCols.
        Object[] sysVals =
                { "JaltatiaMsg-1", logScheduleSettings.getStartTime(), logScheduleSettings.getEndTime() };

        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "system_configuration").values(sysCols, sysVals));
    }

    /**
     * A null or empty level falls back to WARN, while empty planned and original levels stay
     * unset. valueOf throws IllegalArgumentException for text that is not a LogLevel name. A null
     * row yields an empty LoggerInfo with no level.
     */
    private LoggerInfo fillLoggerInfoFromRow(Row row)
    {
        LoggerInfo loggerInfo = new LoggerInfo();

        if (row != null)
        {
            loggerInfo.setLogName(row.getString("logger_name"));
            loggerInfo.setLogCategory(row.getString("category"));
            if (!CommonUtils.isStringNullOrEmpty(row.getString("level")))
            {
                loggerInfo.setLogLevel(LoggerConstants.LogLevel.valueOf(row.getString("level")));
            }
            else
            {
                loggerInfo.setLogLevel(LoggerConstants.LogLevel.WARN);
            }
            // The driver's getInt returns 0 when rotation_frequency is null.
            loggerInfo.setLogRotationFrequency(row.getInt("rotation_frequency"));
            loggerInfo.setLogsDirectory(row.getString("directory"));

            if (!CommonUtils.isStringNullOrEmpty(row.getString("plannedLogLevel")))
            {
                loggerInfo.setPlannedLogLevel(LoggerConstants.LogLevel.valueOf(row.getString("plannedLogLevel")));
            }

            if (!CommonUtils.isStringNullOrEmpty(row.getString("originalLogLevel")))
            {
                loggerInfo.setOriginalLogLevel(LoggerConstants.LogLevel.valueOf(row.getString("originalLogLevel")));
            }
        }
        else
        {
            LOGGER.fine("Row is null - No Logger info found");
        }
        return loggerInfo;
    }

    /**
     * Writes only the name and level, so the rest of that logger's row stays as it is.
     */
    @Deprecated
    public void setLoggerLevel(String logName, String level) throws CommonDataStoreException
    {
        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "log_level_by_logger")
                .value("logger_name", logName)
                .value("level", level));
    }

    /**
     * Reads from log_level_by_logger, keyed by logger name, with "WARN" as the fallback.
     */
    @Deprecated
    public String getLoggerLevel(String logName) throws CommonDataStoreException {
        return getStringColumn("CAS_Common_Data", "log_level_by_logger",
                "logger_name", logName,
                "level", "WARN");
    }

    /**
     * Gets the value of the given string column of the license configuration. If no
     * value is found in the repository, the defaultValue is returned
     * @param colName  the name of the column to read
     * @param defaultValue  the default value for that column
     * @return   the value
     * @throws CommonDataStoreException
     */
    private String getLicenseInfoStringColumn(String colName, String defaultValue) throws CommonDataStoreException
    {
        // License reads use the license_configuration row keyed by the same fixed system id as the
        // system row.
        return getStringColumn("CAS_Common_Data", "license_configuration",
                "systemId", "JaltatiaMsg-1",
                colName, defaultValue);
    }

    /**
     * Gets the value of the given boolean column of the license configuration. If no
     * value is found in the repository, the defaultValue is returned
     * @param colName
     * @param defaultValue
     * @return   the value
     * @throws CommonDataStoreException
     */
    private boolean getLicenseInfoBooleanColumn(String colName, boolean defaultValue) throws CommonDataStoreException
    {
        return getBooleanColumn("CAS_Common_Data", "license_configuration",
                "systemId", "JaltatiaMsg-1",
                colName, Boolean.valueOf(defaultValue));
    }

    /**
     * Gets the license server used to check licenses
     * @return a license server URL/host or an empty String if not set
     * @throws CommonDataStoreException
     */
    public String getLicenseServerUrl() throws CommonDataStoreException
    {
        return getLicenseInfoStringColumn("serverUrl", "");
    }

    /**
     * Sets the license server used to check licenses
     * @param licenseServerUrl
     * @throws CommonDataStoreException
     */
    public void setLicenseServerUrl(String licenseServerUrl) throws CommonDataStoreException
    {
        // Only systemId and serverUrl are written. The other license_configuration columns for
        // JaltatiaMsg-1, such as mode or useDefault, keep their values. The other single-column
        // license setters below follow the same rule.
        String[] cols = {"systemId", "serverUrl"};
        Object[] vals = {"JaltatiaMsg-1", licenseServerUrl};
        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "license_configuration").values(cols, vals));
    }

    /**
     * True to indicate that the default license server is used rather than a custom server
     * @return
     * @throws CommonDataStoreException
     */
    public boolean getUseDefaultLicenseServer() throws CommonDataStoreException
    {
        // Defaults to true, so the default license server counts as in use until false is stored.
        return getLicenseInfoBooleanColumn("useDefault", true);
    }

    /**
     * Sets whether the default license server is used rather than a custom server
     * @param useDefaultLicenseServer
     * @throws CommonDataStoreException
     */
    public void setUseDefaultLicenseServer(Boolean useDefaultLicenseServer) throws CommonDataStoreException
    {
        String[] cols = {"systemId", "useDefault"};
        Object[] vals = {"JaltatiaMsg-1", useDefaultLicenseServer};

        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "license_configuration").values(cols, vals));
    }

    /**
     * Gets the license grace period expiration date.
     * @return the date as a String or an empty String if not set.
     * @throws CommonDataStoreException
     */
    public String getLicenseGracePeriodExpirationDate() throws CommonDataStoreException
    {
        return getLicenseInfoStringColumn(
                "gracePeriodExpirationDate", "");
    }

    /**
     * Sets the license grace period expiration date.
     * @param licenseGracePeriodExpirationDate the string specifying the expiration date
     * @throws CommonDataStoreException
     */
    public void setLicenseGracePeriodExpirationDate(String licenseGracePeriodExpirationDate)
            throws CommonDataStoreException
    {
        String[] cols = {"systemId", "gracePeriodExpirationDate"};
        Object[] vals = {"JaltatiaMsg-1", licenseGracePeriodExpirationDate};

        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "license_configuration").values(cols, vals));
    }

    /**
     * Gets the override value to use for the refresh period of licenses
     * @return the value or an empty String if not set
     * @throws CommonDataStoreException
     */
    public String getLicenseRefreshPeriodOverride() throws CommonDataStoreException
    {
        return getLicenseInfoStringColumn(
                "refreshPeriodOverride", "");
    }

    /**
     * Sets the override value to use for the refresh period of licenses
     * @param licenseRefreshPeriodOverride
     * @throws CommonDataStoreException
     */
    public void setLicenseRefreshPeriodOverride(String licenseRefreshPeriodOverride) throws CommonDataStoreException
    {
        String[] cols = {"systemId", "refreshPeriodOverride"};
        Object[] vals = {"JaltatiaMsg-1", licenseRefreshPeriodOverride};

        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "license_configuration").values(cols, vals));
    }

    /**
     * Gets the override value to use for the grace period of licenses
     * @return the value or an empty String if not set
     * @throws CommonDataStoreException
     */
    public String getLicenseGracePeriodOverride() throws CommonDataStoreException
    {
        return getLicenseInfoStringColumn(
                "gracePeriodOverride", "");
    }

    /**
     * With no row, the no-argument LicenseStatusInfo is returned. Otherwise the six columns go
     * into the constructor in its parameter order, from mode to errorFeatureValue.
     */
    public LicenseStatusInfo getLicenseStatus() throws CommonDataStoreException
    {

        // Query license status for the current system
        final Select.Where query =
                QueryBuilder
                        .select(
                                new String[] {"mode",
                                        "expirationDate",
                                        "errorCategory",
                                        "errorCode",
                                        "errorFeatureName",
                                        "errorFeatureValue" })
                        .from("CAS_Common_Data", "license_configuration")
                        .where(QueryBuilder.eq(
                                "systemId",
                                "JaltatiaMsg-1"));

        final Row row = executeBase(query).one();
        if (row != null)
        {
            final String mode =
                    row.getString("mode");
            final String expirationDate =
                    row.getString("expirationDate");
            final String errorCategory =
                    row.getString("errorCategory");
            final String errorCode =
                    row.getString("errorCode");
            final String errorFeatureName =
                    row.getString("errorFeatureName");
            final String errorFeatureValue =
                    row.getString("errorFeatureValue");

            return new LicenseStatusInfo(mode, expirationDate, errorCategory, errorCode, errorFeatureName,
                    errorFeatureValue);
        }
        else
        {
            return new LicenseStatusInfo();
        }
    }

    public void setLicenseStatus(LicenseStatusInfo licenseStatus) throws CommonDataStoreException
    {

        // Each addToList call appends one column and its value together, so cols and vals stay
        // aligned when they are turned into arrays for the insert.
        final List<String> cols = new ArrayList<String>();
        final List<Object> vals = new ArrayList<Object>();
        addToList(cols, vals, "systemId",
                "JaltatiaMsg-1");
        addToList(cols, vals, "mode",
                licenseStatus.getMode());
        addToList(cols, vals, "expirationDate",
                licenseStatus.getExpirationDate());
        addToList(cols, vals, "errorCategory",
                licenseStatus.getErrorCategory());
        addToList(cols, vals, "errorCode",
                licenseStatus.getErrorCode());
        addToList(cols, vals, "errorFeatureName",
                licenseStatus.getErrorFeatureName());
        addToList(cols, vals, "errorFeatureValue",
                licenseStatus.getErrorFeatureValue());
        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "license_configuration").values(
                cols.toArray(new String[cols.size()]), vals.toArray()));
    }

    /**
     * Stores, as a string in the license_configuration table, the total number of
     * rich content feature licenses.
     * @param  richContentFeatureLicensesAvailable
     * @throws CommonDataStoreException
     */
    public void setLicenseTotalForRichContentFeature(String richContentFeatureLicensesAvailable)
            throws CommonDataStoreException
    {
        String[] cols = {"systemId",
                "richContentFeatureLicensesTotal"};
        Object[] vals = {"JaltatiaMsg-1", richContentFeatureLicensesAvailable};

        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "license_configuration").values(cols, vals));
    }

    /**
     * Returns a string representation of the total number of rich content feature licenses.
     * @return the count or -1 if not set
     * @throws CommonDataStoreException
     */
    public String getLicenseTotalForRichContentFeature() throws CommonDataStoreException
    {
        // Stored and returned as text. "-1" is the fallback when the column is empty.
        return getLicenseInfoStringColumn(
                "richContentFeatureLicensesTotal", "-1");
    }

    /**
     * Returns a string representation of the number of available licenses for the
     * rich content feature.
     * @return the count or -1 if not set
     * @throws CommonDataStoreException
     */
    public String getLicenseAvailabilityForRichContentFeature() throws CommonDataStoreException
    {
        return getLicenseInfoStringColumn(
                "richContentFeatureLicensesAvailable", "-1");
    }

    public void setLicenseAvailabilityForRichContentFeature(String richContentFeatureLicensesAvailable)
            throws CommonDataStoreException
    {
        String[] cols = {"systemId",
                "richContentFeatureLicensesAvailable"};
        Object[] vals = {"JaltatiaMsg-1", richContentFeatureLicensesAvailable};

        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "license_configuration").values(cols, vals));
    }

    /**
     * Retrieves the flag indicating if the enhance license is assigned to all.
     *
     * @return
     * @throws CommonDataStoreException
     */
    public boolean getEnhanceLicenseToAll() throws CommonDataStoreException
    {
        return getLicenseInfoBooleanColumn(
                "assignenhancelicensetoall", false);
    }

    /**
     * Sets the flag indicating if the enhance license is assigned to all.
     * @param assignEnhanceLicenseToAll
     * @throws CommonDataStoreException
     */
    public void setEnhanceLicenseToAll(boolean assignEnhanceLicenseToAll) throws CommonDataStoreException
    {
        String[] cols = {"systemId",
                "assignenhancelicensetoall"};
        Object[] vals = {"JaltatiaMsg-1", assignEnhanceLicenseToAll};

        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "license_configuration").values(cols, vals));
    }

    public void setLastRequiredRestartTime(long timeMs) throws CommonDataStoreException {
        // Milliseconds, compared by callers with per-node restart times.
        // getLastRequiredRestartTimeMs falls back to 0.
        insertSystemConfigRow("timeRestartRequired", timeMs);
    }

    public long getLastRequiredRestartTimeMs() throws CommonDataStoreException {
        return getLongColumn("timeRestartRequired", 0L);
    }

    /**
     * Upserts one row per server IP with its restart time. It writes to a separate table, not to
     * the system row.
     */
    public void setLastStartTime(String serverIpAddress, long timeMs) throws CommonDataStoreException {
        String[] cols = {"serverIpAddress", "restartTime"};
        Object[] vals = {serverIpAddress, timeMs};
        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "last_restart_time_by_ip").values(cols, vals));
    }

    public long getLastRestartTimeOfNode(String serverIpAddress) throws CommonDataStoreException {
        // Falls back to 0 when the IP has no row or the time is unset.
        return getLongColumn("CAS_Common_Data", "last_restart_time_by_ip",
                "serverIpAddress",
                serverIpAddress,
                "restartTime",
                0L);
    }

    public String getRestFrontendScheme() throws CommonDataStoreException
    {
        // Falls back to "https" when no scheme is stored.
        return getStringColumn("restFrontendScheme", "https");
    }

    public void setRestFrontendScheme(String value) throws CommonDataStoreException
    {
        insertSystemConfigRow("restFrontendScheme", value);
    }

    public String getRestFrontendHost() throws CommonDataStoreException
    {
        // No fallback, so callers receive null when the host is unset.
        return getStringColumn("restFrontendHost", null);
    }

    public void setRestFrontendHost(String value) throws CommonDataStoreException
    {
        insertSystemConfigRow("restFrontendHost", value);
    }

    public int getRestFrontendPort() throws CommonDataStoreException
    {
        // Falls back to 443.
        return getIntColumn("restFrontendPort", DEFAULT_REST_FRONTEND_PORT);
    }

    public void setRestFrontendPort(int value) throws CommonDataStoreException
    {
        insertSystemConfigRow("restFrontendPort", value);
    }

    public Boolean getUseReverseProxyHost() throws CommonDataStoreException {
        // Returns a Boolean built from a false fallback.
        return getBooleanColumn("useReverseProxyHost", false);
    }

    public void setUseReverseProxyHost(boolean value) throws CommonDataStoreException {
        insertSystemConfigRow("useReverseProxyHost", value);
    }

    public String getScopiaConnectionStatus() throws CommonDataStoreException {
        // The four connection-status getters share the fallback "Unknown" and store free text.
        return getStringColumn("scopia_connection_status", "Unknown");
    }

    public void setScopiaConnectionStatus(String value) throws CommonDataStoreException {
        insertSystemConfigRow("scopia_connection_status", value);
    }

    public String getAadsConnectionStatus() throws CommonDataStoreException {
        return getStringColumn("aadd_connection_status", "Unknown");
    }

    public void setAadsConnectionStatus(String value) throws CommonDataStoreException {
        insertSystemConfigRow("aadd_connection_status", value);
    }

    public String getSmgrConnectionStatus() throws CommonDataStoreException {
        return getStringColumn("smgr_connection_status", "Unknown");
    }

    public String getSmgrHost() throws CommonDataStoreException {
        return getStringColumn("smgrHost", "");
    }

    public void setSmgrConnectionStatus(String value) throws CommonDataStoreException {
        insertSystemConfigRow("smgr_connection_status", value);
    }

    public String getLdapConnectionStatus() throws CommonDataStoreException {
        return getStringColumn("ldap_connection_status", "Unknown");
    }

    public void setLdapConnectionStatus(String value) throws CommonDataStoreException {
        insertSystemConfigRow("ldap_connection_status", value);
    }


    public int getRemoteAccessFrontendPort() throws CommonDataStoreException {
        // Falls back to -1, the value named DISABLED_REMOTE_ACCESS_FRONTEND_PORT.
        return getIntColumn("remoteAccessFrontendPort", DISABLED_REMOTE_ACCESS_FRONTEND_PORT);
    }


    public void setRemoteAccessFrontendPort(int value) throws CommonDataStoreException {
        insertSystemConfigRow("remoteAccessFrontendPort", value);
    }

    public Boolean getRemoteAccessFirewallConfig() throws CommonDataStoreException {
        // false when unset.
        return getBooleanColumn("CAS_Common_Data", "system_configuration",
                "systemId", "JaltatiaMsg-1",
                "remoteAccessFirewallConfig", Boolean.valueOf(false));
    }

    public void setRemoteAccessFirewallConfig(Boolean value) throws CommonDataStoreException {
        insertSystemConfigRow("remoteAccessFirewallConfig", value);
    }

    public void setLongPollTimeout(int longPollTimeout) throws CommonDataStoreException {
        insertSystemConfigRow("longPollTimeout", longPollTimeout);
    }

    public int getLongPollTimeout() throws CommonDataStoreException {
        // Falls back to 120 when longPollTimeout is unset.
        return getIntColumn("longPollTimeout", 120);
    }

    public void setCertWarningPeriod(int certWarningPeriod) throws CommonDataStoreException {
        insertSystemConfigRow("certWarningPeriod", certWarningPeriod);
    }

    public int getCertWarningPeriod() throws CommonDataStoreException {
        // Falls back to 60 when certWarningPeriod is unset.
        return getIntColumn("certWarningPeriod", 60);
    }

    public String getClusterVirtualIp() throws CommonDataStoreException {
        return getStringColumn("clusterVirtualIp", null);
    }

    /**
     * When the value is null, the column is removed.
     *
     * @param value
     * @throws CommonDataStoreException
     */
    public void setClusterVirtualIp(String value) throws CommonDataStoreException {
        // null removes the column instead of writing a null value. The Master, Backup and IPv6
        // variants below do the same.
        if (value == null) {
            deleteSystemConfigColumn("clusterVirtualIp");
        } else {
            insertSystemConfigRow("clusterVirtualIp", value);
        }
    }

    public String getClusterVirtualIpMaster() throws CommonDataStoreException {
        return getStringColumn("clusterVirtualIpMaster", null);
    }

    /**
     * When the value is null, the column is removed.
     *
     * @param value
     * @throws CommonDataStoreException
     */
    public void setClusterVirtualIpMaster(String value) throws CommonDataStoreException {
        if (value == null) {
            deleteSystemConfigColumn("clusterVirtualIpMaster");
        } else {
            insertSystemConfigRow("clusterVirtualIpMaster", value);
        }
    }

    public String getClusterVirtualIpBackup() throws CommonDataStoreException {
        return getStringColumn("clusterVirtualIpBackup", null);
    }

    /**
     * When the value is null, the column is removed.
     *
     * @param value
     * @throws CommonDataStoreException
     */
    public void setClusterVirtualIpBackup(String value) throws CommonDataStoreException {
        if (value == null) {
            deleteSystemConfigColumn("clusterVirtualIpBackup");
        } else {
            insertSystemConfigRow("clusterVirtualIpBackup", value);
        }
    }

    @Override
    public String getNotificationFrontendSchemeWebsocket() throws CommonDataStoreException {
        return getStringColumn("notificationFrontendSchemeWebsocket", "wss");
    }

    public void setNotificationFrontendSchemeWebsocket(String value) throws CommonDataStoreException {
        insertSystemConfigRow("notificationFrontendSchemeWebsocket", value);
    }

    @Override
    public String getNotificationFrontendSchemeHTTP() throws CommonDataStoreException {
        return getStringColumn("notificationFrontendSchemeHTTP", "https");
    }

    public void setNotificationFrontendSchemeHTTP(String value) throws CommonDataStoreException {
        insertSystemConfigRow("notificationFrontendSchemeHTTP", value);
    }

    @Override
    public String getNotificationFrontendHost() throws CommonDataStoreException {
        return getStringColumn("notificationFrontendHost", null);
    }

    public void setNotificationFrontendHost(String value) throws CommonDataStoreException {
        insertSystemConfigRow("notificationFrontendHost", value);
    }

    @Override
    public int getNotificationFrontendPort() throws CommonDataStoreException {
        // Falls back to 8443.
        return getIntColumn("notificationFrontendPort",DEFAULT_NOTIFICATION_FRONTEND_PORT);
    }

    public void setNotificationFrontendPort(int value) throws CommonDataStoreException {
        insertSystemConfigRow("notificationFrontendPort",value);
    }

    public String getDeploymentType() throws CommonDataStoreException {
        // No fallback. getMultiDirConfig compares this value with the CONF name, and null never
        // matches.
        return getStringColumn("deploymentType", null);
    }

    public void setDeploymentType(String value) throws CommonDataStoreException {
        insertSystemConfigRow("deploymentType", value);
    }

    public Boolean getMultitenantType() throws CommonDataStoreException {
        // Names the keyspace, table and row key "JaltatiaMsg-1" explicitly, unlike the other getters,
        // which go through getStringColumn.
        return getBooleanColumn("CAS_Common_Data", "system_configuration", "systemId", "JaltatiaMsg-1", "multitenantType",
                null);
    }

    public void setMultitenantType(Boolean value) throws CommonDataStoreException {
        insertSystemConfigRow("multitenantType", value);
    }

    public String getIviewResourcesDir() throws CommonDataStoreException {
        return getStringColumn("iviewResourcesDir", null);
    }

    public void setIviewResourcesDir(String value) throws CommonDataStoreException {
        insertSystemConfigRow("iviewResourcesDir", value);
    }

    public String getSystemUUID() throws CommonDataStoreException {
        // Set by the addSystemUuid... upgrade steps. No fallback, so the result is null when
        // unset.
        return getStringColumn("systemUUID", null);
    }

    public void setSystemUUID(String uuid) throws CommonDataStoreException {
        insertSystemConfigRow("systemUUID", uuid);
    }

    public String getClusterVirtualIpv6() throws CommonDataStoreException {
        return getStringColumn("clusterVirtualIpv6", null);
    }

    public void setClusterVirtualIpv6(String value) throws CommonDataStoreException {
        if (value == null) {
            deleteSystemConfigColumn("clusterVirtualIpv6");
        } else {
            insertSystemConfigRow("clusterVirtualIpv6", value);
        }
    }

    /**
     * Builds the first schema in order: keyspace, tenant, LDAP, license, system and restart
     * tables, then the mapping-store tables, then initial values. With start "0" and result "1"
     * the chain is 0→1_a, 1_a→1_b, through 1_e→1_f, then the mapping steps 1_f→1_g, and 1_g→1.
     */
    public static Collection<UpgradeStep> createInitialUpgradeSteps(SessionFactory sessionFactory,
            String startingVersion, String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new LinkedList<>();
        upgradeSteps.add(new AddKeyspaceUpgradeStep(sessionFactory, startingVersion, resultingVersion + "_a",
                        "CAS_Common_Data"));
        // Keyed by tenantId. All columns are text except the two database ports, which are int.
        upgradeSteps.add(new AddTableUpgradeStep(sessionFactory, resultingVersion + "_a", resultingVersion + "_b",
                        "CAS_Common_Data", "tenant_configuration",
                        Arrays.asList(
                                // @formatter:off
									new ColumnDefinition( "tenantId", DataType.text( ) ),
									new ColumnDefinition( "name", DataType.text( ) ),
									new ColumnDefinition( "owner", DataType.text( ) ),
									new ColumnDefinition( "domain", DataType.text( ) ),
									new ColumnDefinition( "authorizationType", DataType.text( ) ),
									new ColumnDefinition( "authorizationLocation", DataType.text( ) ),
									new ColumnDefinition( "numberOfUsers", DataType.text( ) ),
									new ColumnDefinition( "contentLimit", DataType.text( ) ),
									new ColumnDefinition( "accessLimit", DataType.text( ) ),
									new ColumnDefinition( "accessControls", DataType.text( ) ),
									new ColumnDefinition( "storageType", DataType.text( ) ),
									new ColumnDefinition( "dataStorageType", DataType.text( ) ),
									new ColumnDefinition( "mediaStorageType", DataType.text( ) ),
									new ColumnDefinition( "databaseRpcPort", DataType.cint( ) ),
									new ColumnDefinition( "databaseNativePort", DataType.cint( ) ),
									new ColumnDefinition( "databaseHost", DataType.text( ) ),
									new ColumnDefinition( "databaseClusterName", DataType.text( ) ) ),
                                // @formatter:on
                                Arrays.asList( "tenantId" )));
        // Keyed by systemId. Later factories add additionalfilter, serviceAdminRole,
        // serviceMaintenanceRole, securityAdminRole, truststoreLastUpdateTime and isdnsenabled.
        upgradeSteps.add(new AddTableUpgradeStep(sessionFactory, resultingVersion + "_b", resultingVersion + "_c",
                        "CAS_Common_Data", "ldap_configuration",
                        Arrays.asList(
                                // @formatter:off 	key = systemId
									new ColumnDefinition( "systemId", DataType.text( ) ),
									new ColumnDefinition( "ldapUrl", DataType.text( ) ),
									new ColumnDefinition( "bindDN", DataType.text( ) ),
									new ColumnDefinition( "bindCredential", DataType.text( ) ),
									new ColumnDefinition( "baseCtxDN", DataType.text( ) ),
									new ColumnDefinition( "searchScope", DataType.cint( ) ),
									new ColumnDefinition( "uidAttrID", DataType.text( ) ),
									new ColumnDefinition( "roleFilter", DataType.text( ) ),
									new ColumnDefinition( "rolesCtxDN", DataType.text( ) ),
									new ColumnDefinition( "roleAttrID", DataType.text( ) ),
									new ColumnDefinition( "roleAttrIsDN", DataType.cboolean( ) ),
									new ColumnDefinition( "roleNameAttrID", DataType.text( ) ),
									new ColumnDefinition( "roleRecursion", DataType.cint( ) ),
									new ColumnDefinition( "allowEmptyPasswords", DataType.cboolean( ) ),
									new ColumnDefinition( "adminRole", DataType.text( ) ),
									new ColumnDefinition( "usersRole", DataType.text( ) ),
									new ColumnDefinition( "auditorRole", DataType.text( ) ),
									new ColumnDefinition( "language", DataType.text( ) ),
									new ColumnDefinition( "activeUsersFilter", DataType.text( ) ),
									new ColumnDefinition( "lastUpdatedTimeAttr", DataType.text( ) ) ),
                                // @formatter:on
                                Arrays.asList( "systemId" )));
        // License table keyed by systemId. useDefault, assignenhancelicensetoall and the
        // server-node count columns are added by later factories.
        upgradeSteps.add(new AddTableUpgradeStep(sessionFactory, resultingVersion + "_c", resultingVersion + "_d",
                        "CAS_Common_Data", "license_configuration",
                        Arrays.asList(
                                // @formatter:off 	key = systemId
									new ColumnDefinition( "systemId", DataType.text( ) ),
									new ColumnDefinition( "serverUrl", DataType.text( ) ),
									new ColumnDefinition( "expirationDate", DataType.text( ) ),
									new ColumnDefinition( "gracePeriodExpirationDate", DataType.text( ) ),
									new ColumnDefinition( "refreshPeriodOverride", DataType.text( ) ),
									new ColumnDefinition( "gracePeriodOverride", DataType.text( ) ),
									new ColumnDefinition( "mode", DataType.text( ) ),
									new ColumnDefinition( "errorCategory", DataType.text( ) ),
									new ColumnDefinition( "errorCode", DataType.text( ) ),
									new ColumnDefinition( "errorFeatureName", DataType.text( ) ),
									new ColumnDefinition( "errorFeatureValue", DataType.text( ) ),
									new ColumnDefinition( "richContentFeatureLicensesTotal", DataType.text( ) ),
									new ColumnDefinition( "richContentFeatureLicensesAvailable", DataType.text( ) ) ),
                                // @formatter:on
                                Arrays.asList( "systemId" )));
        // Initial system-row columns. Most of the other columns the getters read are added by
        // later factories in this class.
        upgradeSteps.add(new AddTableUpgradeStep(sessionFactory, resultingVersion + "_d", resultingVersion + "_e",
                        "CAS_Common_Data", "system_configuration",
                        Arrays.asList(
                                // @formatter:off 	key = systemId
									new ColumnDefinition( "systemId", DataType.text( ) ),
									new ColumnDefinition( "smgrLdapDataUpdated", DataType.cboolean( ) ),
									new ColumnDefinition( "defaultLanguage", DataType.text( ) ),
									new ColumnDefinition( "supportedLanguages", DataType.text( ) ),
									new ColumnDefinition( "contentStoreContainerName", DataType.text( ) ),
									new ColumnDefinition( "defaultMediaStorageType", DataType.text( ) ),
									new ColumnDefinition( "applicationInterfaceEnabled", DataType.cboolean( ) ),
									new ColumnDefinition( "logLevel", DataType.text( ) ),
									new ColumnDefinition( "timeRestartRequired", DataType.bigint( ) ),
									new ColumnDefinition( "userSyncForceUpdate", DataType.text( ) ),
									new ColumnDefinition( "userSyncStartDate", DataType.bigint( ) ),
									new ColumnDefinition( "userSyncAuditInterval", DataType.cint( ) ),
									new ColumnDefinition( "userSyncChunkSize", DataType.cint( ) ),
									new ColumnDefinition( "userSyncSleepInterval", DataType.cint( ) ) ),
                                // @formatter:on
                                Arrays.asList( "systemId" )));
        // Keyed by serverIpAddress, with the restart time as bigint.
        upgradeSteps.add(new AddTableUpgradeStep(sessionFactory, resultingVersion + "_e", resultingVersion + "_f",
                        "CAS_Common_Data", "last_restart_time_by_ip",
                        Arrays.asList(
                                // @formatter:off 	key = serverIpAddress
									new ColumnDefinition( "serverIpAddress", DataType.text( ) ),
									new ColumnDefinition( "restartTime", DataType.bigint( ) ) ),
                                // @formatter:on
                                Arrays.asList( "serverIpAddress" )));
        // The mapping store has to produce a chain that starts at _f and ends at _g, or the
        // versions would not connect.
        upgradeSteps.addAll(LdapAttributeMappingsDataStoreImpl.createInitialTableUpgradeSteps(sessionFactory, resultingVersion
                + "_f", resultingVersion + "_g"));
        // The last step brings the chain from _g to the final resultingVersion.
        upgradeSteps.add(new ConfigurationStoreInitialValuesUpgradeStep(sessionFactory, resultingVersion + "_g",
                        resultingVersion));
        return upgradeSteps;
    }

    public static Collection<UpgradeStep> createAdditionalFilterColumnLdapConfiguration(SessionFactory sessionFactory,
            String startingVersion, String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new LinkedList<>();
        // A single step from start to result, adding additionalfilter to ldap_configuration.
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion,
                        "CAS_Common_Data", "ldap_configuration", new ColumnDefinition("additionalfilter", DataType.text())));
        return upgradeSteps;
    }

	public static Collection<UpgradeStep> createCertificateExpNotification(SessionFactory sessionFactory, String startingVersion,
			String resultingVersion) {

		// Creates the table, then seeds it, through one intermediate version _a.
		Collection<UpgradeStep> upgradeSteps = new LinkedList<>();

		upgradeSteps.add(new AddTableUpgradeStep(sessionFactory, startingVersion, resultingVersion + "_a", "CAS_Common_Data",
				"certificate_expiration_notification", Arrays.asList(
						// @formatter:off 	key = systemId
						new ColumnDefinition("systemId", DataType.text()), new ColumnDefinition("days", DataType.cint())),
						// @formatter:on
						Arrays.asList("systemId")));

		// Seeds the row for systemId "JaltatiaMsg-1" with days set to 60. The column names and values
		// are matched by position, so both arrays must stay in the same order.
		upgradeSteps.add(new InsertInitialValuesUpgradeStep(sessionFactory, resultingVersion + "_a", resultingVersion,
				"CAS_Common_Data", "certificate_expiration_notification", new String[] { "systemId", "days" },
				new Object[] { "JaltatiaMsg-1", 60 }, new Object[0]));

		return upgradeSteps;
	}
	public static Collection<UpgradeStep> createAdditionalFilterColumnServerConfiguration(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
		List<UpgradeStep> upgradeSteps = new LinkedList<>();
		// A single step adding additionalfilter to server_configuration.
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion,
						"CAS_Common_Data", "server_configuration", new ColumnDefinition("additionalfilter", DataType.text())));
		return upgradeSteps;
	}
	public static Iterable<UpgradeStep> createStepFor2Dot1Dot1(SessionFactory sessionFactory,
				String startingVersion, String resultingVersion) {
			return upgradeAddLogLevelTable( sessionFactory, startingVersion,
					resultingVersion );
		}

		/**
		 * A single step creating log_level_by_logger with only name and level. Later factories add
		 * the other columns.
		 */
		private static List<UpgradeStep> upgradeAddLogLevelTable(SessionFactory sessionFactory, String startingVersion,
				String resultingVersion) {
			return Collections
					.singletonList(new AddTableUpgradeStep(sessionFactory, startingVersion, resultingVersion,
							"CAS_Common_Data", "log_level_by_logger", Arrays
									.asList(// @formatter:off key = logger_name
											new ColumnDefinition("logger_name", DataType.text()),
											new ColumnDefinition("level", DataType.text())), // @formatter:on
							Arrays.asList("logger_name")));
		}

		public static Iterable<UpgradeStep> upgradeAddLoggerPropertyColumnsLogLevelTable(SessionFactory sessionFactory,
				String startingVersion, String resultingVersion) {
			// Adds rotation_frequency, directory and category through the intermediate versions _a
			// and _b.
			List<UpgradeStep> steps = new LinkedList<>();

			steps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion + "_a",
					"CAS_Common_Data", "log_level_by_logger",
					new ColumnDefinition("rotation_frequency", DataType.cint())));

			steps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_a", resultingVersion + "_b",
					"CAS_Common_Data", "log_level_by_logger", new ColumnDefinition("directory", DataType.text())));

			steps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_b", resultingVersion,
					"CAS_Common_Data", "log_level_by_logger", new ColumnDefinition("category", DataType.text())));

			return steps;
		}
		public static Collection<UpgradeStep> createServerConfiguration(SessionFactory sessionFactory,
				String startingVersion, String resultingVersion) {
			// Creates the original table with the composite key server_fqdn, server_type,
			// server_domain. The intermediate version has the suffix "a" with no underscore.
			// alterServerConfigurationTable later drops this table and recreates it keyed by
			// server_id.
			List<UpgradeStep> stepList = new ArrayList<>();

			stepList.add(
					new AddTableUpgradeStep(sessionFactory, startingVersion, resultingVersion + "a", "CAS_Common_Data",
							"server_configuration",
							Arrays.asList(// @formatter:off key = server_fqdn, server_type, server_domain
									new ColumnDefinition("server_fqdn", DataType.text()),
									new ColumnDefinition("server_type", DataType.text()),
									new ColumnDefinition("server_domain", DataType.text()),
									new ColumnDefinition("server_url", DataType.text()),
									new ColumnDefinition("server_bindDn", DataType.text()),
									new ColumnDefinition("server_bindCrdntls", DataType.text()),
									new ColumnDefinition("server_baseCtx", DataType.text()),
									new ColumnDefinition("server_isSecure", DataType.cboolean()),
									new ColumnDefinition("server_provenance", DataType.cint()),
									new ColumnDefinition("isAuthDir", DataType.cboolean())), // @formatter:on
							Arrays.asList("server_fqdn", "server_type", "server_domain")));

			// The index is what allows WHERE isAuthDir = ? in getServerConfiguration(boolean),
			// since isAuthDir is not part of the key.
			stepList.add(new AddIndexUpgradeStep(sessionFactory, resultingVersion + "a", resultingVersion,
					"CAS_Common_Data", "server_configuration", "isAuthDir"));
			return stepList;
		}
		public static Collection<UpgradeStep> upgradeSystemConfigurationTable(SessionFactory sessionFactory,
				String startingVersion, String resultingVersion) {
			// Fifteen single-column additions chained _a through _n. The columns built with the
			// one-argument ColumnDefinition get that constructor's default type.
			List<UpgradeStep> upgradeSteps = new ArrayList<>();
			upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion + "_a",
					"CAS_Common_Data", "system_configuration",
					new ColumnDefinition("drsPollDuration", DataType.bigint())));

			upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_a", resultingVersion + "_b",
					"CAS_Common_Data", "system_configuration", new ColumnDefinition("systemManagerUserNameUpm")));

			upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_b", resultingVersion + "_c",
					"CAS_Common_Data", "system_configuration", new ColumnDefinition("microsoftExchangeServerName")));

			upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_c", resultingVersion + "_d",
					"CAS_Common_Data", "system_configuration", new ColumnDefinition("exchangeUserName")));

			upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_d", resultingVersion + "_e",
					"CAS_Common_Data", "system_configuration", new ColumnDefinition("exchangeDelegatePassword")));

			upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_e", resultingVersion + "_f",
					"CAS_Common_Data", "system_configuration", new ColumnDefinition("systemManagerAdminPasswordUpm")));

			upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_f", resultingVersion + "_g",
					"CAS_Common_Data", "system_configuration", new ColumnDefinition("exchangeDomainName")));

			upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_g", resultingVersion + "_h",
					"CAS_Common_Data", "system_configuration", new ColumnDefinition("certWarningPeriod", DataType.cint())));
			upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_h", resultingVersion + "_i",
					"CAS_Common_Data", "system_configuration", new ColumnDefinition("longPollTimeout", DataType.cint())));
			upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_i", resultingVersion + "_j",
					"CAS_Common_Data", "system_configuration", new ColumnDefinition("restFrontendHost")));
			upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_j", resultingVersion + "_k",
					"CAS_Common_Data", "system_configuration", new ColumnDefinition("restFrontendScheme")));
			upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_k", resultingVersion + "_l",
					"CAS_Common_Data", "system_configuration", new ColumnDefinition("restFrontendPort", DataType.cint())));
			upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_l", resultingVersion + "_m",
					"CAS_Common_Data", "system_configuration", new ColumnDefinition("clusterVirtualIp")));
			upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_m", resultingVersion + "_n",
					"CAS_Common_Data", "system_configuration", new ColumnDefinition("clusterVirtualIpMaster")));
			upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_n", resultingVersion,
					"CAS_Common_Data", "system_configuration", new ColumnDefinition("clusterVirtualIpBackup")));
			return upgradeSteps;
		}
		public static Collection<UpgradeStep> upgradeWithConnectionStatus(SessionFactory sessionFactory,
				String startingVersion, String resultingVersion) {
			// Adds the four status columns through _a, _b and _c. Their getters fall back to
			// "Unknown".
			List<UpgradeStep> upgradeSteps = new ArrayList<>();

			upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion + "_a",
					"CAS_Common_Data", "system_configuration", new ColumnDefinition("scopia_connection_status")));

			upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_a", resultingVersion + "_b",
					"CAS_Common_Data", "system_configuration", new ColumnDefinition("aadd_connection_status")));

			upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_b", resultingVersion + "_c",
					"CAS_Common_Data", "system_configuration", new ColumnDefinition("smgr_connection_status")));

			upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_c", resultingVersion,
					"CAS_Common_Data", "system_configuration", new ColumnDefinition("ldap_connection_status")));
			return upgradeSteps;
		}


	public void saveServerConfigParams(
			ServerConfigParams serverConfigParams) throws CommonDataStoreException {
		// Upserts the row keyed by server_id with 19 columns, one addToList call each.
		// ldapCertificate is not written, so a certificate stored by saveLDAPCertToServerConfig
		// survives this save.
		List<String>	cols	= new ArrayList<>();
		List<Object>	vals	= new ArrayList<>();
		addToList(cols, vals, "server_id", serverConfigParams.getServerId());
		addToList(cols, vals, "server_fqdn", serverConfigParams.getFqdn());
		addToList(cols, vals, "server_type", serverConfigParams.getServerType());
		addToList(cols, vals, "server_url", serverConfigParams.getLdapUrl());
		addToList(cols, vals, "server_bindDn", serverConfigParams.getBindDN());

		try {
			// The credential is stored as the value returned by kruptos. If kruptos throws, the
			// method ends here before any write.
			addToList(cols, vals, "server_bindCrdntls", securityServiceAdapter.kruptos(serverConfigParams.getBindCredential()));
		} catch (SecurityServiceException e) {
			LOGGER.logBuilderError("Server configuration not saved as encryption of its credentials failed");
			throw new CommonDataStoreException(e.getMessage(), e);
		}

		addToList(cols, vals, "server_baseCtx", serverConfigParams.getBaseCtxDN());

		addToList(cols, vals, "server_isSecure", serverConfigParams.isSecure());
		addToList(cols, vals, "server_provenance", serverConfigParams.getProvenance());

		addToList(cols, vals, "isAuthDir", serverConfigParams.isAuthDirectory());
		addToList(cols, vals, "isContactSearchDir", serverConfigParams.isContactSearchDirectory());
		addToList(cols, vals, "isdnsenabled", serverConfigParams.isDNSEnabled());

		addToList(cols, vals, "server_uidAttrID", serverConfigParams.getUidAttrID());
		addToList(cols, vals, "activeUsersFilter", serverConfigParams.getOnlyActiveUsersFilter());
		addToList(cols, vals, "lastUpdatedTimeAttr", serverConfigParams.getLastUpdatedTimeAttr());

		addToList(cols, vals, "iwaSupport", serverConfigParams.isIWASupport());

		addToList(cols, vals, "additionalfilter", serverConfigParams.getAdditionalFilter());
		addToList(cols, vals, "authentication_domain", serverConfigParams.getDomain());

		try {
			// null params store null. If JSON conversion throws, the error is logged and null is
			// stored instead of failing the save.
			String additionalAuthParams = serverConfigParams.getAdditionalAuthParams() == null ? null : JsonObjectConverter.toJson(serverConfigParams.getAdditionalAuthParams(), false);
			addToList(cols, vals, "authLDAP_parameters", additionalAuthParams);
		} catch (IOException e) {
			LOGGER.logException(e, "Unable to convert additional auth params to JSON");
			addToList(cols, vals, "authLDAP_parameters", null);
		}

		// The arrays are built from the two lists, which addToList keeps in matching order.
		executeBase(QueryBuilder.insertInto("CAS_Common_Data",
				"server_configuration").values(cols
				.toArray(new String[cols.size()]),
				vals.toArray()));
	}

	

	/**
	 * CQL UPDATE is an upsert, so an unknown serverId creates a row holding only server_id and
	 * server_provenance.
	 */
	public void updateProvenancePriority(String serverId, int provenance) throws CommonDataStoreException
	{
		executeBase(QueryBuilder.update("CAS_Common_Data", "server_configuration")
					.with(QueryBuilder.set("server_provenance", provenance)).
					where(QueryBuilder.eq("server_id", serverId)));
	}

	/**
	 * Only rows whose indexed isAuthDir is true.
	 */
	public List<ServerConfigParams> getAuthServerConfiguration() throws CommonDataStoreException {
		return getServerConfiguration(true);
	}

	/**
	 * Goes to the no-argument variant, which prefers the servers whose URL matches the stored LDAP
	 * URL.
	 */
	public List<ServerConfigParams> getCommonServerConfiguration() throws CommonDataStoreException {
		return getServerConfiguration();
	}

	/**
	 * Filters on the indexed isAuthDir column. getServerConfigParamFromRow returns null only for a
	 * null row, so the log branch runs only in that case.
	 */
	private List<ServerConfigParams> getServerConfiguration(boolean isAuthDir) throws CommonDataStoreException {

		List<ServerConfigParams> serverConfigParams = new ArrayList<>();
		Iterator<Row> rows = executeBase(QueryBuilder.select().from(
				"CAS_Common_Data",
				"server_configuration").where(QueryBuilder
				.eq("isAuthDir",
						isAuthDir))).iterator();
		
		while (rows.hasNext()) {
			ServerConfigParams param = getServerConfigParamFromRow(rows.next());
			if (null != param) {
				serverConfigParams.add(param);
			} else {
				LOGGER.logBuilderFiner("No server config found with isAuthDir as ", isAuthDir);
			}
		}
		return serverConfigParams;
	}

	/**
	 * Filters on the indexed isContactSearchDir column, which
	 * addIsContactSearchColumnToServerConfiguration creates.
	 */
	public List<ServerConfigParams> getContactSearchServerConfigurations(boolean isContactSearchDir)
			throws CommonDataStoreException {

		List<ServerConfigParams> serverConfigParams = new ArrayList<>();
		Iterator<Row> rows = executeBase(QueryBuilder.select().from(
				"CAS_Common_Data",
				"server_configuration").where(QueryBuilder
				.eq("isContactSearchDir",isContactSearchDir))).iterator();

		while (rows.hasNext()) {
			ServerConfigParams param = getServerConfigParamFromRow(rows.next());
			if (null != param) {
				serverConfigParams.add(param);
			} else {
				LOGGER.logBuilderFiner("No server config found with isContactSearchDir as ", isContactSearchDir);
			}
		}
		return serverConfigParams;
	}

	/**
	 * Reads every child row under the parent and keeps only those whose use_for_contact_search is
	 * true. The filter runs in Java after the query.
	 */
	public List<AdditionalBaseContextConfig> getContactSearchAdditionalBaseCtxDns(String parentServerId) throws CommonDataStoreException
	{
		Iterator<Row> rows = executeBase(QueryBuilder.select().from(
				"CAS_Common_Data",
				"ldap_additional_domains").where(QueryBuilder
				.eq("parent_server_id", parentServerId))).iterator();
		List<AdditionalBaseContextConfig> additionalBaseContextList = new ArrayList<AdditionalBaseContextConfig>();

		while(rows.hasNext())
		{
			Row row = rows.next();
			if(row != null)
			{

				if(getBooleanColumnValue(row, "use_for_contact_search"))
				{
					AdditionalBaseContextConfig config = new AdditionalBaseContextConfig(
							getStringColumnValue(row, "server_id"));

					config.setBaseContextDns(getStringColumnValue(row, "server_baseCtx"));
					config.setParentDirId(getStringColumnValue(row, "parent_server_id"));
					config.setProvenance(getIntegerColumnValue(row, "server_provenance"));
					config.setAuth(getBooleanColumnValue(row, "use_for_authentication"));
					config.setDomain(getStringColumnValue(row, "authentication_domain"));
					config.setContactSearch(getBooleanColumnValue(row, "use_for_contact_search"));

					additionalBaseContextList.add(config);
				}
			}

		}
		
		LOGGER.logBuilderFinest("DB query done, returning contact search additional base context DN configuration: ",additionalBaseContextList );
		return additionalBaseContextList;
	}

	/**
	 * Sorts the contact-search parents and renumbers provenance into one sequence. A running value
	 * starts at the first parent's provenance, and a later parent below it is moved to the running
	 * value plus one. Each child gets its own provenance plus the running value, which then moves
	 * to it. Example: A=1 with two children of 1 becomes children 2 and 3; B=2 then moves to 4.
	 */
	public List<ServerConfigParams> getAllContactSearchServerConfigWithChildBaseCtxDns() throws CommonDataStoreException {
		List<ServerConfigParams> serverConfigParams =getContactSearchServerConfigurations(true);

		// Collections.sort uses the natural order of ServerConfigParams. The renumbering below
		// depends on visiting parents in that order.
		Collections.sort(serverConfigParams);
		int parentProvenance = -1;
		List<ServerConfigParams> childServerConfigs= new ArrayList<>();
		LOGGER.logBuilderFine("Existing contact search server config params ",serverConfigParams);

		for(ServerConfigParams serverConfig : serverConfigParams)
		{
			String serverId= serverConfig.getServerId();
			int provenance = serverConfig.getProvenance();
			// -1 marks that no parent has been seen yet, so the first parent keeps its own
			// provenance as the starting point.
			if(parentProvenance == -1)
			{
				parentProvenance = provenance;  
			}
			else
			{
				/*Here if new child parent is added, for reassigning provenance */
				/* order to the newly added parent and child*/
				if(parentProvenance > provenance)
				{
					// The parent object in the list is changed in place, so callers see the
					// renumbered provenance.
					parentProvenance++;
					serverConfig.setProvenance(parentProvenance);
				}
			}

			// One query per parent, so the number of round trips grows with the number of
			// contact-search directories.
			List<AdditionalBaseContextConfig> additionalBaseContextConfigList= getContactSearchAdditionalBaseCtxDns(serverId);

			for(AdditionalBaseContextConfig config: additionalBaseContextConfigList)
			{
				// The child starts from the parent's config and is then overridden with its own
				// id, provenance, parent id, base DN and flags.
				ServerConfigParams childConfig= new ServerConfigParams(config.getServerIdForAdditionalDn(), serverConfig);
				int provenanceOrder = config.getProvenance() + parentProvenance;
				childConfig.setProvenance(provenanceOrder);
				childConfig.setParentServerId(serverId);
				childConfig.setBaseCtxDN(config.getBaseContextDns());
				childConfig.setAuthDirectory(config.isAuth());
				childConfig.setContactSearchDirectory(config.isContactSearch());
				LOGGER.logBuilderFine("provenance added for the child base context ",childConfig);
				childServerConfigs.add(childConfig);

				// The running value moves to the last child's number, so the next parent and its
				// children are ordered after it.
				parentProvenance = provenanceOrder;
			}
		}
		// Children are appended after all parents and the list is not sorted again, so list
		// position does not follow provenance.
		serverConfigParams.addAll(childServerConfigs);
		LOGGER.logBuilderFine("Returning server config  ",serverConfigParams);
		return serverConfigParams;
	}

	
	/**
	 * Loads every server row, then scans the ldapUrl values of ldap_configuration. For the first
	 * URL that equals, ignoring case, at least one server's URL, only those matching servers are
	 * returned. With no LDAP row, no URL or no match, every server is returned.
	 */
	private List<ServerConfigParams> getServerConfiguration() throws CommonDataStoreException {
		List<ServerConfigParams> serverConfigParams = new ArrayList<>();
		Iterator<Row> rows = executeBase(QueryBuilder.select().from("CAS_Common_Data", "server_configuration")).iterator();

		while (rows.hasNext()) {
			ServerConfigParams param = getServerConfigParamFromRow(rows.next());
			if (null != param) {
				serverConfigParams.add(param);
			} 
		}

		// Prefer the server configuration whose URL matches the stored LDAP configuration.
		rows = executeBase(
				QueryBuilder.select("ldapUrl")
				.from("CAS_Common_Data",
						"ldap_configuration")).iterator();

		while(rows.hasNext())
		{
			Row row = rows.next();
			String ldapUrl = row.getString("ldapUrl");
			if(null != ldapUrl)
			{
				List<ServerConfigParams> serverConfigParams_matching = new ArrayList<>();
				for (ServerConfigParams param : serverConfigParams) 
				{
					if(ldapUrl.equalsIgnoreCase(param.getLdapUrl()))
						serverConfigParams_matching.add(param);
				}
				// Returning here ends the scan, so any later ldap_configuration rows are not
				// examined.
				if(serverConfigParams_matching.size() > 0)
					return serverConfigParams_matching;
			}
		}
		return serverConfigParams;
	}

	public List<ServerConfigParams> getSearchServerConfigurations() throws CommonDataStoreException {
		return getServerConfiguration(false);
	}

	public ServerConfigParams getSearchServerConfigurationsWithKey(String dirId) throws CommonDataStoreException {
		// Only rows whose isAuthDir is false qualify, so a directory with that id that is marked
		// as auth gives null.
		return getServerConfigurationWithKey(dirId,false);
	}


	/**
	 * A null or empty dirId returns null without running a query. Otherwise the query matches the
	 * key server_id together with the indexed isAuthDir, so a row with the other flag value gives
	 * null.
	 */
	private ServerConfigParams getServerConfigurationWithKey(String dirId, boolean isAuthDir) throws CommonDataStoreException {
	
		ServerConfigParams param = null;
        if(!(CommonUtils.isStringNullOrEmpty(dirId)))
        {
			Row row = executeBase( QueryBuilder.select().from("CAS_Common_Data",
					"server_configuration")
					.where(QueryBuilder.eq("isAuthDir",isAuthDir))
					.and(QueryBuilder.eq("server_id", dirId))).one();
            if (row != null)
            {
                param = getServerConfigParamFromRow(row);
            } 
            else 
            {
            	LOGGER.fine("No server config found hence returning param is null for dirId - " + dirId);
            }
        }
        else
        {
        	LOGGER.fine("dirId is null or empty. No need to search the datastore for configuration but just return null");
        }
        return param;
	}

	/**
	 * Key lookup without the isAuthDir filter, and without the empty-id guard of the private
	 * variant above.
	 */
	public ServerConfigParams getServerConfigurationWithKey(String dirId) throws CommonDataStoreException {
		ServerConfigParams param = null;
		Row row = executeBase( QueryBuilder.select().from("CAS_Common_Data", "server_configuration")
				.where(QueryBuilder.eq("server_id", dirId))).one();
		if (row != null) {
			param = getServerConfigParamFromRow(row);
		} else {
			LOGGER.fine("No server config found hence returning param is null for dirId - " + dirId);
		}
		return param;
	}

	/**
	 * Full scan of server_configuration, kept in the table's iteration order.
	 */
	public List<ServerConfigParams> getAllServerConfigurations() throws CommonDataStoreException {

		List<ServerConfigParams> serverConfigParams = new ArrayList<>();
		Iterator<Row> rows = executeBase(QueryBuilder.select().from("CAS_Common_Data", "server_configuration")).iterator();
		while (rows.hasNext()) {
			ServerConfigParams param = getServerConfigParamFromRow(rows.next());
			if (null != param) {
				serverConfigParams.add(param);
			} else {
				LOGGER.fine("No server config found hence returning param is null..");
			}
		}

		LOGGER.logBuilderFinest("serverConfigParam returned: ",serverConfigParams );
		return serverConfigParams;
	}



	/**
	 *  Gets the attribute mappings for the specified Directory Id along with the UID attribute and last updated time attribute.
	 * 
	 * @param serverId The Directory Id.
	 * @return The list of mapped LDAP attributes for the directory.
	 * 
	 */
	public List<LdapAttribute> getAttributeMappingsForDirectory(String serverId) throws CommonDataStoreException {

		// add is called on the returned list, so the mapping store has to return a modifiable
		// list.
		List<LdapAttribute> ldapAttributeList = ldapAttrMappingStore.getAttributeMappingsForDirectory(serverId);
		ServerConfigParams serverConfigParam = getServerConfigurationWithKey(serverId);
		if (serverConfigParam != null)
		{
			// Adds two pseudo-mappings whose values are the directory's UID and last-updated
			// attribute names, taken from the server row.
			LdapAttribute ldapAttribute = new LdapAttribute("UIDAttribute",serverConfigParam.getUidAttrID(), true, serverId);
			LdapAttribute lastUpdatedAttr = new LdapAttribute("LastUpdatedTime",serverConfigParam.getLastUpdatedTimeAttr(), true, serverId);
			ldapAttributeList.add(ldapAttribute);
			ldapAttributeList.add(lastUpdatedAttr);
			// Active-directory types get one more fixed attribute entry.
			if(isDirectoryTypeIsActiveDir(serverConfigParam))
			{

				ldapAttributeList.add(new LdapAttribute("msRTCSIP-UserEnabled","msRTCSIP-UserEnabled",true,serverId));
			}
        } 
        else
        	LOGGER.logBuilderFine("No directory server for ID ", serverId);
        return ldapAttributeList;

	}


	/**
	 * checks whether directory type is active directory or not
	 * @param serverConfigParam: ServerConfigParams object
	 * @return boolean representing whether directory type is active directory(true) or not(false)
	 */

	private boolean isDirectoryTypeIsActiveDir(ServerConfigParams serverConfigParam)
	{
		boolean isActiveDir = false;

		String dirType = serverConfigParam.getServerType();
		// A null server type counts as not active directory, and the enum check is not called for
		// it.
		if (dirType != null) {
			isActiveDir = DirectoryTypesEnum.isActiveDirectoryType(dirType);
		}

		return isActiveDir;

	}

	/**
	 *  Gets the attribute mappings for the specified Directory Id along with the UID attribute and last updated time attribute.
	 *  @param serverId The Directory Id.
	 *  @return A Map with key as the common attribute name (Such as cn, sn etc.) and value as the LDAP attribute name.
	 *
	 */
	public Map<String, String> getAttributeMapStringsForDir(String serverId) throws CommonDataStoreException
	{
		// put is called on the returned map, so it must be modifiable. Entries named UIDAttribute
		// or LastUpdatedTime are replaced.
		Map<String, String> attributesMap = ldapAttrMappingStore.getAttributeMapStringsForDir(serverId);
		LOGGER.logBuilderFine("Querying for server ID ", serverId);
		ServerConfigParams serverConfigParam = getServerConfigurationWithKey(serverId);
        if (serverConfigParam != null) 
        {
        	String uidAttrId = serverConfigParam.getUidAttrID();
            attributesMap.put("UIDAttribute", uidAttrId);
            LOGGER.logBuilderFine("Adding the UID attribute", uidAttrId, " for server id ",serverId);
            attributesMap.put("LastUpdatedTime", serverConfigParam.getLastUpdatedTimeAttr());
            LOGGER.logBuilderFine("Adding the last updated time",serverConfigParam.getLastUpdatedTimeAttr()," for server id ",serverId);
        } 
        else
        	LOGGER.logBuilderFine("No directory server for ID ", serverId);
        return attributesMap;
	}

	/**
	 *  Gets the attribute mappings for the specified Directory Id along with the UID attribute and last updated time attribute.
	 *  @param serverId: The Directory Id.
	 *  @return : A Map with key as the dir id and values array includes mapped attribute names(with a few additional ones)
	 *
	 */
	public Map<String,String[]> getResultAttributesForDir(String serverId) throws CommonDataStoreException
	{
		Map<String,String[]> attributesMap = ldapAttrMappingStore.getResultAttributesForDir(serverId);
		ServerConfigParams serverConfigParam = getServerConfigurationWithKey(serverId);
		if (serverConfigParam != null)
		{
			LdapAttribute ldapAttribute = new LdapAttribute("UIDAttribute",serverConfigParam.getUidAttrID(), true, serverId);
			LOGGER.logBuilderFine("Adding the UID attribute", serverConfigParam.getUidAttrID(), " for server id ",serverId);
			LdapAttribute lastUpdatedAttr = new LdapAttribute("LastUpdatedTime",serverConfigParam.getLastUpdatedTimeAttr(), true, serverId);
			LOGGER.logBuilderFine("Adding the last updated time attribute",serverConfigParam.getLastUpdatedTimeAttr(), " for server id ",serverId);

			// ArrayUtils.addAll returns a copy of the second array when the first is null. A
			// directory with no mapped attributes therefore still gets an entry holding only the
			// two names. Example: ["cn","sn"] plus "uid" and "modifyTimestamp" gives four names.
			String[] array = attributesMap.get(serverId);
			String[] mergedArray = ArrayUtils.addAll(array,new String[] { ldapAttribute.getAttrValue(), lastUpdatedAttr.getAttrValue() } );
			attributesMap.put(serverId, mergedArray);
		} else {
			LOGGER.logBuilderFine("No directory server for ID ", serverId);
		}
		return attributesMap;
	}


	/**
	 * Maps one server_configuration row to ServerConfigParams and returns null only when the row
	 * is null. The port comes from parsing server_url, while the FQDN is taken from the
	 * server_fqdn column.
	 */
	private ServerConfigParams getServerConfigParamFromRow(Row row) {
		ServerConfigParams configParams = null;
		if (row != null) {


			configParams = new ServerConfigParams(
					getStringColumnValue(row, "server_id"));
			configParams.setFqdn(getStringColumnValue(row, "server_fqdn"));

			configParams.setLdapUrl(getStringColumnValue(row, "server_url"));
			configParams.setServerType(getStringColumnValue(row, "server_type"));
			configParams.setBindDN(getStringColumnValue(row, "server_bindDn"));

			// Derive the port from a URL of the form scheme://host:port
			String ldapUrl = getStringColumnValue(row, "server_url");
			String port = "";
			String fqdn = "";
			if(!CommonUtils.isStringNullOrEmpty(ldapUrl))
			{
				String tempUrl = ldapUrl.substring(ldapUrl.indexOf("//") + "//".length());

				String [] urlParts = tempUrl.split(":");
				if(urlParts.length == 2)
				{
					fqdn = urlParts[0];
					port= urlParts[1];
				}

			}
			configParams.setServerPort(port);
			try {
				// If apoKruptos throws, the stored text is used as the credential.
				configParams.setBindCredential(securityServiceAdapter.apoKruptos(getStringColumnValue(row, "server_bindCrdntls")));
			} catch (SecurityServiceException e) {
				LOGGER.logBuilderError("Decryption failed for server bind credentials, setting it to original");
				configParams.setBindCredential(getStringColumnValue(row, "server_bindCrdntls"));
			}

			configParams.setBaseCtxDN(getStringColumnValue(row, "server_baseCtx"));
			configParams.setSecure(getBooleanColumnValue(row, "server_isSecure"));
			configParams.setProvenance(getIntegerColumnValue(row, "server_provenance"));

			configParams.setAuthDirectory(getBooleanColumnValue(row, "isAuthDir"));
			configParams.setContactSearchDirectory(getBooleanColumnValue(row, "isContactSearchDir"));

			configParams.setUidAttrID(getStringColumnValue(row, "server_uidAttrID"));
			configParams.setActiveUsersFilter(getStringColumnValue(row, "activeUsersFilter"));
			configParams.setLastUpdatedTimeAttr(getStringColumnValue(row, "lastUpdatedTimeAttr"));
			configParams.setIWASupport(getBooleanColumnValue(row, "iwaSupport"));
			configParams.setLdapCertificate(getStringColumnValue(row, "ldapCertificate"));

			configParams.setAdditionalFilter(getStringColumnValue(row, "additionalfilter"));
			configParams.setDomain(getStringColumnValue(row, "authentication_domain"));
			configParams.setDNSEnabled(getBooleanColumnValue(row, "isdnsenabled"));

			// Empty or null JSON gives null params. Invalid JSON is logged and also gives null, so
			// one bad row does not stop the whole listing.
			try {
				String additionalAuthColumn = getStringColumnValue(row, "authLDAP_parameters");
				configParams.setAdditionalAuthParams(CommonUtils.isStringNullOrEmpty(additionalAuthColumn)? null : JsonObjectConverter.fromJson(additionalAuthColumn, AdditionalAuthParams.class));
			} catch (IOException e) {
				LOGGER.logException(e, "Additional authentication parameters could not be converted from JSON");
				configParams.setAdditionalAuthParams(null);
			}
		} else {
			LOGGER.fine("Row is null - No Server Configuration found");
		}
		return configParams;


	}


	public void setDrsPollDuration(long pollDuration) throws CommonDataStoreException {
		insertSystemConfigRow(
				"drsPollDuration",
				pollDuration);

	}

	public long getDrsPollDuration() throws CommonDataStoreException {
		// Falls back to 1800 when drsPollDuration is unset.
		return getLongColumn(
				"drsPollDuration",
				DRS_DEFAULT_POLL_DURATION);
	}

	public void setSystemManagerUserName(String userName)
			throws CommonDataStoreException {
		insertSystemConfigRow(
				"systemManagerUserNameUpm",
				userName);

	}

	public String getSystemManagerUserName() throws CommonDataStoreException {
		return getStringColumn(
				"systemManagerUserNameUpm",
				null);
	}

	public void setMicrosoftExchangeServer(String exchangeServer)
			throws CommonDataStoreException {
		insertSystemConfigRow(
				"microsoftExchangeServerName",
				exchangeServer);

	}

	public String getMicrosoftExchangeServer() throws CommonDataStoreException {
		return getStringColumn(
				"microsoftExchangeServerName",
				null);
	}

	public void setExchangeUserName(String userName)
			throws CommonDataStoreException {
		insertSystemConfigRow(
				"exchangeUserName",
				userName);

	}

	public String getExchangeUserName() throws CommonDataStoreException {
		return getStringColumn("exchangeUserName", null);
	}

	public void setExchangeDelegatePassword(final String delegatePassword) throws CommonDataStoreException {
		insertSystemConfigRow("exchangeDelegatePassword", delegatePassword);
	}

	public String getExchangeDelegatePassword() throws CommonDataStoreException {
		return getStringColumn("exchangeDelegatePassword", null);
	}

	public void setSystemManagerAdminPassword(String adminPassword) throws CommonDataStoreException{
			insertSystemConfigRow("systemManagerAdminPasswordUpm",adminPassword);
	}

	public String getSystemManagerAdminPassword() throws CommonDataStoreException {
		return getStringColumn("systemManagerAdminPasswordUpm",null);
	}


	public void setExchangeDomainName(final String domainName) throws CommonDataStoreException {
		insertSystemConfigRow("exchangeDomainName", domainName);
	}

	public String getExchangeDomainName() throws CommonDataStoreException {
		return getStringColumn("exchangeDomainName", null);
	}

	public void removeServerConfiguration(String dirId) throws CommonDataStoreException {
			// Rejects null or empty ids before the delete. Child rows in ldap_additional_domains
			// under this id are not touched.
			if (CommonUtils.isStringNullOrEmpty(dirId)) {
				throw new CommonDataStoreException("Invalid Server ID passed.");
			}
			// delete ServerConfiguration object from the database
			executeBase(QueryBuilder.delete().from("CAS_Common_Data", "server_configuration").where(QueryBuilder.eq("server_id", dirId)));

		}

	public ServerConfigParams getAuthServerConfigurationWithKey(String dirId) throws CommonDataStoreException {
		return getServerConfigurationWithKey(dirId, true);
	}


	/**
	 * Takes one of two paths depending on whether the deployment type reads as the CONF name. null
	 * or any other value takes the first path, where the primary config comes from
	 * getDirectoryConfig. It is stamped with the type and id of the first auth server in scan
	 * order, and every non-auth server is added as a further source.
	 */
	public MultiSourceConfiguration getMultiDirConfig() throws CommonDataStoreException {
		MultiSourceConfiguration multiDirConfig;

		if (!DeploymentType.CONF.toString().equals(getDeploymentType())) {
			DirectoryConfig authConfig = getDirectoryConfig();
			List<ServerConfigParams> serverConfigs = getAllServerConfigurations();
			for (ServerConfigParams serverConfig : serverConfigs) {
				if (serverConfig.isAuthDirectory()) {
					authConfig.setLdapType(serverConfig.getServerType());
					authConfig.setDirectoryId(serverConfig.getServerId());
					break;
				}
			}

			multiDirConfig = new MultiSourceConfiguration(authConfig);

			for (ServerConfigParams serverConfig : serverConfigs) {
				if (!serverConfig.isAuthDirectory()) {
					multiDirConfig.addDirectoryConfig(serverConfig);
				}
			}
		} else {
			// CONF path: servers without an LDAP URL are dropped. The first remaining server
			// becomes the primary config and the rest are added. If none remain, the primary is
			// null.
			List<ServerConfigParams> ldapServers = getAllServerConfigurations();

			if(CommonUtils.isCollectionNotNullOrEmpty(ldapServers)) {
				//Only want ldap directories
				ldapServers.removeIf(i -> CommonUtils.isStringNullOrEmpty(i.getLdapUrl()));

				if(!ldapServers.isEmpty()) {
					// remove(0) takes the first server out of the list, so the loop below does not
					// add it a second time.
					multiDirConfig = new MultiSourceConfiguration(ldapServers.remove(0).getDirectoryConfig());

					for(ServerConfigParams s:ldapServers) {
						multiDirConfig.addDirectoryConfig(s);
					}
					return multiDirConfig;
				}
			}
			multiDirConfig = new MultiSourceConfiguration(null);
		}

		LOGGER.logBuilderFinest("MultiSourceConfiguration built: ", multiDirConfig);

		return multiDirConfig;
	}

	/**
	 * Inserts the DRS poll duartion default value.
	 *
	 * @param casSessionFactory
	 * @return Collection<UpgradeStep>
	 */
	public static Collection<UpgradeStep> insertDefaultDrsPollDurationUpgradeStep(
			final SessionFactory casSessionFactory, String startingVersion,
			String resultingVersion) {
		List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();
		// The default 1800 is passed as a Long to match the long drsPollDuration column. It is
		// written into the single "JaltatiaMsg-1" row.
		upgradeSteps.add(new InsertValueUpgradeStep(casSessionFactory,
				startingVersion, resultingVersion, "CAS_Common_Data",
				"system_configuration", "systemId", "JaltatiaMsg-1",
				"drsPollDuration", Long.valueOf(DRS_DEFAULT_POLL_DURATION)));
		return upgradeSteps;
	}
	
	public static Collection<UpgradeStep> createNotificationServiceConfigUpgradeStep(final SessionFactory casSessionFactory, String startingVersion,
    		String resultingVersion) {
		// Adds the three scheme and host columns with the default type, and the port as int,
		// through _a, _b and _c.
		List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();

		upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, startingVersion, resultingVersion+"_a",
				"CAS_Common_Data", "system_configuration", new ColumnDefinition("notificationFrontendSchemeWebsocket")));
		upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, resultingVersion+"_a", resultingVersion+"_b",
				"CAS_Common_Data", "system_configuration", new ColumnDefinition("notificationFrontendSchemeHTTP")));
		upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, resultingVersion+"_b", resultingVersion+"_c",
				"CAS_Common_Data", "system_configuration", new ColumnDefinition("notificationFrontendHost")));
		upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, resultingVersion+"_c", resultingVersion,
				"CAS_Common_Data", "system_configuration", new ColumnDefinition("notificationFrontendPort", DataType.cint())));

		return upgradeSteps;
	}
	
	/**
     * This method returns the list of upgrade steps required to recreate the
     * server_configuration table when database is upgraded
     * @param casSessionFactory
     * @param startingVersion contains version of an existing schema
     * @param resultingVersion contains version of new schema
     * @return upgrade steps to recreate server_configuration table
     */
    public static Collection<UpgradeStep> alterServerConfigurationTable(final SessionFactory casSessionFactory, String startingVersion,
            String resultingVersion) {
        // Drops server_configuration and creates it again keyed by server_id alone, so rows stored
        // under the old composite key do not carry over. Then it indexes isAuthDir and adds three
        // columns through _b to _e.
        List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();
        upgradeSteps.add(new DropTableStep("CAS_Common_Data", casSessionFactory, startingVersion, resultingVersion+"_a", "server_configuration"));
        upgradeSteps.add(new AddTableUpgradeStep(casSessionFactory, resultingVersion+"_a", resultingVersion+"_b", "CAS_Common_Data", 
                "server_configuration", 
                Arrays.asList(new ColumnDefinition("server_id", DataType.text()), new ColumnDefinition("server_fqdn", DataType.text()), 
                new ColumnDefinition("server_type", DataType.text()), new ColumnDefinition("server_uidAttrID", DataType.text()), new ColumnDefinition("server_url", DataType.text()),
                new ColumnDefinition("server_bindDn", DataType.text()), new ColumnDefinition("server_bindCrdntls", DataType.text()),
                new ColumnDefinition("server_baseCtx", DataType.text()), new ColumnDefinition("server_isSecure", DataType.cboolean()),
                new ColumnDefinition("server_provenance", DataType.cint()), new ColumnDefinition("isAuthDir", DataType.cboolean()),
                new ColumnDefinition("authLDAP_parameters", DataType.text())), Arrays.asList("server_id")));

        //add secondary index to isAuthDir column
        upgradeSteps.add(new AddIndexUpgradeStep(casSessionFactory, resultingVersion+"_b", resultingVersion+"_c", "CAS_Common_Data", "server_configuration", "isAuthDir"));
        upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, resultingVersion+"_c", resultingVersion+"_d", "CAS_Common_Data", "server_configuration", new ColumnDefinition("activeUsersFilter")));
        upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, resultingVersion+"_d", resultingVersion+"_e", "CAS_Common_Data", "server_configuration", new ColumnDefinition("lastUpdatedTimeAttr")));
        upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, resultingVersion+"_e", resultingVersion, "CAS_Common_Data", "server_configuration", new ColumnDefinition("iwaSupport", DataType.cboolean())));
        return upgradeSteps;
    }
    
    public void saveClientCertificateConfig(ClientCertificateConfig certVerifyConfig) throws CommonDataStoreException {
        // Upsert keyed by service_name, so saving the same service again replaces its policy.
        executeBase(insertClientCertVerifyConfig, certVerifyConfig.getServiceName(), certVerifyConfig.getPolicy());
    }
    
    public Set<ClientCertificateConfig> getClientCertificateConfig() throws CommonDataStoreException {
        // The four interface names form the list bound to the IN marker, and rows for any other
        // service name are not read. The result is a HashSet, so order is lost and
        // ClientCertificateConfig equality decides duplicates.
        List<String> serviceNames = new ArrayList<>();
        serviceNames.add(ClientCertificateInterfaces.REST.getValue());
        serviceNames.add(ClientCertificateInterfaces.APS.getValue());
        serviceNames.add(ClientCertificateInterfaces.MULTI_SITE.getValue());
        serviceNames.add(ClientCertificateInterfaces.OAMP_GUI_CLIENT.getValue());

        ResultSet resultSet = executeBase(getClientCertVerifyConfig, serviceNames);
        Set<ClientCertificateConfig> configuration = new HashSet<>();
        for (Row row : resultSet) {
            String policy = row.getString("policy");
            String serviceName = row.getString("service_name");
            configuration.add(new ClientCertificateConfig(serviceName, policy));
        }
        return configuration;
    }
	
    public ClientCertificateConfig getClientCertificateConfigByServiceName(final String name) throws CommonDataStoreException{
        // null when the service has no row.
        Row row = executeBase(getClientCertificateConfigByServiceName, name).one();
        if (row == null) {
            return null;
        }
        return new ClientCertificateConfig(
                row.getString("service_name"), row.getString("policy"));
    }
	
	/**
     * This method returns the list of upgrade steps required to create client_certificate_verification_config
     * table when database is upgraded
     * @param sessionFactory
     * @param startingVersion contains version of an existing schema
     * @param resultingVersion contains version of new schema
     * @return upgrade steps to create client_certificate_verification_config table
     */
    public static Collection<UpgradeStep> createClientCertificateConfigTable(SessionFactory sessionFactory,
            final String startingVersion, final String resultingVersion) {
      List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
      // Single step creating the table keyed by service_name.
      upgradeSteps.add(new AddTableUpgradeStep(sessionFactory, startingVersion, resultingVersion, 
              "CAS_Common_Data", 
              "client_certificate_verification_config",
              Arrays.asList(new ColumnDefinition("service_name", DataType.text()), new ColumnDefinition("policy", DataType.text())), 
              Arrays.asList("service_name")));
      return upgradeSteps;
    }
    
    /**
     * This method returns the list of upgrade steps required to insert data about service
     * into client_certificate_verification_config table when database is upgraded
     * @param sessionFactory
     * @param startingVersion contains version of an existing schema
     * @param resultingVersion contains version of new schema
     * @return upgrade steps to insert REST data into client_certificate_verification_config table
     */
    public static Collection<UpgradeStep> insertClientCertificateConfigSeedData(SessionFactory sessionFactory,
            final String startingVersion, final String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
        // Seeds the REST row with that interface's default policy.
        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, startingVersion, resultingVersion, 
                "CAS_Common_Data", 
                "client_certificate_verification_config", 
                "service_name", ClientCertificateInterfaces.REST.getValue(), 
                "policy", ClientCertificateInterfaces.REST.getDefaultPolicy().getValue()));
        return upgradeSteps;
    }

    /**
     * This method returns the list of upgrade steps required to update
     * license_configuration table when database is upgraded
     * 
     * @param casSessionFactory
     * @param startingVersion
     *            contains version of an existing schema
     * @param resultingVersion
     */
    public static Collection<UpgradeStep> alterLicenseConfigurationTable(
    		final SessionFactory casSessionFactory, String startingVersion,
    		String resultingVersion) {
    	List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
    	// Adds the boolean column that getEnhanceLicenseToAll reads.
    	upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory,
    			startingVersion, resultingVersion, "CAS_Common_Data",
    			"license_configuration", new ColumnDefinition(
    					"assignenhancelicensetoall", DataType.cboolean())));
    	return upgradeSteps;
    }
    
    public static Collection<UpgradeStep> alterSystemConfigurationTable(final SessionFactory casSessionFactory, String startingVersion,
			String resultingVersion) {
		List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
		
		// The intermediate version here is startingVersion + "_a", not resultingVersion + "_a".
		// The chain still meets resultingVersion at its end.
		upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, startingVersion, startingVersion+"_a", "CAS_Common_Data", "system_configuration", new ColumnDefinition("usersyncstatustime", DataType.bigint())));
		upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, startingVersion+"_a", resultingVersion, "CAS_Common_Data", "system_configuration", new ColumnDefinition("userlastsyncstatus", DataType.text())));
		
		return upgradeSteps;
	}
    
    /**
     * This method returns the list of upgrade steps required to insert data about service
     * into client_certificate_verification_config table for APS interface when database is upgraded
     * @param sessionFactory
     * @param startingVersion contains version of an existing schema
     * @param resultingVersion contains version of new schema
     * @return upgradeSteps to insert APS data into client_certificate_verification_config table
     */
    public static Collection<UpgradeStep> insertClientCertificateConfigAPSData(SessionFactory sessionFactory,
            String startingVersion, String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
        // Seeds the APS row with that interface's default policy.
        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, startingVersion, resultingVersion, 
                "CAS_Common_Data", 
                "client_certificate_verification_config", 
                "service_name", ClientCertificateInterfaces.APS.getValue(), 
                "policy", ClientCertificateInterfaces.APS.getDefaultPolicy().getValue()));
        return upgradeSteps;
    }
    
    /**
     * This method returns the list of upgrade steps required to insert data about service
     * into client_certificate_verification_config table for MultiSite interface when database is upgraded
     * @param sessionFactory
     * @param startingVersion contains version of an existing schema
     * @param resultingVersion contains version of new schema
     * @return upgradeSteps to insert MultiSite data into client_certificate_verification_config table
     */
    public static Collection<UpgradeStep> insertClientCertificateConfigMultiSiteData(SessionFactory sessionFactory,
            String startingVersion, String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
        // Seeds the multi-site row with that interface's default policy.
        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, startingVersion, resultingVersion, 
                "CAS_Common_Data", 
                "client_certificate_verification_config", 
                "service_name", ClientCertificateInterfaces.MULTI_SITE.getValue(), 
                "policy", ClientCertificateInterfaces.MULTI_SITE.getDefaultPolicy().getValue()));
        return upgradeSteps;
    }
    
    /**
     * This method returns the list of upgrade steps required to update client_certificate_verification_config
     * table when database is upgraded: the table is truncated and the REST, APS and MultiSite defaults are inserted again
     * @param sessionFactory
     * @param startingVersion contains version of an existing schema
     * @param resultingVersion contains version of new schema
     * @return upgradeSteps to update client_certificate_verification_config table
     */
    public static Iterable<UpgradeStep> updateClientCertificateConfigData(SessionFactory sessionFactory,
            String startingVersion, String resultingVersion) {
        // Truncates the table and reinserts the REST, APS and multi-site defaults, reusing the two
        // factories above for _b→_c and _c→result. Any stored policy changes are replaced by the
        // defaults, and no OAMP GUI row is inserted here.
        List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
        upgradeSteps.add(new TruncateTableUpgradeStep(sessionFactory, startingVersion, resultingVersion+"_a",
                "CAS_Common_Data",
                "client_certificate_verification_config"));
        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, resultingVersion+"_a", resultingVersion+"_b", 
                "CAS_Common_Data", 
                "client_certificate_verification_config", 
                "service_name", ClientCertificateInterfaces.REST.getValue(), 
                "policy", ClientCertificateInterfaces.REST.getDefaultPolicy().getValue()));
        upgradeSteps.addAll(insertClientCertificateConfigAPSData(sessionFactory, resultingVersion+"_b", resultingVersion+"_c"));
        upgradeSteps.addAll(insertClientCertificateConfigMultiSiteData(sessionFactory, resultingVersion+"_c", resultingVersion));
        return upgradeSteps;
    }
    
    /**
     * This method returns the list of upgrade steps required to insert data about service
     * into client_certificate_verification_config table for OAMP GUI interface when database is upgraded
     * @param sessionFactory
     * @param startingVersion contains version of an existing schema
     * @param resultingVersion contains version of new schema
     * @return upgradeSteps to insert OAMP GUI data into client_certificate_verification_config table
     */
    public static Collection<UpgradeStep> insertClientCertificateConfigOAMPGUIData(SessionFactory sessionFactory,
            String startingVersion, String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
        // Seeds the OAMP GUI client row with that interface's default policy.
        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, startingVersion, resultingVersion, 
                "CAS_Common_Data", 
                "client_certificate_verification_config", 
                "service_name", ClientCertificateInterfaces.OAMP_GUI_CLIENT.getValue(), 
                "policy", ClientCertificateInterfaces.OAMP_GUI_CLIENT.getDefaultPolicy().getValue()));
        return upgradeSteps;
    }

	
	/**
     * This method returns the list of upgrade steps required to create login_history table
     * when database is upgraded
     * @param casSessionFactory
     * @param startingVersion contains version of an existing schema
     * @param resultingVersion contains version of new schema
     * @return upgrade steps to create login_history table
     */
    public static Iterable<UpgradeStep> createLoginHistoryTable(final SessionFactory casSessionFactory,
            String startingVersion, String resultingVersion)
    {
    	List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
    	// Keyed by loginname, with the last successful date as text and the failed count as int.
    	upgradeSteps.add(new AddTableUpgradeStep(casSessionFactory, startingVersion, resultingVersion,
                "CAS_Common_Data", "login_history", Arrays.asList(
                		new ColumnDefinition("loginname", DataType.text()),
                		new ColumnDefinition("lastSuccessfulLoginDate", DataType.text()),
                		new ColumnDefinition("failedLoginAttempts", DataType.cint())),
                		Arrays.asList("loginname")));
        return upgradeSteps;
    }

	public void saveLastSuccessfulLoginDate(String username, String date) throws CommonDataStoreException {
		
		LOGGER.logBuilderFinest("Saving last successful login date for user: ", username);
		// Writing 0 for failedLoginAttempts in the same insert resets the counter whenever a
		// successful date is stored.
		String[] columns = new String[] {
				"loginname", "lastSuccessfulLoginDate", "failedLoginAttempts"
		};
		Object[] values = new Object[] {
				username, date, 0
		};
		
		executeBase(QueryBuilder.insertInto("CAS_Common_Data", "login_history").values(columns, values));	
		
	}
	
	public String getLastSuccessfulLoginDate(String username) throws CommonDataStoreException {
		
		LOGGER.logBuilderFinest("Retrieving the last successful login date for user: ", username);
		final String columnName = "lastSuccessfulLoginDate";
		Row retRow = executeBase(QueryBuilder.select(columnName).from("CAS_Common_Data", "login_history")
				.where(QueryBuilder.eq("loginname", username))).one();

		// null when the user has no row.
		if (retRow != null)
		{
			LOGGER.logBuilderFinest("last successful login date retrieved: ", retRow.getString("lastSuccessfulLoginDate"));			
			return retRow.getString("lastSuccessfulLoginDate");
		}
		else
		{ 
			return null;
		}
	
	}
	
	public int getFailedLoginAttempts(String username) throws CommonDataStoreException {
		
		LOGGER.logBuilderFinest("Retrieving the number of failed login attempts for user: ", username);
		final String columnName = "failedLoginAttempts";
		Row retRow = executeBase(QueryBuilder.select(columnName).from("CAS_Common_Data", "login_history")
				.where(QueryBuilder.eq("loginname", username))).one();

		// A row whose count is null also reads as 0, because the driver's getInt returns 0.
		if (retRow != null)
		{	
			LOGGER.logBuilderFinest("number of failed login attempts retrieved: ", retRow.getInt("failedLoginAttempts"));	
			return retRow.getInt("failedLoginAttempts");
		}
		else
		{ 
			// In this state, no row exists, 0 failed login attempts.
			return 0;
		}
	
	}
	
	public int getCertificateExpiratioinDays() throws CommonDataStoreException {
		
		LOGGER.logBuilderFinest("Retrieving the certification expiration days: ");
		final String columnName = "days";
		// All deployments read one fixed row keyed by the "JaltatiaMsg-1" system id.
		Row retRow = executeBase(QueryBuilder.select(columnName).from("CAS_Common_Data", "certificate_expiration_notification")
				.where(QueryBuilder.eq("systemId", "JaltatiaMsg-1"))).one();

		// A missing row gives 0, and so does a row whose days value is null.
		if (retRow != null)
		{
			LOGGER.logBuilderFinest("certificate expiration days retrieved: ", retRow.getInt("days"));
			return retRow.getInt("days");
		}
		else
		{ 
			// In this state, no row exists, 0 expiration days.
			return 0;
		}
	
	}
		
	public void saveCertificateExpiratioinDays(int expDays) throws CommonDataStoreException {
		
		LOGGER.logBuilderFinest("Saving the certificate expiration warning days: ", expDays);
		// Upserts days in the fixed-id row that createCertificateExpNotification seeded with 60.
		String[] columns = new String[] {
				"systemId", "days"
		};
		Object[] values = new Object[] {
				"JaltatiaMsg-1", expDays
		};
		
		executeBase(QueryBuilder.insertInto("CAS_Common_Data", "certificate_expiration_notification").values(columns, values));
	
	}

	public void saveNumberOfFailedLoginAttempts(String username, int failedAttempts) throws CommonDataStoreException {

		LOGGER.logBuilderFinest("Saving number of failed login attempts for user: ", username);
		// Upserts only the count, so the stored last successful date stays.
		String[] columns = new String[] {
				"loginname", "failedLoginAttempts"
		};
		Object[] values = new Object[] {
				username, failedAttempts
		};
		
		executeBase(QueryBuilder.insertInto("CAS_Common_Data", "login_history").values(columns, values));
	
	}

	public void saveSetFailedLoginAttemptsToZero(String username, int failedAttempts) throws CommonDataStoreException {


        // Stores whatever failedAttempts the caller passes, through the same two-column upsert as
        // saveNumberOfFailedLoginAttempts. Any reset to zero depends on the value passed in.
        LOGGER.logBuilderFinest("Saving Set failedAttempts to 0 as earlier reaches to 5 for User : ", username);
		
		String[] columns = new String[] {
				"loginname", "failedLoginAttempts"
		};
		Object[] values = new Object[] {
				username, failedAttempts
		};
		
		executeBase(QueryBuilder.insertInto("CAS_Common_Data", "login_history").values(columns, values));
	
	}

    /**
     * Add the serverNodeFeatureLicensesTotal and serverNodeFeatureLicensesAvailable columns to license_configuration in CAS_Common_Data.
     * @param casSessionFactory
     * @param startingVersion
     * @param resultingVersion
     * @return
     */
    public static Collection<UpgradeStep> addServerNodeFeatureColumnToLicenseConfiguration (SessionFactory casSessionFactory, String startingVersion,
            String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
        
        // Adds the two text count columns through _a.
        upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, startingVersion, resultingVersion + "_a",
                "CAS_Common_Data",  "license_configuration",
                new ColumnDefinition<String> ("serverNodeFeatureLicensesTotal", DataType.text())));

        upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, resultingVersion + "_a", resultingVersion,
                "CAS_Common_Data",  "license_configuration",
                new ColumnDefinition<String> ("serverNodeFeatureLicensesAvailable", DataType.text())));

        return upgradeSteps;
    }

    /**
     *
     * Add a new boolean column useDefault to license_configuration in CAS_Common_Data.
     * @param casSessionFactory
     * @param startingVersion
     * @param resultingVersion
     * @return Collection of UpgradeSteps
     */
    public static Collection<UpgradeStep> addUseDefaultColumn(SessionFactory casSessionFactory, String startingVersion,
            String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
        // Single step adding the boolean useDefault.
        upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, startingVersion, resultingVersion,
                "CAS_Common_Data",  "license_configuration",
                new ColumnDefinition<Boolean>("useDefault", DataType.cboolean())));
        return upgradeSteps;
    }

    /*
     * The CassandraRow held by this store.
     */

    private final CassandraRow cassandraRow;

    /**
     * Setting Server AND Node License Total Details
     *
     * @param serverNodeFeatureLicensesTotal
     * @throws CommonDataStoreException
     */
    public void setLicenseTotalForServerNodeFeature(final String serverNodeFeatureLicensesTotal)
            throws CommonDataStoreException {
        // A CQL INSERT is an upsert. It writes only the listed columns into the row keyed
        // "JaltatiaMsg-1" and leaves the other columns of that row as they are. The row is created if
        // it does not exist yet.
        String[] cols = new String[] { "systemId",
        "serverNodeFeatureLicensesTotal" };
        Object[] vals = new Object[] { "JaltatiaMsg-1",
                serverNodeFeatureLicensesTotal };
                executeBase(QueryBuilder.insertInto("CAS_Common_Data",
                        "license_configuration").values(cols, vals));

    }

    /**
     * Getting Server AND Node License Total Details
     *
     * @throws CommonDataStoreException
     */
    public String getLicenseTotalForServerNodeFeature() throws CommonDataStoreException {
        // "-1" when the column is empty.
        return getLicenseInfoStringColumn("serverNodeFeatureLicensesTotal", "-1");
    }

    /**
     * Getting Server AND Node License Availability Details
     *
     * @throws CommonDataStoreException
     */
    public String getLicenseAvailabilityForServerNodeFeature() throws CommonDataStoreException {
        return getLicenseInfoStringColumn("serverNodeFeatureLicensesAvailable", "-1");
    }

    /**
     * Setting Server AND Node License Availability Details
     *
     * @param serverNodeFeatureLicensesAvailable
     * @throws CommonDataStoreException
     */
    public void setLicenseAvailabilityForServerNodeFeature(final String serverNodeFeatureLicensesAvailable)
            throws CommonDataStoreException {
        // Same upsert as setLicenseTotalForServerNodeFeature. It only touches
        // serverNodeFeatureLicensesAvailable in the "JaltatiaMsg-1" row.
        String[] cols = new String[] { "systemId",
                "serverNodeFeatureLicensesAvailable" };
        Object[] vals = new Object[] { "JaltatiaMsg-1",
                serverNodeFeatureLicensesAvailable };
                executeBase(QueryBuilder.insertInto("CAS_Common_Data",
                        "license_configuration").values(cols, vals));

    }

    /**
     * Add the remoteAccessFrontendPort column to system_configuration.
     * @return
     */
    public static Collection<UpgradeStep> insertRemoteAccessData(SessionFactory sessionFactory, String startingVersion,
            String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
        // A single step that only adds the int column.
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion,
                "CAS_Common_Data",
                "system_configuration", new ColumnDefinition<Integer>(
                        "remoteAccessFrontendPort", DataType.cint())));

        return upgradeSteps;
    }

    /**
     * Remove the remoteAccessFrontendPort data.
     * @return
     */
    public static Collection<UpgradeStep> removeRemoteAccessData(SessionFactory sessionFactory, String startingVersion,
            String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
        // Passes the column name to a RemoveRowDataUpgradeStep running from start to result.
        upgradeSteps.add(new RemoveRowDataUpgradeStep(Arrays
                .asList("remoteAccessFrontendPort"), sessionFactory, startingVersion,
                resultingVersion));
        return upgradeSteps;
    }

    /**
     * Add the remoteAccessFirewallConfig column, the flag that specifies whether firewall rules for remote access
     * should be configured, to system_configuration.
     * @return
     */
    public static Collection<UpgradeStep> insertRemoteAccessFirewallConfig(SessionFactory sessionFactory,
            String startingVersion, String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
        // Single boolean column step. getRemoteAccessFirewallConfig falls back to false.
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion,
                "CAS_Common_Data",
                "system_configuration", new ColumnDefinition<Boolean>(
                        "remoteAccessFirewallConfig", DataType.cboolean())));
        return upgradeSteps;
    }

    /**
     * Create the upgrade step to add the columns deploymentType, multitenantType, iviewResourcesDir to system_configuration
     * in CAS_Common_Data.
     *
     * @param casSessionFactory
     * @param startingVersion
     * @param resultingVersion
     * @return
     */
    public static Collection<UpgradeStep> createScopiaConfigUpgradeStep(
            SessionFactory casSessionFactory, String startingVersion, String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();

        // Adds deploymentType with the default type, multitenantType as boolean and
        // iviewResourcesDir, through _a and _b.
        upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, startingVersion, resultingVersion + "_a",
                "CAS_Common_Data",
                "system_configuration",
                new ColumnDefinition<String>("deploymentType")));

        upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, resultingVersion + "_a", resultingVersion + "_b",
                "CAS_Common_Data",
                "system_configuration",
                new ColumnDefinition<Boolean>("multitenantType",
                        DataType.cboolean())));

        upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, resultingVersion + "_b", resultingVersion,
                "CAS_Common_Data",
                "system_configuration",
                new ColumnDefinition<String>("iviewResourcesDir")));

        return upgradeSteps;
    }


    /**
     * Create a series of upgrade steps that will:<br />
     * <ol>
     * <li>remove the AliasGivenname and AliasSurname attributes from the ldap_configuration column family;</li>
     * <li>insert the Alias attribute into the ldap_configuration column family.</li>
     * </ol>
     * @param casSessionFactory used for accessing the DB for these upgrade steps.
     * @param startingVersion for the overall sequence of upgrade steps.
     * @param resultingVersion ending version after these and any subsequent upgrade steps are performed
     * @return collection of upgrade steps to remove the given and surname attributes, and add the alias attribute, to the ldap_configuration column family.
     */
    public static Iterable<UpgradeStep> updateLdapAttributeMappingsUpgradeSteps(SessionFactory casSessionFactory, String startingVersion,
            String resultingVersion) throws UpgradeException {
        List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();

        // Removal runs first, to _a, and the insert of the new attribute runs from _a to result.
        upgradeSteps.add(new RemoveRowDataUpgradeStep(Arrays.asList("AliasGivenname", "AliasSurname"),
                casSessionFactory, startingVersion, resultingVersion + "_a"));

        upgradeSteps.add(new InsertNewAttributeUpgradeStep("Alias", casSessionFactory, resultingVersion + "_a", resultingVersion));

        return upgradeSteps;
    }

    /**
     * Adds two columns, serviceMaintenanceRole and serviceAdminRole of type text, to the ldap_configuration table.
     * @param casSessionFactory the session to use to execute the upgrade.
     * @param startingVersion the previous last DB schema version.
     * @param resultingVersion the new last DB schema version.
     * @return upgrade steps to add the column.
     */
    public static Iterable<UpgradeStep> addServiceAdminAndMaintenanceRoles(SessionFactory casSessionFactory, String startingVersion, String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();

        upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, startingVersion, resultingVersion + "_a",
                "CAS_Common_Data",
                "ldap_configuration",
                new ColumnDefinition<String>("serviceAdminRole")));
        upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, resultingVersion + "_a", resultingVersion,
                "CAS_Common_Data",
                "ldap_configuration",
                new ColumnDefinition<String>("serviceMaintenanceRole")));

        return upgradeSteps;
    }

    /**
     * Adds a new column, securityAdminRole of type text, to the ldap_configuration table.
     * @param casSessionFactory the session to use to execute the upgrade.
     * @param startingVersion the previous last DB schema version.
     * @param resultingVersion the new last DB schema version.
     * @return upgrade step to add the column.
     */
    public static UpgradeStep addSecurityAdminRole(SessionFactory casSessionFactory, String startingVersion, String resultingVersion) {
        // Returns one step instead of a collection, so callers add it directly.
        return new AddColumnUpgradeStep(casSessionFactory, startingVersion, resultingVersion,
                "CAS_Common_Data",
                "ldap_configuration",
                new ColumnDefinition<String>("securityAdminRole"));
    }

    /**
     * Add the threshold columns to system_configuration.
     * @param sessionFactory
     * @param startingVersion
     * @param resultingVersion
     * @return
     */
    public static Collection<UpgradeStep> addDiskSpaceThresholdColumnsInSystemConfiguration (SessionFactory sessionFactory,
            String startingVersion,
            String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();

        // The columns must exist before values can be written to them, so the three column
        // additions come first. They are followed by three inserts into the "JaltatiaMsg-1" row. Six
        // steps are chained through the intermediate versions "_a" to "_e".
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion + "_a",
                "CAS_Common_Data",
                "system_configuration",
                new ColumnDefinition<Integer>("thresholdCleanupPercent", DataType.cint())));

        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_a", resultingVersion + "_b",
                "CAS_Common_Data",
                "system_configuration",
                new ColumnDefinition<Integer>("thresholdWarnPercent", DataType.cint())));

        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_b", resultingVersion + "_c",
                "CAS_Common_Data",
                "system_configuration",
                new ColumnDefinition<Integer>("thresholdCriticalPercent", DataType.cint())));

        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, resultingVersion + "_c", resultingVersion + "_d",
                "CAS_Common_Data",
                "system_configuration",
                "systemId",
                "JaltatiaMsg-1",
                "thresholdCleanupPercent",
                Integer.valueOf(DISK_THRESHOLD_CLEANUP_DEFAULT_PERCENT)));

        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, resultingVersion + "_d", resultingVersion + "_e",
                "CAS_Common_Data",
                "system_configuration",
                "systemId",
                "JaltatiaMsg-1",
                "thresholdWarnPercent",
                Integer.valueOf(DISK_THRESHOLD_WARN_DEFAULT_PERCENT)));

        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, resultingVersion + "_e", resultingVersion,
                "CAS_Common_Data",
                "system_configuration",
                "systemId",
                "JaltatiaMsg-1",
                "thresholdCriticalPercent",
                Integer.valueOf(DISK_THRESHOLD_CRITICAL_DEFAULT_PERCENT)));

        return upgradeSteps;
    }

    /**
     * Method to return the threshold value percentage for disk space being cleared up
     * @return a int threshold value percentage
     * @throws CommonDataStoreException
     */
    public int getThresholdCleanupPercent() throws CommonDataStoreException {
        // Falls back to 75 when the column is unset.
        return getIntColumn("thresholdCleanupPercent", DISK_THRESHOLD_CLEANUP_DEFAULT_PERCENT);
    }

    /**
     * Method to return the threshold value percentage for disk space being a warning
     * @return a int threshold value percentage
     * @throws CommonDataStoreException
     */
    public int getThresholdWarnPercent() throws CommonDataStoreException {
        // Falls back to 90.
        return getIntColumn("thresholdWarnPercent", DISK_THRESHOLD_WARN_DEFAULT_PERCENT);
    }

    /**
     * Method to return the threshold value percentage for disk space being a critical
     * @return a int threshold value percentage
     * @throws CommonDataStoreException
     */
    public int getThresholdCriticalPercent() throws CommonDataStoreException {
        // Falls back to 95.
        return getIntColumn("thresholdCriticalPercent", DISK_THRESHOLD_CRITICAL_DEFAULT_PERCENT);
    }
    /**
     * Update the default mapping for the attribute used for address street.
     * @param sessionFactory for access to the database
     * @param startingVersion used for the upgrade step
     * @param resultingVersion used for the upgrade step
     * @return collection of upgrade steps
     */
    public static Iterable<UpgradeStep> updateStreetAddressDefaultMapping(SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
        // One step from start to result, wrapped as an Iterable.
        return Collections.singletonList(new UpdateStreetAddressMappingUpgradeStep(sessionFactory, startingVersion, resultingVersion));
    }

    /**
     * Add the disableCertIdentityValidation column to system_configuration.
     * @param sessionFactory
     * @param startingVersion
     * @param resultingVersion
     * @return
     */
    public static Collection<UpgradeStep> addDisableCertIdentityValidationColumn (SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion,
                "CAS_Common_Data",
                "system_configuration",
                new ColumnDefinition<Boolean>("disableCertIdentityValidation", DataType.cboolean())));
        return upgradeSteps;
    }

    /**
     * Check if the cert identity validation is disabled.
     * @return true if disabled false otherwise
     * @throws CommonDataStoreException
     */
    public boolean isDisableCertIdentityValidation() throws CommonDataStoreException {

        // false when the flag is unset.
        return getBooleanColumn("CAS_Common_Data",
                "system_configuration",
                "systemId",
                "JaltatiaMsg-1",
                "disableCertIdentityValidation",
                false);
    }

    /**
     * Update the disableCertIdentityValidation config flag.
     * @param state
     * @throws CommonDataStoreException
     */
    public void setDisableCertIdentityValidation(boolean state) throws CommonDataStoreException {
        insertSystemConfigRow("disableCertIdentityValidation", state);
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    /**
     * Add a new column to the SERVER_CONFIGURATION to store LDAP certificate.
     * 
     * @param sessionFactory
     * @param startingVersion
     * @param resultingVersion
     * @return
     */
    public static Collection<UpgradeStep> addCertificateColumnToServerConfiguration(
            SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
        return Collections.singletonList(new AddColumnUpgradeStep(sessionFactory, startingVersion,
                resultingVersion, "CAS_Common_Data",
                "server_configuration",
                new ColumnDefinition<String>("ldapCertificate", DataType.text())));
    }

    /**
     * Saves the LDAP certificate data against the directory ID in the server_configuration table.
     * 
     * @param dirId
     * @param certificate
     * @throws CommonDataStoreException
     */
    public void saveLDAPCertToServerConfig(String dirId, String certificate) throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Saving the LDAP certificate for directory : ", dirId);
        // UPDATE is an upsert, so an unknown dirId creates a row holding only server_id and
        // ldapCertificate. saveServerConfigParams does not list this column, so it keeps this
        // value.
        executeBase(QueryBuilder
                .update("CAS_Common_Data",
                        "server_configuration")
                .where(QueryBuilder.eq("server_id", dirId))
                .with(QueryBuilder.set("ldapCertificate", certificate)));
    }

    /**
     * Add a new column to the LDAP_CONFIGURATION column family to store entry for truststore
     * last update time.
     * 
     * @param sessionFactory
     * @param startingVersion
     * @param resultingVersion
     * @return
     */
    public static Collection<UpgradeStep> addTruststoreTimestampToLDAPConfiguration(SessionFactory sessionFactory,
            String startingVersion,
            String resultingVersion) {
        // Adds a bigint column to ldap_configuration. The value is read and written by the
        // truststore methods below.
        return Collections
                .singletonList(new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion,
                        "CAS_Common_Data",
                        "ldap_configuration",
                        new ColumnDefinition<Long>(
                                "truststoreLastUpdateTime",
                                DataType.bigint())));
    }

    /**
     * Returns the last time truststore was updated.
     * 
     * @return the last time the truststore was updated.
     * @throws CommonDataStoreException
     */
    public long getTruststoreLastUpdateTime() throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Getting the last updated time for truststore from DB. ");
        // 0 when no time is stored.
        return getLongColumn("CAS_Common_Data",
                "ldap_configuration",
                "systemId",
                "JaltatiaMsg-1",
                "truststoreLastUpdateTime",
                0l);
    }

    /**
     * This method will save the last time truststore was updated, in the database.
     * 
     * @param updateTime
     *            last time truststore was updated.
     * @throws CommonDataStoreException
     */
    public void updateTruststoreLastUpdateTime(long updateTime) throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Updating the truststore update time in database: ", updateTime);
        // Writes only truststoreLastUpdateTime in the "JaltatiaMsg-1" row of ldap_configuration.
        // Because UPDATE is an upsert, this succeeds even before that row exists.
        executeBase(QueryBuilder
                .update(
                        "CAS_Common_Data",
                        "ldap_configuration")
                .where(QueryBuilder.eq("systemId",
                        "JaltatiaMsg-1"))
                .with(QueryBuilder.set("truststoreLastUpdateTime", updateTime)));

    }

    /**
     * Add a new table for entries that identify nodes which require the certificate import.
     * 
     * @param sessionFactory
     * @param startingVersion
     * @param resultingVersion
     * @return
     */
    public static Collection<UpgradeStep> addNodeEntryForLDAPCertificateImportTable(SessionFactory sessionFactory,
            String startingVersion, String resultingVersion) {
        // Creates a table whose only column is its key, serverUUID, so a row's presence is the
        // whole record.
        return Collections
                .singletonList(new AddTableUpgradeStep(sessionFactory, startingVersion,
                        resultingVersion, "CAS_Common_Data",
                        "node_entry_for_ldap_cert_import", Arrays
                                .asList(new ColumnDefinition<String>(
                                        "serverUUID")),
                        Arrays.asList("serverUUID")));
    }

    public boolean isNodeEntryPresentForLDAPCertificateImport(String serverUUID) throws CommonDataStoreException {
        // Any row for the UUID counts as present. The table holds no other column to check.
        Row row = executeBase(QueryBuilder
                .select()
                .from("CAS_Common_Data",
                        "node_entry_for_ldap_cert_import")
                .where(QueryBuilder.eq("serverUUID", serverUUID))).one();

        if (row != null) {
            LOGGER.logBuilderFinest("Node entry present for server ID : ", serverUUID);
            return true;
        }
        LOGGER.logBuilderFinest("Node entry not present for server ID : ", serverUUID);
        return false;
    }

    public void insertNodeEntryForLDAPCertificateImport(String serverUUID) throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Inserting the node entry in node_entry_for_ldap_cert_import : ", serverUUID);
        // The insert writes only the key, so repeating it for the same UUID leaves one row.
        executeBase(QueryBuilder
                .insertInto("CAS_Common_Data",
                        "node_entry_for_ldap_cert_import")
                .value("serverUUID", serverUUID));
    }

    /**
     * Add a new column to system configuration table to store boolean flag
     * indicating if user sync has to be force run after restart.
     * 
     * @param sessionFactory
     * @param startingVersion
     * @param resultingVersion
     * @return
     */
    public static Collection<UpgradeStep> addForceUserSyncAfterRestartFlag(SessionFactory sessionFactory,
            String startingVersion, String resultingVersion) {
        return Collections
                .singletonList(new AddColumnUpgradeStep(sessionFactory, startingVersion,
                        resultingVersion, "CAS_Common_Data",
                        "system_configuration",
                        new ColumnDefinition<Boolean>(
                                "userSyncForceAfterRestart", DataType.cboolean())));
    }

    public boolean getForceUserSyncAfterRestart() throws CommonDataStoreException {
        // false when unset.
        return getBooleanColumn("CAS_Common_Data",
                "system_configuration",
                "systemId",
                "JaltatiaMsg-1",
                "userSyncForceAfterRestart",
                false);
    }

    public void setForceUserSyncAfterRestart(final boolean isRequired) throws CommonDataStoreException {
        insertSystemConfigRow("userSyncForceAfterRestart", isRequired);
    }

    /**
     * Get the CassandraRow object held by this ConfigurationStore
     * instance
     *
     * @return the cassandraRow
     */
    public CassandraRow getCassandraRow() {
        return cassandraRow;
    }

    /**
     * Insert logging level values in log_level_by_logger table in CAS_Common_Data.
     * @param sessionFactory
     * @param startingVersion
     * @param resultingVersion
     * @return
     */
    public static Collection<UpgradeStep> insertLogLevelData(SessionFactory sessionFactory, String startingVersion,
            String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
        // Seeds APPLICATION, CAS and SYSTEM at WARN through _a and _b, one row per logger name.
        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, startingVersion, resultingVersion + "_a",
                "CAS_Common_Data",
                "log_level_by_logger",
                "logger_name",
                LoggerConstants.BundleName.APPLICATION.name(),
                "level",
                LoggerConstants.LogLevel.WARN.name()));

        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, resultingVersion + "_a", resultingVersion + "_b",
                "CAS_Common_Data",
                "log_level_by_logger",
                "logger_name",
                LoggerConstants.BundleName.CAS.name(),
                "level",
                LoggerConstants.LogLevel.WARN.name()));

        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, resultingVersion + "_b", resultingVersion,
                "CAS_Common_Data",
                "log_level_by_logger",
                "logger_name",
                LoggerConstants.BundleName.SYSTEM.name(),
                "level",
                LoggerConstants.LogLevel.WARN.name()));
        return upgradeSteps;
    }

    /**
     * Create collection of UpgradeSteps that ensures both the adminHttpSessionTimeout and
     * appHttpSessionTimeout, which are new settings for the system_configuration column family,
     * are added, with the adminHttpSessionTimeout set to 10 minutes and the appHttpSessionTimeout
     * set to 15.
     */
    public static Collection<UpgradeStep> addSessionTimeoutColumnsInSystemConfiguration(SessionFactory sessionFactory,
            String startingVersion,
            String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();

        // Both columns are added before the values are inserted into them. The admin timeout goes
        // to 10, then the app timeout to 15.
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion + "_a",
                "CAS_Common_Data",
                "system_configuration",
                new ColumnDefinition<Integer>("adminHttpSessionTimeout", DataType.cint())));

        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_a", resultingVersion + "_b",
                "CAS_Common_Data",
                "system_configuration",
                new ColumnDefinition<Integer>("appHttpSessionTimeout", DataType.cint())));

        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, resultingVersion + "_b", resultingVersion + "_c",
                "CAS_Common_Data",
                "system_configuration",
                "systemId",
                "JaltatiaMsg-1",
                "adminHttpSessionTimeout",
                Integer.valueOf(DEFAULT_ADMIN_HTTP_SESSION_TIMEOUT)));

        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, resultingVersion + "_c", resultingVersion,
                "CAS_Common_Data",
                "system_configuration",
                "systemId",
                "JaltatiaMsg-1",
                "appHttpSessionTimeout",
                Integer.valueOf(DEFAULT_APP_HTTP_SESSION_TIMEOUT)));
        return upgradeSteps;
    }

    /**
     * If the adminHttpSessionTimeout in the DB table still has the old default value of 15,
     * it is updated to 10.
     * @param sessionFactory used to look up session timeout value currently in DB, and to execute update.
     * @param startingVersion DB version at start of running this upgrade step
     * @param resultingVersion DB version at end of successfully running this upgrade step
     * @return an UpgradeStep that will insert 10 into the DB for the admin http session timeout if the
     *      existing time is 15. If the existing time is any other value, just return a NoOpUpgradeStep.
     *      If there was a CommonDataStoreException while attempting to fetch the existing value, return
     *      an UpgradeStep that will insert the value of 10 into the DB.
     */
    public static UpgradeStep updateSessionTimeout(SessionFactory sessionFactory, String startingVersion,
            String resultingVersion) {
        // The stored value is read when the step is built, not when it runs, so the choice between
        // insert and no-op is fixed at construction.
        int oldDefaultSessionTimeout = 15;
        boolean doInsert;

        try {
            // Reads the "JaltatiaMsg-1" row, the row the insert below writes to.
            final Row row = sessionFactory.execute(QueryBuilder.select("adminHttpSessionTimeout").from("CAS_Common_Data", "system_configuration")
                    .where(QueryBuilder.eq("systemId", "JaltatiaMsg-1"))).one();
            // The driver's getInt gives 0 for a null column. An unset timeout, or a missing row,
            // therefore does not equal 15, and the step becomes a no-op.
            doInsert = row != null && row.getInt("adminHttpSessionTimeout") == oldDefaultSessionTimeout;
        } catch (CommonDataStoreException e) {
            // A failed read still produces the insert, so the admin timeout becomes 10 whatever it
            // held.
            doInsert = true;
            LOGGER.logException(e, "Exception in retreiving admin HTTP session timeout from server configuration column family: ", e);
        }

        if (doInsert) {
            return new InsertValueUpgradeStep(sessionFactory, startingVersion,
                    resultingVersion,
                    "CAS_Common_Data",
                    "system_configuration",
                    "systemId",
                    "JaltatiaMsg-1",
                    "adminHttpSessionTimeout",
                    Integer.valueOf(DEFAULT_ADMIN_HTTP_SESSION_TIMEOUT));
        } else {
            return new NoOpUpgradeStep(startingVersion, resultingVersion);
        }
    }

    /**
     * Set the HttpSession time out for the application.
     * @param value
     * @throws CommonDataStoreException 
     */
    public void setAppHttpSessionTimeout(int value) throws CommonDataStoreException {
        // Stored as given. getAppHttpSessionTimeout falls back to 15.
        insertSystemConfigRow("appHttpSessionTimeout", value);
    }

    /**
     * Returns the timeout used by the application's HttpSession.
     * @return the configured timeout
     *  @throws CommonDataStoreException
     */
    public int getAppHttpSessionTimeout() throws CommonDataStoreException {
        return getIntColumn("appHttpSessionTimeout", DEFAULT_APP_HTTP_SESSION_TIMEOUT);
    }

    /**
     * Set the HttpSession time out for administration.
     * @param value
     * @throws CommonDataStoreException 
     */
    public void setAdminHttpSessionTimeout(int value) throws CommonDataStoreException {
        // Stored as given. getAdminHttpSessionTimeout falls back to 10.
        insertSystemConfigRow("adminHttpSessionTimeout", value);
    }

    /**
     * Returns the timeout used by the administration HttpSession.
     * @return the configured timeout
     *  @throws CommonDataStoreException
     */
    public int getAdminHttpSessionTimeout() throws CommonDataStoreException {
        return getIntColumn("adminHttpSessionTimeout", DEFAULT_ADMIN_HTTP_SESSION_TIMEOUT);
    }

    public void setMaxConcurrentSessions(int value) throws CommonDataStoreException {
        insertSystemConfigRow("maxConcurrentSessions", value);
    }

    public int getMaxConcurrentSessions() throws CommonDataStoreException {
        // Falls back to 200000.
        return getIntColumn("maxConcurrentSessions", DEFAULT_MAX_CONCURRENT_SESSIONS);
    }

    public void setConcurrentSessionsPerUser(int value) throws CommonDataStoreException {
        insertSystemConfigRow("concurrentSessionsPerUser", value);
    }

    public int getConcurrentSessionsPerUser() throws CommonDataStoreException {
        // Falls back to 50.
        return getIntColumn("concurrentSessionsPerUser", DEFAULT_CONCURRENT_SESSIONS_PER_USER);
    }

    /**
     * Add columns for concurrent session configuration to the system configuration
     * table.
     *
     * @return List of UpgradeSteps
     */
    public static Collection<UpgradeStep> addMaxConcurrentSessionsColumns(
        SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new ArrayList<>();
        // Adds both int columns through _a before the two value inserts.
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion,
            resultingVersion + "_a", "CAS_Common_Data", "system_configuration",
            new ColumnDefinition("maxConcurrentSessions", DataType.cint())));
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_a",
            resultingVersion + "_b", "CAS_Common_Data", "system_configuration",
            new ColumnDefinition("concurrentSessionsPerUser", DataType.cint())));
        // The default rows are inserted only after both columns exist. For row "JaltatiaMsg-1" this
        // sets 200000 sessions in total and 50 per user.
        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, resultingVersion + "_b",
            resultingVersion + "_c", "CAS_Common_Data",
            "system_configuration", "systemId", "JaltatiaMsg-1", "maxConcurrentSessions", DEFAULT_MAX_CONCURRENT_SESSIONS));
        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, resultingVersion + "_c",
            resultingVersion, "CAS_Common_Data", "system_configuration",
            "systemId", "JaltatiaMsg-1", "concurrentSessionsPerUser", DEFAULT_CONCURRENT_SESSIONS_PER_USER));
        return upgradeSteps;
    }

    public String getSystemManagerHost() throws CommonDataStoreException {
        // No fallback, unlike getSmgrHost above, which falls back to "". Both read the same
        // smgrHost column.
        return getStringColumn("smgrHost", null);
    }

    public void setSystemManagerHost(String value) throws CommonDataStoreException {
        insertSystemConfigRow("smgrHost", value);
    }

    public int getSystemManagerPort() throws CommonDataStoreException {
        // Falls back to 443.
        return getIntColumn("smgrPort", DEFAULT_SMGR_PORT);
    }

    public void setSystemManagerPort(int value) throws CommonDataStoreException {
        insertSystemConfigRow("smgrPort", Integer.valueOf(value));
    }

    public boolean isSmgrUsedForCertificates() throws CommonDataStoreException {
        // true when unset.
        return getBooleanColumn("CAS_Common_Data", "system_configuration",
            "systemId", "JaltatiaMsg-1",
            "useSmgrForCertificates", Boolean.valueOf(true));
    }

    public void setSmgrUsedForCertificates(boolean value) throws CommonDataStoreException {
        insertSystemConfigRow("useSmgrForCertificates", Boolean.valueOf(value));
    }

    /**
     * Update system_configuration to allow storage of SMGR host port and boolean to indicate
     * whether the system manager is used for certificates.
     *
     * @return List of UpgradeSteps
     */
    public static Collection<UpgradeStep> upgradeSystemConfigurationTable32(
        SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();

        // Adds the boolean, then host with the default type, then the int port, through _a and _b.
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion
            + "_a", "CAS_Common_Data", "system_configuration",
            new ColumnDefinition("useSmgrForCertificates", DataType.cboolean())));

        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_a",
            resultingVersion + "_b", "CAS_Common_Data",
            "system_configuration", new ColumnDefinition("smgrHost")));

        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_b",
            resultingVersion, "CAS_Common_Data", "system_configuration",
            new ColumnDefinition("smgrPort", DataType.cint())));
        return upgradeSteps;
    }

    public void setAuthPublicKey(String authPublicKey) throws CommonDataStoreException {
        // null removes the column instead of storing a null.
        if (authPublicKey == null) {
            deleteSystemConfigColumn("authorizationPublicKey");
        } else {
            insertSystemConfigRow("authorizationPublicKey", authPublicKey);
        }

    }

    public String getAuthPublicKey() throws CommonDataStoreException {
        return getStringColumn("authorizationPublicKey", null);
    }

    /**
     * Upgrade system_configuration table to include authorizationPublicKey
     *
     * @return List of UpgradeSteps
     */
    public static Collection<UpgradeStep> addAuthPublicKeyColumnToSystemConfiguration(
        SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new LinkedList<>();
        // Single column step with the default type.
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion,
            "CAS_Common_Data", "system_configuration",
            new ColumnDefinition("authorizationPublicKey")));
        return upgradeSteps;
    }

    /**
     * Creates ldap_additional_domains table
     *
     * @return upgrade steps
     */
    public static Collection<UpgradeStep> createLdapAdditionalDomainsTable(
        SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
        // The key is the pair parent_server_id and server_id, so deleteAdditionalBaseContextConfig
        // needs both values. The auth, domain and contact-search columns are added by later
        // factories.
        List<UpgradeStep> upgradeSteps = new LinkedList<>();
        List<ColumnDefinition> cols = Arrays
            .asList(new ColumnDefinition("parent_server_id", DataType.text()),
                new ColumnDefinition("server_id", DataType.text()),
                new ColumnDefinition("server_baseCtx", DataType.text()),
                new ColumnDefinition("server_provenance", DataType.cint()));

        List<String> primaryKeys = Arrays.asList("parent_server_id",
            "server_id");
        upgradeSteps
        .add(new AddTableUpgradeStep(sessionFactory, startingVersion, resultingVersion,
            "CAS_Common_Data", "ldap_additional_domains", cols,
            primaryKeys));

        return upgradeSteps;
    }

    /**
     * Same renumbering as getAllContactSearchServerConfigWithChildBaseCtxDns, but over every
     * server row and every child base DN, with no contact-search filter. Parents are changed in
     * place and children are appended after them.
     */
    public List<ServerConfigParams> getAllServerConfigurationsWithChildBaseCtxDns()
        throws CommonDataStoreException {

        List<ServerConfigParams> serverConfigParams = getAllServerConfigurations();

        Collections.sort(serverConfigParams);

        int parentProvenance = -1;
        List<ServerConfigParams> finalListOfServerConfig = new ArrayList<>();
        LOGGER.logBuilderFine("Existing server config params ", serverConfigParams);

        for (ServerConfigParams serverConfig : serverConfigParams) {
            String serverId = serverConfig.getServerId();
            int provenance = serverConfig.getProvenance();
            // The first parent seeds the running provenance. A later parent below the running
            // value is moved to one past it.
            if (parentProvenance == -1) {
                parentProvenance = provenance;
            } else if (parentProvenance > provenance) {
                parentProvenance++;
                serverConfig.setProvenance(parentProvenance);
            }
            List<AdditionalBaseContextConfig> additionalBaseContextConfigList
            = getAdditionalBaseDnWithParentServerId(serverId);

            for (AdditionalBaseContextConfig config : additionalBaseContextConfigList) {
                ServerConfigParams childConfig = new ServerConfigParams(
                    config.getServerIdForAdditionalDn(), serverConfig);
                int provenanceOrder = config.getProvenance() + parentProvenance;
                childConfig.setProvenance(provenanceOrder);
                childConfig.setParentServerId(serverId);
                childConfig.setBaseCtxDN(config.getBaseContextDns());
                childConfig.setAuthDirectory(config.isAuth());
                childConfig.setContactSearchDirectory(config.isContactSearch());
                LOGGER.logBuilderFine("provenance added for the child base context ", childConfig);
                finalListOfServerConfig.add(childConfig);
                // Moves the running value to this child, so the next parent is compared against
                // it.
                parentProvenance = provenanceOrder;
            }
        }

        serverConfigParams.addAll(finalListOfServerConfig);
        LOGGER.logBuilderFine("Returning server config  ", serverConfigParams);
        return serverConfigParams;

    }

    /**
     * Renumbers and expands only parents that are auth directories or support IWA. Other parents
     * skip the renumbering but stay in the returned list, since the list itself is not filtered. A
     * child is appended only when its use_for_authentication is true.
     */
    public List<ServerConfigParams> getAllIWABasicAuthenticationServerConf()
        throws CommonDataStoreException {

        List<ServerConfigParams> serverConfigParams = getAllServerConfigurations();

        Collections.sort(serverConfigParams);

        int parentProvenance = -1;
        List<ServerConfigParams> finalListOfServerConfig = new ArrayList<>();
        LOGGER.logBuilderFine("Existing server config params ", serverConfigParams);

        for (ServerConfigParams serverConfig : serverConfigParams) {
            if (serverConfig.isAuthDirectory() || serverConfig.isIWASupport()) {
                String serverId = serverConfig.getServerId();
                int provenance = serverConfig.getProvenance();
                if (parentProvenance == -1) {
                    parentProvenance = provenance;
                } else if (parentProvenance > provenance) {
                    parentProvenance++;
                    serverConfig.setProvenance(parentProvenance);
                }
                List<AdditionalBaseContextConfig> additionalBaseContextConfigList
                = getAdditionalBaseDnWithParentServerId(serverId);

                for (AdditionalBaseContextConfig config : additionalBaseContextConfigList) {
                    ServerConfigParams childConfig = new ServerConfigParams(
                        config.getServerIdForAdditionalDn(), serverConfig);
                    // The child object is built before this check. When the child is not for
                    // authentication it is dropped and the running provenance does not move.
                    if (config.isAuth()) {
                        int provenanceOrder = config.getProvenance() + parentProvenance;
                        childConfig.setProvenance(provenanceOrder);
                        childConfig.setParentServerId(serverId);
                        childConfig.setBaseCtxDN(config.getBaseContextDns());
                        childConfig.setAuthDirectory(config.isAuth());
                        childConfig.setContactSearchDirectory(config.isContactSearch());
                        LOGGER.logBuilderFine("provenance added for the child base context ",
                            childConfig);
                        finalListOfServerConfig.add(childConfig);
                        parentProvenance = provenanceOrder;
                    }
                }
            }
        }
        serverConfigParams.addAll(finalListOfServerConfig);
        LOGGER.logBuilderFine("Returning server config  ", serverConfigParams);
        return serverConfigParams;
    }

    /**
     * Returns every child under the parent without filtering, one AdditionalBaseContextConfig per
     * row.
     */
    public List<AdditionalBaseContextConfig> getAdditionalBaseDnWithParentServerId(
        String parentServerId) throws CommonDataStoreException {
        Iterator<Row> rows = executeBase(QueryBuilder.select().from("CAS_Common_Data",
            "ldap_additional_domains").where(QueryBuilder.eq("parent_server_id", parentServerId))).iterator();
        List<AdditionalBaseContextConfig> additionalBaseContextList = new ArrayList<>();

        while (rows.hasNext()) {
            Row row = rows.next();
            if (row != null) {
                AdditionalBaseContextConfig config = new AdditionalBaseContextConfig(
                    getStringColumnValue(row, "server_id"));
                config.setBaseContextDns(getStringColumnValue(row, "server_baseCtx"));
                config.setParentDirId(getStringColumnValue(row, "parent_server_id"));
                config.setProvenance(getIntegerColumnValue(row, "server_provenance"));
                config.setAuth(getBooleanColumnValue(row, "use_for_authentication"));
                config.setDomain(getStringColumnValue(row, "authentication_domain"));
                config.setContactSearch(getBooleanColumnValue(row, "use_for_contact_search"));
                additionalBaseContextList.add(config);
            }
        }
        LOGGER.logBuilderFinest("DB query done, returning additional base context DN configuration: ",
            additionalBaseContextList);
        return additionalBaseContextList;
    }

    public void setAddtionalBaseContextDns(
        List<AdditionalBaseContextConfig> additionalBaseContextConfig)
            throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Saving additional base context DN configuration: ",
            additionalBaseContextConfig);
        // Index-matched with val in the loop. The seven columns must stay in the same order as the
        // getters.
        String[] col= {"parent_server_id",
            "server_id",
            "server_baseCtx",
            "server_provenance",
            "use_for_authentication",
            "authentication_domain",
            "use_for_contact_search"};
        // One insert per config with no batch, so a failure partway keeps the earlier rows
        // written.
        for (AdditionalBaseContextConfig config : additionalBaseContextConfig) {
            Object[] val = {config.getParentDirId(),config.getServerIdForAdditionalDn(), config.getBaseContextDns(),
                config.getProvenance(), config.isAuth(), config.getDomain(),config.isContactSearch()};
            executeBase(QueryBuilder.insertInto("CAS_Common_Data", "ldap_additional_domains").values(col, val));
        }

    }

    public void deleteAdditionalBaseContextConfig(
        AdditionalBaseContextConfig additionalBaseContextConfig) throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Deleting additional base context DN configuration: ",
            additionalBaseContextConfig);
        // Both key parts are required by the composite key, and only that one child row is
        // deleted.
        executeBase(QueryBuilder.delete().from("CAS_Common_Data",
            "ldap_additional_domains")
            .where(QueryBuilder.eq("parent_server_id",additionalBaseContextConfig.getParentDirId()))
            .and(QueryBuilder.eq("server_id",additionalBaseContextConfig.getServerIdForAdditionalDn())));
    }

    public void updateBindCredsInServerConfigTable(String dirId, String bindCredentials)
        throws CommonDataStoreException {

        // The value is stored as given. This method makes no kruptos call, unlike
        // saveServerConfigParams.
        executeBase(QueryBuilder.update("CAS_Common_Data", "server_configuration")
            .where(QueryBuilder.eq("server_id",dirId))
            .with(QueryBuilder.set("server_bindCrdntls", bindCredentials)));
    }

    public void updateBindCredsInLdapConfigTable(String bindCredentials)
        throws CommonDataStoreException {

        // This is also an upsert, on the fixed system row "JaltatiaMsg-1".
        executeBase(QueryBuilder.update("CAS_Common_Data","ldap_configuration")
            .where(QueryBuilder.eq("systemId","JaltatiaMsg-1"))
            .with(QueryBuilder.set("bindCredential", bindCredentials)));
    }

    /**
     * Add columns for the two global symmetric keys and the master key to the
     * system configuration table.
     *
     * @return List of UpgradeSteps
     */
    public static Collection<UpgradeStep> addSecurityKeyColumns(
        SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new ArrayList<>();
        // Adds the three key columns with the default type, through _a and _b.
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion,
            resultingVersion + "_a", "CAS_Common_Data", "system_configuration",
            new ColumnDefinition("globalSymmKeyOne")));
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_a",
            resultingVersion + "_b", "CAS_Common_Data", "system_configuration",
            new ColumnDefinition("globalSymmKeyTwo")));
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_b",
            resultingVersion, "CAS_Common_Data", "system_configuration",
            new ColumnDefinition("globalMasterKey")));
        return upgradeSteps;
    }


    public void updateSecurityKeyValues(KeyHolder keyHolder) throws CommonDataStoreException {

        // A null holder is logged and nothing is written, so stored keys stay as they were.
        if (null != keyHolder) {
            LOGGER.logBuilderFinest("Saving the security key data");

            executeBase(updateSecurityKeyValues, keyHolder.getGlobalSymmKeyOne(),
                keyHolder.getGlobalSymmKeyTwo(), keyHolder.getGlobalMasterKey());
        } else {
            LOGGER.logBuilderInfo("Key values not saved in cassandra as KeyHolder is NULL");
        }
    }

    public KeyHolder getSecurityKeyValues() throws CommonDataStoreException {
        // Three separate reads of the system row, each falling back to an empty string.
        KeyHolder keyHolder = new KeyHolder();
        keyHolder.setGlobalSymmKeyOne(getStringColumn("globalSymmKeyOne", ""));
        keyHolder.setGlobalSymmKeyTwo(getStringColumn("globalSymmKeyTwo", ""));
        keyHolder.setGlobalMasterKey(getStringColumn("globalMasterKey", ""));
        return keyHolder;
    }

    /**
     * Add column for holding the seed node of a cluster to the
     * system configuration table.
     *
     * @return List of UpgradeSteps
     */
    public static Collection<UpgradeStep> addClusterSeedNodeColumn(
        SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new ArrayList<>();
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion,
            resultingVersion, "CAS_Common_Data", "system_configuration",
            new ColumnDefinition("clusterSeedNode")));
        return upgradeSteps;
    }


    public String getClusterSeedNode()  throws CommonDataStoreException {
        return getStringColumn("clusterSeedNode", "");
    }

    public void updateClusterSeedNode(String clusterSeedNode) throws CommonDataStoreException {

        // A null or empty value is logged and skipped, so this method cannot clear the column.
        if (!CommonUtils.isStringNullOrEmpty(clusterSeedNode)) {
            LOGGER.logBuilderFinest("Saving the cluster seed node value as ", clusterSeedNode);

            executeBase(updateClusterSeedNodeValue,  clusterSeedNode);
        } else {
            LOGGER.logBuilderInfo("cluster seed node value not stored in db as"
                + " there is no value present");
        }
    }

    public String getSeedNodeIpv6() throws CommonDataStoreException {
        return getStringColumn("seedNodeIpv6", null);
    }

    public void setSeedNodeIpv6(String value) throws CommonDataStoreException {
        // null removes the column instead of storing a null.
        if (value == null) {
            deleteSystemConfigColumn("seedNodeIpv6");
        } else {
            insertSystemConfigRow("seedNodeIpv6", value);
        }
    }

    /**
     * Add column for holding of the encrypted password of the virtual IP of a cluster to the
     * system configuration table.
     *
     * @return List of UpgradeSteps
     */
    public static Collection<UpgradeStep> addClusterIPPasswordColumn(
        SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new ArrayList<>();
        // Single column step with the default type.
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion,
            resultingVersion, "CAS_Common_Data", "system_configuration",
            new ColumnDefinition("clusterVirtualIPPasswd")));
        return upgradeSteps;
    }

    /**
     * Acts only when no password is stored. It takes 32 bytes from SecureRandom and Base64-encodes
     * them into a 44-character string: 32 bytes make 11 groups of 4 characters with one '=' pad.
     * The string is passed through kruptos on a new adapter and stored. If kruptos throws, the
     * error is logged and nothing is stored, so a later call tries again.
     */
    public void generateClusterIPPassword() throws CommonDataStoreException {
        String currentVirtualIPPasswd = getClusterIPPassword();

        if (CommonUtils.isStringNullOrEmpty(currentVirtualIPPasswd)) {
            LOGGER.logBuilderFine("virtual IP password is not set, set a new password");

            SecurityServiceAdapter serviceAdapter = new SecurityServiceAdapter();
            byte[] bytes = new byte[32];
            SecureRandom rg = new SecureRandom();
            rg.nextBytes(bytes);
            // Base64 keeps all of the random bytes in the password text
            String randomString = Base64.getEncoder().encodeToString(bytes);
            try {
                String encryptedString = serviceAdapter.kruptos(randomString);
                updateClusterIPPassword(encryptedString);
                LOGGER.logBuilderFine("virtual IP password is set");
            } catch (SecurityServiceException e1) {
                LOGGER.logBuilderError("Failed to encrypt new password String");
            }
        }
    }

    public String getClusterIPPassword()  throws CommonDataStoreException {
        // An empty string when unset, which is what generateClusterIPPassword checks for.
        return getStringColumn("clusterVirtualIPPasswd", "");
    }

    public void updateClusterIPPassword(String clusterIPPassword)
        throws CommonDataStoreException {
        // A null or empty value is logged and skipped, so this method cannot clear the column.
        if (!CommonUtils.isStringNullOrEmpty(clusterIPPassword)) {
            LOGGER.logBuilderFinest("Saving the cluster IP password value");

            executeBase(updateClusterIPPasswordValue, clusterIPPassword);
        } else {
            LOGGER.logBuilderInfo("cluster IP Password value not stored in db as"
                + " there is no value present");
        }
    }

    /**
     * Upgrade table ldap_additional_domains to have the use_for_authentication column.
     *
     * @return Iterable<UpgradeStep>
     */
    public static Iterable<UpgradeStep> updateLdapAdditionalDomainsTable(
        SessionFactory casSessionFactory, String startingVersion, String resultingVersion) {
        // Single boolean column step on ldap_additional_domains.
        return Collections.singletonList(new AddColumnUpgradeStep(casSessionFactory, startingVersion,
            resultingVersion, "CAS_Common_Data", "ldap_additional_domains",
            new ColumnDefinition("use_for_authentication", DataType.cboolean())));
         }

    /**
     * Use the data store class to migrate the ldap conf data to server_conf table
     * @return the migration upgrade step
     */
        public static Iterable<UpgradeStep> migrateAuthorizationDataFromLdapConfigToServerConfig(
            SessionFactory casSessionFactory, String startingVersion, String resultingVersion) {
            // Only the two versions are passed on. casSessionFactory is not given to the migration
            // step.
            return Collections.singletonList(new MigrateLdapConfigToServerConfigTable(startingVersion, resultingVersion));
         }

	/**
	 * UPDATE of authLDAP_parameters alone, keyed by server_id. null params or a JSON failure store
	 * null in that column.
	 */
	public void updateAdditionalAuthParamsOnRollback(final ServerConfigParams serverConfigParams)
			throws CommonDataStoreException {

		String additionalAuthParamString;
		try {
			additionalAuthParamString = (serverConfigParams.getAdditionalAuthParams() == null) ? null : JsonObjectConverter
					.toJson(serverConfigParams.getAdditionalAuthParams(), false);
		} catch (final IOException e) {
			LOGGER.logException(e, "Unable to convert additional auth params to JSON");
			additionalAuthParamString = null;
		}

		LOGGER.logBuilderFinest("Updating server configuration column family with addtional auth parameters - ",
				additionalAuthParamString);

		executeBase(QueryBuilder.update("CAS_Common_Data", "server_configuration")
				.where(QueryBuilder.eq("server_id", serverConfigParams.getServerId()))
				.with(QueryBuilder.set("authLDAP_parameters", additionalAuthParamString)));

	}

	public boolean isLoadBalancerDisabled() throws CommonDataStoreException {
		// false when unset.
		return getBooleanColumn("CAS_Common_Data", "system_configuration",
				"systemId", "JaltatiaMsg-1", "loadBalancerDisabled", false);
	}

	public void setUtilityServerIPV6Address(final String value) throws CommonDataStoreException {
		insertSystemConfigRow("utilityServerIPV6Address", value);
	}

	public String getUtilityServerIPV6Address() throws CommonDataStoreException {
		// An empty string when unset.
		return getStringColumn("utilityServerIPV6Address", "");
	}

	public void setLoadBalancerDisabled(boolean value) throws CommonDataStoreException {
		insertSystemConfigRow("loadBalancerDisabled", value);
	}

	public static Collection<UpgradeStep> addLoadBalancerDisabledColumn(final SessionFactory sessionFactory,
			final String startingVersion, final String resultingVersion) {
		final List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion,
				"CAS_Common_Data", "system_configuration", new ColumnDefinition("loadBalancerDisabled",
						DataType.cboolean())));
		return upgradeSteps;
	}

	public static Collection<UpgradeStep> addLoadBalancerDisabledColumnNoRollback(final SessionFactory sessionFactory,
			final String startingVersion, final String resultingVersion) {
		final List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();
		upgradeSteps.add(new AddColumnNoRollbackUpgradeStep(sessionFactory, startingVersion, resultingVersion,
				"CAS_Common_Data", "system_configuration", new ColumnDefinition("loadBalancerDisabled",
						DataType.cboolean())));
		return upgradeSteps;
	}

	public static Collection<UpgradeStep> addUseReverseProxyHost(SessionFactory casSessionFactory,
			String startingVersion, String resultingVersion) {
		// Adds the boolean that getUseReverseProxyHost reads with a false fallback.
		List<UpgradeStep> upgradeSteps = new LinkedList<>();
		upgradeSteps
				.add(new AddColumnUpgradeStep(casSessionFactory, startingVersion, resultingVersion,
						"CAS_Common_Data", "system_configuration",
						new ColumnDefinition("useReverseProxyHost", DataType.cboolean())));
		return upgradeSteps;
	}

	public static Collection<UpgradeStep> addUseReverseProxyHostNoRollback(SessionFactory casSessionFactory,
			String startingVersion, String resultingVersion) {
		List<UpgradeStep> upgradeSteps = new LinkedList<>();
		upgradeSteps.add(new AddColumnNoRollbackUpgradeStep(casSessionFactory, startingVersion, resultingVersion,
				"CAS_Common_Data", "system_configuration", new ColumnDefinition(
						"useReverseProxyHost", DataType.cboolean())));
		return upgradeSteps;
	}

	public static Collection<UpgradeStep> addSystemUuidColumnAndGenerateValue(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
		// The UUID is generated when this factory runs, not when the step executes. It is fixed
		// inside the step object, and each call builds a step with a different UUID.
		List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion + "_a",
				"CAS_Common_Data", "system_configuration",
				new ColumnDefinition("systemUUID", DataType.text())));
		upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, resultingVersion + "_a", resultingVersion,
				"CAS_Common_Data", "system_configuration",
				"systemId", "JaltatiaMsg-1", "systemUUID", UUID
						.randomUUID().toString()));
		return upgradeSteps;
	}

	public static Collection<UpgradeStep> addSystemUuidColumnAndGenerateValueNoRollback(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
		// Same as the factory above, but the column is added with the no-rollback step, and the
		// UUID is also generated at build time.
		List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();
		upgradeSteps.add(new AddColumnNoRollbackUpgradeStep(sessionFactory, startingVersion, resultingVersion + "_a",
				"CAS_Common_Data", "system_configuration", new ColumnDefinition(
						"systemUUID", DataType.text())));
		upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, resultingVersion + "_a", resultingVersion,
				"CAS_Common_Data", "system_configuration",
				"systemId", "JaltatiaMsg-1", "systemUUID", UUID
						.randomUUID().toString()));
		return upgradeSteps;
	}

	public static Collection<UpgradeStep> addColumnForClusterVirtualIpv6(SessionFactory casSessionFactory,
			String startingVersion, String resultingVersion) {
		// Single text column step. setClusterVirtualIpv6 deletes it when given null.
		List<UpgradeStep> upgradeSteps = new LinkedList<>();
		upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, startingVersion, resultingVersion,
				"CAS_Common_Data", "system_configuration", new ColumnDefinition(
						"clusterVirtualIpv6", DataType.text())));
		return upgradeSteps;
	}

	public static Collection<UpgradeStep> addColumnForUtilityServerIpv6(SessionFactory casSessionFactory,
			String startingVersion, String resultingVersion) {
		List<UpgradeStep> upgradeSteps = new LinkedList<>();
		upgradeSteps
				.add(new AddColumnUpgradeStep(casSessionFactory, startingVersion, resultingVersion,
						"CAS_Common_Data", "system_configuration",
						new ColumnDefinition("utilityServerIPV6Address", DataType.text())));
		return upgradeSteps;
	}

	public static Collection<UpgradeStep> addColumnForUtilityServerDetails(SessionFactory casSessionFactory,
			String startingVersion, String resultingVersion) {
		// The intermediate version is startingVersion + "_a". It adds the IP column, then the FQDN
		// column.
		List<UpgradeStep> upgradeSteps = new LinkedList<>();
		upgradeSteps
				.add(new AddColumnUpgradeStep(casSessionFactory, startingVersion, startingVersion + "_a",
						"CAS_Common_Data", "system_configuration",
						new ColumnDefinition("utilityServerIPAddress", DataType.text())));
		upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, startingVersion + "_a", resultingVersion,
				"CAS_Common_Data", "system_configuration", new ColumnDefinition(
						"utilityServerFQDNAddress", DataType.text())));
		return upgradeSteps;
	}

	public static Collection<UpgradeStep> addColumnForSeedNodeIpv6(SessionFactory casSessionFactory,
			String startingVersion, String resultingVersion) {
		List<UpgradeStep> upgradeSteps = new LinkedList<>();
		upgradeSteps
				.add(new AddColumnUpgradeStep(casSessionFactory, startingVersion, resultingVersion,
						"CAS_Common_Data", "system_configuration",
						new ColumnDefinition("seedNodeIpv6", DataType.text())));
		return upgradeSteps;
	}

	public static Collection<UpgradeStep> addColumnForDepartmentSearchCriteria(SessionFactory casSessionFactory,
			String startingVersion, String resultingVersion) {
		List<UpgradeStep> upgradeSteps = new LinkedList<>();
		// No-rollback column step. getDepartmentSearchCriteria falls back to "startsWith".
		upgradeSteps.add(new AddColumnNoRollbackUpgradeStep(casSessionFactory, startingVersion, resultingVersion,
				"CAS_Common_Data", "system_configuration", new ColumnDefinition(
						"dept_search_criteria", DataType.text())));
		return upgradeSteps;
	}

	public void setUtilityServerIPAddress(final String value) throws CommonDataStoreException {
		insertSystemConfigRow("utilityServerIPAddress", value);
	}

	public void setUtilityServerFQDNAddress(final String value) throws CommonDataStoreException {
		insertSystemConfigRow("utilityServerFQDNAddress", value);
	}

	public String getUtilityServerIPAddress() throws CommonDataStoreException {
		return getStringColumn("utilityServerIPAddress", "");
	}

	public String getUtilityServerFQDNAddress() throws CommonDataStoreException {
		return getStringColumn("utilityServerFQDNAddress", "");
	}

	public void setDepartmentSearchCriteria(final String value) throws CommonDataStoreException {
		insertSystemConfigRow("dept_search_criteria", value);
	}

	public String getDepartmentSearchCriteria() throws CommonDataStoreException {
		return getStringColumn("dept_search_criteria", "startsWith");
	}

	public static Collection<UpgradeStep> addColumnForAuthEndpointURL(SessionFactory casSessionFactory,
			String startingVersion, String resultingVersion) {
		List<UpgradeStep> upgradeSteps = new LinkedList<>();
		upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, startingVersion, resultingVersion,
				"CAS_Common_Data", "system_configuration", new ColumnDefinition(
						"auth_endpoint_url", DataType.text())));
		return upgradeSteps;
	}

	public static Collection<UpgradeStep> addColumnForAuthEndpointURLNoRollback(SessionFactory casSessionFactory,
			String startingVersion, String resultingVersion) {
		List<UpgradeStep> upgradeSteps = new LinkedList<>();
		upgradeSteps.add(new AddColumnNoRollbackUpgradeStep(casSessionFactory, startingVersion, resultingVersion,
				"CAS_Common_Data", "system_configuration", new ColumnDefinition(
						"auth_endpoint_url", DataType.text())));
		return upgradeSteps;
	}

	public static Collection<UpgradeStep> addColumnsForOOBSettings(SessionFactory casSessionFactory,
			String startingVersion, String resultingVersion) {

		// Adds oobIps, then oobSettings, as text through _a. Their getters fall back to "[]".
		final List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();

		upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, startingVersion, resultingVersion + "_a",
				"CAS_Common_Data", "system_configuration", new ColumnDefinition(
						"oobIps", DataType.text())));
		upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, resultingVersion + "_a", resultingVersion,
				"CAS_Common_Data", "system_configuration", new ColumnDefinition(
						"oobSettings", DataType.text())));
		return upgradeSteps;
	}

	public void setAuthEndpointURL(final String value) throws CommonDataStoreException {
		insertSystemConfigRow("auth_endpoint_url", value);
	}

	public String getAuthEndpointURL() throws CommonDataStoreException {
		// An empty string when unset.
		return getStringColumn("auth_endpoint_url", "");
	}

	public String getOOBProperties() throws CommonDataStoreException {
		// Returned as stored text with "[]" as the fallback. It is not parsed here.
		return getStringColumn("oobSettings", "[]");
	}

	public void saveOOBProperties(String oob) throws CommonDataStoreException {
		insertSystemConfigRow("oobSettings", oob);
	}

	public String getOOBIPs() throws CommonDataStoreException {
		return getStringColumn("oobIps", "[]");
	}

	public void saveOOBIPs(String oobIPs) throws CommonDataStoreException {
		insertSystemConfigRow("oobIps", oobIPs);
	}

	/**
	 * @return UpgradeSteps for adding logRetentionPeriod &
	 *         logRetentionEnabled columns
	 */
	public static Collection<UpgradeStep> addLogRetentionColumns(SessionFactory casSessionFactory,
			String startingVersion, String resultingVersion) {
		// Adds the int period, then the boolean flag, through _a.
		List<UpgradeStep> upgradeSteps = new LinkedList<>();
		upgradeSteps
				.add(new AddColumnUpgradeStep(casSessionFactory, startingVersion, resultingVersion + "_a",
						"CAS_Common_Data", "system_configuration", new ColumnDefinition(
								"logRetentionPeriod", DataType.cint())));
		upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, resultingVersion + "_a", resultingVersion,
				"CAS_Common_Data", "system_configuration", new ColumnDefinition(
						"logRetentionEnabled", DataType.cboolean())));
		return upgradeSteps;
	}

	/**
	 * @return Step that sets CAS_Common_Data.system_configuration
	 *         logRetentionPeriod to 30 days when not in upgrade mode and disk
	 *         encryption is enabled; otherwise a no-op step.
	 */
	public static UpgradeStep updateDefaultLogRetentionPeriodStep(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
		// Decided when the step is built. It inserts 30 only when the upgrade-mode flag is not
		// "y", ignoring case, and disk encryption reports as enabled. If that check throws
		// SystemCommandException, the error is logged and a no-op step is returned.
		try {
			if (!("y".equalsIgnoreCase(Upgrade.IS_UPGRADE_MODE)) && SystemUtils.isDiskEncryptionEnabled()) {

				return new InsertValueUpgradeStep(sessionFactory, startingVersion, resultingVersion,
						"CAS_Common_Data", "system_configuration", "systemId", "JaltatiaMsg-1",
						"logRetentionPeriod", DEFAULT_DISC_ENCRYPT_LOG_RETENTION_PERIOD);
			}
		} catch (SystemCommandException e) {
			LOGGER.logException(e, "Unable to get the disk encryption status. return NoOpUpgradeStep");
		}
		return new NoOpUpgradeStep(startingVersion, resultingVersion);
	}

	/**
	 * @return Log retention period in days
	 */
	public int getLogsRetentionPeriod() throws CommonDataStoreException {
		// The fallback is 1 or 30, depending on the application type read at class initialisation.
		return getIntColumn("logRetentionPeriod", DEFAULT_LOG_RETENTION_PERIOD);
	}

	/**
	 * @param value
	 *            to set log retention period
	 */
	public void setLogsRetentionPeriod(final int value) throws CommonDataStoreException {
		insertSystemConfigRow("logRetentionPeriod", value);
	}

	/**
	 * @return true if log retention is enabled and if log retention period
	 *         value is 0, logs are disabled. Default value is true.
	 */
	public boolean isLogsRetentionEnabled() throws CommonDataStoreException {
		// true when unset.
		return getBooleanColumn("CAS_Common_Data", "system_configuration",
				"systemId", "JaltatiaMsg-1",
				"logRetentionEnabled", true);
	}

	/**
	 * @param value
	 *            to set log retention enabled value
	 */
	public void setLogsRetentionEnabled(final boolean value) throws CommonDataStoreException {
		insertSystemConfigRow("logRetentionEnabled", value);
	}

	/**
	 * @return true if log retention is enabled and if log retention period
	 *         configured is zero days
	 */
	public boolean logsDisabledByRetention() throws CommonDataStoreException {
		// Two separate reads. Logs count as disabled only when retention is enabled and the stored
		// or fallback period is exactly 0.
		return isLogsRetentionEnabled() && (getLogsRetentionPeriod() == 0);
	}

	/**
	 * @return true if logRetentionPeriod is configured
	 */
	public boolean hasLogRetentionConfigured() throws CommonDataStoreException {
		// For any application type other than "csa", including an unset property, the result is
		// true without a query. Otherwise hasColumn is asked about logRetentionPeriod on the
		// system row, which is null when that row does not exist.
		if (!"csa"
				.equalsIgnoreCase(System.getProperty("com.jaltatia.cas.application.type"))) {
			return true; // only csa is checked
		}

		final Row row = executeBase(
				QueryBuilder.select("logRetentionPeriod").from("CAS_Common_Data",
						"system_configuration").where(QueryBuilder.eq("systemId", "JaltatiaMsg-1"))).one();
		return hasColumn(row, "logRetentionPeriod");
	}

	/**
	 * @return UpgradeSteps for adding the log_anonymization column
	 */
	public static Collection<UpgradeStep> addLogAnonymizationColumnToSystemConfiguration(
			final SessionFactory sessionFactory, final String startingVersion, final String resultingVersion) {
		// Single boolean column step. getLogAnonymizationCheck falls back to false.
		return Collections.singletonList(new AddColumnUpgradeStep(sessionFactory, startingVersion,
				resultingVersion, "CAS_Common_Data", "system_configuration", new ColumnDefinition(
						"log_anonymization", DataType.cboolean())));
	}

	/**
	 * @return Boolean Object to check if Log anonymization need to be done.
	 */
	public Boolean getLogAnonymizationCheck() throws CommonDataStoreException {
		return getBooleanColumn("log_anonymization", false);
	}

	/**
	 * @param isLogAnonymization
	 *            value to be updated for log anonymization
	 */
	public void setLogAnonymization(Boolean isLogAnonymization) throws CommonDataStoreException {
		insertSystemConfigRow("log_anonymization", isLogAnonymization);
	}

	public static Collection<UpgradeStep> addUseSystemCertsColumns(SessionFactory casSessionFactory,
			String startingVersion, String resultingVersion) {
		return Collections.singletonList(new AddColumnUpgradeStep(casSessionFactory, startingVersion,
				resultingVersion, "CAS_Common_Data", "system_configuration", new ColumnDefinition(
						"useSystemCerts", DataType.cboolean())));
	}

	public boolean isUseSystemCerts() throws CommonDataStoreException {
		// true when unset.
		return getBooleanColumn("CAS_Common_Data", "system_configuration",
				"systemId", "JaltatiaMsg-1", "useSystemCerts", true);
	}

	public void setUseSystemCerts(boolean value) throws CommonDataStoreException {
		insertSystemConfigRow("useSystemCerts", value);
	}

	/**
	 * @return Steps that add the "authentication_domain" column to
	 *         CAS_Common_Data.server_configuration and fill it for each server
	 *         with the domain derived from its server_baseCtx.
	 */
	public static Collection<UpgradeStep> addDomainColumnToServerConfiguration(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
		// The column step runs from start to start_1. Each server row found at build time adds
		// start_n→start_(n+1), and a final no-op joins the last version to resultingVersion. With
		// two rows: start→start_1, start_1→start_2, start_2→start_3, start_3→result. If the read
		// fails, only the column step and start_1→result remain.
		List<UpgradeStep> upgradeSteps = new LinkedList<>();
		int step = 1;
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, startingVersion + "_" + step,
				"CAS_Common_Data", "server_configuration", new ColumnDefinition(
						"authentication_domain", DataType.text())));

		try {
			final ResultSet resultSet = sessionFactory.execute(QueryBuilder.select("server_id",
					"server_baseCtx").from("CAS_Common_Data",
					"server_configuration"));

			if (resultSet != null) {
				String domain;
				for (final Row row : resultSet) {
					Map<String, String> keyColumnValueMap = new HashMap<String, String>();
					keyColumnValueMap.put("server_id",
							row.getString("server_id"));
					// The domain is computed from the base DN when the factory runs. For a null or
					// empty base DN it is null, and null is what the step writes.
					domain = retrieveDomainFromBaseDN(row.getString("server_baseCtx"));
					// Java evaluates arguments left to right. The first uses step and then
					// increments it, so the second sees the new number and the pair forms one
					// link.
					upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, startingVersion + "_" + step++,
							startingVersion + "_" + step, "CAS_Common_Data",
							"server_configuration", keyColumnValueMap, "authentication_domain", domain));
				}
			}
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e,
					"Exception in retreiving domain server list from server configuration column family ", e);

		}
		upgradeSteps.add(new NoOpUpgradeStep(startingVersion + "_" + step, resultingVersion));
		return upgradeSteps;
	}

	/**
	 * Fills authentication_domain only for rows that have none. The first such row links
	 * start→start_1 without incrementing, and each later one links start_n→start_(n+1). The
	 * closing no-op runs start→result when no row needed a value, or from start_step otherwise.
	 * Three rows give start→start_1, start_1→start_2, start_2→start_3, start_3→result.
	 */
	public static Collection<UpgradeStep> insertDomainValueToServerConfiguration(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
		List<UpgradeStep> upgradeSteps = new LinkedList<>();
		String domain;
		int step = 1;
		try {
			final ResultSet resultSet = sessionFactory.execute(QueryBuilder.select("server_id",
					"server_baseCtx", "authentication_domain").from(
					"CAS_Common_Data", "server_configuration"));

			if (resultSet != null) {
				for (final Row row : resultSet) {
					Map<String, String> keyColumnValueMap = new HashMap<String, String>();

					keyColumnValueMap.put("server_id",
							row.getString("server_id"));
					String existingDomain = row.getString("authentication_domain");
					if (CommonUtils.isStringNullOrEmpty(existingDomain)) {
						domain = retrieveDomainFromBaseDN(row.getString("server_baseCtx"));

						// The first step has to begin at startingVersion itself, since no column
						// step comes before it in this factory.
						if (upgradeSteps.size() == 0) {
							upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, startingVersion, startingVersion
									+ "_" + step, "CAS_Common_Data",
									"server_configuration", keyColumnValueMap, "authentication_domain", domain));
						} else {
							upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, startingVersion + "_" + step++,
									startingVersion + "_" + step, "CAS_Common_Data",
									"server_configuration", keyColumnValueMap, "authentication_domain", domain));
						}
					}
				}
			}
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e,
					"Exception in retreiving domain server list from server configuration column family ", e);

		}
		if (upgradeSteps.size() == 0) {
			upgradeSteps.add(new NoOpUpgradeStep(startingVersion, resultingVersion));
		} else {
			upgradeSteps.add(new NoOpUpgradeStep(startingVersion + "_" + step, resultingVersion));
		}
		return upgradeSteps;
	}
	
	public static Collection<UpgradeStep> addDomainColumnToLdapAdditionalDomain(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
		// Same numbering as addDomainColumnToServerConfiguration. Each row is addressed by both
		// key parts, placed in the map.
		List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
		int step = 1;
		upgradeSteps.add(new AddColumnUpgradeStep(
				sessionFactory,
				startingVersion,
				startingVersion + "_" + step,
				"CAS_Common_Data",
				"ldap_additional_domains",
				new ColumnDefinition("authentication_domain", DataType.text())
			)
		);
		try {
			ResultSet resultSet = sessionFactory.execute(QueryBuilder.select("parent_server_id",
					"server_id", "server_baseCtx").from(
					"CAS_Common_Data", "ldap_additional_domains"));
			if (resultSet != null) {
				for (Row row : resultSet) {
					Map<String, String> keyColumnValueMap = new HashMap<String,String>();
					// Both parts of the composite key go into the map, so each insert targets
					// exactly one child row.
					keyColumnValueMap.put("parent_server_id", row.getString("parent_server_id"));
					keyColumnValueMap.put("server_id", row.getString("server_id"));
					String domain = retrieveDomainFromBaseDN(row.getString("server_baseCtx"));
					upgradeSteps.add(new InsertValueUpgradeStep(
							sessionFactory, 
							startingVersion + "_" + step++, 
							startingVersion + "_" + step,
							"CAS_Common_Data", 
							"ldap_additional_domains",
							keyColumnValueMap, 
							"authentication_domain", 
							domain)
				);
				}
			}
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e,
					"Exception in retreiving domain server list for ldap additional domain column family ", e);
		}
		upgradeSteps.add(new NoOpUpgradeStep(startingVersion + "_" + step, resultingVersion));
		return upgradeSteps;
	}

	// Joins the "dc=" components of a base DN into a dotted domain name.
	private static String retrieveDomainFromBaseDN(String baseCtxDN) {
		String domainName = null;
		if (!CommonUtils.isStringNullOrEmpty(baseCtxDN)) {
			// The "dc=" test ignores case but the kept text keeps its case. Parts are trimmed, so
			// "OU=Users, DC=corp,DC=example,DC=com" gives "corp.example.com". A DN with no dc parts
			// gives an empty string, and null or empty input gives null.
			domainName = Stream.of(baseCtxDN.split(",")).map(String::trim)
					.filter(s -> s.toLowerCase().startsWith("dc=")).map(s -> s.substring(3))
					.collect(Collectors.joining("."));
		}
		return domainName;
	}
	
	
	/**
	 * Returns true when the LIMIT 1 query yields a row. A CommonDataStoreException is logged and
	 * rethrown, so a query failure reaches the caller instead of reading as false.
	 */
	public boolean isLDAPGrpAutoAssignconfigured() throws CommonDataStoreException {
		try {
			ResultSet resultSet = executeBase(getLDAPGrpAutoAssignRow);
			// Configured when the table exists and holds a row.
			if (resultSet == null || resultSet.one() == null) {
				return false;
			} else {
				return true;
			}
			
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Exception while getting details for LDAPGroup auto assignment", e.getMessage());
			throw e;
		}
	}
	
	
	public static Iterable<UpgradeStep> addColumnsForLogLevelScheduling(SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
		// Adds a duration column and a start-time column to log_level_by_logger.
		// changeLogLevelColumnsForLogScheduling later drops both.
		List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion,	resultingVersion + "_a",
				"CAS_Common_Data", "log_level_by_logger",
				new ColumnDefinition("loggingScheduleDuration", DataType.cint())));
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_a", resultingVersion,
				"CAS_Common_Data", "log_level_by_logger",
				new ColumnDefinition("loggingScheduleStartTime", DataType.bigint())));
		return upgradeSteps;
		
	}
	
	/**
	 * Moves the scheduling columns. It drops the two from log_level_by_logger, adds start and end
	 * as bigint to system_configuration, and adds the planned and original levels to
	 * log_level_by_logger. The chain is start→start_1, then one link each up to start_5, then
	 * start_5→result.
	 */
	public static Iterable<UpgradeStep> changeLogLevelColumnsForLogScheduling(
			SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
		int step = 1;
		List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
        upgradeSteps.add(new DropColumnStep(
                sessionFactory,
                startingVersion,
                                startingVersion + "_" + step,
                "CAS_Common_Data",
                "log_level_by_logger",
                                new ColumnDefinition("loggingScheduleDuration", DataType.cint())
        ));
        upgradeSteps.add(new DropColumnStep(
                sessionFactory,
                                startingVersion + "_" + (step++),
                                startingVersion + "_" + step,
                "CAS_Common_Data",
                                "log_level_by_logger",
                                new ColumnDefinition("loggingScheduleStartTime", DataType.cint())
        ));
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion + "_" + (step++),
				startingVersion + "_" + step, "CAS_Common_Data", "system_configuration",
				new ColumnDefinition("loggingScheduleStartTime", DataType.bigint())));
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion + "_" + (step++),
				startingVersion + "_" + step, "CAS_Common_Data", "system_configuration",
				new ColumnDefinition("loggingScheduleEndTime", DataType.bigint())));
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion + "_" + (step++),
				startingVersion + "_" + step, "CAS_Common_Data", "log_level_by_logger",
				new ColumnDefinition("plannedLogLevel", DataType.text())));
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion + "_" + step,
				resultingVersion, "CAS_Common_Data", "log_level_by_logger",
				new ColumnDefinition("originalLogLevel", DataType.text())));
		return upgradeSteps;
	}
	
	public static Collection<UpgradeStep> addColumnsForSpacesSSO(SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
		// Adds three columns with startingVersion suffixes _a to _c, then seeds the address in the
		// system row. The getter's fallback is the same text.
		List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion,	startingVersion + "_a",
				"CAS_Common_Data", "system_configuration",
				new ColumnDefinition("sso_enabled", DataType.cboolean())));
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion + "_a", startingVersion + "_b",
				"CAS_Common_Data", "system_configuration",
				new ColumnDefinition("sso_spaces_address", DataType.varchar())));
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion + "_b", startingVersion + "_c",
				"CAS_Common_Data", "system_configuration",
				new ColumnDefinition("sso_allowed_domains", DataType.varchar())));
		// Writes only the row keyed by systemId "JaltatiaMsg-1".
		upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, startingVersion + "_c", resultingVersion,
				"CAS_Common_Data", "system_configuration",
				"systemId", "JaltatiaMsg-1", 
				"sso_spaces_address", "sso.provider.example"));
		return upgradeSteps;
	}
	
	public boolean getSSOEnabled() throws CommonDataStoreException {
		// false when unset.
		return getBooleanColumn("sso_enabled", false);
	}
	
	public void setSSOEnabled(boolean value) throws CommonDataStoreException {
		insertSystemConfigRow("sso_enabled", value);
	}
	
	public String getSSOSpacesAddress() throws CommonDataStoreException {
		return getStringColumn("sso_spaces_address", "sso.provider.example");
	}
	
	public void setSSOSpacesAddress(String value) throws CommonDataStoreException {
		insertSystemConfigRow("sso_spaces_address", value);
	}
	
	public List<String> getSSOAllowedDomains() throws CommonDataStoreException {
		// The column holds a JSON array of strings. The fallback "[]" parses to an empty list, and
		// a parse error is rethrown as CommonDataStoreException.
		String allowedDomainsJSON = getStringColumn("sso_allowed_domains", "[]");
		try {
			return JsonObjectConverter.fromJson(allowedDomainsJSON, new TypeReference<List<String>>(){});
		} catch (IOException e) {
			throw new CommonDataStoreException(e.getMessage(),e);
		}
	}
	
	public void setSSOAllowedDomains(List<String> value) throws CommonDataStoreException {
		try {
			// Stored as JSON text through the same single-column upsert, and read back by
			// getSSOAllowedDomains.
			insertSystemConfigRow("sso_allowed_domains", JsonObjectConverter.toJson(value, false));
		} catch (IOException e) {
			throw new CommonDataStoreException(e.getMessage(),e);
		}
	}
	
	public static Collection<UpgradeStep> addIsContactSearchColumnToServerConfiguration(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
		// The column step runs start→start_1 and the index step start_1→start_2. Each server row
		// found at build time then adds start_n→start_(n+1) setting isContactSearchDir true, and a
		// no-op closes to resultingVersion. Every existing directory therefore becomes a
		// contact-search directory.
		List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
		int step = 1;
		upgradeSteps.add(new AddColumnUpgradeStep(
				sessionFactory,
				startingVersion,
				startingVersion + "_" + step,
				"CAS_Common_Data",
				"server_configuration",
				new ColumnDefinition("isContactSearchDir", DataType.cboolean())
			)
		);
		upgradeSteps.add(new AddIndexUpgradeStep(
				sessionFactory,
				startingVersion + "_" + (step++),
				startingVersion + "_" + step,
				"CAS_Common_Data",
				"server_configuration",
				"isContactSearchDir")
				);
		try {
			ResultSet resultSet = sessionFactory.execute(QueryBuilder.select("server_id").from(
					"CAS_Common_Data", "server_configuration"));
			if (resultSet != null) {
				for (Row row : resultSet) {
					Map<String, String> keyColumnValueMap = new HashMap<String,String>();
					keyColumnValueMap.put("server_id", row.getString("server_id"));
					upgradeSteps.add(new InsertValueUpgradeStep(
							sessionFactory, 
							startingVersion + "_" + step++, 
							startingVersion + "_" + step,
							"CAS_Common_Data", 
							"server_configuration",
							keyColumnValueMap, 
							"isContactSearchDir", 
							true)
				);
				}
			}
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Exception in retreiving server list from server configuration column family ", e);
		}
		upgradeSteps.add(new NoOpUpgradeStep(startingVersion + "_" + step, resultingVersion));
		return upgradeSteps;
	}
	
	public static Collection<UpgradeStep> addUseForContactSearchColumnToLdapAdditionalDomain(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
		// Adds the column from start to start_1, then marks every child row read at build time as
		// true, one linked step each, and closes with a no-op to resultingVersion.
		List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
		int step = 1;
		upgradeSteps.add(new AddColumnUpgradeStep(
				sessionFactory,
				startingVersion,
				startingVersion + "_" + step,
				"CAS_Common_Data",
				"ldap_additional_domains",
				new ColumnDefinition("use_for_contact_search", DataType.cboolean())
			)
		);
		try {
			ResultSet resultSet = sessionFactory.execute(QueryBuilder.select("parent_server_id", "server_id").from(
					"CAS_Common_Data", "ldap_additional_domains"));
			if (resultSet != null) {
				for (Row row : resultSet) {
					Map<String, String> keyColumnValueMap = new HashMap<String,String>();
					keyColumnValueMap.put("parent_server_id", row.getString("parent_server_id"));
					keyColumnValueMap.put("server_id", row.getString("server_id"));
					upgradeSteps.add(new InsertValueUpgradeStep(
							sessionFactory, 
							startingVersion + "_" + step++, 
							startingVersion + "_" + step,
							"CAS_Common_Data", 
							"ldap_additional_domains",
							keyColumnValueMap, 
							"use_for_contact_search", 
							true)
				);
				}
			}
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Exception in retreiving server list for ldap additional domain column family ", e);
		}
		upgradeSteps.add(new NoOpUpgradeStep(startingVersion + "_" + step, resultingVersion));
		return upgradeSteps;
	}
	
	public static Collection<UpgradeStep> addAudienceColumnForSpacesSSO(SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
		List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
		// Adds the audience column through _a, then seeds it with a JSON array of two client ids.
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion,	resultingVersion + "_a",
				"CAS_Common_Data", "system_configuration",
				new ColumnDefinition("sso_allowed_audience", DataType.varchar())));
		upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, resultingVersion + "_a", resultingVersion,
				"CAS_Common_Data", "system_configuration",
				"systemId", "JaltatiaMsg-1", 
				"sso_allowed_audience", "[\"CLIENT_ID_1\", \"CLIENT_ID_2\"]"));
		return upgradeSteps;
	}
	
	public List<String> getSSOSpacesAllowedAudience() throws CommonDataStoreException {
		// Parses the stored JSON array. The fallback "[]" gives an empty list, and a parse error
		// is wrapped.
		String allowedAudienceJSON = getStringColumn("sso_allowed_audience", "[]");
		try {
			return JsonObjectConverter.fromJson(allowedAudienceJSON, new TypeReference<List<String>>(){});
		} catch (IOException e) {
			throw new CommonDataStoreException(e.getMessage(),e);
		}
	}
	
	public void setSSOSpacesAllowedAudience(List<String> value) throws CommonDataStoreException {
		try {
			insertSystemConfigRow("sso_allowed_audience", JsonObjectConverter.toJson(value, false));
		} catch (IOException e) {
			throw new CommonDataStoreException(e.getMessage(),e);
		}
	}
	
	public static UpgradeStep addSpacesClientId(SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
		// One insert that replaces the whole stored audience list with a three-element JSON array.
		// Earlier entries that are not in this literal are lost.
		return new InsertValueUpgradeStep(
				sessionFactory, 
				startingVersion, 
				resultingVersion,
				"CAS_Common_Data", 
				"system_configuration",
				"systemId", "JaltatiaMsg-1",
				"sso_allowed_audience", "[\"CLIENT_ID_1\", \"CLIENT_ID_2\", \"CLIENT_ID_3\"]");
	}
	
	public static UpgradeStep addColumnForSpacesAccountsDomains(SessionFactory casSessionFactory, 
			String startingVersion, String resultingVersion) {
		// Single text column step for the domains list.
		return new AddColumnUpgradeStep(casSessionFactory, startingVersion,	resultingVersion,
				"CAS_Common_Data", "system_configuration",
				new ColumnDefinition("sso_spaces_domains", DataType.text()));
	}
	
	public static UpgradeStep addSpacesAccountsAllowedDomains(SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
		// Seeds the domains column with a three-element JSON array, replacing any stored value.
		return new InsertValueUpgradeStep(sessionFactory, startingVersion, resultingVersion,
				"CAS_Common_Data", "system_configuration",
				"systemId", "JaltatiaMsg-1", 
				"sso_spaces_domains", "[\"sso.provider.example\",\"stage1.provider.example\",\"qa1.provider.example\"]");
	}
	
	public List<String> getSSOSpacesDomains() throws CommonDataStoreException {
		// Parses a JSON array, with "[]" as the fallback and parse errors wrapped as
		// CommonDataStoreException.
		String spacesDomainsJSON = getStringColumn("sso_spaces_domains", "[]");
		try {
			return JsonObjectConverter.fromJson(spacesDomainsJSON, new TypeReference<List<String>>(){});
		} catch (IOException e) {
			throw new CommonDataStoreException(e.getMessage(),e);
		}
	}
	
	public void setSSOSpacesDomains(List<String> value) throws CommonDataStoreException {
		try {
			insertSystemConfigRow("sso_spaces_domains", JsonObjectConverter.toJson(value, false));
		} catch (IOException e) {
			throw new CommonDataStoreException(e.getMessage(),e);
		}
	}
	
	public static Collection<UpgradeStep> addDNSEnabledColumnToServerConfiguration(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
		List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
		// Numbering starts at 1 and is done entirely by the helpers, which append to this list.
		int step = 1;
		addColumnForIsDNSEnabled(upgradeSteps, sessionFactory, startingVersion, resultingVersion, step);
		return upgradeSteps;
	}

	/**
	 * Adds isdnsenabled to server_configuration from start to start_1 and to ldap_configuration
	 * from start_1 to start_2. step is a local copy, so the increment stays here and the insert
	 * helper receives 2.
	 */
	private static void addColumnForIsDNSEnabled(List<UpgradeStep> upgradeSteps, SessionFactory sessionFactory, String startingVersion,
			String resultingVersion, int step) {
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, startingVersion + "_" + step,
				"CAS_Common_Data", "server_configuration",
				new ColumnDefinition("isdnsenabled", DataType.cboolean())));
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion + "_" + (step++),
				startingVersion + "_" + (step), "CAS_Common_Data", "ldap_configuration",
				new ColumnDefinition("isdnsenabled", DataType.cboolean())));
		insertIsDNSEnabledColumnValAsFalse(upgradeSteps, sessionFactory, startingVersion, resultingVersion, step);
	}

	/**
	 * At build time it sets isdnsenabled false for every server row, then for the first
	 * ldap_configuration row only. Each write is a link start_n→start_(n+1), and a no-op joins the
	 * last one to resultingVersion. With two servers and an LDAP row: start_2→start_3,
	 * start_3→start_4, start_4→start_5, start_5→result.
	 */
	private static void insertIsDNSEnabledColumnValAsFalse(List<UpgradeStep> upgradeSteps, SessionFactory sessionFactory, String startingVersion,
			String resultingVersion, int step) {
		try {
			ResultSet resultSet = sessionFactory.execute(QueryBuilder.select("server_id").from(
					"CAS_Common_Data", "server_configuration"));
			if (resultSet != null) {
				for (Row row : resultSet) {
					Map<String, String> keyColumnValueMap = new HashMap<String,String>();
					keyColumnValueMap.put("server_id", row.getString("server_id"));
					upgradeSteps.add(new InsertValueUpgradeStep(
							sessionFactory, 
							startingVersion + "_" + step++, 
							startingVersion + "_" + step,
							"CAS_Common_Data", 
							"server_configuration",
							keyColumnValueMap, 
							"isdnsenabled", 
							false)
				);
				}
			}
			resultSet = sessionFactory.execute(QueryBuilder.select("systemId").from(
					"CAS_Common_Data", "ldap_configuration"));
			if (resultSet != null) {
				// one() takes a single row, and with the fixed system key that is the LDAP row.
				Row row = resultSet.one();
				Map<String, String> keyColumnValueMap = new HashMap<String,String>();
				if (row != null) {
					keyColumnValueMap.put("systemId", row.getString("systemId"));
					upgradeSteps.add(new InsertValueUpgradeStep(
							sessionFactory,
							startingVersion + "_" + step++,
							startingVersion + "_" + step,
							"CAS_Common_Data",
							"ldap_configuration",
							keyColumnValueMap,
							"isdnsenabled",
							false)
					);
				}
			}
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Exception in retreiving server list for server configuration ", e);
		}
		upgradeSteps.add(new NoOpUpgradeStep(startingVersion + "_" + step, resultingVersion));
	}
	
	public static Collection<UpgradeStep> addSystemNameColumn(SessionFactory sessionFactory, String startingVersion,
			String resultingVersion) {
		List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();
		// Adds the text column through _a before the value insert that uses it.
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion + "_a",
				"CAS_Common_Data", "system_configuration",
				new ColumnDefinition("systemName", DataType.text())));
		// Sets systemName in the row keyed by "JaltatiaMsg-1", right after its column is added.
		upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, resultingVersion + "_a", resultingVersion,
				"CAS_Common_Data", "system_configuration",
				"systemId", "JaltatiaMsg-1", 
				"systemName", ""));
		return upgradeSteps;
	}
	
	public static UpgradeStep modifyDefaultSystemName(SessionFactory sessionFactory, String startingVersion,
			String resultingVersion) {
		// Targets the same "JaltatiaMsg-1" row and systemName column as addSystemNameColumn, and also
		// names the systemUUID column.
		return new DefaultSystemUUIDUpgradeStep(sessionFactory, startingVersion, resultingVersion, "CAS_Common_Data",
				"system_configuration", "systemId", "JaltatiaMsg-1", "systemName", "", "systemUUID");
	}
	
	public String getSystemName() throws CommonDataStoreException {
		// null when unset.
		return getStringColumn("systemName", null);
	}
	
	public void setSystemName(String name) throws CommonDataStoreException {
		insertSystemConfigRow("systemName", name);
	}
	
	public Set<String> getServerBindDN() throws CommonDataStoreException {
		// Scans every server's bind DN and skips nulls. Values are lower-cased with the default
		// locale, so DNs differing only in case collapse into one entry.
		RegularStatement stmt = QueryBuilder.
				select("server_bindDn").
				from("CAS_Common_Data", "server_configuration");
		LOGGER.logBuilderFinest("Query for getServerBindDN ", stmt.getQueryString() );
		Set<String> bindDNSet = new HashSet<>();
		for (Row row : executeBase(stmt)) {
			String bindDn = getStringColumnValue(row,"server_bindDn", null);
			if (bindDn != null) {
				bindDNSet.add(bindDn.toLowerCase());
			}
		}
		return bindDNSet;
	}
}
