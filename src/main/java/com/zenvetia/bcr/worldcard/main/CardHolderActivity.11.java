package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.text.InputFilter;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.cardholder.CardAdapter;
import com.zenvetia.bcr.worldcard.cardholder.CardInfoItem;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GroupInfo;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.FileUtils;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.SyncUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.camera.Camera;
import com.zenvetia.dock.LinkCamera;
import java.io.File;
import java.util.ArrayList;

public class CardHolderActivity extends Activity implements CardAdapter.CardAdapterListener {

    /* Dialog const*/
    private static final int DLG_ADDGROUP = 10;
    private static final int DLG_MOVECARDQUERY = 15;

    // mCardInfoList record all card item
    public ArrayList<CardInfoItem> mCardInfoList = new ArrayList<CardInfoItem>();
    // privated list use to save temparay list(use to create.)
    private ArrayList<CardInfoItem> mPtrCardInfoList = new ArrayList<CardInfoItem>();
    // mContentList record infomation that current hsient need to display.
    private ArrayList<CardInfoItem> mContentList = new ArrayList<CardInfoItem>();

    // Group ID list
    private ArrayList<String> mMoveGroupList = new ArrayList<String>();

    // Priviate member variable
    private CardAdapter mCardAdapter = null;

    private boolean mIsEditMode = false;
    private boolean mIsLoading = false;
    private boolean mIsCloudEnable = false;
    private boolean mIsSearchRuning = false;

    private String mSearchKeyword = "";

    private Handler mSearchHandler = null;
    private Handler mUIHandler = new Handler();
    private Global mGlobal = null;

    private String mAddEditText = "";

