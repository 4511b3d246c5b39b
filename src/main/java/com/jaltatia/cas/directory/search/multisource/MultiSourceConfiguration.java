package com.jaltatia.cas.directory.search.multisource;

import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.directory.ServerConfigParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The directories searched together: one primary directory (may be null) plus any number of
 * secondary sources, in the order they were added.
 */
public class MultiSourceConfiguration {

    private final DirectoryConfig primaryConfig;
    private final List<ServerConfigParams> secondaryConfigs = new ArrayList<>();

    public MultiSourceConfiguration(DirectoryConfig primaryConfig) {
        this.primaryConfig = primaryConfig;
    }

    public void addDirectoryConfig(ServerConfigParams secondaryConfig) {
        secondaryConfigs.add(secondaryConfig);
    }

    @Override
    public String toString() {
        return "MultiSourceConfiguration [primaryConfig=" + primaryConfig + ", secondaryConfigs="
                + secondaryConfigs + "]";
    }
}
