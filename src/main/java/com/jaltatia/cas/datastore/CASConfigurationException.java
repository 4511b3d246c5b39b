/*
 * Checked exception for configuration lookups, built from a message alone or from a message plus a
 * cause.
 */
package com.jaltatia.cas.datastore;

public class CASConfigurationException extends Exception {
    public CASConfigurationException(String msg) {
        super(msg);
    }

    public CASConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
