/*
 * Exercises ConfigurationStore against a Cassandra session on the CAS_Common_Data tables for
 * tenants, loggers, log schedules, licensing, the legacy directory row, client-certificate
 * policies, login history, certificate expiry and nodes awaiting LDAP certificate import. A
 * one-time setup builds the schema, takes the shared store and opens a raw driver session. Tests
 * write through the store and read back through it, or seed and inspect rows with plain CQL via
 * cql(). Rows keyed by the fixed system id are shared between tests, so the license tests delete
 * that row first and the directory tests remove it in finally; other keys come from random() or
 * fixed cst- names.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.datastax.driver.core.Session;
import com.datastax.driver.core.SimpleStatement;
import com.jaltatia.cas.common.ClientCertificateConfig;
import com.jaltatia.cas.common.LogScheduleSettings;
import com.jaltatia.cas.common.LoggerConstants.LogLevel;
import com.jaltatia.cas.common.LoggerInfo;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.TenantInfo;
import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.directory.DirectorySimpleConfig;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.test.Schema;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * What ConfigurationStore does with its tables other than the system configuration row.
 */
class ConfigurationStoreTablesTest {

    /**
     * Shared by every test and set once in schema().
     */
    static ConfigurationStore store;
    /**
     * Raw driver session for seeding, inspecting and deleting rows directly, without going through
     * the store's mapping.
     */
    static Session session;

    /**
     * Runs once for the class; every test relies on the store and session it sets.
     */
    @BeforeAll
    static void schema() throws Exception {
        Schema.configurationStore();
        store = StoresHolder.getConfigurationStore();
        session = new SessionFactory().getSession();
    }

    /**
     * Executes one statement whose values fill the ? markers in order; used for seeding and
     * cleanup the store has no method for.
     */
    static void cql(String query, Object... values) {
        session.execute(new SimpleStatement(query, values));
    }

    /**
     * Unique key with a cst- prefix, so a test's rows do not collide with rows left by other tests
     * or earlier runs.
     */
    static String random() {
        return "cst-" + UUID.randomUUID();
    }

    /**
     * License tests start from no row at all, so values written by an earlier test cannot show up
     * in their reads and the defaults checks see a missing row.
     */
    static void deleteLicenseRow() {
        cql("DELETE FROM CAS_Common_Data.license_configuration WHERE systemId = ?", "JaltatiaMsg-1");
    }

    // A directory row left behind would be migrated by the schema steps of a later run.
    static void deleteLdapRow() {
        cql("DELETE FROM CAS_Common_Data.ldap_configuration WHERE systemId = ?", "JaltatiaMsg-1");
    }

    /**
     * Builds a LoggerInfo from the five values the tests write; a null leaves that field unset,
     * which loggerRowRules uses to check how absent columns read back.
     */
    static LoggerInfo logger(String name, LogLevel level, Integer rotation, String dir, String category) {
        LoggerInfo info = new LoggerInfo();
        info.setLogName(name);
        info.setLogLevel(level);
        info.setLogRotationFrequency(rotation);
        info.setLogsDirectory(dir);
        info.setLogCategory(category);
        return info;
    }

    /**
     * Every setting is fixed except URL and credential, so tests can check URL parsing and
     * credential handling and compare the rest to these constants.
     */
    static DirectoryConfig directory(String url, String credential) {
        DirectoryConfig cfg = new DirectorySimpleConfig();
        cfg.setUrl(url);
        cfg.setBaseCtxDN("dc=cst,dc=example");
        cfg.setUidAttributeID("uid");
        cfg.setBindDN("cn=admin,dc=cst,dc=example");
        cfg.setBindCredential(credential);
        cfg.setSearchScope(1);
        cfg.setRoleRecursion(true);
        cfg.setDNSEnabled(true);
        cfg.setLastUpdatedTimeAttr("modifyTimestamp");
        return cfg;
    }

