package com.jaltatia.cas.upgrade;

/**
 * Thrown when an upgrade step or its rollback fails.
 */
public class UpgradeException extends Exception {

    private static final long serialVersionUID = 1L;

    public UpgradeException(String message) {
        super(message);
    }

    public UpgradeException(String message, Throwable cause) {
        super(message, cause);
    }
}
