/*
 * Creates the perf-data status table and checks that PerfDataGenerationStore's status can be
 * written with and without a time to live.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.test.Steps;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PerfDataGenerationStoreTest {

    @BeforeAll
    static void createTable() throws UpgradeException {
        SessionFactory sf = new SessionFactory("CAS_Common_Data");
        Steps.run(new AddKeyspaceUpgradeStep(sf, "0", "1", "CAS_Common_Data"));
        Steps.run(PerfDataGenerationStore.createInitialUpgradeSteps(sf, "1", "2"));
    }

    @Test
    void statusWithAndWithoutTtl() throws Exception {
        PerfDataGenerationStore store = new PerfDataGenerationStore();
        // A second argument of 0 gives a status that does not expire.
        store.updateStatus("RUNNING", 0);
        assertEquals("RUNNING", store.getStatus());
        // With 1, the status is gone after the 2.1 s sleep, and getStatus then falls back to
        // UNKNOWN.
        store.updateStatus("DONE", 1);
        assertEquals("DONE", store.getStatus());
        Thread.sleep(2100);
        assertEquals("UNKNOWN", store.getStatus());
    }
}
