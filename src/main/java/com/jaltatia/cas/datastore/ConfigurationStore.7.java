package com.jaltatia.cas.datastore;
import com.jaltatia.cas.common.LoggerConstants;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraRow;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.jaltatia.cas.upgrade.step.AddColumnUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.InsertValueUpgradeStep;
import com.jaltatia.cas.upgrade.step.NoOpUpgradeStep;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;

/**
 * Reads and writes configuration in the CAS_Common_Data keyspace. Instance methods mostly use the
 * single "JaltatiaMsg-1" row keyed by systemId. The static methods build chains of upgrade steps,
 * where each step's resulting version must equal the next step's starting version.
 */
public class ConfigurationStore extends AbstractCassandraDataStoreBase implements ConfigurationProvider,
LdapConfigurationProvider {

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
        
        // Each step starts at the version the previous step ends at. "_a" is an intermediate
        // version that links the two column additions, so the whole method still runs from
        // startingVersion to resultingVersion. If steps are added, removed or reordered, these
        // links must still form one unbroken chain.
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
        // A single step with no seeded value, so useDefault stays unset in existing rows.
        upgradeSteps.add(new AddColumnUpgradeStep(casSessionFactory, startingVersion, resultingVersion,
                "CAS_Common_Data",  "license_configuration",
                new ColumnDefinition<Boolean>("useDefault", DataType.cboolean())));
        return upgradeSteps;
    }
    
    private static final Logger LOGGER = LoggerManager.getLogger(ConfigurationStore.class.getName());

    private final HostnameVerifier hostnameVerifier;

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
        // "-1" is the fallback passed for this column, so callers should not treat the returned
        // string as a count without checking for it.
        return getLicenseInfoStringColumn("serverNodeFeatureLicensesTotal", "-1");
    }

    /**
     * Getting Server AND Node License Availability Details
     *
     * @throws CommonDataStoreException
     */
    public String getLicenseAvailabilityForServerNodeFeature() throws CommonDataStoreException {
        // "-1" is the fallback passed here as well, matching the total getter.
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
        // Only the column is added. No value is seeded, so the column stays unset until it is
        // written.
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
        // Removes the remoteAccessFrontendPort data in a single step from startingVersion to
        // resultingVersion.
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
        // No default is seeded for this flag, so it stays unset until it is written.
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

        // Three steps are linked through the intermediate versions resultingVersion + "_a" and
        // "_b". Only the last step reaches resultingVersion, so each link must match the next
        // step's starting version.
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

        // The two old attributes are removed before Alias is inserted. The "_a" version connects
        // the removal to the insertion, and the pair as a whole goes from startingVersion to
        // resultingVersion.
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

        // serviceAdminRole is added before serviceMaintenanceRole. The two are linked through the
        // "_a" version.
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
        // Unlike the other column helpers, this returns a single step rather than a collection, so
        // callers add it directly.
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

        // The seeded values of 75, 90 and 95 match the fallbacks passed by
        // getThresholdCleanupPercent, getThresholdWarnPercent and getThresholdCriticalPercent. If
        // one side changes, the other should change with it, or upgraded systems and unset systems
        // will behave differently.
        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, resultingVersion + "_c", resultingVersion + "_d",
                "CAS_Common_Data",
                "system_configuration",
                "systemId",
                "JaltatiaMsg-1",
                "thresholdCleanupPercent",
                Integer.valueOf(75)));

        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, resultingVersion + "_d", resultingVersion + "_e",
                "CAS_Common_Data",
                "system_configuration",
                "systemId",
                "JaltatiaMsg-1",
                "thresholdWarnPercent",
                Integer.valueOf(90)));

        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, resultingVersion + "_e", resultingVersion,
                "CAS_Common_Data",
                "system_configuration",
                "systemId",
                "JaltatiaMsg-1",
                "thresholdCriticalPercent",
                Integer.valueOf(95)));

        return upgradeSteps;
    }

    /**
     * Method to return the threshold value percentage for disk space being cleared up
     * @return a int threshold value percentage
     * @throws CommonDataStoreException
     */
    public int getThresholdCleanupPercent() throws CommonDataStoreException {
        // 75 matches the value seeded by addDiskSpaceThresholdColumnsInSystemConfiguration.
        return getIntColumn("thresholdCleanupPercent", 75);
    }

    /**
     * Method to return the threshold value percentage for disk space being a warning
     * @return a int threshold value percentage
     * @throws CommonDataStoreException
     */
    public int getThresholdWarnPercent() throws CommonDataStoreException {
        // 90 matches the seeded warn threshold.
        return getIntColumn("thresholdWarnPercent", 90);
    }

    /**
     * Method to return the threshold value percentage for disk space being a critical
     * @return a int threshold value percentage
     * @throws CommonDataStoreException
     */
    public int getThresholdCriticalPercent() throws CommonDataStoreException {
        // 95 matches the seeded critical threshold.
        return getIntColumn("thresholdCriticalPercent", 95);
    }
    /**
     * Update the default mapping for the attribute used for address street.
     * @param sessionFactory for access to the database
     * @param startingVersion used for the upgrade step
     * @param resultingVersion used for the upgrade step
     * @return collection of upgrade steps
     */
    public static Iterable<UpgradeStep> updateStreetAddressDefaultMapping(SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
        // The cast sets the list's element type to UpgradeStep so the singleton list matches the
        // declared Iterable<UpgradeStep> return type.
        return Collections.singletonList((UpgradeStep) new UpdateStreetAddressMappingUpgradeStep(sessionFactory, startingVersion, resultingVersion));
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

        // false is passed as the fallback, so when nothing is stored, certificate identity
        // validation is treated as enabled.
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
        // System configuration writes in this class all go through insertSystemConfigRow, which is
        // given a column name and a value.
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
        // The cast makes the singleton list a List<UpgradeStep> instead of a list of the concrete
        // step type.
        return Collections.singletonList((UpgradeStep) new AddColumnUpgradeStep(sessionFactory, startingVersion,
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
        // A CQL UPDATE also creates the row when no row with this server_id exists. Calling this
        // for an unknown directory ID therefore adds a new server_configuration row holding only
        // the certificate.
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
        return Collections
                .singletonList((UpgradeStep) new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion,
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
        // 0 is passed as the fallback, so callers get 0 when no update time is stored.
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
        // The new table holds a single text column, serverUUID. The second list passed to the step
        // names serverUUID again.
        return Collections
                .singletonList((UpgradeStep) new AddTableUpgradeStep(sessionFactory, startingVersion,
                        resultingVersion, "CAS_Common_Data",
                        "node_entry_for_ldap_cert_import", Arrays
                                .asList(new ColumnDefinition<String>(
                                        "serverUUID")),
                        Arrays.asList("serverUUID")));
    }

    public boolean isNodeEntryPresentForLDAPCertificateImport(String serverUUID) throws CommonDataStoreException {
        // The driver's one() returns null when the query returns no rows, so a null row means the
        // entry is absent.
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
        // Only serverUUID is written. Writing the same serverUUID again targets the same row
        // rather than adding a second entry.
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
                .singletonList((UpgradeStep) new AddColumnUpgradeStep(sessionFactory, startingVersion,
                        resultingVersion, "CAS_Common_Data",
                        "system_configuration",
                        new ColumnDefinition<Boolean>(
                                "userSyncForceAfterRestart", DataType.cboolean())));
    }

    public boolean getForceUserSyncAfterRestart() throws CommonDataStoreException {
        // false is the fallback, so a user sync is not forced when the flag is unset.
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
        // One row per logger bundle, keyed by logger_name, each set to WARN. The three inserts are
        // chained through "_a" and "_b".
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

        // As with the threshold steps, both columns are added before they are filled in. The chain
        // goes startingVersion, "_a", "_b", "_c", resultingVersion.
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion + "_a",
                "CAS_Common_Data",
                "system_configuration",
                new ColumnDefinition<Integer>("adminHttpSessionTimeout", DataType.cint())));

        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_a", resultingVersion + "_b",
                "CAS_Common_Data",
                "system_configuration",
                new ColumnDefinition<Integer>("appHttpSessionTimeout", DataType.cint())));

        // The admin value of 10 and the app value of 15 are the same fallbacks used by
        // getAdminHttpSessionTimeout and getAppHttpSessionTimeout. updateSessionTimeout also
        // writes 10.
        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, resultingVersion + "_b", resultingVersion + "_c",
                "CAS_Common_Data",
                "system_configuration",
                "systemId",
                "JaltatiaMsg-1",
                "adminHttpSessionTimeout",
                Integer.valueOf(10)));

        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, resultingVersion + "_c", resultingVersion,
                "CAS_Common_Data",
                "system_configuration",
                "systemId",
                "JaltatiaMsg-1",
                "appHttpSessionTimeout",
                Integer.valueOf(15)));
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
        // The constructor reads the database as soon as it is called, before any step runs, so the
        // decision reflects the value stored at that moment. Only the old default of 15 is
        // replaced with 10. Any other value, including one set by an administrator, is kept by
        // returning a no-op step that still moves the version from startingVersion to
        // resultingVersion.
        int oldDefaultSessionTimeout = 15;
        boolean doInsert;

        try {
            // The select has no where clause, so one() takes the first row returned from
            // system_configuration rather than filtering on the "JaltatiaMsg-1" key that the insert
            // below writes to.
            final Row row = sessionFactory.execute(QueryBuilder.select("adminHttpSessionTimeout").from("CAS_Common_Data", "system_configuration")).one();
            // The driver's getInt gives 0 for a null column. An unset timeout therefore does not
            // equal 15, and the step becomes a no-op.
            final int adminHttpSessionTimeout = row.getInt("adminHttpSessionTimeout");
            doInsert = (adminHttpSessionTimeout == oldDefaultSessionTimeout);
        } catch (CommonDataStoreException e) {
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
                    Integer.valueOf(10));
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
        insertSystemConfigRow("appHttpSessionTimeout", value);
    }

    /**
     * Returns the timeout used by the application's HttpSession.
     * @return the configured timeout
     *  @throws CommonDataStoreException
     */
    public int getAppHttpSessionTimeout() throws CommonDataStoreException {
        // 15 is the same value the upgrade seeds for appHttpSessionTimeout.
        return getIntColumn("appHttpSessionTimeout", 15);
    }

    /**
     * Set the HttpSession time out for administration.
     * @param value
     * @throws CommonDataStoreException 
     */
    public void setAdminHttpSessionTimeout(int value) throws CommonDataStoreException {
        insertSystemConfigRow("adminHttpSessionTimeout", value);
    }

    /**
     * Returns the timeout used by the administration HttpSession.
     * @return the configured timeout
     *  @throws CommonDataStoreException
     */
    public int getAdminHttpSessionTimeout() throws CommonDataStoreException {
        // 10 is the same value the upgrade seeds for adminHttpSessionTimeout and that
        // updateSessionTimeout writes.
        return getIntColumn("adminHttpSessionTimeout", 10);
    }

    public void setMaxConcurrentSessions(int value) throws CommonDataStoreException {
        insertSystemConfigRow("maxConcurrentSessions", value);
    }

    public int getMaxConcurrentSessions() throws CommonDataStoreException {
        // No upgrade step here seeds maxConcurrentSessions, so this fallback of 200000 is the only
        // source of the value until the setter is called.
        return getIntColumn("maxConcurrentSessions", 200000);
    }

    public void setConcurrentSessionsPerUser(int value) throws CommonDataStoreException {
        insertSystemConfigRow("concurrentSessionsPerUser", value);
    }

    public int getConcurrentSessionsPerUser() throws CommonDataStoreException {
        // No upgrade step here seeds concurrentSessionsPerUser, so 50 applies until the setter is
        // called.
        return getIntColumn("concurrentSessionsPerUser", 50);
    }
}
