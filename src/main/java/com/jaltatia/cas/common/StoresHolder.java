/*
 * Hands out one shared instance of each Cassandra-backed data store for the whole process. Each
 * store lives in its own private nested holder class. The JVM initializes that holder's static
 * INSTANCE field the first time the matching getter reads it, so a store is built lazily and only
 * once, without explicit locking. Every store is constructed with the single SessionFactory in
 * CasSessionFactoryInit, so the first store requested also creates that factory and all later
 * stores reuse it. Callers need no setup order, because reading a holder pulls in whatever holders
 * it depends on.
 */
package com.jaltatia.cas.common;

import com.jaltatia.cas.attribute.mapping.LdapAttributeMappingsDataStore;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttributeMappingsDataStoreImpl;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.datastore.ContactsConflictedUsersStatusDAO;
import com.jaltatia.cas.datastore.ExpiredCertificateDaoImpl;
import com.jaltatia.cas.datastore.IViewDataStore;
import com.jaltatia.cas.datastore.KeytabStore;
import com.jaltatia.cas.datastore.KeytabStoreImpl;
import com.jaltatia.cas.datastore.NodetoolRepairMgmtDAOImpl;
import com.jaltatia.cas.datastore.SystemAutoBackupDaoImpl;
import com.jaltatia.cas.datastore.SystemPropertyDAOImpl;
import com.jaltatia.cas.datastore.TlsConfigurationDAOImpl;
import com.jaltatia.cas.directory.picture.store.PictureMetaDataStore;
import com.jaltatia.cas.oauth.dao.ClientOAuthConfigDAO;
import com.jaltatia.cas.oauth.dao.impl.ClientOAuthConfigDAOImpl;
import com.jaltatia.cas.phonenumber.dao.CityStore;
import com.jaltatia.cas.phonenumber.dao.DeletedUserStore;
import com.jaltatia.cas.phonenumber.dao.DepartmentStore;
import com.jaltatia.cas.phonenumber.dao.EmailDnStore;
import com.jaltatia.cas.phonenumber.dao.HandleStore;
import com.jaltatia.cas.phonenumber.dao.PersonalInformationStore;
import com.jaltatia.cas.phonenumber.dao.PhoneNumberStore;
import com.jaltatia.cas.phonenumber.dao.impl.CityStoreImpl;
import com.jaltatia.cas.phonenumber.dao.impl.DeletedUserStoreImpl;
import com.jaltatia.cas.phonenumber.dao.impl.DepartmentStoreImpl;
import com.jaltatia.cas.phonenumber.dao.impl.EmailDnStoreImpl;
import com.jaltatia.cas.phonenumber.dao.impl.HandleStoreImpl;
import com.jaltatia.cas.phonenumber.dao.impl.PersonalInformationStoreImpl;
import com.jaltatia.cas.phonenumber.dao.impl.PhoneNumberStoreImpl;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Final with a private constructor, so it cannot be subclassed or instantiated and is reached only
 * through its static getters.
 */
public final class StoresHolder {

    // ---------------------------------------------------------
    // Cassandra session factory holder class (initialization on demand)
    private static final class CasSessionFactoryInit {
        /**
         * Created when the first store holder initializes, because every other holder reads this
         * field; all stores therefore share one factory built with "CAS_Common_Data". If this
         * constructor throws, the class fails initialization and every store lookup fails with an
         * Error from then on, since the JVM does not retry a failed class initialization.
         */
        private static final SessionFactory INSTANCE = new SessionFactory("CAS_Common_Data");
    }

    // ---------------------------------------------------------
    // Configuration store holder class (initialization on demand)
    private static final class ConfigurationStoreInit {
        /**
         * Built from the shared factory; it is also initialized as a side effect of the first
         * getConfigurationCache call.
         */
        private static final ConfigurationStore INSTANCE = new ConfigurationStore(CasSessionFactoryInit.INSTANCE);
    }

    // ---------------------------------------------------------
    // Configuration cache holder class (initialization on demand)
    private static final class ConfigurationCacheInit {
        /**
         * Reads ConfigurationStoreInit.INSTANCE, so the first cache request initializes the store,
         * and the factory, before the cache; the cache therefore wraps the very object
         * getConfigurationStore returns.
         */
        private static final ConfigurationCache INSTANCE = new ConfigurationCache(ConfigurationStoreInit.INSTANCE);
    }

