/*
 * Stores each value under one string key in the default shared preferences through the private
 * typed helpers at the bottom: every getter passes a key and a default, and every setter writes
 * one key with apply. A getter returns its default until the matching setter or the settings
 * screen has written the key. A few defaults are worked out at read time from the app version, the
 * UI language or the storage root. A getter and its setter must use the same key and the same
 * type; reading a key stored with another type throws ClassCastException.
 */
package com.zenvetia.bcr.worldcard.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

/**
 * The app's settings and states, kept in the default shared preferences (the settings screen's
 * check boxes write there under the same keys). All members are static; getInstance() is there
 * for the callers that go through an instance. Values that older versions stored are read under
 * their old keys, so an upgrade keeps them.
 */
public class AppPreferenceManager
{
    /**
     * Created when the class loads; the instance has no fields of its own, since every member
     * reads the preferences on each call.
     */
    private static final AppPreferenceManager mInstance = new AppPreferenceManager();

    /**
     * Returns the same object every time; calling a member through it or through the class has the
     * same effect.
     */
    public static AppPreferenceManager getInstance()
    {
        return mInstance;
    }

    /*
     * Licence and activation values: only stored and read here.
     */
    public static int getActivationMode(Context aContext) { return getInt(aContext, "activation_mode_key", 0); }
    /**
     * The mode reads as 0 until it is set; these values are stored as given, with no check of
     * their form.
     */
    public static void setActivationMode(Context aContext, int aValue) { putInt(aContext, "activation_mode_key", aValue); }
    /**
     * Nothing in this class reads the code or the date back.
     */
    public static void setActivationCode(Context aContext, String aValue) { putString(aContext, "activation_code_key", aValue); }
    public static void setActivationDate(Context aContext, String aValue) { putString(aContext, "activation_date_key", aValue); }
    public static String getActivationAccount(Context aContext) { return getString(aContext, "activation_account_key", ""); }
    public static void setActivationAccount(Context aContext, String aValue) { putString(aContext, "activation_account_key", aValue); }
    public static String getIAPAccount(Context aContext) { return getString(aContext, "iap_account_key", ""); }
    /**
     * Written under license_check_time_key, a key apart from the check_time_key that getCheckTime
     * reads.
     */
    public static void setLicenseCheckTime(Context aContext, long aValue) { putLong(aContext, "license_check_time_key", aValue); }
    /**
     * 0 when no check time has been stored.
     */
    public static long getCheckTime(Context aContext) { return getLong(aContext, "check_time_key", 0L); }
    public static void setCheckTime(Context aContext, long aValue) { putLong(aContext, "check_time_key", aValue); }
    public static long getDoubleCheckTime(Context aContext) { return getLong(aContext, "double_check_time_key", 0L); }
    public static void setDoubleCheckTime(Context aContext, long aValue) { putLong(aContext, "double_check_time_key", aValue); }
    /**
     * Stored as a long; reading it as another type would throw.
     */
    public static long getCacheTimes(Context aContext) { return getLong(aContext, "cache_times_key", 0L); }
    public static void setCacheTimes(Context aContext, long aValue) { putLong(aContext, "cache_times_key", aValue); }

    /*
     * Version upgrade, data folder and the file opened from another app.
     */
    public static String getKernelVersion(Context aContext) { return getString(aContext, "kernel_version_key", "20100000"); }
    /**
     * The default string is returned until setKernelVersion has run once.
     */
    public static void setKernelVersion(Context aContext, String aValue) { putString(aContext, "kernel_version_key", aValue); }
    /**
     * Each upgrade step has its own flag, which stays false until it is set true.
     */
    public static boolean getHasMoveImagePath(Context aContext) { return getBoolean(aContext, "has_move_image_path_key", false); }
    public static void setHasMoveImagePath(Context aContext, boolean aValue) { putBoolean(aContext, "has_move_image_path_key", aValue); }
    public static boolean getHasRemovedThumbnails(Context aContext) { return getBoolean(aContext, "has_removed_thumbnails_key", false); }
    public static void setHasRemovedThumbnails(Context aContext, boolean aValue) { putBoolean(aContext, "has_removed_thumbnails_key", aValue); }
    /**
     * False until set.
     */
    public static boolean getImportValue(Context aContext) { return getBoolean(aContext, "import_value_key", false); }
    public static void setImportValue(Context aContext, boolean aValue) { putBoolean(aContext, "import_value_key", aValue); }

