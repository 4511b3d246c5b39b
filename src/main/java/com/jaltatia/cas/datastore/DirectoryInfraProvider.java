/*
 * Keeps, in one shared instance, caches built from the configuration store: a directory service
 * for each configured server, result-attribute and attribute-mapping tables for each directory, a
 * two-way map between a "serverType_fqdn_baseCtxDN" name and the server id, and a stack of
 * phone-number provenance keys. Most getters first check whether their own cache is empty and, if
 * it is, call reloadCache. That method refetches the server configurations, builds the services,
 * reads the mappings, then fills the contact-search cache and the provenance stack and records
 * whether a configured server is local. Several methods read serverConfigurations directly without
 * reloading, so they see an empty list until some reloading getter or a reload has run.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.file.PropertiesUtils;
import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.directory.DirectoryService;
import com.jaltatia.cas.directory.DirectoryServiceJndiImpl;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.drs.dao.DrsDAO;
import com.jaltatia.cas.drs.dao.impl.DrsDAOImpl;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;

/*
 * Singleton that maintains a cache of directory services, server configurations and
 * attribute mappings, reloading it from the configuration store when it is empty.
 */
public class DirectoryInfraProvider {
	
    private static final Logger LOGGER = LoggerManager.getLogger(DirectoryInfraProvider.class.getName());
    /**
     * Created eagerly at class initialisation, and the constructor is private, so getInstance
     * always returns this one object and every caller shares its caches.
     */
    private static final DirectoryInfraProvider INSTANCE = new DirectoryInfraProvider();
    /**
     * Keyed by server id and filled only by createDirectoryServices when it is not building the
     * contact-search cache. It is a plain HashMap, and its writes happen inside the synchronized
     * reload methods.
     */
    private final Map<String, DirectoryService> directoryServiceMap = new HashMap<>();
    /**
     * Keyed by a lowercased OU string and filled only by addDirServiceToMap. No reload path
     * touches it.
     */
    private final Map<String, DirectoryService> ouToDirectoryServiceMap = new ConcurrentHashMap<>();
    private final Map<String, String[]> resultAttributeMap = new ConcurrentHashMap<>();
    /**
     * The values are CaseInsensitiveMap instances, so lookups by attribute key ignore case.
     */
    private final Map<String, Map<String, String>> resultAttributeMapPerDirectory = new ConcurrentHashMap<>();
    /**
     * Maps "serverType_fqdn_baseCtxDN" to server id. Because it is a BidiMap, each id can belong
     * to only one name: putting a second name with the same id drops the earlier name, so inverse
     * lookups stay one-to-one.
     */
    private final BidiMap dirNameToDirIdMap = new DualHashBidiMap();
    private final Map<String, List<LdapAttribute>> ldapAttributeObjectMapForDir = new HashMap<>();
    private final ConfigurationStore configurationStore = StoresHolder.getConfigurationStore();
    /**
     * A copy of directoryServiceMap's keys, cleared and refilled on each reload so that it matches
     * the service map.
     */
    private final List<String> listOfDirectories = new ArrayList<>();
    private final List<String> listOfContactSearchDirectories = new ArrayList<>();
    private final Map<String, DirectoryService> contactSearchDirServiceMap = new HashMap<>();
    /**
     * A null value is one of the conditions that makes reloadCache rebuild everything.
     */
    private DirectoryConfig directoryConfig;
    private static final String USER = "User";
    /**
     * Used as the prefix that replaces "SMGR" when SMGR_ priority entries are turned into stack
     * keys.
     */
    private static final String AURA = "Administered";
    private static final String IVIEW = "IVIEW";
    private static final String LDAP = "LDAP_";
    private static final String SMGR = "SMGR_";
    /**
     * Set while services are built, to the id of an auth directory that is its own parent. If
     * several qualify, the last one processed wins.
     */
    private String authDirId;
    /**
     * Falls back to the default path when the system property is not set. The property is read
     * once, at class load.
     */
    private static final String INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia");
    private static final String INSTALL_PROPERTIES_FILE = INSTALL_DIR + File.separator + "config" + File.separator
            + "install.properties";
    /**
     * Loaded once, when the class is initialised. Only INCLUDE_OAUTH is read from it here.
     */
    private static final Properties properties = PropertiesUtils.loadProperties(INSTALL_PROPERTIES_FILE);
    /**
     * Holds 1-based positions from getSourcePrecedenceOrder. It is only filled, never cleared, so
     * entries for ids no longer configured remain.
     */
    private final Map<String, Integer> dirIdToPrecedenceOrderMap = new HashMap<>();
    private DrsDAO drsDAO = new DrsDAOImpl();
    /**
     * Starts as an empty immutable list, so the first guarded getter triggers a reload. A reload
     * replaces the reference instead of adding to it.
     */
    List<ServerConfigParams> serverConfigurations = Collections.emptyList();
    List<ServerConfigParams> contactSearchServerConfigs = Collections.emptyList();
    /**
     * Filled by loadProvenanceStack in the order of listOfPriority. The last entry pushed, "User",
     * ends up on top.
     */
    private Stack<String> phoneNumberProvenanceStack = new Stack<>();
    /**
     * A LinkedHashSet, so iteration follows insertion order; loadProvenanceStack depends on that
     * order to decide which keys sit lower in the stack.
     */
    private static Set<String> listOfPriority = new LinkedHashSet<>();

