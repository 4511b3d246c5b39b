package com.jaltatia.cas.datastore;

import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.DirectoryTypesEnum;
import com.jaltatia.cas.directory.AdditionalAuthParams;
import com.jaltatia.cas.directory.AdditionalBaseContextConfig;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.exception.SecurityServiceException;
import com.jaltatia.cas.security.impl.SecurityServiceAdapter;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.JsonObjectConverter;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class ConfigurationStore extends AbstractCassandraDataStoreBase implements ConfigurationProvider, LdapConfigurationProvider
{

	private static final Logger LOGGER = LoggerManager
			.getLogger(ConfigurationStore.class.getName());
	private final LdapAttributeMappingsDataStore ldapAttrMappingStore;

	private final SecurityServiceAdapter securityServiceAdapter;


	public void saveServerConfigParams(
			ServerConfigParams serverConfigParams) throws CommonDataStoreException {
		List<String>	cols	= new ArrayList<>();
		List<Object>	vals	= new ArrayList<>();
		addToList(cols, vals, "server_id", serverConfigParams.getServerId());
		addToList(cols, vals, "server_fqdn", serverConfigParams.getFqdn());
		addToList(cols, vals, "server_type", serverConfigParams.getServerType());
		addToList(cols, vals, "server_url", serverConfigParams.getLdapUrl());
		addToList(cols, vals, "server_bindDn", serverConfigParams.getBindDN());

		String bindCredentials;
		try {
			bindCredentials = securityServiceAdapter.kruptos(serverConfigParams.getBindCredential());
			addToList(cols, vals, "server_bindCrdntls", bindCredentials);
		} catch (SecurityServiceException e) {
			LOGGER.logBuilderError("Failed to encrypt server configuration credentials, setting it to original");
			addToList(cols, vals, "server_bindCrdntls", serverConfigParams.getBindCredential());
		}

		addToList(cols, vals, "server_baseCtx", serverConfigParams.getBaseCtxDN());

		addToList(cols, vals, "server_isSecure", serverConfigParams.isSecure());
		addToList(cols, vals, "server_provenance", serverConfigParams.getProvenance());

		addToList(cols, vals, "isAuthDir", serverConfigParams.isAuthDirectory());
		addToList(cols, vals, "isContactSearchDir", serverConfigParams.isContactSearchDirectory());
		addToList(cols, vals, "isdnsenabled", serverConfigParams.isDNSEnabled());

		addToList(cols, vals, "server_uidAttrID", serverConfigParams.getUidAttrID());
		addToList(cols, vals, "activeUsersFilter", serverConfigParams.getOnlyActiveUsersFilter());
		addToList(cols, vals, "lastUpdatedTimeAttr", serverConfigParams.getLastUpdatedTimeAttr());

		addToList(cols, vals, "iwaSupport", serverConfigParams.isIWASupport());

		addToList(cols, vals, "additionalfilter", serverConfigParams.getAdditionalFilter());
		addToList(cols, vals, "authentication_domain", serverConfigParams.getDomain());

		try {
			String additionalAuthParams = serverConfigParams.getAdditionalAuthParams() == null ? null : JsonObjectConverter.toJson(serverConfigParams.getAdditionalAuthParams(), false);
			addToList(cols, vals, "authLDAP_parameters", additionalAuthParams);
		} catch (IOException e) {
			LOGGER.logException(e, "Unable to convert additional auth params to JSON");
			addToList(cols, vals, "authLDAP_parameters", null);
		}

		executeBase(QueryBuilder.insertInto("CAS_Common_Data",
				"server_configuration").values(cols
				.toArray(new String[cols.size()]),
				vals.toArray()));
	}

	

	public void updateProvenancePriority(String serverId, int provenance) throws CommonDataStoreException
	{
		executeBase(QueryBuilder.update("CAS_Common_Data", "server_configuration")
					.with(QueryBuilder.set("server_provenance", provenance)).
					where(QueryBuilder.eq("server_id", serverId)));
	}

	public List<ServerConfigParams> getAuthServerConfiguration() throws CommonDataStoreException {
		return getServerConfiguration(true);
	}

	public List<ServerConfigParams> getCommonServerConfiguration() throws CommonDataStoreException {
		return getServerConfiguration();
	}

	private List<ServerConfigParams> getServerConfiguration(boolean isAuthDir) throws CommonDataStoreException {

		List<ServerConfigParams> serverConfigParams = new ArrayList<>();
		Iterator<Row> rows = executeBase(QueryBuilder.select().from(
				"CAS_Common_Data",
				"server_configuration").where(QueryBuilder
				.eq("isAuthDir",
						isAuthDir))).iterator();
		
		while (rows.hasNext()) {
			ServerConfigParams param = getServerConfigParamFromRow(rows.next());
			if (null != param) {
				serverConfigParams.add(param);
			} else {
				LOGGER.logBuilderFiner("No server config found with isAuthDir as ", isAuthDir);
			}
		}
		return serverConfigParams;
	}

	public List<ServerConfigParams> getContactSearchServerConfigurations(boolean isContactSearchDir)
			throws CommonDataStoreException {

		List<ServerConfigParams> serverConfigParams = new ArrayList<>();
		Iterator<Row> rows = executeBase(QueryBuilder.select().from(
				"CAS_Common_Data",
				"server_configuration").where(QueryBuilder
				.eq("isContactSearchDir",isContactSearchDir))).iterator();

		while (rows.hasNext()) {
			ServerConfigParams param = getServerConfigParamFromRow(rows.next());
			if (null != param) {
				serverConfigParams.add(param);
			} else {
				LOGGER.logBuilderFiner("No server config found with isContactSearchDir as ", isContactSearchDir);
			}
		}
		return serverConfigParams;
	}

	public List<AdditionalBaseContextConfig> getContactSearchAdditionalBaseCtxDns(String parentServerId) throws CommonDataStoreException
	{
		Iterator<Row> rows = executeBase(QueryBuilder.select().from(
				"CAS_Common_Data",
				"ldap_additional_domains").where(QueryBuilder
				.eq("parent_server_id", parentServerId))).iterator();
		List<AdditionalBaseContextConfig> additionalBaseContextList = new ArrayList<AdditionalBaseContextConfig>();

		while(rows.hasNext())
		{
			Row row = rows.next();
			if(row != null)
			{

				if(getBooleanColumnValue(row, "use_for_contact_search"))
				{
					AdditionalBaseContextConfig config = new AdditionalBaseContextConfig(
							getStringColumnValue(row, "server_id"));

					config.setBaseContextDns(getStringColumnValue(row, "server_baseCtx"));
					config.setParentDirId(getStringColumnValue(row, "parent_server_id"));
					config.setProvenance(getIntegerColumnValue(row, "server_provenance"));
					config.setAuth(getBooleanColumnValue(row, "use_for_authentication"));
					config.setDomain(getStringColumnValue(row, "authentication_domain"));
					config.setContactSearch(getBooleanColumnValue(row, "use_for_contact_search"));

					additionalBaseContextList.add(config);
				}
			}

		}
		
		LOGGER.logBuilderFinest("DB query done, returning contact search additional base context DN configuration: ",additionalBaseContextList );
		return additionalBaseContextList;
	}

	public List<ServerConfigParams> getAllContactSearchServerConfigWithChildBaseCtxDns() throws CommonDataStoreException {
		List<ServerConfigParams> serverConfigParams =getContactSearchServerConfigurations(true);

		Collections.sort(serverConfigParams);
		int parentProvenance = -1;
		List<ServerConfigParams> finalListOfServerConfig= new ArrayList<>();
		LOGGER.logBuilderFine("Existing contact search server config params ",serverConfigParams);

		for(ServerConfigParams serverConfig : serverConfigParams)
		{
			String serverId= serverConfig.getServerId();
			int provenance = serverConfig.getProvenance();
			if(parentProvenance == -1)
			{
				parentProvenance = provenance;  
			}
			else
			{
				/*Here if new child parent is added, for reassigning provenance */
				/* order to the newly added parent and child*/
				if(parentProvenance > provenance)
				{
					parentProvenance++;
					serverConfig.setProvenance(parentProvenance);
				}
			}

			List<AdditionalBaseContextConfig> additionalBaseContextConfigList= getContactSearchAdditionalBaseCtxDns(serverId);

			for(AdditionalBaseContextConfig config: additionalBaseContextConfigList)
			{
				ServerConfigParams childConfig= new ServerConfigParams(config.getServerIdForAdditionalDn(), serverConfig);
				int provenanceOrder = config.getProvenance() + parentProvenance;
				childConfig.setProvenance(provenanceOrder);
				childConfig.setParentServerId(serverId);
				childConfig.setBaseCtxDN(config.getBaseContextDns());
				childConfig.setAuthDirectory(config.isAuth());
				childConfig.setContactSearchDirectory(config.isContactSearch());
				LOGGER.logBuilderFine("provenance added for the child base context ",childConfig);
				finalListOfServerConfig.add(childConfig);

				parentProvenance = provenanceOrder;
			}
		}
		serverConfigParams.addAll(finalListOfServerConfig);
		LOGGER.logBuilderFine("Returning server config  ",serverConfigParams);
		return serverConfigParams;
	}

	
	private List<ServerConfigParams> getServerConfiguration() throws CommonDataStoreException {
		List<ServerConfigParams> serverConfigParams = new ArrayList<>();
		Iterator<Row> rows = executeBase(QueryBuilder.select().from("CAS_Common_Data", "server_configuration")).iterator();

		while (rows.hasNext()) {
			ServerConfigParams param = getServerConfigParamFromRow(rows.next());
			if (null != param) {
				serverConfigParams.add(param);
			} 
		}

		// Prefer the server configuration whose URL matches the stored LDAP configuration.
		rows = executeBase(
				QueryBuilder.select("ldapUrl")
				.from("CAS_Common_Data",
						"ldap_configuration")).iterator();

		while(rows.hasNext())
		{
			Row row = rows.next();
			String ldapUrl = row.getString("ldapUrl");
			if(null != ldapUrl)
			{
				List<ServerConfigParams> serverConfigParams_matching = new ArrayList<>();
				for (ServerConfigParams param : serverConfigParams) 
				{
					if(ldapUrl.equalsIgnoreCase(param.getLdapUrl()))
						serverConfigParams_matching.add(param);
					if(serverConfigParams_matching.size() > 0)
						return serverConfigParams_matching;
				}
			}
		}
		return serverConfigParams;
	}

	public List<ServerConfigParams> getSearchServerConfigurations() throws CommonDataStoreException {
		return getServerConfiguration(false);
	}

	public ServerConfigParams getSearchServerConfigurationsWithKey(String dirId) throws CommonDataStoreException {
		return getServerConfigurationWithKey(dirId,false);
	}


	private ServerConfigParams getServerConfigurationWithKey(String dirId, boolean isAuthDir) throws CommonDataStoreException {
	
		ServerConfigParams param = null;
        if(!(CommonUtils.isStringNullOrEmpty(dirId)))
        {
			Row row = executeBase( QueryBuilder.select().from("CAS_Common_Data",
					"server_configuration")
					.where(QueryBuilder.eq("isAuthDir",isAuthDir))
					.and(QueryBuilder.eq("server_id", dirId))).one();
            if (row != null)
            {
                param = getServerConfigParamFromRow(row);
            } 
            else 
            {
            	LOGGER.fine("No server config found hence returning param is null for dirId - " + dirId);
            }
        }
        else
        {
        	LOGGER.fine("dirId is null or empty. No need to search the datastore for configuration but just return null");
        }
        return param;
	}

	public ServerConfigParams getServerConfigurationWithKey(String dirId) throws CommonDataStoreException {
		ServerConfigParams param = null;
		Row row = executeBase( QueryBuilder.select().from("CAS_Common_Data", "server_configuration")
				.where(QueryBuilder.eq("server_id", dirId))).one();
		if (row != null) {
			param = getServerConfigParamFromRow(row);
		} else {
			LOGGER.fine("No server config found hence returning param is null for dirId - " + dirId);
		}
		return param;
	}

	public List<ServerConfigParams> getAllServerConfigurations() throws CommonDataStoreException {

		List<ServerConfigParams> serverConfigParams = new ArrayList<>();
		Iterator<Row> rows = executeBase(QueryBuilder.select().from("CAS_Common_Data", "server_configuration")).iterator();
		while (rows.hasNext()) {
			ServerConfigParams param = getServerConfigParamFromRow(rows.next());
			if (null != param) {
				serverConfigParams.add(param);
			} else {
				LOGGER.fine("No server config found hence returning param is null..");
			}
		}

		LOGGER.logBuilderFinest("serverConfigParam returned: ",serverConfigParams );
		return serverConfigParams;
	}



	/**
	 *  Gets the attribute mappings for the specified Directory Id along with the UID attribute and last updated time attribute.
	 * 
	 * @param serverId The Directory Id.
	 * @return The list of mapped LDAP attributes for the directory.
	 * 
	 */
	public List<LdapAttribute> getAttributeMappingsForDirectory(String serverId) throws CommonDataStoreException {

		List<LdapAttribute> ldapAttributeList = ldapAttrMappingStore.getAttributeMappingsForDirectory(serverId);
		ServerConfigParams serverConfigParam = getServerConfigurationWithKey(serverId);
		if (serverConfigParam != null)
		{
			LdapAttribute ldapAttribute = new LdapAttribute("UIDAttribute",serverConfigParam.getUidAttrID(), true, serverId);
			LdapAttribute lastUpdatedAttr = new LdapAttribute("LastUpdatedTime",serverConfigParam.getLastUpdatedTimeAttr(), true, serverId);
			ldapAttributeList.add(ldapAttribute);
			ldapAttributeList.add(lastUpdatedAttr);
			if(isDirectoryTypeIsActiveDir(serverConfigParam))
			{

				LdapAttribute ldapAttribute_userEnabled = new LdapAttribute("msRTCSIP-UserEnabled","msRTCSIP-UserEnabled",true,serverId);
				ldapAttributeList.add(ldapAttribute_userEnabled);
			}
        } 
        else
        	LOGGER.logBuilderFine("No directory server for ID ", serverId);
        return ldapAttributeList;

	}


	/**
	 * checks whether directory type is active directory or not
	 * @param serverConfigParam: ServerConfigParams object
	 * @return boolean representing whether directory type is active directory(true) or not(false)
	 */

	private boolean isDirectoryTypeIsActiveDir(ServerConfigParams serverConfigParam)
	{
		boolean isActiveDir = false;

		String dirType = serverConfigParam.getServerType();
		if (dirType != null) {
			isActiveDir = DirectoryTypesEnum.isActiveDirectoryType(dirType);
		}

		return isActiveDir;

	}

	/**
	 *  Gets the attribute mappings for the specified Directory Id along with the UID attribute and last updated time attribute.
	 *  @param serverId The Directory Id.
	 *  @return A Map with key as the common attribute name (Such as cn, sn etc.) and value as the LDAP attribute name.
	 *
	 */
	public Map<String, String> getAttributeMapStringsForDir(String serverId) throws CommonDataStoreException
	{
		Map<String, String> attributesMap = ldapAttrMappingStore.getAttributeMapStringsForDir(serverId);
		LOGGER.logBuilderFine("Querying for server ID ", serverId);
		ServerConfigParams serverConfigParam = getServerConfigurationWithKey(serverId);
        if (serverConfigParam != null) 
        {
        	String getUidAttrId = serverConfigParam.getUidAttrID();
            attributesMap.put("UIDAttribute", getUidAttrId);
            LOGGER.logBuilderFine("Adding the UID attribute", getUidAttrId, " for server id ",serverId);
            attributesMap.put("LastUpdatedTime", serverConfigParam.getLastUpdatedTimeAttr());
            LOGGER.logBuilderFine("Adding the last updated time",serverConfigParam.getLastUpdatedTimeAttr()," for server id ",serverId);
        } 
        else
        	LOGGER.logBuilderFine("No directory server for ID ", serverId);
        return attributesMap;
	}

	/**
	 *  Gets the attribute mappings for the specified Directory Id along with the UID attribute and last updated time attribute.
	 *  @param serverId: The Directory Id.
	 *  @return : A Map with key as the dir id and values array includes mapped attribute names(with a few additional ones)
	 *
	 */
	public Map<String,String[]> getResultAttributesForDir(String serverId) throws CommonDataStoreException
	{
		Map<String,String[]> attributesMap = ldapAttrMappingStore.getResultAttributesForDir(serverId);
		ServerConfigParams serverConfigParam = getServerConfigurationWithKey(serverId);
		if (serverConfigParam != null)
		{
			LdapAttribute ldapAttribute = new LdapAttribute("UIDAttribute",serverConfigParam.getUidAttrID(), true, serverId);
			LOGGER.logBuilderFine("Adding the UID attribute", serverConfigParam.getUidAttrID(), " for server id ",serverId);
			LdapAttribute lastUpdatedAttr = new LdapAttribute("LastUpdatedTime",serverConfigParam.getLastUpdatedTimeAttr(), true, serverId);
			LOGGER.logBuilderFine("Adding the last updated time attribute",serverConfigParam.getLastUpdatedTimeAttr(), " for server id ",serverId);

			String[] array = attributesMap.get(serverId);
			String[] mergedArray = (String[])ArrayUtils.addAll(array,new String[] { ldapAttribute.getAttrValue(), lastUpdatedAttr.getAttrValue() } );
			attributesMap.put(serverId, mergedArray);
		} else {
			LOGGER.logBuilderFine("No directory server for ID ", serverId);
		}
		return attributesMap;
	}


	private ServerConfigParams getServerConfigParamFromRow(Row row) {
		ServerConfigParams configParams = null;
		if (row != null) {


			configParams = new ServerConfigParams(
					getStringColumnValue(row, "server_id"));
			configParams.setFqdn(getStringColumnValue(row, "server_fqdn"));

			configParams.setLdapUrl(getStringColumnValue(row, "server_url"));
			configParams.setServerType(getStringColumnValue(row, "server_type"));
			configParams.setBindDN(getStringColumnValue(row, "server_bindDn"));

			// Derive the port from a URL of the form scheme://host:port
			String ldapUrl = getStringColumnValue(row, "server_url");
			String port = "";
			String fqdn = "";
			if(!CommonUtils.isStringNullOrEmpty(ldapUrl))
			{
				String tempUrl = ldapUrl.substring(ldapUrl.indexOf("//") + "//".length());

				String [] urlParts = tempUrl.split(":");
				if(urlParts.length == 2)
				{
					fqdn = urlParts[0];
					port= urlParts[1];
				}

			}
			configParams.setServerPort(port);
			String bindCredentials;
			try {
				bindCredentials = securityServiceAdapter.apoKruptos(getStringColumnValue(row, "server_bindCrdntls"));
				configParams.setBindCredential(bindCredentials);
			} catch (SecurityServiceException e) {
				LOGGER.logBuilderError("Decryption failed for server bind credentials, setting it to original");
				configParams.setBindCredential(getStringColumnValue(row, "server_bindCrdntls"));
			}

			configParams.setBaseCtxDN(getStringColumnValue(row, "server_baseCtx"));
			configParams.setSecure(getBooleanColumnValue(row, "server_isSecure"));
			configParams.setProvenance(getIntegerColumnValue(row, "server_provenance"));

			configParams.setAuthDirectory(getBooleanColumnValue(row, "isAuthDir"));
			configParams.setContactSearchDirectory(getBooleanColumnValue(row, "isContactSearchDir"));

			configParams.setUidAttrID(getStringColumnValue(row, "server_uidAttrID"));
			configParams.setActiveUsersFilter(getStringColumnValue(row, "activeUsersFilter"));
			configParams.setLastUpdatedTimeAttr(getStringColumnValue(row, "lastUpdatedTimeAttr"));
			configParams.setIWASupport(getBooleanColumnValue(row, "iwaSupport"));
			configParams.setLdapCertificate(getStringColumnValue(row, "ldapCertificate"));

			configParams.setAdditionalFilter(getStringColumnValue(row, "additionalfilter"));
			configParams.setDomain(getStringColumnValue(row, "authentication_domain"));
			configParams.setDNSEnabled(getBooleanColumnValue(row, "isdnsenabled"));

			try {
				String additionaAuthColumn = getStringColumnValue(row, "authLDAP_parameters");
				configParams.setAdditionalAuthParams(CommonUtils.isStringNullOrEmpty(additionaAuthColumn)? null : (AdditionalAuthParams) JsonObjectConverter.fromJson(additionaAuthColumn, AdditionalAuthParams.class));
			} catch (IOException e) {
				LOGGER.logException(e, "Additional authentication parameters could not be converted from JSON");
				configParams.setAdditionalAuthParams(null);
			}
		} else {
			LOGGER.fine("Row is null - No Server Configuration found");
		}
		return configParams;


	}


	public void setDrsPollDuration(long pollDuration) throws CommonDataStoreException {
		insertSystemConfigRow(
				"drsPollDuration",
				pollDuration);

	}

	public long getDrsPollDuration() throws CommonDataStoreException {
		long pollDuration = 1800L;
		pollDuration = getLongColumn(
				"drsPollDuration",
				pollDuration);

		return pollDuration;
	}

	public void setSystemManagerUserName(String userName)
			throws CommonDataStoreException {
		insertSystemConfigRow(
				"systemManagerUserNameUpm",
				userName);

	}

	public String getSystemManagerUserName() throws CommonDataStoreException {
		return getStringColumn(
				"systemManagerUserNameUpm",
				null);
	}

	public void setMicrosoftExchangeServer(String exchangeServer)
			throws CommonDataStoreException {
		insertSystemConfigRow(
				"microsoftExchangeServerName",
				exchangeServer);

	}

	public String getMicrosoftExchangeServer() throws CommonDataStoreException {
		return getStringColumn(
				"microsoftExchangeServerName",
				null);
	}

	public void setExchangeUserName(String userName)
			throws CommonDataStoreException {
		insertSystemConfigRow(
				"exchangeUserName",
				userName);

	}

	

}
