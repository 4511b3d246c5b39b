package com.jaltatia.cas.upgrade.step;

import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the data-center options of a NetworkTopologyStrategy replication from the rows of
 * system.local and system.peers.
 */
public class DataCenter {

    private static final String DATACENTER_COL = "data_center";
    private static final int MAX_REPLICATION_FACTOR = 3;

    /**
     * Returns a bare option list such as {@code 'dc1': '3', 'dc2': '2'}: each data center seen gets
     * the number of its nodes as replication factor, at most 3. The local row may be null.
     */
    public String getReplication(Row localRow, ResultSet peerRows) {
        Map<String, Integer> nodesPerDataCenter = new LinkedHashMap<String, Integer>();
        if (localRow != null) {
            countNode(nodesPerDataCenter, localRow);
        }
        if (peerRows != null) {
            for (Row peer : peerRows) {
                countNode(nodesPerDataCenter, peer);
            }
        }
        StringBuilder replication = new StringBuilder();
        for (Map.Entry<String, Integer> dataCenter : nodesPerDataCenter.entrySet()) {
            if (replication.length() > 0) {
                replication.append(", ");
            }
            replication.append('\'').append(dataCenter.getKey()).append("': '")
                    .append(Math.min(MAX_REPLICATION_FACTOR, dataCenter.getValue())).append('\'');
        }
        return replication.toString();
    }

    private void countNode(Map<String, Integer> nodesPerDataCenter, Row row) {
        String dataCenter = row.getString(DATACENTER_COL);
        if (dataCenter != null) {
            nodesPerDataCenter.merge(dataCenter, 1, Integer::sum);
        }
    }
}
