/*
 * Edits one card model that lives in the shared Global application object. onResume clears the
 * per-section EditEntry lists, then switchLayout inflates the screen and calls loadLayoutData,
 * which turns the card's WCCardField list into entries. After that, setupSections groups the lists
 * and buildViews inflates one row per entry. Edits flow back through saveLayoutData, which reads
 * each row's views, updates, adds or removes card fields, and then picks the main name, address
 * and company fields. Saving runs saveToDatabaseAction on a background thread, which writes
 * images, the optional contact export, database rows and the sync record, then posts the result to
 * mHandler. Dialogs are built lazily in onCreateDialog and read state the caller sets first, such
 * as mFocusEditText, mFocusDateEntry, mSelectedEntry and the country indexes.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.api.services.model.SyncEntry;
import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GroupInfo;
import com.zenvetia.bcr.worldcard.utility.AddressUtility;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.SyncUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.camera.Camera;
import com.zenvetia.iap.Payment;
import java.io.File;
import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Card editor screen: name fields, phonetic prompts, group membership and the favorite toggle.
 * mGlobal is static and shared across instances.
 *
 * Activity that lets the user create new contacts 
 *
 * Editor screen for one card's name fields, photo, groups, e-signature and export-to-contacts
 * option. State shared with other screens is read from and written to the static mGlobal.
 *
 * Card editor. Its dialogs pass state through the focus fields and selection indexes below, which
 * must be set before the matching showDialog.
 *
 * Editor screen for one card. Each section keeps its own entry list and count, and shared state
 * lives in the static mGlobal, which outlives this activity.
 *
 * Editor screen for one card; mIsChange records whether any save step altered the card model.
 *
 * Editor screen for one card model. Each section keeps its own EditEntry list, and the name parts
 * use separate EditTexts. All of them are written back into the WCXF_CardModel by saveLayoutData.
 *
 * Editor screen for one card's fields. Each editable row is an EditEntry, and the row classes
 * below read the activity's resources and its shared click listener.
 */
public class EditorActivity extends Activity {

	////////////////////Attribute///////////////////////////
    /**
     * Static, so shared by every instance; it is read for mEditorMode and the language lists
     * without a null check.
     *
     * Static and starts null; it must be assigned before organization entries are saved, because
     * new company, department and title fields take their IDs from it.
     *
	 * Static, so all instances of this activity share it, including the editor mode and the
	 * focused field ID.
     *
     * Static and shared by every entry. Both factory methods dereference it when a card field has
     * ID -1, so it must be assigned before any entry is built for a new field.
     *
	 * Shared by all instances. The factories read its counter, so it must be set before any entry
	 * is built.
     */
	private static Global mGlobal = null;    				// Global Object to store global variable

	/**
	 * Decoded card photo shown in the photo view. switchLayout, the gallery result and the remove
	 * action each recycle any earlier bitmap before replacing it, so a reference held across those
	 * calls may point to a recycled bitmap.
	 */
	private Bitmap mPhoto = null;

	// Name fields
	private EditText mNamePrefixView = null;
	private EditText mNameGivenView = null;       			// Given name field
	private EditText mNameMiddleView = null;       			// Middle name field
	private EditText mNameFamilyView = null;       			// Family name field
	/**
	 * Prefix, middle and suffix views exist only in the expanded layout, and switchLayout assigns
	 * them only when mIsNameMore is true. Outside that layout they are null or still refer to
	 * views of an earlier expanded inflate, which is why updateNameField reads them only when
	 * mIsNameMore is set.
	 */
	private EditText mNameSuffixView = null;
	/**
	 * Phonetic given, middle and family views. switchLayout attaches the touch listeners that open
	 * the phonetic dialogs only when the UI language code is 2 or 3. The middle one exists only in
	 * the expanded layout.
	 */
	private EditText mNamePhoneticGivenView = null;
	private EditText mNamePhoneticMiddleView = null;
	private EditText mNamePhoneticFamilyView = null;
	/**
	 * Nickname view, copied to and from part 9 of the main name field.
	 */
	private EditText mNameNickView = null;
	/**
	 * Target of the phonetic dialogs. The touch listeners set it before showing a dialog, and the
	 * custom editor or the candidate list writes the chosen reading into it.
	 */
	private TextView mSelectedEntry = null;     			// For Current Select Item
	/**
	 * Source text the candidate list dialog looks up readings for. It must be set before that
	 * dialog is created, because CreateJapanPhoneticDLG reads it once when building the list.
	 */
	private String   mSelectedString = "";                  // For Current Select Value
	// Default minimize EditText height
	private int mMinHeightExpand = 40;
	// Number of Fields
	// 每個區塊編號
	private int mNameNumber = 0;
	/**
	 * Per-section row counts. loadLayoutData zeroes and recounts them. newFieldtoLayout uses the
	 * current count as the new field's order and then increments it. deleteEntryForView decrements
	 * with a floor of zero, and buildViewsForSection hides a section's add button once its count
	 * reaches that section's limit. mNameNumber also counts the main name shown in the fixed name
	 * fields.
	 */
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

	/**
	 * Add buttons of the section headers. buildViewsForSection reassigns each one every time it
	 * inflates a new header, so after a rebuild they refer to the buttons currently on screen.
	 */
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

	// An ImageView to show the image of selected field
	private LinearLayout mImageLayout = null;
	/**
	 * Shows the clipped card-image region of the focused field. It is made visible only in editor
	 * modes 1, 4 and 5, inside mImageLayout, whose height is set to mMinHeightExpand.
	 */
	private ImageView mFieldImage = null;
    /**
     * The Bitmap for card image field
     */
	private Bitmap mFieldBitmap = null;
	/**
	 * Card-image rectangle of the last focused field. It is kept so buildViews can draw the clip
	 * again after the rows are rebuilt, and it is redrawn there only when all four sides are
	 * positive.
	 */
	private Rect mFieldRect = new Rect();
	/**
	 * Card side of that rectangle. setFieldImage treats 0 as no image, 2 as the rear image and any
	 * other value as the front image.
	 */
	private int mFieldSource = 0;

	/**
	 * Toggles the expanded main-name layout. Its click saves the typed text, flips mIsNameMore and
	 * rebuilds the whole screen.
	 */
	private ImageButton mNameMoreView = null;
	private ImageView mPhotoImageView = null;
	// A layout for fields
	private LinearLayout mFieldLayout = null;
	private LayoutInflater mInflater = null;

	/**
	 * Button whose text is the group label followed by the card's group names joined by commas. A
	 * click opens the group picker, or the new-group dialog when no groups exist.
	 */
	private Button mGroupSpinner = null;
	/**
	 * Export target button. It is shown and enabled only while the export check box is checked.
	 */
	private Button mAccountSpinner = null;
	/**
	 * Export-to-contacts check box, present only in editor modes 1, 3 and 6. Its state is kept in
	 * mGlobal.mExportToSystemFromContact and, unless a contact is being inserted, in the stored
	 * preferences.
	 */
	private CheckBox mAccountCheckBox = null;

    // Whether the additional name fields are in use
	private boolean mIsNameMore = false;
    // Boolean variable
	private boolean mIsFavorite = false;                    // For Favorite
	/**
	 * Last label list opened from a row's label button. It is kept so that a second tap while the
	 * list is showing does not open another one on top.
	 */
	private Dialog mLabelDialog = null;

	// Check if the user changes the fields
	private boolean mIsChange = false;
	/**
	 * Set when the group picker's done button is pressed. Together with mIsChange and the global
	 * photo-change flag, it decides whether leaving the screen asks to save.
	 */
	private boolean mIsOtherChange = false;

    // ArrayList
	private ArrayList <GroupInfo> ptrGroupInfo = null;
	/**
	 * Names and check states for the group picker. Both are rebuilt each time that dialog is
	 * created and are index-aligned with ptrGroupInfo. The multi-choice listener updates the check
	 * states that the done button later reads.
	 */
	private String[] ptrGroupNames = null;
	private boolean[] ptrGroupCheckStatus = null;

	/**
	 * Extra name rows only. The card's main name is edited through the fixed name EditTexts and
	 * never appears in this list.
	 */
	private ArrayList<EditEntry> mNameEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mPhoneEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mEmailEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mImEntries = new ArrayList<EditEntry>();
	/**
	 * Read by position during address saves, so it must line up index for index with the entries
	 * passed in for type 3.
	 *
     * findFocusEntry searches these entries for the one that owns mFocusEditText.
	 */
	private ArrayList<EditEntry> mAddressEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mWebEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mOrganizationEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mDateEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mBirthdayEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mSexEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mNoteEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mUnifiedBusinessNumberEntries = new ArrayList<EditEntry>();
	// 每個區塊
	private ArrayList<ArrayList<EditEntry>> mSections = new ArrayList<ArrayList<EditEntry>>();
	/**
	 * Account lists filled by CreateAccountDLG. Entry i of the name and type lists is account i,
	 * and mGroupList.get(i) and mGroupIDList.get(i) hold that account's category names and IDs at
	 * matching indexes.
	 */
	private ArrayList<String> mAccountNameList = null;
	private ArrayList<String> mAccountTypeList = null;
	private ArrayList<List<String>> mGroupList = null;
	private ArrayList<List<Long>> mGroupIDList = null;
    /**
     * Group IDs as strings, pending for the move dialog. They are kept across rebuilds until
     * cancel clears them.
     *
     * Emptied whenever dialog 6 closes through its yes or no button.
     */
	private ArrayList<String> mMoveGroupList = new ArrayList<String>();
	/**
	 * Adapter and list view of the account dialog, recreated each time that dialog is built.
	 */
	private ExpandableListAdapter mAdapter = null;
	private ExpandableListView mExpandList = null;
	/**
	 * Index of the expanded account group. The expand listener collapses it when another group
	 * opens, so at most one group stays open.
	 */
	private int mExpandID = 0;
	/**
	 * Account row picked in the account dialog; -1 means none was picked. saveToDatabaseAction
	 * forces 0 when no target account type or name is stored, exports with the first-account flag
	 * when the value is 0, and then resets it to -1.
	 */
	private int mSelectAccoundIndex = -1;
	/**
	 * Field that opened the country, sex or date dialog. Its view ID is overwritten with the
	 * owning entry's field ID, and findFocusEntry and the dialogs rely on that ID to find the
	 * entry again.
	 */
	private EditText mFocusEditText = null;
	/**
	 * E-signature text box. It is shown only in editor mode 3, filled from the card's recognition
	 * info.
	 */
	private EditText mFieldEsignature = null;

	private ScrollView mScrollView = null;

	/**
	 * Date entry whose field was last touched. The date dialogs preset the picker from its stored
	 * value and restore its display text on cancel.
	 */
	private EditEntry mFocusDateEntry = null;

	/**
	 * Position picked in the first or second country list. The language dialog indexes its own
	 * tables with it, so those tables must come from the same list the position was picked in.
	 */
	private int mWhichCountry = 0;
	/**
	 * -1 when the country came from the first list. Otherwise it holds the numeric code picked
	 * there, which means the full list was shown and its tables apply.
	 */
	private int mWhichCountryArea = 0;

    ///////////////////////Inner Class//////////////////////////////////

    private final class LabelPickedListener implements DialogInterface.OnClickListener{
    	/**
    	 * Row whose label is being changed, and the labels shown. The list shows mLabels as-is, so
    	 * aWhich indexes it directly.
    	 */
    	EditEntry mEntry;
    	String []  mLabels;

    	public LabelPickedListener(EditEntry aEntry, String [] aLabels ){
    		mEntry = aEntry;
    		mLabels = aLabels;
    	}
		/**
		 * Converts the picked position to a subtype with the same table the add buttons use. The
		 * label arrays and getSubTypeFromLabelPosition must therefore list types in the same
		 * order.
		 */
		public void onClick(DialogInterface aDialog, int aWhich) {
			// Map the picked label position to its sub-type.
			int fieldSubType = getSubTypeFromLabelPosition(mEntry.mFieldType,
					aWhich);
			mEntry.setLabel(EditorActivity.this, fieldSubType, mLabels[aWhich]);
		}
    }

    /**
     * Runs the save off the UI thread and posts the returned long to mHandler under
     * udm_save_finish. The handler runs on the UI thread, where it shows the result toast and
     * leaves the screen.
     */
    class SaveDatabaseThread extends Thread {
    	@Override
		public void run() {
			// Without a handler the result is dropped and the progress dialog stays up.
			if (mHandler != null) {
				mHandler.obtainMessage(R.id.udm_save_finish,
						saveToDatabaseAction()).sendToTarget();
			}
		}
    }

