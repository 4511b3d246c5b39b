/*
 * Seeds the common data store with the default Active Directory 2019 attribute mappings during a
 * database upgrade. runUpgrade walks two parallel arrays, label and directory attribute, and
 * writes one ldap_attributes row per index, all tagged with the ACTIVEDIRECTORY_2019 directory
 * type. It then writes a single attribute_mappings_config row holding the comma-separated default
 * attribute list for that type. The only shared state is the session factory given at
 * construction, through which each insert is executed in turn.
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
import java.util.ArrayList;
import java.util.List;

/**
 * An upgrade step that populates ldap_attributes table with initial AD 2019 attributes mappings.
 */
public class AD2019AttributeMappingInitialValueUpgradeStep extends UpgradeStep {
    /**
     * Runs every insert; supplied once by the constructor and, being final, never replaced.
     */
    private final SessionFactory sessionFactory;

    /**
     * Label whose row is stored as not searchable; it is also one entry of ATTR_LABEL, so the
     * comparison in runUpgrade finds it.
     */
    private static final String PICTURE_URL_ATTR = "PictureURL";


    /**
     * Mapping labels, paired by index with AD_2019_DEFAULT; both arrays hold 41 entries and must
     * keep the same length and order, because runUpgrade reads ATTR_LABEL at every index of the
     * other array, so a shorter label array throws ArrayIndexOutOfBoundsException and extra labels
     * are ignored.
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
            PICTURE_URL_ATTR,
            "PostalCode",
            "SMGRLoginname",
            "State",
            "StreetAddress",
            "Surname",
            "WorkRoomNumber",
    };

    /**
     * Directory attribute for the label at the same index; for example, index 6 pairs
     * BusinessPhone with telephoneNumber and index 34 pairs PictureURL with thumbnailPhoto. Empty
     * entries still get a row.
     */
    private static final String[] AD_2019_DEFAULT = {
            "cn",
            "displayName",
            "givenName",
            "sn",
            "",
            "",
            "telephoneNumber",
            "otherTelephone",
            "l",
            "company",
            "co",
            "",
            "",
            "",
            "department",
            "displayName",
            "mail",
            "",
            "facsimileTelephoneNumber",
            "OtherfacsimileTelephoneNumber",
            "givenName",
            "homePhone",
            "otherHomePhone",
            "",
            "",
            "l",
            "msrtcsip-primaryuseraddress",
            "manager",
            "mobile",
            "otherMobile",
            "givenName",
            "sn",
            "pager",
            "otherPager",
            "thumbnailPhoto",
            "postalCode",
            "userPrincipalName",
            "st",
            "officestreetaddress",
            "sn",
            "roomNumber"
    };

    /**
     * Stored as one value in attribute_mappings_config: 25 attribute names joined by commas, with
     * no spaces and no trailing comma.
     */
    private static final String DEFAULT_ATTR_LIST_AD_2019 =
            "sAMAccountName,"
                    +"telephoneNumber,"
                    +"department,"
                    +"givenName,"
                    +"sn,"
                    +"displayName,"
                    +"postalCode,"
                    +"company,"
                    +"streetAddress,"
                    +"co,"
                    +"st,"
                    +"l,"
                    +"mail,"
                    +"homePhone,"
                    +"mobile,"
                    +"pager,"
                    +"facsimileTelephoneNumber,"
                    +"photo,"
                    +"proxyAddresses,"
                    +"otherMobile,"
                    +"otherHomePhone,"
                    +"otherPager,"
                    +"otherTelephone,"
                    +"roomNumber,"
                    +"cn";

    /**
     * @param sessionFactory      session factory, not {@code null}
     * @param startingDbVersion   Starting version, not {@code null}
     * @param resultingDbVersion  Resulting version, not {@code null}
     */
    public AD2019AttributeMappingInitialValueUpgradeStep(SessionFactory sessionFactory, String startingDbVersion, String resultingDbVersion) {
        super(startingDbVersion, resultingDbVersion);
        this.sessionFactory = sessionFactory;
    }

    // Check whether rollback run is supported or not.
    @Override
    public boolean canBeRolledBack(){
        return true;
    }

    /**
     * Push Default LDAP attribute mappings into Cassandra
     *
     * @param printer Stream to print to, not {@code null}
     * @throws UpgradeException
     */
    @Override
    public void runUpgrade(PrintStream printer) throws UpgradeException {
        try {
            printer.println("Inserting LDAP Attributes....");

            // Column order must match the order in which the loop adds values, because the insert
            // pairs names and values by position.
            List<String> columns = new ArrayList<String>();
            columns.add("server_id");
            columns.add("attr_label");
            columns.add("attr_value");
            columns.add("is_searchable");

            List<String> attribute_mappings_config_columns = new ArrayList<String>();
            attribute_mappings_config_columns.add("key");
            attribute_mappings_config_columns.add("dirtype");
            attribute_mappings_config_columns.add("value");

            List<Object> attribute_mappings_config_value = new ArrayList<Object>();

            for (int i=0; i < AD_2019_DEFAULT.length; i++) {
                List<Object> values = new ArrayList<Object>();
                // server_id holds the directory type's string form, so every row written in this
                // loop shares the same server_id.
                values.add(DirectoryTypesEnum.ACTIVEDIRECTORY_2019.toString());
                values.add(ATTR_LABEL[i]);
                values.add(AD_2019_DEFAULT[i]);
                // True for every label except PictureURL (compared ignoring case), so only the
                // picture mapping is stored as not searchable.
                values.add(!PICTURE_URL_ATTR.equalsIgnoreCase(ATTR_LABEL[i]));

                final Insert query = QueryBuilder.insertInto("CAS_Common_Data", "ldap_attributes").values(columns,values);
                // Prints each built statement before it runs, so the output shows which row was
                // being written if execution fails.
                printer.println(query);
                // Rows are written one at a time; if one fails part way, this method does not
                // remove the rows already written.
                sessionFactory.execute(query);
            }

            attribute_mappings_config_value.add("DEFAULT_ATTRIBUTES_LIST");
            attribute_mappings_config_value.add(DirectoryTypesEnum.ACTIVEDIRECTORY_2019.toString());
            attribute_mappings_config_value.add(DEFAULT_ATTR_LIST_AD_2019);

            // Same positional pairing as the loop, here with arrays: key, dirtype, value.
            sessionFactory.execute(QueryBuilder.insertInto("CAS_Common_Data", "attribute_mappings_config").values(attribute_mappings_config_columns.toArray(new String[attribute_mappings_config_columns.size()]),attribute_mappings_config_value.toArray()));

        } catch (CommonDataStoreException ex) {
            // Only the message is carried into the UpgradeException; the original exception is not
            // attached as its cause.
            throw new UpgradeException(ex.getMessage());
        }
    }



    /**
     @param printer Stream to print to, not {@code null}
     @throws UpgradeException
     */
    @Override
    public void runRollback(PrintStream printer) throws UpgradeException {
    }
}