    static {
        listOfPriority.add("LDAP_work");
        listOfPriority.add("SMGR_e164");
        listOfPriority.add("SMGR_username_Numeric_");
        listOfPriority.add("SMGR_username");
        listOfPriority.add("SMGR_work_smgr");
        listOfPriority.add("LDAP_work1");
        listOfPriority.add("SMGR_work_other_smgr");
        listOfPriority.add("LDAP_mobile");
        listOfPriority.add("SMGR_mobile_smgr");
        listOfPriority.add("LDAP_mobile1");
        listOfPriority.add("SMGR_mobile_other_smgr");
        listOfPriority.add("LDAP_home");
        listOfPriority.add("SMGR_home_smgr");
        listOfPriority.add("LDAP_home1");
        listOfPriority.add("SMGR_home_other_smgr");
        listOfPriority.add("LDAP_pager");
        listOfPriority.add("SMGR_pager_smgr");
        listOfPriority.add("LDAP_pager1");
        listOfPriority.add("SMGR_pager_other_smgr");
        // Entries without an LDAP_ or SMGR_ prefix, such as these two, are pushed onto the stack
        // unchanged.
        listOfPriority.add(IVIEW);
        listOfPriority.add(USER);
    }

    private DirectoryInfraProvider() {
    }

    /**
     * Rebuilds only when at least one cache is empty or the directory config is null, so one empty
     * table triggers the full reload. The maps are not cleared first: entries are overwritten by
     * key, while listOfDirectories is cleared and refilled.
     */
    private synchronized void reloadCache() {
        try {
            if (CommonUtils.isAnyCollectionNullOrEmpty(serverConfigurations, listOfDirectories)
                    || CommonUtils.isAnyMapNullOrEmpty(directoryServiceMap, resultAttributeMap,
                            resultAttributeMapPerDirectory, dirNameToDirIdMap, ldapAttributeObjectMapForDir)
                    || directoryConfig == null) {
                LOGGER.logBuilderWarn("Reloading Dir Infra cache..");
                // removeIf mutates this list in place, so the store has to return a modifiable
                // list.
                List<ServerConfigParams> config = configurationStore.getAllServerConfigurationsWithChildBaseCtxDns();
                // to remove entries for directories with an empty LDAP url
                config.removeIf(s -> StringUtils.isEmpty(s.getLdapUrl()));
                serverConfigurations = config;
                // This must come before readAttributeMappings, which iterates directoryServiceMap
                // to find the directories whose mappings it reads.
                createDirectoryServices(serverConfigurations, false);
                readAttributeMappings(serverConfigurations);
                listOfDirectories.clear();
                listOfDirectories.addAll(directoryServiceMap.keySet());
                directoryConfig = configurationStore.getDirectoryConfig();
                // This call has its own emptiness check. It is also synchronized on this object,
                // which is allowed because the monitor is re-entrant.
                reloadContactSearchCache();
                // This must run after serverConfigurations and dirNameToDirIdMap are filled,
                // because getSourcePrecedenceOrder reads both to build the LDAP entries and the
                // precedence map.
                loadProvenanceStack();
                if (CommonUtils.isCollectionNotNullOrEmpty(serverConfigurations)) {
                    // The boolean result is ignored. The call is made for its side effect of
                    // setting the OpenLDAP presence system property, and since
                    // serverConfigurations is already filled, its getServerConfigurations call
                    // does not reload again.
                    isLocalOpenLDAP();
                }
            }
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception while reading configuration", e);
        } catch (RuntimeException e) {
            LOGGER.logException(e, "Exception while reloading DirectoryInfraProvider cache", e);
        }
    }

