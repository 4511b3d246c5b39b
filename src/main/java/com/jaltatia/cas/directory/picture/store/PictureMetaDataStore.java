/*
 * Connects picture metadata storage to the Cassandra store base with the given session factory and
 * declares no members of its own.
 */
package com.jaltatia.cas.directory.picture.store;

import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Store for directory picture metadata.
 */
public class PictureMetaDataStore extends AbstractCassandraDataStoreBase {

    public PictureMetaDataStore(SessionFactory sessionFactory) {
        super(sessionFactory);
    }
}
