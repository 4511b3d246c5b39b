/*
 * Serves the SSO settings through a Guava LoadingCache keyed by setting name, whose loader maps
 * each key to the matching ConfigurationStore getter. An entry is read from the store on its first
 * request and reused until it is older than the expiry time. After that, the next request reloads
 * it, and refresh drops every entry at once. Load failures, including an unknown key, reach
 * callers as CASConfigurationException.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/***
 * Class to cache CAS configuration settings.
 */
public class ConfigurationCacheService {

    private static Logger logger = LoggerManager.getLogger(ConfigurationCacheService.class.getName());
    private ConfigurationStore store;
    private LoadingCache<String, Object> cache;

    /**
     * Kept as a string so it can serve as the System.getProperty default. Example: 60 means a
     * value loaded at time 0 is reloaded on the first request after 60 seconds.
     */
    public static final String SECONDS_TO_EXPIRE_DEFAULT = "60";

    public ConfigurationCacheService(final ConfigurationStore store) {
        // Must be set before the loader is built. initLoaders binds store::getter method
        // references, which read the store field at that moment and would throw a
        // NullPointerException if it were still null.
        this.store = store;
        ConfigurationCacheLoader cacheLoader = new ConfigurationCacheLoader();

        // Read from the system property com.jaltatia.cas.cache.secondsToExpire, defaulting to 60. A
        // non-numeric value makes the constructor throw NumberFormatException.
        long expiresAfter = Long.parseLong(System.getProperty("com.jaltatia.cas.cache.secondsToExpire", SECONDS_TO_EXPIRE_DEFAULT));

        cache = CacheBuilder.newBuilder()
                .expireAfterWrite(expiresAfter, TimeUnit.SECONDS)
                .build(cacheLoader);
    }

    public boolean getSSOEnabled() throws CASConfigurationException {
        return getElement("sso_enabled");
    }

    public String getSSOSpacesAddress() throws CASConfigurationException {
        return getElement("sso_spaces_address");
    }

    public List<String> getSSOAllowedDomains() throws CASConfigurationException {
        return getElement("sso_allowed_domains");
    }

    public List<String> getSSOSpacesAllowedAudience() throws CASConfigurationException {
        return getElement("sso_allowed_audience");
    }

    /**
     * T is inferred from the caller's return type, and the cast is unchecked. A checked exception
     * from the loader, such as a CommonDataStoreException or the unsupported-key error, arrives
     * wrapped in ExecutionException and is rethrown with the DB message.
     */
    private <T> T getElement(String key) throws CASConfigurationException {
        try {
            return (T) cache.get(key);
        } catch (ExecutionException e) {
            throw new CASConfigurationException("Unable to retrieve settings from DB", e);
        } catch (ClassCastException e) {
            throw new CASConfigurationException("The inferred type doesn't match the passed key", e);
        }

    }

    /**
     * Entries are reloaded lazily on their next request, not here.
     */
    public void refresh() {
        cache.invalidateAll();
    }

    private interface ConfigStoreGetter {
        Object get() throws  CommonDataStoreException;
    }

    /**
     * Lookup table from cache key to store getter, filled once in the constructor. Adding a
     * setting needs both an entry here and a public getter that uses the same key string.
     */
    private class ConfigurationCacheLoader extends CacheLoader<String, Object> {
        private Map<String, ConfigStoreGetter> loaders = new HashMap<>();

        private void initLoaders() {
            loaders.put("sso_enabled", store::getSSOEnabled);
            loaders.put("sso_spaces_address", store::getSSOSpacesAddress);
            loaders.put("sso_allowed_domains", store::getSSOAllowedDomains);
            loaders.put("sso_allowed_audience", store::getSSOSpacesAllowedAudience);
        }

        ConfigurationCacheLoader() {
            initLoaders();
        }

        @Override
        public Object load(String key) throws Exception {
            ConfigStoreGetter getter = loaders.get(key);

            if(getter != null) {
                return getter.get();
            } else {
                logger.logBuilderFatal("Unsupported cache key: ", key);
                throw new CASConfigurationException("Unsupported cache key: " + key);
            }
        }
    }
}
