package com.jaltatia.cas.drs.dao;

/**
 * Data access for DRS data.
 */
public interface DrsDAO {
}
