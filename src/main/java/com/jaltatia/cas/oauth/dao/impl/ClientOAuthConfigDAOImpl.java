/*
 * Backs the client OAuth configuration DAO with the Cassandra store base, passing the supplied
 * session factory up unchanged and adding no methods.
 */
package com.jaltatia.cas.oauth.dao.impl;

import com.jaltatia.cas.oauth.dao.ClientOAuthConfigDAO;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Cassandra {@link ClientOAuthConfigDAO}.
 */
public class ClientOAuthConfigDAOImpl extends AbstractCassandraDataStoreBase implements ClientOAuthConfigDAO {

    public ClientOAuthConfigDAOImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
    }
}
