/*
 * Runs the LDAP attribute mappings store against a live Cassandra keyspace and checks its
 * behaviour through its public calls and, in places, through raw CQL. The schema is built once in
 * schema(), and clean() runs before each test and again after all of them. So every test starts
 * with no mappings for its directory ids, no server configurations and no deployment type. Tests
 * write mappings and read them back in each of the store's result shapes; others cover the cached
 * active mappings, the selected directory type, CONF deployment and the upgrade-step factories.
 */
package com.jaltatia.cas.attribute.mapping.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.directory.DirectorySimpleConfig;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.test.Schema;
import com.jaltatia.cas.test.Steps;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.SimpleStatement;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LdapAttributeMappingsDataStoreImplTest {

    /**
     * Prefixed ids keep these rows apart from other data in the shared keyspace; DIR and AUTH
     * carry mappings, while SEARCH only gets a server configuration.
     */
    private static final String DIR = "LAMT-dir";
    private static final String AUTH = "LAMT-auth";
    private static final String SEARCH = "LAMT-search";
    /**
     * Used for raw CQL that seeds or checks rows without going through the store under test.
     */
    private static final SessionFactory SESSION = new SessionFactory("CAS_Common_Data");

    private static LdapAttributeMappingsDataStore store;
    private static ConfigurationStore configurationStore;

    @BeforeAll
    static void schema() throws Exception {
        // The tables must exist before the store is fetched and used, so this call comes first.
        Schema.configurationStore();
        store = StoresHolder.getLdapAttrMappingsStore();
        configurationStore = StoresHolder.getConfigurationStore();
    }

    @BeforeEach
    void setUp() throws Exception {
        // Cleaning first means a test that failed midway cannot leave rows that change the next
        // test's results.
        clean();
    }

    @AfterAll
    static void clean() throws Exception {
        // The same static method serves as both the per-test reset and the final teardown.
        store.deleteAllAttributes(DIR);
        store.deleteAllAttributes(AUTH);
        configurationStore.removeServerConfiguration(AUTH);
        configurationStore.removeServerConfiguration(SEARCH);
        // Resetting the stored deployment type keeps a CONF setting from one test out of the next;
        // the in-memory copy is reset separately in readAndSetTheSelectedDirectoryType.
        configurationStore.setDeploymentType(null);
        // No store call here removes this ldap_configuration row, so it is deleted by primary key
        // with bound CQL.
        SESSION.execute(new SimpleStatement("DELETE FROM CAS_Common_Data.ldap_configuration WHERE systemId = ?", "JaltatiaMsg-1"));
    }

    /**
     * Shorthand for a mapping that belongs to DIR.
     */
    private static LdapAttribute attr(String label, String value, boolean searchable) {
        return new LdapAttribute(label, value, searchable, DIR);
    }

    /**
     * The auth flag decides which saved server the store treats as the authenticating directory;
     * see findTheAuthenticatingServerId.
     */
    private static void saveServer(String id, boolean auth) throws Exception {
        ServerConfigParams server = new ServerConfigParams(id);
        server.setServerType("ActiveDirectory_2012");
        server.setLdapUrl("ldap://dir.example:389");
        server.setAuthDirectory(auth);
        configurationStore.saveServerConfigParams(server);
    }

    /**
     * Flattens mappings to label and value pairs for map equality checks; a repeated label keeps
     * the last value.
     */
    private static Map<String, String> labels(List<LdapAttribute> attributes) {
        Map<String, String> labels = new HashMap<>();
        attributes.forEach(a -> labels.put(a.getAttrLabel(), a.getAttrValue()));
        return labels;
    }

    @Test
    void saveReplaceAndDeleteMappings() throws Exception {
        store.setAttributeMappings(Arrays.asList(attr("City", "l", true), attr("Department", "department", true),
                attr("PictureURL", "photo", false)), DIR);
        assertEquals(Map.of("City", "l", "Department", "department", "PictureURL", "photo"),
                labels(store.getAttributeMappingsForDirectory(DIR)));

        // updateAttribute changes only the labels it is given: City gets a new value and loses
        // searchability, while Department keeps its old value.
        store.updateAttribute(DIR, Arrays.asList(attr("City", "locality", false)));
        assertEquals("locality", store.getAttribute(DIR, "City").getAttrValue());
        assertFalse(store.getAttribute(DIR, "City").isSearchable());
        assertEquals("department", store.getAttribute(DIR, "Department").getAttrValue());

        // Deletion matches by label, so a null value is enough.
        store.deleteAttribute(DIR, Arrays.asList(attr("Department", null, true)));
        assertEquals(Set.of("City", "PictureURL"), labels(store.getAttributeMappingsForDirectory(DIR)).keySet());

        store.deleteAllAttributes(DIR);
        assertTrue(store.getAttributeMappingsForDirectory(DIR).isEmpty());
    }

    @Test
    void lookUpOneLabel() throws Exception {
        store.setAttributeMappings(Arrays.asList(attr("City", "l", true), attr("PictureURL", "photo", false)), DIR);

        // A non-searchable label still resolves through getDirAttributeName, while the searchable
        // lookup returns null for it. An unknown label such as Fax gives null from all three
        // lookups instead of throwing.
        assertEquals("photo", store.getDirAttributeName(DIR, "PictureURL"));
        assertNull(store.getSearchableDirAttributeName(DIR, "PictureURL"));
        assertEquals("l", store.getSearchableDirAttributeName(DIR, "City"));
        LdapAttribute city = store.getAttribute(DIR, "City");
        assertEquals(DIR, city.getDirectoryId());
        assertTrue(city.isSearchable());
        assertNull(store.getDirAttributeName(DIR, "Fax"));
        assertNull(store.getSearchableDirAttributeName(DIR, "Fax"));
        assertNull(store.getAttribute(DIR, "Fax"));
    }

    @Test
    void readAllMappingsInEveryShape() throws Exception {
        // before and after bracket the write, so the stored modified timestamp must fall between
        // them.
        long before = System.currentTimeMillis();
        store.setAttributeMappings(Arrays.asList(attr("City", "l", true), attr("Department", "department", true),
                attr("PictureURL", "photo", false), attr("Custom-1", "", true)), DIR);
        long after = System.currentTimeMillis();

        assertEquals(4, store.getAttributeMappingsForDirectory(DIR).size());
        assertEquals(Set.of("l", "department", "photo"), store.getAttrValuesForDir(DIR));
        // getResultAttributesForDir keys an array of values by directory id; turning the array
        // into a set makes the check ignore order.
        assertEquals(Set.of("l", "department", "photo"), Set.of(store.getResultAttributesForDir(DIR).get(DIR)));
        // Custom-1 has an empty value. It counts among the four mappings, in the label map and in
        // the searchable labels, but not in either value set.
        assertEquals(Map.of("City", "l", "Department", "department", "PictureURL", "photo", "Custom-1", ""),
                store.getAttributeMapStringsForDir(DIR));
        assertEquals(Set.of("City", "Department", "Custom-1"), Set.copyOf(store.getSearchableAttributeLables(DIR)));
        long modified = store.getAttributeMappingsModifiedTimestamp(DIR);
        assertTrue(modified >= before && modified <= after);
        // Every mapping saved in one write carries the same timestamp as the directory-level one.
        assertTrue(store.getAttributeMappingsForDirectory(DIR).stream().allMatch(a -> a.getModifiedTimestamp() == modified));
    }

    @Test
    void activeDirectoryMappingsAreCachedUntilAWrite() throws Exception {
        // Setup for the active mappings: AUTH is the authenticating server, the selected type is
        // ActiveDirectory_2012, and a legacy directory config supplies the UID and last-updated
        // attributes.
        saveServer(AUTH, true);
        store.setSelectedDirectory("ActiveDirectory_2012");
        DirectorySimpleConfig legacy = new DirectorySimpleConfig();
        legacy.setUrl("ldap://dir.example:389");
        legacy.setUidAttributeID("sAMAccountName");
        legacy.setLastUpdatedTimeAttr("whenChanged");
        configurationStore.saveDirectoryConfig(legacy);
        store.setAttributeMappings(Arrays.asList(new LdapAttribute("City", "l", true, AUTH)), AUTH);

        List<LdapAttribute> active = store.getAttributeMappings();
        // The active list merges the AUTH mapping with two entries built from the legacy config,
        // and a second call returns the very same list object.
        assertEquals(Map.of("City", "l", "lastUpdatedTime", "whenChanged", "UIDAttribute", "sAMAccountName"), labels(active));
        assertSame(active, store.getAttributeMappings());

        // A write through setAttributeMappings must drop the cached list, so the next read is a
        // new object that holds Department.
        store.setAttributeMappings(Arrays.asList(new LdapAttribute("Department", "department", true, AUTH)), AUTH);
        List<LdapAttribute> reloaded = store.getAttributeMappings();
        assertNotSame(active, reloaded);
        assertEquals("department", labels(reloaded).get("Department"));
        store.clearAttributeMappings();
        assertNotSame(reloaded, store.getAttributeMappings());
    }

    @Test
    void readAndSetTheSelectedDirectoryType() throws Exception {
        // setAttributeMappingsConfig and setSelectedDirectory both change the value read by
        // getSelectedDirectory. The raw query shows it is stored under key DIR_SELECTED and
        // dirType DEFAULT.
        store.setAttributeMappingsConfig("Domino");
        assertEquals("Domino", store.getSelectedDirectory());

        store.setSelectedDirectory("Novell");
        assertEquals("Novell", store.getSelectedDirectory());
        assertEquals("Novell", SESSION.execute(new SimpleStatement(
                "SELECT value FROM CAS_Common_Data.attribute_mappings_config WHERE key = ? AND dirType = ?",
                "DIR_SELECTED", "DEFAULT")).one().getString(0));

        // in a CONF deployment the mappings follow the selected directory type
        configurationStore.setDeploymentType("CONF");
        try {
            // Each directory id gets its own mapping so the switch is visible: selecting DIR
            // yields City, AUTH yields Department, and setAttributeMappingsConfig switches back
            // the same way.
            store.setAttributeMappings(Arrays.asList(attr("City", "l", true)), DIR);
            store.setAttributeMappings(Arrays.asList(new LdapAttribute("Department", "department", true, AUTH)), AUTH);
            store.setSelectedDirectory(DIR);
            assertEquals("l", labels(store.getAttributeMappings()).get("City"));
            store.setSelectedDirectory(AUTH);
            assertEquals("department", labels(store.getAttributeMappings()).get("Department"));
            store.setAttributeMappingsConfig(DIR);
            assertEquals("l", labels(store.getAttributeMappings()).get("City"));
        } finally {
            // the shared cache keeps a deployment type for the life of the process
            Field deploymentType = ConfigurationCache.class.getDeclaredField("deploymentType");
            // The finally block runs even when an assertion fails, so later tests never see the
            // cached CONF type or a cached mapping list.
            deploymentType.setAccessible(true);
            deploymentType.set(StoresHolder.getConfigurationCache(), null);
            store.clearAttributeMappings();
        }
    }

    @Test
    void defaultAttributeListPerDirectoryType() throws Exception {
        // AzureAD has a fixed default list of 25 attribute names; an unknown directory type gives
        // an empty set rather than null.
        Set<String> azure = store.getDefaultAttrsSet("AzureAD");
        assertEquals(25, azure.size());
        assertTrue(azure.containsAll(Set.of("sAMAccountName", "streetAddress", "roomNumber", "cn")));
        assertTrue(store.getDefaultAttrsSet("NoSuchDirectoryType").isEmpty());
    }

    @Test
    void findTheAuthenticatingServerId() throws Exception {
        // Two servers are saved, and only the one flagged as the auth directory is returned.
        saveServer(SEARCH, false);
        saveServer(AUTH, true);
        assertEquals(AUTH, store.getAuthDirectoryServerId());
    }

    @Test // without an authenticating directory both refuse, and nothing stale is cached
    void noAuthenticatingDirectoryIsRefused() throws Exception {
        saveServer(SEARCH, false);
        // Drops any list cached by an earlier test, so the calls below have to query the store.
        store.clearAttributeMappings();
        assertThrows(CommonDataStoreException.class, () -> store.getAuthDirectoryServerId());
        assertThrows(CommonDataStoreException.class, () -> store.getAttributeMappings());
        assertThrows(CommonDataStoreException.class, () -> store.getAttributeMappings());
    }

    @Test
    void schemaFactoriesChainTheirVersionsAndBuildUsableTables() throws Exception {
        // The initial-table factory yields three steps whose intermediate versions, s_a and s_b,
        // are derived from the starting one. The add-column step starts at r, so together the
        // lists chain from s to r2.
        List<UpgradeStep> steps = new ArrayList<>(LdapAttributeMappingsDataStoreImpl.createInitialTableUpgradeSteps(SESSION, "s", "r"));
        steps.addAll(LdapAttributeMappingsDataStoreImpl.addLdapAttributeMappingsColumnUpgradeStep(SESSION, "r", "r2"));
        assertEquals(Arrays.asList("s", "s_a", "s_b", "r"), steps.stream().map(UpgradeStep::getStartingVersion).collect(Collectors.toList()));
        assertEquals(Arrays.asList("s_a", "s_b", "r", "r2"), steps.stream().map(UpgradeStep::getResultingVersion).collect(Collectors.toList()));
        // After they run, the store must work on the resulting tables: a save, a searchable-label
        // read and a positive modified timestamp.
        Steps.run(steps);

        store.setAttributeMappings(Arrays.asList(attr("City", "l", true)), DIR);
        assertEquals(Arrays.asList("City"), store.getSearchableAttributeLables(DIR));
        assertTrue(store.getAttributeMappingsModifiedTimestamp(DIR) > 0);
    }

    @Test
    void seedAndPatchFactoriesRestoreTheDefaults() throws Exception {
        // Seeds deliberately wrong values, x for the mappings and mail as the default list, so the
        // patch steps have something to overwrite.
        store.setAttributeMappings(Arrays.asList(new LdapAttribute("City", "x", true, "OracleDirectoryServer"),
                new LdapAttribute("Department", "x", true, "OracleDirectoryServer")), "OracleDirectoryServer");
        store.setAttributeMappings(Arrays.asList(new LdapAttribute("EmailAddress-1", "x", true, "Novell")), "Novell");
        SESSION.execute(new SimpleStatement("UPDATE CAS_Common_Data.attribute_mappings_config SET value = ? WHERE key = ? AND dirType = ?",
                "mail", "DEFAULT_ATTRIBUTES_LIST", "OracleDirectoryServer"));
        // The four patch factories run in order on chained versions v0 to v4, each as its own
        // list.
        Steps.run(LdapAttributeMappingsDataStoreImpl.updateNovellDefaultAttributeMapping(SESSION, "v0", "v1"));
        Steps.run(LdapAttributeMappingsDataStoreImpl.updateOracleDirectoryAttributeMappingForCity(SESSION, "v1", "v2"));
        Steps.run(LdapAttributeMappingsDataStoreImpl.updateOracleDirectoryAttributeMappingForDepartment(SESSION, "v2", "v3"));
        Steps.run(LdapAttributeMappingsDataStoreImpl.updateOracleDirectoryAttributeMappingConfigForCityAndDepartment(SESSION, "v3", "v4"));

        // Expected results: the Novell EmailAddress-1 mapping is emptied, Oracle City is set to l,
        // Department to departmentNumber, and the Oracle default list is rebuilt to 23 names
        // including mail.
        assertEquals("", store.getDirAttributeName("Novell", "EmailAddress-1"));
        assertEquals("l", store.getDirAttributeName("OracleDirectoryServer", "City"));
        assertEquals("departmentNumber", store.getDirAttributeName("OracleDirectoryServer", "Department"));
        Set<String> oracle = store.getDefaultAttrsSet("OracleDirectoryServer");
        assertEquals(23, oracle.size());
        assertTrue(oracle.containsAll(Set.of("l", "departmentNumber", "cn", "mail")));
    }

    @Test // a mapping stored with a null value is dropped; an empty one is kept but left out of value sets
    void nullValuesAreDroppedAndEmptyValuesKept() throws Exception {
        store.setAttributeMappings(Arrays.asList(attr("Fax", null, true), attr("Custom-2", "", true)), DIR);
        assertNull(store.getAttribute(DIR, "Fax"));
        assertNull(store.getDirAttributeName(DIR, "Fax"));
        assertEquals(Arrays.asList("Custom-2"), store.getAttributeMappingsForDirectory(DIR).stream()
                .map(LdapAttribute::getAttrLabel).collect(Collectors.toList()));
        assertEquals("", store.getAttribute(DIR, "Custom-2").getAttrValue());
        // Custom-2's empty value is the only value saved, so the value set is empty and the result
        // array has length zero.
        assertTrue(store.getAttrValuesForDir(DIR).isEmpty());
        assertEquals(0, store.getResultAttributesForDir(DIR).get(DIR).length);
    }
}
