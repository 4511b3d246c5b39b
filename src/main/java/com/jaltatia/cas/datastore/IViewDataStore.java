package com.jaltatia.cas.datastore;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.dto.IViewParms;
import com.jaltatia.cas.common.dto.IViewVersions;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.jaltatia.cas.validation.ValidatorUtil;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.RegularStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A CAS data store implementation for handling iView parameters and another iView
 * configuration details
 */
public class IViewDataStore extends AbstractCassandraDataStoreBase {
    /** Class specific logger */
    private static final Logger LOGGER = LoggerManager.getLogger(IViewDataStore.class.getName());

    /** An error message used to indicate that provided map of parameters is null or empty */
    private static final String NULL_EMPTY_PARAMETERS_MAP = "Failed to save iView parameters into the database "
        + "since the provided map is empty.";

    private static final String NULL_EMPTY_PARAMETER_NAME = "Parameter's name is a blank string.";

    private static final String NULL_EMPTY_PARAMETER_VALUE = "Cannot save iView parameter. Parameter has a blank value.";

    private static final String LOG_ERRMSG_INCORRECT_SCOPIA_SERVER_ADDRESS = "Error while saving iView server address "
            + "into DB. iView server address is not IP";
    private static final String LOG_ERRMSG_INCORRECT_PORT_NUMBER = "Error while saving iView port number into DB. "
            + "It is not a port number";
    private static final String LOG_ERRMSG_INCORRECT_FLAG = "Error while saving iView connection type into DB. "
            + "It should be Y or N";
    private static final String LOG_ERRMSG_INCORRECT_VERSION = "Error while saving iView version into DB. " + "It should be ";

    private static final String LOG_ERRMSG_GET_BLANK_PARAMETER = "Error while retrieving iView parameter"
        + " from the DB. The parameter's name is blank.";

    private static final String LOG_PROVIDE_VALID_NAME = " Please, provide valid parameter's name.";

    /**
     * Creates a new IViewDataStore with the default SessionFactory.
     */
    public IViewDataStore() {
        this(new SessionFactory());
    }

    /**
     * Creates a new IViewDataStore, using the specified Cassandra SessionFactory
     * to obtain Cassandra Session objects.
     *
     * @param sessionFactory the Cassandra SessionFactory to be used
     */
    public IViewDataStore(SessionFactory sessionFactory) {
        super(sessionFactory);
    }

    /**
     * Creates and returns the Cassandra upgrade steps required to create and initialize the
     * IViewDataStore data structures.
     *
     * @param sessionFactory the SessionFactory to be used in performing the upgrade steps.
     * @param startingVersion the starting (i.e. current) version of the Cassandra schema.
     * @param resultingVersion the resulting (i.e. upgraded) version of the Cassandra schema.
     * @return the created upgrade steps.
     */
    public static Collection<UpgradeStep> createInitialUpgradeSteps(final SessionFactory sessionFactory, final String startingVersion,
            final String resultingVersion) {
        // Double-brace initialization: an anonymous LinkedList subclass whose instance block adds
        // the steps. serialVersionUID is declared because LinkedList is Serializable.
        return new LinkedList<UpgradeStep>() {
            private static final long serialVersionUID = 1L;

            {
                // The keyspace step moves the schema from startingVersion to that string with "_a"
                // appended, for example "2.0" to "2.0_a". The table step starts from that same
                // intermediate string, so the two steps run in this order and chain into
                // resultingVersion.
                add(new AddKeyspaceUpgradeStep(sessionFactory, startingVersion, startingVersion + "_a", "CAS_Common_Data"));

                // name is the only primary key column, so each parameter name has at most one row
                // and writing a name again replaces its value.
                add(new AddTableUpgradeStep(sessionFactory, startingVersion + "_a", resultingVersion, "CAS_Common_Data", "iview_config",
                        Arrays.asList(new ColumnDefinition("name", DataType.text()), new ColumnDefinition("value", DataType.text())),
                        Collections.singletonList("name")));
            }
        };
    }

    /**
     * Retrieves iView's parameters from the CAS's Cassandra database. Returns the map of
     * loaded parameters where the param's name serves a map's key and the param's value
     * is a map's value. In case if no iView parameters have been loaded from the
     * database, this method returns empty map object.
     *
     * @return the loaded map's instance if it is not empty. Otherwise returns an instance
     *         of the empty map.
     * @throws CommonDataStoreException if cannot retrieve any parameter from the database
     */
    public Map<String, String> getParameters() throws CommonDataStoreException {
        // A new map is built on every call. With no rows the caller gets it empty rather than
        // null.
        final Map<String, String> parameters = new HashMap<>();

        ResultSet rs = executeBase(QueryBuilder.select().all().from("CAS_Common_Data", "iview_config"));

        rs.forEach((r) -> {
            // Keys are unique because name is the primary key, so no row's value replaces
            // another's in this map.
            parameters.put(r.getString("name"), r.getString("value"));
        });

        return parameters;
    }

    /**
     * Retrieves a value of the iView's parameter having correct name.
     *
     * @param name a name of the parameter, which value should be retrieved
     * @return parameter's value if it is persisted in the database. Otherwise, this method returns
     *         null value.
     * @throws CommonDataStoreException if cannot retrieve specified parameter or if provided
     *             parameter's name is a blank string
     */
    public String getParameter(final String name) throws CommonDataStoreException {
        // Null and empty names are rejected before any query is built. The error is logged and an
        // exception is thrown instead of returning null.
        if (CommonUtils.isStringNullOrEmpty(name)) {
            LOGGER.logBuilderError("Cannot read value for parameter. ", NULL_EMPTY_PARAMETER_NAME,
                LOG_PROVIDE_VALID_NAME);
            throw new CommonDataStoreException(LOG_ERRMSG_GET_BLANK_PARAMETER);
        }

        Statement query = QueryBuilder.select().from("CAS_Common_Data", "iview_config").where(QueryBuilder.eq("name", name));

        ResultSet result = executeBase(query);

        // one() returns null when no row matches. Since name is the primary key, there is at most
        // one row.
        return getStringColumnValue(result.one(), "value");
    }

