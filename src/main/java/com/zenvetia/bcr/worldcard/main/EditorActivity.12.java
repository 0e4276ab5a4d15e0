package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.wcxf.WCCardField;
import java.util.ArrayList;
import java.util.Date;

public class EditorActivity extends Activity {

	private static Global mGlobal = null;			// 各種共用變數
	private int mNameNumber = 0;
	private int mPhoneNumber = 0;
	private int mEmailNumber = 0;
	private int mIMNumber = 0;
	private int mAddressNumber = 0;
	private int mWebNumber = 0;	
	private int mOrganizationNumber = 0;
	private int mDateNumber = 0;
	private int mBirthdayNumber = 0;
	private int mNoteNumber = 0;
	private int mSexNumber = 0;
	private int mUnifiedBusinessNumber = 0;
	private ImageButton mNewNameButton = null;
	private ImageButton mNewPhoneButton = null;
	private ImageButton mNewEmailButton = null;
	private ImageButton mNewIMButton = null;
	private ImageButton mNewAddressButton = null;
	private ImageButton mNewWebButton = null;	
	private ImageButton mNewOrganizationButton = null;
	private ImageButton mNewDateButton = null;
	private ImageButton mNewBirthdayButton = null;
	private ImageButton mNewNoteButton = null;
	private ImageButton mNewSexButton = null;
	private ImageButton mNewUnifiedBusinessNumberButton = null;
	private LinearLayout mFieldLayout = null;

	private LayoutInflater mInflater = null;
	
	private ArrayList<EditEntry> mNameEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mPhoneEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mEmailEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mImEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mAddressEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mWebEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mOrganizationEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mDateEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mBirthdayEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mSexEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mNoteEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mUnifiedBusinessNumberEntries = new ArrayList<EditEntry>();
	
	// 按下新欄位時所要呼叫的函式
	private void newFieldtoLayout(ArrayList<EditEntry> aEntries, int aFieldType, int aFieldSubType, int aWhich)
	{
		if (mFieldLayout != null)
			mFieldLayout.clearFocus();		
		// Order matters: removeAllEntries empties every entry list, so whatever the user typed has
		// to be read out before it, and the lists are rebuilt after it, before the new entry is
		// appended.
		saveLayoutData();
		removeAllEntries();
		loadLayoutData();
		
		int fieldKind = aFieldSubType;
		// -1 means aFieldSubType is used as given. Any other value is a label position and is
		// mapped to a subtype, which is 0 for an unmapped position.
		if (aWhich != -1)
			fieldKind = getSubTypeFromLabelPosition(aFieldType, aWhich);
		// Pre-incremented, so the new field's ID is one past the last ID handed out, and focus is
		// aimed at it.
		mGlobal.mRecordFieldID = mGlobal.mRecordFieldID + 1;
		WCCardField cardFieldInfo = new WCCardField();
		cardFieldInfo.mFieldSubtype = fieldKind;
		cardFieldInfo.mFieldType = aFieldType;
		cardFieldInfo.mIsExport = true;
		cardFieldInfo.mFieldID = mGlobal.mRecordFieldID;			
		mGlobal.mFocusFieldID = cardFieldInfo.mFieldID;	
		EditEntry newE = null;
		if (aFieldType == 6) {
			cardFieldInfo.mFieldOrder = mPhoneNumber;
			newE = EditEntry.newFieldEntry(this, cardFieldInfo, 4);
			mPhoneNumber++;
		}
		else if (aFieldType == 3) {
			cardFieldInfo.mFieldOrder = mAddressNumber;
			newE = EditEntry.newAddressEntry(this, cardFieldInfo, true);
			mAddressNumber++;
		}
		else if (aFieldType == 1) {
			cardFieldInfo.mIsExpand = true;
			cardFieldInfo.mIsMain = false;
			cardFieldInfo.mFieldOrder = mNameNumber;
			newE = EditEntry.newNameEntry(this, cardFieldInfo, mNameNumber);
			mNameNumber++;
		}
		else if (aFieldType == 100) {
			// company, department and job title share one organization id
			long id = new Date().getTime();
			// Timestamp in milliseconds with the organization count appended: 1700000000000 and
			// count 2 give "17000000000002". All three fields carry this value in mData11, which
			// is what ties them together.
			String unid = String.valueOf(String.valueOf(id)) + mOrganizationNumber;
			WCCardField ffield = new WCCardField();
			ffield.mFieldType = 2;
			ffield.mData11 = unid;
			ffield.mIsExpand = true;
			ffield.mIsExport = true;
			// Post-increment, so ffield reuses the ID given to cardFieldInfo at line 73 and the
			// other two take the next two. If the counter is 10 on entry, the fields get 11, 12
			// and 13, and the counter ends at 14.
			ffield.mFieldID = mGlobal.mRecordFieldID++;
			WCCardField ffield2 = new WCCardField();
			ffield2.mFieldType = 4;
			ffield2.mData11 = unid;
			ffield2.mIsExpand = true;
			ffield2.mIsExport = true;
			ffield2.mFieldID = mGlobal.mRecordFieldID++;
			WCCardField ffield3 = new WCCardField();
			ffield3.mFieldType = 5;
			ffield3.mData11 = unid;
			ffield3.mIsExpand = true;
			ffield3.mIsExport = true;
			ffield3.mFieldID = mGlobal.mRecordFieldID++;
			newE = EditEntry.newOrganizationEntry(this, ffield, ffield2, ffield3);
			mOrganizationNumber++;
		}
		else if (aFieldType == 12) {
			cardFieldInfo.mFieldOrder = mSexNumber;
			newE = EditEntry.newSexEntry(this, cardFieldInfo);
			mSexNumber++;
		}	
		else if (aFieldType == 10) {
			// Subtype 1001 is numbered by the birthday counter and every other date subtype by the
			// date counter, so the two kinds are capped separately.
			if (fieldKind == 1001) {
				cardFieldInfo.mFieldOrder = mBirthdayNumber;
				mBirthdayNumber++;
			}
			else {
				cardFieldInfo.mFieldOrder = mDateNumber;
				mDateNumber++;
			}
			newE = EditEntry.newFieldEntry(this, cardFieldInfo, 2);
		}
		else {
			// Only these types get an order and a count. Any other type reaching this branch keeps
			// the default order and is never capped.
			if (aFieldType == 7) {
				cardFieldInfo.mFieldOrder = mEmailNumber;
				mEmailNumber++;
			}
			else if (aFieldType == 9) {
				cardFieldInfo.mFieldOrder = mIMNumber;
				mIMNumber++;
			}
			else if (aFieldType == 8) {
				cardFieldInfo.mFieldOrder = mWebNumber;
				mWebNumber++;
			}
			else if (aFieldType == 11) {
				cardFieldInfo.mFieldOrder = mNoteNumber;
				mNoteNumber++;
			}
			else if (aFieldType == 14) {
				cardFieldInfo.mFieldOrder = mUnifiedBusinessNumber;
				mUnifiedBusinessNumber++;
			}
			newE = EditEntry.newFieldEntry(this, cardFieldInfo, 2);
		}
		if (newE != null) {
			// Replaces the focus ID set at line 79 with the entry's own ID, so buildViews focuses
			// the entry that was just added.
			mGlobal.mFocusFieldID = newE.mFieldID;
			aEntries.add(newE);
		}
		
		setupSections();
		buildViews();
	}
	
