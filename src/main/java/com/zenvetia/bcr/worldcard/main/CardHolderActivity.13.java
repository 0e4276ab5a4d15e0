package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import com.zenvetia.bcr.worldcard.cardholder.CardAdapter;
import com.zenvetia.bcr.worldcard.cardholder.CardInfoItem;
import com.zenvetia.bcr.worldcard.cardholder.SideBar;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.cloud.drive.CloudManager;
import java.util.ArrayList;

/**
 * The card holder activity.
 * <p>
 * This module is used to manage all function flow in the card holder mode.
 */
@SuppressWarnings("deprecation")
public class CardHolderActivity extends Activity implements CardAdapter.CardAdapterListener {

    /** The index characters of the side bar. */
    private char[] mIndexString = null;
    private SideBar mSideBar = null;

    private ImageButton mManageButton = null;
    private ImageButton mAddButton = null;
    /** The card list. */
    public ArrayList<CardInfoItem> mCardInfoList = new ArrayList<CardInfoItem>();
    private ArrayList<CardInfoItem> mContentList = new ArrayList<CardInfoItem>();
    private CardAdapter mCardAdapter = null;
    private ListView mListView = null;
    private ImageButton mMoveButton = null;
    private ImageButton mSendButton = null;
    private ImageButton mShareButton = null;
    private ImageButton mDeleteButton = null;
    private ImageButton mExportButton = null;
    private Button mDoneButton = null;

    /** The is edit mode. */
    private boolean mIsEditMode = false;
    private boolean mIsCloudEnable = false;
    private boolean mIsIntentToCloud = false;
    private Global mGlobal = null;

    // receives the "com.zenvetia.update" broadcast.
    private DataReceiver mDataReceiver;

