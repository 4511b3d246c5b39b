/*
 * Builds the ConfigurationStore schema once on a reset keyspace, then checks through driver
 * metadata and raw CQL reads the tables, columns, keys and indexes the chain leaves, and the rows
 * it seeds. Every static helper reads through the one SessionFactory bound to CAS_Common_Data,
 * while the tests also read through the store taken from StoresHolder after setup. Back-fill tests
 * insert their own rows first and only then run a single step through Schema.chain, so the step
 * meets data it has to rewrite. Each label pair starts where the previous one ended. Every test
 * that adds rows removes them in a finally block, so later tests see only the seeded state.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.datastax.driver.core.IndexMetadata;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.TableMetadata;
import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;
import com.jaltatia.cas.common.ClientCertificateConfig;
import com.jaltatia.cas.common.ClientCertificateInterfaces;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.directory.AdditionalBaseContextConfig;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.test.Schema;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The schema factories of ConfigurationStore, run as one chain on an empty keyspace.
 */
class ConfigurationStoreSchemaTest {

    /**
     * Shared by all helpers and tests; every query below also names the CAS_Common_Data keyspace
     * explicitly.
     */
    private static final SessionFactory SESSION_FACTORY = new SessionFactory("CAS_Common_Data");

    /**
     * Assigned only after Schema.configurationStore() returns, so no test reads through the store
     * before the chain has run.
     */
    private static ConfigurationStore store;

    /**
     * Runs once before all tests. The reset comes first so every factory in the chain starts from
     * an empty keyspace, which lets the tests expect exact seed values instead of leftovers.
     */
    @BeforeAll
    static void buildSchemaOnEmptyKeyspace() throws Exception {
        Schema.reset();
        Schema.configurationStore();
        store = StoresHolder.getConfigurationStore();
    }

    /**
     * Fetches table metadata from the cluster view on each call instead of caching it, so changes
     * made by chain steps inside a test are visible. The driver returns null for an absent table,
     * which is what the assertNotNull calls rely on.
     */
    private static TableMetadata table(String name) {
        return SESSION_FACTORY.getSession().getCluster().getMetadata().getKeyspace("CAS_Common_Data").getTable(name);
    }

    /**
     * Checks each name separately and uses table.column as the failure message, so the first
     * missing column is reported by name. Column types are not checked, and neither is the absence
     * of other columns.
     */
    private static void assertColumns(String table, String... columns) {
        for (String column : columns) {
            assertNotNull(table(table).getColumn(column), table + "." + column);
        }
    }

    /**
     * Runs a bound statement and returns only its first row, or null when nothing matches.
     */
    private static Row row(String cql, Object... values) {
        return SESSION_FACTORY.getSession().execute(cql, values).one();
    }

    /**
     * Selects the one system configuration row by the store's SYSTEM_ID constant.
     */
    private static Row sysRow() {
        return row("SELECT * FROM CAS_Common_Data.system_configuration WHERE systemId = ?", ConfigurationStore.SYSTEM_ID);
    }

    /**
     * Checks that the chain creates the seven base tables and seeds the system row with its
     * starting values.
     */
    @Test // CS-S1
    void initialSchemaAndSystemRow() {
        for (String name : new String[] {"tenant_configuration", "ldap_configuration", "license_configuration",
                "system_configuration", "last_restart_time_by_ip", "attribute_mappings_config", "ldap_attributes"}) {
            assertNotNull(table(name), name);
        }
        Row sys = sysRow();
        assertTrue(sys.getBool("applicationInterfaceEnabled"));
        assertEquals("content_store_container", sys.getString("contentStoreContainerName"));
        assertEquals("filesystem", sys.getString("defaultMediaStorageType"));
        // Passes only when the column holds false. An absent value makes isNull true and fails the
        // assertion, so the seed must write the column.
        assertFalse(sys.isNull("smgrLdapDataUpdated") || sys.getBool("smgrLdapDataUpdated"));
        assertEquals("en", sys.getString("defaultLanguage"));
        // The languages are kept as one comma-separated string.
        // ConfigurationStoreSystemRowRulesTest expects getSupportedLanguages to return these same
        // ten codes as a list.
        assertEquals("en,zh,de,fr,ko,it,ru,ja,es,pt", sys.getString("supportedLanguages"));
        assertEquals(24, sys.getInt("userSyncAuditInterval"));
        assertEquals(250, sys.getInt("userSyncChunkSize"));
        assertEquals(1, sys.getInt("userSyncSleepInterval"));
    }

