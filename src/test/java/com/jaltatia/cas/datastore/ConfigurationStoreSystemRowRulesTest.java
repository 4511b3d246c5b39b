/*
 * Checks the fallback rules behind ConfigurationStore's system-row settings. It covers the value
 * each getter returns when its column is absent, which setters remove the column on null, which
 * update methods skip empty input, and how unreadable or property-dependent values behave. Setup
 * builds the schema without resetting the keyspace. Before each test, every column named in
 * ConfigurationStoreSystemRowTest.COLUMNS is deleted through the store, so every getter starts
 * from the absent case. All tests share the one store from StoresHolder and the JVM's system
 * properties, which is why the property test clears what it sets.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.cas.common.ContentStore;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.UserSyncForceUpdateStates;
import com.jaltatia.cas.security.data.KeyHolder;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.test.Schema;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Rules the system row settings rest on: defaults, setters that delete, values that are ignored, and
 * stored text that cannot be read.
 */
class ConfigurationStoreSystemRowRulesTest {

    private static ConfigurationStore store;

    /**
     * Unlike ConfigurationStoreSchemaTest this does not reset the keyspace, so a known starting
     * state depends on the column deletion done before each test.
     */
    @BeforeAll
    static void schema() throws Exception {
        Schema.configurationStore();
        store = StoresHolder.getConfigurationStore();
    }

    @BeforeEach
    void clearColumns() throws Exception {
        // Reuses the other class's list so both clear the same columns. A setting missing from
        // that list can carry a value over from an earlier test.
        for (String column : ConfigurationStoreSystemRowTest.COLUMNS) {
            store.deleteSystemConfigColumn(column);
        }
    }

