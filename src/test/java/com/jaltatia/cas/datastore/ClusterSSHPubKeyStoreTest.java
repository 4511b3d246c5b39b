/*
 * Checks that the cluster SSH public-key store keeps one row per node address: a second write for
 * the same node replaces hostname, key and admin user. The keyspace and table are made by upgrade
 * steps before the test, and the row is read back with plain CQL rather than through the store.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.test.Steps;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;
import com.datastax.driver.core.Row;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClusterSSHPubKeyStoreTest {

    private static final SessionFactory SF = new SessionFactory("CAS_Common_Data");

    @BeforeAll
    static void createTable() throws UpgradeException {
        // The keyspace step must run before the table step; the version strings chain 0 to 1 to 2.
        Steps.run(new AddKeyspaceUpgradeStep(SF, "0", "1", "CAS_Common_Data"));
        Steps.run(ClusterSSHPubKeyStore.createInitialUpgradeSteps(SF, "1", "2"));
    }

    @Test
    void recordsOneKeyPerNode() throws Exception {
        ClusterSSHPubKeyStore store = new ClusterSSHPubKeyStore();
        store.setThisNodePubKey("ssh-test-node", "host-old", "ssh-rsa OLD", "admin");
        // Same node address as the line above, so this write must replace all three columns of
        // that row.
        store.setThisNodePubKey("ssh-test-node", "host-1", "ssh-rsa AAAA", "root");
        Row row = SF.getSession().execute("SELECT hostname, pub_key, admin_user FROM CAS_Common_Data.cluster_ssh_pub_key"
                + " WHERE node_ip = ?", "ssh-test-node").one();
        assertEquals("host-1", row.getString("hostname"));
        assertEquals("ssh-rsa AAAA", row.getString("pub_key"));
        assertEquals("root", row.getString("admin_user"));
    }
}
