/*
 * Builds the TLS configuration table with its seed, then checks that TlsConfigurationDAOImpl reads
 * the seeded TLSv1.2 and stores a new version. The finally block puts TLSv1.2 back, so later tests
 * see the seed value.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.test.Steps;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;

import org.junit.jupiter.api.Test;

class TlsConfigurationDAOImplTest {

    @Test
    void seededVersionThenNewVersion() throws Exception {
        SessionFactory sf = new SessionFactory("CAS_Common_Data");
        Steps.run(new AddKeyspaceUpgradeStep(sf, "0", "1", "CAS_Common_Data"));
        Steps.run(TlsConfigurationDAOImpl.addTlsConfigurationTableWithDefaultValues(sf, "1", "2"));
        TlsConfigurationDAOImpl dao = StoresHolder.getTlsConfigurationDAO();
        assertEquals("TLSv1.2", dao.getTlsConfigurationVersion());
        try {
            dao.updateTlsConfigurationVersion("TLSv1.3");
            assertEquals("TLSv1.3", dao.getTlsConfigurationVersion());
        } finally {
            dao.updateTlsConfigurationVersion("TLSv1.2");
        }
    }
}
