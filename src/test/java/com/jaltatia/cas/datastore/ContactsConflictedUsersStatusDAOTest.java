/*
 * Checks that the contacts-conflicted-users status is one value that each insert replaces. Setup
 * runs two upgrade steps in version order, adding the CAS_Common_Data keyspace (0 to 1) and then
 * the status table (1 to 2); the DAO comes from the shared StoresHolder.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.test.Steps;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ContactsConflictedUsersStatusDAOTest {

    @BeforeAll
    static void createTable() throws UpgradeException {
        SessionFactory sf = new SessionFactory("CAS_Common_Data");
        Steps.run(new AddKeyspaceUpgradeStep(sf, "0", "1", "CAS_Common_Data"));
        Steps.run(ContactsConflictedUsersStatusDAO.createContactsConflictedUsersStatusTable(sf, "1", "2"));
    }

    @Test
    void singleStatusIsReplaced() throws Exception {
        ContactsConflictedUsersStatusDAO dao = StoresHolder.getContactsConflictedUsersStatusDAO();
        dao.insertContactsConflictedUsersStatus("IN_PROGRESS");
        assertEquals("IN_PROGRESS", dao.getContactsConflictedUsersStatus());
        // The second insert replaces the first instead of adding a row, so the read gives the
        // latest status.
        dao.insertContactsConflictedUsersStatus("COMPLETED");
        assertEquals("COMPLETED", dao.getContactsConflictedUsersStatus());
    }
}
