/*
 * Holds the string keys, lookup tables and array positions the directory code uses to name LDAP
 * and SMGR attributes, phone types, contact handles, group settings and search criteria. Most
 * members are plain strings. The maps are filled once in static blocks that run top to bottom when
 * the class is first loaded, so each block must stay below the field it fills. Several maps are
 * commons-collections CaseInsensitiveMap instances, which fold keys to lower case, so "OPENLDAP"
 * and "openldap" both find the "OpenLDAP" entry. The per-directory tables are each filled with the
 * same eleven directory-type names, and the index constants give the positions callers read from
 * the arrays those tables return.
 */
package com.jaltatia.cas.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;

/**
 * Final with a private constructor, so it is only a holder of static members read through the
 * class name.
 */
public final class LDAPConstants {

    public final static String HANDLE = "HANDLE";
    /**
     * ***************************************************************
     * Constants used with regard to the SMGR domain
     * ****************************************************************
     */
    // start SMGR attributes and their values
    public final static String SMGR_LOGIN_NAME_LABEL = "SMGRLoginname";
    /**
     * Same string as SMGR_LOGIN_NAME further down. GROUP_CRITERIA_LIST refers to this label, so
     * changing one of the two without the other makes their spellings differ.
     */
    public final static String USER = "USER";
    public final static String LOCAL = "LOCAL";
    /**
     * Holds the LDAP attribute name "mail", unlike EMAIL_ADDRESS below, which is the
     * "EmailAddress" key used in CRITERIA_MAPPER and EMAIL_ADDRESS_LOWER_CASE.
     */
    public final static String EMAIL_ATTRIBUTE_VALUE = "mail";
    public final static String TELEPHONE_NUMBER = "telephoneNumber";

    /** Phone type values */
    public static final String WORK_TYPE = "work";
    /**
     * These base values are what phoneTypeMap returns; every numbered or SMGR-style phone name
     * collapses to one of them, for example "HomePhone-1" and "otherHomePhone" both give home.
     */
    public static final String HOME_TYPE = "home";
    public static final String MOBILE_TYPE = "mobile";
    public static final String FAX_TYPE = "fax";
    public static final String PAGER_TYPE = "pager";
    public static final String OTHER_TYPE = "other";

    /** Phone sub-type values for the numbered (-1) phone attributes */
    public static final String WORK_TYPE_1 = "work1";
    /**
     * The numbered subtypes keep "-1" attributes apart from their base attribute in
     * typeToSubTypeMapForLDAP: "Fax" gives fax but "Fax-1" gives fax1, whereas phoneTypeMap gives
     * fax for both.
     */
    public static final String HOME_TYPE_1 = "home1";
    public static final String MOBILE_TYPE_1 = "mobile1";
    public static final String FAX_TYPE_1 = "fax1";
    public static final String PAGER_TYPE_1 = "pager1";

    /**
     * Each base/other pair keeps a primary and a secondary number of the same kind apart on the
     * SMGR side, for example workPhone gives work_smgr and otherBusinessPhone gives
     * work_other_smgr.
     */
    public static final String WORK_TYPE_SMGR = "work_smgr";
    public static final String WORK_TYPE_OTHER_SMGR = "work_other_smgr";
    public static final String MOBILE_TYPE_SMGR = "mobile_smgr";
    public static final String MOBILE_TYPE_OTHER_SMGR = "mobile_other_smgr";
    public static final String HOME_TYPE_SMGR = "home_smgr";
    public static final String HOME_TYPE_OTHER_SMGR = "home_other_smgr";
    public static final String FAX_TYPE_SMGR = "fax_smgr";
    public static final String FAX_TYPE_OTHER_SMGR = "fax_other_smgr";
    public static final String PAGER_TYPE_SMGR = "pager_smgr";
    public static final String PAGER_TYPE_OTHER_SMGR = "pager_other_smgr";

    /**
     * Private SMGR phone names, used only as keys of SMGR_PHONE_TYPE_SUBTYPE_MAP. Because that map
     * ignores case, "mobilePhone" and "homePhone" hit the same keys as the public MOBILE_PHONE and
     * HOME_PHONE, and "Fax" and "Pager" equal FAX and PAGER exactly.
     */
    private static final String MOBILE_PHONE_SMGR = "mobilePhone";;
    private static final String HOME_PHONE_SMGR = "homePhone";
    private static final String WORK_PHONE_SMGR = "workPhone";
    private static final String FAX_SMGR = "Fax";
    private static final String PAGER_SMGR = "Pager";
    private static final String OTHER_BUSINESS_PHONE_SMGR = "otherBusinessPhone";
    private static final String OTHER_HOME_PHONE_SMGR = "otherHomePhone";
    private static final String OTHER_MOBILEPHONE_SMGR = "otherMobilephone";

