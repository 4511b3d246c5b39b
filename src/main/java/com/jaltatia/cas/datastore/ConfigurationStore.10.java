package com.jaltatia.cas.datastore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.JsonObjectConverter;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddColumnUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddIndexUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.DefaultSystemUUIDUpgradeStep;
import com.jaltatia.cas.upgrade.step.DropColumnStep;
import com.jaltatia.cas.upgrade.step.InsertValueUpgradeStep;
import com.jaltatia.cas.upgrade.step.NoOpUpgradeStep;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.RegularStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Reads and writes configuration in the CAS_Common_Data keyspace. The static methods build upgrade
 * step chains, and each chain must be contiguous: every step has to start at the version label
 * where the step before it ends.
 */
public class ConfigurationStore extends AbstractCassandraDataStoreBase implements
		ConfigurationProvider, LdapConfigurationProvider {
	
	private static final Logger LOGGER = LoggerManager.getLogger(ConfigurationStore.class.getName());
	
	private final CassandraPreparedStatement getLDAPGrpAutoAssigncount;
	
	/**
	 * Adds authentication_domain to ldap_additional_domains, then fills it for each existing row
	 * with the domain derived from that row's server_baseCtx.
	 */
	public static Collection<UpgradeStep> addDomainColumnToLdapAdditionalDomain(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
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
		// This query runs while the steps are being built, not when they execute, so only rows
		// present now get a value. It reads only existing columns, which is why it can come before
		// the new column is added.
		try {
			ResultSet resultSet = sessionFactory.execute(QueryBuilder.select("parent_server_id",
					"server_id", "server_baseCtx").from(
					"CAS_Common_Data", "ldap_additional_domains"));
			if (resultSet != null) {
				for (Row row : resultSet) {
					Map<String, String> keyColumnValueMap = new HashMap<String,String>();
					keyColumnValueMap.put("parent_server_id", row.getString("parent_server_id"));
					keyColumnValueMap.put("server_id", row.getString("server_id"));
					String domain = retrieveDomainFromBaseDN(row.getString("server_baseCtx"));
					// The step++ in the first version argument is evaluated before the second
					// argument, so each row's step runs from "_n" to "_n+1". With startingVersion
					// "7.0", the first row goes from "7.0_1" to "7.0_2", continuing from where the
					// column step ends.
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
			// A failed read is logged and not rethrown. The column step and the closing no-op step
			// are still returned, so the chain still reaches resultingVersion, but no per-row
			// values are set.
			LOGGER.logException(e,
					"Exception in retreiving domain server list for ldap additional domain column family ", e);
		}
		// Closes the chain from the last "_n" label to resultingVersion. With no rows this is "_1"
		// straight to resultingVersion.
		upgradeSteps.add(new NoOpUpgradeStep(startingVersion + "_" + step, resultingVersion));
		return upgradeSteps;
	}

	// Joins the "dc=" components of a base DN into a dotted domain name.
	private static String retrieveDomainFromBaseDN(String baseCtxDN) {
		String domainName = null;
		if (!CommonUtils.isStringNullOrEmpty(baseCtxDN)) {
			// The "dc=" test ignores case but the kept text keeps its case, and parts are not
			// trimmed, so "DC=corp, DC=com" yields only "corp".
			// "OU=Users,DC=corp,DC=example,DC=com" gives "corp.example.com". A DN with no dc parts
			// gives an empty string, and null or empty input gives null.
			domainName = Stream.of(baseCtxDN.split(","))
					.filter(s -> s.toLowerCase().startsWith("dc=")).map(s -> s.substring(3))
					.collect(Collectors.joining("."));
		}
		return domainName;
	}
	
	
	@Override
	public boolean isLDAPGrpAutoAssignconfigured() throws CommonDataStoreException {
		try {
			ResultSet resultSet = executeBase(getLDAPGrpAutoAssigncount);
			// The answer depends only on whether executeBase returned a result set, not on its
			// rows or the count it holds.
			if (resultSet == null) {
				return false;
			} else {
				return true;
			}
			
		} catch (CommonDataStoreException e) {
			// The same exception is logged and rethrown, so callers still see the failure.
			LOGGER.logException(e, "Exception while getting details for LDAPGroup auto assignment", e.getMessage());
			throw e;
		}
	}
	
	
	public static Iterable<UpgradeStep> addColumnsForLogLevelScheduling(SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
		List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
		// The intermediate label is resultingVersion plus "_a". The second step must start from
		// that same label for the chain to connect.
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion,	resultingVersion + "_a",
				"CAS_Common_Data", "log_level_by_logger",
				new ColumnDefinition("loggingScheduleDuration", DataType.cint())));
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_a", resultingVersion,
				"CAS_Common_Data", "log_level_by_logger",
				new ColumnDefinition("loggingScheduleStartTime", DataType.bigint())));
		return upgradeSteps;
		
	}
	
	/**
	 * Drops the two scheduling columns from log_level_by_logger, adds start and end times to
	 * system_configuration, and adds planned and original level columns to log_level_by_logger.
	 * The six steps chain startingVersion, "_1" through "_5", then resultingVersion.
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
        // step++ yields 1 here and leaves step at 2, so this drop runs from "_1" to "_2". Each
        // later step repeats the pattern, and the last one goes from "_5" to resultingVersion.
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
		List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
		// Four steps chained through startingVersion plus "_a", "_b" and "_c". The value insert
		// comes last because its column must already exist.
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
	
	@Override
	public boolean getSSOEnabled() throws CommonDataStoreException {
		return getBooleanColumn("sso_enabled", false);
	}
	
	@Override
	public void setSSOEnabled(boolean value) throws CommonDataStoreException {
		insertSystemConfigRow("sso_enabled", value);
	}
	
	@Override
	public String getSSOSpacesAddress() throws CommonDataStoreException {
		return getStringColumn("sso_spaces_address", "sso.provider.example");
	}
	
	@Override
	public void setSSOSpacesAddress(String value) throws CommonDataStoreException {
		insertSystemConfigRow("sso_spaces_address", value);
	}
	
	@Override
	public List<String> getSSOAllowedDomains() throws CommonDataStoreException {
		// A missing column falls back to "[]" and so gives an empty list. A stored value that is
		// not a JSON string array surfaces as CommonDataStoreException.
		String allowedDomainsJSON = getStringColumn("sso_allowed_domains", "[]");
		try {
			return JsonObjectConverter.fromJson(allowedDomainsJSON, new TypeReference<List<String>>(){});
		} catch (IOException e) {
			throw new CommonDataStoreException(e.getMessage(),e);
		}
	}
	
	@Override
	public void setSSOAllowedDomains(List<String> value) throws CommonDataStoreException {
		try {
			// Stored as JSON text so the matching getter can parse it back into a list.
			insertSystemConfigRow("sso_allowed_domains", JsonObjectConverter.toJson(value, false));
		} catch (IOException e) {
			throw new CommonDataStoreException(e.getMessage(),e);
		}
	}
	
	public static Collection<UpgradeStep> addIsContactSearchColumnToServerConfiguration(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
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
		// The index on isContactSearchDir runs only after its column exists, from "_1" to "_2".
		// step++ leaves step at 2, so the per-row inserts continue from "_2".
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
			// Rows are keyed by parent_server_id and server_id together, so both go into the key
			// map for each insert.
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
		// The intermediate label is resultingVersion plus "_a", and the insert step below starts
		// from it.
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion,	resultingVersion + "_a",
				"CAS_Common_Data", "system_configuration",
				new ColumnDefinition("sso_allowed_audience", DataType.varchar())));
		upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, resultingVersion + "_a", resultingVersion,
				"CAS_Common_Data", "system_configuration",
				"systemId", "JaltatiaMsg-1", 
				"sso_allowed_audience", "[\"CLIENT_ID_1\", \"CLIENT_ID_2\"]"));
		return upgradeSteps;
	}
	
	@Override
	public List<String> getSSOSpacesAllowedAudience() throws CommonDataStoreException {
		String allowedAudienceJSON = getStringColumn("sso_allowed_audience", "[]");
		try {
			return JsonObjectConverter.fromJson(allowedAudienceJSON, new TypeReference<List<String>>(){});
		} catch (IOException e) {
			throw new CommonDataStoreException(e.getMessage(),e);
		}
	}
	
	@Override
	public void setSSOSpacesAllowedAudience(List<String> value) throws CommonDataStoreException {
		try {
			insertSystemConfigRow("sso_allowed_audience", JsonObjectConverter.toJson(value, false));
		} catch (IOException e) {
			throw new CommonDataStoreException(e.getMessage(),e);
		}
	}
	
	/**
	 * Writes a complete three-entry JSON array for sso_allowed_audience rather than one added
	 * entry. The column must already exist, which addAudienceColumnForSpacesSSO provides.
	 */
	public static UpgradeStep addSpacesClientId(SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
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
		return new AddColumnUpgradeStep(casSessionFactory, startingVersion,	resultingVersion,
				"CAS_Common_Data", "system_configuration",
				new ColumnDefinition("sso_spaces_domains", DataType.text()));
	}
	
	/**
	 * The value is a JSON array in the form getSSOSpacesDomains parses.
	 */
	public static UpgradeStep addSpacesAccountsAllowedDomains(SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
		return new InsertValueUpgradeStep(sessionFactory, startingVersion, resultingVersion,
				"CAS_Common_Data", "system_configuration",
				"systemId", "JaltatiaMsg-1", 
				"sso_spaces_domains", "[\"sso.provider.example\",\"stage1.provider.example\",\"qa1.provider.example\"]");
	}
	
	@Override
	public List<String> getSSOSpacesDomains() throws CommonDataStoreException {
		String spacesDomainsJSON = getStringColumn("sso_spaces_domains", "[]");
		try {
			return JsonObjectConverter.fromJson(spacesDomainsJSON, new TypeReference<List<String>>(){});
		} catch (IOException e) {
			throw new CommonDataStoreException(e.getMessage(),e);
		}
	}
	
	@Override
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
		int step = 1;
		// step starts at 1. The helper chains its steps from startingVersion through "_n" labels
		// and ends at resultingVersion.
		addColumnForIsDNSEnabled(upgradeSteps, sessionFactory, startingVersion, resultingVersion, step);
		return upgradeSteps;
	}

	private static void addColumnForIsDNSEnabled(List<UpgradeStep> upgradeSteps, SessionFactory sessionFactory, String startingVersion,
			String resultingVersion, int step) {
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, startingVersion + "_" + step,
				"CAS_Common_Data", "server_configuration",
				new ColumnDefinition("isdnsenabled", DataType.cboolean())));
		// step++ gives "_1" to "_2" and leaves this local copy at 2. That copy is passed on, so
		// the insert steps continue from "_2". Java passes int by value, so the caller's counter
		// is unchanged.
		upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion + "_" + (step++),
				startingVersion + "_" + (step), "CAS_Common_Data", "ldap_configuration",
				new ColumnDefinition("isdnsenabled", DataType.cboolean())));
		insertIsDNSEnabledColumnValAsFalse(upgradeSteps, sessionFactory, startingVersion, resultingVersion, step);
	}

	/**
	 * Sets isdnsenabled to false for every server_configuration row and for the ldap_configuration
	 * row, then closes the chain to resultingVersion. On a read failure the chain still closes,
	 * just without values.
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
				// Only the first row of ldap_configuration gets a value. An empty table adds no
				// step here.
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
	
	@Override
	public String getSystemName() throws CommonDataStoreException {
		// null is passed as the fallback, so an unset name comes back as whatever getStringColumn
		// returns for that fallback.
		return getStringColumn("systemName", null);
	}
	
	@Override
	public void setSystemName(String name) throws CommonDataStoreException {
		insertSystemConfigRow("systemName", name);
	}
	
	@Override
	public Set<String> getServerBindDN() throws CommonDataStoreException {
		RegularStatement stmt = QueryBuilder.
				select("server_bindDn").
				from("CAS_Common_Data", "server_configuration");
		LOGGER.logBuilderFinest("Query for getServerBindDN ", stmt.getQueryString() );
		Set<String> bindDNSet = new HashSet<>();
		// Bind DNs are lower-cased before being added, so DNs that differ only in case collapse
		// into one entry. Rows without a bind DN are skipped, and an empty table gives an empty
		// set.
		for (Row row : executeBase(stmt)) {
			String bindDn = getStringColumnValue(row,"server_bindDn", null);
			if (bindDn != null) {
				bindDNSet.add(bindDn.toLowerCase());
			}
		}
		return bindDNSet;
	}
	
}
