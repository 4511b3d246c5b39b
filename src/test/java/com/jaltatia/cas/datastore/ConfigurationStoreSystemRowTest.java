/*
 * Round-trips the system-row settings of ConfigurationStore through the one store taken from
 * StoresHolder after the schema is built. Values go in through named setters or the generic
 * insertSystemConfigRow and come back through the matching getters. A few tests construct a
 * separate ConfigurationStore to read its cached row or its hostname verifier. Columns are removed
 * by deleteSystemConfigColumn before each test. COLUMNS is package-visible so
 * ConfigurationStoreSystemRowRulesTest can clear the same list.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.cas.common.ContentStore;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.UserSyncForceUpdateStates;
import com.jaltatia.cas.common.UserSyncStatus;
import com.jaltatia.cas.security.data.KeyHolder;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;
import com.jaltatia.cas.test.Schema;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * What ConfigurationStore does with the system configuration row. Each test starts with the columns
 * below removed, so a setter that writes nothing reads back the default and fails.
 */
class ConfigurationStoreSystemRowTest {

    /**
     * A column left off this list keeps its value between tests. A test that writes it would then
     * pass or fail depending on run order.
     */
    static final String[] COLUMNS = {"userSyncAuditInterval", "userSyncStartDate", "usersyncstatustime",
            "userlastsyncstatus", "userSyncChunkSize", "userSyncSleepInterval", "userSyncForceUpdate",
            "userSyncForceAfterRestart", "contentStoreContainerName", "defaultMediaStorageType", "supportedLanguages",
            "defaultLanguage", "smgrLdapDataUpdated", "applicationInterfaceEnabled", "timeRestartRequired",
            "restFrontendScheme", "restFrontendHost", "restFrontendPort", "useReverseProxyHost",
            "notificationFrontendSchemeWebsocket", "notificationFrontendSchemeHTTP", "notificationFrontendHost",
            "notificationFrontendPort", "scopia_connection_status", "aadd_connection_status", "smgr_connection_status",
            "ldap_connection_status", "remoteAccessFrontendPort", "remoteAccessFirewallConfig", "longPollTimeout",
            "certWarningPeriod", "clusterVirtualIp", "clusterVirtualIpMaster", "clusterVirtualIpBackup",
            "clusterVirtualIpv6", "seedNodeIpv6", "clusterSeedNode", "utilityServerIPAddress",
            "utilityServerFQDNAddress", "utilityServerIPV6Address", "clusterVirtualIPPasswd", "globalSymmKeyOne",
            "globalSymmKeyTwo", "globalMasterKey", "deploymentType", "multitenantType", "iviewResourcesDir",
            "systemUUID", "systemName", "drsPollDuration", "systemManagerUserNameUpm", "systemManagerAdminPasswordUpm",
            "microsoftExchangeServerName", "exchangeUserName", "exchangeDelegatePassword", "exchangeDomainName",
            "smgrHost", "smgrPort", "useSmgrForCertificates", "disableCertIdentityValidation", "appHttpSessionTimeout",
            "adminHttpSessionTimeout", "maxConcurrentSessions", "concurrentSessionsPerUser", "thresholdCleanupPercent",
            "thresholdWarnPercent", "thresholdCriticalPercent", "authorizationPublicKey", "loadBalancerDisabled",
            "dept_search_criteria", "auth_endpoint_url", "oobSettings", "oobIps", "logRetentionPeriod",
            "logRetentionEnabled", "log_anonymization", "useSystemCerts", "sso_enabled", "sso_spaces_address",
            "sso_allowed_domains", "sso_allowed_audience", "sso_spaces_domains"};

    static ConfigurationStore store;

    @BeforeAll
    static void schema() throws Exception {
        Schema.configurationStore();
        store = StoresHolder.getConfigurationStore();
    }

    @BeforeEach
    void clearColumns() throws Exception {
        for (String column : COLUMNS) {
            store.deleteSystemConfigColumn(column);
        }
    }

    @Test
    void cachedRowOfANewStoreReadsTheSystemRow() throws Exception {
        store.setRestFrontendHost("cs01.example");
        // Written through the shared store and read through a freshly constructed one, so the
        // check covers the cached row of a store that did not make the write.
        assertEquals("cs01.example", new ConfigurationStore(true).getCassandraRow().getStringColumn("restFrontendHost", null));
    }

    @Test
    void genericColumnWriteAndDelete() throws Exception {
        // Exercises the generic write and delete on one column: 77 is read back, then after the
        // delete the getter falls back to its default of 120.
        store.insertSystemConfigRow("longPollTimeout", 77);
        assertEquals(77, store.getLongPollTimeout());
        store.deleteSystemConfigColumn("longPollTimeout");
        assertEquals(120, store.getLongPollTimeout());
    }