    // end Constants used with regard to the SMGR domain
    // start LDAP attributes and their values
    /**
     * User attribute names
     */
    public final static String IMHANDLE = "IMHandle";
    /**
     * The "-1" suffix marks a second value of the same attribute; the phone names that follow this
     * pattern are keys in phoneTypeMap and typeToSubTypeMapForLDAP.
     */
    public final static String IMHANDLE_1 = "IMHandle-1";
    public final static String LYNC_ADDRESS = "LyncAddress";
    public final static String SMGR_LOGIN_NAME = "SMGRLoginname";
    public final static String ALIAS = "Alias";
    public final static String ALIAS_GIVEN_NAME = "AliasGivenname";
    public final static String ALIAS_SUR_NAME = "AliasSurname";
    public final static String ASCII_GIVEN_NAME = "ASCIIGivenname";
    public final static String ASCII_DISPLAY_NAME = "ASCIIDisplayname";
    public final static String ASCII_SUR_NAME = "ASCIISurname";
    public final static String BUSINESS_PHONE = "BusinessPhone";
    public final static String BUSINESS_PHONE_1 = "BusinessPhone-1";
    public final static String CITY = "City";
    public final static String COMPANY = "CompanyName";
    public final static String COUNTRY = "Country";
    public final static String CUSTOM_1 = "Custom-1";
    public final static String CUSTOM_2 = "Custom-2";
    public final static String CUSTOM_3 = "Custom-3";
    public final static String DEPARTMENT = "Department";
    public final static String DISPLAY_NAME = "Displayname";
    public final static String EMAIL_ADDRESS = "EmailAddress";
    public final static String EMAIL_ADDRESS_1 = "EmailAddress-1";
    public final static String FAX = "Fax";
    public final static String FAX_1 = "Fax-1";
    public final static String GIVEN_NAME = "Givenname";
    public final static String HOME_PHONE = "HomePhone";
    public final static String HOME_PHONE_1 = "HomePhone-1";
    public final static String LOCATION = "Location";
    public final static String MANAGER_NAME = "ManagerName";
    public final static String MOBILE_PHONE = "MobilePhone";
    public final static String MOBILE_PHONE_1 = "MobilePhone-1";
    public final static String NATIVE_GIVEN_NAME = "NativeGivenname";
    public final static String NATIVE_SUR_NAME = "NativeSurname";
    public final static String PAGER = "Pager";
    public final static String PAGER_1 = "Pager-1";
    public final static String PICTURE_URL = "PictureURL";
    public final static String POSTAL_CODE = "PostalCode";
    public final static String STATE = "State";
    public final static String STREET_ADDRESS = "StreetAddress";
    public final static String SUR_NAME = "Surname";
    public final static String USER_ID = "UserID";
    public final static String WORK_ROOM_NO = "WorkRoomNumber";
    public final static String EMPLOYEENUMBER = "Id";
    public final static String LANGUAGE = "Language";
    public final static String LAST_UPDATED_TIME = "LastUpdatedTime";
    public final static String LOGON_ATTRIBUTE = "LogonAttribute";
    public final static String UID_ATTRIBUTE = "UIDAttribute";
    public final static String CONTACTURL = "ContactURL";
    public final static String EMAIL_GROUP = "EmailAddressGroup";
    /**
     * EMAIL_GROUP, IM_GROUP and PHONE_GROUP are the values CRITERIA_MAPPER gives for the
     * EmailAddress, IMHandle and PhoneNumber criteria, so those criteria resolve to a group key
     * rather than to a single attribute name.
     */
    public final static String IM_GROUP = "IMAddressGroup";
    public final static String PHONE_GROUP = "PhoneNumberGroup";
    public final static String UID = "UID";
    public final static String VIDEO_CAPABLE = "VideoCapable";
    public final static String MEMBER_OF = "memberOf";
    /**
     * Ends in a colon because it is an LDAP extensible-match attribute description carrying a
     * matching-rule number; appending "=" and a value, e.g. "=2", yields a complete filter item.
     */
    public final static String ACCOUNT_CTRL = "userAccountControl:1.2.840.113556.1.4.803:";
    public final static String ACCOUNT_DISABLED = "2";
    /**
     * primaryGroupID and objectSid are requested only for the Active Directory and Azure keys of
     * LDAP_USER_MEMBER_RETURN_ATTRIBUTES_MAP, alongside memberOf and distinguishedname.
     */
    public final static String AD_PRIMARY_GROUP_ID = "primaryGroupID";
    public final static String AD_OBJECT_SID = "objectSid";

    public final static String NAME = "Name";
    /**
     * groupMembership is the user-side membership attribute requested for Novell, and dominoGroup
     * equals the group object class stored for Domino in LDAP_GROUP_CLASS_VALUE_MAP.
     */
    public final static String GROUPMEMBERSHIP = "groupMembership";
    public final static String DOMINOGROUP = "dominoGroup";
    public final static String MEMBER = "member";
    public final static String UNIQUEMEMBER = "uniquemember";

    // Default attribute keys
    public final static String CITY_DEFAULT = "l";
    /**
     * CITY_DEFAULT is "l", the standard LDAP short name for locality; these defaults are directory
     * attribute names, unlike CITY and DEPARTMENT, which are this code's own keys.
     */
    public final static String DEPARTMENT_DEFAULT = "departmentNumber";