    /*
     * Card list: shown category, sort field (0 name, 1 company, 2 to 4 created, 5 modified),
     * name orders (0 western, 1 eastern) and export language (0 both, 1 GB, 2 Big5).
     */
    public static String getCardholderCategoryID(Context aContext) { return getString(aContext, "cardholder_category_id_key", "1"); }
    /**
     * The category is an id kept as a string; "1" when none was chosen.
     */
    public static void setCardholderCategoryID(Context aContext, String aValue) { putString(aContext, "cardholder_category_id_key", aValue); }
    public static int getSortField(Context aContext) { return getInt(aContext, "sort_field_key", 0); }
    public static void setSortField(Context aContext, int aValue) { putInt(aContext, "sort_field_key", aValue); }
    /**
     * The western order is kept under the key cardholder_indexby_name_key, so a value stored under
     * it before an upgrade is still read.
     */
    public static int getWesternNameOrder(Context aContext) { return getInt(aContext, "cardholder_indexby_name_key", 0); }
    public static void setWesternNameOrder(Context aContext, int aValue) { putInt(aContext, "cardholder_indexby_name_key", aValue); }
    /**
     * The two defaults differ: western 0, eastern 1.
     */
    public static int getEasternNameOrder(Context aContext) { return getInt(aContext, "cardholder_indexby_east_name_key", 1); }
    public static void setEasternNameOrder(Context aContext, int aValue) { putInt(aContext, "cardholder_indexby_east_name_key", aValue); }
    public static int getExportLang(Context aContext) { return getInt(aContext, "export_language_key", 0); }
    public static void setExportLang(Context aContext, int aValue) { putInt(aContext, "export_language_key", aValue); }
    /**
     * Only written here; nothing in this class reads it.
     */
    public static void setHasSortCategory(Context aContext, boolean aValue) { putBoolean(aContext, "has_sort_category_key", aValue); }

    /*
     * Check boxes of the settings screen, under their keys in R.xml.settings.
     */
    public static boolean getExportToContact(Context aContext) { return getBoolean(aContext, "export_contact_check_key", false); }
    /**
     * The settings screen writes these same keys, so a check box change shows in the getters and a
     * setter call shows on the screen the next time it loads.
     */
    public static void setExportToContact(Context aContext, boolean aValue) { putBoolean(aContext, "export_contact_check_key", aValue); }
    public static boolean getFirstCharUpperCaseValue(Context aContext) { return getBoolean(aContext, "first_char_to_upper_case_key", false); }
    public static void setFirstCharUpperCaseValue(Context aContext, boolean aValue) { putBoolean(aContext, "first_char_to_upper_case_key", aValue); }
    /**
     * Stored under main_setting_dock_mode_key and true by default, unlike most flags here.
     */
    public static boolean getPhonekitModeValue(Context aContext) { return getBoolean(aContext, "main_setting_dock_mode_key", true); }
    public static void setPhonekitModeValue(Context aContext, boolean aValue) { putBoolean(aContext, "main_setting_dock_mode_key", aValue); }

