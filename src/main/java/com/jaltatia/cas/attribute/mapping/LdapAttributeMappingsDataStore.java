package com.jaltatia.cas.attribute.mapping;

import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * LDAP Attribute Mappings .
 *
 */
public interface LdapAttributeMappingsDataStore {

	/**
	 * Operation to persist or common user defined attributes.
	 */
	public void setAttributeMappings(List<LdapAttribute> lstAttrs, String dirId) throws CommonDataStoreException;

	/**
	 * Returns all common attribute mapping details.
	 */
	public List<LdapAttribute> getAttributeMappings() throws CommonDataStoreException;

	/**
	 * For the given label in a dir, returns end user attribute name.
	 */
	public String getDirAttributeName(String dirId, String attrLabel) throws CommonDataStoreException;

	/**
	 * get all searchable attribute labels
	 */
	public List<String> getSearchableAttributeLables(String dirId) throws CommonDataStoreException;
	
    /**
     * For the given dirId and the searchable attribute label in a dir, returns end user attribute name
     */
    public String getSearchableDirAttributeName(String dirId, String labelName) throws CommonDataStoreException;

	/**
	 * Operation to persist created/updated attributes.
	 */
	public void updateAttribute(String dirId, List<LdapAttribute> attrList) throws CommonDataStoreException;

	/**
	 * Operation to delete a attribute.
	 */
	public void deleteAttribute(String dirId, List<LdapAttribute> attrList) throws CommonDataStoreException;

	/**
	 * For the given attribute in a dir, returns the attribute details.
	 */
	public LdapAttribute getAttribute(String dir, String attribute) throws CommonDataStoreException;

	/**
	 * Operation to delete all the attributes in a dir.
	 */
	public void deleteAllAttributes(String dirId) throws CommonDataStoreException;

	/**
	 * Returns all default LDAP attribute mapping
	 */
	public Set<String> getDefaultAttrsSet(String dir) throws CommonDataStoreException;

	/**
	 * Retrieve the user attributes mapping for a directory
	 */
	public List<LdapAttribute> getAttributeMappingsForDirectory(String dir) throws CommonDataStoreException;
	
	/**
     * Retreive the Ldap selected user directory.
     */
	public String getSelectedDirectory() throws CommonDataStoreException;

	/**
     * Set the Ldap selected user directory.
     */
	public void setSelectedDirectory(String dirId) throws CommonDataStoreException;
	
	/**
     * Retreive ldap attribute mapping change.
     */
	public Long getAttributeMappingsModifiedTimestamp(String dirId) throws CommonDataStoreException;
	
    /**
     * Unlike every other operation here, this one declares no CommonDataStoreException, so
     * implementations cannot throw that checked exception from it and callers need no handler for
     * it.
     */
    public void clearAttributeMappings();
    
    
    /**
     * Retrieve the user attributes mapping for a directory
     */
    public Map<String, String> getAttributeMapStringsForDir(String dir) throws CommonDataStoreException;

    /**
     * Retrieve the user attributes mapping for a directory
     */
    public Map<String, String[]> getResultAttributesForDir(String dir) throws CommonDataStoreException;

    /**
     * Retrieve the user auth LDAP server id
     */
    public String getAuthDirectoryServerId() throws CommonDataStoreException;

    /**
     * Retrieve the user auth LDAP attribute values for a directory
     */
    public Set<String> getAttrValuesForDir(String dir) throws CommonDataStoreException;
    
    /**
     * Set  LDAP attribute configuration data.
     */
    public void setAttributeMappingsConfig(String serverType) throws CommonDataStoreException;
    
    
}