    // end LDAP attributes and their values
    // start Handle (Contact modes) and their values
    /**
     * Handle type names.
     */
    public final static String HANDLE_JALTATIA_SIP = "Jaltatia SIP";
    /**
     * Each handle display name pairs by suffix with a HANDLE_KEY_ constant below, e.g.
     * HANDLE_JALTATIA_SIP with HANDLE_KEY_JALTATIA_SIP; HANDLE_KEY_OTHER_EMAIL reuses the display
     * text "Other Email" rather than a hyphenated attribute name.
     */
    public final static String HANDLE_JALTATIA_E164 = "Jaltatia E.164";
    public final static String HANDLE_JALTATIA_XMPP = "Jaltatia XMPP";
    public final static String HANDLE_GOOGLE_TALK = "Google Talk";
    public final static String HANDLE_IBM_SAMETIME = "IBM Sametime";
    public final static String HANDLE_LOTUS_NOTES = "Lotus Notes";
    public final static String HANDLE_MS_EXCHANGE = "Microsoft Exchange";
    public final static String HANDLE_MS_OCS_SIP = "Microsoft OCS SIP";
    public final static String HANDLE_OTHER_EMAIL = "Other Email";
    public final static String HANDLE_OTHER_SIP = "Other SIP";
    public final static String HANDLE_OTHER_XMPP = "Other XMPP";
    /**
     * Handle name used for the directory e-mail.
     */
    public final static String DIRECTORY_EMAIL_HANDLE_NAME = "Email";
    public final static String SMGR_EMAIL = "SMGR E-mail";
    /**
     * Used for attribute section / attribute entries that apply to phone like handles
     */
    public final static String BUSINESS_PHONE_GROUP = "BusinessPhoneGroup";
    /**
     * LDAP attribute names as obtained through LDAP that represent the possible contact modes
     */
    public final static String HANDLE_KEY_JALTATIA_SIP = "sip-username-address";
    public final static String HANDLE_KEY_JALTATIA_E164 = "sip-e164-address";
    public final static String HANDLE_KEY_JALTATIA_XMPP = "xmpp-jabber-address";
    public final static String HANDLE_KEY_GOOGLE_TALK = "xmpp-googletalk-address";
    public final static String HANDLE_KEY_IBM_SAMETIME = "ibm-sametime-address";
    public final static String HANDLE_KEY_LOTUS_NOTES = "lotus-notes-address";
    public final static String HANDLE_KEY_MS_EXCHANGE = "smtpAddress";
    public final static String HANDLE_KEY_MS_OCS_SIP = "sip-msrtc-address";
    public final static String HANDLE_KEY_OTHER_EMAIL = "Other Email";
    public final static String HANDLE_KEY_OTHER_SIP = "sip-other-address";
    public final static String HANDLE_KEY_OTHER_XMPP = "xmpp-other-address";
    public final static String HANDLE_KEY_UID = "uid";
    /**
     * Miscellan LDAP attribute keys whose values represent a particular type of communication handle
     */
    public final static String HANDLE_LDAP_HANDLE = "LDAP Directory Handle";
    /**
     * Same string as HANDLE_KEY_MS_EXCHANGE, so an "smtpAddress" attribute matches both the
     * Exchange handle key and the SMGR e-mail key.
     */
    public final static String KEY_SMGR_EMAIL = "smtpAddress";

    /**
     * Shares the sip-username- prefix of HANDLE_KEY_JALTATIA_SIP but names a password attribute,
     * not a contact address.
     */
    public final static String HANDLE_KEY_JALTATIA_SIP_PASSWORD = "sip-username-password";

    /**
     * Arrays.asList wrapped as unmodifiable, so add, remove and set all throw. Apart from
     * SMGRLoginname, its entries are exactly the CRITERIA_MAPPER values other than ALL and Name;
     * e.g. the FirstName criterion maps to Givenname, which is listed here.
     */
    final public static List<String> GROUP_CRITERIA_LIST = Collections.unmodifiableList(Arrays.asList(GIVEN_NAME,
            SMGR_LOGIN_NAME_LABEL, SUR_NAME, EMAIL_GROUP, IM_GROUP, PHONE_GROUP, DISPLAY_NAME, ALIAS, DEPARTMENT, CITY));

    /**
     * Lower-case forms of the e-mail and IM handle attribute names.
     */
    final public static String EMAIL_ADDRESS_LOWER_CASE = EMAIL_ADDRESS.toLowerCase();
    /**
     * Computed once at class load with String.toLowerCase(), which uses the default locale, so
     * callers can compare against already-lowered keys without lowering these each time.
     */
    final public static String IM_HANDLE_LOWER_CASE = IMHANDLE.toLowerCase();

