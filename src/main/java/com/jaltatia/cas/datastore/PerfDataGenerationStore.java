package com.jaltatia.cas.datastore;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Stores the status of perf data generation as a single row in CAS_Common_Data. Because every
 * write uses the same fixed systemId key, each write replaces the previous one instead of adding a
 * row.
 */
public class PerfDataGenerationStore extends AbstractCassandraDataStoreBase {
	private static final Logger LOGGER = LoggerManager.getLogger(PerfDataGenerationStore.class.getName());
	/**
	 * The name of the perf data generation status column family.
	 */
	private static final String PERF_DATA_GENERATION_STATUS_CF = "perf_data_generation_status";
	private static final String DEFAULT_STATUS = "UNKNOWN";
	// Column Names
	private static final String STATUS = "status";

	/**
	 * Constructs an instance of this class.
	 */
	public PerfDataGenerationStore() {
		this(new SessionFactory());
	}

	/**
	 * Constructs an instance of this class.
	 * @param sessionFactory
	 * 		The SessionFactory to use to communicate with the data store.
	 */
	protected PerfDataGenerationStore(SessionFactory sessionFactory) {
		super(sessionFactory);
	}

	/**
	 * Returns the create column family upgrade path steps.
	 *
	 * @param sessionFactory
	 *            the session factory for this session.
	 * @param startingVersion
	 *            the starting version string for this step. This is used by the code
	 *            in the upgrade step to check the starting version of the schema
	 *            exists before performing the upgrade.
	 * @param resultingVersion
	 *            the resulting version string, and new version string that will be
	 *            stored into the META table when the upgrade successfully
	 *            completes.
	 * @return a collection of <CODE>UpgradeSteps</CODE> to run. If there is only one
	 *         step,use Collections.singletonList(oneStep) to create the collection.
	 */
	public static Collection<UpgradeStep> createInitialUpgradeSteps(SessionFactory sessionFactory, String startingVersion,
			String resultingVersion) {
		return Collections.<UpgradeStep>singletonList(new AddTableUpgradeStep(sessionFactory, startingVersion,
				resultingVersion, "CAS_Common_Data", PERF_DATA_GENERATION_STATUS_CF,
				Arrays.asList(new ColumnDefinition("systemId"), new ColumnDefinition(STATUS)),
				Arrays.asList(new String[] { "systemId" })));
	}

	/**
	 * Updates status in the DB.
	 *
	 * @param status to save
	 * @param ttl time to live for the status
	 * @throws CommonDataStoreException
	 */
	public void updateStatus(String status, int ttl)
			throws CommonDataStoreException {
			LOGGER.logBuilderFinest("Updating status in DB: ", status ,
					" and ttl :", ttl);
			String[] columns = { "systemId", STATUS };
			// This key must stay the same in every write so that getStatus, which reads without a
			// key filter, finds the one row.
			Object[] values = { "JaltatiaMsg-1", status }; // systemId is hard coded
			// A positive ttl makes Cassandra expire the row after that many seconds, after which
			// getStatus reports UNKNOWN. Zero or a negative ttl writes the row with no expiry.
			if (ttl > 0) {
				executeBase(QueryBuilder.insertInto("CAS_Common_Data", PERF_DATA_GENERATION_STATUS_CF)
					.values(columns, values)
					.using(QueryBuilder.ttl(ttl)));
			} else {
				executeBase(QueryBuilder.insertInto("CAS_Common_Data", PERF_DATA_GENERATION_STATUS_CF)
					.values(columns, values));
			}
	}

	/**
	 * Get status configuration.
	 * @throws CommonDataStoreException
	 * @return Status of the perf data generation, else "UNKNOWN" if status info is not present
	 */
	public String getStatus() throws CommonDataStoreException {
		// There is no where clause, so this relies on the table holding only the fixed-key row
		// written by updateStatus.
		Row row = executeBase(QueryBuilder.select(STATUS).from("CAS_Common_Data", PERF_DATA_GENERATION_STATUS_CF)).one();
		if (row != null) {
			return row.getString(STATUS);
		} else {
			// Returned both when the status was never written and when a TTL write has expired.
			return DEFAULT_STATUS;
		}
	}
}
