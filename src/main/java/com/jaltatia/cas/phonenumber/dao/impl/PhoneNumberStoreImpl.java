/*
 * Joins PhoneNumberStore to the Cassandra store base, passing the session factory through, with no
 * fields or query methods of its own.
 */
package com.jaltatia.cas.phonenumber.dao.impl;

import com.jaltatia.cas.phonenumber.dao.PhoneNumberStore;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Cassandra {@link PhoneNumberStore}.
 */
public class PhoneNumberStoreImpl extends AbstractCassandraDataStoreBase implements PhoneNumberStore {

    public PhoneNumberStoreImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
    }
}
