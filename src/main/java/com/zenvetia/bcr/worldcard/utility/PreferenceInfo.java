/*
 * Stores and reads the app's settings in the package's default SharedPreferences, mostly as a
 * getter and setter per key, reached through a lazily created singleton or through static methods.
 * All state is static: one SharedPreferences handle, fetched on first use by whichever method runs
 * first, and in-memory copies of several settings. Those copies are loaded from disk only by
 * readAllConfig, which init calls, so init must run before the argument-free getters. After
 * loading, init applies upgrade defaults when the stored kernel version differs from the resource
 * label, records that the first run is done, and fills unset recognition languages from the UI
 * language. transRecogLang2Pos and transPos2RecogLang convert recognition language codes to
 * 1-based list positions and back, using tables chosen by Define.getAppVersion.
 */
package com.zenvetia.bcr.worldcard.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.PPLicenseChecker;

import java.util.Locale;

/**
 * Every field is static, so the instance from getInstance, the static methods and every caller
 * share one preference handle and one set of cached values; the instance methods differ from the
 * static ones only in how they are called.
 */
public class PreferenceInfo {

	/**
	 * Created lazily by getInstance or init; it takes no context, so one instance serves every
	 * context.
	 */
	private static PreferenceInfo mInstance = null;
	/**
	 * Shared handle to the default preferences. Each method fetches it on first use when it is
	 * still null, so single-key methods work without init, but the cached fields below are only
	 * loaded by init.
	 */
	private static SharedPreferences mPreferences = null;

	/**
	 * Cached copies of stored settings. readAllConfig overwrites each boolean here and the
	 * language and index ints from disk, and the matching setters update them before writing, so
	 * until init runs the argument-free getters return these initializers.
	 */
	private static boolean mIsFirstRun = true;
	private static boolean mIsExportToSystem = true;
	/**
	 * Backs getDockStyleValue and setDockStyleValue under the dock style resource key.
	 */
	private static boolean mIsFavorite = false;
	private static boolean mIsHomePage = true;
	private static boolean mIsBackupImage = false;
	private static boolean mIsAutoPhoneCountryCode = false;
	private static boolean mIsAutoPhoneFormat = false;
	private static boolean mIsFilterDuplicate = true;
	/**
	 * Loaded from disk and rewritten by setExportLang; init resets it to 0 on upgrade.
	 */
	private static int mExportLanguage = 0;
	/**
	 * getIndexMode reads disk instead of this field, so it only carries values between
	 * readAllConfig, init and setIndexMode.
	 */
	private static int mIndexMode = 0;
	/**
	 * A -1 loaded from disk means no front-side recognition language has been chosen yet; init and
	 * getRecognizeLanguage replace it with the UI language and store that.
	 */
	private static int mRecognizeLanguage = 0;
	private static int mBackRecognizeLanguage = 0;
	/**
	 * A -1 loaded from disk means unset, and init resolves it with
	 * SettingUtility.getDefaultUiLang. getIndexMode reads this field directly, so before init or
	 * getUiLanguage it sees the initializer 0.
	 */
	private static int mUiLanguage = 0;
	/**
	 * Read and written only by getCardMode and setCardMode; readAllConfig does not load it.
	 */
	private static int mCaptureMode = 1;
	private static boolean mIsPhoneKitAD = false;
	private static boolean mIsPhoneKitFirst = false;

	private PreferenceInfo() {
		// NOP
	}

	/**
	 * Lazy singleton accessor. It never touches preferences, so callers of the argument-free
	 * getters still need init first.
	 */
	public static PreferenceInfo getInstance() {
		if (mInstance == null)
			mInstance = new PreferenceInfo();

		return mInstance;
	}

	/**
	 * Loads all cached settings, then applies one-time adjustments in a fixed order: the UI
	 * language first, because the recognition language fallbacks at the end copy mUiLanguage, then
	 * upgrade defaults, first-run work and unset recognition languages. The application context
	 * must be a Global, which readAllConfig casts it to.
	 */
	public static void init(Context aContext) {
		if (mInstance == null)
			mInstance = new PreferenceInfo();

		// readAllConfig returns false only when no preference handle could be obtained; then
		// nothing else here runs and the cached fields keep their earlier values.
		if (readAllConfig(aContext)) {
			// The resolved UI language is kept in memory only at this point; getUiLanguage is the
			// method that writes a resolved value back to disk.
			if (mUiLanguage == -1) {
				mUiLanguage = SettingUtility.getDefaultUiLang(aContext);
			}

			// Upgrade Check and Comparison
			int appVersion = Define.getAppVersion(aContext);
			// When nothing is stored, getKernelVersion returns a fixed default string, so a fresh
			// install enters the upgrade branch unless the resource label equals that default.
			String oldVersion = getInstance().getKernelVersion(aContext);
			String newVersion = aContext.getResources().getString(
					R.string.kernel_version_label);
			// Any difference counts, not only a newer label. The new label is not stored in this
			// method, so the branch repeats on every init while the stored and resource strings
			// differ.
			if (newVersion.compareTo(oldVersion) != 0) {
				// Versions 1 to 3 get east-name indexing set to 1; other versions keep whatever is
				// stored.
				if (appVersion == 1
						|| appVersion == 2
						|| appVersion == 3)
					getInstance().setIndexByEastName(aContext, 1);
				// Export language goes back to 0 on every upgrade, whatever the app version.
				mExportLanguage = 0;
				// Index mode by version: 1 gives 0, or 1 when the locale's country matches
				// Locale.TAIWAN's; 2 gives 3; 3 gives 4; any other version keeps the value
				// readAllConfig loaded and writes it back unchanged.
				if (appVersion == 1) {
					mIndexMode = 0;
					String uilang = aContext.getResources().getConfiguration().locale
							.getCountry();
					// Only the configuration locale's country code is compared, ignoring case; its
					// language plays no part.
					if (uilang.compareToIgnoreCase(Locale.TAIWAN.getCountry()) == 0) {
						mIndexMode = 1;
					}
				} else if (appVersion == 2) {
					mIndexMode = 3;
				} else if (appVersion == 3) {
					mIndexMode = 4;
				}
				// Both setters also mirror the values into mExportLanguage and mIndexMode.
				getInstance().setExportLang(aContext,
						mExportLanguage);
				getInstance()
						.setIndexMode(aContext, mIndexMode);
			}

			// Runs only while the stored flag is true. The flag is committed as false before the
			// default account is set up, so if setDefaultAccount throws, the next init does not
			// repeat this block.
			if (mIsFirstRun) {
				mIsFirstRun = false;
				getInstance().setFirstRun(aContext, mIsFirstRun);
				CommonUtility.setDefaultAccount(aContext);
			}

			// Recognize Language Setting
			if (mRecognizeLanguage == -1) {
				// An unset front-side recognition language copies the UI language resolved above
				// and is persisted, so later reads find a real code.
				mRecognizeLanguage = mUiLanguage;
				setRecognizeLanguage(aContext, mRecognizeLanguage);
			}

			// Rear Recognize Language Setting
			if (mBackRecognizeLanguage == -1) {
				// readAllConfig defaults this key to 3, so this branch runs only when -1 was
				// stored on disk. The UI language is then used, except for versions 1 to 3.
				mBackRecognizeLanguage = mUiLanguage;
				if (appVersion == 1
						|| appVersion == 2
						|| appVersion == 3) {
					// versions 1-3 default the rear side to recognition language 3
					mBackRecognizeLanguage = 3;
				}
				setRearRecognizeLanguage(aContext, mBackRecognizeLanguage);
			}
		}
	}

