/*
 * Checks that the SSO settings held by ConfigurationCacheService stay fixed until their entries
 * expire or refresh() is called. The expiry in seconds comes from a system property that is set to
 * 1 only around the constructor and restored at once, so the service must read it when built.
 */
package com.jaltatia.cas.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.test.Schema;
import java.util.Arrays;
import java.util.Collections;
import org.junit.jupiter.api.Test;

class ConfigurationCacheServiceTest {

    private static final String EXPIRE = "com.jaltatia.cas.cache.secondsToExpire";

    @Test // kept until the entries expire (1 s here) or refresh() drops them
    void singleSignOnFromExpiringCache() throws Exception {
        Schema.configurationStore();
        ConfigurationStore store = StoresHolder.getConfigurationStore();
        store.setSSOEnabled(true);
        store.setSSOSpacesAddress("sso.ccs.example");
        store.setSSOAllowedDomains(Arrays.asList("ccs.example"));
        store.setSSOSpacesAllowedAudience(Arrays.asList("CCS_CLIENT"));
        String saved = System.getProperty(EXPIRE);
        // Set before construction; the later expiry after about a second shows the value was taken
        // in the constructor.
        System.setProperty(EXPIRE, "1");
        ConfigurationCacheService service;
        try {
            service = new ConfigurationCacheService(store);
        } finally {
            if (saved == null) {
                // A property that was unset before the test is cleared rather than set to null,
                // which System.setProperty would reject.
                System.clearProperty(EXPIRE);
            } else {
                System.setProperty(EXPIRE, saved);
            }
        }
        assertTrue(service.getSSOEnabled());
        assertEquals("sso.ccs.example", service.getSSOSpacesAddress());
        assertEquals(Arrays.asList("ccs.example"), service.getSSOAllowedDomains());
        assertEquals(Arrays.asList("CCS_CLIENT"), service.getSSOSpacesAllowedAudience());

        store.setSSOEnabled(false);
        store.setSSOSpacesAddress("other.ccs.example");
        store.setSSOAllowedDomains(Collections.emptyList());
        store.setSSOSpacesAllowedAudience(Arrays.asList("OTHER"));
        // The store now says false, but the cached true is still returned within the second.
        assertTrue(service.getSSOEnabled());
        assertEquals(Arrays.asList("CCS_CLIENT"), service.getSSOSpacesAllowedAudience());
        // 1100 ms is past the 1 s expiry, so each getter reads the store again.
        Thread.sleep(1100);
        assertFalse(service.getSSOEnabled());
        assertEquals("other.ccs.example", service.getSSOSpacesAddress());
        assertEquals(Collections.emptyList(), service.getSSOAllowedDomains());

        store.setSSOSpacesAddress("refreshed.ccs.example");
        // A change made after the reload stays hidden until the entries expire again.
        assertEquals("other.ccs.example", service.getSSOSpacesAddress());
        service.refresh();
        assertEquals("refreshed.ccs.example", service.getSSOSpacesAddress());
    }
}
