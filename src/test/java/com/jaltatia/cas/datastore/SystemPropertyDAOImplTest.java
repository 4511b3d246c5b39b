/*
 * Checks SystemPropertyDAOImpl against the system_parameters table: values seeded by the table's
 * upgrade steps, and a saved parameter read back alone and in the full list. The test parameter
 * uses a name that no seed uses. The AfterAll hook deletes it by systemId and parameter_name, so
 * seeded rows stay.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.datastax.driver.core.SimpleStatement;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.SystemProperty;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.test.Steps;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SystemPropertyDAOImplTest {

    private static final SessionFactory SESSION_FACTORY = new SessionFactory("CAS_Common_Data");
    private static final String NAME = "SystemPropertyDAOImplTest.param";

    @BeforeAll
    static void createTables() throws Exception {
        Steps.run(new AddKeyspaceUpgradeStep(SESSION_FACTORY, "0", "0_a", "CAS_Common_Data"));
        Steps.run(SystemPropertyDAOImpl.addSystemParametersTableWithDefaultValues(SESSION_FACTORY, "0_a", "1"));
        // Adds the NODETOOL_REPAIR_MANAGEMENT seed checked below, chained 1 → 2 after the table
        // step.
        Steps.run(SystemPropertyDAOImpl.addNodetoolRepairEntry(SESSION_FACTORY, "1", "2"));
    }

    @AfterAll
    static void removeSaved() throws Exception {
        // Deletes only the row this class saved, matching both systemId and parameter_name.
        SESSION_FACTORY.execute(new SimpleStatement("DELETE FROM CAS_Common_Data.system_parameters"
                + " WHERE systemId = ? AND parameter_name = ?", "JaltatiaMsg-1", NAME));
    }

    @Test
    void seededParameters() throws Exception {
        SystemPropertyDAOImpl dao = StoresHolder.getSystemPropertyDAO();
        assertEquals("false", dao.getSpecificParameterValue("FETCH_ROLE_FROM_LDAP"));
        assertEquals("false", dao.getSpecificParameterValue("RESTRICTED_CONTACT_SEARCH"));
        assertEquals("SUNDAY", dao.getSpecificParameterValue("NODETOOL_REPAIR_MANAGEMENT"));
    }


    @Test
    void sp1sp2SaveReadOneAndAll() throws Exception {
        SystemPropertyDAOImpl dao = StoresHolder.getSystemPropertyDAO();
        SystemProperty property = new SystemProperty();
        property.setParameterName(NAME);
        property.setParameterValue("saved");
        // Takes a list, so several parameters can be saved in one call.
        dao.saveParameters(List.of(property));

        assertEquals("saved", dao.getSpecificParameterValue(NAME));
        // An unknown name yields null.
        assertNull(dao.getSpecificParameterValue(NAME + ".absent"));
        Map<String, String> all = new HashMap<>();
        dao.getAllParameters().forEach(p -> all.put(p.getParameterName(), p.getParameterValue()));
        assertEquals("saved", all.get(NAME));
        // The full list holds the seeded parameters as well as saved ones.
        assertTrue(all.containsKey("FETCH_ROLE_FROM_LDAP"));
    }
}
