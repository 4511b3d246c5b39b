package com.jaltatia.cas.phonenumber.dao;

/**
 * Store of users' personal information.
 */
public interface PersonalInformationStore {
}