	View.OnClickListener mAddOrganizationListener = new View.OnClickListener() {
		public void onClick(View boundView) {
			newFieldtoLayout(mOrganizationEntries, 100, 0, -1);
		}
	};
	View.OnClickListener mAddUnifiedBusinessNumberListener = new View.OnClickListener() {
		public void onClick(View boundView) {
			newFieldtoLayout(mUnifiedBusinessNumberEntries, 14, 0, -1);
		}
	};
	
	View.OnClickListener mAddNameListener = new View.OnClickListener() {
		public void onClick(View boundView) {
			newFieldtoLayout(mNameEntries, 1, 0, -1);
		}
	};
	
	/**
	 * Dates and birthdays share field type 10 and differ only by subtype, 1002 or 1001.
	 */
	View.OnClickListener mAddDateListener = new View.OnClickListener() {
		public void onClick(View boundView) {
			newFieldtoLayout(mDateEntries, 10, 1002, -1);
		}
	};
	
	View.OnClickListener mAddBirthdayListener = new View.OnClickListener() {
		public void onClick(View boundView) {
			newFieldtoLayout(mBirthdayEntries, 10, 1001, -1);
		}
	};
	
	View.OnClickListener mAddNoteListener = new View.OnClickListener() {
		public void onClick(View boundView) {
			newFieldtoLayout(mNoteEntries, 11, 0, -1);
		}
	};
	
	View.OnClickListener mAddSexListener = new View.OnClickListener() {
		public void onClick(View boundView) {
			newFieldtoLayout(mSexEntries, 12, 0, -1);
		}
	};
	