    // Refreshes the card list view
    private Runnable mUIUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCardAdapter != null) {
                mCardAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Function that create a User define EditTextDialog
     *
     * @return Dialog
     */
    public Dialog CreateAddGroupDLG() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText editView = new EditText(this);
        if (editView != null) {

            editView.setText(mAddEditText);
            editView.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.WORDS)); // 設定輸入法
            editView.setSingleLine(); // 設定不換行
            editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)}); // 設定顯示字數

            builder.setView(editView);
        }

        builder.setTitle(R.string.dialog_title_new_group);
        builder.setCancelable(true);
        builder.setNegativeButton(getResources().getString(R.string.common_cancel_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface aDialogInterface, int aWhich) {
                // removeDialog discards the cached instance, so the next showDialog rebuilds this
                // dialog from the current mAddEditText instead of reusing the old view.
                removeDialog(DLG_ADDGROUP);
                // A non-empty mMoveGroupList means this dialog was opened from the move-card flow,
                // so cancelling returns to the move query dialog.
                if (mMoveGroupList.size() > 0) {
                    removeDialog(DLG_MOVECARDQUERY);
                    showDialog(DLG_MOVECARDQUERY);
                }
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.common_done_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface aDialogInterface, int aWhich) {
                removeDialog(DLG_ADDGROUP);

                // The typed text is kept so that a re-shown dialog (empty name or duplicate name)
                // still shows what the user entered; it is cleared only after a successful insert.
                mAddEditText = editView.getText().toString();

                if (editView.getText().toString().length() > 0) {
                    SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(CardHolderActivity.this, true);

                    GroupInfo object = new GroupInfo();
                    object.mGroupName = editView.getText().toString();
                    object.mGroupID = WCXF_Utility.getMaxGroupID(CardHolderActivity.this, mySQL);
                    mMoveGroupList.add(String.valueOf(object.mGroupID));
                    // The record, group list refresh and sync entry are written only when no group
                    // with this name exists; otherwise the dialog is rebuilt and a warning is
                    // shown.
                    if (!GroupManageActivity.checkSameName(CardHolderActivity.this, mySQL, object)) {
                        mAddEditText = "";
                        WCXF_Utility.insertGroupRecord(CardHolderActivity.this, mySQL, object);
                        WCXF_Utility.queryGroupRecord(CardHolderActivity.this, mySQL, false);
                        SyncUtility.insertGroupSync(CardHolderActivity.this, mySQL, String.valueOf(object
                                .mGroupID), 1, 2);

                        // Rebuild the move query dialog so it can offer the newly created group.
                        removeDialog(DLG_MOVECARDQUERY);
                        showDialog(DLG_MOVECARDQUERY);
                    } else {
                        showDialog(DLG_ADDGROUP);
                        Toast.makeText(CardHolderActivity.this, R.string.group_warning_same_name_string, Toast
                                .LENGTH_SHORT)
                                .show();
                    }
                    // The database is closed on both the duplicate and success paths; the
                    // empty-name path never opens it.
                    WCXF_Utility.closeDatabase(CardHolderActivity.this);
                } else {
                    showDialog(DLG_ADDGROUP);
                }
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent event) {

                boolean ret = false;
                // Back is consumed (returns true) so the default dismiss does not run; the dialog
                // is removed here instead, and other keys pass through.
                if (aKeyCode == KeyEvent.KEYCODE_BACK) {
                    removeDialog(DLG_ADDGROUP);
                    if (mMoveGroupList.size() > 0) {
                        removeDialog(DLG_MOVECARDQUERY);
                        showDialog(DLG_MOVECARDQUERY);
                    }
                    ret = true;
                }
                return ret;
            }
        });

        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Function that move card record.
     *
     * @param aContext [in]
     * @param aGroupID [in]
     */
    private void moveCardRecord(Context aContext, int aGroupID) {
        ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter.getCheckItem();
        if (ptrCheckBoxStatus != null) {
            SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
            for (CardAdapter.CardStatus ptr : ptrCheckBoxStatus) {
                for (CardInfoItem obj : mContentList) {
                    // Separator rows and rows without a card ID are skipped; only those with a
                    // checked status of the same ID are moved.
                    if (!obj.getIsSeparation() && obj.getCardID() != null) {
                        if (ptr.mIsCheck && ptr.mCardID.equals(obj.getCardID())) {
                            WCXF_Utility.moveCardRecord(aContext, mySQL, obj.getCardID(), aGroupID, mMoveGroupList);
                        }
                    }
                }
            }
            WCXF_Utility.closeDatabase(this);
        }
    }

    /**
     * Function that move card record.
     *
     * @param aContext [in]
     * @param aGroupID [in]
     */
    private void moveSingleCardRecord(Context aContext, int aGroupID) {
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
        if (ptrCardModel != null) {
            SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
            WCXF_Utility.moveCardRecord(aContext, mySQL, ptrCardModel.mWCCardInfo.mCardID, aGroupID, mMoveGroupList);
            WCXF_Utility.closeDatabase(this);
        }
    }

    /**
     * function that reload Card list
     *
     * @param aIsConfigChange [in]
     */
    private void reloadCardRecordList(boolean aIsConfigChange) {
        // Reentry guard: a reload is ignored while another reload or a search is running.
        if (!mIsLoading && !mIsSearchRuning) {
            mIsLoading = true;
            if (mCardInfoList != null) {
                for (CardInfoItem ptrItem : mCardInfoList) {
                    ptrItem.clear();
                }
                mCardInfoList.clear();
            }
            if (mPtrCardInfoList != null) {
                for (CardInfoItem ptrItem : mPtrCardInfoList) {
                    ptrItem.clear();
                }
                mPtrCardInfoList.clear();
            }
            if (mContentList != null) {
                for (CardInfoItem ptrContent : mContentList) {
                    ptrContent.clear();
                }
                mContentList.clear();
            }
            int getNumber = 0;
            try {
                // A failed query is logged and counted as zero cards.
                getNumber = queryListView(mGlobal.mDefaultGroupID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (getNumber == 0) {
                // With no cards, edit mode is left unless cloud is enabled.
                if (mIsCloudEnable == false) {
                    mIsEditMode = false;
                }
            }

            if (mSearchKeyword.length() > 0) {
                if (!mIsSearchRuning) {
                    if (mSearchHandler != null) {
                        // The flag is set before posting so that a reload arriving during the
                        // search returns early. On this branch, sorting and the list refresh are
                        // left to the search runnable.
                        mIsSearchRuning = true;
                        mSearchHandler.post(mSearchRunnable);

                    }
                }
            } else {
                sortSection();
                mUIHandler.post(mUIUpdateRunnable);
            }
            mIsLoading = false;
        }
    }

    /**
     * Function that delete card record.
     */
    private void deleteBatchCardRecord() {
        ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter.getCheckItem();
        if (ptrCheckBoxStatus != null) {
            SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(this, true);
            for (CardAdapter.CardStatus ptr : ptrCheckBoxStatus) {
                for (CardInfoItem obj : mContentList) {
                    if (!obj.getIsSeparation() && obj.getCardID() != null) {
                        if (ptr.mIsCheck && ptr.mCardID.equals(obj.getCardID())) {
                            WCXF_Utility.deleteCardRecordData(this, mySQL, obj.getCardID());
                        }
                    }
                }
            }

            // Items are cleared in a separate pass, only after every delete has been issued. A
            // null card ID here never matches, because equals with a null argument returns false.
            for (CardAdapter.CardStatus ptr : ptrCheckBoxStatus) {
                for (CardInfoItem obj : mContentList) {
                    if (!obj.getIsSeparation()) {
                        if (ptr.mIsCheck && ptr.mCardID.equals(obj.getCardID())) {
                            obj.clear();
                        }
                    }
                }
            }
            WCXF_Utility.closeDatabase(this);
        }
    }

    /**
     * Function for dock button
     */
    private void onDockButton() {

        // The dock flow needs enough phone memory, a non-zero guide value and a purchased lite
        // flag; if memory is short, an error toast is shown, and if the other checks fail, the
        // advertisement is shown instead.
        if (CommonUtility.IsEnoughPhoneMemeory(this)) {
            int count = PreferenceInfo.getInstance().getGuideValue(this);
            if (count != 0 && mGlobal.mIsLitePurchased) {
                // The card model is reset before the shared Global state is set, so the next
                // activity starts from a fresh card.
                CommonUtility.initCardModel(this);

                mGlobal.mCardHolderMode = false;
                mGlobal.mIsSwitchToBackImage = false;
                mGlobal.mIsMainCamera = false;
                mGlobal.mIsReplace = false;
                mGlobal.mIsNewCardImageProcess = false;
                mGlobal.mCameraBatchStatus = 1;
                mGlobal.mImageProcessStatus = 0;
                mGlobal.mPhotoMode = 2000;
                mGlobal.mCardImageOperateMode = 1001;
                mGlobal.mBatchCount = 0;

                CommonUtility.startActivity(this, LinkCamera.class, false);
            } else {
                CommonUtility.showPhoneKitAdvertisement(this, mGlobal.mIsLitePurchased);
            }
        } else {
            Toast.makeText(this, R.string.main_msg_insert_contact_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Function camera button
     */
    private void onCameraButton() {
        CommonUtility.initCardModel(this);

        mGlobal.mAddImageMode = false;
        mGlobal.mCardHolderMode = false;
        mGlobal.mPhotoMode = 2000;
        mGlobal.mCameraBatchStatus = 1;
        mGlobal.mImageProcessStatus = 0;
        mGlobal.mCardImageOperateMode = 1001;
        mGlobal.mBatchCount = 0;
        mGlobal.mIsSwitchToBackImage = false;
        mGlobal.mIsMainCamera = false;
        mGlobal.mIsReplace = false;

        CommonUtility.startCameraActivity(this, Camera.class, false, true, false, false, 1, null);
    }

    /**
     * Function for album button
     */
    private void onAlbumButton() {
        CommonUtility.initCardModel(this);

        mGlobal.mAddImageMode = false;
        mGlobal.mCardHolderMode = false;
        mGlobal.mPhotoMode = 2000;
        mGlobal.mCardImageOperateMode = 1000;
        CommonUtility.startAlbum(this, false);
    }

    /**
     * Function for manual input button
     */
    private void onManuallyButton() {
        CommonUtility.initCardModel(this);

        // When the default group ID is 2, the new card is put into groups "2" and "100" before the
        // editor opens.
        if (mGlobal.mDefaultGroupID == 2) {
            WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
            ptrCardModel.mWCCardInfo.mGroupID.add(String.valueOf(2));
            ptrCardModel.mWCCardInfo.mGroupID.add(String.valueOf(100));
        }
        mGlobal.mAddImageMode = false;
        mGlobal.mCardHolderMode = false;
        mGlobal.mPhotoMode = 2000;
        mGlobal.mCardImageOperateMode = 1002;
        mGlobal.mEditorMode = 0;
        CommonUtility.startActivity(this, EditorActivity.class, false);
    }

    /**
     * Function for e-signature button
     */
    private void onEsignatureButton() {
        CommonUtility.initCardModel(this);

        mGlobal.mAddImageMode = false;
        mGlobal.mCardHolderMode = false;
        mGlobal.mPhotoMode = 2000;
        mGlobal.mCardImageOperateMode = 1002;
        mGlobal.mEditorMode = 0;
        CommonUtility.startActivity(this, EsignatureActivity.class, false);
    }

    /**
     * Function for QR code button
     */
    private void onQRCodeButton() {
        CommonUtility.initCardModel(this);
        mGlobal.mIsSwitchToBackImage = false;
        mGlobal.mIsMainCamera = false;
        mGlobal.mCameraBatchStatus = 1;
        mGlobal.mImageProcessStatus = 0;
        mGlobal.mPhotoMode = 2000;
        mGlobal.mCardImageOperateMode = 1001;
        mGlobal.mBatchCount = 0;

        CommonUtility.startCameraActivity(this, Camera.class, false, true, true, false, 1, null);
    }

    /**
     * Function for find sdcard file list
     *
     * @param MediaType [in]
     * @return File[]
     */
    private File[] getFileList(int MediaType) {
        // If no SD cards are found, the search falls back to the parent of the external storage
        // directory.
        File[] getFiles = FileUtils.FindSdcards(this);
        if (getFiles == null || getFiles.length == 0) {
            getFiles = FileUtils.FindFiles(this, Environment.getExternalStorageDirectory().getParent(), 0, MediaType);
        } else {
            getFiles = FileUtils.FindFiles(this, getFiles, 0, MediaType);
        }
        return getFiles;
    }
}
