/*
 * Answers whether hostname verification is on by caching the inverse of the store's
 * disable-cert-identity-validation flag. The flag is reread once the cache is older than a TTL,
 * which is 60000 ms unless the system property sets another value. Both methods synchronize on the
 * instance, so one caller refreshes while others wait.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.common.security.HostnameVerifierConfiguration;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * This class provides the implementation of {@link HostnameVerifierConfiguration}
 */
public class HostnameVerifierConfigurationImpl implements HostnameVerifierConfiguration {
    private static final Logger LOGGER = LoggerManager.getLogger(HostnameVerifierConfigurationImpl.class.getName());
    private static final long CACHE_TTL = Long.getLong("com.jaltatia.cas.hostnameVerfication.cacheTTL", 60000L);
    private boolean isEnabled = true;
    /**
     * Long.MIN_VALUE plus the TTL stays far below any real time, so the first call always
     * refreshes.
     */
    private long lastUpdated = Long.MIN_VALUE;
    private final ConfigurationStore configurationStore;

    public HostnameVerifierConfigurationImpl(final ConfigurationStore configurationStore) {
        this.configurationStore = configurationStore;
    }

    @Override
    public synchronized boolean isHostnameVerificationEnabled() {
        if (getCurrentTime() > lastUpdated + CACHE_TTL) {
           updateFlag();
        }
        return isEnabled;
    }

    private synchronized void updateFlag() {
        try {
            /*disabledCertIdentityValidation and hostnameVerification have opposite meanings*/
            isEnabled = !configurationStore.isDisableCertIdentityValidation();
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Cannot update hostname verification flag due to ", e.getMessage(),
                    "; retaining current value of ", isEnabled);
        }
        // Set even after a failure, so a failed read keeps the old value until the TTL passes
        // again instead of retrying on every call.
        lastUpdated = getCurrentTime();
    }

    /**
     * Protected so a subclass can supply its own clock.
     */
    protected long getCurrentTime() {
        return System.currentTimeMillis();
    }

}
