/*
 * Checks that the certificate-expiry warning days value reads back as written, and puts back the
 * value found at the start, even on failure, so other tests see it unchanged.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jaltatia.cas.test.Schema;
import org.junit.jupiter.api.Test;

class CertificateExpirationStoreTest {

    @Test
    void saveAndReadWarningDays() throws Exception {
        Schema.configurationStore();
        // Read before any write so the finally block can put it back.
        int saved = CertificateExpirationStore.getCertificateExpirationDays();
        try {
            CertificateExpirationStore.saveCertificateExpiratioinDays(17);
            assertEquals(17, CertificateExpirationStore.getCertificateExpirationDays());
            CertificateExpirationStore.saveCertificateExpiratioinDays(18);
            assertEquals(18, CertificateExpirationStore.getCertificateExpirationDays());
        } finally {
            CertificateExpirationStore.saveCertificateExpiratioinDays(saved);
        }
    }
}
