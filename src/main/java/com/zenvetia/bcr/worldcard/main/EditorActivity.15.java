package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.content.DialogInterface;
import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.AddressUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import java.util.Arrays;

public class EditorActivity extends Activity {
	/**
	 * One editor row built from one or more card fields. The factories copy the card data in and
	 * give the row a field ID if the card field has none.
	 */
	private static final class EditEntry extends EditorAdapter.Entry {
		public int mFieldID = 0;
		public int mFieldSource = 0;
		public boolean mIsExpand = false;
		public boolean mIsExport = true;
		public int mLeft = -1;
		public int mTop = -1;
		public int mRight = -1;
		public int mBottom = -1;
		public String mHint1 = "";
		public String mHint2 = "";
		public String mHint3 = "";
		public String mHint4 = "";
		public String mHint5 = "";
		public String mHint6 = "";
		public String mHint7 = "";
		public String mHint8 = "";
		public String mHint9 = "";
		public int mKeyListener;
		public int mFieldSubtype = -1;

		public int mLines = 1;

		public static final EditEntry newNameEntry(EditorActivity aActivity,
				WCCardField aCardFieldInfo, int aNameNumber) {
			String fieldLabel = aActivity.getResources().getString(
					R.string.common_name_label);
			EditEntry entry = new EditEntry(aActivity, fieldLabel,
					aCardFieldInfo.mFieldType, null, aCardFieldInfo.mFieldID,
					aCardFieldInfo.mFieldSource, aCardFieldInfo.mLeft,
					aCardFieldInfo.mTop, aCardFieldInfo.mRight,
					aCardFieldInfo.mBottom);
			if (entry != null) {
				entry.mHint1 = aActivity.getResources().getString(
						R.string.editor_hint_name_prefix_label);
				entry.mHint2 = aActivity.getResources().getString(
						R.string.editor_hint_name_given_label);
				entry.mHint3 = aActivity.getResources().getString(
						R.string.editor_hint_name_middle_label);
				entry.mHint4 = aActivity.getResources().getString(
						R.string.editor_hint_name_family_label);
				entry.mHint5 = aActivity.getResources().getString(
						R.string.editor_hint_name_suffix_label);
				entry.mHint6 = aActivity.getResources().getString(
						R.string.editor_hint_name_phonetic_given_label);
				entry.mHint7 = aActivity.getResources().getString(
						R.string.editor_hint_name_phonetic_middle_label);
				entry.mHint8 = aActivity.getResources().getString(
						R.string.editor_hint_name_phonetic_family_label);
				entry.mHint9 = aActivity.getResources().getString(
						R.string.editor_hint_name_nickname_label);
				entry.mData1 = aCardFieldInfo.mData1;
				entry.mData2 = aCardFieldInfo.mData2;
				entry.mData3 = aCardFieldInfo.mData3;
				entry.mData4 = aCardFieldInfo.mData4;
				entry.mData5 = aCardFieldInfo.mData5;
				entry.mData6 = aCardFieldInfo.mData6;
				entry.mData7 = aCardFieldInfo.mData7;
				entry.mData8 = aCardFieldInfo.mData8;
				entry.mData9 = aCardFieldInfo.mData9;
				entry.mFieldOrder = aCardFieldInfo.mFieldOrder;
				entry.mFieldType = 1;
				entry.mKeyListener = 2;
				entry.mLines = 1;
				// An ID of -1 means none has been assigned yet. The next ID is taken from the
				// shared counter and written back to the card field so the field and the row stay
				// matched. For example, if the counter is 5, the row gets 5 and the counter
				// becomes 6.
				if (aCardFieldInfo.mFieldID == -1) {
					entry.mFieldID = mGlobal.mRecordFieldID++;
					aCardFieldInfo.mFieldID = entry.mFieldID;
				}
				entry.mIsExpand = aCardFieldInfo.mIsExpand;
				entry.mIsExport = aCardFieldInfo.mIsExport;
			}
			return entry;
		}

