package com.zenvetia.bcr.worldcard.main;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.FileUtils;
import com.zenvetia.bcr.worldcard.utility.MySettingUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import java.io.File;

public final class SettingActivity extends PreferenceActivity {

	private static Global mGlobal = null;

	private Context mContext = null;
	private CheckBoxPreference mExportToSystemPref = null;
	private CheckBoxPreference mDockStylePref = null;
	private CheckBoxPreference mDockModePref = null;
	private CheckBoxPreference mBackupImagePref = null;
	private Preference mIndexByWestNamePref = null;
	private Preference mIndexByEastNamePref = null;
	private Preference mExportToSystemCategoryPref = null;
	private Preference mSortByPref = null;
	private Preference mBackupPref = null;
	private Preference mRestorePref = null;
	private Preference mFindDuplicatePref = null;
	private Preference mBackupPathPref = null;
	private Preference mPromotionADPref = null;
	private Preference mExportLanguagePref = null;
	private Preference mIndexModePref = null;
	private Preference mSavePathPref = null;

	private CheckBoxPreference mPhoneCountryCodePref = null;
	private CheckBoxPreference mPhoneFormatPref = null;

	private Preference mHelpPref = null;
	private Preference mAboutPref = null;
	private Preference mSyncPref = null;

	private Preference mAcCodePref = null;
	private Preference mCloudPref = null;

	private int mRecordNumber = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		String keyName = null;

		// mGlobal is static and comes from the application context, so the application object must
		// be a Global or this cast throws.
		mGlobal = (Global) this.getApplicationContext();
		mContext = this.getApplicationContext();

		// The handler is attached only when the service already exists.
		if (null != mGlobal && null != mGlobal.mService) {
			mGlobal.mService.setHandler(mHandler);
		}

		// Load the preference layout for the app version
		int appVersion = Define.getAppVersion(this);
		// Versions 1 to 3 load the settings_ch layout. The same set also gets the east-name index
		// below.
		if (appVersion == 1 || appVersion == 2 || appVersion == 3) {
			addPreferencesFromResource(R.xml.settings_ch);
		}
		else {
			addPreferencesFromResource(R.xml.settings);
		}

		PreferenceScreen prefSet = getPreferenceScreen();

		// Handle export to phone checkbox event
		keyName = getResources().getString(R.string.main_setting_export_contact_check_key);
		mExportToSystemPref = (CheckBoxPreference) prefSet.findPreference(keyName);

		if (null != mExportToSystemPref) {
			mExportToSystemPref.setOnPreferenceClickListener(new ExportToSystemOnPreferenceClickListener());

			mExportToSystemPref.setChecked(PreferenceInfo.getInstance().getExportToSystemValue());
			mExportToSystemPref.setEnabled(true);
		}

		// Handle dock style checkbox event
		keyName = getResources().getString(R.string.main_setting_style_dock_key);
		mDockStylePref = (CheckBoxPreference) prefSet.findPreference(keyName);

		if (null != mDockStylePref) {
			mDockStylePref.setOnPreferenceClickListener(new DockStyleOnPreferenceClickListener());

			mDockStylePref.setChecked(PreferenceInfo.getInstance().getDockStyleValue());
		}

		// Handle dock mode checkbox event
		keyName = getResources().getString(R.string.main_setting_dock_mode_key);
		mDockModePref = (CheckBoxPreference) prefSet.findPreference(keyName);

		if (null != mDockModePref) {
			mDockModePref.setOnPreferenceClickListener(new DockModeOnPreferenceClickListener());

			mDockModePref.setChecked(PreferenceInfo.getInstance().getDockModeValue(this));
		}

