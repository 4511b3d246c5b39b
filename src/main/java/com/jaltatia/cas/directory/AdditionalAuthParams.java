package com.jaltatia.cas.directory;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Extra authentication settings of a server, stored as JSON in its server configuration row:
 * the IWA settings and the directory role settings. Either may be null. Immutable.
 */
public class AdditionalAuthParams {

    private final Object iwaConfig;
    private final DirectoryAuthorizationMiscParams dirAuthMiscParams;

    @JsonCreator
    public AdditionalAuthParams(@JsonProperty("iwaConfig") Object iwaConfig,
            @JsonProperty("dirAuthMiscParams") DirectoryAuthorizationMiscParams dirAuthMiscParams) {
        this.iwaConfig = iwaConfig;
        this.dirAuthMiscParams = dirAuthMiscParams;
    }

    @JsonProperty("iwaConfig")
    public Object getIwaConfig() {
        return iwaConfig;
    }

    @JsonProperty("dirAuthMiscParams")
    public DirectoryAuthorizationMiscParams getDirAuthMiscParams() {
        return dirAuthMiscParams;
    }
}
