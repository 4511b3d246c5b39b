package com.jaltatia.cas.common;

/**
 * An operating-system command could not run or failed.
 */
public class SystemCommandException extends Exception {

    private static final long serialVersionUID = 1L;

    public SystemCommandException(String message) {
        super(message);
    }

    public SystemCommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
