/*
 * Builds a CQL INSERT from parallel column and value arrays on upgrade, and on rollback a DELETE
 * whose WHERE clause is put together from name and literal pairs. Both statements go through the
 * session factory, and store failures become UpgradeException. The short constructor passes an
 * empty rollback array, which makes canBeRolledBack false and turns runRollback into a printed
 * notice.
 */
package com.jaltatia.cas.upgrade.step;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.datastax.driver.core.querybuilder.Delete;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.io.PrintStream;
import java.util.Arrays;

/**
 * Inserts one row: the columns and values are paired by position. The rollback values hold
 * column names alternating with ready-made CQL literals (for example {@code "systemId",
 * "'JaltatiaMsg-1'"}); rollback deletes the row they select. Without rollback values the step
 * cannot be rolled back.
 */
public class InsertInitialValuesUpgradeStep extends UpgradeStep {

    private final SessionFactory sessionFactory;
    private final String keyspace;
    private final String table;
    private final String[] columns;
    private final Object[] values;
    private final Object[] rollbackValues;

    public InsertInitialValuesUpgradeStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion,
            String keyspace, String table, String[] columns, Object[] values) {
        this(sessionFactory, startingVersion, resultingVersion, keyspace, table, columns, values, new Object[0]);
    }

    public InsertInitialValuesUpgradeStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion,
            String keyspace, String table, String[] columns, Object[] values, Object[] rollbackValues) {
        super(startingVersion, resultingVersion);
        this.sessionFactory = sessionFactory;
        this.keyspace = keyspace;
        this.table = table;
        this.columns = columns;
        this.values = values;
        this.rollbackValues = rollbackValues;
    }

    @Override
    public boolean canBeRolledBack() {
        return rollbackValues.length > 0;
    }

    @Override
    public void runUpgrade(PrintStream printStream) throws UpgradeException {
        printStream.println("Inserting " + Arrays.toString(values) + " into " + keyspace + "." + table);
        try {
            // values(columns, values) pairs the arrays by index, so columns[0] gets values[0]. The
            // driver rejects arrays of unequal length with IllegalArgumentException, which is
            // caught below together with store failures.
            sessionFactory.execute(QueryBuilder.insertInto(keyspace, table).values(columns, values));
        } catch (CommonDataStoreException | IllegalArgumentException e) {
            throw new UpgradeException("Unable to insert into " + keyspace + "." + table, e);
        }
    }

    @Override
    public void runRollback(PrintStream printStream) throws UpgradeException {
        if (rollbackValues.length == 0) {
            printStream.println("Nothing to roll back in " + keyspace + "." + table);
            return;
        }
        printStream.println("Deleting " + Arrays.toString(rollbackValues) + " from " + keyspace + "." + table);
        // where() starts an empty clause; each eq in the loop below is ANDed onto it.
        Delete.Where delete = QueryBuilder.delete().from(keyspace, table).where();
        // Reads the array two at a time: {"systemId", "'JaltatiaMsg-1'"} gives one condition at i
        // = 0. The bound i + 1 < length stops before a trailing name that has no literal after it.
        for (int i = 0; i + 1 < rollbackValues.length; i += 2) {
            // raw() puts the literal into the CQL text exactly as written, so any quotes must
            // already be in the string; the column name goes through String.valueOf.
            delete.and(QueryBuilder.eq(String.valueOf(rollbackValues[i]), QueryBuilder.raw(String.valueOf(rollbackValues[i + 1]))));
        }
        try {
            sessionFactory.execute(delete);
        } catch (CommonDataStoreException e) {
            throw new UpgradeException("Unable to delete from " + keyspace + "." + table, e);
        }
    }
}
