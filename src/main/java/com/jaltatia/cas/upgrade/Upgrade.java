package com.jaltatia.cas.upgrade;

/**
 * Upgrade settings read while upgrade steps are built.
 */
public class Upgrade {

    /**
     * "y" (case ignored) when an existing installation is upgraded; any other value means a fresh
     * install. Taken from the system property {@code com.jaltatia.cas.upgrade.mode}; set it before
     * the step factories are called.
     */
    public static volatile String IS_UPGRADE_MODE = System.getProperty("com.jaltatia.cas.upgrade.mode");
}