    @Test // CS-S2
    void systemConfigurationColumnsAndSeeds() throws Exception {
        // assertColumns stops at the first missing name, so when several columns are absent the
        // failure names only the first of them.
        assertColumns("system_configuration", "drsPollDuration", "systemManagerUserNameUpm",
                "microsoftExchangeServerName", "exchangeUserName", "exchangeDelegatePassword",
                "systemManagerAdminPasswordUpm", "exchangeDomainName", "certWarningPeriod", "longPollTimeout",
                "restFrontendHost", "restFrontendScheme", "restFrontendPort", "clusterVirtualIp",
                "clusterVirtualIpMaster", "clusterVirtualIpBackup", "scopia_connection_status",
                "aadd_connection_status", "smgr_connection_status", "ldap_connection_status",
                "notificationFrontendSchemeWebsocket", "notificationFrontendSchemeHTTP", "notificationFrontendHost",
                "notificationFrontendPort", "usersyncstatustime", "userlastsyncstatus", "remoteAccessFrontendPort",
                "remoteAccessFirewallConfig", "deploymentType", "multitenantType", "iviewResourcesDir",
                "thresholdCleanupPercent", "thresholdWarnPercent", "thresholdCriticalPercent",
                "disableCertIdentityValidation", "userSyncForceAfterRestart", "adminHttpSessionTimeout",
                "appHttpSessionTimeout", "maxConcurrentSessions", "concurrentSessionsPerUser",
                "useSmgrForCertificates", "smgrHost", "smgrPort", "authorizationPublicKey", "globalSymmKeyOne",
                "globalSymmKeyTwo", "globalMasterKey", "clusterSeedNode", "clusterVirtualIPPasswd",
                "loadBalancerDisabled", "useReverseProxyHost", "systemUUID", "clusterVirtualIpv6",
                "utilityServerIPV6Address", "utilityServerIPAddress", "utilityServerFQDNAddress", "seedNodeIpv6",
                "dept_search_criteria", "auth_endpoint_url", "oobIps", "oobSettings", "logRetentionPeriod",
                "logRetentionEnabled", "log_anonymization", "useSystemCerts", "sso_enabled", "sso_spaces_address",
                "sso_allowed_domains", "sso_allowed_audience", "sso_spaces_domains", "systemName");
        // seeds equal to the getters' defaults are read as stored
        Row sys = sysRow();
        // The raw row is read here, not the getter. A missing seed therefore fails even though the
        // getter would fall back to the same 1800.
        assertEquals(1800L, sys.getLong("drsPollDuration"));
        assertEquals(75, sys.getInt("thresholdCleanupPercent"));
        assertEquals(90, sys.getInt("thresholdWarnPercent"));
        assertEquals(95, sys.getInt("thresholdCriticalPercent"));
        assertEquals(10, sys.getInt("adminHttpSessionTimeout"));
        assertEquals(15, sys.getInt("appHttpSessionTimeout"));
        assertEquals(200000, sys.getInt("maxConcurrentSessions"));
        assertEquals(50, sys.getInt("concurrentSessionsPerUser"));
        assertEquals("sso.provider.example", sys.getString("sso_spaces_address"));
        // These lists are read through the store, which parses the stored JSON text. With no
        // stored value the same getters return empty lists in
        // ConfigurationStoreSystemRowRulesTest, so non-empty results show the seed was written.
        assertEquals(Arrays.asList("CLIENT_ID_1", "CLIENT_ID_2", "CLIENT_ID_3"), store.getSSOSpacesAllowedAudience());
        assertEquals(Arrays.asList("sso.provider.example", "stage1.provider.example", "qa1.provider.example"),
                store.getSSOSpacesDomains());
        assertNotNull(store.getSystemUUID());
        // The seed gives the system name the same value as the system UUID.
        assertEquals(store.getSystemUUID(), store.getSystemName());
    }