    /**
     * Builds the contact-search services into contactSearchDirServiceMap only, leaving the main
     * name map and service map untouched.
     */
    private synchronized void reloadContactSearchCache() {
        try {
            if (CommonUtils.isAnyCollectionNullOrEmpty(contactSearchServerConfigs, listOfContactSearchDirectories)
                    || CommonUtils.isAnyMapNullOrEmpty(contactSearchDirServiceMap)) {
                LOGGER.logBuilderWarn("Reloading Contact search Dir Infra cache..");
                List<ServerConfigParams> config = configurationStore
                        .getAllContactSearchServerConfigWithChildBaseCtxDns();
                // Servers with an empty LDAP URL are dropped here, as they are in the main reload.
                config.removeIf(s -> StringUtils.isEmpty(s.getLdapUrl()));
                contactSearchServerConfigs = config;
                createDirectoryServices(contactSearchServerConfigs, true);
                listOfContactSearchDirectories.addAll(contactSearchDirServiceMap.keySet());
            }
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception while reading contact search server configuration", e);
        } catch (RuntimeException e) {
            LOGGER.logException(e, "Exception while reloading DirectoryInfraProvider contact search cache", e);
        }
    }

    /**
     * Example with two directories whose precedence names are N1 then N2: "LDAP_work" pushes
     * N1_work and then N2_work, "SMGR_e164" pushes Administered_e164, and "IVIEW" is pushed
     * unchanged. The suffix is everything after the first underscore, so "SMGR_username_Numeric_"
     * becomes "Administered_username_Numeric_".
     */
    private void loadProvenanceStack() {
        try {
            phoneNumberProvenanceStack.clear();
            // Besides returning the names in order, this refills dirIdToPrecedenceOrderMap as a
            // side effect.
            List<String> precedenceOrder = getSourcePrecedenceOrder();
            Iterator<String> iterator = listOfPriority.iterator();
            while (iterator.hasNext()) {
                String entry = iterator.next();
                if (entry.startsWith(LDAP)) {
                    for (String provenance : precedenceOrder) {
                        String provenanceForStack = provenance + "_"
                                + entry.substring(entry.indexOf("_") + 1, entry.length());
                        LOGGER.info("Added in stack " + provenanceForStack);
                        phoneNumberProvenanceStack.push(provenanceForStack);
                    }
                } else if (entry.startsWith(SMGR)) {
                    String provenanceForStack = AURA + "_" + entry.substring(entry.indexOf("_") + 1, entry.length());
                    LOGGER.logBuilderWarn("Added in stack ", provenanceForStack);
                    phoneNumberProvenanceStack.push(provenanceForStack);
                } else {
                    LOGGER.logBuilderWarn("Added in stack ", entry);
                    phoneNumberProvenanceStack.push(entry);
                }
            }
        } catch (CommonDataStoreException e) {
            // Only store exceptions are caught here; a runtime exception reaches reloadCache's
            // handler and leaves the stack partly filled.
            LOGGER.logException(e, "Not able to load the provenance ", e);
        }
    }

    public Stack<String> getProvenanceStack() {
        // A new Stack is returned, so callers can pop it without changing the cached stack. addAll
        // copies bottom to top, which keeps the same top element.
        Stack<String> tempStack = new Stack<>();
        tempStack.addAll(phoneNumberProvenanceStack);
        return tempStack;
    }

