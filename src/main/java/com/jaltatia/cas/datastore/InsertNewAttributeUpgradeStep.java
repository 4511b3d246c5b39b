/*
 * Writes the given alias attribute into the ldap_attributes table for every configured server and
 * every known directory type, then stores a default attribute list per directory type in
 * attribute_mappings_config. runUpgrade first calls fetchServerType, which reads server ids and
 * types from server_configuration, adds one pseudo-server per DirectoryTypesEnum value, and fills
 * a type-to-value map through populateServerTypeToAttributeValueMap. Each server id is then
 * inserted with the attribute value looked up by its type. Afterwards the static default-list map
 * is written row by row under the key DEFAULT_ATTRIBUTES_LIST. Rollback only prints a message and
 * leaves the rows in place.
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
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Upgrade step for inserting new attribute to attribute mappings
 */

public class InsertNewAttributeUpgradeStep extends UpgradeStep {

	    private static final Logger LOGGER = LoggerManager.getLogger(InsertNewAttributeUpgradeStep.class.getName());
	    /**
	     * Used for the read in fetchServerType and for every insert in runUpgrade.
	     */
	    private final SessionFactory sessionFactory;
	    /**
	     * Written into attr_label for every server row and used in all progress and error
	     * messages.
	     */
	    private final String aliasAttributeLabel;
	    /**
	     * The two AD and two LDS lists hold identical text but are kept as separate constants, one
	     * per directory type. Each list ends with the attribute that
	     * populateServerTypeToAttributeValueMap assigns to its type, e.g. cn here, preferredname
	     * for Novell and altfullname for Domino.
	     */
	    private static final String DEFAULT_ATTR_LIST_AD_2012 = "sAMAccountName,telephoneNumber,department,givenName,sn,displayName,postalCode,company,officestreetaddress,co,st,l,mail,homePhone,mobile,pager,facsimileTelephoneNumber,photo,proxyAddresses,otherMobile,otherHomePhone,otherPager,otherTelephone,roomNumber,cn";
	    private static final String DEFAULT_ATTR_LIST_AD_2008 = "sAMAccountName,telephoneNumber,department,givenName,sn,displayName,postalCode,company,officestreetaddress,co,st,l,mail,homePhone,mobile,pager,facsimileTelephoneNumber,photo,proxyAddresses,otherMobile,otherHomePhone,otherPager,otherTelephone,roomNumber,cn";
	    private static final String DEFAULT_ATTR_LIST_LDS_2008 = "sAMAccountName,telephoneNumber,department,givenName,sn,displayName,postalCode,company,officestreetaddress,co,st,l,mail,homePhone,mobile,pager,facsimileTelephoneNumber,photo,proxyAddresses,otherMobile,otherHomePhone,otherPager,otherTelephone,roomNumber,cn";
	    private static final String DEFAULT_ATTR_LIST_LDS_2012 = "sAMAccountName,telephoneNumber,department,givenName,sn,displayName,postalCode,company,officestreetaddress,co,st,l,mail,homePhone,mobile,pager,facsimileTelephoneNumber,photo,proxyAddresses,otherMobile,otherHomePhone,otherPager,otherTelephone,roomNumber,cn";
	    private static final String DEFAULT_ATTR_LIST_NOVELL = "mail,telephoneNumber,otherPhoneNumber,uid,otherPager,mobile,cubicle,st,departmentnumber,physicalDeliveryOfficeName,sn,street,c,postalCode,company,pager,givenName,facsimileTelephoneNumber,homePhone,l,manager,photo,roomNumber,preferredname";
	    private static final String DEFAULT_ATTR_LIST_DOMINO = "uid,telephoneNumber,givenName,sn,postalCode,companyName,officestreetaddress,c,st,l,mail,homePhone,mobile,pager,facsimileTelephoneNumber,photo,proxyAddresses,otherMobile,otherHomePhone,otherPager,otherTelephone,roomNumber,altfullname";
	    private static final String DEFAULT_ATTR_LIST_OPENLDAP = "mail,telephoneNumber,otherPhoneNumber,uid,otherPager,mobile,cubicle,st,departmentnumber,physicalDeliveryOfficeName,sn,street,c,postalCode,company,pager,givenName,facsimileTelephoneNumber,homePhone,l,manager,photo,cn";
	    private static final String DEFAULT_ATTR_LIST_ORACLE_DIR_SERVER = "mail,proxyAddresses,telephoneNumber,otherPhoneNumber,uid,otherPager,mobile,otherMobile,sn,streetAddress,postalCode,company,pager,givenName,facsimileTelephoneNumber,homePhone,otherHomePhone,l,manager,photo,roomNumber,cn";
	    /**
	     * Filled once in the static block and only read afterwards; keys are the toString form of
	     * DirectoryTypesEnum values, so they match the dirtype strings built elsewhere in this
	     * class.
	     */
	    private static final Map<String, String> SERVER_TYPE_TO_DEFAULT_ATTRLIST_MAP = new HashMap<>();

