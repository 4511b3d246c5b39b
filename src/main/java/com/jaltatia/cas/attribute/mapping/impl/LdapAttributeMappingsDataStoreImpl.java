/*
 * Stores and reads LDAP attribute mappings in Cassandra, along with the configuration that picks
 * which directory's mappings apply. Mapping rows sit in the ldap_attributes table, keyed by
 * server_id and attr_label; configuration values sit in attribute_mappings_config, keyed by key
 * and dirType. Prepared statements are built once in the constructor, and the read and write
 * methods run them through executeBase from the base class. getAttributeMappings builds its result
 * once and caches it per instance; every mapping write drops that cache. The selected directory
 * type is cached in a static field shared by all instances. The static methods only build schema
 * and data upgrade steps for the version upgrade framework.
 */
package com.jaltatia.cas.attribute.mapping.impl;

import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.DirectoryTypesEnum;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.AD2016AttributeMappingInitialValueUpgradeStep;
import com.jaltatia.cas.datastore.AD2019AttributeMappingInitialValueUpgradeStep;
import com.jaltatia.cas.datastore.AzureADAttributeMappingInitialValueUpgradeStep;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.datastore.LdapAttributeMappingsInitialValueUpgradeStep;
import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.directory.ServerConfigParams;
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
import com.jaltatia.cas.upgrade.step.InsertValueUpgradeStep;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

public class LdapAttributeMappingsDataStoreImpl extends AbstractCassandraDataStoreBase implements LdapAttributeMappingsDataStore {

    private static final Logger LOGGER = LoggerManager.getLogger(LdapAttributeMappingsDataStoreImpl.class
            .getName());

    /**
     * Config-table key whose value is a comma-separated attribute list; getDefaultAttrsSet reads
     * it with the server id passed as the dirType.
     */
    public static final String DEFAULT_ATTR_LIST_KEY = "DEFAULT_ATTRIBUTES_LIST";

    /**
     * dirType paired with SELECTED_DIRECTORY to form the single row that holds the selected
     * directory type.
     */
    public static final String DEFAULT = "DEFAULT";

    public static final String SELECTED_DIRECTORY = "DIR_SELECTED";

    public static final String LDAP_ATTR_MAPPINGS_COLUMN_FAMILY = "ldap_attributes";

    public static final String ATTR_MAPPINGS_CFG_COLUMN_FAMILY = "attribute_mappings_config";

    /**
     * Written as the Oracle Directory Server default list by
     * updateOracleDirectoryAttributeMappingConfigForCityAndDepartment; it includes "l" and
     * "departmentNumber", the values mapped to City and Department by the two Oracle upgrade
     * steps.
     */
    private static final String UPDATED_DEFAULT_ATTR_LIST_ORACLE_DIR_SERVER = "mail,proxyAddresses,telephoneNumber,otherPhoneNumber,departmentNumber,uid,otherPager,mobile,otherMobile,sn,streetAddress,postalCode,"
            + "company,pager,givenName,facsimileTelephoneNumber,homePhone,otherHomePhone,l,manager,photo,roomNumber,cn";

    public static final String KEY = "key";

    public static final String DIR_TYPE = "dirType";

    public static final String VALUE = "value";

    /**
     * Partition key of ldap_attributes; the upgrade steps below also store DirectoryTypesEnum
     * names here, and OTT deployments look mappings up by the selected directory type.
     */
    public static final String DIRECTORY_ID = "server_id";

    public static final String ATTR_LBL = "attr_label";

    public static final String ATTR_VAL = "attr_value";

    public static final String IS_SEARCHABLE = "is_searchable";

    public static final String MODIFIED_TIMESTAMP = "modified_timestamp";

    private CassandraPreparedStatement insertAttrMappings;

    private CassandraPreparedStatement deleteAttributes;

    private CassandraPreparedStatement deleteAllAttrMappings;

    private CassandraPreparedStatement getAttributeCfgData;

    private CassandraPreparedStatement getAttrMappingValue;

    /**
     * Only the value column is bound; key and dirType are fixed to the SELECTED_DIRECTORY/DEFAULT
     * row when the statement text is formatted.
     */
    private CassandraPreparedStatement insertAttrMappingValue;

    private final ConfigurationStore configurationStore;

    private static final String LAST_UPDATED_TIME = "lastUpdatedTime";

