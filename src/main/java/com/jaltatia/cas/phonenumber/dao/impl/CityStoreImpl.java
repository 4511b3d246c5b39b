/*
 * Binds the CityStore interface to the Cassandra store base, handing the given session factory up
 * and declaring no query methods.
 */
package com.jaltatia.cas.phonenumber.dao.impl;

import com.jaltatia.cas.phonenumber.dao.CityStore;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Cassandra {@link CityStore}.
 */
public class CityStoreImpl extends AbstractCassandraDataStoreBase implements CityStore {

    public CityStoreImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
    }
}