    public static DirectoryInfraProvider getInstance() {
        return INSTANCE;
    }

    /**
     * For each built service, finds the configuration with the same id and passes that id as both
     * the directory id and the initial key. Ids with no matching configuration are skipped.
     */
    private void readAttributeMappings(List<ServerConfigParams> serverConfigurations) {
        for (Map.Entry<String, DirectoryService> entry : directoryServiceMap.entrySet()) {
            String directoryId = entry.getKey();
            serverConfigurations.stream().filter(s -> s.getServerId().equals(directoryId)).findAny()
                    .ifPresent(s -> fillAttributeMappingsMap(directoryId, directoryId, s));

        }
    }

    /**
     * Example: child "c1" with parent "p1". The key becomes p1, c1's result attributes are taken
     * from p1's entry, and p1's mapping strings and attributes are stored under c1. When the key
     * equals the id, the whole returned result map is merged into resultAttributeMap.
     */
    private void fillAttributeMappingsMap(String directoryId, String key, ServerConfigParams serverConfigParam) {
        try {
            LOGGER.logBuilderFine("Parent server id", serverConfigParam.getParentServerId());
            LOGGER.logBuilderFine("Server id", serverConfigParam.getServerId());
            if (serverConfigParam.getParentServerId() != null
                    && !serverConfigParam.getParentServerId().equals(serverConfigParam.getServerId())) {
                LOGGER.logBuilderFine("The server id and parent server id is different parent : ",
                        serverConfigParam.getParentServerId(), " server id ", serverConfigParam.getServerId());
                key = serverConfigParam.getParentServerId();
            }
            if (key.equals(directoryId)) {
                resultAttributeMap.putAll(configurationStore.getResultAttributesForDir(directoryId));
            } else {
                resultAttributeMap.put(directoryId, configurationStore.getResultAttributesForDir(key).get(key));
            }
            resultAttributeMapPerDirectory.put(directoryId,
                    new CaseInsensitiveMap(configurationStore.getAttributeMapStringsForDir(key)));
            ldapAttributeObjectMapForDir.put(directoryId, configurationStore.getAttributeMappingsForDirectory(key));
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception while reading attribute mappings - ", e);
        }
    }

    /**
     * Reloads only when the whole map is empty. An id with no entry returns null.
     */
    public List<LdapAttribute> getAttributeMappings(String directoryId) throws CommonDataStoreException {
        if (CommonUtils.isMapNullOrEmpty(ldapAttributeObjectMapForDir)) {
            reloadCache();
        }
        return ldapAttributeObjectMapForDir.get(directoryId);
    }

    /**
     * When the additional auth parameters carry misc params, their rolesCtxDN is written into the
     * DirectoryConfig held by the server configuration before the service is built from it.
     */
    private void createDirectoryServices(List<ServerConfigParams> directoryConfigurations,
            boolean isContactSearchCache) {
        for (ServerConfigParams serverConfig : directoryConfigurations) {
            DirectoryConfig dirConfig = serverConfig.getDirectoryConfig();
            if (serverConfig.getAdditionalAuthParams() != null
                    && serverConfig.getAdditionalAuthParams().getDirAuthMiscParams() != null) {
                String roleContextDN = serverConfig.getAdditionalAuthParams().getDirAuthMiscParams().getRolesCtxDN();
                dirConfig.setRolesCtxDN(roleContextDN);
            }
            String key = serverConfig.getServerId();

            // A directory only becomes the auth directory id if it is flagged as auth and is its
            // own parent, as decided by isParentAuthDirectory.
            if (serverConfig.isAuthDirectory() && isParentAuthDirectory(serverConfig)) {
                setAuthDirectoryId(key);
            }
            DirectoryServiceJndiImpl impl = new DirectoryServiceJndiImpl(dirConfig);
            LOGGER.logBuilderFinest("Directory key: ", key);
            // Uses the same "serverType_fqdn_baseCtxDN" format that getSourcePrecedenceOrder
            // builds, so its lookups by name find these ids.
            String serverString = serverConfig.getServerType() + "_" + serverConfig.getFqdn() + "_"
                    + serverConfig.getBaseCtxDN();
            // Contact-search services are kept apart: they get no entry in the name map or the
            // main service map.
            if (isContactSearchCache) {
                contactSearchDirServiceMap.put(key, impl);
            } else {
                dirNameToDirIdMap.put(serverString, key);
                directoryServiceMap.put(key, impl);
            }
        }
    }

