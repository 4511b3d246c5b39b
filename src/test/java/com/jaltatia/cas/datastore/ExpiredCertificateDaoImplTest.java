/*
 * Integration test for expired-certificate records kept per interface name. It creates the
 * keyspace and then the table once through upgrade steps. It then saves two records through the
 * shared DAO, reads them back singly and from the full list, and deletes them by interface.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jaltatia.cas.common.ExpiredCertDetails;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.test.Steps;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExpiredCertificateDaoImplTest {

    private static final SessionFactory SESSION_FACTORY = new SessionFactory("CAS_Common_Data");
    private static final String FIRST = "ExpiredCertTest-1";
    private static final String SECOND = "ExpiredCertTest-2";

    @BeforeAll
    static void createTables() throws Exception {
        // The version chain "0" to "0_a" to "1" makes the table step follow the keyspace step.
        Steps.run(new AddKeyspaceUpgradeStep(SESSION_FACTORY, "0", "0_a", "CAS_Common_Data"));
        Steps.run(ExpiredCertificateDaoImpl.addExpiredCertificateDetailsTable(SESSION_FACTORY, "0_a", "1"));
    }

    @Test
    void recordListRemovePerInterface() throws Exception {
        ExpiredCertificateDaoImpl dao = StoresHolder.getExpiredCertificateDao();
        dao.saveCertDetails(details(FIRST, "EXPIRED"));
        dao.saveCertDetails(details(SECOND, "VALID"));

        assertEquals("EXPIRED", dao.getSpecificInterfaceExpiryStatus(FIRST));
        // The full list may hold rows from elsewhere, so it is filtered by interface name before
        // checking the fields.
        ExpiredCertDetails listed = find(dao.getAllCertExpiryStatus(), FIRST).get(0);
        assertEquals("EXPIRED", listed.getExpiryStatus());
        assertEquals("issuer-" + FIRST, listed.getIssuer());
        assertEquals("subject-" + FIRST, listed.getSubject());
        assertEquals("2020-01-01", listed.getExpiryDate());

        dao.deleteCertDetailsByInterface(FIRST);
        // The single lookup returns null once an interface's record is deleted, while the other
        // interface's record stays untouched.
        assertNull(dao.getSpecificInterfaceExpiryStatus(FIRST));
        assertEquals(0, find(dao.getAllCertExpiryStatus(), FIRST).size());
        assertEquals("VALID", dao.getSpecificInterfaceExpiryStatus(SECOND));
        // The second record is removed too, so a rerun starts without either row.
        dao.deleteCertDetailsByInterface(SECOND);
    }

    /**
     * Issuer and subject are derived from the interface name, so each record's fields can be told
     * apart.
     */
    private static ExpiredCertDetails details(String interfaceName, String status) {
        ExpiredCertDetails details = new ExpiredCertDetails();
        details.setInterfaceName(interfaceName);
        details.setExpiryStatus(status);
        details.setIssuer("issuer-" + interfaceName);
        details.setSubject("subject-" + interfaceName);
        details.setExpiryDate("2020-01-01");
        return details;
    }

    private static List<ExpiredCertDetails> find(List<ExpiredCertDetails> all, String interfaceName) {
        // Calling equals on the argument still works for rows whose interface name is null.
        return all.stream().filter(d -> interfaceName.equals(d.getInterfaceName())).collect(Collectors.toList());
    }
}
