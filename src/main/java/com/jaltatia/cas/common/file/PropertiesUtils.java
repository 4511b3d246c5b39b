package com.jaltatia.cas.common.file;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Reads properties files.
 */
public final class PropertiesUtils {

    private static final Logger LOGGER = LoggerManager.getLogger(PropertiesUtils.class.getName());

    private PropertiesUtils() {
    }

    /**
     * Never throws and never returns null: a missing or unreadable file is logged and gives empty
     * (or partly read) properties.
     */
    public static Properties loadProperties(String path) {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get(path))) {
            properties.load(in);
        } catch (NoSuchFileException e) {
            LOGGER.logBuilderWarn("Properties file ", path, " not found");
        } catch (IOException | RuntimeException e) {
            LOGGER.logException(e, "Cannot read properties file ", path);
        }
        return properties;
    }
}