    /**
     * Checks that server_configuration is keyed by server_id with no clustering columns and has no
     * server_domain column. Its two index targets must be exactly those named, with none extra.
     */
    @Test // CS-S3
    void serverConfigurationRecreatedAndBackFilled() throws Exception {
        TableMetadata serverConfiguration = table("server_configuration");
        assertEquals("server_id", serverConfiguration.getPartitionKey().get(0).getName());
        assertTrue(serverConfiguration.getClusteringColumns().isEmpty());
        assertNull(serverConfiguration.getColumn("server_domain"));
        // Index targets come back as lower-case names, which is why the indexed isContactSearchDir
        // column appears here as iscontactsearchdir.
        assertEquals(Set.of("isauthdir", "iscontactsearchdir"), serverConfiguration.getIndexes().stream()
                .map(IndexMetadata::getTarget).collect(Collectors.toSet()));
        assertColumns("server_configuration", "server_uidAttrID", "authLDAP_parameters", "activeUsersFilter",
                "lastUpdatedTimeAttr", "iwaSupport", "additionalfilter", "ldapCertificate", "authentication_domain",
                "isContactSearchDir", "isdnsenabled");

        // rows present when the back-fill factories build their steps
        String insert = "INSERT INTO CAS_Common_Data.server_configuration (server_id, server_baseCtx, authentication_domain)"
                + " VALUES (?, ?, ?)";
        // Row a already has a domain; row b has none, and its base context uses upper-case DC
        // parts. The step must keep kept.example and derive filled.example from
        // ou=people,DC=filled,DC=example regardless of case.
        SESSION_FACTORY.getSession().execute(insert, "schema-test-a", "ou=people,dc=kept,dc=example", "kept.example");
        SESSION_FACTORY.getSession().execute(insert, "schema-test-b", "ou=people,DC=filled,DC=example", null);
        try {
            // The three steps run in sequence, each label pair starting at the previous step's
            // second label: b0 to b1, b1 to b2, then b2 to b3.
            Schema.chain(ConfigurationStore.insertDomainValueToServerConfiguration(SESSION_FACTORY, "b0", "b1"), "b0", "b1");
            Schema.chain(ConfigurationStore.addIsContactSearchColumnToServerConfiguration(SESSION_FACTORY, "b1", "b2"), "b1", "b2");
            Schema.chain(ConfigurationStore.addDNSEnabledColumnToServerConfiguration(SESSION_FACTORY, "b2", "b3"), "b2", "b3");
            ServerConfigParams kept = store.getServerConfigurationWithKey("schema-test-a");
            ServerConfigParams filled = store.getServerConfigurationWithKey("schema-test-b");
            assertEquals("kept.example", kept.getDomain());
            assertEquals("filled.example", filled.getDomain());
            // Both pre-existing rows must read as contact-search directories after the step.
            assertTrue(kept.isContactSearchDirectory() && filled.isContactSearchDirectory());
            for (String id : new String[] {"schema-test-a", "schema-test-b"}) {
                Row dns = row("SELECT isdnsenabled FROM CAS_Common_Data.server_configuration WHERE server_id = ?", id);
                // The row id is the failure message. As with the system row, the column must
                // actually hold false, because a null value also fails.
                assertFalse(dns.isNull("isdnsenabled") || dns.getBool("isdnsenabled"), id);
            }
        } finally {
            // Runs even when an assertion fails, so the two test rows never reach later tests that
            // read server configurations.
            store.removeServerConfiguration("schema-test-a");
            store.removeServerConfiguration("schema-test-b");
        }
    }

