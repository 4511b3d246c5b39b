/*
 * Adds a searchable streetAddress LDAP attribute and writes the default attribute list for the
 * Active Directory and LDS directory types in CAS_Common_Data. runUpgrade first loads every stored
 * server configuration through the configuration store and inserts the attribute for each server
 * whose type is one of those four types. It then writes both the attribute and the default
 * attribute list under each of the four type names themselves. All inserts go straight through the
 * SessionFactory given to the constructor, so that session must be usable before runUpgrade is
 * called.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.DirectoryTypesEnum;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.io.PrintStream;
import java.util.Collections;
import java.util.List;

public class UpdateStreetAddressMappingUpgradeStep extends UpgradeStep {

    private static final Logger LOGGER = LoggerManager.getLogger(UpdateStreetAddressMappingUpgradeStep.class.getName());
    private final SessionFactory sessionFactory;
    /**
     * Comma-separated attribute names, including streetAddress, stored as one string under
     * DEFAULT_ATTRIBUTES_LIST for each directory type. Because a Cassandra insert overwrites a row
     * with the same primary key, this replaces any value already stored for that row rather than
     * merging with it.
     */
    private static final String DEFAULT_ATTR_LIST = "sAMAccountName,telephoneNumber,"
            + "department,givenName,sn,displayName,postalCode,company,streetAddress,co,st,"
            + "l,mail,homePhone,mobile,pager,"
            + "facsimileTelephoneNumber,photo,proxyAddresses,otherMobile,otherHomePhone,otherPager,otherTelephone,"
            + "roomNumber,cn";

    public UpdateStreetAddressMappingUpgradeStep(SessionFactory sessionFactory,
            String startingVersion, String resultingVersion) {
        super(startingVersion, resultingVersion);
        this.sessionFactory = sessionFactory;
    }

    @Override
    public boolean canBeRolledBack() {
        return true;
    }

    @Override
    public void runUpgrade(PrintStream printStream) throws UpgradeException {
        printStream.println("Updating street address default mapping started..");
        try {
            ConfigurationStore configStore = StoresHolder.getConfigurationStore();
            // Starts empty so the variable is definitely assigned, since the catch below always
            // throws.
            List<ServerConfigParams> serverConfigList = Collections.emptyList();
            try {
                serverConfigList = configStore.getAllServerConfigurations();
            } catch (CommonDataStoreException e) {
                LOGGER.logException(e, "Unable to fetch server configurations.", e);
                // This is an UpgradeException, so the outer catch, which handles only
                // CommonDataStoreException, does not wrap it a second time.
                throw new UpgradeException("Unable to update street address mapping as "
                        + "server configurations could not be fetched.", e);
            }
            if (!CommonUtils.isCollectionNullOrEmpty(serverConfigList)) {

                for (ServerConfigParams serverConfig : serverConfigList) {
                    String serverConfigType = serverConfig.getServerType();
                    String serverId = serverConfig.getServerId();
                    // Entries missing a type or id are skipped without logging. Types are compared
                    // case-insensitively with the enum string forms, and servers of any other type
                    // are only logged at finest level.
                    if (CommonUtils.isStringNullOrEmpty(serverConfigType)
                            || CommonUtils.isStringNullOrEmpty(serverId)) {
                        // Do nothing for null serverConfigType or serverId;
                    } else if (!DirectoryTypesEnum.ACTIVEDIRECTORY_2008.toString().equalsIgnoreCase(serverConfigType)
                            && !DirectoryTypesEnum.ACTIVEDIRECTORY_2012.toString().equalsIgnoreCase(serverConfigType)
                            && !DirectoryTypesEnum.LDS_2008.toString().equalsIgnoreCase(serverConfigType)
                            && !DirectoryTypesEnum.LDS_2012.toString().equalsIgnoreCase(serverConfigType)) {
                        LOGGER.logBuilderFinest("Server type other than Active Directory, so not updating the street address mapping.");
                    } else {
                        updateLdapAttributes(serverId);
                    }
                }
            } else {
                // With no servers the loop is skipped, but the per-type rows below are still
                // written.
                printStream.println("No server configured yet, updating the street address mapping for default types only.");
            }
            // update attribute mappings config table with default mapping for streetAddress - for each Active Directory types
            updateLdapAttributes(DirectoryTypesEnum.ACTIVEDIRECTORY_2008.toString());
            updateAttributeMappingsConfig(DirectoryTypesEnum.ACTIVEDIRECTORY_2008.toString());

            updateLdapAttributes(DirectoryTypesEnum.ACTIVEDIRECTORY_2012.toString());
            updateAttributeMappingsConfig(DirectoryTypesEnum.ACTIVEDIRECTORY_2012.toString());

            updateLdapAttributes(DirectoryTypesEnum.LDS_2008.toString());
            updateAttributeMappingsConfig(DirectoryTypesEnum.LDS_2008.toString());

            updateLdapAttributes(DirectoryTypesEnum.LDS_2012.toString());
            updateAttributeMappingsConfig(DirectoryTypesEnum.LDS_2012.toString());

            printStream.println("Updating street address default mapping finished..");
        } catch (CommonDataStoreException e) {
            // A data-store failure aborts the step partway through; rows written by earlier
            // inserts remain.
            LOGGER.error("Unable to update street address mapping.", e);
            throw new UpgradeException("Unable to update street address mapping.", e);
        }
    }

    private void updateLdapAttributes(final String serverId) throws CommonDataStoreException {
        // add the searchable streetAddress ldap attribute for the given server id or directory type
        String[] ldapAttributesColumns = new String[]{"server_id", "attr_label", "attr_value", "is_searchable"};
        // Values line up with the column array by position; the label StreetAddress maps to the
        // LDAP attribute streetAddress and is marked searchable.
        Object[] values = new Object[]{serverId, "StreetAddress", "streetAddress", true};
        Statement ins = QueryBuilder.insertInto("CAS_Common_Data", "ldap_attributes").values(ldapAttributesColumns, values);
        sessionFactory.execute(ins);
    }

    private void updateAttributeMappingsConfig(final String serverType) throws UpgradeException, CommonDataStoreException {
        // update default attribute mappings config table with default mapping for streetAddress - for each Active Directory types
        String[] attributeMappingsConfigColumns = new String[]{"key", "dirtype", "value"};
        // The row is keyed by the constant key name and the directory type, so each of the four
        // types gets the same full attribute list.
        Object[] attributeMappingsConfigValue = new Object[]{"DEFAULT_ATTRIBUTES_LIST", serverType, DEFAULT_ATTR_LIST};
        Statement insAttributeMappingsConfig = QueryBuilder.insertInto("CAS_Common_Data", "attribute_mappings_config").values(attributeMappingsConfigColumns, attributeMappingsConfigValue);
        sessionFactory.execute(insAttributeMappingsConfig);
    }

    @Override
    public void runRollback(PrintStream printStream) throws UpgradeException {
    }
}