    private boolean isParentAuthDirectory(ServerConfigParams serverConfig) {
        // Returns true when the parent id is null or empty, otherwise true only if the parent id
        // equals the server's own id.
        return (CommonUtils.isStringNullOrEmpty(serverConfig.getParentServerId())) ? true
                : serverConfig.getParentServerId().equals(serverConfig.getServerId());
    }

    private void setAuthDirectoryId(String authDirId) {
        this.authDirId = authDirId;
    }

    public Set<String> getDirectoryNames() {
        if (CommonUtils.isMapNullOrEmpty(dirNameToDirIdMap)) {
            reloadCache();
        }
        // Returns the BidiMap's key set itself rather than a copy.
        return dirNameToDirIdMap.keySet();
    }

    public String[] getResultAttributesForADirectory(String directoryId) {
        if (CommonUtils.isMapNullOrEmpty(resultAttributeMap)) {
            reloadCache();
        }
        // Returns null for an unknown id. A reload only happens when the whole map is empty.
        return resultAttributeMap.get(directoryId);
    }

    public Map<String, String> getResultAttributesMapForADirectory(String directoryId) {
        if (CommonUtils.isMapNullOrEmpty(resultAttributeMapPerDirectory)) {
            reloadCache();
        }
        return resultAttributeMapPerDirectory.get(directoryId);
    }

    public Map<String, DirectoryService> getDirectoryServiceMap() {
        if (CommonUtils.isMapNullOrEmpty(directoryServiceMap)) {
            reloadCache();
        }
        // Returns the cached map itself, so changes made by callers alter the shared cache.
        return directoryServiceMap;
    }

    public Map<String, DirectoryService> getContactSearchDirServiceMap() {
        if (CommonUtils.isMapNullOrEmpty(contactSearchDirServiceMap)) {
            // An empty map is refilled through reloadCache, which calls reloadContactSearchCache
            // as one of its steps.
            reloadCache();
        }
        return contactSearchDirServiceMap;
    }

    public DrsDAO getDrsDAOInstance() {
        return drsDAO;
    }

    public List<String> getDirectoryList() {
        if (CommonUtils.isCollectionNullOrEmpty(listOfDirectories)) {
            reloadCache();
        }
        // Returns the shared list, which the next reload clears and refills.
        return listOfDirectories;
    }

    public List<String> getContactSearchDirectoryList() {
        if (CommonUtils.isCollectionNullOrEmpty(listOfContactSearchDirectories)) {
            reloadCache();
        }
        return listOfContactSearchDirectories;
    }

    public List<ServerConfigParams> getServerConfigurations() {
        if (CommonUtils.isCollectionNullOrEmpty(serverConfigurations)) {
            reloadCache();
        }
        return serverConfigurations;
    }

    public boolean isDirectoryConfigured() {
        // Reads the field without reloading, so it returns false until some reload has filled the
        // configurations.
        return !serverConfigurations.isEmpty();
    }

    public ServerConfigParams getServerConfigurationWithKey(String serverId) {
        if (CommonUtils.isCollectionNullOrEmpty(serverConfigurations)) {
            reloadCache();
        }
        for (ServerConfigParams serverConfigParam : serverConfigurations) {
            // Server ids are matched ignoring case. The first match is returned, or null when
            // there is none.
            if (serverConfigParam.getServerId().equalsIgnoreCase(serverId)) {
                return serverConfigParam;
            }
        }
        return null;
    }

    public String getServerDirIdForName(String dirName) {
        if (CommonUtils.isMapNullOrEmpty(dirNameToDirIdMap)) {
            reloadCache();
        }
        return (String) dirNameToDirIdMap.get(dirName);
    }