    private static final String UID_ATTRIBUTE = "UIDAttribute";

    /**
     * Per-instance cache of the merged mapping list; null means the next getAttributeMappings call
     * reloads it from the datastore.
     */
    private List<LdapAttribute> attributeMappings;

    /**
     * Static, so a value set through one instance is what getSelectedDirectory returns on every
     * instance; null means it is read again from the datastore.
     */
    private static volatile String selectedDirType = null;

    public LdapAttributeMappingsDataStoreImpl() {
        this(new SessionFactory());
    }

    public LdapAttributeMappingsDataStoreImpl(SessionFactory sessionFactory) {
        this(sessionFactory, new ConfigurationStore(sessionFactory));
    }

    public LdapAttributeMappingsDataStoreImpl(SessionFactory sessionFactory, ConfigurationStore configurationStore) {
        super(sessionFactory);
        this.configurationStore = configurationStore;
        // Runs after configurationStore is assigned, so the statements exist before any public
        // method can be called.
        initPreparedStatements();
    }

    /**
     * This is invoked during construction to initialize prepared statements.
     */
    private void initPreparedStatements() {
        //@formatter:off
        insertAttrMappings = new CassandraPreparedStatement(super.getSessionFactory(), String.format(
                         "INSERT INTO %s.%s (%s, %s,%s, %s, %s) VALUES (?, ?,?, ?, ?);",
                         "CAS_Common_Data", LDAP_ATTR_MAPPINGS_COLUMN_FAMILY, DIRECTORY_ID, ATTR_LBL ,
                         ATTR_VAL, IS_SEARCHABLE, MODIFIED_TIMESTAMP));

         // Binds server_id and attr_label, the full primary key, so each execution removes a
         // single mapping row.
         deleteAttributes = new CassandraPreparedStatement(super.getSessionFactory(), QueryBuilder.delete()
                 .from("CAS_Common_Data", LDAP_ATTR_MAPPINGS_COLUMN_FAMILY).where(QueryBuilder.eq(DIRECTORY_ID, QueryBuilder.bindMarker()))
                 .and(QueryBuilder.eq(ATTR_LBL, QueryBuilder.bindMarker())));

         // Binds only the partition key, so every mapping row of that server is removed in one
         // statement.
         deleteAllAttrMappings = new CassandraPreparedStatement(super.getSessionFactory(), QueryBuilder.delete()
                .from("CAS_Common_Data", LDAP_ATTR_MAPPINGS_COLUMN_FAMILY).where(QueryBuilder.eq(DIRECTORY_ID, QueryBuilder.bindMarker())));

         // Shared by getDirAttributeName, getSearchableDirAttributeName and getAttribute; the full
         // key matches at most one row.
         getAttrMappingValue = new CassandraPreparedStatement(super.getSessionFactory(), QueryBuilder
                 .select().from("CAS_Common_Data", LDAP_ATTR_MAPPINGS_COLUMN_FAMILY)
                 .where(QueryBuilder.eq(DIRECTORY_ID, QueryBuilder.bindMarker()))
                 .and(QueryBuilder.eq(ATTR_LBL, QueryBuilder.bindMarker())));

         getAttributeCfgData = new CassandraPreparedStatement(super.getSessionFactory(), QueryBuilder.select()
                 .from("CAS_Common_Data", ATTR_MAPPINGS_CFG_COLUMN_FAMILY)
                 .where(QueryBuilder.eq(KEY, QueryBuilder.bindMarker()))
                 .and(QueryBuilder.eq(DIR_TYPE, QueryBuilder.bindMarker())));

         // The table name and columns are filled in by String.format, and the two key values are
         // written inside quotes as CQL string literals.
         insertAttrMappingValue = new CassandraPreparedStatement(super.getSessionFactory(), String.format(
                         "INSERT INTO %s.%s (%s, %s, %s) VALUES ('%s', '%s', ?);", "CAS_Common_Data",
                         ATTR_MAPPINGS_CFG_COLUMN_FAMILY, KEY, DIR_TYPE, VALUE,
                         LdapAttributeMappingsDataStoreImpl.SELECTED_DIRECTORY, LdapAttributeMappingsDataStoreImpl.DEFAULT));
        //@formatter:on
    }

