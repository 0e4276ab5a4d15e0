package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.cardholder.CardAdapter;
import com.zenvetia.bcr.worldcard.cardholder.CardInfoItem;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.iap.Payment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Card holder screen. Its dialogs are managed by numeric IDs through showDialog and removeDialog,
 * and it exports cards to contacts, vCard or WCXF.
 */
public class CardHolderActivity extends Activity implements CardAdapter.CardAdapterListener {
    
    private ArrayList<CardInfoItem> mContentList = new ArrayList<CardInfoItem>();
    private CardAdapter mCardAdapter = null;
    
    private File[] mPtrListFile = null;
    /**
     * Index into mPtrListFile for the WCXF file chosen for import.
     */
    private int mSelectItemIndex = 0;

    // 0: 匯出至聯絡人, 1: vCard, 其他: WCXF
    private int mExportType = 0;
    
    private boolean mIsLongClick = false;
    private boolean mIsExportSucess = false;
    private int mTotalImportRecords = 0; // 名片匯入總數
    
    private Global mGlobal = null;
    private Dialog mDialog = null;

   
    
    private DialogInterface.OnClickListener mYesImportDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface aDialog, int aWhich) {
            // removeDialog rather than dismiss drops the cached dialog, so the next showDialog
            // call builds it again with a fresh record count.
            removeDialog(34);
            showDialog(23);
        }

    };

    private DialogInterface.OnClickListener mNoImportDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface aDialog, int aWhich) {
            removeDialog(34);
        }

    };

    private DialogInterface.OnClickListener mYesCloudImportDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface aDialog, int aWhich) {
            removeDialog(68);
            showDialog(67);
        }

    };

    private DialogInterface.OnClickListener mNoCloudImportDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface aDialog, int aWhich) {
            removeDialog(68);
        }

    };

    private DialogInterface.OnClickListener mYesExportDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface aDialog, int aWhich) {
            removeDialog(43);
            // exportData reads mExportType, which must still hold the type this dialog was built
            // for.
            exportData(mExportType);
        }

    };

    private DialogInterface.OnClickListener mNoExportDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface aDialog, int aWhich) {
            removeDialog(43);
        }

    };

    
    
    //********************************************************************************
    // 跳出文字訊息
    //********************************************************************************
    private Dialog CreateLiteWarningDLG() {

        // Only the Play Store build offers the get button; others show the warning with OK alone.
        if (Define.isPlayMarket(this)) {

            return new AlertDialog.Builder(this)
                    .setIcon(R.drawable.bcr_logo)
                    .setTitle(R.string.app_name)
                    .setCancelable(false)
                    .setMessage(R.string.lite_warning)
                    .setPositiveButton(R.string.lvl_dialog_get_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The Lite version goes to in-app purchase; any other version opens
                            // this package's store page.
                            if (Define.isLiteVersion(CardHolderActivity.this)) {
                                CommonUtility.startActivity(CardHolderActivity.this, Payment.class,
                                        false);
                            } else {
                                Intent marketIntent = new Intent("android.intent.action.VIEW",
                                        Uri.parse("http://market.android.com/details?id="
                                                + getPackageName()));

                                startActivity(marketIntent);
                            }
                        }
                    }).setNegativeButton(R.string.common_ok_label, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeDialog(48);
                        }
                    }).setOnKeyListener(new Dialog.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                removeDialog(48);
                            }
                            // The dialog is not cancelable, so the back key only closes it through
                            // removeDialog; returning false leaves the key event unconsumed.
                            return false;
                        }
                    })
                    .create();
        } else {
            return new AlertDialog.Builder(this)
                    .setIcon(R.drawable.bcr_logo)
                    .setTitle(R.string.app_name)
                    .setCancelable(false)
                    .setMessage(R.string.lite_warning)
                    .setNegativeButton(R.string.common_ok_label, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeDialog(48);
                        }
                    }).setOnKeyListener(new Dialog.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                removeDialog(48);
                            }
                            return false;
                        }
                    })
                    .create();
        }
    }
    /**
     * 匯入Wcxf檔案訊息對話框
     */
    Dialog CreateImportDLG() {

        // mPtrListFile must be filled and mSelectItemIndex in range before this dialog is built,
        // or this line throws.
        String wcxfFileName = mPtrListFile[mSelectItemIndex].getAbsolutePath();

        // 計算名片匯入的時間,1秒匯入2張名片
        mTotalImportRecords = WCXF_Utility.getWCXFRecordNumber(this, wcxfFileName);
        // 轉換成分鐘
        float getTime = ((float) mTotalImportRecords) * 0.5f / 60.0f;

        String warning_msg = String.format(getResources().getString(R.string.cardholder_export_warning), getTime);
        // Under one minute, for example 100 records giving 0.83, the short-time message replaces
        // the first one.
        if (getTime < 1.0f) {
            warning_msg = String.format(getResources().getString(R.string.time_warning_message), getTime);
        }

        if (Define.isLiteVersion(this)) {
            CommonUtility.checkBuyStatus(CardHolderActivity.this);
            if (!mGlobal.mIsLitePurchased) {
                warning_msg += "\n\n(" + getResources().getString(R.string.lite_warning) + ")";
            }
        }

        return new AlertDialog.Builder(this)
                .setTitle(R.string.cardholder_import_wcxf_title)
                .setNegativeButton(getResources().getString(R.string.common_no_label), mNoImportDialogListener)
                .setPositiveButton(getResources().getString(R.string.common_yes_label), mYesImportDialogListener)
                .setMessage(warning_msg).create();
    }

    /**
     * WCXF雲端截取名片訊息對話框
     */
    Dialog CreateCloudImportDLG() {

        // Cloud import always reads the same fixed file name in the temp directory.
        String wcxfFileName = CommonUtility.getStorageTmpDirectory(this) + "/" + "cloud_download.wcxf";

        // 計算名片匯入的時間,1秒匯入2張名片
        mTotalImportRecords = WCXF_Utility.getWCXFRecordNumber(this, wcxfFileName);
        // 轉換成分鐘
        float getTime = ((float) mTotalImportRecords) * 0.5f / 60.0f;

        String warning_msg = String.format(getResources().getString(R.string.cardholder_export_warning), getTime);
        if (getTime < 1.0f) {
            warning_msg = String.format(getResources().getString(R.string.time_warning_message), getTime);
        }

        if (Define.isLiteVersion(this)) {
            CommonUtility.checkBuyStatus(CardHolderActivity.this);
            if (!mGlobal.mIsLitePurchased) {
                warning_msg += "\n\n(" + getResources().getString(R.string.lite_warning) + ")";
            }
        }

        return new AlertDialog.Builder(this)
                .setTitle(R.string.cardholder_import_wcxf_title)
                .setNegativeButton(getResources().getString(R.string.common_no_label), mNoCloudImportDialogListener)
                .setPositiveButton(getResources().getString(R.string.common_yes_label), mYesCloudImportDialogListener)
                .setMessage(warning_msg).create();
    }

    /**
     * 匯出名片提示對話框
     */
    Dialog CreateExportDLG() {

        String warning_msg = "";
        int number = countSelectNumber();

        float getTime;
        // Export to contacts is counted at 0.8 seconds per card: 100 cards give 100 * 0.8 / 60 =
        // 1.33 minutes.
        if (mExportType == 0) {
            // 每張名片以0.8秒計算
            getTime = ((float) (number) * 0.8f) / 60.0f;
        } else if (mExportType == 1) {
            // vCard and WCXF files are counted at 0.05 seconds per card: 100 cards give 0.083
            // minutes. The target file path goes on the first line of the message.
            getTime = ((float) (number) * 0.05f) / 60.0f;
            warning_msg += CommonUtility.getAbsoluteFileName(this, 2,
                    DateUtility.getExportFileName(), ".vcf") + "\n";
        } else {
            getTime = ((float) (number) * 0.05f) / 60.0f;
            warning_msg += CommonUtility.getAbsoluteFileName(this, 1,
                    DateUtility.getExportFileName(), ".wcxf") + "\n";
        }

        // The time line is appended after any file path line rather than replacing it.
        if (getTime < 1.0f) {
            warning_msg += String.format(getResources().getString(R.string.time_warning_message), getTime);
        } else {
            warning_msg += String.format(getResources().getString(R.string.cardholder_export_warning), getTime);
        }

        AlertDialog getAlertDialog = new AlertDialog.Builder(this)
                .setNegativeButton(getResources().getString(R.string.common_no_label), mNoExportDialogListener)
                .setPositiveButton(getResources().getString(R.string.common_yes_label), mYesExportDialogListener)
                .create();

        getAlertDialog.setMessage(warning_msg);
        if (mExportType == 0) {
            getAlertDialog.setTitle(R.string.cardholder_export_contact_title);
        } else if (mExportType == 1) {
            getAlertDialog.setTitle(R.string.cardholder_export_vcf_title);
        } else {
            getAlertDialog.setTitle(R.string.cardholder_export_wcxf_title);
        }
        return getAlertDialog;
    }

    //********************************************************************************
    // 匯出聯絡人清單
    //********************************************************************************
    private int mExpandID = 0;
    /**
     * -1 means no account chosen yet; 0 selects the entry exported with the true flag.
     */
    private int mSelectAccoundIndex = -1;
    private ArrayList<String> mAccountNameList = null; // Account Name
    private ArrayList<String> mAccountTypeList = null; // Account Type
    private ArrayList<List<String>> mGroupList = null; // Group
    private ArrayList<List<Long>> mGroupIDList = null; // Group ID
    private ExpandableListAdapter mAccountAdapter = null;
    private ExpandableListView mExpandList = null;
    
    Dialog CreateAccountDLG() {

        // The lists are rebuilt every time the dialog is created, and the account choice is
        // cleared so a stale index is never used.
        mAccountNameList = new ArrayList<String>();
        mAccountTypeList = new ArrayList<String>();
        mGroupList = new ArrayList<List<String>>();
        mGroupIDList = new ArrayList<List<Long>>();
        mSelectAccoundIndex = -1;
        
        // The returned group is expanded first and tracked in mExpandID for the one-open-at-a-time
        // rule.
        mExpandID = CommonUtility.getAccountExpandList(this, mAccountNameList, mAccountTypeList, mGroupList,
                mGroupIDList);
        LinearLayout getLinearLayout = null;

        LayoutInflater layoutInflater = this.getLayoutInflater();
        if (layoutInflater != null) {

            getLinearLayout = (LinearLayout) layoutInflater.inflate(R.layout.expandlist, null);

            if (getLinearLayout != null) {
                getLinearLayout.setBackgroundColor(Color.WHITE);
                mExpandList = (ExpandableListView) getLinearLayout.findViewById(R.id.accountexpand);
                mExpandList.setBackgroundColor(Color.WHITE);
                float getDensity = getResources().getDisplayMetrics().density;
                mAccountAdapter = new InfoDetailsAdapter(this, mAccountNameList, mAccountTypeList, mGroupList,
                        getDensity);

                if (mExpandList != null && mAccountAdapter != null) {

                    mExpandList.setAdapter(mAccountAdapter);
                    mExpandList.expandGroup(mExpandID);

                    // 同一時間只展開一個帳號
                    mExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                        @Override
                        public void onGroupExpand(int aGroup) {
                            // Expanding another account collapses the one open before, so at most
                            // one account shows its categories.
                            if (mExpandID != aGroup) {

                                mExpandList.collapseGroup(mExpandID);
                                mExpandID = aGroup;
                            }
                        }
                    });
                    mExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                        @Override
                        public boolean onGroupClick(ExpandableListView aView, View aTextView, int aAccountIndex,
                                long aRowID) {
                            // Returning false keeps the default expand and collapse on a group
                            // click.
                            return false;
                        }
                    });

                    
                    mExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                        // aAccountIndex is the group (account) position and aGroupIndex is the
                        // child (category) position inside it; both index mGroupList and
                        // mGroupIDList.
                        public boolean onChildClick(ExpandableListView aView, View aTextView, int aAccountIndex, int aGroupIndex, long aRowID) {
                            removeDialog(20);
                            mSelectAccoundIndex = aAccountIndex;
                            
                            // Account index 0 is stored with empty name and type and exported with
                            // the true flag; every other index stores the chosen account's name
                            // and type.
                            if (aAccountIndex == 0) {
                                PreferenceInfo.getInstance().setTargetAccountName(CardHolderActivity.this, "");
                                PreferenceInfo.getInstance().setTargetAccountType(CardHolderActivity.this, "");
                                PreferenceInfo.getInstance().setTargetAccountCategory(CardHolderActivity.this, mGroupList.get(aAccountIndex).get(aGroupIndex));
                                PreferenceInfo.getInstance().setTargetAccountCategoryID(CardHolderActivity.this, mGroupIDList.get(aAccountIndex).get(aGroupIndex));
                            } else {
                                PreferenceInfo.getInstance().setTargetAccountName(CardHolderActivity.this, mAccountNameList.get(aAccountIndex));
                                PreferenceInfo.getInstance().setTargetAccountType(CardHolderActivity.this, mAccountTypeList.get(aAccountIndex));
                                PreferenceInfo.getInstance().setTargetAccountCategory(CardHolderActivity.this, mGroupList.get(aAccountIndex).get(aGroupIndex));
                                PreferenceInfo.getInstance().setTargetAccountCategoryID(CardHolderActivity.this, mGroupIDList.get(aAccountIndex).get(aGroupIndex));
                            }
                          
                            // A long click exports only the card already held in the global card
                            // model, on the UI thread; otherwise every checked card is exported in
                            // the background.
                            if (mIsLongClick == false) {
                                showDialog(107);

                                // Bulk export runs off the UI thread after progress dialog 107 is
                                // shown; mSelectAccoundIndex is read from this thread, so it must
                                // not change until the loop ends.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter.getCheckItem();
                                        if (ptrCheckBoxStatus != null) {
                                            String imageDirectory = CommonUtility.getStorageCardDirectory(CardHolderActivity.this);
                                            for (CardAdapter.CardStatus ptr : ptrCheckBoxStatus) {
                                                // Every checked status is matched against the whole
                                                // content list by card ID, so the cost is checked
                                                // entries times list size; separator rows carry no
                                                // card and are skipped.
                                                for (CardInfoItem obj : mContentList) {
                                                    if (!obj.getIsSeparation()) {
                                                        if (obj.getCardID() != null && ptr.mIsCheck && ptr.mCardID.equals(obj.getCardID())) {
                                                            // The global card model slot is shared by every
                                                            // card, so each card must go through init, set,
                                                            // export and clear in this order; without the clear,
                                                            // the next card would start from the previous card's
                                                            // data.
                                                            CommonUtility.initCardModel(CardHolderActivity.this);
                                                            WCXF_CardModel ptrCardModel = WCXF_Utility.queryCardRecord(CardHolderActivity.this, null, obj.getCardID());
                                                            WCXF_Utility.readItemImage(imageDirectory, obj.getCardID(), ptrCardModel);
                                                            CommonUtility.setCardModel(CardHolderActivity.this, ptrCardModel);
                                                            if (mSelectAccoundIndex == 0) {
                                                                CommonUtility.doExportToContact(CardHolderActivity.this, true, mGlobal.mCardModelIndex);
                                                            } else {
                                                                CommonUtility.doExportToContact(CardHolderActivity.this, false, mGlobal.mCardModelIndex);
                                                            }
                                                            CommonUtility.clearCardModel(CardHolderActivity.this, mGlobal.mCardModelIndex);                                                                
                                                        }
                                                    }
                                                }
                                            }                                 
                                            
                                            // The doExportToContact results are not checked here,
                                            // so this flag only records that a checked list was
                                            // present; the account choice is reset only on this
                                            // branch.
                                            mSelectAccoundIndex = -1;
                                            mIsExportSucess = true;
                                        }
                                                  
                                        
                                        // The finish message is posted even when no checked list
                                        // was returned, so the handler always gets a chance to
                                        // close the progress dialog.
                                        mMessageHandler.obtainMessage(R.id.udm_export_finish).sendToTarget();
                                    }
                                }).start();

                            } else {
                                
                                boolean isSuccess = false; 
                                mIsLongClick = false;

                                WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(CardHolderActivity.this);
                                if (ptrCardModel != null) {

                                    String imageDirectory = CommonUtility.getStorageCardDirectory(CardHolderActivity.this);
                                    CommonUtility.initCardModel(CardHolderActivity.this);
                                    // The stored card is read again from the database by its ID,
                                    // with its image, so the export uses the saved record rather
                                    // than the model as it was held.
                                    WCXF_CardModel getCardModel = WCXF_Utility.queryCardRecord(CardHolderActivity.this, null, ptrCardModel.mWCCardInfo.mCardID);
                                    WCXF_Utility.readItemImage(imageDirectory, ptrCardModel.mWCCardInfo.mCardID, getCardModel);
                                    CommonUtility.setCardModel(CardHolderActivity.this, getCardModel);
                                    if (mSelectAccoundIndex == 0) {
                                        isSuccess = CommonUtility.doExportToContact(CardHolderActivity.this, true, mGlobal.mCardModelIndex);
                                    } else {
                                        isSuccess =  CommonUtility.doExportToContact(CardHolderActivity.this, false, mGlobal.mCardModelIndex);
                                    }
                                    mSelectAccoundIndex = -1;
                                    CommonUtility.clearCardModel(CardHolderActivity.this, mGlobal.mCardModelIndex);                  
                                }
                                
                                if (isSuccess) {
                                    Toast.makeText(CardHolderActivity.this, getResources().getString(R.string.msg_export_success), Toast.LENGTH_SHORT).show();  
                                } else {
                                    Toast.makeText(CardHolderActivity.this, getResources().getString(R.string.msg_export_failed), Toast.LENGTH_SHORT).show();                                      
                                }
                            }      
                            
                            removeDialog(29);
                                             
                            // Every export choice ends with the purchase reminder while the Lite
                            // version is not bought.
                            if (Define.isLiteVersion(CardHolderActivity.this)) {
                                CommonUtility.checkBuyStatus(CardHolderActivity.this);
                                if (!mGlobal.mIsLitePurchased) {
                                    showDialog(48);
                                }
                            }      
                            
                            // Returning false leaves the child click unconsumed.
                            return false;
                        }
                    });
                    
                    
                }

            }
        }

        AlertDialog.Builder getBuilder = new AlertDialog.Builder(this);
        if (getBuilder != null) {
            getBuilder.setView(getLinearLayout);
            getBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface aDialog) {
                    removeDialog(29);
                }
            });
            getBuilder.setTitle(getResources().getString(R.string.common_export_contact_category_title));
        }

        return getBuilder.create();
    }

    /**
     * 
     * @param aCount
     *            重複名片數
     */
    public void DuplicateWarningDLG(int aCount) {

        String warning = String.format(getResources().getString(R.string.duplicate_count_warning), aCount);

        mDialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(warning)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.common_yes_label),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(69);
                            }

                        }).create();
        mDialog.show();
    }

}
