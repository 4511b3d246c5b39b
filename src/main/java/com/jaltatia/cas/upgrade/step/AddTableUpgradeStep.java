/*
 * Builds a CREATE TABLE IF NOT EXISTS from column definitions and an ordered primary-key list:
 * runUpgrade pulls each key column out of a copy of the definitions, adds it as partition or
 * clustering key, then adds every remaining definition as a regular column. A key name without a
 * definition stops the step before any statement runs. Rollback drops the table if it exists.
 */
package com.jaltatia.cas.upgrade.step;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.datastax.driver.core.schemabuilder.Create;
import com.datastax.driver.core.schemabuilder.SchemaBuilder;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates a table unless it exists. The first primary key column is the partition key, the
 * others are clustering columns in the given order. Rollback drops the table.
 */
public class AddTableUpgradeStep extends UpgradeStep {

    private final SessionFactory sessionFactory;
    private final String keyspace;
    private final String table;
    private final List<? extends ColumnDefinition> columns;
    private final List<String> primaryKey;

    public AddTableUpgradeStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion,
            String keyspace, String table, List<? extends ColumnDefinition> columns, List<String> primaryKey) {
        super(startingVersion, resultingVersion);
        this.sessionFactory = sessionFactory;
        this.keyspace = keyspace;
        this.table = table;
        this.columns = columns;
        this.primaryKey = primaryKey;
    }

    @Override
    public boolean canBeRolledBack() {
        return true;
    }

    @Override
    public void runUpgrade(PrintStream printStream) throws UpgradeException {
        printStream.println("Adding table " + keyspace + "." + table);
        try {
            Create create = SchemaBuilder.createTable(keyspace, table).ifNotExists();
            // Works on a copy so the caller's list is never changed and a rerun starts from all
            // definitions again.
            List<ColumnDefinition> others = new ArrayList<ColumnDefinition>(columns);
            // Example: primaryKey [id, ts] with columns id, ts, value gives partition key id,
            // clustering column ts and regular column value.
            for (int i = 0; i < primaryKey.size(); i++) {
                ColumnDefinition column = removeColumn(others, primaryKey.get(i));
                if (i == 0) {
                    create.addPartitionKey(column.getName(), column.getType());
                } else {
                    create.addClusteringColumn(column.getName(), column.getType());
                }
            }
            for (ColumnDefinition column : others) {
                create.addColumn(column.getName(), column.getType());
            }
            sessionFactory.execute(create);
        } catch (CommonDataStoreException | IllegalArgumentException e) {
            throw new UpgradeException("Unable to add table " + keyspace + "." + table, e);
        }
    }

    /**
     * Matches case-insensitively and removes the first match; returning right after remove keeps
     * the loop from iterating the changed list. A name listed twice in primaryKey fails the second
     * time, since its definition is already gone.
     */
    private ColumnDefinition removeColumn(List<ColumnDefinition> others, String name) throws UpgradeException {
        for (ColumnDefinition column : others) {
            if (column.getName().equalsIgnoreCase(name)) {
                others.remove(column);
                return column;
            }
        }
        // Thrown as UpgradeException directly; the catch in runUpgrade does not wrap it again.
        throw new UpgradeException("Primary key column " + name + " of " + keyspace + "." + table + " has no definition");
    }

    @Override
    public void runRollback(PrintStream printStream) throws UpgradeException {
        printStream.println("Dropping table " + keyspace + "." + table);
        try {
            sessionFactory.execute(SchemaBuilder.dropTable(keyspace, table).ifExists());
        } catch (CommonDataStoreException e) {
            throw new UpgradeException("Unable to drop table " + keyspace + "." + table, e);
        }
    }
}
