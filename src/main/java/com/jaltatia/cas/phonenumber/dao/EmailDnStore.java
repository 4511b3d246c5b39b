package com.jaltatia.cas.phonenumber.dao;

/**
 * Store mapping e-mail addresses to directory DNs.
 */
public interface EmailDnStore {
}
