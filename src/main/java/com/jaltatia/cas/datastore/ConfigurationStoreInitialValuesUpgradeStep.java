/*
 * Upgrade step that inserts one system_configuration row in CAS_Common_Data with starting values
 * such as the system id, language settings and user sync intervals. runUpgrade executes the insert
 * through the SessionFactory and reports progress to the given PrintStream. runRollback only
 * prints messages and changes no data, while canBeRolledBack reports true.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.common.ContentStore;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.io.PrintStream;

/**
 * Upgrade step to ensure that we have initial values in the system_configuration
 * table.
 */

public class ConfigurationStoreInitialValuesUpgradeStep extends UpgradeStep {
    /**
     * Used only by runUpgrade to execute the insert.
     */
    private final SessionFactory sessionFactory;

    public ConfigurationStoreInitialValuesUpgradeStep(final SessionFactory sessionFactory,
            final String startingVersion, final String resultingVersion)
    {
        super(startingVersion, resultingVersion);
        this.sessionFactory = sessionFactory;
    }

    @Override
    public boolean canBeRolledBack() {
        // Reports rollback as supported, although runRollback performs no database change.
        return true;
    }

    @Override
    public void runUpgrade(final PrintStream printStream) throws UpgradeException {
        printStream.println("Generating initial CAS configuration values");

        try {
            // Cassandra inserts are upserts, so running this again overwrites these columns on the
            // row with the same key instead of failing.
            sessionFactory.execute(
                    QueryBuilder.insertInto("CAS_Common_Data", "system_configuration")
                            .value("systemId", "JaltatiaMsg-1")
                            .value("applicationInterfaceEnabled", true)
                            .value("contentStoreContainerName", "content_store_container")
                            .value("defaultMediaStorageType", ContentStore.ContentStoreType.filesystem.toString())
                            .value("smgrLdapDataUpdated", false)
                            .value("defaultLanguage", "en")
                            .value("supportedLanguages", "en,zh,de,fr,ko,it,ru,ja,es,pt")
                            .value("userSyncAuditInterval", 24)
                            .value("userSyncChunkSize", 250)
                            .value("userSyncSleepInterval", 1)
            );
        }
        catch (final CommonDataStoreException cdse) {
            // Wraps the store failure so the upgrade framework receives an UpgradeException, and
            // the success line below is then not printed.
            throw new UpgradeException("Could not generate initial CAS configuration values.", cdse);
        }

        printStream.println("  - Added initial CAS configuration.");
    }

    @Override
    public void runRollback(final PrintStream printStream) throws UpgradeException {
        printStream.println("Rolling back initial CAS configuration values setup");
        printStream.println("  - Nothing to do.");
    }
}
