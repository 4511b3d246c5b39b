/*
 * Tests ConfigurationProviderCassandraRowCache over a ConfigurationStore built with row caching,
 * whose refresh period comes from a system property set to 1 only while the store is constructed.
 * Writes go through the store, while the provider reads the cached system-configuration row, so
 * new values appear only after the row is older than the period. Each test sleeps past the period
 * before building the provider, so the row it reads holds the writes just made.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jaltatia.cas.test.Schema;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigurationProviderCassandraRowCacheTest {

    private static final String REFRESH = "com.jaltatia.cas.datastore.ConfigurationStore.cacheRefresh";

    private static ConfigurationStore store;

    @BeforeAll
    static void schema() throws Exception {
        Schema.configurationStore();
        String saved = System.getProperty(REFRESH);
        System.setProperty(REFRESH, "1");
        try {
            // The true argument turns on row caching, and the refresh property is read here, so it
            // is restored right after.
            store = new ConfigurationStore(true);
        } finally {
            if (saved == null) {
                System.clearProperty(REFRESH);
            } else {
                System.setProperty(REFRESH, saved);
            }
        }
    }

    @Test // the row is read again once older than the refresh period (1 s here)
    void notificationFrontendFromRefreshedRow() throws Exception {
        store.setNotificationFrontendSchemeHTTP("http");
        store.setNotificationFrontendPort(9443);
        store.setNotificationFrontendHost("notify.cpr.example");
        store.setNotificationFrontendSchemeWebsocket("ws");
        // Without this pause the provider could read a row cached before these four writes.
        Thread.sleep(1100);
        ConfigurationProvider provider = new ConfigurationProviderCassandraRowCache(store);
        assertEquals("http", provider.getNotificationFrontendSchemeHTTP());
        assertEquals(9443, provider.getNotificationFrontendPort());
        assertEquals("notify.cpr.example", provider.getNotificationFrontendHost());
        assertEquals("ws", provider.getNotificationFrontendSchemeWebsocket());

        store.setNotificationFrontendHost("other.cpr.example");
        // The row is less than 1 s old, so the earlier host is still returned.
        assertEquals("notify.cpr.example", provider.getNotificationFrontendHost());
        Thread.sleep(1100);
        // 1100 ms later the row is read again and the new host shows.
        assertEquals("other.cpr.example", provider.getNotificationFrontendHost());
    }

    @Test // absent columns give https, 8443, null and wss
    void defaultsWhenColumnsAbsent() throws Exception {
        for (String column : new String[] {"notificationFrontendSchemeHTTP", "notificationFrontendPort",
                "notificationFrontendHost", "notificationFrontendSchemeWebsocket"}) {
            // Each column is deleted outright, not set to an empty value, so the provider must
            // fall back to its defaults.
            store.deleteSystemConfigColumn(column);
        }
        // Waits out the refresh period so the provider sees the row without these columns.
        Thread.sleep(1100);
        ConfigurationProvider provider = new ConfigurationProviderCassandraRowCache(store);
        assertEquals("https", provider.getNotificationFrontendSchemeHTTP());
        assertEquals(8443, provider.getNotificationFrontendPort());
        assertNull(provider.getNotificationFrontendHost());
        assertEquals("wss", provider.getNotificationFrontendSchemeWebsocket());
    }
}
