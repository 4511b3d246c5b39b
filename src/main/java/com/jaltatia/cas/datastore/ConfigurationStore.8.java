package com.jaltatia.cas.datastore;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.directory.AdditionalBaseContextConfig;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.data.KeyHolder;
import com.jaltatia.cas.security.exception.SecurityServiceException;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddColumnUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.InsertValueUpgradeStep;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads and writes system, LDAP and additional base context configuration in the CAS_Common_Data
 * keyspace. System settings live in one row keyed by systemId "JaltatiaMsg-1". The static methods
 * build the schema upgrade steps these columns need.
 */
public class ConfigurationStore extends AbstractCassandraDataStoreBase implements
ConfigurationProvider, LdapConfigurationProvider {

    private static final Logger LOGGER = LoggerManager
        .getLogger(ConfigurationStore.class.getName());

    /**
     * Add columns for concurrent session configuration to the system configuration
     * table.
     *
     * @return List of UpgradeSteps
     */
    public static Collection<UpgradeStep> addMaxConcurrentSessionsColumns(
        SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new ArrayList<>();
        // Each step's starting version is the previous step's resulting version, with "_a", "_b"
        // and "_c" as intermediate versions. This chains the steps so they run in order and end at
        // resultingVersion. A version string reused elsewhere would break the chain.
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
            "system_configuration", "systemId", "JaltatiaMsg-1", "maxConcurrentSessions", 200000));
        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory, resultingVersion + "_c",
            resultingVersion, "CAS_Common_Data", "system_configuration",
            "systemId", "JaltatiaMsg-1", "concurrentSessionsPerUser", 50));
        return upgradeSteps;
    }

    @Override
    public String getSystemManagerHost() throws CommonDataStoreException {
        return getStringColumn("smgrHost", null);
    }

    @Override
    public void setSystemManagerHost(String value) throws CommonDataStoreException {
        insertSystemConfigRow("smgrHost", value);
    }

    @Override
    public int getSystemManagerPort() throws CommonDataStoreException {
        // Port 443 is returned when no port has been stored.
        return getIntColumn("smgrPort", 443);
    }

    @Override
    public void setSystemManagerPort(int value) throws CommonDataStoreException {
        insertSystemConfigRow("smgrPort", Integer.valueOf(value));
    }

    @Override
    public boolean isSmgrUsedForCertificates() throws CommonDataStoreException {
        // This uses the explicit keyspace, table and row key overload. If the column is unset, it
        // defaults to true, meaning System Manager is used for certificates.
        return getBooleanColumn("CAS_Common_Data", "system_configuration",
            "systemId", "JaltatiaMsg-1",
            "useSmgrForCertificates", Boolean.valueOf(true));
    }

    @Override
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

        // The same chaining applies here: the certificate flag, then the host, then the port,
        // ending at resultingVersion.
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

    @Override
    public void setAuthPublicKey(String authPublicKey) throws CommonDataStoreException {
        // Null removes the column instead of writing a null value. getAuthPublicKey then returns
        // its null default.
        if (authPublicKey == null) {
            deleteSystemConfigColumn("authorizationPublicKey");
        } else {
            insertSystemConfigRow("authorizationPublicKey", authPublicKey);
        }

    }

    @Override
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
        // This is a single step, so no intermediate versions are used.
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
        List<UpgradeStep> upgradeSteps = new LinkedList<>();
        List<ColumnDefinition> cols = Arrays
            .asList(new ColumnDefinition("parent_server_id", DataType.text()),
                new ColumnDefinition("server_id", DataType.text()),
                new ColumnDefinition("server_baseCtx", DataType.text()),
                new ColumnDefinition("server_provenance", DataType.cint()));

        // Key order matters. getAdditionalBaseDnWithParentServerId filters on parent_server_id
        // alone, and deleteAdditionalBaseContextConfig uses both key columns to remove one row.
        List<String> primaryKeys = Arrays.asList("parent_server_id",
            "server_id");
        upgradeSteps
        .add(new AddTableUpgradeStep(sessionFactory, startingVersion, resultingVersion,
            "CAS_Common_Data", "ldap_additional_domains", cols,
            primaryKeys));

        return upgradeSteps;
    }

    @Override
    public List<ServerConfigParams> getAllServerConfigurationsWithChildBaseCtxDns()
        throws CommonDataStoreException {

        List<ServerConfigParams> serverConfigParams = getAllServerConfigurations();

        // The sort must come first because the renumbering below walks servers in this order and
        // each step depends on the previous one.
        Collections.sort(serverConfigParams);

        // Provenance renumbering. parentProvenance is a running counter, and -1 means no server
        // has been seen yet. A later server is bumped to counter + 1 only when its own provenance
        // is below the counter. Equal or higher values are left alone and do not move the counter.
        int parentProvenance = -1;
        List<ServerConfigParams> finalListOfServerConfig = new ArrayList<>();
        LOGGER.logBuilderFine("Existing server config params ", serverConfigParams);

        for (ServerConfigParams serverConfig : serverConfigParams) {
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

            // Child provenance is the child's stored offset plus the running counter, and the
            // counter then moves to the child's value, so offsets accumulate across siblings. For
            // example, take servers A=1 and B=2, with A having children of offset 1 and 2. A stays
            // 1, its children become 1+1=2 and 2+2=4, and B is bumped from 2 to 5.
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
                parentProvenance = provenanceOrder;
            }
        }

        // Children are appended after every sorted server and the list is not sorted again, so all
        // children sit at the end in creation order.
        serverConfigParams.addAll(finalListOfServerConfig);
        LOGGER.logBuilderFine("Returning server config  ", serverConfigParams);
        return serverConfigParams;

    }

    @Override
    public List<ServerConfigParams> getAllIWABasicAuthenticationServerConf()
        throws CommonDataStoreException {

        List<ServerConfigParams> serverConfigParams = getAllServerConfigurations();

        Collections.sort(serverConfigParams);

        int parentProvenance = -1;
        List<ServerConfigParams> finalListOfServerConfig = new ArrayList<>();
        LOGGER.logBuilderFine("Existing server config params ", serverConfigParams);

        for (ServerConfigParams serverConfig : serverConfigParams) {
            // Servers with neither authentication nor IWA are still returned, but they do not
            // touch the counter and get no children.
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
                    // Children not used for authentication are dropped and do not advance the
                    // counter, so the numbering differs from
                    // getAllServerConfigurationsWithChildBaseCtxDns.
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

    @Override
    public List<AdditionalBaseContextConfig> getAdditionalBaseDnWithParentServerId(
        String parentServerId) throws CommonDataStoreException {
        // Only rows whose parent_server_id equals the given id are read. No match gives an empty
        // list, never null.
        Iterator<Row> rows = executeBase(QueryBuilder.select().from("CAS_Common_Data",
            "ldap_additional_domains").where(QueryBuilder.eq("parent_server_id", parentServerId))).iterator();
        List<AdditionalBaseContextConfig> additionalBaseContextList = new ArrayList<>();

        while (rows.hasNext()) {
            Row row = rows.next();
            // Null rows are skipped rather than turned into empty configs.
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

    @Override
    public void setAddtionalBaseContextDns(
        List<AdditionalBaseContextConfig> additionalBaseContextConfig)
            throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Saving additional base context DN configuration: ",
            additionalBaseContextConfig);
        String[] col= {"parent_server_id",
            "server_id",
            "server_baseCtx",
            "server_provenance",
            "use_for_authentication",
            "authentication_domain",
            "use_for_contact_search"};
        // Each entry is written as its own insert, with no batch. A failure partway leaves the
        // earlier entries stored. Because Cassandra inserts overwrite by primary key, saving the
        // same parent and server id again replaces the row. An empty list writes nothing.
        for (AdditionalBaseContextConfig config : additionalBaseContextConfig) {
            // Values must stay in the same order as the column names in col.
            Object[] val = {config.getParentDirId(),config.getServerIdForAdditionalDn(), config.getBaseContextDns(),
                config.getProvenance(), config.isAuth(), config.getDomain(),config.isContactSearch()};
            executeBase(QueryBuilder.insertInto("CAS_Common_Data", "ldap_additional_domains").values(col, val));
        }

    }

    @Override
    public void deleteAdditionalBaseContextConfig(
        AdditionalBaseContextConfig additionalBaseContextConfig) throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Deleting additional base context DN configuration: ",
            additionalBaseContextConfig);
        // Both key columns are given, so exactly one row is removed. Deleting a row that does not
        // exist is not an error in Cassandra.
        executeBase(QueryBuilder.delete().from("CAS_Common_Data",
            "ldap_additional_domains")
            .where(QueryBuilder.eq("parent_server_id",additionalBaseContextConfig.getParentDirId()))
            .and(QueryBuilder.eq("server_id",additionalBaseContextConfig.getServerIdForAdditionalDn())));
    }

    @Override
    public void updateBindCredsInServerConfigTable(String dirId, String bindCredentials)
        throws CommonDataStoreException {

        // A Cassandra update is an upsert, so an unknown dirId creates a row holding only the
        // credentials.
        executeBase(QueryBuilder.update("CAS_Common_Data", "server_configuration")
            .where(QueryBuilder.eq("server_id",dirId))
            .with(QueryBuilder.set("server_bindCrdntls", bindCredentials)));
    }

    @Override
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
        // The three key columns are chained through "_a" and "_b" and end at resultingVersion.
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

    private final CassandraPreparedStatement updateSecurityKeyValues;


    public void updateSecurityKeyValues(KeyHolder keyHolder) throws CommonDataStoreException {

        // A null holder is logged and skipped rather than rejected, so callers get no error.
        if (null != keyHolder) {
            LOGGER.logBuilderFinest("Saving the security key data");

            // The argument order (key one, key two, master key) must match the placeholder order
            // of updateSecurityKeyValues.
            executeBase(updateSecurityKeyValues, keyHolder.getGlobalSymmKeyOne(),
                keyHolder.getGlobalSymmKeyTwo(), keyHolder.getGlobalMasterKey());
        } else {
            LOGGER.logBuilderInfo("Key values not saved in cassandra as KeyHolder is NULL");
        }
    }

    /**
     * Unset keys come back as empty strings, not null.
     */
    public KeyHolder getSecurityKeyValues() throws CommonDataStoreException {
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


    /**
     * An empty string is returned when no seed node is stored.
     */
    public String getClusterSeedNode()  throws CommonDataStoreException {
        return getStringColumn("clusterSeedNode", "");
    }

    private final CassandraPreparedStatement updateClusterSeedNodeValue;

    public void updateClusterSeedNode(String clusterSeedNode) throws CommonDataStoreException {

        // Null or empty values are ignored, so this method cannot clear a stored seed node.
        if (!CommonUtils.isStringNullOrEmpty(clusterSeedNode)) {
            LOGGER.logBuilderFinest("Saving the cluster seed node value as ", clusterSeedNode);

            executeBase(updateClusterSeedNodeValue,  clusterSeedNode);
        } else {
            LOGGER.logBuilderInfo("cluster seed node value not stored in db as"
                + " there is no value present");
        }
    }

    @Override
    public String getSeedNodeIpv6() throws CommonDataStoreException {
        return getStringColumn("seedNodeIpv6", null);
    }

    @Override
    public void setSeedNodeIpv6(String value) throws CommonDataStoreException {
        // Null removes the column, matching the null default in getSeedNodeIpv6.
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
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory, startingVersion,
            resultingVersion, "CAS_Common_Data", "system_configuration",
            new ColumnDefinition("clusterVirtualIPPasswd")));
        return upgradeSteps;
    }

    /**
     * A password is generated only when none is stored, so repeated calls keep the existing one.
     * If encryption fails, the error is logged, nothing is stored and no exception reaches the
     * caller, so a later call will try again.
     */
    public void generateClusterIPPassword() throws CommonDataStoreException {
        String currentVirtualIPPasswd = getClusterIPPassword();

        if (CommonUtils.isStringNullOrEmpty(currentVirtualIPPasswd)) {
            LOGGER.logBuilderFine("virtual IP password is not set, set a new password");

            SecurityServiceAdapter serviceAdapter = new SecurityServiceAdapter();
            // 32 random bytes encode to 44 Base64 characters, ending in one '=' of padding.
            byte[] bytes = new byte[32];
            SecureRandom rg = new SecureRandom();
            rg.nextBytes(bytes);
            // Base64 keeps all of the random bytes in the password text
            String randomString = Base64.getEncoder().encodeToString(bytes);
            try {
                // Only the encrypted form is stored. The plain random string is never written.
                String encryptedString = serviceAdapter.kruptos(randomString);
                updateClusterIPPassword(encryptedString);
                LOGGER.logBuilderFine("virtual IP password is set");
            } catch (SecurityServiceException e1) {
                LOGGER.logBuilderError("Failed to encrypt new password String");
            }
        }
    }

    /**
     * An empty string is returned when no password is stored. generateClusterIPPassword relies on
     * this when it checks for emptiness.
     */
    public String getClusterIPPassword()  throws CommonDataStoreException {
        return getStringColumn("clusterVirtualIPPasswd", "");
    }

    private final CassandraPreparedStatement updateClusterIPPasswordValue;

    public void updateClusterIPPassword(String clusterIPPassword)
        throws CommonDataStoreException {
        // Null or empty values are ignored, so a stored password cannot be cleared here.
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
        // This is a single step going directly from startingVersion to resultingVersion.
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
            // The migration step is built without the session factory.
            return Collections.singletonList(new MigrateLdapConfigToServerConfigTable(startingVersion, resultingVersion));
         }
}
