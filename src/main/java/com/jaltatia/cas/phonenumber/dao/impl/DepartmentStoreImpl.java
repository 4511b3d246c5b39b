/*
 * Puts DepartmentStore on the Cassandra store base, whose constructor receives the given session
 * factory; the class defines no methods beyond that.
 */
package com.jaltatia.cas.phonenumber.dao.impl;

import com.jaltatia.cas.phonenumber.dao.DepartmentStore;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Cassandra {@link DepartmentStore}.
 */
public class DepartmentStoreImpl extends AbstractCassandraDataStoreBase implements DepartmentStore {

    public DepartmentStoreImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
    }
}