    /**
     * Synchronized so that two first calls do not both load and assign the cache. The result is
     * the stored mappings plus up to two entries built from the directory configuration, and it
     * stays cached until a write or clearAttributeMappings clears it.
     */
    @Override
    public synchronized List<LdapAttribute> getAttributeMappings() throws CommonDataStoreException {
        // Returned only on the early OTT exit; that exit leaves the cache null, so the next call
        // tries again.
        List<LdapAttribute> attrList = Collections.emptyList();
        if (attributeMappings == null) {
            LOGGER.fine("Loading attribute mapping from datastore...");
            List<LdapAttribute> localAttrList;
            if (StoresHolder.getConfigurationCache().isOTTDeployment()) {
                String selectedDirectory = getSelectedDirectory();
                // getDataFromAttributeCfg yields "" when no selection row exists, so an OTT
                // deployment with nothing selected gets an empty list here.
                if (StringUtils.isEmpty(selectedDirectory)) {
                    return attrList;
                }
                // In OTT deployments the selected directory type is used directly as the server_id
                // key.
                localAttrList = getAttributeMappingsForDirectory(selectedDirectory);
            } else {
                // Otherwise the first authenticating server's id is used; getAuthDirectoryServerId
                // throws when none is configured, and nothing is cached in that case.
                localAttrList = getAttributeMappingsForDirectory(getAuthDirectoryServerId());
            }

            DirectoryConfig dirConfig = configurationStore.getDirectoryConfig();
            if (dirConfig != null) {
                String lastUpdatedTimeAttr = dirConfig.getLastUpdatedTimeAttr();
                if (!CommonUtils.isStringNullOrEmpty(lastUpdatedTimeAttr)) {
                    LOGGER.logBuilderInfo("Loaded lastUpdatedTimeAttr from directory configuration: ", lastUpdatedTimeAttr);
                    // This entry and the UIDAttribute one are built from the directory
                    // configuration and are never written to ldap_attributes, so
                    // getAttributeMappingsForDirectory does not return them.
                    LdapAttribute ldapAttribute = new LdapAttribute(LAST_UPDATED_TIME, lastUpdatedTimeAttr, true, dirConfig.getDirectoryId());
                    // getAttributeMappingsForDirectory returns a fresh ArrayList, so adding to it
                    // here is allowed.
                    localAttrList.add(ldapAttribute);
                } else {
                    LOGGER.finest("No lastUpdatedTimeAttr value found");
                }

                String uidAttributeId = dirConfig.getUidAttributeID();
                if (!CommonUtils.isStringNullOrEmpty(uidAttributeId)) {
                    LOGGER.logBuilderInfo("Loaded UID Attribute from directory configuration: ", uidAttributeId);
                    LdapAttribute ldapAttribute = new LdapAttribute(UID_ATTRIBUTE, uidAttributeId, true, dirConfig.getDirectoryId());
                    localAttrList.add(ldapAttribute);
                } else {
                    LOGGER.finest("No Uid Attribute value found");
                }
            } else {
                LOGGER.fine("No directory configuration found. Not loading the lastUpdatedTimeAttr.");
            }
            // Wrapped as unmodifiable so callers cannot change the shared cached list.
            this.attributeMappings = Collections.unmodifiableList(localAttrList);
        }

        return attributeMappings;
    }

    /**
     * Returns null for a missing row and for a row whose attr_value is null;
     * getAttributeMappingsForDirectory skips those nulls.
     */
    private LdapAttribute getLdapAttributeFromRow(Row row) {

        if (row != null) {
            String attrVal = getStringColumnValue(row, ATTR_VAL);
            if (attrVal != null) {

                String dirId = getStringColumnValue(row, DIRECTORY_ID);
                String attrLbl = getStringColumnValue(row, ATTR_LBL);
                boolean isSearchable = getBooleanColumnValue(row, IS_SEARCHABLE);
                Long modifiedTimeStamp = getLongColumnValue(row, MODIFIED_TIMESTAMP);

                return new LdapAttribute(attrLbl, attrVal, isSearchable, dirId, modifiedTimeStamp);
            }
            LOGGER.logBuilderFine("No attribute value exists for ", row);

        } else {
            LOGGER.fine("Row is null - No LDAP attribute mapping found.");
        }

        return null;
    }

    @Override
    public String getDirAttributeName(String serverId, String attrLabelKey) throws CommonDataStoreException {
        // Does not check is_searchable; getSearchableDirAttributeName runs the same lookup and
        // adds that check.
        Row row = executeBase(getAttrMappingValue, serverId, attrLabelKey).one();
        return row != null ? getStringColumnValue(row, ATTR_VAL, null) : null;
    }

