/*
 * Answers the notification frontend settings from one CassandraRow taken from a ConfigurationStore
 * at construction, passing a fixed fallback value for each column lookup.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.stores.cassandra.CassandraRow;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

public class ConfigurationProviderCassandraRowCache implements ConfigurationProvider {

    /**
     * Fetched once in the constructor, and every getter reads from this same row.
     */
    private final CassandraRow cassandraRow;

    public ConfigurationProviderCassandraRowCache(ConfigurationStore configurationStore) {
        this.cassandraRow = configurationStore.getCassandraRow();
    }

    @Override
    public String getNotificationFrontendSchemeHTTP() throws CommonDataStoreException {
        return cassandraRow.getStringColumn("notificationFrontendSchemeHTTP",
                "https");
    }

    @Override
    public int getNotificationFrontendPort() throws CommonDataStoreException {
        return cassandraRow.getIntColumn("notificationFrontendPort", ConfigurationStore.DEFAULT_NOTIFICATION_FRONTEND_PORT);
    }

    @Override
    public String getNotificationFrontendHost() throws CommonDataStoreException {
        // Passes null as the fallback, unlike the other getters, so callers must handle a null
        // host.
        return cassandraRow.getStringColumn("notificationFrontendHost", null);
    }

    @Override
    public String getNotificationFrontendSchemeWebsocket() throws CommonDataStoreException {
        return cassandraRow.getStringColumn("notificationFrontendSchemeWebsocket", "wss");
    }

}
