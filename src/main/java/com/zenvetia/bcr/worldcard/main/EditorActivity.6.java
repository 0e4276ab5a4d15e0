package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GroupInfo;
import com.zenvetia.bcr.worldcard.utility.AddressUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Card editor. Its dialogs pass state through the focus fields and selection indexes below, which
 * must be set before the matching showDialog.
 */
public class EditorActivity extends Activity {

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
     * Static, so shared by every instance; it is read for mEditorMode and the language lists
     * without a null check.
     */
    private static Global mGlobal = null;
    private ArrayList<GroupInfo> ptrGroupInfo = null;
    private String[] ptrGroupNames = null;
    private boolean[] ptrGroupCheckStatus = null;
    /**
     * findFocusEntry searches these entries for the one that owns mFocusEditText.
     */
    private ArrayList<EditEntry> mAddressEntries = new ArrayList<EditEntry>();
    private ArrayList<EditEntry> mSexEntries = new ArrayList<EditEntry>();
    /**
     * Group IDs as strings, pending for the move dialog. They are kept across rebuilds until
     * cancel clears them.
     */
    private ArrayList<String> mMoveGroupList = new ArrayList<String>();
    /**
     * The field a dialog writes its result into; set it before showDialog.
     */
    private EditText mFocusEditText = null;
    /**
     * Its mData1 is parsed by both date pickers; when null they open on today.
     */
    private EditEntry mFocusDateEntry = null;
    /**
     * Index of the pick in the country list last shown; it indexes both the name table and the
     * code table.
     */
    private int mWhichCountry = 0;
    /**
     * -1 after a pick from the frequent list, otherwise the numeric code from that pick.
     */
    private int mWhichCountryArea = 0;
    private DialogInterface.OnClickListener mNoMoveDialogListener =
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface aDialog, int aWhich) {
                    // Cancel drops all pending choices and the cached dialog, so the next opening
                    // starts again from the card's stored groups.
                    mMoveGroupList.clear();
                    removeDialog(DIALOG_EDIT_MOVE_GROUP);
                }
            };
    private DialogInterface.OnClickListener mNewDialogListener =
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface aDialog, int aWhich) {
                    // The dialog is removed but mMoveGroupList is kept, so ticks made so far come
                    // back when the dialog is rebuilt.
                    removeDialog(DIALOG_EDIT_MOVE_GROUP);
                    showDialog(DIALOG_ADD_GROUP);
                }
            };

    /**
     * Builds each dialog by ID the first time showDialog asks for it. Android caches the result
     * until removeDialog, which is why several handlers remove their own dialog after use.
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
            case DIALOG_EDITOR_DATEPICKER:

                ptrCalendar = Calendar.getInstance();
                int getYear = ptrCalendar.get(Calendar.YEAR);
                int getMonth = ptrCalendar.get(Calendar.MONTH);
                int getDay = ptrCalendar.get(Calendar.DAY_OF_MONTH);

                // mData1 must be non-null once a date entry has focus, because split runs without
                // the null check the cancel listener makes.
                if (mFocusDateEntry != null) {

                    // Date is stored as year-month-day, optionally followed by a time after 'T'
                    String[] items = mFocusDateEntry.mData1.split("-");
                    // Only the year reset depends on this check; month and day are reset on every
                    // path. With three or more parts the values fill year, month and day in order.
                    // With fewer, the year stays the current one and the first part becomes the
                    // month, so "03-15" opens on the current year, month index 2, day 15.
                    if (items.length > 2)
                        getYear = -1;
                    getMonth = -1;
                    getDay = -1;

                    for (String ptrItem : items) {
                        // A time suffix after 'T' turns into a space, so a day part of "15T10:20"
                        // becomes "15 10:20" and is cut at the space to 15.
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

                // Android calls onCreateDialog only once per ID until removeDialog, so these start
                // values come from the entry focused at first creation.
                ptrDialog = new DatePickerDialog(EditorActivity.this,
                        mDateSetListener, getYear, getMonth, getDay);

                ((DatePickerDialog) ptrDialog)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // Cancelling writes the stored value back into the focused field in
                            // display format, so whatever the field showed is replaced.
                            // mFocusEditText must be non-null whenever mFocusDateEntry is.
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
            // This case parses exactly like DIALOG_EDITOR_DATEPICKER; the two differ only in the
            // set listener, so a change to one parse must be made in both.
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
            case DIALOG_EDITOR_COUNTRY_SECOND_SELECTION:
                EditEntry ptrCountryEntry = null;

                ptrLabels = null;
                ptrCountryEntry = findFocusEntry(mAddressEntries, mFocusEditText);

                // If no address entry owns the focused field, ptrLabels stays null and the list
                // has no items.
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
                                        // The language list is shown before this dialog is
                                        // dropped. Dropping it makes a later showDialog rebuild it
                                        // rather than reuse the cached one.
                                        showDialog(DIALOG_EDITOR_COUNTRY_LANGUAGE_SELECTION);
                                        removeDialog(DIALOG_EDITOR_COUNTRY_SECOND_SELECTION);
                                    }
                                }).create();
                return ptrDialog;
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
                                        // -1 marks a pick from the frequent list.
                                        // DIALOG_EDITOR_COUNTRY_LANGUAGE_SELECTION uses it to
                                        // decide which name and code tables mWhichCountry indexes.
                                        mWhichCountryArea = -1;
                                        mWhichCountry = which;
                                        dialog.dismiss();

                                        EditEntry ptrCountryEntry = findFocusEntry(
                                                mAddressEntries, mFocusEditText);
                                        if (ptrCountryEntry != null) {
                                            int getLanguage = AddressUtility
                                                    .getLocalDefaultLanguage(EditorActivity.this);
                                            // The code table uses the same mData6 and language as
                                            // the labels, so it lines up index for index with the
                                            // list the user saw.
                                            String[] getCountryCodeTable = AddressUtility
                                                    .getFrequentlyDisplayCountryCodeTable(
                                                            EditorActivity.this,
                                                            ptrCountryEntry.mData6,
                                                            getLanguage);
                                            String getCountryCode = getCountryCodeTable[mWhichCountry];
                                            boolean isInteger = CommonUtility
                                                    .isInteger(getCountryCode);

                                            // A non-numeric code goes straight to language choice.
                                            // A numeric code leads to the second list, and that
                                            // number is kept in mWhichCountryArea.
                                            if (isInteger == false) {
                                                showDialog(DIALOG_EDITOR_COUNTRY_LANGUAGE_SELECTION);
                                            } else {
                                                // Removing first makes showDialog call
                                                // onCreateDialog again, so the second list is built
                                                // afresh and not reused from the cache.
                                                removeDialog(DIALOG_EDITOR_COUNTRY_SECOND_SELECTION);
                                                mWhichCountryArea = Integer
                                                        .valueOf(getCountryCode);
                                                showDialog(DIALOG_EDITOR_COUNTRY_SECOND_SELECTION);
                                            }
                                        }

                                        // Discarded so the next opening reads the focused entry's
                                        // country code again.
                                        removeDialog(DIALOG_EDITOR_COUNTRY_SELECTION);
                                    }
                                }).create();
                return ptrDialog;
            // The label set depends on the editor mode, whether a photo is stored, and whether the
            // front image file exists. The click handler below must map positions the same way.
            case DIALOG_PHOTO:

                ptrCardModel = CommonUtility.getCardModel(this);

                // In mode 0 the file is never checked, so the card image item never appears.
                if (mGlobal.mEditorMode == 0) {
                    if (ptrCardModel.mWCCardInfo.mPhotoImage == null)
                        ptrLabels = getResources().getStringArray(
                                R.array.EDITOR_MANUALLY_PHOTO_LABEL_ARRAY);
                    else
                        ptrLabels = getResources()
                                .getStringArray(
                                        R.array.EDITOR_MANUALLY_ALL_PHOTO_LABEL_ARRAY);
                } else {
                    // The path is the storage directory, then the card ID and "Front.jpg"; card ID
                    // 12 gives "12Front.jpg" in that directory.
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
                                // The file is checked again at click time, so the index mapping
                                // follows the file as it is now.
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
                                    // With a card image, item 1 opens the card, and album and
                                    // remove move down by one.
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
            case DIALOG_EDIT_MOVE_GROUP:

                // The group list is queried each time the dialog is built. Its positions match
                // ptrGroupNames and ptrGroupCheckStatus, and the click handler indexes it by the
                // same position.
                ptrGroupInfo = WCXF_Utility.queryGroupRecordList(this, false,
                        false, false, false);

                ptrCardModel = CommonUtility.getCardModel(this);

                // The card's own groups are merged into the pending selection without duplicates,
                // so ticks kept after "New" survive the rebuild.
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

                for (int i = 0; i < nSize; i++) {
                    ptrGroupNames[i] = ptrGroupInfo.get(i).mGroupName;

                    // Pending IDs are strings, so the numeric mGroupID is converted before
                    // comparing.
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

                                if (aIsChecked) {
                                    mMoveGroupList.add(String
                                            .valueOf(ptrGroupInfo.get(aWhich).mGroupID));
                                } else {
                                    // The argument is a String, so ArrayList.remove(Object) drops
                                    // the first matching ID rather than an element by position.
                                    mMoveGroupList.remove(String
                                            .valueOf(ptrGroupInfo.get(aWhich).mGroupID));
                                }
                                // Keeps the array handed to the builder in step with
                                // mMoveGroupList.
                                ptrGroupCheckStatus[aWhich] = aIsChecked;

                            }
                        }).create();
                return ptrDialog;
            case DIALOG_EDIT_SEX:

                ptrDialog = new AlertDialog.Builder(this)
                        .setItems(
                                getResources().getStringArray(
                                        R.array.EDITOR_SEX_LABEL_ARRAY),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        int nSize = mSexEntries.size();

                                        // Every entry in mSexEntries gets the same value: "0" for
                                        // item 0 and "1" for item 1. Any other index leaves the
                                        // entries unchanged.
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

                                        // mFocusEditText must be set before this dialog is shown.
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
                // Indeterminate and not cancelable, so the back key cannot close it and code must
                // dismiss or remove it.
                ProgressDialog ptrProgressDialog = new ProgressDialog(this);
                ptrProgressDialog
                        .setMessage(getResources().getString(
                                R.string.image_preview_save_data_wait));
                ptrProgressDialog.setIndeterminate(true);
                ptrProgressDialog.setCancelable(false);
                ptrDialog = ptrProgressDialog;
                return ptrDialog;
            // The labels come from mSupportRecogLangName, and the chosen position indexes
            // mSupportRecogLangTable, so the two lists must stay in the same order.
            case DIALOG_EDITOR_COUNTRY_LANGUAGE_SELECTION:
                String[] getLangLabels = null;
                EditEntry getEntry = null;
                String[] getCountryNameTable = null;
                String getCountryName = "";

                getLangLabels = new String[mGlobal.mSupportRecogLangName.size()];
                for (int i = 0; i < mGlobal.mSupportRecogLangName.size(); i++)
                    getLangLabels[i] = mGlobal.mSupportRecogLangName.get(i);

                getEntry = findFocusEntry(mAddressEntries, mFocusEditText);
                if (getEntry != null) {
                    int getLanguage = AddressUtility
                            .getLocalDefaultLanguage(this);

                    // The title names the country in the device default language, taken from the
                    // same table the previous list was built from.
                    if (mWhichCountryArea == -1) {
                        getCountryNameTable = AddressUtility
                                .getFrequentlyCountryNameTable(this,
                                        getEntry.mData6, getLanguage);
                        // mWhichCountry was set from a list built on this same table, so it is a
                        // valid index here.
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

                                            // The chosen code is stored as the user's own country
                                            // code before the entry itself is changed.
                                            getCountryCode = getCountryCodeTable[mWhichCountry];
                                            AddressUtility
                                                    .updateUserDefineCountryCode(
                                                            EditorActivity.this,
                                                            getCountryCode);

                                            // Name and code come from the same index, with the
                                            // name now in the chosen language.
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

                                            // Each field goes to the native call trimmed, and a
                                            // null field stays null.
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
                                            // mData5 was just set above, so mCountry is null only
                                            // when the name table holds null at this index.
                                            if (mCountry == null) {
                                                // The native call fills in the country name
                                                char[] getCountryName = new char[128];
                                                // The zero fill lets trim strip the unused tail of
                                                // the 128-char buffer, since trim drops every char
                                                // up to U+0020, U+0000 included.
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

                                            // The value returned by AddressFormatID is kept as
                                            // text, for example 3 becomes "3".
                                            getEntry.mData8 = String.valueOf(getLength);
                                            // The field shows the country name in the language
                                            // just chosen, not the device language used in the
                                            // title.
                                            if (mFocusEditText != null && getCountryNameTable != null)
                                                mFocusEditText
                                                        .setText(getCountryNameTable[mWhichCountry]);
                                        }

                                        removeDialog(DIALOG_EDITOR_COUNTRY_LANGUAGE_SELECTION);
                                    }
                                }).create();
                return ptrDialog;
            default:
                // Activity's own implementation returns null for an ID it does not know.
                ptrDialog = super.onCreateDialog(aDialogID);
                break;
        }

        return ptrDialog;
    }
}
