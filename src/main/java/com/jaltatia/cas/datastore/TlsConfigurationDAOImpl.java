/*
 * Stores and reads the minimum TLS version for one fixed system id in a Cassandra table, and
 * supplies the schema upgrade steps that create that table. Both prepared statements are built
 * once in the constructors from the keyspace and table constants. The getter and the updater then
 * reuse them, and both bind SYSTEM_ID, so every read and write targets a single row. The static
 * upgrade method needs no instance: it creates the table keyed on system_id and seeds that row
 * with TLSv1.2, so a fresh install reads that value until an update replaces it.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.InsertInitialValuesUpgradeStep;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TlsConfigurationDAOImpl extends AbstractCassandraDataStoreBase {

    private static final Logger LOGGER = LoggerManager.getLogger(TlsConfigurationDAOImpl.class.getName());

    public static final String KEY_SPACE = "CAS_Common_Data";
    public static final String SYSTEM_ID = "JaltatiaMsg-1";
    public static final String TLS_VERSION_VALUE = "TLSv1.2";
    public static final String SYSTEM_ID_COL = "system_id";
    public static final String MIN_VERSION = "min_version";
    private CassandraPreparedStatement getTlsConfiguration;
    private CassandraPreparedStatement updateTlsConfiguration;

    public static final String TLS_CONFIGURATION = "tls_configuration";


    /**
     * The select binds only system_id, while the update binds min_version first and system_id
     * second, which fixes the element order of the params arrays below.
     */
    private void initPreparedStatements(SessionFactory sessionFactory) {
        getTlsConfiguration = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.select().all().from(KEY_SPACE,TLS_CONFIGURATION).
                        where(QueryBuilder.eq(TlsConfigurationDAOImpl.SYSTEM_ID_COL, QueryBuilder.bindMarker())));
        updateTlsConfiguration = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.update(KEY_SPACE,TLS_CONFIGURATION).
                        with(QueryBuilder.set(TlsConfigurationDAOImpl.MIN_VERSION, QueryBuilder.bindMarker())).
                        where(QueryBuilder.eq(TlsConfigurationDAOImpl.SYSTEM_ID_COL, QueryBuilder.bindMarker())));



    }

    public TlsConfigurationDAOImpl() {
        super(new SessionFactory());
        // The prepared statements get a second SessionFactory instance, separate from the one
        // passed to the superclass.
        initPreparedStatements(new SessionFactory());
    }

    public TlsConfigurationDAOImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
        initPreparedStatements(sessionFactory);
    }

    public static Iterable<UpgradeStep> addTlsConfigurationTableWithDefaultValues(SessionFactory sessionFactory,
                                                                              String startingVersion, String resultingVersion) {
        List<UpgradeStep> stepList = new ArrayList<UpgradeStep>();
        // The two steps are chained through an intermediate version so the insert runs only after
        // the table exists. For example, with startingVersion 5.0 and resultingVersion 5.1, table
        // creation moves 5.0 to 5.1_a and seeding moves 5.1_a to 5.1. system_id is the sole
        // primary key column.
        stepList.add(new AddTableUpgradeStep(sessionFactory,
                startingVersion, resultingVersion + "_a",
                KEY_SPACE, TLS_CONFIGURATION,
                Arrays.asList(new ColumnDefinition(SYSTEM_ID_COL, DataType.text()),
                        new ColumnDefinition(MIN_VERSION, DataType.text())),
                Arrays.asList(SYSTEM_ID_COL)));

        stepList.add(new InsertInitialValuesUpgradeStep(sessionFactory, resultingVersion + "_a",
                resultingVersion, KEY_SPACE, TLS_CONFIGURATION,
                new String[] {SYSTEM_ID_COL, MIN_VERSION},
                new Object[] {SYSTEM_ID, TLS_VERSION_VALUE }));
        return stepList;
    }


    public String getTlsConfigurationVersion() throws CommonDataStoreException {

        try {
            Object params[] = {SYSTEM_ID};
            ResultSet rs = executeBase(getTlsConfiguration, params);
            // Because system_id is the whole primary key, at most one row comes back; null is
            // returned when that row has not been seeded.
            Row row = rs.one();
            if (row == null) {
                return null;
            }
            return row.getString(MIN_VERSION);
        } catch (CommonDataStoreException e) {
            // log exception details
            LOGGER.logException(e, "Failed to get TLS configuration version : ", e);

            // rethrow the exception
            throw e;
        }
    }

    public void updateTlsConfigurationVersion(String tlsconfig) throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Updating TLS configuration version ");
        try {

            // A Cassandra update is an upsert, so this also creates the row if it is missing.
            // Failures are logged and rethrown unchanged, as in the getter.
            Object params[] = { tlsconfig, SYSTEM_ID };
            executeBase(updateTlsConfiguration, params);
        } catch (CommonDataStoreException e) {
            // log exception details
            LOGGER.logException(e, "Failed to update version " + tlsconfig + "in TLS configuration table", e);
            // rethrow the exception
            throw e;
        }
    }

}