    public String getServerDirNameForId(String dirId) {
        if (CommonUtils.isMapNullOrEmpty(dirNameToDirIdMap)) {
            reloadCache();
        }
        // Looks the id up in the inverse view of the BidiMap, giving the name stored for it.
        return (String) dirNameToDirIdMap.inverseBidiMap().get(dirId);
    }

    /**
     * An empty id only logs a warning. Otherwise, as on a reload, every mapping is read under the
     * parent id and stored under serverId.
     */
    public void purgeAndUpdateLdapAttributesCache(String serverId) throws CommonDataStoreException {
        if (!CommonUtils.isStringNullOrEmpty(serverId)) {
            // An id not found in serverConfigurations maps to itself, so its mappings are then
            // read under its own id.
            String parentServerId = getParentServerId(serverId);
            resultAttributeMap.put(serverId, configurationStore.getResultAttributesForDir(parentServerId).get(parentServerId));
            resultAttributeMapPerDirectory.put(serverId,
                    new CaseInsensitiveMap(configurationStore.getAttributeMapStringsForDir(parentServerId)));
            ldapAttributeObjectMapForDir.put(serverId,
                    configurationStore.getAttributeMappingsForDirectory(parentServerId));
            LOGGER.logBuilderFinest("resultAttributeMap: ", resultAttributeMap, " resultAttributeMapPerDirectory: ",
                    resultAttributeMapPerDirectory, " ldapAttributeObjectMapForDir: ", ldapAttributeObjectMapForDir);
        } else {
            LOGGER.logBuilderWarn("Server Id is null or empty, LDAPAttributes cache not updated.");
        }
    }

    public List<String> getSourcePrecedenceOrder() throws CommonDataStoreException {
        // Sorts a copy by ServerConfigParams' natural order, leaving the cached list unchanged.
        // Example: if the sorted order is A, B, C, their ids map to 1, 2 and 3, and the names come
        // back in that order.
        List<ServerConfigParams> serverConfigParams = new ArrayList<ServerConfigParams>(serverConfigurations);
        Collections.sort(serverConfigParams);
        List<String> precedenceOrder = new ArrayList<>();
        int index = 1;
        for (ServerConfigParams configParams : serverConfigParams) {
            String precedenceString = configParams.getServerType() + "_" + configParams.getFqdn() + "_"
                    + configParams.getBaseCtxDN();
            // When called during a reload, the name map has already been filled by
            // createDirectoryServices, so this lookup does not start another reload.
            String dirId = getServerDirIdForName(precedenceString);
            dirIdToPrecedenceOrderMap.put(dirId, index);
            precedenceOrder.add(precedenceString);
            index++;
        }
        return precedenceOrder;
    }

    public int getPrecedenceOrderForDirId(String dirId) {
        // The int return unboxes the map value, so an id that getSourcePrecedenceOrder has not
        // recorded throws NullPointerException.
        return dirIdToPrecedenceOrderMap.get(dirId);
    }

    public List<ServerConfigParams> getSortedServerConfigurations() {
        if (CommonUtils.isCollectionNullOrEmpty(serverConfigurations)) {
            reloadCache();
        }
        // Returns a new sorted list; the cached list keeps its own order.
        return serverConfigurations.stream().sorted(ServerConfigParams::compareTo).collect(Collectors.toList());
    }

    public String getServerIdWithHighestPovinance() throws CommonDataStoreException {
        if (CommonUtils.isCollectionNullOrEmpty(serverConfigurations)) {
            reloadCache();
        }
        List<ServerConfigParams> serverConfigParams = new ArrayList<ServerConfigParams>(serverConfigurations);
        // The minimum by compareTo is the first element in sorted order, which gets precedence 1.
        // An empty configuration list makes get() throw NoSuchElementException.
        return serverConfigParams.stream().min(ServerConfigParams::compareTo).get().getServerId();
    }

    public DirectoryConfig getDirectoryConfig() {
        if (directoryConfig == null) {
            reloadCache();
        }
        return directoryConfig;
    }

    public List<ServerConfigParams> getAuthServerConfiguration() throws CommonDataStoreException {
        // Applies the same auth-and-own-parent test used for authDirId, without reloading first.
        return serverConfigurations.stream().filter(e -> e.isAuthDirectory() && isParentAuthDirectory(e))
                .collect(Collectors.toList());
    }