    /*
     * Other settings.
     */
    public static String getPasswordContent(Context aContext) { return getString(aContext, "app_password_content_key", ""); }
    /**
     * Kept as stored; empty when no password has been set.
     */
    public static void setPasswordContent(Context aContext, String aValue) { putString(aContext, "app_password_content_key", aValue); }
    /**
     * Unit 1 until one is chosen.
     */
    public static int getNearbyContactsDistanceUnit(Context aContext) { return getInt(aContext, "nearby_contacts_distance_unit_key", 1); }
    public static void setNearbyContactsDistanceUnit(Context aContext, int aValue) { putInt(aContext, "nearby_contacts_distance_unit_key", aValue); }
    /**
     * 0 means off; isNotifyService compares all three modes with 0.
     */
    public static int getBackupNotifyMode(Context aContext) { return getInt(aContext, "backup_notify_mode_key", 0); }
    public static void setBackupNotifyMode(Context aContext, int aValue) { putInt(aContext, "backup_notify_mode_key", aValue); }
    public static int getContactNotifyMode(Context aContext) { return getInt(aContext, "contact_notify_mode_key", 0); }
    public static void setContactNotifyMode(Context aContext, int aValue) { putInt(aContext, "contact_notify_mode_key", aValue); }
    public static int getDateNotifyMode(Context aContext) { return getInt(aContext, "date_notify_mode_key", 0); }
    public static void setDateNotifyMode(Context aContext, int aValue) { putInt(aContext, "date_notify_mode_key", aValue); }
    /**
     * Written only; no getter here reads it.
     */
    public static void setEnableCamera2(Context aContext, boolean aValue) { putBoolean(aContext, "enable_camera2_key", aValue); }
    /**
     * Written only; no getter here reads it.
     */
    public static void setHintSkipValue(Context aContext, int aValue) { putInt(aContext, "hint_skip_key", aValue); }
    public static boolean getPromotionShowing(Context aContext) { return getBoolean(aContext, "promotion_showing_key", false); }
    public static void setPromotionShowing(Context aContext, boolean aValue) { putBoolean(aContext, "promotion_showing_key", aValue); }
    /**
     * The default string is returned until a date is stored.
     */
    public static String getPromotionAdDate(Context aContext) { return getString(aContext, "promotion_ad_date_key", "19700101"); }
    public static void setPromotionAdDate(Context aContext, String aValue) { putString(aContext, "promotion_ad_date_key", aValue); }
    /**
     * True by default, so it reads as true until set false.
     */
    public static boolean getUpgradeGoogleDialog(Context aContext) { return getBoolean(aContext, "upgrade_google_dialog_key", true); }
    public static void setUpgradeGoogleDialog(Context aContext, boolean aValue) { putBoolean(aContext, "upgrade_google_dialog_key", aValue); }

    /*
     * Account that saved cards go into among the phone contacts.
     */
    public static String getTargetAccountName(Context aContext) { return getString(aContext, "account_mail_key", ""); }
    /**
     * Name, type and group of the contacts account, each empty until chosen; the category id
     * further down defaults to -1 instead.
     */
    public static void setTargetAccountName(Context aContext, String aValue) { putString(aContext, "account_mail_key", aValue); }
    public static String getTargetAccountType(Context aContext) { return getString(aContext, "account_type_key", ""); }
    public static void setTargetAccountType(Context aContext, String aValue) { putString(aContext, "account_type_key", aValue); }
    public static String getTargetAccountCategory(Context aContext) { return getString(aContext, "account_category_key", ""); }
    public static void setTargetAccountCategory(Context aContext, String aValue) { putString(aContext, "account_category_key", aValue); }

    /*
     * Google contacts sync. The auto sync and network type values are those of older versions,
     * read when upgrading.
     */
    public static int getSyncMethod(Context aContext) { return getInt(aContext, "sync_method_key", 0); }
    /**
     * 0 until a method is chosen.
     */
    public static void setSyncMethod(Context aContext, int aValue) { putInt(aContext, "sync_method_key", aValue); }
    public static boolean getLoginSyncValue(Context aContext) { return getBoolean(aContext, "login_sync_key", false); }
    public static void setLoginSyncValue(Context aContext, boolean aValue) { putBoolean(aContext, "login_sync_key", aValue); }
    /**
     * Read only, with no setter here; it returns the value an older version stored, or false.
     */
    public static boolean getAutoSyncAccountValue(Context aContext) { return getBoolean(aContext, "auto_sync_account_key", false); }
    /**
     * True when nothing was ever stored.
     */
    public static boolean getSyncNetworkTypeValue(Context aContext) { return getBoolean(aContext, "sync_network_type_key", true); }
    /**
     * Written only; no getter here reads it.
     */
    public static void setIsGoogleDrive(Context aContext, boolean aValue) { putBoolean(aContext, "is_google_drive_key", aValue); }

