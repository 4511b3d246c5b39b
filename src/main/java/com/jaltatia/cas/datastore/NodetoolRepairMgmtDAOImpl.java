package com.jaltatia.cas.datastore;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddColumnUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Supports nodetool_repair_mgmt table CRUD operations .
 *
 */
public class NodetoolRepairMgmtDAOImpl extends AbstractCassandraDataStoreBase {
    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerManager
        .getLogger(NodetoolRepairMgmtDAOImpl.class.getName());

    // Keyspace constants
    public static final String KEY_SPACE = "CAS_Common_Data";

    /**
     * Upper bound for failed_retry_count. Once the stored count is above this value, the next
     * increment wraps it back to 0.
     */
    private static final int THRESHOLD_RETRY_COUNT = 10000;

    // Table Column Names Constants
    public static final String NODE_IP_COL = "node_ip";
    public static final String STATUS_COL = "status";
    public static final String LAST_COMPLETED_TIMESTAMP_COL = "last_completed_timestamp";
    public static final String FAILURE_REASON_COL = "failure_reason";
    public static final String TIME_TAKEN_COL = "time_taken_to_run";
    public static final String FAILED_RETRY_COUNT_COL = "failed_retry_count";

    // Prepared statements
    private CassandraPreparedStatement getAllNodes;
    private CassandraPreparedStatement getStatus;
    private CassandraPreparedStatement addNode;
    private CassandraPreparedStatement deleteNode;
    private CassandraPreparedStatement updateStatus;
    private CassandraPreparedStatement updateStatusToDefault;
    private CassandraPreparedStatement updateTimestamp;
    private CassandraPreparedStatement updateError;
    private CassandraPreparedStatement updateTimeTaken;
    private CassandraPreparedStatement updateRetryCount;
    private CassandraPreparedStatement getRetryCount;

    // The table name
    public static final String NODETOOL_REPAIR_MGMT = "nodetool_repair_mgmt";

    /**
     * Initialize prepared statements using the specified SessionFactory
     *
     * @param sessionFactory The session to use to generate prepared statements.
     */
    private void initPreparedStatements(SessionFactory sessionFactory) {

        // No key filter, so this reads the node_ip and status of every row in the table.
        getAllNodes = new CassandraPreparedStatement(sessionFactory,
            QueryBuilder.select(NODE_IP_COL,STATUS_COL)
                .from(KEY_SPACE, NODETOOL_REPAIR_MGMT));

        getStatus = new CassandraPreparedStatement(sessionFactory,
            QueryBuilder.select(STATUS_COL).from(KEY_SPACE, NODETOOL_REPAIR_MGMT)
                .where(QueryBuilder.eq(NODE_IP_COL, QueryBuilder.bindMarker())));


        // A new row always starts as NOT_COMPLETED with retry count 0 and no timestamp, failure
        // reason or duration. Because node_ip is the key, adding an existing node overwrites that
        // row and resets all of these fields.
        addNode = new CassandraPreparedStatement(sessionFactory,
            QueryBuilder.insertInto(KEY_SPACE, NODETOOL_REPAIR_MGMT)
                .value(NODE_IP_COL, QueryBuilder.bindMarker())
                .value(STATUS_COL, NodetoolRepairMgmtStatus.NOT_COMPLETED.name())
                .value(LAST_COMPLETED_TIMESTAMP_COL,null)
                .value(FAILURE_REASON_COL,null)
                .value(TIME_TAKEN_COL,null)
                .value(FAILED_RETRY_COUNT_COL, 0));

        updateStatus = new CassandraPreparedStatement(sessionFactory,
            QueryBuilder.update(KEY_SPACE, NODETOOL_REPAIR_MGMT)
                .with(QueryBuilder.set(STATUS_COL,QueryBuilder.bindMarker()))
                .where (QueryBuilder.eq(NODE_IP_COL, QueryBuilder.bindMarker())));

        deleteNode = new CassandraPreparedStatement(sessionFactory,
            QueryBuilder.delete().from(KEY_SPACE, NODETOOL_REPAIR_MGMT)
                .where(QueryBuilder.eq(NODE_IP_COL, QueryBuilder.bindMarker())));

        // Binds a whole list of node IPs to one IN clause, so a single statement resets every
        // listed node.
        updateStatusToDefault = new CassandraPreparedStatement(sessionFactory,
            QueryBuilder.update(KEY_SPACE, NODETOOL_REPAIR_MGMT)
                .with(QueryBuilder.set(STATUS_COL, NodetoolRepairMgmtStatus.NOT_COMPLETED.name()))
                .where (QueryBuilder.in(NODE_IP_COL, QueryBuilder.bindMarker())));

        updateTimestamp = new CassandraPreparedStatement(sessionFactory,
            QueryBuilder.update(KEY_SPACE, NODETOOL_REPAIR_MGMT)
                .with(QueryBuilder.set(LAST_COMPLETED_TIMESTAMP_COL,QueryBuilder.bindMarker()))
                .where (QueryBuilder.eq(NODE_IP_COL, QueryBuilder.bindMarker())));

        updateError = new CassandraPreparedStatement(sessionFactory,
            QueryBuilder.update(KEY_SPACE, NODETOOL_REPAIR_MGMT)
                .with(QueryBuilder.set(FAILURE_REASON_COL,QueryBuilder.bindMarker()))
                .where (QueryBuilder.eq(NODE_IP_COL, QueryBuilder.bindMarker())));

        updateTimeTaken = new CassandraPreparedStatement(sessionFactory,
            QueryBuilder.update(KEY_SPACE, NODETOOL_REPAIR_MGMT)
                .with(QueryBuilder.set(TIME_TAKEN_COL,QueryBuilder.bindMarker()))
                .where (QueryBuilder.eq(NODE_IP_COL, QueryBuilder.bindMarker())));

        updateRetryCount = new CassandraPreparedStatement(sessionFactory,
            QueryBuilder.update(KEY_SPACE, NODETOOL_REPAIR_MGMT)
                .with(QueryBuilder.set(FAILED_RETRY_COUNT_COL,QueryBuilder.bindMarker()))
                .where (QueryBuilder.eq(NODE_IP_COL, QueryBuilder.bindMarker())));

        getRetryCount = new CassandraPreparedStatement(sessionFactory,
            QueryBuilder.select(FAILED_RETRY_COUNT_COL).from(KEY_SPACE, NODETOOL_REPAIR_MGMT)
                .where(QueryBuilder.eq(NODE_IP_COL, QueryBuilder.bindMarker())));
    }

