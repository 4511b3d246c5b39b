package com.jaltatia.cas.phonenumber.dao;

/**
 * Store of user phone numbers.
 */
public interface PhoneNumberStore {
}
