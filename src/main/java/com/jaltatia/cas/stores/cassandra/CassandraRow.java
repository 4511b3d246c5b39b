package com.jaltatia.cas.stores.cassandra;

/**
 * A view of one stored row: each getter returns the default when the row, the column or its value
 * is absent.
 */
public interface CassandraRow {

    String getStringColumn(String column, String defaultValue) throws CommonDataStoreException;

    int getIntColumn(String column, int defaultValue) throws CommonDataStoreException;
}
