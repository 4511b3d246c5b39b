package com.jaltatia.cas.common.dto;

/**
 * Supported iView versions; toString() is the stored version text.
 */
public enum IViewVersions {
    VERSION_8_3("8.3"),
    VERSION_9_0("9.0");

    private final String value;

    IViewVersions(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