    @Test
    void userSyncScheduleStatusAndForceFlags() throws Exception {
        store.setUserSyncAuditInterval(12);
        store.setUserSyncStartDate(1000L);
        // Chunk size and sleep interval have no setters in this test and go in through the generic
        // insert.
        store.insertSystemConfigRow("userSyncChunkSize", 100);
        store.insertSystemConfigRow("userSyncSleepInterval", 5);
        store.setForcedUserSyncPending(UserSyncForceUpdateStates.USER_SYNC_STARTED);
        store.setForceUserSyncAfterRestart(true);
        // Taken before the status write so the assertion below can require the status time to be
        // at or after it. setUserLastSyncStatus also stamps the time, and FAILED is read back as
        // its name.
        long before = System.currentTimeMillis();
        store.setUserLastSyncStatus(UserSyncStatus.FAILED);
        assertEquals(Arrays.asList(12, 1000L, 100, 5, UserSyncForceUpdateStates.USER_SYNC_STARTED, true, "FAILED"),
                Arrays.asList(store.getUserSyncAuditInterval(), store.getUserSyncStartDate(), store.getUserSyncChunkSize(),
                        store.getUserSyncSleepInterval(), store.isForcedUserSyncPending(),
                        store.getForceUserSyncAfterRestart(), store.getUserLastSyncStatus()));
        assertTrue(store.getUserSyncStatusTime() >= before);
    }

    @Test
    void contentStoreAndLanguages() throws Exception {
        // The string en,de is split on commas into the list [en, de], and the text cassandra is
        // read back as the ContentStoreType constant of the same name.
        store.insertSystemConfigRow("supportedLanguages", "en,de");
        store.insertSystemConfigRow("defaultLanguage", "de");
        store.insertSystemConfigRow("contentStoreContainerName", "cs04_container");
        store.insertSystemConfigRow("defaultMediaStorageType", "cassandra");
        assertEquals(Arrays.asList(List.of("en", "de"), "de", "cs04_container", ContentStore.ContentStoreType.cassandra),
                Arrays.asList(store.getSupportedLanguages(), store.getDefaultLanguage(),
                        store.getContentStoreContainerName(), store.getDefaultMediaStorageType()));
    }

    @Test
    void truststoreLastUpdateTime() throws Exception {
        // Used only as an arbitrary long value to round-trip; the same holds for the start time in
        // the next test.
        long time = System.nanoTime();
        store.updateTruststoreLastUpdateTime(time);
        assertEquals(time, store.getTruststoreLastUpdateTime());
    }

    @Test
    void restartRequiredAndNodeStartTimes() throws Exception {
        long start = System.nanoTime();
        store.setLastRequiredRestartTime(1234L);
        // The node's start time is keyed by its host name and read back by that same name.
        store.setLastStartTime("cs14.node.example", start);
        assertEquals(List.of(1234L, start),
                List.of(store.getLastRequiredRestartTimeMs(), store.getLastRestartTimeOfNode("cs14.node.example")));
    }

    @Test
    void clusterAddresses() throws Exception {
        store.setClusterVirtualIp("vip.example");
        store.setClusterVirtualIpMaster("vip-master.example");
        store.setClusterVirtualIpBackup("vip-backup.example");
        store.setClusterVirtualIpv6("vip6.example");
        store.setSeedNodeIpv6("seed6.example");
        store.updateClusterSeedNode("seed.example");
        assertEquals(List.of("vip.example", "vip-master.example", "vip-backup.example", "vip6.example",
                        "seed6.example", "seed.example"),
                List.of(store.getClusterVirtualIp(), store.getClusterVirtualIpMaster(), store.getClusterVirtualIpBackup(),
                        store.getClusterVirtualIpv6(), store.getSeedNodeIpv6(), store.getClusterSeedNode()));
    }

    @Test
    void clusterIpPasswordGeneratedEncryptedOnceAndUpdated() throws Exception {
        // The first call stores a value; passing it to apoKruptos must give a 44-character result.
        // A second call must leave the stored value unchanged, and an explicit update then
        // replaces it with the given text.
        store.generateClusterIPPassword();
        String stored = store.getClusterIPPassword();
        assertEquals(44, new SecurityServiceAdapter().apoKruptos(stored).length());
        store.generateClusterIPPassword();
        assertEquals(stored, store.getClusterIPPassword());
        store.updateClusterIPPassword("cs22-password");
        assertEquals("cs22-password", store.getClusterIPPassword());
    }

