/*
 * Implements DeletedUserStore on the Cassandra store base, passing the supplied session factory to
 * it and adding nothing else.
 */
package com.jaltatia.cas.phonenumber.dao.impl;

import com.jaltatia.cas.phonenumber.dao.DeletedUserStore;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Cassandra {@link DeletedUserStore}.
 */
public class DeletedUserStoreImpl extends AbstractCassandraDataStoreBase implements DeletedUserStore {

    public DeletedUserStoreImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
    }
}