    /*
     * Camera: mode (0 dock, 1 capture, 2 QR code), focus (72 auto, 71 macro), flashes, two-sided
     * cards and image processing.
     */
    public static int getCameraMode(Context aContext) { return getInt(aContext, "camera_mode_key", 1); }
    /**
     * Defaults: camera mode 1 and focus mode 72.
     */
    public static void setCameraMode(Context aContext, int aValue) { putInt(aContext, "camera_mode_key", aValue); }
    public static int getCameraAFMode(Context aContext) { return getInt(aContext, "camera_af_mode_key", 72); }
    public static void setCameraAFMode(Context aContext, int aValue) { putInt(aContext, "camera_af_mode_key", aValue); }
    /**
     * The card camera and the QR code camera keep separate flash flags, both off by default.
     */
    public static boolean getCameraFlashValue(Context aContext) { return getBoolean(aContext, "camera_flash_key", false); }
    public static void setCameraFlashValue(Context aContext, boolean aValue) { putBoolean(aContext, "camera_flash_key", aValue); }
    public static boolean getQRCodeCameraFlashValue(Context aContext) { return getBoolean(aContext, "qrcode_camera_flash_key", false); }
    public static void setQRCodeCameraFlashValue(Context aContext, boolean aValue) { putBoolean(aContext, "qrcode_camera_flash_key", aValue); }
    /**
     * False until two-sided capture is switched on.
     */
    public static boolean getCardSideValue(Context aContext) { return getBoolean(aContext, "card_side_key", false); }
    public static void setCardSideValue(Context aContext, boolean aValue) { putBoolean(aContext, "card_side_key", aValue); }
    /**
     * Both image processing steps are on by default.
     */
    public static boolean getImageProcessLightValue(Context aContext) { return getBoolean(aContext, "image_process_light_key", true); }
    public static void setImageProcessLightValue(Context aContext, boolean aValue) { putBoolean(aContext, "image_process_light_key", aValue); }
    public static boolean getImageProcessTwistValue(Context aContext) { return getBoolean(aContext, "image_process_twist_key", true); }
    public static void setImageProcessTwistValue(Context aContext, boolean aValue) { putBoolean(aContext, "image_process_twist_key", aValue); }
    /**
     * False until set.
     */
    public static boolean getIsBuyPhoneKit(Context aContext) { return getBoolean(aContext, "is_buy_phonekit_key", false); }
    public static void setIsBuyPhoneKit(Context aContext, boolean aValue) { putBoolean(aContext, "is_buy_phonekit_key", aValue); }

    /*
     * Share and export: last file formats and the fields of a shared text.
     */
    public static int getSharedFileFormat(Context aContext) { return getInt(aContext, "shared_file_format_key", 0); }
    /**
     * Both formats default to 0 and are stored apart, so sharing and exporting each keep their own
     * last choice.
     */
    public static void setSharedFileFormat(Context aContext, int aValue) { putInt(aContext, "shared_file_format_key", aValue); }
    public static int getExportedFileFormat(Context aContext) { return getInt(aContext, "exported_file_format_key", 0); }
    public static void setExportedFileFormat(Context aContext, int aValue) { putInt(aContext, "exported_file_format_key", aValue); }
    /**
     * Each of these flags defaults to true, and each key stands for one field of the shared text.
     */
    public static boolean getSharedTextFromName(Context aContext) { return getBoolean(aContext, "shared_text_name_key", true); }
    public static void setSharedTextFromName(Context aContext, boolean aValue) { putBoolean(aContext, "shared_text_name_key", aValue); }
    public static boolean getSharedTextFromCompany(Context aContext) { return getBoolean(aContext, "shared_text_company_key", true); }
    public static void setSharedTextFromCompany(Context aContext, boolean aValue) { putBoolean(aContext, "shared_text_company_key", aValue); }
    public static boolean getSharedTextFromPhone(Context aContext) { return getBoolean(aContext, "shared_text_phone_key", true); }
    public static void setSharedTextFromPhone(Context aContext, boolean aValue) { putBoolean(aContext, "shared_text_phone_key", aValue); }
    public static boolean getSharedTextFromEmail(Context aContext) { return getBoolean(aContext, "shared_text_email_key", true); }
    public static void setSharedTextFromEmail(Context aContext, boolean aValue) { putBoolean(aContext, "shared_text_email_key", aValue); }
    public static boolean getSharedTextFromAddress(Context aContext) { return getBoolean(aContext, "shared_text_address_key", true); }
    public static void setSharedTextFromAddress(Context aContext, boolean aValue) { putBoolean(aContext, "shared_text_address_key", aValue); }
    public static boolean getSharedTextFromWeb(Context aContext) { return getBoolean(aContext, "shared_text_web_key", true); }
    public static void setSharedTextFromWeb(Context aContext, boolean aValue) { putBoolean(aContext, "shared_text_web_key", aValue); }
    public static boolean getSharedTextFromIM(Context aContext) { return getBoolean(aContext, "shared_text_im_key", true); }
    public static void setSharedTextFromIM(Context aContext, boolean aValue) { putBoolean(aContext, "shared_text_im_key", aValue); }

