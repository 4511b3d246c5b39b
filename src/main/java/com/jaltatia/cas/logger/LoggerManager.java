/*
 * Caches loggers in a concurrent map, so every call with the same name returns the one Logger
 * created on the first request.
 */
package com.jaltatia.cas.logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one {@link Logger} per name.
 */
public final class LoggerManager {

    private static final Map<String, Logger> LOGGERS = new ConcurrentHashMap<>();

    private LoggerManager() {
    }

    public static Logger getLogger(String name) {
        return LOGGERS.computeIfAbsent(name, Logger::new);
    }
}
