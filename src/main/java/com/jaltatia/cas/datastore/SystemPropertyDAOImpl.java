/*
 * Stores named system parameters as text name/value rows in CAS_Common_Data.system_parameters, all
 * under the fixed SYSTEM_ID, with systemId and parameter_name as primary key columns. Two static
 * factories return upgrade steps that create the table and insert default rows, chained through
 * intermediate version strings. The constructor builds three prepared statements once;
 * getSpecificParameterValue and getAllParameters read through them and saveParameters upserts a
 * list of name/value pairs. Store errors are logged and rethrown unchanged.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.SystemProperty;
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

public class SystemPropertyDAOImpl extends AbstractCassandraDataStoreBase {

    private static final Logger LOGGER = LoggerManager.getLogger(SystemPropertyDAOImpl.class.getName());
    
    public static final String KEY_SPACE = "CAS_Common_Data";
    public static final String SYSTEM_ID = "JaltatiaMsg-1";
    /**
     * The id wrapped in single quotes, the way a CQL text literal is written; used only among the
     * rollback values of addNodetoolRepairEntry.
     */
    public static final String SYSTEM_ID_ROLLBACK = "'"+SYSTEM_ID+"'";
    public static final String FETCH_ROLE_FROM_LDAP = "FETCH_ROLE_FROM_LDAP";
    public static final String RESTRICTED_CONTACT_SEARCH = "RESTRICTED_CONTACT_SEARCH";
    public static final String NODETOOL_REPAIR_MANAGEMENT = "NODETOOL_REPAIR_MANAGEMENT";
    /**
     * Quoted like SYSTEM_ID_ROLLBACK, for the same rollback values.
     */
    public static final String NODETOOL_REPAIR_MANAGEMENT_ROLLBACK = "'"+NODETOOL_REPAIR_MANAGEMENT+"'";
    /**
     * Value seeded for NODETOOL_REPAIR_MANAGEMENT by addNodetoolRepairEntry.
     */
    public static final String DEFAULT_DAY = "SUNDAY";
    
    public static final String SYSTEM_PARAMETERS="system_parameters";

    public static final String SYSTEM_ID_COL = "systemId";
    public static final String PARAMETER_NAME = "parameter_name";
    public static final String PARAMETER_VALUE = "parameter_value";
   
    //Prepared Statement Declaration
    private CassandraPreparedStatement getAllParametersStmt;
    private CassandraPreparedStatement getParameterStmt;
    private CassandraPreparedStatement saveParameterStmt;

    /**
     * Initialize prepared statements based on the given session factory
     * @param sessionFactory Provides the session factory to use.
     */
    private void initPreparedStatements(SessionFactory sessionFactory) {
        // Binds only the system id, so it returns every parameter row under that id.
        getAllParametersStmt = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select(SYSTEM_ID_COL, PARAMETER_NAME, PARAMETER_VALUE).
                from(KEY_SPACE, SYSTEM_PARAMETERS).
                where(QueryBuilder.eq(SYSTEM_ID_COL, QueryBuilder.bindMarker())));
        // The system id is fixed in the query text and only the parameter name is bound, so a
        // lookup matches at most one row.
        getParameterStmt = new CassandraPreparedStatement(sessionFactory,QueryBuilder.select().all()
                    .from(KEY_SPACE, SYSTEM_PARAMETERS)
                    .where(QueryBuilder.eq(SYSTEM_ID_COL, SYSTEM_ID))
                    .and(QueryBuilder.eq(PARAMETER_NAME, QueryBuilder.bindMarker())));

        // Insert acts as an upsert: saving an existing name overwrites its value instead of
        // failing.
        saveParameterStmt = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEY_SPACE, SYSTEM_PARAMETERS).
                value(SYSTEM_ID_COL, SYSTEM_ID).
                value(PARAMETER_NAME, QueryBuilder.bindMarker()).
                value(PARAMETER_VALUE, QueryBuilder.bindMarker()));

    }

    /** 
     * Initializes session factory with default components.
     */
    public SystemPropertyDAOImpl() {
        // As in the other DAO, base class and statements each get their own new SessionFactory
        // instance.
        super(new SessionFactory());
        initPreparedStatements(new SessionFactory());
    }

    /**
     * Initializes SystemProperty with given components.
     *
     * @param sessionFactory
     */
    public SystemPropertyDAOImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
        initPreparedStatements(sessionFactory);
    }

    
    
      /**
       * Steps chain versions: with starting 1.0 and resulting 2.0 they run 1.0 to 2.0_a creating
       * the table, 2.0_a to 2.0_b inserting FETCH_ROLE_FROM_LDAP as false, and 2.0_b to 2.0
       * inserting RESTRICTED_CONTACT_SEARCH as false, so the list order must be kept.
       */
      public static Iterable<UpgradeStep> addSystemParametersTableWithDefaultValues (SessionFactory sessionFactory, String startingVersion,
            String resultingVersion) {
        List<UpgradeStep> stepList = new ArrayList<UpgradeStep>();
       
       stepList.add(new AddTableUpgradeStep(sessionFactory, startingVersion, resultingVersion+"_a", KEY_SPACE,SYSTEM_PARAMETERS, 
         Arrays.asList(new ColumnDefinition(SYSTEM_ID_COL, DataType.text()),
                 new ColumnDefinition(PARAMETER_NAME, DataType.text()),
                 new ColumnDefinition(PARAMETER_VALUE, DataType.text()))         
         , 
         Arrays.asList(SYSTEM_ID_COL,PARAMETER_NAME)
        ));
       
       // The final array is empty here, whereas addNodetoolRepairEntry passes column names with
       // quoted values in it.
       stepList.add(new InsertInitialValuesUpgradeStep(sessionFactory, resultingVersion+"_a", resultingVersion+"_b", 
               "CAS_Common_Data", SYSTEM_PARAMETERS, new String[]{"systemId","parameter_name","parameter_value"}, 
                new Object[]{SYSTEM_ID,FETCH_ROLE_FROM_LDAP,"false"}, new Object[]{} ));
      
      stepList.add(new InsertInitialValuesUpgradeStep(sessionFactory, resultingVersion+"_b", resultingVersion, 
               "CAS_Common_Data", SYSTEM_PARAMETERS, new String[]{"systemId","parameter_name","parameter_value"}, 
                new Object[]{SYSTEM_ID,RESTRICTED_CONTACT_SEARCH,"false"}, new Object[]{} ));
       return stepList;
    }
    
    /**
     * One step from starting to resulting version, seeding NODETOOL_REPAIR_MANAGEMENT with SUNDAY;
     * its last array alternates column names with the quoted literals naming that row.
     */
    public static Iterable<UpgradeStep> addNodetoolRepairEntry (SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
        List<UpgradeStep> stepList = new ArrayList<UpgradeStep>();
       
        stepList.add(new InsertInitialValuesUpgradeStep(sessionFactory, startingVersion, resultingVersion, 
               KEY_SPACE, SYSTEM_PARAMETERS, new String[]{"systemId","parameter_name","parameter_value"}, 
                new Object[]{SYSTEM_ID,NODETOOL_REPAIR_MANAGEMENT,DEFAULT_DAY}, 
                new Object[]{"systemId",SYSTEM_ID_ROLLBACK,"parameter_name",NODETOOL_REPAIR_MANAGEMENT_ROLLBACK} ));
        return stepList;
       
    }
    
    /**
     * Returns null both when the parameter is absent and when its stored value is null.
     */
    public String getSpecificParameterValue(String paramName) throws CommonDataStoreException {
             
         try {
               Row row = super.executeBase(getParameterStmt, paramName).one();
               if (row==null) {
                   return null;
               }
               else {
                   return row.getString(PARAMETER_VALUE);
               }
           }
           catch (CommonDataStoreException e) {
                LOGGER.logException(e,"Failed to get parameter : "+paramName+" from System parameters table",e);
                throw e;
           }

    }
  
    /**
     * Gives an empty list, not null, when no rows exist; only name and value are copied, the
     * system id is dropped.
     */
    public List<SystemProperty> getAllParameters() throws CommonDataStoreException{
        
        List <SystemProperty> paramList = new ArrayList<SystemProperty>();
        
        try {
            
            ResultSet rs = super.executeBase(getAllParametersStmt, SYSTEM_ID);

            for(Row r : rs) {
                SystemProperty systemProperty = new SystemProperty();
                systemProperty.setParameterName(r.getString(PARAMETER_NAME));
                systemProperty.setParameterValue(r.getString(PARAMETER_VALUE));
                paramList.add(systemProperty);
            }
            return paramList;
        }
        catch (CommonDataStoreException e) {
            LOGGER.logException(e,"Failed to get parameters from System parameters table",e);
            throw e;
        }
            
    }
    
    public void saveParameters(List<SystemProperty> paramsList) throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Saving parameter for System Parameters ");

        // A null list throws NullPointerException; on a store failure the loop stops and rethrows,
        // leaving earlier parameters already written.
        for (SystemProperty systemProperty : paramsList) {
            try {
                 // Skips a property only when name and value are both null or empty; one empty
                 // field alone does not skip it.
                 if (!(CommonUtils.isStringNullOrEmpty(systemProperty.getParameterName()) && CommonUtils.isStringNullOrEmpty(systemProperty.getParameterValue()))) {
                    super.executeBase(saveParameterStmt, systemProperty.getParameterName(), systemProperty.getParameterValue());
                }
            }
            catch (CommonDataStoreException e) {
                LOGGER.logException(e,"Failed to save parameter"+systemProperty.getParameterName() + "in System parameters table",e);
                throw e;
            }
        }       
    }
    
}  //System Property Impl