	/**
	 * Copies every cached setting from disk into the static fields and into two fields of the
	 * Global application object. Returns false only when no preference handle is available. A
	 * stored category id that is not a decimal integer makes Integer.valueOf throw
	 * NumberFormatException, and an application context that is not a Global makes the cast throw
	 * ClassCastException.
	 */
	private static boolean readAllConfig(Context aContext) {
		boolean ret = true;

		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);
		Global global = (Global) aContext.getApplicationContext();

		if (mPreferences != null) {
			// Default true, so a missing key means first run; init then stores false.
			mIsFirstRun = mPreferences.getBoolean("first_run_key", true);
			mExportLanguage = mPreferences.getInt("export_language_key", 0);
			// Front and rear sides use different defaults: -1 for the front, which init resolves,
			// and 3 for the rear.
			mRecognizeLanguage = mPreferences.getInt(
					"recognize_language_key", -1);
			mBackRecognizeLanguage = mPreferences.getInt(
					"back_recognize_language_key", 3);
			mUiLanguage = mPreferences.getInt("ui_language_key", -1);
			mIndexMode = mPreferences.getInt("operating_index_mode_key", 0);
			// Sort type and group id go into Global, not this class. setSortBy and
			// setCardholderCategoryID write only the preference, so Global sees their changes on
			// the next readAllConfig.
			global.mDefaultSortType = mPreferences.getInt(
					"cardholder_sortby_id_key", 0);
			// The group id is stored as a string and parsed here; the default "1" gives 1.
			global.mDefaultGroupID = Integer.valueOf(mPreferences.getString(
					"cardholder_category_id_key",
					String.valueOf(1)));

			// These keys come from string resources and must be the same ones the matching setters
			// write, or the cached value and the stored one drift apart.
			String ptrKey = aContext.getResources().getString(
					R.string.main_setting_export_contact_check_key);
			mIsExportToSystem = mPreferences.getBoolean(ptrKey, true);
			ptrKey = aContext.getResources().getString(
					R.string.main_setting_style_dock_key);
			mIsFavorite = mPreferences.getBoolean(ptrKey, false);
			ptrKey = aContext.getResources().getString(
					R.string.main_setting_operating_homepage_check_key);
			mIsHomePage = mPreferences.getBoolean(ptrKey, true);
			ptrKey = aContext.getResources().getString(
					R.string.main_setting_operating_filter_record_check_key);
			mIsFilterDuplicate = mPreferences.getBoolean(ptrKey, true);
			ptrKey = aContext.getResources().getString(
					R.string.main_setting_backup_mode_check_key);
			mIsBackupImage = mPreferences.getBoolean(ptrKey, false);

			ptrKey = aContext.getResources().getString(
					R.string.main_setting_phone_country_code_key);
			mIsAutoPhoneCountryCode = mPreferences.getBoolean(ptrKey, false);
			ptrKey = aContext.getResources().getString(
					R.string.main_setting_phone_format_key);
			mIsAutoPhoneFormat = mPreferences.getBoolean(ptrKey, false);
			ptrKey = aContext.getResources().getString(
					R.string.main_setting_phonekit_ad_key);
			mIsPhoneKitAD = mPreferences.getBoolean(ptrKey, false);
			ptrKey = aContext.getResources().getString(
					R.string.main_setting_phonekit_first_key);
			// The default here is true while the field initializer is false, so
			// getPhoneKitFirstValue gives false before init and true after init when nothing is
			// stored.
			mIsPhoneKitFirst = mPreferences.getBoolean(ptrKey, true);

		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Get auto dock mode setting value from the preferences.
	 */
	public boolean getDockModeValue(Context aContext) {

		// Unlike the dock style, this setting is not cached: each call reads disk, and a missing
		// key gives true.
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		String ptrKeyName = aContext.getResources().getString(
				R.string.dock_auto_mode_key);
		return mPreferences.getBoolean(ptrKeyName, true);
	}

	/**
	 * Write auto dock mode setting value to the preferences.
	 */
	public boolean setDockModeValue(Context aContext, boolean aIsAutoDock) {

		// ret reports only that a preference handle existed; the boolean from commit is not
		// consulted, so true does not show the write reached disk. Every setter in this class
		// follows the same pattern.
		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			String ptrKeyName = aContext.getResources().getString(
					R.string.dock_auto_mode_key);
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(ptrKeyName, aIsAutoDock);
			// commit writes synchronously on the calling thread, so the call returns only after
			// the file write has been attempted.
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Get the dock hint skip value from the preferences.
	 */
	public int getHintSkipValue(Context aContext) {

		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		String ptrKeyName = aContext.getResources().getString(
				R.string.dock_hint_skip_key);
		// Stored as an int, not a boolean; 0 when never written.
		return mPreferences.getInt(ptrKeyName, 0);
	}

	/**
	 * Write the dock hint skip value to the preferences.
	 */
	public boolean setHintSkipValue(Context aContext, int aIsSkip) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			String ptrKeyName = aContext.getResources().getString(
					R.string.dock_hint_skip_key);
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt(ptrKeyName, aIsSkip);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Reads disk on every call and refreshes mCaptureMode; 1 when the key is missing.
	 */
	public static int getCardMode(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		mCaptureMode = mPreferences.getInt("capture_mode_key", 1);
		return mCaptureMode;
	}

	public static boolean setCardMode(Context aContext, int aCaptureMode) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			// The cached field changes before the write, so it holds the new mode even if commit
			// fails.
			mCaptureMode = aCaptureMode;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt("capture_mode_key", mCaptureMode);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	public boolean getSyncNetworkTypeValue(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// Default true when never set.
		return mPreferences.getBoolean("sync_network_type_key", true);
	}

	public boolean setSyncNetworkTypeValue(Context aContext, boolean aIsCheck) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("sync_network_type_key", aIsCheck);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	public boolean getAutoSyncAccountValue(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// Default false when never set.
		return mPreferences.getBoolean("auto_sync_account_key", false);
	}

	public boolean setAutoSyncAccountValue(Context aContext,
			boolean aIsAutoSync) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("auto_sync_account_key", aIsAutoSync);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Get sync account value from the preferences.
	 */
	public String getSyncAccountValue(Context aContext) {

		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// Empty when no account was stored, which callers cannot tell apart from an empty string
		// stored on purpose.
		return mPreferences.getString("sync_account_key", "");
	}

	/**
	 * Write sync account value to the preferences.
	 */
	public boolean setSyncAccountValue(Context aContext, String aAccount) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("sync_account_key", aAccount);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Get card data path from the preferences; defaults to the external
	 * storage directory.
	 */
	public String getCardDataPathValue(Context aContext) {

		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// The default is computed from Environment.getExternalStorageDirectory on each call and is
		// not written back, so it follows that directory until a path is stored.
		return mPreferences.getString("card_data_path_key", Environment
				.getExternalStorageDirectory().toString());
	}

	/**
	 * Write card data path to the preferences.
	 */
	public boolean setCardDataPathValue(Context aContext, String aCardDataPath) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("card_data_path_key", aCardDataPath);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Get custom country code list from the preferences. If none is stored
	 * yet, the default list is built and written first.
	 */
	public String getCustomCountryCodeValue(Context aContext) {

		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		String customCountryCode = mPreferences.getString("custom_country_code_key", "");
		// An empty stored string counts as absent, so storing "" through setCustomCountryCodeValue
		// makes the next read rebuild the default.
		if (customCountryCode.length() == 0) {
			// Versions 1 to 3 take the Asia table; every other version takes the Europe table.
			String[] defaultCountryCodes = null;
			int appVersion = Define.getAppVersion(aContext);
			if (appVersion == 1
					|| appVersion == 2
					|| appVersion == 3)
				defaultCountryCodes = aContext.getResources().getStringArray(
						R.array.DEFAULT_ASIA_FREQUENTLY_COUNTRY_CODE_TABLE);
			else
				defaultCountryCodes = aContext.getResources().getStringArray(
						R.array.DEFAULT_EUROPE_FREQUENTLY_COUNTRY_CODE_TABLE);

			// Keeps only the first 24 entries, each followed by a comma, so the result ends with a
			// comma: a table of a, b, c gives "a,b,c,". An empty table gives "", which is stored
			// and rebuilt again on every call.
			for (int i = 0; i < defaultCountryCodes.length; i++) {
				if (i < 24)
					customCountryCode += defaultCountryCodes[i] + ",";
			}

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("custom_country_code_key", customCountryCode);
			editor.commit();
		}

		// Reads back through preferences with the built string as default, so the result is what
		// was just committed or what was already stored.
		return mPreferences.getString("custom_country_code_key", customCountryCode);
	}

	/**
	 * Write custom country code list to the preferences.
	 */
	public boolean setCustomCountryCodeValue(Context aContext,
			String aCustomCountryCode) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);
		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			// The getter returns whatever is stored here unchanged, except that an empty string
			// makes it rebuild and store the default list.
			editor.putString("custom_country_code_key",
					aCustomCountryCode);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/** Get flag to check if first time showing guide window */
	public int getGuideValue(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// 0 when the guide flag was never recorded.
		return mPreferences.getInt("first_guide_key", 0);
	}

	/** Set flag to record that first time showing guide window */
	public boolean setGuideValue(Context aContext, int aGuideValue) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);
		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt("first_guide_key", aGuideValue);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/** Get flag whether the EULA was accepted */
	public boolean getEulaValue(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// A missing key reads as false, so only a committed setEulaValue(true) makes this true.
		return mPreferences.getBoolean("eula_key", false);
	}

