/*
 * Tests that ConfigurationCache keeps the first value it reads from the store for frontend
 * addresses, the reverse-proxy flag, directory and auth server configuration, deployment type,
 * session limits and SSO. A null read is an exception, and a store failure in the OTT test behaves
 * as the last test shows. One configuration store is shared by all tests, and only the auth server
 * and the deployment type are reset at the end.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.cas.common.InitializationException;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.directory.DirectorySimpleConfig;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.test.Schema;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each test reads a value through a new cache, changes it in the store, and reads again: the
 * first value must stay.
 */
class ConfigurationCacheTest {

    /**
     * The only server this class saves; clean() removes it.
     */
    private static final String AUTH = "CCT-auth";

    private static ConfigurationStore store;

    @BeforeAll
    static void schema() throws Exception {
        Schema.configurationStore();
        store = StoresHolder.getConfigurationStore();
    }

    @AfterAll
    static void clean() throws Exception {
        store.removeServerConfiguration(AUTH);
        // Later tests in other classes would otherwise see the deployment type left by these
        // tests.
        store.setDeploymentType(null);
    }

    @Test
    void frontendAddressesStayCached() throws Exception {
        store.setRestFrontendHost("rest.cct.example");
        store.setRestFrontendPort(4431);
        store.setRestFrontendScheme("http");
        store.setNotificationFrontendHost("notify.cct.example");
        store.setNotificationFrontendPort(8444);
        store.setNotificationFrontendSchemeHTTP("http");
        store.setNotificationFrontendSchemeWebsocket("ws");
        ConfigurationCache cache = new ConfigurationCache(store);
        // The second pass runs after the store was changed at the end of the first, so equal
        // results show the values came from the cache.
        for (int i = 0; i < 2; i++) {
            assertEquals("rest.cct.example", cache.getRestFrontendHost());
            assertEquals(4431, cache.getRestFrontendPort());
            assertEquals("http", cache.getRestFrontendScheme());
            assertEquals("notify.cct.example", cache.getNotificationFrontendHost());
            assertEquals(8444, cache.getNotificationFrontendPort());
            assertEquals("http", cache.getNotificationFrontendSchemeHTTP());
            assertEquals("ws", cache.getNotificationFrontendSchemeWebsocket());
            store.setRestFrontendHost("other.cct.example");
            store.setRestFrontendPort(1);
            store.setRestFrontendScheme("https");
            store.setNotificationFrontendHost("other.cct.example");
            store.setNotificationFrontendPort(2);
            store.setNotificationFrontendSchemeHTTP("https");
            store.setNotificationFrontendSchemeWebsocket("wss");
        }
    }

    @Test // memoized for a minute
    void reverseProxyFlagStaysForAMinute() throws Exception {
        store.setUseReverseProxyHost(true);
        ConfigurationCache cache = new ConfigurationCache(store);
        assertTrue(cache.getUseReverseProxyHost());
        store.setUseReverseProxyHost(false);
        assertTrue(cache.getUseReverseProxyHost());
        // A new cache reads the store again and sees false.
        assertFalse(new ConfigurationCache(store).getUseReverseProxyHost());
    }

    @Test // the auth list is static, shared by every cache in the JVM; only this test loads it
    void directoryAndAuthServerConfigStayCached() throws Exception {
        store.getLdapAttrMappingStore().setSelectedDirectory("OpenLDAP");
        DirectorySimpleConfig legacy = new DirectorySimpleConfig();
        legacy.setUrl("ldap://cct.example:389");
        legacy.setUidAttributeID("uid");
        store.saveDirectoryConfig(legacy);
        ServerConfigParams auth = new ServerConfigParams(AUTH);
        auth.setLdapUrl("ldap://cct-auth.example:389");
        auth.setServerType("ActiveDirectory_2012");
        auth.setAuthDirectory(true);
        auth.setIWASupport(true);
        store.saveServerConfigParams(auth);

        ConfigurationCache cache = new ConfigurationCache(store);
        assertEquals("ldap://cct.example:389", cache.getDirectoryConfig().getUrl());
        assertTrue(ids(cache.getAuthServerConfigList()).contains(AUTH));
        assertTrue(ids(cache.getIWAConfigurations()).contains(AUTH));
        assertEquals(AUTH, cache.getAuthServerConfig().getServerId());
        assertEquals("ldap://cct-auth.example:389", cache.getAuthServerConfig().getLdapUrl());

        legacy.setUrl("ldap://changed.example:389");
        store.saveDirectoryConfig(legacy);
        // The store now has a new URL and no AUTH server, yet this cache keeps both earlier
        // answers.
        store.removeServerConfiguration(AUTH);
        assertEquals("ldap://cct.example:389", cache.getDirectoryConfig().getUrl());
        assertEquals(AUTH, cache.getAuthServerConfig().getServerId());
        // Even a new cache still lists the removed server, because the list is held statically.
        assertTrue(ids(new ConfigurationCache(store).getAuthServerConfigList()).contains(AUTH));
    }

