package com.jaltatia.cas.drs.dao.impl;

import com.jaltatia.cas.drs.dao.DrsDAO;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Cassandra {@link DrsDAO}, on a session factory of its own. Construction does not connect.
 */
public class DrsDAOImpl extends AbstractCassandraDataStoreBase implements DrsDAO {

    public DrsDAOImpl() {
        super(new SessionFactory());
    }
}