    /**
     * Private writable map behind CRITERIA_MAPPER; only the two static blocks below put into it.
     * Keys ignore case, so "firstname" and "FIRSTNAME" both find the "FirstName" entry, and each
     * value is a one-element unmodifiable list.
     */
    private static final Map<String, List<String>> INTERNAL_CRITERIA_MAP = new CaseInsensitiveMap();
    static {

        // Maps criterion names to the attribute or group keys to search: "LastName" resolves to
        // [Surname] and "PhoneNumber" to [PhoneNumberGroup], while ALL, Displayname, City,
        // Department and Alias map to themselves. The literal keys equal FIRST_NAME, LAST_NAME,
        // PHONE_NUMBER and ALL declared further down.
        INTERNAL_CRITERIA_MAP.put("FirstName", Collections.unmodifiableList(Collections.singletonList(GIVEN_NAME)));
        INTERNAL_CRITERIA_MAP.put("LastName", Collections.unmodifiableList(Collections.singletonList(SUR_NAME)));
        INTERNAL_CRITERIA_MAP.put(EMAIL_ADDRESS, Collections.unmodifiableList(Collections.singletonList(EMAIL_GROUP)));
        INTERNAL_CRITERIA_MAP.put(IMHANDLE, Collections.unmodifiableList(Collections.singletonList(IM_GROUP)));
        INTERNAL_CRITERIA_MAP.put("PhoneNumber", Collections.unmodifiableList(Collections.singletonList(PHONE_GROUP)));
        INTERNAL_CRITERIA_MAP.put("ALL", Collections.unmodifiableList(Collections.singletonList("ALL")));
        INTERNAL_CRITERIA_MAP.put(DISPLAY_NAME, Collections.unmodifiableList(Collections.singletonList(DISPLAY_NAME)));
        INTERNAL_CRITERIA_MAP.put(CITY, Collections.unmodifiableList(Collections.singletonList(CITY)));
        INTERNAL_CRITERIA_MAP.put(DEPARTMENT, Collections.unmodifiableList(Collections.singletonList(DEPARTMENT)));
        INTERNAL_CRITERIA_MAP.put(ALIAS, Collections.unmodifiableList(Collections.singletonList(ALIAS)));
    }
    static {
        // Static blocks run top to bottom, so Name is added after the first block's ten entries,
        // and both blocks finish before CRITERIA_MAPPER is assigned on the next field line.
        INTERNAL_CRITERIA_MAP.put(NAME, Collections.unmodifiableList(Collections.singletonList(NAME)));
    }
    /**
     * Read-only view of INTERNAL_CRITERIA_MAP: put and remove through it throw
     * UnsupportedOperationException, while get is passed to the backing map and so keeps its
     * case-insensitive lookup.
     */
    final public static Map<String, List<String>> CRITERIA_MAPPER = Collections.unmodifiableMap(INTERNAL_CRITERIA_MAP);
    /**
     * Declared here but filled in the last static block below. The String arrays it returns are
     * the stored instances, so a write to an element is seen by every later lookup.
     */
    final public static Map<String, String[]> LDAP_USER_MEMBER_RETURN_ATTRIBUTES_MAP = new CaseInsensitiveMap();
    /**
     * Maps SMGR phone names to SMGR subtypes. It has Pager but not cmExtension, Fax-1 or
     * HomePhone-1, which only typeToSubTypeMapForSMGR has; keys present in both maps give the same
     * subtype, e.g. otherHomePhone gives home_other_smgr.
     */
    final public static Map<String, String> SMGR_PHONE_TYPE_SUBTYPE_MAP = new CaseInsensitiveMap();
    static {
        SMGR_PHONE_TYPE_SUBTYPE_MAP.put(WORK_PHONE_SMGR, WORK_TYPE_SMGR);
        SMGR_PHONE_TYPE_SUBTYPE_MAP.put(HOME_PHONE_SMGR, HOME_TYPE_SMGR);
        SMGR_PHONE_TYPE_SUBTYPE_MAP.put(MOBILE_PHONE_SMGR, MOBILE_TYPE_SMGR);
        SMGR_PHONE_TYPE_SUBTYPE_MAP.put(FAX_SMGR, FAX_TYPE_SMGR);
        SMGR_PHONE_TYPE_SUBTYPE_MAP.put(PAGER_SMGR, PAGER_TYPE_SMGR);
        SMGR_PHONE_TYPE_SUBTYPE_MAP.put(OTHER_BUSINESS_PHONE_SMGR, WORK_TYPE_OTHER_SMGR);
        SMGR_PHONE_TYPE_SUBTYPE_MAP.put(OTHER_HOME_PHONE_SMGR, HOME_TYPE_OTHER_SMGR);
        SMGR_PHONE_TYPE_SUBTYPE_MAP.put(OTHER_MOBILEPHONE_SMGR, MOBILE_TYPE_OTHER_SMGR);

    }
    final public static String PHONE_NUMBER = "PhoneNumber";
    final public static String LAST_NAME = "LastName";
    final public static String FIRST_NAME = "FirstName";
    final public static String ALL = "ALL";
    /***
     * Marker for directory entries controlled by SMGR (AURA).
     */
    final public static String AURA = "AURA";
    // end Constants used with regard to the LDAP domain
    /*** Enhanced mode attributes ***/
    final public static List<String> ENHANCED_SEARCH_CRITERIA_LIST = Collections.unmodifiableList(Arrays.asList(NAME,
            DEPARTMENT, CITY));

