/*
 * Deletes rows from the cas_common_data.ldap_attributes table during an upgrade, for every server
 * id found in server_configuration and for every DirectoryTypesEnum value. fetchServerType builds
 * that key set first, and runUpgrade then issues one delete per key, or one per key and attribute
 * label. When no labels are given, whole server_id partitions are removed; otherwise only rows
 * matching each server id and attr_label pair go. Rollback only prints a message, so removed rows
 * are not restored.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.DirectoryTypesEnum;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.Delete;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * class to remove per row data from ldap_attributes table
 *
 */
public class RemoveRowDataUpgradeStep extends UpgradeStep {
    
    private static final Logger LOGGER = LoggerManager.getLogger(RemoveRowDataUpgradeStep.class.getName());
    private final SessionFactory sessionFactory;
    /**
     * Labels matched against attr_label; a null or empty list makes runUpgrade delete whole
     * server_id partitions rather than nothing.
     */
    private final List<String> attributesToBeRemoved;

    public RemoveRowDataUpgradeStep(List<String> attributesToBeRemoved, SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
        super(startingVersion, resultingVersion);
        this.sessionFactory = sessionFactory;
        this.attributesToBeRemoved = attributesToBeRemoved;
    }

    @Override
    public boolean canBeRolledBack() {
        return true;
    }
    
    /** 
     * Execute the upgrade
     */
    @Override
    public void runUpgrade(java.io.PrintStream printStream) throws UpgradeException {
        // A failed read inside fetchServerType is only logged, so this map still holds the enum
        // keys and the upgrade goes on with them.
        Map<String,String> serverIdToServerTypeMap = fetchServerType();
        
        try {
            if(CommonUtils.isCollectionNullOrEmpty(serverIdToServerTypeMap.keySet())){
                LOGGER.logBuilderFine("key set is empty, so not executing remove step.");
                printStream.println("key set is empty, so not executing remove step.");
            }else if(CommonUtils.isCollectionNullOrEmpty(attributesToBeRemoved)){ 
                Delete.Where deleteQuery = null;
                // One partition delete per key: three keys issue three statements.
                for(String key : serverIdToServerTypeMap.keySet()){
                    LOGGER.logBuilderFinest("removing all entries with key : ",key);
                    printStream.println("removing all entries with key : "+key);
                    deleteQuery = QueryBuilder.delete()
                            .from("cas_common_data","ldap_attributes")
                            .where(QueryBuilder.eq("server_id",key));
                    sessionFactory.execute(deleteQuery);            
                }
            }else{    
                // Deletes run per key and label, each executed separately: two keys and three
                // labels issue six single-row deletes.
                for(String key : serverIdToServerTypeMap.keySet()){
                    for(String attribute : attributesToBeRemoved){
                        LOGGER.logBuilderFinest("removing attribute ",attribute," with key : ",key);
                        printStream.println("removing attribute "+attribute+" with key : "+key);

                        Statement deleteQuery = QueryBuilder.delete()
                                .from("cas_common_data","ldap_attributes")
                                .where(QueryBuilder.eq("server_id",key))
                                    .and(QueryBuilder.eq("attr_label",attribute));
                        sessionFactory.execute(deleteQuery);
                    }
                }

            }
        } catch (CommonDataStoreException e) {
            // A store failure on any delete stops the loops and is rethrown as UpgradeException;
            // rows deleted before it stay deleted.
            LOGGER.error("Unable to remove attributes.", e);
            throw new UpgradeException("Unable to remove attributes.", e);
        }
    }
    
    /** 
     * Fetches server type and returns 
     * @return Map. The value set is unused by runUpgrade; only the key set decides which server_id
     *         partitions are deleted.
     */
    private Map<String,String> fetchServerType(){
        // Stays null when the query below fails, since that failure is logged and not rethrown.
        List<Row> rows = null;
        Map<String,String> serverIdToServerTypeMap = new HashMap<String,String>();
        try {
            rows = sessionFactory.execute(QueryBuilder.select("server_id","server_type")
                    .from("CAS_Common_Data","server_configuration")).all();
        } catch (CommonDataStoreException e) {
            LOGGER.error("Unable to retrieve server configuration data",e);
        }   
        
        // A null result from a failed query is handled like an empty one: no server ids are added.
        if(!CommonUtils.isCollectionNullOrEmpty(rows)){
            for(Row row : rows){
                // A server id seen on more than one row keeps the type from the last row.
                serverIdToServerTypeMap.put(row.getString("server_id"),row.getString("server_type"));
            }
        }
        
        // Enum names are added as keys too, so partitions stored under those names are also
        // deleted; the value is just the same name again.
        for(DirectoryTypesEnum enumValue : DirectoryTypesEnum.values()){
            serverIdToServerTypeMap.put(enumValue.toString(),enumValue.toString());
        }
        return serverIdToServerTypeMap;
    }

    @Override
    public void runRollback(PrintStream printStream) throws UpgradeException {
        // No data is changed; rows deleted by runUpgrade stay deleted.
        printStream.println("Rollback does nothing");           
    }

}
