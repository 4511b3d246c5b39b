package com.jaltatia.cas.datastore;

import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CassandraRow;

import javax.net.ssl.HostnameVerifier;

/**
 * Cassandra-backed store that serves both general and LDAP configuration. Most string constants
 * below are names of keyspaces, tables or columns rather than values. Renaming a constant is
 * harmless, but changing its string changes where data is read and written, and rows written under
 * the old name are no longer found. The suppression silences the static-analysis rule on
 * inheritance depth for this class only.
 */
@SuppressWarnings("squid:MaximumInheritanceDepth")
public class ConfigurationStore extends AbstractCassandraDataStoreBase implements ConfigurationProvider, LdapConfigurationProvider {

    private static final Logger LOGGER = LoggerManager.getLogger(ConfigurationStore.class.getName());
    //COMMON CONSTANTS
    public static final String KEY_SPACE = "CAS_Common_Data";
    public static final String SYSTEM_ID_COL = "systemId";
    public static final String SYSTEM_ID = "JaltatiaMsg-1";
    /**
     * Holds the same string as SERVER_CONFIGURATION_COLUMN_FAMILY. The two are separate constants,
     * so a change to one value must be made to the other or they stop naming the same table.
     */
    public static final String SERVER_CONFIGURATION = "server_configuration";

    public static final String DIR_TYPE = "dirType";
    /**
     * Same value as SERVER_ID further down, so both must change together.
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
     * Evaluated once, when the class is initialized, so this is one hour before class load and not
     * one hour before each use. A process that has run for days still gets the same instant. 60 *
     * 60 * 1000 = 3,600,000 ms fits in an int before it is widened to long.
     */
    public static final long DEFAULT_USERSYNC_START_DATE = System.currentTimeMillis() - (60 * 60 * 1000); // Minus one hour from current time

    public static final String USERSYNC_AUDIT_INTERVAL = "userSyncAuditInterval";
    public static final int DEFAULT_USERSYNC_AUDIT_INTERVAL = 24;


    public static final String USERSYNC_CHUNK_SIZE = "userSyncChunkSize";
    public static final int DEFAULT_USERSYNC_CHUNK_SIZE = 250; // Number of user sync accounts processed in a single batch

    public static final String USERSYNC_SLEEP_INTERVAL = "userSyncSleepInterval";
    public static final int DEFAULT_USERSYNC_SLEEP_INTERVAL = 1; // Sleep interval between user sync batches

    public static final String USERSYNC_FORCE_UPDATE = "userSyncForceUpdate";
    public static final String USERSYNC_FORCE_AFTER_RESTART = "userSyncForceAfterRestart";

    public static final String SUPPORTED_LANGUAGES = "supportedLanguages";
    /**
     * Comma-separated two-letter codes with no spaces, ten entries in all.
     */
    public static final String DEFAULT_SUPPORTED_LANGUAGES = "en,zh,de,fr,ko,it,ru,ja,es,pt";

    /**
     * This is the key under which the default language is stored, not the language itself. The
     * fallback value is DEFAULT_LANGUAGE_VALUE, and "en" is also the first entry of
     * DEFAULT_SUPPORTED_LANGUAGES.
     */
    public static final String DEFAULT_LANGUAGE = "defaultLanguage";
    public static final String DEFAULT_LANGUAGE_VALUE = "en";
    public static final String APP_INTERFACE_ENABLED = "applicationInterfaceEnabled";
    public static final String LOG_LEVEL = "logLevel";
    public static final String DEFAULT_LOG_LEVEL = "WARN";

    public static final String SMGR_LDAP_DATA_UPDATED = "smgrLdapDataUpdated";

    public static final String DEFAULT_MEDIA_STORAGE_TYPE = "defaultMediaStorageType";
    public static final String CONTENT_STORE_CONTAINER_NAME = "contentStoreContainerName";
    public static final String DEFAULT_CONTENT_STORE_CONTAINER_NAME = "content_store_container";

    private static final String LAST_START_TIME = "last_restart_time_by_ip";
    private static final String SERVER_IP_ADDRESS_COL = "serverIpAddress";
    private static final String RESTART_TIME_COL = "restartTime";
    private static final String RESTART_TIME = "timeRestartRequired";

    //Frontend scheme, host and port
    public static final String REST_FRONTEND_SCHEME = "restFrontendScheme";
    public static final String REST_FRONTEND_HOST = "restFrontendHost";
    public static final String REST_FRONTEND_PORT = "restFrontendPort";
    public static final String USE_REVERSE_PROXY_HOST = "useReverseProxyHost";
    /**
     * Defaults pair the https scheme with its standard port, 443.
     */
    private static final String DEFAULT_REST_FRONTEND_SCHEME = "https";
    private static final int DEFAULT_REST_FRONTEND_PORT = 443;
    /**
     * Only the string "remoteAccessFrontendPort" is stored. The spelling of the constant name
     * never reaches the data.
     */
    public static final String REMOTE_ACEESS_FRONTEND_PORT = "remoteAccessFrontendPort";
    /**
     * -1 lies outside the TCP port range 0 to 65535. It can therefore mark the remote access port
     * as disabled without matching any real port. The enabled default is 443.
     */
    public static final int DISABLED_REMOTE_ACCESS_FRONTEND_PORT = -1;
    public static final int DEFAULT_REMOTE_ACCESS_FRONTEND_PORT = 443;
    public static final String REMOTE_ACCESS_FIREWALL_CONFIG = "remoteAccessFirewallConfig";

