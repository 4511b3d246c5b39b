package com.jaltatia.cas.datastore;

import com.jaltatia.cas.common.Pair;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * Cassandra data store for keys. Stores key's name, value and a time stamp.
 *
 */

public class KeysStore extends AbstractCassandraDataStoreBase {

    /**
     * The table name is shared by the prepared statements and by the upgrade step that creates the
     * table, so both always refer to the same table.
     */
    private static final String TABLE_NAME = "keys_store";
    private static final String NAME= "name";
    private static final String VALUE = "value";
    private static final String TIMESTAMP = "timestamp";

    /**
     * These statements are built once in the constructor and reused for every call. executeBase
     * fills their bind markers by position.
     */
    private final CassandraPreparedStatement getParamPreparedStatement;
    private final CassandraPreparedStatement addParamPreparedStatement;
    private final CassandraPreparedStatement deleteParamPreparedStatement;

    /**
     * Constructs a {@code KeysStore} instance.
     *
     * @param sessionFactory the Cassandra session factory to be used.
     */
    public KeysStore(SessionFactory sessionFactory) {
        super(sessionFactory);

        // The bind order is name, value, timestamp. add(name, value, timestamp) passes its
        // arguments in that same order.
        addParamPreparedStatement = new CassandraPreparedStatement(
                sessionFactory,
                QueryBuilder.insertInto("CAS_Common_Data", TABLE_NAME)
                        .value(NAME, QueryBuilder.bindMarker())
                        .value(VALUE, QueryBuilder.bindMarker())
                        .value(TIMESTAMP, QueryBuilder.bindMarker())
        );

        deleteParamPreparedStatement = new CassandraPreparedStatement(
                sessionFactory,
                QueryBuilder.delete()
                        .from("CAS_Common_Data", TABLE_NAME)
                        .where(QueryBuilder.eq(NAME, QueryBuilder.bindMarker()))
        );

        getParamPreparedStatement = new CassandraPreparedStatement(
                sessionFactory,
                QueryBuilder.select()
                        .from("CAS_Common_Data", TABLE_NAME)
                        .where(QueryBuilder.eq(NAME, QueryBuilder.bindMarker()))
        );
    }

    /**
     * Adds new key to Cassandra.
     *
     * @param name The name of the key column to be added.
     * @param value The value of the key column to be added.
     * @throws CommonDataStoreException in case of error
     */
    public void add(final String name, final String value) throws CommonDataStoreException {

        // The timestamp is the wall-clock time of this call in milliseconds since the epoch,
        // stored in the bigint column.
        add(name, value, System.currentTimeMillis());
    }


    /**
     * Adds new key to Cassandra.
     *
     * @param name The name of the key column to be added.
     * @param value The value of the key column to be added.
     * @param timestamp the timestamp assigned to the new key.
     * @throws CommonDataStoreException
     */
    public void add(
            final String name,
            final String value,
            final long timestamp) throws CommonDataStoreException {

        // name is the primary key, so adding an existing name replaces its value and timestamp
        // rather than failing.
        executeBase(addParamPreparedStatement, name, value, timestamp);

    }

    /**
     * Remove key from Cassandra.
     *
     * @param name The name of the key column to be removed.
     * @throws CommonDataStoreException
     */
    public void delete(final String name) throws CommonDataStoreException {

        executeBase(deleteParamPreparedStatement, name);
    }

    /**
     * Retrieves key value and its timestamp from Cassandra table.
     *
     * @param name - the name of the key to be retrieved.
     * @return the pair containing the value of key stored in Cassandra and its associated timestamp. The method returns a null
     *         value if the key with specified name is not found.
     *
     * @throws CommonDataStoreException
     */
    public Pair<String, Long>  get(final String name) throws CommonDataStoreException {

        ResultSet results = executeBase(getParamPreparedStatement, name);

        Row result = results.one();

        // This returns null when no row has this name. getLong yields 0 if the stored timestamp
        // column is null.
        return result == null ? null : new Pair<String, Long>(result.getString(VALUE), result.getLong(TIMESTAMP));
    }

    /**
     * Creates and returns the Cassandra upgrade steps required to create the KeysStore data structures.
     *
     * @param sessionFactory the SessionFactory to be used in performing the upgrade steps.
     * @param startingVersion the starting (i.e. current) version of the Cassandra schema.
     * @param resultingVersion the resulting (i.e. upgraded) version of the Cassandra schema.
     * @return the created upgrade steps.
     */
    public static Collection<UpgradeStep> createInitialUpgradeSteps(final SessionFactory sessionFactory, final String startingVersion, final String resultingVersion) {

        // There is a single step that creates the table, going directly from startingVersion to
        // resultingVersion with no intermediate version.
        List<UpgradeStep> upgradeSteps = new LinkedList<>();

        // add table to keep keys store
        upgradeSteps.add(new AddTableUpgradeStep(
                sessionFactory,
                startingVersion,
                resultingVersion,
                "CAS_Common_Data",
                TABLE_NAME,
                Arrays.asList(
                        new ColumnDefinition(NAME, DataType.text()),
                        new ColumnDefinition(VALUE, DataType.text()),
                        new ColumnDefinition(TIMESTAMP, DataType.bigint())
                ),
                Collections.singletonList(NAME)));

        return upgradeSteps;
    }

}