    @Test
    void securityKeys() throws Exception {
        // All three keys are set, so a write that dropped any one of them would read back the
        // empty-string default.
        KeyHolder keys = new KeyHolder();
        keys.setGlobalSymmKeyOne("symm-one");
        keys.setGlobalSymmKeyTwo("symm-two");
        keys.setGlobalMasterKey("master");
        store.updateSecurityKeyValues(keys);
        KeyHolder read = store.getSecurityKeyValues();
        assertEquals(List.of("symm-one", "symm-two", "master"),
                List.of(read.getGlobalSymmKeyOne(), read.getGlobalSymmKeyTwo(), read.getGlobalMasterKey()));
    }

    @Test
    void disabledCertIdentityValidationLetsTheVerifierAcceptAnyHost() throws Exception {
        store.setDisableCertIdentityValidation(true);
        assertTrue(store.isDisableCertIdentityValidation());
        // The verifier gets a null SSL session, so it must accept the host without one.
        assertTrue(new ConfigurationStore(false).getHostnameVerifier().verify("any.example", null));
    }

    @Test
    void logRetention() throws Exception {
        // A period of 0 with retention enabled makes logsDisabledByRetention true. Turning
        // retention off with the same period makes it false again.
        store.setLogsRetentionPeriod(0);
        store.setLogsRetentionEnabled(true);
        assertEquals(List.of(0, true, true),
                List.of(store.getLogsRetentionPeriod(), store.isLogsRetentionEnabled(), store.logsDisabledByRetention()));
        store.setLogsRetentionEnabled(false);
        assertFalse(store.logsDisabledByRetention());
    }

    @Test
    void singleSignOn() throws Exception {
        store.setSSOEnabled(true);
        store.setSSOSpacesAddress("sso.example");
        // List equality depends on order, so the getters must return the elements in the order
        // they were given.
        store.setSSOAllowedDomains(List.of("a.example", "b.example"));
        store.setSSOSpacesAllowedAudience(List.of("client-1"));
        store.setSSOSpacesDomains(List.of("d.example"));
        assertEquals(List.of(true, "sso.example", List.of("a.example", "b.example"), List.of("client-1"), List.of("d.example")),
                List.of(store.getSSOEnabled(), store.getSSOSpacesAddress(), store.getSSOAllowedDomains(),
                        store.getSSOSpacesAllowedAudience(), store.getSSOSpacesDomains()));
    }