    /**
     * When any fixed main-name EditText gains focus in editor modes 1, 4 or 5, shows the card clip
     * of the card's main name field.
     */
    private View.OnFocusChangeListener mNameFieldFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {

			if (hasFocus) {
				if (mGlobal.mEditorMode == 1
					|| mGlobal.mEditorMode == 4
					|| mGlobal.mEditorMode == 5) {
					// Find the main name field
					WCCardField fieldInfo = null;
					WCXF_CardModel cardModel = CommonUtility.getCardModel(EditorActivity.this);
					int mCardFieldCount = cardModel.mWCCardField.size();

					// With no main name field, fieldInfo is left at the last field visited, so
					// that field's rectangle and source are shown. It stays null only when the
					// field list is empty.
					for (int i = 0; i < mCardFieldCount; i++) {
						fieldInfo = cardModel.mWCCardField.get(i);
						if( fieldInfo.mFieldType == 1 &&
							fieldInfo.mIsMain )
							break;
					}

					// Reset to 0 so that setFieldImage hides the clip when no field was found.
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


    /**
     * On focus, records the row's field ID in mGlobal.mFocusFieldID, so buildViewsForSection can
     * give focus back to the same row after a rebuild. It then shows that row's card clip in
     * editor modes 1, 4 and 5.
     */
    private View.OnFocusChangeListener mCommonFieldFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// save current focused field id
				EditEntry entry = findEntryForView(v);
				if (entry != null) {
					mGlobal.mFocusFieldID = entry.mFieldID;
				}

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


    /**
     * Organization rows own up to three card fields. This listener is attached to the company and
     * company-reading boxes and uses the company field for both the focus ID and the clip.
     */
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


    /**
     * Records the department field's own ID rather than the row's. Focus restore after a rebuild
     * therefore matches the row only when the department field supplied the row's ID, which is
     * when no company field exists.
     */
    private View.OnFocusChangeListener mDepartmentFieldFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// save current focused field id
				EditEntry entry = findEntryForView(v);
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


    /**
     * Same as the department listener, using the job title field's ID and rectangle.
     */
    private View.OnFocusChangeListener mJobTitleFieldFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// save current focused field id
				EditEntry entry = findEntryForView(v);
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


    /**
     * Shared click handler for the save, exit and image buttons, the photo, the group and account
     * buttons, and each row's delete and label buttons. It dispatches on the clicked view's ID.
     */
    private View.OnClickListener mCommonClickListener = new View.OnClickListener() {
        public void onClick(View v) {

			// Hides the soft keyboard before saving, exiting or opening the image screen, using
			// the currently focused view's window token.
			if (v.getId() == R.id.editor_save_button
				|| v.getId() == R.id.editor_cancel_button
				|| v.getId() == R.id.editor_image_button) {
				InputMethodManager aInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (aInputMethodManager != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
					aInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

			if (v.getId() == R.id.account_spinner) {
				showDialog(DIALOG_EDITOR_MORE_ACCOUNT);

			} else if (v.getId() == R.id.group_spinner) {
				// The group list is read fresh on each click. With no groups the picker is skipped
				// and the new-group dialog opens directly.
				ptrGroupInfo = WCXF_Utility.queryGroupRecordList(EditorActivity.this, false, false, false, false);
				if (ptrGroupInfo != null && ptrGroupInfo.size() > 0) {
					// Removing first discards the cached dialog, so onCreateDialog rebuilds its
					// names and check states from the current groups.
					removeDialog(DIALOG_EDIT_MOVE_GROUP);
					showDialog(DIALOG_EDIT_MOVE_GROUP);
				} else {
					showDialog(DIALOG_ADD_GROUP);
				}

			} else if (v.getId() == R.id.editor_save_button) {
				// The thread is started before the progress dialog is shown; mHandler removes that
				// dialog when the save result arrives.
				Thread saveThread = new SaveDatabaseThread();
				if (saveThread != null) saveThread.start();
				showDialog(DIALOG_SHOW_PROGRESS_BAR_DLG);

				JNISDK.Disconnect();
			} else if (v.getId() == R.id.editor_cancel_button) {
				// Save layout data
				saveLayoutData();
				JNISDK.Disconnect();

				// A photo or group change, an unsaved edit, or editor mode 1, 3 or 6 asks for
				// confirmation; otherwise the screen closes at once. saveLayoutData above must run
				// first, because it is what sets mIsChange for edits typed into rows.
				if (mGlobal.mIsPhotoChange || mIsOtherChange || mIsChange || mGlobal.mEditorMode == 1 || mGlobal.mEditorMode == 3 || mGlobal.mEditorMode == 6) {
					showDialog(DIALOG_SHOW_CONFIRMATION_SAVING_CARD_INFO);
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
					showDialog(DIALOG_PHOTO);
				}
			}
			else if (v.getId() == R.id.delete) {
				// In editor modes 1, 3 and 6 the delete button is an export check box and only
				// toggles the row's export flag. In other modes the row and its card fields are
				// removed and the screen is rebuilt.
				EditEntry entry = findEntryForView(v);
				if (entry != null) {
					if (mGlobal.mEditorMode == 1
						|| mGlobal.mEditorMode == 3
						|| mGlobal.mEditorMode == 6
					) {
						checkboxEntryForView(entry, mGlobal.mCardModelIndex);
						entry.setCheckBox();
					} else {
						// Flushes every row's text into the card model first. buildViews inflates
						// new views from the entries, so text not yet saved would be lost.
						saveLayoutData();

						deleteEntryForView(entry, mGlobal.mCardModelIndex);
						buildViews();
					}
				}
			} else if (v.getId() == R.id.editor_button_label) {
				EditEntry entry = findEntryForView(v);
				// Name rows have no label list, and getLabelsForKind returns null for kinds
				// without one, so no dialog opens for those.
				if (entry != null && entry.mFieldType != 1) {
					if (mLabelDialog == null || !mLabelDialog.isShowing() ) {
						String[] labels = getLabelsForKind(entry.mFieldType);
						if (labels != null) {
							LabelPickedListener listener = new LabelPickedListener(entry, labels);
							mLabelDialog = new AlertDialog.Builder(EditorActivity.this)
							.setItems(labels,listener)
							.setTitle(getResources().getString(R.string.editor_dialog_select_title))
							.show();
					    }
					}

				}
			}

        }
    };


    /**
     * Writes the picked date to the focused field as four-digit year, two-digit month and
     * two-digit day joined by dashes. It also stores a timestamp of the form
     * year-month-dayThh:mm:ssZ in the date entry whose ID equals mGlobal.mFocusFieldID.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Android's month value starts at 0
			String date = String.format("%1$04d-%2$02d-%3$02d", year, monthOfYear + 1, dayOfMonth);
			mFocusEditText.setText(date);

			Calendar c = Calendar.getInstance();

			 // The time part comes from the current clock. Calendar.HOUR is the hour within the
			 // half day, 0 to 11.
			 int hour = c.get(Calendar.HOUR);
			 int min = c.get(Calendar.MINUTE);
			 int sec = c.get(Calendar.SECOND);
			 String mBirtytime = String.format("%1$04d-%2$02d-%3$02dT%4$02d:%5$02d:%6$02dZ", year, monthOfYear + 1, dayOfMonth, hour, min, sec);
			 int mDateEntriesCount =mDateEntries.size();
			 // Only the entry whose field ID matches the focus ID, set by the date box's touch
			 // handler, receives the timestamp; with no match only the display text changes.
			 for(int i = 0; i < mDateEntriesCount; i++){
				 if(mDateEntries.get(i).mFieldID == mGlobal.mFocusFieldID){
					mDateEntries.get(i).mData1 = mBirtytime;
					mFocusEditText.setText(date);
				 }
			 }
		}
    };


    /**
     * Same as mDateSetListener, but searches the birthday entries, because birthday rows are kept
     * in their own list and have their own picker.
     */
    private DatePickerDialog.OnDateSetListener mBirthdaySetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Android's month value starts at 0
		String date = String.format("%1$04d-%2$02d-%3$02d", year, monthOfYear + 1, dayOfMonth);
		mFocusEditText.setText(date);

		Calendar c = Calendar.getInstance();

		 int hour = c.get(Calendar.HOUR);
		 int min = c.get(Calendar.MINUTE);
		 int sec = c.get(Calendar.SECOND);
		 String mBirtytime = String.format("%1$04d-%2$02d-%3$02dT%4$02d:%5$02d:%6$02dZ", year, monthOfYear + 1, dayOfMonth, hour, min, sec);
		 int mBirthdayEntriesCount =mBirthdayEntries.size();
		 for(int i = 0; i < mBirthdayEntriesCount; i++){
			 if(mBirthdayEntries.get(i).mFieldID == mGlobal.mFocusFieldID){
				mBirthdayEntries.get(i).mData1 = mBirtytime;
				mFocusEditText.setText(date);
			 }
		}
	}
    };
    
	/**
	 * Listener OnClick NoMoveGroup Dialog
	 */
	private DialogInterface.OnClickListener mNoMoveDialogListener =
            new DialogInterface.OnClickListener() {
                // Drops the pending selection and removes the dialog, so the next showing rebuilds
                // its check states from the card's stored groups alone.
                public void onClick(DialogInterface aDialog, int aWhich) {
                    mMoveGroupList.clear();
                    removeDialog(DIALOG_EDIT_MOVE_GROUP);
                }
            };
	
	/**
	 * Listener OnClick MoveGroup Dialog
	 */
	private DialogInterface.OnClickListener mYesMoveDialogListener = new DialogInterface.OnClickListener() {
		// Builds the card's group ID list from the checked groups, puts ID 2 first when the star
		// is on, and falls back to ID 100 when nothing is selected. The same pass builds the
		// button text. Example: group A checked with the star on gives IDs ["2", A's ID], and the
		// text is the label, A, a comma and the favorites name.
		public void onClick(DialogInterface dialog, int which) {
			
			// Marks the card as changed, so leaving the screen asks to save.
			mIsOtherChange = true;
			
			String string_groupName = getResources().getString(R.string.editor_group_label) + ":";
			
			/*collect the selected groups and update the card's group record*/
			boolean blnFirstChk = false;
			List<String> updateGroupIDList = new ArrayList<String>();
			
			/*normal group*/
			int group_size = ptrGroupCheckStatus.length;
			for ( int i = 0 ; i < group_size ; i++) {
				if (ptrGroupCheckStatus[i]) {
					updateGroupIDList.add(String.valueOf(ptrGroupInfo.get(i).mGroupID));
					if (!blnFirstChk) {
						string_groupName += ptrGroupInfo.get(i).mGroupName;
					}else {
						string_groupName += ("," + ptrGroupInfo.get(i).mGroupName);
					}
					blnFirstChk = true;
				}
			}
			
			/* favorites */
			if (mIsFavorite) {
				updateGroupIDList.add(0, String.valueOf(2));//favorites is first index
				if (!blnFirstChk) {
					string_groupName += getResources().getString(R.string.sql_database_group_favorites);
				}else {
					string_groupName += ("," + getResources().getString(R.string.sql_database_group_favorites));
				}
			}
			
			/* no group selected: fall back to group 100 */
			if (!(blnFirstChk) && ! (mIsFavorite)){
				// With neither a group nor the star selected, the card is put into group 100,
				// whose name is read from the database.
				updateGroupIDList.add(String.valueOf(100));
				string_groupName = string_groupName + WCXF_Utility.queryGroupName(EditorActivity.this, null, String.valueOf(100));
			}
			
			mGroupSpinner.setText(string_groupName);
			
			// Writes the new group ID list into the card model held in the global list.
			WCXF_Utility.updateCardInfoGroupRecord(EditorActivity.this , updateGroupIDList);
			
			// Clearing the pending list and removing the dialog make the next picker start from
			// the card's stored groups.
			mMoveGroupList.clear();
			
			removeDialog(DIALOG_EDIT_MOVE_GROUP);
		}
	};
	/**
	 * For New Card Dialogue Listener
	 */
	private DialogInterface.OnClickListener mNewDialogListener =
            new DialogInterface.OnClickListener() {
                // Neutral button: closes the picker and opens the new-group dialog, which reopens
                // the picker when it finishes.
                public void onClick(DialogInterface aDialog, int aWhich) {
                    removeDialog(DIALOG_EDIT_MOVE_GROUP);
                    showDialog(DIALOG_ADD_GROUP);
                }
            };
	
	/**
	 * Listener for 'No' Button: discards the edit and closes the editor.
	 */
	private DialogInterface.OnClickListener mNoDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Clears the rows and frees the native binary bitmap before the card model is replaced
			// or deleted.
			removeAllEntries();
			JNISDK.FreeBinaryBitmap();

            // Outside contact insertion, editor modes 2 and 4 and cardholder mode 1 discard edits
            // by reloading the card from the database. Non-cardholder mode 1 deletes the card's
            // image file instead.
            if (!mGlobal.mIsInsertContact){	
				// Reload the stored card
				if (mGlobal.mEditorMode == 2 ||
						 (mGlobal.mCardHolderMode && mGlobal.mEditorMode == 1) ||
						 mGlobal.mEditorMode == 4) {
    				WCXF_CardModel cardModel = CommonUtility.getCardModel(EditorActivity.this);
    				if (cardModel != null) {
    					String PersonID = cardModel.mWCCardInfo.mCardID;
    			    	// The old model is cleared and an empty one appended; setCardModel then
    			    	// installs the copy read from the database together with its images.
    			    	CommonUtility.clearCardModel(EditorActivity.this, mGlobal.mCardModelIndex);
    			    	mGlobal.mCardModel.add(new WCXF_CardModel(EditorActivity.this));
    			    	WCXF_CardModel reloadCardModel = WCXF_Utility.queryCardRecord(EditorActivity.this, null, PersonID);
    			    	String image_folder = CommonUtility.getStorageCardDirectory(EditorActivity.this);
    			    	WCXF_Utility.readItemImage(image_folder, PersonID, reloadCardModel);
    			    	CommonUtility.setCardModel(EditorActivity.this, reloadCardModel);
    				}
                } else if (!mGlobal.mCardHolderMode && mGlobal.mEditorMode == 1) {
    				WCXF_CardModel cardModel = CommonUtility.getCardModel(EditorActivity.this);
    				if (cardModel != null) {
    					String PersonID = cardModel.mWCCardInfo.mCardID;
    					
    					try {
							CommonUtility.deleteImageFile(EditorActivity.this, PersonID);
						} catch (IOException e) {
							e.printStackTrace();
						} 
    				}
                }
			}
			else {
				// While a contact is being inserted, the card's image file is deleted and the
				// model cleared, whatever the editor mode.
				WCXF_CardModel cardModel = CommonUtility.getCardModel(EditorActivity.this);
				
				if (cardModel != null) {
					String PersonID = cardModel.mWCCardInfo.mCardID;
					
					try {
						CommonUtility.deleteImageFile(EditorActivity.this, PersonID);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				CommonUtility.clearCardModel(EditorActivity.this, mGlobal.mCardModelIndex);
			}
			// finish runs on every branch, so discarding always closes the editor.
			finish();
		}
	};
	/**
	 * Listener for 'Yes' Button of "Save All".
	 */
	private DialogInterface.OnClickListener mSaveDialogListener = new DialogInterface.OnClickListener() {
		// Yes in the confirmation dialog starts the same background save as the done button,
		// followed by the progress dialog that mHandler removes.
		public void onClick(DialogInterface dialog, int which) {
			
			SaveDatabaseThread mSaveDatabaseThread = new SaveDatabaseThread();
			
			if (mSaveDatabaseThread != null) {
				mSaveDatabaseThread.start();
			}

			showDialog(DIALOG_SHOW_PROGRESS_BAR_DLG);
		}
	};
    /**
     * Touch Listener for NamePhoneticGivenView.
     */
    private View.OnTouchListener mNamePhoneticGivenTouchListener = new View.OnTouchListener() {
        // Acts on touch down only. Language 3 fills an empty field with the reading of the given
        // name and opens the free-text editor, language 2 opens a candidate list for the given
        // name, and any other language clears the field. Returning false lets the EditText handle
        // the touch as well.
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                TextView aEditEntry = (TextView) v;
                if (aEditEntry == null || mNameGivenView == null) {
                    return false;
                }
                int UITempLanguageCode = Define.getUILanguage(EditorActivity.this);
                if (UITempLanguageCode == 3) {
                    if (aEditEntry.getText().length() == 0) {
                        String hint = CommonUtility.getPhonetic(EditorActivity.this, 
                                mNameGivenView.getText().toString());
                        if (hint != null) {
                            aEditEntry.setText(hint);
                        }
                    }
                    mSelectedEntry = aEditEntry;
                    showDialog(DIALOG_EDITOR_CUSTOM_PHONETIC);
                    
                }
                else if (UITempLanguageCode == 2) {
                    mSelectedString = mNameGivenView.getText().toString();
                    mSelectedEntry = aEditEntry;
                    showDialog(DIALOG_EDITOR_JAPAN_PHONETIC);
                } 
                else {
                    aEditEntry.setText("");
                    aEditEntry.setHint(R.string.editor_hint_name_phonetic_given_label);
                }
            }
            return false;
        }
    };
    /**
     * Touch Listener for the given name phonetic field of an entry.
     */
    private View.OnTouchListener mCommonNamePhoneticGivenTouchListener = new View.OnTouchListener() {
        // Row version of the given-name reading listener. Its source text is the row's given name,
        // read through getData2, so it reflects what is typed at that moment.
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                EditEntry entry = findEntryForView(v);
                if (entry != null) {
                    TextView aEditEntry = (TextView) v;
                    if (aEditEntry == null || entry.getData2() == null) {
                        return false;
                    }
                    int UITempLanguageCode = Define.getUILanguage(EditorActivity.this);
                    if (UITempLanguageCode == 3) {
                        if (aEditEntry.getText().length() == 0) {
                            String hint = CommonUtility.getPhonetic(EditorActivity.this, 
                                    entry.getData2().toString());
                            if (hint != null) {
                                aEditEntry.setText(hint);
                            }
                        }
                        mSelectedEntry = aEditEntry;
                        showDialog(DIALOG_EDITOR_CUSTOM_PHONETIC);
                    }
                    else if (UITempLanguageCode == 2) {
                        // getData2 never returns null, so mSelectedString always receives text
                        // here.
                        mSelectedString = entry.getData2();
                        mSelectedEntry = aEditEntry;
                        showDialog(DIALOG_EDITOR_JAPAN_PHONETIC);
                    } 
                    else {
                        aEditEntry.setText("");
                        aEditEntry.setHint(R.string.editor_hint_name_phonetic_given_label);
                    }
                }
            }
            return false;
        }
    };
    /**
     * Touch Listener for NamePhoneticFamilyView.
     */
    private View.OnTouchListener mNamePhoneticFamilyTouchListener = new View.OnTouchListener() {
        // Same as the given-name listener, but the reading is taken from the fixed family name
        // view.
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                TextView aEditEntry = (TextView) v;
                if (aEditEntry == null || mNameFamilyView == null) {
                    return false;
                }
                int UITempLanguageCode = Define.getUILanguage(EditorActivity.this);
                if (UITempLanguageCode == 3) {
                    if (aEditEntry.getText().length() == 0) {
                        String hint = CommonUtility.getPhonetic(EditorActivity.this, 
                                mNameFamilyView.getText().toString());
                        if (hint != null) {
                            aEditEntry.setText(hint);
                        }
                    }
                    mSelectedEntry = aEditEntry;
                    showDialog(DIALOG_EDITOR_CUSTOM_PHONETIC);
                    
                }
                else if (UITempLanguageCode == 2) {
                    mSelectedString = mNameFamilyView.getText().toString();
                    mSelectedEntry = aEditEntry;
                    showDialog(DIALOG_EDITOR_JAPAN_PHONETIC);
                } 
                else {
                    aEditEntry.setText("");
                    aEditEntry.setHint(R.string.editor_hint_name_phonetic_given_label);
                }
            }
            return false;
        }
    };
    /**
     * Touch Listener for the family name phonetic field of an entry.
     */
    private View.OnTouchListener mCommonNamePhoneticFamilyTouchListener = new View.OnTouchListener() {
        // Row version for family name readings; the source text is the row's family name from
        // getData4.
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                EditEntry entry = findEntryForView(v);
                if (entry != null) {
                    TextView aEditEntry = (TextView) v;
                    if (aEditEntry == null || entry.getData4() == null) {
                        return false;
                    }
                    int UITempLanguageCode = Define.getUILanguage(EditorActivity.this);
                    if (UITempLanguageCode == 3) {
                        if (aEditEntry.getText().length() == 0) {
                            String hint = CommonUtility.getPhonetic(EditorActivity.this, 
                                    entry.getData4().toString());
                            if (hint != null) {
                                aEditEntry.setText(hint);
                            }
                        }
                        mSelectedEntry = aEditEntry;
                        showDialog(DIALOG_EDITOR_CUSTOM_PHONETIC);
                    }
                    else if (UITempLanguageCode == 2) {
                        mSelectedString = entry.getData4();
                        mSelectedEntry = aEditEntry;
                        showDialog(DIALOG_EDITOR_JAPAN_PHONETIC);
                    } 
                    else {
                        aEditEntry.setText("");
                        aEditEntry.setHint(R.string.editor_hint_name_phonetic_given_label);
                    }
                }
            }
            return false;
        }
    };
    /**
     * Touch Listener for NamePhoneticMiddleView.
     */
    private View.OnTouchListener mNamePhoneticMiddleTouchListener = new View.OnTouchListener() {
        // Same as the given-name listener for the middle name. It is attached only in the expanded
        // layout, where the middle name view exists.
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                TextView aEditEntry = (TextView) v;
                if (aEditEntry == null || mNameMiddleView == null) {
                    return false;
                }
                int UITempLanguageCode = Define.getUILanguage(EditorActivity.this);
                if (UITempLanguageCode == 3) {
                    if (aEditEntry.getText().length() == 0) {
                        String hint = CommonUtility.getPhonetic(EditorActivity.this, 
                                mNameMiddleView.getText().toString());
                        if (hint != null) {
                            aEditEntry.setText(hint);
                        }
                    }
                    mSelectedEntry = aEditEntry;
                    showDialog(DIALOG_EDITOR_CUSTOM_PHONETIC);
                    
                }
                else if (UITempLanguageCode == 2) {
                    mSelectedString = mNameMiddleView.getText().toString();
                    mSelectedEntry = aEditEntry;
                    showDialog(DIALOG_EDITOR_JAPAN_PHONETIC);
                } 
                else {
                    aEditEntry.setText("");
                    aEditEntry.setHint(R.string.editor_hint_name_phonetic_middle_label);
                }
            }
            return false;
        }
    };
    /**
     * Touch Listener for the middle name phonetic field of an entry.
     */
    private View.OnTouchListener mCommonNamePhoneticMiddleTouchListener = new View.OnTouchListener() {
        // Row version for middle name readings; the source text comes from getData3.
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                EditEntry entry = findEntryForView(v);
                if (entry != null) {
                    TextView aEditEntry = (TextView) v;
                    if (aEditEntry == null || entry.getData3() == null) {
                        return false;
                    }
                    int UITempLanguageCode = Define.getUILanguage(EditorActivity.this);
                    if (UITempLanguageCode == 3) {
                        if (aEditEntry.getText().length() == 0) {
                            String hint = CommonUtility.getPhonetic(EditorActivity.this, 
                                    entry.getData3().toString());
                            if (hint != null) {
                                aEditEntry.setText(hint);
                            }
                        }
                        mSelectedEntry = aEditEntry;
                        showDialog(DIALOG_EDITOR_CUSTOM_PHONETIC);
                    }
                    else if (UITempLanguageCode == 2) {
                        mSelectedString = entry.getData3();
                        mSelectedEntry = aEditEntry;
                        showDialog(DIALOG_EDITOR_JAPAN_PHONETIC);
                    } 
                    else {
                        aEditEntry.setText("");
                        aEditEntry.setHint(R.string.editor_hint_name_phonetic_given_label);
                    }
                }
            }
            return false;
        }
    };
    /**
     * Touch Listener for CompanyPhoneticView.
     */
    private View.OnTouchListener mCompanyPhoneticTouchListener = new View.OnTouchListener() {
        // Company reading. Only language 2 opens the candidate list, built from the company name
        // after getTrimCompany. Every other language clears the field, so language 3 has no
        // free-text editor here.
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                EditEntry entry = findEntryForView(v);
                if (entry != null) {
                    TextView aEditEntry = (TextView) v;
                    if (aEditEntry == null || entry.getData1() == null) {
                        return false;
                    }
                    int UITempLanguageCode = Define.getUILanguage(EditorActivity.this);
                    if (UITempLanguageCode == 2)
                    {
                    	mSelectedString = WCXF_Utility.getTrimCompany(entry.getData1());
                    	mSelectedEntry = aEditEntry;
                    	showDialog(DIALOG_EDITOR_JAPAN_PHONETIC);	
                    } else {
                    	aEditEntry.setText("");
                        aEditEntry.setHint(R.string.editor_hint_company_phonetic_label);
                    }
                }
            }
            return false;
        }
    };

    /**
     * OnClick Listener for Favorite Image.
     */
    private View.OnClickListener mImageBtnClickListener = new View.OnClickListener() {
		// Flips the star and updates the card's groups. Outside cardholder mode it edits the
		// in-memory group ID list: turning on removes "100" and puts "2" first, and turning off
		// removes "2" and adds "100" if the list becomes empty. In cardholder mode, addFavorites
		// or deleteFavorites make the change.
		public void onClick(View v) {
			mIsFavorite = !mIsFavorite;
			ImageButton aImageButton = (ImageButton) findViewById(R.id.editor_star);
			if (aImageButton != null) {
				
				WCXF_CardModel cardModel = CommonUtility.getCardModel(EditorActivity.this);
				
				if (mIsFavorite) {
					if (!mGlobal.mCardHolderMode) {
						if (cardModel.mWCCardInfo.mGroupID.contains(String.valueOf(100))) {
							cardModel.mWCCardInfo.mGroupID.remove(String.valueOf(100));	
						}
						
						if (!cardModel.mWCCardInfo.mGroupID.contains(String.valueOf(2))) {
							cardModel.mWCCardInfo.mGroupID.add(0,String.valueOf(2));
						}
					}
					else {
						WCXF_Utility.addFavorites(EditorActivity.this, cardModel);
					}
					aImageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_rating_on_button));
				}
				else {
					if (!mGlobal.mCardHolderMode) {
						cardModel.mWCCardInfo.mGroupID.remove(String.valueOf(2));
						
						if (cardModel.mWCCardInfo.mGroupID.size() == 0) {
							cardModel.mWCCardInfo.mGroupID.add(String.valueOf(100));
						}
					}
					else {
						WCXF_Utility.deleteFavorites(EditorActivity.this, cardModel.mWCCardInfo.mCardID);
					}
					aImageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_rating_off_button));
				}
				
				// If the card only has groups 2 and 3, also add group 100
				int systemGroupSize = 0;
				// Counts how many IDs in the list are 2 or 3.
				for (String groupID : cardModel.mWCCardInfo.mGroupID) {
					if (groupID.equals(String.valueOf(2))) {
						systemGroupSize++;
					}
					else if (groupID.equals(String.valueOf(3))) {
						systemGroupSize++;
					}
				}
				
				// When every group is 2 or 3, group 100 is added as well. Example: after turning
				// the star on outside cardholder mode the list is ["2"], the count 1 equals the
				// size 1, so it becomes ["2", "100"]. An empty list also matches, because 0 equals
				// 0.
				if (systemGroupSize == cardModel.mWCCardInfo.mGroupID.size()) {
					cardModel.mWCCardInfo.mGroupID.add(String.valueOf(100));
				}
				
				// In cardholder mode the change is also written to the group record at once rather
				// than at save time.
				if (mGlobal.mCardHolderMode) {
					WCXF_Utility.updateCardInfoGroupRecord(cardModel , mIsFavorite);
				}
				
				// Rebuilds the button text from the group names in list order. A name that cannot
				// be found leaves an empty slot between commas.
				String GroupName = getResources().getString(R.string.editor_group_label) + ":";
		    	int groupSize = cardModel.mWCCardInfo.mGroupID.size();
		    	
		    	String groupName = "";
		    	
			    for(int i =0 ; i < groupSize ; i++){
			    	groupName = WCXF_Utility.queryGroupName(EditorActivity.this, null, cardModel.mWCCardInfo.mGroupID.get(i));
			    	
				    	if (groupName != null){
				    		GroupName = GroupName + groupName;
				    	}
				    	if (i < groupSize-1){
				    		GroupName = GroupName + ",";
				    	}
			    }
				
				if (mGroupSpinner != null){
					mGroupSpinner.setText(GroupName);
				}
			}
		}
	};
	
	/**
	 * The private class implements DialogInterface.OnClickListener
	 * Used to handle click event of add child button.
	 */
	private final class AddButtonPickedListener implements DialogInterface.OnClickListener {

		/**
		 * Field type the new row receives, and the section list the row is appended to.
		 */
		int mFieldType = -1;
		ArrayList<EditEntry> mEntries;
		
		/**
		 * Used to handle the pick from the list of types offered by an add button.
		 * 
		 * @param aEntries The entries the new field is added to
		 * @param aFieldType The type of the child button
		 */
		public AddButtonPickedListener(ArrayList<EditEntry> aEntries, int aFieldType) {
			mEntries = aEntries;
			mFieldType = aFieldType;
		}

		/**
		 * Handle the event when user pick one item in the pop up type menu list.
		 * 
		 * @param dialog There is no use in this function.
		 * @param which The selected index
		 */
		public void onClick(DialogInterface dialog, int which) {
			// aWhich is a label position, and newFieldtoLayout turns it into a subtype, so the
			// subtype argument 0 is replaced.
			newFieldtoLayout(mEntries, mFieldType, -1, which);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Add child view related
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * The listeners of the add buttons; each one adds a new field to its section,
	 * the ones with several types first let the user pick the type from a list.
	 */
	View.OnClickListener mAddPhoneListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Phone rows use type 6; the picked position becomes the phone subtype.
			String[] phonetypeTitles = getResources().getStringArray(R.array.EDITOR_PHONE_LABEL_ARRAY);
			new AlertDialog.Builder(EditorActivity.this).setItems(phonetypeTitles, new AddButtonPickedListener(mPhoneEntries, 6)).setTitle(getResources().getString(R.string.editor_dialog_moreinfo_title)).show();
		}
	};

	View.OnClickListener mAddEmailListener = new View.OnClickListener() {
		public void onClick(View v) {
			String[] typeLabels = getResources().getStringArray(R.array.EDITOR_GENERAL_LABEL_ARRAY);
			new AlertDialog.Builder(EditorActivity.this).setItems(typeLabels, new AddButtonPickedListener(mEmailEntries, 7)).setTitle(getResources().getString(R.string.editor_dialog_moreinfo_title)).show();
		}
	};

	View.OnClickListener mAddImListener = new View.OnClickListener() {
		public void onClick(View v) {
			String[] imtypeTitles = getResources().getStringArray(R.array.EDITOR_IM_LABEL_ARRAY);
			new AlertDialog.Builder(EditorActivity.this).setItems(imtypeTitles, new AddButtonPickedListener(mImEntries, 9)).setTitle(getResources().getString(R.string.editor_dialog_moreinfo_title)).show();
		}
	};
	
	View.OnClickListener mAddAddressListener = new View.OnClickListener() {
		public void onClick(View v) {
			String[] addressTypeLabels = getResources().getStringArray(R.array.EDITOR_GENERAL_LABEL_ARRAY);
			new AlertDialog.Builder(EditorActivity.this).setItems(addressTypeLabels, new AddButtonPickedListener(mAddressEntries, 3)).setTitle(getResources().getString(R.string.editor_dialog_moreinfo_title)).show();
		}
	};
	
	View.OnClickListener mAddWebsiteListener = new View.OnClickListener() {
		public void onClick(View v) {
			String[] typeLabels = getResources().getStringArray(R.array.EDITOR_WEBSITE_LABEL_ARRAY);
			new AlertDialog.Builder(EditorActivity.this).setItems(typeLabels, new AddButtonPickedListener(mWebEntries, 8)).setTitle(getResources().getString(R.string.editor_dialog_moreinfo_title)).show();
		}
	};
	
	View.OnClickListener mAddOrganizationListener = new View.OnClickListener() {
		public void onClick(View boundView) {
			// Type 100 is the organization row. newFieldtoLayout builds three linked card fields
			// for company, department and title, all sharing one organization ID.
			newFieldtoLayout(mOrganizationEntries, 100, 0, -1);
		}
	};
	
	View.OnClickListener mAddUnifiedBusinessNumberListener = new View.OnClickListener() {
		public void onClick(View boundView) {
			// Single-row section: buildViewsForSection hides its add button once one row exists.
			newFieldtoLayout(mUnifiedBusinessNumberEntries, 14, 0, -1);
		}
	};

	View.OnClickListener mAddNameListener = new View.OnClickListener() {
		public void onClick(View boundView) {
			// Extra name rows start expanded and are never the main name.
			newFieldtoLayout(mNameEntries, 1, 0, -1);
		}
	};

	View.OnClickListener mAddDateListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Date rows get subtype 1002 directly. The birthday button below uses 1001, which
			// loadLayoutData later files under the birthday list.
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

	/**
	 * Returns one more than the largest field ID on the card, and never less than 2. Example: IDs
	 * 3, 9 and 4 give 10, while a card with no fields, or no card at all, gives 2.
	 */
	private int getMaxFieldID(){
		
		int fild_id = 1;
		WCXF_CardModel cardModel = CommonUtility.getCardModel(this);	
		if(cardModel!=null){
			for (WCCardField field_info : cardModel.mWCCardField) {
				if(fild_id < field_info.mFieldID)
					fild_id = field_info.mFieldID;
			}	    	
		}
		fild_id++;
		return fild_id;
	}

	@Override
	protected void onCreate(Bundle icicle) { 
		super.onCreate(icicle);
		// The application object is the Global. It is assigned before anything else because every
		// listener and the EditEntry factories read it.
		mGlobal = (Global)getApplicationContext();
		// Seeds the field ID counter above every existing ID, so new fields receive unused IDs.
		mGlobal.mRecordFieldID = getMaxFieldID();	
		mIsFavorite = false;
		mGlobal.mIsPhotoChange = false;
		
		// Editor mode 4 calls BitmapUtility.loadBitmap on the card twice, once with false and once
		// with true, before any view is built.
		if(mGlobal.mEditorMode==4){
			WCXF_CardModel cardModel = CommonUtility.getCardModel(this);
			if(cardModel!=null){
				BitmapUtility.loadBitmap(this, cardModel, false);
				BitmapUtility.loadBitmap(this, cardModel, true);
			}
			
		}
		
		// Keeps the soft keyboard hidden when the editor first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);		
	}


	@Override
	protected void onResume() {
		//load the exported account
		CommonUtility.checkExportAccount(this);
		// Rows are cleared first because switchLayout ends in loadLayoutData, which appends to the
		// lists; resuming without clearing would duplicate every row.
		removeAllEntries();
		// The whole screen is rebuilt from the card model on every resume, so changes made by
		// other screens, such as a new photo or a partial recognition, show up.
		switchLayout(this);
		setupSections();
		buildViews();
		super.onResume(); 
		// Removes the country dialogs, so they are rebuilt for the current address row the next
		// time they are shown.
		removeDialog(DIALOG_EDITOR_COUNTRY_SELECTION);
		removeDialog(DIALOG_EDITOR_COUNTRY_SECOND_SELECTION);
		removeDialog(DIALOG_EDITOR_COUNTRY_LANGUAGE_SELECTION);	
		CommonUtility.initKernelSupportLanguage(this);
	}
	
	/**
	 * Skipping super means no saved view state is restored; onResume rebuilds every row from the
	 * card model instead.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// deliberately empty
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
    	// Removing the account dialog keeps it out of the saved managed dialogs; its account lists
    	// are filled only when it is created.
    	removeDialog(DIALOG_EDITOR_MORE_ACCOUNT);
		// Copies typed text into the card model, which lives in the global list beyond this
		// activity. super is not called, so no view state is saved.
		saveLayoutData();
	}
	
	/**
	 * Receives the save result on the UI thread. A result of -1 shows the failure toast and
	 * positive values the success toast, while 0 and other negatives show neither. It then leaves
	 * the screen: mode 4 switches to mode 2 and opens the viewer, lite builds may show dialog 48,
	 * and everything else finishes.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {			
			switch (msg.what) {
				case R.id.udm_save_finish:
					// The thread posts the boxed Long returned by saveToDatabaseAction, so this
					// cast holds.
					Long isSaveSuccess = (Long)msg.obj;
					if (isSaveSuccess == -1L) {
						Toast.makeText(EditorActivity.this, getResources().getString(R.string.editor_save_failed), Toast.LENGTH_SHORT).show();
					} else if (isSaveSuccess > 0) {
						Toast.makeText(EditorActivity.this, getResources().getString(R.string.editor_save_success), Toast.LENGTH_SHORT).show();
					}
					
					if(mGlobal.mEditorMode==4){
						mGlobal.mEditorMode = 2;
						CommonUtility.startActivity(EditorActivity.this, ViewerActivity.class, true);    				
    				}else if(Define.isLiteVersion(EditorActivity.this)){
						CommonUtility.checkBuyStatus(EditorActivity.this);
						if(!mGlobal.mIsLitePurchased){    							
							// An unpurchased lite build shows the warning when the save returned
							// -304, or when not in cardholder mode with export turned on;
							// otherwise it finishes.
							boolean isExportToSystem = PreferenceInfo.getInstance().getExportToSystemValue();
							if(isSaveSuccess == -304L||
									(!mGlobal.mCardHolderMode&&isExportToSystem))
		    					showDialog(48);
							else
								finish();
						}else{
							finish();
						}
					}else{
						finish();
					}
					
					// Runs for every result, so the progress dialog never outlives the save.
					removeDialog(DIALOG_SHOW_PROGRESS_BAR_DLG);
				}
		}
	};

	/**
	 * Inflates the plain or expanded main layout and binds the name fields, field clip,
	 * e-signature, photo, group label, export controls and buttons. It then fills the rows through
	 * loadLayoutData, so it must be called with empty entry lists.
	 */
	private void switchLayout(Context aContext) {
		Resources sResource = getResources();

		// UI language code, which decides which phonetic rows and listeners appear.
		int nUILanguage = Define.getUILanguage(aContext);

		// The expanded layout adds prefix, middle, suffix and phonetic middle fields; the plain
		// layout leaves those views unassigned.
		if (mIsNameMore) {
			setContentView(R.layout.editor_main_expand);
			mNamePrefixView = (EditText) findViewById(R.id.editor_prefix_name);
			mNamePrefixView.setHint(sResource
					.getString(R.string.editor_hint_name_prefix_label));
			mNamePrefixView.setOnFocusChangeListener(mNameFieldFocusListener);
			mNameMiddleView = (EditText) findViewById(R.id.editor_middle_name);
			mNameMiddleView.setHint(sResource
					.getString(R.string.editor_hint_name_middle_label));
			mNameMiddleView.setOnFocusChangeListener(mNameFieldFocusListener);

			// The middle-name rows are made visible on every language branch.
			LinearLayout layContainer = (LinearLayout) findViewById(R.id.editor_middle_layout);
			if (layContainer != null) {
				if ((nUILanguage == 2)
						|| (nUILanguage == 3)
						|| (nUILanguage == 1)) {
					layContainer.setVisibility(View.VISIBLE);
				} else {
					layContainer.setVisibility(View.VISIBLE);
				}
			}

			mNameSuffixView = (EditText) findViewById(R.id.editor_suffix_name);
			mNameSuffixView.setHint(sResource
					.getString(R.string.editor_hint_name_suffix_label));
			mNameSuffixView.setOnFocusChangeListener(mNameFieldFocusListener);

			mNamePhoneticMiddleView = (EditText) findViewById(R.id.editor_phonetic_middle_name);
			mNamePhoneticMiddleView.setHint(sResource
					.getString(R.string.editor_hint_name_phonetic_middle_label));
			mNamePhoneticMiddleView
					.setOnFocusChangeListener(mNameFieldFocusListener);
			// The phonetic middle dialogs are wired only for language codes 2 and 3.
			if ((nUILanguage == 2)
					|| (nUILanguage == 3)) {
				mNamePhoneticMiddleView
						.setOnTouchListener(mNamePhoneticMiddleTouchListener);
			}

			layContainer = (LinearLayout) findViewById(R.id.editor_phonetic_middle_layout);
			if (layContainer != null) {
				if ((nUILanguage == 2)
						|| (nUILanguage == 3)
						|| (nUILanguage == 1)) {
					layContainer.setVisibility(View.VISIBLE);
				} else {
					layContainer.setVisibility(View.VISIBLE);
				}
			}
		} else
			setContentView(R.layout.editor_main);

		mScrollView = (ScrollView) findViewById(R.id.editor_scrollview);
		if (mScrollView != null) {
			mScrollView.setVerticalScrollBarEnabled(false);
			mScrollView.setHorizontalScrollBarEnabled(false);
		}

		mNameGivenView = (EditText) findViewById(R.id.editor_given_name);
		mNameGivenView.setHint(sResource
				.getString(R.string.editor_hint_name_given_label));
		mNameGivenView
				.setOnFocusChangeListener(mNameFieldFocusListener);
		mNameFamilyView = (EditText) findViewById(R.id.editor_family_name);
		mNameFamilyView.setHint(sResource
				.getString(R.string.editor_hint_name_family_label));
		mNameFamilyView
				.setOnFocusChangeListener(mNameFieldFocusListener);

		mNameNickView = (EditText) findViewById(R.id.editor_nick_name);
		mNameNickView.setHint(sResource
				.getString(R.string.editor_hint_name_nickname_label));
		mNameNickView.setOnFocusChangeListener(mNameFieldFocusListener);

		// The phonetic given-name and family-name rows start hidden and are shown only for
		// language codes 2 and 3.
		LinearLayout layContainer = (LinearLayout) findViewById(R.id.editor_phonetic_given_name_layout);
		if (layContainer != null) {
			layContainer.setVisibility(View.GONE);
			if ((nUILanguage == 2)
					|| (nUILanguage == 3)) {
				layContainer.setVisibility(View.VISIBLE);
			}
		}

		mNamePhoneticGivenView = (EditText) findViewById(R.id.editor_phonetic_given_name);
		mNamePhoneticGivenView.setHint(sResource
				.getString(R.string.editor_hint_name_phonetic_given_label));
		mNamePhoneticGivenView.setOnFocusChangeListener(mNameFieldFocusListener);
		if ((nUILanguage == 2)
				|| (nUILanguage == 3)) {
			mNamePhoneticGivenView
					.setOnTouchListener(mNamePhoneticGivenTouchListener);
		}

		layContainer = (LinearLayout) findViewById(R.id.editor_phonetic_family_name_layout);
		if (layContainer != null) {
			layContainer.setVisibility(View.GONE);
			if ((nUILanguage == 2)
					|| (nUILanguage == 3)) {
				layContainer.setVisibility(View.VISIBLE);
			}
		}

		mNamePhoneticFamilyView = (EditText) findViewById(R.id.editor_phonetic_family_name);
		mNamePhoneticFamilyView.setHint(sResource
				.getString(R.string.editor_hint_name_phonetic_family_label));
		mNamePhoneticFamilyView
				.setOnFocusChangeListener(mNameFieldFocusListener);
		if ((nUILanguage == 2)
				|| (nUILanguage == 3)) {
			mNamePhoneticFamilyView
					.setOnTouchListener(mNamePhoneticFamilyTouchListener);
		}

		mNameMoreView = (ImageButton) findViewById(R.id.editor_name_more);
		// Saves typed text, flips the layout flag and clears the focus ID so the first name row
		// takes focus. It then rebuilds the rows for the new layout, clearing them before
		// switchLayout because loadLayoutData appends.
		mNameMoreView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View aView) {
				// save layout data
				saveLayoutData();

				mIsNameMore = (mIsNameMore ? false : true);
				mGlobal.mFocusFieldID = -1;

				removeAllEntries();

				switchLayout(EditorActivity.this);

				setupSections();

				buildViews();
				mNameGivenView.requestFocus();
			}
		});

		// Container that the section headers, rows and separators are added to.
		mFieldLayout = (LinearLayout) findViewById(R.id.editor_field_items);

		mPhotoImageView = (ImageView) findViewById(R.id.editor_photo);
		mPhotoImageView.setOnClickListener(mCommonClickListener);
		mPhotoImageView.setImageResource(R.drawable.editor_photo);

		// Clip area height is the display height divided by 7 unless landscape was requested, else
		// by 10, and never below 40. Example: an 800-pixel portrait display gives 114, while a
		// landscape height of 320 gives 32, which is raised to 40.
		WindowManager winMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if (winMgr != null) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				mMinHeightExpand = winMgr.getDefaultDisplay().getHeight() / 7;
			else
				mMinHeightExpand = winMgr.getDefaultDisplay().getHeight() / 10;

			if (mMinHeightExpand < 40)
				mMinHeightExpand = 40;
		}

		// The field clip is offered only in editor modes 1, 4 and 5. Other modes hide it, and only
		// mode 3 shows the e-signature box.
		if ((mGlobal.mEditorMode == 1)
				|| (mGlobal.mEditorMode == 4)
				|| (mGlobal.mEditorMode == 5)) {
			mImageLayout = (LinearLayout) findViewById(R.id.editor_fieldimage_layout);
			if (mImageLayout != null) {
				mImageLayout.setOnClickListener(mCommonClickListener);
				mImageLayout
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								mMinHeightExpand));
			}

			mFieldImage = (ImageView) findViewById(R.id.editor_fieldimage);
			mFieldImage.setOnClickListener(mCommonClickListener);
			mFieldImage.setVisibility(View.VISIBLE);

			mFieldEsignature = (EditText) findViewById(R.id.editor_esignature);
			mFieldEsignature.setVisibility(View.GONE);
		} else {
			mFieldImage = (ImageView) findViewById(R.id.editor_fieldimage);
			mFieldImage.setVisibility(View.GONE);

			if (mGlobal.mEditorMode == 3) {
				mFieldEsignature = (EditText) findViewById(R.id.editor_esignature);
				mFieldEsignature.setVisibility(View.VISIBLE);
			} else {
				mFieldEsignature = (EditText) findViewById(R.id.editor_esignature);
				mFieldEsignature.setVisibility(View.GONE);
			}
		}

		String strGroups = sResource
				.getString(R.string.editor_group_label) + ":";
		WCXF_CardModel cardModel = CommonUtility.getCardModel(this);
		if (cardModel != null && cardModel.mWCCardInfo != null) {
			// Mode 4 reads card direction data from the database before the rows are built.
			if (mGlobal.mEditorMode == 4) {
				WCXF_Utility.readUnverfiledWCCardDirection(this, null, cardModel);
			}

			if ((mGlobal.mEditorMode != 0)
					&& (mGlobal.mEditorMode == 3)
					&& (cardModel.mWCCardRecogInfo.mEsignature != null)) {
				mFieldEsignature.setText(String
						.valueOf(cardModel.mWCCardRecogInfo.mEsignature));
			}

			// A cardholder card with no groups in memory takes its groups from the database.
			if (mGlobal.mCardHolderMode
					&& (cardModel.mWCCardInfo.mGroupID.size() == 0)) {
				List<String> ptrGroupList = WCXF_Utility.queryGroupList(this,
						null, cardModel.mWCCardInfo.mCardID);
				if (ptrGroupList != null && ptrGroupList.size() > 0) {
					WCXF_Utility.updateCardInfoGroupRecord(this, ptrGroupList);
				}
			}

			// A card still without groups gets the default group, except that default IDs 1 and
			// 100 both become "100".
			if (cardModel.mWCCardInfo.mGroupID.size() == 0) {
				if (mGlobal.mDefaultGroupID != 1
						&& mGlobal.mDefaultGroupID != 100) {
					cardModel.mWCCardInfo.mGroupID.add(String
							.valueOf(mGlobal.mDefaultGroupID));
				} else {
					cardModel.mWCCardInfo.mGroupID
							.add("100");
				}
			}

			// With default group 2, "100" is always present as well.
			if (mGlobal.mDefaultGroupID == 2) {
				boolean isUnfiledExist = false;
				for (String strGroupID : cardModel.mWCCardInfo.mGroupID) {
					int nCompare_Status = strGroupID
							.compareTo(String.valueOf("100"));
					if (nCompare_Status == 0) {
						isUnfiledExist = true;
						break;
					}
				}

				if (!isUnfiledExist) {
					cardModel.mWCCardInfo.mGroupID.add("100");
				}
			}

			// Joins the group names with commas after the label; a name that cannot be found
			// leaves an empty slot.
			int nGroupsCount = cardModel.mWCCardInfo.mGroupID.size();
			for (int i = 0; i < nGroupsCount; i++) {
				String strGroupString = WCXF_Utility.queryGroupName(this, null,
						cardModel.mWCCardInfo.mGroupID.get(i));
				if (strGroupString != null)
					strGroups += strGroupString;

				if (i < nGroupsCount - 1) {
					strGroups += ",";
				}
			}
		}

		// Decodes the stored photo within the cardholder default image dimensions. A decode error
		// is swallowed and the default photo drawable stays.
		if (cardModel.mWCCardInfo.mPhotoImage != null) {
			if (mPhoto != null && !mPhoto.isRecycled())
				mPhoto.recycle();

			try {
				int nWidthLimit = (int) getResources().getDimension(
						R.dimen.cardholder_default_image_width);
				int nHeightLimit = (int) getResources().getDimension(
						R.dimen.cardholder_default_image_height);

				mPhoto = BitmapUtility.loadBitmapFromData(
						cardModel.mWCCardInfo.mPhotoImage, nWidthLimit,
						nHeightLimit);
				if (mPhoto != null)
					mPhotoImageView.setImageBitmap(mPhoto);
			} catch (Exception exception) {
			}
		}

		mGroupSpinner = (Button) findViewById(R.id.group_spinner);
		if (mGroupSpinner != null) {
			mGroupSpinner.setOnClickListener(mCommonClickListener);
			mGroupSpinner.setText(strGroups);
		}

		// Create account, account category widget
		LinearLayout account_layout = (LinearLayout) findViewById(R.id.editor_export_contact_layout);

		// Export controls appear only in editor modes 1, 3 and 6.
		if ((mGlobal.mEditorMode == 1)
				|| (mGlobal.mEditorMode == 3)
				|| (mGlobal.mEditorMode == 6)) {
			if (account_layout != null) {
				account_layout.setVisibility(LinearLayout.VISIBLE);
			}
			mAccountCheckBox = (CheckBox) findViewById(R.id.editor_export_contact_checkbox);

			String strExport2Contact = sResource
					.getString(R.string.editor_expor2contact_label);
			mAccountCheckBox.setText(strExport2Contact);

			if (mAccountCheckBox != null) {
				// Inserting a contact forces the export flag on.
				if (mGlobal.mIsInsertContact) {
					mGlobal.mExportToSystemFromContact = mGlobal.mIsInsertContact;
				}

				// The box is checked from the export flag or, failing that, from the stored export
				// preference; otherwise it keeps the layout's initial state.
				boolean sDefaultValue = mGlobal.mExportToSystemFromContact;
				if (sDefaultValue)
					mAccountCheckBox.setChecked(true);
				else if (PreferenceInfo.getInstance().getExportToSystemValue())
					mAccountCheckBox.setChecked(true);

				// The setChecked calls above run before this listener is attached, so they neither
				// write the preference nor touch mAccountSpinner, which is assigned only below.
				mAccountCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(
									CompoundButton aButtonView,
									boolean aIsChecked) {
								// While a contact is being inserted the stored preference is left
								// unchanged, and only the in-memory flag follows the box.
								if (!mGlobal.mIsInsertContact) {
									PreferenceInfo.getInstance()
											.setExportToSystemValue(
													EditorActivity.this,
													aIsChecked);
								}
								mAccountCheckBox.setChecked(aIsChecked);
								if (aIsChecked) {
									mAccountSpinner.setEnabled(true);
									mAccountSpinner
											.setVisibility(LinearLayout.VISIBLE);
								} else {
									mAccountSpinner.setEnabled(false);
									mAccountSpinner
											.setVisibility(LinearLayout.GONE);
								}
								mGlobal.mExportToSystemFromContact = aIsChecked;
							}
						});

			}
			// Button text has two lines. The first is the stored account name, or the
			// local-contact label when that name is empty. The second is the category, which is
			// the local-none label when the stored category ID equals LOCAL_CATEGORY_INDEX.
			mAccountSpinner = (Button) findViewById(R.id.account_spinner);
			if (mAccountSpinner != null) {
				String strAccountName = PreferenceInfo.getInstance()
						.getTargetAccountName(this);
				if (strAccountName.length() == 0) {
					Long nAccountCategoryID = PreferenceInfo.getInstance()
							.getTargetAccountCategoryID(this);

					if (nAccountCategoryID == CommonUtility.LOCAL_CATEGORY_INDEX) {
						String strAccountCategory = getResources().getString(
								R.string.localcontact_none);
						strAccountName = getResources().getString(
								R.string.localcontact_name)
								+ "\n" + strAccountCategory;
					} else {
						String strAccountCategory = PreferenceInfo
								.getInstance().getTargetAccountCategory(this);
						strAccountName = getResources().getString(
								R.string.localcontact_name)
								+ "\n" + strAccountCategory;
					}
				} else {
					Long nAccountCategoryID = PreferenceInfo.getInstance()
							.getTargetAccountCategoryID(this);

					if (nAccountCategoryID == CommonUtility.LOCAL_CATEGORY_INDEX) {
						String strAccountCategory = getResources().getString(
								R.string.localcontact_none);
						strAccountName = strAccountName + "\n"
								+ strAccountCategory;
					} else {
						String strAccountCategory = PreferenceInfo
								.getInstance().getTargetAccountCategory(this);
						strAccountName = strAccountName + "\n"
								+ strAccountCategory;
					}
				}

				mAccountSpinner.setText(strAccountName);
				mAccountSpinner.setOnClickListener(mCommonClickListener);

				// Visibility follows the check box state set above.
				if (mAccountCheckBox.isChecked()) {
					mAccountSpinner.setVisibility(LinearLayout.VISIBLE);
					mAccountSpinner.setEnabled(true);
				} else {
					mAccountSpinner.setVisibility(LinearLayout.GONE);
					mAccountSpinner.setEnabled(false);
				}
			}
		} else {
			if (account_layout != null) {
				account_layout.setVisibility(LinearLayout.GONE);
			}
		}

		Button btn = (Button) findViewById(R.id.editor_save_button);
		if (btn != null) {
			btn.setText(sResource.getString(R.string.common_done_label));
			btn.setOnClickListener(mCommonClickListener);
		}

		// The partial-recognition button appears only when the card has a front image; INVISIBLE
		// keeps its space in the layout.
		btn = (Button) findViewById(R.id.editor_image_button);
		if (btn != null && cardModel != null && cardModel.mWCCardRecogInfo != null) {
			if (cardModel.mWCCardRecogInfo.mCardImageFront != null) {
				btn.setText(sResource
						.getString(R.string.editor_button_image_label));
				btn.setOnClickListener(mCommonClickListener);
			} else {
				btn.setVisibility(View.INVISIBLE);
			}
		}

		btn = (Button) findViewById(R.id.editor_cancel_button);
		if (btn != null) {
			btn.setText(sResource.getString(R.string.common_exit_label));
			btn.setOnClickListener(mCommonClickListener);
		}

		// Inflater for the row views. loadLayoutData itself does not inflate anything; buildViews
		// does.
		mInflater = getLayoutInflater();

		// Fills the section lists from the card model; callers follow with setupSections and
		// buildViews.
		loadLayoutData();
	}

	/**
	 * Writes the front and rear card images to storage under the card ID followed by Front.jpg or
	 * Back.jpg. When a rotation degree is set, the native call writes the rotated JPEG to that
	 * path, and the degree is reset to 0 so a later save does not rotate again. Otherwise the
	 * bytes are written unchanged, and the front image also gets a thumbnail.
	 */
	private void saveImageToSDCard() {
		WCXF_CardModel cardModel = CommonUtility.getCardModel(this);
		if (cardModel != null) {
			String strCardUUID = cardModel.mWCCardInfo.mCardID;

			if (cardModel.mWCCardRecogInfo.mCardImageFront != null) {
				if (cardModel.mWCCardRecogInfo.mCardImageFrontDegree != 0) {
					String fullPathName = CommonUtility.getStorageCardDirectory(this)
							+ File.separator
							+ strCardUUID
							+ "Front.jpg";
					JNISDK.JpegBufferRotation(
							cardModel.mWCCardRecogInfo.mCardImageFront,
							cardModel.mWCCardRecogInfo.mCardImageFrontDegree,
							fullPathName.getBytes());
					cardModel.mWCCardRecogInfo.mCardImageFrontDegree = 0;
				} else {
					CommonUtility.writeImageFile(this, strCardUUID
							+ "Front.jpg",
							cardModel.mWCCardRecogInfo.mCardImageFront);
					BitmapUtility
							.doThumbForData(
									this,
									cardModel.mWCCardRecogInfo.mCardImageFront,
									cardModel.mWCCardInfo.mCardID);
				}
			}

			if (cardModel.mWCCardRecogInfo.mCardImageRear != null) {
				if (cardModel.mWCCardRecogInfo.mCardImageRearDegree != 0) {
					String fullPathName = CommonUtility.getStorageCardDirectory(this)
							+ File.separator 
							+ strCardUUID
							+ "Back.jpg";
					JNISDK.JpegBufferRotation(cardModel.mWCCardRecogInfo.mCardImageRear,
							cardModel.mWCCardRecogInfo.mCardImageRearDegree,
							fullPathName.getBytes());
					cardModel.mWCCardRecogInfo.mCardImageRearDegree = 0;
				} else {
					CommonUtility.writeImageFile(this, strCardUUID
							+ "Back.jpg",
							cardModel.mWCCardRecogInfo.mCardImageRear);
				}
			}
		}
	}
	
	/** Save to database */
	private long saveToDatabaseAction()
	{
		// Performs the full save on the save thread and returns -1 on failure, or the value from
		// saveFieldToDatabase. The steps run in order: flush rows into the model, pick main
		// fields, export to contacts if enabled, write card images and the photo file, write
		// database rows and the sync record, then reload or clear the model.
		saveLayoutData();
		// Rows are cleared once their text is in the model, which from here on is the only copy of
		// the edits.
		removeAllEntries();
		
		WCXF_CardModel cardModel = CommonUtility.getCardModel(this);
		if(null != cardModel)
		{
			// Runs after every row has been flushed, so the main-field choice sees the final field
			// list.
			WCXF_Utility.changeMainField(this, cardModel);
		}
		
		boolean isExportToSystem;
		boolean isExport = false;
		/** Outside editor modes 1, 3 and 6, only cards in group 100 are exported */
		if((mGlobal.mEditorMode == 1 
				|| mGlobal.mEditorMode == 3
				|| mGlobal.mEditorMode == 6))
		{
			isExportToSystem = PreferenceInfo.getInstance().getExportToSystemValue();
		}else{
			// Outside editor modes 1, 3 and 6, export needs both the preference and group 100 on
			// the card.
			String systemGroupID = String.valueOf(100);
			isExportToSystem = PreferenceInfo.getInstance().getExportToSystemValue();
			if(!cardModel.mWCCardInfo.mGroupID.contains(systemGroupID))
			{
				isExportToSystem = false;
			}
		}
		
		
		if(isExportToSystem == true)
		{
			isExport = PreferenceInfo.getInstance().getIsExportToAccount(this);
			if(isExport == true)
			{
				String targetAccountType = PreferenceInfo.getInstance().getTargetAccountType(this);
				String targetAccountName = PreferenceInfo.getInstance().getTargetAccountName(this);
				// With no stored target type or name, the first account row's export path is used.
				if(0 == targetAccountType.length() || 0 == targetAccountName.length())
				{
					mSelectAccoundIndex = 0;
				}

				// Duplicate fields are filtered out of the model before export.
				WCXF_Utility.doDuplicateFieldsFilter(cardModel);
				
				if(0 == mSelectAccoundIndex)
				{
					CommonUtility.doExportToContact(this, true, mGlobal.mCardModelIndex);
				}
				else
				{
					CommonUtility.doExportToContact(this, false, mGlobal.mCardModelIndex);
				}
				// Reset so that the next save starts without a picked account.
				mSelectAccoundIndex = -1;
			}
		}
		
		/** Save the card image in editor modes 1, 3 and 6 */
		if(mGlobal.mEditorMode == 1 
				|| mGlobal.mEditorMode == 3
				|| mGlobal.mEditorMode == 6)
		{
			saveImageToSDCard();
		}
		
        /** Write or delete the photo file when the photo changed */
        if(mGlobal.mIsPhotoChange == true)
        {
        	// The photo file name is the card ID followed by Photo.jpg; a removed photo deletes
        	// that file instead of writing it.
        	String filePath = cardModel.mWCCardInfo.mCardID;
        	if(cardModel.mWCCardInfo.mPhotoImage != null)
        	{
        		CommonUtility.writeImageFile(this, filePath + "Photo.jpg", cardModel.mWCCardInfo.mPhotoImage);
        	}
        	else
        	{
        		try 
        		{
        			CommonUtility.deletePhotoImageFile(this, filePath);
				} 
        		catch (IOException e) 
				{
					e.printStackTrace();
				}
        	}
        }
        
        /** Save the record and keep the result of the save */
        long isSaveSuccess = -1;
        SQLiteDatabase db = WCXF_Utility.getSQLiteDatabase(this, true);
        if(null != db)
        {
	        // Existing fields are updated in the database except in editor modes 0, 3 and 6, and
	        // except in non-cardholder mode 1.
	        if((mGlobal.mCardHolderMode || mGlobal.mEditorMode != 1) 
	        		&& mGlobal.mEditorMode != 3 
	        		&& mGlobal.mEditorMode != 0 
	        		&& mGlobal.mEditorMode != 6) 
	        {
	        	WCXF_Utility.updateFieldToDatabase(this, db);
	        }
	        
	        // The creation time is stamped only in editor modes 3, 0 and 6; the modification time
	        // is stamped on every save.
	        if(mGlobal.mEditorMode == 3 
	        		|| mGlobal.mEditorMode == 0
	        		|| mGlobal.mEditorMode == 6){
	        	cardModel.mWCCardInfo.mCreateTime = DateUtility.getNowDateInfo();
	        }
	        cardModel.mWCCardInfo.mModifiedTime = DateUtility.getNowDateInfo();
	        // This call's return value becomes the method's result; -1 remains when no database
	        // could be opened.
	        isSaveSuccess = WCXF_Utility.saveFieldToDatabase(this, db, null, false, String.valueOf(mGlobal.mDefaultGroupID), false, false);
	        WCXF_Utility.saveFieldBatchToDatabase(this, db, cardModel);
	        /** Delete Card ID from WCCard table which this Card ID GroupID = 3 */
			if(mGlobal.mEditorMode == 4
					|| mGlobal.mEditorMode == 1)
			{
				// In modes 4 and 1, the card's row in group 3 is deleted with the card ID bound as
				// a parameter, along with its batch-table entry and binary file.
				db.delete("WCCard", "GroupID=3" + " AND " + "CardID=?", new String[] { cardModel.mWCCardInfo.mCardID });
				WCXF_Utility.deleteCardOnBatchTable(this, db, cardModel.mWCCardInfo.mCardID);
				try 
				{
    				CommonUtility.deleteBinaryFile(this.getBaseContext(), cardModel.mWCCardInfo.mCardID);
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			// Marks the card for sync. A new record gets status 1 and action 2. An existing record
			// gets status 1, and an action of 0 becomes 2 when there is no remote ID or 1 when
			// there is one. A photo change clears the photo tag.
			SyncEntry syncEntry = SyncUtility.querySyncContact(this, db, cardModel.mWCCardInfo.mCardID);
			if(syncEntry == null)
			{
				syncEntry = new SyncEntry();
				syncEntry.mLocalID = cardModel.mWCCardInfo.mCardID;
				syncEntry.mModifiedTime = DateUtility.getSyncNowDate();
				syncEntry.mStatus = 1;
				syncEntry.mAction = 2;
				SyncUtility.insertSyncContact(this, db, syncEntry);
			}
			else
			{
				syncEntry.mModifiedTime = DateUtility.getSyncNowDate();
				syncEntry.mStatus = 1;
				
				if(syncEntry.mAction == 0)
				{
					if(syncEntry.mGoogleID == null || syncEntry.mGoogleID.length() == 0)
					{
						syncEntry.mAction = 2;
					}else{
						syncEntry.mAction = 1;
					}
				}
				if(mGlobal.mIsPhotoChange == true)
				{
					syncEntry.mPhotoETag = "";
				}
				SyncUtility.updateSyncContactByLocal(this, db, syncEntry);
			}
			WCXF_Utility.closeDatabase(this);
        }
        
        // The same modes that updated the database reload the saved card into the global list; all
        // other modes just clear it.
        if((mGlobal.mCardHolderMode || mGlobal.mEditorMode != 1) 
        		&& mGlobal.mEditorMode != 3 
        		&& mGlobal.mEditorMode != 6) 
        {
        	/** Reload the saved card from the database */
        	String cardID = cardModel.mWCCardInfo.mCardID;
        	// Clearing, appending an empty model and then setCardModel replace the model with the
        	// reloaded copy and its images.
        	CommonUtility.clearCardModel(this, mGlobal.mCardModelIndex);
        	mGlobal.mCardModel.add(new WCXF_CardModel(this));
        	cardModel = WCXF_Utility.queryCardRecord(this, db, cardID);
        	String storageDir = CommonUtility.getStorageCardDirectory(this);
        	WCXF_Utility.readItemImage(storageDir, cardID, cardModel);
        	CommonUtility.setCardModel(this, cardModel);
        }
        else
        {
			CommonUtility.clearCardModel(this, mGlobal.mCardModelIndex);
        }

        // Tells other screens to reload their data after a successful save.
        if(isSaveSuccess != -1)
        {
        	mGlobal.mIsReloadData = true;
        }
        
        return isSaveSuccess;
	}
	
	/** Partial recognize action */
	private void doPartialRecognizeAction()
	{
		// Flushes typed text, marks the card changed so leaving asks to save, sets photo mode 2000
		// and opens the image selection screen. When it returns, onResume rebuilds the rows from
		// the model.
		saveLayoutData();
		mIsChange = true;
		mGlobal.mPhotoMode = 2000;
		
		CommonUtility.startActivity(this, SelectImageActivity.class, false);
	}

    /**
     * Dialog IDs for showDialog and removeDialog, which must stay distinct. mHandler and the lite
     * warning also use 48 as a literal.
     */
    private static final int DIALOG_SHOW_CONFIRMATION_SAVING_CARD_INFO = 5;
    private static final int DIALOG_EDIT_SEX = 31;
    private static final int DIALOG_EDIT_MOVE_GROUP = 6;
    private static final int DIALOG_ADD_GROUP = 10;
    private static final int DIALOG_EDITOR_CUSTOM_PHONETIC = 47;
    private static final int DIALOG_EDITOR_JAPAN_PHONETIC = 46;
    private static final int DIALOG_EDITOR_MORE_ACCOUNT = 29;
    private static final int DIALOG_FIRST_LITE_WARNING = 48;
    private static final int DIALOG_PHOTO = 4;
    private static final int DIALOG_EDITOR_BIRTHDAY_DATEPICKER = 63;
    private static final int DIALOG_EDITOR_DATEPICKER = 32;
    private static final int DIALOG_SHOW_PROGRESS_BAR_DLG = 110;
    private static final int DIALOG_EDITOR_COUNTRY_SECOND_SELECTION = 52;
    private static final int DIALOG_EDITOR_COUNTRY_SELECTION = 33;
    private static final int DIALOG_EDITOR_COUNTRY_LANGUAGE_SELECTION = 51;

    /**
     * Dialogs are created once and cached by ID until removeDialog, so callers that need fresh
     * content remove a dialog before showing it. Several builders read fields the caller sets
     * first: mFocusDateEntry, mFocusEditText, mSelectedEntry, mSelectedString and the country
     * indexes.
     */
    @Override
    protected Dialog onCreateDialog(int aDialogID) {
        Dialog ptrDialog = null;
        String[] ptrLabels = null;
        Calendar ptrCalendar;
        String getFilePath;
        File ptrImageFile;
        WCXF_CardModel ptrCardModel;

        switch (aDialogID) {
            // The picker starts at today unless a date row is focused. The row's stored value has
            // the form year-month-day, optionally followed by T and a time.
            case DIALOG_EDITOR_DATEPICKER:

                ptrCalendar = Calendar.getInstance();
                int getYear = ptrCalendar.get(Calendar.YEAR);
                int getMonth = ptrCalendar.get(Calendar.MONTH);
                int getDay = ptrCalendar.get(Calendar.DAY_OF_MONTH);

                if (mFocusDateEntry != null) {

                    // Date is stored as year-month-day, optionally followed by a time after 'T'
                    String[] items = mFocusDateEntry.mData1.split("-");
                    // Splitting on dashes gives three pieces for a full date, and year, month and
                    // day are then filled from them in order, with the month minus 1 because the
                    // picker counts months from 0. With fewer pieces, the year keeps today's value
                    // and the pieces fill month and then day.
                    if (items.length > 2)
                        getYear = -1;
                    getMonth = -1;
                    getDay = -1;

                    for (String ptrItem : items) {
                        ptrItem = ptrItem.replace("T", " ");

                        if (getYear == -1)
                            getYear = Integer.valueOf(ptrItem);
                        else if (getMonth == -1)
                            getMonth = Integer.valueOf(ptrItem) - 1;
                        else if (getDay == -1) {
                            // The day piece may still carry the time, whose T was turned into a
                            // space above, so only the text before the first space is parsed.
                            int index = ptrItem.indexOf(" ");

                            if (index != -1)
                                getDay = Integer
                                        .valueOf(ptrItem.substring(0, index));
                            else
                                getDay = Integer.valueOf(ptrItem);
                        }

                    }
                }

                ptrDialog = new DatePickerDialog(EditorActivity.this,
                        mDateSetListener, getYear, getMonth, getDay);

                ((DatePickerDialog) ptrDialog)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(
                                    DialogInterface aDialogInterface) {
                                // Cancelling shows the entry's stored date again, replacing the
                                // placeholder that the touch handler wrote into an empty box.
                                if (EditorActivity.this.mFocusDateEntry != null
                                        && EditorActivity.this.mFocusDateEntry.mData1 != null) {
                                    String getDisplayDate = DateUtility
                                            .convertDisplayDateFormat(EditorActivity.this.mFocusDateEntry.mData1
                                                    .trim());

                                    EditorActivity.this.mFocusEditText
                                            .setText(getDisplayDate);
                                }
                            }
                        });

                return ptrDialog;
            // Same as the date picker, but the picked date goes to the birthday list through
            // mBirthdaySetListener.
            case DIALOG_EDITOR_BIRTHDAY_DATEPICKER:

                ptrCalendar = Calendar.getInstance();
                getYear = ptrCalendar.get(Calendar.YEAR);
                getMonth = ptrCalendar.get(Calendar.MONTH);
                getDay = ptrCalendar.get(Calendar.DAY_OF_MONTH);

                if (mFocusDateEntry != null) {
                    String[] items = mFocusDateEntry.mData1.split("-");
                    if (items.length > 2)
                        getYear = -1;
                    getMonth = -1;
                    getDay = -1;

                    for (String ptrItem : items) {
                        ptrItem = ptrItem.replace("T", " ");

                        if (getYear == -1)
                            getYear = Integer.valueOf(ptrItem);
                        else if (getMonth == -1)
                            getMonth = Integer.valueOf(ptrItem) - 1;
                        else if (getDay == -1) {
                            int index = ptrItem.indexOf(" ");

                            if (index != -1)
                                getDay = Integer
                                        .valueOf(ptrItem.substring(0, index));
                            else
                                getDay = Integer.valueOf(ptrItem);
                        }

                    }
                }

                ptrDialog = new DatePickerDialog(EditorActivity.this,
                        mBirthdaySetListener, getYear, getMonth, getDay);

                ((DatePickerDialog) ptrDialog)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(
                                    DialogInterface aDialogInterface) {
                                if (EditorActivity.this.mFocusDateEntry != null
                                        && EditorActivity.this.mFocusDateEntry.mData1 != null) {
                                    String getDisplayDate = DateUtility
                                            .convertDisplayDateFormat(EditorActivity.this.mFocusDateEntry.mData1
                                                    .trim());

                                    EditorActivity.this.mFocusEditText
                                            .setText(getDisplayDate);
                                }
                            }
                        });

                return ptrDialog;
            // Full country list for the default language. A pick stores its index and goes on to
            // the language dialog.
            case DIALOG_EDITOR_COUNTRY_SECOND_SELECTION:
                EditEntry ptrCountryEntry = null;

                ptrLabels = null;
                // Finds the address row through the focused box's ID; without a row the list has
                // no items.
                ptrCountryEntry = findFocusEntry(mAddressEntries, mFocusEditText);

                if (ptrCountryEntry != null) {
                    int getLanguage = AddressUtility
                            .getLocalDefaultLanguage(this);
                    ptrLabels = AddressUtility
                            .getSecondDisplayCountryNameTable(this,
                                    getLanguage);
                }

                ptrDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.editor_select_country_title).setItems(ptrLabels,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        mWhichCountry = which;
                                        showDialog(DIALOG_EDITOR_COUNTRY_LANGUAGE_SELECTION);
                                        removeDialog(DIALOG_EDITOR_COUNTRY_SECOND_SELECTION);
                                    }
                                }).create();
                return ptrDialog;
            // Short country list built around the row's country code. A pick whose code is not a
            // number leads to the language dialog. A numeric code opens the full list instead, and
            // mWhichCountryArea records it so that later tables are read from that list.
            case DIALOG_EDITOR_COUNTRY_SELECTION:
                EditEntry ptrEntry = null;
                ptrLabels = null;

                ptrEntry = findFocusEntry(mAddressEntries, mFocusEditText);
                if (ptrEntry != null) {
                    int getLanguage = AddressUtility
                            .getLocalDefaultLanguage(this);
                    ptrLabels = AddressUtility
                            .getFrequentlyCountryNameTable(this,
                                    ptrEntry.mData6, getLanguage);
                }

                ptrDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.editor_select_country_title).setItems(ptrLabels,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        mWhichCountryArea = -1;
                                        mWhichCountry = which;
                                        dialog.dismiss();

                                        EditEntry ptrCountryEntry = findFocusEntry(
                                                mAddressEntries, mFocusEditText);
                                        if (ptrCountryEntry != null) {
                                            int getLanguage = AddressUtility
                                                    .getLocalDefaultLanguage(EditorActivity.this);
                                            String[] getCountryCodeTable = AddressUtility
                                                    .getFrequentlyDisplayCountryCodeTable(
                                                            EditorActivity.this,
                                                            ptrCountryEntry.mData6,
                                                            getLanguage);
                                            // The code table is index-aligned with the name table
                                            // the list showed, so mWhichCountry indexes both.
                                            String getCountryCode = getCountryCodeTable[mWhichCountry];
                                            boolean isInteger = CommonUtility
                                                    .isInteger(getCountryCode);

                                            if (isInteger == false) {
                                                showDialog(DIALOG_EDITOR_COUNTRY_LANGUAGE_SELECTION);
                                            } else {
                                                // Removed before showing, so the full list is
                                                // rebuilt.
                                                removeDialog(DIALOG_EDITOR_COUNTRY_SECOND_SELECTION);
                                                mWhichCountryArea = Integer
                                                        .valueOf(getCountryCode);
                                                showDialog(DIALOG_EDITOR_COUNTRY_SECOND_SELECTION);
                                            }
                                        }

                                        removeDialog(DIALOG_EDITOR_COUNTRY_SELECTION);
                                    }
                                }).create();
                return ptrDialog;
            // Chooses the photo menu. Mode 0, or a card without a saved front image file, uses the
            // manual arrays, and other cards use the other pair. Within each pair, the array
            // depends on whether the card already has a photo.
            case DIALOG_PHOTO:

                ptrCardModel = CommonUtility.getCardModel(this);

                if (mGlobal.mEditorMode == 0) {
                    if (ptrCardModel.mWCCardInfo.mPhotoImage == null)
                        ptrLabels = getResources().getStringArray(
                                R.array.EDITOR_MANUALLY_PHOTO_LABEL_ARRAY);
                    else
                        ptrLabels = getResources()
                                .getStringArray(
                                        R.array.EDITOR_MANUALLY_ALL_PHOTO_LABEL_ARRAY);
                } else {
                    getFilePath = CommonUtility
                            .getStorageCardDirectory(EditorActivity.this)
                            + File.separator
                            + ptrCardModel.mWCCardInfo.mCardID
                            + "Front.jpg";

                    ptrImageFile = new File(getFilePath);
                    if (ptrImageFile != null && ptrImageFile.exists()) {
                        if (ptrCardModel.mWCCardInfo.mPhotoImage == null)
                            ptrLabels = getResources().getStringArray(
                                    R.array.EDITOR_PHOTO_LABEL_ARRAY);
                        else
                            ptrLabels = getResources().getStringArray(
                                    R.array.EDITOR_ALL_PHOTO_LABEL_ARRAY);
                    } else {
                        if (ptrCardModel.mWCCardInfo.mPhotoImage == null)
                            ptrLabels = getResources()
                                    .getStringArray(
                                            R.array.EDITOR_MANUALLY_PHOTO_LABEL_ARRAY);
                        else
                            ptrLabels = getResources()
                                    .getStringArray(
                                            R.array.EDITOR_MANUALLY_ALL_PHOTO_LABEL_ARRAY);
                    }
                }

                ptrDialog = new AlertDialog.Builder(this).setItems(
                        ptrLabels, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface aDialog,
                                                int aWhich) {
                                // Checks the front image file again on click, so the position
                                // mapping matches the menu built above.
                                boolean hasImage = false;

                                WCXF_CardModel ptrCardModel = CommonUtility
                                        .getCardModel(EditorActivity.this);
                                String getFilePath = CommonUtility
                                        .getStorageCardDirectory(EditorActivity.this)
                                        + File.separator
                                        + ptrCardModel.mWCCardInfo.mCardID
                                        + "Front.jpg";

                                File ptrImageFile = new File(getFilePath);
                                if (ptrImageFile != null
                                        && ptrImageFile.exists()) {
                                    hasImage = true;
                                }

                                // Without a card image the "open card" item is not offered
                                if (mGlobal.mEditorMode == 0
                                        || !hasImage) {
                                    // Without a card image, positions are camera, album, remove;
                                    // with one they are camera, card, album, remove. The label
                                    // arrays must list their items in these orders.
                                    switch (aWhich) {
                                        case 0:
                                            doOpenCameraAction();
                                            break;
                                        case 1:
                                            doOpenAlbumAction();
                                            break;
                                        case 2:
                                            doRemovePhotoAction();
                                            break;
                                    }
                                } else {
                                    switch (aWhich) {
                                        case 0:
                                            doOpenCameraAction();
                                            break;
                                        case 1:
                                            doOpenCardAction();
                                            break;
                                        case 2:
                                            doOpenAlbumAction();
                                            break;
                                        case 3:
                                            doRemovePhotoAction();
                                            break;
                                    }
                                }

                            }
                        }).create();
                return ptrDialog;
            // The pending selection is the union of earlier picks and the card's groups. It
            // survives rebuilds until cancel or done clears it.
            case DIALOG_EDIT_MOVE_GROUP:

                ptrGroupInfo = WCXF_Utility.queryGroupRecordList(this, false,
                        false, false, false);

                ptrCardModel = CommonUtility.getCardModel(this);

                if (ptrCardModel != null) {
                    int nSelectSize = ptrCardModel.mWCCardInfo.mGroupID.size();
                    for (int j = 0; j < nSelectSize; j++) {
                        if (!mMoveGroupList.contains(ptrCardModel.mWCCardInfo.mGroupID
                                .get(j)))
                            mMoveGroupList
                                    .add(ptrCardModel.mWCCardInfo.mGroupID
                                            .get(j));
                    }
                }

                int nSize = ptrGroupInfo.size();
                ptrGroupNames = new String[nSize];
                ptrGroupCheckStatus = new boolean[nSize];

                // Check states are index-aligned with ptrGroupInfo and come from the pending
                // selection.
                for (int i = 0; i < nSize; i++) {
                    ptrGroupNames[i] = ptrGroupInfo.get(i).mGroupName;

                    if (mMoveGroupList.contains(String.valueOf(ptrGroupInfo
                            .get(i).mGroupID))) {
                        ptrGroupCheckStatus[i] = true;
                    } else {
                        ptrGroupCheckStatus[i] = false;
                    }
                }

                ptrDialog = new AlertDialog.Builder(this).setTitle(
                        R.string.dialog_title_edit_group).setNegativeButton(
                        getResources().getString(R.string.common_cancel_label),
                        mNoMoveDialogListener).setNeutralButton(
                        getResources().getString(R.string.common_new_label),
                        mNewDialogListener).setPositiveButton(
                        getResources().getString(R.string.common_done_label),
                        mYesMoveDialogListener).setMultiChoiceItems(
                        ptrGroupNames, ptrGroupCheckStatus,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface aDialog,
                                                int aWhich, boolean aIsChecked) {

                                // Keeps the pending list and the check array in step with each
                                // tap; the done button reads the array.
                                if (aIsChecked) {
                                    mMoveGroupList.add(String
                                            .valueOf(ptrGroupInfo.get(aWhich).mGroupID));
                                } else {
                                    mMoveGroupList.remove(String
                                            .valueOf(ptrGroupInfo.get(aWhich).mGroupID));
                                }
                                ptrGroupCheckStatus[aWhich] = aIsChecked;

                            }
                        }).create();
                return ptrDialog;
            // Writes "0" or "1" into every sex row and shows the matching text in the focused box,
            // with position 0 shown as male and 1 as female.
            case DIALOG_EDIT_SEX:

                ptrDialog = new AlertDialog.Builder(this)
                        .setItems(
                                getResources().getStringArray(
                                        R.array.EDITOR_SEX_LABEL_ARRAY),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        int nSize = mSexEntries.size();

                                        for (int i = 0; i < nSize; i++) {
                                            EditEntry ptrEditEntry = mSexEntries
                                                    .get(i);

                                            switch (which) {
                                                case 0:
                                                    ptrEditEntry.mData1 = "0";
                                                    break;
                                                case 1:
                                                    ptrEditEntry.mData1 = "1";
                                                    break;
                                            }
                                        }

                                        switch (which) {
                                            case 0:
                                                mFocusEditText
                                                        .setText(R.string.editor_sex_field_male);
                                                break;
                                            case 1:
                                                mFocusEditText
                                                        .setText(R.string.editor_sex_field_female);
                                                break;
                                        }
                                        dialog.dismiss();
                                    }
                                }).create();

                return ptrDialog;
            case DIALOG_ADD_GROUP:
                return CreateAddGroupDLG();
            case DIALOG_SHOW_CONFIRMATION_SAVING_CARD_INFO:

                // Cancelable; No discards through mNoDialogListener and Yes saves through
                // mSaveDialogListener.
                if (mGlobal.mEditorMode == 4) {
                    ptrDialog = new AlertDialog.Builder(this)
                            .setTitle(
                                    getResources().getString(
                                            R.string.app_name))
                            .setIcon(R.drawable.bcr_logo)
                            .setCancelable(true)
                            .setMessage(
                                    getResources()
                                            .getString(
                                                    R.string.editor_confirmation_string))
                            .setNegativeButton(
                                    getResources().getString(
                                            R.string.common_no_label),
                                    mNoDialogListener)
                            .setPositiveButton(
                                    getResources().getString(
                                            R.string.common_yes_label),
                                    mSaveDialogListener).create();
                } else {
                    ptrDialog = new AlertDialog.Builder(this)
                            .setTitle(
                                    getResources().getString(
                                            R.string.app_name))
                            .setIcon(R.drawable.bcr_logo)
                            .setCancelable(true)
                            .setMessage(
                                    getResources()
                                            .getString(
                                                    R.string.editor_confirmation_string))
                            .setNegativeButton(
                                    getResources().getString(
                                            R.string.common_no_label),
                                    mNoDialogListener)
                            .setPositiveButton(
                                    getResources().getString(
                                            R.string.common_yes_label),
                                    mSaveDialogListener).create();
                }

                return ptrDialog;
            case DIALOG_FIRST_LITE_WARNING:
                return CreateLiteWarningDLG();
            case DIALOG_EDITOR_CUSTOM_PHONETIC:
                return CreateCustomPhoneticDLG();
            case DIALOG_EDITOR_JAPAN_PHONETIC:
                return CreateJapanPhoneticDLG();
            case DIALOG_EDITOR_MORE_ACCOUNT:
                return CreateAccountDLG();
            case DIALOG_SHOW_PROGRESS_BAR_DLG:
                ProgressDialog ptrProgressDialog = new ProgressDialog(this);
                ptrProgressDialog
                        .setMessage(getResources().getString(
                                R.string.image_preview_save_data_wait));
                // Not cancelable, so the user waits until mHandler removes it.
                ptrProgressDialog.setIndeterminate(true);
                ptrProgressDialog.setCancelable(false);
                ptrDialog = ptrProgressDialog;
                return ptrDialog;
            // Lists the recognition languages. The title shows the country picked, read from the
            // short list's table when mWhichCountryArea is -1 and from the full list's table
            // otherwise.
            case DIALOG_EDITOR_COUNTRY_LANGUAGE_SELECTION:
                String[] getLangLabels = null;
                EditEntry getEntry = null;
                String[] getCountryNameTable = null;
                String getCountryName = "";

                // The label list and mSupportRecogLangTable are index-aligned, so which selects
                // the language code used below.
                getLangLabels = new String[mGlobal.mSupportRecogLangName.size()];
                for (int i = 0; i < mGlobal.mSupportRecogLangName.size(); i++)
                    getLangLabels[i] = mGlobal.mSupportRecogLangName.get(i);

                getEntry = findFocusEntry(mAddressEntries, mFocusEditText);
                if (getEntry != null) {
                    int getLanguage = AddressUtility
                            .getLocalDefaultLanguage(this);

                    if (mWhichCountryArea == -1) {
                        getCountryNameTable = AddressUtility
                                .getFrequentlyCountryNameTable(this,
                                        getEntry.mData6, getLanguage);
                        getCountryName = getCountryNameTable[mWhichCountry];
                    } else {
                        getCountryNameTable = AddressUtility
                                .getSecondDisplayCountryNameTable(this,
                                        getLanguage);
                        getCountryName = getCountryNameTable[mWhichCountry];
                    }
                }

                String getTitle = String.format(
                        getResources()
                                .getString(
                                        R.string.editor_select_country_language_title),
                        getCountryName);

                ptrDialog = new AlertDialog.Builder(this).setTitle(getTitle)
                        .setItems(getLangLabels,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        String[] getCountryNameTable = null;
                                        String[] getCountryCodeTable = null;
                                        String getCountryCode = null;
                                        EditEntry getEntry = null;
                                        getEntry = findFocusEntry(
                                                mAddressEntries, mFocusEditText);
                                        if (getEntry != null) {
                                            // Tables are rebuilt in the chosen language from the
                                            // same list the country came from, so mWhichCountry
                                            // still indexes them.
                                            if (mWhichCountryArea == -1) {
                                                getCountryNameTable = AddressUtility
                                                        .getFrequentlyCountryNameTable(
                                                                EditorActivity.this,
                                                                getEntry.mData6,
                                                                mGlobal.mSupportRecogLangTable
                                                                        .get(which));
                                                getCountryCodeTable = AddressUtility
                                                        .getFrequentlyDisplayCountryCodeTable(
                                                                EditorActivity.this,
                                                                getEntry.mData6,
                                                                mGlobal.mSupportRecogLangTable
                                                                        .get(which));
                                            } else {
                                                getCountryNameTable = AddressUtility
                                                        .getSecondDisplayCountryNameTable(
                                                                EditorActivity.this,
                                                                mGlobal.mSupportRecogLangTable
                                                                        .get(which));
                                                getCountryCodeTable = AddressUtility
                                                        .getSecondDisplayCountryCodeTable(EditorActivity.this);
                                            }

                                            getCountryCode = getCountryCodeTable[mWhichCountry];
                                            // The picked code is stored as the user's country
                                            // code.
                                            AddressUtility
                                                    .updateUserDefineCountryCode(
                                                            EditorActivity.this,
                                                            getCountryCode);

                                            // The country name goes to part 5 and the code to part
                                            // 6 of the address row.
                                            getEntry.mData5 = getCountryNameTable[mWhichCountry];
                                            getEntry.mData6 = getCountryCodeTable[mWhichCountry];

                                            int getSystemLang = 0;
                                            int getLength = -1;
                                            char[] mStreet = null;
                                            char[] mCity = null;
                                            char[] mZip = null;
                                            char[] mState = null;
                                            char[] mCountry = null;
                                            char[] mCountryCode = null;

                                            // Address parts become char arrays for the native
                                            // formatter; null parts stay null.
                                            if (getEntry.mData1 != null)
                                                mStreet = getEntry.mData1.trim().toCharArray();
                                            if (getEntry.mData2 != null)
                                                mCity = getEntry.mData2.trim().toCharArray();
                                            if (getEntry.mData3 != null)
                                                mState = getEntry.mData3.trim().toCharArray();
                                            if (getEntry.mData4 != null)
                                                mZip = getEntry.mData4.trim().toCharArray();
                                            if (getEntry.mData5 != null)
                                                mCountry = getEntry.mData5.trim().toCharArray();
                                            if (getEntry.mData6 != null)
                                                mCountryCode = getEntry.mData6.trim().toCharArray();

                                            getSystemLang = WCXF_Utility
                                                    .getSystemLanguage();
                                            // Without a country name, a zeroed 128-character
                                            // buffer receives the name from the native call.
                                            if (mCountry == null) {
                                                // The native call fills in the country name
                                                char[] getCountryName = new char[128];
                                                Arrays.fill(getCountryName, (char) 0);
                                                getLength = JNISDK_ADDR.AddressFormatID(
                                                        mStreet, mCity, mState,
                                                        mZip, getCountryName,
                                                        -1,
                                                        mCountryCode,
                                                        mGlobal.mSupportRecogLangTable
                                                                .get(which),
                                                        getSystemLang);
                                                getEntry.mData5 = String.valueOf(getCountryName).trim();
                                            } else {
                                                getLength = JNISDK_ADDR.AddressFormatID(mStreet, mCity, mState, mZip, mCountry, -1, mCountryCode, mGlobal.mSupportRecogLangTable.get(which), getSystemLang);
                                            }

                                            // The formatter's result is kept in part 8 of the row.
                                            getEntry.mData8 = String.valueOf(getLength);
                                            if (mFocusEditText != null && getCountryNameTable != null)
                                                mFocusEditText
                                                        .setText(getCountryNameTable[mWhichCountry]);
                                        }

                                        removeDialog(DIALOG_EDITOR_COUNTRY_LANGUAGE_SELECTION);
                                    }
                                }).create();
                return ptrDialog;
            default:
                ptrDialog = super.onCreateDialog(aDialogID);
                break;
        }

        return ptrDialog;
    }

    /**
     * Builds the new-group dialog, a single-line text box limited to 64 characters. Done with an
     * empty name reopens the dialog. A new name gets the next group ID, is added to the picker
     * list and checked, and is stored only if no group has that name. Cancel and back return to
     * the picker when groups exist.
     */
    public Dialog CreateAddGroupDLG() {
        // The picker is removed so that it is rebuilt with the new group when reopened.
        removeDialog(DIALOG_EDIT_MOVE_GROUP);
        EditText tEditView;
        Dialog tDialog;
        AlertDialog.Builder tBuilder = new AlertDialog.Builder(this);
        tEditView = new EditText(this);
        if (tEditView != null) {
            tEditView.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.WORDS));
            tEditView.setSingleLine();
            tEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
            tBuilder.setView(tEditView);
        }
        tBuilder.setTitle(R.string.dialog_title_new_group);
        tBuilder.setCancelable(true);
        tBuilder.setNegativeButton(getResources().getString(R.string.common_cancel_label),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface aDialogInterface, final int aWhich) {

                        removeDialog(DIALOG_ADD_GROUP);
                        if (ptrGroupInfo.size() > 0) {
                            showDialog(DIALOG_EDIT_MOVE_GROUP);
                        }
                    }
                });
        tBuilder.setPositiveButton(getResources().getString(R.string.common_done_label),
                new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface aDialogInterface, final int aWhich) {

                        GroupInfo tGroupInfo;
                        SQLiteDatabase tSQL;
                        removeDialog(DIALOG_ADD_GROUP);
                        if (tEditView.getText().toString().length() > 0) {
                            tSQL = WCXF_Utility.getSQLiteDatabase(EditorActivity.this, true);
                            tGroupInfo = new GroupInfo();
                            tGroupInfo.mGroupName = tEditView.getText().toString();
                            // The new ID comes from the database before insertion. The group is
                            // added to ptrGroupInfo and to the pending selection before the name
                            // check.
                            tGroupInfo.mGroupID = WCXF_Utility.getMaxGroupID(EditorActivity.this, tSQL);
                            ptrGroupInfo.add(tGroupInfo);
                            mMoveGroupList.add(String.valueOf(tGroupInfo.mGroupID));
                            // Stores the group, reloads the group records, queues a sync record
                            // with values 1 and 2, and reopens the picker with the new group
                            // checked.
                            if (!GroupManageActivity.checkSameName(EditorActivity.this, tSQL, tGroupInfo)) {
                                WCXF_Utility.insertGroupRecord(EditorActivity.this, tSQL, tGroupInfo);
                                // Reload the group records.
                                WCXF_Utility.queryGroupRecord(EditorActivity.this, tSQL, false);
                                SyncUtility.insertGroupSync(EditorActivity.this, tSQL, String
                                        .valueOf(tGroupInfo.mGroupID), 1, 2);
                                showDialog(DIALOG_EDIT_MOVE_GROUP);
                            } else {
                                // A duplicate name reopens the add dialog with a warning.
                                showDialog(DIALOG_ADD_GROUP);
                                Toast.makeText(EditorActivity.this, R.string.group_warning_same_name_string,
                                        Toast.LENGTH_SHORT).show();
                            }
                            WCXF_Utility.closeDatabase(EditorActivity.this);
                        } else {
                            showDialog(DIALOG_ADD_GROUP);
                        }

                    }
                });
        tBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(final DialogInterface aDialog, final int aKeyCode, final KeyEvent event) {

                boolean tResult = false;
                if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                    removeDialog(DIALOG_ADD_GROUP);
                    if (ptrGroupInfo.size() > 0) {
                        showDialog(DIALOG_EDIT_MOVE_GROUP);
                    }
                    tResult = true;
                }
                return tResult;
            }
        });

        tDialog = tBuilder.create();
        return tDialog;

    }

    /**
     * Builds the lite warning, which cannot be cancelled and whose OK button or back key closes
     * the editor. When Define.isPlayMarket is true it also offers a get button. That button opens
     * the Payment screen in lite builds, or a market details page for this package otherwise.
     */
    private Dialog CreateLiteWarningDLG() {
        Dialog tDialog;
        if (Define.isPlayMarket(this)) {
            tDialog = new AlertDialog.Builder(this).setIcon(R.drawable.bcr_logo).setTitle(R.string.app_name).setCancelable(false)
                    .setMessage(R.string.lite_warning).setPositiveButton(R.string.lvl_dialog_get_button,
                            new DialogInterface.OnClickListener() {

                                public void onClick(final DialogInterface dialog, final int which) {

                                    if (Define.isLiteVersion(EditorActivity.this)) {
                                        CommonUtility.startActivity(EditorActivity.this, Payment.class, true);
                                    } else {
                                        Intent tIntent = new Intent(Intent.ACTION_VIEW, Uri
                                                .parse("http://market.android.com/details?id=" + getPackageName()));
                                        startActivity(tIntent);
                                    }
                                }
                            }).setNegativeButton(R.string.common_ok_label, new DialogInterface.OnClickListener() {

                                public void onClick(final DialogInterface dialog, final int which) {

                                    removeDialog(48);
                                    finish();
                                }
                            }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                                public boolean onKey(final DialogInterface aDialog, final int aKeyCode,
                                                     final KeyEvent aKeyEvent) {

                                    boolean tResult = false;
                                    if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                                        removeDialog(48);
                                        finish();
                                        tResult = true;
                                    }
                                    return tResult;
                                }
                            }).create();
        } else {
            tDialog = new AlertDialog.Builder(this).setIcon(R.drawable.bcr_logo).setTitle(R.string.app_name).setCancelable(false)
                    .setMessage(R.string.lite_warning).setNegativeButton(R.string.common_ok_label,
                            new DialogInterface.OnClickListener() {

                                public void onClick(final DialogInterface dialog, final int which) {

                                    removeDialog(48);
                                    finish();
                                }
                            }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                                public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {

                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        removeDialog(48);
                                        finish();
                                    }
                                    return false;
                                }

                            }).create();
        }
        return tDialog;
    }

    /**
     * Free-text editor for a reading, prefilled with mSelectedEntry's text; Yes writes the text
     * back to it. The dialog is removed on every exit, so each opening is built with the current
     * text.
     */
    private Dialog CreateCustomPhoneticDLG() {
        EditText getEditView;
        Dialog tDialog;
        AlertDialog.Builder tBuilder = new AlertDialog.Builder(this);
        getEditView = new EditText(this);
        if (getEditView != null) {
            getEditView.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.WORDS));
            getEditView.setSingleLine();
            if (mSelectedEntry != null) {
                getEditView.setText(mSelectedEntry.getText().toString());
            }

            getEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
            tBuilder.setView(getEditView);
        }
        tBuilder.setCancelable(true);
        tBuilder.setNegativeButton(getResources().getString(R.string.common_no_label),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface aDialogInterface, final int aWhich) {

                        removeDialog(DIALOG_EDITOR_CUSTOM_PHONETIC);
                    }
                });
        tBuilder.setPositiveButton(getResources().getString(R.string.common_yes_label),
                new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface aDialogInterface, final int aWhich) {

                        if (getEditView.getText().toString() != null) {
                            if (mSelectedEntry != null) {
                                mSelectedEntry.setText(getEditView.getText().toString());
                            }
                            removeDialog(DIALOG_EDITOR_CUSTOM_PHONETIC);
                        }
                    }
                });
        tBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(final DialogInterface aDialog, final int aKeyCode, final KeyEvent event) {

                boolean tResult = false;
                if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                    removeDialog(DIALOG_EDITOR_CUSTOM_PHONETIC);
                    tResult = true;
                }
                return tResult;
            }
        });

        tDialog = tBuilder.create();
        return tDialog;
    }

    /**
     * Builds the reading list from getPhoneticList for mSelectedString, a string of candidates
     * each ending in '|'. Row 0 is the custom item, which opens the free-text editor; the other
     * rows copy their candidate into mSelectedEntry.
     */
    private Dialog CreateJapanPhoneticDLG() {
        LinearLayout getLayoutView = null;
        Dialog tDialog;
        LayoutInflater getLayoutInflater = getLayoutInflater();
        if (getLayoutInflater != null) {
            getLayoutView = (LinearLayout) getLayoutInflater.inflate(R.layout.phoneticlist, null);
            if (getLayoutView != null) {
                String getPhonetic = null;
                if (mSelectedString != null) {
                    getPhonetic = CommonUtility.getPhoneticList(this, mSelectedString);
                }
                if (getPhonetic != null) {
                    getPhonetic.trim();
                }
                // Counts the bars, one per candidate.
                int count = 0;
                if (getPhonetic != null) {
                    if (getPhonetic.length() > 0) {
                        for (int i = 0; i < getPhonetic.length(); i++) {
                            if (getPhonetic.charAt(i) == '|') {
                                count++;
                            }
                        }
                    }
                }
                ArrayList<String> getPhoneticName = new ArrayList<String>(count + 1);
                String getObject = getResources().getString(R.string.editor_phonetic_custom);
                getPhoneticName.add(getObject);
                getObject = "";
                if (getPhonetic != null) {
                    if (getPhonetic.length() > 0) {
                        int index = 0;
                        // Splits at each bar and stops after count candidates, so text after the
                        // last bar is not listed. Example: "ab|cd|" gives the rows custom, ab and
                        // cd, while "ab|cd" gives custom and ab.
                        for (int i = 0; i < getPhonetic.length() && index < count; i++) {
                            if (getPhonetic.charAt(i) == '|') {
                                getPhoneticName.add(getObject);
                                index++;
                                getObject = "";
                            } else {
                                getObject += getPhonetic.charAt(i);
                            }
                        }
                    }
                }
                ListView phoneticlistview = (ListView) getLayoutView.findViewById(R.id.phoneticlistview);
                // Platform versions above ICE_CREAM_SANDWICH_MR1 use the app's own item layout.
                if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    phoneticlistview.setAdapter(new ArrayAdapter<String>(this, R.layout.pp_list_item, getPhoneticName));
                } else {
                    phoneticlistview.setAdapter(new ArrayAdapter<String>(this,
                            android.R.layout.simple_list_item_1, getPhoneticName));
                }
                phoneticlistview.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(final View aView, final int aKeyCode, final KeyEvent aEvent) {

                        if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                            removeDialog(DIALOG_EDITOR_JAPAN_PHONETIC);
                        }
                        return false;
                    }
                });
                phoneticlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(final AdapterView<?> aAdapterView, final View aView,
                                            final int aPosition, final long aID) {

                        removeDialog(DIALOG_EDITOR_JAPAN_PHONETIC);
                        // Picking any row counts as a change, so leaving asks to save.
                        mIsChange = true;
                        if (aPosition == 0) {
                            showDialog(DIALOG_EDITOR_CUSTOM_PHONETIC);
                        } else {
                            if (mSelectedEntry != null) {
                                mSelectedEntry.setText(getPhoneticName.get(aPosition));
                            }
                        }
                    }
                });
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.bcr_logo);
        builder.setCancelable(true);
        if (getLayoutView != null) {
            builder.setView(getLayoutView);
        }
        builder.setTitle(getResources().getString(R.string.app_name));
        tDialog = builder.create();
        return tDialog;
    }

    /**
     * Finds the row for a focused box by comparing the box's view ID with each row's field ID; the
     * click handlers set that view ID beforehand. A null box gives null.
     */
    private EditEntry findFocusEntry(final ArrayList<EditEntry> aEntryList, final EditText aFocusEdit) {

        EditEntry ptrEditEntry = null;
        int nSize = 0;
        int i = 0;

        if (aFocusEdit != null) {
            nSize = aEntryList.size();
            // Without a match the last entry of the list is returned.
            for (i = 0; i < nSize; i++) {
                ptrEditEntry = aEntryList.get(i);
                if (ptrEditEntry != null) {
                    if (aFocusEdit.getId() == ptrEditEntry.mFieldID) {
                        break;
                    }
                }
            }
        }
        return ptrEditEntry;
    }

    /**
     * Builds the export-account dialog from getAccountExpandList, which fills the four lists and
     * returns the group to expand. A child click stores the target account in the preferences and
     * shows the account and category on two lines of the account button. Account row 0 stores an
     * empty name and type.
     */
    private Dialog CreateAccountDLG() {
        Dialog ptrResultDlg;
        mAccountNameList = new ArrayList<String>();
        mAccountTypeList = new ArrayList<String>();
        mGroupList = new ArrayList<List<String>>();
        mGroupIDList = new ArrayList<List<Long>>();
        mSelectAccoundIndex = -1;
        mExpandID = CommonUtility.getAccountExpandList(EditorActivity.this, mAccountNameList, mAccountTypeList,
                mGroupList, mGroupIDList);

        LinearLayout ptrLayoutView = null;
        LayoutInflater ptrLayoutInflater = getLayoutInflater();
        if (ptrLayoutInflater != null) {
            ptrLayoutView = (LinearLayout) ptrLayoutInflater.inflate(R.layout.expandlist, null);
            if (ptrLayoutView != null) {
                ptrLayoutView.setBackgroundColor(Color.WHITE);
                float getDensity = getResources().getDisplayMetrics().density;
                mExpandList = (ExpandableListView) ptrLayoutView.findViewById(R.id.accountexpand);
                mExpandList.setBackgroundColor(Color.WHITE);
                mAdapter = new InfoDetailsAdapter(this, mAccountNameList, mAccountTypeList, mGroupList, getDensity);
                if (mExpandList != null) {
                    if (mAdapter != null) {
                        mExpandList.setAdapter(mAdapter);
                        // Opens the group that getAccountExpandList returned.
                        mExpandList.expandGroup(mExpandID);
                        mExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                            public void onGroupExpand(final int groupPosition) {

                                if (mExpandID != groupPosition) {
                                    mExpandList.collapseGroup(mExpandID);
                                    mExpandID = groupPosition;
                                }
                            }

                        });
                        mExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                            public boolean onGroupClick(final ExpandableListView aView, final View aTextView,
                                                        final int aAccountIndex, final long aRowID) {

                                return false;
                            }
                        });
                        mExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            public boolean onChildClick(final ExpandableListView aView, final View aTextView,
                                                        final int aAccountIndex, final int aGroupIndex, final long aRowID) {

                                // The dialog is removed first, so the next opening reads the
                                // accounts again.
                                removeDialog(DIALOG_EDITOR_MORE_ACCOUNT);
                                mSelectAccoundIndex = aAccountIndex;
                                if (aAccountIndex == 0) {
                                    PreferenceInfo.getInstance().setTargetAccountName(
                                            EditorActivity.this, "");
                                    PreferenceInfo.getInstance().setTargetAccountType(
                                            EditorActivity.this, "");
                                    PreferenceInfo.getInstance().setTargetAccountCategory(
                                            EditorActivity.this, mGroupList
                                            .get(aAccountIndex).get(aGroupIndex));
                                    PreferenceInfo.getInstance()
                                            .setTargetAccountCategoryID(EditorActivity.this,
                                                    mGroupIDList.get(aAccountIndex).get(aGroupIndex));
                                } else {
                                    PreferenceInfo.getInstance().setTargetAccountName(
                                            EditorActivity.this, mAccountNameList.get(aAccountIndex));
                                    PreferenceInfo.getInstance().setTargetAccountType(
                                            EditorActivity.this, mAccountTypeList.get(aAccountIndex));
                                    PreferenceInfo.getInstance().setTargetAccountCategory(
                                            EditorActivity.this, mGroupList
                                            .get(aAccountIndex).get(aGroupIndex));
                                    PreferenceInfo.getInstance()
                                            .setTargetAccountCategoryID(EditorActivity.this,
                                                    mGroupIDList.get(aAccountIndex).get(aGroupIndex));
                                }

                                String showmsg = mAccountNameList.get(aAccountIndex);
                                showmsg = showmsg + "\n" + mGroupList.get(aAccountIndex).get(aGroupIndex);
                                mAccountSpinner.setText(showmsg);
                                return false;
                            }
                        });
                    }
                }
            }
        }
        AlertDialog.Builder getBuilder = new AlertDialog.Builder(this);
        if (getBuilder != null) {
            if (ptrLayoutView != null) {
                getBuilder.setView(ptrLayoutView);
            }
            getBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        removeDialog(DIALOG_EDITOR_MORE_ACCOUNT);
                    }
                    return false;
                }

            });

            getBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(final DialogInterface dialog) {

                    removeDialog(DIALOG_EDITOR_MORE_ACCOUNT);
                }

            });
            getBuilder.setTitle(getResources().getString(R.string.common_export_contact_category_title));
        }
        ptrResultDlg = getBuilder.create();
        return ptrResultDlg;
    }

    /**
     * Sets photo mode 2300 and starts the camera. The photo dialog is removed so its items are
     * recomputed next time.
     */
    private void doOpenCameraAction() {
        removeDialog(DIALOG_PHOTO);
        mGlobal.mPhotoMode = 2300;
        CommonUtility.startCameraActivity(this, Camera.class, false, false, false, false, 0, null);
    }

    /**
     * Hands the front card image to the selection screen through mGlobal.mJpegData and starts it
     * with request 2100.
     */
    private void doOpenCardAction() {
        removeDialog(DIALOG_PHOTO);
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
        if (ptrCardModel != null) {
            mGlobal.mJpegData = ptrCardModel.mWCCardRecogInfo.mCardImageFront;
        }
        mGlobal.mPhotoMode = 2100;
        Intent getIntent = new Intent(this, SelectImageActivity.class);
        if (getIntent != null) {
            getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(getIntent, 2100);
        }
    }

    /**
     * Picks an image from the gallery; onActivityResult handles request 2200.
     */
    private void doOpenAlbumAction() {
        removeDialog(DIALOG_PHOTO);
        mGlobal.mPhotoMode = 2200;
        Intent getIntent = new Intent(Intent.ACTION_PICK);
        if (getIntent != null) {
            getIntent.setType("image/*");
            startActivityForResult(getIntent, 2200);
        }
    }

    /**
     * Removes the card photo. It recycles the bitmap, clears the photo data and sets the
     * photo-change flag, so the save deletes the photo file. It then shows the default drawable
     * and marks the sync record as changed.
     */
    private void doRemovePhotoAction() {

        WCXF_CardModel ptrCardModel;
        SQLiteDatabase tSQL;
        SyncEntry tSyncEntry;
        removeDialog(DIALOG_PHOTO);
        if (mPhoto != null) {
            if (!mPhoto.isRecycled()) {
                mPhoto.recycle();
            }
        }

        ptrCardModel = CommonUtility.getCardModel(this);
        if (ptrCardModel != null) {
            ptrCardModel.mWCCardInfo.mPhotoImage = null;
            mGlobal.mIsPhotoChange = true;
        }

        mPhoto = drawableToBitmap(getResources().getDrawable(R.drawable.editor_photo));
        mPhotoImageView.setImageBitmap(mPhoto);

        tSQL = WCXF_Utility.getSQLiteDatabase(this, true);
        tSyncEntry = SyncUtility.querySyncContact(EditorActivity.this, tSQL, ptrCardModel.mWCCardInfo.mCardID);
        if (tSyncEntry != null) {
            tSyncEntry.mModifiedTime = DateUtility.getSyncNowDate();
            tSyncEntry.mStatus = 1;
            // An action of 0 becomes 2 without a remote ID or 1 with one, and the photo tag is
            // cleared, matching the save path.
            if ((tSyncEntry.mAction == 0)) {
                if ((tSyncEntry.mGoogleID == null) || (tSyncEntry.mGoogleID.length() == 0)) {
                    tSyncEntry.mAction = 2;
                } else {
                    tSyncEntry.mAction = 1;
                }
            }
            tSyncEntry.mPhotoETag = "";
            SyncUtility.updateSyncContactByLocal(EditorActivity.this, tSQL, tSyncEntry);
        }
    }

    /**
     * Draws a drawable at its intrinsic size into a new bitmap, ARGB_8888 unless the drawable is
     * opaque, in which case RGB_565.
     */
    Bitmap drawableToBitmap(Drawable aDrawable) {
        Bitmap bitmap = null;
        Bitmap.Config config;
		if (aDrawable.getOpacity() != PixelFormat.OPAQUE) {
			config = Bitmap.Config.ARGB_8888;
		} else {
			config = Bitmap.Config.RGB_565;
		}

		bitmap = Bitmap.createBitmap(aDrawable.getIntrinsicWidth(), aDrawable.getIntrinsicHeight(), config);
		Canvas canvas = new Canvas(bitmap);
		if (canvas != null) {
			aDrawable.setBounds(0, 0, aDrawable.getIntrinsicWidth(), aDrawable.getIntrinsicHeight());
			aDrawable.draw(canvas);
		}

        return bitmap;
    }


	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aIntentData) {
		super.onActivityResult(aRequestCode, aResultCode, aIntentData);

		// Only successful results are handled.
		if (aResultCode == Activity.RESULT_OK) {
			switch (aRequestCode) {
			// Back from image selection after a gallery pick: clears the handed-over JPEG and
			// redraws the photo from the card model.
			case 2400:
				try {
					mGlobal.mJpegData = null;
					WCXF_CardModel lWCXF_CardModel = CommonUtility.getCardModel(this);
					if (lWCXF_CardModel != null && lWCXF_CardModel.mWCCardInfo.mPhotoImage != null) {
						if (mPhoto != null && !mPhoto.isRecycled()) {
							mPhoto.recycle();
						}

						int lWidth = (int) getResources().getDimension(R.dimen.cardholder_default_image_width);
						int lHeight = (int) getResources().getDimension(R.dimen.cardholder_default_image_height);

						mPhoto = BitmapUtility.loadBitmapFromData(lWCXF_CardModel.mWCCardInfo.mPhotoImage, lWidth, lHeight);
						if (mPhoto != null) {
							mPhotoImageView.setImageBitmap(mPhoto);
						}
					}
				} catch (Exception e) {
					// a photo that fails to load is ignored
				}
				break;

			// Gallery pick. A path starting with the prefix checked below shows a warning.
			// Otherwise the file path must end in JPG or JPEG, compared in upper case, and must
			// load through loadJpgFile before the selection screen opens with request 2400.
			case 2200:
				if (aIntentData != null) {
					Uri lUri = aIntentData.getData();

					if (lUri != null && lUri.getLastPathSegment() != null) {
						String lMy_path_str = lUri.getPath();
						if (lMy_path_str != null && lMy_path_str.startsWith("/picasa/item/")) {
							Toast.makeText(this, getResources().getString(R.string.image_preview_load_picasa_failed), Toast.LENGTH_LONG).show();
							break;
						}

						String lYour_real_path = BitmapUtility.getFilePathFromUri(getContentResolver(), lUri);
						boolean lIsRealPathFound = false;
						if (lYour_real_path != null) {
							lYour_real_path = lYour_real_path.toUpperCase();
							if (lYour_real_path.endsWith("JPG") || lYour_real_path.endsWith("JPEG")) {
								if (BitmapUtility.loadJpgFile(this, aIntentData, 1003)) {
									Intent i = new Intent(this, SelectImageActivity.class);
									if (i != null) {
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivityForResult(i, 2400);
										lIsRealPathFound = true;
									}
								}
							}
						}

						// Any failure to find or load a JPEG shows the load-failed message.
						if (!lIsRealPathFound) {
							Toast.makeText(this, getResources().getString(R.string.image_preview_load_jpg_failed), Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}
		}
	}


	/**
	 * The back key acts like the exit button: it hides the keyboard, flushes typed text and either
	 * asks to save or closes. The search key is consumed, and other keys go to the framework.
	 */
	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		boolean lRet = true;

		switch (aKeyCode) {
		case KeyEvent.KEYCODE_BACK:
			InputMethodManager lImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (lImm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				lImm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

			saveLayoutData();
			if (mGlobal.mIsPhotoChange || mIsOtherChange || mIsChange || mGlobal.mEditorMode == 1 || mGlobal.mEditorMode == 3 || mGlobal.mEditorMode == 6) {
				showDialog(DIALOG_SHOW_CONFIRMATION_SAVING_CARD_INFO);
			} else {
				removeAllEntries();
				finish();
			}
			break;

		case KeyEvent.KEYCODE_SEARCH:
			// the search key is consumed
			lRet = true;

			break;

		default:
			lRet = super.onKeyDown(aKeyCode, aEvent);
			break;
		}

		return lRet;
	}


	/**
	 * Label arrays for a row's label list. Types 3 and 7 share one array, and null means the type
	 * has no list.
	 */
	private String[] getLabelsForKind(int aKind) {
		switch (aKind) {
		case 7:
		case 3:
			return getResources().getStringArray(R.array.EDITOR_GENERAL_LABEL_ARRAY);
		case 6:
			return getResources().getStringArray(R.array.EDITOR_PHONE_LABEL_ARRAY);
		case 8:
			return getResources().getStringArray(R.array.EDITOR_WEBSITE_LABEL_ARRAY);
		case 9:
			return getResources().getStringArray(R.array.EDITOR_IM_LABEL_ARRAY);
		case 10:
			return getResources().getStringArray(R.array.EDITOR_DATE_LABEL_ARRAY);
		}

		return null;
	}

	/**
	 * Resets global flags so the next screen starts clean: contact insertion, export-from-contact
	 * and the focus ID. Mode 1 also deletes the card's binary file, and mode 4 frees the native
	 * binary bitmap.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mGlobal.mIsInsertContact = false;
		if (mGlobal.mEditorMode == 1) {
			try {
				WCXF_CardModel lWCXF_CardModel = CommonUtility.getCardModel(this);
				if (lWCXF_CardModel != null) {
					CommonUtility.deleteBinaryFile(getBaseContext(), lWCXF_CardModel.mWCCardInfo.mCardID);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (mGlobal.mEditorMode == 4) {
			JNISDK.FreeBinaryBitmap();
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		mGlobal.mExportToSystemFromContact = false;
		mGlobal.mFocusFieldID = -1;
	}

	/**
	 * Copies the main name field into the fixed views. Parts 1 to 9 are prefix, given, middle,
	 * family, suffix, phonetic given, phonetic middle, phonetic family and nickname, and views
	 * that are null are skipped.
	 */
	public void setMainNameField(WCCardField aWCCardField) {
		if (mNamePrefixView != null) {
			mNamePrefixView.setText(aWCCardField.mData1);
		}
		if (mNameGivenView != null) {
			mNameGivenView.setText(aWCCardField.mData2);
		}
		if (mNameMiddleView != null) {
			LinearLayout lMiddleLayout = (LinearLayout) findViewById(R.id.editor_middle_layout);
			if (lMiddleLayout != null) {
				int lLanguage = Define.getUILanguage(this);
				// For language codes 1, 2 and 3, the middle row is shown only when the field has a
				// middle name.
				if (lLanguage == 2 || lLanguage == 3 || lLanguage == 1) {
					if (aWCCardField.mData3 != null && aWCCardField.mData3.length() > 0) {
						lMiddleLayout.setVisibility(View.VISIBLE);
					}
				} else {
					lMiddleLayout.setVisibility(View.VISIBLE);
				}
			}
			mNameMiddleView.setText(aWCCardField.mData3);
		}
		if (mNameFamilyView != null) {
			mNameFamilyView.setText(aWCCardField.mData4);
		}
		if (mNameSuffixView != null) {
			mNameSuffixView.setText(aWCCardField.mData5);
		}
		if (mNamePhoneticGivenView != null) {
			mNamePhoneticGivenView.setText(aWCCardField.mData6);
		}
		if (mNamePhoneticMiddleView != null) {
			LinearLayout lPhoneticMiddleLayout = (LinearLayout) findViewById(R.id.editor_phonetic_middle_layout);
			if (lPhoneticMiddleLayout != null) {
				int lLanguage = Define.getUILanguage(this);
				// The phonetic middle row follows the same rule and is also keyed on the middle
				// name, part 3.
				if (lLanguage == 2 || lLanguage == 3 || lLanguage == 1) {
					if (aWCCardField.mData3 != null && aWCCardField.mData3.length() > 0) {
						lPhoneticMiddleLayout.setVisibility(View.VISIBLE);
					}
				} else {
					lPhoneticMiddleLayout.setVisibility(View.VISIBLE);
				}
			}
			mNamePhoneticMiddleView.setText(aWCCardField.mData7);
		}
		if (mNamePhoneticFamilyView != null) {
			mNamePhoneticFamilyView.setText(aWCCardField.mData8);
		}
		if (mNameNickView != null) {
			mNameNickView.setText(aWCCardField.mData9);
		}
	}

	/**
	 * Resets the counters and fills the section lists from the card model, one row per field by
	 * type. Types 2, 4 and 5 are skipped in the first pass and grouped into organization rows in
	 * the second. The main name goes to the fixed views and is counted, but gets no row.
	 */
	private void loadLayoutData() {
		mNameNumber = 0;
		mPhoneNumber = 0;
		mEmailNumber = 0;
		mIMNumber = 0;
		mAddressNumber = 0;
		mWebNumber = 0;
		mOrganizationNumber = 0;
		mDateNumber = 0;
		mBirthdayNumber = 0;
		mNoteNumber = 0;
		mSexNumber = 0;
		mUnifiedBusinessNumber = 0;

		// The star starts off and turns on when the card has group "2".
		ImageButton lImageButton = (ImageButton) findViewById(R.id.editor_star);
		if (lImageButton != null) {
			lImageButton.setOnClickListener(mImageBtnClickListener);
			lImageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_rating_off_button));
		}
		WCXF_CardModel lCardModel = CommonUtility.getCardModel(this);
		if (lCardModel != null) {
			for (String lData : lCardModel.mWCCardInfo.mGroupID) {
				if (lData.equals(String.valueOf(2))) {
					mIsFavorite = true;
					break;
				}
			}
			if (mIsFavorite) {
				if (lImageButton != null) {
					lImageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_rating_on_button));
				}
			}

			EditEntry lEntry = null;
			for (WCCardField lWCCardField : lCardModel.mWCCardField) {
				if (lWCCardField != null) {
					switch (lWCCardField.mFieldType) {
					case 6:
						lEntry = EditEntry.newFieldEntry(this, lWCCardField, 4);
						mPhoneEntries.add(lEntry);
						mPhoneNumber++;
						break;
					case 7:
						lEntry = EditEntry.newFieldEntry(this, lWCCardField, 1);
						mEmailEntries.add(lEntry);
						mEmailNumber++;
						break;
					case 9:
						lEntry = EditEntry.newFieldEntry(this, lWCCardField, 1);
						mImEntries.add(lEntry);
						mIMNumber++;
						break;
					case 3:
						lEntry = EditEntry.newAddressEntry(this, lWCCardField, false);
						mAddressEntries.add(lEntry);
						mAddressNumber++;
						break;
					case 8:
						lEntry = EditEntry.newFieldEntry(this, lWCCardField, 1);
						mWebEntries.add(lEntry);
						mWebNumber++;
						break;
					case 1:
						if (lWCCardField.mIsMain) {
							setMainNameField(lWCCardField);
							mNameNumber++;
						} else {
							lEntry = EditEntry.newNameEntry(this, lWCCardField, mNameNumber);
							mNameEntries.add(lEntry);
							mNameNumber++;
						}
						break;
					// Subtype 1001 rows go to the birthday list, and all other dates to the date
					// list.
					case 10:
						// subtype 1001 marks a birthday
						if (lWCCardField.mFieldSubtype == 1001) {
							lEntry = EditEntry.newFieldEntry(this, lWCCardField, 1);
							mBirthdayEntries.add(lEntry);
							mBirthdayNumber++;
						} else {
							lEntry = EditEntry.newFieldEntry(this, lWCCardField, 1);
							mDateEntries.add(lEntry);
							mDateNumber++;
						}
						break;
					case 12:
						lEntry = EditEntry.newSexEntry(this, lWCCardField);
						mSexEntries.add(lEntry);
						mSexNumber++;
						break;
					case 11:
						lEntry = EditEntry.newFieldEntry(this, lWCCardField, 1);
						mNoteEntries.add(lEntry);
						mNoteNumber++;
						break;
					case 14:
						lEntry = EditEntry.newFieldEntry(this, lWCCardField, 1);
						mUnifiedBusinessNumberEntries.add(lEntry);
						mUnifiedBusinessNumber++;
						break;
					default:
						break;
					}
				}
			}

			// Collects the distinct organization IDs of company, department and title fields in
			// first-seen order; a null ID counts as a value of its own.
			ArrayList<String> lOrganizationGroup = new ArrayList<String>();
			// collect the distinct organization ids of company, department and job title fields
			for (WCCardField lWCCardField : lCardModel.mWCCardField) {
				if (lWCCardField.mFieldType == 2) {

					boolean lIsFound = false;
					for (String lData : lOrganizationGroup) {
						if (lData == null ? lWCCardField.mData11 == null : lData.equals(lWCCardField.mData11)) {
							lIsFound = true;
							break;
						}
					}

					if (!lIsFound) {
						lOrganizationGroup.add(lWCCardField.mData11);
					}

				} else if (lWCCardField.mFieldType == 4) {

					boolean lIsFound = false;
					for (String lData : lOrganizationGroup) {
						if (lData == null ? lWCCardField.mData11 == null : lData.equals(lWCCardField.mData11)) {
							lIsFound = true;
							break;
						}
					}

					if (!lIsFound) {
						lOrganizationGroup.add(lWCCardField.mData11);
					}

				} else if (lWCCardField.mFieldType == 5) {

					boolean lIsFound = false;
					for (String lData : lOrganizationGroup) {
						if (lData == null ? lWCCardField.mData11 == null : lData.equals(lWCCardField.mData11)) {
							lIsFound = true;
							break;
						}
					}

					if (!lIsFound) {
						lOrganizationGroup.add(lWCCardField.mData11);
					}

				}
			}
			// build one organization entry per id
			for (String lData1 : lOrganizationGroup) {
				// For each ID, the last company, department and title carrying it are joined into
				// one row; a missing part stays null.
				WCCardField lCompany = null;
				WCCardField lJobTitle = null;
				WCCardField lDepartment = null;
				for (WCCardField lWCCardField : lCardModel.mWCCardField) {

					if (lWCCardField.mData11 != null) {
						if (lWCCardField.mData11.equals(lData1)) {
							if (lWCCardField.mFieldType == 2) {
								lCompany = lWCCardField;
							} else if (lWCCardField.mFieldType == 4) {
								lDepartment = lWCCardField;
							} else if (lWCCardField.mFieldType == 5) {
								lJobTitle = lWCCardField;
							}
						}
					}

				}

				lEntry = EditEntry.newOrganizationEntry(this, lCompany, lDepartment, lJobTitle);

				mOrganizationEntries.add(lEntry);
				mOrganizationNumber++;
			}
		}
	}

	/**
	 * Toggles the export flag on the row with the entry's field ID in every section. It then
	 * copies the flag into the matching card fields of the model at index aCardID: all three
	 * fields for an organization row, otherwise the field with the same ID.
	 */
	private void checkboxEntryForView(EditEntry aEditEntry, int aCardID) {
		EditEntry lFoundEntry = null;
		for (ArrayList<EditEntry> aEntries : mSections) {
			for (EditEntry lEntry : aEntries) {
				if (lEntry.mFieldID == aEditEntry.mFieldID) {
					lFoundEntry = lEntry;
					lFoundEntry.mIsExport = !lFoundEntry.mIsExport;
					break;
				}
			}
		}

		if (lFoundEntry != null) {
			WCXF_CardModel lCardModel = mGlobal.mCardModel.get(aCardID);
			if (lCardModel != null) {
				for (WCCardField lCardField : lCardModel.mWCCardField) {
					// field type 100 is an organization entry
					if (lFoundEntry.mFieldType == 100) {
						// Organization card fields are matched by the row's field references, not
						// by ID.
						if (lCardField.equals(lFoundEntry.mCompanyField)) {
							lCardField.mIsExport = lFoundEntry.mIsExport;
							lFoundEntry.mCompanyField.mIsExport = lFoundEntry.mIsExport;
						} else if (lCardField.equals(lFoundEntry.mDepartmentField)) {
							lCardField.mIsExport = lFoundEntry.mIsExport;
							lFoundEntry.mDepartmentField.mIsExport = lFoundEntry.mIsExport;
						} else if (lCardField.equals(lFoundEntry.mJobTitleField)) {
							lCardField.mIsExport = lFoundEntry.mIsExport;
							lFoundEntry.mJobTitleField.mIsExport = lFoundEntry.mIsExport;
						}
					} else {
						if (lCardField != null && lCardField.mFieldID == aEditEntry.mFieldID) {
							lCardField.mIsExport = lFoundEntry.mIsExport;
							break;
						}
					}
				}
			}
		}
	}

	// Delete Fields that are associated with this view.
	// 刪除與此View相關的欄位資訊.
	private void deleteEntryForView(EditEntry aEditEntry, int aCardModelIndex)
	{
		// 刪除名片模型內的資料
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
		if (ptrCardModel != null)
		{
			// Removes the entry's card field from the model, then lowers that section's counter
			// and removes the row. A company, department or title field is not removed on its own;
			// every field sharing its organization ID is removed instead, taking the whole
			// organization.
			boolean isOrgnization = false;
			String getOrgnizationID = "";
			WCCardField ptrWCCardField = null;
			// Modify ptrCardModel Field
			int nFieldSize = ptrCardModel.mWCCardField.size();
			for (int i=0; i<nFieldSize; i++)
			{
				ptrWCCardField = ptrCardModel.mWCCardField.get(i);
				if (ptrWCCardField != null && ptrWCCardField.mFieldID == aEditEntry.mFieldID)
				{
					if (ptrWCCardField.mFieldType == 2 || ptrWCCardField.mFieldType == 4 || ptrWCCardField.mFieldType == 5)
					{
						isOrgnization = true;
						getOrgnizationID = ptrWCCardField.mData11;
					}
					else
					{
						ptrCardModel.mWCCardField.remove(i);
					}
					break;
				}
			}
			
			// 若是刪除值為公司欄位的話, 則同一欄位标记编号的部門職稱也要一併刪除.
			if (isOrgnization)
			{
				LinkedList<WCCardField> getRemoveFields = new LinkedList<WCCardField>();
				// The size read before the first loop is still valid here, since that loop removes
				// nothing in the organization case.
				for (int i=0; i<nFieldSize; i++)
				{
				  ptrWCCardField = ptrCardModel.mWCCardField.get(i);
				  if (ptrWCCardField.mData11 != null && ptrWCCardField.mData11.equals(getOrgnizationID))
				  {
				  getRemoveFields.add(ptrWCCardField);
				  }
				}	
				
				// 若有子欄位先刪除子欄位
				for (WCCardField ptrField : getRemoveFields)
				{
					// Removal is by object after collecting, so no index shifts during the scan.
					ptrCardModel.mWCCardField.remove(ptrField);
				} 
			}	
		}
		
		// 每個區塊編號減一 
		if (aEditEntry.mFieldType == 1)
		{
			mNameNumber--;
			if (mNameNumber < 0)
				mNameNumber = 0;
		}
		else if (aEditEntry.mFieldType == 3)
		{
			mAddressNumber--;
			if (mAddressNumber < 0)
				mAddressNumber = 0;
		}
		else if (aEditEntry.mFieldType == 2)
		{
			mOrganizationNumber--;
			if (mOrganizationNumber < 0)
				mOrganizationNumber = 0;
		}
		else if (aEditEntry.mFieldType == 10)
		{
			if(aEditEntry.mFieldSubtype == 1001)
			{
				mBirthdayNumber--;
				if (mBirthdayNumber < 0){
					mBirthdayNumber = 0;
				}
			}
			else
			{
				mDateNumber--;
				if (mDateNumber < 0)
					mDateNumber = 0;
			}
		}
		else if (aEditEntry.mFieldType == 7)
		{
			mEmailNumber--;
			if (mEmailNumber < 0)
				mEmailNumber = 0;
		}
		else if (aEditEntry.mFieldType == 9)
		{
			mIMNumber--;
			if (mIMNumber < 0)
				mIMNumber = 0;
		}
		else if (aEditEntry.mFieldType == 11)
		{
			mNoteNumber--;
			if (mNoteNumber < 0)
				mNoteNumber = 0;
		}
		else if (aEditEntry.mFieldType == 6)
		{
			mPhoneNumber--;
			if (mPhoneNumber < 0)
				mPhoneNumber = 0;
		}
		else if (aEditEntry.mFieldType == 12)
		{
			mSexNumber--;
			if (mSexNumber < 0)
				mSexNumber = 0;
		}
		else if (aEditEntry.mFieldType == 8)
		{
			mWebNumber--;
			if (mWebNumber < 0)
				mWebNumber = 0;
		}
		else if (aEditEntry.mFieldType == 14)
		{
			mUnifiedBusinessNumber--;
			if (mUnifiedBusinessNumber < 0)
				mUnifiedBusinessNumber = 0;
		}

		// Marks the card changed and removes the first row with this field ID from each section.
		mIsChange = true;
		EditEntry ptrEditEntry = null;
		for (ArrayList<EditEntry> ptrSectionEntry : mSections)
		{
			for (int x=0; x<ptrSectionEntry.size(); x++)
			{
				ptrEditEntry = ptrSectionEntry.get(x);
				if (ptrEditEntry != null && ptrEditEntry.mFieldID == aEditEntry.mFieldID)
				{
					ptrSectionEntry.remove(x);
					break;
				}
			}
		}
	}
	
	// Editor Adapter Function for get Entry
	private EditEntry findEntryForView(View aView){
		  // Walks up from the view through its parents until one carries an EditEntry tag.
		  // buildViewForEntry tags each row's root, so buttons and text boxes inside a row resolve
		  // to it. Returns null when no ancestor has one.
		  EditEntry ptrEntry = null;
		do{
		  Object aObj = aView.getTag();
		  
		  if (aObj != null && aObj instanceof EditEntry)
		  {
		    ptrEntry = (EditEntry) aObj;
		    break;
		  }
		  ViewParent ptrPrarent =aView.getParent();
		  if (ptrPrarent != null && ptrPrarent instanceof View){
		    aView = (View) ptrPrarent;
		  }else{
		    aView=null;
		  }
		} while(aView != null);
		
		return ptrEntry;
    }

	/**
	 * Writes one section's rows into the card model. Each row's card field is found by field ID
	 * and updated part by part, or removed when the row is blank. A row with no card field gets a
	 * new one only if it has text, and organization rows are matched by organization ID instead.
	 * mIsChange is set on changes, and the display address or company is cleared when the section
	 * leaves none.
	 */
	private void saveEntries(ArrayList<EditEntry> entries,
                             final int cardModelIndex, final int fieldType) {
		boolean hasAddress = false;
        boolean hasCompany = false;
		WCXF_CardModel cardModel = CommonUtility.getCardModel(this);

		// copy to fields.
		for (int i = 0; i < entries.size(); ++i) {
            boolean hasFound = false;
			EditEntry entry = entries.get(i);
            // organization: company, department and job title.
            if (fieldType == 100) {
                // An organization row is blank when company, reading, department and title are all
                // empty. A blank row with an organization ID removes its three card fields.
                boolean update = true;
                boolean isSave = false;
                if (entry.getData1().length() > 0 || entry.getData2().length() > 0
                        || entry.getData3().length() > 0 || entry.getData4().length() > 0) {
                    isSave = true;
                }
                if (!isSave && entry.mOrganizationID != null) {
                    LinkedList<WCCardField> removeFields = new LinkedList<WCCardField>();
                    for (WCCardField fieldInfo : cardModel.mWCCardField) {
                        if (fieldInfo.mFieldType == 2 && fieldInfo.mData11.equals(entry.mOrganizationID)) {
                            removeFields.add(fieldInfo);
                        } else
                        if (fieldInfo.mFieldType == 4 && fieldInfo.mData11.equals(entry.mOrganizationID)) {
                            removeFields.add(fieldInfo);
                        } else
                        if (fieldInfo.mFieldType == 5 && fieldInfo.mData11.equals(entry.mOrganizationID)) {
                            removeFields.add(fieldInfo);
                        }
                    }
                    for (WCCardField fieldInfo : removeFields) {
                        // remove field.
                        cardModel.mWCCardField.remove(fieldInfo);
                    }
                    removeFields.clear();

                    update = false;
                    mIsChange = true;
                }
                if (update) {
                    // Company.
                    {
                        // Company: an empty name removes the field and clears the display company
                        // if it was main. Otherwise the value and reading are updated, and a main
                        // company sets the display company.
                        boolean hasFoundCompany = false;
                        String data = entry.getData1();
                        for (WCCardField fieldInfo : cardModel.mWCCardField) {
                            if (fieldInfo.mFieldType == 2 && fieldInfo.mData11.equals(entry.mOrganizationID)) {
                                hasFoundCompany = true;

                                if (data != null && data.length() == 0) {
                                    // remove this field.
                                    cardModel.mWCCardField.remove(fieldInfo);
                                    mIsChange = true;
                                    if (fieldInfo.mIsMain) {
                                        cardModel.mWCCardInfo.mDisplayCompany = "";
                                    }
                                } else {
                                    // Parts are copied only over non-null stored values, so a
                                    // field whose part was null keeps it null.
                                    if (fieldInfo.mFieldValue != null) {
                                        if (fieldInfo.mFieldValue.compareTo(data) != 0) {
                                            fieldInfo.mFieldValue = data;
                                            mIsChange = true;
                                        }
                                    }
                                    data = entry.getData2();
                                    if (fieldInfo.mData1 != null) {
                                        if (fieldInfo.mData1.compareTo(data) != 0) {
                                            fieldInfo.mData1 = data;
                                            mIsChange = true;
                                        }
                                    }
                                    if (fieldInfo.mIsMain) {
                                        hasCompany = true;
                                        cardModel.mWCCardInfo.mDisplayCompany = fieldInfo.mFieldValue;
                                    }
                                }
                                break;
                            }
                        }
                        // With no company field yet, one is created with the next field ID. It
                        // becomes main and sets the display company unless an earlier row in this
                        // pass already set a main company.
                        if (!hasFoundCompany && data != null) {
                            if (data.length() > 0) {
                                WCCardField newField = new WCCardField();
                                newField.mFieldType = 2;
                                newField.mCardID = cardModel.mWCCardInfo.mCardID;
                                newField.mFieldValue = data;
                                newField.mValueType = 4;
                                newField.mData11 = entry.mOrganizationID;
                                newField.mFieldID = mGlobal.mRecordFieldID++;
                                newField.mFieldSource = 0;
                                newField.mIsExport = true;
                                newField.mIsRear = false;

                                data = entry.getData2();
                                if (data != null) {
                                    if (data.length() > 0)
                                        newField.mData1 = data;
                                }

                                if (!hasCompany) {
                                    newField.mIsMain = true;
                                    hasCompany = true;
                                    cardModel.mWCCardInfo.mDisplayCompany = newField.mFieldValue;
                                }
                                cardModel.mWCCardField.add(newField);
                            }
                        }
                    }

                    // Department.
                    {
                        // Department and title follow the company rule, without main-field
                        // handling.
                        boolean hasFoundDepartment = false;
                        String data = entry.getData3();
                        for (WCCardField fieldInfo : cardModel.mWCCardField) {
                            if (fieldInfo.mFieldType == 4 && fieldInfo.mData11.equals(entry.mOrganizationID)) {
                                hasFoundDepartment = true;

                                if (data != null && data.length() == 0) {
                                    // remove this field.
                                    cardModel.mWCCardField.remove(fieldInfo);
                                    mIsChange = true;
                                } else {
                                    if (fieldInfo.mFieldValue != null) {
                                        if (fieldInfo.mFieldValue.compareTo(data) != 0) {
                                            fieldInfo.mFieldValue = data;
                                            mIsChange = true;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                        if (!hasFoundDepartment && data != null) {
                            if (data.length() > 0) {
                                WCCardField newField = new WCCardField();
                                newField.mFieldType = 4;
                                newField.mCardID = cardModel.mWCCardInfo.mCardID;
                                newField.mFieldValue = data;
                                newField.mValueType = 1;
                                newField.mData11 = entry.mOrganizationID;
                                newField.mFieldID = mGlobal.mRecordFieldID++;
                                newField.mFieldSource = 0;
                                newField.mIsExport = true;
                                newField.mIsRear = false;

                                cardModel.mWCCardField.add(newField);
                            }
                        }
                    }

                    // Job Title.
                    {
                        boolean hasFoundJobTitle = false;
                        String data = entry.getData4();
                        for (WCCardField fieldInfo : cardModel.mWCCardField) {
                            if (fieldInfo.mFieldType == 5 && fieldInfo.mData11.equals(entry.mOrganizationID)) {
                                hasFoundJobTitle = true;

                                if (data != null && data.length() == 0) {
                                    // remove this field.
                                    cardModel.mWCCardField.remove(fieldInfo);
                                    mIsChange = true;
                                } else {
                                    if (fieldInfo.mFieldValue != null) {
                                        if (fieldInfo.mFieldValue.compareTo(data) != 0) {
                                            fieldInfo.mFieldValue = data;
                                            mIsChange = true;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                        if (!hasFoundJobTitle && data != null) {
                            if (data.length() > 0) {
                                WCCardField newField = new WCCardField();
                                newField.mFieldType = 5;
                                newField.mCardID = cardModel.mWCCardInfo.mCardID;
                                newField.mFieldValue = data;
                                newField.mValueType = 1;
                                newField.mData11 = entry.mOrganizationID;
                                newField.mFieldID = mGlobal.mRecordFieldID++;
                                newField.mFieldSource = 0;
                                newField.mIsExport = true;
                                newField.mIsRear = false;

                                cardModel.mWCCardField.add(newField);
                            }
                        }
                    }
                }
                // Organization rows skip the ID match below.
                continue;
            }
			// hasAddress becomes true when an address field appears before the match; the scan
			// stops at the match.
			for (int j = 0, nFieldSize = cardModel.mWCCardField.size(); j < nFieldSize; ++j) {
				WCCardField fieldInfo = cardModel.mWCCardField.get(j);
                if (fieldInfo.mFieldType == 3) {
                    // has address field.
                    hasAddress = true;
                }
				if(fieldInfo.mFieldID == entry.mFieldID) {
                    hasFound = true;
                    // The export flag is copied before any other update, including for fields
                    // about to be removed.
                    fieldInfo.mIsExport = entry.mIsExport;
                    if (fieldType == 3) {
                        // Address: the row is blank when street, city, state, zip and country are
                        // all empty, and then the field is removed.
                        boolean update = true;
                        boolean isSave = false;
                        if (entry.getData1().length() > 0 || entry.getData2().length() > 0
                                || entry.getData3().length() > 0 || entry.getData4().length() > 0
                                || entry.getData5().length() > 0) {
                            isSave = true;
                        }
                        // we need to remove field.
                        if (!isSave) {
                            // remove field.
                            entry.mIsExpand = false;
                            cardModel.mWCCardField.remove(j);
                            update = false;
                            mIsChange = true;
                        }

                        // Each part is updated only when the stored part is non-null and differs.
                        if (update) {
                            fieldInfo.mIsExpand = entry.mIsExpand;
                            String data = entry.getData1();
                            if (fieldInfo.mData1 != null) {
                                if (fieldInfo.mData1.compareTo(data) != 0) {
                                    fieldInfo.mData1 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData2();
                            if (fieldInfo.mData2 != null) {
                                if (fieldInfo.mData2.compareTo(data) != 0) {
                                    fieldInfo.mData2 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData3();
                            if (fieldInfo.mData3 != null) {
                                if (fieldInfo.mData3.compareTo(data) != 0) {
                                    fieldInfo.mData3 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData4();
                            if (fieldInfo.mData4 != null) {
                                if (fieldInfo.mData4.compareTo(data) != 0) {
                                    fieldInfo.mData4 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData5();
                            if (fieldInfo.mData5 != null) {
                                if (fieldInfo.mData5.compareTo(data) != 0) {
                                    fieldInfo.mData5 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData6();
                            if (fieldInfo.mData6 != null) {
                                if (fieldInfo.mData6.compareTo(data) != 0) {
                                    fieldInfo.mData6 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData7();
                            if (fieldInfo.mData7 != null) {
                                if (fieldInfo.mData7.compareTo(data) != 0) {
                                    fieldInfo.mData7 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData8();
                            if (fieldInfo.mData8 != null) {
                                if (fieldInfo.mData8.compareTo(data) != 0) {
                                    fieldInfo.mData8 = data;
                                    mIsChange = true;
                                }
                            }
                            if (fieldInfo.mFieldSubtype != mAddressEntries.get(i).mFieldSubtype) {
                                fieldInfo.mFieldSubtype = mAddressEntries.get(i).mFieldSubtype;
                                mIsChange = true;
                            }
                            // update field value.
                            data = WCXF_Utility.getCombinedAddress(this, fieldInfo,
                                    cardModel.mWCCardInfo.mCardFrontRecogLang,
                                    cardModel.mWCCardInfo.mCardRearRecogLang);
                            // The field value is rebuilt from the parts and the card's front and
                            // rear recognition languages.
                            if (fieldInfo.mFieldValue.compareTo(data) != 0) {
                                fieldInfo.mFieldValue = data;
                                mIsChange = true;
                            }
                            fieldInfo.mValueType = 4;
                        }
                    } else if (fieldType == 1) {
                        // Name: the row is blank when all nine parts are empty, and then the field
                        // is removed.
                        boolean update = true;
                        boolean isSave = false;
						if (entry.getData1().length() > 0 || entry.getData2().length() > 0
                                || entry.getData3().length() > 0 || entry.getData4().length() > 0
                                || entry.getData5().length() > 0 || entry.getData6().length() > 0
                                || entry.getData7().length() > 0 || entry.getData8().length() > 0
                                || entry.getData9().length() > 0) {
							isSave = true;
						}
						// we need to remove field.
						if (!isSave) {
							// remove field.
                            entry.mIsExpand = false;
							cardModel.mWCCardField.remove(j);
							update = false;
                            mIsChange = true;
						}

                        if (update) {
                            fieldInfo.mIsExpand = entry.mIsExpand;
                            String data = entry.getData1();
                            if (fieldInfo.mData1 != null) {
                                if (fieldInfo.mData1.compareTo(data) != 0) {
                                    fieldInfo.mData1 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData2();
                            if (fieldInfo.mData2 != null) {
                                if (fieldInfo.mData2.compareTo(data) != 0) {
                                    fieldInfo.mData2 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData3();
                            if (fieldInfo.mData3 != null) {
                                if (fieldInfo.mData3.compareTo(data) != 0) {
                                    fieldInfo.mData3 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData4();
                            if (fieldInfo.mData4 != null) {
                                if (fieldInfo.mData4.compareTo(data) != 0) {
                                    fieldInfo.mData4 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData5();
                            if (fieldInfo.mData5 != null) {
                                if (fieldInfo.mData5.compareTo(data) != 0) {
                                    fieldInfo.mData5 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData6();
                            if (fieldInfo.mData6 != null) {
                                if (fieldInfo.mData6.compareTo(data) != 0) {
                                    fieldInfo.mData6 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData7();
                            if (fieldInfo.mData7 != null) {
                                if (fieldInfo.mData7.compareTo(data) != 0) {
                                    fieldInfo.mData7 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData8();
                            if (fieldInfo.mData8 != null) {
                                if (fieldInfo.mData8.compareTo(data) != 0) {
                                    fieldInfo.mData8 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData9();
                            if (fieldInfo.mData9 != null) {
                                if (fieldInfo.mData9.compareTo(data) != 0) {
                                    fieldInfo.mData9 = data;
                                    mIsChange = true;
                                }
                            }
                            // update field value.
                            data = WCXF_Utility.getViewerCombinedName(fieldInfo.mData2, fieldInfo.mData3, fieldInfo.mData4, PreferenceInfo.getInstance().getIndexByName(this));
                            // The combined value alone does not count as a change, since part
                            // changes already set mIsChange.
                            if (fieldInfo.mFieldValue != null) {
                                if (fieldInfo.mFieldValue.compareTo(data) != 0) {
                                    fieldInfo.mFieldValue = data;
                                }
                            }
                            fieldInfo.mValueType = 4;
                        }
					} else {
						// single field.
						if (entry.getData1().length() == 0) {
							// remove field.
                            mIsChange = true;
							// Single-value rows are removed when empty.
							cardModel.mWCCardField.remove(j);
						} else {
                            String data = entry.getData1();
                            if (fieldInfo.mFieldValue != null) {
                                if (fieldInfo.mFieldValue.compareTo(data) != 0) {
                                    fieldInfo.mFieldValue = data;
                                    mIsChange = true;
                                }
                            }
                            // Subtype changes made through the label list are saved here.
                            if (fieldInfo.mFieldSubtype != entry.mFieldSubtype) {
                                fieldInfo.mFieldSubtype = entry.mFieldSubtype;
                                mIsChange = true;
                            }
							fieldInfo.mIsExpand = entry.mIsExpand;

							// For type 2, parts 2 to 4 of the row go to parts 1 to 3 of the field.
							if (fieldType == 2) {
								fieldInfo.mValueType = 4;
								fieldInfo.mData1 = entry.getData2();
								fieldInfo.mData2 = entry.getData3();
								fieldInfo.mData3 = entry.getData4();
							}
						}
					}
					break;
				}
			}
			// No card field has this ID, so a new one is added only if the row has text, though
			// the card counts as changed either way.
			if (!hasFound) {
                mIsChange = true;
                if (fieldType == 3) {
                    boolean isSave = false;
                    if (entry.getData1().length() > 0 || entry.getData2().length() > 0
                            || entry.getData3().length() > 0 || entry.getData4().length() > 0
                            || entry.getData5().length() > 0) {
                        isSave = true;
                    }
                    if (isSave) {
                        WCCardField fieldInfo = new WCCardField();
                        fieldInfo.mData1 = entry.getData1();
                        fieldInfo.mData2 = entry.getData2();
                        fieldInfo.mData3 = entry.getData3();
                        fieldInfo.mData4 = entry.getData4();
                        fieldInfo.mData5 = entry.getData5();
                        fieldInfo.mData6 = entry.getData6();
                        fieldInfo.mData7 = entry.getData7();
                        fieldInfo.mData8 = entry.getData8();

                        fieldInfo.mFieldID = entry.mFieldID;
                        fieldInfo.mFieldType = entry.mFieldType;
                        fieldInfo.mFieldSubtype = entry.mFieldSubtype;
                        fieldInfo.mFieldValue = WCXF_Utility.getCombinedAddress(this, fieldInfo,
                                cardModel.mWCCardInfo.mCardFrontRecogLang,
                                cardModel.mWCCardInfo.mCardRearRecogLang);
                        fieldInfo.mCardID = cardModel.mWCCardInfo.mCardID;
                        fieldInfo.mValueType = 4;
                        fieldInfo.mIsExpand = entry.mIsExpand;
                        fieldInfo.mIsExport = entry.mIsExport;

                        // The first new address becomes main and the display address when no
                        // address field was seen earlier in this pass.
                        if (!hasAddress) {
                            hasAddress = true;
                            fieldInfo.mIsMain = true;
                            cardModel.mWCCardInfo.mDisplayAddress = fieldInfo.mFieldValue;
                        }
                        cardModel.mWCCardField.add(fieldInfo);
                    }
                } else
				if (fieldType == 1) {
					boolean isSave = false;
					if (entry.getData1().length() > 0 || entry.getData2().length() > 0
                            || entry.getData3().length() > 0 || entry.getData4().length() > 0
                            || entry.getData5().length() > 0 || entry.getData6().length() > 0
                            || entry.getData7().length() > 0 || entry.getData8().length() > 0
                            || entry.getData9().length() > 0) {
						isSave = true;
					}
					if (isSave) {
						WCCardField fieldInfo = new WCCardField();
						fieldInfo.mData1 = entry.getData1();
						fieldInfo.mData2 = entry.getData2();
						fieldInfo.mData3 = entry.getData3();
						fieldInfo.mData4 = entry.getData4();
						fieldInfo.mData5 = entry.getData5();
						fieldInfo.mData6 = entry.getData6();
						fieldInfo.mData7 = entry.getData7();
						fieldInfo.mData8 = entry.getData8();
						fieldInfo.mData9 = entry.getData9();

						fieldInfo.mFieldID = entry.mFieldID;
						fieldInfo.mFieldType = entry.mFieldType;
						fieldInfo.mFieldSubtype = entry.mFieldSubtype;
                        int appVersion = Define.getAppVersion(this);
                        // App version 0 builds the name with getViewerCombinedName; other versions
                        // use getCombinedName3 with the eastern name order as well.
                        if (appVersion == 0)
                            // field value.
						    fieldInfo.mFieldValue = WCXF_Utility.getViewerCombinedName(fieldInfo.mData2, fieldInfo.mData3, fieldInfo.mData4, PreferenceInfo.getInstance().getIndexByName(this));
                        else
                            // field value.
                            fieldInfo.mFieldValue = WCXF_Utility.getCombinedName3(fieldInfo.mData2, fieldInfo.mData3, fieldInfo.mData4, PreferenceInfo.getInstance().getIndexByName(this), PreferenceInfo.getInstance().getIndexByEastName(this));
                        fieldInfo.mCardID = cardModel.mWCCardInfo.mCardID;
						fieldInfo.mValueType = 4;
						fieldInfo.mIsExpand = entry.mIsExpand;
                        fieldInfo.mIsExport = entry.mIsExport;
						fieldInfo.mFieldOrder = entry.mFieldOrder;

						// A new name becomes main and sets the display, first and last names when
						// the card has no display name.
						if (cardModel.mWCCardInfo.mDisplayName == null || cardModel.mWCCardInfo.mDisplayName.length() == 0) {
							fieldInfo.mIsMain = true;
							String firstName = WCXF_Utility.getCombinedFirstName(fieldInfo.mData2, fieldInfo.mData3);
							cardModel.mWCCardInfo.mDisplayName = fieldInfo.mFieldValue;
							cardModel.mWCCardInfo.mFirstName = firstName;
							cardModel.mWCCardInfo.mLastName = fieldInfo.mData4;
						}

						cardModel.mWCCardField.add(fieldInfo);
					}
				} else {
					boolean isSave = false;
					if (entry.getData1().length() > 0) {
						isSave = true;
					}
					if (isSave) {
						WCCardField fieldInfo = new WCCardField();
						fieldInfo.mFieldValue = entry.getData1();
						fieldInfo.mFieldID = entry.mFieldID;
						fieldInfo.mFieldType = entry.mFieldType;
						fieldInfo.mFieldSubtype = entry.mFieldSubtype;
						fieldInfo.mCardID = cardModel.mWCCardInfo.mCardID;
                        fieldInfo.mIsExport = entry.mIsExport;
						// Dates get value type 3 and other single values 1.
						if (fieldType == 10) {
							fieldInfo.mValueType = 3;
						} else {
							fieldInfo.mValueType = 1;
						}
						cardModel.mWCCardField.add(fieldInfo);
					}
				}
			}
		}
		// The display address is cleared only by address saves, and only when no address field was
		// seen or added; the display company likewise only by organization saves.
		if (fieldType == 3) {
			if (!hasAddress) {
				cardModel.mWCCardInfo.mDisplayAddress = "";
			}
        }
        if (fieldType == 100 && !hasCompany) {
            cardModel.mWCCardInfo.mDisplayCompany = "";
        }
	}
	
	// Update the name WCCardField from the name edit texts.
	private void updateNameField(WCCardField aFieldInfo)
	{
		// Copies the fixed name views into the main name field and tracks in bEnter whether any
		// part has text. With text, it rebuilds the field value and the card's display, first and
		// last names. Without text, it removes the main name and clears those names.
		boolean bEnter = false;
		String ptrString;
		
		// Update Given Name
		ptrString = mNameGivenView.getText().toString();
		if (ptrString.length() > 0)
		{
			bEnter = true;
		}
		
		if (ptrString != null)
		{
			// A part is copied only when the stored part is non-null and differs, and each copy
			// sets mIsChange.
			if (aFieldInfo.mData2 != null)
			{
				if (aFieldInfo.mData2.compareTo(ptrString) != 0)
				{
					aFieldInfo.mData2 = ptrString;
					mIsChange = true;
				}
			}
		}
		
		// Update Family Name
		ptrString = mNameFamilyView.getText().toString();
		if (bEnter == false)
		{
			if (ptrString.length() > 0)
			{
				bEnter = true;
			}
		}
		
		if (ptrString != null)
		{
			if (aFieldInfo.mData4 != null)
			{
				if (aFieldInfo.mData4.compareTo(ptrString) != 0)
				{
					aFieldInfo.mData4 = ptrString;
					mIsChange = true;
				}
			}
		}
		
		// Update Nick Name
		ptrString = mNameNickView.getText().toString();
		if (bEnter == false)
		{
			if (ptrString.length() > 0)
			{
				bEnter = true;
			}
		}
		
		if (ptrString != null)
		{
			if (aFieldInfo.mData9 != null)
			{
				if (aFieldInfo.mData9.compareTo(ptrString) != 0)
				{
					aFieldInfo.mData9 = ptrString;
					mIsChange = true;
				}
			}
		}
		
		// Update Phonetic Given Name
		if (mNamePhoneticGivenView != null)
		{
			ptrString = mNamePhoneticGivenView.getText().toString();
			if (bEnter == false)
			{
				if (ptrString.length() > 0)
				{
					bEnter = true;
				}
			}
			
			if (ptrString != null)
			{
				if (aFieldInfo.mData6 != null)
				{
					if (aFieldInfo.mData6.compareTo(ptrString) != 0)
					{
						aFieldInfo.mData6 = ptrString;
						mIsChange = true;
					}
				}
			}
		}
		
		// Update Phonetic Family Name
		if (mNamePhoneticFamilyView != null)
		{
			ptrString = mNamePhoneticFamilyView.getText().toString();
			if (bEnter == false)
			{
				if (ptrString.length() > 0)
				{
					bEnter = true;
				}
			}
			
			if (ptrString != null)
			{
				if (aFieldInfo.mData8 != null)
				{
					if (aFieldInfo.mData8.compareTo(ptrString) != 0)
					{
						aFieldInfo.mData8 = ptrString;
						mIsChange = true;
					}
				}
			}
		}
		
		// Prefix, middle, suffix and phonetic middle come from the views only in the expanded
		// layout.
		if (mIsNameMore == true)
		{
			// Update Prefix Name
			ptrString = mNamePrefixView.getText().toString();
			if (bEnter == false)
			{
				if (ptrString.length() > 0)
				{
					bEnter = true;
				}
			}
			
			if (ptrString != null)
			{
				if (aFieldInfo.mData1.compareTo(ptrString) != 0)
				{
					aFieldInfo.mData1 = ptrString;
					mIsChange = true;
				}
			}
			
			// Update Middle Name
			if (mNameMiddleView != null)
			{
				ptrString = mNameMiddleView.getText().toString();
				if (bEnter == false)
				{
					if (ptrString.length() > 0)
					{
						bEnter = true;
					}
				}
				
				if (ptrString != null)
				{
					if (aFieldInfo.mData3.compareTo(ptrString) != 0)
					{
						aFieldInfo.mData3 = ptrString;
						mIsChange = true;
					}
				}
			}
			
			// Update Suffix Name
			ptrString = mNameSuffixView.getText().toString();
			if (bEnter == false)
			{
				if (ptrString.length() > 0)
				{
					bEnter = true;
				}
			}
			
			if (ptrString != null)
			{
				if (aFieldInfo.mData5.compareTo(ptrString) != 0)
				{
					aFieldInfo.mData5 = ptrString;
					mIsChange = true;
				}
			}
			
			// Update Phonetic Middle Name
			if (mNamePhoneticMiddleView != null)
			{
				ptrString = mNamePhoneticMiddleView.getText().toString();
				if (bEnter == false)
				{
					if (ptrString.length() > 0)
					{
						bEnter = true;
					}
				}
				
				if (ptrString != null)
				{
					if (aFieldInfo.mData7.compareTo(ptrString) != 0)
					{
						aFieldInfo.mData7 = ptrString;
						mIsChange = true;
					}
				}
			}
		}
		else
		{
			// In the plain layout, the stored prefix, middle and suffix still count as text, so a
			// name holding only those survives.
			if (bEnter == false)
				if (aFieldInfo.mData1.length() > 0)
				{
					bEnter = true;
				}
			
			if (bEnter == false)
				if (aFieldInfo.mData3.length() > 0)
				{
					bEnter = true;
				}
			
			if (bEnter == false)
				if (aFieldInfo.mData5.length() > 0)
				{
					bEnter = true;
				}
		}
		
		// Update the display name if any name part has data.
		if (bEnter == true)
		{
            // App version 0 uses getViewerCombinedName, and other versions getCombinedName3.
            int nMode = Define.getAppVersion(this);
            if ( nMode == 0 ) {
			ptrString = WCXF_Utility.getViewerCombinedName(	aFieldInfo.mData2,
																aFieldInfo.mData3, 
																aFieldInfo.mData4,
																PreferenceInfo.getInstance().getIndexByName(this));
            } else {
                ptrString = WCXF_Utility.getCombinedName3( aFieldInfo.mData2,
                                                             aFieldInfo.mData3, 
                                                             aFieldInfo.mData4,
                                                             PreferenceInfo.getInstance().getIndexByName(this),
                                                             PreferenceInfo.getInstance().getIndexByEastName(this));
            }
            if (ptrString != null)
			{
				if (aFieldInfo.mFieldValue.compareTo(ptrString) != 0)
				{
					aFieldInfo.mFieldValue = ptrString;
				}
			}
			
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
			if (ptrCardModel != null)
			{
				// The card's names are updated only when the display name differs from the rebuilt
				// value.
				if (ptrCardModel.mWCCardInfo.mDisplayName != null)
				{
					if (ptrCardModel.mWCCardInfo.mDisplayName.compareTo(aFieldInfo.mFieldValue) != 0)
					{
						String ptrFirstName = WCXF_Utility.getCombinedFirstName(aFieldInfo.mData2, aFieldInfo.mData3);
						ptrCardModel.mWCCardInfo.mDisplayName = aFieldInfo.mFieldValue;
						ptrCardModel.mWCCardInfo.mFirstName = ptrFirstName;
						ptrCardModel.mWCCardInfo.mLastName = aFieldInfo.mData4;
					}
				}
			}
		}
		else
		{
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
			if (ptrCardModel != null)
			{
				// The card's names are cleared only when removeMainName reports that a main name
				// was removed.
				if (WCXF_Utility.removeMainName(ptrCardModel) == true)
				{
					ptrCardModel.mWCCardInfo.mDisplayName = "";
					ptrCardModel.mWCCardInfo.mFirstName = "";
					ptrCardModel.mWCCardInfo.mLastName = "";
				}
			}
		}
	}
	
	// Save the input from {@link EditEntry} back into {@link WCCardField}.
	private void saveLayoutData()
	{
		// Runs before every rebuild and save. It updates or creates the main name, writes each
		// section's rows into the model in a fixed order, and then fixes the main fields.
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
		if (ptrCardModel != null)
		{
			WCCardField ptrFieldInfo = WCXF_Utility.getMainName(ptrCardModel);
			if (ptrFieldInfo != null)
			{
				updateNameField(ptrFieldInfo);
			}
			// Check if any name field has value.
			else
			{
				// With no main name field, a new main name is created only when a fixed name view
				// has text; the expanded-only fields count only in the expanded layout.
				boolean bEnter = false;
				
				if (bEnter == false)
				{
					if (mNameFamilyView.getText().length() > 0)
					{
						bEnter = true;
					}
				}
				
				if (bEnter == false)
				{
					if (mNameGivenView.getText().length() > 0)
					{
						bEnter = true;
					}
				}
				
				if (bEnter == false)
				{
					if (mNameNickView.getText().length() > 0)
					{
						bEnter = true;
					}
				}
				
				if (bEnter == false)
				{
					if (mNamePhoneticGivenView.getText().length() > 0)
					{
						bEnter = true;
					}
				}
				
				if (bEnter == false)
				{
					if (mNamePhoneticFamilyView.getText().length() > 0)
					{
						bEnter = true;
					}
				}
				
				if (mIsNameMore == true)
				{
					if (bEnter == false)
					{
						if (mNamePrefixView.getText().length() > 0)
						{
							bEnter = true;
						}
					}
					
					if (bEnter == false)
					{
						if (mNameMiddleView.getText().length() > 0)
						{
							bEnter = true;
						}
					}
					
					if (bEnter == false)
					{
						if (mNameSuffixView.getText().length() > 0)
						{
							bEnter = true;
						}
					}
					
					if (bEnter == false)
					{
						if (mNamePhoneticMiddleView.getText().length() > 0)
						{
							bEnter = true;
						}
					}
				}
				
				if (bEnter == true)
				{
					ptrFieldInfo = new WCCardField();
					if (ptrFieldInfo != null)
					{
						ptrFieldInfo.mIsMain = true;
						ptrFieldInfo.mFieldType = 1;
						updateNameField(ptrFieldInfo);
						
						ptrCardModel.mWCCardField.add(ptrFieldInfo);
					}
				}
			}
			
			// Save name list
			saveEntries(mNameEntries, 0, 1);
			
			// Save phone list
			saveEntries(mPhoneEntries, 0, 6);
			
			// Save email list
			saveEntries(mEmailEntries, 0, 7);
			
			// Save address list
			saveEntries(mAddressEntries, 0, 3);
			
			// Save website list
			saveEntries(mWebEntries, 0, 8);
			
			// Save IM list
			saveEntries(mImEntries, 0, 9);
			
			// Save organization list
			saveEntries(mOrganizationEntries, 0, 100);
			
			// Save date list
			saveEntries(mDateEntries, 0, 10);
			
			// Save birthday list
			saveEntries(mBirthdayEntries, 0, 10);
			
			// Save note list
			saveEntries(mNoteEntries, 0, 11);
			
			// Save unified business number list
			saveEntries(mUnifiedBusinessNumberEntries, 0,
			        14);
			
			// Runs last, so the main flags reflect fields removed or added above.
			foundMainField(0);
		}
		
		return;
	}
	
	/**
	 * Makes sure the card has a main address, company and name. A kind whose main field is
	 * exported keeps it; otherwise the first exported field of that kind becomes main and sets the
	 * display text. A kind with no exported field has its display text cleared.
	 */
	private void foundMainField(int aCardModelIndex)
	{
    	WCXF_CardModel ptrCardModel = mGlobal.mCardModel.get(aCardModelIndex);
    	
		boolean bAddress = false;
		boolean bCompany = false;
		boolean bName = false;
		// Main fields whose export flag is off do not count here.
		for (WCCardField ptrFieldInfo : ptrCardModel.mWCCardField)
		{
			if (ptrFieldInfo.mFieldType == 3 && ptrFieldInfo.mIsMain == true  && ptrFieldInfo.mIsExport == true)
			{
				bAddress = true;
				continue;
			}
			else if (ptrFieldInfo.mFieldType == 2 && ptrFieldInfo.mIsMain == true  && ptrFieldInfo.mIsExport == true)
			{
				bCompany = true;
				continue;
			}
			else if (ptrFieldInfo.mFieldType == 1 && ptrFieldInfo.mIsMain == true  && ptrFieldInfo.mIsExport == true)
			{
				bName = true;
				continue;
			}
		}
    	
		// If a main field is missing, set the first exported field of that kind as main.
		if (bAddress == false || bCompany == false || bName == false)
		{
			for (WCCardField ptrFieldInfo : ptrCardModel.mWCCardField)
			{
				// Example: company A is main but not exported and company B is exported, so B
				// becomes main and the display company becomes B's value.
				if (bAddress == false && ptrFieldInfo.mFieldType == 3 && ptrFieldInfo.mIsExport == true)
				{
					bAddress = true;
					mIsChange = true;
					ptrFieldInfo.mIsMain = true;
					
					ptrCardModel.mWCCardInfo.mDisplayAddress = WCXF_Utility.getCombinedAddress(this, ptrFieldInfo,
																								ptrCardModel.mWCCardInfo.mCardFrontRecogLang,
																								ptrCardModel.mWCCardInfo.mCardRearRecogLang);
				}
				else if (bCompany == false && ptrFieldInfo.mFieldType == 2 && ptrFieldInfo.mIsExport == true)
				{
					bCompany = true;
					mIsChange = true;
					ptrFieldInfo.mIsMain = true;
					
					ptrCardModel.mWCCardInfo.mDisplayCompany = ptrFieldInfo.mFieldValue;
				}
				else if (bName == false && ptrFieldInfo.mFieldType == 1  && ptrFieldInfo.mIsExport == true)
				{
					bName = true;
					mIsChange = true;
					ptrFieldInfo.mIsMain = true;
					
                    int nMode = Define.getAppVersion(this);
                    if ( nMode == 0 ) {
    					ptrFieldInfo.mFieldValue = WCXF_Utility.getViewerCombinedName(ptrFieldInfo.mData2,
    																		ptrFieldInfo.mData3,
    																		ptrFieldInfo.mData4,
    																		PreferenceInfo.getInstance().getIndexByName(this));
    				} else {
                        ptrFieldInfo.mFieldValue = WCXF_Utility.getCombinedName3(ptrFieldInfo.mData2, 
                                ptrFieldInfo.mData3, 
                                ptrFieldInfo.mData4,
                                PreferenceInfo.getInstance().getIndexByName(this),
                                PreferenceInfo.getInstance().getIndexByEastName(this));
                    }
					String ptrFirstName = WCXF_Utility.getCombinedFirstName(ptrFieldInfo.mData2, ptrFieldInfo.mData3);
					ptrCardModel.mWCCardInfo.mDisplayName = ptrFieldInfo.mFieldValue;
					ptrCardModel.mWCCardInfo.mFirstName = ptrFirstName;
					ptrCardModel.mWCCardInfo.mLastName = ptrFieldInfo.mData4;
				}
			}
		}
		
		if (bAddress == false)
		{
			ptrCardModel.mWCCardInfo.mDisplayAddress = "";
		}
		
		if (bCompany == false)
		{
			ptrCardModel.mWCCardInfo.mDisplayCompany = "";
		}
		
		if (bName == false)
		{
			ptrCardModel.mWCCardInfo.mDisplayName = "";
			ptrCardModel.mWCCardInfo.mFirstName = "";
			ptrCardModel.mWCCardInfo.mLastName = "";
		}
	}
	
	private void buildViews()
	{
		// Remove all inflated views.
		mFieldLayout.removeAllViews();
		
		// Sections are built in this fixed order, and each call appends a header, its rows and a
		// closing separator.
		buildViewsForSection(mNameEntries, 1, getResources().getString(R.string.common_name_label));
		buildViewsForSection(mPhoneEntries, 6, getResources().getString(R.string.common_phone_label));
		buildViewsForSection(mEmailEntries, 7, getResources().getString(R.string.common_email_label));
		buildViewsForSection(mImEntries, 9, getResources().getString(R.string.common_im_label));
		buildViewsForSection(mAddressEntries, 3, getResources().getString(R.string.editor_separator_address));
		buildViewsForSection(mWebEntries, 8, getResources().getString(R.string.common_website_label));
		buildViewsForSection(mOrganizationEntries, 100, getResources().getString(R.string.common_organization_label));
		buildViewsForSection(mUnifiedBusinessNumberEntries,
				14, getResources()
						.getString(R.string.editor_hint_corporate_number_label));
		buildViewsForSection(mDateEntries, 10, getResources().getString(R.string.editor_separator_date));
		// Key 104 selects the birthday header's add button and limit in buildViewsForSection.
		buildViewsForSection(mBirthdayEntries, 104, getResources().getString(R.string.editor_separator_birthday));
		buildViewsForSection(mNoteEntries, 11, getResources().getString(R.string.common_notes_label));
		
		// Redraws the last clip after the rebuild in editor modes 1, 4 and 5 when its rectangle is
		// fully positive.
		if ((mGlobal.mEditorMode == 1 ||
			 mGlobal.mEditorMode == 4 ||
			 mGlobal.mEditorMode == 5) && 
			 mFieldRect.left > 0 && mFieldRect.top > 0 && mFieldRect.right > 0 && mFieldRect.bottom > 0)
		{
			setFieldImage(mFieldRect.left, mFieldRect.top, mFieldRect.right, mFieldRect.bottom, mFieldSource);
		}
		
		return;
	}
	
	// A helper method to set clip image to the editor views.
	private void setFieldImage(int left, int top, int right, int bottom, int source)
	{
		// Hides the clip when any side is negative or the source is 0. Otherwise it makes sure the
		// native side holds the binarized image of the right card side, clips the rectangle scaled
		// by that side's zoom size, and shows it scaled to fit the screen width and
		// mMinHeightExpand.
		if (left < 0 || top < 0 || right < 0 || bottom < 0 || source == 0)
		{
			mImageLayout.setVisibility(View.GONE);
		}
		else
		{
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
			if (ptrCardModel != null)
			{
		        int nZoomSize = 0;
		        if (source == 2)
		        {
		            // Lazy binarize rear image.
		            if (ptrCardModel.mWCCardRecogInfo.mIsRearBinarize == false)
		            {
		            	// The native side holds one binarized image at a time. Loading one side
		            	// clears the other side's flag, so switching sides loads again.
		            	JNISDK.FreeBinaryBitmap();
		            	
		            	if (ptrCardModel.mWCCardRecogInfo.mBinaryBitmapRear != null)
		            	{
		            		// A stored binary image is loaded and rotated; otherwise one is made
		            		// from the rear image.
		            		JNISDK.LoadBinaryBitmap(ptrCardModel.mWCCardRecogInfo.mBinaryBitmapRear);
		            		JNISDK.RotateBinarize(ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection);
		            	}
		            	else if (ptrCardModel.mWCCardRecogInfo.mCardImageRear != null)
		            	{
		            		JNISDK.CreateBinarize(	ptrCardModel.mWCCardRecogInfo.mCardImageRear, 
		            								(byte) 3,
		            								ptrCardModel.mWCCardRecogInfo.mKerenlRearRatio);
		            	}
		            	
		            	ptrCardModel.mWCCardRecogInfo.mIsRearBinarize = true;
		            }
		            
		            nZoomSize = ptrCardModel.mWCCardRecogInfo.mBinaryZoomSizeRear;
		            
		            ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize = false;
		        }
		        else
		        {
		        	// Lazy created front bitmap.
		            if (ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize == false)
		            {
		            	JNISDK.FreeBinaryBitmap();
		            	
		            	if (ptrCardModel.mWCCardRecogInfo.mBinaryBitmapFront != null)
		            	{
		            		JNISDK.LoadBinaryBitmap(ptrCardModel.mWCCardRecogInfo.mBinaryBitmapFront);
		            	}
		            	else if (ptrCardModel.mWCCardRecogInfo.mCardImageFront != null)
		            	{
		            		JNISDK.CreateBinarize(	ptrCardModel.mWCCardRecogInfo.mCardImageFront,
		            								(byte) 3,
		            								ptrCardModel.mWCCardRecogInfo.mKerenlFrontRatio);
		            	}
		            	// The front image is rotated whether it was loaded or newly made.
		            	JNISDK.RotateBinarize(ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection);
		
		            	ptrCardModel.mWCCardRecogInfo.mIsFrontBinarize = true;
		            }
		            
		            nZoomSize = ptrCardModel.mWCCardRecogInfo.mBinaryZoomSizeFront;	
		            
		            ptrCardModel.mWCCardRecogInfo.mIsRearBinarize = false;
		        }
		        
		        int nImageSize = 0;
		        int[] ptrBitmapInfo = new int[2];				// Contain bitmap size
		        // Coordinates are multiplied by the zoom size. The call returns the buffer length
		        // and writes the clip's width and height into ptrBitmapInfo.
		        nImageSize = JNISDK.getClipBitmapBufferSize(left * nZoomSize,
													        top * nZoomSize,
													        right * nZoomSize,
													        bottom * nZoomSize,
													        ptrBitmapInfo);		// Retrieve the image with zoom size.
		        if (nImageSize > 0)
		        {
	        		mImageLayout.setVisibility(View.VISIBLE);
	        		
		            // Holds 16-bit pixels, matching RGB_565.
		            ShortBuffer ptrBuffer = ShortBuffer.allocate(nImageSize);
		            JNISDK.getClipBitmapBuffer(ptrBuffer.array());
		            
		            mFieldBitmap = Bitmap.createBitmap(ptrBitmapInfo[0], ptrBitmapInfo[1], Bitmap.Config.RGB_565);
		            mFieldBitmap.copyPixelsFromBuffer(ptrBuffer);
		            
		            int nWidth = mFieldBitmap.getWidth();
		            WindowManager ptrWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		            if (ptrWindowManager != null)
		            {
		            	nWidth = ptrWindowManager.getDefaultDisplay().getWidth();
		            }
		            // Example: a 600x100 clip on a 480-wide screen with mMinHeightExpand 68 gives
		            // scale min(0.8, 0.68) = 0.68 and a 408x68 image.
		            float scale = Math.min(((float) nWidth) / mFieldBitmap.getWidth(), ((float) mMinHeightExpand) / mFieldBitmap.getHeight());
					int imageHeight = (int) (mFieldBitmap.getHeight() * scale);
					int imageWidth = (int) (mFieldBitmap.getWidth() * scale);
					// A size that rounds down to 0 falls back to the original size.
					if (imageHeight == 0)
					{
						imageHeight = mFieldBitmap.getHeight();
					}
					if (imageWidth == 0)
					{
						imageWidth = mFieldBitmap.getWidth();
					}
					Bitmap ptrScaleBitmap = Bitmap.createScaledBitmap(mFieldBitmap, imageWidth, imageHeight, false);
		            if (ptrScaleBitmap != null)
		            {
		            	mFieldImage.setImageBitmap(ptrScaleBitmap);
		            }
		            ptrBuffer.clear();
		        }
		        else
		        {
		        	mImageLayout.setVisibility(View.GONE);
		        }
			}
		}
	}
	
	// 按下新欄位時所要呼叫的函式
	private void newFieldtoLayout(ArrayList<EditEntry> aEntries, int aFieldType, int aFieldSubType, int aWhich)
	{
		// Adds an empty row to a section. Typed text is saved and the rows reloaded first, so the
		// lists match the model. The new card field is not added to the model here; that happens
		// when saveEntries finds a row with text and no field.
		if (mFieldLayout != null)
			mFieldLayout.clearFocus();		
		saveLayoutData();
		removeAllEntries();
		loadLayoutData();
		
		// A position from a label list overrides the given subtype.
		int fieldKind = aFieldSubType;
		if (aWhich != -1)
			fieldKind = getSubTypeFromLabelPosition(aFieldType, aWhich);
		// The counter is raised before use, so the new field ID is its new value.
		mGlobal.mRecordFieldID = mGlobal.mRecordFieldID + 1;
		WCCardField cardFieldInfo = new WCCardField();
		cardFieldInfo.mFieldSubtype = fieldKind;
		cardFieldInfo.mFieldType = aFieldType;
		cardFieldInfo.mIsExport = true;
		cardFieldInfo.mFieldID = mGlobal.mRecordFieldID;			
		mGlobal.mFocusFieldID = cardFieldInfo.mFieldID;	
		EditEntry newE = null;
		// Each kind uses its section count as the field order and then raises that count.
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
			// The organization ID is the current time in milliseconds followed by the organization
			// count, shared by the three new fields.
			String unid = String.valueOf(String.valueOf(id)) + mOrganizationNumber;
			WCCardField ffield = new WCCardField();
			ffield.mFieldType = 2;
			ffield.mData11 = unid;
			ffield.mIsExpand = true;
			ffield.mIsExport = true;
			// Each of the three fields takes its own ID from the counter.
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
			if (fieldKind == 1001) {
				cardFieldInfo.mFieldOrder = mBirthdayNumber;
				mBirthdayNumber++;
			}
			else {
				cardFieldInfo.mFieldOrder = mDateNumber;
				mDateNumber++;
			}
			// Dates use key type 2, like the other new single-value fields.
			newE = EditEntry.newFieldEntry(this, cardFieldInfo, 2);
		}
		else {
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
		// Sets the focus ID so the rebuild focuses the new row.
		if (newE != null) {
			mGlobal.mFocusFieldID = newE.mFieldID;
			aEntries.add(newE);
		}
		
		setupSections();
		buildViews();
	}
	
	// maps a label position of the given field type to its field subtype
	private int getSubTypeFromLabelPosition(int fieldType, int pos) {
		// Maps a label position to a subtype for field types 3, 6, 7, 8, 9 and 10; other types and
		// out-of-range positions give 0. Example: phone position 2 gives 601, and address position
		// 0 gives 302. The label arrays must list their labels in this order.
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
		// Builds one section: the header with its add button, one view per row and a closing
		// separator.
		final View separatorView = mInflater.inflate(R.layout.editor_group_separator, mFieldLayout, false);
		final TextView labelView = (TextView) separatorView.findViewById(R.id.editor_label);

		if (labelView != null) {
			labelView.setText(header);
		}
		// Add button limits are 4 names, 16 phones, 10 IM, 6 each for email, address, web and
		// organization, 4 dates, and 1 each for business number, birthday, note and sex. At the
		// limit the button is INVISIBLE and keeps its space.
		switch(fieldType)
		{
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
			// Each row gets a reference to the activity for resources and the shared click
			// listener.
			entry.mActivity = this;
			final View view = buildViewForEntry(entry);
			if (view != null) {
				mFieldLayout.addView(view);
				// With no focus ID, every name row requests focus, so the last one wins. With an
				// ID, the matching row's given name, or its first box for other types, takes
				// focus.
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
		
		// Closing separator with the rounded background.
		final View separatorView2 = new View(this);
		if (separatorView2 != null) {
			separatorView2.setBackgroundResource(R.drawable.common_round);
			mFieldLayout.addView(separatorView2);
		}
		
		mFieldLayout.invalidate();
	}

	/**
	 * Clears the section lists but not the counters, which loadLayoutData resets.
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
    
     /**
      * One editor row. Field values are cached in mData1..mData9 and refreshed from the row's view
      * whenever the view exists, so the cached copy outlives the view.
      *
	 * Holds one editor row: its hints, layout state, export switch and the view currently built
	 * for it.
      *
	 * One editor row built from one or more card fields. The factories copy the card data in and
	 * give the row a field ID if the card field has none.
      */
	private static final class EditEntry extends EditorAdapter.Entry {
		/**
		 * Activity for resources and the shared click listener; buildViewsForSection sets it
		 * again.
		 */
		public EditorActivity mActivity = null;
		public int              mKeyListener    =   0;
		/**
		 * Row view built by buildViewForEntry; while it is set, the getDataN methods read the
		 * row's boxes.
		 */
		public View             mView           = null;
		
		/**
		 * Hints for the row's boxes, parts 1 to 9.
		 */
		public String mHint1 = "";
		public String mHint2 = "";
		public String mHint3 = "";
		public String mHint4 = "";
		public String mHint5 = "";
        public String mHint6 = "";
        public String mHint7 = "";
        public String mHint8 = "";
		public String mHint9 = "";
		/**
		 * -1 means no subtype. Date subtypes 1001 to 1003 are displayed from their leading date
		 * part only.
		 *
         * -1 means no subtype. bindLabel finds no subtype match for it and falls back to an empty
         * label.
		 */
		public int mFieldSubtype = -1;
		/**
		 * More than one line gives the generic row a fixed line count, while 1 makes it
		 * single-line.
		 */
		public int mLines = 1;	
		/**
		 * Card field ID; for organization rows, the ID of the first present part.
		 */
		public int mFieldID = 0; 
		public int mFieldSource = 0; 
		public boolean mIsExpand = false;	
		public boolean mIsExport = true;	//switch status
		/**
		 * Card-image rectangle for the clip; -1 hides it.
		 */
		public int              mLeft           = -1;
		public int mTop = -1;
		public int mRight = -1;
		public int mBottom = -1;
		
		/**
		 * Organization ID shared through mData11 by the row's company, department and title
		 * fields.
		 */
		public String           mOrganizationID = null;
        // reference card fields
		public WCCardField      mCompanyField   = null;
		public WCCardField      mDepartmentField= null;
		public WCCardField      mJobTitleField  = null;

        /**
         * Single-value rows: stores the card field's value as part 1, together with its clip
         * rectangle.
         */
        public EditEntry(
                final EditorActivity aActivity,
                final String aLabel, final int aFieldType,
                final String aData,
                final int aFieldID, final int aFieldSource,
                final int aLeft, final int aTop, final int aRight, final int aBottom) {
            this.mActivity          = aActivity;
            this.mButtonLabel       = aLabel;
            this.mFieldType         = aFieldType;
            this.mData1             = aData;
            this.mFieldID           = aFieldID;
            this.mFieldSource       = aFieldSource;
            this.mLeft              = aLeft;
            this.mTop               = aTop;
            this.mRight             = aRight;
            this.mBottom            = aBottom;
        }

        /**
         * Organization rows; the organization ID is taken from the first non-null field.
         */
        public EditEntry(
                final EditorActivity aActivity,
                final String aLabel,
                final int aFieldType,
                final WCCardField aCompany,
                final WCCardField aDepartment,
                final WCCardField aJobTitle) {
            this.mActivity          = aActivity;
            this.mButtonLabel       = aLabel;
            this.mFieldType         = aFieldType;

            // the organization ID is taken from the first given field
            if(this.mOrganizationID == null && aCompany != null) {
                this.mOrganizationID = aCompany.mData11;
            } else if(this.mOrganizationID == null && aDepartment != null) {
                this.mOrganizationID = aDepartment.mData11;
            } else if(this.mOrganizationID == null && aJobTitle != null) {
                this.mOrganizationID = aJobTitle.mData11;
            }

            this.mCompanyField      = aCompany;
            this.mDepartmentField   = aDepartment;
            this.mJobTitleField     = aJobTitle;
        }

        /**
         * Stores the subtype and label. The view is updated now if it exists, otherwise at the
         * next build.
         */
        public void setLabel(final Context aContext, final int aSubtype, final String aButtonLabel) {
            this.mFieldSubtype  = aSubtype;
            this.mButtonLabel   = aButtonLabel;

            if(this.mView != null) {
                this.bindLabel(aContext);
            }
        }

        /**
         * Shows the export state on the delete button; mView must be set.
         */
        public void setCheckBox() {
            final ImageButton tempButton = (ImageButton)this.mView.findViewById(R.id.delete);

            if(tempButton != null) {
                if(this.mIsExport) {
                    tempButton.setBackgroundResource(R.drawable.editor_check_button);
                } else {
                    tempButton.setBackgroundResource(R.drawable.editor_uncheck_button);
                }
            }
        }

        /**
         * Sets the label button's text from the type and subtype, and date subtypes also set the
         * box hint. Organization types hide the button but keep its space, and birthdays remove
         * it. Unknown subtypes leave an empty label.
         */
        public void bindLabel(final Context aContext) {
            // label text for the row button, picked by field type and subtype
            String tempLabel = "";

            switch(this.mFieldType) {
            case 1:
                tempLabel   = this.mButtonLabel;
                break;
            case 2:
                tempLabel   = this.mActivity.getResources().getString(R.string.common_company_label);
                break;
            case 3:
            case 7:
                switch(this.mFieldSubtype) {
                case 301:
                case 701:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_work_label);
                    break;
                case 302:
                case 702:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_home_label);
                    break;
                case 303:
                case 703:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_other_label);
                    break;
                }
                break;
            case 4:
                tempLabel   = this.mActivity.getResources().getString(R.string.common_department_label);
                break;
            case 5:
                tempLabel   = this.mActivity.getResources().getString(R.string.common_title_label);
                break;
            case 6:
                switch(this.mFieldSubtype) {
                case 601:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_work_label);
                    break;
                case 602:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_home_label);
                    break;
                case 603:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_mobile_label);
                    break;
                case 604:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_main_label);
                    break;
                case 605:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_iphone_label);
                    break;
                case 606:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_pager_label);
                    break;
                case 607:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_workfax_label);
                    break;
                case 608:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_homefax_label);
                    break;
                case 609:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_other_label);
                    break;
                case 611:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_googlevoice_label);
                    break;
                }
                break;
            case 8:
                switch(this.mFieldSubtype) {
                case 801:
                    tempLabel   = this.mActivity.getResources().getString(R.string.viewer_web_field_homepage_label);
                    break;
                case 802:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_work_label);
                    break;
                case 803:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_home_label);
                    break;
                case 804:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_other_label);
                    break;
                case 809:
                    tempLabel   = this.mActivity.getResources().getString(R.string.viewer_web_field_blog_label);
                    break;
                case 810:
                    tempLabel   = this.mActivity.getResources().getString(R.string.viewer_web_field_profile_label);
                    break;
                }
                break;
            case 9:
                switch(this.mFieldSubtype) {
                case 901:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_skype_label);
                    break;
                case 902:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_msn_label);
                    break;
                case 903:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_yahoo_label);
                    break;
                case 904:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_icq_label);
                    break;
                case 905:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_qq_label);
                    break;
                case 906:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_jabber_label);
                    break;
                case 907:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_gtalk_label);
                    break;
                case 908:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_aim_label);
                    break;
                case 909:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_other_label);
                    break;
                }
                break;
            case 10:
                switch(this.mFieldSubtype) {
                case 1001:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_birthday_label);
                    {
                        final String tempHint1 = this.mActivity.getResources().getString(R.string.common_birthday_label);
                        final EditText tempData1 = (EditText)this.mView.findViewById(R.id.data1);
                        if(tempData1 != null) {
                            tempData1.setHint(tempHint1);
                        }
                    }
                    break;
                case 1002:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_anniversary_label);
                    {
                        final String tempHint1 = this.mActivity.getResources().getString(R.string.common_anniversary_label);
                        final EditText tempData1 = (EditText)this.mView.findViewById(R.id.data1);
                        if(tempData1 != null) {
                            tempData1.setHint(tempHint1);
                        }
                    }
                    break;
                case 1003:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_other_label);
                    {
                        final String tempHint1 = this.mActivity.getResources().getString(R.string.common_other_label);
                        final EditText tempData1 = (EditText)this.mView.findViewById(R.id.data1);
                        if(tempData1 != null) {
                            tempData1.setHint(tempHint1);
                        }
                    }
                    break;
                }
                break;
            case 100:
                tempLabel   = this.mActivity.getResources().getString(R.string.common_organization_label);
                break;
            case 14:
                tempLabel   = this.mActivity.getResources().getString(R.string.editor_hint_corporate_number_label);
                break;
            }

            final Button tempButtonLabel = (Button)this.mView.findViewById(R.id.editor_button_label);
            if(tempButtonLabel != null) {
                if(this.mFieldType == 2 ||
                    this.mFieldType == 4 ||
                    this.mFieldType == 5 ||
                    this.mFieldType == 100) {
                    tempButtonLabel.setVisibility(View.INVISIBLE);
                } else if(this.mFieldType == 10 &&
                            this.mFieldSubtype == 1001) {
                    tempButtonLabel.setVisibility(View.GONE);
                } else {
                    tempButtonLabel.setText(tempLabel);

                    tempButtonLabel.setOnClickListener(this.mActivity.mCommonClickListener);
                }
            }
        }

        public String getData1() {
            // Sex and date boxes show display text rather than the stored value, so part 1 is kept
            // as stored for those types.
            if(this.mFieldType != 12 &&
                this.mFieldType != 10 &&
                this.mView != null) {
                final TextView tempData1 = (TextView)this.mView.findViewById(R.id.data1);
                if(tempData1 != null) {
                    final CharSequence tempCS = tempData1.getText();
                    if(tempCS != null) {
                        this.mData1 = tempCS.toString();
                    }                            
                }
            }

            // Returns an empty string for null.
            return (this.mData1 != null) ? this.mData1.toString() : "";
        }

        /**
         * Reads the box when it exists; otherwise the cached part is returned.
         */
        public String getData2() {
            if(this.mView != null) {
                final TextView tempData2 = (TextView)this.mView.findViewById(R.id.data2);
                if(tempData2 != null) {
                    final CharSequence tempCS = tempData2.getText();
                    if(tempCS != null) {
                        this.mData2 = tempCS.toString();
                    }                            
                }
            }

            return (this.mData2 != null) ? this.mData2.toString() : "";
        }

        public String getData3() {
            if(this.mView != null) {
                final TextView tempData3 = (TextView)this.mView.findViewById(R.id.data3);
                if(tempData3 != null) {
                    final CharSequence tempCS = tempData3.getText();
                    if(tempCS != null) {
                        this.mData3 = tempCS.toString();
                    }                            
                }
            }

            return (this.mData3 != null) ? this.mData3.toString() : "";
        }

        public String getData4() {
            if(this.mView != null) {
                final TextView tempData4 = (TextView)this.mView.findViewById(R.id.data4);
                if(tempData4 != null) {
                    final CharSequence tempCS = tempData4.getText();
                    if(tempCS != null) {
                        this.mData4 = tempCS.toString();
                    }                            
                }
            }

            return (this.mData4 != null) ? this.mData4.toString() : "";
        }

        public String getData5() {
            if(this.mView != null) {
                final TextView tempData5 = (TextView)this.mView.findViewById(R.id.data5);
                if(tempData5 != null) {
                    final CharSequence tempCS = tempData5.getText();
                    if(tempCS != null) {
                        this.mData5 = tempCS.toString();
                    }                            
                }
            }

            return (this.mData5 != null) ? this.mData5.toString() : "";
        }

        public String getData6() {
            if(this.mView != null) {
                final TextView tempData6 = (TextView)this.mView.findViewById(R.id.data6);
                if(tempData6 != null) {
                    final CharSequence tempCS = tempData6.getText();
                    if(tempCS != null) {
                        this.mData6 = tempCS.toString();
                    }                            
                }
            }

            return (this.mData6 != null) ? this.mData6.toString() : "";
        }

        public String getData7() {
            if(this.mView != null) {
                final TextView tempData7 = (TextView)this.mView.findViewById(R.id.data7);
                if(tempData7 != null) {
                    final CharSequence tempCS = tempData7.getText();
                    if(tempCS != null) {
                        this.mData7 = tempCS.toString();
                    }                            
                }
            }

            return (this.mData7 != null) ? this.mData7.toString() : "";
        }

        public String getData8() {
            if(this.mView != null) {
                final TextView tempData8 = (TextView)this.mView.findViewById(R.id.data8);
                if(tempData8 != null) {
                    final CharSequence tempCS = tempData8.getText();
                    if(tempCS != null) {
                        this.mData8 = tempCS.toString();
                    }                            
                }
            }

            return (this.mData8 != null) ? this.mData8.toString() : "";
        }

        public String getData9() {
            if(this.mView != null) {
                final TextView tempData9 = (TextView)this.mView.findViewById(R.id.data9);
                if(tempData9 != null) {
                    final CharSequence tempCS = tempData9.getText();
                    if(tempCS != null) {
                        this.mData9 = tempCS.toString();
                    }                            
                }
            }

            return (this.mData9 != null) ? this.mData9.toString() : "";
        }

        /**
         * Builds a sex row. A field with ID -1 gets the next ID, which is written back to the
         * field and set as the focus ID.
         */
        public static final EditEntry newSexEntry(final EditorActivity aActivity, final WCCardField aCardFieldInfo) {
            EditEntry tempEntry = new EditEntry(
                aActivity, 
                "", 
                aCardFieldInfo.mFieldType, 
                aCardFieldInfo.mFieldValue,
                aCardFieldInfo.mFieldID,
                aCardFieldInfo.mFieldSource,
                aCardFieldInfo.mLeft,
                aCardFieldInfo.mTop,
                aCardFieldInfo.mRight,
                aCardFieldInfo.mBottom);
            if (tempEntry != null) {
                tempEntry.mFieldType    = aCardFieldInfo.mFieldType;
                tempEntry.mFieldSubtype = aCardFieldInfo.mFieldSubtype;
                tempEntry.mFieldOrder   = aCardFieldInfo.mFieldOrder;
                tempEntry.mIsExport     = aCardFieldInfo.mIsExport;

                if (aCardFieldInfo.mFieldID == -1) {
                    tempEntry.mFieldID  = mGlobal.mRecordFieldID++;
                    aCardFieldInfo.mFieldID = tempEntry.mFieldID;
                    mGlobal.mFocusFieldID = aCardFieldInfo.mFieldID;
                }
            }

            return tempEntry;
        }
        /**
         * Builds a single-value row. The label comes from the subtype and is then replaced by a
         * type label for company, department, title, dates and business number. A date field with
         * no value gets the default date, written into the card field too.
         */
        public static final EditEntry newFieldEntry(final EditorActivity aActivity, final WCCardField aCardFieldInfo, final int aKeyType) {

            String tempLabel = "";
                                    
            switch(aCardFieldInfo.mFieldSubtype) {
            case 701:
                tempLabel = aActivity.getResources().getString(R.string.common_work_label);
                break;
            case 702:
                tempLabel = aActivity.getResources().getString(R.string.common_home_label);
                break;
            case 703:
                tempLabel = aActivity.getResources().getString(R.string.common_other_label);
                break;
            case 601:
                tempLabel = aActivity.getResources().getString(R.string.common_work_label);
                break;
            case 602:
                tempLabel = aActivity.getResources().getString(R.string.common_home_label);
                break;
            case 603:
                tempLabel = aActivity.getResources().getString(R.string.common_mobile_label);
                break;
            case 604:
                tempLabel = aActivity.getResources().getString(R.string.common_main_label);
                break;
            case 605:
                tempLabel = aActivity.getResources().getString(R.string.common_iphone_label);
                break;
            case 606:
                tempLabel = aActivity.getResources().getString(R.string.common_pager_label);
                break;
            case 607:
                tempLabel = aActivity.getResources().getString(R.string.common_workfax_label);
                break;
            case 608:
                tempLabel = aActivity.getResources().getString(R.string.common_homefax_label);
                break;
            case 609:
                tempLabel = aActivity.getResources().getString(R.string.common_other_label);
                break;
            case 611:
                tempLabel = aActivity.getResources().getString(R.string.common_googlevoice_label);
                break;
            case 801:
                tempLabel = aActivity.getResources().getString(R.string.viewer_web_field_homepage_label);
                break;
            case 802:
                tempLabel = aActivity.getResources().getString(R.string.common_work_label);
                break;
            case 803:
                tempLabel = aActivity.getResources().getString(R.string.common_home_label);
                break;
            case 804:
                tempLabel = aActivity.getResources().getString(R.string.common_other_label);
                break;
            case 809:
                tempLabel = aActivity.getResources().getString(R.string.viewer_web_field_blog_label);
                break;
            case 810:
                tempLabel = aActivity.getResources().getString(R.string.viewer_web_field_profile_label);
                break;
            case 901:
                tempLabel = aActivity.getResources().getString(R.string.common_skype_label);
                break;
            case 902:
                tempLabel = aActivity.getResources().getString(R.string.common_msn_label);
                break;
            case 903:
                tempLabel = aActivity.getResources().getString(R.string.common_yahoo_label);
                break;
            case 904:
                tempLabel = aActivity.getResources().getString(R.string.common_icq_label);
                break;
            case 905:
                tempLabel = aActivity.getResources().getString(R.string.common_qq_label);
                break;
            case 906:
                tempLabel = aActivity.getResources().getString(R.string.common_jabber_label);
                break;
            case 907:
                tempLabel = aActivity.getResources().getString(R.string.common_gtalk_label);
                break;
            case 908:
                tempLabel = aActivity.getResources().getString(R.string.common_aim_label);
                break;
            case 909:
                tempLabel = aActivity.getResources().getString(R.string.common_other_label);
                break;
            }

            String tempHint1 = "";

            switch(aCardFieldInfo.mFieldType) {
            case 2:
                tempLabel   = aActivity.getResources().getString(R.string.common_company_label);
                tempHint1   = aActivity.getResources().getString(R.string.common_company_label);
                break;
            case 4:
                tempLabel   = aActivity.getResources().getString(R.string.common_department_label);
                tempHint1   = aActivity.getResources().getString(R.string.common_department_label);
                break;
            case 5:
                tempLabel   = aActivity.getResources().getString(R.string.common_title_label);
                tempHint1   = aActivity.getResources().getString(R.string.common_title_label);
                break;
            case 6:
                tempHint1   = aActivity.getResources().getString(R.string.common_phone_label);
                break;
            case 7:
                tempHint1   = aActivity.getResources().getString(R.string.common_email_label);
                break;
            case 8:
                tempHint1   = aActivity.getResources().getString(R.string.common_website_label);
                break;
            case 9:
                tempHint1   = aActivity.getResources().getString(R.string.common_im_label);
                break;
            case 10:
                if(aCardFieldInfo.mFieldSubtype == 1001) {
                    tempLabel   = aActivity.getResources().getString(R.string.common_birthday_label);
                    tempHint1   = aActivity.getResources().getString(R.string.common_birthday_label);
                } else if(aCardFieldInfo.mFieldSubtype == 1002) {
                    tempLabel   = aActivity.getResources().getString(R.string.common_anniversary_label);
                    tempHint1   = aActivity.getResources().getString(R.string.common_anniversary_label);
                } else {
                    tempLabel   = aActivity.getResources().getString(R.string.common_other_label);
                    tempHint1   = aActivity.getResources().getString(R.string.common_other_label);
                }

                if(aCardFieldInfo.mFieldValue == null || aCardFieldInfo.mFieldValue.length() == 0) {
                    aCardFieldInfo.mFieldValue  = DateUtility.getDefaultDate();
                }
                break;
            case 11:
                tempHint1   = aActivity.getResources().getString(R.string.common_notes_label);
                break;
            case 14:
                tempLabel   = aActivity.getResources().getString(R.string.editor_hint_corporate_number_label);
                tempHint1   = aActivity.getResources().getString(R.string.editor_hint_corporate_number_label);
                break;
            }

            EditEntry tempEntry = new EditEntry(
                aActivity, 
                tempLabel, 
                aCardFieldInfo.mFieldType, 
                aCardFieldInfo.mFieldValue,
                aCardFieldInfo.mFieldID,
                aCardFieldInfo.mFieldSource,
                aCardFieldInfo.mLeft,
                aCardFieldInfo.mTop,
                aCardFieldInfo.mRight,
                aCardFieldInfo.mBottom);
            if (tempEntry != null) {
                tempEntry.mHint1        = tempHint1;
                tempEntry.mFieldType    = aCardFieldInfo.mFieldType;
                tempEntry.mFieldSubtype = aCardFieldInfo.mFieldSubtype;
                tempEntry.mFieldOrder   = aCardFieldInfo.mFieldOrder;
                tempEntry.mKeyListener  = aKeyType;
                tempEntry.mIsExport     = aCardFieldInfo.mIsExport;

                // A field with ID -1 gets the next counter value, which is written back to the
                // card field.
                if (aCardFieldInfo.mFieldID == -1) {
                    tempEntry.mFieldID  = mGlobal.mRecordFieldID++;
                    aCardFieldInfo.mFieldID = tempEntry.mFieldID;
                }
            }

            return tempEntry;
        }

		/**
		 * Builds a name row with all nine parts and their hints.
		 */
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
				if (aCardFieldInfo.mFieldID == -1) {
					entry.mFieldID = mGlobal.mRecordFieldID++;
					aCardFieldInfo.mFieldID = entry.mFieldID;
				}
				entry.mIsExpand = aCardFieldInfo.mIsExpand;
				entry.mIsExport = aCardFieldInfo.mIsExport;
			}
			return entry;
		}

		/**
		 * Builds an organization row with the company as part 1, its reading as part 2, the
		 * department as part 3 and the title as part 4. The row takes the field ID of the first
		 * present part, and it exports when any part exports.
		 */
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
				// Only -1 is replaced.
				if (entry.mFieldID == -1) {
					entry.mFieldID = mGlobal.mRecordFieldID++;
				}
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

		/**
		 * Builds an address row: parts 1 to 4 are street, city, state and zip, 5 is the country
		 * name, 6 the country code and 8 the format number. Stored rows keep their name, or look
		 * it up by code when the name is empty and a code exists. New rows get the default code,
		 * its name and a format number from the native formatter.
		 */
		public static final EditEntry newAddressEntry(
				EditorActivity aActivity, WCCardField aCardFieldInfo,
				boolean aIsDefaultCountryCode) {
			String fieldLabel = "";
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
					aCardFieldInfo.mData5 = entry.mData5;
				} else {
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
					// Empty parts give the format number for the country code alone.
					int nAddr_Format = JNISDK_ADDR.AddressFormatID(
							"".toCharArray(), // Street
							"".toCharArray(), // City
							"".toCharArray(), // State
							"".toCharArray(), // ZipCode
							tmpAddr_Format, // Output
							-1, aCardFieldInfo.mData6.toCharArray(), -1, nSL);

					aCardFieldInfo.mData8 = String.valueOf("" + nAddr_Format);
				}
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
	 * Inflates the row layout for the entry type, tags it and sets up each box with hint, text and
	 * listeners. The tag and mView are set before bindLabel, because bindLabel reads mView.
	 */
	View buildViewForEntry(EditEntry entry) {
		View ptr = null;
		EditText data;
		int lan = -1;

		if (entry.mFieldType == 11) {
			ptr = mInflater.inflate(R.layout.editor_field_note, mFieldLayout, false);
		} else if (entry.mFieldType == 12) {
			ptr = mInflater.inflate(R.layout.editor_field_sex, mFieldLayout, false);
		} else if (entry.mFieldType == 10) {
			ptr = mInflater.inflate(R.layout.editor_field_date, mFieldLayout, false);
		} else if (entry.mFieldType == 3) {
			ptr = mInflater.inflate(R.layout.editor_address, mFieldLayout, false);
		} else if (entry.mFieldType == 100) {
			ptr = mInflater.inflate(R.layout.editor_organization, mFieldLayout, false);
		} else if (entry.mFieldType == 1) {
			if (entry.mIsExpand)
			    ptr = mInflater.inflate(R.layout.editor_name_expand, mFieldLayout, false);
			else
				ptr = mInflater.inflate(R.layout.editor_name, mFieldLayout, false);
		} else if (entry.mFieldType == 5 || 
				entry.mFieldType == 4 || 
				entry.mFieldType == 14) {
		    ptr = mInflater.inflate(R.layout.editor_field_nolabel, mFieldLayout, false);
		} else {
			ptr = mInflater.inflate(R.layout.editor_field, mFieldLayout, false);
		}

		ptr.setTag(entry);
		entry.mView = ptr;
		
		if (entry.mFieldType != 11 &&
				entry.mFieldType != 12) {
			entry.bindLabel(this);
		}

		// Address: four boxes focus normally. The country box is not focusable, and a click opens
		// the country list with the entry's field ID written into the box's view ID.
		if (entry.mFieldType == 3) {
			data = (EditText) ptr.findViewById(R.id.data1);
			data.setHint(entry.mHint1);
			data.setText(entry.mData1);
			data.setOnFocusChangeListener(mCommonFieldFocusListener);
			
			data = (EditText) ptr.findViewById(R.id.data2);
			data.setHint(entry.mHint2);
			data.setText(entry.mData2);
			data.setOnFocusChangeListener(mCommonFieldFocusListener);

			data = (EditText) ptr.findViewById(R.id.data3);
			data.setHint(entry.mHint3);
			data.setText(entry.mData3);
			data.setOnFocusChangeListener(mCommonFieldFocusListener);

			data = (EditText) ptr.findViewById(R.id.data4);
			data.setHint(entry.mHint4);
			data.setText(entry.mData4);
			data.setOnFocusChangeListener(mCommonFieldFocusListener);

			data = (EditText) ptr.findViewById(R.id.data5);
			data.setHint(entry.mHint5);
			data.setText(entry.mData5);
            data.setClickable(true);
            data.setFocusable(false);
            data.setOnClickListener(new EditText.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				removeDialog(DIALOG_EDITOR_COUNTRY_SELECTION);
    				mFocusEditText = (EditText)v;
    				EditEntry temp = findEntryForView(v);	
    				if (temp != null) {
    					mFocusEditText.setId(temp.mFieldID);
    					mGlobal.mFocusFieldID = temp.mFieldID;
    				}
    				showDialog(DIALOG_EDITOR_COUNTRY_SELECTION);
    			}       	
            });
		} else if (entry.mFieldType == 1) {
			// Name row: given, family and nickname always show, and the readings show only for
			// language codes 2 and 3.
			lan = Define.getUILanguage(ptr.getContext());
			
			data = (EditText) ptr.findViewById(R.id.data2);
			data.setHint(entry.mHint2);
			data.setText(entry.mData2);
			data.setOnFocusChangeListener(mCommonFieldFocusListener);
			data.setSingleLine();

			data = (EditText) ptr.findViewById(R.id.data4);
			data.setHint(entry.mHint4);
			data.setText(entry.mData4);
			data.setOnFocusChangeListener(mCommonFieldFocusListener);
			data.setSingleLine();
			
			data = (EditText) ptr.findViewById(R.id.data9);
			data.setHint(entry.mHint9);
			data.setText(entry.mData9);
			data.setOnFocusChangeListener(mCommonFieldFocusListener);
			data.setSingleLine();


			//Phonetic for given name			
			if (! entry.mIsExpand) {
				LinearLayout linear = (LinearLayout) ptr.findViewById(R.id.data6_layout);
				if (linear != null) {
					linear.setVisibility(View.GONE);
					if(lan == 2 || 
							lan == 3) {
						linear.setVisibility(View.VISIBLE);
					}
				}			
			}
            data = (EditText) ptr.findViewById(R.id.data6);
            data.setHint(entry.mHint6);
            data.setText(entry.mData6);
            if(lan == 2 ||
					lan == 3) {
                data.setOnTouchListener(mCommonNamePhoneticGivenTouchListener);
            }            
            data.setSingleLine();
            
			//Phonetic for family name			
			if (! entry.mIsExpand) {
				LinearLayout linear = (LinearLayout) ptr.findViewById(R.id.data8_layout);
				if (linear != null) {
					linear.setVisibility(View.GONE);
					if(lan == 2 || 
							lan == 3) {
						linear.setVisibility(View.VISIBLE);
					}
				}			
			}
            data = (EditText) ptr.findViewById(R.id.data8);
            data.setHint(entry.mHint8);
            data.setText(entry.mData8);
            if(lan == 2 || 
					lan == 3) {
                data.setOnTouchListener(mCommonNamePhoneticFamilyTouchListener);
            }               
            data.setSingleLine();
                       
            // Expanded rows also show middle, prefix and suffix; for codes 1, 2 and 3 the middle
            // rows show only when a middle name exists.
            if (entry.mIsExpand == true) {
    			//Phonetic for middle name			
            	LinearLayout linear = (LinearLayout) ptr.findViewById(R.id.data7_layout);
            	
    			if(lan == 2  ||
						lan == 3 ||
						lan == 1) {
    				if (linear != null && entry.mData3 != null && entry.mData3.length() > 0) 
    					linear.setVisibility(View.VISIBLE);
    			} else {
    				linear.setVisibility(View.VISIBLE);
    			}
    			
                data = (EditText) ptr.findViewById(R.id.data7);
                data.setHint(entry.mHint7);
                data.setText(entry.mData7);
                if(lan == 2 || 
						lan == 3) {
                    data.setOnTouchListener(mCommonNamePhoneticMiddleTouchListener);
                }                 
                data.setSingleLine();
                
    			linear = (LinearLayout) ptr.findViewById(R.id.data3_layout);
    			
    			// For these languages the middle name row shows only when a middle name exists
    			if(lan == 2  ||
						lan == 3 ||
						lan == 1) {
    				if (linear != null && entry.mData3 != null && entry.mData3.length() > 0) 
    					linear.setVisibility(View.VISIBLE);
    			} else {
    				linear.setVisibility(View.VISIBLE);
    			}
                    			
            	data = (EditText) ptr.findViewById(R.id.data3);
            	data.setHint(entry.mHint3);
            	data.setText(entry.mData3);
            	data.setOnFocusChangeListener(mCommonFieldFocusListener);
            	data.setSingleLine();
        	
            	data = (EditText) ptr.findViewById(R.id.data1);
            	data.setHint(entry.mHint1);
            	data.setText(entry.mData1);
            	data.setOnFocusChangeListener(mCommonFieldFocusListener);
            	data.setSingleLine();
            	
            	data = (EditText) ptr.findViewById(R.id.data5);
            	data.setHint(entry.mHint5);
            	data.setText(entry.mData5);
            	data.setOnFocusChangeListener(mCommonFieldFocusListener);
            	data.setSingleLine();
            }	
            
            // Codes 2 and 3 use a separate more button when the layout has one. Each variant
            // toggles the row's expansion, saves text and rebuilds the screen.
            if(lan == 2 || 
					lan == 3) {
            	ImageButton nameMoreNo = (ImageButton)ptr.findViewById(R.id.editor_name_more);
            	nameMoreNo.setVisibility(View.INVISIBLE);
            	ImageButton nameMore = (ImageButton)ptr.findViewById(R.id.editor_name_more_jk);
            	if (nameMore != null) {
            		nameMore.setVisibility(View.VISIBLE);
            		
            		nameMore.setOnClickListener(new View.OnClickListener() {
            			@Override
            			public void onClick(View v) {
            				EditEntry temp = findEntryForView(v);
        					temp.mIsExpand = !temp.mIsExpand;

        					saveLayoutData();
        					removeAllEntries();
        					switchLayout(EditorActivity.this);
        					setupSections();
        					buildViews();        	
            			}       	
            		});
            	} else {
            		nameMore = (ImageButton)ptr.findViewById(R.id.editor_name_more);
            		nameMore.setVisibility(View.VISIBLE);
            		
            		nameMore.setOnClickListener(new View.OnClickListener() {
            			@Override
            			public void onClick(View v) {
            				EditEntry temp = findEntryForView(v);
        					temp.mIsExpand = !temp.mIsExpand;

        					saveLayoutData();
        					removeAllEntries();
        					switchLayout(EditorActivity.this);
        					setupSections();
        					buildViews();        	
            			}       	
            		});
            	}
            } else {
            	ImageButton nameMore = (ImageButton)ptr.findViewById(R.id.editor_name_more);
            	
            	if (nameMore != null) {
            		nameMore.setOnClickListener(new View.OnClickListener() {
            			@Override
            			public void onClick(View v) {
            				EditEntry temp = findEntryForView(v);
        					temp.mIsExpand = !temp.mIsExpand;

        					saveLayoutData();
        					removeAllEntries();
        					switchLayout(EditorActivity.this);
        					setupSections();
        					buildViews();        	
            			}       	
            		});
            	}
            }  
            
		} else if (entry.mFieldType == 11) {
			// Notes are multi-line boxes.
			data = (EditText) ptr.findViewById(R.id.data1);
			if (data != null) {			
				data.setInputType(InputType.TYPE_CLASS_TEXT |
						InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				data.setOnFocusChangeListener(mCommonFieldFocusListener);
				data.setVerticalScrollBarEnabled(true);
				data.setHint(entry.mHint1);

				if (data.length() == 0) 
					data.setText(entry.mData1);			
			}		
		} else if (entry.mFieldType == 100) {
			// Each organization box records its own card field for focus and clip.
			data = (EditText) ptr.findViewById(R.id.data1);
			
			if (data != null) {
				data.setOnFocusChangeListener(mCompanyFieldFocusListener);
				data.setHint(entry.mHint1);
				data.setText(entry.mData1);
				data.setInputType(InputType.TYPE_CLASS_TEXT);  
			}
			
			data = (EditText) ptr.findViewById(R.id.data2);
			if (data != null) {
				data.setHint(entry.mHint2);
				data.setText(entry.mData2);
				data.setOnFocusChangeListener(mCompanyFieldFocusListener);
				
	            lan = Define.getUILanguage(ptr.getContext());
				if(lan == 2 || 
						lan == 3) {
		            data.setOnTouchListener(mCompanyPhoneticTouchListener);
				}
				data.setSingleLine();
			}
			
			data = (EditText) ptr.findViewById(R.id.data3);
			if (data != null) {
				data.setOnFocusChangeListener(mDepartmentFieldFocusListener);
				data.setHint(entry.mHint3);
				data.setText(entry.mData3);
				data.setInputType(InputType.TYPE_CLASS_TEXT);  
			}
			
			data = (EditText) ptr.findViewById(R.id.data4);
			if (data != null) {
				data.setOnFocusChangeListener(mJobTitleFieldFocusListener);
				data.setHint(entry.mHint4);
				data.setText(entry.mData4);
				data.setInputType(InputType.TYPE_CLASS_TEXT);  
			}
		} else if (entry.mFieldType == 12) {
			data = (EditText) ptr.findViewById(R.id.data1);
			if (data != null) {
				data.setHint(entry.mHint1);	
				
				// An empty sex value defaults to "0"; "0" shows male and anything else female.
				if (entry.mData1.length() == 0) entry.mData1 = "0";
				
				if (entry.mData1.compareToIgnoreCase("0") == 0)
					data.setText(getResources().getString(R.string.editor_sex_field_male));
				else 
					data.setText(getResources().getString(R.string.editor_sex_field_female));


				data.setFocusable(true);
				// A click opens the sex dialog with the box and the focus ID set.
				data.setOnClickListener(new EditText.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {					
	    				mFocusEditText = (EditText)v;
	    				EditEntry temp = findEntryForView(v);	
	    				if (temp != null) {
		    				mFocusEditText.setId(temp.mFieldID);
	    					mGlobal.mFocusFieldID = temp.mFieldID;
	    				}
	    				showDialog(DIALOG_EDIT_SEX);
	    			}       	
	            });
			}
		} else if (entry.mFieldType == 10) {
			data = (EditText) ptr.findViewById(R.id.data1);
			if (data != null) {
				data.setHint(entry.mHint1);

				// Dates with subtype 1001 to 1003 show only the text before the first space,
				// formatted for display; other subtypes show the stored value.
				if (entry.mFieldSubtype != 1001 && 
						entry.mFieldSubtype != 1002 &&
						entry.mFieldSubtype != 1003) 
					data.setText(entry.mData1);
				else {
					String []dateArray;
					
					dateArray = entry.mData1.split(" ");
					if (dateArray != null) {
						String datetemp = DateUtility.convertDisplayDateFormat(dateArray[0].trim());
						data.setText(datetemp);
					}	
				}
				
				data.setFocusable(true);
				
				data.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View mView, MotionEvent mEvent) {
						// The low byte holds the action.
						int iAction = (mEvent.getAction() & 0x000000FF);

						if (iAction ==  MotionEvent.ACTION_DOWN) {
							mFocusEditText = (EditText)mView;
							// The matching picker is removed so it is rebuilt for this entry.
							mFocusDateEntry = findEntryForView(mView);
							if (mFocusDateEntry.mFieldSubtype == 1001) {
								removeDialog(DIALOG_EDITOR_BIRTHDAY_DATEPICKER);
							} else {
								removeDialog(DIALOG_EDITOR_DATEPICKER);
							}
							if (mFocusDateEntry != null) {
								mFocusEditText.setId(mFocusDateEntry.mFieldID);
								mGlobal.mFocusFieldID = mFocusDateEntry.mFieldID;
							}

							// Empty date field starts from today's date
							if (mFocusEditText != null && mFocusEditText.getText().length() == 0) {
								// An empty box is filled with today's date, without padding, as a
								// placeholder; cancel restores the stored value.
								String date = "";
								Calendar calendar = Calendar.getInstance();  
								if (calendar != null) {
									int year = calendar.get(Calendar.YEAR);  
									int month = calendar.get(Calendar.MONTH);  
									int day = calendar.get(Calendar.DAY_OF_MONTH);  										
							        date = year + "-" + (month + 1) + "-" + day;
								}
								mFocusEditText.setText(date);
							}
							if (mFocusDateEntry.mFieldSubtype == 1001) {
								showDialog(DIALOG_EDITOR_BIRTHDAY_DATEPICKER);
							} else {
								showDialog(DIALOG_EDITOR_DATEPICKER);
							}
						}
						return false;
					}       	
				});
				
			}
		} else {
			// Other single values: email and phone boxes get their matching input types.
			data = (EditText) ptr.findViewById(R.id.data1);
			if (data != null) {
				data.setOnFocusChangeListener(mCommonFieldFocusListener);
				if (entry.mLines > 1) {
					data.setLines(entry.mLines);
					data.setMaxLines(entry.mMaxLines);
				} else {
					data.setSingleLine();
				}
				data.setHint(entry.mHint1);

				if (data.length() == 0) 
					data.setText(entry.mData1);
				
				if (entry.mFieldType == 7) {
					data.setInputType(InputType.TYPE_CLASS_TEXT | 
							InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				} else if (entry.mFieldType == 6) {
					data.setInputType(InputType.TYPE_CLASS_PHONE);
				}
			}
		}

		// In modes 1, 3 and 6 the delete button shows the export state; in other modes it deletes
		// the row.
		ImageButton deleteBtn = (ImageButton) ptr.findViewById(R.id.delete);
		
		if (deleteBtn != null) {
			deleteBtn.setOnClickListener(mCommonClickListener);
			// Export modes show a check box instead of the delete button
			if (mGlobal.mEditorMode == 1 || 
					mGlobal.mEditorMode == 3 || 
					mGlobal.mEditorMode == 6) {
				
				if (entry.mIsExport) {
					deleteBtn.setBackgroundResource(R.drawable.editor_check_button);
				} else {
					deleteBtn.setBackgroundResource(R.drawable.editor_uncheck_button);
				}
			} else {
				deleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_button_delete));
			}
		}
		
		return ptr;
	}
	
	/**
	 * Collects the section lists for the whole-screen searches in checkboxEntryForView and
	 * deleteEntryForView. The lists are cleared rather than replaced, so these references stay
	 * valid.
	 */
	private void setupSections() {
		mSections.clear();
		mSections.add(mNameEntries);
		mSections.add(mPhoneEntries);
		mSections.add(mEmailEntries);
		mSections.add(mImEntries);
		mSections.add(mAddressEntries);
		mSections.add(mWebEntries);
		mSections.add(mOrganizationEntries);
		mSections.add(mUnifiedBusinessNumberEntries);
		mSections.add(mDateEntries);
		mSections.add(mBirthdayEntries);
        mSections.add(mNoteEntries);
		mSections.add(mSexEntries);
	}
}