    // ---------------------------------------------------------
    // LDAP attribute Mappings holder class (initialization on demand)
    private static final class LdapAttrMappingsStoreInit {
        /**
         * Declared as the interface type, so callers see only LdapAttributeMappingsDataStore
         * methods; the implementation class is chosen here alone.
         */
        private static final LdapAttributeMappingsDataStore INSTANCE = new LdapAttributeMappingsDataStoreImpl(CasSessionFactoryInit.INSTANCE);
    }
	
 // ---------------------------------------------------------
    // PictureMetaDataStore holder class (initialization on demand)
    private static final class PictureMetaDataStoreInit {
        /**
         * Unlike most holders, this and IViewDataStoreInit instantiate the declared class directly
         * instead of an interface implementation.
         */
        private static final PictureMetaDataStore INSTANCE = new PictureMetaDataStore(CasSessionFactoryInit.INSTANCE);
    }

	// ---------------------------------------------------------
    // HandleStore holder class (initialization on demand)
    private static final class HandleStoreInit {
        private static final HandleStore INSTANCE = new HandleStoreImpl(CasSessionFactoryInit.INSTANCE);
    }

	// ---------------------------------------------------------
    // EmailDNStore holder class (initialization on demand)
    private static final class EmailDnStoreInit {
        private static final EmailDnStore INSTANCE = new EmailDnStoreImpl(CasSessionFactoryInit.INSTANCE);
    }

	// ---------------------------------------------------------
    // PhoneNumberStore holder class (initialization on demand)
    private static final class PhoneNumberStoreInit {
        private static final PhoneNumberStore INSTANCE = new PhoneNumberStoreImpl(CasSessionFactoryInit.INSTANCE);
    }
    
    // ---------------------------------------------------------
   // PersonalInformationStore holder class (initialization on demand)
    private static final class PersonalInformationStoreInit {
       private static final PersonalInformationStore INSTANCE = new PersonalInformationStoreImpl(CasSessionFactoryInit.INSTANCE);
   }

    // ---------------------------------------------------------
    // IViewDataStore holder class (initialization on demand)
    private static final class IViewDataStoreInit {
        private static final IViewDataStore INSTANCE = new IViewDataStore(CasSessionFactoryInit.INSTANCE);
    }

    // ---------------------------------------------------------
    // DepartmentStore holder class (initialization on demand)
    private static final class DepartmentStoreInit {
        private static final DepartmentStore INSTANCE = new DepartmentStoreImpl(CasSessionFactoryInit.INSTANCE);
    }

    // ---------------------------------------------------------
    // CityStore holder class (initialization on demand)
    private static final class CityStoreInit {
        private static final CityStore INSTANCE = new CityStoreImpl(CasSessionFactoryInit.INSTANCE);
    }
    
    // ---------------------------------------------------------
    // DeletedUserStore holder class (initialization on demand)
    private static final class DeletedUserStoreInit {
        private static final DeletedUserStore INSTANCE = new DeletedUserStoreImpl(CasSessionFactoryInit.INSTANCE);
    }
	
     
    // ---------------------------------------------------------
    // Keytab store holder class (initialization on demand)
    private static final class KeytabStoreInit {
        private static final KeytabStore INSTANCE = new KeytabStoreImpl(CasSessionFactoryInit.INSTANCE);
    }
    
    // ---------------------------------------------------------
    // System auto backup store holder class (initialization on demand)
    private static final class SystemAutoBackupStoreInit {
        /**
         * Typed as the implementation class rather than an interface, so callers of
         * getSystemAutoBackupDaoStore reach every public method of the class; the other DAO
         * holders below follow the same pattern.
         */
        private static final SystemAutoBackupDaoImpl INSTANCE = new SystemAutoBackupDaoImpl(CasSessionFactoryInit.INSTANCE);
    }
    
    // ---------------------------------------------------------
    // System property store holder class (initialization on demand)
    private static final class SystemPropertyStoreInit {
        private static final SystemPropertyDAOImpl INSTANCE = new SystemPropertyDAOImpl(CasSessionFactoryInit.INSTANCE);
    }
    
    // ---------------------------------------------------------
    // Tls configuration store holder class (initialization on demand)
    private static final class TlsConfigurationStoreInit {
        private static final TlsConfigurationDAOImpl INSTANCE = new TlsConfigurationDAOImpl(CasSessionFactoryInit.INSTANCE);
    }
    
  // ---------------------------------------------------------
    // Nodetool repair scheduler store holder class (initialization on demand)
    private static final class NodetoolRepairMgmtStoreInit {
        private static final NodetoolRepairMgmtDAOImpl INSTANCE = new NodetoolRepairMgmtDAOImpl(CasSessionFactoryInit.INSTANCE);
    }
    
