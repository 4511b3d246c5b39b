package com.jaltatia.cas.common;

/**
 * Interfaces whose client-certificate policy is kept in client_certificate_verification_config.
 * getValue() is the stored service_name.
 */
public enum ClientCertificateInterfaces {
    REST("REST", Policy.OPTIONAL),
    APS("APS", Policy.OPTIONAL),
    MULTI_SITE("MULTI_SITE", Policy.OPTIONAL),
    OAMP_GUI_CLIENT("OAMP_GUI_CLIENT", Policy.OPTIONAL);

    /**
     * Client-certificate policies; getValue() is the stored policy text.
     */
    public enum Policy {
        NONE("NONE"),
        OPTIONAL("OPTIONAL"),
        REQUIRED("REQUIRED");

        private final String value;

        Policy(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private final String value;
    private final Policy defaultPolicy;

    ClientCertificateInterfaces(String value, Policy defaultPolicy) {
        this.value = value;
        this.defaultPolicy = defaultPolicy;
    }

    public String getValue() {
        return value;
    }

    public Policy getDefaultPolicy() {
        return defaultPolicy;
    }
}
