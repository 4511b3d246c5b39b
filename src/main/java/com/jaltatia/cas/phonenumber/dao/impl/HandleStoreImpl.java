/*
 * Implements HandleStore by extending the Cassandra store base, handing it the session factory and
 * adding no further methods.
 */
package com.jaltatia.cas.phonenumber.dao.impl;

import com.jaltatia.cas.phonenumber.dao.HandleStore;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Cassandra {@link HandleStore}.
 */
public class HandleStoreImpl extends AbstractCassandraDataStoreBase implements HandleStore {

    public HandleStoreImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
    }
}
