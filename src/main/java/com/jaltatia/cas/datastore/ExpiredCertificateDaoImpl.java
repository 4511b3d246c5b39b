/*
 * Persists certificate expiry details for each interface in the expired_certificate_details table,
 * with the system id fixed to JaltatiaMsg-1. The constructor prepares four statements once: a
 * select of all rows for a bound system id, a select of one interface's expiry status, an insert,
 * and a delete by interface. Each public accessor binds only the values its statement leaves open,
 * then logs any CommonDataStoreException and rethrows it. A static factory builds the upgrade step
 * that creates the table, in which every column is text.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.ExpiredCertDetails;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stores one row per certificate interface under the fixed system id JaltatiaMsg-1. The key is the
 * pair systemId and interface_name.
 */
public class ExpiredCertificateDaoImpl extends AbstractCassandraDataStoreBase {
    private static final Logger LOGGER = LoggerManager.getLogger(ExpiredCertificateDaoImpl.class.getName());

    /**
     * Keyspace name shared by all four statements and by the table-creation step.
     */
    public static final String KEY_SPACE = "CAS_Common_Data";
    /**
     * Written as a literal into every statement except the full-row select, which takes it as a
     * bound value.
     */
    public static final String SYSTEM_ID = "JaltatiaMsg-1";
    public static final String EXPIRED_CERTIFICATE_DETAILS = "expired_certificate_details";
    public static final String SYSTEM_ID_COL = "systemId";
    public static final String INTERFACE_NAME = "interface_name";
    public static final String SUBJECT = "subject";
    public static final String ISSUER = "issuer";
    public static final String EXPIRY_DATE = "expiry_date";
    public static final String EXPIRY_STATUS = "expiry_status";

    /**
     * Selects the key and detail columns of every row for the bound system id.
     */
    private CassandraPreparedStatement getInterfaceAndExpiryStatusStmt;
    /**
     * Reads expiry_status for one interface under the fixed system id.
     */
    private CassandraPreparedStatement getExpiryStatusStmt;
    /**
     * Inserts one row with systemId fixed to JaltatiaMsg-1 and five bound values.
     */
    private CassandraPreparedStatement saveCertStmt;
    /**
     * Removes one interface's row under the fixed system id.
     */
    private CassandraPreparedStatement deleteCertDetails;

    /**
     * Must run before any accessor, since each accessor executes one of these fields.
     */
    private void initPreparedStatements(final SessionFactory sessionFactory){

        getInterfaceAndExpiryStatusStmt = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.select(SYSTEM_ID_COL,INTERFACE_NAME,EXPIRY_STATUS,SUBJECT,ISSUER,EXPIRY_DATE,EXPIRY_STATUS)
                .from(KEY_SPACE, EXPIRED_CERTIFICATE_DETAILS)
                .where(QueryBuilder.eq(SYSTEM_ID_COL, QueryBuilder.bindMarker())));

