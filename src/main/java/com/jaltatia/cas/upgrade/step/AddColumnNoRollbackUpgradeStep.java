/*
 * Registers an added column as a step whose rollback leaves the schema untouched.
 */
package com.jaltatia.cas.upgrade.step;

import com.jaltatia.cas.stores.cassandra.SessionFactory;

import java.io.PrintStream;

/**
 * Adds a column like {@link AddColumnUpgradeStep}, but a rollback keeps the column and its data.
 */
public class AddColumnNoRollbackUpgradeStep extends AddColumnUpgradeStep {

    public AddColumnNoRollbackUpgradeStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion,
            String keyspace, String table, ColumnDefinition column) {
        super(sessionFactory, startingVersion, resultingVersion, keyspace, table, column);
    }

    @Override
    public boolean canBeRolledBack() {
        // Reports the step as not reversible, though runRollback can still be called.
        return false;
    }

    @Override
    public void runRollback(PrintStream printStream) {
        // Prints a notice and runs no statement, so the column and its values stay.
        printStream.println("Column " + keyspace + "." + table + "." + column.getName() + " is kept");
    }
}