    /*
     * Backup and restore.
     */
    public static String getLastBackupTime(Context aContext) { return getString(aContext, "last_backup_time_key", ""); }
    /**
     * The restore values are kept in the same shape as the backup values: time, file name, storage
     * code and storage username.
     */
    public static void setLastRestoreTime(Context aContext, String aValue) { putString(aContext, "last_restore_time_key", aValue); }
    public static void setLastRestoreFileName(Context aContext, String aValue) { putString(aContext, "last_restore_file_name_key", aValue); }
    /**
     * Stored as a long storage code; read as -1 before any restore.
     */
    public static void setLastRestoreStorage(Context aContext, long aValue) { putLong(aContext, "last_restore_storage_key", aValue); }
    public static void setLastRestoreStorageUsername(Context aContext, String aValue) { putString(aContext, "last_restore_storage_username_key", aValue); }
    /** Backup and restore records: storage -1 is this device, otherwise a cloud provider code. */
    public static void setLastBackupTime(Context aContext, String aValue) { putString(aContext, "last_backup_time_key", aValue); }
    /**
     * -1 until a backup storage has been stored.
     */
    public static long getLastBackupStorage(Context aContext) { return getLong(aContext, "last_backup_storage_key", -1L); }
    public static void setLastBackupStorage(Context aContext, long aValue) { putLong(aContext, "last_backup_storage_key", aValue); }
    public static String getLastBackupStorageUsername(Context aContext) { return getString(aContext, "last_backup_storage_username_key", ""); }
    public static void setLastBackupStorageUsername(Context aContext, String aValue) { putString(aContext, "last_backup_storage_username_key", aValue); }
    public static String getLastRestoreTime(Context aContext) { return getString(aContext, "last_restore_time_key", ""); }
    public static String getLastRestoreFileName(Context aContext) { return getString(aContext, "last_restore_file_name_key", ""); }
    public static long getLastRestoreStorage(Context aContext) { return getLong(aContext, "last_restore_storage_key", -1L); }
    public static String getLastRestoreStorageUsername(Context aContext) { return getString(aContext, "last_restore_storage_username_key", ""); }
    /**
     * One username per cloud storage provider, each empty until set.
     */
    public static void setUsernameDropbox(Context aContext, String aValue) { putString(aContext, "username_dropbox_key", aValue); }
    public static void setUsernameGoogleDrive(Context aContext, String aValue) { putString(aContext, "username_google_drive_key", aValue); }
    public static void setUsernameHuaweiDbank(Context aContext, String aValue) { putString(aContext, "username_huawei_dbank_key", aValue); }
    public static void setUsernameOneDrive(Context aContext, String aValue) { putString(aContext, "username_onedrive_key", aValue); }
    public static String getUsernameDropbox(Context aContext) { return getString(aContext, "username_dropbox_key", ""); }
    public static String getUsernameGoogleDrive(Context aContext) { return getString(aContext, "username_google_drive_key", ""); }
    public static String getUsernameHuaweiDbank(Context aContext) { return getString(aContext, "username_huawei_dbank_key", ""); }
    public static String getUsernameOneDrive(Context aContext) { return getString(aContext, "username_onedrive_key", ""); }