    @Test
    void deploymentTypeAndOttTestStayCached() throws Exception {
        store.setDeploymentType("CONF");
        ConfigurationCache cache = new ConfigurationCache(store);
        // "CONF" counts as an OTT deployment; the fresh cache below shows "ENTERPRISE" does not.
        assertTrue(cache.isOTTDeployment());
        store.setDeploymentType("ENTERPRISE");
        assertEquals("CONF", cache.getDeploymentType());
        // The variant with the flag set is answered from the same cached type.
        assertTrue(cache.isOTTDeployment(true));
        assertFalse(new ConfigurationCache(store).isOTTDeployment());
    }

    @Test
    void sessionLimitsStayCached() throws Exception {
        // The cache is built before any value is set, so it reads lazily at the first getter call,
        // not in the constructor.
        ConfigurationCache cache = new ConfigurationCache(store);
        for (int value : new int[] {31, 32}) {
            store.setConcurrentSessionsPerUser(value);
            store.setMaxConcurrentSessions(value + 1000);
            store.setAppHttpSessionTimeout(value + 100);
            store.setAdminHttpSessionTimeout(value + 200);
            // Pass one stores 31 and derived values (31+1000=1031, 31+100=131, 31+200=231); pass
            // two stores 32 but the cache must still give the 31-based values.
            assertEquals(31, cache.getConcurrentSessionsPerUser());
            assertEquals(1031, cache.getMaxConcurrentSessions());
            assertEquals(131, cache.getApplicationSessionTimeout());
            assertEquals(231, cache.getAdminSessionTimeout());
        }
    }

    @Test
    void singleSignOnStaysCached() throws Exception {
        store.setSSOEnabled(true);
        store.setSSOSpacesAddress("sso.cct.example");
        store.setSSOAllowedDomains(Arrays.asList("a.cct.example", "b.cct.example"));
        ConfigurationCache cache = new ConfigurationCache(store);
        // As above, the second pass checks the values after the store has been changed.
        for (int i = 0; i < 2; i++) {
            assertTrue(cache.getSsoEnabled());
            assertEquals("sso.cct.example", cache.getSsoSpacesAddress());
            assertEquals(Arrays.asList("a.cct.example", "b.cct.example"), cache.getSsoAllowedDomains());
            store.setSSOEnabled(false);
            store.setSSOSpacesAddress("other.cct.example");
            store.setSSOAllowedDomains(Collections.emptyList());
        }
    }

    @Test // a null read is not kept; a store failure is false when silent, else InitializationException
    void nullIsReadAgainAndFailuresOfTheOttTest() throws Exception {
        store.setRestFrontendHost(null);
        store.setDeploymentType(null);
        ConfigurationCache cache = new ConfigurationCache(store);
        // The first reads see null and no deployment type; neither result is kept.
        assertNull(cache.getRestFrontendHost());
        assertFalse(cache.isOTTDeployment());
        store.setRestFrontendHost("late.cct.example");
        store.setDeploymentType("CONF");
        // Because the null was not kept, the value set afterwards is read.
        assertEquals("late.cct.example", cache.getRestFrontendHost());
        assertTrue(cache.isOTTDeployment());

        // A store whose deployment-type read always fails.
        ConfigurationCache failing = new ConfigurationCache(new ConfigurationStore(new SessionFactory("CAS_Common_Data")) {
            @Override
            public String getDeploymentType() throws CommonDataStoreException {
                throw new CommonDataStoreException("down");
            }
        });
        // With the flag true the failure gives false.
        assertFalse(failing.isOTTDeployment(true));
        // Without the flag the same failure surfaces as InitializationException.
        assertThrows(InitializationException.class, failing::isOTTDeployment);
    }

    /**
     * Reduces server configs to their ids for the containment checks.
     */
    private static List<String> ids(List<ServerConfigParams> servers) {
        return servers.stream().map(ServerConfigParams::getServerId).collect(Collectors.toList());
    }
}