	// maps a label position of the given field type to its field subtype
	private int getSubTypeFromLabelPosition(int fieldType, int pos) {
		int fieldKind = 0;			
		if (fieldType == 3) {
			switch (pos) {
				case 0:
					fieldKind = 302;
					break;
				case 1:
					fieldKind = 301;
					break;
				case 2:
					fieldKind = 303;
					break;
			}
		}
		else if (fieldType == 6) {
			switch (pos) {
			case 0:
				fieldKind = 602;
				break;
			case 1:
				fieldKind = 603;
				break;
			case 2:
				fieldKind = 601;
				break;
			case 3:
				fieldKind = 607;
				break;
			case 4:
				fieldKind = 608;
				break;
			case 5:
				fieldKind = 606;
				break;
			case 6:
				fieldKind = 604;
				break;
			case 7:
				fieldKind = 611;
				break;
			case 8:
				fieldKind = 605;
				break;
			case 9:
				fieldKind = 609;
				break;
			}
		}
		else if (fieldType == 7) {
			switch (pos) {
			case 0:
				fieldKind = 702;
				break;
			case 1:
				fieldKind = 701;
				break;
			case 2:
				fieldKind = 703;
				break;
			}
		}
		else if (fieldType == 9) {
			switch (pos) {
			case 0:
				fieldKind = 908;
				break;
			case 1:
				fieldKind = 902;
				break;
			case 2:
				fieldKind = 903;
				break;
			case 3:
				fieldKind = 901;
				break;
			case 4:
				fieldKind = 905;
				break;
			case 5:
				fieldKind = 907;
				break;
			case 6:
				fieldKind = 904;
				break;
			case 7:
				fieldKind = 906;
				break;
			case 8:
				fieldKind = 909;
				break;
			}
		}
		else if (fieldType == 8) {
			switch (pos) {
			case 0:
				fieldKind = 803;
				break;
			case 1:
				fieldKind = 802;
				break;
			case 2:
				fieldKind = 801;
				break;
			case 3:
				fieldKind = 810;
				break;
			case 4:
				fieldKind = 809;
				break;
			case 5:
				fieldKind = 804;
				break;
			}
		}
		else if (fieldType == 10) {
			switch (pos) {
			case 0:
				fieldKind = 1002;
				break;
			case 1:
				fieldKind = 1003;
				break;
			}
		}
		
		return fieldKind;
	}
	
