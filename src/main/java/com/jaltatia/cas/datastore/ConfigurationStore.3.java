package com.jaltatia.cas.datastore;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.LogScheduleSettings;
import com.jaltatia.cas.common.LoggerConstants;
import com.jaltatia.cas.common.LoggerInfo;
import com.jaltatia.cas.common.TenantInfo;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads and writes shared configuration in the CAS_Common_Data Cassandra keyspace: tenant, logger,
 * license and system settings. System-wide rows are keyed by systemId "JaltatiaMsg-1". Each setter
 * issues one insert, which acts as an upsert on the columns it lists and leaves the row's other
 * columns as they were.
 */
public class ConfigurationStore extends AbstractCassandraDataStoreBase implements ConfigurationProvider, LdapConfigurationProvider
{

    private static final Logger LOGGER = LoggerManager.getLogger(ConfigurationStore.class.getName());

    public TenantInfo getTenantInfo(String tenantId) throws CommonDataStoreException {
        final TenantInfo tenantInfo = new TenantInfo();
        // Get tenant from tenant config table
        final Select.Where query = QueryBuilder.select()
                .from("CAS_Common_Data", "tenant_configuration")
                .where(QueryBuilder.eq("tenantID", tenantId));
        // When no tenant row exists, the returned TenantInfo is empty, with even the id unset,
        // rather than null. Callers cannot detect a missing tenant with a null check.
        final Row row = executeBase(query).one();
        if (row != null) {
            tenantInfo.setId(tenantId);
            tenantInfo.setName(row.getString("name"));
            tenantInfo.setOwner(row.getString("owner"));
            tenantInfo.setDomain(row.getString("domain"));
            tenantInfo.setAuthorizationType(row.getString("authorizationType"));
            tenantInfo.setAuthorizationLocation(row.getString("authorizationLocation"));
            tenantInfo.setNumberOfUsers(row.getString("numberOfUsers"));
            tenantInfo.setContentLimit(row.getString("contentLimit"));
            tenantInfo.setAccessLimit(row.getString("accessLimit"));
            tenantInfo.setAccessControls(row.getString("accessControls"));
            tenantInfo.setStorageType(row.getString("storageType"));
            tenantInfo.setDataStorageType(row.getString("dataStorageType"));
            tenantInfo.setMediaStorageType(row.getString("mediaStorageType"));
            // getInt returns 0 for a null column, so an unset port reads as 0.
            tenantInfo.setDatabaseRpcPort(row.getInt("databaseRpcPort"));
            tenantInfo.setDatabaseNativePort(row.getInt("databaseNativePort"));
            tenantInfo.setDatabaseHost(row.getString("databaseHost"));
            tenantInfo.setDatabaseClusterName(row.getString("databaseClusterName"));
        }
        return tenantInfo;
    }

    /**
     * Retrieves the setting for applicationInterfaceEnabled.
     * @return
     * @throws CommonDataStoreException
     */
    public boolean getApplicationInterfaceEnabled() throws CommonDataStoreException
    {
        // Read from system_configuration under systemId JaltatiaMsg-1; false when no value is stored.
        return getBooleanColumn("CAS_Common_Data", "system_configuration", "systemId", "JaltatiaMsg-1",
                "applicationInterfaceEnabled", Boolean.valueOf(false));
    }

    /**
     * Writes the input value for the applicationInterfaceEnabled setting.
     * @param enabled
     * @throws CommonDataStoreException
     */
    public void setApplicationInterfaceEnabled(boolean enabled) throws CommonDataStoreException
    {
        insertSystemConfigRow("applicationInterfaceEnabled", enabled);
    }

    public LoggerInfo getDebugSettingsByLoggerName(String logName) throws CommonDataStoreException
    {
        LoggerInfo debugSettings = new LoggerInfo();
        debugSettings.setLogName(logName);
        // Set default values for scalar setting
        debugSettings.setLogLevel(LoggerConstants.LogLevel.WARN);

        final Select.Where query =
                QueryBuilder.select().from("CAS_Common_Data", "log_level_by_logger")
                        .where(QueryBuilder.eq("logger_name", logName));
        Row row = executeBase(query).one();
        if (row != null)
        {
            // The mapped row replaces the defaults object entirely. The logName set above is
            // dropped in favour of the stored logger_name, and WARN applies again only because the
            // mapper uses it for a null or empty level.
            debugSettings = fillLoggerInfoFromRow(row);
        }
        return debugSettings;
    }

