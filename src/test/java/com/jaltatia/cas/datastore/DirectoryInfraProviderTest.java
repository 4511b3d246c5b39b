/*
 * Tests DirectoryInfraProvider's cached view of the configured directory servers: a directory
 * service per server and child base DN, display names, precedence order and provenance stack, auth
 * and contact-search selections, domain lookups and per-directory attribute mappings. One-time
 * setup seeds three servers, one child base context and two attribute mappings in the
 * configuration and mapping stores, then makes the provider's first call so its caches load from
 * them; teardown deletes the same entries. Most tests only read the shared provider, while the
 * mapping test rewrites SEARCH's mappings and purges that cache.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.directory.AdditionalBaseContextConfig;
import com.jaltatia.cas.directory.DirectoryServiceJndiImpl;
import com.jaltatia.cas.directory.DirectorySimpleConfig;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.test.Schema;
import com.datastax.driver.core.SimpleStatement;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The provider is a JVM singleton that loads its caches once, on the first call that finds them
 * empty, from every server in the shared table. So this class seeds its servers before that first
 * call and asserts only on its own ids. Provenance -1000 puts SEARCH (and its child) first in the
 * order, 1000000 puts AUTH last.
 */
class DirectoryInfraProviderTest {

    private static final String SEARCH = "DipTestSearch";
    private static final String CHILD = "DipTestSearchChild";
    private static final String AUTH = "DipTestAuth";
    private static final String NO_URL = "DipTestNoUrl";
    /**
     * Display names join server type, fqdn and base DN with underscores; the child's name uses its
     * parent's type and fqdn with its own base DN.
     */
    private static final String SEARCH_NAME = "ActiveDirectory_2016_localhost.dipsearch.example_OU=Search, DC=DipSearch, DC=Example";
    private static final String CHILD_NAME = "ActiveDirectory_2016_localhost.dipsearch.example_ou=Staff,o=DipChild";
    private static final String AUTH_NAME = "OpenLDAP_ldap.dipauth.example_ou=People,dc=dipauth,dc=example";

    /**
     * Shared by every test and set in seed().
     */
    private static ConfigurationStore store;
    private static LdapAttributeMappingsDataStore mappings;
    private static DirectoryInfraProvider provider;

    @BeforeAll
    static void seed() throws Exception {
        Schema.configurationStore();
        store = StoresHolder.getConfigurationStore();
        mappings = StoresHolder.getLdapAttrMappingsStore();
        // Removes leftovers of an earlier run first, so the seeded ids start fresh.
        clean();
        mappings.setSelectedDirectory("OpenLDAP");
        // Legacy directory config, saved only after the provider's first load.
        DirectorySimpleConfig ldap = new DirectorySimpleConfig();
        ldap.setUrl("ldap://ldap.dipauth.example:389");
        ldap.setUidAttributeID("uid");
        new SessionFactory("CAS_Common_Data").execute(new SimpleStatement(
                "DELETE FROM CAS_Common_Data.ldap_configuration WHERE systemId = ?", "JaltatiaMsg-1"));
        // SEARCH has provenance -1000, contact search but no auth, and an fqdn beginning with
        // localhost.
        store.saveServerConfigParams(server(SEARCH, "ActiveDirectory_2016", "localhost.dipsearch.example",
                "ldaps://localhost.dipsearch.example:636", "OU=Search, DC=DipSearch, DC=Example", -1000, false, true));
        // AUTH is auth only, at provenance 1000000.
        store.saveServerConfigParams(server(AUTH, "OpenLDAP", "ldap.dipauth.example", "ldap://ldap.dipauth.example:389",
                "ou=People,dc=dipauth,dc=example", 1000000, true, false));
        // Stored with an empty LDAP URL, which the provider must leave out of its caches.
        store.saveServerConfigParams(server(NO_URL, "OpenLDAP", "nourl.dip.example", "", "dc=nourl,dc=example", -500, true, true));
        // Child base context under SEARCH; it is both auth and contact search although its parent
        // is not auth.
        AdditionalBaseContextConfig child = new AdditionalBaseContextConfig(CHILD);
        child.setParentDirId(SEARCH);
        child.setBaseContextDns("ou=Staff,o=DipChild");
        child.setProvenance(1);
        child.setAuth(true);
        child.setContactSearch(true);
        store.setAddtionalBaseContextDns(Collections.singletonList(child));
        // Two mappings stored for SEARCH only; the child reaches them through its parent.
        mappings.setAttributeMappings(Arrays.asList(new LdapAttribute("FirstName", "givenName", true, SEARCH),
                new LdapAttribute("Mail", "mail", true, SEARCH)), SEARCH);
        provider = DirectoryInfraProvider.getInstance();
        provider.getDirectoryServiceMap(); // first call: the provider loads its caches, without a directory config
        store.saveDirectoryConfig(ldap); // so the first getDirectoryConfig() loads them again
    }

