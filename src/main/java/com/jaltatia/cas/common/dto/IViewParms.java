package com.jaltatia.cas.common.dto;

/**
 * iView configuration parameters; name() is the stored iview_config name.
 */
public enum IViewParms {
    IVIEW_ADDRESS,
    PORT_NUMBER,
    IS_SECURED,
    IVIEW_VERSION
}
