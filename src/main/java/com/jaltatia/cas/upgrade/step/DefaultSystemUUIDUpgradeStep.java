/*
 * Fills one column of a single row from another column of that row, and undoes it: both directions
 * read the two columns with readRow and write with setColumn, an UPDATE keyed by keyColumn =
 * keyValue. The upgrade writes only over an unset column or one still equal to defaultValue; the
 * rollback writes defaultValue back only while the column still matches the source. Store failures
 * become UpgradeException.
 */
package com.jaltatia.cas.upgrade.step;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.io.PrintStream;
import java.util.Objects;

/**
 * In the row keyColumn = keyValue, replaces a column that is unset or still holds its default
 * value by the value of a source column (the system is named after its UUID). A missing row or an
 * unset source column leaves the row unchanged. Rollback puts the default back where the column
 * still equals the source column.
 */
public class DefaultSystemUUIDUpgradeStep extends UpgradeStep {

    private final SessionFactory sessionFactory;
    private final String keyspace;
    private final String table;
    private final String keyColumn;
    private final String keyValue;
    private final String column;
    private final String defaultValue;
    private final String sourceColumn;

    public DefaultSystemUUIDUpgradeStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion,
            String keyspace, String table, String keyColumn, String keyValue,
            String column, String defaultValue, String sourceColumn) {
        super(startingVersion, resultingVersion);
        this.sessionFactory = sessionFactory;
        this.keyspace = keyspace;
        this.table = table;
        this.keyColumn = keyColumn;
        this.keyValue = keyValue;
        this.column = column;
        this.defaultValue = defaultValue;
        this.sourceColumn = sourceColumn;
    }

    @Override
    public boolean canBeRolledBack() {
        return true;
    }

    @Override
    public void runUpgrade(PrintStream printStream) throws UpgradeException {
        try {
            Row row = readRow();
            // Checked first, so a missing row never reaches setColumn, whose UPDATE would
            // otherwise create it.
            if (row == null || row.getObject(sourceColumn) == null) {
                printStream.println("No " + sourceColumn + " to copy into " + column + ", row left unchanged");
            } else if (row.getObject(column) != null && !defaultValue.equals(row.getObject(column))) {
                printStream.println(column + " is already set, row left unchanged");
            } else {
                printStream.println("Setting " + column + " to the value of " + sourceColumn);
                setColumn(row.getObject(sourceColumn));
            }
        } catch (CommonDataStoreException e) {
            throw new UpgradeException("Unable to set default " + column + " in " + keyspace + "." + table, e);
        }
    }

    @Override
    public void runRollback(PrintStream printStream) throws UpgradeException {
        try {
            Row row = readRow();
            // A column changed after the upgrade no longer equals the source and is kept; a column
            // that was unset before the upgrade is also set to defaultValue, as the row does not
            // record which case applied.
            if (row != null && row.getObject(sourceColumn) != null
                    && Objects.equals(row.getObject(column), row.getObject(sourceColumn))) {
                printStream.println("Setting " + column + " back to its default value");
                setColumn(defaultValue);
            } else {
                printStream.println(column + " left unchanged");
            }
        } catch (CommonDataStoreException e) {
            throw new UpgradeException("Unable to restore default " + column + " in " + keyspace + "." + table, e);
        }
    }

    private Row readRow() throws CommonDataStoreException {
        // Selects only the two columns compared; one() gives the first row, or null when no row
        // matches the key.
        return sessionFactory.execute(QueryBuilder.select(column, sourceColumn).from(keyspace, table)
                .where(QueryBuilder.eq(keyColumn, keyValue))).one();
    }

    private void setColumn(Object value) throws CommonDataStoreException {
        // Writes the one column in the keyed row; the value is either the source column's object
        // or the default string.
        sessionFactory.execute(QueryBuilder.update(keyspace, table).with(QueryBuilder.set(column, value))
                .where(QueryBuilder.eq(keyColumn, keyValue)));
    }
}
