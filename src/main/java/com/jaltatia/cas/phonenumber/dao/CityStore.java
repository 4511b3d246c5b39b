package com.jaltatia.cas.phonenumber.dao;

/**
 * Store of cities.
 */
public interface CityStore {
}