    /**
     * Checks that the additional-domains table is keyed by parent_server_id with server_id as its
     * first clustering column. One child row, inserted with only its base context, is then
     * back-filled.
     */
    @Test // CS-S5
    void ldapAdditionalDomainsCreatedAndBackFilled() throws Exception {
        TableMetadata domains = table("ldap_additional_domains");
        assertEquals("parent_server_id", domains.getPartitionKey().get(0).getName());
        assertEquals("server_id", domains.getClusteringColumns().get(0).getName());
        assertColumns("ldap_additional_domains", "server_baseCtx", "server_provenance", "use_for_authentication",
                "authentication_domain", "use_for_contact_search");

        SESSION_FACTORY.getSession().execute("INSERT INTO CAS_Common_Data.ldap_additional_domains"
                + " (parent_server_id, server_id, server_baseCtx) VALUES (?, ?, ?)",
                "schema-test-parent", "schema-test-child", "dc=child,dc=example");
        try {
            // From dc=child,dc=example the domain step must produce child.example, and the second
            // step must mark the row for contact search.
            Schema.chain(ConfigurationStore.addDomainColumnToLdapAdditionalDomain(SESSION_FACTORY, "d0", "d1"), "d0", "d1");
            Schema.chain(ConfigurationStore.addUseForContactSearchColumnToLdapAdditionalDomain(SESSION_FACTORY, "d1", "d2"),
                    "d1", "d2");
            List<AdditionalBaseContextConfig> configs = store.getAdditionalBaseDnWithParentServerId("schema-test-parent");
            assertEquals(1, configs.size());
            assertEquals("child.example", configs.get(0).getDomain());
            assertTrue(configs.get(0).isContactSearch());
        } finally {
            // Deletes the whole partition of the test parent, which removes the child row without
            // naming its clustering key.
            SESSION_FACTORY.getSession().execute("DELETE FROM CAS_Common_Data.ldap_additional_domains"
                    + " WHERE parent_server_id = ?", "schema-test-parent");
        }
    }

    /**
     * Checks columns added to existing tables and the keys of two tables the chain creates. For
     * each table only the first partition key column is compared.
     */
    @Test // CS-S4, CS-S6, CS-S10, CS-S11
    void addedColumnsAndTables() {
        assertColumns("ldap_configuration", "additionalfilter", "serviceAdminRole", "serviceMaintenanceRole",
                "securityAdminRole", "truststoreLastUpdateTime", "isdnsenabled");
        assertColumns("license_configuration", "assignenhancelicensetoall", "serverNodeFeatureLicensesTotal",
                "serverNodeFeatureLicensesAvailable", "useDefault");
        assertColumns("login_history", "loginname", "lastSuccessfulLoginDate", "failedLoginAttempts");
        assertEquals("loginname", table("login_history").getPartitionKey().get(0).getName());
        assertEquals("serveruuid", table("node_entry_for_ldap_cert_import").getPartitionKey().get(0).getName());
    }

    @Test // CS-S7
    void logLevelTableEvolvedAndSeeded() {
        assertColumns("log_level_by_logger", "logger_name", "level", "rotation_frequency", "directory", "category",
                "plannedLogLevel", "originalLogLevel");
        // The two scheduling columns must be absent from log_level_by_logger, while the system row
        // must have its own start and end columns.
        assertNull(table("log_level_by_logger").getColumn("loggingScheduleDuration"));
        assertNull(table("log_level_by_logger").getColumn("loggingScheduleStartTime"));
        assertColumns("system_configuration", "loggingScheduleStartTime", "loggingScheduleEndTime");
        for (String bundle : new String[] {"APPLICATION", "CAS", "SYSTEM"}) {
            // The bundle name is the failure message. A missing row makes row() return null, so
            // the test fails with a NullPointerException rather than an assertion message.
            assertEquals("WARN", row("SELECT level FROM CAS_Common_Data.log_level_by_logger WHERE logger_name = ?", bundle)
                    .getString("level"), bundle);
        }
    }

    @Test // CS-S8
    void certificateExpirationDaysSeeded() throws Exception {
        // The value is read through the store, so this check cannot tell a stored 60 from a getter
        // that falls back to 60.
        assertEquals(60, store.getCertificateExpiratioinDays());
    }

    @Test // CS-S9
    void clientCertificatePoliciesSeeded() throws Exception {
        // Builds one expected entry for every ClientCertificateInterfaces value, paired with its
        // default policy. Because sets are compared, both a missing seeded entry and an extra
        // stored one fail.
        Set<ClientCertificateConfig> expected = new HashSet<>();
        for (ClientCertificateInterfaces service : ClientCertificateInterfaces.values()) {
            expected.add(new ClientCertificateConfig(service.getValue(), service.getDefaultPolicy().getValue()));
        }
        assertEquals(expected, store.getClientCertificateConfig());
    }

