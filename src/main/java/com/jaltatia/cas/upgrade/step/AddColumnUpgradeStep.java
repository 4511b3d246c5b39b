/*
 * Adds one column to a table through an ALTER TABLE built with the driver's SchemaBuilder, after
 * checking the cluster's schema metadata so that a rerun finds the column and does nothing.
 * Rollback and DropColumnStep share dropColumn, which runs the same check the other way round.
 * Every driver, store or argument failure is rethrown as UpgradeException naming
 * keyspace.table.column.
 */
package com.jaltatia.cas.upgrade.step;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.datastax.driver.core.KeyspaceMetadata;
import com.datastax.driver.core.TableMetadata;
import com.datastax.driver.core.exceptions.DriverException;
import com.datastax.driver.core.schemabuilder.SchemaBuilder;

import java.io.PrintStream;

/**
 * Adds a column to a table; a column that already exists is left as it is. Rollback drops the
 * column.
 */
public class AddColumnUpgradeStep extends UpgradeStep {

    protected final SessionFactory sessionFactory;
    protected final String keyspace;
    protected final String table;
    protected final ColumnDefinition column;

    public AddColumnUpgradeStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion,
            String keyspace, String table, ColumnDefinition column) {
        super(startingVersion, resultingVersion);
        this.sessionFactory = sessionFactory;
        this.keyspace = keyspace;
        this.table = table;
        this.column = column;
    }

    /**
     * The table's metadata, or null if the keyspace or the table does not exist. The driver's
     * metadata folds unquoted names to lower case, as Cassandra does.
     */
    static TableMetadata getTable(SessionFactory sessionFactory, String keyspace, String table) {
        // Reads the schema from the cluster metadata the driver keeps, which is cluster-wide and
        // so works even when getSession falls back to a session without keyspace.
        KeyspaceMetadata keyspaceMetadata = sessionFactory.getSession().getCluster().getMetadata().getKeyspace(keyspace);
        return keyspaceMetadata == null ? null : keyspaceMetadata.getTable(table);
    }

    @Override
    public boolean canBeRolledBack() {
        return true;
    }

    @Override
    public void runUpgrade(PrintStream printStream) throws UpgradeException {
        String name = keyspace + "." + table + "." + column.getName();
        try {
            TableMetadata tableMetadata = getTable(sessionFactory, keyspace, table);
            // A missing table or keyspace gives null metadata and falls through to the ALTER,
            // whose failure is then wrapped as UpgradeException.
            if (tableMetadata != null && tableMetadata.getColumn(column.getName()) != null) {
                printStream.println("Column " + name + " already exists");
                return;
            }
            printStream.println("Adding column " + name);
            // Example: keyspace ks, table users, column email of type text gives ALTER TABLE
            // ks.users ADD email text.
            sessionFactory.execute(SchemaBuilder.alterTable(keyspace, table).addColumn(column.getName()).type(column.getType()));
        } catch (CommonDataStoreException | DriverException | IllegalArgumentException e) {
            throw new UpgradeException("Unable to add column " + name, e);
        }
    }

    @Override
    public void runRollback(PrintStream printStream) throws UpgradeException {
        dropColumn(sessionFactory, keyspace, table, column, printStream);
    }

    /**
     * Drops the column; a column that does not exist is skipped. Also the upgrade of DropColumnStep.
     */
    static void dropColumn(SessionFactory sessionFactory, String keyspace, String table, ColumnDefinition column,
            PrintStream printStream) throws UpgradeException {
        String name = keyspace + "." + table + "." + column.getName();
        try {
            TableMetadata tableMetadata = getTable(sessionFactory, keyspace, table);
            // Only an existing table without the column is skipped; null metadata still issues the
            // DROP, so a missing table or keyspace ends in UpgradeException.
            if (tableMetadata != null && tableMetadata.getColumn(column.getName()) == null) {
                printStream.println("Column " + name + " does not exist");
                return;
            }
            printStream.println("Dropping column " + name);
            sessionFactory.execute(SchemaBuilder.alterTable(keyspace, table).dropColumn(column.getName()));
        } catch (CommonDataStoreException | DriverException | IllegalArgumentException e) {
            throw new UpgradeException("Unable to drop column " + name, e);
        }
    }
}
