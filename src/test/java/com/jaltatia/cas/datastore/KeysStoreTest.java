/*
 * Tests KeysStore against its own table, created once after the keyspace. A value added without a
 * time gets the current time, adding under the same name with an explicit time replaces both value
 * and time, and after delete get returns null.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.cas.common.Pair;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.test.Steps;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class KeysStoreTest {

    private static final SessionFactory SESSION_FACTORY = new SessionFactory("CAS_Common_Data");
    private static final String NAME = "KeysStoreTest.key";

    @BeforeAll
    static void createTables() throws Exception {
        Steps.run(new AddKeyspaceUpgradeStep(SESSION_FACTORY, "0", "0_a", "CAS_Common_Data"));
        Steps.run(KeysStore.createInitialUpgradeSteps(SESSION_FACTORY, "0_a", "1"));
    }

    @Test
    void addReadReAddWithTimestampDelete() throws Exception {
        KeysStore store = new KeysStore(SESSION_FACTORY);
        // The stored time must fall between this reading and one taken after the add.
        long before = System.currentTimeMillis();
        store.add(NAME, "first");
        Pair<String, Long> pair = store.get(NAME);
        assertEquals("first", pair.getFirst());
        assertTrue(pair.getSecond() >= before && pair.getSecond() <= System.currentTimeMillis());

        // Adding again under the same name overwrites the earlier value and stores the given time
        // 42 as is.
        store.add(NAME, "second", 42L);
        pair = store.get(NAME);
        assertEquals("second", pair.getFirst());
        assertEquals(42L, pair.getSecond());

        store.delete(NAME);
        assertNull(store.get(NAME));
    }
}
