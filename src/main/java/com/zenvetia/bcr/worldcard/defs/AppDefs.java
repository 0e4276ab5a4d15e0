/*
 * Holds application-wide constants: network type codes, intent action names and extra keys, file
 * suffixes, request codes and fragment tags.
 */
package com.zenvetia.bcr.worldcard.defs;

@SuppressWarnings("JavaDoc")
public class AppDefs
{


    /**
     * Network Type Defines
     */
    public final static class NETWORK_TYPE
    {
        /**
         * Codes rise with network generation, and 0 means no connection.
         */
        public static final int NONE = 0;
        public static final int MOBILE_2G = 1;
        public static final int MOBILE_3G = 2;
        public static final int MOBILE_4G = 3;
    }

    /**
     * For DEBUG
     */
    public final static boolean ENABLE_DEBUG = false;
    /**
     * These are static final primitives, so they are copied into every class that reads them, and
     * a changed value takes effect only after those classes are rebuilt.
     */
    public final static boolean LANG_UNLIMITED = true;
    public static final String LOGO_TAG = "CardApp";

    public final static String INTENT_IMPORT_DATA = "import_data";
    public final static String INTENT_BATCH_RECOGNIZE = "batch_recognize";

    public final static String INTENT_UPDATE_ACTION = "com.zenvetia.update";
    public final static String INTENT_UPDATE_CARD = "card_id";
    public final static String INTENT_UPDATE_CARD_DELETED = "card_deleted";
    public final static String INTENT_UPDATE_CARD_CATEGORY = "card_category";
    public final static String INTENT_UPDATE_CARD_MODIFIED = "card_modified";
    public final static String INTENT_UPDATE_GROUP = "group_id";
    public final static String INTENT_UPDATE_SETTING = "setting_update";
    public final static String INTENT_UPDATE_NOTIFY = "notify_update";
    public final static String INTENT_UPDATE_CATEGORY = "update_category";
    public final static String INTENT_UPDATE_CARD_NUMBER = "card_number";

    public static final int GOOGLE_API_VERSION = 1;
    public static final int FIXED_BUG_VERSION = 1;
    public final static String ACTION_NOTIFICATION = "ZenveTiaActionNotification";

    public final static String ACTION_NOTIFICATION_DESTORY = "ZenveTiaActionNotificationDestory";

    public final static int NOTIFY_INTERVAL_TIME = 5 * 1000;
    /**
     * Both suffixes include the leading dot, so they can be compared with a file name's ending
     * without adding one.
     */
    public static final String VCARD_VCF_TAG = ".vcf";
    public static final String WCXF_TAG = ".wcxf";

    /**
     * Three spellings of one name, one per script, so a match can test each of them.
     */
    public static final String CHUNGHWA_EN_NAME 		= "Chunghwa";
    public static final String CHUNGHWA_CHT_NAME 		= "中華";
    public static final String CHUNGHWA_CHS_NAME 		= "中华";
    /**
     * Android account type string for Google accounts.
     */
    public static final String GMAIL_TYPE               = "com.google";

    /**
     * The four codes are distinct, so results and messages can be told apart by value.
     */
    public static final int INAPPBILLING_INTENT_REQUESTCODE = 1001;
    public static final int CHUNGHWA_INTENT_REQUESTCODE = 1002;
    public static final int ACTIVE_CODE_MESSAGE			= 1003;
    public static final int LVL_MESSAGE			= 1004;

    /**
     * Fragment tags must stay distinct so that a lookup by tag finds the intended fragment.
     */
    public static final String TAG_FRAGMENT_SEARCH_CONATCT_FIELD = "add_search_contact_field";
    public static final String TAG_FRAGMENT_SEARCH_CUSTOM_FIELD  = "add_search_custom_field";


}