	/** Set flag whether the EULA was accepted */
	public boolean setEulaValue(Context aContext, boolean aIsEulaAccepted) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("eula_key", aIsEulaAccepted);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	public int getActivationMode(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// 0 when never set.
		return mPreferences.getInt("activation_mode_key", 0);
	}

	public boolean setActivationMode(Context aContext, int aActivationMode) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt("activation_mode_key", aActivationMode);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	public String getActivationAccount(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// A fixed non-empty account string is the default, so an unset key never reads as empty.
		return mPreferences.getString("activation_account_key", "exampleco");
	}

	public boolean setActivationAccount(Context aContext, String aAccount) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("activation_account_key", aAccount);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	public String getActivationCode(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// Empty when no code was stored.
		return mPreferences.getString("activation_code_key", "");
	}

	public boolean setActivationCode(Context aContext, String aCode) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("activation_code_key", aCode);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	public String getActivationDate(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// Kept as an opaque string; this class does no date parsing.
		return mPreferences.getString("activation_date_key", "");
	}

	public boolean setActivationDate(Context aContext, String aDate) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("activation_date_key", aDate);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	public String getIAPAccount(Context aContext) {
		String defaultAccount;

		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// The default is computed on every call, even when a stored value exists, because
		// getString needs it before the lookup.
		defaultAccount = PPLicenseChecker.getWifiMacAddress(aContext);

		return mPreferences.getString("iap_account_key", defaultAccount);
	}

