package com.zenvetia.bcr.worldcard.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.cloud.drive.PPCloudFile;
import com.zenvetia.iap.Payment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen. Its dialogs are built by numeric ID in onCreateDialog and closed with
 * removeDialog rather than dismissDialog. That drops the cached instance, so the next showDialog
 * with that ID builds it again from current state.
 */
public final class SettingActivity extends PreferenceActivity
{
	private static Global mGlobal = null;
    private Preference mIndexByWestNamePref = null;
    /** preference that is used to let the user select which account they are going to export to  */
    private Preference mExportToSystemCategoryPref = null;
    private Preference mSortByPref = null;
    /** preference holding the backup directory */
    private Preference mBackupPathPref = null;
    // The Expand ID of Account Expand List
    private int mExpandID = 0;
    private ArrayList<String> mAccountNameList = null;
    private ArrayList<String> mAccountTypeList = null;
    private ArrayList<List<String>> mGroupList = null;
    private ArrayList<List<Long>> mGroupIDList = null;
    // Account Expand List Adapter for displaying.
    private ExpandableListAdapter mAdapter = null;
    // Account Expand List for displaying.
    private ExpandableListView mExpandList = null;
    // the list array of Zip file sets.
    private String[] mPtrListFiles = null;
    // the selected item of Zip file list.
    private int mSelectItemIndex = -1;
    // the list of cloud drive zip file list
    private ArrayList<PPCloudFile> mListFiles = null;
    //  derived ArrayAdapter to display cloud drive zip file
    private CloudZipAdapter mCloudZipListAdapter = null;
	// the alert dialog show zip to cloud.
	private Dialog mListDialog = null;
	// the progress dialog for download zip file from cloud drive.
    private ProgressDialog mDownloadZipProgressDialog = null;
	// the progress dialog for upload zip file to cloud drive.
    private ProgressDialog mUploadZipProgressDialog = null;

