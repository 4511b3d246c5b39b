package com.jaltatia.cas.datastore;

import com.jaltatia.cas.attribute.mapping.impl.LdapAttributeMappingsDataStoreImpl;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddColumnUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddIndexUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.InsertInitialValuesUpgradeStep;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads and writes single columns of the system configuration row, and builds the schema upgrade
 * steps for the CAS_Common_Data keyspace. Each factory returns steps whose versions chain in list
 * order, so the list must run start to finish in order.
 */
public class ConfigurationStore extends AbstractCassandraDataStoreBase implements ConfigurationProvider  ,LdapConfigurationProvider{

    public String getDeploymentType() throws CommonDataStoreException {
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
        return getStringColumn("systemUUID", null);
    }

    public void setSystemUUID(String uuid) throws CommonDataStoreException {
        insertSystemConfigRow("systemUUID", uuid);
    }

    public String getClusterVirtualIpv6() throws CommonDataStoreException {
        return getStringColumn("clusterVirtualIpv6", null);
    }

    public void setClusterVirtualIpv6(String value) throws CommonDataStoreException {
        // A null value removes the stored column instead of being written through
        // insertSystemConfigRow.
        if (value == null) {
            deleteSystemConfigColumn("clusterVirtualIpv6");
        } else {
            insertSystemConfigRow("clusterVirtualIpv6", value);
        }
    }

    /**
     * Builds the full initial schema. Each step starts at the version the previous one ended on:
     * startingVersion, then R_a through R_g, ending at R, where R is resultingVersion. Reordering
     * or renaming a suffix breaks that chain.
     */
    public static Collection<UpgradeStep> createInitialUpgradeSteps(SessionFactory sessionFactory,
            String startingVersion, String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new LinkedList<>();
        // The keyspace must come first, because every table below is created inside it.
        upgradeSteps.add(new AddKeyspaceUpgradeStep(sessionFactory, startingVersion, resultingVersion + "_a",
                        "CAS_Common_Data"));
        // One row per tenant, keyed by tenantId. The two database port columns are int and every
        // other column is text.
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
        // Keyed by systemId, so each system has at most one LDAP configuration row.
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
        // Keyed by systemId. The expiration dates and license counts are stored as text, not as
        // numeric or time types.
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
        // The getters and setters above read and write this table. The timeRestartRequired and
        // userSyncStartDate columns are bigint.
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
        // Keyed by serverIpAddress, so each address keeps only its latest restartTime.
        upgradeSteps.add(new AddTableUpgradeStep(sessionFactory, resultingVersion + "_e", resultingVersion + "_f",
                        "CAS_Common_Data", "last_restart_time_by_ip",
                        Arrays.asList(
                                // @formatter:off 	key = serverIpAddress
									new ColumnDefinition( "serverIpAddress", DataType.text( ) ),
									new ColumnDefinition( "restartTime", DataType.bigint( ) ) ),
                                // @formatter:on
                                Arrays.asList( "serverIpAddress" )));
        // The LDAP attribute mapping steps must span exactly R_f to R_g, so they fit between the
        // last table above and the initial values step.
        upgradeSteps.addAll(LdapAttributeMappingsDataStoreImpl.createInitialTableUpgradeSteps(sessionFactory, resultingVersion
                + "_f", resultingVersion + "_g"));
        // Runs last, after every table it may write into has been created, and ends the chain at
        // resultingVersion itself.
        upgradeSteps.add(new ConfigurationStoreInitialValuesUpgradeStep(sessionFactory, resultingVersion + "_g",
                        resultingVersion));
        return upgradeSteps;
    }

