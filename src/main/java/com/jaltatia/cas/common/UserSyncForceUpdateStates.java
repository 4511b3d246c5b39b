/*
 * Names three stages of a forced user sync: requested, started, done.
 */
package com.jaltatia.cas.common;

public enum UserSyncForceUpdateStates {
    USER_SYNC_REQUESTED,
    USER_SYNC_STARTED,
    USER_SYNC_DONE
}
