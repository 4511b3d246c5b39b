/*
 * Tests the iView parameter store. Its table is created once through upgrade steps. The tests then
 * save a map of parameters keyed by IViewParms enum names, read them singly and as a map, remove
 * them, and check that bad address and port values are refused.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.dto.IViewParms;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.test.Steps;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class IViewDataStoreTest {

    private static final String ADDRESS = IViewParms.IVIEW_ADDRESS.name();
    private static final String PORT = IViewParms.PORT_NUMBER.name();
    private static final String SECURED = IViewParms.IS_SECURED.name();

    @BeforeAll
    static void createTables() throws Exception {
        Steps.run(IViewDataStore.createInitialUpgradeSteps(new SessionFactory("CAS_Common_Data"), "0", "1"));
    }


    @Test
    void iv1iv2SaveReadRemoveAndRefuseBadValues() throws Exception {
        IViewDataStore store = StoresHolder.getIViewDataStore();
        Map<String, String> parameters = new HashMap<>();
        parameters.put(ADDRESS, "127.0.0.1");
        parameters.put(PORT, "8443");
        parameters.put(SECURED, "Y");
        store.saveParameters(parameters);

        assertEquals("127.0.0.1", store.getParameter(ADDRESS));
        Map<String, String> read = store.getParameters();
        assertEquals("8443", read.get(PORT));
        assertEquals("Y", read.get(SECURED));

        // Saving an empty value removes the parameter, so the later lookup returns null.
        store.saveParameters(Map.of(SECURED, ""));
        assertNull(store.getParameter(SECURED));
        store.removeParameter(PORT);
        assertNull(store.getParameters().get(PORT));

        assertThrows(CommonDataStoreException.class, () -> store.saveParameters(Map.of(ADDRESS, "localhost")));
        assertThrows(CommonDataStoreException.class, () -> store.saveParameters(Map.of(PORT, "65536")));
        assertEquals("127.0.0.1", store.getParameter(ADDRESS));
        assertNull(store.getParameter(PORT));
    }

    @Test
    void validatorEdgesAsSaveParametersMeetsThem() throws Exception {
        IViewDataStore store = StoresHolder.getIViewDataStore();
        // An IPv6 literal is accepted as the address.
        store.saveParameters(Map.of(ADDRESS, "::1"));
        assertEquals("::1", store.getParameter(ADDRESS));

        // 65535 is accepted as the highest port. The refused values 0 and "443a" leave it stored,
        // and each failing port is named in the assertion message.
        store.saveParameters(Map.of(PORT, "65535"));
        for (String port : new String[] {"0", "443a"}) {
            assertThrows(CommonDataStoreException.class, () -> store.saveParameters(Map.of(PORT, port)), port);
        }
        assertEquals("65535", store.getParameter(PORT));
    }
}
