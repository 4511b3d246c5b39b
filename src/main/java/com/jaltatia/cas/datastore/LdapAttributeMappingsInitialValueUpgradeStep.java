/*
 * Seeds the CAS_Common_Data keyspace with default directory attribute mappings as a one-way
 * upgrade step. For each of eight DirectoryTypesEnum types, runUpgrade walks ATTR_LABEL alongside
 * that type's default array. It inserts one ldap_attributes row per label, then calls
 * insertDefaultDirRowInAttrMappingConfig to add one attribute_mappings_config row holding the
 * type's comma-separated attribute list. Every write goes through the injected SessionFactory, and
 * a CommonDataStoreException stops the run as an UpgradeException. Rows already written stay in
 * place, since the step reports it cannot be rolled back and its rollback does nothing.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.common.DirectoryTypesEnum;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The step keeps no state besides the session factory, and its starting and resulting versions are
 * held by UpgradeStep.
 */
public class LdapAttributeMappingsInitialValueUpgradeStep extends UpgradeStep {

    /**
     * Executes every insert, both the per-label rows in runUpgrade and the config rows in the
     * helper.
     */
    private final SessionFactory sessionFactory;

    /**
     * Label whose rows get is_searchable false. It is compared with equalsIgnoreCase, so any
     * letter case matches, and it sits at index 33 of ATTR_LABEL.
     */
    private static final String PICTURE_URL_ATTR = "PictureURL";
    /**
     * Forty labels written to attr_label, where index i pairs with index i of each per-type
     * default array. Each loop runs to its own array's length and reads ATTR_LABEL[i]. A default
     * array longer than this one throws ArrayIndexOutOfBoundsException, and a shorter one leaves
     * the trailing labels without rows for that type.
     */
    private static final String[] ATTR_LABEL = new String[] { "ASCIIDisplayname", "ASCIIGivenname",
            "ASCIISurname", "AliasGivenname", "AliasSurname", "BusinessPhone", "BusinessPhone-1", "City",
            "CompanyName", "Country", "Custom-1", "Custom-2", "Custom-3", "Department", "Displayname",
            "EmailAddress", "EmailAddress-1", "Fax", "Fax-1", "Givenname", "HomePhone", "HomePhone-1", "IMHandle",
            "IMHandle-1", "Location", "LyncAddress", "ManagerName", "MobilePhone", "MobilePhone-1", "NativeGivenname",
            "NativeSurname", "Pager", "Pager-1", "PictureURL", "PostalCode", "SMGRLoginname", "State", "StreetAddress",
            "Surname", "WorkRoomNumber" };
    /**
     * Directory attribute per label by position, used for ACTIVEDIRECTORY_2012. For example, index
     * 7 (City) maps to l and index 33 (PictureURL) maps to thumbnailPhoto. Empty entries are
     * written as they are into attr_value.
     */
    private static final String[] AD_2012_DEFAULT = new String[] { "displayName", "givenName", "sn", "", "",
            "telephoneNumber", "otherTelephone", "l", "company", "co", "", "", "", "department", "displayName",
            "mail", "", "facsimileTelephoneNumber", "OtherfacsimileTelephoneNumber", "givenName", "homePhone",
            "otherHomePhone", "", "", "l", "msrtcsip-primaryuseraddress", "manager", "mobile", "otherMobile",
            "givenName", "sn", "pager", "otherPager", "thumbnailPhoto", "postalCode", "userPrincipalName", "st",
            "officestreetaddress", "sn", "roomNumber" };
    /**
     * Same contents as AD_2012_DEFAULT, kept as a separate array for ACTIVEDIRECTORY_2008, so
     * either can be edited without touching the other.
     */
    private static final String[] AD_2008_DEFAULT = new String[] { "displayName", "givenName", "sn", "", "",
            "telephoneNumber", "otherTelephone", "l", "company", "co", "", "", "", "department", "displayName", "mail",
            "", "facsimileTelephoneNumber", "OtherfacsimileTelephoneNumber", "givenName", "homePhone",
            "otherHomePhone", "", "", "l", "msrtcsip-primaryuseraddress", "manager", "mobile", "otherMobile",
            "givenName", "sn", "pager", "otherPager", "thumbnailPhoto", "postalCode", "userPrincipalName", "st",
            "officestreetaddress", "sn", "roomNumber" };
    /**
     * Used for LDS_2008; its contents match the two arrays above.
     */
    private static final String[] LDS_2008_DEFAULT = new String[] { "displayName", "givenName", "sn", "", "",
            "telephoneNumber", "otherTelephone", "l", "company", "co", "", "", "", "department", "displayName", "mail",
            "", "facsimileTelephoneNumber", "OtherfacsimileTelephoneNumber", "givenName", "homePhone",
            "otherHomePhone", "", "", "l", "msrtcsip-primaryuseraddress", "manager", "mobile", "otherMobile",
            "givenName", "sn", "pager", "otherPager", "thumbnailPhoto", "postalCode", "userPrincipalName", "st",
            "officestreetaddress", "sn", "roomNumber" };
    /**
     * Used for LDS_2012; same contents as LDS_2008_DEFAULT.
     */
    private static final String[] LDS_2012_DEFAULT = new String[] { "displayName", "givenName", "sn", "", "",
            "telephoneNumber", "otherTelephone", "l", "company", "co", "", "", "", "department", "displayName", "mail",
            "", "facsimileTelephoneNumber", "OtherfacsimileTelephoneNumber", "givenName", "homePhone",
            "otherHomePhone", "", "", "l", "msrtcsip-primaryuseraddress", "manager", "mobile", "otherMobile",
            "givenName", "sn", "pager", "otherPager", "thumbnailPhoto", "postalCode", "userPrincipalName", "st",
            "officestreetaddress", "sn", "roomNumber" };
    /**
     * Used for ORACLEDIRECTORYSERVER. Unlike the arrays above, index 16 (EmailAddress-1) maps to
     * proxyAddresses and index 33 maps to photo, while City and Country are empty.
     */
    private static final String[] ORACLE_DIR_SERVER_DEFAULT = new String[] { "displayName", "givenName", "sn", "", "",
            "telephoneNumber", "otherTelephone", "", "company", "", "", "", "", "", "displayName",
            "mail", "proxyAddresses", "facsimileTelephoneNumber", "", "givenName", "homePhone", "otherHomePhone", "",
            "", "l", "msrtcsip-primaryuseraddress", "manager", "mobile", "otherMobile", "givenName", "sn", "pager",
            "otherPager", "photo", "postalCode", "userPrincipalName", "", "StreetAddress", "sn", "roomNumber" };
    /**
     * Used for NOVELL. Here index 7 (City) maps to physicalDeliveryOfficeName and index 9
     * (Country) maps to c.
     */
    private static final String[] NOVELL_DEFAULT = new String[] { "displayName", "givenName", "sn", "", "",
            "telephoneNumber", "otherPhoneNumber", "physicalDeliveryOfficeName", "company", "c", "", "", "",
            "departmentnumber", "displayName", "mail", "", "facsimileTelephoneNumber", "", "givenName", "homePhone",
            "", "", "", "l", "msrtcsip-primaryuseraddress", "manager", "mobile", "", "givenName", "sn", "pager", "",
            "photo", "postalCode", "userPrincipalName", "st", "street", "sn", "roomNumber" };
    /**
     * Used for DOMINO, where both index 0 and index 14 map to sn_givenname.
     */
    private static final String[] DOMINO_DEFAULT = new String[] { "sn_givenname", "givenName", "sn", "", "",
            "telephoneNumber", "otherTelephone", "l", "companyName", "c", "", "", "", "departmentNumber",
            "sn_givenname", "mail", "proxyAddresses", "facsimileTelephoneNumber", "", "givenName", "homePhone",
            "otherHomePhone", "", "", "", "msrtcsip-primaryuseraddress", "manager", "mobile", "otherMobile",
            "givenName", "sn", "pager", "otherPager", "photo", "postalCode", "userPrincipalName", "st",
            "officestreetaddress", "sn", "roomNumber" };
    /**
     * Used for OPENLDAP, the only array whose last entry, for WorkRoomNumber, is empty.
     */
    private static final String[] OPENLDAP_DEFAULT = new String[] { "displayName", "givenName", "sn", "", "",
            "telephoneNumber", "otherPhoneNumber", "physicalDeliveryOfficeName", "company", "c", "", "", "",
            "departmentnumber", "displayName", "mail", "emailAddresses", "facsimileTelephoneNumber", "", "givenName",
            "homePhone", "", "", "", "l", "msrtcsip-primaryuseraddress", "manager", "mobile", "", "givenName", "sn",
            "pager", "", "photo", "postalCode", "userPrincipalName", "st", "street", "sn", "" };

