package com.jaltatia.cas.datastore;
import com.jaltatia.cas.common.ClientCertificateConfig;
import com.jaltatia.cas.common.ClientCertificateInterfaces;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.DeploymentType;
import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.directory.search.multisource.MultiSourceConfiguration;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddColumnUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddIndexUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.DropTableStep;
import com.jaltatia.cas.upgrade.step.InsertValueUpgradeStep;
import com.jaltatia.cas.upgrade.step.TruncateTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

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
public class ConfigurationStore extends AbstractCassandraDataStoreBase implements ConfigurationProvider, LdapConfigurationProvider {

	private static final Logger LOGGER = LoggerManager.getLogger(ConfigurationStore.class.getName());

	private final CassandraPreparedStatement getClientCertVerifyConfig;
	private final CassandraPreparedStatement insertClientCertVerifyConfig;
	private final CassandraPreparedStatement getClientCertificateConfigByServiceName;

	@Override
	public String getExchangeUserName() throws CommonDataStoreException {
		return getStringColumn("exchangeUserName", null);
	}

	@Override
	public void setExchangeDelegatePassword(final String delegatePassword) throws CommonDataStoreException {
		insertSystemConfigRow("exchangeDelegatePassword", delegatePassword);
	}

	@Override
	public String getExchangeDelegatePassword() throws CommonDataStoreException {
		return getStringColumn("exchangeDelegatePassword", null);
	}

	@Override
	public void setSystemManagerAdminPassword(String adminPassword) throws CommonDataStoreException{
			insertSystemConfigRow("systemManagerAdminPasswordUpm",adminPassword);
	}

	@Override
	public String getSystemManagerAdminPassword() throws CommonDataStoreException {
		return getStringColumn("systemManagerAdminPasswordUpm",null);
	}


	@Override
	public void setExchangeDomainName(final String domainName) throws CommonDataStoreException {
		insertSystemConfigRow("exchangeDomainName", domainName);
	}

	@Override
	public String getExchangeDomainName() throws CommonDataStoreException {
		return getStringColumn("exchangeDomainName", null);
	}

	@Override
	public void removeServerConfiguration(String dirId) throws CommonDataStoreException {
			// Null or empty ids are rejected before any delete is issued.
			if (CommonUtils.isStringNullOrEmpty(dirId)) {
				throw new CommonDataStoreException("Invalid Server ID passed.");
			}
			// delete ServerConfiguration object from the database
			executeBase(QueryBuilder.delete().from("CAS_Common_Data", "server_configuration").where(QueryBuilder.eq("server_id", dirId)));

		}

	@Override
	public ServerConfigParams getAuthServerConfigurationWithKey(String dirId) throws CommonDataStoreException {
		return getServerConfigurationWithKey(dirId, true);
	}


