/*
 * Caches configuration values read from a ConfigurationStore, so each one is fetched once and then
 * served from a field. Each synchronized getter checks its field, loads the value from the store
 * only while the field is still null, and returns it. The getters share the instance lock, and a
 * value that loads as null is queried again on the next call. The auth server list is held in a
 * static field and is therefore loaded once for all instances. The reverse proxy flag is re-read
 * through a memoizing supplier that expires after a minute, and no method here clears the other
 * fields.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.common.DeploymentType;
import com.jaltatia.cas.common.InitializationException;
import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.directory.DirectorySimpleConfig;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class ConfigurationCache implements ConfigurationProvider, LdapConfigurationProvider{
    Logger LOGGER = LoggerManager.getLogger(ConfigurationCache.class.getName());

    private final ConfigurationStore configStore;
    private String restFrontEndHost;
    private Integer restFrontEndPort;
    private String restFrontEndScheme;
    private Integer notificationFrontendPort;
    private String notificationFrontendSchemeHTTP;
    private String notificationFrontendSchemeWebsocket;
    private String notificationFrontendHost;
    private DirectoryConfig directoryConfig;
    private ServerConfigParams authConfig;
    private String deploymentType;
    private Integer concurrentSessionsPerUser;
    private Integer maxConcurrentSessions;

    private Integer applicationSessionTimeout;
    private Integer adminSessionTimeout;

    // SSO configuration
    private Boolean isSsoEnabled;
    private String ssoSpacesAddress;
    private List<String> ssoAllowedDomains;

    private Supplier<Boolean> useReverseProxyHost;

    /**
     * Static, so the first load fixes this list for every ConfigurationCache in the process, and
     * building a new instance does not reload it.
     */
    private static List<ServerConfigParams> authConfigList;

    public ConfigurationCache(ConfigurationStore configStore) {
        this.configStore = configStore;
        // On a store failure the supplier logs the error and yields false. That false is memoized
        // like a real value, so the flag stays false until the minute expires.
        useReverseProxyHost = Suppliers.memoizeWithExpiration(() -> {
            try {
                return configStore.getUseReverseProxyHost();
            } catch (CommonDataStoreException e) {
                LOGGER.logException(e, "Unable to get useReverseProxyHost setting", e.getMessage());
            }
            return false;
        }, 1, TimeUnit.MINUTES);
    }

    public boolean getUseReverseProxyHost() {
        return useReverseProxyHost.get();
    }

    public synchronized String getRestFrontendHost() throws CommonDataStoreException {
        if (restFrontEndHost == null) {
            restFrontEndHost = configStore.getRestFrontendHost();
        }
        return restFrontEndHost;
    }

    public synchronized int getRestFrontendPort() throws CommonDataStoreException {
        if (restFrontEndPort == null) {
            restFrontEndPort = configStore.getRestFrontendPort();
        }
        return restFrontEndPort;
    }

    public synchronized String getRestFrontendScheme() throws CommonDataStoreException {
        if (restFrontEndScheme == null) {
            restFrontEndScheme = configStore.getRestFrontendScheme();
        }
        return restFrontEndScheme;
    }

    @Override
    public synchronized DirectoryConfig getDirectoryConfig() throws CommonDataStoreException {
        if (directoryConfig == null) {
            directoryConfig = configStore.getDirectoryConfig();
        }
        // The cached config is wrapped in a new DirectorySimpleConfig on each call, so callers get
        // a distinct object; null passes through when the store had none.
        return directoryConfig != null ? new DirectorySimpleConfig(directoryConfig) : directoryConfig;
    }

    /**
     * Picks one auth server config. With an empty list, authConfig stays null and null is
     * returned, and the list is not reloaded on later calls. With one entry, that entry is chosen.
     * With several, the first with IWA support wins, otherwise the first overall; for example, [A,
     * B with IWA, C with IWA] yields B, and [A, B] with neither yields A.
     */
    public synchronized ServerConfigParams getAuthServerConfig() throws CommonDataStoreException {
        if (authConfig == null) {
            if (authConfigList == null) {
                authConfigList = configStore.getAuthServerConfiguration();
            }
            if (!authConfigList.isEmpty()) {
                if (authConfigList.size() == 1) {
                    authConfig = authConfigList.get(0);
                } else {
                    authConfig = authConfigList.stream()
                            .filter(e -> e.isIWASupport())
                            .findFirst()
                            .orElse(authConfigList.get(0));
                }
            }
        }
        // Returns a new ServerConfigParams built from the cached choice, so each caller gets its
        // own object.
        return authConfig != null ? new ServerConfigParams(authConfig) : authConfig;
    }

    public synchronized List<ServerConfigParams> getAuthServerConfigList() throws CommonDataStoreException {
        if (authConfigList == null) {
            authConfigList = configStore.getAuthServerConfiguration();
        }
        // A new list is returned, so callers that add or remove entries leave the cached list
        // unchanged.
        return new ArrayList<>(authConfigList);
    }

    /**
     * A single configuration is returned whether or not it supports IWA. With several, only those
     * with IWA support are kept, and an empty source gives an empty list rather than null.
     * Example: [A] gives [A] even if A lacks IWA, while [A, B with IWA] gives [B].
     */
    public List<ServerConfigParams> getIWAConfigurations() throws CommonDataStoreException {
        if (authConfigList == null) {
            authConfigList = configStore.getAuthServerConfiguration();
        }
        List<ServerConfigParams> authConfigs = null;
        if (!authConfigList.isEmpty()) {
            if (authConfigList.size() == 1) {
                return new ArrayList<>(authConfigList);
            } else {
                authConfigs = authConfigList.stream()
                        .filter(e -> e.isIWASupport())
                        .collect(Collectors.toList());
            }
        }
        if (authConfigs == null) {
            authConfigs = new ArrayList<>();
        }

        return authConfigs;
    }

    public synchronized String getDeploymentType() throws CommonDataStoreException {
        if (deploymentType == null) {
            deploymentType = configStore.getDeploymentType();
        }
        return deploymentType;
    }

    public boolean isOTTDeployment() {
        return isOTTDeployment(false);
    }

    /**
     * Compares the stored deployment type with DeploymentType.CONF as strings, so a null type
     * gives false. When the store fails, silent mode returns false; otherwise the error is logged
     * and rethrown as InitializationException. That exception is unchecked, since the method
     * declares no throws clause.
     */
    public boolean isOTTDeployment(boolean isSilent) {
        try {
            return DeploymentType.CONF.toString().equals(getDeploymentType());
        } catch (CommonDataStoreException e) {
            if (isSilent) {
                return  false;
            } else {
                LOGGER.logException(e, "Unable to get deployment type", e);
                throw new InitializationException("Unable to get deployment type", e);
            }
        }
    }

    @Override
    public synchronized String getNotificationFrontendSchemeHTTP() throws CommonDataStoreException {
        if (notificationFrontendSchemeHTTP == null) {
            notificationFrontendSchemeHTTP = configStore.getNotificationFrontendSchemeHTTP();
        }
        return notificationFrontendSchemeHTTP;
    }

    @Override
    public synchronized int getNotificationFrontendPort() throws CommonDataStoreException {
        if (notificationFrontendPort == null) {
            notificationFrontendPort = configStore.getNotificationFrontendPort();
        }
        return notificationFrontendPort;
    }

    @Override
    public synchronized String getNotificationFrontendHost() throws CommonDataStoreException {
        if (notificationFrontendHost == null) {
            notificationFrontendHost = configStore.getNotificationFrontendHost();
        }
        return notificationFrontendHost;
    }

    @Override
    public synchronized String getNotificationFrontendSchemeWebsocket() throws CommonDataStoreException {
        if (notificationFrontendSchemeWebsocket == null) {
            notificationFrontendSchemeWebsocket = configStore.getNotificationFrontendSchemeWebsocket();
        }
        return notificationFrontendSchemeWebsocket;
    }

    public synchronized int getConcurrentSessionsPerUser() throws CommonDataStoreException {
        if (concurrentSessionsPerUser == null) {
            concurrentSessionsPerUser = configStore.getConcurrentSessionsPerUser();
        }
        return concurrentSessionsPerUser;
    }

    public synchronized int getMaxConcurrentSessions() throws CommonDataStoreException {
        if (maxConcurrentSessions == null) {
            maxConcurrentSessions = configStore.getMaxConcurrentSessions();
        }
        return maxConcurrentSessions;
    }

    public synchronized int getApplicationSessionTimeout() throws CommonDataStoreException {
        if (applicationSessionTimeout == null) {
            applicationSessionTimeout = configStore.getAppHttpSessionTimeout();
        }
        return applicationSessionTimeout;
    }

    public synchronized int getAdminSessionTimeout() throws CommonDataStoreException {
        if (adminSessionTimeout == null) {
            adminSessionTimeout = configStore.getAdminHttpSessionTimeout();
        }
        return adminSessionTimeout;
    }

    /**
     * Like the other cached settings, the SSO values are loaded once per instance and are not
     * re-read afterwards.
     */
    public synchronized boolean getSsoEnabled() throws CommonDataStoreException {
        if (isSsoEnabled == null) {
            isSsoEnabled = configStore.getSSOEnabled();
        }
        return isSsoEnabled;
    }

    public synchronized String getSsoSpacesAddress() throws CommonDataStoreException {
        if (ssoSpacesAddress == null) {
            ssoSpacesAddress = configStore.getSSOSpacesAddress();
        }
        return ssoSpacesAddress;
    }

    public synchronized List<String> getSsoAllowedDomains() throws CommonDataStoreException {
        if (ssoAllowedDomains == null) {
            ssoAllowedDomains = configStore.getSSOAllowedDomains();
        }
        // The cached list itself is returned, not a copy, unlike getAuthServerConfigList.
        return ssoAllowedDomains;
    }

}