    /**
     * Comma-separated attribute lists, stored whole and unsplit in the value column of
     * attribute_mappings_config under key DEFAULT_ATTRIBUTES_LIST. The four lists for the 2012 and
     * 2008 types are identical.
     */
    private static final String DEFAULT_ATTR_LIST_AD_2012 = "sAMAccountName,telephoneNumber,department,givenName,sn,displayName,postalCode,company,officestreetaddress,co,st,l,mail,homePhone,mobile,pager,facsimileTelephoneNumber,photo,proxyAddresses,otherMobile,otherHomePhone,otherPager,otherTelephone,roomNumber";
    private static final String DEFAULT_ATTR_LIST_AD_2008 = "sAMAccountName,telephoneNumber,department,givenName,sn,displayName,postalCode,company,officestreetaddress,co,st,l,mail,homePhone,mobile,pager,facsimileTelephoneNumber,photo,proxyAddresses,otherMobile,otherHomePhone,otherPager,otherTelephone,roomNumber";
    private static final String DEFAULT_ATTR_LIST_LDS_2008 = "sAMAccountName,telephoneNumber,department,givenName,sn,displayName,postalCode,company,officestreetaddress,co,st,l,mail,homePhone,mobile,pager,facsimileTelephoneNumber,photo,proxyAddresses,otherMobile,otherHomePhone,otherPager,otherTelephone,roomNumber";
    private static final String DEFAULT_ATTR_LIST_LDS_2012 = "sAMAccountName,telephoneNumber,department,givenName,sn,displayName,postalCode,company,officestreetaddress,co,st,l,mail,homePhone,mobile,pager,facsimileTelephoneNumber,photo,proxyAddresses,otherMobile,otherHomePhone,otherPager,otherTelephone,roomNumber";