    @Override
    public List<String> getSearchableAttributeLables(String serverId) throws CommonDataStoreException {

        List<String> searchableAttrLbl = new ArrayList<>();
        // The filter on is_searchable, a non-key column, depends on the secondary index created in
        // createInitialTableUpgradeSteps. This query is built on each call rather than prepared.
        Iterator<Row> rows = executeBase(
                QueryBuilder.select().from("CAS_Common_Data", LDAP_ATTR_MAPPINGS_COLUMN_FAMILY).where(QueryBuilder.eq(DIRECTORY_ID, serverId))
                        .and(QueryBuilder.eq(IS_SEARCHABLE, true))).iterator();

        while (rows.hasNext()) {
            Row row = rows.next();
            String attrLabel = getStringColumnValue(row, ATTR_LBL, null);
            if (attrLabel != null) {
                searchableAttrLbl.add(attrLabel);
            }
        }
        return searchableAttrLbl;
    }

    @Override
    public String getSearchableDirAttributeName(String serverId, String searchableAttrLabelKey) throws CommonDataStoreException {

        Row row = executeBase(getAttrMappingValue, serverId, searchableAttrLabelKey).one();
        // A row that exists but is not searchable also yields null, the same as a missing row.
        if (row != null && getBooleanColumnValue(row, IS_SEARCHABLE)) {
            return getStringColumnValue(row, ATTR_VAL, null);
        }

        return null;
    }

    /**
     * This function is used to persist the attributes in the database for a given server id. This function would insert the values of the attributes. So even if any of them already exist, it
     * would override those attributes
     *
     * @param attributes    - attributes holding list of LdapAttr objects with their values. The list may have one or many LdapAttr objects
     * @param serverId      The directory server id
     * @throws CommonDataStoreException on error
     */
    @Override
    public void setAttributeMappings(List<LdapAttribute> attributes, String serverId) throws CommonDataStoreException {

        // One timestamp is taken before the loop, so all rows written by a single call carry the
        // same modified_timestamp.
        Long modifiedTimestamp = System.currentTimeMillis();

        // Each attribute is a separate insert. If one throws, the rows already written remain, and
        // the cache clear at the end is skipped.
        for (LdapAttribute attr : attributes) {
            executeBase(insertAttrMappings, serverId, attr.getAttrLabel(), attr.getAttrValue(), attr.isSearchable(), modifiedTimestamp);

            LOGGER.logBuilderFinest("Inserted LDAP ATTRIBUTE ", attr.toString());
        }
        clearAttributeMappingsCache();
    }

    @Override
    public void updateAttribute(String serverId, List<LdapAttribute> attributes) throws CommonDataStoreException {

        // Removes the rows for the listed labels first, then writes them again with a new
        // timestamp; both calls also clear the cache.
        deleteAttribute(serverId, attributes);
        setAttributeMappings(attributes, serverId);
        clearAttributeMappingsCache();
    }

    @Override
    public void deleteAttribute(String serverId, List<LdapAttribute> attributes) throws CommonDataStoreException {

        // Only the label of each attribute is used; its value and searchable flag do not affect
        // which row is deleted.
        for (LdapAttribute attr : attributes) {
            executeBase(deleteAttributes, serverId, attr.getAttrLabel());
            LOGGER.logBuilderFinest("Removed ", attr.toString());
        }
        clearAttributeMappingsCache();
    }

    @Override
    public LdapAttribute getAttribute(String serverId, String attrLabelKey) throws CommonDataStoreException {
        Row row = executeBase(getAttrMappingValue, serverId, attrLabelKey).one();
        return getLdapAttributeFromRow(row);
    }

    @Override
    public void deleteAllAttributes(String serverId) throws CommonDataStoreException {

        // Removes the whole server_id partition, so a later getAttributeMappingsModifiedTimestamp
        // for that server finds no row.
        executeBase(deleteAllAttrMappings, serverId);
        clearAttributeMappingsCache();
        LOGGER.logBuilderFinest("Deleted All Attribute Mappings for Server Id - ", serverId);
    }

