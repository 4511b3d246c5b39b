package com.jaltatia.cas.common.security;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Checks host names only while the configuration asks for it. The configuration is consulted on
 * each verify call, never in the constructor.
 */
public class CASHostnameVerifier implements HostnameVerifier {

    private final HostnameVerifierConfiguration configuration;

    public CASHostnameVerifier(HostnameVerifierConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        if (!configuration.isHostnameVerificationEnabled()) {
            return true;
        }
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