    final public static String LDAP_GROUP_NAME = "cn";
    final public static String LDAP_GROUP_DISTINGUISHED_NAME = "distinguishedname";
    final public static String LDAP_GROUP_DN = "dn";
    final public static String LDAP_GROUP_ENTRYDN = "entrydn";
    final public static String LDAP_GROUP_SAMACCOUNT_NAME = "samaccountname";
    final public static String LDAP_GROUP_GROUP_TYPE = "grouptype";
    final public static String LDAP_GROUP_OBJECT_CATEGORY = "objectcategory";
    final public static Map<String, String> LDAP_GROUP_CLASS_VALUE_MAP = new CaseInsensitiveMap();
    final public static String LDAP_GROUP_OBJECT_CLASS = "objectClass";
    final public static String LDAP_USER = "user";
    final public static String LDAP_PERSON = "person";
    final public static String LDAP_INETORGPERSON = "inetOrgPerson";

    /**
     * Each value is a two-element array of group attributes to request: position IDX_LDAP_GROUP_CN
     * (0) is cn, and position IDX_LDAP_GROUP_DN (1) is the DN attribute, which is entrydn for
     * Novell, dn for Domino and distinguishedname for the rest.
     */
    final public static Map<String, String[]> LDAP_GROUP_RETURN_ATTRIBUTES_MAP = new CaseInsensitiveMap();
    /**
     * Holds, per directory type, the same DN attribute as element 1 of
     * LDAP_GROUP_RETURN_ATTRIBUTES_MAP, but as a single string instead of an array; for example
     * Novell gives entrydn in both.
     */
    final public static Map<String, String> LDAP_USERS_RETURN_ATTRIBUTES_ZANG_MAP = new CaseInsensitiveMap();

    final public static String MSRTCSIP_USER_ENABLED = "msRTCSIP-UserEnabled";
    final public static String[] LDAP_GROUP_USER_ASSIGNABLE_TYPES = new String[] { "2", "4", "8", "-2147483646",
            "-2147483644", "-2147483640" };
    /**
     * A plain HashMap, not case-insensitive; keys are decimal strings, so a lookup must use the
     * exact text: "-2147483646" finds Global Security, while " 2" or "+2" finds nothing and get
     * returns null.
     */
    final public static Map<String, String> LDAP_GROUP_TYPE_VALUE_MAP = new HashMap<String, String>();

    /**
     * These positions must stay in step with the order the static block below writes cn and then
     * the DN attribute into each group array.
     */
    final public static int IDX_LDAP_GROUP_CN = 0;
    final public static int IDX_LDAP_GROUP_DN = 1;
    /**
     * Position 0 of every LDAP_USER_MEMBER_RETURN_ATTRIBUTES_MAP array holds the membership
     * attribute: memberOf for most types, groupMembership for Novell, dominoAccessGroups for
     * Domino.
     */
    final public static int IDX_USER_MEMBEROF = 0;

