/*
 * A checked exception, so callers must catch or declare it. The two-argument form keeps the
 * underlying cause for stack traces.
 */
package com.jaltatia.cas.security.exception;

/**
 * Encryption or decryption failed.
 */
public class SecurityServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public SecurityServiceException(String message) {
        super(message);
    }

    public SecurityServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
