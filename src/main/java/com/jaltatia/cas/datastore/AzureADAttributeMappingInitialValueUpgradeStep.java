/*
 * Seeds default directory attribute mappings for the AZURE_AD directory type as a one-time upgrade
 * step. runUpgrade first writes one ldap_attributes row for each position of two parallel arrays,
 * one holding labels and one holding attributes. It prints each of those inserts to the supplied
 * stream before executing it. It then writes a single attribute_mappings_config row holding a
 * comma-separated default attribute list. Because the tables are written in that order, a store
 * failure in the first loop stops before the config row is written, and rows already inserted stay
 * in place.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.common.DirectoryTypesEnum;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.UpgradeException;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.querybuilder.Insert;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

public class AzureADAttributeMappingInitialValueUpgradeStep extends UpgradeStep {
    private final SessionFactory sessionFactory;
    /**
     * Label whose row gets is_searchable false; it is compared ignoring case against each entry of
     * ATTR_LABEL.
     */
    private static final String PICTURE_URL_ATTR = "PictureURL";
    /**
     * Display labels, 41 of them, paired by index with AZURE_AD_DEFAULT. Row i stores
     * ATTR_LABEL[i] as attr_label and AZURE_AD_DEFAULT[i] as attr_value, so both arrays must keep
     * the same length and order.
     */
    private static final String[] ATTR_LABEL = {
            "Alias",
            "ASCIIDisplayname",
            "ASCIIGivenname",
            "ASCIISurname",
            "AliasGivenname",
            "AliasSurname",
            "BusinessPhone",
            "BusinessPhone-1",
            "City",
            "CompanyName",
            "Country",
            "Custom-1",
            "Custom-2",
            "Custom-3",
            "Department",
            "Displayname",
            "EmailAddress",
            "EmailAddress-1",
            "Fax",
            "Fax-1",
            "Givenname",
            "HomePhone",
            "HomePhone-1",
            "IMHandle",
            "IMHandle-1",
            "Location",
            "LyncAddress",
            "ManagerName",
            "MobilePhone",
            "MobilePhone-1",
            "NativeGivenname",
            "NativeSurname",
            "Pager",
            "Pager-1",
            "PictureURL",
            "PostalCode",
            "SMGRLoginname",
            "State",
            "StreetAddress",
            "Surname",
            "WorkRoomNumber"
    };

    /**
     * Directory attribute names written as attr_value, aligned by position with ATTR_LABEL; for
     * example, index 34 pairs PictureURL with thumbnailPhoto. Adding, removing or reordering an
     * entry here without the same change in ATTR_LABEL shifts every later mapping. If this array
     * grew longer than ATTR_LABEL, the loop would index past the end of ATTR_LABEL.
     */
    private static final String[] AZURE_AD_DEFAULT = {
            "cn",                                                   //"Alias",
            "displayName",                                          // "ASCIIDisplayname",
            "givenName",                                            // "ASCIIGivenname"
            "sn",                                                   // "ASCIISurname"
            "",                                                     // "AliasGivenname"
            "",                                                     // "AliasSurname"
            "telephoneNumber",                                      //"BusinessPhone",
            "otherTelephone",                                       //"BusinessPhone-1",
            "l",                                                    //"City"
            "company",                                              //"CompanyName"
            "co",                                                   //"Country"
            "",                                                     //"Custom-1"
            "",                                                     //"Custom-2"
            "",                                                     //"Custom-3"
            "department",                                           //"Department"
            "displayName",                                          //"Displayname",
            "mail",                                                 //"EmailAddress",
            "",                                                     //"EmailAddress-1",
            "facsimileTelephoneNumber",                             //"Fax",
            "OtherfacsimileTelephoneNumber",                        //"Fax-1",
            "givenName",                                            //"Givenname",
            "homePhone",                                            //"HomePhone",
            "otherHomePhone",                                       //"HomePhone-1",
            "",                                                     //"IMHandle",
            "",                                                     //"IMHandle-1",
            "l",                                                    //"Location",
            "msrtcsip-primaryuseraddress",                          //"LyncAddress",
            "manager",                                              //"ManagerName",
            "mobile",                                               //"MobilePhone",
            "otherMobile",                                          //"MobilePhone-1",
            "givenName",                                            //"NativeGivenname",
            "sn",                                                   //"NativeSurname",
            "pager",                                                //"Pager",
            "otherPager",                                           //"Pager-1",
            "thumbnailPhoto",                                       //"PictureURL",
            "postalCode",                                           //PostalCode
            "userPrincipalName",                                    //SMGRLoginname
            "st",                                                   //State
            "officestreetaddress",                                  //StreetAddress
            "sn",                                                   //Surname
            "roomNumber"                                            //WorkRoomNumber
    };

    /**
     * Stored as one string, the value of the DEFAULT_ATTRIBUTES_LIST key for this directory type;
     * it is kept apart from the per-label mappings in AZURE_AD_DEFAULT.
     */
    private static final String DEFAULT_ATTR_LIST_AZURE_AD = "sAMAccountName,telephoneNumber,department,givenName,sn,displayName,postalCode,company,streetAddress,co,st,l,mail,homePhone,mobile,pager,facsimileTelephoneNumber,photo,proxyAddresses,otherMobile,otherHomePhone,otherPager,otherTelephone,roomNumber,cn";

    /**
     * Column order for ldap_attributes inserts; getDefaultLDAPAttributeValues returns its values
     * in exactly this order.
     */
    private static final List<String> DEFAULT_LDAP_ATTRIBUTE_COLUMNS = Arrays.asList(
        "server_id",
        "attr_label",
        "attr_value",
        "is_searchable"
    );

    private static final List<String> DEFAULT_ATTRIBUTE_MAPPINGS_CONFIG_COLUMNS = Arrays.asList(
            "key",
            "dirtype",
            "value"
    );

    /**
     * Matches DEFAULT_ATTRIBUTE_MAPPINGS_CONFIG_COLUMNS by position: the key name, the directory
     * type's string form, then the attribute list.
     */
    private static final List<Object> DEFAULT_ATTRIBUTE_MAPPINGS_CONFIG_VALUE = Arrays.asList(
            "DEFAULT_ATTRIBUTES_LIST",
            DirectoryTypesEnum.AZURE_AD.toString(),
            DEFAULT_ATTR_LIST_AZURE_AD
    );

    public AzureADAttributeMappingInitialValueUpgradeStep(
            final SessionFactory sessionFactory,
            final String startingVersion,
            final String resultingVersion) {
        // The version pair goes to the base step; this class itself keeps only the session factory
        // used to run every insert.
        super(startingVersion, resultingVersion);
        this.sessionFactory = sessionFactory;
    }

    public boolean canBeRolledBack() {
        return true;
    }

    public void runUpgrade(PrintStream printStream) throws UpgradeException {
        try {
            printStream.println("Inserting LDAP Attributes....");
            insertDefaultLdapAttribute(printStream);
            insertDefaultAttributeMappingConfig(printStream);
        } catch (CommonDataStoreException e) {
            // Only the message is carried into the UpgradeException; the original exception is not
            // attached as its cause.
            throw new UpgradeException(e.getMessage());
        }
    }

    private void insertDefaultLdapAttribute(PrintStream printStream) throws CommonDataStoreException {
        // Bounded by AZURE_AD_DEFAULT.length while reading ATTR_LABEL at the same index, so the
        // loop issues one insert per mapping, 41 in total.
        for (int i = 0; i < AZURE_AD_DEFAULT.length; ++i) {
            Insert insert = QueryBuilder.insertInto(
                "CAS_Common_Data",
                "ldap_attributes")
                .values(DEFAULT_LDAP_ATTRIBUTE_COLUMNS, getDefaultLDAPAttributeValues(i));
            // Printing before executing means that if execute throws, the last statement on the
            // stream is the one that failed.
            printStream.println(insert);
            sessionFactory.execute(insert);
        }
    }

    private void insertDefaultAttributeMappingConfig(PrintStream printStream) throws CommonDataStoreException {
        // insert DEFAULT_ATTRIBUTES_LIST in attribute_mappings_config table
        final Insert insert = QueryBuilder.insertInto(
                "CAS_Common_Data",
                "attribute_mappings_config")
                .values(DEFAULT_ATTRIBUTE_MAPPINGS_CONFIG_COLUMNS, DEFAULT_ATTRIBUTE_MAPPINGS_CONFIG_VALUE);
        // Unlike the inserts in the loop above, this statement is executed without being printed
        // to the stream.
        sessionFactory.execute(insert);
    }

    /**
     * Builds one row in DEFAULT_LDAP_ATTRIBUTE_COLUMNS order: the directory type's string form as
     * server_id, the label, its directory attribute and the searchable flag. Worked example:
     * attrIndex 34 gives PictureURL, thumbnailPhoto and false, and attrIndex 0 gives Alias, cn and
     * true.
     */
    private List<Object> getDefaultLDAPAttributeValues(int attrIndex) {
        // every attribute except the picture URL is searchable
        return Arrays.asList(
                DirectoryTypesEnum.AZURE_AD.toString(),
                ATTR_LABEL[attrIndex],
                AZURE_AD_DEFAULT[attrIndex],
                !PICTURE_URL_ATTR.equalsIgnoreCase(ATTR_LABEL[attrIndex])
        );
    }

    public void runRollback(PrintStream log) throws UpgradeException { }
}