    static {
        // The directory-type names used as keys here recur in the four per-directory maps; the
        // Azure key comes from DirectoryTypesEnum.AZURE_AD.toString(), so a change in that text
        // changes the key in each map.
        LDAP_GROUP_RETURN_ATTRIBUTES_MAP.put("OpenLDAP", new String[] {
                LDAP_GROUP_NAME, LDAP_GROUP_DISTINGUISHED_NAME });

        LDAP_GROUP_RETURN_ATTRIBUTES_MAP.put(
                "ActiveDirectory_2008",
                new String[] { LDAPConstants.LDAP_GROUP_NAME, LDAPConstants.LDAP_GROUP_DISTINGUISHED_NAME });

        LDAP_GROUP_RETURN_ATTRIBUTES_MAP.put(
                "ActiveDirectory_2012",
                new String[] { LDAPConstants.LDAP_GROUP_NAME, LDAPConstants.LDAP_GROUP_DISTINGUISHED_NAME });

        LDAP_GROUP_RETURN_ATTRIBUTES_MAP.put(
                "ActiveDirectory_2016",
                new String[] { LDAPConstants.LDAP_GROUP_NAME, LDAPConstants.LDAP_GROUP_DISTINGUISHED_NAME });

        LDAP_GROUP_RETURN_ATTRIBUTES_MAP.put(
                "ActiveDirectory_2019",
                new String[] { LDAPConstants.LDAP_GROUP_NAME, LDAPConstants.LDAP_GROUP_DISTINGUISHED_NAME });

        LDAP_GROUP_RETURN_ATTRIBUTES_MAP.put("Novell", new String[] {
                LDAPConstants.LDAP_GROUP_NAME, LDAPConstants.LDAP_GROUP_ENTRYDN });

        LDAP_GROUP_RETURN_ATTRIBUTES_MAP.put("OracleDirectoryServer", new String[] {
                LDAPConstants.LDAP_GROUP_NAME, LDAPConstants.LDAP_GROUP_DISTINGUISHED_NAME });

        LDAP_GROUP_RETURN_ATTRIBUTES_MAP.put("LDS_2012",
                new String[] { LDAP_GROUP_NAME, LDAP_GROUP_DISTINGUISHED_NAME });

        LDAP_GROUP_RETURN_ATTRIBUTES_MAP.put("LDS_2008",
                new String[] { LDAP_GROUP_NAME, LDAP_GROUP_DISTINGUISHED_NAME });

        LDAP_GROUP_RETURN_ATTRIBUTES_MAP.put("Domino", new String[] {
                LDAP_GROUP_NAME, LDAP_GROUP_DN });

        LDAP_GROUP_RETURN_ATTRIBUTES_MAP.put(
                DirectoryTypesEnum.AZURE_AD.toString(), new String[] { LDAP_GROUP_NAME,
                        LDAP_GROUP_DISTINGUISHED_NAME });

        LDAP_USERS_RETURN_ATTRIBUTES_ZANG_MAP.put("OpenLDAP",
                LDAP_GROUP_DISTINGUISHED_NAME);

        LDAP_USERS_RETURN_ATTRIBUTES_ZANG_MAP.put(
                "ActiveDirectory_2008",
                LDAP_GROUP_DISTINGUISHED_NAME);

        LDAP_USERS_RETURN_ATTRIBUTES_ZANG_MAP.put(
                "ActiveDirectory_2012",
                LDAP_GROUP_DISTINGUISHED_NAME);

        LDAP_USERS_RETURN_ATTRIBUTES_ZANG_MAP.put(
                "ActiveDirectory_2016",
                LDAP_GROUP_DISTINGUISHED_NAME);

        LDAP_USERS_RETURN_ATTRIBUTES_ZANG_MAP.put(
                "ActiveDirectory_2019",
                LDAP_GROUP_DISTINGUISHED_NAME);

        LDAP_USERS_RETURN_ATTRIBUTES_ZANG_MAP.put("Novell",
                LDAP_GROUP_ENTRYDN);

        LDAP_USERS_RETURN_ATTRIBUTES_ZANG_MAP.put(
                "OracleDirectoryServer",
                LDAP_GROUP_DISTINGUISHED_NAME);

        LDAP_USERS_RETURN_ATTRIBUTES_ZANG_MAP.put("LDS_2012",
                LDAP_GROUP_DISTINGUISHED_NAME);

        LDAP_USERS_RETURN_ATTRIBUTES_ZANG_MAP.put("LDS_2008",
                LDAP_GROUP_DISTINGUISHED_NAME);

        LDAP_USERS_RETURN_ATTRIBUTES_ZANG_MAP.put("Domino",
                LDAP_GROUP_DN);

        LDAP_USERS_RETURN_ATTRIBUTES_ZANG_MAP.put(
                DirectoryTypesEnum.AZURE_AD.toString(),
                LDAP_GROUP_DISTINGUISHED_NAME);
    }

    static {
        // The same six codes, in the same order, make up LDAP_GROUP_USER_ASSIGNABLE_TYPES, so a
        // code added here without adding it there appears only in this name table.
        LDAP_GROUP_TYPE_VALUE_MAP.put("2", "Global Distribution");
        LDAP_GROUP_TYPE_VALUE_MAP.put("4", "Domain Local Distribution");
        LDAP_GROUP_TYPE_VALUE_MAP.put("8", "Universal Distribution");
        LDAP_GROUP_TYPE_VALUE_MAP.put("-2147483646", "Global Security");
        LDAP_GROUP_TYPE_VALUE_MAP.put("-2147483644", "Domain Local Security");
        LDAP_GROUP_TYPE_VALUE_MAP.put("-2147483640", "Universal Security");
    }

    static {
        // Object class of a group entry per directory type: groupOfNames for OpenLDAP, Novell and
        // Oracle; group for the Active Directory, LDS and Azure keys; dominoGroup for Domino.
        LDAP_GROUP_CLASS_VALUE_MAP.put("OpenLDAP", "groupOfNames");
        LDAP_GROUP_CLASS_VALUE_MAP.put("ActiveDirectory_2008", "group");
        LDAP_GROUP_CLASS_VALUE_MAP.put("ActiveDirectory_2012", "group");
        LDAP_GROUP_CLASS_VALUE_MAP.put("ActiveDirectory_2016", "group");
        LDAP_GROUP_CLASS_VALUE_MAP.put("ActiveDirectory_2019", "group");
        LDAP_GROUP_CLASS_VALUE_MAP.put("Novell", "groupOfNames");
        LDAP_GROUP_CLASS_VALUE_MAP.put("OracleDirectoryServer", "groupOfNames");
        LDAP_GROUP_CLASS_VALUE_MAP.put("LDS_2012", "group");
        LDAP_GROUP_CLASS_VALUE_MAP.put("LDS_2008", "group");
        LDAP_GROUP_CLASS_VALUE_MAP.put("Domino", "dominoGroup");
        LDAP_GROUP_CLASS_VALUE_MAP.put(DirectoryTypesEnum.AZURE_AD.toString(), "group");
    }

