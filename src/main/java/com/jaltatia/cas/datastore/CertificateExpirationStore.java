/*
 * Static shortcuts that read and save the certificate expiration day count. Each call goes through
 * the configuration store obtained from StoresHolder, and store failures surface as
 * CommonDataStoreException.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

public class CertificateExpirationStore {
    private static final Logger LOGGER = LoggerManager
            .getLogger(CertificateExpirationStore.class.getName());

   public static int getCertificateExpirationDays() throws CommonDataStoreException {
        return StoresHolder.getConfigurationStore().getCertificateExpiratioinDays();
    }

    public static void saveCertificateExpiratioinDays(final int expDays) throws CommonDataStoreException {
        StoresHolder.getConfigurationStore().saveCertificateExpiratioinDays(expDays);
    }

}
