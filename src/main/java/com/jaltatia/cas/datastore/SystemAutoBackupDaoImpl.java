/*
 * Keeps a single automatic backup configuration row in CAS_Common_Data.system_auto_backup_details,
 * keyed by the fixed SYSTEM_ID. addAutomicBackupTable supplies the upgrade step that creates the
 * table. save writes password, interval, start date and backup count, while
 * setSystemLastAutoBackupStatus writes the status and its time into the same row.
 * getSystembackupDetails reads that row through a prepared statement built in the constructor;
 * when no row exists it fills in defaults and calls save, which writes them and reads the row back
 * through getSystembackupDetails again. The backup directory comes from a JVM system property and
 * is never stored in the table.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.common.AutoBackupConfigParams;
import com.jaltatia.cas.common.AutomaticBackupStatus;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.exception.SecurityServiceException;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DAO for the system automatic backup configuration.
 */
public class SystemAutoBackupDaoImpl extends AbstractCassandraDataStoreBase {

    private static final Logger LOGGER = LoggerManager.getLogger(SystemAutoBackupDaoImpl.class.getName());

   
    // common data keyspace
    public static final String KEY_SPACE = "CAS_Common_Data";
    /**
     * Every read and write uses this one key, so the table holds one configuration row.
     */
    public static final String SYSTEM_ID = "JaltatiaMsg-1";
    public static final String SYSTEM_AUTO_BACKUP_DETAILS="system_auto_backup_details";
    /**
     * 168 hours is 7 days; used only when no row is stored yet.
     */
    public static final int DEFAULT_BACKUP_AUDIT_INTERVAL = 168;//hours
    public static final int DEFAULT_MAX_BACKUP = 3;
    
    public static final String BACKUP_START_DATE = "backup_start_date";
    public static final String LAST_BACKUP_STATUS_TIME = "last_backup_status_time";
    public static final String LAST_BACKUP_STATUS = "last_backup_status";
    public static final String BACKUP_AUDIT_INTERVAL = "backup_audit_interval";
    public static final String BACKUP_FILE_PASSWORD = "backup_file_password";
    public static final String MAX_BACKUP_COUNT = "max_backup_count";
    
    public static final String SYSTEM_ID_COL = "systemId";
    /**
     * Read once when the class loads: the com.jaltatia.cas.autobackup.dir system property if set,
     * else the default path. It is not a column, so each read result gets this value.
     */
    public static final String BACKUP_FILE_LOCATION = System.getProperty("com.jaltatia.cas.autobackup.dir", "/var/log/Jaltatia/backup");
    
    /**
     * Built by initPreparedStatements with the system id as its only bind value; used by
     * getSystembackupDetails.
     */
    private CassandraPreparedStatement getSystemBackupDetailsStmt;
    
    
    private void initPreparedStatements(SessionFactory sessionFactory) {
        getSystemBackupDetailsStmt = new CassandraPreparedStatement(sessionFactory, QueryBuilder
                .select(SYSTEM_ID_COL,BACKUP_START_DATE,LAST_BACKUP_STATUS_TIME,LAST_BACKUP_STATUS,
                                BACKUP_AUDIT_INTERVAL,BACKUP_FILE_PASSWORD,MAX_BACKUP_COUNT).
                from(KEY_SPACE, SYSTEM_AUTO_BACKUP_DETAILS).
                where(QueryBuilder.eq(SYSTEM_ID_COL, QueryBuilder.bindMarker())));   
   }
        
    
    public SystemAutoBackupDaoImpl() {
        // The base class and the prepared statement each get their own new SessionFactory instance
        // here.
        super(new SessionFactory());

        initPreparedStatements(new SessionFactory());
    }

    public SystemAutoBackupDaoImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
        initPreparedStatements(sessionFactory);
    }

    
    
    /**
     * Returns a one-step list; systemId is the only primary key column, matching the single-row
     * use of the table.
     */
    public static Iterable<UpgradeStep> addAutomicBackupTable(SessionFactory sessionFactory, String startingVersion,
            String resultingVersion) {
        List<UpgradeStep> stepList = new ArrayList<UpgradeStep>();
       
       stepList.add(new AddTableUpgradeStep(sessionFactory, startingVersion, resultingVersion, KEY_SPACE,SYSTEM_AUTO_BACKUP_DETAILS, 
         Arrays.asList(new ColumnDefinition(SYSTEM_ID_COL, DataType.text()),
                 new ColumnDefinition(BACKUP_FILE_PASSWORD, DataType.text()),
                 new ColumnDefinition(BACKUP_AUDIT_INTERVAL, DataType.cint()),
                 new ColumnDefinition(LAST_BACKUP_STATUS, DataType.text()) ,
                 new ColumnDefinition(LAST_BACKUP_STATUS_TIME, DataType.bigint()),
                 new ColumnDefinition(BACKUP_START_DATE, DataType.bigint()),
                 new ColumnDefinition(MAX_BACKUP_COUNT, DataType.cint()))
         , 
         Arrays.asList(SYSTEM_ID_COL)
       ));
       
       return stepList;
    }
    
     /**
      * Cassandra inserts act as upserts, so this writes only id, status name and current time in
      * milliseconds, leaving the row's configuration columns as they are.
      */
     public void setSystemLastAutoBackupStatus(AutomaticBackupStatus status) throws CommonDataStoreException {
        
         String[] cols = {SYSTEM_ID_COL, LAST_BACKUP_STATUS, LAST_BACKUP_STATUS_TIME};
         Object[] vals = {SYSTEM_ID, status.name(), System.currentTimeMillis()};
         
         super.executeBase(QueryBuilder.insertInto(KEY_SPACE, SYSTEM_AUTO_BACKUP_DETAILS).values(cols, vals));
     }
    
    
     /**
      * Changes the given object: an unencrypted password is replaced by its encrypted form before
      * writing. The result is the row as read back, not the argument.
      */
     public AutoBackupConfigParams save(AutoBackupConfigParams backupConfigParams) throws CommonDataStoreException {
        
        LOGGER.logBuilderFine(" save backup config: ", backupConfigParams.toString());
        
        String[] cols = {SYSTEM_ID_COL, BACKUP_FILE_PASSWORD, BACKUP_AUDIT_INTERVAL, 
                BACKUP_START_DATE, MAX_BACKUP_COUNT  };
        
        try{

            SecurityServiceAdapter securityServiceAdapter = new SecurityServiceAdapter();
            try {
                // A password already encrypted is written as is, so saving a value read back from
                // the table does not encrypt it twice.
                if(!securityServiceAdapter.isEncrypted(backupConfigParams.getBackupFilePassword())){
                    String backupPassword = securityServiceAdapter.kruptos(backupConfigParams.getBackupFilePassword());
                    backupConfigParams.setBackupFilePassword(backupPassword);
                }
            } catch (SecurityServiceException e) {
                LOGGER.logException(e, "Failed to encrypt backup file password:",e.getMessage());
                // Encryption failure is wrapped as CommonDataStoreException, so callers see one
                // exception type; nothing is written.
                throw new CommonDataStoreException(e.getMessage(), e);
            }
            
             Object[] vals = {SYSTEM_ID, backupConfigParams.getBackupFilePassword(), 
                        backupConfigParams.getBackupIntervalHours(), 
                        backupConfigParams.getBackupStartDateMs(), 
                         backupConfigParams.getMaxNumberOfBackup()};
             
             
            // Same upsert rule as the status write: last status and its time are not touched by
            // this insert.
            super.executeBase(QueryBuilder.insertInto(KEY_SPACE, SYSTEM_AUTO_BACKUP_DETAILS).values(cols, vals));
            // Reading back returns the full stored row, including the status columns this insert
            // does not write.
            backupConfigParams = getSystembackupDetails();
            
        }catch(CommonDataStoreException e){
            LOGGER.logBuilderError("System backup Configuration not saved ", e.getMessage());
            throw e;
        } 
        return  backupConfigParams;
    }
    
    /**
     * A missing row is never reported as absent: defaults are written first, so the first call
     * creates the row.
     */
    public AutoBackupConfigParams getSystembackupDetails() throws CommonDataStoreException{
        AutoBackupConfigParams backupConfigParams =new AutoBackupConfigParams();
        try{
             // one() yields null when no row matches the system id.
             Row row = super.executeBase(getSystemBackupDetailsStmt, SYSTEM_ID).one();            
             if (row != null) {
                LOGGER.logBuilderFinest("backup configuration available",row);
                backupConfigParams.setBackupFileLocation(BACKUP_FILE_LOCATION);
                LOGGER.logBuilderFinest("backup configuration max backup : ", row.getInt(MAX_BACKUP_COUNT));                
                backupConfigParams.setBackupFilePassword(row.getString(BACKUP_FILE_PASSWORD));
                // The driver's getInt and getLong give 0 for a null column, so a row written only
                // by setSystemLastAutoBackupStatus reads back with interval, start date and backup
                // count of 0.
                backupConfigParams.setBackupIntervalHours(row.getInt(BACKUP_AUDIT_INTERVAL));
                backupConfigParams.setLastBackupStatus(row.getString(LAST_BACKUP_STATUS));
                backupConfigParams.setBackupStartDateMs(row.getLong(BACKUP_START_DATE));
                backupConfigParams.setLastBackupTime(row.getLong(LAST_BACKUP_STATUS_TIME));
                backupConfigParams.setMaxNumberOfBackup((row.getInt(MAX_BACKUP_COUNT)));                
                // Replaces the status set above: the trimmed text when present, otherwise the
                // string form of NONE.
                backupConfigParams.setLastBackupStatus(row.getString(LAST_BACKUP_STATUS)!=null ? row.getString(LAST_BACKUP_STATUS).trim() : AutomaticBackupStatus.NONE.toString());
                
            }else{               
                backupConfigParams.setBackupFileLocation(BACKUP_FILE_LOCATION);
                backupConfigParams.setBackupIntervalHours(DEFAULT_BACKUP_AUDIT_INTERVAL); 
                backupConfigParams.setMaxNumberOfBackup(DEFAULT_MAX_BACKUP);        
                // The start is whatever CommonUtils.firstDayOfWeek returns for the current time in
                // milliseconds.
                backupConfigParams.setBackupStartDateMs(CommonUtils.firstDayOfWeek(System.currentTimeMillis()));
                SecurityServiceAdapter securityServiceAdapter = new SecurityServiceAdapter();
                try {
                    backupConfigParams.setBackupFilePassword(securityServiceAdapter.kruptos("<default-backup-password>"));
                } catch (SecurityServiceException e) {
                    // The failure is only logged, so the password is left unset when save runs.
                    LOGGER.logBuilderError("unable to encrypt string");
                }                                
                // save writes these defaults and calls this method again, which now finds the row;
                // that result is discarded, so this call returns the object filled here, as save
                // left it.
                save(backupConfigParams);
            }
        }catch(CommonDataStoreException e){
            // Logged and rethrown unchanged.
            LOGGER.logException(e, "Unable to fetch configuration details for system id ", SYSTEM_ID, e);
            throw e;
        } 
        return backupConfigParams;
    }
}//SystemAutobackupDaoImpl
