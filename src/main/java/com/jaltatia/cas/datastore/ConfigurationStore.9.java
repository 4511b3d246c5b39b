package com.jaltatia.cas.datastore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.SystemCommandException;
import com.jaltatia.cas.common.SystemUtils;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.JsonObjectConverter;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.Upgrade;
import com.jaltatia.cas.upgrade.step.AddColumnNoRollbackUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddColumnUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.InsertValueUpgradeStep;
import com.jaltatia.cas.upgrade.step.NoOpUpgradeStep;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Settings live in CAS_Common_Data: system-wide values sit in system_configuration, where the
 * explicit reads use the row keyed systemId "JaltatiaMsg-1", and per-server values sit in
 * server_configuration, keyed by server_id. The static methods build upgrade steps that add the
 * columns these accessors read and write.
 */
public class ConfigurationStore extends AbstractCassandraDataStoreBase implements ConfigurationProvider,
		LdapConfigurationProvider {

	private static final Logger LOGGER = LoggerManager.getLogger(ConfigurationStore.class.getName());

	// default log retention period: 1 day on csa, 30 days otherwise
	public static final int DEFAULT_LOG_RETENTION_PERIOD = "csa"
			.equalsIgnoreCase(System.getProperty("com.jaltatia.cas.application.type")) ? 1 : 30;

	/**
	 * Overwrites authLDAP_parameters for one server with its additional auth params as JSON.
	 */
	public void updateAdditionalAuthParamsOnRollback(final ServerConfigParams serverConfigParams)
			throws CommonDataStoreException {

		String additionalAuthParamString;
		// No params means a null value is written, which clears the stored column.
		try {
			additionalAuthParamString = (serverConfigParams.getAdditionalAuthParams() == null) ? null : JsonObjectConverter
					.toJson(serverConfigParams.getAdditionalAuthParams(), false);
		} catch (final IOException e) {
			LOGGER.logException(e, "Unable to convert additional auth params to JSON");
			// A conversion failure also writes null, so the old stored value is cleared rather
			// than kept.
			additionalAuthParamString = null;
		}

		LOGGER.logBuilderFinest("Updating server configuration column family with addtional auth parameters - ",
				additionalAuthParamString);

		executeBase(QueryBuilder.update("CAS_Common_Data", "server_configuration")
				.where(QueryBuilder.eq("server_id", serverConfigParams.getServerId()))
				.with(QueryBuilder.set("authLDAP_parameters", additionalAuthParamString)));

	}

	/**
	 * Reports false when the column has no value.
	 */
	public boolean isLoadBalancerDisabled() throws CommonDataStoreException {
		return getBooleanColumn("CAS_Common_Data", "system_configuration",
				"systemId", "JaltatiaMsg-1", "loadBalancerDisabled", false);
	}

	public void setUtilityServerIPV6Address(final String value) throws CommonDataStoreException {
		insertSystemConfigRow("utilityServerIPV6Address", value);
	}

	public String getUtilityServerIPV6Address() throws CommonDataStoreException {
		return getStringColumn("utilityServerIPV6Address", "");
	}

	public void setLoadBalancerDisabled(boolean value) throws CommonDataStoreException {
		insertSystemConfigRow("loadBalancerDisabled", value);
	}

	/**
	 * One step that adds the column, moving the schema from startingVersion to resultingVersion.
	 */
	public static Collection<UpgradeStep> addLoadBalancerDisabledColumn(final SessionFactory sessionFactory,
			final String startingVersion, final String resultingVersion) {
		final List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion,
				"CAS_Common_Data", "system_configuration", new ColumnDefinition("loadBalancerDisabled",
						DataType.cboolean())));
		return upgradeSteps;
	}

	/**
	 * Same column as addLoadBalancerDisabledColumn, built with AddColumnNoRollbackUpgradeStep
	 * instead.
	 */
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

	/**
	 * The column must exist before the value is inserted, so the two steps are chained through an
	 * intermediate version, for example "X" -> "Y_a" -> "Y". The UUID is generated once, when the
	 * list is built, and every run of that step writes the same value.
	 */
	public static Collection<UpgradeStep> addSystemUuidColumnAndGenerateValue(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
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

	/**
	 * Same chain as addSystemUuidColumnAndGenerateValue, but the column is added with
	 * AddColumnNoRollbackUpgradeStep.
	 */
	public static Collection<UpgradeStep> addSystemUuidColumnAndGenerateValueNoRollback(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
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

	/**
	 * The intermediate label here is built from startingVersion, giving "X" -> "X_a" -> "Y".
	 */
	public static Collection<UpgradeStep> addColumnForUtilityServerDetails(SessionFactory casSessionFactory,
			String startingVersion, String resultingVersion) {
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
		// "startsWith" is returned when no criteria have been stored.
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

		final List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();

		// The second column step starts from the version the first one ends at ("Y_a"), so the two
		// run in order.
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
		return getStringColumn("auth_endpoint_url", "");
	}

	public String getOOBProperties() throws CommonDataStoreException {
		// An unset column yields the text "[]", not an empty string.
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
		// Chained as "X" -> "Y_a" -> "Y", like the other two-column steps.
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
		try {
			// The decision is made when the step is built, not when it runs. Any IS_UPGRADE_MODE
			// value other than "y" (case ignored) counts as not upgrading.
			if (!("y".equalsIgnoreCase(Upgrade.IS_UPGRADE_MODE)) && SystemUtils.isDiskEncryptionEnabled()) {

				return new InsertValueUpgradeStep(sessionFactory, startingVersion, resultingVersion,
						"CAS_Common_Data", "system_configuration", "systemId", "JaltatiaMsg-1",
						"logRetentionPeriod", 30);
			}
		} catch (SystemCommandException e) {
			// A failed encryption check falls through to the no-op. It spans the same versions, so
			// the upgrade chain stays linked.
			LOGGER.logException(e, "Unable to get the disk encryption status. return NoOpUpgradeStep");
		}
		return new NoOpUpgradeStep(startingVersion, resultingVersion);
	}

	/**
	 * @return Log retention period in days
	 */
	public int getLogsRetentionPeriod() throws CommonDataStoreException {
		// The default is fixed when the class loads, from the application type property: 1 day for
		// csa, 30 otherwise. Changing the property later has no effect.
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
		// Both defaults are non-zero, so an unset period never counts as disabled.
		return isLogsRetentionEnabled() && (getLogsRetentionPeriod() == 0);
	}

	/**
	 * @return true if logRetentionPeriod is configured
	 */
	public boolean hasLogRetentionConfigured() throws CommonDataStoreException {
		// Every application type other than csa counts as configured without any read.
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
		return Collections.singletonList((UpgradeStep) new AddColumnUpgradeStep(sessionFactory, startingVersion,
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
		return Collections.singletonList((UpgradeStep) new AddColumnUpgradeStep(casSessionFactory, startingVersion,
				resultingVersion, "CAS_Common_Data", "system_configuration", new ColumnDefinition(
						"useSystemCerts", DataType.cboolean())));
	}

	public boolean isUseSystemCerts() throws CommonDataStoreException {
		// Reports true when the column has no value.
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
		List<UpgradeStep> upgradeSteps = new LinkedList<>();
		int step = 1;
		// Version labels are numbered after startingVersion. The column step ends at "X_1", and
		// each per-server step moves one number on.
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, startingVersion + "_" + step,
				"CAS_Common_Data", "server_configuration", new ColumnDefinition(
						"authentication_domain", DataType.text())));

		try {
			// The query reads only columns that already exist, so it works before the new column
			// has been added. Each domain is computed here and fixed into its step.
			final ResultSet resultSet = sessionFactory.execute(QueryBuilder.select("server_id",
					"server_baseCtx").from("CAS_Common_Data",
					"server_configuration"));

			if (resultSet != null) {
				String domain;
				for (final Row row : resultSet) {
					Map<String, String> keyColumnValueMap = new HashMap<String, String>();
					keyColumnValueMap.put("server_id",
							row.getString("server_id"));
					domain = retrieveDomainFromBaseDN(row.getString("server_baseCtx"));
					// Java evaluates the arguments left to right. The first takes the current step
					// and the second the incremented one, so the first row gives "X_1" -> "X_2".
					upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, startingVersion + "_" + step++,
							startingVersion + "_" + step, "CAS_Common_Data",
							"server_configuration", keyColumnValueMap, "authentication_domain", domain));
				}
			}
		} catch (CommonDataStoreException e) {
			// Steps built before the failure are kept, and the closing no-op still starts at the
			// last label reached.
			LOGGER.logException(e,
					"Exception in retreiving domain server list from server configuration column family ", e);

		}
		// With two servers the chain is X -> X_1 -> X_2 -> X_3 -> resultingVersion. With none, it
		// is X -> X_1 -> resultingVersion.
		upgradeSteps.add(new NoOpUpgradeStep(startingVersion + "_" + step, resultingVersion));
		return upgradeSteps;
	}

	/**
	 * Builds steps that fill authentication_domain only for servers whose value is null or empty.
	 * They are chained by numbered versions, like addDomainColumnToServerConfiguration, but with
	 * no column step first.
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
					// Rows that already hold a domain get no step, so a rerun leaves them
					// untouched.
					if (CommonUtils.isStringNullOrEmpty(existingDomain)) {
						domain = retrieveDomainFromBaseDN(row.getString("server_baseCtx"));

						// The first step starts from startingVersion itself and leaves step at 1.
						// The rest go "X_1" -> "X_2" and so on. Two servers give X -> X_1 -> X_2
						// -> resultingVersion.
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
		// With no rows to fill, or with the read failing before any step was added, a single no-op
		// bridges startingVersion to resultingVersion. Otherwise the no-op starts at the last
		// numbered label.
		if (upgradeSteps.size() == 0) {
			upgradeSteps.add(new NoOpUpgradeStep(startingVersion, resultingVersion));
		} else {
			upgradeSteps.add(new NoOpUpgradeStep(startingVersion + "_" + step, resultingVersion));
		}
		return upgradeSteps;
	}

}
