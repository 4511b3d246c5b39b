package com.jaltatia.cas.datastore;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * The interface to be implemented by concrete Cassandra-based data
 * stores for keytab files.
 */
public interface KeytabStore {
    /**
     * Retrieves all the keytab files from the Cassandra database.
     *
     * @return A map of file names to keytab data bytes, empty
     *         if none are found.
     * @throws CommonDataStoreException in case of Cassandra errors
     * @throws IOException in case of a file system error
     */
    Map<String, byte[]> getKeytabFiles() throws CommonDataStoreException,IOException;

    /**
     * Saves the content of the provided keytab file.
     *
     * @param keytabFile the keytab file that needs to be saved.
     * @param domain the domain the keytab file is stored under.
     * @throws IOException in case of an I/O error retrieving file contents
     * @throws CommonDataStoreException in case of Cassandra errors
     */
    void saveKeytabFile(File keytabFile, final String domain) throws IOException, CommonDataStoreException;

    /**
     * Retrieves the time stamp of the latest version of keytab files.
     *
     * @return The time stamp of the latest version of keytab files.
     * @throws CommonDataStoreException In case when the requested value could not be read from the database
     * @throws IOException in case of a file system error
     */
    long getLatestKeytabTimeStamp() throws CommonDataStoreException,IOException;

    /**
     * Removes the keytab file from the database in case if such file was saved and its
     * related record is presented in the database.
     *
     * @param domain the domain whose keytab file should be deleted from the database.
     * @throws CommonDataStoreException In case when the requested value could not be read from the database
     */
    void removeKeytabFile(String domain) throws CommonDataStoreException;
}