    @Test // the documented default of each setting when its column (or, for a node, its row) is absent
    void defaultsWhenAbsent() throws Exception {
        // Expected values and getter results are compared as whole lists, so a failure shows every
        // value of the group at once.
        assertEquals(Arrays.asList(24, ConfigurationStore.DEFAULT_USERSYNC_START_DATE, 0L, "UNKNOWN", 250, 1,
                        UserSyncForceUpdateStates.USER_SYNC_DONE, false),
                Arrays.asList(store.getUserSyncAuditInterval(), store.getUserSyncStartDate(), store.getUserSyncStatusTime(),
                        store.getUserLastSyncStatus(), store.getUserSyncChunkSize(), store.getUserSyncSleepInterval(),
                        store.isForcedUserSyncPending(), store.getForceUserSyncAfterRestart()));
        assertEquals(Arrays.asList(List.of("en", "zh", "de", "fr", "ko", "it", "ru", "ja", "es", "pt"), "en",
                        "content_store_container", ContentStore.ContentStoreType.filesystem),
                Arrays.asList(store.getSupportedLanguages(), store.getDefaultLanguage(),
                        store.getContentStoreContainerName(), store.getDefaultMediaStorageType()));
        assertEquals(List.of(false, false), List.of(store.isSmgrLdapDataUpdated(), store.getApplicationInterfaceEnabled()));
        // A node with no start-time row reads 0, just as the restart-required time does with no
        // column.
        assertEquals(List.of(0L, 0L), List.of(store.getLastRequiredRestartTimeMs(),
                store.getLastRestartTimeOfNode("never-started.node.example")));
        // Arrays.asList is used wherever null is expected, because List.of throws on null
        // elements.
        assertEquals(Arrays.asList("https", null, 443, false), Arrays.asList(store.getRestFrontendScheme(),
                store.getRestFrontendHost(), store.getRestFrontendPort(), store.getUseReverseProxyHost()));
        assertEquals(Arrays.asList("wss", "https", null, 8443), Arrays.asList(store.getNotificationFrontendSchemeWebsocket(),
                store.getNotificationFrontendSchemeHTTP(), store.getNotificationFrontendHost(),
                store.getNotificationFrontendPort()));
        assertEquals(List.of("Unknown", "Unknown", "Unknown", "Unknown"), List.of(store.getScopiaConnectionStatus(),
                store.getAadsConnectionStatus(), store.getSmgrConnectionStatus(), store.getLdapConnectionStatus()));
        assertEquals(List.of(-1, false), List.of(store.getRemoteAccessFrontendPort(), store.getRemoteAccessFirewallConfig()));
        assertEquals(List.of(120, 60), List.of(store.getLongPollTimeout(), store.getCertWarningPeriod()));
        // The cluster addresses default to null, but the seed node, utility server addresses,
        // password and keys default to the empty string. Callers of these two groups see different
        // absent values.
        assertEquals(Arrays.asList(null, null, null, null, null, ""), Arrays.asList(store.getClusterVirtualIp(),
                store.getClusterVirtualIpMaster(), store.getClusterVirtualIpBackup(), store.getClusterVirtualIpv6(),
                store.getSeedNodeIpv6(), store.getClusterSeedNode()));
        assertEquals(List.of("", "", ""), List.of(store.getUtilityServerIPAddress(), store.getUtilityServerFQDNAddress(),
                store.getUtilityServerIPV6Address()));
        assertEquals("", store.getClusterIPPassword());
        KeyHolder keys = store.getSecurityKeyValues();
        assertEquals(List.of("", "", ""),
                List.of(keys.getGlobalSymmKeyOne(), keys.getGlobalSymmKeyTwo(), keys.getGlobalMasterKey()));
        assertEquals(Arrays.asList(null, null, null, null, null), Arrays.asList(store.getDeploymentType(),
                store.getMultitenantType(), store.getIviewResourcesDir(), store.getSystemUUID(), store.getSystemName()));
        assertEquals(1800L, store.getDrsPollDuration());
        assertEquals(Arrays.asList(null, null, null, null, null, null), Arrays.asList(store.getSystemManagerUserName(),
                store.getSystemManagerAdminPassword(), store.getMicrosoftExchangeServer(), store.getExchangeUserName(),
                store.getExchangeDelegatePassword(), store.getExchangeDomainName()));
        // With the column absent, getSystemManagerHost gives null but getSmgrHost gives an empty
        // string. ConfigurationStoreSystemRowTest shows both return the same host once it is set.
        assertEquals(Arrays.asList(null, "", 443, true), Arrays.asList(store.getSystemManagerHost(), store.getSmgrHost(),
                store.getSystemManagerPort(), store.isSmgrUsedForCertificates()));
        assertFalse(store.isDisableCertIdentityValidation());
        assertEquals(List.of(15, 10, 200000, 50), List.of(store.getAppHttpSessionTimeout(),
                store.getAdminHttpSessionTimeout(), store.getMaxConcurrentSessions(),
                store.getConcurrentSessionsPerUser()));
        assertEquals(List.of(75, 90, 95), List.of(store.getThresholdCleanupPercent(), store.getThresholdWarnPercent(),
                store.getThresholdCriticalPercent()));
        assertNull(store.getAuthPublicKey());
        assertFalse(store.isLoadBalancerDisabled());
        assertEquals("startsWith", store.getDepartmentSearchCriteria());
        assertEquals("", store.getAuthEndpointURL());
        // Both values default to the JSON text of an empty array, not to null or an empty string.
        assertEquals(List.of("[]", "[]"), List.of(store.getOOBProperties(), store.getOOBIPs()));
        // With nothing stored, retention is on with a period of 30, yet logsDisabledByRetention is
        // false. The other class shows it turning true at a period of 0.
        assertEquals(List.of(30, true, false), List.of(store.getLogsRetentionPeriod(), store.isLogsRetentionEnabled(),
                store.logsDisabledByRetention()));
        assertFalse(store.getLogAnonymizationCheck());
        assertTrue(store.isUseSystemCerts());
        assertEquals(List.of(false, "sso.provider.example", List.of(), List.of(), List.of()), List.of(store.getSSOEnabled(),
                store.getSSOSpacesAddress(), store.getSSOAllowedDomains(), store.getSSOSpacesAllowedAudience(),
                store.getSSOSpacesDomains()));
    }

