package com.jaltatia.cas.phonenumber.dao;

/**
 * Store of deleted users.
 */
public interface DeletedUserStore {
}