    @Test
    void tenantInfo() throws Exception {
        // Seeds the row through CQL, then checks that getTenantInfo maps each column to its
        // getter, with the id taken from tenantId.
        cql("INSERT INTO CAS_Common_Data.tenant_configuration (tenantId, name, owner, domain, storageType,"
                + " databaseRpcPort, databaseNativePort, databaseHost) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                "cst-tenant", "Tenant", "Owner", "cst.example", "cassandra", 9160, 9042, "db.cst.example");
        TenantInfo tenant = store.getTenantInfo("cst-tenant");
        assertEquals("cst-tenant", tenant.getId());
        assertEquals("Tenant", tenant.getName());
        assertEquals("Owner", tenant.getOwner());
        assertEquals("cst.example", tenant.getDomain());
        assertEquals("cassandra", tenant.getStorageType());
        assertEquals(9160, tenant.getDatabaseRpcPort());
        assertEquals(9042, tenant.getDatabaseNativePort());
        assertEquals("db.cst.example", tenant.getDatabaseHost());
    }

    @Test
    void loggerSettings() throws Exception {
        // Deletes the row first so columns from an earlier run cannot affect the round trip.
        cql("DELETE FROM CAS_Common_Data.log_level_by_logger WHERE logger_name = ?", "cst-logger");
        store.setDebugSettingsByLoggerName(logger("cst-logger", LogLevel.INFO, 7, "/var/log/cst", "cst-category"));
        // The read-back must equal a freshly built LoggerInfo with the same five values.
        assertEquals(logger("cst-logger", LogLevel.INFO, 7, "/var/log/cst", "cst-category"),
                store.getDebugSettingsByLoggerName("cst-logger"));
        // This pair takes and returns the level as text, unlike the LogLevel values used by the
        // debug-settings pair.
        store.setLoggerLevel("cst-logger", "ERROR");
        assertEquals("ERROR", store.getLoggerLevel("cst-logger"));
    }

    @Test
    void logLevelSchedule() throws Exception {
        cql("DELETE FROM CAS_Common_Data.log_level_by_logger WHERE logger_name = ?", "cst-scheduled");
        // Start and end are epoch milliseconds; the window here ends 1000 ms after now.
        long now = System.currentTimeMillis();
        // A schedule bundle carries only a name plus planned and original levels; the other fields
        // stay null.
        LoggerInfo bundle = logger("cst-scheduled", null, null, null, null);
        bundle.setPlannedLogLevel(LogLevel.FINE);
        bundle.setOriginalLogLevel(LogLevel.WARN);
        LogScheduleSettings settings = new LogScheduleSettings();
        settings.setLogBundles(Collections.singletonList(bundle));
        settings.setStartTime(now);
        settings.setEndTime(now + 1000);
        store.setLogScheduleSettings(settings);

        LogScheduleSettings read = store.getLogScheduleSettings();
        assertEquals(now, read.getStartTime());
        assertEquals(now + 1000, read.getEndTime());
        // The read may hold bundles of other loggers in the shared table, so the test picks its
        // own by name.
        LoggerInfo readBundle = read.getLogBundles().stream()
                .filter(b -> "cst-scheduled".equals(b.getLogName())).findFirst().orElseThrow();
        assertEquals(LogLevel.FINE, readBundle.getPlannedLogLevel());
        assertEquals(LogLevel.WARN, readBundle.getOriginalLogLevel());
    }

    @Test
    void licenseSettings() throws Exception {
        deleteLicenseRow();
        // Each setter writes one column of the same license row; all four are read back after the
        // writes.
        store.setLicenseServerUrl("https://license.cst.example");
        store.setUseDefaultLicenseServer(false);
        // Dates and periods are stored and returned as text, unparsed.
        store.setLicenseGracePeriodExpirationDate("2031-01-02");
        store.setLicenseRefreshPeriodOverride("12");
        assertEquals("https://license.cst.example", store.getLicenseServerUrl());
        assertFalse(store.getUseDefaultLicenseServer());
        assertEquals("2031-01-02", store.getLicenseGracePeriodExpirationDate());
        assertEquals("12", store.getLicenseRefreshPeriodOverride());
    }

    @Test
    void licenseStatus() throws Exception {
        deleteLicenseRow();
        // Constructor order is mode, expiration date, error category, error code, feature name and
        // feature value, matching the getters asserted below.
        store.setLicenseStatus(new LicenseStatusInfo("LICENSED", "2031-01-02", "cat", "E1", "feature", "3"));
        LicenseStatusInfo status = store.getLicenseStatus();
        assertEquals("LICENSED", status.getMode());
        assertEquals("2031-01-02", status.getExpirationDate());
        assertEquals("cat", status.getErrorCategory());
        assertEquals("E1", status.getErrorCode());
        assertEquals("feature", status.getErrorFeatureName());
        assertEquals("3", status.getErrorFeatureValue());
    }

    @Test
    void licenseFeatureCounters() throws Exception {
        deleteLicenseRow();
        // Feature counters are strings; a missing row reads them as "-1" (see licenseRowRules).
        store.setLicenseTotalForRichContentFeature("10");
        store.setLicenseAvailabilityForRichContentFeature("4");
        store.setEnhanceLicenseToAll(true);
        store.setLicenseTotalForServerNodeFeature("5");
        store.setLicenseAvailabilityForServerNodeFeature("2");
        assertEquals("10", store.getLicenseTotalForRichContentFeature());
        assertEquals("4", store.getLicenseAvailabilityForRichContentFeature());
        assertTrue(store.getEnhanceLicenseToAll());
        assertEquals("5", store.getLicenseTotalForServerNodeFeature());
        assertEquals("2", store.getLicenseAvailabilityForServerNodeFeature());
    }

    @Test
    void legacyDirectoryConfig() throws Exception {
        // Random credential, so the check that the stored column differs from it cannot pass
        // through a leftover row.
        String credential = random();
        // The directory selected in the attribute-mapping store is what the read returns as
        // getDirectoryId.
        store.getLdapAttrMappingStore().setSelectedDirectory("OpenLDAP");
        store.saveDirectoryConfig(directory("ldap://ldap.cst.example:389", credential));
        try {
            // Reads the raw column to show the credential is not stored as given; the store's read
            // below must turn it back into the original.
            String stored = session.execute(new SimpleStatement(
                    "SELECT bindCredential FROM CAS_Common_Data.ldap_configuration WHERE systemId = ?",
                    "JaltatiaMsg-1")).one().getString("bindCredential");
            assertNotNull(stored);
            assertNotEquals(credential, stored);

            DirectoryConfig read = store.getDirectoryConfig();
            assertEquals(credential, read.getBindCredential());
            assertEquals("OpenLDAP", read.getDirectoryId());
            assertEquals("ldap://ldap.cst.example:389", read.getUrl());
            assertEquals("ldap.cst.example", read.getLdapAddress());
            assertEquals("389", read.getLdapPort());
            assertEquals("dc=cst,dc=example", read.getBaseCtxDN());
            assertEquals("cn=admin,dc=cst,dc=example", read.getBindDN());
            assertEquals(1, read.getSearchScope());
            assertTrue(read.isRoleRecursion());
            assertTrue(read.isDNSEnabled());
            assertEquals("modifyTimestamp", read.getLastUpdatedTimeAttr());
        } finally {
            // Runs even when an assertion above fails.
            deleteLdapRow();
        }
    }

    @Test
    void clientCertificatePolicies() throws Exception {
        // Kept so finally can restore the REST policy this test overwrites.
        ClientCertificateConfig original = store.getClientCertificateConfigByServiceName("REST");
        try {
            store.saveClientCertificateConfig(new ClientCertificateConfig("REST", "REQUIRED"));
            store.saveClientCertificateConfig(new ClientCertificateConfig("CST_OTHER", "NONE"));
            // The full set has REST but not CST_OTHER, although CST_OTHER is stored and readable
            // by name below, so getClientCertificateConfig does not return every row of the table.
            Set<ClientCertificateConfig> all = store.getClientCertificateConfig();
            assertTrue(all.contains(new ClientCertificateConfig("REST", "REQUIRED")));
            assertTrue(all.stream().noneMatch(c -> "CST_OTHER".equals(c.getServiceName())));
            assertEquals(new ClientCertificateConfig("CST_OTHER", "NONE"),
                    store.getClientCertificateConfigByServiceName("CST_OTHER"));
            // A service with no row gives null, not a default policy.
            assertNull(store.getClientCertificateConfigByServiceName("CST_NONE"));
        } finally {
            store.saveClientCertificateConfig(original);
            // CST_OTHER exists only because of this test, so it is deleted rather than restored.
            cql("DELETE FROM CAS_Common_Data.client_certificate_verification_config WHERE service_name = ?",
                    "CST_OTHER");
        }
    }

    @Test
    void loginHistory() throws Exception {
        cql("DELETE FROM CAS_Common_Data.login_history WHERE loginname = ?", "cst-user");
        // Failed attempts are kept per login name.
        store.saveNumberOfFailedLoginAttempts("cst-user", 3);
        assertEquals(3, store.getFailedLoginAttempts("cst-user"));
        store.saveLastSuccessfulLoginDate("cst-user", "2030-05-06");
        assertEquals("2030-05-06", store.getLastSuccessfulLoginDate("cst-user"));
        // Saving a successful login resets that name's failed-attempt count to 0.
        assertEquals(0, store.getFailedLoginAttempts("cst-user"));
    }

    @Test
    void certificateExpiryDays() throws Exception {
        // One value held in the system-id row of certificate_expiration_notification; the test
        // overwrites it and leaves it at 60.
        store.saveCertificateExpiratioinDays(45);
        assertEquals(45, store.getCertificateExpiratioinDays());
        store.saveCertificateExpiratioinDays(60);
    }

    @Test
    void nodesAwaitingLdapCertificateImport() throws Exception {
        String node = random();
        store.insertNodeEntryForLDAPCertificateImport(node);
        assertTrue(store.isNodeEntryPresentForLDAPCertificateImport(node));
        // Removes the random node row; its unique key keeps it out of every other test.
        cql("DELETE FROM CAS_Common_Data.node_entry_for_ldap_cert_import WHERE serverUUID = ?", node);
    }

    @Test
    void ldapGroupAutoAssignment() throws Exception {
        // Starts with no acs keyspace, so the first check covers the case where the keyspace
        // itself is missing.
        cql("DROP KEYSPACE IF EXISTS acs");
        try {
            // A missing keyspace reads as not configured instead of failing.
            assertFalse(store.isLDAPGrpAutoAssignconfigured());
            cql("CREATE KEYSPACE acs WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}");
            cql("CREATE TABLE acs.spaces_ldapgrp_autoassign (company_id text PRIMARY KEY)");
            // An existing but empty table still reads as not configured; only a row turns it on.
            assertFalse(store.isLDAPGrpAutoAssignconfigured());
            cql("INSERT INTO acs.spaces_ldapgrp_autoassign (company_id) VALUES (?)", "cs-50-company");
            assertTrue(store.isLDAPGrpAutoAssignconfigured());
        } finally {
            // Dropped again so the acs keyspace created here does not reach later tests or runs.
            cql("DROP KEYSPACE IF EXISTS acs");
        }
    }

    // Rules: rows that do not exist read as defaults, not as errors.
    @Test
    void absentRowsReadAsDefaults() throws Exception {
        String key = random();
        // A missing tenant gives an empty TenantInfo with a null id, not null.
        TenantInfo tenant = store.getTenantInfo(key);
        assertNotNull(tenant);
        assertNull(tenant.getId());
        cql("INSERT INTO CAS_Common_Data.tenant_configuration (tenantId, name) VALUES (?, ?)", key, "no ports");
        // Port columns never written read as 0.
        assertEquals(0, store.getTenantInfo(key).getDatabaseRpcPort());
        cql("DELETE FROM CAS_Common_Data.tenant_configuration WHERE tenantId = ?", key);

        // A logger with no row reads back under the requested name with level WARN, and
        // getLoggerLevel gives "WARN" as text.
        LoggerInfo absentLogger = store.getDebugSettingsByLoggerName(key);
        assertEquals(key, absentLogger.getLogName());
        assertEquals(LogLevel.WARN, absentLogger.getLogLevel());
        assertEquals("WARN", store.getLoggerLevel(key));

        // No login row gives a null date and 0 failed attempts.
        assertNull(store.getLastSuccessfulLoginDate(key));
        assertEquals(0, store.getFailedLoginAttempts(key));
        assertFalse(store.isNodeEntryPresentForLDAPCertificateImport(key));

        // Remembered so finally can restore the value after the shared row is deleted.
        int days = store.getCertificateExpiratioinDays();
        cql("DELETE FROM CAS_Common_Data.certificate_expiration_notification WHERE systemId = ?", "JaltatiaMsg-1");
        try {
            // With the row gone, the expiry days read as 0.
            assertEquals(0, store.getCertificateExpiratioinDays());
        } finally {
            store.saveCertificateExpiratioinDays(days);
        }
    }

    // Rules of log_level_by_logger: level text is read with LogLevel.valueOf, absent columns get
    // defaults, and each writer touches only its own columns.
    @Test
    void loggerRowRules() throws Exception {
        // The text written here comes back through LogLevel.valueOf, so "FINEST" becomes
        // LogLevel.FINEST.
        store.setLoggerLevel("cst-rules", "FINEST");
        assertEquals(LogLevel.FINEST, store.getDebugSettingsByLoggerName("cst-rules").getLogLevel());

        // Null fields clear their columns: the earlier FINEST level now reads as the WARN default
        // and rotation reads as 0.
        store.setDebugSettingsByLoggerName(logger("cst-rules", null, null, null, null));
        LoggerInfo cleared = store.getDebugSettingsByLoggerName("cst-rules");
        assertEquals(LogLevel.WARN, cleared.getLogLevel());
        assertEquals(0, cleared.getLogRotationFrequency());

        // Full settings go in first, then a schedule write with only a planned level, to show the
        // schedule write leaves level and directory untouched.
        store.setDebugSettingsByLoggerName(logger("cst-rules", LogLevel.ERROR, 3, "/var/log/rules", "c"));
        LoggerInfo planned = logger("cst-rules", null, null, null, null);
        planned.setPlannedLogLevel(LogLevel.ALL);
        LogScheduleSettings settings = new LogScheduleSettings();
        settings.setLogBundles(Collections.singletonList(planned));
        store.setLogScheduleSettings(settings);
        LoggerInfo read = store.getDebugSettingsByLoggerName("cst-rules");
        assertEquals(LogLevel.ERROR, read.getLogLevel());
        assertEquals("/var/log/rules", read.getLogsDirectory());
        assertEquals(LogLevel.ALL, read.getPlannedLogLevel());
        // The bundle set no original level, so none is stored.
        assertNull(read.getOriginalLogLevel());
        // getLoggerLevel reads the level column, not the planned one: ERROR, not ALL.
        assertEquals("ERROR", store.getLoggerLevel("cst-rules"));
    }

    // Rules of license_configuration: defaults without a row, null clears a flag, and a status
    // write skips null fields.
    @Test
    void licenseRowRules() throws Exception {
        deleteLicenseRow();
        // With no row, text values read as empty strings, feature counters as "-1", the
        // default-server flag as true and the enhance flag as false.
        assertEquals("", store.getLicenseServerUrl());
        assertTrue(store.getUseDefaultLicenseServer());
        assertEquals("", store.getLicenseGracePeriodExpirationDate());
        assertEquals("", store.getLicenseRefreshPeriodOverride());
        assertEquals("", store.getLicenseGracePeriodOverride());
        assertEquals("-1", store.getLicenseTotalForRichContentFeature());
        assertEquals("-1", store.getLicenseAvailabilityForRichContentFeature());
        assertFalse(store.getEnhanceLicenseToAll());
        assertEquals("-1", store.getLicenseTotalForServerNodeFeature());
        assertEquals("-1", store.getLicenseAvailabilityForServerNodeFeature());
        // A missing row gives a status object with empty fields, not null.
        LicenseStatusInfo none = store.getLicenseStatus();
        assertEquals("", none.getMode());
        assertEquals("", none.getExpirationDate());
        assertEquals("", none.getErrorCode());

        store.setUseDefaultLicenseServer(false);
        // Writing null clears the column, which reads as the default true rather than the earlier
        // false.
        store.setUseDefaultLicenseServer(null);
        assertTrue(store.getUseDefaultLicenseServer());

        // The two-argument status carries only mode and expiration date.
        store.setLicenseStatus(new LicenseStatusInfo("GRACE", "2031-01-02"));
        // Null fields are skipped, so the expiration date from the previous write stays while the
        // mode changes.
        store.setLicenseStatus(new LicenseStatusInfo("LICENSED", null, null, null, null, null));
        assertEquals("LICENSED", store.getLicenseStatus().getMode());
        assertEquals("2031-01-02", store.getLicenseStatus().getExpirationDate());
    }

    // Rules of reading the legacy directory row: a credential that cannot be decrypted is
    // kept as stored, a URL without a port gives no address or port, and the read without DNS
    // leaves the flag at its default.
    @Test
    void legacyDirectoryReadRules() throws Exception {
        store.getLdapAttrMappingStore().setSelectedDirectory("OpenLDAP");
        store.saveDirectoryConfig(directory("ldap://ldap.cst.example", "s3cret-cst"));
        // Overwrites the credential column directly with text that was never encrypted, which the
        // read must return unchanged.
        store.updateBindCredsInLdapConfigTable("stored-in-clear");
        try {
            DirectoryConfig read = store.getDirectoryConfig();
            assertEquals("stored-in-clear", read.getBindCredential());
            assertEquals("", read.getLdapAddress());
            assertEquals("", read.getLdapPort());
            assertTrue(read.isDNSEnabled());
            // DNS was on in the saved config, yet this read reports it off.
            assertFalse(store.getDirectoryConfigWithoutDns().isDNSEnabled());
        } finally {
            deleteLdapRow();
        }
    }
}