    /*
     * First-run tips, true until shown.
     */
    public static boolean getIsFirstOpenCamera(Context aContext) { return getBoolean(aContext, "is_first_open_camera_key", true); }
    /**
     * Each first-run flag defaults to true and is set false once its tip has been shown; every tip
     * has its own key, so each one is tracked on its own.
     */
    public static void setIsFirstOpenCamera(Context aContext, boolean aValue) { putBoolean(aContext, "is_first_open_camera_key", aValue); }
    public static boolean getIsFirstOpenCameraBase(Context aContext) { return getBoolean(aContext, "is_first_open_camera_base_key", true); }
    public static void setIsFirstOpenCameraBase(Context aContext, boolean aValue) { putBoolean(aContext, "is_first_open_camera_base_key", aValue); }
    public static boolean getIsFirstOpenCameraWithSlidingGesture(Context aContext) { return getBoolean(aContext, "is_first_open_camera_with_sliding_gesture_key", true); }
    public static void setIsFirstOpenCameraWithSlidingGesture(Context aContext, boolean aValue) { putBoolean(aContext, "is_first_open_camera_with_sliding_gesture_key", aValue); }
    public static boolean getIsFirstOpenCardHolderHaveData(Context aContext) { return getBoolean(aContext, "is_first_open_card_holder_have_data_key", true); }
    public static void setIsFirstOpenCardHolderHaveData(Context aContext, boolean aValue) { putBoolean(aContext, "is_first_open_card_holder_have_data_key", aValue); }
    public static boolean getIsFirstOpenCardViewer(Context aContext) { return getBoolean(aContext, "is_first_open_card_viewer_key", true); }
    public static void setIsFirstOpenCardViewer(Context aContext, boolean aValue) { putBoolean(aContext, "is_first_open_card_viewer_key", aValue); }
    public static boolean getIsFirstOpenCardViewerWithLongClickItem(Context aContext) { return getBoolean(aContext, "is_first_open_card_viewer_with_long_click_item_key", true); }
    public static void setIsFirstOpenCardViewerWithLongClickItem(Context aContext, boolean aValue) { putBoolean(aContext, "is_first_open_card_viewer_with_long_click_item_key", aValue); }
    public static boolean getIsFirstOpenCardViewerWithTurnOverButton(Context aContext) { return getBoolean(aContext, "is_first_open_card_viewer_with_turn_over_button_key", true); }
    public static void setIsFirstOpenCardViewerWithTurnOverButton(Context aContext, boolean aValue) { putBoolean(aContext, "is_first_open_card_viewer_with_turn_over_button_key", aValue); }
    public static boolean getIsFirstOpenCategory(Context aContext) { return getBoolean(aContext, "is_first_open_category_key", true); }
    public static void setIsFirstOpenCategory(Context aContext, boolean aValue) { putBoolean(aContext, "is_first_open_category_key", aValue); }
    public static boolean getIsFirstOpenCategoryEditor(Context aContext) { return getBoolean(aContext, "is_first_open_category_editor_key", true); }
    public static void setIsFirstOpenCategoryEditor(Context aContext, boolean aValue) { putBoolean(aContext, "is_first_open_category_editor_key", aValue); }
    public static boolean getIsFirstOpenESignature(Context aContext) { return getBoolean(aContext, "is_first_open_e_signature_key", true); }
    public static void setIsFirstOpenESignature(Context aContext, boolean aValue) { putBoolean(aContext, "is_first_open_e_signature_key", aValue); }
    public static boolean getIsFirstOpenFavoritesHolder(Context aContext) { return getBoolean(aContext, "is_first_open_favorites_holder_key", true); }
    public static void setIsFirstOpenFavoritesHolder(Context aContext, boolean aValue) { putBoolean(aContext, "is_first_open_favorites_holder_key", aValue); }
    public static boolean getIsFirstOpenNotify(Context aContext) { return getBoolean(aContext, "is_first_open_notify_key", true); }
    public static void setIsFirstOpenNotify(Context aContext, boolean aValue) { putBoolean(aContext, "is_first_open_notify_key", aValue); }
    public static boolean getIsFirstOpenSelecting(Context aContext) { return getBoolean(aContext, "is_first_open_selecting_key", true); }
    public static void setIsFirstOpenSelecting(Context aContext, boolean aValue) { putBoolean(aContext, "is_first_open_selecting_key", aValue); }
    /**
     * The same rule applies to the first mail account sign-in.
     */
    public static boolean getIsFirstLoginGmail(Context aContext) { return getBoolean(aContext, "is_first_login_gmail_key", true); }
    public static void setIsFirstLoginGmail(Context aContext, boolean aValue) { putBoolean(aContext, "is_first_login_gmail_key", aValue); }