		// Version 0 still looks up these two preferences but attaches no listeners and sets no
		// summaries.
		if (appVersion != 0) {
			keyName = getResources().getString(R.string.main_setting_export_language_key);
			mExportLanguagePref = (Preference) prefSet.findPreference(keyName);

			if (null != mExportLanguagePref) {
				mExportLanguagePref.setOnPreferenceClickListener(new ExportToLanguageOnPreferenceClickListener());

				int nLang = PreferenceInfo.getInstance().getExportLang(this);

				// Values 0, 1 and 2 map to both, simplified and traditional. Any other value
				// leaves the summary from the layout.
				if (nLang == 0)
					mExportLanguagePref.setSummary(R.string.setting_export_language_both);
				else if (nLang == 1)
					mExportLanguagePref.setSummary(R.string.setting_export_language_simplified);
				else if (nLang == 2)
					mExportLanguagePref.setSummary(R.string.setting_export_language_traditional);
			}

			keyName = getResources().getString(R.string.main_setting_operating_index_key);
			mIndexModePref = (Preference) prefSet.findPreference(keyName);

			if (null != mIndexModePref) {
				mIndexModePref.setOnPreferenceClickListener(new IndexModeOnPreferenceClickListener());

				int nLang = Define.getUILanguage(this);
				int nIndexMode = PreferenceInfo.getInstance().getIndexMode(this, nLang);

				// Index modes 0, 1 and 2 map to pinyin, zhuyin and stroke. Other values leave the
				// layout summary.
				if (nIndexMode == 0)
					mIndexModePref.setSummary(R.string.main_setting_operating_hanpin);
				else if (nIndexMode == 1)
					mIndexModePref.setSummary(R.string.main_setting_operating_zhuyin);
				else if (nIndexMode == 2)
					mIndexModePref.setSummary(R.string.main_setting_operating_stroke);
			}
		}
		else {
			keyName = getResources().getString(R.string.main_setting_export_language_key);
			mExportLanguagePref = (Preference) prefSet.findPreference(keyName);

			keyName = getResources().getString(R.string.main_setting_operating_index_key);
			mIndexModePref = (Preference) prefSet.findPreference(keyName);
		}

		keyName = getResources().getString(R.string.main_setting_export_contact_category_key);
		mExportToSystemCategoryPref = (Preference) prefSet.findPreference(keyName);

		if (null != mExportToSystemCategoryPref) {
			mExportToSystemCategoryPref.setOnPreferenceClickListener(new ExportCategoryPrefOnPreferenceClickListener());

			mExportToSystemCategoryPref.setEnabled(PreferenceInfo.getInstance().getExportToSystemValue());
			String strAccountName = PreferenceInfo.getInstance().getTargetAccountName(this);
			String strAccountCategory = PreferenceInfo.getInstance().getTargetAccountCategory(this);

			// An empty account name means local contacts, so the local label is shown. The name is
			// expected to be non-null here.
			if (strAccountName.length() == 0) {
				strAccountName = this.getResources().getString(R.string.localcontact_name);
			}

			Long lCategoryID = PreferenceInfo.getInstance().getTargetAccountCategoryID(this);

			// The local category ID shows the local type label instead of the stored category
			// text.
			if (lCategoryID == Define.LOCAL_CATEGORY_INDEX) {
				strAccountCategory = this.getResources().getString(R.string.localcontact_type);
			}

			mExportToSystemCategoryPref.setTitle(strAccountName);
			mExportToSystemCategoryPref.setSummary(strAccountCategory);
		}

		keyName = getResources().getString(R.string.main_setting_operating_index_name_key);
		String[] strResults = getResources().getStringArray(R.array.INDEXBYNAME_ARRAY);

		mIndexByWestNamePref = (Preference) prefSet.findPreference(keyName);

		if (null != mIndexByWestNamePref) {
			mIndexByWestNamePref.setOnPreferenceClickListener(new IndexByNameOnPreferenceClickListener());

			int nIndex = PreferenceInfo.getInstance().getIndexByName(this);

			// The stored index is used directly as an array position, so it must stay within
			// INDEXBYNAME_ARRAY or this throws.
			mIndexByWestNamePref.setSummary(strResults[nIndex]);
		}

		if (appVersion == 1 || appVersion == 2 || appVersion == 3) {
			keyName = getResources().getString(R.string.main_setting_operating_index_east_name_key);

			mIndexByEastNamePref = (Preference) prefSet.findPreference(keyName);

			if (null != mIndexByEastNamePref) {
				mIndexByEastNamePref.setOnPreferenceClickListener(new IndexByEastNameOnPreferenceClickListener());

				int nIndex = PreferenceInfo.getInstance().getIndexByEastName(this);

				// East-name indexing reuses the same INDEXBYNAME_ARRAY, and its stored index has
				// the same range rule.
				mIndexByEastNamePref.setSummary(strResults[nIndex]);
			}
		}

		keyName = getResources().getString(R.string.main_setting_operating_sortby_key);
		mSortByPref = (Preference) prefSet.findPreference(keyName);

		if (null != mSortByPref) {
			mSortByPref.setOnPreferenceClickListener(new SortByryPrefOnPreferenceClickListener());

			// strResults is reassigned here, so the name-index array is no longer available below
			// this point.
			strResults = getResources().getStringArray(R.array.SORTBY_ARRAY);
			int nSortBy = PreferenceInfo.getInstance().getSortBy(this);

			// The sort value must be a valid position in SORTBY_ARRAY.
			mSortByPref.setSummary(strResults[nSortBy]);
		}

