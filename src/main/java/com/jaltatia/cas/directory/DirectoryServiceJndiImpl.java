package com.jaltatia.cas.directory;

/**
 * Directory client built from a {@link DirectoryConfig}. Construction only keeps the config; it
 * does not connect.
 */
public class DirectoryServiceJndiImpl implements DirectoryService {

    private final DirectoryConfig directoryConfig;

    public DirectoryServiceJndiImpl(DirectoryConfig directoryConfig) {
        this.directoryConfig = directoryConfig;
    }
}
