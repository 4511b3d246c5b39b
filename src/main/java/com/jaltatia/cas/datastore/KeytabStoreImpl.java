/*
 * Keeps keytab file contents in a Cassandra table, one row per domain, all under a single fixed
 * SYSTEM_ID value, and reads them back. The constructor builds four statements (insert, select all
 * columns, select the timestamp, delete) on the same table, which createKeytabTable supplies as an
 * upgrade step. Saving stores the file bytes with the current time in milliseconds. Reading
 * returns a domain-to-bytes map, and the latest timestamp is the largest update time over all
 * rows. Domains are lowercased on save and delete.
 */
package com.jaltatia.cas.datastore;

import static com.datastax.driver.core.querybuilder.QueryBuilder.eq;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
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

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class KeytabStoreImpl extends AbstractCassandraDataStoreBase implements KeytabStore {

	/**
	 * Table name shared by the prepared statements and by the table-creation step, so the two must
	 * agree.
	 */
	private static final String KEYTAB_FILE_STORE = "KEYTAB_FILE_STORE";
	
	/**
	 * Logger for this class
	 */
	private static final Logger LOGGER = LoggerManager.getLogger(KeytabStoreImpl.class.getName());
	
	
	private final CassandraPreparedStatement saveKeytabFile;
	private final CassandraPreparedStatement readKeytabFile;
	private final CassandraPreparedStatement findLatestKeytabTimeStamp;
	private final CassandraPreparedStatement deleteKeytabFile;

	private static final String LASTUPDATEDTIME = "lastupdatedtime";
	
	private static final String KEYSPACE = "CAS_COMMON_DATA";
	private static final String SYSTEM_ID = "SYSTEM_ID";
	private static final String FILE = "FILE";
	private static final String DOMAIN = "DOMAIN";
	/**
	 * Every row is written and queried with this SYSTEM_ID, so the reads by SYSTEM_ID return the
	 * rows of all domains together.
	 */
	private static final String ROW_KEY = "Jaltatia";
	
	public KeytabStoreImpl(SessionFactory sessionFactory) {
		super(sessionFactory);
		
		saveKeytabFile = new CassandraPreparedStatement(sessionFactory, 
				QueryBuilder.
				insertInto(KEYSPACE, KEYTAB_FILE_STORE).
				value(SYSTEM_ID, QueryBuilder.bindMarker()).
				value(DOMAIN, QueryBuilder.bindMarker()).
				value(FILE, QueryBuilder.bindMarker()).
				value(LASTUPDATEDTIME,QueryBuilder.bindMarker()));
		
		readKeytabFile = new CassandraPreparedStatement(sessionFactory, 
				QueryBuilder.
				select().
				from(KEYSPACE, KEYTAB_FILE_STORE).
				where(eq(SYSTEM_ID, QueryBuilder.bindMarker())));
		
		findLatestKeytabTimeStamp  = new CassandraPreparedStatement(sessionFactory, 
				QueryBuilder.
				select( LASTUPDATEDTIME).
				from(KEYSPACE, KEYTAB_FILE_STORE).
				where(eq(SYSTEM_ID, QueryBuilder.bindMarker())));
		
		// Matches both key columns, so only the one domain's row is removed.
		deleteKeytabFile = new CassandraPreparedStatement(sessionFactory, 
				QueryBuilder.
				delete().
				from(KEYSPACE, KEYTAB_FILE_STORE).
				where(eq(SYSTEM_ID, QueryBuilder.bindMarker())).
				and(eq(DOMAIN, QueryBuilder.bindMarker())));
		
	}
	
	/**
	 * Builds a single step that creates the table with SYSTEM_ID and DOMAIN as key columns, FILE
	 * as a blob and LASTUPDATEDTIME as a bigint holding epoch milliseconds.
	 */
	public static Collection<UpgradeStep> createKeytabTable(SessionFactory sessionFactory, 
			String startingVersion, String resultingVersion) {
		
		List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
		
		upgradeSteps.add(new AddTableUpgradeStep(sessionFactory, 
	            startingVersion, 
	            resultingVersion, 
	            KEYSPACE, 
	            KEYTAB_FILE_STORE, 
	            Arrays.asList(new ColumnDefinition(SYSTEM_ID, DataType.text()), 
	                          new ColumnDefinition(DOMAIN, DataType.text()), 
	                          new ColumnDefinition(FILE, DataType.blob()),
	                          new ColumnDefinition(LASTUPDATEDTIME,DataType.bigint())),Arrays.asList(SYSTEM_ID,DOMAIN)));
		
		return upgradeSteps;
    }

	@Override
	public void saveKeytabFile(File keytabFile, String domain) throws IOException, CommonDataStoreException {
		
		// A null file still writes the row, leaving FILE empty, so the domain stays listed and
		// getKeytabFiles maps it to null.
		if(null!=keytabFile) {
			ByteBuffer fileByteBuffer = ByteBuffer.wrap(FileUtils.readFileToByteArray(keytabFile));
            // Bind order follows the insert: system id, lowercased domain, bytes, then the current
            // time; a null domain throws NullPointerException here.
            executeBase(saveKeytabFile, ROW_KEY, domain.toLowerCase(), fileByteBuffer,System.currentTimeMillis());
		}
		else {
			executeBase(saveKeytabFile, ROW_KEY, domain.toLowerCase(), keytabFile,System.currentTimeMillis());
		}
	}

	@Override
	public Map<String, byte[]> getKeytabFiles() throws CommonDataStoreException, IOException {
		byte[] data;
		Map<String, byte[]> fileMap = new HashMap<String, byte[]>();
		LOGGER.fine("Started to read keytab files");
		Iterator<Row> rows = executeBase(readKeytabFile, ROW_KEY).iterator();
		while (rows.hasNext()) {
			Row row = rows.next();
			String domain = row.getString(DOMAIN);
			LOGGER.logBuilderFine("Reading the keytab file for domain ", domain);
			
			// Rows saved with a null file have no FILE value and take the else branch.
			if(null != row.getBytes(FILE)) {
				ByteBuffer byteBuffer = row.getBytes(FILE);
	            // Copies the buffer's remaining bytes into a new array sized to them.
	            data = new byte[byteBuffer.remaining()];
	            byteBuffer.get(data);
	            fileMap.put(domain,data);
			}
			else {
				// Keeps the domain as a key with a null value rather than dropping it.
				fileMap.put(domain,null);
			}
		}
		
		return fileMap;
	}

	@Override
	public long getLatestKeytabTimeStamp() throws CommonDataStoreException, IOException {
		LOGGER.fine("Started to read latest timestamp for keytab files");
		List<Long> list = new ArrayList<Long>();
		Long timestamp;
	    Iterator<Row> rows = executeBase(findLatestKeytabTimeStamp, ROW_KEY).iterator();
	    while (rows.hasNext()) {
	        Row row = rows.next();
	        long time = row.getLong(LASTUPDATEDTIME);
	        list.add(time);
	    }
	    // Sorts ascending so the last element is the largest; for times 5, 9 and 7 the result is
	    // 9.
	    Collections.sort(list);
	    if (!list.isEmpty()) {
	        timestamp = list.get(list.size() - 1);
	        LOGGER.logBuilderFine("Latest timestamp of keytab is  ", timestamp);
	        return timestamp;
	    }
		// -1 signals that no keytab rows exist.
		return -1;
	
	}

	@Override
	public void removeKeytabFile(String domain)  throws CommonDataStoreException {
		// Lowercases the domain to match the form saveKeytabFile stored, so mixed-case input still
		// hits the row.
		executeBase(deleteKeytabFile, ROW_KEY, domain.toLowerCase());		
	}
}
