/*
 * Provides PersonalInformationStore on top of the Cassandra store base, whose constructor receives
 * the session factory given here; the class adds no behaviour of its own.
 */
package com.jaltatia.cas.phonenumber.dao.impl;

import com.jaltatia.cas.phonenumber.dao.PersonalInformationStore;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Cassandra {@link PersonalInformationStore}.
 */
public class PersonalInformationStoreImpl extends AbstractCassandraDataStoreBase implements PersonalInformationStore {

    public PersonalInformationStoreImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
    }
}
