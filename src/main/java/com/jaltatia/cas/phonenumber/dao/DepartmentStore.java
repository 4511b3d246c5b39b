package com.jaltatia.cas.phonenumber.dao;

/**
 * Store of departments.
 */
public interface DepartmentStore {
}
