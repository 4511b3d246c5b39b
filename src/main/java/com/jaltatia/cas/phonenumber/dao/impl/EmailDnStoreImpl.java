/*
 * Gives EmailDnStore a Cassandra implementation by extending the store base with the given session
 * factory and no members of its own.
 */
package com.jaltatia.cas.phonenumber.dao.impl;

import com.jaltatia.cas.phonenumber.dao.EmailDnStore;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Cassandra {@link EmailDnStore}.
 */
public class EmailDnStoreImpl extends AbstractCassandraDataStoreBase implements EmailDnStore {

    public EmailDnStoreImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
    }
}