    static {
        // User-side attributes to request for group lookup: the Active Directory and Azure keys
        // get four (memberOf, objectSid, primaryGroupID, distinguishedname), every other type gets
        // one membership attribute.
        LDAP_USER_MEMBER_RETURN_ATTRIBUTES_MAP.put("OpenLDAP",
                new String[] { LDAPConstants.MEMBER_OF });

        LDAP_USER_MEMBER_RETURN_ATTRIBUTES_MAP.put(
                "ActiveDirectory_2008",
                new String[] { LDAPConstants.MEMBER_OF, LDAPConstants.AD_OBJECT_SID,
                        LDAPConstants.AD_PRIMARY_GROUP_ID, LDAPConstants.LDAP_GROUP_DISTINGUISHED_NAME });

        LDAP_USER_MEMBER_RETURN_ATTRIBUTES_MAP.put(
                "ActiveDirectory_2012",
                new String[] { LDAPConstants.MEMBER_OF, LDAPConstants.AD_OBJECT_SID,
                        LDAPConstants.AD_PRIMARY_GROUP_ID, LDAPConstants.LDAP_GROUP_DISTINGUISHED_NAME });

        LDAP_USER_MEMBER_RETURN_ATTRIBUTES_MAP.put(
                "ActiveDirectory_2016",
                new String[] { LDAPConstants.MEMBER_OF, LDAPConstants.AD_OBJECT_SID,
                        LDAPConstants.AD_PRIMARY_GROUP_ID, LDAPConstants.LDAP_GROUP_DISTINGUISHED_NAME });

        LDAP_USER_MEMBER_RETURN_ATTRIBUTES_MAP.put(
                "ActiveDirectory_2019",
                new String[] { LDAPConstants.MEMBER_OF, LDAPConstants.AD_OBJECT_SID,
                        LDAPConstants.AD_PRIMARY_GROUP_ID, LDAPConstants.LDAP_GROUP_DISTINGUISHED_NAME });

        LDAP_USER_MEMBER_RETURN_ATTRIBUTES_MAP.put("Novell",
                new String[] { LDAPConstants.GROUPMEMBERSHIP });

        LDAP_USER_MEMBER_RETURN_ATTRIBUTES_MAP.put(
                "OracleDirectoryServer",
                new String[] { LDAPConstants.MEMBER_OF });

        LDAP_USER_MEMBER_RETURN_ATTRIBUTES_MAP.put("LDS_2012",
                new String[] { LDAPConstants.MEMBER_OF });

        LDAP_USER_MEMBER_RETURN_ATTRIBUTES_MAP.put("LDS_2008",
                new String[] { LDAPConstants.MEMBER_OF });

        LDAP_USER_MEMBER_RETURN_ATTRIBUTES_MAP.put("Domino",
                new String[] { "dominoAccessGroups" });

        LDAP_USER_MEMBER_RETURN_ATTRIBUTES_MAP.put(
                DirectoryTypesEnum.AZURE_AD.toString(),
                new String[] { LDAPConstants.MEMBER_OF, LDAPConstants.AD_OBJECT_SID,
                        LDAPConstants.AD_PRIMARY_GROUP_ID, LDAPConstants.LDAP_GROUP_DISTINGUISHED_NAME });

    }

    public static final String WHITESPACE = " ";
    public static final String UNDERSCORE = "_";
    public static final String COMMA = ",";
    public static final String STREET_ADDRESS_MAPPING = "streetAddress";
    public static final String NUMERIC = "_Numeric_";
    public static final String USERNAME = "username";
    public static final String E164 = "e164";
    /**
     * Ends in a colon like ACCOUNT_CTRL, so a filter item is formed by appending "=" and a value.
     */
    public static final String LDAP_MATCHING_RULE_IN_CHAIN = "member:1.2.840.113556.1.4.1941:";

    public static final long USER_INITIAL_SYNC_TM = 0L;
    public static final String WORK_PHONE = "workPhone";
    public static final String IVIEW_MOBILE = "iview_mobile";
    public static final String IVIEW_WORK = "iview_work";
    public static final String OTHER_BUSINESS_PHONE = "otherBusinessPhone";
    public static final String OTHER_HOME_PHONE = "otherHomePhone";
    public static final String OTHER_MOBILE_PONE = "otherMobilephone";
    public static final String CM_EXTENSION = "cmExtension";

