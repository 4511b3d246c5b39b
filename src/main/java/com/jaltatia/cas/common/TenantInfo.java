package com.jaltatia.cas.common;

/**
 * This class represents all descriptive information about a tenant.
 */
public class TenantInfo {
	/**
	 * Plain holder with no validation: every field starts null and the setters accept null, so any
	 * getter can return null.
	 */
	private String id;
	private String name;
	private String owner;
	private String domain;
	private String authorizationType;
	private String authorizationLocation;
	/**
	 * The user count and both limits are kept as strings with no parsing or range check here, so
	 * callers convert and validate them.
	 */
	private String numberOfUsers;
	private String contentLimit;
	private String accessLimit;
	private String accessControls;
	private String storageType;
	private String dataStorageType;
	private String mediaStorageType;
	/**
	 * The ports are Integer, so null means unset; unboxing a null result into an int throws
	 * NullPointerException.
	 */
	private Integer databaseRpcPort;
	private Integer databaseNativePort;
	private String databaseHost;
	private String databaseClusterName;

	/**
	 * Set tenant id.
	 * 
	 * @param tenantId
	 *            Tenant id
	 */
	public void setId(String tenantId) {
		id = tenantId;
	}

	/**
	 * Get tenant id.
	 * 
	 * @return tenantId Tenant id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Set tenant name
	 * 
	 * @param tenantName
	 *            Tenant name
	 */
	public void setName(String tenantName) {
		name = tenantName;
	}

	/**
	 * Get tenant name
	 * 
	 * @return tenantName Tenant name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set tenant owner name
	 * 
	 * @param ownerName
	 *            Tenant Owner name
	 */
	public void setOwner(String ownerName) {
		owner = ownerName;
	}

	/**
	 * Get tenant owner name
	 * 
	 * @return tenantOwner Tenant Owner name
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * Set tenant domain name
	 * 
	 * @param domainName
	 *            Tenant domain
	 */
	public void setDomain(String domainName) {
		domain = domainName;
	}

	/**
	 * Get tenant domain name
	 * 
	 * @return Tenant domain
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * Set tenant authorization type
	 * 
	 * @param authType
	 *            Tenant authorization type
	 */
	public void setAuthorizationType(String authType) {
		authorizationType = authType;
	}

	/**
	 * Get tenant authorization type
	 * 
	 * @return authorizationType Tenant authorization type
	 */
	public String getAuthorizationType() {
		return authorizationType;
	}

	public void setAuthorizationLocation(String authLocation) {
		authorizationLocation = authLocation;
	}

	public String getAuthorizationLocation() {
		return authorizationLocation;
	}

	public void setNumberOfUsers(String usersCount) {
		numberOfUsers = usersCount;
	}

	public String getNumberOfUsers() {
		return numberOfUsers;
	}

	public void setContentLimit(String limit) {
		contentLimit = limit;
	}

	public String getContentLimit() {
		return contentLimit;
	}

	public void setAccessLimit(String aLimit) {
		accessLimit = aLimit;
	}

	public String getAccessLimit() {
		return accessLimit;
	}

	public void setAccessControls(String controls) {
		accessControls = controls;
	}

	public String getAccessControls() {
		return accessControls;
	}

	public void setStorageType(String sType) {
		storageType = sType;
	}

	public String getStorageType() {
		return storageType;
	}

	public void setDataStorageType(String dType) {
		dataStorageType = dType;
	}

	public String getDataStorageType() {
		return dataStorageType;
	}

	public void setMediaStorageType(String mType) {
		mediaStorageType = mType;
	}

	public String getMediaStorageType() {
		return mediaStorageType;
	}

	public void setDatabaseRpcPort(Integer dbRpcPort) {
		databaseRpcPort = dbRpcPort;
	}

	public Integer getDatabaseRpcPort() {
		return databaseRpcPort;
	}

	/**
	 * @return the databaseNativePort
	 */
	public Integer getDatabaseNativePort() {
		return databaseNativePort;
	}

	/**
	 * @param databaseNativePort
	 *            the databaseNativePort to set
	 */
	public void setDatabaseNativePort(Integer databaseNativePort) {
		// The parameter shadows the field, so "this." is required; without it the parameter would
		// be assigned to itself and the field left unchanged.
		this.databaseNativePort = databaseNativePort;
	}

	public void setDatabaseHost(String dbHost) {
		databaseHost = dbHost;
	}

	public String getDatabaseHost() {
		return databaseHost;
	}

	public void setDatabaseClusterName(String dbClusterName) {
		this.databaseClusterName = dbClusterName;
	}

	public String getDatabaseClusterName() {
		return databaseClusterName;
	}

}