    @Test // CS-S12
    void ldapAttributeMappingsPatched() throws Exception {
        // Checks the seeded attribute maps for three directory types.
        LdapAttributeMappingsDataStore mappings = StoresHolder.getLdapAttrMappingsStore();
        Map<String, String> activeDirectory = mappings.getAttributeMapStringsForDir("ActiveDirectory_2012");
        assertEquals("cn", activeDirectory.get("Alias"));
        assertEquals("streetAddress", activeDirectory.get("StreetAddress"));
        // Absence is checked as well as presence, so a step that adds the new mappings but leaves
        // the two old alias keys in place still fails.
        assertFalse(activeDirectory.containsKey("AliasGivenname") || activeDirectory.containsKey("AliasSurname"));
        assertEquals("altfullname", mappings.getAttributeMapStringsForDir("Domino").get("Alias"));
        assertEquals("preferredname", mappings.getAttributeMapStringsForDir("Novell").get("Alias"));
        // The default attribute set must contain both attributes the ActiveDirectory_2012 map now
        // points to.
        assertTrue(mappings.getDefaultAttrsSet("ActiveDirectory_2012").containsAll(Set.of("streetAddress", "cn")));
    }

    @Test // CS-S2: updateSessionTimeout turns the system row's old default 15 into 10 and keeps any other value
    void oldAdminSessionTimeoutReplaced() throws Exception {
        // a row read before the system row (token order) must not decide for it
        SESSION_FACTORY.getSession().execute("INSERT INTO CAS_Common_Data.system_configuration"
                + " (systemId, adminHttpSessionTimeout) VALUES (?, ?)", "schema-test-other", 12);
        try {
            // The extra row holds 12, which is neither the old nor the new default. If the step
            // decided from that row instead of the system row, this 15 would stay and the next
            // assertion would fail.
            store.setAdminHttpSessionTimeout(15);
            Schema.chain(ConfigurationStore.updateSessionTimeout(SESSION_FACTORY, "t0", "t1"), "t0", "t1");
            assertEquals(10, store.getAdminHttpSessionTimeout());
            // 11 is neither 15 nor 10, so the second run must leave it unchanged.
            store.setAdminHttpSessionTimeout(11);
            Schema.chain(ConfigurationStore.updateSessionTimeout(SESSION_FACTORY, "t1", "t2"), "t1", "t2");
            assertEquals(11, store.getAdminHttpSessionTimeout());

            // with no system row the chain is still built, and writes nothing
            String systemRow = SESSION_FACTORY.getSession().execute("SELECT JSON * FROM CAS_Common_Data.system_configuration"
                    + " WHERE systemId = ?", "JaltatiaMsg-1").one().getString(0);
            // The row was first saved as JSON text so the inner finally can write it back whole
            // with INSERT ... JSON. Later tests in the class still read this row.
            SESSION_FACTORY.getSession().execute("DELETE FROM CAS_Common_Data.system_configuration WHERE systemId = ?",
                    "JaltatiaMsg-1");
            try {
                Schema.chain(ConfigurationStore.updateSessionTimeout(SESSION_FACTORY, "t2", "t3"), "t2", "t3");
                // A Cassandra write creates the row it targets, so a null result here shows the
                // step wrote nothing when the row was missing.
                assertNull(SESSION_FACTORY.getSession().execute("SELECT * FROM CAS_Common_Data.system_configuration"
                        + " WHERE systemId = ?", "JaltatiaMsg-1").one());
            } finally {
                // Restores the saved row even when the inner assertion fails.
                SESSION_FACTORY.getSession().execute("INSERT INTO CAS_Common_Data.system_configuration JSON ?", systemRow);
            }
        } finally {
            // Resets the timeout to 10, the seeded value checked in
            // systemConfigurationColumnsAndSeeds, and removes the extra row.
            store.setAdminHttpSessionTimeout(10);
            SESSION_FACTORY.getSession().execute("DELETE FROM CAS_Common_Data.system_configuration WHERE systemId = ?",
                    "schema-test-other");
        }
    }
}
