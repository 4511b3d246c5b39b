/*
 * Checks that CASHostnameVerifier answers according to the stored flag that disables certificate
 * identity validation. Its configuration's clock is replaced with a counter the test can move
 * forward.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.security.CASHostnameVerifier;
import com.jaltatia.cas.test.Schema;
import javax.net.ssl.HostnameVerifier;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HostnameVerifierConfigurationImplTest {

    @BeforeAll
    static void createTables() throws Exception {
        Schema.configurationStore();
    }

    // the JDK's default verifier refuses every host name, so verify() is true only when off
    @Test
    void verificationOnAndOff() throws Exception {
        ConfigurationStore store = StoresHolder.getConfigurationStore();
        // A one-element array lets the anonymous subclass read a clock the test changes.
        long[] clock = {0L};
        HostnameVerifier verifier = new CASHostnameVerifier(new HostnameVerifierConfigurationImpl(store) {
            @Override
            protected long getCurrentTime() {
                return clock[0];
            }
        });
        store.setDisableCertIdentityValidation(true);
        assertTrue(verifier.verify("other.host", null));

        store.setDisableCertIdentityValidation(false);
        assertTrue(verifier.verify("other.host", null)); // answer kept until the cache expires
        // Moving the clock on by one hour (3,600,000 ms) is enough for the stored flag to be read
        // again.
        clock[0] += 3_600_000L;
        assertFalse(verifier.verify("other.host", null));
    }
}