    /*
     * Values with a default of their own.
     */

    /**
     * The card data path, the external storage root unless the data was moved.
     */
    public static String getCardDataPathValue(Context aContext)
    {
        // The default is worked out on every read from the external storage directory, so it
        // follows that path until a value is stored.
        return getString(aContext, "card_data_path_key", Environment.getExternalStorageDirectory().getPath());
    }

    public static void setCardDataPathValue(Context aContext, String aValue)
    {
        // Once a location is stored, getCardDataPathValue returns it instead of the storage root.
        putString(aContext, "card_data_path_key", aValue);
    }

    /**
     * Index mode: 0 hanpin, 1 zhuyin, 2 stroke, 3 Japanese, 4 Korean, 5 English, 6 Thai, 7 Swedish.
     * Until one is chosen it follows the app version: Chinese builds zhuyin for a Traditional
     * Chinese UI and hanpin otherwise, Japanese builds Japanese, Korean builds Korean, others
     * English.
     */
    public static int getIndexMode(Context aContext)
    {
        int mode;
        // The default is worked out on every call, even when a mode is already stored, and is used
        // only when the key is missing.
        switch (VersionManager.getAppVersion(aContext))
        {
            // Example: app version 1 with UI language 0 gives 1; any other UI language gives 0.
            case 1:
                mode = VersionManager.getUILanguage(aContext) == 0 ? 1 : 0;
                break;
            // App version 2 gives 3, version 3 gives 4, and any other version gives 5.
            case 2:
                mode = 3;
                break;
            case 3:
                mode = 4;
                break;
            default:
                mode = 5;
                break;
        }
        // A stored mode wins over the worked-out default.
        return getInt(aContext, "operating_index_mode_key", mode);
    }

    public static void setIndexMode(Context aContext, int aValue)
    {
        // No range check; any int is stored.
        putInt(aContext, "operating_index_mode_key", aValue);
    }

    /**
     * Recognition language (kernel id) of the front or back side. The front follows the UI
     * language and the back is English until one is chosen.
     */
    public static int getRecognizeLanguage(Context aContext, boolean aIsBackSide)
    {
        // The two sides use separate keys, and setRecognizeLanguage picks the key the same way.
        if (aIsBackSide)
        {
            return getInt(aContext, "back_recognize_language_key", 3);
        }
        // The front default is the UI language code used directly as the kernel id, so both sets
        // of numbers must agree.
        return getInt(aContext, "recognize_language_key", VersionManager.getUILanguage(aContext));
    }

    public static void setRecognizeLanguage(Context aContext, boolean aIsBackSide, int aLanguage)
    {
        // Example: aIsBackSide true writes back_recognize_language_key, the key that
        // getRecognizeLanguage(aContext, true) reads.
        putInt(aContext, aIsBackSide ? "back_recognize_language_key" : "recognize_language_key", aLanguage);
    }

    /**
     * Category id of the target account's group; -1 (all contacts of the account) until one is
     * chosen.
     */
    public static Long getTargetAccountCategoryID(Context aContext)
    {
        // Returned boxed; never null, because the default fills in for a missing key.
        return getLong(aContext, "account_category_id_key", -1L);
    }

