package com.jaltatia.cas.stores.cassandra;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.RegularStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.exceptions.DriverException;
import com.datastax.driver.core.exceptions.InvalidQueryException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out driver sessions. One {@link Cluster} is shared by every instance in the JVM, and one
 * session per keyspace; nothing connects before the first statement runs. Where to connect is set
 * by the system properties {@code com.jaltatia.cas.cassandra.host} (default 127.0.0.1) and
 * {@code com.jaltatia.cas.cassandra.port} (default 9042).
 */
public class SessionFactory {

    private static final String NO_KEYSPACE = "";

    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();

    private static Cluster cluster;

    private final String keyspace;

    public SessionFactory() {
        this(null);
    }

    public SessionFactory(String keyspace) {
        this.keyspace = keyspace;
    }

    private static synchronized Cluster getCluster() {
        if (cluster == null) {
            cluster = Cluster.builder()
                    .addContactPoint(System.getProperty("com.jaltatia.cas.cassandra.host", "127.0.0.1"))
                    .withPort(Integer.getInteger("com.jaltatia.cas.cassandra.port", 9042))
                    .withoutJMXReporting()
                    .build();
        }
        return cluster;
    }

    /**
     * The session logged into this factory's keyspace; a session without keyspace while that
     * keyspace does not exist yet.
     */
    public Session getSession() {
        if (keyspace != null) {
            try {
                return SESSIONS.computeIfAbsent(keyspace.toLowerCase(), k -> getCluster().connect(keyspace));
            } catch (InvalidQueryException e) {
                // the keyspace is made later by an upgrade step
            }
        }
        return SESSIONS.computeIfAbsent(NO_KEYSPACE, k -> getCluster().connect());
    }

    PreparedStatement prepare(RegularStatement statement) {
        return getSession().prepare(statement);
    }

    PreparedStatement prepare(String cql) {
        return getSession().prepare(cql);
    }

    public ResultSet execute(Statement statement) throws CommonDataStoreException {
        try {
            return getSession().execute(statement);
        } catch (DriverException | IllegalArgumentException e) {
            throw new CommonDataStoreException("Failed to execute " + statement + ": " + e.getMessage(), e);
        }
    }
}