    /**
     * Requires the ldap_configuration table from createInitialUpgradeSteps. A single step, so the
     * version goes straight from startingVersion to resultingVersion.
     */
    public static Collection<UpgradeStep> createAdditionalFilterColumnLdapConfiguration(SessionFactory sessionFactory,
            String startingVersion, String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new LinkedList<>();
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion,
                        "CAS_Common_Data", "ldap_configuration", new ColumnDefinition("additionalfilter", DataType.text())));
        return upgradeSteps;
    }

	/**
	 * Creates the table and seeds its row in two chained steps: startingVersion to R_a, then R_a
	 * to R.
	 */
	public static Collection<UpgradeStep> createCertificateExpNotification(SessionFactory sessionFactory, String startingVersion,
			String resultingVersion) {

		Collection<UpgradeStep> upgradeSteps = new LinkedList<>();

		// The table must exist before the insert step below can write its row.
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
	/**
	 * Requires the server_configuration table, which createServerConfiguration builds, so this
	 * step must be ordered after it.
	 */
	public static Collection<UpgradeStep> createAdditionalFilterColumnServerConfiguration(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
		List<UpgradeStep> upgradeSteps = new LinkedList<>();
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion,
						"CAS_Common_Data", "server_configuration", new ColumnDefinition("additionalfilter", DataType.text())));
		return upgradeSteps;
	}
	/**
	 * Delegates to upgradeAddLogLevelTable, so this step also runs in one hop from startingVersion
	 * to resultingVersion.
	 */
	public static Iterable<UpgradeStep> createStepFor2Dot1Dot1(SessionFactory sessionFactory,
				String startingVersion, String resultingVersion) {
			return upgradeAddLogLevelTable( sessionFactory, startingVersion,
					resultingVersion );
		}

		private static List<UpgradeStep> upgradeAddLogLevelTable(SessionFactory sessionFactory, String startingVersion,
				String resultingVersion) {
			// Collections.singletonList returns an immutable list, so callers cannot append more
			// steps to it.
			List<UpgradeStep> steps = Collections
					.singletonList((UpgradeStep) new AddTableUpgradeStep(sessionFactory, startingVersion, resultingVersion,
							"CAS_Common_Data", "log_level_by_logger", Arrays
									.asList(// @formatter:off key = logger_name
											new ColumnDefinition("logger_name", DataType.text()),
											new ColumnDefinition("level", DataType.text())), // @formatter:on
							Arrays.asList("logger_name")));
			return steps;
		}

		/**
		 * Requires the log_level_by_logger table from createStepFor2Dot1Dot1. Adds three columns
		 * through R_a and R_b, ending at R.
		 */
		public static Iterable<UpgradeStep> upgradeAddLoggerPropertyColumnsLogLevelTable(SessionFactory sessionFactory,
				String startingVersion, String resultingVersion) {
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
		/**
		 * The intermediate version here is resultingVersion + "a", with no underscore. The index
		 * step must start from that same string.
		 */
		public static Collection<UpgradeStep> createServerConfiguration(SessionFactory sessionFactory,
				String startingVersion, String resultingVersion) {
			List<UpgradeStep> stepList = new ArrayList<>();

			// Composite primary key of server_fqdn, server_type and server_domain, so a row is
			// identified by all three together.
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

			// A secondary index on isAuthDir lets queries select rows by that column. It can only
			// be built after the table exists.
			stepList.add(new AddIndexUpgradeStep(sessionFactory, resultingVersion + "a", resultingVersion,
					"CAS_Common_Data", "server_configuration", "isAuthDir"));
			return stepList;
		}
		/**
		 * Adds fourteen columns one at a time, going from startingVersion through R_a to R_n and
		 * then to R. A new column needs a new suffix, and the step after it must start from that
		 * suffix.
		 */
		public static Collection<UpgradeStep> upgradeSystemConfigurationTable(SessionFactory sessionFactory,
				String startingVersion, String resultingVersion) {
			List<UpgradeStep> upgradeSteps = new ArrayList<>();
			upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion + "_a",
					"CAS_Common_Data", "system_configuration",
					new ColumnDefinition("drsPollDuration", DataType.bigint())));

			// The ColumnDefinition here is given only a name. Its type comes from that
			// one-argument constructor.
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
			// Last step of the chain, so it ends at resultingVersion without a suffix.
			upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_n", resultingVersion,
					"CAS_Common_Data", "system_configuration", new ColumnDefinition("clusterVirtualIpBackup")));
			return upgradeSteps;
		}
		/**
		 * Adds four status columns chained as startingVersion, R_a, R_b, R_c, then R.
		 */
		public static Collection<UpgradeStep> upgradeWithConnectionStatus(SessionFactory sessionFactory,
				String startingVersion, String resultingVersion) {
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

}
