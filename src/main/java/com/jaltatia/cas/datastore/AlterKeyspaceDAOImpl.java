package com.jaltatia.cas.datastore;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.DataCenter;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.SimpleStatement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DAO that alters the replication settings of all keyspaces other than
 * system, system_schema and system_auth.
 *
 * updateKeyspaces()
 * Reads all keyspace names from system_schema.keyspaces and, for every keyspace not in
 * KEYSPACES_LIST, sets the replication to 'NetworkTopologyStrategy' with the data centers
 * derived from system.local and system.peers.
 *
 * revertKeyspaces()
 * Sets the replication of the same keyspaces back to
 * 'class': 'SimpleStrategy','replication_factor': '3'.
 */
public class AlterKeyspaceDAOImpl extends AbstractCassandraDataStoreBase {
    private static final Logger LOGGER = LoggerManager.getLogger(AlterKeyspaceDAOImpl.class.getName());
    private static final String SYSTEM_SCHEMA_KEYSPACE = "system_schema";
    private static final String SYSTEM_KEYSPACE = "system";
    private static final String KEYSPACES_TABLE = "keyspaces";
    private static final String LOCAL_TABLE = "local";
    private static final String PEERS_TABLE = "peers";
    private static final String KEYSPACES_NAME_COL = "keyspace_name";
    private static final String DATACENTER_COL = "data_center";
    /**
     * Static and shared by all instances; every constructor appends the three names again.
     * Duplicates do not change the contains() result.
     */
    private static List<String> KEYSPACES_LIST = new ArrayList<String>();
    private static final String SYSTEM_AUTH = "system_auth";
    private static final String SYSTEM = "system";

    private SimpleStatement getAllKeyspaces;
    private SimpleStatement getLocal;
    private SimpleStatement getPeers;
    private SimpleStatement updateKeyspaces;
    private SimpleStatement getAllKeyspacesTopology;
    /**
     * Empty until updateKeyspaces runs. It is spliced in after the 'class' entry, so it must be a
     * bare option list such as "'dc1': '3'", giving {'class': 'NetworkTopologyStrategy','dc1':
     * '3'}.
     */
    private String dataCenter = "";
    private DataCenter util;

    /**
     * Builds the fixed read queries once. The ALTER statements are built per keyspace later
     * because CQL cannot bind a keyspace name as a parameter.
     */
    private void initPreparedStatements(SessionFactory sessionFactory) {
        // getAllKeyspaces
        final String getAll = "SELECT " + KEYSPACES_NAME_COL + " FROM " + SYSTEM_SCHEMA_KEYSPACE + "." + KEYSPACES_TABLE;
        getAllKeyspaces = new SimpleStatement(getAll);
        // getLocal
        final String getLocalDetails = "SELECT " + DATACENTER_COL + " FROM " + SYSTEM_KEYSPACE + "." + LOCAL_TABLE;
        getLocal = new SimpleStatement(getLocalDetails);
        // getPeers
        final String getPeerDCDetails = "SELECT " + DATACENTER_COL + " FROM " + SYSTEM_KEYSPACE + "." + PEERS_TABLE;
        getPeers = new SimpleStatement(getPeerDCDetails);
        final String getAllKeyspacesTopologyInfo = "SELECT * FROM " + SYSTEM_SCHEMA_KEYSPACE + "." + KEYSPACES_TABLE;
        getAllKeyspacesTopology = new SimpleStatement(getAllKeyspacesTopologyInfo);
    }

    public AlterKeyspaceDAOImpl() {
        super(new SessionFactory());
        initPreparedStatements(new SessionFactory());
        KEYSPACES_LIST.add(SYSTEM_AUTH);
        KEYSPACES_LIST.add(SYSTEM_SCHEMA_KEYSPACE);
        KEYSPACES_LIST.add(SYSTEM);
    }

