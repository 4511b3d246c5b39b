package com.jaltatia.cas.stores.cassandra;

import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.RegularStatement;

/**
 * A statement that is prepared on its first use, through the session factory it was built with,
 * and then reused. A failed preparation is tried again on the next use.
 */
public class CassandraPreparedStatement {

    private final SessionFactory sessionFactory;
    private final RegularStatement statement;
    private final String cql;
    private volatile PreparedStatement prepared;

    public CassandraPreparedStatement(SessionFactory sessionFactory, RegularStatement statement) {
        this.sessionFactory = sessionFactory;
        this.statement = statement;
        this.cql = null;
    }

    public CassandraPreparedStatement(SessionFactory sessionFactory, String cql) {
        this.sessionFactory = sessionFactory;
        this.statement = null;
        this.cql = cql;
    }

    synchronized PreparedStatement prepare() {
        if (prepared == null) {
            prepared = statement != null ? sessionFactory.prepare(statement) : sessionFactory.prepare(cql);
        }
        return prepared;
    }

    @Override
    public String toString() {
        return statement != null ? statement.toString() : cql;
    }
}