   // ---------------------------------------------------------
    // Expired Certificate Details store holder class (initialization on demand)
    private static final class ExpiredCertDetailsStoreInit {
        private static final ExpiredCertificateDaoImpl INSTANCE = new ExpiredCertificateDaoImpl(CasSessionFactoryInit.INSTANCE);
    }
    // ---------------------------------------------------------

    private StoresHolder() {
    }

    /**
     * Each getter only reads its holder's field. The first read runs that holder's static
     * initializer under the JVM's class-initialization lock, so every thread sees a fully built
     * object, and later reads return the same instance.
     */
    public static ConfigurationStore getConfigurationStore() {
        return ConfigurationStoreInit.INSTANCE;
    }


    public static ConfigurationCache getConfigurationCache() {
        return ConfigurationCacheInit.INSTANCE;
    }

	public static LdapAttributeMappingsDataStore getLdapAttrMappingsStore() {
        return LdapAttrMappingsStoreInit.INSTANCE;
    }

    public static PictureMetaDataStore getPictureMetaDataStore() {
        return PictureMetaDataStoreInit.INSTANCE;
    }

    /**
     * The getter names do not always match the holder names; this one returns the HandleStore, and
     * getEmailToDNStore returns the EmailDnStore.
     */
    public static HandleStore getHandleDataStore() {
        return HandleStoreInit.INSTANCE;
    }
    
    public static PhoneNumberStore getPhoneNumberDataStore() {
        return PhoneNumberStoreInit.INSTANCE;
    }

       public static IViewDataStore getIViewDataStore() {
        return IViewDataStoreInit.INSTANCE;
    }
    
	public static DepartmentStore getDepartmentStore() {
        return DepartmentStoreInit.INSTANCE;
    }
	
	public static CityStore getCityStore() {
        return CityStoreInit.INSTANCE;
    }
	
	public static DeletedUserStore getDeletedUserStore() {
        return DeletedUserStoreInit.INSTANCE;
    }

	public static EmailDnStore getEmailToDNStore() {
        return EmailDnStoreInit.INSTANCE;
    }
	
    // ---------------------------------------------------------
    // ClientOAuthConfigDAO holder class (initialization on demand)
    private static final class ClientOAuthConfigDAOInit {
        /**
         * Declared among the getters rather than with the other holders; placement has no effect,
         * since initialization is triggered only by the first read of INSTANCE.
         */
        private static final ClientOAuthConfigDAO INSTANCE = new ClientOAuthConfigDAOImpl(CasSessionFactoryInit.INSTANCE);
    }

    public static ClientOAuthConfigDAO getClientOAuthConfigDAO() {
        return ClientOAuthConfigDAOInit.INSTANCE;
    }
 
   public static PersonalInformationStore getPersonalInformationStore() {
        return PersonalInformationStoreInit.INSTANCE;
    }

    // -----------------------------------------------------------------------------
    // ContactsConflictedUsersStatusDAO holder class (initialization on demand)
    private static final class ContactsConflictedUsersStatusDAOInit {
        /**
         * Same holder pattern, built on the shared factory like every other store.
         */
        private static final ContactsConflictedUsersStatusDAO INSTANCE = new ContactsConflictedUsersStatusDAO(
                CasSessionFactoryInit.INSTANCE);
    }
    
    public static ContactsConflictedUsersStatusDAO getContactsConflictedUsersStatusDAO() {
        return ContactsConflictedUsersStatusDAOInit.INSTANCE;
    }
    // -----------------------------------------------------------------------------	

    public static KeytabStore getKeytabStore() {
      return KeytabStoreInit.INSTANCE;
    }
	
    public static SystemAutoBackupDaoImpl getSystemAutoBackupDaoStore() {
        return SystemAutoBackupStoreInit.INSTANCE;
    }
    
    public static SystemPropertyDAOImpl getSystemPropertyDAO() {
        return SystemPropertyStoreInit.INSTANCE;
	}
    
    public static TlsConfigurationDAOImpl getTlsConfigurationDAO() {    
    	return TlsConfigurationStoreInit.INSTANCE;
    }

    public static NodetoolRepairMgmtDAOImpl getNodetoolRepairMgmtDAO() {    
        return NodetoolRepairMgmtStoreInit.INSTANCE;
    }

    /**
     * A store whose getter is never called is never constructed, so none of its constructor's work
     * runs in that process.
     */
    public static ExpiredCertificateDaoImpl getExpiredCertificateDao() {
    	return ExpiredCertDetailsStoreInit.INSTANCE;
    }
    
}
