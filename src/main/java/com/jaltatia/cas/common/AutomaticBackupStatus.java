package com.jaltatia.cas.common;

/**
 *  This enum represents status for automatic backup i.e. whether the last backup operation is success or fail
 */
public enum AutomaticBackupStatus {
	/**
	 * Besides the two outcomes, NONE means no result is recorded.
	 */
	NONE,
	SUCCESS,
	FAILED
}
