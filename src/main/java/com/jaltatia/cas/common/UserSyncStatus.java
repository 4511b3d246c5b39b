package com.jaltatia.cas.common;

/**
 * Status of ldap sync operation
 */
public enum UserSyncStatus {
	/**
	 * ordinal() follows declaration order; add new constants at the end to keep existing ordinals.
	 */
	NOT_STARTED,
	IN_PROGRESS,
	SUCCESSFUL,
	FAILED,
	UNKNOWN,
	STOPPING,
	STOPPED;
}
