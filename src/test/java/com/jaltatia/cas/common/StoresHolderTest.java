/*
 * Checks that each StoresHolder getter returns a non-null store, the same instance on every call,
 * and that the stores can query their tables. Before all tests the configuration schema is built,
 * and each other store's table factory is run with version labels chained from 0 to 9. Afterwards
 * the mapping written under DIR is deleted.
 */
package com.jaltatia.cas.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.datastore.ContactsConflictedUsersStatusDAO;
import com.jaltatia.cas.datastore.ExpiredCertificateDaoImpl;
import com.jaltatia.cas.datastore.IViewDataStore;
import com.jaltatia.cas.datastore.KeytabStoreImpl;
import com.jaltatia.cas.datastore.NodetoolRepairMgmtDAOImpl;
import com.jaltatia.cas.datastore.SystemAutoBackupDaoImpl;
import com.jaltatia.cas.datastore.SystemPropertyDAOImpl;
import com.jaltatia.cas.datastore.TlsConfigurationDAOImpl;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.test.Schema;
import com.jaltatia.cas.test.Steps;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StoresHolderTest {

    private static final String DIR = "SHT-dir";

    @BeforeAll
    static void createTables() throws Exception {
        // The configuration schema goes first; each later factory builds a table that one of the
        // stores reads in the checks below.
        Schema.configurationStore();
        SessionFactory sf = new SessionFactory("CAS_Common_Data");
        // The version labels only need to chain; each list runs on its own through Steps.run.
        Steps.run(IViewDataStore.createInitialUpgradeSteps(sf, "0", "1"));
        Steps.run(KeytabStoreImpl.createKeytabTable(sf, "1", "2"));
        Steps.run(SystemAutoBackupDaoImpl.addAutomicBackupTable(sf, "2", "3"));
        Steps.run(SystemPropertyDAOImpl.addSystemParametersTableWithDefaultValues(sf, "3", "4"));
        Steps.run(TlsConfigurationDAOImpl.addTlsConfigurationTableWithDefaultValues(sf, "4", "5"));
        Steps.run(NodetoolRepairMgmtDAOImpl.createInitialUpgradeStep(sf, "5", "6"));
        Steps.run(NodetoolRepairMgmtDAOImpl.addColumns(sf, "6", "7"));
        Steps.run(ExpiredCertificateDaoImpl.addExpiredCertificateDetailsTable(sf, "7", "8"));
        Steps.run(ContactsConflictedUsersStatusDAO.createContactsConflictedUsersStatusTable(sf, "8", "9"));
    }

    @AfterAll
    static void clean() throws Exception {
        // Only DIR's mapping is removed; the tables and the rows the factories wrote stay.
        StoresHolder.getLdapAttrMappingsStore().deleteAllAttributes(DIR);
    }

    @Test
    void everyGetterHandsOutOneWorkingStore() throws Exception {
        // Method references typed as Supplier<Object> let one loop check all twenty getters.
        List<Supplier<Object>> getters = Arrays.asList(StoresHolder::getConfigurationStore,
                StoresHolder::getConfigurationCache, StoresHolder::getLdapAttrMappingsStore,
                StoresHolder::getPictureMetaDataStore, StoresHolder::getHandleDataStore,
                StoresHolder::getPhoneNumberDataStore, StoresHolder::getIViewDataStore, StoresHolder::getDepartmentStore,
                StoresHolder::getCityStore, StoresHolder::getDeletedUserStore, StoresHolder::getEmailToDNStore,
                StoresHolder::getClientOAuthConfigDAO, StoresHolder::getPersonalInformationStore,
                StoresHolder::getContactsConflictedUsersStatusDAO, StoresHolder::getKeytabStore,
                StoresHolder::getSystemAutoBackupDaoStore, StoresHolder::getSystemPropertyDAO,
                StoresHolder::getTlsConfigurationDAO, StoresHolder::getNodetoolRepairMgmtDAO,
                StoresHolder::getExpiredCertificateDao);
        for (Supplier<Object> getter : getters) {
            assertNotNull(getter.get());
            // Two separate calls returning the identical object show that each getter hands out
            // one shared instance.
            assertSame(getter.get(), getter.get());
        }

        // Results here are not asserted; these calls only have to finish without throwing.
        StoresHolder.getConfigurationCache().getMaxConcurrentSessions();
        // Each read below queries the table created for that store in createTables.
        assertNotNull(StoresHolder.getIViewDataStore().getParameters());
        StoresHolder.getContactsConflictedUsersStatusDAO().getContactsConflictedUsersStatus();
        assertNotNull(StoresHolder.getKeytabStore().getKeytabFiles());
        assertNotNull(StoresHolder.getSystemAutoBackupDaoStore().getSystembackupDetails());
        // This property is read from the table built by the system-parameters factory in
        // createTables.
        assertNotNull(StoresHolder.getSystemPropertyDAO().getSpecificParameterValue(SystemPropertyDAOImpl.FETCH_ROLE_FROM_LDAP));
        assertNotNull(StoresHolder.getTlsConfigurationDAO().getTlsConfigurationVersion());
        assertNotNull(StoresHolder.getNodetoolRepairMgmtDAO().getAllNodesInTable());
        assertNotNull(StoresHolder.getExpiredCertificateDao().getAllCertExpiryStatus());

        // One store reads what another wrote: both work on the same data.
        StoresHolder.getLdapAttrMappingsStore().setAttributeMappings(
                Arrays.asList(new LdapAttribute("Department", "sht-dept", true, DIR)), DIR);
        // Reading through the configuration store rather than the mappings store shows that the
        // write landed in storage both of them read.
        List<LdapAttribute> read = StoresHolder.getConfigurationStore().getAttributeMappingsForDirectory(DIR);
        assertEquals(1, read.size());
        assertEquals("sht-dept", read.get(0).getAttrValue());
    }
}