    /**
     * Instantiates a new nodetool repair mgmt DAO impl object using the default
     * session factory.
     */
    public NodetoolRepairMgmtDAOImpl() {
        // The base class and the prepared statements each get their own SessionFactory instance
        // here.
        super(new SessionFactory());
        initPreparedStatements(new SessionFactory());
    }

    /**
     * Instantiates a new nodetool repair mgmt DAO impl object with the specified session
     *
     * @param sessionFactory the session
     */
    public NodetoolRepairMgmtDAOImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
        initPreparedStatements(sessionFactory);
    }

    /**
     * Creates the initial upgrade step for the nodetool_repair_mgmt table set
     *
     * @param sessionFactory the session factory
     * @param startingVersion the starting version string
     * @param resultingVersion the resulting version string
     * @return an iterable collection of upgrade steps. This collection must have
     *         at least on element, plus the elements must be ordered, to ensure
     *         the first step in the collection is first.
     */
    public static Iterable<UpgradeStep> createInitialUpgradeStep(
            SessionFactory sessionFactory, String startingVersion,
            String resultingVersion) {

        // Creates the table with only node_ip, status and last_completed_timestamp, keyed on
        // node_ip. The other three columns are added later by addColumns.
        List<UpgradeStep> stepList = new ArrayList<UpgradeStep>();
        stepList.add(new AddTableUpgradeStep(sessionFactory, startingVersion,
            resultingVersion, NodetoolRepairMgmtDAOImpl.KEY_SPACE,
            NODETOOL_REPAIR_MGMT,
                Arrays.asList(
                    new ColumnDefinition(NODE_IP_COL, DataType.text()),
                    new ColumnDefinition(STATUS_COL, DataType.text()),
                    new ColumnDefinition(LAST_COMPLETED_TIMESTAMP_COL, DataType.bigint())),
                    Arrays.asList(NODE_IP_COL)));

        return stepList;
    }

    /**
     * Creates the upgrade steps for the columns in the
     * nodetool_repair_mgmt table
     *
     * @param sessionFactory the session factory
     * @param startingVersion the starting version string
     * @param resultingVersion the resulting version string
     * @return an iterable collection of upgrade steps. This collection must have
     *         at least on element, plus the elements must be ordered, to ensure
     *         the first step in the collection is first.
     */
    public static Iterable<UpgradeStep> addColumns(SessionFactory sessionFactory,
            String startingVersion, String resultingVersion) {
        // The three column additions are chained through the intermediate versions
        // resultingVersion_a and resultingVersion_b. Each step starts at the version the previous
        // one ends at, so the list order must be kept. For example, "X" -> "Y_a" -> "Y_b" -> "Y".
        List<UpgradeStep> stepList = new ArrayList<UpgradeStep>();

        stepList.add(new AddColumnUpgradeStep(sessionFactory, startingVersion,
            resultingVersion + "_a", NodetoolRepairMgmtDAOImpl.KEY_SPACE,
            NODETOOL_REPAIR_MGMT, new ColumnDefinition(FAILURE_REASON_COL,
            DataType.text())));

        stepList.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_a",
            resultingVersion + "_b", NodetoolRepairMgmtDAOImpl.KEY_SPACE,
            NODETOOL_REPAIR_MGMT, new ColumnDefinition(TIME_TAKEN_COL,
            DataType.bigint())));

          stepList.add(new AddColumnUpgradeStep(sessionFactory, resultingVersion + "_b",
            resultingVersion, NodetoolRepairMgmtDAOImpl.KEY_SPACE,
            NODETOOL_REPAIR_MGMT, new ColumnDefinition(FAILED_RETRY_COUNT_COL,
            DataType.cint())));

        return stepList;
    }

    /**
     * Returns All Nodes and their status in nodetool_repair_mgmt table, given an empty
     * table map is returned
     *
     * @return Map<String, String> representing nodes and their statuses
     * @throws CommonDataStoreException on database query error
     */
    public Map<String, String> getAllNodesInTable() throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Get all the nodes in the table");
        // Keyed by node_ip, the table's primary key, so each node appears once. An empty table
        // gives an empty map.
        Map<String, String> retVal = new HashMap<String, String>();

        try {
            ResultSet result = executeBase(getAllNodes);

            if (result != null) {
                Iterator<Row> rs = result.iterator();
                while(rs.hasNext()) {
                    Row row = rs.next();
                    retVal.put(row.getString(NODE_IP_COL), row.getString(STATUS_COL));
                }
            }

        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to get the list of all nodes : ", e);
            throw e;
        }

        return retVal;
    }

    /**
     * Returns the status of node in nodetool_repair_mgmt table
     *
     * @param nodeIp value to search for
     * @return String returning the status of the node
     * @throws CommonDataStoreException on database query error
     */
    public String getStatusofNode(String nodeIp) throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Get the status of the node : ", nodeIp);

        try {
            // Returns null, not a status, when the node has no row.
            Row row = executeBase(getStatus, nodeIp).one();
            if (row == null) {
                return null;
            }
            return row.getString(STATUS_COL);

        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to get status of the node : ", nodeIp, e);
            throw e;
        }

    }

    /**
     * Adds new entry for the node in nodetool_repair_mgmt table with default status
     *
     * @param nodeIp value to add
     * @throws CommonDataStoreException on database query error
     */
    public void addEntry(String nodeIp) throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Add this node in the table : ", nodeIp);

        try {
            executeBase(addNode, nodeIp);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to add node : ", nodeIp, e);
            throw e;
        }
    }

    /**
     * Updates the status of the nodes in nodetool_repair_mgmt table
     *
     * @param nodeIp and status to update
     * @throws CommonDataStoreException on database query error
     */
    public void updateStatusOfNode(String nodeIp, String status) throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Update the status of the node : ", nodeIp, " to ",status);

        try {
            executeBase(updateStatus, status, nodeIp);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to update status of the node : " + nodeIp, e);
            throw e;
        }
    }

    /**
     * Deletes node in nodetool_repair_mgmt table
     *
     * @param nodeIp value to delete
     * @throws CommonDataStoreException on database query error
     */
    public void deleteEntry(String nodeIp) throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Delete this node from the table : ", nodeIp);

        try {
            executeBase(deleteNode, nodeIp);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to delete node " + nodeIp, e);
            throw e;
        }
    }

    /**
     * Reset status of all nodes in nodetool_repair_mgmt table to default status, given
     * table is not empty
     *
     * @throws CommonDataStoreException on database query error
     */
    public void updateAllNodeStatusToDefault() throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Updating status of all nodes to deafult status ");

        try {
            List<String> nodeIps = new ArrayList<String>();
            // The IP list is read first and then bound to the IN update. A node added between
            // these two calls is not reset.
            Map<String, String> nodes = getAllNodesInTable();
            nodeIps.addAll(nodes.keySet());
            executeBase(updateStatusToDefault, nodeIps);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to update the status ", e);
            throw e;
        }
    }

    /**
     * Updates the timestamp of the nodes in nodetool_repair_mgmt table
     *
     * @param nodeIp nodeIp value to update
     * @throws CommonDataStoreException on database query error
     */
    public void updateTimestampOfNode(String nodeIp) throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Update the timestamp of the node : ", nodeIp);

        try {
            // Stored as wall-clock epoch milliseconds in the bigint column.
            long currentTimestamp = System.currentTimeMillis();
            executeBase(updateTimestamp, currentTimestamp, nodeIp);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to update status of the node : ", nodeIp, e);
            throw e;
        }
    }

    /**
     * Updates the Error string for particular node
     *
     * @param nodeIp and error to update
     * @throws CommonDataStoreException on database query error
     */
    public void updateErrorOfNode(String nodeIp, String error) throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Update the Error of the node : ", nodeIp);

        try {
            executeBase(updateError, error, nodeIp);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to update error of the node : ", nodeIp, e);
            throw e;
        }
    }

    /**
     * Clears the Error string for particular node
     *
     * @param nodeIp value to update
     * @throws CommonDataStoreException on database query error
     */
    public void updateErrorOfNodeToNull(String nodeIp) throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Update the Error of the node : ", nodeIp);

        try {
            // Binds null so failure_reason is cleared while the rest of the row is left unchanged.
            executeBase(updateError, null, nodeIp);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to update error of the node : ", nodeIp, e);
            throw e;
        }
    }

    /**
     * Updates the time taken to run for particular node
     *
     * @param nodeIp and time to update
     * @throws CommonDataStoreException on database query error
     */
    public void updateTimeTakenOfNode(String nodeIp, long time) throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Update the time taken to run of the node : ", nodeIp);

        try {
            executeBase(updateTimeTaken, time, nodeIp);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to update time taken to run of the node : ", nodeIp, e);
            throw e;
        }
    }

    /**
     * Returns the Retry count of node in nodetool_repair_mgmt table
     *
     * @param nodeIp value to search for
     * @return the retry count of the node, 0 if the node is not found
     * @throws CommonDataStoreException on database query error
     */
    public int getRetryCountofNode(String nodeIp) throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Get the Retry count of the node : ", nodeIp);

        try {
            // A missing row gives 0. The driver's getInt also returns 0 when the column holds
            // null, as in rows created before this column existed.
            Row row = executeBase(getRetryCount, nodeIp).one();
            if (row == null) {
                return 0;
            }
            return row.getInt(FAILED_RETRY_COUNT_COL);

        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to get retry count of the node : ", nodeIp, e);
            throw e;
        }
    }

    /**
     * Increments the Retry count of the node in nodetool_repair_mgmt table,
     * starting again from 0 once the threshold is exceeded
     *
     * @param nodeIp value to update
     * @throws CommonDataStoreException on database query error
     */
    public void updateRetryCountOfNode(String nodeIp)
            throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Update the Retry Count of the node : ", nodeIp);
        // This is a read followed by a separate write, so two concurrent callers can both read the
        // same count and store the same incremented value.
        int count = getRetryCountofNode(nodeIp);

        // The count is compared after reading, so it can reach 10001 before wrapping. For example,
        // 10000 becomes 10001, and 10001 becomes -1 + 1 = 0.
        if (count > THRESHOLD_RETRY_COUNT) {
            count = -1;
        }

        try {
            executeBase(updateRetryCount, count + 1, nodeIp);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to update error of the node : ", nodeIp, e);
            throw e;
        }
    }

    /**
     * Resets the Retry count of the node in nodetool_repair_mgmt table to zero
     *
     * @param nodeIp value to update
     * @throws CommonDataStoreException on database query error
     */
    public void updateRetryCountOfNodeToZero(String nodeIp)
            throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Update the Retry Count of the node : ", nodeIp);
        try {
            // Sets the count to 0 directly, without reading the current value first.
            executeBase(updateRetryCount, 0, nodeIp);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to update error of the node : ", nodeIp, e);
            throw e;
        }
    }
}