	public boolean setIAPAccount(Context aContext, String Account) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("iap_account_key", Account);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	// ***************** Camera Focus Status ***************

	public int getFocusStatus(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// 1 when never set, while the flash status defaults to 0.
		return mPreferences.getInt("focus_status_key", 1);
	}

	public boolean setFocusStatus(Context aContext, int aFocusStatus) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt("focus_status_key", aFocusStatus);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/** Get the flash status. ON or OFF **/
	public int getFlashStatus(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		return mPreferences.getInt("flash_status_key", 0);
	}

	/** Set the flash status. ON or OFF **/
	public boolean setFlashStatus(Context aContext, int aFlashStatus) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt("flash_status_key", aFlashStatus);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	public boolean getIsCopyFile(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// false when never set.
		return mPreferences.getBoolean("file_copy_key", false);
	}

	public boolean setIsCopyFile(Context aContext, boolean aIsCopyFile) {
		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("file_copy_key", aIsCopyFile);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	public boolean getFirstRun(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// Uses the same key as init and readAllConfig, but reading it here does not update
		// mIsFirstRun.
		return mPreferences.getBoolean("first_run_key", true);
	}

	/**
	 * Writes only the preference; init sets mIsFirstRun itself before calling this.
	 */
	public boolean setFirstRun(Context aContext, boolean aIsFirstRun) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("first_run_key", aIsFirstRun);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	public String getKernelVersion(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// Returns a fixed default string when nothing is stored; init compares the result with the
		// resource label for exact string equality.
		return mPreferences.getString("kernel_version_key", "20100000");
	}

	/**
	 * Storing the current resource label here is what stops init's upgrade branch from running
	 * again.
	 */
	public boolean setKernelVersion(Context aContext, String aVersion) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("kernel_version_key", aVersion);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Reads disk rather than mExportLanguage, so it also sees values written before init.
	 */
	public int getExportLang(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		return mPreferences.getInt("export_language_key", 0);
	}

	public boolean setExportLang(Context aContext, int aExportLang) {
		boolean ret;

		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			// The cached field is updated first, so init's reset and the argument-free state
			// agree.
			mExportLanguage = aExportLang;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt("export_language_key", aExportLang);
			editor.commit();

			ret = true;
		} else
			ret = false;

		return ret;
	}

	/**
	 * A stored value always wins; the version only picks the default for a missing key. With
	 * nothing stored: version 1 with mUiLanguage 0 gives 1, version 1 with mUiLanguage 2 gives 0,
	 * version 2 gives 3, version 3 gives 4, and any other version gives 5.
	 */
	public int getIndexMode(Context aContext, int aAppVersion) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		int retMode = 0;
		if (aAppVersion == 1) {
			// mUiLanguage is the cached field, so before init or getUiLanguage it holds the
			// initializer 0 and this branch is taken.
			if (mUiLanguage == 0) {
				retMode = mPreferences.getInt("operating_index_mode_key", 1);
			} else {
				retMode = mPreferences.getInt("operating_index_mode_key", 0);
			}
		} else if (aAppVersion == 2) {
			retMode = mPreferences.getInt("operating_index_mode_key", 3);
		} else if (aAppVersion == 3) {
			retMode = mPreferences.getInt("operating_index_mode_key", 4);
		} else {
			retMode = mPreferences.getInt("operating_index_mode_key", 5);
		}