    @AfterAll
    static void clean() throws Exception {
        for (String id : new String[] {SEARCH, AUTH, NO_URL}) {
            store.removeServerConfiguration(id);
        }
        // Built with the parent id, as when it was saved.
        AdditionalBaseContextConfig child = new AdditionalBaseContextConfig(CHILD);
        child.setParentDirId(SEARCH);
        store.deleteAdditionalBaseContextConfig(child);
        mappings.deleteAllAttributes(SEARCH);
    }

    /**
     * uidAttrID follows the auth flag, uid for auth servers and sAMAccountName otherwise, so
     * SEARCH and its child resolve UIDAttribute to sAMAccountName.
     */
    private static ServerConfigParams server(String id, String type, String fqdn, String url, String baseDn,
            int provenance, boolean auth, boolean contactSearch) {
        ServerConfigParams server = new ServerConfigParams(id);
        server.setServerType(type);
        server.setFqdn(fqdn);
        server.setLdapUrl(url);
        server.setBaseCtxDN(baseDn);
        server.setProvenance(provenance);
        server.setAuthDirectory(auth);
        server.setContactSearchDirectory(contactSearch);
        server.setUidAttrID(auth ? "uid" : "sAMAccountName");
        server.setLastUpdatedTimeAttr("modifyTimestamp");
        return server;
    }

    /**
     * Server ids of a collection, so assertions can ignore other servers in the shared table.
     */
    private static Set<String> ids(Collection<ServerConfigParams> servers) {
        return servers.stream().map(ServerConfigParams::getServerId).collect(Collectors.toSet());
    }

    @Test
    void registersOneDirectoryServicePerServerAndChildBaseDn() {
        assertTrue(provider.getDirectoryServiceMap().get(CHILD) instanceof DirectoryServiceJndiImpl);
        assertTrue(provider.getDirectoryServiceMap().keySet().containsAll(Arrays.asList(SEARCH, CHILD, AUTH)));
        assertTrue(provider.getDirectoryNames().containsAll(Arrays.asList(SEARCH_NAME, CHILD_NAME, AUTH_NAME)));
        assertEquals("ldap://ldap.dipauth.example:389", provider.getDirectoryConfig().getUrl());
        assertEquals(1, Collections.frequency(provider.getDirectoryList(), CHILD)); // not once per reload
        assertEquals(SEARCH, provider.getServerDirIdForName(SEARCH_NAME));
        assertEquals(CHILD_NAME, provider.getServerDirNameForId(CHILD));
        assertTrue(provider.isLDAPPresent(CHILD));
        // AUTH is the only seeded parent with the auth flag set.
        assertEquals(AUTH, provider.getAuthDirectorId());
    }

    @Test
    void viewsTheCachedServerConfigurations() throws Exception {
        assertTrue(ids(provider.getServerConfigurations()).containsAll(Arrays.asList(SEARCH, CHILD, AUTH)));
        assertTrue(provider.isDirectoryConfigured());
        assertEquals("uid", provider.getServerConfigurationWithKey(AUTH).getUidAttrID());
        List<ServerConfigParams> sorted = provider.getSortedServerConfigurations();
        // The lowest provenance sorts first: SEARCH at -1000, then its child at index 1 even
        // though the child's own provenance is 1; NO_URL at -500 is not cached and so not listed.
        assertEquals(Arrays.asList(SEARCH, CHILD), Arrays.asList(sorted.get(0).getServerId(), sorted.get(1).getServerId()));
        // Highest precedence here means the smallest provenance number.
        assertEquals(SEARCH, provider.getServerIdWithHighestPovinance());
        // the auth child under another parent is an auth directory, but not a parent auth directory
        Set<String> auth = ids(provider.getAuthServerConfiguration());
        assertTrue(auth.contains(AUTH) && !auth.contains(CHILD) && !auth.contains(SEARCH));
        Set<String> withChildren = ids(provider.getAuthServerConfigurationWithChildConfig());
        assertTrue(withChildren.contains(AUTH) && withChildren.contains(CHILD) && !withChildren.contains(SEARCH));
    }