    @Override
    public Set<String> getDefaultAttrsSet(String serverId) throws CommonDataStoreException {
        // The server id is used as the dirType half of the config key.
        String defaultAttrString = getDataFromAttributeCfg(DEFAULT_ATTR_LIST_KEY, serverId);

        Set<String> defaultAttrSet = null;

        if (defaultAttrString != null) {
            defaultAttrSet = new HashSet<>();
            // StringTokenizer skips empty tokens and does not trim: "mail,,sn" gives {mail, sn},
            // while "mail, sn" gives {"mail", " sn"}. A missing row yields "", which gives an
            // empty set.
            StringTokenizer tokenizer = new StringTokenizer(defaultAttrString, ",");
            while (tokenizer.hasMoreTokens()) {
                defaultAttrSet.add(tokenizer.nextToken());
            }
        }
        return defaultAttrSet;
    }

    @Override
    public synchronized String getSelectedDirectory() throws CommonDataStoreException {

        // Once loaded, even "" (no selection row) stays cached, so the datastore is not read again
        // until setSelectedDirectory or setAttributeMappingsConfig changes the field.
        if (selectedDirType == null) {
            selectedDirType = getDataFromAttributeCfg(SELECTED_DIRECTORY, DEFAULT);
            LOGGER.logBuilderFinest("Loaded directory type ", selectedDirType, " from datastore.");
        } else {
            LOGGER.logBuilderFinest("Returning existing directory type ", selectedDirType);
        }

        return selectedDirType;
    }

    private String getDataFromAttributeCfg(String key, String directoryType) throws CommonDataStoreException {
        Row row = executeBase(getAttributeCfgData, key, directoryType).one();
        // A missing row maps to "" rather than null, which callers treat as "nothing selected".
        return row != null ? getStringColumnValue(row, VALUE, "") : "";
    }

    @Override
    public synchronized void setSelectedDirectory(String dirType) throws CommonDataStoreException {
        // The cache is set straight to the written value. setAttributeMappingsConfig instead
        // clears it, so the next read goes back to the datastore. Either way the cached mappings,
        // which follow the selected type in OTT deployments, are dropped.
        executeBase(insertAttrMappingValue, dirType);
        selectedDirType = dirType;
        clearAttributeMappingsCache();
        LOGGER.logBuilderInfo("Setting directory type to ", dirType);
    }

    @Override
    public List<LdapAttribute> getAttributeMappingsForDirectory(String serverId) throws CommonDataStoreException {
        // Reads the whole partition on every call without caching and returns a mutable list that
        // callers may extend.
        Iterator<Row> rows = executeBase(
                QueryBuilder.select().from("CAS_Common_Data", LDAP_ATTR_MAPPINGS_COLUMN_FAMILY)
                        .where(QueryBuilder.eq(DIRECTORY_ID, serverId))).iterator();

        List<LdapAttribute> attributeList = new ArrayList<>();

        while (rows.hasNext()) {

            LdapAttribute ldapAttr = getLdapAttributeFromRow(rows.next());

            if (ldapAttr != null) {
                attributeList.add(ldapAttr);
            }
        }

        return attributeList;
    }

    /**
     * Resets only the instance's mapping list; the static selected directory type is left as it
     * is.
     */
    private synchronized void clearAttributeMappingsCache() {
        attributeMappings = null;
    }

