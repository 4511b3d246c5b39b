/*
 * Keeps the shared test schema in CAS_Common_Data. configurationStore drops the keyspace and runs
 * the CONFIGURATION_STORE factories in array order, each through chain. Chain checks the steps a
 * factory returned against the version pair it was given, then runs them with Steps.run. A static
 * flag, read and written only inside synchronized methods, makes later calls return at once until
 * reset clears it. onlyWhileServerConfigurationIsOld wraps one factory so that it yields a
 * do-nothing step once the table has its new key, which keeps the version chain unbroken.
 */
package com.jaltatia.cas.test;

import com.datastax.driver.core.TableMetadata;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttributeMappingsDataStoreImpl;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.jaltatia.cas.upgrade.step.NoOpUpgradeStep;
import com.jaltatia.cas.upgrade.step.UpgradeStep;

import java.util.Collections;

/**
 * Builds, once per JVM, the whole schema of ConfigurationStore and the LDAP attribute-mapping
 * store with their own static factories, chained "v0" -> "v1" -> ... Each factory is called only
 * when the chain reaches it, as some read the database while building their steps.
 */
public final class Schema {

    /**
     * Returns Object because a factory gives either a single UpgradeStep or an Iterable of them;
     * chain accepts both.
     */
    private interface Factory {
        Object steps(SessionFactory sessionFactory, String startingVersion, String resultingVersion)
                throws UpgradeException;
    }

    // Where two factories make the same change (…NoRollback), the one that can roll back is run.
    private static final Factory[] CONFIGURATION_STORE = {
        ConfigurationStore::createInitialUpgradeSteps,
        LdapAttributeMappingsDataStoreImpl::addLdapAttributeMappingsColumnUpgradeStep,
        LdapAttributeMappingsDataStoreImpl::insertDefaultValuesForAttributeMappings,
        ConfigurationStore::createAdditionalFilterColumnLdapConfiguration,
        ConfigurationStore::createCertificateExpNotification,
        ConfigurationStore::createStepFor2Dot1Dot1,
        ConfigurationStore::upgradeAddLoggerPropertyColumnsLogLevelTable,
        ConfigurationStore::createServerConfiguration,
        ConfigurationStore::upgradeSystemConfigurationTable,
        ConfigurationStore::upgradeWithConnectionStatus,
        ConfigurationStore::insertDefaultDrsPollDurationUpgradeStep,
        ConfigurationStore::createNotificationServiceConfigUpgradeStep,
        onlyWhileServerConfigurationIsOld(ConfigurationStore::alterServerConfigurationTable),
        ConfigurationStore::createAdditionalFilterColumnServerConfiguration,
        ConfigurationStore::createClientCertificateConfigTable,
        ConfigurationStore::insertClientCertificateConfigSeedData,
        ConfigurationStore::alterLicenseConfigurationTable,
        ConfigurationStore::alterSystemConfigurationTable,
        ConfigurationStore::insertClientCertificateConfigAPSData,
        ConfigurationStore::insertClientCertificateConfigMultiSiteData,
        ConfigurationStore::updateClientCertificateConfigData,
        ConfigurationStore::insertClientCertificateConfigOAMPGUIData,
        ConfigurationStore::createLoginHistoryTable,
        ConfigurationStore::addServerNodeFeatureColumnToLicenseConfiguration,
        ConfigurationStore::addUseDefaultColumn,
        ConfigurationStore::insertRemoteAccessData,
        ConfigurationStore::removeRemoteAccessData,
        ConfigurationStore::insertRemoteAccessFirewallConfig,
        ConfigurationStore::createScopiaConfigUpgradeStep,
        ConfigurationStore::updateLdapAttributeMappingsUpgradeSteps,
        ConfigurationStore::addServiceAdminAndMaintenanceRoles,
        ConfigurationStore::addSecurityAdminRole,
        ConfigurationStore::addDiskSpaceThresholdColumnsInSystemConfiguration,
        ConfigurationStore::updateStreetAddressDefaultMapping,
        ConfigurationStore::addDisableCertIdentityValidationColumn,
        ConfigurationStore::addCertificateColumnToServerConfiguration,
        ConfigurationStore::addTruststoreTimestampToLDAPConfiguration,
        ConfigurationStore::addNodeEntryForLDAPCertificateImportTable,
        ConfigurationStore::addForceUserSyncAfterRestartFlag,
        ConfigurationStore::insertLogLevelData,
        ConfigurationStore::addSessionTimeoutColumnsInSystemConfiguration,
        ConfigurationStore::updateSessionTimeout,
        ConfigurationStore::addMaxConcurrentSessionsColumns,
        ConfigurationStore::upgradeSystemConfigurationTable32,
        ConfigurationStore::addAuthPublicKeyColumnToSystemConfiguration,
        ConfigurationStore::createLdapAdditionalDomainsTable,
        ConfigurationStore::addSecurityKeyColumns,
        ConfigurationStore::addClusterSeedNodeColumn,
        ConfigurationStore::addClusterIPPasswordColumn,
        ConfigurationStore::updateLdapAdditionalDomainsTable,
        ConfigurationStore::migrateAuthorizationDataFromLdapConfigToServerConfig,
        ConfigurationStore::addLoadBalancerDisabledColumn,
        ConfigurationStore::addUseReverseProxyHost,
        ConfigurationStore::addSystemUuidColumnAndGenerateValue,
        ConfigurationStore::addColumnForClusterVirtualIpv6,
        ConfigurationStore::addColumnForUtilityServerIpv6,
        ConfigurationStore::addColumnForUtilityServerDetails,
        ConfigurationStore::addColumnForSeedNodeIpv6,
        ConfigurationStore::addColumnForDepartmentSearchCriteria,
        ConfigurationStore::addColumnForAuthEndpointURL,
        ConfigurationStore::addColumnsForOOBSettings,
        ConfigurationStore::addLogRetentionColumns,
        ConfigurationStore::updateDefaultLogRetentionPeriodStep,
        ConfigurationStore::addLogAnonymizationColumnToSystemConfiguration,
        ConfigurationStore::addUseSystemCertsColumns,
        ConfigurationStore::addDomainColumnToServerConfiguration,
        ConfigurationStore::insertDomainValueToServerConfiguration,
        ConfigurationStore::addDomainColumnToLdapAdditionalDomain,
        LdapAttributeMappingsDataStoreImpl::updateNovellDefaultAttributeMapping,
        LdapAttributeMappingsDataStoreImpl::updateOracleDirectoryAttributeMappingForCity,
        LdapAttributeMappingsDataStoreImpl::updateOracleDirectoryAttributeMappingForDepartment,
        LdapAttributeMappingsDataStoreImpl::updateOracleDirectoryAttributeMappingConfigForCityAndDepartment,
        LdapAttributeMappingsDataStoreImpl::insertAD2016DefaultValuesForAttributeMappings,
        LdapAttributeMappingsDataStoreImpl::insertAD2019DefaultValuesForAttributeMappings,
        LdapAttributeMappingsDataStoreImpl::insertAzureADDefaultValuesForAttributeMappings,
        ConfigurationStore::addColumnsForLogLevelScheduling,
        ConfigurationStore::changeLogLevelColumnsForLogScheduling,
        ConfigurationStore::addColumnsForSpacesSSO,
        ConfigurationStore::addIsContactSearchColumnToServerConfiguration,
        ConfigurationStore::addUseForContactSearchColumnToLdapAdditionalDomain,
        ConfigurationStore::addAudienceColumnForSpacesSSO,
        ConfigurationStore::addSpacesClientId,
        ConfigurationStore::addColumnForSpacesAccountsDomains,
        ConfigurationStore::addSpacesAccountsAllowedDomains,
        ConfigurationStore::addDNSEnabledColumnToServerConfiguration,
        ConfigurationStore::addSystemNameColumn,
        ConfigurationStore::modifyDefaultSystemName,
    };

