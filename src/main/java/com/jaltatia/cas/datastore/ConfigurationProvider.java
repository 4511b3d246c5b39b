/*
 * Declares read access to the notification frontend's websocket scheme, HTTP scheme, port and
 * host, each of which may fail with a CommonDataStoreException.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

public interface ConfigurationProvider {

    public String getNotificationFrontendSchemeWebsocket() throws CommonDataStoreException;

    public String getNotificationFrontendSchemeHTTP() throws CommonDataStoreException;

    public int getNotificationFrontendPort() throws CommonDataStoreException;

    public String getNotificationFrontendHost() throws CommonDataStoreException;

}