    /**
     * Create the steps to initialize the "attribute_mappings_config" and "ldap_attributes" tables.
     *
     * @param sessionFactory        a {@link com.jaltatia.cas.stores.cassandra.SessionFactory}
     * @param startingVersion       a {@link java.lang.String}
     * @param resultingVersion      a {@link java.lang.String}
     *
     * @return a {@link Collection} of all the upgrade steps to be performed
     */
    public static Collection<UpgradeStep> createInitialTableUpgradeSteps(SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
        // @formatter:off
        List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();

        // The three steps chain through intermediate versions: with startingVersion "5.0" they run
        // 5.0 to 5.0_a, 5.0_a to 5.0_b, then 5.0_b to resultingVersion, so the index is created
        // only after its table exists.
        upgradeSteps.add(new AddTableUpgradeStep(sessionFactory, startingVersion, startingVersion + "_a",
                "CAS_Common_Data", ATTR_MAPPINGS_CFG_COLUMN_FAMILY, Arrays.asList(
                new ColumnDefinition(KEY, DataType.text()),
                new ColumnDefinition(DIR_TYPE, DataType.text()),
                new ColumnDefinition(VALUE, DataType.text())),
                Arrays.asList("key", "dirType")));

        // server_id is the partition key and attr_label the clustering column; the
        // modified_timestamp column is added later by addLdapAttributeMappingsColumnUpgradeStep.
        upgradeSteps.add(new AddTableUpgradeStep(sessionFactory, startingVersion+"_a", startingVersion + "_b",
                "CAS_Common_Data", LDAP_ATTR_MAPPINGS_COLUMN_FAMILY, Arrays.asList(
                        new ColumnDefinition(DIRECTORY_ID, DataType.text()),
                        new ColumnDefinition(ATTR_LBL, DataType.text()),
                        new ColumnDefinition(ATTR_VAL, DataType.text()),
                        new ColumnDefinition(IS_SEARCHABLE, DataType.cboolean())),Arrays.asList(DIRECTORY_ID, ATTR_LBL)));

        // Index on "is_searchable" so searchable attributes can be queried per server.
        upgradeSteps.add(new AddIndexUpgradeStep(sessionFactory, startingVersion + "_b", resultingVersion,
                "CAS_Common_Data", LDAP_ATTR_MAPPINGS_COLUMN_FAMILY, IS_SEARCHABLE));

        return upgradeSteps;
        // @formatter:on

    }

