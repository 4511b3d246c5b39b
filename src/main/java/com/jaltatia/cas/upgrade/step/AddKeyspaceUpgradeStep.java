package com.jaltatia.cas.upgrade.step;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.datastax.driver.core.SimpleStatement;

import java.io.PrintStream;

/**
 * Creates a keyspace with SimpleStrategy. The replication factor comes from the system property
 * {@code com.jaltatia.cas.cassandra.replicationFactor} (default 3). An existing keyspace is kept.
 * It cannot be rolled back: dropping the keyspace would drop every table in it.
 */
public class AddKeyspaceUpgradeStep extends UpgradeStep {

    private final SessionFactory sessionFactory;
    private final String keyspace;

    public AddKeyspaceUpgradeStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion, String keyspace) {
        super(startingVersion, resultingVersion);
        this.sessionFactory = sessionFactory;
        this.keyspace = keyspace;
    }

    static int replicationFactor() {
        return Integer.getInteger("com.jaltatia.cas.cassandra.replicationFactor", 3);
    }

    @Override
    public boolean canBeRolledBack() {
        return false;
    }

    @Override
    public void runUpgrade(PrintStream printStream) throws UpgradeException {
        printStream.println("Adding keyspace " + keyspace);
        try {
            sessionFactory.execute(new SimpleStatement("CREATE KEYSPACE IF NOT EXISTS " + keyspace
                    + " WITH replication = {'class': 'SimpleStrategy', 'replication_factor': " + replicationFactor() + "}"));
        } catch (CommonDataStoreException e) {
            throw new UpgradeException("Unable to add keyspace " + keyspace, e);
        }
    }

    @Override
    public void runRollback(PrintStream printStream) throws UpgradeException {
        printStream.println("Keyspace " + keyspace + " is kept");
    }
}