    /**
     * Removes a row with specified parameter's name from the database
     *
     * @param name name of the parameter to be deleted
     * @throws CommonDataStoreException if cannot remove specified parameter
     */
    public void removeParameter(final String name) throws CommonDataStoreException {
        // This is the same guard as getParameter, so a blank name does not reach the delete
        // statement.
        if (CommonUtils.isStringNullOrEmpty(name)) {
            LOGGER.logBuilderError("Cannot remove value for parameter. ", NULL_EMPTY_PARAMETER_NAME,
                LOG_PROVIDE_VALID_NAME);
            throw new CommonDataStoreException(LOG_ERRMSG_GET_BLANK_PARAMETER);
        }

        // Deleting a name that has no row is not an error in Cassandra.
        executeBase(QueryBuilder.delete().from("CAS_Common_Data", "iview_config").where(QueryBuilder.eq("name", name)));
    }

    /**
     * Saves iView parameters from the provided map. If any of parameter has a blank value,
     * then such parameter will be removed from the database. All parameters with valid
     * values are inserted into the CAS's Cassandra database.
     *
     * @param parameters a map containing mapping between iView parameter's name and its value
     * @throws CommonDataStoreException in case of any error
     */
    public void saveParameters(final Map<String, String> parameters) throws CommonDataStoreException {
        // A null or empty map is an error. Blank entries inside a non-empty map are only skipped
        // or removed.
        if (CommonUtils.isMapNullOrEmpty(parameters)) {
            LOGGER.logBuilderError(NULL_EMPTY_PARAMETERS_MAP);
            throw new CommonDataStoreException(LOG_ERRMSG_GET_BLANK_PARAMETER);
        }

        // Each entry is its own write, with no batch. If checkInput throws for one entry, entries
        // already handled in the map's iteration order stay written and later ones are not
        // touched.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            String name = entry.getKey();

            // A blank name is logged at info level and skipped; it does not fail the call.
            if (CommonUtils.isStringNullOrEmpty(name)) {
                LOGGER.logBuilderInfo("Cannot save value for parameter. ", NULL_EMPTY_PARAMETER_NAME);
                continue;
            }

            String value = entry.getValue();

            // A blank value means delete: the row for this name is removed instead of storing an
            // empty string.
            if (CommonUtils.isStringNullOrEmpty(value)) {
                LOGGER.logBuilderInfo(NULL_EMPTY_PARAMETER_VALUE, name, " will be removed from DB");
                removeParameter(name);
                continue;
            }
            // Validation runs only for non-blank values, after the removal branch.
            checkInput(name, value);

            // A CQL UPDATE upserts, so this both creates a new parameter row and overwrites an
            // existing one.
            RegularStatement query = QueryBuilder.update("CAS_Common_Data", "iview_config").with(QueryBuilder.set("value", value)).where(QueryBuilder.eq("name", name));

            executeBase(query);
        }
    }

    /**
     * Checks if provided {@code value} matches a required value type for a parameter known
     * as iView's {@code name}. If {@code name} represents an iView server address,
     * then {@code value} should be an IP address. If provided {@code name} represents
     * iView's port number, then corresponding {@code value} must be a valid port value.
     *
     * @param name name of the iView configuration parameter
     * @param value value of iView parameter that should be checked
     * @throws CommonDataStoreException if the checked {@code value} could not be considered
     *             as a valid one
     */
    private void checkInput(String name, String value) throws CommonDataStoreException {
        LOGGER.logBuilderFinest("Parameters name = ", name, "; Parameters value = ", value);
        // Only the four IViewParms names get format checks. Any other name is stored with whatever
        // non-blank value it has.
        if (IViewParms.IVIEW_ADDRESS.name().equals(name) && !ValidatorUtil.isValidIP(value)) {
            throw new CommonDataStoreException(LOG_ERRMSG_INCORRECT_SCOPIA_SERVER_ADDRESS);
        } else if (IViewParms.PORT_NUMBER.name().equals(name) && !ValidatorUtil.isValidPort(value)) {
            throw new CommonDataStoreException(LOG_ERRMSG_INCORRECT_PORT_NUMBER);
        } else if (IViewParms.IS_SECURED.name().equals(name) && !isValidFlagValue(value)) {
            throw new CommonDataStoreException(LOG_ERRMSG_INCORRECT_FLAG);
        }else if (IViewParms.IVIEW_VERSION.name().equals(name) && !isValidVersion(value)) {
            throw new CommonDataStoreException(LOG_ERRMSG_INCORRECT_VERSION + IViewVersions.VERSION_8_3.toString() +
                    " or " + IViewVersions.VERSION_9_0.toString());
        }
    }

    /**
     * Only the exact toString() forms of VERSION_8_3 and VERSION_9_0 are accepted. saveParameters
     * removes blank values first, so the empty-string case is not reached from there.
     */
    private boolean isValidVersion(String value) {
        return value.isEmpty() || IViewVersions.VERSION_8_3.toString().equals(value) ||
                IViewVersions.VERSION_9_0.toString().equals(value);
    }

    /**
     * The check is case-sensitive: only "Y" and "N" pass, so "y" or "yes" is rejected. As in
     * isValidVersion, an empty value is accepted.
     */
    private boolean isValidFlagValue(String value) {
        return value.isEmpty() || "Y".equals(value) || "N".equals(value);
    }
}