    @Test
    void cachesAttributeMappingsPerDirectory() throws Exception {
        Set<String> labels = provider.getAttributeMappings(SEARCH).stream().map(LdapAttribute::getAttrLabel)
                .collect(Collectors.toSet());
        // UIDAttribute and msRTCSIP-UserEnabled were never stored, so the provider adds them to
        // the stored mappings.
        assertTrue(labels.containsAll(Arrays.asList("FirstName", "UIDAttribute", "msRTCSIP-UserEnabled")));
        assertTrue(Arrays.asList(provider.getResultAttributesForADirectory(SEARCH)).containsAll(Arrays.asList("givenName", "sAMAccountName")));
        // The map is looked up by label regardless of case: "firstname" finds FirstName.
        assertEquals("givenName", provider.getResultAttributesMapForADirectory(SEARCH).get("firstname"));

        mappings.setAttributeMappings(Collections.singletonList(new LdapAttribute("Mail", "proxyAddresses", true, SEARCH)), SEARCH);
        // The store change is not seen until that directory's cache is purged and reloaded.
        assertEquals("mail", provider.getResultAttributesMapForADirectory(SEARCH).get("Mail"));
        provider.purgeAndUpdateLdapAttributesCache(SEARCH);
        assertEquals("proxyAddresses", provider.getResultAttributesMapForADirectory(SEARCH).get("Mail"));
        assertTrue(Arrays.asList(provider.getResultAttributesForADirectory(SEARCH)).contains("proxyAddresses"));
    }

    @Test
    void buildsTheProvenanceStackInPrecedenceOrder() throws Exception {
        List<String> order = provider.getSourcePrecedenceOrder();
        // Names follow provenance order: SEARCH and its child first, AUTH at 1000000 last.
        assertEquals(Arrays.asList(SEARCH_NAME, CHILD_NAME), order.subList(0, 2));
        assertEquals(AUTH_NAME, order.get(order.size() - 1));
        // Positions start at 1: the child, second in the list, gets 2, and AUTH, last, gets the
        // list size.
        assertEquals(2, provider.getPrecedenceOrderForDirId(CHILD));
        assertEquals(order.size(), provider.getPrecedenceOrderForDirId(AUTH));

        Stack<String> stack = provider.getProvenanceStack();
        // Eight entries per cached server plus 13 more; with only the three seeded entries cached,
        // that would be 8*3+13 = 37.
        assertEquals(8 * provider.getServerConfigurations().size() + 13, stack.size());
        // Name-based entries start with each directory's _work entry in precedence order; fixed
        // entries such as User and IVIEW sit on top.
        assertEquals(Arrays.asList(SEARCH_NAME + "_work", CHILD_NAME + "_work"), stack.subList(0, 2));
        assertTrue(stack.contains("Administered_username_Numeric_"));
        assertTrue(stack.contains(AUTH_NAME + "_pager1"));
        // Pops from the returned stack: User on top, IVIEW below it.
        assertEquals("User", stack.pop());
        assertEquals("IVIEW", stack.pop());
        assertEquals("User", provider.getProvenanceStack().peek()); // callers get a copy
    }

    @Test
    void mapsDomainsToAuthServers() {
        // Domain keys come from the dc= parts of the base DN: ou=People,dc=dipauth,dc=example
        // gives dipauth.example.
        assertTrue(ids(provider.getAuthServerConfigToDomainMap(false).get("dipauth.example")).contains(AUTH));
        assertTrue(ids(provider.getAuthServerConfigToDomainMap(false).get("")).contains(CHILD)); // no dc= parts
        // With false, SEARCH's mixed-case domain is not a key; with true it is, under
        // DipSearch.Example, even though SEARCH is not an auth server.
        assertNull(provider.getAuthServerConfigToDomainMap(false).get("DipSearch.Example"));
        assertTrue(ids(provider.getAuthServerConfigToDomainMap(true).get("DipSearch.Example")).contains(SEARCH)); // case kept
        // The domain is the text after @, trimmed and lowercased.
        assertEquals("dipauth.example", provider.getDomainFromUserInput("Jane@DipAuth.Example "));
        // The array form returns a set: case variants collapse into one domain, and input without
        // @ gives an empty string.
        assertEquals(Set.of("dipauth.example", ""), provider.getDomainFromUserInput(new String[] {"a@dipauth.example", "b@DIPAUTH.example", "c"}));
    }