    /**
     * Adds the bigint modified_timestamp column that setAttributeMappings writes and
     * getAttributeMappingsModifiedTimestamp reads.
     */
    public static Collection<UpgradeStep> addLdapAttributeMappingsColumnUpgradeStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion) {

        // @formatter:off
        List<UpgradeStep> upgradeStep = new LinkedList<UpgradeStep>();
        upgradeStep.add(new AddColumnUpgradeStep(sessionFactory, startingVersion,
                resultingVersion, "CAS_Common_Data", LDAP_ATTR_MAPPINGS_COLUMN_FAMILY, new ColumnDefinition(MODIFIED_TIMESTAMP, DataType.bigint())));

        return upgradeStep; // @formatter:on

    }

    @Override
    public Long getAttributeMappingsModifiedTimestamp(String serverId) throws CommonDataStoreException {

        // Takes only the first row Cassandra returns for the partition. Rows written in one
        // setAttributeMappings call share a timestamp, but rows from different calls can differ,
        // so this is the value of the first row in attr_label order.
        Row row = executeBase(QueryBuilder.select().column(MODIFIED_TIMESTAMP).from("CAS_Common_Data", LDAP_ATTR_MAPPINGS_COLUMN_FAMILY)
                .where(QueryBuilder.eq(DIRECTORY_ID, serverId)))
                .one();

        return getLongColumnValue(row, MODIFIED_TIMESTAMP);
    }

    /**
     * Public entry point that drops the cached merged list, so the next getAttributeMappings call
     * reloads it.
     */
    @Override
    public void clearAttributeMappings() {
        clearAttributeMappingsCache();
    }

    /**
     * Retrieves the authenticating directory server id.
     *
     * @return server id of the first authenticating directory configuration
     * @throws CommonDataStoreException in any case of failure.
     */
    @Override
    public String getAuthDirectoryServerId() throws CommonDataStoreException {
        List<ServerConfigParams> serverConfigParams = configurationStore.getAuthServerConfiguration();
        if (serverConfigParams.isEmpty()) {
            throw new CommonDataStoreException("No authenticating directory configuration found");
        }
        // When several authenticating directories are configured, only the first in the returned
        // list is used.
        String serverId = serverConfigParams.get(0).getServerId();
        LOGGER.logBuilderFine("Authorized ServerId : ", serverId);
        return serverId;

    }

    /**
     * Retrieves the set of attribute mapping values for a directory.
     *
     * @param dirId  Id of the directory for which attribute mapping values needs to be fetched.
     * @return set of attribute mappings.
     * @throws CommonDataStoreException in any case of failure.
     */
    @Override
    public Set<String> getAttrValuesForDir(String dirId) throws CommonDataStoreException {

        final List<LdapAttribute> attrMappings = getAttributeMappingsForDirectory(dirId);
        LOGGER.logBuilderFine("Attribute mapping for directory ", dirId, ": ", attrMappings);

        // An empty mapping list returns an immutable empty set, while the non-empty path below
        // returns a mutable HashSet.
        if (attrMappings.isEmpty()) {
            return Collections.emptySet();
        }
        // Create the ATTR map.
        Set<String> attrValues = new HashSet<>(attrMappings.size());
        for (LdapAttribute ldapAttribute : attrMappings) {
            String value = ldapAttribute.getAttrValue();
            // Null or empty values are dropped, and duplicates collapse: two labels both mapped to
            // "mail" give one entry.
            if (!CommonUtils.isStringNullOrEmpty(value)) {
                attrValues.add(value);
            }
        }
        return attrValues;

    }

    /**
     * Retrieves a map with directory ID as key and an array containing attribute mapping values as value.
     *
     * @param dirId  Id of the directory for which attribute mapping values needs to be fetched.
     * @return Map containing directory id and attribute values mapping.
     * @throws CommonDataStoreException in any case of failure.
     */
    @Override
    public Map<String, String[]> getResultAttributesForDir(final String dirId) throws CommonDataStoreException {
        Map<String, String[]> resultAttributeMap = new HashMap<>();

        final Set<String> attrValuesForDir = getAttrValuesForDir(dirId);
        LOGGER.logBuilderFinest("putting attributes for directoryId: ", dirId, " in the attribute map: Attributes: ", attrValuesForDir);

        // The map always holds exactly one key, dirId. The array order follows HashSet iteration,
        // so it is not stable between calls.
        resultAttributeMap.put(dirId, attrValuesForDir.toArray(new String[attrValuesForDir.size()]));

        return resultAttributeMap;
    }


    /**
     * Retrieves a map of attribute mappings for the server
     *
     * @param dirId  Id of the directory for which attribute mapping needs to be fetched.
     * @return map of attribute labels to attribute values.
     * @throws CommonDataStoreException in any case of failure.
     */
    @Override
    public Map<String, String> getAttributeMapStringsForDir(String dirId) throws CommonDataStoreException {

        final List<LdapAttribute> attrMappings = getAttributeMappingsForDirectory(dirId);
        Map<String, String> attrMap = new HashMap<>();
        // attr_label is part of the primary key, so labels are unique within a partition and no
        // entry overwrites another.
        for (LdapAttribute ldapAttribute : attrMappings) {
            LOGGER.logBuilderFinest("Adding ldap attribute ", ldapAttribute.getAttrLabel(), " value ", ldapAttribute.getAttrValue());
            attrMap.put(ldapAttribute.getAttrLabel(), ldapAttribute.getAttrValue());
        }

        return attrMap;
    }

    /**
     * Writes an empty attr_value for the NOVELL partition's EmailAddress-1 row.
     * getLdapAttributeFromRow still returns that row, but getAttrValuesForDir drops its value.
     */
    public static Iterable<UpgradeStep> updateNovellDefaultAttributeMapping(SessionFactory casSessionFactory, String startingVersion, String resultingVersion) {
        Map<String, String> novellMap = new HashMap<>();
        novellMap.put(DIRECTORY_ID, DirectoryTypesEnum.NOVELL.toString());
        novellMap.put(ATTR_LBL, "EmailAddress-1");
        return Collections.singletonList(new InsertValueUpgradeStep(casSessionFactory, startingVersion, resultingVersion, "CAS_Common_Data", LDAP_ATTR_MAPPINGS_COLUMN_FAMILY, novellMap,
                ATTR_VAL, ""));
    }

    /**
     * Adds the LDAP attribute mapping for City to Oracle Directory Server.
     */
    public static Iterable<UpgradeStep> updateOracleDirectoryAttributeMappingForCity(SessionFactory casSessionFactory, String startingVersion, String resultingVersion) {
        // The map supplies the primary key (server_id, attr_label) of the row that the step
        // writes; ATTR_VAL names the column to set.
        Map<String, String> map = new HashMap<>();
        map.put(DIRECTORY_ID, DirectoryTypesEnum.ORACLEDIRECTORYSERVER.toString());
        map.put(ATTR_LBL, "City");
        return Collections.singletonList(new InsertValueUpgradeStep(casSessionFactory, startingVersion, resultingVersion, "CAS_Common_Data", LDAP_ATTR_MAPPINGS_COLUMN_FAMILY, map, ATTR_VAL,
                "l"));
    }

    /**
     * Adds the LDAP attribute mapping for Department to Oracle Directory Server.
     */
    public static Iterable<UpgradeStep> updateOracleDirectoryAttributeMappingForDepartment(SessionFactory casSessionFactory, String startingVersion, String resultingVersion) {
        Map<String, String> map = new HashMap<>();
        map.put(DIRECTORY_ID, DirectoryTypesEnum.ORACLEDIRECTORYSERVER.toString());
        map.put(ATTR_LBL, "Department");
        return Collections.singletonList(new InsertValueUpgradeStep(casSessionFactory, startingVersion, resultingVersion, "CAS_Common_Data", LDAP_ATTR_MAPPINGS_COLUMN_FAMILY, map, ATTR_VAL,
                "departmentNumber"));
    }

    /**
     * Updates the default attribute list of Oracle Directory Server to include the attribute mappings for City and Department.
     */
    public static Iterable<UpgradeStep> updateOracleDirectoryAttributeMappingConfigForCityAndDepartment(SessionFactory casSessionFactory, String startingVersion, String resultingVersion) {
        // Replaces the whole DEFAULT_ATTRIBUTES_LIST value for the Oracle Directory Server type;
        // it does not append to the existing list.
        Map<String, String> map = new HashMap<>();
        map.put(KEY, DEFAULT_ATTR_LIST_KEY);
        map.put(DIR_TYPE, DirectoryTypesEnum.ORACLEDIRECTORYSERVER.toString());
        return Collections.singletonList(new InsertValueUpgradeStep(casSessionFactory, startingVersion, resultingVersion, "CAS_Common_Data", ATTR_MAPPINGS_CFG_COLUMN_FAMILY, map, VALUE,
                UPDATED_DEFAULT_ATTR_LIST_ORACLE_DIR_SERVER));
    }

    /**
     * Inserts default values for the attribute mappings.
     */
    public static Iterable<UpgradeStep> insertDefaultValuesForAttributeMappings(SessionFactory casSessionFactory, String startingVersion, String resultingVersion) {
        // Wrapped in a mutable list, unlike the singleton lists returned by the sibling methods.
        List<UpgradeStep> upgradeSteps = new ArrayList<UpgradeStep>();

        upgradeSteps.add(new LdapAttributeMappingsInitialValueUpgradeStep(casSessionFactory, startingVersion, resultingVersion));

        return upgradeSteps;
    }

    public static Iterable<UpgradeStep> insertAD2016DefaultValuesForAttributeMappings(SessionFactory casSessionFactory, String startingVersion, String resultingVersion) {
        return Collections.singletonList(new AD2016AttributeMappingInitialValueUpgradeStep(casSessionFactory, startingVersion, resultingVersion));
    }

    public static Iterable<UpgradeStep> insertAD2019DefaultValuesForAttributeMappings(SessionFactory casSessionFactory, String startingVersion, String resultingVersion) {
        return Collections.singletonList(new AD2019AttributeMappingInitialValueUpgradeStep(casSessionFactory, startingVersion, resultingVersion));
    }

    public static Iterable<UpgradeStep> insertAzureADDefaultValuesForAttributeMappings(SessionFactory casSessionFactory, String startingVersion, String resultingVersion) {
        return Collections.singletonList(new AzureADAttributeMappingInitialValueUpgradeStep(casSessionFactory, startingVersion, resultingVersion));
    }

    @Override
    public void setAttributeMappingsConfig(String serverType) throws CommonDataStoreException {
        LOGGER.logBuilderFinest("ServerType::", serverType);
        // These columns and values target the same SELECTED_DIRECTORY/DEFAULT row that
        // setSelectedDirectory writes, but through a statement built per call.
        String[] col = {KEY, DIR_TYPE, VALUE};
        String[] val = {LdapAttributeMappingsDataStoreImpl.SELECTED_DIRECTORY, LdapAttributeMappingsDataStoreImpl.DEFAULT, serverType};

        executeBase(QueryBuilder.insertInto("CAS_Common_Data", ATTR_MAPPINGS_CFG_COLUMN_FAMILY).values(col, val));

        // The static cache is cleared instead of set, so the next getSelectedDirectory call reads
        // back the value just written.
        resetSelectedDir();
        clearAttributeMappingsCache();
    }

    /**
     * Synchronized on the instance like getSelectedDirectory; the field it clears is static.
     */
    private synchronized void resetSelectedDir() {
        selectedDirType = null;
    }
}
