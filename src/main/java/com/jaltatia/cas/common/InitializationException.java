package com.jaltatia.cas.common;

/**
 * Unchecked: thrown where a required setting cannot be read.
 */
public class InitializationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
