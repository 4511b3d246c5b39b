/*
 * Builds a DROP TABLE IF EXISTS statement with the driver's schema builder and runs it through the
 * session factory. A store failure becomes an UpgradeException that names the table. Rollback runs
 * no query and only reports on the stream that the rows are lost, which matches canBeRolledBack
 * returning false.
 */
package com.jaltatia.cas.upgrade.step;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.datastax.driver.core.schemabuilder.SchemaBuilder;

import java.io.PrintStream;

/**
 * Drops a table, if it exists, with all its rows. It cannot be rolled back. Note the argument
 * order: the keyspace comes first.
 */
public class DropTableStep extends UpgradeStep {

    private final SessionFactory sessionFactory;
    private final String keyspace;
    private final String table;

    public DropTableStep(String keyspace, SessionFactory sessionFactory, String startingVersion, String resultingVersion, String table) {
        super(startingVersion, resultingVersion);
        this.sessionFactory = sessionFactory;
        this.keyspace = keyspace;
        this.table = table;
    }

    @Override
    public boolean canBeRolledBack() {
        return false;
    }

    @Override
    public void runUpgrade(PrintStream printStream) throws UpgradeException {
        printStream.println("Dropping table " + keyspace + "." + table);
        try {
            // IF EXISTS lets a rerun, or a run after the table is already gone, finish without
            // error.
            sessionFactory.execute(SchemaBuilder.dropTable(keyspace, table).ifExists());
        } catch (CommonDataStoreException e) {
            throw new UpgradeException("Unable to drop table " + keyspace + "." + table, e);
        }
    }

    @Override
    public void runRollback(PrintStream printStream) throws UpgradeException {
        printStream.println("Dropped table " + keyspace + "." + table + " cannot be restored");
    }
}