	    static {
	        /**Populate the servertype-to-DefaultAttrList mapping*/
		 SERVER_TYPE_TO_DEFAULT_ATTRLIST_MAP.put(DirectoryTypesEnum.ACTIVEDIRECTORY_2012.toString(),DEFAULT_ATTR_LIST_AD_2012);
		 SERVER_TYPE_TO_DEFAULT_ATTRLIST_MAP.put(DirectoryTypesEnum.ACTIVEDIRECTORY_2008.toString(),DEFAULT_ATTR_LIST_AD_2008);
		 SERVER_TYPE_TO_DEFAULT_ATTRLIST_MAP.put(DirectoryTypesEnum.LDS_2008.toString(),DEFAULT_ATTR_LIST_LDS_2008);
		 SERVER_TYPE_TO_DEFAULT_ATTRLIST_MAP.put(DirectoryTypesEnum.LDS_2012.toString(),DEFAULT_ATTR_LIST_LDS_2012);
		 SERVER_TYPE_TO_DEFAULT_ATTRLIST_MAP.put(DirectoryTypesEnum.DOMINO.toString(), DEFAULT_ATTR_LIST_DOMINO);
		 SERVER_TYPE_TO_DEFAULT_ATTRLIST_MAP.put(DirectoryTypesEnum.NOVELL.toString(), DEFAULT_ATTR_LIST_NOVELL);
		 SERVER_TYPE_TO_DEFAULT_ATTRLIST_MAP.put(DirectoryTypesEnum.OPENLDAP.toString(), DEFAULT_ATTR_LIST_OPENLDAP);
		 // Eight types are mapped; an enum value not added here gets no DEFAULT_ATTRIBUTES_LIST
		 // row, although it still gets an ldap_attributes row.
		 SERVER_TYPE_TO_DEFAULT_ATTRLIST_MAP.put(DirectoryTypesEnum.ORACLEDIRECTORYSERVER.toString(), DEFAULT_ATTR_LIST_ORACLE_DIR_SERVER);
	    }

	    /**
	     * The label comes first, ahead of the factory and the two versions passed to the
	     * superclass.
	     */
	    public InsertNewAttributeUpgradeStep(String aliasAttributeLabel, SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
	        super(startingVersion, resultingVersion);
	        this.sessionFactory = sessionFactory;
	        this.aliasAttributeLabel = aliasAttributeLabel;
	    }

	    /**
	     * Returns true
	     */
	    @Override
	    public boolean canBeRolledBack() {
	        // Rollback is reported as supported, but runRollback writes nothing, so inserted rows
	        // survive a rollback.
	        return true;
	    }

	    @Override
	    public void runUpgrade(PrintStream printStream) throws UpgradeException {

	    	printStream.println("Inserting new attribute : " + aliasAttributeLabel);
	        Map<String, String> serverTypeToAttributeValueMap = new HashMap<>();
	        // Both maps start empty and are filled only by fetchServerType, which must run before
	        // the insert loop.
	        Map<String, String> serverIdToServerTypeMap = new HashMap<>();
	        try {
	            /** Fetch the map of server type to value for the alias attribute*/
	            fetchServerType(serverIdToServerTypeMap, serverTypeToAttributeValueMap);
	            String columns[] = { "server_id", "attr_label", "attr_value", "is_searchable" };
	            for (Map.Entry<String, String> serverId2TypeEntry : serverIdToServerTypeMap.entrySet()) {
	                List<Object> values = new ArrayList<>();
	                values.add(serverId2TypeEntry.getKey());
	                values.add(aliasAttributeLabel);
	                // If a configured server's type has no entry in the type-to-value map, get
	                // returns null and the row is inserted with a null attr_value.
	                values.add(serverTypeToAttributeValueMap.get(serverId2TypeEntry.getValue()));
	                // Every inserted alias attribute is marked searchable.
	                values.add(true);
	                // Inserts run one at a time without a batch, so a failure part-way leaves the
	                // rows already written in place.
	                sessionFactory.execute(QueryBuilder.insertInto("CAS_Common_Data", "ldap_attributes").values(columns, values.toArray()));
	            }

	            /** Populate the attribute-mapping config with values
	             *  of default attributes list with respect to the servertype as key
	             */
	            String attributeMappingsConfigColumns[] = { "key", "dirtype", "value"};
	            // Writes one row per mapped directory type, eight in total, all with the same key
	            // and the type string as dirtype.
	            for (Map.Entry<String, String> entry : SERVER_TYPE_TO_DEFAULT_ATTRLIST_MAP.entrySet()) {

	            	List<Object> attributeMappingsConfigValue = new ArrayList<>();
	            	attributeMappingsConfigValue.add("DEFAULT_ATTRIBUTES_LIST");
	            	attributeMappingsConfigValue.add(entry.getKey());
	                attributeMappingsConfigValue.add(entry.getValue());
	                sessionFactory.execute(QueryBuilder.insertInto("CAS_Common_Data", "attribute_mappings_config").values(attributeMappingsConfigColumns, attributeMappingsConfigValue.toArray()));
	            }
	            printStream.println("Completed execution of command to insert " + aliasAttributeLabel + " attribute.");
	        } catch (CommonDataStoreException e) {
	            // Only CommonDataStoreException is turned into UpgradeException, including a failed
	            // read inside fetchServerType.
	            LOGGER.error("Unable to insert attribute", e);
	            printStream.println("Unable to insert attribute " + aliasAttributeLabel);
	            // The cause is kept so callers can see the underlying Cassandra error.
	            throw new UpgradeException("Unable to insert attribute " + aliasAttributeLabel, e);
	        }
	    }