    public static void setTargetAccountCategoryID(Context aContext, Long aValue)
    {
        // aValue is unboxed for putLong, so a null Long throws NullPointerException.
        putLong(aContext, "account_category_id_key", aValue);
    }

    /**
     * Exchange account slots 0 to 7: name ("" when unset) and id (-1 when unset).
     */
    public static String getEASAccountName(Context aContext, int aIndex)
    {
        // Example: index 3 reads eas_account_name_3_key; the index is not checked, so any int
        // forms a key.
        return getString(aContext, "eas_account_name_" + aIndex + "_key", "");
    }

    public static Long getEASAccountID(Context aContext, int aIndex)
    {
        // Paired with the name through the same index.
        return getLong(aContext, "eas_account_id_" + aIndex + "_key", -1L);
    }

    /**
     * Whether recognized phone numbers are formatted, and whether a country code is added.
     */
    public static boolean getAutoPhoneFormatValue(Context aContext)
    {
        // The getter and the setter have different names but share phone_format_key.
        return getBoolean(aContext, "phone_format_key", true);
    }

    public static void setPhoneFormatValue(Context aContext, boolean aValue)
    {
        putBoolean(aContext, "phone_format_key", aValue);
    }

    public static boolean getAutoPhoneCountryCodeValue(Context aContext)
    {
        // Off by default; shares phone_country_code_key with setPhoneCountryCodeValue.
        return getBoolean(aContext, "phone_country_code_key", false);
    }

    public static void setPhoneCountryCodeValue(Context aContext, boolean aValue)
    {
        putBoolean(aContext, "phone_country_code_key", aValue);
    }

    /**
     * Whether the notifications list has entries not seen yet.
     */
    public static boolean getHasNewNotify(Context aContext)
    {
        return getBoolean(aContext, "has_new_notify_key", false);
    }

    public static void setNewNotify(Context aContext, boolean aValue)
    {
        // Pairs with getHasNewNotify through has_new_notify_key.
        putBoolean(aContext, "has_new_notify_key", aValue);
    }

    /**
     * True when any reminder (backup, contact follow-up, dates) is switched on, so the notify
     * job is needed.
     */
    public static boolean isNotifyService(Context aContext)
    {
        // Example: backup mode 0, contact mode 2 and date mode 0 give true; all three at 0 give
        // false.
        return getBackupNotifyMode(aContext) != 0 || getContactNotifyMode(aContext) != 0 || getDateNotifyMode(aContext) != 0;
    }

    private static SharedPreferences prefs(Context aContext)
    {
        // The package's default preferences file, the one the settings screen uses, so the keys
        // here and there must match.
        return PreferenceManager.getDefaultSharedPreferences(aContext);
    }

    private static int getInt(Context aContext, String aKey, int aDefault)
    {
        // Each read fetches the preferences from the framework again; the framework caches that
        // object, so the repeated call stays cheap.
        return prefs(aContext).getInt(aKey, aDefault);
    }

    private static long getLong(Context aContext, String aKey, long aDefault)
    {
        return prefs(aContext).getLong(aKey, aDefault);
    }

    private static boolean getBoolean(Context aContext, String aKey, boolean aDefault)
    {
        return prefs(aContext).getBoolean(aKey, aDefault);
    }

    private static String getString(Context aContext, String aKey, String aDefault)
    {
        return prefs(aContext).getString(aKey, aDefault);
    }

    private static void putInt(Context aContext, String aKey, int aValue)
    {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value, and no result is returned.
        prefs(aContext).edit().putInt(aKey, aValue).apply();
    }

    private static void putLong(Context aContext, String aKey, long aValue)
    {
        // One edit per value, so setting several values makes several separate commits.
        prefs(aContext).edit().putLong(aKey, aValue).apply();
    }

    private static void putBoolean(Context aContext, String aKey, boolean aValue)
    {
        prefs(aContext).edit().putBoolean(aKey, aValue).apply();
    }

    private static void putString(Context aContext, String aKey, String aValue)
    {
        // A null aValue removes the key, so the matching getter falls back to its default.
        prefs(aContext).edit().putString(aKey, aValue).apply();
    }
}
