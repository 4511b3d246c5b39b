/*
 * Switches a keyspace's replication with ALTER KEYSPACE after checking the cluster metadata for
 * it: the upgrade counts nodes per data center from system.local and system.peers through
 * DataCenter, and rollback restores SimpleStrategy. Both directions print and return without
 * running a statement when the keyspace is absent. Failures of the store or the driver become
 * UpgradeException.
 */
package com.jaltatia.cas.upgrade.step;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.datastax.driver.core.SimpleStatement;
import com.datastax.driver.core.exceptions.DriverException;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.io.PrintStream;

/**
 * Moves one keyspace to NetworkTopologyStrategy over the data centers of the cluster (see
 * {@link DataCenter}). Rollback moves it back to SimpleStrategy with the replication factor of
 * {@link AddKeyspaceUpgradeStep}. A keyspace that does not exist is skipped, since several of
 * them belong to other services.
 */
public class AlterKeyspaceReplicationStrategy extends UpgradeStep {

    private final SessionFactory sessionFactory;
    private final String keyspace;

    public AlterKeyspaceReplicationStrategy(SessionFactory sessionFactory, String startingVersion, String resultingVersion, String keyspace) {
        super(startingVersion, resultingVersion);
        this.sessionFactory = sessionFactory;
        this.keyspace = keyspace;
    }

    @Override
    public boolean canBeRolledBack() {
        return true;
    }

    @Override
    public void runUpgrade(PrintStream printStream) throws UpgradeException {
        try {
            if (!keyspaceExists(printStream)) {
                return;
            }
            // The local row gives this node's data center and the peers give every other node's;
            // e.g. local dc1 and peers dc1, dc1, dc1, dc2 count dc1 as 4 and dc2 as 1, giving
            // 'dc1': '3', 'dc2': '1'.
            String dataCenters = new DataCenter().getReplication(
                    sessionFactory.execute(QueryBuilder.select("data_center").from("system", "local")).one(),
                    sessionFactory.execute(QueryBuilder.select("data_center").from("system", "peers")));
            // Empty when no row has a data center; an empty list would yield a replication map
            // with only the class, so the step fails first.
            if (dataCenters.isEmpty()) {
                throw new UpgradeException("No data center found for keyspace " + keyspace);
            }
            printStream.println("Setting replication of keyspace " + keyspace + " to NetworkTopologyStrategy, " + dataCenters);
            sessionFactory.execute(new SimpleStatement("ALTER KEYSPACE " + keyspace
                    + " WITH replication = {'class': 'NetworkTopologyStrategy', " + dataCenters + "}"));
        } catch (CommonDataStoreException | DriverException e) {
            throw new UpgradeException("Unable to alter replication of keyspace " + keyspace, e);
        }
    }

    @Override
    public void runRollback(PrintStream printStream) throws UpgradeException {
        try {
            if (!keyspaceExists(printStream)) {
                return;
            }
            printStream.println("Setting replication of keyspace " + keyspace + " back to SimpleStrategy");
            // The factor is read from the system property at rollback time, not from what the
            // keyspace had before the upgrade.
            sessionFactory.execute(new SimpleStatement("ALTER KEYSPACE " + keyspace
                    + " WITH replication = {'class': 'SimpleStrategy', 'replication_factor': "
                    + AddKeyspaceUpgradeStep.replicationFactor() + "}"));
        } catch (CommonDataStoreException | DriverException e) {
            throw new UpgradeException("Unable to alter replication of keyspace " + keyspace, e);
        }
    }

    private boolean keyspaceExists(PrintStream printStream) {
        // Looks the keyspace up in the driver's cluster metadata, so no query runs for the check.
        if (sessionFactory.getSession().getCluster().getMetadata().getKeyspace(keyspace) == null) {
            printStream.println("Keyspace " + keyspace + " does not exist, skipped");
            return false;
        }
        return true;
    }
}
