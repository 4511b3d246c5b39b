/*
 * Caches the first row of one query and serves column reads from it, reading the row again once
 * the refresh period has passed since the last successful read. Both getters go through the
 * synchronized getRow, so concurrent readers share one row and at most one reload runs at a time.
 */
package com.jaltatia.cas.stores.cassandra;

import com.datastax.driver.core.RegularStatement;
import com.datastax.driver.core.Row;
import com.jaltatia.cas.logger.Logger;

/**
 * Keeps the one row that a query returns, and reads it again once it is older than the refresh
 * period (in seconds). When a read fails, the last row read is kept.
 */
public class RowCache implements CassandraRow {

    private final RegularStatement query;
    private final Logger logger;
    private final String name;
    private final long refreshPeriodMs;
    private final SessionFactory sessionFactory;
    private Row row;
    private long loadedAt;

    public RowCache(RegularStatement query, Logger logger, String name, long refreshPeriod,
            SessionFactory sessionFactory) {
        this.query = query;
        this.logger = logger;
        this.name = name;
        // Seconds to milliseconds: a period of 60 gives 60000.
        this.refreshPeriodMs = refreshPeriod * 1000;
        this.sessionFactory = sessionFactory;
    }

    private synchronized Row getRow() {
        long now = System.currentTimeMillis();
        // loadedAt stays 0 until a read succeeds, so a failed first read is retried on the next
        // call; after a failed refresh loadedAt keeps its old value, so each later call tries
        // again and logs again.
        if (loadedAt == 0 || now - loadedAt >= refreshPeriodMs) {
            try {
                row = sessionFactory.execute(query).one();
                loadedAt = now;
            } catch (CommonDataStoreException e) {
                logger.logException(e, name, ": failed to refresh the cached row");
            }
        }
        return row;
    }

    @Override
    public String getStringColumn(String column, String defaultValue) {
        Row current = getRow();
        return AbstractCassandraDataStoreBase.isNull(current, column) ? defaultValue : current.getString(column);
    }

    @Override
    public int getIntColumn(String column, int defaultValue) {
        Row current = getRow();
        return AbstractCassandraDataStoreBase.isNull(current, column) ? defaultValue : current.getInt(column);
    }
}
