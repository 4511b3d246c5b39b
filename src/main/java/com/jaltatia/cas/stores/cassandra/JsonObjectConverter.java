/*
 * Serializes values to JSON text, optionally pretty-printed, and parses JSON back into a class or
 * a generic type, all through one shared Jackson mapper.
 */
package com.jaltatia.cas.stores.cassandra;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Turns objects into JSON text and back, through Jackson.
 */
public final class JsonObjectConverter {

    /**
     * Shared by every call; with unknown-property failure turned off, JSON fields that match no
     * property of the target type are ignored rather than failing the read.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonObjectConverter() {
    }

    public static String toJson(Object value, boolean pretty) throws IOException {
        return pretty ? MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(value) : MAPPER.writeValueAsString(value);
    }

    public static <T> T fromJson(String json, Class<T> type) throws IOException {
        return MAPPER.readValue(json, type);
    }

    public static <T> T fromJson(String json, TypeReference<T> type) throws IOException {
        return MAPPER.readValue(json, type);
    }
}
