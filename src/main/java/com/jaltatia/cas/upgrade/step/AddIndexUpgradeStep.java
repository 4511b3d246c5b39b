/*
 * Creates and drops a secondary index by its derived name, guarded by IF NOT EXISTS or IF EXISTS
 * so either direction can be run again without error. Failures come back from
 * SessionFactory.execute as the store exception and are rethrown as UpgradeException.
 */
package com.jaltatia.cas.upgrade.step;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.datastax.driver.core.schemabuilder.SchemaBuilder;

import java.io.PrintStream;

/**
 * Adds a secondary index on one column, named as Cassandra names it by default
 * ({@code <table>_<column>_idx}). Rollback drops that index.
 */
public class AddIndexUpgradeStep extends UpgradeStep {

    private final SessionFactory sessionFactory;
    private final String keyspace;
    private final String table;
    private final String column;

    public AddIndexUpgradeStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion,
            String keyspace, String table, String column) {
        super(startingVersion, resultingVersion);
        this.sessionFactory = sessionFactory;
        this.keyspace = keyspace;
        this.table = table;
        this.column = column;
    }

    private String indexName() {
        // Example: table users, column email gives users_email_idx; rollback only finds an index
        // created under this name.
        return table + "_" + column + "_idx";
    }

    @Override
    public boolean canBeRolledBack() {
        return true;
    }

    @Override
    public void runUpgrade(PrintStream printStream) throws UpgradeException {
        printStream.println("Adding index on " + keyspace + "." + table + "." + column);
        try {
            // The index is created in the given keyspace; with IF NOT EXISTS an existing index of
            // the same name is left as it is.
            sessionFactory.execute(SchemaBuilder.createIndex(indexName()).ifNotExists().onTable(keyspace, table).andColumn(column));
        } catch (CommonDataStoreException e) {
            throw new UpgradeException("Unable to add index on " + keyspace + "." + table + "." + column, e);
        }
    }

    @Override
    public void runRollback(PrintStream printStream) throws UpgradeException {
        printStream.println("Dropping index " + keyspace + "." + indexName());
        try {
            // Drops keyspace.indexName only; IF EXISTS makes a second rollback a no-op.
            sessionFactory.execute(SchemaBuilder.dropIndex(keyspace, indexName()).ifExists());
        } catch (CommonDataStoreException e) {
            throw new UpgradeException("Unable to drop index " + keyspace + "." + indexName(), e);
        }
    }
}
