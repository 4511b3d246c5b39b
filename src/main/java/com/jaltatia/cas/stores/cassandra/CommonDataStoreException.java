package com.jaltatia.cas.stores.cassandra;

/**
 * The store layer's checked exception: wraps every failure of the Cassandra driver.
 */
public class CommonDataStoreException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommonDataStoreException(String message) {
        super(message);
    }

    public CommonDataStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
