package com.jaltatia.cas.upgrade.step;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.datastax.driver.core.TableMetadata;
import com.datastax.driver.core.exceptions.DriverException;
import com.datastax.driver.core.schemabuilder.SchemaBuilder;

import java.io.PrintStream;

/**
 * Drops a column; a column that does not exist is skipped. Only the column's name is used. It cannot be rolled back: the
 * column's data is gone, and Cassandra refuses to re-add a dropped column under another type.
 */
public class DropColumnStep extends UpgradeStep {

    private final SessionFactory sessionFactory;
    private final String keyspace;
    private final String table;
    private final ColumnDefinition column;

    public DropColumnStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion,
            String keyspace, String table, ColumnDefinition column) {
        super(startingVersion, resultingVersion);
        this.sessionFactory = sessionFactory;
        this.keyspace = keyspace;
        this.table = table;
        this.column = column;
    }

    @Override
    public boolean canBeRolledBack() {
        return false;
    }

    @Override
    public void runUpgrade(PrintStream printStream) throws UpgradeException {
        String name = keyspace + "." + table + "." + column.getName();
        try {
            TableMetadata tableMetadata = AddColumnUpgradeStep.getTable(sessionFactory, keyspace, table);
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

    @Override
    public void runRollback(PrintStream printStream) throws UpgradeException {
        printStream.println("Dropped column " + keyspace + "." + table + "." + column.getName() + " cannot be restored");
    }
}
