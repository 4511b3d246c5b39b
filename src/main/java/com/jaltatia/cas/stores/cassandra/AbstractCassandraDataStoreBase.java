/*
 * Gives Cassandra-backed stores one way to run statements through a single SessionFactory and to
 * read values out of rows. Prepared statements go through executeBase, which turns driver failures
 * into CommonDataStoreException but reports an invalid query as a null result. Every row reader
 * rests on isNull, so a missing row, an unselected column and a stored null all lead to the
 * caller's default. The keyed getters combine both steps: they fetch one row with a select-all
 * query and read one column from it.
 */
package com.jaltatia.cas.stores.cassandra;

import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.exceptions.DriverException;
import com.datastax.driver.core.exceptions.InvalidQueryException;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.List;

/**
 * Base of the Cassandra stores: runs their statements and reads row values with defaults.
 */
public abstract class AbstractCassandraDataStoreBase {

    /**
     * Shared by every store subclass, since it is static and named after this base class.
     */
    private static final Logger LOGGER = LoggerManager.getLogger(AbstractCassandraDataStoreBase.class.getName());

    /**
     * Used for every statement that any subclass runs.
     */
    private final SessionFactory sessionFactory;

    protected AbstractCassandraDataStoreBase(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    protected SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    /**
     * Runs an unprepared statement directly; errors are whatever the session factory throws.
     */
    protected ResultSet executeBase(Statement statement) throws CommonDataStoreException {
        return sessionFactory.execute(statement);
    }

    /**
     * Binds the values by position to the statement's markers and runs it. Returns null when the
     * statement cannot be prepared because its table or keyspace does not exist.
     */
    protected ResultSet executeBase(CassandraPreparedStatement statement, Object... values) throws CommonDataStoreException {
        PreparedStatement prepared;
        try {
            // The InvalidQueryException catch must come before DriverException, because it is the
            // narrower type; otherwise the generic handler below would turn it into an exception.
            prepared = statement.prepare();
        } catch (InvalidQueryException e) {
            // Every InvalidQueryException, not only one caused by a missing table, ends here with
            // a warning and a null result, so callers must check the result for null.
            LOGGER.logBuilderWarn("Statement not prepared: ", statement, ": ", e.getMessage());
            return null;
        } catch (DriverException e) {
            throw new CommonDataStoreException("Failed to prepare " + statement + ": " + e.getMessage(), e);
        }
        try {
            // Problems with the bound values surface from bind as IllegalArgumentException and are
            // wrapped like driver failures.
            return sessionFactory.execute(prepared.bind(values));
        } catch (DriverException | IllegalArgumentException e) {
            throw new CommonDataStoreException("Failed to execute " + statement + ": " + e.getMessage(), e);
        }
    }

    /**
     * True for a null row, for a column the query did not select, and for a stored null. This lets
     * a reader ask for a column that is absent from the result without an exception from the
     * driver.
     */
    static boolean isNull(Row row, String column) {
        return row == null || !row.getColumnDefinitions().contains(column) || row.isNull(column);
    }

    protected String getStringColumnValue(Row row, String column) {
        return getStringColumnValue(row, column, null);
    }

    /**
     * The default covers all three cases isNull reports. For example, a missing row read with
     * default "x" returns "x".
     */
    protected String getStringColumnValue(Row row, String column, String defaultValue) {
        return isNull(row, column) ? defaultValue : row.getString(column);
    }

    /**
     * Any absent value reads as false, so a stored false cannot be told apart from a missing one
     * here.
     */
    protected boolean getBooleanColumnValue(Row row, String column) {
        return !isNull(row, column) && row.getBool(column);
    }

    /**
     * Boxed, so an absent value comes back as null instead of 0.
     */
    protected Long getLongColumnValue(Row row, String column) {
        return isNull(row, column) ? null : row.getLong(column);
    }

    protected Integer getIntegerColumnValue(Row row, String column) {
        return isNull(row, column) ? null : row.getInt(column);
    }

    /**
     * Returns the given default when the value is absent; a stored 0 still returns 0.
     */
    protected int getIntRowWithDefault(Row row, String column, int defaultValue) {
        return isNull(row, column) ? defaultValue : row.getInt(column);
    }

    /**
     * Returns false for a column that is selected but holds null, not only for one that is
     * missing.
     */
    protected boolean hasColumn(Row row, String column) {
        return !isNull(row, column);
    }

    /**
     * Keeps the two lists aligned by index for building a statement. A null value adds to neither
     * list: adding ("city", null) changes nothing, while ("city", "Oslo") puts one entry at the
     * same index in each list.
     */
    protected void addToList(List<String> columns, List<Object> values, String column, Object value) {
        if (value != null) {
            columns.add(column);
            values.add(value);
        }
    }

    /**
     * Selects every column where keyColumn equals keyValue and takes the first row. The driver's
     * one() gives null when no row matches, which the readers treat as absent, so each keyed
     * getter below runs its own query.
     */
    private Row getRow(String keyspace, String table, String keyColumn, String keyValue) throws CommonDataStoreException {
        return executeBase(QueryBuilder.select().all().from(keyspace, table)
                .where(QueryBuilder.eq(keyColumn, keyValue))).one();
    }

    protected String getStringColumn(String keyspace, String table, String keyColumn, String keyValue,
            String column, String defaultValue) throws CommonDataStoreException {
        return getStringColumnValue(getRow(keyspace, table, keyColumn, keyValue), column, defaultValue);
    }

    protected int getIntColumn(String keyspace, String table, String keyColumn, String keyValue,
            String column, int defaultValue) throws CommonDataStoreException {
        return getIntRowWithDefault(getRow(keyspace, table, keyColumn, keyValue), column, defaultValue);
    }

    /**
     * Unboxing is safe here because a null value is replaced by the default first.
     */
    protected long getLongColumn(String keyspace, String table, String keyColumn, String keyValue,
            String column, long defaultValue) throws CommonDataStoreException {
        Long value = getLongColumnValue(getRow(keyspace, table, keyColumn, keyValue), column);
        return value == null ? defaultValue : value;
    }

    /**
     * Returns a boxed value, so the caller's default, which may be null, comes back unchanged when
     * the row or value is missing.
     */
    protected Boolean getBooleanColumn(String keyspace, String table, String keyColumn, String keyValue,
            String column, Boolean defaultValue) throws CommonDataStoreException {
        Row row = getRow(keyspace, table, keyColumn, keyValue);
        return isNull(row, column) ? defaultValue : Boolean.valueOf(row.getBool(column));
    }
}