    public void setDebugSettingsByLoggerName(LoggerInfo debugSettings) throws CommonDataStoreException
    {
        String[] cols = {"logger_name", "level", "rotation_frequency", "directory", "category"};
        // Every listed column is written, so any null field here clears what was stored for that
        // logger. A null log level clears the level column, and a later read maps it back to WARN.
        Object[] vals =
                new Object[] {debugSettings.getLogName(), (debugSettings.getLogLevel() != null? debugSettings.getLogLevel().toString() : null),
                        debugSettings.getLogRotationFrequency(), debugSettings.getLogsDirectory(), debugSettings.getLogCategory()};

        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "log_level_by_logger").values(cols, vals));
    }

    public LogScheduleSettings getLogScheduleSettings() throws CommonDataStoreException
    {
        LogScheduleSettings logScheduleSettings = new LogScheduleSettings();

        // Retrieve bundle info from log_level_by_logger table
        LOGGER.fine("Querying for logger info");
        Select loggerQuery = QueryBuilder.select().from("CAS_Common_Data", "log_level_by_logger");
        Iterator<Row> rows = executeBase(loggerQuery).iterator();
        List<LoggerInfo> logBundles = new ArrayList<>();
        while (rows.hasNext())
        {
            logBundles.add(fillLoggerInfoFromRow(rows.next()));
        }

        // Retrieve scheduled time from system_configuration table
        LOGGER.fine("Querying for scheduled time");
        Select.Where scheduleQuery =
                QueryBuilder
                        .select(new String[] {"loggingScheduleStartTime", "loggingScheduleEndTime" })
                        .from("CAS_Common_Data", "system_configuration")
                        .where(QueryBuilder.eq("systemId", "JaltatiaMsg-1"));
        // row is null when system_configuration has no JaltatiaMsg-1 row. It is passed to
        // getLongColumnValue as is.
        Row row = executeBase(scheduleQuery).one();
        logScheduleSettings.setStartTime(getLongColumnValue(row, "loggingScheduleStartTime"));
        logScheduleSettings.setEndTime(getLongColumnValue(row, "loggingScheduleEndTime"));
        logScheduleSettings.setLogBundles(logBundles);

        return logScheduleSettings;
    }

    public void setLogScheduleSettings(LogScheduleSettings logScheduleSettings) throws CommonDataStoreException
    {
        LOGGER.logBuilderFine(new Object[] {"Updating schedule settings: ", logScheduleSettings});

        // Update bundles in log_level_by_logger table
        String[] cols = {"logger_name", "plannedLogLevel", "originalLogLevel"};
        // Each bundle is written by its own insert, so the writes are not atomic. If one throws,
        // the bundles before it are already stored and the schedule times are not. Cassandra
        // inserts are upserts, so only plannedLogLevel and originalLogLevel change here; level,
        // directory, rotation_frequency and category keep their stored values.
        for (LoggerInfo loggerInfo : logScheduleSettings.getLogBundles())
        {
            // A null planned or original level is written as null, which clears that column in
            // Cassandra. The next read through fillLoggerInfoFromRow then leaves that field unset.
            Object[] vals =
                    new Object[] {loggerInfo.getLogName(), loggerInfo.getPlannedLogLevel() == null ? null : loggerInfo.getPlannedLogLevel().toString(),
                            loggerInfo.getOriginalLogLevel() == null ? null : loggerInfo.getOriginalLogLevel().toString()};

            executeBase(QueryBuilder.insertInto("CAS_Common_Data", "log_level_by_logger").values(cols, vals));
        }

        // Update scheduled time in system_configuration table
        String[] sysCols =
                { "systemId", "loggingScheduleStartTime", "loggingScheduleEndTime" };
        Object[] sysVals =
                { "JaltatiaMsg-1", logScheduleSettings.getStartTime(), logScheduleSettings.getEndTime() };

        // This runs only after every bundle insert has succeeded, so an exception in the loop
        // leaves the schedule times unchanged.
        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "system_configuration").values(sysCols, sysVals));
    }

    /**
     * Maps one log_level_by_logger row to a LoggerInfo. A null row gives an empty LoggerInfo with
     * no level set. A null or empty level becomes WARN, while null or empty planned and original
     * levels stay unset.
     */
    private LoggerInfo fillLoggerInfoFromRow(Row row)
    {
        LoggerInfo loggerInfo = new LoggerInfo();

        if (row != null)
        {
            loggerInfo.setLogName(row.getString("logger_name"));
            loggerInfo.setLogCategory(row.getString("category"));
            if (!CommonUtils.isStringNullOrEmpty(row.getString("level")))
            {
                // LogLevel.valueOf throws IllegalArgumentException unless the stored text exactly
                // matches a constant name, case included. One bad row therefore fails the whole
                // read, including the full table scan in getLogScheduleSettings.
                loggerInfo.setLogLevel(LoggerConstants.LogLevel.valueOf(row.getString("level")));
            }
            else
            {
                loggerInfo.setLogLevel(LoggerConstants.LogLevel.WARN);
            }
            // The driver's getInt returns 0 for a null column, so a row without rotation_frequency
            // yields 0 rather than an unset value.
            loggerInfo.setLogRotationFrequency(row.getInt("rotation_frequency"));
            loggerInfo.setLogsDirectory(row.getString("directory"));

            if (!CommonUtils.isStringNullOrEmpty(row.getString("plannedLogLevel")))
            {
                loggerInfo.setPlannedLogLevel(LoggerConstants.LogLevel.valueOf(row.getString("plannedLogLevel")));
            }

            if (!CommonUtils.isStringNullOrEmpty(row.getString("originalLogLevel")))
            {
                loggerInfo.setOriginalLogLevel(LoggerConstants.LogLevel.valueOf(row.getString("originalLogLevel")));
            }
        }
        else
        {
            LOGGER.fine("Row is null - No Logger info found");
        }
        return loggerInfo;
    }

    @Deprecated
    public void setLoggerLevel(String logName, String level) throws CommonDataStoreException
    {
        // Writes only logger_name and level. Rotation, directory, category and the planned or
        // original levels of that logger stay as stored.
        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "log_level_by_logger")
                .value("logger_name", logName)
                .value("level", level));
    }

    @Deprecated
    public String getLoggerLevel(String logName) throws CommonDataStoreException {
        // Falls back to the text "WARN", which matches the WARN default the typed readers apply.
        return getStringColumn("CAS_Common_Data", "log_level_by_logger",
                "logger_name", logName,
                "level", "WARN");
    }

    /**
     * Gets the value of the given string column of the license configuration. If no
     * value is found in the repository, the defaultValue is returned
     * @param colName  the name of the column to read
     * @param defaultValue  the default value for that column
     * @return   the value
     * @throws CommonDataStoreException
     */
    private String getLicenseInfoStringColumn(String colName, String defaultValue) throws CommonDataStoreException
    {
        return getStringColumn("CAS_Common_Data", "license_configuration",
                "systemId", "JaltatiaMsg-1",
                colName, defaultValue);
    }

    /**
     * Gets the value of the given boolean column of the license configuration. If no
     * value is found in the repository, the defaultValue is returned
     * @param colName
     * @param defaultValue
     * @return   the value
     * @throws CommonDataStoreException
     */
    private boolean getLicenseInfoBooleanColumn(String colName, boolean defaultValue) throws CommonDataStoreException
    {
        return getBooleanColumn("CAS_Common_Data", "license_configuration",
                "systemId", "JaltatiaMsg-1",
                colName, Boolean.valueOf(defaultValue));
    }

    /**
     * Gets the license server used to check licenses
     * @return a license server URL/host or an empty String if not set
     * @throws CommonDataStoreException
     */
    public String getLicenseServerUrl() throws CommonDataStoreException
    {
        return getLicenseInfoStringColumn("serverUrl", "");
    }

    /**
     * Sets the license server used to check licenses
     * @param licenseServerUrl
     * @throws CommonDataStoreException
     */
    public void setLicenseServerUrl(String licenseServerUrl) throws CommonDataStoreException
    {
        // Only systemId and serverUrl are written. The other license_configuration columns for
        // JaltatiaMsg-1, such as mode or useDefault, keep their values. The other single-column
        // license setters below follow the same rule.
        String[] cols = {"systemId", "serverUrl"};
        Object[] vals = {"JaltatiaMsg-1", licenseServerUrl};
        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "license_configuration").values(cols, vals));
    }

    /**
     * True to indicate that the default license server is used rather than a custom server
     * @return
     * @throws CommonDataStoreException
     */
    public boolean getUseDefaultLicenseServer() throws CommonDataStoreException
    {
        return getLicenseInfoBooleanColumn("useDefault", true);
    }

    /**
     * Sets whether the default license server is used rather than a custom server
     * @param useDefaultLicenseServer
     * @throws CommonDataStoreException
     */
    public void setUseDefaultLicenseServer(Boolean useDefaultLicenseServer) throws CommonDataStoreException
    {
        String[] cols = {"systemId", "useDefault"};
        // The parameter is a Boolean, so null can be passed. It is written as null, which clears
        // useDefault, and the getter then falls back to its default of true.
        Object[] vals = {"JaltatiaMsg-1", useDefaultLicenseServer};

        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "license_configuration").values(cols, vals));
    }

    /**
     * Gets the license grace period expiration date.
     * @return the date as a String or an empty String if not set.
     * @throws CommonDataStoreException
     */
    public String getLicenseGracePeriodExpirationDate() throws CommonDataStoreException
    {
        return getLicenseInfoStringColumn(
                "gracePeriodExpirationDate", "");
    }

    /**
     * Sets the license grace period expiration date.
     * @param licenseGracePeriodExpirationDate the string specifying the expiration date
     * @throws CommonDataStoreException
     */
    public void setLicenseGracePeriodExpirationDate(String licenseGracePeriodExpirationDate)
            throws CommonDataStoreException
    {
        String[] cols = {"systemId", "gracePeriodExpirationDate"};
        Object[] vals = {"JaltatiaMsg-1", licenseGracePeriodExpirationDate};

        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "license_configuration").values(cols, vals));
    }

    /**
     * Gets the override value to use for the refresh period of licenses
     * @return the value or an empty String if not set
     * @throws CommonDataStoreException
     */
    public String getLicenseRefreshPeriodOverride() throws CommonDataStoreException
    {
        return getLicenseInfoStringColumn(
                "refreshPeriodOverride", "");
    }

    /**
     * Sets the override value to use for the refresh period of licenses
     * @param licenseRefreshPeriodOverride
     * @throws CommonDataStoreException
     */
    public void setLicenseRefreshPeriodOverride(String licenseRefreshPeriodOverride) throws CommonDataStoreException
    {
        String[] cols = {"systemId", "refreshPeriodOverride"};
        Object[] vals = {"JaltatiaMsg-1", licenseRefreshPeriodOverride};

        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "license_configuration").values(cols, vals));
    }

    /**
     * Gets the override value to use for the grace period of licenses
     * @return the value or an empty String if not set
     * @throws CommonDataStoreException
     */
    public String getLicenseGracePeriodOverride() throws CommonDataStoreException
    {
        return getLicenseInfoStringColumn(
                "gracePeriodOverride", "");
    }

    public LicenseStatusInfo getLicenseStatus() throws CommonDataStoreException
    {

        // Query license status for the current system
        final Select.Where query =
                QueryBuilder
                        .select(
                                new String[] {"mode",
                                        "expirationDate",
                                        "errorCategory",
                                        "errorCode",
                                        "errorFeatureName",
                                        "errorFeatureValue" })
                        .from("CAS_Common_Data", "license_configuration")
                        .where(QueryBuilder.eq(
                                "systemId",
                                "JaltatiaMsg-1"));

        final Row row = executeBase(query).one();
        if (row != null)
        {
            final String mode =
                    row.getString("mode");
            final String expirationDate =
                    row.getString("expirationDate");
            final String errorCategory =
                    row.getString("errorCategory");
            final String errorCode =
                    row.getString("errorCode");
            final String errorFeatureName =
                    row.getString("errorFeatureName");
            final String errorFeatureValue =
                    row.getString("errorFeatureValue");

            return new LicenseStatusInfo(mode, expirationDate, errorCategory, errorCode, errorFeatureName,
                    errorFeatureValue);
        }
        else
        {
            // With no license row, an empty LicenseStatusInfo is returned rather than null.
            return new LicenseStatusInfo();
        }
    }

    public void setLicenseStatus(LicenseStatusInfo licenseStatus) throws CommonDataStoreException
    {

        final List<String> cols = new ArrayList<String>();
        final List<Object> vals = new ArrayList<Object>();
        // Columns and values are kept in two parallel lists, so position i of each list forms one
        // pair. They must grow together, or the insert pairs columns with the wrong values.
        addToList(cols, vals, "systemId",
                "JaltatiaMsg-1");
        addToList(cols, vals, "mode",
                licenseStatus.getMode());
        addToList(cols, vals, "expirationDate",
                licenseStatus.getExpirationDate());
        addToList(cols, vals, "errorCategory",
                licenseStatus.getErrorCategory());
        addToList(cols, vals, "errorCode",
                licenseStatus.getErrorCode());
        addToList(cols, vals, "errorFeatureName",
                licenseStatus.getErrorFeatureName());
        addToList(cols, vals, "errorFeatureValue",
                licenseStatus.getErrorFeatureValue());
        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "license_configuration").values(
                cols.toArray(new String[cols.size()]), vals.toArray()));
    }

    /**
     * Stores, as a string in the license_configuration table, the total number of
     * rich content feature licenses.
     * @param  richContentFeatureLicensesAvailable
     * @throws CommonDataStoreException
     */
    public void setLicenseTotalForRichContentFeature(String richContentFeatureLicensesAvailable)
            throws CommonDataStoreException
    {
        // The value goes to the richContentFeatureLicensesTotal column, which
        // getLicenseTotalForRichContentFeature reads.
        String[] cols = {"systemId",
                "richContentFeatureLicensesTotal"};
        Object[] vals = {"JaltatiaMsg-1", richContentFeatureLicensesAvailable};

        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "license_configuration").values(cols, vals));
    }

    /**
     * Returns a string representation of the total number of rich content feature licenses.
     * @return the count or -1 if not set
     * @throws CommonDataStoreException
     */
    public String getLicenseTotalForRichContentFeature() throws CommonDataStoreException
    {
        // Counts are stored as strings. "-1" is returned when none is stored, and callers parse
        // the text themselves.
        return getLicenseInfoStringColumn(
                "richContentFeatureLicensesTotal", "-1");
    }

    /**
     * Returns a string representation of the number of available licenses for the
     * rich content feature.
     * @return the count or -1 if not set
     * @throws CommonDataStoreException
     */
    public String getLicenseAvailabilityForRichContentFeature() throws CommonDataStoreException
    {
        return getLicenseInfoStringColumn(
                "richContentFeatureLicensesAvailable", "-1");
    }

    public void setLicenseAvailabilityForRichContentFeature(String richContentFeatureLicensesAvailable)
            throws CommonDataStoreException
    {
        String[] cols = {"systemId",
                "richContentFeatureLicensesAvailable"};
        Object[] vals = {"JaltatiaMsg-1", richContentFeatureLicensesAvailable};

        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "license_configuration").values(cols, vals));
    }

    /**
     * Retrieves the flag indicating if the enhance license is assigned to all.
     *
     * @return
     * @throws CommonDataStoreException
     */
    public boolean getEnhanceLicenseToAll() throws CommonDataStoreException
    {
        return getLicenseInfoBooleanColumn(
                "assignenhancelicensetoall", false);
    }

    /**
     * Sets the flag indicating if the enhance license is assigned to all.
     * @param assignEnhanceLicenseToAll
     * @throws CommonDataStoreException
     */
    public void setEnhanceLicenseToAll(boolean assignEnhanceLicenseToAll) throws CommonDataStoreException
    {
        String[] cols = {"systemId",
                "assignenhancelicensetoall"};
        Object[] vals = {"JaltatiaMsg-1", assignEnhanceLicenseToAll};

        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "license_configuration").values(cols, vals));
    }

    public void setLastRequiredRestartTime(long timeMs) throws CommonDataStoreException {
        insertSystemConfigRow("timeRestartRequired", timeMs);
    }

    public long getLastRequiredRestartTimeMs() throws CommonDataStoreException {
        // Returns 0 when no restart requirement has been recorded.
        return getLongColumn("timeRestartRequired", 0L);
    }

    /**
     * One row per serverIpAddress, so a later call for the same address overwrites its
     * restartTime.
     */
    public void setLastStartTime(String serverIpAddress, long timeMs) throws CommonDataStoreException {
        String[] cols = {"serverIpAddress", "restartTime"};
        Object[] vals = {serverIpAddress, timeMs};
        executeBase(QueryBuilder.insertInto("CAS_Common_Data", "last_restart_time_by_ip").values(cols, vals));
    }

    /**
     * An address that was never recorded reads as 0.
     */
    public long getLastRestartTimeOfNode(String serverIpAddress) throws CommonDataStoreException {
        return getLongColumn("CAS_Common_Data", "last_restart_time_by_ip",
                "serverIpAddress",
                serverIpAddress,
                "restartTime",
                0L);
    }

    public String getRestFrontendScheme() throws CommonDataStoreException
    {
        return getStringColumn("restFrontendScheme", "https");
    }

    public void setRestFrontendScheme(String value) throws CommonDataStoreException
    {
        insertSystemConfigRow("restFrontendScheme", value);
    }

    public String getRestFrontendHost() throws CommonDataStoreException
    {
        // Unlike the scheme ("https") and port (443), the host has no default, so null is returned
        // when it is unset.
        return getStringColumn("restFrontendHost", null);
    }

    public void setRestFrontendHost(String value) throws CommonDataStoreException
    {
        insertSystemConfigRow("restFrontendHost", value);
    }

    public int getRestFrontendPort() throws CommonDataStoreException
    {
        return getIntColumn("restFrontendPort", 443);
    }

    public void setRestFrontendPort(int value) throws CommonDataStoreException
    {
        insertSystemConfigRow("restFrontendPort", value);
    }

    public Boolean getUseReverseProxyHost() throws CommonDataStoreException {
        return getBooleanColumn("useReverseProxyHost", false);
    }

    public void setUseReverseProxyHost(boolean value) throws CommonDataStoreException {
        insertSystemConfigRow("useReverseProxyHost", value);
    }

    public String getScopiaConnectionStatus() throws CommonDataStoreException {
        return getStringColumn("scopia_connection_status", "Unknown");
    }

    public void setScopiaConnectionStatus(String value) throws CommonDataStoreException {
        insertSystemConfigRow("scopia_connection_status", value);
    }

    public String getAadsConnectionStatus() throws CommonDataStoreException {
        // The getter and setter must use the same column name, aadd_connection_status, or a
        // written status is never read back.
        return getStringColumn("aadd_connection_status", "Unknown");
    }

    public void setAadsConnectionStatus(String value) throws CommonDataStoreException {
        insertSystemConfigRow("aadd_connection_status", value);
    }

    public String getSmgrConnectionStatus() throws CommonDataStoreException {
        return getStringColumn("smgr_connection_status", "Unknown");
    }

    public String getSmgrHost() throws CommonDataStoreException {
        return getStringColumn("smgrHost", "");
    }

    public void setSmgrConnectionStatus(String value) throws CommonDataStoreException {
        insertSystemConfigRow("smgr_connection_status", value);
    }

    public String getLdapConnectionStatus() throws CommonDataStoreException {
        return getStringColumn("ldap_connection_status", "Unknown");
    }

    public void setLdapConnectionStatus(String value) throws CommonDataStoreException {
        insertSystemConfigRow("ldap_connection_status", value);
    }


    public int getRemoteAccessFrontendPort() throws CommonDataStoreException {
        // Returns -1 when no port has been stored.
        return getIntColumn("remoteAccessFrontendPort", -1);
    }


    public void setRemoteAccessFrontendPort(int value) throws CommonDataStoreException {
        insertSystemConfigRow("remoteAccessFrontendPort", value);
    }

    public Boolean getRemoteAccessFirewallConfig() throws CommonDataStoreException {
        return getBooleanColumn("CAS_Common_Data", "system_configuration",
                "systemId", "JaltatiaMsg-1",
                "remoteAccessFirewallConfig", Boolean.valueOf(false));
    }

    public void setRemoteAccessFirewallConfig(Boolean value) throws CommonDataStoreException {
        insertSystemConfigRow("remoteAccessFirewallConfig", value);
    }

    public void setLongPollTimeout(int lonPollTimeout) throws CommonDataStoreException {
        insertSystemConfigRow("longPollTimeout", lonPollTimeout);
    }

    public int getLongPollTimeout() throws CommonDataStoreException {
        // Returns 120 when no value is stored.
        return getIntColumn("longPollTimeout", 120);
    }

    public void setCertWarningPeriod(int certWarningPeriod) throws CommonDataStoreException {
        insertSystemConfigRow("certWarningPeriod", certWarningPeriod);
    }

    public int getCertWarningPeriod() throws CommonDataStoreException {
        // Returns 60 when no value is stored.
        return getIntColumn("certWarningPeriod", 60);
    }

    public String getClusterVirtualIp() throws CommonDataStoreException {
        return getStringColumn("clusterVirtualIp", null);
    }

    /**
     * When the value is null, the column is removed.
     *
     * @param value
     * @throws CommonDataStoreException
     */
    public void setClusterVirtualIp(String value) throws CommonDataStoreException {
        // After a delete, getClusterVirtualIp returns its null default again, the same as if the
        // value had never been set.
        if (value == null) {
            deleteSystemConfigColumn("clusterVirtualIp");
        } else {
            insertSystemConfigRow("clusterVirtualIp", value);
        }
    }

    public String getClusterVirtualIpMaster() throws CommonDataStoreException {
        return getStringColumn("clusterVirtualIpMaster", null);
    }

    /**
     * When the value is null, the column is removed.
     *
     * @param value
     * @throws CommonDataStoreException
     */
    public void setClusterVirtualIpMaster(String value) throws CommonDataStoreException {
        // Same null-to-delete rule as setClusterVirtualIp; getClusterVirtualIpMaster then returns
        // null.
        if (value == null) {
            deleteSystemConfigColumn("clusterVirtualIpMaster");
        } else {
            insertSystemConfigRow("clusterVirtualIpMaster", value);
        }
    }

    public String getClusterVirtualIpBackup() throws CommonDataStoreException {
        return getStringColumn("clusterVirtualIpBackup", null);
    }

    /**
     * When the value is null, the column is removed.
     *
     * @param value
     * @throws CommonDataStoreException
     */
    public void setClusterVirtualIpBackup(String value) throws CommonDataStoreException {
        // Same null-to-delete rule as setClusterVirtualIp; getClusterVirtualIpBackup then returns
        // null.
        if (value == null) {
            deleteSystemConfigColumn("clusterVirtualIpBackup");
        } else {
            insertSystemConfigRow("clusterVirtualIpBackup", value);
        }
    }

    @Override
    public String getNotificationFrontendSchemeWebsocket() throws CommonDataStoreException {
        return getStringColumn("notificationFrontendSchemeWebsocket", "wss");
    }

    public void setNotificationFrontendSchemeWebsocket(String value) throws CommonDataStoreException {
        insertSystemConfigRow("notificationFrontendSchemeWebsocket", value);
    }

    @Override
    public String getNotificationFrontendSchemeHTTP() throws CommonDataStoreException {
        return getStringColumn("notificationFrontendSchemeHTTP", "https");
    }

    public void setNotificationFrontendSchemeHTTP(String value) throws CommonDataStoreException {
        insertSystemConfigRow("notificationFrontendSchemeHTTP", value);
    }

    @Override
    public String getNotificationFrontendHost() throws CommonDataStoreException {
        // As with the REST host, there is no default, and null means unset.
        return getStringColumn("notificationFrontendHost", null);
    }

    public void setNotificationFrontendHost(String value) throws CommonDataStoreException {
        insertSystemConfigRow("notificationFrontendHost", value);
    }

    @Override
    public int getNotificationFrontendPort() throws CommonDataStoreException {
        return getIntColumn("notificationFrontendPort",8443);
    }

    public void setNotificationFrontendPort(int value) throws CommonDataStoreException {
        insertSystemConfigRow("notificationFrontendPort",value);
    }

}