    //Notification frontend scheme, host and port
    public static final String NOTIFICATION_FRONTEND_SCHEME_WEBSOCKET = "notificationFrontendSchemeWebsocket";
    public static final String NOTIFICATION_FRONTEND_SCHEME_HTTP     = "notificationFrontendSchemeHTTP";
    public static final String NOTIFICATION_FRONTEND_HOST = "notificationFrontendHost";
    public static final String NOTIFICATION_FRONTEND_PORT = "notificationFrontendPort";
    /**
     * The notification defaults use wss and https on 8443 rather than on 443, so they do not share
     * the REST frontend default port.
     */
    static final String DEFAULT_NOTIFICATION_FRONTEND_SCHEME_WEBSOCKET = "wss";
    static final String DEFAULT_NOTIFICATION_FRONTEND_SCHEME_HTTP     = "https";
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
    public static final int DEFAULT_APP_HTTP_SESSION_TIMEOUT = 15;
    protected static final String ADMIN_HTTP_SESSION_TIMEOUT = "adminHttpSessionTimeout";
    public static final int DEFAULT_ADMIN_HTTP_SESSION_TIMEOUT = 10;
    protected static final String MAX_CONCURRENT_SESSIONS = "maxConcurrentSessions";
    public static final int DEFAULT_MAX_CONCURRENT_SESSIONS = 200000;
    protected static final String CONCURRENT_SESSIONS_PER_USER = "concurrentSessionsPerUser";
    public static final int DEFAULT_CONCURRENT_SESSIONS_PER_USER = 50;
    protected static final String LOAD_BALANCER_DISABLED = "loadBalancerDisabled";

    protected static final String LOG_RETENTION_PERIOD = "logRetentionPeriod";
    /**
     * Read once at class initialization, so setting the system property later has no effect.
     * String.equalsIgnoreCase returns false for a null argument, so an unset property gives 30.
     * Only "csa", in any letter case, gives 1.
     */
    public static final int DEFAULT_LOG_RETENTION_PERIOD = "csa".equalsIgnoreCase(System.getProperty("com.jaltatia.cas.application.type")) ? 1 : 30;


    protected static final String LOG_RETENTION_ENABLED = "logRetentionEnabled";
    /**
     * Always 30, unlike DEFAULT_LOG_RETENTION_PERIOD, which drops to 1 for the "csa" application
     * type.
     */
    private static final int DEFAULT_DISC_ENCRYPT_LOG_RETENTION_PERIOD = 30;

    //Log Scheduling
    private static final String LOG_SCHEDULE_START_TIME = "loggingScheduleStartTime";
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
     * The defaults rise 75 < 90 < 95 percent. Disk usage therefore reaches the cleanup level
     * before the warning level, and the warning level before the critical one.
     */
    public static final int DISK_THRESHOLD_CLEANUP_DEFAULT_PERCENT = 75;
    public static final int DISK_THRESHOLD_WARN_DEFAULT_PERCENT = 90;
    public static final int DISK_THRESHOLD_CRITICAL_DEFAULT_PERCENT = 95;




    //LDAP
    public static final String SEARCH_SCOPE = "searchScope";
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

    /**
     * Same strings as ACTIVE_USER_FILTER and LAST_UPDATED_TIME in the directory server section.
     * Keep the pairs in step.
     */
    public static final String ACTIVE_USERS_FILTER = "activeUsersFilter";
    public static final String LAST_UPDATED_TIME_ATTR = "lastUpdatedTimeAttr";

    public static final String SERVICE_ADMIN_ROLE = "serviceAdminRole";
    public static final String SERVICE_MAINTENANCE_ROLE = "serviceMaintenanceRole";
    public static final String SECURITY_ADMIN_ROLE = "securityAdminRole";

    public static final String LAST_UPDATED_TRUSTSTORE_TIME = "truststoreLastUpdateTime";

    //TENANT COLUMNS
    public static final String TENANT_ID = "tenantId";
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

    public static final String AADS_CONNECTION_STATUS = "aadd_connection_status";
    public static final String SCOPIA_CONNECTION_STATUS = "scopia_connection_status";
    public static final String SMGR_CONNECTION_STATUS = "smgr_connection_status";
    public static final String LDAP_CONNECTION_STATUS = "ldap_connection_status";

    public static final String UNKNOWN_CONNECTION_STATUS = "Unknown";

    //AADS APPS LIST
    public static final String AADS_KEYSPACE = "acs";
    public static final String SPACES_lDAPGRP_AUTOASSIGN = "spaces_ldapgrp_autoassign";

    /**
     * Final, so it is assigned exactly once during construction and can never be re-prepared on
     * this instance. The same holds for the other statement fields below.
     */
    private final CassandraPreparedStatement getLDAPGrpAutoAssigncount;

    private static final String COMPANY_ID = "company_id";

    private static final long DRS_DEFAULT_POLL_DURATION = 1800;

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


    private final CassandraPreparedStatement getClientCertVerifyConfig;
    private final CassandraPreparedStatement insertClientCertVerifyConfig;
    private final CassandraPreparedStatement getClientCertificateConfigByServiceName;

    private final SecurityServiceAdapter securityServiceAdapter;

    private final  CassandraPreparedStatement updateSecurityKeyValues;

    private final  CassandraPreparedStatement updateClusterSeedNodeValue;

    private final  CassandraPreparedStatement updateClusterIPPasswordValue;

    private final HostnameVerifier hostnameVerifier;

    private final CassandraRow cassandraRow;
}