        getExpiryStatusStmt = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.select(EXPIRY_STATUS)
                .from(KEY_SPACE, EXPIRED_CERTIFICATE_DETAILS)
                .where(QueryBuilder.eq(SYSTEM_ID_COL, SYSTEM_ID))
                .and(QueryBuilder.eq(INTERFACE_NAME, QueryBuilder.bindMarker())));

        saveCertStmt = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.insertInto(KEY_SPACE, EXPIRED_CERTIFICATE_DETAILS)
                    .value(SYSTEM_ID_COL, SYSTEM_ID)
                    .value(ISSUER, QueryBuilder.bindMarker())
                    .value(INTERFACE_NAME, QueryBuilder.bindMarker())
                    .value(EXPIRY_STATUS, QueryBuilder.bindMarker())
                    .value(EXPIRY_DATE, QueryBuilder.bindMarker())
                    .value(SUBJECT, QueryBuilder.bindMarker()));

        deleteCertDetails = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.delete()
                .from(KEY_SPACE, EXPIRED_CERTIFICATE_DETAILS)
                .where(QueryBuilder.eq(SYSTEM_ID_COL, SYSTEM_ID))
                .and(QueryBuilder.eq(INTERFACE_NAME, QueryBuilder.bindMarker())));
    }

    /**
     * Builds its own SessionFactory and delegates to the other constructor.
     */
    public ExpiredCertificateDaoImpl() {
        this(new SessionFactory());
    }

    /**
     * Prepares the statements right after the base class receives the session factory, so the
     * instance is usable as soon as it is built.
     */
    public ExpiredCertificateDaoImpl(final SessionFactory sessionFactory) {
        super(sessionFactory);
        initPreparedStatements(sessionFactory);
    }

    /**
     * The key is systemId plus interface_name, so each interface keeps one row, and saving an
     * interface that already exists replaces its row.
     */
    public static UpgradeStep addExpiredCertificateDetailsTable(final SessionFactory sessionFactory,
            final String startingVersion, final String resultingVersion){
        return new AddTableUpgradeStep(sessionFactory, startingVersion, resultingVersion, KEY_SPACE, EXPIRED_CERTIFICATE_DETAILS,
                Arrays.asList(new ColumnDefinition(SYSTEM_ID_COL, DataType.text()),
                        new ColumnDefinition(INTERFACE_NAME, DataType.text()),
                        new ColumnDefinition(SUBJECT, DataType.text()),
                        new ColumnDefinition(ISSUER, DataType.text()),
                        new ColumnDefinition(EXPIRY_DATE, DataType.text()),
                        new ColumnDefinition(EXPIRY_STATUS, DataType.text())),
                Arrays.asList(SYSTEM_ID_COL, INTERFACE_NAME));
    }

    /**
     * Binds only interfaceName because the system id is fixed in the statement, and returns null
     * when that interface has no row.
     */
    public String getSpecificInterfaceExpiryStatus(String interfaceName) throws CommonDataStoreException {
        try{
            // one() yields the first row or null, and the key allows at most one row per
            // interface.
            final Row row=executeBase(getExpiryStatusStmt, interfaceName).one();
            if(row == null){
                return null;
            }
            return row.getString(EXPIRY_STATUS);

        } catch(final CommonDataStoreException cdse) {
            LOGGER.logException(cdse, "Failed to get Expiry Status for interface  : "
                    + interfaceName + " from Expired Certificate Details table", cdse);
            throw cdse;
        }
    }

    /**
     * Returns an empty list when no rows exist; each row becomes a new ExpiredCertDetails, and the
     * systemId the query reads is not copied into it.
     */
    public List<ExpiredCertDetails> getAllCertExpiryStatus() throws CommonDataStoreException{
        final List<ExpiredCertDetails> certList = new ArrayList<>();
        try{
            final ResultSet rs = executeBase(getInterfaceAndExpiryStatusStmt, SYSTEM_ID);
                for(final Row r : rs){
                    ExpiredCertDetails expiredCertDetails = new ExpiredCertDetails();
                    expiredCertDetails.setInterfaceName(r.getString(INTERFACE_NAME));
                    expiredCertDetails.setExpiryStatus(r.getString(EXPIRY_STATUS));
                    expiredCertDetails.setIssuer(r.getString(ISSUER));
                    expiredCertDetails.setSubject(r.getString(SUBJECT));
                    expiredCertDetails.setExpiryDate(r.getString(EXPIRY_DATE));
                    certList.add(expiredCertDetails);
                }
                return certList;
        } catch(final CommonDataStoreException cdse) {
            LOGGER.logException(cdse, "Failed to get Expiry Status from Expired Certificate Details table", cdse);
            throw cdse;
        }
    }

    /**
     * Saves nothing, and neither logs nor throws, when the interface name or the expiry status is
     * null or empty; other fields may be null and are bound as given.
     */
    public void saveCertDetails(ExpiredCertDetails certDetails) throws CommonDataStoreException{
        try{
            if (!(CommonUtils.isStringNullOrEmpty(certDetails.getInterfaceName()) ||
                    CommonUtils.isStringNullOrEmpty(certDetails.getExpiryStatus()))) {
                LOGGER.logBuilderFinest("Saving  Cert expiry  Details for cert with interface :",
                        certDetails.getInterfaceName());

                // The argument order must match the bind markers of saveCertStmt: issuer,
                // interface name, expiry status, expiry date, subject.
                executeBase(saveCertStmt, certDetails.getIssuer(), certDetails.getInterfaceName(),
                        certDetails.getExpiryStatus(), certDetails.getExpiryDate(), certDetails.getSubject());
            }
        } catch(final CommonDataStoreException cdse){
            LOGGER.logException(cdse, "Failed to save cert details with Interface "+ certDetails.getInterfaceName()+"in Expired Certificate Details table", cdse);
            throw cdse;
        }
    }

    /**
     * Deletes the row for interfaceName under the fixed system id; the statement binds only that
     * value.
     */
    public void deleteCertDetailsByInterface(String interfaceName) throws CommonDataStoreException{
        try{
            LOGGER.logBuilderFinest("Deleting  Cert expiry  Details for cert with interface : ", interfaceName);
            executeBase(deleteCertDetails, interfaceName);
        } catch(final CommonDataStoreException cdse){
            LOGGER.logException(cdse, "Failed to delete cert details with Interface "+interfaceName+"in Expired Certificate Details table", cdse);
            throw cdse;
        }
    }
}