    @Test // plain columns of the system row, set then read: one assertion a setting
    void plainColumnsSetThenRead() throws Exception {
        store.setSmgrLdapDataUpdated(true);
        // Both flags default to false, so writing true shows the setters write.
        store.setApplicationInterfaceEnabled(true);
        assertEquals(List.of(true, true), List.of(store.isSmgrLdapDataUpdated(), store.getApplicationInterfaceEnabled()));

        store.setRestFrontendScheme("http");
        store.setRestFrontendHost("rest.example");
        store.setRestFrontendPort(8080);
        store.setUseReverseProxyHost(true);
        assertEquals(List.of("http", "rest.example", 8080, true), List.of(store.getRestFrontendScheme(),
                store.getRestFrontendHost(), store.getRestFrontendPort(), store.getUseReverseProxyHost()));

        store.setNotificationFrontendSchemeWebsocket("ws");
        store.setNotificationFrontendSchemeHTTP("http");
        store.setNotificationFrontendHost("notify.example");
        store.setNotificationFrontendPort(9443);
        // Read through the ConfigurationProvider interface type, so the values come back through
        // the store's implementations of those interface methods.
        ConfigurationProvider provider = store;
        assertEquals(List.of("ws", "http", "notify.example", 9443), List.of(provider.getNotificationFrontendSchemeWebsocket(),
                provider.getNotificationFrontendSchemeHTTP(), provider.getNotificationFrontendHost(),
                provider.getNotificationFrontendPort()));

        store.setScopiaConnectionStatus("scopia-up");
        store.setAadsConnectionStatus("aads-up");
        store.setSmgrConnectionStatus("smgr-up");
        store.setLdapConnectionStatus("ldap-up");
        assertEquals(List.of("scopia-up", "aads-up", "smgr-up", "ldap-up"), List.of(store.getScopiaConnectionStatus(),
                store.getAadsConnectionStatus(), store.getSmgrConnectionStatus(), store.getLdapConnectionStatus()));

        store.setRemoteAccessFrontendPort(8444);
        store.setRemoteAccessFirewallConfig(true);
        assertEquals(List.of(8444, true),
                List.of(store.getRemoteAccessFrontendPort(), store.getRemoteAccessFirewallConfig()));

        store.setLongPollTimeout(30);
        store.setCertWarningPeriod(14);
        assertEquals(List.of(30, 14), List.of(store.getLongPollTimeout(), store.getCertWarningPeriod()));

        store.setUtilityServerIPAddress("us4.example");
        store.setUtilityServerFQDNAddress("us.example");
        store.setUtilityServerIPV6Address("us6.example");
        assertEquals(List.of("us4.example", "us.example", "us6.example"), List.of(store.getUtilityServerIPAddress(),
                store.getUtilityServerFQDNAddress(), store.getUtilityServerIPV6Address()));

        store.setDeploymentType("cs24-type");
        // true differs from the null default that getMultitenantType returns when the column is
        // absent.
        store.setMultitenantType(true);
        store.setIviewResourcesDir("/cs24/iview");
        store.setSystemUUID("cs24-uuid");
        store.setSystemName("cs24-name");
        assertEquals(List.of("cs24-type", true, "/cs24/iview", "cs24-uuid", "cs24-name"), List.of(store.getDeploymentType(),
                store.getMultitenantType(), store.getIviewResourcesDir(), store.getSystemUUID(),
                store.getSystemName()));

        store.setDrsPollDuration(900L);
        assertEquals(900L, store.getDrsPollDuration());

        store.setSystemManagerUserName("smgr-user");
        store.setSystemManagerAdminPassword("smgr-password");
        store.setMicrosoftExchangeServer("exchange.example");
        store.setExchangeUserName("exchange-user");
        store.setExchangeDelegatePassword("exchange-password");
        store.setExchangeDomainName("exchange-domain");
        assertEquals(List.of("smgr-user", "smgr-password", "exchange.example", "exchange-user", "exchange-password",
                        "exchange-domain"),
                List.of(store.getSystemManagerUserName(), store.getSystemManagerAdminPassword(),
                        store.getMicrosoftExchangeServer(), store.getExchangeUserName(),
                        store.getExchangeDelegatePassword(), store.getExchangeDomainName()));

        // getSmgrHost reads the column this setter writes, so both getters return smgr.example.
        // With the column absent they differ, giving null and an empty string.
        store.setSystemManagerHost("smgr.example");
        store.setSystemManagerPort(8443);
        // false is written because the default is true, so a setter that wrote nothing would fail
        // here.
        store.setSmgrUsedForCertificates(false);
        assertEquals(List.of("smgr.example", "smgr.example", 8443, false), List.of(store.getSystemManagerHost(),
                store.getSmgrHost(), store.getSystemManagerPort(), store.isSmgrUsedForCertificates()));

        store.setAppHttpSessionTimeout(20);
        store.setAdminHttpSessionTimeout(11);
        store.setMaxConcurrentSessions(1000);
        store.setConcurrentSessionsPerUser(5);
        assertEquals(List.of(20, 11, 1000, 5), List.of(store.getAppHttpSessionTimeout(), store.getAdminHttpSessionTimeout(),
                store.getMaxConcurrentSessions(), store.getConcurrentSessionsPerUser()));

        // These thresholds go in through the generic insert, and 70, 80 and 85 all differ from the
        // 75, 90 and 95 defaults.
        store.insertSystemConfigRow("thresholdCleanupPercent", 70);
        store.insertSystemConfigRow("thresholdWarnPercent", 80);
        store.insertSystemConfigRow("thresholdCriticalPercent", 85);
        assertEquals(List.of(70, 80, 85), List.of(store.getThresholdCleanupPercent(), store.getThresholdWarnPercent(),
                store.getThresholdCriticalPercent()));

        store.setAuthPublicKey("cs41-public-key");
        assertEquals("cs41-public-key", store.getAuthPublicKey());

        store.setLoadBalancerDisabled(true);
        assertTrue(store.isLoadBalancerDisabled());

        store.setDepartmentSearchCriteria("contains");
        assertEquals("contains", store.getDepartmentSearchCriteria());

        store.setAuthEndpointURL("https://auth.example/endpoint");
        assertEquals("https://auth.example/endpoint", store.getAuthEndpointURL());

        // The OOB values are JSON text that comes back exactly as it was saved.
        store.saveOOBProperties("[{\"oob\":1}]");
        store.saveOOBIPs("[\"oob.example\"]");
        assertEquals(List.of("[{\"oob\":1}]", "[\"oob.example\"]"), List.of(store.getOOBProperties(), store.getOOBIPs()));

        store.setLogAnonymization(true);
        assertTrue(store.getLogAnonymizationCheck());

        // false differs from the true default, so this checks that the setter writes.
        store.setUseSystemCerts(false);
        assertFalse(store.isUseSystemCerts());
    }
}
