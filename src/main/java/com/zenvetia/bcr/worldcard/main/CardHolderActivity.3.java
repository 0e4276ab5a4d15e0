package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.cardholder.CardAdapter;
import com.zenvetia.bcr.worldcard.cardholder.CardInfoItem;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Card holder list screen. Dialogs are identified by integer IDs through showDialog and
 * removeDialog. Removing a dialog discards its cached instance, so the next showDialog recreates
 * it.
 */
public class CardHolderActivity extends Activity
    implements CardAdapter.CardAdapterListener
{
    /**
     * Static, so the eight field flags are shared by every instance of this activity and outlive
     * recreation. They decide which card fields go into shared text.
     */
    private static boolean mFieldCheckStatus[] = new boolean[8];
    private ImageButton mManageButton = null;
    private ImageButton mAddButton = null;
    public ArrayList<CardInfoItem> mCardInfoList = new ArrayList<CardInfoItem>();
    private ArrayList<CardInfoItem> mContentList = new ArrayList<CardInfoItem>();
    private ArrayList<String> mMoveGroupList = new ArrayList<String>();
    private CardAdapter mCardAdapter = null;
    private ListView mListView = null;
    private File mPtrListFile[] = null;
    private int mSelectItemIndex = 0;
    private Button mDoneButton = null;
    private ImportWcxfProgress mImportWcxfProgress = null;
    private ImportVcfProgress mImportVcfProgress = null;
    private ExportCloudWcxfProgress mExportCloudWcxfProgress = null;
    private DownloadWcxfProgress mDownloadWcxfProgress = null;
    private int mExportType = 0;
    private boolean mIsEditMode = false;
    private boolean mIsImportFile = false;
    private boolean mIsLongClick = false;
    private boolean mIsExportSucess = false;
    private boolean mIsConfigChange = false;
    private boolean mIsCloudEnable = false;
    private boolean mIsReUpload = false;
    private boolean mIsIntent = false;
    private String mImportFilePath = "";
    private Global mGlobal = null;

    // Cancel of a failed cloud upload: restore the saved group, remove the temporary upload file and leave
    private DialogInterface.OnClickListener mCloudCancelDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            if(mIsCloudEnable)
            {
                // Puts back the group ID saved before the cloud flow. It is also stored in
                // preferences as a string, so the restored category persists.
                mGlobal.mDefaultGroupID = mGlobal.mSaveGroupID;
                PreferenceInfo.getInstance().setCardholderCategoryID(CardHolderActivity.this, String.valueOf(mGlobal.mDefaultGroupID));
            }
            // Temporary upload file in the storage tmp directory. It is deleted only if it exists.
            String getExportWcxfName = (new StringBuilder(String.valueOf(CommonUtility.getStorageTmpDirectory(CardHolderActivity.this)))).append("/").append("cloud_upload.wcxf").toString();
            File getDeleteFile = new File(getExportWcxfName);
            if(getDeleteFile != null && getDeleteFile.exists())
                getDeleteFile.delete();
            aDialog.dismiss();
            // Cancelling an upload closes the whole activity. Cancelling a download only dismisses
            // the dialog.
            finish();
        }
    };

    // Cancel of a failed cloud download: restore the saved group and remove the temporary download file
    private DialogInterface.OnClickListener mCloudDownloadCancelDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            if(mIsCloudEnable)
            {
                mGlobal.mDefaultGroupID = mGlobal.mSaveGroupID;
                PreferenceInfo.getInstance().setCardholderCategoryID(CardHolderActivity.this, String.valueOf(mGlobal.mDefaultGroupID));
            }
            // This is the same tmp path that the cloud import listener reads from. Deleting it
            // here leaves nothing to import.
            String getExportWcxfName = (new StringBuilder(String.valueOf(CommonUtility.getStorageTmpDirectory(CardHolderActivity.this)))).append("/").append("cloud_download.wcxf").toString();
            File getDeleteFile = new File(getExportWcxfName);
            if(getDeleteFile != null && getDeleteFile.exists())
                getDeleteFile.delete();
            aDialog.dismiss();
        }
    };

    private DialogInterface.OnClickListener mCloudUploadRetryDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            aDialog.dismiss();
            // The flag is raised before the upload task is started again.
            mIsReUpload = true;
            mExportCloudWcxfProgress = (ExportCloudWcxfProgress)new ExportCloudWcxfProgress().execute(new String[] {
                ""
            });
        }
    };

    private DialogInterface.OnClickListener mCloudDownloadRetryDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            aDialog.dismiss();
            mDownloadWcxfProgress = (DownloadWcxfProgress)new DownloadWcxfProgress().execute(new String[] {
                ""
            });
        }
    };

    private View.OnClickListener mButtonClickListener = new View.OnClickListener()
    {
        public void onClick(View aView)
        {
            // Hides the soft keyboard before any button action. Each step is guarded because there
            // may be no focused view or window token.
            InputMethodManager getImm = (InputMethodManager)getSystemService("input_method");
            if(getImm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                getImm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            if(aView.getId() == R.id.cloud_cancel)
            {
                if(mIsCloudEnable)
                {
                    mGlobal.mDefaultGroupID = mGlobal.mSaveGroupID;
                    PreferenceInfo.getInstance().setCardholderCategoryID(CardHolderActivity.this, String.valueOf(mGlobal.mDefaultGroupID));
                }
                finish();
            } else
            if(aView.getId() == R.id.cloud_export)
            {
                if(!CommonUtility.hasMountedSDCard())
                    Toast.makeText(CardHolderActivity.this, R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
                else
                    mExportCloudWcxfProgress = (ExportCloudWcxfProgress)new ExportCloudWcxfProgress().execute(new String[] {
                        ""
                    });
            } else
            if(aView.getId() == R.id.cardholder_group)
            {
                CommonUtility.startGroupManageActivity(CardHolderActivity.this, GroupManageActivity.class, false);
            } else
            if(aView.getId() == R.id.cardholder_button_manage)
            {
                if(mIsEditMode)
                {
                    if(!mIsCloudEnable)
                    {
                        // toggleAll returning true means everything is now checked, so the button
                        // switches to "uncheck all".
                        if(mCardAdapter != null && mCardAdapter.toggleAll())
                            mManageButton.setBackgroundResource(R.drawable.cardholder_button_uncheck_all);
                        else
                            mManageButton.setBackgroundResource(R.drawable.cardholder_button_check_all);
                        setEnable();
                    } else
                    if(mCardAdapter != null && mCardAdapter.toggleAll())
                    {
                        // In cloud mode, Done is enabled only while toggleAll reports everything
                        // checked.
                        mDoneButton.setEnabled(true);
                        mManageButton.setBackgroundResource(R.drawable.cardholder_button_uncheck_all);
                    } else
                    {
                        mDoneButton.setEnabled(false);
                        mManageButton.setBackgroundResource(R.drawable.cardholder_button_check_all);
                    }
                } else
                {
                    // An empty list stays out of edit mode. switchMode and switchEditMode still
                    // run, with edit mode off.
                    if(mCardInfoList.size() == 0)
                    {
                        mIsEditMode = false;
                    } else
                    {
                        mIsEditMode = true;
                        mAddButton.setEnabled(false);
                    }
                    // The first visible position is recorded before switchMode changes the list.
                    mGlobal.mSelectedIndex = mListView.getFirstVisiblePosition();
                    switchMode(false);
                    mCardAdapter.switchEditMode(mIsEditMode);
                }
            } else
            if(aView.getId() == R.id.cardholder_button_new)
            {
                if(mIsEditMode)
                {
                    // With four or fewer group records, dialog 10 is shown directly instead of the
                    // group list dialog 15.
                    if(WCXF_Utility.queryGroupRecord(CardHolderActivity.this, null, false) <= 4)
                    {
                        showDialog(10);
                    } else
                    {
                        mMoveGroupList.clear();
                        // removeDialog drops the cached dialog, so the showDialog after it
                        // rebuilds it from scratch. The move list was cleared just above, so the
                        // rebuilt dialog starts with no group picked.
                        removeDialog(15);
                        showDialog(15);
                    }
                } else
                if(CommonUtility.IsEnoughPhoneMemeory(CardHolderActivity.this))
                    showDialog(8);
                else
                    Toast.makeText(CardHolderActivity.this, R.string.main_msg_insert_contact_failed, Toast.LENGTH_LONG).show();
            } else
            if(aView.getId() == R.id.cardholder_move_item)
            {
                sendGroupSMS();
            } else
            if(aView.getId() == R.id.cardholder_send_email)
            {
                sendGroupEmail();
            } else
            if(aView.getId() == R.id.cardholder_delete_item)
            {
                // Clears any long-click state left over, so the delete dialog starts from the
                // checked cards.
                mIsLongClick = false;
                showDialog(14);
            } else
            if(aView.getId() == R.id.cardholder_share_item)
            {
                showDialog(25);
            } else
            if(aView.getId() == R.id.cardholder_export_item)
            {
                // The success flag is reset each time before the export dialog opens.
                mIsExportSucess = false;
                showDialog(27);
            }
        }
    };

    private Dialog mDialog = null;
    private Dialog mListDialog = null;

    private DialogInterface.OnClickListener mNoDialogVcfListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            // After removeDialog, the reference is dropped so no stale dialog is kept.
            removeDialog(61);
            if(mListDialog != null)
                mListDialog = null;
        }
    };

    private DialogInterface.OnClickListener mYesDialogVcfListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON. It keeps the screen on while
            // the import task runs.
            getWindow().addFlags(128);
            removeDialog(61);
            if(mListDialog != null)
                mListDialog = null;
            // mPtrListFile must be non-null, and mSelectItemIndex must be a valid index into it,
            // before this runs.
            mImportFilePath = mPtrListFile[mSelectItemIndex].getAbsolutePath();
            mImportVcfProgress = (ImportVcfProgress)new ImportVcfProgress().execute(new String[] {
                ""
            });
        }
    };

    private DialogInterface.OnClickListener mYesImportDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            removeDialog(34);
            showDialog(23);
        }
    };

    private DialogInterface.OnClickListener mNoImportDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            removeDialog(34);
        }
    };

    private DialogInterface.OnClickListener mYesCloudImportDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            removeDialog(68);
            showDialog(67);
        }
    };

    private DialogInterface.OnClickListener mNoCloudImportDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            removeDialog(68);
        }
    };

    private DialogInterface.OnClickListener mYesExportDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            removeDialog(43);
            exportData(mExportType);
        }
    };

    private DialogInterface.OnClickListener mNoExportDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            removeDialog(43);
        }
    };

    private int mExpandID = 0;
    private int mSelectAccoundIndex = -1;
    private ArrayList<String> mAccountNameList = null;
    private ArrayList<String> mAccountTypeList = null;
    private ArrayList<List<String>> mGroupList = null;
    private ArrayList<List<Long>> mGroupIDList = null;
    private ExpandableListAdapter mAccountAdapter = null;
    private ExpandableListView mExpandList = null;

    private DialogInterface.OnClickListener mNoShareDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            mIsLongClick = false;
            removeDialog(26);
        }
    };

    // Builds the SMS text from the selected cards (or the long-clicked card) and opens the messaging app
    private DialogInterface.OnClickListener mYesShareDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            // If nothing matches, or the long-clicked card model is null, the messaging app still
            // opens, with an empty body.
            String sms_message = "";
            if(!mIsLongClick)
            {
                if(mCardAdapter != null)
                {
                    ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter.getCheckItem();
                    if(ptrCheckBoxStatus != null)
                    {
                        int count = 0;
                        for(CardAdapter.CardStatus ptr : ptrCheckBoxStatus)
                        {
                            for(CardInfoItem obj : mContentList)
                            {
                                // Separator rows and rows without a card ID are skipped, and so
                                // are unchecked statuses. Cards come out in the order of the
                                // checkbox status list, not the order of the list view.
                                if(!obj.getIsSeparation() && obj.getCardID() != null && ptr.mIsCheck && ptr.mCardID.equals(obj.getCardID()))
                                {
                                    // The dashed line goes between cards only, never before the
                                    // first. With three checked cards, the text holds two
                                    // separators.
                                    if(count >= 1)
                                        sms_message = (new StringBuilder(String.valueOf(sms_message))).append("\n------------------------------------------\n").toString();
                                    sms_message = (new StringBuilder(String.valueOf(sms_message))).append(CommonUtility.getSelectedFieldValues(CardHolderActivity.this, mFieldCheckStatus, obj.getCardID(), false)).toString();
                                    count++;
                                }
                            }
                        }
                    }
                }
            } else
            {
                WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(CardHolderActivity.this);
                if(ptrCardModel != null)
                    sms_message = (new StringBuilder(String.valueOf(sms_message))).append(CommonUtility.getSelectedFieldValues(CardHolderActivity.this, mFieldCheckStatus, ptrCardModel.mWCCardInfo.mCardID, false)).toString();
            }
            // The long-click flag is cleared before the messaging app starts. This way the next
            // share starts from the checked cards.
            mIsLongClick = false;
            removeDialog(26);
            Intent it = new Intent("android.intent.action.VIEW");
            if(it != null)
            {
                it.putExtra("sms_body", sms_message);
                it.setType("vnd.android-dir/mms-sms");
                startActivity(it);
                mIsIntent = true;
            }
        }
    };

    private DialogInterface.OnClickListener mNoMoveDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            removeDialog(15);
            mMoveGroupList.clear();
        }
    };

    private DialogInterface.OnClickListener mNewDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            removeDialog(15);
            showDialog(10);
        }
    };

    private String mAddEditText = "";

    private Runnable mUIUpdateRunnable = new Runnable()
    {
        public void run()
        {
            // Guarded because the runnable may run before the adapter exists. notifyDataSetChanged
            // must run on the UI thread.
            if(mCardAdapter != null)
                mCardAdapter.notifyDataSetChanged();
        }
    };

    private DialogInterface.OnClickListener mYesMoveDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            if(!mIsLongClick)
            {
                // no group picked: fall back to group 100
                if(mMoveGroupList != null && mMoveGroupList.size() == 0)
                    mMoveGroupList.add(String.valueOf(100));
                // The checked cards are moved when the dialog did not come from a long click.
                // Otherwise only the long-clicked card is moved.
                moveCardRecord(getApplicationContext(), mGlobal.mDefaultGroupID);
            } else
            {
                if(mMoveGroupList != null && mMoveGroupList.size() == 0)
                    mMoveGroupList.add(String.valueOf(100));
                moveSingleCardRecord(getApplicationContext(), mGlobal.mDefaultGroupID);
                mIsLongClick = false;
            }
            // The list is reloaded before switchMode, and the selection is reset before edit mode
            // is reapplied. After that, setEnable refreshes the buttons for the new state.
            reloadCardRecordList(mIsConfigChange);
            switchMode(mIsConfigChange);
            // Cleared after the move, so the next move dialog starts empty.
            mMoveGroupList.clear();
            removeDialog(15);
            mCardAdapter.resetSelectedItem();
            mCardAdapter.switchEditMode(mIsEditMode);
            setEnable();
        }
    };

    private DialogInterface.OnClickListener mNoSpecifiedGroupDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            removeDialog(23);
            getWindow().addFlags(128);
            // The file path is recorded before the import task starts.
            mIsImportFile = true;
            mImportFilePath = mPtrListFile[mSelectItemIndex].getAbsolutePath();
            mImportWcxfProgress = (ImportWcxfProgress)new ImportWcxfProgress().execute(new String[] {
                ""
            });
        }
    };

    private DialogInterface.OnClickListener mYesSpecifiedGroupDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            removeDialog(23);
            mIsImportFile = true;
            mImportFilePath = mPtrListFile[mSelectItemIndex].getAbsolutePath();
            // With a specified group, only the path is recorded here. The group manager is opened
            // with true instead of starting the import.
            CommonUtility.startGroupManageActivity(CardHolderActivity.this, GroupManageActivity.class, true);
        }
    };

    private DialogInterface.OnClickListener mNoCloudSpecifiedGroupDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface aDialog, int aWhich)
        {
            removeDialog(67);
            // Keeps the screen on, as in the local import. This time the source is the fixed tmp
            // file written by the cloud download.
            getWindow().addFlags(128);
            mIsImportFile = true;
            mImportFilePath = (new StringBuilder(String.valueOf(CommonUtility.getStorageTmpDirectory(CardHolderActivity.this)))).append("/").append("cloud_download.wcxf").toString();
            mImportWcxfProgress = (ImportWcxfProgress)new ImportWcxfProgress().execute(new String[] {
                ""
            });
        }
    };

}