    /**
     * Lists for the remaining four types, each written once after that type's ldap_attributes
     * rows.
     */
    private static final String DEFAULT_ATTR_LIST_NOVELL = "mail,telephoneNumber,otherPhoneNumber,uid,otherPager,mobile,cubicle,st,departmentnumber,physicalDeliveryOfficeName,sn,street,c,postalCode,company,pager,givenName,facsimileTelephoneNumber,homePhone,l,manager,photo,roomNumber";
    private static final String DEFAULT_ATTR_LIST_DOMINO = "uid,telephoneNumber,givenName,sn,postalCode,companyName,officestreetaddress,c,st,l,mail,homePhone,mobile,pager,facsimileTelephoneNumber,photo,proxyAddresses,otherMobile,otherHomePhone,otherPager,otherTelephone,roomNumber";
    /**
     * Unlike DEFAULT_ATTR_LIST_NOVELL, this list ends at photo and has no roomNumber.
     */
    private static final String DEFAULT_ATTR_LIST_OPENLDAP = "mail,telephoneNumber,otherPhoneNumber,uid,otherPager,mobile,cubicle,st,departmentnumber,physicalDeliveryOfficeName,sn,street,c,postalCode,company,pager,givenName,facsimileTelephoneNumber,homePhone,l,manager,photo";
    private static final String DEFAULT_ATTR_LIST_ORACLE_DIR_SERVER = "mail,proxyAddresses,telephoneNumber,otherPhoneNumber,uid,otherPager,mobile,otherMobile,sn,streetAddress,postalCode,company,pager,givenName,facsimileTelephoneNumber,homePhone,otherHomePhone,l,manager,photo,roomNumber";

