/*
 * Saves two keytab files under domain names and checks how KeytabStore keys, dates and removes
 * them, against the table that the keytab upgrade step builds in CAS_Common_Data.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.test.Steps;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeytabStoreImplTest {

    private static final SessionFactory SF = new SessionFactory("CAS_Common_Data");

    @BeforeAll
    static void createTable() throws UpgradeException {
        Steps.run(new AddKeyspaceUpgradeStep(SF, "0", "1", "CAS_Common_Data"));
        // Chained after the keyspace step, from version 1 to 2.
        Steps.run(KeytabStoreImpl.createKeytabTable(SF, "1", "2"));
    }

    @Test
    void keytabFilesPerDomain(@TempDir Path dir) throws Exception {
        KeytabStore store = StoresHolder.getKeytabStore();
        // Clears every domain first, since earlier runs can leave rows behind; with none left, the
        // latest timestamp reads -1.
        for (String domain : store.getKeytabFiles().keySet()) {
            store.removeKeytabFile(domain);
        }
        assertEquals(-1, store.getLatestKeytabTimeStamp());
        File a = Files.write(dir.resolve("a.keytab"), new byte[] {1, 2}).toFile();
        File b = Files.write(dir.resolve("b.keytab"), new byte[] {3}).toFile();
        store.saveKeytabFile(b, "kt-b.example");
        // A short pause so that a's save gets a later timestamp than b's.
        Thread.sleep(5);
        long beforeA = System.currentTimeMillis();
        // The domain is given in mixed case, yet the read below finds it as kt-a.example, so
        // domains are stored in lower case.
        store.saveKeytabFile(a, "KT-A.Example");
        Map<String, byte[]> files = store.getKeytabFiles();
        assertArrayEquals(new byte[] {1, 2}, files.get("kt-a.example"));
        assertArrayEquals(new byte[] {3}, files.get("kt-b.example"));
        // the newest save wins although its domain sorts first
        assertTrue(store.getLatestKeytabTimeStamp() >= beforeA);
        // Removal matches the domain regardless of case.
        store.removeKeytabFile("Kt-A.example");
        assertEquals(Set.of("kt-b.example"), store.getKeytabFiles().keySet());
        store.removeKeytabFile("kt-b.example");
    }
}