	    private void fetchServerType(Map<String, String> serverIdToServerTypeMap, Map<String, String> serverTypeToAttributeValueMap)
	            throws CommonDataStoreException {
	        // Stays null only if the read throws, in which case the method exits before it is
	        // used.
	        List<Row> rows = null;

	        // first collect the pre-configured servers' types by reading server_configuration table
	        try {
	            // If this read fails, the error is logged and rethrown, so the step fails before it
	            // writes anything.
	            rows = sessionFactory.execute(QueryBuilder.select("server_id", "server_type").from("CAS_Common_Data", "server_configuration")).all();
	        } catch (CommonDataStoreException e) {
	            LOGGER.error("Unable to retrieve server configuration data", e);
	            throw e;
	        }

	        // With no configured servers, only the pseudo-servers added below are inserted.
	        if (!CommonUtils.isCollectionNullOrEmpty(rows)) {
	            for (Row row : rows) {
	                serverIdToServerTypeMap.put(row.getString("server_id"), row.getString("server_type"));
	            }
	        }
	        // then add all the known types of servers and alias attribute values for each of their types
	        for (DirectoryTypesEnum enumValue : DirectoryTypesEnum.values()) {
	            // The type string serves as both the server id and the type, so every known type
	            // gets a row; a real server whose id equals such a string would be overwritten in
	            // this map.
	            serverIdToServerTypeMap.put(enumValue.toString(), enumValue.toString());
	            // Called once per enum value, each call adding exactly one entry for that type.
	            populateServerTypeToAttributeValueMap(serverTypeToAttributeValueMap, enumValue);
	        }
	    }

	    /**
	     * Populate the map of default server type to attribute value for populating the alias attributes LDAP_ATTRIBUTES table
	     * @param serverTypeToAttributeValueMap server type to value map
	     * @param defaultServerType server type
	     */
	    private static void populateServerTypeToAttributeValueMap(Map<String, String> serverTypeToAttributeValueMap,
	            DirectoryTypesEnum defaultServerType) {

	        // Domino and Novell get their own attribute names; every other value, including any
	        // not listed, falls back to cn.
	        switch (defaultServerType) {
	            case ACTIVEDIRECTORY_2008:
	            case ACTIVEDIRECTORY_2012:
	            case LDS_2012:
	            case LDS_2008:
	            case OPENLDAP:
				case ORACLEDIRECTORYSERVER:
	                serverTypeToAttributeValueMap.put(defaultServerType.toString(), "cn");
	                break;
	            case DOMINO:
	            	serverTypeToAttributeValueMap.put(defaultServerType.toString(), "altfullname");
	                break;
	                /** Value for the Novell server type. */
	            case NOVELL:
	            	serverTypeToAttributeValueMap.put(defaultServerType.toString(), "preferredname");
	                break;
	            default:
	            	serverTypeToAttributeValueMap.put(defaultServerType.toString(), "cn");
	        }
	    }

	    @Override
	    public void runRollback(PrintStream printStream) throws UpgradeException {
	        // Nothing is deleted or restored.
	        printStream.println("Rollback does nothing");
	    }

}
