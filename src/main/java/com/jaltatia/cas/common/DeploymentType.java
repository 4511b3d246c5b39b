package com.jaltatia.cas.common;

/**
 * Deployment types; toString() is the stored deploymentType text. CONF is the OTT deployment.
 */
public enum DeploymentType {
    CONF
}