		keyName = getResources().getString(R.string.main_setting_backup_path_key);

		mBackupPathPref = (Preference) prefSet.findPreference(keyName);

		if (null != mBackupPathPref) {
			// The default backup directory is used when nothing has been stored yet.
			String strPath = mBackupPathPref.getSharedPreferences().getString("operating_backup_path_key", CommonUtility.getStorageBackupDirectory(this));

			// A stored path equal to the key name itself marks the cloud as the backup target, so
			// the summary shows the cloud title and no file system check is made.
			if (strPath.compareToIgnoreCase("operating_backup_path_key") == 0) {
				strPath = this.getResources().getString(R.string.main_setting_cloud_title);
			}
			else {
				// Changes for android 4.4
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					// Before KitKat, an unwritable path falls back to the default backup directory
					// for the summary and shows dialog 54. The fallback is not written to the
					// preferences here.
					if (CommonUtility.checkFsWritable(strPath) == false) {
						strPath = CommonUtility.getStorageBackupDirectory(this);

						this.showDialog(54);
					}
				}
				else {
					// From KitKat on, the first storage found always replaces the stored path. The
					// backup directory derived from it is written back, but the summary shows the
					// storage root, not that directory.
					File[] sdcards = FileUtils.FindSdcards(this);
					if (sdcards != null && sdcards.length > 0) {
						strPath = sdcards[0].getAbsolutePath();
					}

					String strStoragePath = CommonUtility.getStorageBackupDirectory(this, strPath);
					mBackupPathPref.getSharedPreferences().edit().putString("operating_backup_path_key", strStoragePath).commit();
				}
			}