	// adds the group header with its add button, the entry views and a closing separator
	private void buildViewsForSection(ArrayList<EditEntry> entries, int fieldType, String header) {
		final View separatorView = mInflater.inflate(R.layout.editor_group_separator, mFieldLayout, false);
		final TextView labelView = (TextView) separatorView.findViewById(R.id.editor_label);

		if (labelView != null) {
			labelView.setText(header);
		}
		switch(fieldType)
		{
		// Each case hides the add button once its counter reaches the cap: names 4, phones 16,
		// email, address, web and organizations 6, IM 10, dates 4, and one each for birthday,
		// note, sex and unified business number. INVISIBLE keeps the button's space, so the header
		// layout does not shift.
		case 1:
		{
			mNewNameButton = (ImageButton) separatorView.findViewById(R.id.editor_add_button);
			mNewNameButton.setOnClickListener(mAddNameListener);
			if (mNameNumber >= 4) {
				mNewNameButton.setVisibility(View.INVISIBLE);
			} else {
				mNewNameButton.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 6:
		{
			mNewPhoneButton = (ImageButton) separatorView.findViewById(R.id.editor_add_button);
			mNewPhoneButton.setOnClickListener(mAddPhoneListener);
			if (mPhoneNumber >= 16) {
				mNewPhoneButton.setVisibility(View.INVISIBLE);
			} else {
				mNewPhoneButton.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 7:
		{
			mNewEmailButton = (ImageButton) separatorView.findViewById(R.id.editor_add_button);
			mNewEmailButton.setOnClickListener(mAddEmailListener);
			if (mEmailNumber >= 6) {
				mNewEmailButton.setVisibility(View.INVISIBLE);
			} else {
				mNewEmailButton.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 9:
		{
			mNewIMButton = (ImageButton) separatorView.findViewById(R.id.editor_add_button);
			mNewIMButton.setOnClickListener(mAddImListener);
			if (mIMNumber >= 10) {
				mNewIMButton.setVisibility(View.INVISIBLE);
			} else {
				mNewIMButton.setVisibility(View.VISIBLE);
			}
			break;
		}		
		case 3:
		{
			mNewAddressButton = (ImageButton) separatorView.findViewById(R.id.editor_add_button);

			mNewAddressButton.setOnClickListener(mAddAddressListener);
			if (mAddressNumber >= 6) {
				mNewAddressButton.setVisibility(View.INVISIBLE);
			} else {
				mNewAddressButton.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 8:
		{
			mNewWebButton = (ImageButton) separatorView.findViewById(R.id.editor_add_button);
			mNewWebButton.setOnClickListener(mAddWebsiteListener);
			if (mWebNumber >= 6) {
				mNewWebButton.setVisibility(View.INVISIBLE);
			} else {
				mNewWebButton.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 100:
		{
			mNewOrganizationButton = (ImageButton) separatorView.findViewById(R.id.editor_add_button);
			mNewOrganizationButton.setOnClickListener(mAddOrganizationListener);
			if (mOrganizationNumber >= 6) {
				mNewOrganizationButton.setVisibility(View.INVISIBLE);
			} else {
				mNewOrganizationButton.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 14:
		{
			mNewUnifiedBusinessNumberButton = (ImageButton) separatorView.findViewById(R.id.editor_add_button);
			mNewUnifiedBusinessNumberButton.setOnClickListener(mAddUnifiedBusinessNumberListener);
			if (mUnifiedBusinessNumber >= 1) {
				mNewUnifiedBusinessNumberButton.setVisibility(View.INVISIBLE);
			} else {
				mNewUnifiedBusinessNumberButton.setVisibility(View.VISIBLE);
			}
			break;
		}
		// This case checks only the date counter. Birthdays counted under 1001 do not count toward
		// it.
		case 10:
		{
			mNewDateButton = (ImageButton) separatorView.findViewById(R.id.editor_add_button);
			mNewDateButton.setOnClickListener(mAddDateListener);
			if (mDateNumber >= 4) {
				mNewDateButton.setVisibility(View.INVISIBLE);
			} else {
				mNewDateButton.setVisibility(View.VISIBLE);
			}
			break;
		}
		// The birthday section is keyed 104 here, while its add listener creates entries with
		// field type 10 and subtype 1001.
		case 104:
		{
			mNewBirthdayButton = (ImageButton) separatorView.findViewById(R.id.editor_add_button);
			mNewBirthdayButton.setOnClickListener(mAddBirthdayListener);
			if (mBirthdayNumber >= 1) {
				mNewBirthdayButton.setVisibility(View.INVISIBLE);
			} else {
				mNewBirthdayButton.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 11:
		{
			mNewNoteButton = (ImageButton) separatorView.findViewById(R.id.editor_add_button);
			mNewNoteButton.setOnClickListener(mAddNoteListener);
			if (mNoteNumber >= 1) {
				mNewNoteButton.setVisibility(View.INVISIBLE);
			} else {
				mNewNoteButton.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 12:
		{
			mNewSexButton = (ImageButton) separatorView.findViewById(R.id.editor_add_button);
			mNewSexButton.setOnClickListener(mAddSexListener);
			if (mSexNumber >= 1) {
				mNewSexButton.setVisibility(View.INVISIBLE);
			} else {
				mNewSexButton.setVisibility(View.VISIBLE);
			}
			break;
		}
		}
		mFieldLayout.addView(separatorView);
		
		for (final EditEntry entry : entries) {
			// Each entry is pointed at this activity before its view is built.
			entry.mActivity = this;
			final View view = buildViewForEntry(entry);
			if (view != null) {
				mFieldLayout.addView(view);
				// With no focus target, every name entry asks for focus on data2 in turn, and each
				// request moves it. The last name entry built ends up focused.
				if (mGlobal.mFocusFieldID == -1)
				{
					if (entry.mFieldType == 1)
					{
						final EditText dataView = (EditText) view.findViewById(R.id.data2);
						if (dataView != null) {
							mFieldLayout.clearFocus();
							dataView.requestFocus();
						}
					}
				}
				else
				{
					// A matching name entry takes focus on data2 and any other entry on data1. If
					// the view lacks that child, nothing is focused.
					if (mGlobal.mFocusFieldID == entry.mFieldID)
					{
						if (entry.mFieldType == 1)
						{
							final EditText dataView = (EditText) view.findViewById(R.id.data2);
							if (dataView != null) {
								mFieldLayout.clearFocus();
								dataView.requestFocus();
							}
						}
						else
						{
							final EditText dataView = (EditText) view.findViewById(R.id.data1);
							if (dataView != null) {
								mFieldLayout.clearFocus();
								dataView.requestFocus();
							}
						}
					}
				}	
			}
		}
		
		final View separatorView2 = new View(this);
		if (separatorView2 != null) {
			separatorView2.setBackgroundResource(R.drawable.common_round);
			mFieldLayout.addView(separatorView2);
		}
		
		mFieldLayout.invalidate();
	}

	/**
	 * Empties the lists only. The per-type counters that decide order and the caps are left
	 * unchanged.
	 */
	private void removeAllEntries() {
		mNameEntries.clear();
		mPhoneEntries.clear();
		mEmailEntries.clear();
		mImEntries.clear();
		mAddressEntries.clear();
		mWebEntries.clear();
		mOrganizationEntries.clear();
		mUnifiedBusinessNumberEntries.clear();
		mDateEntries.clear();
		mBirthdayEntries.clear();
		mNoteEntries.clear();
		mSexEntries.clear();
	}
}
