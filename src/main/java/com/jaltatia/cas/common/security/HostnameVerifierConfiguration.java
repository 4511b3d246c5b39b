package com.jaltatia.cas.common.security;

/**
 * Tells {@link CASHostnameVerifier} whether host names are to be checked.
 */
public interface HostnameVerifierConfiguration {

    boolean isHostnameVerificationEnabled();
}
