/*
 * Supplies a chain of upgrade steps, each changing the replication strategy of one Cassandra
 * keyspace; the eight keyspaces are named by the constants here. The steps are built in a fixed
 * order and linked by version strings. Each step starts at the version where the previous one
 * ends, and the last step ends on the requested resulting version. Both constructors hand a
 * session factory to the shared Cassandra store base.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AlterKeyspaceReplicationStrategy;
import com.jaltatia.cas.upgrade.step.UpgradeStep;

import java.util.ArrayList;
import java.util.List;

public class CassandraKeyspacesDAOImpl extends AbstractCassandraDataStoreBase {
    private static final Logger LOGGER = LoggerManager
            .getLogger(CassandraKeyspacesDAOImpl.class.getName());

    /**
     * Keyspace names, one per step; their order in changeCASReplicationStrategy fixes the order in
     * which the keyspaces are altered.
     */
    private static final String PUSH_NOTIFICATION_SETTINGS = "push_notification_settings";
    private static final String NOTIFICATIONSERVICE = "notificationservice";
    private static final String HTTP_NOTIFICATION = "http_notification";
    private static final String CAS_COMMON_DATA = "cas_common_data";
    private static final String CLUSTER_ADMIN = "clusteradmin";
    private static final String VERSIONS = "versions";
    private static final String SYSTEM_TRACES = "system_traces";
    private static final String SYSTEM_DISTRIBUTED = "system_distributed";

    private void initPreparedStatements(final SessionFactory sessionFactory) {
        return;
    }

    public CassandraKeyspacesDAOImpl() {
        super(new SessionFactory());
        initPreparedStatements(new SessionFactory());
    }

    public CassandraKeyspacesDAOImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
        initPreparedStatements(sessionFactory);
    }

    /**
     * Intermediate versions are the resulting version with suffixes _a through _g. Worked example:
     * starting 1.0 and resulting 2.0 give 1.0 to 2.0_a for push_notification_settings, then 2.0_a
     * to 2.0_b for notificationservice, and so on, ending with 2.0_g to 2.0 for
     * system_distributed. Inserting or removing a step means renumbering the suffixes so the chain
     * stays unbroken.
     */
    public static Iterable<UpgradeStep> changeCASReplicationStrategy(
        SessionFactory sessionFactory,
        String startingVersion,
        String resultingVersion
    ) {
        List<UpgradeStep> stepList = new ArrayList<>();
        stepList.add(new AlterKeyspaceReplicationStrategy(sessionFactory, startingVersion, resultingVersion + "_a", PUSH_NOTIFICATION_SETTINGS));
        stepList.add(new AlterKeyspaceReplicationStrategy(sessionFactory, resultingVersion + "_a", resultingVersion + "_b", NOTIFICATIONSERVICE));
        stepList.add(new AlterKeyspaceReplicationStrategy(sessionFactory, resultingVersion + "_b", resultingVersion + "_c", HTTP_NOTIFICATION));
        stepList.add(new AlterKeyspaceReplicationStrategy(sessionFactory, resultingVersion + "_c", resultingVersion + "_d", CAS_COMMON_DATA));
        stepList.add(new AlterKeyspaceReplicationStrategy(sessionFactory, resultingVersion + "_d", resultingVersion + "_e", CLUSTER_ADMIN));
        stepList.add(new AlterKeyspaceReplicationStrategy(sessionFactory, resultingVersion + "_e", resultingVersion + "_f", VERSIONS));
        stepList.add(new AlterKeyspaceReplicationStrategy(sessionFactory, resultingVersion + "_f", resultingVersion + "_g", SYSTEM_TRACES));
        stepList.add(new AlterKeyspaceReplicationStrategy(sessionFactory, resultingVersion + "_g", resultingVersion, SYSTEM_DISTRIBUTED));
        return stepList;
    }
}
