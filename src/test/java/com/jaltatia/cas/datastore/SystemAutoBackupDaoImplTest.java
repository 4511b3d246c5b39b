/*
 * Tests SystemAutoBackupDaoImpl against the system_auto_backup_details table in CAS_Common_Data.
 * It covers the defaults written on first read, encryption of the backup password on save, and the
 * last-backup status. The tests share the row for systemId JaltatiaMsg-1. Except for the first
 * test, which deletes that row, each test saves the values it later checks instead of relying on
 * another test's state.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.datastax.driver.core.SimpleStatement;
import com.jaltatia.cas.common.AutoBackupConfigParams;
import com.jaltatia.cas.common.AutomaticBackupStatus;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.test.Steps;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SystemAutoBackupDaoImplTest {

    private static final SessionFactory SESSION_FACTORY = new SessionFactory("CAS_Common_Data");
    /**
     * 86,400,000 ms in a day.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    @BeforeAll
    static void createTables() throws Exception {
        Steps.run(new AddKeyspaceUpgradeStep(SESSION_FACTORY, "0", "0_a", "CAS_Common_Data"));
        // Versions 0 → 0_a → 1 chain the keyspace step and the table step.
        Steps.run(SystemAutoBackupDaoImpl.addAutomicBackupTable(SESSION_FACTORY, "0_a", "1"));
    }

    @Test
    void defaultsOnFirstRead() throws Exception {
        // Removing the row makes the next read take the default path.
        SESSION_FACTORY.execute(new SimpleStatement(
                "DELETE FROM CAS_Common_Data.system_auto_backup_details WHERE systemId = ?", "JaltatiaMsg-1"));
        SystemAutoBackupDaoImpl dao = StoresHolder.getSystemAutoBackupDaoStore();
        long now = System.currentTimeMillis();
        AutoBackupConfigParams defaults = dao.getSystembackupDetails();
        // 168 hours, one week between backups.
        assertEquals(168, defaults.getBackupIntervalHours());
        assertEquals(3, defaults.getMaxNumberOfBackup());
        // The default start date must lie in the past; the check accepts any value within the last
        // 8 days.
        assertTrue(defaults.getBackupStartDateMs() <= now && defaults.getBackupStartDateMs() > now - 8 * DAY_MS);

        // A second read returns the same start date, so the first read stored its defaults instead
        // of only returning them.
        AutoBackupConfigParams stored = dao.getSystembackupDetails();
        assertEquals(168, stored.getBackupIntervalHours());
        assertEquals(defaults.getBackupStartDateMs(), stored.getBackupStartDateMs());
        // The default row already holds its password in encrypted form.
        assertTrue(new SecurityServiceAdapter().isEncrypted(stored.getBackupFilePassword()));
        assertEquals(AutomaticBackupStatus.NONE.toString(), stored.getLastBackupStatus());
    }

    @Test
    void saveStoresPasswordEncrypted() throws Exception {
        // Arguments are the plain password, start date in ms, interval in hours and maximum
        // backups, as the getters below confirm.
        AutoBackupConfigParams saved = StoresHolder.getSystemAutoBackupDaoStore()
                .save(new AutoBackupConfigParams("backup-secret", 1000L, 24, 5));
        assertEquals(24, saved.getBackupIntervalHours());
        assertEquals(1000L, saved.getBackupStartDateMs());
        assertEquals(5, saved.getMaxNumberOfBackup());
        assertNotEquals("backup-secret", saved.getBackupFilePassword());
        assertEquals("backup-secret", new SecurityServiceAdapter().apoKruptos(saved.getBackupFilePassword()));
    }

    @Test
    void lastBackupStatus() throws Exception {
        SystemAutoBackupDaoImpl dao = StoresHolder.getSystemAutoBackupDaoStore();
        dao.save(new AutoBackupConfigParams("backup-secret", 1000L, 24, 5));
        long before = System.currentTimeMillis();
        // Records FAILED along with the current time, which the read below must place between
        // before and now; the saved interval of 24 is kept.
        dao.setSystemLastAutoBackupStatus(AutomaticBackupStatus.FAILED);
        AutoBackupConfigParams read = dao.getSystembackupDetails();
        assertEquals("FAILED", read.getLastBackupStatus());
        assertTrue(read.getLastBackupTime() >= before && read.getLastBackupTime() <= System.currentTimeMillis());
        assertEquals(24, read.getBackupIntervalHours());
    }

    @Test
    void encryptedPasswordIsNotEncryptedTwiceWhenSavedAgain() throws Exception {
        SystemAutoBackupDaoImpl dao = StoresHolder.getSystemAutoBackupDaoStore();
        String stored = dao.save(new AutoBackupConfigParams("backup-secret", 1000L, 24, 5)).getBackupFilePassword();
        // Saving what was just read passes in an already encrypted password, which must be stored
        // as it is.
        AutoBackupConfigParams again = dao.save(dao.getSystembackupDetails());
        assertEquals(stored, again.getBackupFilePassword());
        assertEquals("backup-secret", new SecurityServiceAdapter().apoKruptos(again.getBackupFilePassword()));
    }

    @Test
    void passwordThatCannotBeEncryptedIsNotSaved() throws Exception {
        SystemAutoBackupDaoImpl dao = StoresHolder.getSystemAutoBackupDaoStore();
        String stored = dao.save(new AutoBackupConfigParams("backup-secret", 1000L, 24, 5)).getBackupFilePassword();
        // Points the key file at a path under /dev/null, which cannot be a file, so encrypting the
        // new password fails.
        System.setProperty("com.jaltatia.cas.security.keyFile", "/dev/null/security.key");
        try {
            assertThrows(CommonDataStoreException.class, () -> dao.save(new AutoBackupConfigParams("new-secret", 1000L, 24, 5)));
        } finally {
            // Cleared in finally so the bad key path does not reach later tests in the same JVM.
            System.clearProperty("com.jaltatia.cas.security.keyFile");
        }
        // The failed save leaves the earlier encrypted password in place.
        assertEquals(stored, dao.getSystembackupDetails().getBackupFilePassword());
    }
}