		return retMode;
	}

	public boolean setIndexMode(Context aContext, int aIndexMode) {
		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			// Also refreshes mIndexMode so it matches the stored value.
			mIndexMode = aIndexMode;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt("operating_index_mode_key", aIndexMode);
			editor.commit();

			ret = true;
		} else
			ret = false;

		return ret;
	}

	/**
	 * Returns the stored code for the requested side and refreshes the matching static field as a
	 * side effect.
	 */
	public static int getRecognizeLanguage(Context aContext,
			boolean aIsBackSide) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		int ret;
		if (aIsBackSide) {
			// The rear default 3 is returned without being written to disk.
			mBackRecognizeLanguage = mPreferences.getInt(
					"back_recognize_language_key", 3);
			ret = mBackRecognizeLanguage;
		} else {
			mRecognizeLanguage = mPreferences.getInt(
					"recognize_language_key", -1);
			// An unset front language is resolved from the UI language and stored, so the fallback
			// happens once. getUiLanguage also commits the UI language along the way.
			if (mRecognizeLanguage == -1) {
				mRecognizeLanguage = getUiLanguage(aContext);
				setRecognizeLanguage(aContext, mRecognizeLanguage);
			}

			ret = mRecognizeLanguage;
		}

		return ret;
	}

	/**
	 * Same lookup as getRecognizeLanguage, with the code converted by transRecogLang2Pos to a
	 * 1-based list position; a code missing from the current version's table gives position 0.
	 */
	public static int getRecognizeLanguagePosition(Context aContext,
			boolean aIsRearSide) {

		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		int ret;
		if (aIsRearSide) {
			mBackRecognizeLanguage = mPreferences.getInt(
					"back_recognize_language_key", 3);
			ret = transRecogLang2Pos(aContext, mBackRecognizeLanguage);
		} else {
			mRecognizeLanguage = mPreferences.getInt(
					"recognize_language_key", -1);
			if (mRecognizeLanguage == -1) {
				mRecognizeLanguage = getUiLanguage(aContext);
				setRecognizeLanguage(aContext, mRecognizeLanguage);
			}
			ret = transRecogLang2Pos(aContext, mRecognizeLanguage);
		}

		return ret;
	}

	public static boolean setRecognizeLanguage(Context aContext, int aRecogLang) {
		boolean ret;

		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);
		if (mPreferences != null) {
			// Cache first, then disk, as in the other static setters.
			mRecognizeLanguage = aRecogLang;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt("recognize_language_key", mRecognizeLanguage);
			editor.commit();

			ret = true;
		} else
			ret = false;

		return ret;
	}

	public static int getRearRecognizeLanguagePosition(Context aContext) {

		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);
		// Gives the same result as the rear branch of getRecognizeLanguagePosition.
		mBackRecognizeLanguage = mPreferences.getInt(
				"back_recognize_language_key", 3);

		return transRecogLang2Pos(aContext, mBackRecognizeLanguage);
	}

	/**
	 * Rear-side counterpart of setRecognizeLanguage; init uses it to replace a stored -1.
	 */
	public static boolean setRearRecognizeLanguage(Context aContext,
			int aRecogLang) {
		boolean ret;

		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);
		if (mPreferences != null) {
			mBackRecognizeLanguage = aRecogLang;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt("back_recognize_language_key",
					mBackRecognizeLanguage);
			editor.commit();

			ret = true;
		} else
			ret = false;

		return ret;
	}

	public static int getUiLanguage(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// -1 means unset, in which case the default comes from SettingUtility.getDefaultUiLang.
		int uilang = mPreferences.getInt("ui_language_key", -1);

		if (uilang == -1) {
			mUiLanguage = SettingUtility.getDefaultUiLang(aContext);
			uilang = mUiLanguage;
		}

		// Writes back on every call, even when the value was already stored, so each read costs a
		// synchronous commit; it also keeps mUiLanguage current for getIndexMode.
		setUiLanguage(aContext, uilang);

		return uilang;
	}

	/**
	 * mUiLanguage changes before the write, so getIndexMode sees the new value at once.
	 */
	public static boolean setUiLanguage(Context aContext, int aUILanguage) {
		boolean ret;

		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			mUiLanguage = aUILanguage;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt("ui_language_key", aUILanguage);
			editor.commit();

			ret = true;
		} else
			ret = false;

		return ret;
	}

	public int getIsMotoBlur(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// Default 2 when never set.
		return mPreferences.getInt("motorola_blur_key", 2);
	}

	public boolean setIsMotoBlur(Context aContext, int aIsMotoBlur) {
		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt("motorola_blur_key", aIsMotoBlur);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	public int getSortBy(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// Same key readAllConfig copies into Global.mDefaultSortType; this getter reads disk
		// directly.
		return mPreferences.getInt("cardholder_sortby_id_key", 0);
	}

	public boolean setSortBy(Context aContext, int aSortByID) {
		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt("cardholder_sortby_id_key", aSortByID);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	public int getCloudDriveType(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// -1 when no type has been stored.
		return mPreferences.getInt("cloud_drive_type_id_key", -1);
	}

	public boolean setCloudDriveType(Context aContext, int aCloudDriveType) {
		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt("cloud_drive_type_id_key", aCloudDriveType);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	public int getIndexByName(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// 0 when never set, while the east-name variant below defaults to 1.
		return mPreferences.getInt("cardholder_indexby_name_key", 0);
	}

	public boolean setIndexByName(Context aContext, int aIsIndexByName) {
		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt("cardholder_indexby_name_key", aIsIndexByName);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	public int getIndexByEastName(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// Default 1; init also writes 1 here on upgrade for versions 1 to 3.
		return mPreferences.getInt("cardholder_indexby_east_name_key", 1);
	}

	public boolean setIndexByEastName(Context aContext, int aIsIndexByName) {
		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt("cardholder_indexby_east_name_key",
					aIsIndexByName);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Get target account name from the preferences.
	 */
	public String getTargetAccountName(Context aContext) {

		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// Empty when no export target was stored; getIsExportToAccount then skips its comparison.
		return mPreferences.getString("account_mail_key", "");
	}

	/**
	 * Write target account name to the preferences.
	 */
	public boolean setTargetAccountName(Context aContext, String aAccount) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("account_mail_key", aAccount);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Get target account type from the preferences.
	 */
	public String getTargetAccountType(Context aContext) {

		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// Empty when never set.
		return mPreferences.getString("account_type_key", "");
	}

	/**
	 * Write target account type to the preferences.
	 */
	public boolean setTargetAccountType(Context aContext, String aType) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("account_type_key", aType);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Get target account category from the preferences.
	 */
	public String getTargetAccountCategory(Context aContext) {

		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		return mPreferences.getString("account_category_key", "");
	}

	/**
	 * Write target account category to the preferences.
	 */
	public boolean setTargetAccountCategory(Context aContext, String aCategory) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("account_category_key", aCategory);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Get target account category id from the preferences.
	 */
	public Long getTargetAccountCategoryID(Context aContext) {

		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// Defaults to CommonUtility.LOCAL_CATEGORY_INDEX; the primitive result is boxed into Long
		// on return.
		return mPreferences.getLong("account_category_id_key",
				CommonUtility.LOCAL_CATEGORY_INDEX);
	}

	/**
	 * Write target account category id to the preferences.
	 */
	public boolean setTargetAccountCategoryID(Context aContext,
			Long aCategoryID) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			// putLong takes a primitive long, so a null aCategoryID throws NullPointerException
			// while unboxing, before anything is written.
			editor.putLong("account_category_id_key", aCategoryID);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	public String getCardholderCategoryID(Context aContext) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// Stored as a string; readAllConfig parses it with Integer.valueOf into
		// Global.mDefaultGroupID.
		return mPreferences.getString("cardholder_category_id_key",
				String.valueOf(1));
	}

	public boolean setCardholderCategoryID(Context aContext,
			String aCategoryID) {
		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			// Must be a decimal integer string, or the next init throws in readAllConfig's
			// Integer.valueOf.
			editor.putString("cardholder_category_id_key", aCategoryID);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Get dock style value from member variable. Before calling this method,
	 * the variable should be read from outside.
	 */
	public boolean getDockStyleValue() {

		// readAllConfig loads it with default false; before init it is the initializer false.
		return mIsFavorite;
	}

	/**
	 * Set dock style value into member variable and write to config file.
	 */
	public boolean setDockStyleValue(Context aContext, boolean aIsFavorite) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			// The cached field changes before the write so the argument-free getter reflects it at
			// once; the key resource must match the one readAllConfig reads.
			mIsFavorite = aIsFavorite;

			String ptrKeyName = aContext.getResources().getString(
					R.string.main_setting_style_dock_key);

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(ptrKeyName, aIsFavorite);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Get export-to-system-contacts setting from member variable. Before
	 * calling this method, the variable should be read from outside.
	 */
	public boolean getExportToSystemValue() {

		// true both before init and when the key is missing.
		return mIsExportToSystem;
	}

	/**
	 * Set export-to-system-contacts setting into member variable and write to
	 * config file.
	 */
	public boolean setExportToSystemValue(Context aContext,
			boolean aIsExportToSystem) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			mIsExportToSystem = aIsExportToSystem;

			String ptrKeyName = aContext.getResources().getString(
					R.string.main_setting_export_contact_check_key);

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(ptrKeyName, aIsExportToSystem);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Export is enabled unless the export target account is the same as the
	 * sync account.
	 */
	public boolean getIsExportToAccount(Context aContext) {
		// Starts from the cached export flag, so it depends on init; when that flag is false the
		// method returns false without further lookups.
		boolean ret = getInstance().getExportToSystemValue();
		if (ret) {
			// If either lookup yields null or an empty string, ret stays true.
			String syncAccount = MySettingUtility.queryMySetting(aContext, null,
					100);
			String exportAccount = getInstance().getTargetAccountName(
					aContext);

			if (syncAccount != null && syncAccount.length() > 0
					&& exportAccount != null && exportAccount.length() > 0) {
				// Equal names, ignoring case, turn export off: sync "a@x" with target "A@X" gives
				// false, while "a@x" with "b@x" gives true.
				if (syncAccount.equalsIgnoreCase(exportAccount))
					ret = false;
				else
					ret = true;
			}
		}

		return ret;
	}

	/**
	 * Get homepage value from member variable. Before calling this method, the
	 * variable should be read from outside.
	 */
	public boolean getHomePageValue() {

		// true before init and when the key is missing.
		return mIsHomePage;
	}

	/**
	 * Set homepage value into member variable and write to config file.
	 */
	public boolean setHomePageValue(Context aContext, boolean aIsHomePage) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			mIsHomePage = aIsHomePage;

			String ptrKeyName = aContext.getResources().getString(
					R.string.main_setting_operating_homepage_check_key);

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(ptrKeyName, aIsHomePage);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Get filter the same card's setting value from member variable. Before
	 * calling this method, the variable should be read from outside.
	 */
	public boolean getFilterDuplicate() {

		// true before init and when the key is missing.
		return mIsFilterDuplicate;
	}

	/**
	 * Set filter the same card setting value into member variable and write to
	 * config file.
	 */
	public boolean setFilterDuplicate(Context aContext,
			boolean aIsFilterDuplicate) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			mIsFilterDuplicate = aIsFilterDuplicate;

			String ptrKeyName = aContext.getResources().getString(
					R.string.main_setting_operating_filter_record_check_key);

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(ptrKeyName, aIsFilterDuplicate);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Get PhoneKit Ad banner value from member variable. Before calling this
	 * method, the variable should be read from outside.
	 */
	public boolean getPhoneKitADValue() {

		// false before init and when the key is missing.
		return mIsPhoneKitAD;
	}

	/**
	 * Set PhoneKit Ad banner value into member variable and write to config
	 * file.
	 */
	public boolean setPhoneKitADValue(Context aContext, boolean aIsPhoneKitAD) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			mIsPhoneKitAD = aIsPhoneKitAD;

			String ptrKeyName = aContext.getResources().getString(
					R.string.main_setting_phonekit_ad_key);

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(ptrKeyName, aIsPhoneKitAD);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Get PhoneKit in first run value from member variable. Before calling this
	 * method, the variable should be read from outside.
	 */
	public boolean getPhoneKitFirstValue() {

		return mIsPhoneKitFirst;
	}

	/**
	 * Set PhoneKit in first run value into member variable and write to config
	 * file.
	 */
	public boolean setPhoneKitFirstValue(Context aContext,
			boolean aIsPhoneKitFirst) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			mIsPhoneKitFirst = aIsPhoneKitFirst;

			String ptrKeyName = aContext.getResources().getString(
					R.string.main_setting_phonekit_first_key);

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(ptrKeyName, aIsPhoneKitFirst);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Get backup image setting value from member variable.
	 */
	public boolean getBackupImageValue() {

		// Filled by init through readAllConfig, or by setBackupImageValue in this process. Before
		// either, it returns false.
		return mIsBackupImage;
	}

	/**
	 * Set backup image setting value into member variable and write to config
	 * file.
	 */
	public boolean setBackupImageValue(Context aContext, boolean aIsBackupImage) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			mIsBackupImage = aIsBackupImage;

			String ptrKeyName = aContext.getResources().getString(
					R.string.main_setting_backup_mode_check_key);

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(ptrKeyName, aIsBackupImage);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Get AutoPhone Country Code setting value from member variable. Before
	 * calling this method, the variable should be read from outside.
	 */
	public boolean getAutoPhoneCountryCodeValue() {

		// false before init and when the key is missing; the matching setter is
		// setPhoneCountryCodeValue.
		return mIsAutoPhoneCountryCode;
	}

	/**
	 * Set AutoPhone Country Code setting value into member variable and write
	 * to config file.
	 */
	public boolean setPhoneCountryCodeValue(Context aContext,
			boolean aIsPhoneCountryCode) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			mIsAutoPhoneCountryCode = aIsPhoneCountryCode;

			String ptrKeyName = aContext.getResources().getString(
					R.string.main_setting_phone_country_code_key);

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(ptrKeyName, aIsPhoneCountryCode);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Get AutoPhone Format setting value from member variable. Before calling
	 * this method, the variable should be read from outside.
	 */
	public boolean getAutoPhoneFormatValue() {

		// false before init and when the key is missing; the matching setter is
		// setPhoneFormatValue.
		return mIsAutoPhoneFormat;
	}

	/**
	 * Set AutoPhone Format setting value into member variable and write to
	 * config file.
	 */
	public boolean setPhoneFormatValue(Context aContext, boolean aIsPhoneFormat) {

		boolean ret;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			mIsAutoPhoneFormat = aIsPhoneFormat;

			String ptrKeyName = aContext.getResources().getString(
					R.string.main_setting_phone_format_key);

			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(ptrKeyName, aIsPhoneFormat);
			editor.commit();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	public String getEASAccountName(Context aContext, int aIndex) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		String easName = null;
		// Eight fixed slots numbered 1 to 8. An index outside that range returns null, while an
		// empty slot returns "".
		switch (aIndex) {
		case 1:
			easName = mPreferences.getString("motorola_blur_name_1", "");
			break;
		case 2:
			easName = mPreferences.getString("motorola_blur_name_2", "");
			break;
		case 3:
			easName = mPreferences.getString("motorola_blur_name_3", "");
			break;
		case 4:
			easName = mPreferences.getString("motorola_blur_name_4", "");
			break;
		case 5:
			easName = mPreferences.getString("motorola_blur_name_5", "");
			break;
		case 6:
			easName = mPreferences.getString("motorola_blur_name_6", "");
			break;
		case 7:
			easName = mPreferences.getString("motorola_blur_name_7", "");
			break;
		case 8:
			easName = mPreferences.getString("motorola_blur_name_8", "");
			break;
		default:
			return null;
		}

		return easName;
	}

	/**
	 * Keeps each name in at most one slot: any slot already holding aEasName, compared ignoring
	 * case, is emptied in the same editor, then the name goes into slot aIndex. The target put
	 * comes after the clears, so a name already in aIndex stays there. Example: "x" in slot 3 and
	 * a call with index 5 leave slot 3 as "" and slot 5 as "x".
	 */
	public boolean setEASAccountName(Context aContext, int aIndex, String aEasName) {
		boolean ret = false;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();

			// clear any slot already holding this name before storing it
			if (aEasName.compareToIgnoreCase(mPreferences.getString(
					"motorola_blur_name_1", "")) == 0)
				editor.putString("motorola_blur_name_1", "");
			// aEasName must not be null, since compareToIgnoreCase is called on it. An empty
			// aEasName matches every empty slot, and those are rewritten as empty.
			if (aEasName.compareToIgnoreCase(mPreferences.getString(
					"motorola_blur_name_2", "")) == 0)
				editor.putString("motorola_blur_name_2", "");
			if (aEasName.compareToIgnoreCase(mPreferences.getString(
					"motorola_blur_name_3", "")) == 0)
				editor.putString("motorola_blur_name_3", "");
			if (aEasName.compareToIgnoreCase(mPreferences.getString(
					"motorola_blur_name_4", "")) == 0)
				editor.putString("motorola_blur_name_4", "");
			if (aEasName.compareToIgnoreCase(mPreferences.getString(
					"motorola_blur_name_5", "")) == 0)
				editor.putString("motorola_blur_name_5", "");
			if (aEasName.compareToIgnoreCase(mPreferences.getString(
					"motorola_blur_name_6", "")) == 0)
				editor.putString("motorola_blur_name_6", "");
			if (aEasName.compareToIgnoreCase(mPreferences.getString(
					"motorola_blur_name_7", "")) == 0)
				editor.putString("motorola_blur_name_7", "");
			if (aEasName.compareToIgnoreCase(mPreferences.getString(
					"motorola_blur_name_8", "")) == 0)
				editor.putString("motorola_blur_name_8", "");

			// An index outside 1 to 8 stores nothing new, but the clears above still commit and
			// the method returns true.
			switch (aIndex) {
			case 1:
				editor.putString("motorola_blur_name_1", aEasName);
				break;
			case 2:
				editor.putString("motorola_blur_name_2", aEasName);
				break;
			case 3:
				editor.putString("motorola_blur_name_3", aEasName);
				break;
			case 4:
				editor.putString("motorola_blur_name_4", aEasName);
				break;
			case 5:
				editor.putString("motorola_blur_name_5", aEasName);
				break;
			case 6:
				editor.putString("motorola_blur_name_6", aEasName);
				break;
			case 7:
				editor.putString("motorola_blur_name_7", aEasName);
				break;
			case 8:
				editor.putString("motorola_blur_name_8", aEasName);
				break;
			}
			// One commit applies the clears and the new name together.
			editor.commit();
			ret = true;
		}
		return ret;
	}

	public Long getEASAccountID(Context aContext, int aIndex) {
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		// -1 marks both an unset slot and an index outside 1 to 8.
		Long easID = -1L;
		switch (aIndex) {
		case 1:
			easID = mPreferences.getLong("motorola_blur_id_1", -1L);
			break;
		case 2:
			easID = mPreferences.getLong("motorola_blur_id_2", -1L);
			break;
		case 3:
			easID = mPreferences.getLong("motorola_blur_id_3", -1L);
			break;
		case 4:
			easID = mPreferences.getLong("motorola_blur_id_4", -1L);
			break;
		case 5:
			easID = mPreferences.getLong("motorola_blur_id_5", -1L);
			break;
		case 6:
			easID = mPreferences.getLong("motorola_blur_id_6", -1L);
			break;
		case 7:
			easID = mPreferences.getLong("motorola_blur_id_7", -1L);
			break;
		case 8:
			easID = mPreferences.getLong("motorola_blur_id_8", -1L);
			break;

		default:
			return -1L;
		}

		return easID;
	}

	public boolean setEASAccountID(Context aContext, int aIndex, Long aEasID) {
		boolean ret = false;
		if (mPreferences == null)
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(aContext);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			// Unlike the names, ids are not removed from other slots. An index outside 1 to 8
			// commits an empty edit and still returns true, and a null aEasID throws
			// NullPointerException when unboxed for putLong.
			switch (aIndex) {
			case 1:
				editor.putLong("motorola_blur_id_1", aEasID);
				break;
			case 2:
				editor.putLong("motorola_blur_id_2", aEasID);
				break;
			case 3:
				editor.putLong("motorola_blur_id_3", aEasID);
				break;
			case 4:
				editor.putLong("motorola_blur_id_4", aEasID);
				break;
			case 5:
				editor.putLong("motorola_blur_id_5", aEasID);
				break;
			case 6:
				editor.putLong("motorola_blur_id_6", aEasID);
				break;
			case 7:
				editor.putLong("motorola_blur_id_7", aEasID);
				break;
			case 8:
				editor.putLong("motorola_blur_id_8", aEasID);
				break;
			}
			editor.commit();
			ret = true;
		}

		return ret;
	}

	/**
	 * Turns a 1-based list position into a recognition language code. Position groups are laid out
	 * in order, each only for the versions it applies to, and offset moves past each group so
	 * later groups start after earlier ones. Versions 1 to 3 use positions 1 to 5 and version 0
	 * uses 1 to 19. Any unmatched position, including 0, and every position for other versions
	 * give 3.
	 */
	public static int transPos2RecogLang(Context aContext, int aLangPos) {
		int offset = 0;
		int ret = 3;
		int appVersion = Define.getAppVersion(aContext);

		// For versions 1 to 3, positions 1, 2 and 3 give codes 0, 2 and 1; offset becomes 3, so
		// position 4 gives 15 and position 5 gives 16.
		if (appVersion == 1
				|| appVersion == 2
				|| appVersion == 3) {
			if (aLangPos == offset + 1) {
				ret = 0;
			} else if (aLangPos == offset + 2) {
				ret = 2;
			} else if (aLangPos == offset + 3) {
				ret = 1;
			}

			offset += 3;
		}

		if (appVersion == 1
				|| appVersion == 2
				|| appVersion == 3) {
			if (aLangPos == offset + 1) {
				ret = 15;
			}
			offset++;
		}

		if (appVersion == 1
				|| appVersion == 2
				|| appVersion == 3) {
			if (aLangPos == offset + 1) {
				ret = 16;
			}
			offset++;
		}

		// Version 0 starts at offset 0 because the groups above were skipped. For position 8: this
		// group covers 1 to 6 and moves offset to 6, then the next group matches 8 as offset + 2
		// and gives 10.
		if (appVersion == 0) {
			if (aLangPos == offset + 1) {
				ret = 4;
			} else if (aLangPos == offset + 2) {
				ret = 5;
			} else if (aLangPos == offset + 3) {
				ret = 6;
			} else if (aLangPos == offset + 4) {
				ret = 7;
			} else if (aLangPos == offset + 5) {
				ret = 12;
			} else if (aLangPos == offset + 6) {
				ret = 19;
			}

			offset += 6;
		}

		if (appVersion == 0) {
			if (aLangPos == offset + 1) {
				ret = 9;
			} else if (aLangPos == offset + 2) {
				ret = 10;
			} else if (aLangPos == offset + 3) {
				ret = 23;
			} else if (aLangPos == offset + 4) {
				ret = 24;
			}
			offset += 4;
		}

		if (appVersion == 0) {
			if (aLangPos == offset + 1) {
				ret = 8;
			} else if (aLangPos == offset + 2) {
				ret = 11;
			} else if (aLangPos == offset + 3) {
				ret = 17;
			} else if (aLangPos == offset + 4) {
				ret = 18;
			}
			offset += 4;
		}

		if (appVersion == 0) {
			if (aLangPos == offset + 1) {
				ret = 21;
			} else if (aLangPos == offset + 2) {
				ret = 22;
			}
			offset += 2;
		}

		if (appVersion == 0) {
			if (aLangPos == offset + 1) {
				ret = 14;
			}
			offset++;
		}

		if (appVersion == 0) {
			if (aLangPos == offset + 1) {
				ret = 20;
			}
			offset++;
		}

		if (appVersion == 0) {
			if (aLangPos == offset + 1) {
				ret = 13;
			}
			offset++;
		}

		// A group added here must go in the same place in transRecogLang2Pos, or the two methods
		// stop being inverses.
		return ret;
	}

	/**
	 * Inverse of transPos2RecogLang: the same groups in the same order, matching on the code and
	 * returning offset plus its place in the group. For version 0 and code 10, the first group
	 * moves offset to 6 and the second returns 6 + 2 = 8. A code missing from the table gives 0,
	 * which transPos2RecogLang turns back into 3.
	 */
	public static int transRecogLang2Pos(Context aContext, int aRecogLang) {
		int offset = 0;
		int ret = 0;
		int appVersion = Define.getAppVersion(aContext);

		// For versions 1 to 3, code 15 gives position 4 because the first group moved offset to 3.
		if (appVersion == 1
				|| appVersion == 2
				|| appVersion == 3) {
			if (aRecogLang == 0) {
				ret = offset + 1;
			} else if (aRecogLang == 2) {
				ret = offset + 2;
			} else if (aRecogLang == 1) {
				ret = offset + 3;
			}

			offset += 3;
		}

		if (appVersion == 1
				|| appVersion == 2
				|| appVersion == 3) {
			if (aRecogLang == 15) {
				ret = offset + 1;
			}
			offset++;
		}

		if (appVersion == 1
				|| appVersion == 2
				|| appVersion == 3) {
			if (aRecogLang == 16) {
				ret = offset + 1;
			}
			offset++;
		}

		if (appVersion == 0) {
			if (aRecogLang == 4) {
				ret = offset + 1;
			} else if (aRecogLang == 5) {
				ret = offset + 2;
			} else if (aRecogLang == 6) {
				ret = offset + 3;
			} else if (aRecogLang == 7) {
				ret = offset + 4;
			} else if (aRecogLang == 12) {
				ret = offset + 5;
			} else if (aRecogLang == 19) {
				ret = offset + 6;
			}

			offset += 6;
		}

		if (appVersion == 0) {
			if (aRecogLang == 9) {
				ret = offset + 1;
			} else if (aRecogLang == 10) {
				ret = offset + 2;
			} else if (aRecogLang == 23) {
				ret = offset + 3;
			} else if (aRecogLang == 24) {
				ret = offset + 4;
			}
			offset += 4;
		}

		if (appVersion == 0) {
			if (aRecogLang == 8) {
				ret = offset + 1;
			} else if (aRecogLang == 11) {
				ret = offset + 2;
			} else if (aRecogLang == 17) {
				ret = offset + 3;
			} else if (aRecogLang == 18) {
				ret = offset + 4;
			}
			offset += 4;
		}

		if (appVersion == 0) {
			if (aRecogLang == 21) {
				ret = offset + 1;
			} else if (aRecogLang == 22) {
				ret = offset + 2;
			}
			offset += 2;
		}

		if (appVersion == 0) {
			if (aRecogLang == 14) {
				ret = offset + 1;
			}
			offset++;
		}

		if (appVersion == 0) {
			if (aRecogLang == 20) {
				ret = offset + 1;
			}
			offset++;
		}

		if (appVersion == 0) {
			if (aRecogLang == 13) {
				ret = offset + 1;
			}
			offset++;
		}

		// When the version is none of 0 to 3, no group runs and every code gives 0.
		return ret;
	}
}
