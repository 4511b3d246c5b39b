package com.jaltatia.cas.directory;

/**
 * A client for one configured directory.
 */
public interface DirectoryService {
}
