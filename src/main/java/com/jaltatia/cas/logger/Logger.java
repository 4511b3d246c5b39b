/*
 * Wraps the java.util.logging logger of the same name and maps this project's level names onto it:
 * error and fatal go to SEVERE, and warn goes to WARNING. The plain methods pass a finished
 * string. The logBuilder methods and logException all go through one private log method that
 * builds the message from its parts.
 */
package com.jaltatia.cas.logger;

import java.util.logging.Level;

/**
 * The project's logger. It hands every message on to java.util.logging; the logBuilder methods
 * join their parts with no separator, and only when the level is enabled.
 */
public class Logger {

    private final java.util.logging.Logger delegate;

    /**
     * Package-private, so code outside this package obtains instances through LoggerManager, which
     * caches one per name.
     */
    Logger(String name) {
        this.delegate = java.util.logging.Logger.getLogger(name);
    }

    public void finest(String msg) {
        delegate.finest(msg);
    }

    public void fine(String msg) {
        delegate.fine(msg);
    }

    public void info(String msg) {
        delegate.info(msg);
    }

    public void error(String msg) {
        delegate.severe(msg);
    }

    public void error(String msg, Throwable t) {
        delegate.log(Level.SEVERE, msg, t);
    }

    public void logBuilderFinest(Object... parts) {
        log(Level.FINEST, null, parts);
    }

    public void logBuilderFiner(Object... parts) {
        log(Level.FINER, null, parts);
    }

    public void logBuilderFine(Object... parts) {
        log(Level.FINE, null, parts);
    }

    public void logBuilderInfo(Object... parts) {
        log(Level.INFO, null, parts);
    }

    public void logBuilderWarn(Object... parts) {
        log(Level.WARNING, null, parts);
    }

    public void logBuilderError(Object... parts) {
        log(Level.SEVERE, null, parts);
    }

    public void logBuilderFatal(Object... parts) {
        log(Level.SEVERE, null, parts);
    }

    /**
     * Logs at SEVERE and attaches the throwable, so its stack trace goes out with the joined
     * parts.
     */
    public void logException(Throwable t, Object... parts) {
        log(Level.SEVERE, t, parts);
    }

    /**
     * A null or empty parts array gives an empty message. A null part appears as "null", since
     * StringBuilder.append(Object) writes it that way. For example, logBuilderInfo("id=", 7, "
     * ok") logs "id=7 ok".
     */
    private void log(Level level, Throwable t, Object... parts) {
        if (!delegate.isLoggable(level)) {
            return;
        }
        StringBuilder message = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                message.append(part);
            }
        }
        delegate.log(level, message.toString(), t);
    }
}