    /**
     * Raw case-insensitive map from every known phone name, LDAP and SMGR style, to one of five
     * base types: "pager-1" finds Pager-1 and gives pager, and cmExtension, iview_work and
     * otherBusinessPhone all give work. Unknown names give null, and being raw, get returns
     * Object, which callers must cast to String.
     */
    public static final Map phoneTypeMap = new CaseInsensitiveMap();
    static {
        phoneTypeMap.put(BUSINESS_PHONE, WORK_TYPE);
        phoneTypeMap.put(BUSINESS_PHONE_1, WORK_TYPE);
        phoneTypeMap.put(FAX, FAX_TYPE);
        phoneTypeMap.put(FAX_1, FAX_TYPE);
        phoneTypeMap.put(HOME_PHONE, HOME_TYPE);
        phoneTypeMap.put(HOME_PHONE_1, HOME_TYPE);
        phoneTypeMap.put(MOBILE_PHONE, MOBILE_TYPE);
        phoneTypeMap.put(MOBILE_PHONE_1, MOBILE_TYPE);
        phoneTypeMap.put(PAGER, PAGER_TYPE);
        phoneTypeMap.put(PAGER_1, PAGER_TYPE);

        phoneTypeMap.put(WORK_PHONE, WORK_TYPE);
        phoneTypeMap.put(OTHER_BUSINESS_PHONE, WORK_TYPE);
        phoneTypeMap.put(OTHER_HOME_PHONE, HOME_TYPE);
        phoneTypeMap.put(OTHER_MOBILE_PONE, MOBILE_TYPE);

        phoneTypeMap.put(CM_EXTENSION, WORK_TYPE);
        phoneTypeMap.put(IVIEW_WORK, WORK_TYPE);
        phoneTypeMap.put(IVIEW_MOBILE, MOBILE_TYPE);
    }

    /**
     * Only the ten LDAP-style names are keys, each "-1" name mapping to its numbered subtype; SMGR
     * names such as workPhone return null here.
     */
    public static final Map typeToSubTypeMapForLDAP = new CaseInsensitiveMap();
    static {
        typeToSubTypeMapForLDAP.put(BUSINESS_PHONE, WORK_TYPE);
        typeToSubTypeMapForLDAP.put(BUSINESS_PHONE_1, WORK_TYPE_1);
        typeToSubTypeMapForLDAP.put(FAX, FAX_TYPE);
        typeToSubTypeMapForLDAP.put(FAX_1, FAX_TYPE_1);
        typeToSubTypeMapForLDAP.put(HOME_PHONE, HOME_TYPE);
        typeToSubTypeMapForLDAP.put(HOME_PHONE_1, HOME_TYPE_1);
        typeToSubTypeMapForLDAP.put(MOBILE_PHONE, MOBILE_TYPE);
        typeToSubTypeMapForLDAP.put(MOBILE_PHONE_1, MOBILE_TYPE_1);
        typeToSubTypeMapForLDAP.put(PAGER, PAGER_TYPE);
        typeToSubTypeMapForLDAP.put(PAGER_1, PAGER_TYPE_1);
    }

    /**
     * Mixes SMGR and LDAP names: cmExtension shares work_other_smgr with otherBusinessPhone, Fax-1
     * and HomePhone-1 become the other_smgr subtype of their kind, and Pager, BusinessPhone and
     * MobilePhone-1 have no entry, so they return null.
     */
    public static final Map typeToSubTypeMapForSMGR = new CaseInsensitiveMap();
    static {
        typeToSubTypeMapForSMGR.put(WORK_PHONE, WORK_TYPE_SMGR);
        typeToSubTypeMapForSMGR.put(OTHER_BUSINESS_PHONE, WORK_TYPE_OTHER_SMGR);
        typeToSubTypeMapForSMGR.put(OTHER_HOME_PHONE, HOME_TYPE_OTHER_SMGR);
        typeToSubTypeMapForSMGR.put(OTHER_MOBILE_PONE, MOBILE_TYPE_OTHER_SMGR);
        typeToSubTypeMapForSMGR.put(CM_EXTENSION, WORK_TYPE_OTHER_SMGR);
        typeToSubTypeMapForSMGR.put(FAX, FAX_TYPE_SMGR);
        typeToSubTypeMapForSMGR.put(FAX_1, FAX_TYPE_OTHER_SMGR);
        typeToSubTypeMapForSMGR.put(MOBILE_PHONE, MOBILE_TYPE_SMGR);
        typeToSubTypeMapForSMGR.put(HOME_PHONE, HOME_TYPE_SMGR);
        typeToSubTypeMapForSMGR.put(HOME_PHONE_1, HOME_TYPE_OTHER_SMGR);
    }

    /**
     * Plain Arrays.asList, so its size is fixed: add or remove throws
     * UnsupportedOperationException, but set replaces an element for every reader, unlike the
     * wrapped lists above. It holds the same five types phoneTypeMap can return.
     */
    final public static List<String> PHONE_TYPE_LIST = Arrays.asList(WORK_TYPE, MOBILE_TYPE, HOME_TYPE, FAX_TYPE,
            PAGER_TYPE);

    public static final int MAX_PPM_PHONE_NUMBERS_COUNT = 6;

    /**
     * Both cases of the trailing UTC letter are kept so code can recognise a timestamp ending in
     * either Z or z.
     */
    public static final String ZULU_UTC_UPPER_CASE = "Z";
    public static final String ZULU_UTC_LOWER_CASE = "z";
    public static final String LDAP = "LDAP";

    private LDAPConstants() {
        // forbid instantiation
    }

}
