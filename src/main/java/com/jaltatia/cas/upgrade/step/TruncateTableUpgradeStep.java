/*
 * Issues a CQL TRUNCATE through the session factory, which removes every row while keeping the
 * table's definition. Store failures are wrapped in an UpgradeException naming the table. Rollback
 * queries nothing and only prints that the rows cannot be restored, consistent with
 * canBeRolledBack returning false.
 */
package com.jaltatia.cas.upgrade.step;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.io.PrintStream;

/**
 * Deletes every row of a table. It cannot be rolled back.
 */
public class TruncateTableUpgradeStep extends UpgradeStep {

    private final SessionFactory sessionFactory;
    private final String keyspace;
    private final String table;

    public TruncateTableUpgradeStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion,
            String keyspace, String table) {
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
        printStream.println("Truncating table " + keyspace + "." + table);
        try {
            // Unlike the drop-table step, there is no IF EXISTS here, so a missing table makes the
            // statement fail rather than be skipped.
            sessionFactory.execute(QueryBuilder.truncate(keyspace, table));
        } catch (CommonDataStoreException e) {
            throw new UpgradeException("Unable to truncate table " + keyspace + "." + table, e);
        }
    }

    @Override
    public void runRollback(PrintStream printStream) throws UpgradeException {
        printStream.println("Truncated rows of " + keyspace + "." + table + " cannot be restored");
    }
}