    private class DataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            // While loading is blocked, only mark that an update is pending. Otherwise mCanLoading
            // is cleared before the reload is posted, so later broadcasts only set mIsUpdate until
            // it is enabled again.
            if (!mCanLoading) {
                mIsUpdate = true;
            } else {
                mCanLoading = false;
                // reload data immediately while is not edit mode
                if (!mIsEditMode) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The reload runs before switchMode, and the finish message is sent
                            // last, so the handler sees the refreshed list.
                            reloadCardRecordList(mIsConfigChange);
                            switchMode(mIsConfigChange);
                            mMessageHandler.obtainMessage(R.id.udm_load_data_finish).sendToTarget();
                        }
                    });
                } else {
                    // in edit mode, only remember that an update arrived
                    mIsSyncUpdate = true;
                }
            }
        }
    }

    private void setEnable() {
        if (mCardAdapter != null) {
            // In edit mode the add button also follows the selection. Outside edit mode it is left
            // as it is. With no adapter, no button changes.
            if (mCardAdapter.getSelectedCount() <= 0) {
                mMoveButton.setEnabled(false);
                mSendButton.setEnabled(false);
                mShareButton.setEnabled(false);
                mDeleteButton.setEnabled(false);
                mExportButton.setEnabled(false);
                if (mIsEditMode) {
                    mAddButton.setEnabled(false);
                }
            } else {
                mMoveButton.setEnabled(true);
                mSendButton.setEnabled(true);
                mShareButton.setEnabled(true);
                mDeleteButton.setEnabled(true);
                mExportButton.setEnabled(true);
                if (mIsEditMode) {
                    mAddButton.setEnabled(true);
                }
                // Even with cards selected, delete stays disabled without a mounted SD card.
                if (!CommonUtility.hasMountedSDCard()) {
                    mDeleteButton.setEnabled(false);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        // Regist receiver
        mDataReceiver = new DataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenvetia.update");
        registerReceiver(mDataReceiver, intentFilter);

        super.onStart();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        // Unregist receiver
        unregisterReceiver(mDataReceiver);

        super.onStop();
    }

    /**
     * When a item be selected, do Scrollbar.
     *
     */
    private void doScrollbar() {
        int languageAppVersionValue = Define.getAppVersion(this);
        // This is the fallback when no entry matches. It requires mIndexString to be non-null, and
        // with an empty array it is -1, so the side bar is not touched.
        int nIndex = mIndexString.length - 1;
        int nFirst = mListView.getFirstVisiblePosition();
        // The first visible row is looked up in mContentList, not mCardInfoList. If it is out of
        // range, the side bar keeps its current index.
        if (mContentList != null && nFirst < mContentList.size()) {
            CardInfoItem theItem = mContentList.get(nFirst);
            if (theItem != null
                    && (theItem.getIsSeparation() || (theItem.getSectionTitle() != null && theItem
                    .getSectionTitle().length() > mGlobal.mSortLanguage))) {
                char theFirstChar = 0;
                if (theItem.getIsSeparation()) {
                    if (theItem.getLetter() != null && theItem.getLetter().length() > 0) {
                        theFirstChar = theItem.getLetter().charAt(0);
                    }
                } else {
                    // Upper-cased first, so the English range tests below compare against 'A' to
                    // 'Z' only.
                    theFirstChar = theItem.getSectionTitle().toUpperCase().charAt(mGlobal.mSortLanguage);
                }

                // With value 0, only an exact match with a side bar character moves the index.
                // Anything else falls back to the last entry.
                if (languageAppVersionValue == 0) {
                    for (int i = 0; i < mIndexString.length; i++) {
                        char theChar = mIndexString[i];
                        if (theChar == theFirstChar) {
                            nIndex = i;
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < mIndexString.length; i++) {
                        char theChar = mIndexString[i];
                        if (languageAppVersionValue == 3) {
                            if (theFirstChar >= 'A' && theFirstChar <= 'Z') {
                                // Each non-matching entry overwrites nIndex with -1. If a letter
                                // finds no bucket entry in mIndexString, the loop ends at -1 and
                                // the side bar is left unchanged, not set to the last entry.
                                nIndex = getEnglishIndex(theChar, theFirstChar, i);
                                if (nIndex != -1) {
                                    break;
                                }
                            } else {
                                if (theChar == theFirstChar) {
                                    nIndex = i;
                                    break;
                                }
                            }
                        } else if (languageAppVersionValue == 2) { // Japan.
                            if (theFirstChar >= 'A' && theFirstChar <= 'Z') {
                                nIndex = getEnglishIndex(theChar, theFirstChar, i);
                                if (nIndex != -1) {
                                    break;
                                }
                            } else {
                                // Hiragana entries each cover the range up to the next entry,
                                // excluding it. The last entry, わ, includes ん. The comparison uses
                                // the value returned by CommonUtility.getHiragana.
                                theFirstChar = CommonUtility.getHiragana(theFirstChar);
                                if (theChar == 'あ') {
                                    if (theFirstChar >= 'あ' && theFirstChar < 'か') {
                                        nIndex = i;
                                        break;
                                    }
                                } else if (theChar == 'か') {
                                    if (theFirstChar >= 'か' && theFirstChar < 'さ') {
                                        nIndex = i;
                                        break;
                                    }
                                } else if (theChar == 'さ') {
                                    if (theFirstChar >= 'さ' && theFirstChar < 'た') {
                                        nIndex = i;
                                        break;
                                    }
                                } else if (theChar == 'た') {
                                    if (theFirstChar >= 'た' && theFirstChar < 'な') {
                                        nIndex = i;
                                        break;
                                    }
                                } else if (theChar == 'な') {
                                    if (theFirstChar >= 'な' && theFirstChar < 'は') {
                                        nIndex = i;
                                        break;
                                    }
                                } else if (theChar == 'は') {
                                    if (theFirstChar >= 'は' && theFirstChar < 'ま') {
                                        nIndex = i;
                                        break;
                                    }
                                } else if (theChar == 'ま') {
                                    if (theFirstChar >= 'ま' && theFirstChar < 'や') {
                                        nIndex = i;
                                        break;
                                    }
                                } else if (theChar == 'や') {
                                    if (theFirstChar >= 'や' && theFirstChar < 'ら') {
                                        nIndex = i;
                                        break;
                                    }
                                } else if (theChar == 'ら') {
                                    if (theFirstChar >= 'ら' && theFirstChar < 'わ') {
                                        nIndex = i;
                                        break;
                                    }
                                } else if (theChar == 'わ') {
                                    if (theFirstChar >= 'わ' && theFirstChar <= 'ん') {
                                        nIndex = i;
                                        break;
                                    }
                                }
                            }
                        } else if (languageAppVersionValue == 1) {
                            // With mSortLanguage 4, only exact character matches set the index.
                            if (mGlobal.mSortLanguage == 4) {
                                if (mIndexString[i] == theFirstChar) {
                                    nIndex = i;
                                    break;
                                }
                            } else if (mGlobal.mSortLanguage == 3) { // Bopomofo index
                                if (theFirstChar >= 'A' && theFirstChar <= 'Z') {
                                    nIndex = getEnglishIndex(theChar, theFirstChar, i);
                                    if (nIndex != -1) {
                                        break;
                                    }
                                } else {
                                    if (theChar == '\u3105') {
                                        if (theFirstChar >= '\u3105' && theFirstChar < '\u3109') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == '\u3109') {
                                        if (theFirstChar >= '\u3109' && theFirstChar < '\u310d') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == '\u310d') {
                                        if (theFirstChar >= '\u310d' && theFirstChar < '\u3110') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == '\u3110') {
                                        if (theFirstChar >= '\u3110' && theFirstChar < '\u3113') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == '\u3113') {
                                        if (theFirstChar >= '\u3113' && theFirstChar < '\u3117') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == '\u3117') {
                                        if (theFirstChar >= '\u3117' && theFirstChar < '\u311a') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == '\u311a') {
                                        if (theFirstChar >= '\u311a' && theFirstChar < '\u311e') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == '\u311e') {
                                        if (theFirstChar >= '\u311e' && theFirstChar < '\u3122') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == '\u3122') {
                                        if (theFirstChar >= '\u3122' && theFirstChar < '\u3126') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == '\u3126') {
                                        if (theFirstChar >= '\u3126' && theFirstChar < '\u3127') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == '\u3127') {
                                        if (theFirstChar >= '\u3127' && theFirstChar <= '\u3129') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == '#') {
                                        if (theFirstChar < '\u3105' || theFirstChar > '\u3129') {
                                            nIndex = i;
                                            break;
                                        }
                                    }
                                }
                            } else if (mGlobal.mSortLanguage == 5) {
                                if (theFirstChar >= 'A' && theFirstChar <= 'Z') {
                                    nIndex = getEnglishIndex(theChar, theFirstChar, i);
                                    if (nIndex != -1) {
                                        break;
                                    }
                                } else {
                                    // Here '#' matches only the '#' entry. The numbered entries
                                    // group raw char values 1 to 18 in threes, for example 5 goes
                                    // to entry 4. Entry 19 takes everything from 19 up to just
                                    // below 'A'.
                                    if (theFirstChar == '#') {
                                        if (theChar == '#') {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == 1) {
                                        if (theFirstChar >= 1 && theFirstChar < 4) {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == 4) {
                                        if (theFirstChar >= 4 && theFirstChar < 7) {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == 7) {
                                        if (theFirstChar >= 7 && theFirstChar < 10) {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == 10) {
                                        if (theFirstChar >= 10 && theFirstChar < 13) {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == 13) {
                                        if (theFirstChar >= 13 && theFirstChar < 16) {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == 16) {
                                        if (theFirstChar >= 16 && theFirstChar < 19) {
                                            nIndex = i;
                                            break;
                                        }
                                    } else if (theChar == 19) {
                                        if (theFirstChar >= 19 && theFirstChar < 'A') {
                                            nIndex = i;
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (theChar == theFirstChar) {
                                nIndex = i;
                                break;
                            }
                        }
                    }
                }

                if (mSideBar != null && nIndex >= 0) {
                    mSideBar.setIndex(nIndex);
                }
            }
        }
    }

    /**
     * Maps an A to Z letter onto the side bar's grouped English entries: A-D, E-H, I-L, M-Q, R-U,
     * V-Y, and Z alone. It returns nFirst only when theChar is the entry whose bucket holds
     * theFirstChar, and -1 otherwise. For example, 'K' matches only at the 'I' entry.
     */
    private int getEnglishIndex(char theChar, char theFirstChar, int nFirst) {
        int nIndex = -1;
        if (theChar == 'A') {
            if (theFirstChar >= 'A' && theFirstChar < 'E') {
                nIndex = nFirst;
            }
        } else if (theChar == 'E') {
            if (theFirstChar >= 'E' && theFirstChar < 'I') {
                nIndex = nFirst;
            }
        } else if (theChar == 'I') {
            if (theFirstChar >= 'I' && theFirstChar < 'M') {
                nIndex = nFirst;
            }
        } else if (theChar == 'M') {
            if (theFirstChar >= 'M' && theFirstChar < 'R') {
                nIndex = nFirst;
            }
        } else if (theChar == 'R') {
            if (theFirstChar >= 'R' && theFirstChar < 'V') {
                nIndex = nFirst;
            }
        } else if (theChar == 'V') {
            if (theFirstChar >= 'V' && theFirstChar < 'Z') {
                nIndex = nFirst;
            }
        } else if (theChar == 'Z') {
            if (theFirstChar == 'Z') {
                nIndex = nFirst;
            }
        }
        return nIndex;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.zenvetia.bcr.worldcard.cardholder.CardAdapter.CardAdapterListener#onClickImage
     * (int)
     */
    @Override
    public void onClickImage(int aIndex) {
        mGlobal.mBatchCount = 0;
        String cardDirectoryName = CommonUtility.getStorageCardDirectory(this);

        // get throws if aIndex is outside mContentList. A null item still opens the viewer without
        // setting a new card model.
        CardInfoItem anInfoItem = mContentList.get(aIndex);
        if (anInfoItem != null) {
            mGlobal.mIsSwitchToBackImage = false; // init.

            // The queried model gets its images read and is stored through
            // CommonUtility.setCardModel before the viewer starts.
            WCXF_CardModel theModel = WCXF_Utility.queryCardRecord(this, null, anInfoItem.getCardID());
            WCXF_Utility.readItemImage(cardDirectoryName, anInfoItem.getCardID(), theModel);
            CommonUtility.setCardModel(this, theModel);
        }

        // These global flags are reset before starting ViewerActivity. FLAG_ACTIVITY_CLEAR_TOP
        // reuses an existing viewer instance by finishing the activities above it.
        mGlobal.mCardHolderMode = true;
        mGlobal.mImageProcessStatus = 0;
        mGlobal.mCameraBatchStatus = 0;
        mGlobal.mIsIVFFirstEntry = true;

        Intent aIntent = new Intent(this, ViewerActivity.class);
        aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        aIntent.putExtra("VIEWER_MODE", 1);
        startActivity(aIntent);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.zenvetia.bcr.worldcard.cardholder.CardAdapter.CardAdapterListener#onLongClickItem
     * (int)
     */
    @Override
    public void onLongClickItem(int aIndex) {
        String cardDirectoryName = CommonUtility.getStorageCardDirectory(this);
        CardInfoItem anInfoItem = mContentList.get(aIndex);
        if (anInfoItem != null) {
            // update the global model.
            WCXF_CardModel theModel = WCXF_Utility.queryCardRecord(this, null, anInfoItem.getCardID());
            WCXF_Utility.readItemImage(cardDirectoryName, anInfoItem.getCardID(), theModel);
            CommonUtility.setCardModel(this, theModel);

            // The dialog id depends only on mDefaultGroupID being 3.
            if (mGlobal.mDefaultGroupID == 3) {
                showDialog(30);
            } else {
                showDialog(49);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.zenvetia.bcr.worldcard.cardholder.CardAdapter.CardAdapterListener#onToggle(int)
     */
    @Override
    public void onToggle(int aSelectedCount) {
        // The count is compared with mCardInfoList. Reaching its size calls toggleAll and switches
        // the button to the uncheck-all image.
        if (aSelectedCount < mCardInfoList.size()) {
            mManageButton.setBackgroundResource(R.drawable.cardholder_button_check_all);
        } else {
            mCardAdapter.toggleAll();
            mManageButton.setBackgroundResource(R.drawable.cardholder_button_uncheck_all);
        }
        // When cloud is enabled, only the Done button reflects the selection, and it is enabled
        // for at least one selected card.
        if (!mIsCloudEnable) {
            setEnable();
        } else {
            if (aSelectedCount > 0) {
                mDoneButton.setEnabled(true);
            } else {
                mDoneButton.setEnabled(false);
            }
        }
    }

    /**
     * create cloud drive dialog.
     *
     * @return the dialog
     */
    Dialog CreateCloudDriveDLG() {
        String[] CloudDriveInfo = getResources().getStringArray(R.array.CLOUD_DRIVE_ARRAY);
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle(R.string.main_setting_dialog_cloud_title)
                .setItems(CloudDriveInfo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The managed dialog 64 is removed on both a pick and a cancel, so the
                        // next showDialog builds it fresh.
                        removeDialog(64);
                        // for setting cloud drive type.
                        mGlobal.mCloudManager = CloudManager.getInstance();
                        if (which == 0) {
                            // The drive type is saved before the cloud manager is switched. Every
                            // branch releases the previous cloud first, then enables and creates
                            // the new one.
                            PreferenceInfo.getInstance().setCloudDriveType(
                                    CardHolderActivity.this, 0);
                            // mIsIntentToCloud is set only in the branches that actually start a
                            // cloud connection.
                            mIsIntentToCloud = true;
                            showDialog(119);
                            mGlobal.mCloudManager.releaseAll();
                            mGlobal.mCloudManager
                                    .enableCloud(101);
                            mGlobal.mCloudManager.onCreate(CardHolderActivity.this);
                            mGlobal.mCloudManager
                                    .login(101);
                        } else if (which == 1) { // Huawei Cloud
                            // Build.VERSION.SDK is a string, so it is parsed here. API levels up
                            // to 13 get the not-supported dialog and change no settings.
                            if (Integer.parseInt(Build.VERSION.SDK) > 13) {
                                PreferenceInfo.getInstance().setCloudDriveType(
                                        CardHolderActivity.this, 1);
                                mIsIntentToCloud = true;
                                mGlobal.mCloudManager.releaseAll();
                                mGlobal.mCloudManager
                                        .enableCloud(102);
                                mGlobal.mCloudManager.onCreate(CardHolderActivity.this);
                                // For this drive, the authentication result is routed to
                                // mMessageHandler after onCreate, and login is then started.
                                mGlobal.mCloudManager.setHandler(
                                        102,
                                        mMessageHandler, R.id.udm_authentication_finish);
                                mGlobal.mCloudManager
                                        .login(102);
                            } else {
                                showDialog(72);
                            }
                        } else if (which == 2) {
                            showDialog(119);
                            PreferenceInfo.getInstance().setCloudDriveType(
                                    CardHolderActivity.this, 2);
                            mIsIntentToCloud = true;
                            mGlobal.mCloudManager.releaseAll();
                            // For this drive, the handler is set before enableCloud, and no login
                            // is started here.
                            mGlobal.mCloudManager.setHandler(100,
                                    mMessageHandler, R.id.udm_authentication_finish);
                            mGlobal.mCloudManager
                                    .enableCloud(100);
                            mGlobal.mCloudManager.onCreate(CardHolderActivity.this);
                        }

                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(64);
                    }
                }).create();
        return dlg;
    }

    /**
     * Creates the dialog telling that the Huawei cloud is not supported.
     *
     * @return the dialog
     */
    Dialog CreateCloudNotSupportDLG() {
        // The dialog is not cancelable, so OK is the only way to close it, and that also removes
        // managed dialog 72.
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.app_name)
                .setCancelable(false).setMessage(R.string.warning_huawei_not_support)
                .setPositiveButton(R.string.common_ok_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(72);
                    }
                }).create();
        return dlg;
    }
}
