package com.jaltatia.cas.datastore;

/**
 * Repair status of a node in the nodetool_repair_mgmt table.
 *
 */
public enum NodetoolRepairMgmtStatus {

    /**
     * Repair was not completed for that node yet (active)
     */
    NOT_COMPLETED,
    /**
     * Repair was completed
     */
    COMPLETED,
    /** Repair of a node failed */
    FAILED,

}
