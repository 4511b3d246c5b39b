package com.jaltatia.cas.oauth.dao;

/**
 * Store of the OAuth configuration of clients.
 */
public interface ClientOAuthConfigDAO {
}