		public static final EditEntry newOrganizationEntry(
				EditorActivity aActivity, WCCardField aCompany,
				WCCardField aDepartment, WCCardField aJobTitle) {
			String fieldLabel = aActivity.getResources().getString(
					R.string.common_company_label);
			String hintLabel = aActivity.getResources().getString(
					R.string.common_company_label);

			EditEntry entry = new EditEntry(aActivity, fieldLabel,
					100, aCompany, aDepartment,
					aJobTitle);
			if (entry != null) {
				// Company, department and job title are merged into one row. Its ID comes from the
				// first non-null field, in that order.
				boolean haveIDFlag = false;
				entry.mHint1 = hintLabel;
				entry.mHint2 = ""
						+ aActivity.getResources().getString(
								R.string.editor_hint_company_phonetic_label);
				if (aCompany != null) {
					entry.mData1 = aCompany.mFieldValue;
					entry.mData2 = aCompany.mData1;
					entry.mFieldID = aCompany.mFieldID;
					haveIDFlag = true;
				}

				entry.mHint3 = ""
						+ aActivity.getResources().getString(
								R.string.common_department_label);
				if (aDepartment != null) {
					entry.mData3 = aDepartment.mFieldValue;
					if (haveIDFlag == false) {
						entry.mFieldID = aDepartment.mFieldID;
						haveIDFlag = true;
					}
				}

				entry.mHint4 = ""
						+ aActivity.getResources().getString(
								R.string.editor_separator_jobtitle);

				if (aJobTitle != null) {
					entry.mData4 = aJobTitle.mFieldValue;
					if (haveIDFlag == false) {
						entry.mFieldID = aJobTitle.mFieldID;
					}
				}
				// A new ID is drawn here if no field was given or the chosen one has -1. Unlike
				// the name and address rows, this ID is not written back to any card field.
				if (entry.mFieldID == -1) {
					entry.mFieldID = mGlobal.mRecordFieldID++;
				}
				// The row is exported if any of the three fields is exported. It is false when all
				// three are null.
				boolean isExportFlag = false;
				if (isExportFlag == false) {
					if (aCompany != null) {
						isExportFlag |= aCompany.mIsExport;
					}
				}
				if (isExportFlag == false) {
					if (aDepartment != null) {
						isExportFlag |= aDepartment.mIsExport;
					}
				}
				if (isExportFlag == false) {
					if (aJobTitle != null) {
						isExportFlag |= aJobTitle.mIsExport;
					}
				}
				entry.mFieldType = 100;
				entry.mKeyListener = 2;
				entry.mIsExport = isExportFlag;
				entry.mLines = 1;
			}

			return entry;
		}