    /**
     * Set only after every factory has run; if one throws, it stays false, and the next call drops
     * and rebuilds again.
     */
    private static boolean configurationStoreBuilt;

    /**
     * alterServerConfigurationTable drops server_configuration: run it only while the table is not
     * yet keyed on server_id, so that a rebuild in another test JVM does not drop it under this one.
     */
    private static Factory onlyWhileServerConfigurationIsOld(Factory factory) {
        // The check runs when the chain reaches this entry, against the cluster metadata the
        // session holds at that moment.
        return (sessionFactory, startingVersion, resultingVersion) -> {
            TableMetadata table = sessionFactory.getSession().getCluster().getMetadata()
                    .getKeyspace("CAS_Common_Data").getTable("server_configuration");
            // A table that has server_id is taken as already altered. The no-op step still moves
            // the version from start to result, so chain succeeds.
            return table != null && table.getColumn("server_id") != null
                    ? new NoOpUpgradeStep(startingVersion, resultingVersion)
                    : factory.steps(sessionFactory, startingVersion, resultingVersion);
        };
    }

    private Schema() {
    }

    public static synchronized void configurationStore() throws UpgradeException {
        if (configurationStoreBuilt) {
            return;
        }
        // One SessionFactory on CAS_Common_Data serves the whole build.
        SessionFactory sessionFactory = new SessionFactory("CAS_Common_Data");
        // Each JVM starts from an empty keyspace, whatever earlier runs left in it.
        sessionFactory.getSession().execute("DROP KEYSPACE IF EXISTS CAS_Common_Data");
        // Entry i runs from v<i> to v<i+1>. Entry 0 is v0 → v1, and entry 12, the wrapped
        // alterServerConfigurationTable, is v12 → v13. Adding or moving an entry renumbers every
        // later one.
        for (int i = 0; i < CONFIGURATION_STORE.length; i++) {
            chain(CONFIGURATION_STORE[i].steps(sessionFactory, "v" + i, "v" + (i + 1)), "v" + i, "v" + (i + 1));
        }
        configurationStoreBuilt = true;
    }

    /**
     * Runs what a factory returned (one step or several) with Steps.run, checking that the steps
     * chain from startingVersion to resultingVersion.
     */
    @SuppressWarnings("unchecked")
    public static void chain(Object steps, String startingVersion, String resultingVersion) throws UpgradeException {
        // Starts at startingVersion; each step must begin where the previous one ended.
        String version = startingVersion;
        // A single step is wrapped in a one-element list so both shapes go through the same loop.
        // A return that is neither kind fails the cast with ClassCastException.
        for (UpgradeStep step : steps instanceof UpgradeStep
                ? Collections.singletonList((UpgradeStep) steps) : (Iterable<UpgradeStep>) steps) {
            if (!step.getStartingVersion().equals(version)) {
                throw new IllegalStateException("chain broken at " + version + ": " + step.getStartingVersion());
            }
            // Each step runs before the next one is checked, so a broken link is found only after
            // the earlier steps have already changed the database.
            Steps.run(step);
            version = step.getResultingVersion();
        }
        // Catches a chain that stops short or overshoots. An empty Iterable leaves version at
        // startingVersion and fails here, since start and result differ in every v-numbered pair.
        if (!version.equals(resultingVersion)) {
            throw new IllegalStateException("chain ends at " + version + ", not " + resultingVersion);
        }
    }

    /**
     * Only clears the flag; the keyspace is dropped on the next configurationStore call, not here.
     */
    public static synchronized void reset() {
        configurationStoreBuilt = false;
    }
}