	@Override
	public MultiSourceConfiguration getMultiDirConfig() throws CommonDataStoreException {
		MultiSourceConfiguration multiDirConfig;

		// Outside CONF deployments, the primary comes from getDirectoryConfig and every non-auth
		// server becomes a secondary source. In CONF deployments, only servers with an LDAP URL
		// are used, and the first of them is the primary.
		if (!DeploymentType.CONF.toString().equals(getDeploymentType())) {
			DirectoryConfig authConfig = getDirectoryConfig();
			List<ServerConfigParams> searchServerConfigs = getAllServerConfigurations();
			for (ServerConfigParams serverConfig : searchServerConfigs) {
				if (serverConfig.isAuthDirectory()) {
					authConfig.setLdapType(serverConfig.getServerType());
					authConfig.setDirectoryId(serverConfig.getServerId());
					// Only the first server flagged as the auth directory supplies the type and
					// id. Any later auth-flagged servers are skipped by the second loop as well,
					// so they end up in neither role. If no server is flagged, authConfig keeps
					// whatever getDirectoryConfig returned.
					break;
				}
			}

			multiDirConfig = new MultiSourceConfiguration(authConfig);

			for (ServerConfigParams serverConfig : searchServerConfigs) {
				if (!serverConfig.isAuthDirectory()) {
					multiDirConfig.addDirectoryConfig(serverConfig);
				}
			}
		} else {
			List<ServerConfigParams> ldapServers = getAllServerConfigurations();

			if(CommonUtils.isCollectionNotNullOrEmpty(ldapServers)) {
				//Only want ldap directories
				ldapServers.removeIf(i -> CommonUtils.isStringNullOrEmpty(i.getLdapUrl()));

				if(!ldapServers.isEmpty()) {
					// The first LDAP entry left after filtering becomes the primary directory. It
					// is removed from the list so the loop below does not add it a second time as
					// a secondary source. Which server becomes primary therefore depends on the
					// order getAllServerConfigurations returns.
					multiDirConfig = new MultiSourceConfiguration(ldapServers.remove(0).getDirectoryConfig());

					for(ServerConfigParams s:ldapServers) {
						multiDirConfig.addDirectoryConfig(s);
					}
					// This early return skips the log call below, so a CONF deployment with LDAP
					// servers is never logged.
					return multiDirConfig;
				}
			}
			// Reached in a CONF deployment when there are no servers, or none with an LDAP URL.
			// The result has no primary directory config.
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
				"drsPollDuration", Long.valueOf(1800L)));
		return upgradeSteps;
	}
	
	public static Collection<UpgradeStep> createNotificationServiceConfigUpgradeStep(final SessionFactory casSessionFactory, String startingVersion,
    		String resultingVersion) {
		List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();

		// The four columns are added as a chain of steps: startingVersion -> r_a -> r_b -> r_c ->
		// resultingVersion. Each step's end label must equal the next step's start label, and the
		// last step must end at resultingVersion.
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
        List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();
        // Dropping the table discards all existing server_configuration rows before it is
        // recreated. The drop must come before the create of the same table name, and the index
        // and extra columns can only be added after the table exists.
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
        // Each later column is its own step, chained _c -> _d -> _e -> resultingVersion. Every
        // step starts at the label the previous one ends at.
        upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, resultingVersion+"_c", resultingVersion+"_d", "CAS_Common_Data", "server_configuration", new ColumnDefinition("activeUsersFilter")));
        upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, resultingVersion+"_d", resultingVersion+"_e", "CAS_Common_Data", "server_configuration", new ColumnDefinition("lastUpdatedTimeAttr")));
        upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, resultingVersion+"_e", resultingVersion, "CAS_Common_Data", "server_configuration", new ColumnDefinition("iwaSupport", DataType.cboolean())));
        return upgradeSteps;
    }
    
    @Override
    public void saveClientCertificateConfig(ClientCertificateConfig certVerifyConfig) throws CommonDataStoreException {
        // Arguments are bound in order, service name then policy, and must match the order of the
        // prepared insert's markers.
        executeBase(insertClientCertVerifyConfig, certVerifyConfig.getServiceName(), certVerifyConfig.getPolicy());
    }
    
    @Override
    public Set<ClientCertificateConfig> getClientCertificateConfig() throws CommonDataStoreException {
        List<String> serviceNames = new ArrayList<>();
        serviceNames.add(ClientCertificateInterfaces.REST.getValue());
        serviceNames.add(ClientCertificateInterfaces.APS.getValue());
        serviceNames.add(ClientCertificateInterfaces.MULTI_SITE.getValue());
        serviceNames.add(ClientCertificateInterfaces.OAMP_GUI_CLIENT.getValue());

        // The whole list of service names is bound as a single value. Only rows for these four
        // services come back, and a service with no row is simply absent from the returned set.
        ResultSet resultSet = executeBase(getClientCertVerifyConfig, new Object[] {serviceNames});
        Set<ClientCertificateConfig> configuration = new HashSet<>();
        for (Row row : resultSet) {
            String policy = row.getString("policy");
            String serviceName = row.getString("service_name");
            configuration.add(new ClientCertificateConfig(serviceName, policy));
        }
        return configuration;
    }
	
	@Override
    public ClientCertificateConfig getClientCertificateConfigByServiceName(final String name) throws CommonDataStoreException{
        Row row = executeBase(getClientCertificateConfigByServiceName, name).one();
        ClientCertificateConfig clientCertificateConfig = new ClientCertificateConfig(
                row.getString("service_name"), row.getString("policy"));
        return clientCertificateConfig;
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
      // A single step that moves the schema straight from startingVersion to resultingVersion.
      List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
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
        // Seeds only the REST row. The other services get their rows from their own insert
        // methods.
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
    	upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory,
    			startingVersion, resultingVersion, "CAS_Common_Data",
    			"license_configuration", new ColumnDefinition(
    					"assignenhancelicensetoall", DataType.cboolean())));
    	return upgradeSteps;
    }
    
    public static Collection<UpgradeStep> alterSystemConfigurationTable(final SessionFactory casSessionFactory, String startingVersion,
			String resultingVersion) {
		List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
		
		// The intermediate label here is built from startingVersion, not resultingVersion. With
		// starting "5" and resulting "6", the chain is "5" -> "5_a" -> "6".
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
        List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
        // Truncation deletes every row, including policies changed from their defaults. Only the
        // REST, APS and MultiSite defaults are written back by the steps that follow.
        upgradeSteps.add(new TruncateTableUpgradeStep(sessionFactory, startingVersion, resultingVersion+"_a",
                "CAS_Common_Data",
                "client_certificate_verification_config"));
        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, resultingVersion+"_a", resultingVersion+"_b", 
                "CAS_Common_Data", 
                "client_certificate_verification_config", 
                "service_name", ClientCertificateInterfaces.REST.getValue(), 
                "policy", ClientCertificateInterfaces.REST.getDefaultPolicy().getValue()));
        // The helper's steps are chained in with intermediate labels, so the full sequence is
        // startingVersion -> r_a -> r_b -> r_c -> r. For example, with resultingVersion "7" the
        // labels are "7_a", "7_b" and "7_c".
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
        // The OAMP GUI row is seeded only by this method. The truncate-and-reseed steps in
        // updateClientCertificateConfigData do not restore it.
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
    	// loginname is the only key, so each user has at most one login_history row.
    	upgradeSteps.add(new AddTableUpgradeStep(casSessionFactory, startingVersion, resultingVersion,
                "CAS_Common_Data", "login_history", Arrays.asList(
                		new ColumnDefinition("loginname", DataType.text()),
                		new ColumnDefinition("lastSuccessfulLoginDate", DataType.text()),
                		new ColumnDefinition("failedLoginAttempts", DataType.cint())),
                		Arrays.asList("loginname")));
        return upgradeSteps;
    }

	@Override
	public void saveLastSuccessfulLoginDate(String username, String date) throws CommonDataStoreException {
		
		LOGGER.logBuilderFinest("Saving last successful login date for user: ", username);
		// A successful login also writes failedLoginAttempts as 0, so the failure count is reset
		// in the same upsert.
		String[] columns = new String[] {
				"loginname", "lastSuccessfulLoginDate", "failedLoginAttempts"
		};
		Object[] values = new Object[] {
				username, date, 0
		};
		
		executeBase(QueryBuilder.insertInto("CAS_Common_Data", "login_history").values(columns, values));	
		
	}
	
	@Override
	public String getLastSuccessfulLoginDate(String username) throws CommonDataStoreException {
		
		LOGGER.logBuilderFinest("Retrieving the last successful login date for user: ", username);
		final String columnName = "lastSuccessfulLoginDate";
		Row retRow = executeBase(QueryBuilder.select(columnName).from("CAS_Common_Data", "login_history")
				.where(QueryBuilder.eq("loginname", username))).one();

		// A user with no login_history row yields null rather than an exception.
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
	
	@Override
	public int getFailedLoginAttempts(String username) throws CommonDataStoreException {
		
		LOGGER.logBuilderFinest("Retrieving the number of failed login attempts for user: ", username);
		final String columnName = "failedLoginAttempts";
		Row retRow = executeBase(QueryBuilder.select(columnName).from("CAS_Common_Data", "login_history")
				.where(QueryBuilder.eq("loginname", username))).one();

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
	
	@Override
	public int getCertificateExpiratioinDays() throws CommonDataStoreException {
		
		LOGGER.logBuilderFinest("Retrieving the certification expiration days: ");
		final String columnName = "days";
		// All deployments read one fixed row keyed by the "JaltatiaMsg-1" system id.
		Row retRow = executeBase(QueryBuilder.select(columnName).from("CAS_Common_Data", "certificate_expiration_notification")
				.where(QueryBuilder.eq("systemId", "JaltatiaMsg-1"))).one();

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
		
	@Override
	public void saveCertificateExpiratioinDays(int expDays) throws CommonDataStoreException {
		
		LOGGER.logBuilderFinest("Saving the certificate expiration warning days: ", expDays);
		String[] columns = new String[] {
				"systemId", "days"
		};
		Object[] values = new Object[] {
				"JaltatiaMsg-1", expDays
		};
		
		// Upserts that same single row, so each save replaces the previous day count.
		executeBase(QueryBuilder.insertInto("CAS_Common_Data", "certificate_expiration_notification").values(columns, values));
	
	}

	@Override
	public void saveNumberOfFailedLoginAttempts(String username, int failedAttempts) throws CommonDataStoreException {

		LOGGER.logBuilderFinest("Saving number of failed login attempts for user: ", username);
		String[] columns = new String[] {
				"loginname", "failedLoginAttempts"
		};
		Object[] values = new Object[] {
				username, failedAttempts
		};
		
		// A CQL insert writes only the listed columns and overwrites an existing row with the same
		// key. The stored lastSuccessfulLoginDate is left as it was.
		executeBase(QueryBuilder.insertInto("CAS_Common_Data", "login_history").values(columns, values));
	
	}

	@Override
	public void saveSetFailedLoginAttemptsToZero(String username, int failedAttempts) throws CommonDataStoreException {


        LOGGER.logBuilderFinest("Saving Set failedAttempts to 0 as earlier reaches to 5 for User : ", username);
		
		String[] columns = new String[] {
				"loginname", "failedLoginAttempts"
		};
		Object[] values = new Object[] {
				username, failedAttempts
		};
		
		// Stores whatever failedAttempts is passed; nothing in this method forces the value to
		// zero. As an upsert, it leaves lastSuccessfulLoginDate untouched.
		executeBase(QueryBuilder.insertInto("CAS_Common_Data", "login_history").values(columns, values));
	
	}
}