    /**
     * Public constructor.
     */
    public AlterKeyspaceDAOImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
        initPreparedStatements(sessionFactory);
        KEYSPACES_LIST.add(SYSTEM_AUTH);
        KEYSPACES_LIST.add(SYSTEM_SCHEMA_KEYSPACE);
        KEYSPACES_LIST.add(SYSTEM);
    }

    /**
     * Method to update replication info of keyspaces.
     * This method compares each existing keyspace with system, system_schema and system_auth; whenever no match is found,
     * that keyspace will be updated with our data center.
     */
    public void updateKeyspaces() throws CommonDataStoreException {

        try {
            // one() yields null if system.local returns no row; that null is passed to
            // getReplication unchanged.
            Row localResults = executeBase(getLocal).one();
            ResultSet peerResults = executeBase(getPeers);
            util = new DataCenter();
            // Data centers are resolved before any ALTER runs, so a failure here leaves every
            // keyspace untouched.
            dataCenter = util.getReplication(localResults, peerResults);
        } catch (CommonDataStoreException ex) {
            LOGGER.logException(ex, "Failed to retrieve datacenter information: ", ex);
            throw ex;
        }

        // Update replication_info field for all keyspace details.
        try {
            Iterator<Row> rows = executeBase(getAllKeyspaces).iterator();
            String keyspace;
            while (rows.hasNext()) {
                Row keyspaceRow = rows.next();
                keyspace = keyspaceRow.getString(KEYSPACES_NAME_COL);
                // Exact, case-sensitive match against the three excluded names; any other keyspace
                // returned, including other system ones, is altered.
                if (!KEYSPACES_LIST.contains(keyspace)) {
                    updateKeyspaces = new SimpleStatement("ALTER KEYSPACE " + keyspace
                            + " WITH replication = {'class': 'NetworkTopologyStrategy'," + dataCenter + "};");
                    // Each ALTER runs on its own. A failure ends the loop, and keyspaces already
                    // altered keep their new replication.
                    executeBase(updateKeyspaces);
                }
            }

        } catch (CommonDataStoreException ex) {
            LOGGER.logException(ex, "Failed  to alter keyspace: ", ex);
            throw ex;
        }

    }

    /**
     * Method to revert the replication info of keyspaces.
     * This method compares each existing keyspace with system, system_schema and system_auth; whenever no match is found,
     * that keyspace will be updated with Simple Strategy and replication_factor to 3.
     */
    public void revertKeyspaces() throws CommonDataStoreException {

        // Update replication_info field for all keyspace details.
        try {
            Iterator<Row> rows = executeBase(getAllKeyspaces).iterator();
            String keyspace;
            while (rows.hasNext()) {
                Row keyspaceRow = rows.next();
                keyspace = keyspaceRow.getString(KEYSPACES_NAME_COL);
                if (!KEYSPACES_LIST.contains(keyspace)) {
                    // Every non-excluded keyspace gets SimpleStrategy with factor 3, whatever its
                    // earlier settings were.
                    updateKeyspaces = new SimpleStatement("ALTER KEYSPACE " + keyspace + " WITH REPLICATION = { "
                            + "'class' : 'SimpleStrategy', 'replication_factor' : '3'};");
                    executeBase(updateKeyspaces);
                }
            }

        } catch (CommonDataStoreException ex) {
            LOGGER.logException(ex, "Failed  to alter keyspace: ", ex);
            throw ex;
        }

    }

    /**
     * Method used to fetch all the keyspace details
     *
     * @return String
     */

    public String getAllKeyspaces() throws CommonDataStoreException {

        String retVal = "";
        Row keyspaceRow = null;

        try {
            // SELECT * returns every column of each keyspace row, replication settings included.
            Iterator<Row> rows = executeBase(getAllKeyspacesTopology).iterator();
            while (rows.hasNext()) {

                keyspaceRow = rows.next();

                // Rows are joined using Row.toString with no separator; the result is an empty
                // string when no rows come back.
                retVal = retVal + keyspaceRow.toString();
            }
        } catch (CommonDataStoreException ex) {
            LOGGER.logException(ex, "Failed  to alter keyspace: ", ex);
            throw ex;
        }

        return retVal;
    }

}
