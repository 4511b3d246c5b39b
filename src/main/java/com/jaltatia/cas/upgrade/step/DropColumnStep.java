package com.jaltatia.cas.upgrade.step;

import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.UpgradeException;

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
        AddColumnUpgradeStep.dropColumn(sessionFactory, keyspace, table, column, printStream);
    }

    @Override
    public void runRollback(PrintStream printStream) throws UpgradeException {
        printStream.println("Dropped column " + keyspace + "." + table + "." + column.getName() + " cannot be restored");
    }
}
