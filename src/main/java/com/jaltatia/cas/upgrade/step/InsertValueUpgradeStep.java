/*
 * Writes a single column through a CQL INSERT that lists every key column plus the target column,
 * and undoes it with a DELETE of just that column restricted by the same key columns. Both
 * statements are built from the same key map, so upgrade and rollback address the same row. Store
 * failures become UpgradeException naming the column.
 */
package com.jaltatia.cas.upgrade.step;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.datastax.driver.core.querybuilder.Delete;
import com.datastax.driver.core.querybuilder.Insert;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.io.PrintStream;
import java.util.Collections;
import java.util.Map;

/**
 * Writes one column value into the row with the given full primary key (an upsert). Rollback
 * deletes that column value.
 */
public class InsertValueUpgradeStep extends UpgradeStep {

    private final SessionFactory sessionFactory;
    private final String keyspace;
    private final String table;
    private final Map<String, String> keyColumnValues;
    private final String column;
    private final Object value;

    public InsertValueUpgradeStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion,
            String keyspace, String table, String keyColumn, String keyValue, String column, Object value) {
        // The single-key form wraps its pair in an immutable one-entry map, for a table whose
        // primary key is one column.
        this(sessionFactory, startingVersion, resultingVersion, keyspace, table,
                Collections.singletonMap(keyColumn, keyValue), column, value);
    }

    public InsertValueUpgradeStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion,
            String keyspace, String table, Map<String, String> keyColumnValues, String column, Object value) {
        super(startingVersion, resultingVersion);
        this.sessionFactory = sessionFactory;
        this.keyspace = keyspace;
        this.table = table;
        this.keyColumnValues = keyColumnValues;
        this.column = column;
        this.value = value;
    }

    @Override
    public boolean canBeRolledBack() {
        return true;
    }

    @Override
    public void runUpgrade(PrintStream printStream) throws UpgradeException {
        printStream.println("Setting " + keyspace + "." + table + "." + column + " where " + keyColumnValues);
        Insert insert = QueryBuilder.insertInto(keyspace, table);
        // Cassandra needs every primary-key column in an INSERT, so the map must hold the full
        // key. An existing row is overwritten, not rejected.
        for (Map.Entry<String, String> key : keyColumnValues.entrySet()) {
            insert.value(key.getKey(), key.getValue());
        }
        insert.value(column, value);
        try {
            sessionFactory.execute(insert);
        } catch (CommonDataStoreException e) {
            throw new UpgradeException("Unable to set " + keyspace + "." + table + "." + column, e);
        }
    }

    @Override
    public void runRollback(PrintStream printStream) throws UpgradeException {
        printStream.println("Deleting " + keyspace + "." + table + "." + column + " where " + keyColumnValues);
        // delete(column) removes only that cell; the row and its other columns remain. A value the
        // column held before the upgrade is not brought back.
        Delete.Where delete = QueryBuilder.delete(column).from(keyspace, table).where();
        // The order of ANDed equality conditions has no effect on the DELETE, so the map's
        // iteration order does not matter.
        for (Map.Entry<String, String> key : keyColumnValues.entrySet()) {
            delete.and(QueryBuilder.eq(key.getKey(), key.getValue()));
        }
        try {
            sessionFactory.execute(delete);
        } catch (CommonDataStoreException e) {
            throw new UpgradeException("Unable to delete " + keyspace + "." + table + "." + column, e);
        }
    }
}
