/*
 * Owns the cluster_ssh_pub_key table in the CAS_Common_Data keyspace. A static factory returns the
 * upgrade step that creates the table. An instance method writes one row per call, recording a
 * node's address, host name, public key and admin user. The column name constants are public, so
 * the step's column definitions and the insert use the same strings. The table has to exist,
 * through that upgrade step, before setThisNodePubKey can succeed.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ClusterSSHPubKeyStore extends AbstractCassandraDataStoreBase {

    private static final Logger LOGGER = LoggerManager
            .getLogger(ClusterSSHPubKeyStore.class.getName());

    protected final static String KEY_SPACE = "CAS_Common_Data";
    private final static String CLUSTER_SSH_PUB_KEY_CF = "cluster_ssh_pub_key";

    public final static String NODE_IP = "node_ip";
    public final static String HOSTNAME = "hostname";
    public final static String PUB_KEY = "pub_key";
    public final static String ADMIN_USER = "admin_user";


    /**
     * Builds a fresh SessionFactory; the protected constructor lets a subclass or a same-package
     * caller supply its own.
     */
    public ClusterSSHPubKeyStore() {
        this(new SessionFactory());
    }

    protected ClusterSSHPubKeyStore(SessionFactory sessionFactory) {
        super(sessionFactory);
    }

    /**
     * Returns a single-step list; all four columns are text, and node_ip is passed alone in the
     * final list.
     */
    public static Collection<UpgradeStep> createInitialUpgradeSteps(SessionFactory sessionFactory,
                                                                    String startingVersion,
                                                                    String resultingVersion) {

        List<UpgradeStep> upgradeSteps = new LinkedList<>();

        upgradeSteps.add(new AddTableUpgradeStep(sessionFactory,
                        startingVersion,
                        resultingVersion,
                        KEY_SPACE,
                        CLUSTER_SSH_PUB_KEY_CF,
                        Arrays.asList(new ColumnDefinition(NODE_IP, DataType.text()),
                                new ColumnDefinition(HOSTNAME,DataType.text()),
                                new ColumnDefinition(PUB_KEY,DataType.text()),
                                new ColumnDefinition(ADMIN_USER,DataType.text())),
                        Arrays.asList(NODE_IP)));
        return upgradeSteps;
    }

    /**
     * cols and vals are matched by position, so the arguments node_ip, hostname, pub_key and admin
     * must follow the column array's order. Any CommonDataStoreException from executeBase
     * propagates to the caller.
     */
    public void setThisNodePubKey(String node_ip, String hostname, String pub_key, String admin) throws CommonDataStoreException {
        LOGGER.logBuilderFinest("setThisNodePubKey: ");
        String [] cols = {NODE_IP, HOSTNAME, PUB_KEY,
                ADMIN_USER};
        Object [] vals = {node_ip, hostname, pub_key,
                admin};
        executeBase(QueryBuilder.
                insertInto(KEY_SPACE, CLUSTER_SSH_PUB_KEY_CF)
                .values(cols, vals));
    }
 }
