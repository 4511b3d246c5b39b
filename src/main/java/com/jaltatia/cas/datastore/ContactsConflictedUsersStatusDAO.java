/*
 * Keeps a single status string for contacts conflicted users in the
 * contacts_conflicted_users_status table of CAS_Common_Data, keyed by the fixed system id ACS. The
 * constructor prepares a select statement and an insert statement once, and the getter and setter
 * then run them through executeBase. A static factory supplies the upgrade step that creates the
 * table. Both accessors log store failures and rethrow them unchanged.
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
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

public class ContactsConflictedUsersStatusDAO extends AbstractCassandraDataStoreBase
{
    private static final Logger            LOGGER=LoggerManager.getLogger(ContactsConflictedUsersStatusDAO.class.getName());
    private static final String            KEY_SPACE = "acs";
    /**
     * Fixed key value bound into both statements, so this DAO only ever reads and writes one row.
     */
    private static final String            SYSTEM_ID = "ACS";
    private static final String            SYSTEM_ID_COLUMN = "system_id";
    private static final String            CONTACTS_CONFLICTED_USERS_STATUS = "contacts_conflicted_users_status";
    private static final String            STATUS = "status";
    /**
     * Prepared in the constructor; reads the status column for the bound system_id.
     */
    private CassandraPreparedStatement     getContactsConflictedUsersStatus;
    /**
     * Prepared in the constructor; binds system_id first and status second.
     */
    private CassandraPreparedStatement     insertContactsConflictedUsersStatus;

    public ContactsConflictedUsersStatusDAO(final SessionFactory sessionFactory) {
        super(sessionFactory);
        // The statements must exist before any accessor runs, so they are prepared right after the
        // base class is set up.
        initPreparedStatements(sessionFactory);
    }
    
    private void initPreparedStatements(SessionFactory sessionFactory) {
        getContactsConflictedUsersStatus = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.select(STATUS).from("CAS_Common_Data", CONTACTS_CONFLICTED_USERS_STATUS)
                        .where(QueryBuilder.eq(SYSTEM_ID_COLUMN, QueryBuilder.bindMarker())));
        insertContactsConflictedUsersStatus = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.insertInto("CAS_Common_Data", CONTACTS_CONFLICTED_USERS_STATUS)
                        .value(SYSTEM_ID_COLUMN, QueryBuilder.bindMarker())
                        .value(STATUS, QueryBuilder.bindMarker()));
    }
    
    /**
     * Returns a collection holding one step, which creates the table with text columns system_id
     * and status, with system_id as the only key column.
     */
    public static Collection<UpgradeStep> createContactsConflictedUsersStatusTable(final SessionFactory sessionFactory,
            final String startingVersion, final String resultingVersion) {
        final Collection<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();

        /* Add the new table */
        upgradeSteps.add(new AddTableUpgradeStep(sessionFactory, startingVersion, resultingVersion, "CAS_Common_Data",
                CONTACTS_CONFLICTED_USERS_STATUS,
                Arrays.asList(new ColumnDefinition[] { new ColumnDefinition(SYSTEM_ID_COLUMN, DataType.text()),
                        new ColumnDefinition(STATUS, DataType.text()) }),
                Arrays.asList(new String[] { SYSTEM_ID_COLUMN })));

        return upgradeSteps;
    }
    
    /**
     * Returns null both when the result set is null and when no row exists yet, for example before
     * any insert; otherwise it returns the stored status, which may itself be null.
     */
    public String getContactsConflictedUsersStatus() throws CommonDataStoreException {
        try {
            String status = null;
            ResultSet rs = executeBase(getContactsConflictedUsersStatus, SYSTEM_ID);
            if (rs != null) {
                Row row = rs.one();
                if (row != null) {
                    status = row.getString(STATUS);
                }
            }
            return status;
        }
        catch (final CommonDataStoreException cdse) {
            LOGGER.logException(cdse, " Failed to get the status of contacts"
                    + " conflicted users status " + cdse.getMessage());
            throw cdse;
        }
    }
    
    /**
     * Overwrites the single ACS row, because an insert on an existing key replaces its status; a
     * null status is bound as given.
     */
    public void insertContactsConflictedUsersStatus(String status) throws CommonDataStoreException {
        try {
            executeBase(insertContactsConflictedUsersStatus, SYSTEM_ID, status);
        }
        catch (final CommonDataStoreException cdse) {
            LOGGER.logException(cdse,
                    " Failed to insert contacts conflicted users status " + " "
                            + cdse.getMessage());
            throw cdse;
        }
    }

}