    @Test // setters where null (or USER_SYNC_DONE) deletes the column, so the getter reads its default again
    void nullDeletesTheColumn() throws Exception {
        store.setClusterVirtualIp("vip.example");
        store.setClusterVirtualIpMaster("vip-master.example");
        store.setClusterVirtualIpBackup("vip-backup.example");
        store.setClusterVirtualIpv6("vip6.example");
        store.setSeedNodeIpv6("seed6.example");
        store.setAuthPublicKey("public-key");
        store.setForcedUserSyncPending(UserSyncForceUpdateStates.USER_SYNC_REQUESTED);
        // Each value is written before its null write. Without that, the final assertion would
        // pass even if null writes were ignored.
        store.setClusterVirtualIp(null);
        store.setClusterVirtualIpMaster(null);
        store.setClusterVirtualIpBackup(null);
        store.setClusterVirtualIpv6(null);
        store.setSeedNodeIpv6(null);
        store.setAuthPublicKey(null);
        store.setForcedUserSyncPending(UserSyncForceUpdateStates.USER_SYNC_DONE);
        assertEquals(Arrays.asList(null, null, null, null, null, null, UserSyncForceUpdateStates.USER_SYNC_DONE),
                Arrays.asList(store.getClusterVirtualIp(), store.getClusterVirtualIpMaster(),
                        store.getClusterVirtualIpBackup(), store.getClusterVirtualIpv6(), store.getSeedNodeIpv6(),
                        store.getAuthPublicKey(), store.isForcedUserSyncPending()));
    }

    @Test // empty or null values leave the stored seed node, cluster IP password and keys as they were
    void emptyValuesAreIgnored() throws Exception {
        KeyHolder keys = new KeyHolder();
        keys.setGlobalMasterKey("master");
        store.updateSecurityKeyValues(keys);
        store.updateClusterSeedNode("seed.example");
        store.updateClusterIPPassword("password");
        // Each ignored call follows a real write, so the final check can tell a skipped update
        // from one that cleared the value. The seed node is tried with both empty and null, the
        // password with empty only, and the key holder with null only.
        store.updateSecurityKeyValues(null);
        store.updateClusterSeedNode("");
        store.updateClusterSeedNode(null);
        store.updateClusterIPPassword("");
        assertEquals(List.of("master", "seed.example", "password"), List.of(store.getSecurityKeyValues().getGlobalMasterKey(),
                store.getClusterSeedNode(), store.getClusterIPPassword()));
    }

    @Test // a stored single-sign-on list that is not JSON surfaces as CommonDataStoreException
    void unreadableSsoListThrows() throws Exception {
        // Writes raw text through the generic insert instead of setSSOAllowedDomains, so the
        // stored value is not JSON.
        store.insertSystemConfigRow("sso_allowed_domains", "not json");
        assertThrows(CommonDataStoreException.class, store::getSSOAllowedDomains);
    }

    @Test // only the "csa" application type looks for a stored log retention period
    void logRetentionConfiguredIsCheckedForCsaOnly() throws Exception {
        String property = "com.jaltatia.cas.application.type";
        // With the property unset the method reports true even with no stored period. Set to csa,
        // it reports false until setLogsRetentionPeriod writes one.
        assertTrue(store.hasLogRetentionConfigured());
        System.setProperty(property, "csa");
        try {
            assertFalse(store.hasLogRetentionConfigured());
            store.setLogsRetentionPeriod(5);
            assertTrue(store.hasLogRetentionConfigured());
        } finally {
            // Cleared in finally because system properties are JVM-wide and would change this
            // method's answer in later tests.
            System.clearProperty(property);
        }
    }
}
