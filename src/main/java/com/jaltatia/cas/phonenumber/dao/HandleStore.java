package com.jaltatia.cas.phonenumber.dao;

/**
 * Store of user handles.
 */
public interface HandleStore {
}
