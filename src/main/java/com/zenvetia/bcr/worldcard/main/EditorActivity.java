package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GroupInfo;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EditorActivity extends Activity {

	////////////////////Attribute///////////////////////////
	private static Global mGlobal = null;

	private Bitmap mPhoto = null;

	private EditText mNamePrefixView = null;
	private EditText mNameGivenView = null;
	private EditText mNameMiddleView = null;
	private EditText mNameFamilyView = null;
	private EditText mNameSuffixView = null;
	private EditText mNamePhoneticGivenView = null;
	private EditText mNamePhoneticMiddleView = null;
	private EditText mNamePhoneticFamilyView = null;
	private EditText mNameNickView = null;
	private TextView mSelectedEntry = null;
	private String mSelectedString = "";
	private int mMinHeightExpand = 40;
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

	private LinearLayout mImageLayout = null;
	private ImageView mFieldImage = null;
    /**
     * The Bitmap for card image field
     */
	private Bitmap mFieldBitmap = null;
	private Rect mFieldRect = new Rect();
	private int mFieldSource = 0;

	private ImageButton mNameMoreView = null;
	private ImageView mPhotoImageView = null;
	private LinearLayout mFieldLayout = null;
	private LayoutInflater mInflater = null;

	private Button mGroupSpinner = null;
	private Button mAccountSpinner = null;
	private CheckBox mAccountCheckBox = null;

	private boolean mIsNameMore = false;
	private boolean mIsFavorite = false;
	private Dialog mLabelDialog = null;

	private boolean mIsChange = false;
	private boolean mIsOtherChange = false;

	private ArrayList<GroupInfo> ptrGroupInfo = null;
	private String[] ptrGroupNames = null;
	private boolean[] ptrGroupCheckStatus = null;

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
	private ArrayList<ArrayList<EditEntry>> mSections = new ArrayList<ArrayList<EditEntry>>();
	private ArrayList<String> mAccountNameList = null;
	private ArrayList<String> mAccountTypeList = null;
	private ArrayList<List<String>> mGroupList = null;
	private ArrayList<List<Long>> mGroupIDList = null;
	private ArrayList<String> mMoveGroupList = new ArrayList<String>();
	private ExpandableListAdapter mAdapter = null;
	private ExpandableListView mExpandList = null;
	private int mExpandID = 0;
	private int mSelectAccoundIndex = -1;
	private EditText mFocusEditText = null;
	private EditText mFieldEsignature = null;

	private ScrollView mScrollView = null;

	private EditEntry	mFocusDateEntry = null;

	private int mWhichCountry = 0;
	private int mWhichCountryArea = 0;

    ///////////////////////Inner Class//////////////////////////////////

    private final class LabelPickedListener implements DialogInterface.OnClickListener{
    	EditEntry mEntry;
    	String []  mLabels;

    	public LabelPickedListener(EditEntry aEntry, String [] aLabels ){
    		mEntry = aEntry;
    		mLabels = aLabels;
    	}
		/**
		 * which is a position in mLabels. This must be the same array passed to setItems, or the
		 * subtype and label text would not match.
		 */
		public void onClick(DialogInterface dialog, int which) {
				int subtype = getSubTypeFromLabelPosition(mEntry.mFieldType, which);
				mEntry.setLabel(EditorActivity.this, subtype, mLabels[which]);
		}
    }

    class SaveDatabaseThread extends Thread {
    	public void run() {
    		// report the save result to the handler
    		if (mHandler != null)
    			mHandler.obtainMessage(R.id.udm_save_finish, Long.valueOf(saveToDatabaseAction())).sendToTarget();
    	}
    }

    private View.OnFocusChangeListener mNameFieldFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {

			if (hasFocus) {
				// Only in editor modes 1, 4 and 5 does focus move the card image to a field's
				// region.
				if (mGlobal.mEditorMode == 1
					|| mGlobal.mEditorMode == 4
					|| mGlobal.mEditorMode == 5) {
					// Find the main name field
					WCCardField fieldInfo = null;
					WCXF_CardModel cardModel = CommonUtility.getCardModel(EditorActivity.this);
					int mCardFieldCount = cardModel.mWCCardField.size();

					// The loop stops at the first field of type 1 marked main.
					for (int i = 0; i < mCardFieldCount; i++) {
						fieldInfo = (WCCardField) cardModel.mWCCardField.get(i);
						if( fieldInfo.mFieldType == 1 &&
							fieldInfo.mIsMain )
							break;
					}

					// The source is reset each time. With an empty card model, source stays 0 and
					// the region from the previous focus is reused.
					mFieldSource = 0;
					if( fieldInfo != null){
						mFieldSource = fieldInfo.mFieldSource;
						mFieldRect.set(fieldInfo.mLeft, fieldInfo.mTop, fieldInfo.mRight, fieldInfo.mBottom);
					}
					setFieldImage(mFieldRect.left, mFieldRect.top, mFieldRect.right, mFieldRect.bottom, mFieldSource);
				}
			}
        }
    };


    private View.OnFocusChangeListener mCommonFieldFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// save current focused field id
				EditEntry entry = findEntryForView(v);
				if (entry != null) {
					mGlobal.mFocusFieldID = entry.mFieldID;
				}

				// With no matching entry, source 0 and the previous region are passed on.
				if (mGlobal.mEditorMode == 1
					|| mGlobal.mEditorMode == 4
					|| mGlobal.mEditorMode == 5) {
					mFieldSource = 0;
					if (entry != null) {
						mFieldSource = entry.mFieldSource;
						mFieldRect.set(entry.mLeft, entry.mTop, entry.mRight, entry.mBottom);
					}
					setFieldImage(mFieldRect.left, mFieldRect.top, mFieldRect.right, mFieldRect.bottom, mFieldSource);
				}
			}
        }
    };


    private View.OnFocusChangeListener mCompanyFieldFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// save current focused field id
				EditEntry entry = findEntryForView(v);
				if (entry != null && entry.mCompanyField != null) {
					mGlobal.mFocusFieldID = entry.mFieldID;
				}

				if (mGlobal.mEditorMode == 1
					|| mGlobal.mEditorMode == 4
					|| mGlobal.mEditorMode == 5) {
					mFieldSource = 0;
					if ( entry != null && entry.mCompanyField != null) {
						mFieldSource = entry.mCompanyField.mFieldSource;
						mFieldRect.set(entry.mCompanyField.mLeft, entry.mCompanyField.mTop, entry.mCompanyField.mRight, entry.mCompanyField.mBottom);
					}
					setFieldImage(mFieldRect.left, mFieldRect.top, mFieldRect.right, mFieldRect.bottom, mFieldSource);
				}
			}
        }
    };


    private View.OnFocusChangeListener mDepartmentFieldFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// save current focused field id
				EditEntry entry = findEntryForView(v);
				// The focus ID comes from the department sub-field, not the entry, so it only
				// changes when that sub-field exists.
				if (entry != null && entry.mDepartmentField != null) {
					mGlobal.mFocusFieldID = entry.mDepartmentField.mFieldID;
				}

				if (mGlobal.mEditorMode == 1
					|| mGlobal.mEditorMode == 4
					|| mGlobal.mEditorMode == 5) {
					mFieldSource = 0;
					if ( entry != null && entry.mDepartmentField != null) {
						mFieldSource = entry.mDepartmentField.mFieldSource;
						mFieldRect.set(entry.mDepartmentField.mLeft, entry.mDepartmentField.mTop, entry.mDepartmentField.mRight, entry.mDepartmentField.mBottom);
					}
					setFieldImage(mFieldRect.left, mFieldRect.top, mFieldRect.right, mFieldRect.bottom, mFieldSource);
				}
			}
        }
    };


    private View.OnFocusChangeListener mJobTitleFieldFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// save current focused field id
				EditEntry entry = findEntryForView(v);
				// As with department, the focus ID is taken from the job title sub-field.
				if (entry != null && entry.mJobTitleField != null) {
					mGlobal.mFocusFieldID = entry.mJobTitleField.mFieldID;
				}

				if (mGlobal.mEditorMode == 1
					|| mGlobal.mEditorMode == 4
					|| mGlobal.mEditorMode == 5) {
					mFieldSource = 0;
					if ( entry != null &&  entry.mJobTitleField != null) {
						mFieldSource = entry.mJobTitleField.mFieldSource;
						mFieldRect.set(entry.mJobTitleField.mLeft, entry.mJobTitleField.mTop, entry.mJobTitleField.mRight, entry.mJobTitleField.mBottom);
					}
					setFieldImage(mFieldRect.left, mFieldRect.top, mFieldRect.right, mFieldRect.bottom, mFieldSource);
				}
			}
        }
    };


    private View.OnClickListener mCommonClickListener = new View.OnClickListener() {
        public void onClick(View v) {

			// The soft keyboard is hidden only for save, cancel and the image button, before they
			// act. getCurrentFocus() can return null when no view has focus, so both it and its
			// window token are checked first.
			if (v.getId() == R.id.editor_save_button
				|| v.getId() == R.id.editor_cancel_button
				|| v.getId() == R.id.editor_image_button) {
				InputMethodManager aInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (aInputMethodManager != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
					aInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

			if (v.getId() == R.id.account_spinner) {
				showDialog(29);

			} else if (v.getId() == R.id.group_spinner) {
				// The group list is queried again on every tap. Dialog 6 is removed before being
				// shown so that Android builds it anew instead of reusing the cached instance with
				// the old group list.
				ptrGroupInfo = WCXF_Utility.queryGroupRecordList(EditorActivity.this, false, false, false, false);
				if (ptrGroupInfo != null && ptrGroupInfo.size() > 0) {
					removeDialog(6);
					showDialog(6);
				} else {
					showDialog(10);
				}

			} else if (v.getId() == R.id.editor_save_button) {
				// Saving runs off the UI thread while dialog 110 is shown. The result arrives
				// later through mHandler as udm_save_finish, and Disconnect runs right after the
				// thread starts, without waiting for it.
				Thread saveThread = new SaveDatabaseThread();
				if (saveThread != null) saveThread.start();
				showDialog(110);

				JNISDK.Disconnect();
			} else if (v.getId() == R.id.editor_cancel_button) {
				// Save layout data
				saveLayoutData();
				JNISDK.Disconnect();

				// In editor modes 1, 3 and 6 the discard prompt always appears, even with no
				// changes. In other modes it appears only when the photo or some field changed;
				// otherwise the entries are cleared and the activity finishes at once.
				if (mGlobal.mIsPhotoChange || mIsOtherChange || mIsChange || mGlobal.mEditorMode == 1 || mGlobal.mEditorMode == 3 || mGlobal.mEditorMode == 6) {
					showDialog(5);
				} else {
					removeAllEntries();
					finish();
				}
			} else if (v.getId() == R.id.editor_image_button) {
				doPartialRecognizeAction();
			} else if (v.getId() == R.id.editor_photo) {
				if( !CommonUtility.hasMountedSDCard()) {
					Toast.makeText(EditorActivity.this, R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
				} else {
					showDialog(4);
				}
			}
			else if (v.getId() == R.id.delete) {
				EditEntry entry = findEntryForView(v);
				if (entry != null) {
					// In editor modes 1, 3 and 6 delete only toggles the entry's checkbox and the
					// view stays. Other modes save the layout data first, then remove the entry
					// and rebuild all views from the entry lists.
					if (mGlobal.mEditorMode == 1
						|| mGlobal.mEditorMode == 3
						|| mGlobal.mEditorMode == 6
					) {
						checkboxEntryForView(entry, mGlobal.mCardModelIndex);
						entry.setCheckBox();
					} else {
						saveLayoutData();

						deleteEntryForView(entry, mGlobal.mCardModelIndex);
						buildViews();
					}
				}
			} else if (v.getId() == R.id.editor_button_label) {
				EditEntry entry = findEntryForView(v);
				// Field type 1 has no label picker.
				if (entry != null && entry.mFieldType != 1) {
					// This guard stops a second picker from stacking on top of one already
					// showing. If no labels exist for the kind, nothing is shown.
					if (mLabelDialog == null || !mLabelDialog.isShowing() ) {
						String[] labels = getLabelsForKind(entry.mFieldType);
						if (labels != null) {
							LabelPickedListener listener = new LabelPickedListener(entry, labels);
							mLabelDialog = (AlertDialog) new AlertDialog.Builder(EditorActivity.this)
							.setItems(labels,listener)
							.setTitle(getResources().getString(R.string.editor_dialog_select_title))
							.show();
					    }
					}

				}
			}

        }
    };


    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Android's month value starts at 0
			String date = String.format("%1$04d-%2$02d-%3$02d", year, monthOfYear + 1, dayOfMonth);
			// mFocusEditText must already point at the date field when the picker reports a date.
			mFocusEditText.setText(date);

			// The stored value joins the picked date with the current clock time. Calendar.HOUR is
			// the 12-hour field, 0 to 11, so the hour part never exceeds 11.
			Calendar c = Calendar.getInstance();

			 int hour = c.get(Calendar.HOUR);
			 int min = c.get(Calendar.MINUTE);
			 int sec = c.get(Calendar.SECOND);
			 String mBirtytime = String.format("%1$04d-%2$02d-%3$02dT%4$02d:%5$02d:%6$02dZ", year, monthOfYear + 1, dayOfMonth, hour, min, sec);
			 int mDateEntriesCount =mDateEntries.size();
			 // Only the entry whose ID equals the focused field ID set by the focus listeners gets
			 // mData1. If none matches, only the visible text changes.
			 for(int i = 0; i < mDateEntriesCount; i++){
				 if(mDateEntries.get(i).mFieldID == mGlobal.mFocusFieldID){
					mDateEntries.get(i).mData1 = mBirtytime;
					mFocusEditText.setText(date);
				 }
			 }
		}
    };


    private DatePickerDialog.OnDateSetListener mBirthdaySetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Android's month value starts at 0
		String date = String.format("%1$04d-%2$02d-%3$02d", year, monthOfYear + 1, dayOfMonth);
		// mFocusEditText must already point at the birthday field when the picker reports a date.
		mFocusEditText.setText(date);

		Calendar c = Calendar.getInstance();

		 int hour = c.get(Calendar.HOUR);
		 int min = c.get(Calendar.MINUTE);
		 int sec = c.get(Calendar.SECOND);
		 String mBirtytime = String.format("%1$04d-%2$02d-%3$02dT%4$02d:%5$02d:%6$02dZ", year, monthOfYear + 1, dayOfMonth, hour, min, sec);
		 int mBirthdayEntriesCount =mBirthdayEntries.size();
		 // Same rule as the date listener, but applied to birthday entries only.
		 for(int i = 0; i < mBirthdayEntriesCount; i++){
			 if(mBirthdayEntries.get(i).mFieldID == mGlobal.mFocusFieldID){
				mBirthdayEntries.get(i).mData1 = mBirtytime;
				mFocusEditText.setText(date);
			 }
		}
	}
    };
}
