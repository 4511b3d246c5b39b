/*
 * Checks against a live Cassandra session that the replication DAOs move CAS_Common_Data from
 * SimpleStrategy to NetworkTopologyStrategy and back, reading each result straight from
 * system_schema.keyspaces through the replication helper. The first test drives
 * AlterKeyspaceDAOImpl directly. The second runs the upgrade steps from
 * changeCASReplicationStrategy forward, then rolls them back in reverse. Both undo their change in
 * a finally block, so a failed assertion still restores the keyspace for later tests.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.test.Steps;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;
import com.jaltatia.cas.upgrade.step.UpgradeStep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * AlterKeyspaceDAOImpl and CassandraKeyspacesDAOImpl; every test leaves the keyspaces on SimpleStrategy.
 */
class KeyspaceReplicationTest {

    private static final SessionFactory SF = new SessionFactory();
    private static final String NTS = "org.apache.cassandra.locator.NetworkTopologyStrategy";
    private static final String SIMPLE = "org.apache.cassandra.locator.SimpleStrategy";

    @BeforeAll
    static void createKeyspace() throws UpgradeException {
        // Versions 0 to 1 are local to this test; the step creates the keyspace that the DAOs then
        // alter.
        Steps.run(new AddKeyspaceUpgradeStep(SF, "0", "1", "CAS_Common_Data"));
    }

    /**
     * Returns the replication map, such as class plus replication_factor, or class plus one entry
     * per data centre. If the keyspace does not exist, one() gives null and getMap throws.
     */
    private static Map<String, String> replication(String keyspace) {
        return SF.getSession().execute("SELECT replication FROM system_schema.keyspaces WHERE keyspace_name = ?", keyspace)
                .one().getMap("replication", String.class, String.class);
    }

    @Test
    void switchDumpAndRevert() throws Exception {
        AlterKeyspaceDAOImpl dao = new AlterKeyspaceDAOImpl(SF);
        Map<String, String> systemAuth = replication("system_auth");
        try {
            dao.updateKeyspaces();
            // Unquoted CQL names are folded to lower case, so system_schema lists CAS_Common_Data
            // as cas_common_data.
            Map<String, String> switched = replication("cas_common_data");
            assertEquals(NTS, switched.get("class"));
            assertEquals("1", switched.get("datacenter1"));
            // system_auth must come out of updateKeyspaces unchanged.
            assertEquals(systemAuth, replication("system_auth"));
            String dump = dao.getAllKeyspaces();
            assertTrue(dump.contains("cas_common_data") && dump.contains("datacenter1"), dump);
        } finally {
            dao.revertKeyspaces();
        }
        Map<String, String> reverted = replication("cas_common_data");
        assertEquals(SIMPLE, reverted.get("class"));
        // Reverting restores a replication factor of 3, not the single replica per data centre
        // used while switched.
        assertEquals("3", reverted.get("replication_factor"));
    }

    @Test
    void replicationStepsChainAndRun() throws Exception {
        List<UpgradeStep> steps = new ArrayList<>();
        CassandraKeyspacesDAOImpl.changeCASReplicationStrategy(SF, "1.0", "2.0").forEach(steps::add);
        // The loop below checks that each step starts at the version the previous one produced, so
        // the eight steps form one chain from 1.0 to 2.0.
        assertEquals(8, steps.size());
        String version = "1.0";
        for (UpgradeStep step : steps) {
            assertEquals(version, step.getStartingVersion());
            version = step.getResultingVersion();
        }
        assertEquals("2.0", version);
        try {
            Steps.run(steps); // keyspaces of other services are missing here and skipped
            assertEquals(NTS, replication("cas_common_data").get("class"));
            // system_distributed is switched as well and gets one replica in datacenter1.
            assertEquals("1", replication("system_distributed").get("datacenter1"));
        } finally {
            // Rolls back the last step first, undoing the changes in the opposite order to how
            // they were applied.
            Collections.reverse(steps);
            for (UpgradeStep step : steps) {
                step.runRollback(System.out);
            }
        }
        assertEquals(SIMPLE, replication("cas_common_data").get("class"));
    }
}