    /**
     * Both versions go straight to UpgradeStep. The factory is only used once runUpgrade runs.
     */
    public LdapAttributeMappingsInitialValueUpgradeStep(SessionFactory sessionFactory, String startingVersion,
            String resultingVersion) {
        super(startingVersion, resultingVersion);
        this.sessionFactory = sessionFactory;
    }

    /**
     * Reports false; runRollback below is empty, so nothing this step writes is undone.
     */
    @Override
    public boolean canBeRolledBack() {
        return false;
    }

    /**
     * Runs eight blocks in a fixed order: ACTIVEDIRECTORY_2012, ACTIVEDIRECTORY_2008, LDS_2012,
     * LDS_2008, OPENLDAP, NOVELL, DOMINO, ORACLEDIRECTORYSERVER. Each block issues one insert per
     * default-array entry and then one config row, so a full run writes 8 × 40 = 320
     * ldap_attributes rows and 8 attribute_mappings_config rows. Statements run one at a time with
     * no batch, so a failure part-way leaves all earlier rows in place.
     */
    @Override
    public void runUpgrade(PrintStream printStream) throws UpgradeException {
        printStream.println("Inserting LDAP Attributes....");
        // Column names shared by every ldap_attributes insert. Their order must match the value
        // order each loop builds: type name, label, directory attribute, searchable flag.
        List<String> columns = new ArrayList<String>();
        columns.add("server_id");
        columns.add("attr_label");
        columns.add("attr_value");
        columns.add("is_searchable");

        // Columns for the single config row per type; the values follow the same key, dirtype,
        // value order.
        List<String> attribute_mappings_config_columns = new ArrayList<String>();
        attribute_mappings_config_columns.add("key");
        attribute_mappings_config_columns.add("dirtype");
        attribute_mappings_config_columns.add("value");

        // Reused for all eight config rows, so it is cleared before every use after the first.
        // Without the clear it would carry six or more values against three column names.
        List<Object> attribute_mappings_config_value = new ArrayList<Object>();

        // Runs to the length of AD_2012_DEFAULT and reads ATTR_LABEL at the same index.
        for (int i = 0; i < AD_2012_DEFAULT.length; i++) {
            List<Object> values = new ArrayList<Object>();
            // The row's type name comes from the enum constant's toString.
            values.add(DirectoryTypesEnum.ACTIVEDIRECTORY_2012.toString());
            values.add(ATTR_LABEL[i]);
            values.add(AD_2012_DEFAULT[i]);
            // Worked case: at i = 33 the label PictureURL matches, so that row gets is_searchable
            // false, and every other label gets true.
            if (ATTR_LABEL[i].equalsIgnoreCase(PICTURE_URL_ATTR)) {
                values.add(false);
            } else {
                values.add(true);
            }

            try {
                // Only this first block echoes each statement's query text to printStream before
                // running it. The later blocks print nothing beyond the opening message.
                printStream.println(QueryBuilder
                        .insertInto("CAS_Common_Data", "ldap_attributes")
                        .values(columns.toArray(new String[columns.size()]), values.toArray()));
                // A fresh statement, identical to the printed one, is built for execution.
                sessionFactory.execute(QueryBuilder
                        .insertInto("CAS_Common_Data", "ldap_attributes")
                        .values(columns.toArray(new String[columns.size()]), values.toArray()));
            } catch (CommonDataStoreException e) {
                // Only the message is carried into UpgradeException, which ends the step and keeps
                // the rows inserted so far.
                throw new UpgradeException(e.getMessage());
            }
        }
		//insert a row in attribute_mappings_config for the new dir Active Directory 2012
        attribute_mappings_config_value.add("DEFAULT_ATTRIBUTES_LIST");
        attribute_mappings_config_value.add(DirectoryTypesEnum.ACTIVEDIRECTORY_2012.toString());
        attribute_mappings_config_value.add(DEFAULT_ATTR_LIST_AD_2012);
        // Written only after all 40 label rows for this type have succeeded.
        insertDefaultDirRowInAttrMappingConfig(attribute_mappings_config_columns, attribute_mappings_config_value);


        // Same per-label insert as above, for ACTIVEDIRECTORY_2008, without echoing statements.
        for (int i = 0; i < AD_2008_DEFAULT.length; i++) {
            List<Object> values = new ArrayList<Object>();
            values.add(DirectoryTypesEnum.ACTIVEDIRECTORY_2008.toString());
            values.add(ATTR_LABEL[i]);
            values.add(AD_2008_DEFAULT[i]);
            if (ATTR_LABEL[i].equalsIgnoreCase(PICTURE_URL_ATTR)) {
                values.add(false);
            } else {
                values.add(true);
            }

            try {
                // A failure here leaves every ACTIVEDIRECTORY_2012 row and its config row already
                // written.
                sessionFactory.execute(QueryBuilder
                        .insertInto("CAS_Common_Data", "ldap_attributes")
                        .values(columns.toArray(new String[columns.size()]), values.toArray()));
            } catch (CommonDataStoreException e) {
                throw new UpgradeException(e.getMessage());
            }
        }
		//insert a row in attribute_mappings_config for the new dir Active Directory 2008
		        attribute_mappings_config_value.clear();
        attribute_mappings_config_value.add("DEFAULT_ATTRIBUTES_LIST");
        attribute_mappings_config_value.add(DirectoryTypesEnum.ACTIVEDIRECTORY_2008.toString());
        attribute_mappings_config_value.add(DEFAULT_ATTR_LIST_AD_2008);
        insertDefaultDirRowInAttrMappingConfig(attribute_mappings_config_columns, attribute_mappings_config_value);

        // LDS_2012 is handled before LDS_2008, the reverse of the order in which their arrays are
        // declared.
        for (int i = 0; i < LDS_2012_DEFAULT.length; i++) {
            List<Object> values = new ArrayList<Object>();
            values.add(DirectoryTypesEnum.LDS_2012.toString());
            values.add(ATTR_LABEL[i]);
            values.add(LDS_2012_DEFAULT[i]);
            if (ATTR_LABEL[i].equalsIgnoreCase(PICTURE_URL_ATTR)) {
                values.add(false);
            } else {
                values.add(true);
            }

            try {
                sessionFactory.execute(QueryBuilder
                        .insertInto("CAS_Common_Data", "ldap_attributes")
                        .values(columns.toArray(new String[columns.size()]), values.toArray()));
            } catch (CommonDataStoreException e) {
                throw new UpgradeException(e.getMessage());
            }
        }
		//insert a row in attribute_mappings_config for the new dir LDS_2012
		        attribute_mappings_config_value.clear();
        attribute_mappings_config_value.add("DEFAULT_ATTRIBUTES_LIST");
        attribute_mappings_config_value.add(DirectoryTypesEnum.LDS_2012.toString());
        attribute_mappings_config_value.add(DEFAULT_ATTR_LIST_LDS_2012);
        insertDefaultDirRowInAttrMappingConfig(attribute_mappings_config_columns, attribute_mappings_config_value);

        // LDS_2008 block, with the same length bound and searchable rule as the blocks before it.
        for (int i = 0; i < LDS_2008_DEFAULT.length; i++) {
            List<Object> values = new ArrayList<Object>();
            values.add(DirectoryTypesEnum.LDS_2008.toString());
            values.add(ATTR_LABEL[i]);
            values.add(LDS_2008_DEFAULT[i]);
            if (ATTR_LABEL[i].equalsIgnoreCase(PICTURE_URL_ATTR)) {
                values.add(false);
            } else {
                values.add(true);
            }

            try {
                sessionFactory.execute(QueryBuilder
                        .insertInto("CAS_Common_Data", "ldap_attributes")
                        .values(columns.toArray(new String[columns.size()]), values.toArray()));
            } catch (CommonDataStoreException e) {
                throw new UpgradeException(e.getMessage());
            }
        }
		//insert a row in attribute_mappings_config for the new dir LDS_2008
		        attribute_mappings_config_value.clear();
        attribute_mappings_config_value.add("DEFAULT_ATTRIBUTES_LIST");
        attribute_mappings_config_value.add(DirectoryTypesEnum.LDS_2008.toString());
        attribute_mappings_config_value.add(DEFAULT_ATTR_LIST_LDS_2008);
        insertDefaultDirRowInAttrMappingConfig(attribute_mappings_config_columns, attribute_mappings_config_value);

        // OPENLDAP's last entry is empty, so WorkRoomNumber gets an empty attr_value for this
        // type.
        for (int i = 0; i < OPENLDAP_DEFAULT.length; i++) {
            List<Object> values = new ArrayList<Object>();
            values.add(DirectoryTypesEnum.OPENLDAP.toString());
            values.add(ATTR_LABEL[i]);
            values.add(OPENLDAP_DEFAULT[i]);
            if (ATTR_LABEL[i].equalsIgnoreCase(PICTURE_URL_ATTR)) {
                values.add(false);
            } else {
                values.add(true);
            }

            try {
                sessionFactory.execute(QueryBuilder
                        .insertInto("CAS_Common_Data", "ldap_attributes")
                        .values(columns.toArray(new String[columns.size()]), values.toArray()));
            } catch (CommonDataStoreException e) {
                throw new UpgradeException(e.getMessage());
            }
        }
		//insert a row in attribute_mappings_config for the new dir openldap
		        attribute_mappings_config_value.clear();
        attribute_mappings_config_value.add("DEFAULT_ATTRIBUTES_LIST");
        attribute_mappings_config_value.add(DirectoryTypesEnum.OPENLDAP.toString());
        attribute_mappings_config_value.add(DEFAULT_ATTR_LIST_OPENLDAP);
        insertDefaultDirRowInAttrMappingConfig(attribute_mappings_config_columns, attribute_mappings_config_value);

        // NOVELL block. Several of its entries are empty, and those go in as empty attr_value
        // strings.
        for (int i = 0; i < NOVELL_DEFAULT.length; i++) {
            List<Object> values = new ArrayList<Object>();
            values.add(DirectoryTypesEnum.NOVELL.toString());
            values.add(ATTR_LABEL[i]);
            values.add(NOVELL_DEFAULT[i]);
            if (ATTR_LABEL[i].equalsIgnoreCase(PICTURE_URL_ATTR)) {
                values.add(false);
            } else {
                values.add(true);
            }

            try {
                sessionFactory.execute(QueryBuilder
                        .insertInto("CAS_Common_Data", "ldap_attributes")
                        .values(columns.toArray(new String[columns.size()]), values.toArray()));
            } catch (CommonDataStoreException e) {
                throw new UpgradeException(e.getMessage());
            }
        }
		//insert a row in attribute_mappings_config for the new dir novell
		        attribute_mappings_config_value.clear();
        attribute_mappings_config_value.add("DEFAULT_ATTRIBUTES_LIST");
        attribute_mappings_config_value.add(DirectoryTypesEnum.NOVELL.toString());
        attribute_mappings_config_value.add(DEFAULT_ATTR_LIST_NOVELL);

        insertDefaultDirRowInAttrMappingConfig(attribute_mappings_config_columns, attribute_mappings_config_value);

        // For DOMINO, the Displayname and ASCIIDisplayname rows both carry sn_givenname.
        for (int i = 0; i < DOMINO_DEFAULT.length; i++) {
            List<Object> values = new ArrayList<Object>();
            values.add(DirectoryTypesEnum.DOMINO.toString());
            values.add(ATTR_LABEL[i]);
            values.add(DOMINO_DEFAULT[i]);
            if (ATTR_LABEL[i].equalsIgnoreCase(PICTURE_URL_ATTR)) {
                values.add(false);
            } else {
                values.add(true);
            }

            try {
                sessionFactory.execute(QueryBuilder
                        .insertInto("CAS_Common_Data", "ldap_attributes")
                        .values(columns.toArray(new String[columns.size()]), values.toArray()));
            } catch (CommonDataStoreException e) {
                throw new UpgradeException(e.getMessage());
            }
        }
		//insert a row in attribute_mappings_config for the new dir domino
		        attribute_mappings_config_value.clear();
        attribute_mappings_config_value.add("DEFAULT_ATTRIBUTES_LIST");
        attribute_mappings_config_value.add(DirectoryTypesEnum.DOMINO.toString());
        attribute_mappings_config_value.add(DEFAULT_ATTR_LIST_DOMINO);

        insertDefaultDirRowInAttrMappingConfig(attribute_mappings_config_columns, attribute_mappings_config_value);

    // ORACLEDIRECTORYSERVER is the last type written, using the same per-label pattern as the
    // other blocks.
    for (int i = 0; i < ORACLE_DIR_SERVER_DEFAULT.length; i++) {
        List<Object> values = new ArrayList<Object>();
        values.add(DirectoryTypesEnum.ORACLEDIRECTORYSERVER.toString());
        values.add(ATTR_LABEL[i]);
        values.add(ORACLE_DIR_SERVER_DEFAULT[i]);
        if (ATTR_LABEL[i].equalsIgnoreCase(PICTURE_URL_ATTR)) {
            values.add(false);
        } else {
            values.add(true);
        }

        try {
            sessionFactory.execute(QueryBuilder
                    .insertInto("CAS_Common_Data", "ldap_attributes")
                    .values(columns.toArray(new String[columns.size()]), values.toArray()));
        } catch (CommonDataStoreException e) {
            throw new UpgradeException(e.getMessage());
        }
    }

        // Cleared here too, because the list still holds the DOMINO config row's three values.
        attribute_mappings_config_value.clear();
        attribute_mappings_config_value.add("DEFAULT_ATTRIBUTES_LIST");
        attribute_mappings_config_value.add(DirectoryTypesEnum.ORACLEDIRECTORYSERVER.toString());
        attribute_mappings_config_value.add(DEFAULT_ATTR_LIST_ORACLE_DIR_SERVER);

        // Last write of the step; once it returns, runUpgrade ends with no further output.
        insertDefaultDirRowInAttrMappingConfig(attribute_mappings_config_columns, attribute_mappings_config_value);

    }

    /*
     * attribute_mappings_config table needs to have a default value for all
     * directory types
     */
    private void insertDefaultDirRowInAttrMappingConfig(List<String> attribute_mappings_config_columns,
            List<Object> attribute_mappings_config_value) throws UpgradeException {
        // Builds one INSERT from the parallel column and value lists, which must have the same
        // length and order (three entries each here). A Cassandra INSERT writes over any existing
        // row with the same primary key.
        try {
            sessionFactory.execute(QueryBuilder
                    .insertInto("CAS_Common_Data", "attribute_mappings_config")
                    .values(attribute_mappings_config_columns.toArray(
                            new String[attribute_mappings_config_columns.size()]),
                            attribute_mappings_config_value.toArray()));
        } catch (CommonDataStoreException e) {
            // Wraps the store failure the same way as the per-label inserts, keeping only its
            // message.
            throw new UpgradeException(e.getMessage());
        }
    }

    /**
     * Empty, so nothing written by runUpgrade is removed, matching canBeRolledBack returning
     * false.
     */
    @Override
    public void runRollback(PrintStream printStream) throws UpgradeException {

    }
}