    public String getAuthDirectorId() {
        // Stays null until a reload has built services for a qualifying auth directory.
        return authDirId;
    }

    /*
     * Method will return the mapping domain name -> Server Config params. Only auth directories are
     * included unless includeSearchDirectories is set.
     */
    public Map<String, List<ServerConfigParams>> getAuthServerConfigToDomainMap(boolean includeSearchDirectories) {
        // Returns a map from domain to the server configurations in it, using the whole
        // configuration list when includeSearchDirectories is true and only auth directories
        // otherwise.
        Map<String, List<ServerConfigParams>> domainToServerConfig = new HashMap<>();
        List<ServerConfigParams> serverConfigList = new ArrayList<>();
        List<ServerConfigParams> listForIteration = includeSearchDirectories ? serverConfigurations
                : serverConfigurations.stream().filter(s -> s.isAuthDirectory()).collect(Collectors.toList());
        for (ServerConfigParams config : listForIteration) {
            // Example: base DN "ou=people, DC=Corp,dc=example". The ou part is skipped, the dc
            // test is done in lowercase, and the trimmed original text after "dc=" is kept, giving
            // "Corp.example". A DN with no dc parts gives "".
            String domain = Stream.of(config.getBaseCtxDN().split(",")).filter(s -> s.toLowerCase().trim().startsWith("dc="))
                    .map(s -> s.trim().substring(3)).collect(Collectors.joining("."));
            LOGGER.logBuilderFinest("Domain for base DN - ", config.getBaseCtxDN(), " is ", domain);
            // The first configuration goes into the list created before the loop. Every later
            // domain either reuses the list stored for it or gets a new one.
            if (domainToServerConfig.isEmpty()) {
                serverConfigList.add(config);
                domainToServerConfig.put(CommonUtils.isStringNullOrEmpty(domain) ? "" : domain, serverConfigList);
                continue;
            }
            serverConfigList = domainToServerConfig.get(domain);
            // A domain not seen before gets a new one-element list; an existing list is appended
            // to in place.
            if (serverConfigList == null) {
                serverConfigList = new ArrayList<ServerConfigParams>();
                serverConfigList.add(config);
            } else {
                serverConfigList.add(config);
            }
            domainToServerConfig.put(CommonUtils.isStringNullOrEmpty(domain) ? "" : domain, serverConfigList);
        }
        LOGGER.logBuilderFinest("Domain to server config map - ", domainToServerConfig);
        return domainToServerConfig;
    }

    public List<ServerConfigParams> getAuthServerConfigurationWithChildConfig() {
        String isOauthIncluded = properties.getProperty("INCLUDE_OAUTH");
        // An INCLUDE_OAUTH value of "y", in any case, returns the shared configuration list
        // itself; otherwise a filtered copy of auth directories is returned.
        if (!CommonUtils.isStringNullOrEmpty(isOauthIncluded) && isOauthIncluded.equalsIgnoreCase("y")) {
            return serverConfigurations;
        }
        return serverConfigurations.stream().filter(s -> s.isAuthDirectory()).collect(Collectors.toList());
    }

    public Set<String> getDomainFromUserInput(String[] usernames) {
        // Collecting into a set collapses duplicate domains. Usernames without "@" all contribute
        // "".
        Set<String> domainList = new HashSet<>();
        for (String user : usernames) {
            domainList.add(getDomainFromUserInput(user));
        }
        LOGGER.logBuilderFinest("Returning domain from user input - ", domainList);
        return domainList;
    }

    public String getDomainFromUserInput(String username) {
        String[] tokens = username.toLowerCase().split("@");
        if (tokens.length > 1) {
            return tokens[1].trim();
        } else {
            return "";
        }
    }

    public String getParentServerId(String serverId) {
        // The first configuration whose id matches ignoring case supplies its parent id, or its
        // own id when the parent id is null; an unknown id is returned unchanged.
        return serverConfigurations.stream().filter(c -> c.getServerId().equalsIgnoreCase(serverId))
                .map(c -> (c.getParentServerId() != null) ? c.getParentServerId() : c.getServerId()).findFirst()
                .orElse(serverId);
    }

