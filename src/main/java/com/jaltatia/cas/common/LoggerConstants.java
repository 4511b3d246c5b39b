package com.jaltatia.cas.common;

/**
 * Names stored in log_level_by_logger.
 */
public final class LoggerConstants {

    private LoggerConstants() {
    }

    /**
     * Stored by name() and read back with valueOf, so the names must not change.
     */
    public enum LogLevel {
        OFF, FATAL, ERROR, WARN, INFO, FINE, FINER, FINEST, ALL
    }

    /**
     * name() is the logger_name key.
     */
    public enum BundleName {
        APPLICATION, CAS, SYSTEM
    }
}
