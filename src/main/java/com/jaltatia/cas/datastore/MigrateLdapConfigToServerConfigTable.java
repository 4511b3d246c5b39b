/*
 * Copies the LDAP role and authorization settings held in the directory configuration into the
 * auth server configuration during an upgrade, and removes them again on rollback. runUpgrade
 * builds a DirectoryAuthorizationMiscParams from the directory config and stores it next to the
 * existing IwaConfig inside AdditionalAuthParams. runRollback walks the server config rows and
 * keeps only the IwaConfig part of each. Both paths take the configuration store from
 * StoresHolder, and both log a CommonDataStoreException before rethrowing it as an
 * UpgradeException.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.directory.AdditionalAuthParams;
import com.jaltatia.cas.directory.DirectoryAuthorizationMiscParams;
import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.jaltatia.cas.upgrade.step.UpgradeStep;

import java.io.PrintStream;
import java.util.List;

/**
 * Upgrade step that migrates the LDAP authorization configuration into the
 * server configuration table.
 */
public class MigrateLdapConfigToServerConfigTable extends UpgradeStep {
    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerManager
            .getLogger(MigrateLdapConfigToServerConfigTable.class.getName());

    public MigrateLdapConfigToServerConfigTable(String startingVersion, String resultingVersion) {
        super(startingVersion, resultingVersion);
    }

    @Override
    public boolean canBeRolledBack() {
        // Returning true lets the upgrade framework undo this step by calling runRollback.
        return true;
    }

    @Override
    public void runRollback(PrintStream printStream)
    throws UpgradeException {
        ConfigurationStore configStore = StoresHolder.getConfigurationStore();
        try {
            List<ServerConfigParams> serverConfig = configStore.getAuthServerConfiguration();
            // Rollback touches every row, not just the first one that runUpgrade changed, so any
            // misc params on other rows are cleared as well.
            for (ServerConfigParams config : serverConfig) {
                if (null != config.getAdditionalAuthParams()) {
                    // If a row has both IwaConfig and misc params, it keeps a new
                    // AdditionalAuthParams with the same IwaConfig and null misc params. If
                    // IwaConfig is null, the whole AdditionalAuthParams becomes null instead of an
                    // empty wrapper.
                    config.setAdditionalAuthParams(null != config.getAdditionalAuthParams().getIwaConfig()
                            ? new AdditionalAuthParams(config.getAdditionalAuthParams().getIwaConfig(), null)
                            : null);
                } else {
                    // Rows that never had additional params stay null, but they are still written
                    // back below.
                    config.setAdditionalAuthParams(null);
                }
                // Every row is written through the rollback-specific update, even when its value
                // did not change.
                configStore.updateAdditionalAuthParamsOnRollback(config);
            }
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Unable to rollack migration of ldap configuration data to "
                    + "server configuration table.", e);
            throw new UpgradeException("Unable to rollback migration of ldap configuration data to "
                    + "server configuration table.", e);
        }
    }

    @Override
    public void runUpgrade(PrintStream printStream)
    throws UpgradeException {
        ConfigurationStore configStore = StoresHolder.getConfigurationStore();
        try {
            DirectoryConfig dirConfig = configStore.getDirectoryConfigWithoutDns();
            // A missing directory config is not an error: the step prints a message and finishes
            // normally, with nothing migrated.
            if (null == dirConfig) {
                printStream.println("No directory config found, so not migrating LDAP data to server_configuration.");
            } else {
                LOGGER.logBuilderFinest("Directory config found - ", dirConfig);
                List<ServerConfigParams> serverConfig = configStore.getAuthServerConfiguration();
                // A null or empty list means there is no server row to attach the settings to.
                if (!CommonUtils.isCollectionNullOrEmpty(serverConfig)) {
                    // Only the first server config row receives the migrated settings; any other
                    // rows are left as they are.
                    ServerConfigParams config = serverConfig.get(0);
                    DirectoryAuthorizationMiscParams dirAuthMiscParams = new DirectoryAuthorizationMiscParams(
                            dirConfig.getRoleFilter(), dirConfig.getRolesCtxDN(), dirConfig.getRoleAttributeID(),
                            dirConfig.isRoleAttributeDN(), dirConfig.getRoleNameAttributeID(),
                            dirConfig.isRoleRecursion(), dirConfig.isAllowEmptyPasswords(),
                            dirConfig.getAdminRoleString(), dirConfig.getUsersRoleString(),
                            dirConfig.getAuditorRoleString(), dirConfig.getLanguageCode(),
                            dirConfig.getServiceAdminRoleString(), dirConfig.getServiceMaintenanceRoleString(),
                            dirConfig.getSecurityAdminRoleString(), dirConfig.getSearchScope());
                    LOGGER.logBuilderFinest("DirectoryAuthorizationMiscParams - ",
                        dirAuthMiscParams);
                    // The existing IwaConfig is carried over, so the migration replaces only the
                    // misc params and keeps the IWA settings.
                    if (null != config.getAdditionalAuthParams()) {
                        config.setAdditionalAuthParams(new AdditionalAuthParams(
                                config.getAdditionalAuthParams().getIwaConfig(), dirAuthMiscParams));
                    } else {
                        config.setAdditionalAuthParams(new AdditionalAuthParams(null, dirAuthMiscParams));
                    }
                    // The whole config object is saved, including the rebuilt
                    // AdditionalAuthParams.
                    configStore.saveServerConfigParams(config);
                    LOGGER.logBuilderFinest("Server configuration updated successfully with "
                            + "parameters - ", config);
                    printStream.println("Server configuration table updated with authorization parameters.");
                } else {
                    // This case only prints guidance and throws nothing, so the upgrade still
                    // counts as successful.
                    printStream.println("LDAP configuration data is corrupted. Please reconfigure LDAP using "
                            + "the configuration tool.");
                }
            }
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Unable to migrate ldap configuration data to "
                    + "server configuration table.", e);
            // The store exception is kept as the cause so the upgrade runner can report the
            // underlying failure.
            throw new UpgradeException("Unable to migrate ldap configuration data to server configuration table.", e);
        }
    }
}
