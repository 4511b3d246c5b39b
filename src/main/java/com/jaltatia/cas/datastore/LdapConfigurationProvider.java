/*
 * Declares one source for the directory configuration, whose reads may fail with
 * CommonDataStoreException.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

public interface LdapConfigurationProvider {
    DirectoryConfig getDirectoryConfig() throws CommonDataStoreException;
}