			mBackupPathPref.setSummary(strPath);
			mBackupPathPref.setOnPreferenceClickListener(new BackupPathOnPreferenceClickListener());
		}

		keyName = getResources().getString(R.string.main_setting_save_path_key);

		mSavePathPref = (Preference) prefSet.findPreference(keyName);

		if (null != mSavePathPref) {
			// Disabled by default and enabled only when more than one storage exists, because with
			// one storage there is nothing to choose.
			mSavePathPref.setEnabled(false);
			File[] sdcards = null;

			sdcards = FileUtils.FindSdcards(this);

			// Only selectable when more than one storage is available
			if (sdcards != null && sdcards.length > 1) {
				mSavePathPref.setEnabled(true);
			}

			// Changes for android 4.4
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
				mSavePathPref.setSummary(PreferenceInfo.getInstance().getCardDataPathValue(this));
			else {
				// From KitKat on, the card data path is reset to the first storage on every start,
				// so any earlier choice is overwritten when a storage is present.
				if (sdcards != null && sdcards.length > 0)
					PreferenceInfo.getInstance().setCardDataPathValue(this, sdcards[0].getAbsolutePath());
				mSavePathPref.setSummary(PreferenceInfo.getInstance().getCardDataPathValue(this));
			}

			mSavePathPref.setOnPreferenceClickListener(new SavePathOnPreferenceClickListener());
		}

		// Handle backup image checkbox event
		keyName = getResources().getString(R.string.main_setting_backup_mode_check_key);

		mBackupImagePref = (CheckBoxPreference) prefSet.findPreference(keyName);

		if (null != mBackupImagePref) {
			mBackupImagePref.setOnPreferenceClickListener(new IsBackupImageOnPreferenceClickListener());

			mBackupImagePref.setChecked(PreferenceInfo.getInstance().getBackupImageValue());
		}

		keyName = getResources().getString(R.string.main_setting_backup_backup_key);
		mBackupPref = (Preference) prefSet.findPreference(keyName);

		if (null != mBackupPref) {
			// No records means nothing to back up, so backup is disabled. Otherwise it is enabled
			// only when setting 100 is non-empty; with an empty setting the layout's enabled state
			// stays as is.
			mRecordNumber = (int) WCXF_Utility.getRecordNumber(this, 1);
			if (mRecordNumber == 0) {
				mBackupPref.setEnabled(false);
			}
			else {
				String strToken = MySettingUtility.queryMySetting(this, null, 100);

				if (strToken != null && strToken.length() > 0) {
					mBackupPref.setEnabled(true);
				}
			}

			mBackupPref.setOnPreferenceClickListener(new BackupOnPreferenceClickListener());
		}

		keyName = getResources().getString(R.string.main_setting_backup_restore_key);

		mRestorePref = (Preference) prefSet.findPreference(keyName);

		if (null != mRestorePref) {
			mRestorePref.setOnPreferenceClickListener(new RestoreOnPreferenceClickListener());

			// Restore uses the same setting 100 check as backup, but does not depend on the record
			// count.
			String strToken = MySettingUtility.queryMySetting(this, null, 100);

			if (strToken != null && strToken.length() > 0) {
				mRestorePref.setEnabled(true);

			}
		}

		keyName = getResources().getString(R.string.main_setting_find_duplicate_key);

		mFindDuplicatePref = (Preference) prefSet.findPreference(keyName);

		if (null != mFindDuplicatePref) {
			mFindDuplicatePref.setOnPreferenceClickListener(new FindDuplicateOnPreferenceClickListener());
		}

		keyName = getResources().getString(R.string.main_setting_operating_promotion_ad_key);
		mPromotionADPref = (Preference) prefSet.findPreference(keyName);

		if (null != mPromotionADPref) {
			mPromotionADPref.setOnPreferenceClickListener(new PromotionADOnPreferenceClickListener());
		}

		keyName = getResources().getString(R.string.main_setting_help_key);
		mHelpPref = (Preference) prefSet.findPreference(keyName);

		if (null != mHelpPref) {
			mHelpPref.setOnPreferenceClickListener(new HelpOnPreferenceClickListener());

		}

		keyName = getResources().getString(R.string.main_setting_info_key);
		mAboutPref = (Preference) prefSet.findPreference(keyName);

		if (null != mAboutPref) {
			mAboutPref.setOnPreferenceClickListener(new AboutOnPreferenceClickListener());

		}

		keyName = getResources().getString(R.string.main_setting_accode_key);
		mAcCodePref = (Preference) prefSet.findPreference(keyName);

		if (null != mAcCodePref) {
			mAcCodePref.setOnPreferenceClickListener(new AcCodeOnPreferenceClickListener());
			int nActivationMode = PreferenceInfo.getInstance().getActivationMode(this);

			// Mode 1 means activation succeeded, so the entry shows the success text and is
			// disabled.
			if (nActivationMode == 1) {
				String strActivationOK = getResources().getString(R.string.main_ac_successfully_warning);

				mAcCodePref.setSummary(strActivationOK);
				mAcCodePref.setEnabled(false);
			}

			// A purchased lite version disables the entry whatever the activation mode is.
			if (mGlobal.mIsLitePurchased == true) {
				mAcCodePref.setEnabled(false);
			}
		}

		keyName = getResources().getString(R.string.main_setting_cloud_key);

		mCloudPref = (Preference) prefSet.findPreference(keyName);

		if (null != mCloudPref) {
			mCloudPref.setOnPreferenceClickListener(new CloudOnPreferenceClickListener());

			strResults = getResources().getStringArray(R.array.CLOUD_DRIVE_ARRAY);
			int nRusult = PreferenceInfo.getInstance().getCloudDriveType(this);
			String strCloudDrive = "";

			// -1 means no cloud drive is chosen. Any other value must be a valid position in
			// CLOUD_DRIVE_ARRAY.
			if (nRusult != -1) {
				mCloudPref.setSummary(strResults[nRusult]);

			}
			else {
				strCloudDrive = getResources().getString(R.string.main_setting_sync_notsync_message);
				mCloudPref.setSummary(strCloudDrive);

			}
		}

		keyName = getResources().getString(R.string.main_setting_sync_key);
		mSyncPref = (Preference) prefSet.findPreference(keyName);

		if (null != mSyncPref) {
			int nCheckAccount = CommonUtility.checkAccount(this);

			// When checkAccount returns 1, the title and summary show setting 100 and the
			// formatted value of setting 101. Otherwise, if setting 100 is present, the contact
			// and group sync tables are rebuilt and the default title is shown.
			if (nCheckAccount == 1) {
				String strACName = MySettingUtility.queryMySetting(this, null, 100);
				if (strACName != null && strACName.length() > 0) {
					mSyncPref.setTitle(strACName);

					String strLastTime = MySettingUtility.queryMySetting(this, null, 101);

					if (strLastTime != null && strLastTime.length() > 0)
						strLastTime = DateUtility.convertSSSDateToString(strLastTime);

					mSyncPref.setSummary(strLastTime);

				}
			}
			else {
				SQLiteDatabase db = WCXF_Utility.getSQLiteDatabase(this, true);

				String strACName = MySettingUtility.queryMySetting(this, null, 100);
				if (strACName != null && strACName.length() > 0) {
					WCXF_Utility.rebuildContactSyncTable(this, db);
					WCXF_Utility.rebuildGroupSyncTable(this, db);
				}

				mSyncPref.setTitle(R.string.main_setting_sync_item_title);
			}

			mSyncPref.setOnPreferenceClickListener(new SyncOnPreferenceClickListener());

		}

		keyName = getResources().getString(R.string.main_setting_phone_format_key);
		mPhoneFormatPref = (CheckBoxPreference) prefSet.findPreference(keyName);

		if (null != mPhoneFormatPref) {
			mPhoneFormatPref.setOnPreferenceClickListener(new IsAutoPhoneFormatOnPreferenceClickListener());

			mPhoneFormatPref.setChecked(PreferenceInfo.getInstance().getAutoPhoneFormatValue());
		}

		keyName = getResources().getString(R.string.main_setting_phone_country_code_key);
		mPhoneCountryCodePref = (CheckBoxPreference) prefSet.findPreference(keyName);

		if (null != mPhoneCountryCodePref) {
			mPhoneCountryCodePref.setOnPreferenceClickListener(new IsAutoPhoneCountryCodeOnPreferenceClickListener());

			mPhoneCountryCodePref.setChecked(PreferenceInfo.getInstance().getAutoPhoneCountryCodeValue());
			// The country code option is enabled only while auto phone format is on.
			mPhoneCountryCodePref.setEnabled(PreferenceInfo.getInstance().getAutoPhoneFormatValue());
		}

		// Non-lite versions have no activation code category
		if (!Define.isLiteVersion(this)) {
			keyName = getResources().getString(R.string.main_setting_accode_category_key);

			PreferenceGroup prefGroup = (PreferenceGroup) prefSet.findPreference(keyName);

			prefGroup.removePreference(mAcCodePref);
			prefSet.removePreference(prefGroup);
		}
	}

	@Override
	protected void onDestroy() {
		// Both shared flags on Global are reset to false when this screen is destroyed.
		mGlobal.mIsDestroy = false;
		mGlobal.mIsStopSync = false;
		super.onDestroy();
	}

	private final class ExportToSystemOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			boolean bChecked = mExportToSystemPref.isChecked();

			mExportToSystemPref.setChecked(bChecked);

			PreferenceInfo.getInstance().setExportToSystemValue(SettingActivity.this, bChecked);
			// The category entry follows the value read back after saving, so it stays in step
			// with what was stored.
			mExportToSystemCategoryPref.setEnabled(PreferenceInfo.getInstance().getExportToSystemValue());

			return true;
		}
	}

	private final class DockStyleOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			boolean bChecked = mDockStylePref.isChecked();
			PreferenceInfo.getInstance().setDockStyleValue(SettingActivity.this, bChecked);

			return true;
		}
	}

	private final class DockModeOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			boolean bChecked = mDockModePref.isChecked();

			// Turning dock mode on resets the hint skip value to 0 before dock mode is saved.
			// Turning it off leaves that value alone.
			if (bChecked)
				PreferenceInfo.getInstance().setHintSkipValue(SettingActivity.this, 0);

			PreferenceInfo.getInstance().setDockModeValue(SettingActivity.this, bChecked);

			return true;
		}
	}

	private final class ExportToLanguageOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			SettingActivity.this.showDialog(70);
			return true;
		}
	}

	private final class AcCodeOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			SettingActivity.this.showDialog(56);
			return true;
		}
	}

	private final class CloudOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			int nDriveType = PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this);

			// The same -1 rule picks the dialog: 65 when a drive is set, 64 when none is.
			if (nDriveType != -1) {
				SettingActivity.this.showDialog(65);
			}
			else {
				SettingActivity.this.showDialog(64);
			}

			return true;
		}
	}

	private final class BackupPathOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			SettingActivity.this.showDialog(53);
			return true;
		}
	}

	private final class FindDuplicateOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			Intent intent = new Intent(SettingActivity.this, FindDuplicateActivity.class);
			startActivity(intent);

			return true;
		}
	}

	private final class AboutOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			CommonUtility.startActivity(SettingActivity.this, AboutActivity.class, false);
			return true;
		}
	}

	private final class HelpOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			// Help needs a connection. Without one, only a toast is shown.
			if (CommonUtility.checkInternetConnection(SettingActivity.this)) {
				CommonUtility.startActivity(SettingActivity.this, HelpActivity.class, false);

			}
			else {
				Toast.makeText(SettingActivity.this, R.string.iab_no_network, Toast.LENGTH_LONG).show();
			}

			return true;
		}
	}
}