		public static final EditEntry newAddressEntry(
				EditorActivity aActivity, WCCardField aCardFieldInfo,
				boolean aIsDefaultCountryCode) {
			String fieldLabel = "";
			// Only subtypes 301, 302 and 303 get a label; any other subtype leaves it empty.
			switch (aCardFieldInfo.mFieldSubtype) {
			// work
			case 301:
				fieldLabel = ""
						+ aActivity.getResources().getString(
								R.string.common_work_label);
				break;
			// home
			case 302:
				fieldLabel = ""
						+ aActivity.getResources().getString(
								R.string.common_home_label);
				break;
			case 303:
				fieldLabel = ""
						+ aActivity.getResources().getString(
								R.string.common_other_label);
				break;
			}

			EditEntry entry = new EditEntry(aActivity, fieldLabel,
					aCardFieldInfo.mFieldType, null, aCardFieldInfo.mFieldID,
					aCardFieldInfo.mFieldSource, aCardFieldInfo.mLeft,
					aCardFieldInfo.mTop, aCardFieldInfo.mRight,
					aCardFieldInfo.mBottom);
			if (entry != null) {
				entry.mHint1 = aActivity.getResources().getString(
						R.string.editor_hint_address_street_label);
				entry.mHint2 = aActivity.getResources().getString(
						R.string.editor_hint_address_city_label);
				entry.mHint3 = aActivity.getResources().getString(
						R.string.editor_hint_address_state_label);
				entry.mHint4 = aActivity.getResources().getString(
						R.string.editor_hint_address_zipcode_label);
				entry.mHint5 = aActivity.getResources().getString(
						R.string.editor_hint_address_country_label);
				entry.mData1 = aCardFieldInfo.mData1;
				entry.mData2 = aCardFieldInfo.mData2;
				entry.mData3 = aCardFieldInfo.mData3;
				entry.mData4 = aCardFieldInfo.mData4;

				// Keep the stored country name if it is non-empty or if there is no code to look
				// it up by. Otherwise the name is derived from the code in mData6.
				if (aIsDefaultCountryCode == false) {
					if ((aCardFieldInfo.mData5 != null && aCardFieldInfo.mData5
							.length() != 0)
							|| (aCardFieldInfo.mData6 == null || aCardFieldInfo.mData6
									.length() <= 0)) {
						entry.mData5 = aCardFieldInfo.mData5;
					} else {
						entry.mData5 = AddressUtility
								.queryCountryNameByCode(
										aActivity,
										aCardFieldInfo.mData6,
										-1);
					}
					// The resolved name is written back so the card field matches what the editor
					// shows.
					aCardFieldInfo.mData5 = entry.mData5;
				} else {
					// The default country overwrites both the code and the name, whatever the card
					// held before.
					aCardFieldInfo.mData6 = AddressUtility
							.getDefaultCountryCode(aActivity);
					entry.mData5 = AddressUtility
							.queryCountryNameByCode(
									aActivity,
									aCardFieldInfo.mData6,
									-1);

					aCardFieldInfo.mData5 = entry.mData5;

					int nSL = WCXF_Utility.getSystemLanguage();
					char[] tmpAddr_Format = new char[128];
					Arrays.fill(tmpAddr_Format, '\0');
					// The format ID depends only on the country code and the system language,
					// because every address part passed in is empty.
					int nAddr_Format = JNISDK_ADDR.AddressFormatID(
							"".toCharArray(), // Street
							"".toCharArray(), // City
							"".toCharArray(), // State
							"".toCharArray(), // ZipCode
							tmpAddr_Format, // Output
							-1, aCardFieldInfo.mData6.toCharArray(), -1, nSL);

					// The format ID is stored as a decimal string, e.g. 3 becomes "3".
					aCardFieldInfo.mData8 = String.valueOf("" + nAddr_Format);
				}
				// This is copied after the branch so the row sees any code or format ID set above.
				entry.mData6 = aCardFieldInfo.mData6;
				entry.mData7 = aCardFieldInfo.mData7;
				entry.mData8 = aCardFieldInfo.mData8;
				entry.mFieldOrder = aCardFieldInfo.mFieldOrder;
				entry.mFieldType = 3;
				entry.mFieldSubtype = aCardFieldInfo.mFieldSubtype;
				entry.mKeyListener = 2;
				entry.mIsExpand = aCardFieldInfo.mIsExpand;
				entry.mIsExport = aCardFieldInfo.mIsExport;
				entry.mLines = 1;
				if (aCardFieldInfo.mFieldID == -1) {
					entry.mFieldID = mGlobal.mRecordFieldID++;
					aCardFieldInfo.mFieldID = entry.mFieldID;
				}
			}
			return entry;
		}
	}

	/**
	 * Shared by all instances. The factories read its counter, so it must be set before any entry
	 * is built.
	 */
	private static Global mGlobal = null;
	private int mFieldSource = 0;

	class SaveDatabaseThread extends Thread {
		@Override
		public void run() {
			// If there is no handler, the save is not run at all. Otherwise its result is posted
			// as udm_save_finish.
			if (mHandler != null) {
				mHandler.obtainMessage(R.id.udm_save_finish,
						saveToDatabaseAction()).sendToTarget();
			}
		}
	}

	private final class LabelPickedListener implements
			DialogInterface.OnClickListener {
		EditEntry mEntry;
		String[] mLabels;

		public LabelPickedListener(EditEntry aEntry, String[] aLabels) {
			mEntry = aEntry;
			mLabels = aLabels;
		}

		public void onClick(DialogInterface aDialog, int aWhich) {
			// Map the picked label position to its sub-type.
			int fieldSubType = getSubTypeFromLabelPosition(mEntry.mFieldType,
					aWhich);
			// aWhich indexes mLabels, so the label array must follow the same order that
			// getSubTypeFromLabelPosition maps from.
			mEntry.setLabel(EditorActivity.this, fieldSubType, mLabels[aWhich]);
		}
	}

}
