/*
 * Tests the upgrade steps that seed and change LDAP attribute mappings and move legacy role
 * settings onto servers. Most tests first spoil a stored value, run a step through Steps.run, and
 * then check that the step rewrote it for each directory type or saved server it should reach. The
 * shared configuration store, mapping store and session live in static fields set once in
 * schema(). clean() runs before each test and again after all of them, and the mapping-data steps
 * then run again in chain order.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttributeMappingsDataStoreImpl;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.directory.AdditionalAuthParams;
import com.jaltatia.cas.directory.DirectoryAuthorizationMiscParams;
import com.jaltatia.cas.directory.DirectorySimpleConfig;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.test.Schema;
import com.jaltatia.cas.test.Steps;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.SimpleStatement;
import com.datastax.driver.core.Statement;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AttributeMappingSeedStepsTest {

    /**
     * Server ids carry a common prefix so that clean() can remove exactly the rows these tests
     * create.
     */
    private static final String AD = "MSST-ad";
    private static final String AD2 = "MSST-ad2";
    private static final String LDS = "MSST-lds";
    private static final String NOVELL = "MSST-nov";
    private static final String ORPHAN = "MSST-orphan";
    /**
     * One session factory on the CAS_Common_Data keyspace is handed to every step and to the
     * direct CQL statements below.
     */
    private static final SessionFactory SESSION = new SessionFactory("CAS_Common_Data");

    private static ConfigurationStore store;
    private static LdapAttributeMappingsDataStore mappings;

    @BeforeAll
    static void schema() throws Exception {
        // The schema is built before the holder's stores are fetched and kept for all tests.
        Schema.configurationStore();
        store = StoresHolder.getConfigurationStore();
        mappings = StoresHolder.getLdapAttrMappingsStore();
    }

    @BeforeEach
    void setUp() throws Exception {
        // Cleaning before each test keeps rows left by an earlier test out of the counts and null
        // checks that follow.
        clean();
    }

    private static void clean() throws Exception {
        // Each test id loses both its server configuration and every mapping row stored under it.
        for (String id : new String[] {AD, AD2, LDS, NOVELL, ORPHAN}) {
            store.removeServerConfiguration(id);
            mappings.deleteAllAttributes(id);
        }
        // The three test labels that tests add to servers and directory types are removed with the
        // same step that the row-removal test checks.
        Steps.run(new RemoveRowDataUpgradeStep(Arrays.asList("MSST-alias", "MSST-gone", "MSST-kept"), SESSION, "a", "b"));
        // Drops the legacy directory configuration saved by the migration test, so
        // migrationNeedsALegacyConfigWithADirectoryType starts with none and nothing can move.
        SESSION.execute(new SimpleStatement("DELETE FROM CAS_Common_Data.ldap_configuration WHERE systemId = ?", "JaltatiaMsg-1"));
    }

    /** Runs the mapping-data steps of the schema chain again, in its order, to leave the defaults as the chain made them. */
    @AfterAll
    static void restoreDefaults() throws Exception {
        clean();
        // Each step's to-version is the next step's from-version, running a through k, so the
        // chain is applied in one order.
        Steps.run(LdapAttributeMappingsDataStoreImpl.insertDefaultValuesForAttributeMappings(SESSION, "a", "b"));
        Steps.run(ConfigurationStore.updateLdapAttributeMappingsUpgradeSteps(SESSION, "b", "c"));
        Steps.run(ConfigurationStore.updateStreetAddressDefaultMapping(SESSION, "c", "d"));
        Steps.run(LdapAttributeMappingsDataStoreImpl.updateNovellDefaultAttributeMapping(SESSION, "d", "e"));
        Steps.run(LdapAttributeMappingsDataStoreImpl.updateOracleDirectoryAttributeMappingForCity(SESSION, "e", "f"));
        Steps.run(LdapAttributeMappingsDataStoreImpl.updateOracleDirectoryAttributeMappingForDepartment(SESSION, "f", "g"));
        Steps.run(LdapAttributeMappingsDataStoreImpl.updateOracleDirectoryAttributeMappingConfigForCityAndDepartment(SESSION, "g", "h"));
        Steps.run(LdapAttributeMappingsDataStoreImpl.insertAD2016DefaultValuesForAttributeMappings(SESSION, "h", "i"));
        Steps.run(LdapAttributeMappingsDataStoreImpl.insertAD2019DefaultValuesForAttributeMappings(SESSION, "i", "j"));
        Steps.run(LdapAttributeMappingsDataStoreImpl.insertAzureADDefaultValuesForAttributeMappings(SESSION, "j", "k"));
    }

    /**
     * Saves a server with a fixed LDAP URL; auth marks it as an authentication directory, and
     * params may be null for a server without extra auth data.
     */
    private static void saveServer(String id, String type, boolean auth, AdditionalAuthParams params) throws Exception {
        ServerConfigParams server = new ServerConfigParams(id);
        server.setServerType(type);
        server.setLdapUrl("ldap://dir.example:389");
        server.setAuthDirectory(auth);
        server.setAdditionalAuthParams(params);
        store.saveServerConfigParams(server);
    }

    /**
     * The id may be a saved server id or a directory type name, because the mapping store keys
     * rows by either; the one mapping is stored as searchable.
     */
    private static void map(String serverId, String label, String value) throws Exception {
        mappings.setAttributeMappings(Collections.singletonList(new LdapAttribute(label, value, true, serverId)), serverId);
    }

    /**
     * Writes the type's default-attribute list straight through CQL so that a seed step has a
     * wrong value ("x") to overwrite.
     */
    private static void setDefaultList(String type, String value) throws Exception {
        SESSION.execute(new SimpleStatement("UPDATE CAS_Common_Data.attribute_mappings_config SET value = ? WHERE key = ? AND dirType = ?",
                value, "DEFAULT_ATTRIBUTES_LIST", type));
    }

    @Test
    void initialValuesSeedTheEightDirectoryTypes() throws Exception {
        // Three defaults are spoiled first: a changed City mapping, a deleted Oracle PictureURL
        // row and a junk Domino default list.
        map("ActiveDirectory_2012", "City", "x");
        mappings.deleteAttribute("OracleDirectoryServer", Collections.singletonList(new LdapAttribute("PictureURL", null, false, null)));
        setDefaultList("Domino", "x");

        Steps.run(LdapAttributeMappingsDataStoreImpl.insertDefaultValuesForAttributeMappings(SESSION, "v0", "v1"));

        assertEquals("l", mappings.getDirAttributeName("ActiveDirectory_2012", "City"));
        LdapAttribute picture = mappings.getAttribute("OracleDirectoryServer", "PictureURL");
        assertEquals("photo", picture.getAttrValue());
        assertFalse(picture.isSearchable());
        // Each of these five types must get back all three labels; the type is passed as the
        // failure message.
        for (String type : new String[] {"ActiveDirectory_2008", "LDS_2012", "LDS_2008", "OpenLDAP", "Novell"}) {
            assertTrue(mappings.getAttributeMapStringsForDir(type).keySet().containsAll(Set.of("ASCIIDisplayname", "AliasGivenname", "WorkRoomNumber")), type);
        }
        Set<String> domino = mappings.getDefaultAttrsSet("Domino");
        // After reseeding, the Domino default list holds 22 names.
        assertEquals(22, domino.size());
        assertTrue(domino.containsAll(Set.of("uid", "companyName", "roomNumber")));
    }

    /**
     * Shared by the three per-type seed tests: spoils Alias, PictureURL and the default list of
     * one type, runs the given steps, and expects that type's full default set back.
     */
    private static void assertReseeds(Iterable<UpgradeStep> steps, String type) throws Exception {
        map(type, "Alias", "x");
        mappings.deleteAttribute(type, Collections.singletonList(new LdapAttribute("PictureURL", null, false, type)));
        setDefaultList(type, "x");

        Steps.run(steps);

        assertEquals("cn", mappings.getDirAttributeName(type, "Alias"));
        LdapAttribute picture = mappings.getAttribute(type, "PictureURL");
        assertEquals("thumbnailPhoto", picture.getAttrValue());
        assertFalse(picture.isSearchable());
        // Of the 41 mappings, PictureURL is not searchable, so 40 searchable labels remain.
        assertEquals(41, mappings.getAttributeMappingsForDirectory(type).size());
        assertEquals(40, mappings.getSearchableAttributeLables(type).size());
        Set<String> defaults = mappings.getDefaultAttrsSet(type);
        // The rewritten default list has 25 names, replacing the "x" written above.
        assertEquals(25, defaults.size());
        assertTrue(defaults.containsAll(Set.of("sAMAccountName", "streetAddress", "cn")));
    }

    @Test // AD16-1
    void ad2016DefaultsAreSeeded() throws Exception {
        assertReseeds(LdapAttributeMappingsDataStoreImpl.insertAD2016DefaultValuesForAttributeMappings(SESSION, "v0", "v1"), "ActiveDirectory_2016");
    }

    @Test // AD19-1
    void ad2019DefaultsAreSeeded() throws Exception {
        assertReseeds(LdapAttributeMappingsDataStoreImpl.insertAD2019DefaultValuesForAttributeMappings(SESSION, "v0", "v1"), "ActiveDirectory_2019");
    }

    @Test
    void azureAdDefaultsAreSeeded() throws Exception {
        assertReseeds(LdapAttributeMappingsDataStoreImpl.insertAzureADDefaultValuesForAttributeMappings(SESSION, "v0", "v1"), "AzureAD");
    }

    @Test
    void newAttributeIsAddedToEveryServerAndType() throws Exception {
        // One auth server and one non-auth server show that the new attribute reaches saved
        // servers of each kind, not only directory types.
        saveServer(AD, "ActiveDirectory_2012", true, null);
        saveServer(NOVELL, "Novell", false, null);
        setDefaultList("Domino", "x");

        Steps.run(new InsertNewAttributeUpgradeStep("MSST-alias", SESSION, "v0", "v1"));

        // On the AD server the new label gets "cn" and is searchable; the Novell server and the
        // Domino and AzureAD types get their own values.
        assertEquals("cn", mappings.getSearchableDirAttributeName(AD, "MSST-alias"));
        assertEquals("preferredname", mappings.getDirAttributeName(NOVELL, "MSST-alias"));
        assertEquals("altfullname", mappings.getDirAttributeName("Domino", "MSST-alias"));
        assertEquals("cn", mappings.getDirAttributeName("AzureAD", "MSST-alias"));
        Set<String> domino = mappings.getDefaultAttrsSet("Domino");
        // The Domino list, set to "x" above, has 23 entries after the step, and altfullname is one
        // of them.
        assertEquals(23, domino.size());
        assertTrue(domino.contains("altfullname"));

        // Fails every statement whose text names server_configuration, so the step cannot list the
        // saved servers.
        SessionFactory noServers = new SessionFactory("CAS_Common_Data") {
            @Override
            public ResultSet execute(Statement statement) throws CommonDataStoreException {
                if (statement.toString().contains("server_configuration")) {
                    throw new CommonDataStoreException("down");
                }
                return super.execute(statement);
            }
        };
        // When the server list cannot be read, the step must throw UpgradeException rather than go
        // on with directory types alone.
        assertThrows(UpgradeException.class, () -> Steps.run(new InsertNewAttributeUpgradeStep("MSST-alias", noServers, "v1", "v2")));
    }

    @Test
    void rowDataIsRemovedFromEveryServerAndType() throws Exception {
        saveServer(AD, "ActiveDirectory_2012", true, null);
        // Two labels on one server show that only the named label is removed and the other row
        // stays.
        mappings.setAttributeMappings(Arrays.asList(new LdapAttribute("MSST-gone", "a", true, AD),
                new LdapAttribute("MSST-kept", "b", true, AD)), AD);
        map("OpenLDAP", "MSST-gone", "a");
        // ORPHAN has mapping rows but no saved server configuration, and it is not a directory
        // type.
        map(ORPHAN, "MSST-gone", "a");

        Steps.run(new RemoveRowDataUpgradeStep(Collections.singletonList("MSST-gone"), SESSION, "v0", "v1"));

        // Only MSST-kept is left on the AD server.
        assertEquals(Map.of("MSST-kept", "b"), mappings.getAttributeMapStringsForDir(AD));
        assertNull(mappings.getAttribute("OpenLDAP", "MSST-gone"));
        // Other OpenLDAP rows survive the removal.
        assertEquals("mail", mappings.getDirAttributeName("OpenLDAP", "EmailAddress"));
        // Rows under an id that is neither a saved server nor a known type are not reached by the
        // step.
        assertEquals("a", mappings.getDirAttributeName(ORPHAN, "MSST-gone"));
    }

    @Test
    void streetAddressIsMappedForActiveDirectoryAndLds() throws Exception {
        saveServer(AD, "ActiveDirectory_2012", true, null);
        // The type is given in lower case; the loop below still expects this server to get the LDS
        // mapping.
        saveServer(LDS, "lds_2008", false, null);
        saveServer(NOVELL, "Novell", false, null);
        // Spoiled values on a server and on a type show that the step rewrites existing rows, not
        // only missing ones.
        map(AD, "StreetAddress", "x");
        map("ActiveDirectory_2008", "StreetAddress", "x");
        setDefaultList("LDS_2012", "x");

        Steps.run(ConfigurationStore.updateStreetAddressDefaultMapping(SESSION, "v0", "v1"));

        for (String id : new String[] {AD, LDS, "ActiveDirectory_2008", "LDS_2012"}) {
            assertEquals("streetAddress", mappings.getSearchableDirAttributeName(id, "StreetAddress"), id);
        }
        // Novell servers get no StreetAddress row, and the Novell type keeps "street".
        assertNull(mappings.getAttribute(NOVELL, "StreetAddress"));
        assertEquals("street", mappings.getDirAttributeName("Novell", "StreetAddress"));
        Set<String> lds = mappings.getDefaultAttrsSet("LDS_2012");
        // The LDS_2012 list, set to "x" above, is rewritten to 25 names that include
        // streetAddress.
        assertEquals(25, lds.size());
        assertTrue(lds.containsAll(Set.of("streetAddress", "cn")));
    }

    @Test
    void legacyRoleSettingsMoveToTheFirstAuthServerAndBack() throws Exception {
        // The migration reads the selected directory type; the other test shows an empty one makes
        // it refuse.
        mappings.setSelectedDirectory("ActiveDirectory_2012");
        DirectorySimpleConfig legacy = new DirectorySimpleConfig();
        legacy.setUrl("ldap://dir.example:389");
        legacy.setUidAttributeID("sAMAccountName");
        legacy.setRoleFilter("(member={1})");
        legacy.setAdminRoleString("Admins");
        legacy.setSearchScope(1);
        store.saveDirectoryConfig(legacy);
        Map<String, String> iwa = Map.of("realm", "EXAMPLE.COM");
        // AD already holds IWA settings, which the migration must keep beside the role data it
        // adds.
        saveServer(AD, "ActiveDirectory_2012", true, new AdditionalAuthParams(iwa, null));
        // AD2 already holds older authorization params with role "Old".
        saveServer(AD2, "ActiveDirectory_2012", true, new AdditionalAuthParams(null,
                new DirectoryAuthorizationMiscParams("old", null, null, false, null, false, false, "Old", null, null, null, null, null, null, 2)));
        saveServer(NOVELL, "Novell", false, null);
        // Only the first step of the chain is used, and upgrade and rollback run on that same
        // instance so its rollback can be checked.
        UpgradeStep step = ConfigurationStore.migrateAuthorizationDataFromLdapConfigToServerConfig(SESSION, "v0", "v1").iterator().next();

        step.runUpgrade(System.out);

        // Which of the two auth servers gets the legacy data depends on the order the store lists
        // them, so the test keeps whichever now holds the "Admins" role.
        List<DirectoryAuthorizationMiscParams> migrated = Stream.of(AD, AD2)
                .map(id -> authParams(id).getDirAuthMiscParams())
                .filter(p -> p != null && "Admins".equals(p.getAdminRole())).toList();
        assertEquals(1, migrated.size());
        assertEquals("(member={1})", migrated.get(0).getRoleFilter());
        assertEquals(1, migrated.get(0).getSearchScope());
        assertEquals(iwa, authParams(AD).getIwaConfig());
        // The non-auth Novell server is left without additional params.
        assertNull(store.getServerConfigurationWithKey(NOVELL).getAdditionalAuthParams());

        step.runRollback(System.out);

        // After rollback, AD keeps its IWA settings but loses the role data.
        assertEquals(iwa, authParams(AD).getIwaConfig());
        assertNull(authParams(AD).getDirAuthMiscParams());
        // AD2 ends with no additional params at all; its earlier "Old" params are not expected
        // back.
        assertNull(authParams(AD2));
    }

    @Test // without a legacy config nothing moves; with no directory type selected the migration is refused
    void migrationNeedsALegacyConfigWithADirectoryType() throws Exception {
        saveServer(AD, "ActiveDirectory_2012", true, null);
        // clean() has removed any legacy configuration, so this run has nothing to move.
        UpgradeStep step = ConfigurationStore.migrateAuthorizationDataFromLdapConfigToServerConfig(SESSION, "v0", "v1").iterator().next();
        step.runUpgrade(System.out);
        assertNull(authParams(AD));

        DirectorySimpleConfig legacy = new DirectorySimpleConfig();
        legacy.setUrl("ldap://dir.example:389");
        legacy.setUidAttributeID("sAMAccountName");
        store.saveDirectoryConfig(legacy);
        // A legacy configuration now exists, but the selected directory type is empty.
        mappings.setSelectedDirectory("");
        assertThrows(UpgradeException.class, () -> step.runUpgrade(System.out));
        // The refused run must leave the server unchanged.
        assertNull(authParams(AD));
    }

    /**
     * Turns the store's checked exceptions into an unchecked one so the lookup can be used inside
     * the stream lambda above; a server without additional params gives null.
     */
    private static AdditionalAuthParams authParams(String id) {
        try {
            return store.getAuthServerConfigurationWithKey(id).getAdditionalAuthParams();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
