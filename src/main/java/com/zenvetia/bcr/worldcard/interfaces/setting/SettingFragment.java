/*
 * Builds the app's settings screen from an XML preference resource. Each preference's summary is
 * filled from the value AppPreferenceManager holds, and entries that VersionManager says do not
 * apply to the running build are removed. Clicking a preference opens one of the nested
 * DialogFragments, and most of these dialogs write the chosen value back through
 * AppPreferenceManager. They then rewrite the matching preference's summary, title or enabled
 * state through the static fields, which is how these static nested classes reach the screen that
 * opened them. Changes that affect the card list send a broadcast with action com.zenvetia.update
 * carrying a setting_update or notify_update extra, and notification choices also schedule or
 * cancel jobs through MainActivity. The activation dialog sends a 16-character serial to a license
 * server on a worker thread and reports the result back to the main thread through a Handler.
 */
package com.zenvetia.bcr.worldcard.interfaces.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.model.PPLicenseChecker;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.main.InfoDetailsAdapter;
import com.zenvetia.bcr.worldcard.main.PromotionAdActivity;
import com.zenvetia.bcr.worldcard.activities.WebActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.utilities.AccountUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;

import java.util.ArrayList;

/**
 * HandlerLeak is suppressed because ActiveCodeFragment creates an anonymous Handler subclass.
 * Deprecation is suppressed because PreferenceFragment, android.app.DialogFragment and
 * ProgressDialog are all deprecated platform classes.
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class SettingFragment extends PreferenceFragment {

	/* Message id */
	// 非同步message 錯誤代號
	private static final int REGISTER_HWID_ERROR = -100;
	/**
	 * Posted by the registration thread when the device id is present but the account string is
	 * empty; the device id is tested first, so this code is never sent when both are empty.
	 */
	private static final int REGISTER_EMAIL_ERROR = -101;

	/**
	 * These preferences are static so that the static nested dialog classes, which hold no
	 * reference to this fragment, can change their summaries, titles and enabled state. Each is
	 * assigned in onCreate from findPreference and stays null if the XML resource has no such key.
	 * A later onCreate overwrites them, so dialogs act on whichever screen was created most
	 * recently.
	 */
	private static CheckBoxPreference mPhoneCountryCodePreference = null;
	private static Preference mSortFieldPreference = null;
	private static Preference mIndexPreference = null;
	private static Preference mBackupNotifyPreference = null;
	private static Preference mContactNotifyPreference = null;
	private static Preference mPasswordPreference = null;
	private static Preference mDateNotifyPreference = null;
	private static Preference mActiveCodePreference = null;
	private static Preference mExportAccountPreference = null;
	private static Preference mExportLangPreference = null;
	private static Preference mNearbyContactsDistanceUnitPreference = null;
	private static Preference mWesternNameOrderPreference = null;
	private static Preference mEasternNameOrderPreference = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before any findPreference call below, because every lookup searches the
		// hierarchy this resource inflates; calling findPreference first would return null for
		// every key.
		addPreferencesFromResource(R.xml.setting_fragment);

		// The summary reflects the stored western order: 0 selects the west summary and any other
		// value the east one. NameOrderFragment applies the same test after a change, so both
		// places must agree on what 0 means.
		mWesternNameOrderPreference = findPreference("operating_index_name_key");
		if (mWesternNameOrderPreference != null) {
			if (AppPreferenceManager.getInstance().getWesternNameOrder(getActivity()) == 0)
				mWesternNameOrderPreference.setSummary(R.string.Menu_contact_name_order_west_summary);
			else
				mWesternNameOrderPreference.setSummary(R.string.Menu_contact_name_order_east_summary);

			mWesternNameOrderPreference.setOnPreferenceClickListener(new OrderWestNameOnPreferenceClickListener());
		}

		// Same two-way summary, read from the eastern-name setting; its listener opens the same
		// NameOrderFragment class under a different tag, and that tag decides which of the two
		// settings the dialog edits.
		mEasternNameOrderPreference = findPreference("operating_index_east_name_key");
		if (mEasternNameOrderPreference != null) {
			if (AppPreferenceManager.getInstance().getEasternNameOrder(getActivity()) == 0)
				mEasternNameOrderPreference.setSummary(R.string.Menu_contact_name_order_west_summary);
			else
				mEasternNameOrderPreference.setSummary(R.string.Menu_contact_name_order_east_summary);

			mEasternNameOrderPreference.setOnPreferenceClickListener(new OrderEastNameOnPreferenceClickListener());
		}

		mSortFieldPreference = findPreference("operating_sortby_key");
		if (mSortFieldPreference != null) {
			// Stored sort values 2, 3 and 4 all show the creation-time label and 5 shows the
			// modified-time label; values outside 0 to 5 leave whatever summary the XML defined.
			// SortFieldFragment only ever stores 0, 1, 4 or 5, so 2 and 3 can only come from
			// elsewhere.
			int sort_field = AppPreferenceManager.getInstance().getSortField(getActivity());
			switch (sort_field) {
				case 0:
					mSortFieldPreference.setSummary(R.string.Menu_sort_field_name);
					break;
				case 1:
					mSortFieldPreference.setSummary(R.string.Menu_sort_field_company);
					break;
				case 2:
				case 3:
				case 4:
					mSortFieldPreference.setSummary(R.string.Menu_sort_field_create_time);
					break;
				case 5:
					mSortFieldPreference.setSummary(R.string.Menu_sort_field_modify_time);
					break;
				default:
					break;
			}

			mSortFieldPreference.setOnPreferenceClickListener(new SortFieldOnPreferenceClickListener());
		}

		mIndexPreference = findPreference("operating_index_key");
		if (mIndexPreference != null) {
			// Builds whose app version is 0 take the index preference out of its
			// contact_display_key group. The static field still holds the removed object, so later
			// setEnabled or setSummary calls on it change nothing on screen.
			if (VersionManager.getAppVersion(getActivity()) == 0) {
				PreferenceGroup contact_display_group_pg = (PreferenceGroup) getPreferenceScreen().findPreference(
						"contact_display_key");
				contact_display_group_pg.removePreference(mIndexPreference);
			} else {
				// The summary follows the stored index mode. Mode 5 and any unknown value fall
				// through to the English label, which is the same default the click handler in
				// IndexFragment uses.
				int index_mode = AppPreferenceManager.getInstance().getIndexMode(getActivity());
				switch (index_mode) {
					case 0:
						mIndexPreference.setSummary(R.string.Menu_index_mode_hanpin_summary);
						break;
					case 1:
						mIndexPreference.setSummary(R.string.Menu_index_mode_zhuyin_summary);
						break;
					case 2:
						mIndexPreference.setSummary(R.string.Menu_index_mode_stroke_summary);
						break;
					case 3:
						mIndexPreference.setSummary(R.string.Menu_setting_index_mode_japanese_summary);
						break;
					case 4:
						mIndexPreference.setSummary(R.string.Menu_setting_index_mode_korean_summary);
						break;
					case 6:
						mIndexPreference.setSummary(R.string.Menu_index_mode_thai_summary);
						break;
					case 7:
						mIndexPreference.setSummary(R.string.Menu_index_mode_sweden_summary);
						break;
					default:
						mIndexPreference.setSummary(R.string.Menu_index_mode_english_summary);
						break;
				}

				mIndexPreference.setOnPreferenceClickListener(new IndexOnPreferenceClickListener());
			}
		}

		// Applied outside the null check above. Time-based sorts (stored 2 to 5) grey out the
		// index setting, which matches what SortFieldFragment does when the user picks the
		// modified-time or created-time row.
		int sort_field = AppPreferenceManager.getInstance().getSortField(getActivity());
		switch (sort_field) {
			case 2:
			case 3:
			case 4:
				mIndexPreference.setEnabled(false);
				break;
			case 5:
				mIndexPreference.setEnabled(false);
				break;
			default:
				break;
		}

		// The activation entry is clickable only while ProtectionUtil.checkLicense reports no
		// license. After a successful activation, the Handler in ActiveCodeFragment disables it
		// again without waiting for the screen to be rebuilt.
		mActiveCodePreference = findPreference("main_setting_accode_key");
		if (mActiveCodePreference != null) {
			mActiveCodePreference.setOnPreferenceClickListener(new ActiveCodePreferenceClickListener());
			if (ProtectionUtil.checkLicense(getActivity()))
				mActiveCodePreference.setEnabled(false);
		}

		// On the build variant VersionManager flags here, the activation entry is removed from the
		// other_settings_key group entirely instead of just being disabled.
		if (VersionManager.isKddiVersion(getActivity())) {
			PreferenceGroup contact_display_group_pg = (PreferenceGroup) getPreferenceScreen().findPreference(
					"other_settings_key");
			contact_display_group_pg.removePreference(mActiveCodePreference);
		}

		// Like the index entry, export language is removed for app version 0. Otherwise stored
		// values 0, 1 and 2 pick the both, gb and big5 summaries, the same value-to-summary
		// mapping ExportLangFragment applies to the tapped row.
		mExportLangPreference = findPreference("export_chinese_as_key");
		if (mExportLangPreference != null) {
			if (VersionManager.getAppVersion(getActivity()) == 0) {
				PreferenceGroup contact_display_group_pg = (PreferenceGroup) getPreferenceScreen().findPreference(
						"contact_display_key");
				contact_display_group_pg.removePreference(mExportLangPreference);
			} else {
				int export_lang = AppPreferenceManager.getInstance().getExportLang(getActivity());
				switch (export_lang) {
					case 0:
						mExportLangPreference.setSummary(R.string.Menu_translate_lang_both_summary);
						break;
					case 1:
						mExportLangPreference.setSummary(R.string.Menu_translate_lang_gb_summary);
						break;
					case 2:
						mExportLangPreference.setSummary(R.string.Menu_translate_lang_big5_summary);
						break;
					default:
						break;
				}

				mExportLangPreference.setOnPreferenceClickListener(new ExportLangOnPreferenceClickListener());
			}
		}

		// This check is separate from the version test above: builds that VersionManager does not
		// report as CJK lose the export language entry even when the branch above kept and
		// configured it.
		if (!VersionManager.isCJKVersion(getActivity())) {
			PreferenceGroup contact_display_group_pg = (PreferenceGroup) getPreferenceScreen().findPreference(
					"contact_display_key");
			contact_display_group_pg.removePreference(mExportLangPreference);
		}

		// Stored unit 0 selects the _mi summary and 1 the _km summary; any other value leaves the
		// XML summary. NearbyContactsDistanceUnitFragment lists the options in that same order, so
		// the stored unit doubles as the dialog row.
		mNearbyContactsDistanceUnitPreference = findPreference("nearby_contacts_distance_unit");
		if (mNearbyContactsDistanceUnitPreference != null) {
			int distance_unit = AppPreferenceManager.getInstance().getNearbyContactsDistanceUnit(getActivity());
			switch (distance_unit) {
				case 0:
					mNearbyContactsDistanceUnitPreference.setSummary(R.string.Menu_nearby_contacts_distance_unit_summary_mi);
					break;
				case 1:
					mNearbyContactsDistanceUnitPreference.setSummary(R.string.Menu_nearby_contacts_distance_unit_summary_km);
					break;
				default:
					break;
			}

			mNearbyContactsDistanceUnitPreference.setOnPreferenceClickListener(new NearbyContactsDistanceUnitOnPreferenceClickListener());
		}

		// The checkbox is set from AppPreferenceManager each time the screen is created, so it
		// shows the stored export flag whatever state the preference itself last persisted.
		CheckBoxPreference export_contact_check = (CheckBoxPreference) findPreference("export_contact_check_key");
		if (export_contact_check != null) {
			export_contact_check.setOnPreferenceClickListener(new SaveContactOnPreferenceClickListener());
			export_contact_check.setChecked(AppPreferenceManager.getExportToContact(getActivity()));
		}

		// The export target entry is enabled only while export to contacts is on.
		// SaveContactOnPreferenceClickListener toggles the same enabled state whenever that
		// checkbox is clicked.
		mExportAccountPreference = findPreference("export_contact_category_key");

		if (mExportAccountPreference != null) {
			mExportAccountPreference.setOnPreferenceClickListener(new ExportAccountOnPreferenceClickListener());
			mExportAccountPreference.setEnabled(AppPreferenceManager.getExportToContact(getActivity()));

			// An empty stored account name falls back to the PhoneContacts string as the title;
			// ExportAccountFragment stores an empty name when the user picks a child of its first
			// group. A category id equal to GroupDefs.LOCAL_CATEGORY_INDEX shows the AllContacts
			// label instead of the stored category name.
			String account_name = AppPreferenceManager.getInstance().getTargetAccountName(getActivity());
			if (account_name.length() == 0)
				account_name = getResources().getString(R.string.Com_PhoneContacts);
			String account_category = AppPreferenceManager.getInstance().getTargetAccountCategory(getActivity());
			if (AppPreferenceManager.getInstance().getTargetAccountCategoryID(getActivity()).longValue() == GroupDefs.LOCAL_CATEGORY_INDEX) {
				account_category = getResources().getString(R.string.Com_AllContacts);
			}
			mExportAccountPreference.setTitle(account_name);
			mExportAccountPreference.setSummary(account_category);
		}

		// The country-code checkbox depends on phone formatting. Below, it is enabled only while
		// auto phone format is on, and PhoneNumberFormatOnPreferenceClickListener keeps the two in
		// step after clicks.
		CheckBoxPreference phone_format = (CheckBoxPreference) findPreference("phone_format_key");
		if (phone_format != null) {
			phone_format.setOnPreferenceClickListener(new PhoneNumberFormatOnPreferenceClickListener());
			phone_format.setChecked(AppPreferenceManager.getAutoPhoneFormatValue(getActivity()));
		}

		mPhoneCountryCodePreference = (CheckBoxPreference) findPreference("phone_country_code_key");
		if (mPhoneCountryCodePreference != null) {
			mPhoneCountryCodePreference.setOnPreferenceClickListener(new PhoneCountryCodeOnPreferenceClickListener());
			mPhoneCountryCodePreference.setChecked(AppPreferenceManager.getAutoPhoneCountryCodeValue(getActivity()));
			mPhoneCountryCodePreference.setEnabled(AppPreferenceManager.getAutoPhoneFormatValue(getActivity()));
		}

		// The dock-mode checkbox mirrors the stored phonekit flag; its listener also resets the
		// hint skip value when the box is turned on.
		CheckBoxPreference phonekit_mode = (CheckBoxPreference) findPreference("main_setting_dock_mode_key");
		if (phonekit_mode != null) {
			phonekit_mode.setOnPreferenceClickListener(new PhonekitModeOnPreferenceClickListener());
			phonekit_mode.setChecked(AppPreferenceManager.getPhonekitModeValue(getActivity()));
		}

		CheckBoxPreference first_char_upper_case = (CheckBoxPreference) findPreference("first_char_to_upper_case_key");
		if (first_char_upper_case != null) {
			first_char_upper_case.setOnPreferenceClickListener(new FirstCharUpperCaseOnPreferenceClickListener());
			first_char_upper_case.setChecked(AppPreferenceManager.getFirstCharUpperCaseValue(getActivity()));
		}

		// Backup reminder summary: stored modes 0 to 3 pick the never, seven, fourteen and thirty
		// day summaries. NotifyFragment uses this same mapping in its backup mode after a pick.
		mBackupNotifyPreference = findPreference("operating_backup_notify_key");
		if (mBackupNotifyPreference != null) {
			int backup_notify_mode = AppPreferenceManager.getInstance().getBackupNotifyMode(getActivity());
			switch (backup_notify_mode) {
				case 0:
					mBackupNotifyPreference.setSummary(R.string.Menu_notify_never_summary);
					break;
				case 1:
					mBackupNotifyPreference.setSummary(R.string.Menu_notify_backup_seven_days_summary);
					break;
				case 2:
					mBackupNotifyPreference.setSummary(R.string.Menu_notify_backup_fourteen_days_summary);
					break;
				case 3:
					mBackupNotifyPreference.setSummary(R.string.Menu_notify_backup_thirty_days_summary);
					break;
				default:
					break;
			}

			mBackupNotifyPreference.setOnPreferenceClickListener(new BackupNotifyOnPreferenceClickListener());
		}

		// Contact reminder summary: modes 0 to 3 map to never, one, two and seven day summaries,
		// matching NotifyFragment's default contact mode.
		mContactNotifyPreference = findPreference("operating_contact_notify_key");
		if (mContactNotifyPreference != null) {
			int contact_notify_mode = AppPreferenceManager.getInstance().getContactNotifyMode(getActivity());
			switch (contact_notify_mode) {
				case 0:
					mContactNotifyPreference.setSummary(R.string.Menu_notify_never_summary);
					break;
				case 1:
					mContactNotifyPreference.setSummary(R.string.Menu_notify_contact_one_day_summary);
					break;
				case 2:
					mContactNotifyPreference.setSummary(R.string.Menu_notify_contact_two_days_summary);
					break;
				case 3:
					mContactNotifyPreference.setSummary(R.string.Menu_notify_contact_seven_days_summary);
					break;
				default:
					break;
			}

			mContactNotifyPreference.setOnPreferenceClickListener(new ContactNotifyOnPreferenceClickListener());
		}

		// Date reminder summary: modes 0 to 3 map to never, one, two and seven day summaries,
		// matching NotifyFragment's date_notify mode.
		mDateNotifyPreference = findPreference("operating_date_notify_key");
		if (mDateNotifyPreference != null) {
			int date_notify_mode = AppPreferenceManager.getInstance().getDateNotifyMode(getActivity());
			switch (date_notify_mode) {
				case 0:
					mDateNotifyPreference.setSummary(R.string.Menu_notify_never_summary);
					break;
				case 1:
					mDateNotifyPreference.setSummary(R.string.Menu_notify_date_one_day_summary);
					break;
				case 2:
					mDateNotifyPreference.setSummary(R.string.Menu_notify_date_two_days_summary);
					break;
				case 3:
					mDateNotifyPreference.setSummary(R.string.Menu_notify_date_seven_days_summary);
					break;
				default:
					break;
			}

			mDateNotifyPreference.setOnPreferenceClickListener(new DateNotifyOnPreferenceClickListener());
		}

		// Only the listener is attached here. The title, set password or clear password, is chosen
		// in onResume, which runs after onCreate and again each time the screen comes back.
		mPasswordPreference = findPreference("app_password_key");
		if (mPasswordPreference != null) {
			mPasswordPreference.setOnPreferenceClickListener(new setPasswordOnPreferenceClickListener());
		}

		Preference appPrivacy = findPreference("app_privacy_key");
		if (appPrivacy != null) {
			appPrivacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

					// Opens WebActivity with WebActivity's own type constants. Returning false
					// reports the click as not consumed, so default preference click handling
					// still runs after it.
					SettingFragment.this.getActivity().startActivity(
							new Intent(SettingFragment.this.getActivity(), WebActivity.class).putExtra(WebActivity.USE_TYPE, WebActivity.PRIVACY_TYPE));
					return false;
				}
			});
		}

		Preference promotionPreference = findPreference("app_promotion_key");
		if (promotionPreference != null) {
			promotionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

					// Checks connectivity before launching; offline it only shows a long toast.
					// The two boolean extras are read by PromotionAdActivity.
					if (NetworkUtil.isConnected(getActivity())) {
						Intent promotionAdIntent = new Intent(getActivity(), PromotionAdActivity.class);
						promotionAdIntent.putExtra("manually_key", true);
						promotionAdIntent.putExtra("more_app_key", true);
						getActivity().startActivity(promotionAdIntent);
					} else {
						Toast.makeText(getActivity(), R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
					}
					return false;
				}
			});
		}

		// The promotion entry is dropped on the same build variant as the activation entry.
		// removePreference receives whatever the lookup above returned.
		if (VersionManager.isKddiVersion(getActivity())) {
			PreferenceGroup category = (PreferenceGroup) getPreferenceScreen().findPreference(
					"other_settings_key");
			category.removePreference(promotionPreference);
		}

		Preference helpPreference = findPreference("app_help_key");
		if (helpPreference != null) {
			helpPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

					// Open help menu website.
					if (NetworkUtil.isConnected(getActivity())) {
						Intent intent = new Intent(getActivity(), WebActivity.class);
						// Uses the literal string key "USE_TYPE" with value 1 to pick the page
						// WebActivity shows, and opens it only while NetworkUtil reports a
						// connection.
						intent.putExtra("USE_TYPE", 1);
						getActivity().startActivity(intent);
					} else {
						Toast.makeText(getActivity(), R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
					}

					return false;
				}
			});
		}

		Preference appAbout = findPreference("app_about_key");
		if (appAbout != null) {
			appAbout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

                /* Show about page. */
					if (VersionManager.isPlayMarket(getActivity())) {
						AboutPlayFragment about_fragment = new AboutPlayFragment();
						about_fragment.show(getFragmentManager(), "play");
					} else {
						AboutFragment about_fragment = new AboutFragment();
						about_fragment.show(getFragmentManager(), "general");
					}

					return false;
				}
			});
		}

		// On the same build variant, and on tablets, the whole dock settings section is removed
		// from the top-level screen rather than from a group.
		if (VersionManager.isKddiVersion(getActivity()) || VersionManager.isTablet(getActivity())) {
			getPreferenceScreen().removePreference(
					getPreferenceScreen().findPreference("dock_settings_key"));
		}
	}

	@Override
	public void onResume() {
		// Refreshes the password title on each return to the screen, so it matches the stored
		// password even after another screen changes it.
		super.onResume();

		if (mPasswordPreference != null) {
			// A non-empty stored password switches the entry to the clear-password title.
			// setPasswordOnPreferenceClickListener applies the same length test to choose between
			// clear and set mode.
			String password_content = AppPreferenceManager.getPasswordContent(getActivity());
			if (password_content.length() > 0)
				mPasswordPreference.setTitle(R.string.Menu_setting_app_clear_password_title);
			else
				mPasswordPreference.setTitle(R.string.Menu_app_setting_password_title);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Restyles the list the base class inflated. It removes its padding and draws a 1-pixel
		// divider in a fixed opaque color (alpha FF in 0xFF9CBFF3). The view may be null, so the
		// list is touched only when it exists.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (view != null) {
			ListView lv = (ListView) view.findViewById(android.R.id.list);
			lv.setPadding(0, 0, 0, 0);
			lv.setDivider(new ColorDrawable(0xFF9CBFF3));
			lv.setDividerHeight(1);
		}

		return view;
	}

	/**
	 * Get index mode labels.
	 *
	 * @return the labels
	 */
	private static String[] getItemLabels(Context context) {
		// The row order here defines the order numbers used by transIndex2Order and
		// transOrder2Index: 0 english, 1 zhuyin, 2 stroke, 3 hanpin, 4 japanese, 5 korean, 6 thai,
		// 7 sweden. Reordering these labels means changing both converters to match.
		return new String[] {
				context.getResources().getString(R.string.Menu_index_mode_english_summary),
				context.getResources().getString(R.string.Menu_index_mode_zhuyin_summary),
				context.getResources().getString(R.string.Menu_index_mode_stroke_summary),
				context.getResources().getString(R.string.Menu_index_mode_hanpin_summary),
				context.getResources().getString(R.string.Menu_setting_index_mode_japanese_summary),
				context.getResources().getString(R.string.Menu_setting_index_mode_korean_summary),
				context.getResources().getString(R.string.Menu_index_mode_thai_summary),
				context.getResources().getString(R.string.Menu_index_mode_sweden_summary)
		};
	}

	/**
	 * Convert the AppPreferenceManager.setIndexMode() mode number to settings
	 * order number.
	 *
	 * @param mode Index mode
	 * @return Order number
	 */
	private static int transIndex2Order(int version, int mode) {
		// Maps a stored index mode to a dialog row of getItemLabels. For example, stored mode 0
		// (hanpin) returns row 3, the hanpin label; mode 5 and any unmatched mode return row 0,
		// English. The version argument does not change the result.
		int result = 0;

		switch (mode) {
			case 0: // hanpin mode
				result = 3;
				break;
			case 1: // bopomofo mode
				result = 1;
				break;
			case 2: // stroke mode
				result = 2;
				break;
			case 3: // japanese mode
				result = 4;
				break;
			case 4: // korean mode
				result = 5;
				break;
			case 5: // english mode
			// The default shares this block with case 5 even though cases follow it. Java switches
			// match by value, not position, so modes 6 and 7 still reach their own cases below.
			default: {
				result = 0;
				break;
			}
			case 6: // thai mode
				result = 6;
				break;
			case 7: // sweden mode
				result = 7;
				break;
		}

		return result;
	}

	/*
	 * Convert the settings order number to AppPreferenceManager.setIndexMode().
	 */
	private static int transOrder2Index(int version, int order) {
		// Inverse of transIndex2Order for rows 0 to 7: row 3 gives mode 0, while row 0 and any
		// unmatched row give mode 5. Round trip example: mode 4 becomes row 5 and back to mode 4.
		// An unknown stored mode such as 9 shows as row 0 and is saved back as 5 after a pick.
		int result = 0;

		switch (order) {
			default: // english mode
				result = 5;
				break;
			case 3: // hanpin mode
				result = 0;
				break;
			case 1: // bopomofo mode
				result = 1;
				break;
			case 2: // stroke mode
				result = 2;
				break;
			case 4: // japanese mode
				result = 3;
				break;
			case 5: // korean mode
				result = 4;
				break;
			case 6: // thai mode
				result = 6;
				break;
			case 7: // sweden mode
				result = 7;
				break;
		}

		return result;
	}

	/**
	 * Name order settings menu dialog.
	 */
	public static class NameOrderFragment extends DialogFragment {
		/**
		 * Set from the dialog tag in onCreateDialog. The single-choice listener reads it to decide
		 * whether to write the western or the eastern setting.
		 */
		private boolean mIsWesternName = false;

		@Override
		public void show(FragmentManager manager, String tag) {
			// DialogFragment.show commits a fragment transaction, which throws
			// IllegalStateException once the activity has saved its state. Catching it means the
			// dialog is simply not shown instead of crashing the app; every dialog class below
			// repeats this guard.
			try {
				super.show(manager, tag);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Defaults to the eastern setting. Only the tag "western_name_order" (compared
			// case-insensitively) switches to the western one, so any other tag edits the eastern
			// order. The stored value is used directly as the preselected row of NAME_ORDER_ARRAY.
			int current = AppPreferenceManager.getInstance().getEasternNameOrder(getActivity());
			mIsWesternName = false;
			int title_id = R.string.Menu_contact_east_name_order_title;

			if (getTag().equalsIgnoreCase("western_name_order")) {
				mIsWesternName = true;
				title_id = R.string.Menu_contact_west_name_order_title;
				current = AppPreferenceManager.getInstance().getWesternNameOrder(getActivity());
			}

			String[] name_order = getResources().getStringArray(R.array.NAME_ORDER_ARRAY);

			return new AlertDialog.Builder(getActivity())
					.setTitle(title_id)
					.setSingleChoiceItems(name_order, current, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mIsWesternName) {
								if (mWesternNameOrderPreference != null) {
									// The broadcast goes out only when the tapped row differs from
									// the stored order, and it is sent before the new value is
									// saved. Any row other than 0 is stored as 1, so the setting
									// stays two-valued even if the array grows.
									int current = AppPreferenceManager.getInstance().getWesternNameOrder(getActivity());
									if (current != which) {
										/* Notify that the settings changed. */
										Intent intent = new Intent();
										intent.setAction("com.zenvetia.update");
										intent.putExtra("setting_update", true);
										getActivity().sendBroadcast(intent);
									}
									if (which == 0) {
										AppPreferenceManager.getInstance().setWesternNameOrder(getActivity(), 0);
									} else {
										AppPreferenceManager.getInstance().setWesternNameOrder(getActivity(), 1);
									}

									// Re-reads the stored value instead of using which, so the
									// summary shows what was actually saved. For example, tapping
									// row 2 stores 1 and shows the east summary.
									if (AppPreferenceManager.getInstance().getWesternNameOrder(
											getActivity()) == 0)
										mWesternNameOrderPreference
												.setSummary(R.string.Menu_contact_name_order_west_summary);
									else
										mWesternNameOrderPreference
												.setSummary(R.string.Menu_contact_name_order_east_summary);
								}
							} else {
								if (mEasternNameOrderPreference != null) {
									// Eastern branch, same steps as the western one: broadcast on
									// change, store 0 or 1, then refresh the summary from the
									// stored value.
									int current = AppPreferenceManager.getInstance().getEasternNameOrder(getActivity());
									if (current != which) {
										/* Notify that the settings changed. */
										Intent intent = new Intent();
										intent.setAction("com.zenvetia.update");
										intent.putExtra("setting_update", true);
										getActivity().sendBroadcast(intent);
									}

									if (which == 0) {
										AppPreferenceManager.getInstance().setEasternNameOrder(getActivity(), 0);
									} else {
										AppPreferenceManager.getInstance().setEasternNameOrder(getActivity(), 1);
									}

									if (AppPreferenceManager.getInstance().getEasternNameOrder(getActivity()) == 0)
										mEasternNameOrderPreference.setSummary(R.string.Menu_contact_name_order_west_summary);
									else
										mEasternNameOrderPreference.setSummary(R.string.Menu_contact_name_order_east_summary);
								}
							}

							// Dismissing after every pick, including a pick of the row already
							// selected, makes a single tap both choose and close.
							dialog.dismiss();
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Back closes the dialog and is consumed. Search and menu are also
							// consumed, so they do nothing while the dialog is up, and every other
							// key gets default handling. All dialogs below use this same key
							// policy.
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								return true;
							} else if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
								return true;
							}

							return false;
						}
					})
					.create();
		}
	}

	/**
	 * Export language settings menu dialog.
	 */
	public static class ExportLangFragment extends DialogFragment {
		@Override
		public void show(FragmentManager manager, String tag) {
			try {
				super.show(manager, tag);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The stored language value is the preselected row, and the click stores which
			// unchanged, so row i of EXPORT_LANGUAGE_ARRAY must mean language value i. This
			// setting sends no broadcast.
			int current = AppPreferenceManager.getInstance().getExportLang(getActivity());
			String[] export_lang = getResources().getStringArray(R.array.EXPORT_LANGUAGE_ARRAY);

			return new AlertDialog.Builder(getActivity())
					.setTitle(R.string.Menu_translate_lang_title)
					.setSingleChoiceItems(export_lang, current, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Saved before the summary switch. A row beyond 2 is still stored, but
							// the summary keeps its old text.
							AppPreferenceManager.getInstance().setExportLang(getActivity(), which);

							switch (which) {
								case 0:
									mExportLangPreference.setSummary(R.string.Menu_translate_lang_both_summary);
									break;
								case 1:
									mExportLangPreference.setSummary(R.string.Menu_translate_lang_gb_summary);
									break;
								case 2:
									mExportLangPreference.setSummary(R.string.Menu_translate_lang_big5_summary);
									break;
								default:
									break;
							}

							dialog.dismiss();
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								return true;
							} else if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
								return true;
							}

							return false;
						}
					})
					.create();
		}
	}

	/**
	 * Export contact settings menu dialog.
	 */
	public static class ExportAccountFragment extends DialogFragment {
		private ExpandableListView mExpandList;
		private InfoDetailsAdapter mAdapter;
		/**
		 * The group currently expanded. It starts at the group AccountUtil.getAccountExpandList
		 * returns and is updated by the expand listener, so only one group is open at a time.
		 */
		private int mExpandID = 0;
		/**
		 * Parallel lists filled by AccountUtil.getAccountExpandList. Index g of the name and type
		 * lists describes account group g, and mGroupList.get(g).get(c) and
		 * mGroupIDList.get(g).get(c) give the label and id of child c in that group.
		 */
		private ArrayList<String> mAccountNameList;
		private ArrayList<String> mAccountTypeList;
		private ArrayList<ArrayList<String>> mGroupList;
		private ArrayList<ArrayList<Long>> mGroupIDList;

		@Override
		public void show(FragmentManager manager, String tag) {
			try {
				super.show(manager, tag);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// When AccountUtil.updateAccountData returns true, the export preference's title and
			// summary are refreshed from storage before the list is built. The PhoneContacts and
			// AllContacts fallbacks apply only when the stored account name is empty; otherwise
			// the stored name and category are shown as they are.
			if (AccountUtil.updateAccountData(getActivity())) {
				if (AppPreferenceManager.getInstance().getTargetAccountName(getActivity()).length() == 0) {
					String account_name = getResources().getString(R.string.Com_PhoneContacts);
					String account_category = getResources().getString(R.string.Com_AllContacts);
					if (AppPreferenceManager.getInstance().getTargetAccountCategoryID(getActivity()).longValue() != GroupDefs.LOCAL_CATEGORY_INDEX) {
						account_category = AppPreferenceManager.getInstance().getTargetAccountCategory(getActivity());
					}
					mExportAccountPreference.setTitle(account_name);
					mExportAccountPreference.setSummary(account_category);
				} else {
					mExportAccountPreference.setTitle(AppPreferenceManager.getInstance().getTargetAccountName(getActivity()));
					mExportAccountPreference.setSummary(AppPreferenceManager.getInstance().getTargetAccountCategory(getActivity()));
				}
			}

			// Fresh lists on each dialog creation, so data from an earlier opening never mixes
			// with the new account query.
			mAccountNameList = new ArrayList<String>();
			mAccountTypeList = new ArrayList<String>();
			mGroupList = new ArrayList<ArrayList<String>>();
			mGroupIDList = new ArrayList<ArrayList<Long>>();

			String myAccountName = MySetting.queryData(100);
			// Fills the four lists in place and returns the index of the group to open first. The
			// value from MySetting.queryData(100) goes in as the last argument, with an empty
			// string as the second.
			mExpandID = AccountUtil.getAccountExpandList(getActivity(), "", mAccountNameList, mAccountTypeList, mGroupList, mGroupIDList, myAccountName);

			LayoutInflater factory = getActivity().getLayoutInflater();
			LinearLayout listLinearLayout = null;

			if (factory != null) {
				listLinearLayout = (LinearLayout) factory.inflate(R.layout.account_expand_list, null);
				if (listLinearLayout != null) {
					listLinearLayout.setBackgroundResource(com.zenvetia.tipsmanager.R.color.white);
					// Screen density scale handed to the adapter; for example 2.0 on a 320 dpi
					// screen, since the platform scale is dpi divided by 160.
					final float scale = getResources().getDisplayMetrics().density;
					mExpandList = (ExpandableListView) listLinearLayout.findViewById(R.id.accountexpand);
					mExpandList.setBackgroundResource(com.zenvetia.tipsmanager.R.color.white);

					mAdapter = new InfoDetailsAdapter(getActivity(), mAccountNameList, mAccountTypeList, mGroupList, scale);
					if (mExpandList != null) {
						if (mAdapter != null) {
							mExpandList.setAdapter(mAdapter);
							// Opens the group AccountUtil chose, so the dialog starts with that
							// group's categories visible.
							mExpandList.expandGroup(mExpandID);
							mExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
								@Override
								public void onGroupExpand(int groupPosition) {
									if (mExpandID != groupPosition) {
										mExpandList.collapseGroup(mExpandID);
										mExpandID = groupPosition;
									}
								}
							});

							mExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
								@Override
								public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
									// Returning false leaves group taps to the default expand and
									// collapse behaviour, which then triggers the listener above.
									return false;
								}
							});

							mExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
								@Override
								public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
									// A child tap is saved immediately and closes the dialog.
									// Group 0 stores an empty account name and type, which
									// onCreate and the refresh above then show as PhoneContacts.
									// Other groups store their own name and type. Category label
									// and id always come from the same group and child position.
									mExportAccountPreference.setTitle(mAccountNameList.get(groupPosition));
									mExportAccountPreference.setSummary(mGroupList.get(groupPosition).get(childPosition));
									if (groupPosition == 0) {
										AppPreferenceManager.getInstance().setTargetAccountName(getActivity(), "");
										AppPreferenceManager.getInstance().setTargetAccountType(getActivity(), "");
										AppPreferenceManager.getInstance().setTargetAccountCategory(getActivity(), mGroupList.get(groupPosition).get(childPosition));
										AppPreferenceManager.getInstance().setTargetAccountCategoryID(getActivity(), mGroupIDList.get(groupPosition).get(childPosition));
									} else {
										AppPreferenceManager.getInstance().setTargetAccountName(getActivity(), mAccountNameList.get(groupPosition));
										AppPreferenceManager.getInstance().setTargetAccountType(getActivity(), mAccountTypeList.get(groupPosition));
										AppPreferenceManager.getInstance().setTargetAccountCategory(getActivity(), mGroupList.get(groupPosition).get(childPosition));
										AppPreferenceManager.getInstance().setTargetAccountCategoryID(getActivity(), mGroupIDList.get(groupPosition).get(childPosition));
									}
									dismiss();
									return false;
								}
							});
						}
					}
				}
			}

			// listLinearLayout stays null if no inflater or layout was obtained; the dialog is
			// then built with only its title.
			return new AlertDialog.Builder(getActivity())
					.setTitle(R.string.Menu_export_contact_title)
					.setView(listLinearLayout)
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								return true;
							} else if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
								return true;
							}

							return false;
						}
					})
					.create();
		}
	}

	/**
	 * Contact notify settings menu dialog.
	 */
	public static class NotifyFragment extends DialogFragment {
		/**
		 * Left at 1 (contact) for any tag other than backup_notify or date_notify. The click
		 * listener branches on it.
		 */
		private int mMode = 1; // 0: back up, 1: contact, 2: date

		@Override
		public void show(FragmentManager manager, String tag) {
			try {
				super.show(manager, tag);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Starts from the contact defaults, then the tag replaces title, stored value and
			// option array. The stored mode is used directly as the preselected row.
			int current = AppPreferenceManager.getInstance().getContactNotifyMode(getActivity());
			int title_id = R.string.Menu_notify_contact_title;
			String[] notify = getResources().getStringArray(R.array.CONTACT_NOTIFY_ARRAY);

			if (getTag().equalsIgnoreCase("backup_notify")) {
				mMode = 0;
				title_id = R.string.Menu_notify_backup_title;
				current = AppPreferenceManager.getInstance().getBackupNotifyMode(getActivity());
				notify = getResources().getStringArray(R.array.BACKUP_NOTIFY_ARRAY);
			} else if (getTag().equalsIgnoreCase("date_notify")) {
				mMode = 2;
				title_id = R.string.Menu_notify_date_title;
				current = AppPreferenceManager.getInstance().getDateNotifyMode(getActivity());
				notify = getResources().getStringArray(R.array.DATE_NOTIFY_ARRAY);
			}

			return new AlertDialog.Builder(getActivity())
					.setTitle(title_id)
					.setSingleChoiceItems(notify, current, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Every mode follows the same order: broadcast if the value changed,
							// save it, adjust job scheduling, then update the summary. Saving
							// before the job step means isNotifyService is asked only after the
							// new value is in place.
							if (mMode == 0) {
								if (mBackupNotifyPreference != null) {
									final int current = AppPreferenceManager.getInstance().getBackupNotifyMode(getActivity());
									if (current != which) {
										Intent intent = new Intent();
										intent.setAction("com.zenvetia.update");
										intent.putExtra("notify_update", true);
										getActivity().sendBroadcast(intent);
									}

									AppPreferenceManager.getInstance().setBackupNotifyMode(getActivity(), which);

									// A non-zero row schedules the job only when
									// MainActivity.isJobServiceOn(..., 1) returns false, so
									// repeated picks do not schedule it twice. Row 0 cancels all
									// jobs only when isNotifyService returns false, so another
									// active reminder keeps them.
									if (which != 0) {
										// Schedule the job unless "never" is selected.
										if (!MainActivity.isJobServiceOn(getActivity(), 1)) {
											MainActivity.scheduleJob(getActivity());
										}
									} else {
										// Cancel the jobs when no notify service is needed.
										if (!AppPreferenceManager.getInstance().isNotifyService(getActivity())) {
											MainActivity.cancelAllJobs(getActivity());
										}
									}

									// Rows 0 to 3 map to never, seven, fourteen and thirty days.
									// Other rows are stored but leave the summary unchanged.
									switch (which) {
										case 0:
											mBackupNotifyPreference.setSummary(R.string.Menu_notify_never_summary);
											break;
										case 1:
											mBackupNotifyPreference.setSummary(R.string.Menu_notify_backup_seven_days_summary);
											break;
										case 2:
											mBackupNotifyPreference.setSummary(R.string.Menu_notify_backup_fourteen_days_summary);
											break;
										case 3:
											mBackupNotifyPreference.setSummary(R.string.Menu_notify_backup_thirty_days_summary);
											break;
										default:
											break;
									}
								}
							} else if (mMode == 2) {
								if (mDateNotifyPreference != null) {
									// Date reminder branch, following the same sequence. Its
									// changed-value broadcast carries only notify_update.
									final int current = AppPreferenceManager.getInstance().getDateNotifyMode(getActivity());
									if (current != which) {
										Intent intent = new Intent();
										intent.setAction("com.zenvetia.update");
										intent.putExtra("notify_update", true);
										getActivity().sendBroadcast(intent);
									}

									AppPreferenceManager.getInstance().setDateNotifyMode(getActivity(), which);

									if (which != 0) {
										// Schedule the job unless "never" is selected.
										if (!MainActivity.isJobServiceOn(getActivity(), 1)) {
											MainActivity.scheduleJob(getActivity());
										}
									} else {
										// Cancel the jobs when no notify service is needed.
										if (!AppPreferenceManager.getInstance().isNotifyService(getActivity())) {
											MainActivity.cancelAllJobs(getActivity());
										}
									}

									switch (which) {
										case 0:
											mDateNotifyPreference.setSummary(R.string.Menu_notify_never_summary);
											break;
										case 1:
											mDateNotifyPreference.setSummary(R.string.Menu_notify_date_one_day_summary);
											break;
										case 2:
											mDateNotifyPreference.setSummary(R.string.Menu_notify_date_two_days_summary);
											break;
										case 3:
											mDateNotifyPreference.setSummary(R.string.Menu_notify_date_seven_days_summary);
											break;
										default:
											break;
									}
								}
							} else {
								if (mContactNotifyPreference != null) {
									// Contact reminder branch, used for mode 1 and therefore for
									// any unrecognised tag. Its broadcast carries both
									// setting_update and notify_update, while the backup and date
									// branches send only notify_update.
									final int current = AppPreferenceManager.getInstance().getContactNotifyMode(getActivity());
									if (current != which) {
										/* Notify that the settings changed. */
										Intent intent = new Intent();
										intent.setAction("com.zenvetia.update");
										intent.putExtra("setting_update", true);
										intent.putExtra("notify_update", true);
										getActivity().sendBroadcast(intent);
									}

									AppPreferenceManager.getInstance().setContactNotifyMode(getActivity(), which);

									if (which != 0) {
										// Schedule the job unless "never" is selected.
										if (!MainActivity.isJobServiceOn(getActivity(), 1)) {
											MainActivity.scheduleJob(getActivity());
										}
									} else {
										// Cancel the jobs when no notify service is needed.
										if (!AppPreferenceManager.getInstance().isNotifyService(getActivity())) {
											MainActivity.cancelAllJobs(getActivity());
										}
									}

									switch (which) {
										case 0:
											mContactNotifyPreference.setSummary(R.string.Menu_notify_never_summary);
											break;
										case 1:
											mContactNotifyPreference.setSummary(R.string.Menu_notify_contact_one_day_summary);
											break;
										case 2:
											mContactNotifyPreference.setSummary(R.string.Menu_notify_contact_two_days_summary);
											break;
										case 3:
											mContactNotifyPreference.setSummary(R.string.Menu_notify_contact_seven_days_summary);
											break;
										default:
											break;
									}
								}
							}

							dialog.dismiss();
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								return true;
							} else if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
								return true;
							}

							return false;
						}
					})
					.create();
		}
	}

	/**
	 * Index mode settings menu dialog.
	 */
	public static class IndexFragment extends DialogFragment {
		@Override
		public void show(FragmentManager manager, String tag) {
			try {
				super.show(manager, tag);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Converts the stored mode to a row of getItemLabels so the right label is
			// preselected. For example, stored mode 0 (hanpin) preselects row 3.
			int app_version = VersionManager.getAppVersion(getActivity());
			int index_mode = AppPreferenceManager.getInstance().getIndexMode(getActivity());
			int current = transIndex2Order(app_version, index_mode);
			String[] choices = getItemLabels(getActivity());

			return new AlertDialog.Builder(getActivity())
					.setTitle(R.string.Menu_index_mode_title)
					.setSingleChoiceItems(choices, current, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int version = VersionManager.getAppVersion(getActivity());
							// The tapped row is converted back to a mode before comparing and
							// saving. For example, tapping row 0 (english) gives mode 5. If the
							// stored mode was 0, setting_update is broadcast, 5 is saved, and the
							// summary switch reaches the English label through default.
							int result = transOrder2Index(version, which);
							if (AppPreferenceManager.getInstance().getIndexMode(getActivity()) != result) {
								/* Notify that the settings changed. */
								Intent intent = new Intent();
								intent.setAction("com.zenvetia.update");
								intent.putExtra("setting_update", true);
								getActivity().sendBroadcast(intent);
							}

							AppPreferenceManager.getInstance().setIndexMode(getActivity(), result);

							switch (result) {
								case 0:
									mIndexPreference.setSummary(R.string.Menu_index_mode_hanpin_summary);
									break;
								case 1:
									mIndexPreference.setSummary(R.string.Menu_index_mode_zhuyin_summary);
									break;
								case 2:
									mIndexPreference.setSummary(R.string.Menu_index_mode_stroke_summary);
									break;
								case 3:
									mIndexPreference.setSummary(R.string.Menu_setting_index_mode_japanese_summary);
									break;
								case 4:
									mIndexPreference.setSummary(R.string.Menu_setting_index_mode_korean_summary);
									break;
								case 6:
									mIndexPreference.setSummary(R.string.Menu_index_mode_thai_summary);
									break;
								case 7:
									mIndexPreference.setSummary(R.string.Menu_index_mode_sweden_summary);
									break;
								default:
									mIndexPreference.setSummary(R.string.Menu_index_mode_english_summary);
									break;
							}
							dialog.dismiss();
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								return true;
							} else if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
								return true;
							}

							return false;
						}
					})
					.create();
		}
	}

	/**
	 * Sort field settings menu dialog.
	 */
	public static class SortFieldFragment extends DialogFragment {
		@Override
		public void show(FragmentManager manager, String tag) {
			try {
				super.show(manager, tag);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Stored values and dialog rows differ: the rows are name, company, modified time and
			// created time. So stored 5 maps to row 2, stored 2, 3 or 4 map to row 3, and 0 and 1
			// pass through unchanged.
			int current = AppPreferenceManager.getInstance().getSortField(getActivity());
			switch (current) {
				case 2:
				case 3:
				case 4:
					current = 3;
					break;
				case 5:
					current = 2;
					break;
				default:
					break;
			}
			String[] order = new String[]{
					getActivity().getResources().getString(R.string.Menu_sort_field_name),
					getActivity().getResources().getString(R.string.Menu_sort_field_company),
					getActivity().getResources().getString(R.string.Menu_sort_field_modify_time),
					getActivity().getResources().getString(R.string.Menu_sort_field_create_time)};

			return new AlertDialog.Builder(getActivity())
					.setTitle(R.string.Menu_sort_by_field_title)
					.setSingleChoiceItems(order, current, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int current = AppPreferenceManager.getInstance().getSortField(getActivity());
							// Compares the stored field with the tapped row. When they differ,
							// MainActivity.mSelectedGroupCardID is cleared and then setting_update
							// is broadcast.
							if (current != which) {
								/* Notify that the settings changed. */
								MainActivity.mSelectedGroupCardID = null;

								Intent intent = new Intent();
								intent.setAction("com.zenvetia.update");
								intent.putExtra("setting_update", true);
								getActivity().sendBroadcast(intent);
							}
							// Each row saves its own stored value: row 2 saves 5 and row 3 saves
							// 4, the reverse of the mapping above. The index setting is enabled
							// for the name and company rows and disabled for both time rows.
							switch (which) {
								case 0:
									mSortFieldPreference.setSummary(R.string.Menu_sort_field_name);
									// If sorted by full name, enable index mode setting.
									mIndexPreference.setEnabled(true);
									AppPreferenceManager.getInstance().setSortField(getActivity(), 0);
									break;
								case 1:
									mSortFieldPreference.setSummary(R.string.Menu_sort_field_company);
									// If sorted by company, enable index mode setting.
									mIndexPreference.setEnabled(true);
									AppPreferenceManager.getInstance().setSortField(getActivity(), 1);
									break;
								case 2:
									mSortFieldPreference.setSummary(R.string.Menu_sort_field_modify_time);
									// If sorted by last updated time, disable index mode setting.
									mIndexPreference.setEnabled(false);
									AppPreferenceManager.getInstance().setSortField(getActivity(), 5);
									break;
								case 3:
									mSortFieldPreference.setSummary(R.string.Menu_sort_field_create_time);
									// If sorted by created time, disable index mode setting
									mIndexPreference.setEnabled(false);
									AppPreferenceManager.getInstance().setSortField(getActivity(), 4);
									break;
								default:
									break;
							}

							dialog.dismiss();
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								return true;
							} else if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
								return true;
							}

							return false;
						}
					})
					.create();
		}
	}

	/**
	 * Distance unit settings menu dialog.
	 */
	public static class NearbyContactsDistanceUnitFragment extends DialogFragment {

		@Override
		public void show(FragmentManager manager, String tag) {
			try {
				super.show(manager, tag);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The stored unit is the preselected row. The array must therefore keep the _mi label
			// at row 0 and the _km label at row 1, matching the summaries onCreate shows.
			int current = AppPreferenceManager.getInstance().getNearbyContactsDistanceUnit(getActivity());
			String[] order = new String[]{
					getActivity().getString(R.string.Menu_nearby_contacts_distance_unit_summary_mi),
					getActivity().getString(R.string.Menu_nearby_contacts_distance_unit_summary_km)
			};

			return new AlertDialog.Builder(getActivity())
					.setTitle(R.string.Menu_nearby_contacts_distance_unit_title)
					.setSingleChoiceItems(order, current, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Any row is stored as is; only rows 0 and 1 change the summary.
							AppPreferenceManager.getInstance().setNearbyContactsDistanceUnit(getActivity(), which);
							switch (which) {
								case 0:
									mNearbyContactsDistanceUnitPreference.setSummary(R.string.Menu_nearby_contacts_distance_unit_summary_mi);
									break;
								case 1:
									mNearbyContactsDistanceUnitPreference.setSummary(R.string.Menu_nearby_contacts_distance_unit_summary_km);
									break;
								default:
									break;
							}
							dialog.dismiss();
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								return true;
							} else if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
								return true;
							}

							return false;
						}
					})
					.create();
		}
	}

	/**
	 * Show preference page about dialog.
	 */
	public static class AboutFragment extends DialogFragment {
		@Override
		public void show(FragmentManager manager, String tag) {
			try {
				super.show(manager, tag);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// A fresh about layout is inflated each time the dialog is created, so the views found
			// below belong only to this dialog.
			ScrollView about_layout = (ScrollView) getActivity().getLayoutInflater().inflate(R.layout.about, null);

			int version = VersionManager.getAppVersion(getActivity());

			// Add app's build version to the about view page.
			String build_version;
			// App versions 1, 2 and 3 select the CHT, JAP and KSC version labels; any other value,
			// including 0, uses ENG.
			switch (version) {
				case 1:
					build_version = getResources().getString(R.string.Com_About_AppVersion_CHT);
					if (VersionManager.isChinaVersion(getActivity()))
						build_version = getResources().getString(R.string.Com_About_AppVersion_CHT);
					break;
				case 2:
					build_version = getResources().getString(R.string.Com_About_AppVersion_JAP);
					break;
				case 3:
					build_version = getResources().getString(R.string.Com_About_AppVersion_KSC);
					break;
				default:
					build_version = getResources().getString(R.string.Com_About_AppVersion_ENG);
					break;
			}

			TextView about_version = (TextView) about_layout.findViewById(R.id.about_version);
			if (about_version != null) {
				// The version text is a leading newline, the label, an underscore and
				// DateTimeUtil.getBuildVersion. For example, label L and build B give "\nL_B".
				about_version.setText("\n" + build_version + "_" + DateTimeUtil.getBuildVersion(getActivity()));
			}

			TextView about_kernel_version = (TextView) about_layout.findViewById(R.id.kernel_version);
			// kernel_version is used without a null check, so R.layout.about must contain that id
			// or this line throws.
			about_kernel_version.setText("Kernel" + "_" + getResources().getString(R.string.info_KernelVersion));

			// The email line is hidden on the same build variant that drops the activation and
			// promotion entries from the settings screen.
			if (VersionManager.isKddiVersion(getActivity())) {
				TextView about_email = (TextView) about_layout.findViewById(R.id.about_email);
				if (about_email != null) {
					about_email.setVisibility(View.GONE);
				}
			}

			return new AlertDialog.Builder(getActivity())
					.setIcon(R.mipmap.ic_launcher)
					.setTitle(R.string.Com_AppName_WorldCardMobile)
					.setView(about_layout)
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								return true;
							} else if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
								return true;
							}

							return false;
						}
					})
					.create();
		}
	}

	/**
	 * Play Store version's show preference page about dialog.
	 */
	public static class AboutPlayFragment extends DialogFragment {
		/**
		 * Counts taps on the version text. It is reset to 0 in show and after each third tap.
		 */
		private int mClickCount = 0;

		@Override
		public void show(FragmentManager manager, String tag) {
			try {
				mClickCount = 0;
				super.show(manager, tag);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ScrollView about_layout = (ScrollView) getActivity().getLayoutInflater().inflate(R.layout.about, null);

			int version = VersionManager.getAppVersion(getActivity());

			// Add app's build version to the about view page.
			String build_version;
			switch (version) {
				case 1:
					build_version = getResources().getString(R.string.Com_About_AppVersion_CHT);
					break;
				case 2:
					build_version = getResources().getString(R.string.Com_About_AppVersion_JAP);
					break;
				case 3:
					build_version = getResources().getString(R.string.Com_About_AppVersion_KSC);
					break;
				default:
					build_version = getResources().getString(R.string.Com_About_AppVersion_ENG);
					break;
			}

			TextView about_version = (TextView) about_layout.findViewById(R.id.about_version);
			if (about_version != null) {
				about_version.setText("\n" + build_version + "_" + DateTimeUtil.getBuildVersion(getActivity()));
				about_version.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The third tap shows the stored promotion ad date in a short toast,
						// overwrites it with a fixed value and restarts the count. For example,
						// taps 1 and 2 do nothing, tap 3 resets, and tap 6 resets again.
						mClickCount++;

						// Three taps reset the promotion ad date.
						if (mClickCount >= 3) {
							String promotionAdDate = AppPreferenceManager.getInstance().getPromotionAdDate(getActivity());
							Toast.makeText(getActivity(), "廣告日期:" + promotionAdDate
									+ "，重新設定成功!", Toast.LENGTH_SHORT).show();
							AppPreferenceManager.getInstance().setPromotionAdDate(getActivity(), "19700101");

							mClickCount = 0;
						}
					}
				});
			}

			TextView about_kernel_version = (TextView) about_layout.findViewById(R.id.kernel_version);
			about_kernel_version.setText("Kernel" + "_" + getResources().getString(R.string.info_KernelVersion));

			return new AlertDialog.Builder(getActivity())
					.setIcon(R.mipmap.ic_launcher)
					.setTitle(R.string.Com_AppName_WorldCardMobile)
					.setView(about_layout)
					.setPositiveButton(R.string.Tip_dialog_button_rating, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens the store listing for this app's own package name through
							// ACTION_VIEW, then closes the dialog.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id="
									+ getActivity().getPackageName()));
							startActivity(intent);
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.Ad_dialog_button_more, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Opens a store search for the publisher's other apps through
							// ACTION_VIEW.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/search?q=pub:\"Example Vendor\"&c=apps"));
							startActivity(intent);
							dialog.dismiss();
						}
					}).setNeutralButton(R.string.Ad_dialog_button_share, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Shares plain text through a chooser. The subject gets a " Lite"
							// suffix on lite builds, and the body is the share content string
							// followed by the package name.
							Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							if (VersionManager.isLiteVersion(getActivity())) {
								sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.Com_About_Button_Share_Title) + " Lite");
							} else {
								sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.Com_About_Button_Share_Title));
							}
							sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.Com_About_Button_Share_Content) + getActivity().getPackageName());
							startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.Ad_dialog_button_share)));
							dialog.dismiss();
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								return true;
							} else if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
								return true;
							}

							return false;
						}
					})
					.create();
		}
	}

	/**
	 * Active code settings menu dialog.
	 */
	public static class ActiveCodeFragment extends DialogFragment {
		/**
		 * Optional view hidden after a successful activation; it is assigned only through setView.
		 */
		private View mView = null;
		private ArrayList<String> mRegAccountNameList = new ArrayList<String>();
		private EditText mProduct_sn1 = null;
		private EditText mProduct_sn2 = null;
		private EditText mProduct_sn3 = null;
		private EditText mProduct_sn4 = null;
		private EditText mEmailAccount = null;
		private TextView mErrorMessage = null;
		private LinearLayout mErrorMessageLayout = null;
		/**
		 * Account used for registration. It comes from the spinner when
		 * CommonUtility.isExistGoogleAccount is true; otherwise handleDialog reads it from the
		 * email field.
		 */
		private String mSelectAccount = null;
		/**
		 * Built in handleDialog from the four serial fields, so it holds 16 characters once set;
		 * the worker thread reads it.
		 */
		private String mProductSN = "";
		/**
		 * Shown while registration runs; the worker thread dismisses it after posting its result.
		 */
		private ProgressDialog mProgressDialog = null;

		public void setView(View view) {
			// instanceof is false only for null here, so a null argument leaves mView as it was.
			if (view instanceof View)
				mView = view;
		}

		@Override
		public void show(FragmentManager manager, String tag) {
			try {
				super.show(manager, tag);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStart() {
			// onStart runs after the AlertDialog has been shown, so getButton returns the real
			// positive button. Replacing its click listener here keeps the dialog open after a
			// tap, since the builder's own button handling dismisses on every click. The dialog
			// then closes only through the Handler's success path.
			super.onStart();
			final AlertDialog d = (AlertDialog) getDialog();
			if (d != null) {
				Button positive_button = d.getButton(Dialog.BUTTON_POSITIVE);
				if (positive_button != null) {
					// Shows the result of the registration request.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// The error area is made visible for every result. Codes 1 and 3 are
							// the codes the worker also treats as activated: they disable the
							// activation entry, hide mView and close the dialog. Each other listed
							// code only sets the error text, and an unlisted code leaves the
							// previous text.
							mErrorMessageLayout.setVisibility(View.VISIBLE);
							switch (msg.what) {
								case 1:
								case 3:
									if (mActiveCodePreference != null)
										mActiveCodePreference.setEnabled(false);

									if (mView != null)
										mView.setVisibility(View.GONE);

									/* Dismiss active code setting dialog */
									if (d != null && d.isShowing()) {
										d.dismiss();
									}
									break;
								case -21:
									mErrorMessage.setText(R.string.Menu_active_code_error_sn);
									break;
								case REGISTER_HWID_ERROR:
									mErrorMessageLayout.setVisibility(View.VISIBLE);
									mErrorMessage.setText(R.string.Menu_active_code_error_sn);
									break;
								case -4:
									mErrorMessage.setText(R.string.Menu_active_code_error_quota);
									break;
								case -3:
									mErrorMessage.setText(R.string.Menu_active_code_error_licence_code);
									break;
								case -2:
									mErrorMessage.setText(R.string.Menu_active_code_error_account);
									break;
								case REGISTER_EMAIL_ERROR:
									mErrorMessageLayout.setVisibility(View.VISIBLE);
									mErrorMessage.setText(R.string.Menu_active_code_error_account);
									break;
								case -30:
									mErrorMessage.setText(R.string.Menu_active_code_error_platform);
									break;
								case -24:
									mErrorMessage.setText(R.string.Menu_active_code_error_server);
									break;
								case -25:
									mErrorMessage.setText(R.string.Menu_active_code_error_device_not_found);
									break;
								case -11:
									mErrorMessage.setText(R.string.Menu_active_code_error_sn_not_found);
									break;
								case -5003:
									mErrorMessage.setText(R.string.Menu_active_code_error_connect_timeout);
									break;
								case -5004:
									mErrorMessage.setText(R.string.Menu_active_code_error_revicer_data_empty);
									break;
								case -5005:
								case -5002:
								case -5001:
									mErrorMessage.setText(R.string.Menu_active_code_error_data_empty);
									break;
								case -5000:
								case -1:
									mErrorMessage.setText(R.string.Menu_active_code_error_unknow);
									break;
								default:
									break;
							}
						}
					};

					// A tap runs validation and, if the input passes, starts registration; the
					// dialog stays open whatever the outcome of validation.
					positive_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							handleDialog(handler);
						}
					});
				}
			}
		}

		/**
		 * Validates on the main thread, then registers on a worker thread. The checks run in this
		 * order: network first, then the email field (only when isExistGoogleAccount is false),
		 * then the four serial fields. Four fields of exactly 4 characters start registration,
		 * four empty fields show the no-serial message, and any other mix shows the serial error.
		 * Both exits return false.
		 */
		private boolean handleDialog(final Handler handler) {
			if (!NetworkUtil.isConnected(getActivity())) {
				Toast.makeText(getActivity(), getResources().getString(R.string.Net_network_error_unavailable), Toast.LENGTH_LONG).show();
				return false;
			} else {
				boolean isValid = true;
				if (!CommonUtility.isExistGoogleAccount(getActivity())) {
					if (mEmailAccount != null)
						mSelectAccount = mEmailAccount.getText().toString();

					if (mSelectAccount == null || mSelectAccount.length() == 0) {
						/* Check email is empty. */
						mErrorMessageLayout.setVisibility(View.VISIBLE);
						mErrorMessage.setText(R.string.Menu_active_code_error_account);
						isValid = false;
					}
				}

				if (isValid && mProduct_sn1 != null && mProduct_sn2 != null && mProduct_sn3 != null && mProduct_sn4 != null) {
					String sn1, sn2, sn3, sn4;
					sn1 = mProduct_sn1.getText().toString();
					sn2 = mProduct_sn2.getText().toString();
					sn3 = mProduct_sn3.getText().toString();
					sn4 = mProduct_sn4.getText().toString();

					// For example, fields "ABCD", "EFGH", "IJKL" and "MNOP" form the 16-character
					// serial "ABCDEFGHIJKLMNOP". A field of 3 or 5 characters fails this test and
					// shows the serial error below.
					if ((sn1.length() == 4) && (sn2.length() == 4) && (sn3.length() == 4) && (sn4.length() == 4)) {
						/* Concatenate serial number. */
						mProductSN = sn1 + sn2 + sn3 + sn4;
						/* Connect to license manage server to register. */
						this.mProgressDialog = ProgressDialog.show(getActivity(),
								null,
								getString(R.string.Tip_setting_active_code_message_activating),
								true);
						new Thread() {
							@Override
							public void run() {
								// The app's data directory with a trailing slash, passed to
								// doServerChecker as its last argument.
								String m_licenseCheckPath = getActivity().getApplicationInfo().dataDir + "/";
								String deviceId = "";
								// The device id is the uppercased Wi-Fi MAC address when
								// isExistGoogleAccount is false, or empty when none is returned.
								// Otherwise it is the uppercased selected account.
								if (!CommonUtility.isExistGoogleAccount(getActivity())) {
									String wifi_Mac_addr = PPLicenseChecker.getWifiMacAddress(getActivity());
									deviceId = (wifi_Mac_addr != null) ? wifi_Mac_addr.toUpperCase() : "";
								} else
									deviceId = mSelectAccount.toUpperCase();

								String emailAccount = mSelectAccount;

								// Registration runs only when the account, serial and device id
								// are all non-empty. Otherwise a local error code is posted
								// instead, and the device id is tested first.
								if (emailAccount.length() > 0 && mProductSN.length() > 0 &&
										deviceId.length() > 0) {
									String postparam = PPLicenseChecker.getUrlData("register", mProductSN,
											deviceId, 2, emailAccount);

									PPLicenseChecker PPLicenseChecker = new PPLicenseChecker();

									String url = "https://license-server.example/Register/PPRManage.dll?v=100&dt=YOUR_APP_TOKEN";

									// The server call runs on this worker thread, so the main
									// thread is not held while it completes. Its return code is
									// posted to the handler whatever its value.
									int success_code = PPLicenseChecker.doServerChecker(
											url, postparam, deviceId, m_licenseCheckPath);

									// On codes 1 or 3, the activation date, serial, device id and
									// mode 1 are saved and MainActivity.mIsLitePurchased is set.
									// All of this happens before the message is posted, so the
									// handler's success path runs after the state is stored.
									if (success_code == 1 || success_code == 3) {
										/* Set activation date. */
										String activeDate = DateTimeUtil.getActivationDateInfo();
										AppPreferenceManager.getInstance().setActivationDate(getActivity(), activeDate);
										/* Set product active code. */
										AppPreferenceManager.getInstance().setActivationCode(getActivity(), mProductSN);
										/* Set cellphone Hardware id or account. */
										AppPreferenceManager.getInstance().setActivationAccount(getActivity(), deviceId);
										/* Set activation mode. */
										AppPreferenceManager.getInstance().setActivationMode(getActivity(), 1);

										MainActivity.mIsLitePurchased = true;
									}

									Message msg = new Message();
									msg.what = success_code;
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									if (deviceId == null || deviceId.length() == 0)
										msg.what = REGISTER_HWID_ERROR;
									else if (emailAccount == null || emailAccount.length() == 0)
										msg.what = REGISTER_EMAIL_ERROR;
									handler.sendMessage(msg);
								}

								if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
							}
						}.start();
					} else if (sn1.length() == 0 && sn2.length() == 0 && sn3.length() == 0 && sn4.length() == 0) {
						mErrorMessageLayout.setVisibility(View.VISIBLE);
						mErrorMessage.setText(R.string.Menu_active_code_error_no_sn);
					} else {
						mErrorMessageLayout.setVisibility(View.VISIBLE);
						mErrorMessage.setText(R.string.Menu_active_code_error_sn);
					}
				}
			}

			return false;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Starts from the register layout. When isExistGoogleAccount is false, register_cn
			// replaces it; that layout has the email field in place of the account spinner.
			LinearLayout register_layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.register, null);

			if (!CommonUtility.isExistGoogleAccount(getActivity())) {
				register_layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.register_cn, null);
				mEmailAccount = (EditText) register_layout.findViewById(R.id.product_account);
			} else {
				// The account list is refilled on each creation. The first entry is preselected as
				// mSelectAccount, and spinner selections update it afterwards.
				mRegAccountNameList.clear();
				CommonUtility.getAccountExpandList(getActivity(), mRegAccountNameList);

				Spinner regSpinnerView = (Spinner) register_layout.findViewById(R.id.account_spinner);
				if (regSpinnerView != null) {
					regSpinnerView.setFocusable(false);
					if (regSpinnerView != null && mRegAccountNameList.size() > 0) {
						mSelectAccount = mRegAccountNameList.get(0);
						/* Set and update account list to spinner. */
						ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mRegAccountNameList);
						arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						regSpinnerView.setAdapter(arr_adapter);
						// Set spinner item selected listener.
						regSpinnerView.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
								mSelectAccount = parent.getSelectedItem().toString();
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					}
				}
			}

			if (register_layout != null) {
				// Show active code hint.
				TextView labelthree = (TextView) register_layout.findViewById(R.id.get_activation_code);

				if (labelthree != null) {
					// The link text is the active-code hint wrapped in an anchor to
					// AccountUtil.getActiveCodeUrl. The click listener below opens the same URL
					// with ACTION_VIEW, because Html.fromHtml only styles the link without making
					// it respond to taps.
					labelthree.setText(Html.fromHtml("<a href=\"" + AccountUtil.getActiveCodeUrl(getActivity()) + "\">" + getActivity().getResources().getString(R.string.Menu_active_code_hint) + "</a>"));

					labelthree.setClickable(true);
					labelthree.setOnClickListener(new TextView.OnClickListener() {
						@Override
						public void onClick(View view) {
							String urlString = AccountUtil.getActiveCodeUrl(getActivity());
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(urlString));
							startActivity(intent);
						}
					});
				}
			}

			mErrorMessageLayout = (LinearLayout) register_layout.findViewById(R.id.active_code_error_layout);
			mErrorMessage = (TextView) register_layout.findViewById(R.id.active_code_error_message);

			// The four serial fields act as one 16-character input. Reaching 4 characters moves
			// focus to the next field, and emptying a field moves it back to the previous one.
			// Field 1 has no backward step and field 4 no forward step.
			mProduct_sn1 = (EditText) register_layout.findViewById(R.id.product_sn1);
			if (mProduct_sn1 != null) {
				mProduct_sn1.requestFocus();
				mProduct_sn1.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (s.toString().length() == 4) {
							mProduct_sn2.requestFocus();
						}
					}

					@Override
					public void afterTextChanged(Editable s) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}
				});
			}

			mProduct_sn2 = (EditText) register_layout.findViewById(R.id.product_sn2);
			if (mProduct_sn2 != null) {
				mProduct_sn2.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (s.toString().length() == 4) {
							mProduct_sn3.requestFocus();
						}
					}

					@Override
					public void afterTextChanged(Editable s) {
						if (s.toString().length() == 0) {
							mProduct_sn1.requestFocus();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

				});
			}

			mProduct_sn3 = (EditText) register_layout.findViewById(R.id.product_sn3);
			if (mProduct_sn3 != null) {
				mProduct_sn3.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (s.toString().length() == 4) {
							mProduct_sn4.requestFocus();
						}
					}

					@Override
					public void afterTextChanged(Editable s) {
						if (s.toString().length() == 0) {
							mProduct_sn2.requestFocus();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}
				});
			}

			mProduct_sn4 = (EditText) register_layout.findViewById(R.id.product_sn4);
			if (mProduct_sn4 != null) {
				mProduct_sn4.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						if (s.toString().length() == 0) {
							mProduct_sn3.requestFocus();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}
				});
			}

			// The send button gets no listener here; onStart attaches the one that runs
			// handleDialog.
			return new AlertDialog.Builder(getActivity())
					.setTitle(R.string.Menu_active_code_title)
					.setView(register_layout)
					.setPositiveButton(R.string.Menu_active_code_button_send, null)
					.setNegativeButton(R.string.Menu_active_code_button_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								return true;
							} else if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
								return true;
							}

							return false;
						}

					}).create();
		}
	}

	/**
	 * Password preference setting menu dialog.
	 */
	public static class PasswordFragment extends DialogFragment {
		/**
		 * Chosen from the tag: clear_password opens clear mode, and any other tag opens set mode.
		 */
		private boolean mIsClearPassword = false;

		@Override
		public void show(FragmentManager manager, String tag) {
			try {
				super.show(manager, tag);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			mIsClearPassword = false;
			int title_id = R.string.Menu_app_setting_password_title;

			if (getTag().equalsIgnoreCase("clear_password")) {
				mIsClearPassword = true;
				title_id = R.string.Menu_setting_app_clear_password_title;
			}

			LinearLayout dialogLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.password, null);
			final EditText getStepOneEditView = (EditText) dialogLayout.findViewById(R.id.password_step_one_value);
			final EditText getStepTwoEditView = (EditText) dialogLayout.findViewById(R.id.password_step_two_value);

			if (mIsClearPassword) {
				// Clear mode removes the confirmation field from the layout. The submit handler
				// still reads that field, which yields the empty text it was inflated with.
				dialogLayout.removeView(getStepTwoEditView);
			}

			return new AlertDialog.Builder(getActivity())
					.setTitle(title_id)
					.setView(dialogLayout)
					.setPositiveButton(R.string.Menu_password_button_change, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							String step_one_passord = getStepOneEditView.getText().toString();
							String step_two_password = getStepTwoEditView.getText().toString();

							// Clear mode: input equal to the stored password stores an empty
							// string. A non-empty mismatch shows the error toast and empty input
							// shows the empty toast. For example, with 1234 stored, entering 1234
							// clears it.
							if (mIsClearPassword) {
								if (step_one_passord.equals(AppPreferenceManager.getInstance().getPasswordContent(getActivity()))) {
									AppPreferenceManager.getInstance().setPasswordContent(getActivity(), "");
								} else if (step_one_passord.length() > 0) {
									Toast.makeText(getActivity(), R.string.Menu_setting_password_error, Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getActivity(), R.string.Menu_setting_password_empty, Toast.LENGTH_LONG).show();
								}
							} else {
								// Set mode needs both entries to be exactly 4 characters and
								// equal. For example, 1234 and 1234 saves 1234, 1234 and 1243
								// shows the error toast, and 123 and 123 shows the length toast.
								if (step_one_passord.length() == 4 && step_two_password.length() == 4) {
									if (step_one_passord.length() > 0 && step_two_password.length() > 0) {
										if (step_one_passord.equals(step_two_password)) {
											AppPreferenceManager.getInstance().setPasswordContent(getActivity(), step_one_passord);
										} else {
											Toast.makeText(getActivity(), R.string.Menu_setting_password_error, Toast.LENGTH_LONG).show();
										}
									} else if (step_one_passord.length() > 0 && step_two_password.length() == 0 || step_one_passord.length() == 0 && step_two_password.length() > 0) {
										Toast.makeText(getActivity(), R.string.Menu_setting_password_error, Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(getActivity(), R.string.Menu_setting_password_empty, Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(getActivity(), R.string.Menu_setting_password_error_length, Toast.LENGTH_LONG).show();
								}
							}

							// The title is refreshed from storage after either mode, so the next
							// click opens the matching mode. The positive button closes the dialog
							// after this handler whether or not the input was accepted.
							if (mPasswordPreference != null) {
								String password_content = AppPreferenceManager.getInstance().getPasswordContent(getActivity());
								if (password_content.length() > 0)
									mPasswordPreference.setTitle(R.string.Menu_setting_app_clear_password_title);
								else
									mPasswordPreference.setTitle(R.string.Menu_app_setting_password_title);
							}
						}
					}).setNegativeButton(R.string.Menu_password_button_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								return true;
							} else if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
								return true;
							}

							return false;
						}
					})
					.create();
		}
	}

	private final class NearbyContactsDistanceUnitOnPreferenceClickListener
			implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Each click builds a new dialog instance; the tag given to show is the one these
			// dialogs read through getTag where they need a mode. Returning true marks the click
			// as handled.
			NearbyContactsDistanceUnitFragment dialog = new NearbyContactsDistanceUnitFragment();
			dialog.show(getFragmentManager(), "distance_unit");
			return true;
		}
	}

	private final class setPasswordOnPreferenceClickListener implements
			Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// The stored password decides the tag: non-empty opens clear mode and empty opens set
			// mode, matching the title onResume shows.
			if (findPreference("app_password_key") != null) {
				String password_content = AppPreferenceManager.getInstance().getPasswordContent(getActivity());
				if (password_content.length() > 0) {
					PasswordFragment password_fragment = new PasswordFragment();
					password_fragment.show(getFragmentManager(), "clear_password");

				} else {
					PasswordFragment password_fragment = new PasswordFragment();
					password_fragment.show(getFragmentManager(), "set_password");
				}

			}

			return true;
		}
	}

	private final class SaveContactOnPreferenceClickListener implements
			Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
			AppPreferenceManager.getInstance();
			// Stores the checkbox state and enables the export target entry to match. When export
			// is turned on and ProtectionUtil.checkLicense reports no license, a warning toast is
			// shown.
			AppPreferenceManager.setExportToContact(getActivity(), checkBoxPreference.isChecked());
			mExportAccountPreference.setEnabled(checkBoxPreference.isChecked());

			if (checkBoxPreference.isChecked() && !ProtectionUtil.checkLicense(getActivity())) {
				Toast.makeText(SettingFragment.this.getActivity(), R.string.Prot_lite_warning_detail, Toast.LENGTH_LONG).show();
			}
			return true;
		}
	}

	private final class EnableCamera2OnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
			// Writes the checkbox state to the camera2 setting through AppPreferenceManager.
			AppPreferenceManager.getInstance().setEnableCamera2(getActivity(), checkBoxPreference.isChecked());
			return true;
		}
	}

	private final class FirstCharUpperCaseOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
			AppPreferenceManager.getInstance();
			AppPreferenceManager.setFirstCharUpperCaseValue(getActivity(), checkBoxPreference.isChecked());
			return true;
		}
	}

	private final class PhonekitModeOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
			// Turning dock mode on first resets the hint skip value to 0, then the mode itself is
			// stored.
			if(checkBoxPreference.isChecked()) {
				AppPreferenceManager.getInstance().setHintSkipValue(getActivity(), 0);
			}
			AppPreferenceManager.getInstance();
			AppPreferenceManager.setPhonekitModeValue(getActivity(), checkBoxPreference.isChecked());
			return true;
		}
	}

	private final class PhoneCountryCodeOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
			AppPreferenceManager.setPhoneCountryCodeValue(getActivity(), checkBoxPreference.isChecked());
			return true;
		}
	}

	private final class PhoneNumberFormatOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
			// The country-code entry's enabled state follows the stored format value. Turning
			// formatting off also unchecks the country-code box and stores false for it, so the
			// two options cannot end up with country code on and format off.
			AppPreferenceManager.setPhoneFormatValue(getActivity(), checkBoxPreference.isChecked());
			if (mPhoneCountryCodePreference != null) {
				mPhoneCountryCodePreference.setEnabled(AppPreferenceManager.getAutoPhoneFormatValue(getActivity()));
			}
			if (!checkBoxPreference.isChecked()) {
				mPhoneCountryCodePreference.setChecked(false);
				AppPreferenceManager.setPhoneCountryCodeValue(getActivity(), false);
			}
			return true;
		}
	}

	private final class ActiveCodePreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			ActiveCodeFragment active_code_fragment = new ActiveCodeFragment();
			active_code_fragment.show(getFragmentManager(), "active_code");
			return true;
		}
	}

	private final class SortFieldOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			SortFieldFragment sort_field_fragment = new SortFieldFragment();
			sort_field_fragment.show(getFragmentManager(), "sort_field");
			return true;
		}
	}

	private final class IndexOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			IndexFragment index_fragment = new IndexFragment();
			index_fragment.show(getFragmentManager(), "index_mode");
			return true;
		}
	}

	private final class ExportAccountOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			ExportAccountFragment account_fragment = new ExportAccountFragment();
			account_fragment.show(getFragmentManager(), "export_account");
			return true;
		}
	}

	private final class ExportLangOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			ExportLangFragment lang_fragment = new ExportLangFragment();
			lang_fragment.show(getFragmentManager(), "export_lang");
			return true;
		}
	}

	private final class OrderEastNameOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			NameOrderFragment name_order_fragment = new NameOrderFragment();
			// NameOrderFragment does not test for this tag; any tag other than western_name_order
			// selects the eastern setting.
			name_order_fragment.show(getFragmentManager(), "eastern_name_order");
			return true;
		}
	}

	private final class OrderWestNameOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			NameOrderFragment name_order_fragment = new NameOrderFragment();
			name_order_fragment.show(getFragmentManager(), "western_name_order");
			return true;
		}
	}

	private final class DateNotifyOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			NotifyFragment notify_fragment = new NotifyFragment();
			notify_fragment.show(getFragmentManager(), "date_notify");
			return true;
		}
	}

	private final class ContactNotifyOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			NotifyFragment notify_fragment = new NotifyFragment();
			// contact_notify matches neither tag NotifyFragment tests, so the dialog keeps its
			// default contact mode.
			notify_fragment.show(getFragmentManager(), "contact_notify");
			return true;
		}
	}

	private final class BackupNotifyOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			NotifyFragment notify_fragment = new NotifyFragment();
			notify_fragment.show(getFragmentManager(), "backup_notify");
			return true;
		}
	}

}