	/**
	 * Cancel on the cloud zip chooser. Removing dialog 66 makes the next showDialog(66) rebuild
	 * the adapter from the current mListFiles.
	 */
	private DialogInterface.OnClickListener mNoCloudDialogListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface aDialog, int aWhich) 
		{
			removeDialog(66);

            if (mListDialog != null)
            {
            	mListDialog = null;
            }
		}
	};
	
	/**
	 * No on the local restore chooser. It also clears mPtrListFiles so a stale list is not used by
	 * dialog 40.
	 */
	private DialogInterface.OnClickListener mNoDialogListener = new DialogInterface.OnClickListener()
	{
	    public void onClick(DialogInterface aDialog, int aWhich)
	    {
    		mGlobal.mIsDestroy = false;
    		mPtrListFiles = null;
			removeDialog(24);
	    }
	};

    /**
	 * show a dialog depends on the ID.
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	protected Dialog onCreateDialog(int aID)
	{
		Dialog result = null;
		
		if (aID == 20)
		{
			result = (Dialog) CreateAccountDLG();
		}
		else if (aID == 21)
		{
			result = (Dialog) CreateSortbyDLG();
		}
		else if (aID == 45)
		{
			result = (Dialog) CreateDroidXDLG();
		}
		else if (aID == 70)
		{
			result = (Dialog) CreateExportLangDLG();
		}
		else if (aID == 71)
		{
			result = (Dialog) CreateIndexModeDLG();
		}
		else if (aID == 38)
		{
			result = (Dialog) CreateIndexbyNameDLG();
		}
		else if (aID == 50)
		{
			result = (Dialog) CreateIndexbyEastNameDLG();
		}
		else if (aID == 53)
		{
			result = (Dialog) CreateBackupPathDLG();
		}
        else if (aID == 59)
        {
            result = (Dialog) CreateSavePathDLG();
        }
		else if (aID == 54)
		{
			result = (Dialog) CreateBackupPathWarningDLG();
		}
		else if (aID == 56)
		{
			result = (Dialog) CreateRegisterDLG();
		}
		else if (aID == 64)
		{
			result = (Dialog) CreateCloudDriveDLG();
		}
		else if (aID == 72)
		{
			result = (Dialog) CreateCloudNotSupportDLG();
		}
		else if (aID == 65)
		{
			result = (Dialog) CreateCloudDriveLogoutDLG();
		}
		else if (aID == 24)
		{
			// The file list is read again each time the dialog is created. removeDialog(24) is
			// what lets a later showDialog(24) see new backups.
			mPtrListFiles = getZipFileList();
			
			// A null list shows a single-button warning instead of a chooser. Its Yes button still
			// runs mNoDialogListener, so the list and flag are reset as on a normal No.
			if (mPtrListFiles == null)
			{
				result = (Dialog) new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.main_setting_backup_restore_title))
				.setPositiveButton(getResources().getString(R.string.common_yes_label), mNoDialogListener)
				.setMessage(R.string.main_setting_restore_no_file_warning)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
					{
						if (keyCode == KeyEvent.KEYCODE_BACK)
						{
							removeDialog(24);
						}
						
						// Returning false lets the back key go on to the dialog's default handling
						// after the cached dialog is removed.
						return false;
					}
				})
				.create();
			}
			else
			{
				// init the selected item index.
				mSelectItemIndex = -1;
				
				result = (Dialog) new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.main_setting_backup_restore_title))
				.setNegativeButton(getResources().getString(R.string.common_no_label), mNoDialogListener)
				.setPositiveButton(getResources().getString(R.string.common_yes_label), mYesDialogListener)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
					{
						if (keyCode == KeyEvent.KEYCODE_BACK)
						{
							mGlobal.mIsDestroy = false;
							removeDialog(24);
						}
						
						return false;
					}
				})
				.setSingleChoiceItems(mPtrListFiles, -1, new DialogInterface.OnClickListener() 
				{
		            /**
		             * callback method while click on a item in a list.
		             * 
		             * @param aDialog the clicked dialog.
		             * @param aWhich the item index of this dialog.
		             */
					public void onClick(DialogInterface aDialog, int aWhich) 
		            {
		            	// get select item index.
		            	mSelectItemIndex = aWhich;
		            }
		        }).create();
			}
		}
		else if (aID == 104)
		{
			// Indeterminate and not cancellable. Code elsewhere has to remove this ID when the
			// backup ends, or the dialog stays on screen.
			result = new ProgressDialog(this);
			
			if(result != null)
			{
				((ProgressDialog) result).setMessage(getResources().getString(R.string.setting_backup_wait));
				((ProgressDialog) result).setIndeterminate(true);
				((ProgressDialog) result).setCancelable(false);
			}
		}
		else if (aID == 105)
		{
			result = new ProgressDialog(this);
			
			if(result != null)
			{
				((ProgressDialog) result).setMessage(getResources().getString(R.string.setting_restore_wait));
				((ProgressDialog) result).setIndeterminate(true);
				((ProgressDialog) result).setCancelable(false);
			}
		}
        else if (aID == 117)
        {
            result = new ProgressDialog(this);

            if(result != null)
            {
                ((ProgressDialog) result).setMessage(getResources().getString(R.string.main_setting_move_sdcard_wait));
                ((ProgressDialog) result).setIndeterminate(true);
                ((ProgressDialog) result).setCancelable(false);
            }
        }
		else if (aID == 39)
		{
			result = CreateBackupDLG();
		}
		else if (aID == 40)
		{
			// get the zip file name the user selected need to restore.
			String getDirectory = mBackupPathPref.getSharedPreferences().getString("operating_backup_path_key", CommonUtility.getStorageBackupDirectory(this));
			
			String getZipFileName;
			// A stored path equal to the key name itself selects the fixed cloud_download.zip in
			// the temp directory instead of an entry from the local list.
			if (getDirectory.compareToIgnoreCase("operating_backup_path_key") == 0)
			{
				// get the tmp zip file name
				getZipFileName = CommonUtility.getStorageTmpDirectory(this) + File.separator + "cloud_download.zip";
			}
			else
			{
				// This needs dialog 24 to have run first. mPtrListFiles must be non-null and
				// mSelectItemIndex must be within 0..length-1, or the array access throws.
				getZipFileName = getDirectory + File.separator + mPtrListFiles[mSelectItemIndex];
			}
			
			File ptrZipFile = new File(getZipFileName);
			
			if ((ptrZipFile != null) && (ptrZipFile.exists()))
			{
				// A zero-length file is deleted before the damaged-file error is shown, so it will
				// not be listed for restore again.
				if (ptrZipFile.length() > 0)
				{
					// Bytes converted to megabytes for the restore prompt. For example, 3,145,728
					// / (1024*1024) = 3.0.
					float getFileSize = ((float)ptrZipFile.length())/(1024*1024);
					result = CreateRestoreDLG(getFileSize);
				}
				else
				{
					// damaged file...
					ptrZipFile.delete();
					result = CreateErrorDLG(getResources().getString(R.string.main_setting_restore_file_damaged_warning));
				}
			}
			else
			{
				// backup file was not exist 
				result = CreateErrorDLG(getResources().getString(R.string.main_setting_restore_file_notfound_warning));
			}
		}
		else if (aID == 48)
		{
			result = CreateLiteWarningDLG();
		}
        else if (aID == 119)
        {
            // Not cancellable, so it stays until it is removed by ID 119.
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getResources().getString(R.string.lvl_dialog_checking_license_body));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            result = dialog;
        }
		// show the zip file list to choose
		else if (aID == 66)
		{
			// init the selected item index.
			mSelectItemIndex = 0;
			
			// An empty or null cloud list gets a message-only dialog. It is still stored in
			// mListDialog and cleared the same way.
			if ((mListFiles != null) && (mListFiles.size() > 0))
			{
				mCloudZipListAdapter = new CloudZipAdapter(this, R.layout.wcxf_list_item, mListFiles);
				
				result = (Dialog) new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.main_setting_backup_title))
				.setCancelable(false)
				.setNegativeButton(getResources().getString(R.string.common_cancel_label), mNoCloudDialogListener)
				.setPositiveButton(getResources().getString(R.string.common_ok_label), mYesCloudDialogListener)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aKeyEvent) 
					{
						if (aKeyCode == KeyEvent.KEYCODE_BACK)
						{
							removeDialog(66);

				            if (mListDialog != null)
				            {
				            	mListDialog = null;
				            }
						}
						
						return false;
					}
				})
				.setSingleChoiceItems(mCloudZipListAdapter, -1, new DialogInterface.OnClickListener() 
				{
		            /**
		             * callback method while click on a item in a list.
		             * 
		             * @param aDialog the clicked dialog.
		             * @param aWhich the item index of this dialog.
		             */
					public void onClick(DialogInterface aDialog, int aWhich) 
		            {
		            	// get select item index.
		            	mSelectItemIndex = aWhich;
		            	// Rows are redrawn after every tap so the adapter can show the new
		            	// selection.
		            	mCloudZipListAdapter.notifyDataSetChanged();
		            }
				})
				.create();
	            // mListDialog holds whichever cloud dialog is open. Every close path (Cancel, OK
	            // on the empty message, Back) sets it to null after removeDialog(66).
	            mListDialog = result;
			}
			else
			{
				result = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.main_setting_backup_title))
				.setCancelable(false)
				.setMessage(getResources().getString(R.string.main_setting_restore_no_file_warning))
				.setPositiveButton(getResources().getString(R.string.common_yes_label), new DialogInterface.OnClickListener() 
				{
		            public void onClick(DialogInterface aDialog, int aWhich) 
		            {
						removeDialog(66);

			            if (mListDialog != null)
			            {
			            	mListDialog = null;
			            }
		            }
		        })
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aKeyEvent) 
					{
						if (aKeyCode == KeyEvent.KEYCODE_BACK)
						{
							removeDialog(66);

				            if (mListDialog != null)
				            {
				            	mListDialog = null;
				            }
						}
						
						return false;
					}
				})
				.create();
	            mListDialog = result;
			}
		}
		// show the progress dialog while searching zip file from cloud drive.
		else if (aID == 111)
		{
			ProgressDialog dialog = new ProgressDialog(this);
			
			if (dialog != null)
			{
				dialog.setMessage(getResources().getString(R.string.cardholder_search_cloud_zip_wait));
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
			}
			
			result = dialog;
		}
		// progress dialog while downloading the zip file from cloud drive.
		else if (aID == 120)
		{
			// create a progress dialog for downloading the zip file wait.
			mDownloadZipProgressDialog = new ProgressDialog(this);
			
			// check initial create dialog is valid or not.
			if(mDownloadZipProgressDialog != null)
			{
				mDownloadZipProgressDialog.setMessage(getResources().getString(R.string.cardholder_download_wait));
				// These are determinate bars. Progress is reported as a percentage in the range
				// 0..100 set below.
				mDownloadZipProgressDialog.setIndeterminate(false);
				mDownloadZipProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mDownloadZipProgressDialog.setCancelable(false);
				// set the max of progress to 100.
				mDownloadZipProgressDialog.setMax(100);
				// set the initial value of progress to 0.
				mDownloadZipProgressDialog.setProgress(0);
			}
			
			result = mDownloadZipProgressDialog;
		}
		// progress dialog while uploading the zip file to cloud drive.
		else if (aID == 112)
		{
			// create a progress dialog for making zip file wait.
			mUploadZipProgressDialog = new ProgressDialog(this);
			
			// check initial create dialog is valid or not.
			if(mUploadZipProgressDialog != null)
			{
				mUploadZipProgressDialog.setMessage(getResources().getString(R.string.setting_backup_wait));
				// Same 0..100 percentage scale as the download bar. The upload bar reuses the
				// backup wait text.
				mUploadZipProgressDialog.setIndeterminate(false);
				mUploadZipProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mUploadZipProgressDialog.setCancelable(false);
				// set the max of progress to 100.
				mUploadZipProgressDialog.setMax(100);
				// set the initial value of progress to 0.
				mUploadZipProgressDialog.setProgress(0);
			}
			
			result = mUploadZipProgressDialog;
		}
		
		// Any ID not handled above returns null, so no dialog is shown. IDs here must match those
		// passed to showDialog and removeDialog.
		return result;
	}

    /**
     * The lite warning offers a Get button only for the Play store build. Other stores show only
     * OK.
     */
    private Dialog CreateLiteWarningDLG()
	{
	    Dialog getDialog = null;

        //check the current store type
        if (Define.isPlayMarket(this))
        {
            getDialog = new AlertDialog.Builder(this)
            .setIcon(R.drawable.bcr_logo)
            .setTitle(R.string.app_name)
            .setMessage(R.string.lite_warning)
            .setPositiveButton(R.string.lvl_dialog_get_button, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which)
                {
                    // check the application type, is lite version or not.
                    if (Define.isLiteVersion(SettingActivity.this))
                    {
                        CommonUtility.startActivity(SettingActivity.this, Payment.class, false);
                    }
                    else
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "http://market.android.com/details?id=" + getPackageName()));
                        startActivity(intent);
                    }
                }
            })
            .setNegativeButton(R.string.common_ok_label, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which)
                {
                    removeDialog(48);
                }
            })
            .setOnKeyListener(new DialogInterface.OnKeyListener() {

                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        removeDialog(48);
                    }

                    return false;
                }
            })
            .create();
        }
        else
        {
            getDialog = new AlertDialog.Builder(this)
            .setIcon(R.drawable.bcr_logo)
            .setTitle(R.string.app_name)
            .setMessage(R.string.lite_warning)
            .setNegativeButton(R.string.common_ok_label, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which)
                {
                    removeDialog(48);
                }
            })
            .setOnKeyListener(new DialogInterface.OnKeyListener() {

                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        removeDialog(48);
                    }

                    return false;
                }
            })
            .create();
        }

		return getDialog;
	}

	/**
	 * Create the dialog to select the specific account name.
	 * 
	 * @return result When result is not null, return the account dialog.
	 *         			 or result is null, this means to cancel the creating dialog.
	 */
	Dialog CreateAccountDLG()
	{
		AlertDialog.Builder getBuilder = null;
		
		// New lists on every creation, because removeDialog(20) forces a rebuild and the accounts
		// may have changed.
		mAccountNameList = new ArrayList<String>();
		mAccountTypeList = new ArrayList<String>();
		mGroupList = new ArrayList<List<String>>();
		mGroupIDList = new ArrayList<List<Long>>();
		mExpandID = CommonUtility.getAccountExpandList(this, mAccountNameList, mAccountTypeList, mGroupList, mGroupIDList);

		LinearLayout getLayoutView = null;
		LayoutInflater 	getLayoutInflater = getLayoutInflater();
		if (getLayoutInflater != null)
		{
			getLayoutView = (LinearLayout)getLayoutInflater.inflate(R.layout.expandlist, null);
			if (getLayoutView != null)
			{
				getLayoutView.setBackgroundColor(0xFFFFFFFF);
				
				float getDensity = getResources().getDisplayMetrics().density;
				
				mExpandList = (ExpandableListView)getLayoutView.findViewById(R.id.accountexpand);
				// set background color
				mExpandList.setBackgroundColor(0xFFFFFFFF);
				mAdapter = new InfoDetailsAdapter(this, mAccountNameList, mAccountTypeList, mGroupList, getDensity);
				
				if ((mExpandList != null) && (mAdapter != null))
				{
					mExpandList.setAdapter(mAdapter);
					mExpandList.expandGroup(mExpandID);
					mExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
					{
						// Only one account stays expanded. Expanding another collapses the
						// previous one and records its position.
						public void onGroupExpand(int groupPosition)
						{
							if (mExpandID != groupPosition)
							{
								mExpandList.collapseGroup(mExpandID);
								mExpandID = groupPosition;
							}
						}
			        });
					mExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
					{
						public boolean onGroupClick(ExpandableListView aView, View aTextView, int aAccountIndex, long aRowID)
						{
	            			// Returning false keeps the default expand and collapse on a header
	            			// tap.
	            			return false;
						}
					});
					mExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
					{
						public boolean onChildClick(ExpandableListView aView, View aTextView, int aAccountIndex, int aGroupIndex, long aRowID)
						{
							// update the export target account name on the setting page
							mExportToSystemCategoryPref.setTitle(mAccountNameList.get(aAccountIndex));
							
							// update the export target account category on the setting page
							mExportToSystemCategoryPref.setSummary(mGroupList.get(aAccountIndex).get(aGroupIndex));
							
							removeDialog(20);
							
							// update the selected account object.
							if (aAccountIndex == 0)
							{
								PreferenceInfo.getInstance().setTargetAccountName(SettingActivity.this, "");
								PreferenceInfo.getInstance().setTargetAccountType(SettingActivity.this, "");
								PreferenceInfo.getInstance().setTargetAccountCategory(SettingActivity.this, mGroupList.get(aAccountIndex).get(aGroupIndex));
								PreferenceInfo.getInstance().setTargetAccountCategoryID(SettingActivity.this, mGroupIDList.get(aAccountIndex).get(aGroupIndex));
							}
							else
							{
								PreferenceInfo.getInstance().setTargetAccountName(SettingActivity.this, mAccountNameList.get(aAccountIndex));
								PreferenceInfo.getInstance().setTargetAccountType(SettingActivity.this, mAccountTypeList.get(aAccountIndex));
								PreferenceInfo.getInstance().setTargetAccountCategory(SettingActivity.this, mGroupList.get(aAccountIndex).get(aGroupIndex));
								PreferenceInfo.getInstance().setTargetAccountCategoryID(SettingActivity.this, mGroupIDList.get(aAccountIndex).get(aGroupIndex));
							}
							
							return false;
						}
					});
				}
			}
		}

		// If inflation failed, getLayoutView is null and the dialog is shown without the account
		// list.
		getBuilder = new AlertDialog.Builder(this);
		if (getBuilder != null)
		{
			getBuilder.setTitle(getResources().getString(R.string.common_export_contact_category_title));
			getBuilder.setView(getLayoutView);
			getBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					removeDialog(20);
				}
			});
		}
		
		AlertDialog getDialog = getBuilder.create();
		
		return getDialog;
	}
	
	Dialog CreateSortbyDLG()
	{
		AlertDialog getDialog = null;
		String[] mArray = getResources().getStringArray(R.array.SORTBY_ARRAY);
		  
		getDialog =
			new AlertDialog.Builder(this)
			.setTitle(R.string.main_setting_operating_sortby_title)
			.setItems(mArray, new DialogInterface.OnClickListener() 
			{
			    public void onClick(DialogInterface aDialog, int aWhich)
			    {
	            	// mark to reload data if had changed.
	            	if (mGlobal.mDefaultSortType != aWhich)
	            	{
	            		mGlobal.mIsReloadData = true;
	            		mGlobal.mDefaultSortType = aWhich;
	            	}
	            	
        			// update preference data, shared preference data
	            	PreferenceInfo.getInstance().setSortBy(SettingActivity.this, aWhich);
            		
            		String[] getArray = getResources().getStringArray(R.array.SORTBY_ARRAY);
            		
        			// aWhich indexes SORTBY_ARRAY, so the stored value and the summary text follow
        			// that array's order.
        			mSortByPref.setSummary(getArray[aWhich]);
        			
        			removeDialog(21);
			    }
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog) 
				{
					removeDialog(21);
				}
			})
			.create();
		 
		return (Dialog) getDialog;
	}
	
	Dialog CreateIndexbyNameDLG()
	{
		AlertDialog getDialog = null;
		String[] mArray = getResources().getStringArray(R.array.INDEXBYNAME_ARRAY);
		  
		getDialog =
			new AlertDialog.Builder(this)
			.setTitle(R.string.main_setting_operating_index_west_name_title)
			.setItems(mArray, new DialogInterface.OnClickListener() 
			{
		            public void onClick(DialogInterface dialog, int which) 
		            {
		            	// The old value must be read before setIndexByName overwrites it.
		            	// Otherwise the change check below always sees them equal and never flags
		            	// a reload.
		            	int getOldWhich = PreferenceInfo.getInstance().getIndexByName(SettingActivity.this);
		            	PreferenceInfo.getInstance().setIndexByName(SettingActivity.this, which);
		            	
		            	String[] mArray = getResources().getStringArray(R.array.INDEXBYNAME_ARRAY);
	        			// The summary shows the chosen INDEXBYNAME_ARRAY entry. which is the index
	        			// into that array.
	        			mIndexByWestNamePref.setSummary(mArray[which]);
	            	
	            		removeDialog(38);
		            	
		            	if (getOldWhich != which)
		            	{
		            		// mark to reload data if had changed.
		            		mGlobal.mIsReloadData = true;
		            	}
		            	
		            }
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog) 
				{
					removeDialog(38);
				}
			})
			.create();
		  
        return getDialog;
	}

}