    @Test
    void keepsContactSearchDirectories() {
        assertTrue(provider.getContactSearchDirServiceMap().keySet().containsAll(Arrays.asList(SEARCH, CHILD)));
        // AUTH has the contact-search flag off.
        assertFalse(provider.getContactSearchDirServiceMap().containsKey(AUTH));
        assertTrue(provider.getContactSearchDirectoryList().containsAll(Arrays.asList(SEARCH, CHILD)));
        Set<String> configs = ids(provider.getcontactSearchServerConfigs());
        assertTrue(configs.containsAll(Arrays.asList(SEARCH, CHILD)) && !configs.contains(AUTH));

        // Registers a service for an OU below SEARCH's base DN, keyed by the DN in lower case.
        provider.addDirServiceToMap("OU=Sales,OU=Search, DC=DipSearch, DC=Example");
        assertTrue(provider.getOuToDirectoryServiceMap().get("ou=sales,ou=search, dc=dipsearch, dc=example") instanceof DirectoryServiceJndiImpl);
    }

    @Test
    void detectsADirectoryOnThisHost() {
        // Cleared first so the check computes the flag fresh and the property found afterwards
        // shows that it was written.
        System.clearProperty("com.jaltatia.cas.openldap.presence");
        assertTrue(provider.isLocalOpenLDAP()); // SEARCH's fqdn starts with "localhost"
        assertEquals("true", System.getProperty("com.jaltatia.cas.openldap.presence"));
    }

    @Test
    void handsOutOneDrsDao() {
        assertNotNull(provider.getDrsDAOInstance());
        // Repeated calls return the same DAO object.
        assertSame(provider.getDrsDAOInstance(), provider.getDrsDAOInstance());
    }

    @Test
    void serverWithoutLdapUrlIsLeftOut() throws Exception {
        // The store keeps NO_URL; only the provider's caches drop it.
        assertNotNull(store.getServerConfigurationWithKey(NO_URL));
        assertFalse(provider.getDirectoryServiceMap().containsKey(NO_URL));
        assertFalse(provider.getDirectoryList().contains(NO_URL));
        assertNull(provider.getServerConfigurationWithKey(NO_URL));
        assertFalse(provider.isLDAPPresent(NO_URL));
        assertFalse(provider.getContactSearchDirServiceMap().containsKey(NO_URL));
        assertFalse(ids(provider.getcontactSearchServerConfigs()).contains(NO_URL));
    }

    @Test
    void idsMatchIgnoringCaseAndChildrenResolveToTheirParent() {
        // Parent lookup matches ids regardless of case; an unknown id comes back unchanged.
        assertEquals(SEARCH, provider.getParentServerId(CHILD.toLowerCase()));
        assertEquals("DipTestNone", provider.getParentServerId("DipTestNone"));
        assertTrue(provider.isLDAPPresent(CHILD.toUpperCase()));
        assertFalse(provider.isLDAPPresent("DipTestNone"));
        assertEquals(AUTH, provider.getServerConfigurationWithKey(AUTH.toLowerCase()).getServerId());
        assertNull(provider.getServerConfigurationWithKey("DipTestNone"));
    }

    @Test
    void childDirectoryGetsItsParentsMappingsUnderItsOwnId() throws Exception {
        // Lookups by the child id return the mappings stored for SEARCH.
        assertTrue(provider.getAttributeMappings(CHILD).stream().anyMatch(a -> a.getAttrLabel().equals("FirstName")));
        assertTrue(Arrays.asList(provider.getResultAttributesForADirectory(CHILD)).contains("givenName"));
        // The child inherits SEARCH's uid attribute, sAMAccountName.
        assertEquals("sAMAccountName", provider.getResultAttributesMapForADirectory(CHILD).get("uidattribute"));
        provider.purgeAndUpdateLdapAttributesCache(""); // ignored
        assertEquals("givenName", provider.getResultAttributesMapForADirectory(CHILD).get("FIRSTNAME"));
        provider.purgeAndUpdateLdapAttributesCache(CHILD); // re-read under the parent id, as on the first load
        assertEquals("givenName", provider.getResultAttributesMapForADirectory(CHILD).get("FIRSTNAME"));
        assertTrue(Arrays.asList(provider.getResultAttributesForADirectory(CHILD)).contains("givenName"));
    }
}
