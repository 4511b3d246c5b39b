/*
 * Exercises NodetoolRepairMgmtDAOImpl's per-node rows in CAS_Common_Data.nodetool_repair_mgmt:
 * registration, status, run details and the retry counter. Each test uses its own name from NODES,
 * so the tests share no rows and can run in any order; the AfterAll hook deletes all four. Run
 * details are checked by reading the row directly through details.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.test.Steps;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;
import com.datastax.driver.core.Row;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NodetoolRepairMgmtDAOImplTest {

    private static final SessionFactory SF = new SessionFactory("CAS_Common_Data");
    /**
     * The shared instance from StoresHolder, used by every test and by the cleanup.
     */
    private static final NodetoolRepairMgmtDAOImpl DAO = StoresHolder.getNodetoolRepairMgmtDAO();
    private static final String[] NODES = {"nr-test-1", "nr-test-2", "nr-test-3", "nr-test-4"};

    @BeforeAll // the table step, then the column steps
    static void createTable() throws UpgradeException {
        Steps.run(new AddKeyspaceUpgradeStep(SF, "0", "1", "CAS_Common_Data"));
        Steps.run(NodetoolRepairMgmtDAOImpl.createInitialUpgradeStep(SF, "1", "2"));
        Steps.run(NodetoolRepairMgmtDAOImpl.addColumns(SF, "2", "3"));
    }

    @AfterAll
    static void removeNodes() throws CommonDataStoreException {
        for (String node : NODES) {
            DAO.deleteEntry(node);
        }
    }

    @Test
    void nodeRegistry() throws Exception {
        DAO.addEntry(NODES[0]);
        // A new entry starts as NOT_COMPLETED.
        assertEquals("NOT_COMPLETED", DAO.getAllNodesInTable().get(NODES[0]));
        assertEquals("NOT_COMPLETED", DAO.getStatusofNode(NODES[0]));
        DAO.deleteEntry(NODES[0]);
        // A node without a row yields null rather than an exception.
        assertNull(DAO.getStatusofNode(NODES[0]));
        assertFalse(DAO.getAllNodesInTable().containsKey(NODES[0]));
    }

    @Test
    void statuses() throws Exception {
        DAO.addEntry(NODES[1]);
        DAO.updateStatusOfNode(NODES[1], NodetoolRepairMgmtStatus.FAILED.name());
        assertEquals("FAILED", DAO.getStatusofNode(NODES[1]));
        // Takes no node argument, yet this node's FAILED status goes back to NOT_COMPLETED.
        DAO.updateAllNodeStatusToDefault();
        assertEquals("NOT_COMPLETED", DAO.getStatusofNode(NODES[1]));
    }

    @Test
    void runDetails() throws Exception {
        DAO.addEntry(NODES[2]);
        long before = System.currentTimeMillis();
        // Stamps the current time in milliseconds, hence the comparison with before.
        DAO.updateTimestampOfNode(NODES[2]);
        DAO.updateErrorOfNode(NODES[2], "repair failed");
        DAO.updateTimeTakenOfNode(NODES[2], 42L);
        Row row = details(NODES[2]);
        assertTrue(row.getLong("last_completed_timestamp") >= before);
        assertEquals("repair failed", row.getString("failure_reason"));
        assertEquals(42L, row.getLong("time_taken_to_run"));
        // Clears only failure_reason; time_taken_to_run keeps 42.
        DAO.updateErrorOfNodeToNull(NODES[2]);
        row = details(NODES[2]);
        assertNull(row.getString("failure_reason"));
        assertEquals(42L, row.getLong("time_taken_to_run"));
    }

    /**
     * Reads one row by node_ip and returns null if the node has none.
     */
    private static Row details(String node) {
        return SF.getSession().execute("SELECT last_completed_timestamp, failure_reason, time_taken_to_run"
                + " FROM CAS_Common_Data.nodetool_repair_mgmt WHERE node_ip = ?", node).one();
    }

    @Test
    void retryCount() throws Exception {
        // Deleting first ensures there is no row; for a missing row the count reads 0.
        DAO.deleteEntry(NODES[3]);
        assertEquals(0, DAO.getRetryCountofNode(NODES[3]));
        DAO.addEntry(NODES[3]);
        DAO.updateRetryCountOfNode(NODES[3]);
        DAO.updateRetryCountOfNode(NODES[3]);
        assertEquals(2, DAO.getRetryCountofNode(NODES[3]));
        DAO.updateRetryCountOfNodeToZero(NODES[3]);
        assertEquals(0, DAO.getRetryCountofNode(NODES[3]));
        // Writes the count directly to reach a high value without 10000 increments.
        SF.getSession().execute("UPDATE CAS_Common_Data.nodetool_repair_mgmt SET failed_retry_count = ? WHERE node_ip = ?",
                10000, NODES[3]);
        // The test expects 10000 to step to 10001 and the following increment to give 0 instead of
        // 10002.
        DAO.updateRetryCountOfNode(NODES[3]);
        assertEquals(10001, DAO.getRetryCountofNode(NODES[3]));
        DAO.updateRetryCountOfNode(NODES[3]);
        assertEquals(0, DAO.getRetryCountofNode(NODES[3]));
    }
}
