package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GroupInfo;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.SyncUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.camera.Camera;
import com.zenvetia.iap.Payment;
import java.util.ArrayList;
import java.util.List;

public class EditorActivity extends Activity {
    private static Global mGlobal = null;
    private Bitmap mPhoto = null;
    private TextView mSelectedEntry = null;
    private String mSelectedString = "";
    private ImageView mPhotoImageView;
    private Button mAccountSpinner = null;
    private boolean mIsChange = false;
    private ArrayList<GroupInfo> ptrGroupInfo;
    private ArrayList<String> mAccountNameList;
    private ArrayList<String> mAccountTypeList;
    private ArrayList<List<String>> mGroupList;
    private ArrayList<List<Long>> mGroupIDList;
    private ArrayList<String> mMoveGroupList = new ArrayList<String>();
    private ExpandableListAdapter mAdapter;
    private ExpandableListView mExpandList = null;
    private int mExpandID = 0;
    private int mSelectAccoundIndex = -1;

    /**
     * Builds the new-group name dialog. It reports to the group list dialog 6 and reopens itself
     * (dialog 10) on an empty or duplicate name.
     */
    public Dialog CreateAddGroupDLG() {
        // Drops the cached dialog 6 so it is rebuilt with the current groups when shown again.
        removeDialog(6);
        EditText tEditView;
        Dialog tDialog;
        AlertDialog.Builder tBuilder = new AlertDialog.Builder(this);
        tEditView = new EditText(this);
        if (tEditView != null) {
            tEditView.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.WORDS));
            tEditView.setSingleLine();
            // Group names are limited to 64 characters, typed on one line with each word
            // capitalised.
            tEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
            tBuilder.setView(tEditView);
        }
        tBuilder.setTitle(R.string.dialog_title_new_group);
        tBuilder.setCancelable(true);
        tBuilder.setNegativeButton(getResources().getString(R.string.common_cancel_label),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface aDialogInterface, final int aWhich) {

                        removeDialog(10);
                        // Cancel and Back return to the group list dialog 6 only when at least one
                        // group exists. Otherwise both dialogs stay closed.
                        if (ptrGroupInfo.size() > 0) {
                            showDialog(6);
                        }
                    }
                });
        tBuilder.setPositiveButton(getResources().getString(R.string.common_done_label),
                new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface aDialogInterface, final int aWhich) {

                        GroupInfo tGroupInfo;
                        SQLiteDatabase tSQL;
                        removeDialog(10);
                        if (tEditView.getText().toString().length() > 0) {
                            tSQL = WCXF_Utility.getSQLiteDatabase(EditorActivity.this, true);
                            tGroupInfo = new GroupInfo();
                            tGroupInfo.mGroupName = tEditView.getText().toString();
                            // The new group takes the ID from getMaxGroupID. It is added to
                            // ptrGroupInfo and mMoveGroupList before the name check runs.
                            tGroupInfo.mGroupID = WCXF_Utility.getMaxGroupID(EditorActivity.this, tSQL);
                            ptrGroupInfo.add(tGroupInfo);
                            mMoveGroupList.add(String.valueOf(tGroupInfo.mGroupID));
                            if (!GroupManageActivity.checkSameName(EditorActivity.this, tSQL, tGroupInfo)) {
                                // Order matters: insert the row, reload the group records, then
                                // add the sync record for the new ID. The database is closed on
                                // both branches below.
                                WCXF_Utility.insertGroupRecord(EditorActivity.this, tSQL, tGroupInfo);
                                // Reload the group records.
                                WCXF_Utility.queryGroupRecord(EditorActivity.this, tSQL, false);
                                SyncUtility.insertGroupSync(EditorActivity.this, tSQL, String
                                        .valueOf(tGroupInfo.mGroupID), 1, 2);
                                showDialog(6);
                            } else {
                                // A duplicate name reopens this input dialog (10) and shows a
                                // warning. Nothing is written.
                                showDialog(10);
                                Toast.makeText(EditorActivity.this, R.string.group_warning_same_name_string,
                                        Toast.LENGTH_SHORT).show();
                            }
                            WCXF_Utility.closeDatabase(EditorActivity.this);
                        } else {
                            // An empty name reopens the input dialog instead of creating a group.
                            showDialog(10);
                        }

                    }
                });
        tBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(final DialogInterface aDialog, final int aKeyCode, final KeyEvent event) {

                boolean tResult = false;
                if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                    removeDialog(10);
                    if (ptrGroupInfo.size() > 0) {
                        showDialog(6);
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
     * Builds the lite-version notice. Closing it in any way ends this activity.
     */
    private Dialog CreateLiteWarningDLG() {
        Dialog tDialog;
        if (Define.isPlayMarket(this)) {
            // Not cancelable, so only a button or Back closes it, and every close path finishes
            // the activity. On Play builds the Get button opens Payment for the lite version and
            // the store page otherwise.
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

                                    // Returns false even after finishing, so the Back event is not
                                    // consumed here.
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
     * Builds the free-text dialog (47) for editing the selected field's text by hand.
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
                // Prefills the editor with the current text of the selected field, so the user
                // edits rather than retypes.
                getEditView.setText(mSelectedEntry.getText().toString());
            }

            getEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
            tBuilder.setView(getEditView);
        }
        tBuilder.setCancelable(true);
        tBuilder.setNegativeButton(getResources().getString(R.string.common_no_label),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface aDialogInterface, final int aWhich) {

                        removeDialog(47);
                    }
                });
        tBuilder.setPositiveButton(getResources().getString(R.string.common_yes_label),
                new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface aDialogInterface, final int aWhich) {

                        // On Yes the typed text replaces the selected field's text, and then the
                        // dialog is removed.
                        if (getEditView.getText().toString() != null) {
                            if (mSelectedEntry != null) {
                                mSelectedEntry.setText(getEditView.getText().toString());
                            }
                            removeDialog(47);
                        }
                    }
                });
        tBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(final DialogInterface aDialog, final int aKeyCode, final KeyEvent event) {

                boolean tResult = false;
                if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                    removeDialog(47);
                    tResult = true;
                }
                return tResult;
            }
        });

        tDialog = tBuilder.create();
        return tDialog;
    }

    /**
     * Builds the candidate list dialog (46) for mSelectedString from
     * CommonUtility.getPhoneticList.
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
                // Slot 0 always holds the "custom" label, so phonetic candidates start at position
                // 1. The capacity is count + 1 for that reason.
                ArrayList<String> getPhoneticName = new ArrayList<String>(count + 1);
                String getObject = getResources().getString(R.string.editor_phonetic_custom);
                getPhoneticName.add(getObject);
                getObject = "";
                // Splits the pipe-separated list. Each entry must end with '|': for "ka|ki|" count
                // is 2 and the list becomes [custom, "ka", "ki"]. Text after the last '|' is never
                // added, because the loop stops once index reaches count.
                if (getPhonetic != null) {
                    if (getPhonetic.length() > 0) {
                        int index = 0;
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
                // Build.VERSION.SDK is a string and must be parsed. API 16 and later use the app's
                // own row layout; older releases use the platform row.
                if (Integer.parseInt(Build.VERSION.SDK) > 15) {
                    phoneticlistview.setAdapter(new ArrayAdapter<String>(this, R.layout.pp_list_item, getPhoneticName));
                } else {
                    phoneticlistview.setAdapter(new ArrayAdapter<String>(this,
                            android.R.layout.simple_list_item_1, getPhoneticName));
                }
                phoneticlistview.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(final View aView, final int aKeyCode, final KeyEvent aEvent) {

                        // Returning false lets Back still reach the dialog after the cached dialog
                        // 46 is removed.
                        if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                            removeDialog(46);
                        }
                        return false;
                    }
                });
                phoneticlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(final AdapterView<?> aAdapterView, final View aView,
                                            final int aPosition, final long aID) {

                        removeDialog(46);
                        // Set on any pick, including the custom entry, even if dialog 47 is later
                        // dismissed without a change.
                        mIsChange = true;
                        // Position 0 is the custom label. It opens the free-text dialog 47 instead
                        // of copying a candidate.
                        if (aPosition == 0) {
                            showDialog(47);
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
     * Rebuilds the account and category lists on every call. A category click stores the choice in
     * PreferenceInfo and shows it on mAccountSpinner.
     */
    private Dialog CreateAccountDLG() {
        Dialog ptrResultDlg;
        mAccountNameList = new ArrayList<String>();
        mAccountTypeList = new ArrayList<String>();
        mGroupList = new ArrayList<List<String>>();
        mGroupIDList = new ArrayList<List<Long>>();
        // Reset on each build. It stays -1 until a category row is clicked.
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
                        mExpandList.expandGroup(mExpandID);
                        mExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                            public void onGroupExpand(final int groupPosition) {

                                // Keeps at most one account expanded. Expanding another collapses
                                // the one recorded in mExpandID.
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

                                removeDialog(29);
                                mSelectAccoundIndex = aAccountIndex;
                                // Account 0 stores an empty name and type, and only its category
                                // and category ID. Every other account stores its own name and
                                // type.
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

                                // The button shows the account name and category on two lines.
                                // mAccountNameList is read here for account 0 as well.
                                String showmsg = mAccountNameList.get(aAccountIndex);
                                showmsg = showmsg + "\n" + mGroupList.get(aAccountIndex).get(aGroupIndex);
                                mAccountSpinner.setText(showmsg);
                                // Returning false leaves the click to the list's default handling
                                // after the dialog is removed.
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
                        removeDialog(29);
                    }
                    return false;
                }

            });

            getBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(final DialogInterface dialog) {

                    removeDialog(29);
                }

            });
            getBuilder.setTitle(getResources().getString(R.string.common_export_contact_category_title));
        }
        ptrResultDlg = getBuilder.create();
        return ptrResultDlg;
    }

    private void doOpenCameraAction() {
        removeDialog(4);
        // Each photo source records its own mode before starting. Card and album reuse that value
        // as the request code for their result.
        mGlobal.mPhotoMode = 2300;
        CommonUtility.startCameraActivity(this, Camera.class, false, false, false, false, 0, null);
    }

    private void doOpenCardAction() {
        removeDialog(4);
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
        if (ptrCardModel != null) {
            // The card's front image is passed through mGlobal.mJpegData for the picker to use. It
            // is set only when a card model exists.
            mGlobal.mJpegData = ptrCardModel.mWCCardRecogInfo.mCardImageFront;
        }
        mGlobal.mPhotoMode = 2100;
        Intent getIntent = new Intent(this, SelectImageActivity.class);
        if (getIntent != null) {
            // CLEAR_TOP reuses an existing SelectImageActivity in the task rather than stacking a
            // second one.
            getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(getIntent, 2100);
        }
    }

    private void doOpenAlbumAction() {
        removeDialog(4);
        mGlobal.mPhotoMode = 2200;
        Intent getIntent = new Intent(Intent.ACTION_PICK);
        if (getIntent != null) {
            // Any image MIME type may be picked from the gallery.
            getIntent.setType("image/*");
            startActivityForResult(getIntent, 2200);
        }
    }

    /**
     * Replaces the contact photo with the placeholder, clears it on the card model and marks the
     * sync entry as changed.
     */
    private void doRemovePhotoAction() {

        WCXF_CardModel ptrCardModel;
        SQLiteDatabase tSQL;
        SyncEntry tSyncEntry;
        removeDialog(4);
        // The old bitmap is recycled before the placeholder replaces it. The image view is pointed
        // at the new bitmap right after, so it never draws a recycled one.
        if (mPhoto != null) {
            if (!mPhoto.isRecycled()) {
                mPhoto.recycle();
            }
        }

        ptrCardModel = CommonUtility.getCardModel(this);
        if (ptrCardModel != null) {
            ptrCardModel.mWCCardInfo.mPhotoImage = null;
            // The change flag is set only when a card model exists to hold the removed photo.
            mGlobal.mIsPhotoChange = true;
        }

        mPhoto = drawableToBitmap(getResources().getDrawable(R.drawable.editor_photo));
        mPhotoImageView.setImageBitmap(mPhoto);

        tSQL = WCXF_Utility.getSQLiteDatabase(this, true);
        tSyncEntry = SyncUtility.querySyncContact(EditorActivity.this, tSQL, ptrCardModel.mWCCardInfo.mCardID);
        if (tSyncEntry != null) {
            tSyncEntry.mModifiedTime = DateUtility.getSyncNowDate();
            tSyncEntry.mStatus = 1;
            // Only an entry whose action is 0 is reclassified: 2 when it has no Google ID, 1 when
            // it has one. Any other pending action is kept. The status and modified time are set
            // in every case.
            if ((tSyncEntry.mAction == 0)) {
                if ((tSyncEntry.mGoogleID == null) || (tSyncEntry.mGoogleID.length() == 0)) {
                    tSyncEntry.mAction = 2;
                } else {
                    tSyncEntry.mAction = 1;
                }
            }
            // Clearing the stored photo ETag records that the sync copy no longer matches the
            // local photo.
            tSyncEntry.mPhotoETag = "";
            SyncUtility.updateSyncContactByLocal(EditorActivity.this, tSQL, tSyncEntry);
        }
    }

}