    public Set<ServerConfigParams> getServerConfigForDynamicConfigGroupSearch(String serverId) {
        String parentServerId = getParentServerId(serverId);
        LOGGER.logBuilderFinest("Parent server ID is ", parentServerId, " for server ID - ", serverId);
        // Example: p1 with no parent, plus c1 and c2 whose parent is p1. Asking for c1 resolves p1
        // and matches all three, because p1 is compared by its own id.
        return serverConfigurations.stream()
                .filter(s -> (s.getParentServerId() != null) ? parentServerId.equalsIgnoreCase(s.getParentServerId())
                        : parentServerId.equalsIgnoreCase(s.getServerId()))
                .collect(Collectors.toSet());
    }

    public boolean isLocalOpenLDAP() {

        try {
            InetAddress inetAddress = InetAddress.getLocalHost();
            List<ServerConfigParams> serverConfigParams = getServerConfigurations();
            // A configuration counts as local when its fqdn equals this host's address or name,
            // starts with "localhost", or is a loopback literal. One match is enough.
            ServerConfigParams serverConfig = serverConfigParams.stream()
                    .filter(e -> e.getFqdn().equals(inetAddress.getHostAddress())
                            || e.getFqdn().equals(inetAddress.getHostName()) || e.getFqdn().startsWith("localhost")
                            || e.getFqdn().equals("127.0.0.1") || e.getFqdn().equals("[::1]"))
                    .findFirst().orElse(null);
            if (serverConfig == null) {
                // The result is published through a system property so that other code can read
                // it. When the local host cannot be resolved, the property is left unchanged.
                System.setProperty("com.jaltatia.cas.openldap.presence", "false");
                return false;
            }
        System.setProperty("com.jaltatia.cas.openldap.presence", "true");
        return true;
      }
       catch (UnknownHostException e) {
        LOGGER.logException(e, "error getting local host", e);
      return false;
    }

}
    public synchronized boolean isLDAPPresent(String serverId) {
        if(directoryServiceMap.isEmpty()) reloadCache();
        
        // The id is first resolved to its parent, so asking for a child id reports whether its
        // parent directory has a service.
        return directoryServiceMap.containsKey(getParentServerId(serverId));
    }
    public void addDirServiceToMap(String ou){
        try {
            // Fetches the contact-search configurations from the store on every call, not from the
            // cached list.
            List<ServerConfigParams> config = configurationStore.getAllContactSearchServerConfigWithChildBaseCtxDns();
            config.removeIf(s -> StringUtils.isEmpty(s.getLdapUrl()));
            
        for(ServerConfigParams configParams:config){
		ou = ou.toLowerCase();
            // Example: the OU "OU=Sales,DC=Corp,DC=Com" is lowercased and contains the base DN
            // "dc=corp,dc=com", so it matches. A later matching configuration overwrites the
            // service stored for the same OU key.
            if(configParams.getBaseCtxDN()!=null && ou.contains(configParams.getBaseCtxDN().toLowerCase())){
		configParams.setBaseCtxDN(ou);
                DirectoryConfig dirConfig = configParams.getDirectoryConfig();
                DirectoryServiceJndiImpl impl = new DirectoryServiceJndiImpl(dirConfig);
                LOGGER.logBuilderFinest("Adding OU and Directory Service to the map ",ou);
                ouToDirectoryServiceMap.put(ou,impl);
            }
         }
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception while reading configuration", e);
        }
    }
    public Map<String, DirectoryService> getOuToDirectoryServiceMap(){
        // Returns the live concurrent map, not a copy.
        return ouToDirectoryServiceMap;
    }
    
    public List<ServerConfigParams> getcontactSearchServerConfigs(){
        // An empty list is refilled through reloadCache, and the list is returned as cached.
        if (CommonUtils.isCollectionNullOrEmpty(contactSearchServerConfigs)) {
            reloadCache();
        }
        return contactSearchServerConfigs;
        
    }
    

}
