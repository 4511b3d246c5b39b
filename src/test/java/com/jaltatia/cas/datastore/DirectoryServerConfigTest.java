/*
 * Integration tests that run the shared configuration store against a live Cassandra keyspace.
 * Each test saves directory server configurations, additional base-context children or attribute
 * mappings, then reads them back through the store's query methods and, for stored columns,
 * straight from the table through a raw session. The static clean() runs before each test and once
 * after all of them. It removes every server, child and mapping these tests create, the deployment
 * type and one fixed ldap_configuration row, so each test starts without its own leftovers.
 * schema() must run first, because clean() uses the store it sets.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.directory.AdditionalBaseContextConfig;
import com.jaltatia.cas.directory.DirectorySimpleConfig;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.test.Schema;
import com.datastax.driver.core.SimpleStatement;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DirectoryServerConfigTest {

    /**
     * Both server ids start with "DSCT-", which is the prefix provenances() filters on.
     */
    private static final String AUTH = "DSCT-auth";
    private static final String SEARCH = "DSCT-search";
    /**
     * Each pair is parent id then child id, covering every child the tests create, so clean() can
     * delete them all.
     */
    private static final String[][] CHILDREN = {{AUTH, "DSCT-a1"}, {AUTH, "DSCT-a2"}, {SEARCH, "DSCT-b1"}};
    /**
     * Raw session on the same keyspace, used to read columns as stored and to delete a row without
     * going through the store.
     */
    private static final SessionFactory RAW = new SessionFactory("CAS_Common_Data");

    /**
     * Set once in schema() and shared by all tests and by clean().
     */
    private static ConfigurationStore store;

    @BeforeAll
    static void schema() throws Exception {
        // The tables must exist before the store is fetched and before the first clean() call uses
        // it.
        Schema.configurationStore();
        store = StoresHolder.getConfigurationStore();
    }

    @BeforeEach
    void setUp() throws Exception {
        clean();
    }

    @AfterAll
    static void clean() throws Exception {
        store.removeServerConfiguration(AUTH);
        store.removeServerConfiguration(SEARCH);
        // Each child is rebuilt from its parent and id pair so it can be passed to the delete
        // call.
        for (String[] child : CHILDREN) {
            store.deleteAdditionalBaseContextConfig(child(child[0], child[1], 0, false, false));
        }
        store.getLdapAttrMappingStore().deleteAllAttributes(AUTH);
        // Clears the CONF deployment type that one test sets, so later tests run without it.
        store.setDeploymentType(null);
        RAW.execute(new SimpleStatement("DELETE FROM CAS_Common_Data.ldap_configuration WHERE systemId = ?", "JaltatiaMsg-1"));
    }

    /**
     * Every server gets the same host, URL, bind DN, base DN and attribute names, and only the
     * credential carries the id, so a decrypted credential shows which server it came from.
     * Provenance and the two role flags decide which filtered lists the server shows up in.
     */
    private static ServerConfigParams server(String id, boolean auth, boolean contactSearch, int provenance) {
        ServerConfigParams server = new ServerConfigParams(id);
        server.setFqdn("dir.example");
        server.setServerType("ActiveDirectory_2012");
        server.setLdapUrl("ldap://dir.example:389");
        server.setBindDN("cn=reader");
        server.setBindCredential("secret-" + id);
        server.setBaseCtxDN("dc=example");
        server.setProvenance(provenance);
        server.setAuthDirectory(auth);
        server.setContactSearchDirectory(contactSearch);
        server.setUidAttrID("sAMAccountName");
        server.setLastUpdatedTimeAttr("whenChanged");
        return server;
    }

    /**
     * The base DN is derived from the id, e.g. "DSCT-a1" gives "ou=DSCT-a1,dc=example", which the
     * tests assert later.
     */
    private static AdditionalBaseContextConfig child(String parent, String id, int provenance, boolean auth, boolean contactSearch) {
        AdditionalBaseContextConfig child = new AdditionalBaseContextConfig(id);
        child.setParentDirId(parent);
        child.setBaseContextDns("ou=" + id + ",dc=example");
        child.setProvenance(provenance);
        child.setAuth(auth);
        child.setContactSearch(contactSearch);
        return child;
    }

    /** Server id to provenance, of this class's servers only. */
    private static Map<String, Integer> provenances(List<ServerConfigParams> servers) {
        // Collectors.toMap throws on a duplicate key, so a merged list that returns a server twice
        // fails the test instead of hiding it.
        return servers.stream().filter(s -> s.getServerId().startsWith("DSCT-"))
                .collect(Collectors.toMap(ServerConfigParams::getServerId, ServerConfigParams::getProvenance));
    }

    /**
     * A set drops order and duplicates, so callers using it only check membership.
     */
    private static Set<String> ids(List<ServerConfigParams> servers) {
        return servers.stream().map(ServerConfigParams::getServerId).collect(Collectors.toSet());
    }

    /**
     * Reads the column exactly as stored, without the store's decryption. one() returns null when
     * no row matches, so a missing server fails here with an exception.
     */
    private static String rawColumn(String column, String serverId) throws Exception {
        return RAW.execute(new SimpleStatement("SELECT " + column + " FROM CAS_Common_Data.server_configuration WHERE server_id = ?",
                serverId)).one().getString(0);
    }

    @Test
    void saveReadUpdateAndRemoveServers() throws Exception {
        store.saveServerConfigParams(server(AUTH, true, false, 1));
        store.saveServerConfigParams(server(SEARCH, false, true, 2));
        // SEARCH is saved with provenance 2 and then moved to 7, and the key lookup below must
        // return 7.
        store.updateProvenancePriority(SEARCH, 7);
        store.saveLDAPCertToServerConfig(AUTH, "PEM-DATA");

        // The stored credential must not hold the clear text and must be recognized as encrypted.
        // The read below still returns the clear value "secret-DSCT-auth".
        String raw = rawColumn("server_bindCrdntls", AUTH);
        assertFalse(raw.contains("secret-" + AUTH));
        assertTrue(new SecurityServiceAdapter().isEncrypted(raw));
        assertEquals("PEM-DATA", rawColumn("ldapCertificate", AUTH));

        ServerConfigParams auth = store.getAuthServerConfigurationWithKey(AUTH);
        assertEquals("secret-" + AUTH, auth.getBindCredential());
        assertEquals("ldap://dir.example:389", auth.getLdapUrl());
        assertEquals("sAMAccountName", auth.getUidAttrID());
        // A key lookup returns null when the role does not match: AUTH is not a search server and
        // SEARCH is not an auth server.
        assertNull(store.getSearchServerConfigurationsWithKey(AUTH));
        assertNull(store.getAuthServerConfigurationWithKey(SEARCH));
        assertEquals(7, store.getSearchServerConfigurationsWithKey(SEARCH).getProvenance());
        assertTrue(store.getServerConfigurationWithKey(SEARCH).isContactSearchDirectory());
        assertTrue(ids(store.getAuthServerConfiguration()).contains(AUTH));
        assertFalse(ids(store.getAuthServerConfiguration()).contains(SEARCH));
        assertTrue(ids(store.getSearchServerConfigurations()).contains(SEARCH));
        assertTrue(ids(store.getContactSearchServerConfigurations(true)).contains(SEARCH));
        assertTrue(ids(store.getAllServerConfigurations()).containsAll(Arrays.asList(AUTH, SEARCH)));

        // The caller encrypts before this update. The store hands back the decrypted "renewed" on
        // read.
        store.updateBindCredsInServerConfigTable(AUTH, new SecurityServiceAdapter().kruptos("renewed"));
        assertEquals("renewed", store.getServerConfigurationWithKey(AUTH).getBindCredential());

        // Once removed, a server is gone both from the key lookup and from the full list.
        store.removeServerConfiguration(SEARCH);
        assertNull(store.getServerConfigurationWithKey(SEARCH));
        assertFalse(ids(store.getAllServerConfigurations()).contains(SEARCH));
    }

    @Test // empty server ids are refused; credentials stored in clear are read as they are
    void serverIdAndCredentialEdgeCases() throws Exception {
        // Removing with an empty or null id throws, while the lookups answer null instead of
        // throwing.
        assertThrows(CommonDataStoreException.class, () -> store.removeServerConfiguration(""));
        assertThrows(CommonDataStoreException.class, () -> store.removeServerConfiguration(null));
        assertNull(store.getAuthServerConfigurationWithKey(""));
        assertNull(store.getSearchServerConfigurationsWithKey(null));

        store.saveServerConfigParams(server(AUTH, true, false, 1));
        store.updateBindCredsInServerConfigTable(AUTH, "plain");
        assertEquals("plain", store.getServerConfigurationWithKey(AUTH).getBindCredential());

        // a credential that cannot be encrypted is not stored in clear
        System.setProperty("com.jaltatia.cas.security.keyFile", "/dev/null/security.key");
        try {
            // A store built after the property is set points at a key file path that cannot exist.
            // The shared store is still used to check that the failed save wrote no row.
            ConfigurationStore noKey = new ConfigurationStore(RAW);
            assertThrows(CommonDataStoreException.class, () -> noKey.saveServerConfigParams(server(SEARCH, false, true, 2)));
            assertNull(store.getServerConfigurationWithKey(SEARCH));
        } finally {
            // Restored in finally so later stores read the default key file even if an assertion
            // above fails.
            System.clearProperty("com.jaltatia.cas.security.keyFile");
        }
    }

    @Test // the common list is the server whose URL matches the legacy directory config, else all servers
    void commonServerConfigurationPrefersTheLegacyUrl() throws Exception {
        StoresHolder.getLdapAttrMappingsStore().setSelectedDirectory("OpenLDAP");
        DirectorySimpleConfig legacy = new DirectorySimpleConfig();
        // The legacy URL is upper case and the SEARCH server URL lower case, yet SEARCH alone is
        // picked, so the URL match ignores case.
        legacy.setUrl("LDAP://LEGACY.example:389");
        legacy.setUidAttributeID("uid");
        store.saveDirectoryConfig(legacy);
        store.saveServerConfigParams(server(AUTH, true, false, 1));
        ServerConfigParams search = server(SEARCH, false, true, 2);
        search.setLdapUrl("ldap://legacy.example:389");
        store.saveServerConfigParams(search);

        assertEquals(Set.of(SEARCH), ids(store.getCommonServerConfiguration()));
        // Once no server URL matches the legacy URL, the common list falls back to every server.
        legacy.setUrl("ldap://other.example:389");
        store.saveDirectoryConfig(legacy);
        assertTrue(ids(store.getCommonServerConfiguration()).containsAll(Arrays.asList(AUTH, SEARCH)));
    }

    @Test
    void keepAdditionalBaseDnsUnderAParent() throws Exception {
        // The children are saved without their parent servers, and lookup by parent id still finds
        // them.
        store.setAddtionalBaseContextDns(Arrays.asList(child(AUTH, "DSCT-a1", 1, true, false),
                child(AUTH, "DSCT-a2", 2, false, true)));

        List<AdditionalBaseContextConfig> children = store.getAdditionalBaseDnWithParentServerId(AUTH);
        assertEquals(2, children.size());
        // Picked by id because the order of the returned list is not asserted.
        AdditionalBaseContextConfig a1 = children.stream().filter(c -> c.getServerIdForAdditionalDn().equals("DSCT-a1")).findFirst().get();
        assertEquals("ou=DSCT-a1,dc=example", a1.getBaseContextDns());
        assertEquals(AUTH, a1.getParentDirId());
        assertEquals(1, a1.getProvenance());
        assertTrue(a1.isAuth());
        // Only DSCT-a2 has the contact-search flag, so it is the only child returned.
        List<AdditionalBaseContextConfig> contactSearch = store.getContactSearchAdditionalBaseCtxDns(AUTH);
        assertEquals(1, contactSearch.size());
        assertEquals("DSCT-a2", contactSearch.get(0).getServerIdForAdditionalDn());

        store.deleteAdditionalBaseContextConfig(a1);
        assertEquals(1, store.getAdditionalBaseDnWithParentServerId(AUTH).size());
        // An unknown parent gives an empty list rather than null.
        assertTrue(store.getAdditionalBaseDnWithParentServerId("DSCT-none").isEmpty());
    }

    @Test
    void mergeParentsAndChildrenWithRenumberedProvenance() throws Exception {
        store.saveServerConfigParams(server(AUTH, true, false, 1));
        store.saveServerConfigParams(server(SEARCH, false, true, 2));
        store.setAddtionalBaseContextDns(Arrays.asList(child(AUTH, "DSCT-a1", 1, true, false),
                child(AUTH, "DSCT-a2", 2, false, true), child(SEARCH, "DSCT-b1", 1, false, true)));

        List<ServerConfigParams> all = store.getAllServerConfigurationsWithChildBaseCtxDns();
        // Children follow their parent with new numbers: AUTH keeps 1, its children become 2 and
        // 4, then SEARCH, stored as 2, becomes 5 and its child b1 becomes 6.
        assertEquals(Map.of(AUTH, 1, "DSCT-a1", 2, "DSCT-a2", 4, SEARCH, 5, "DSCT-b1", 6), provenances(all));
        // A child comes back as a server entry holding its own base DN and parent id while
        // carrying the parent's LDAP URL.
        ServerConfigParams a1 = all.stream().filter(s -> s.getServerId().equals("DSCT-a1")).findFirst().get();
        assertEquals(AUTH, a1.getParentServerId());
        assertEquals("ou=DSCT-a1,dc=example", a1.getBaseCtxDN());
        assertEquals("ldap://dir.example:389", a1.getLdapUrl());

        // Expected: the auth child a1 renumbered after AUTH, while SEARCH keeps its stored 2.
        assertEquals(Map.of(AUTH, 1, "DSCT-a1", 2, SEARCH, 2), provenances(store.getAllIWABasicAuthenticationServerConf()));
        // SEARCH keeps 2 and b1 becomes 3. DSCT-a2 is left out even though it is flagged for
        // contact search, because its parent AUTH is not a contact-search server.
        assertEquals(Map.of(SEARCH, 2, "DSCT-b1", 3), provenances(store.getAllContactSearchServerConfigWithChildBaseCtxDns()));
    }

    @Test
    void buildMultiDirectorySearchSource() throws Exception {
        StoresHolder.getLdapAttrMappingsStore().setSelectedDirectory("OpenLDAP");
        DirectorySimpleConfig legacy = new DirectorySimpleConfig();
        legacy.setUrl("ldap://legacy.example:389");
        legacy.setUidAttributeID("uid");
        store.saveDirectoryConfig(legacy);
        store.saveServerConfigParams(server(AUTH, true, false, 1));
        store.saveServerConfigParams(server(SEARCH, false, true, 2));

        // Checks the toString form, split at "secondaryConfigs=". The primary part carries AUTH's
        // id and type but the legacy URL, and only SEARCH appears among the secondaries.
        String multi = store.getMultiDirConfig().toString();
        String primary = multi.substring(0, multi.indexOf("secondaryConfigs="));
        assertTrue(primary.contains("directoryId=" + AUTH + ","));
        assertTrue(primary.contains("ldapType=ActiveDirectory_2012"));
        assertTrue(primary.contains("url=ldap://legacy.example:389"));
        String secondary = multi.substring(multi.indexOf("secondaryConfigs="));
        assertTrue(secondary.contains("serverId=" + SEARCH + ","));
        assertFalse(secondary.contains("serverId=" + AUTH + ","));
    }

    @Test // in a CONF deployment the first server with an LDAP URL is the primary; servers without one are left out
    void multiDirectoryConfInConfDeployment() throws Exception {
        store.setDeploymentType("CONF");
        store.saveServerConfigParams(server(AUTH, true, false, 1));
        ServerConfigParams noUrl = server(SEARCH, false, true, 2);
        // SEARCH has no LDAP URL, so it is left out and its id appears nowhere in the output.
        noUrl.setLdapUrl(null);
        store.saveServerConfigParams(noUrl);

        String multi = store.getMultiDirConfig().toString();
        assertTrue(multi.contains("primaryConfig=DirectorySimpleConfig [directoryId=" + AUTH + ","));
        assertFalse(multi.contains(SEARCH));
    }

    @Test
    void mergeDirectoryMappingsWithServerSettings() throws Exception {
        store.saveServerConfigParams(server(AUTH, true, false, 1));
        store.getLdapAttrMappingStore().setAttributeMappings(Arrays.asList(new LdapAttribute("City", "l", true, AUTH)), AUTH);

        Map<String, String> labels = store.getAttributeMappingsForDirectory(AUTH).stream()
                .collect(Collectors.toMap(LdapAttribute::getAttrLabel, LdapAttribute::getAttrValue));
        // The stored City mapping is merged with the server's uid and last-updated attributes,
        // plus msRTCSIP-UserEnabled because the server type is ActiveDirectory_2012.
        assertEquals(Map.of("City", "l", "UIDAttribute", "sAMAccountName", "LastUpdatedTime", "whenChanged",
                "msRTCSIP-UserEnabled", "msRTCSIP-UserEnabled"), labels);
        // The string map has no msRTCSIP-UserEnabled entry, unlike the mapping list above.
        assertEquals(Map.of("City", "l", "UIDAttribute", "sAMAccountName", "LastUpdatedTime", "whenChanged"),
                store.getAttributeMapStringsForDir(AUTH));
        // Result attributes are keyed by directory id and hold the mapped values of the string
        // map.
        assertEquals(Set.of("l", "sAMAccountName", "whenChanged"), Set.of(store.getResultAttributesForDir(AUTH).get(AUTH)));
    }

    @Test // only Active Directory servers get msRTCSIP-UserEnabled; an unknown server gets nothing added
    void mergedMappingsDependOnServerType() throws Exception {
        ServerConfigParams openLdap = server(AUTH, true, false, 1);
        openLdap.setServerType("OpenLDAP");
        store.saveServerConfigParams(openLdap);

        assertEquals(Set.of("UIDAttribute", "LastUpdatedTime"), store.getAttributeMappingsForDirectory(AUTH).stream()
                .map(LdapAttribute::getAttrLabel).collect(Collectors.toSet()));
        // An unknown directory gives empty results, yet the result-attribute map still has an
        // entry for it, holding an empty array.
        assertTrue(store.getAttributeMappingsForDirectory("DSCT-none").isEmpty());
        assertTrue(store.getAttributeMapStringsForDir("DSCT-none").isEmpty());
        assertEquals(0, store.getResultAttributesForDir("DSCT-none").get("DSCT-none").length);
    }
}
