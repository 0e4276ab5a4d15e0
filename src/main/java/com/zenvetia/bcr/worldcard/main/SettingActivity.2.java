package com.zenvetia.bcr.worldcard.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.MySettingUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.cloud.drive.CloudManager;
import com.zenvetia.cloud.drive.PPCloudFile;
import java.io.File;
import java.util.ArrayList;

/**
 * Settings screen for local and cloud backup and restore, cloud drive logout and product
 * activation.
 */
public final class SettingActivity extends PreferenceActivity {
    
	/************************************************************************
     * Private Variables
     ************************************************************************/
    private static Global mGlobal = null;
    /** The context of this activity. */
    private Context mContext = null;
    /** The backup path preference. */
    private Preference mBackupPathPref = null;
    
    /**
     * Activation code pref; it is disabled once activation succeeds.
     */
    private Preference mAcCodePref = null;
    /** The cloud drive preference. */
    private Preference mCloudPref = null;
    /** the array of backup zip files' name */
    private String[] mPtrListFiles = null;
    /** the selected list's index. */
    private int mSelectItemIndex = -1;

    /** Task for uploading backup zip file to cloud.*/
    private UploadCloudZipProgress mUploadZipProgress = null;

    /** Listener for yes button while the dialog of not backup yet is showed. */
    private DialogInterface.OnClickListener mYesDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface aDialog, final int aWhich) {
            // removeDialog discards the managed dialog, so it is built again the next time it is
            // shown.
            SettingActivity.this.removeDialog(24);
            
            // An active sync blocks opening the restore confirmation.
            if (mGlobal.mService != null && mGlobal.mService.getIsSyncing() == true) {
        		Toast.makeText(mContext, R.string.sync_status_syncing, Toast.LENGTH_LONG).show();
            } else {
	            // -1 means no backup file is selected, so the restore dialog opens only after a
	            // pick.
	            if (SettingActivity.this.mSelectItemIndex > -1) {
	                    SettingActivity.this.showDialog(40);
	            }
            }
        }
    };
    
    /** Listener for yes button while the dialog of back up is UI showed. */
    private DialogInterface.OnClickListener mYesBackupDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface aDialog, final int aWhich) {
            SettingActivity.this.removeDialog(39);

            if (mGlobal.mService != null && mGlobal.mService.getIsSyncing() == true) {
        		Toast.makeText(SettingActivity.this, R.string.main_setting_syncing_warn_msg, Toast.LENGTH_LONG).show();
            } else if(BatchService.isRuning(SettingActivity.this) == true) {                   	
            	Toast.makeText(SettingActivity.this, 
                    R.string.main_setting_batch_recognizing, Toast.LENGTH_LONG).show();
            } else {
	            // Sync is held off while the backup runs; the worker thread clears the flag again
	            // before it reports.
	            mGlobal.mIsStopSync = true;
	            SettingActivity.this.showDialog(104);
	            // Zipping runs off the UI thread. The result is posted to mDataHandler as a
	            // Boolean.
	            new Thread(new Runnable() {
	                @Override
	                public void run() {
	                    String getFilePath = "";
	                    // The stored preference picks backup with or without images.
	                    boolean getIsBackImage = PreferenceInfo.getInstance().getBackupImageValue(); 
	                    if(getIsBackImage == true) {
	                    	getFilePath = SettingActivity.this.backupWithImageAction();
	                    } else {
	                    	getFilePath = SettingActivity.this.backupWithNoImageAction();
	                    }
	                    
	                    mGlobal.mIsStopSync = false;
	                    
	                    boolean isSuccess = false;
	                    // An empty path from either backup action means the backup failed.
	                    if (getFilePath.length() > 0) {
	                        isSuccess = true;
	                    }
	
	                    SettingActivity.this.mDataHandler.obtainMessage(R.id.udm_backup_zip_finish,
	                        Boolean.valueOf(isSuccess)).sendToTarget();
	                }
	            }).start();
            }
        }
    };
    
    /** Listener for no button while the dialog of back up is UI showed. */
    private DialogInterface.OnClickListener mNoBackupDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface aDialog, final int aWhich) {
            // Declining must release the sync hold as well as close the dialog.
            mGlobal.mIsStopSync = false;
            SettingActivity.this.removeDialog(39);
        }
    };
    
    /** Listener for yes button while the dialog of backup to cloud drive is UI showed. */
    private DialogInterface.OnClickListener mYesCloudBackupDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface aDialog, final int aWhich) {
            SettingActivity.this.removeDialog(39);

            if (mGlobal.mService != null && mGlobal.mService.getIsSyncing() == true) {
        		Toast.makeText(SettingActivity.this, R.string.main_setting_syncing_warn_msg, Toast.LENGTH_LONG).show();
        	} else {
	            // Sync is held off for the upload. The running task is kept in mUploadZipProgress.
	            mGlobal.mIsStopSync = true;
	            SettingActivity.this.mUploadZipProgress = (UploadCloudZipProgress)new UploadCloudZipProgress().execute("");
        	}
        }
    };

    /** Listener for no button while the dialog of back up to cloud is UI showed. */
    private DialogInterface.OnClickListener mNoCloudBackupDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface aDialog, final int aWhich) {
            mGlobal.mIsStopSync = false;
            SettingActivity.this.removeDialog(39);
        }
    };
    
    /** Listener for yes button while the dialog of restore is UI showed. */
    private DialogInterface.OnClickListener mYesRestoreDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface aDialog, final int aWhich) {
            SettingActivity.this.removeDialog(40);

            if (mGlobal.mService != null && mGlobal.mService.getIsSyncing() == true) {
        		Toast.makeText(SettingActivity.this, R.string.main_setting_syncing_warn_msg, Toast.LENGTH_LONG).show();
            } else if(BatchService.isRuning(SettingActivity.this) == true) {                   	
            	Toast.makeText(SettingActivity.this, 
                    R.string.main_setting_batch_recognizing, Toast.LENGTH_LONG).show();
            } else {
	            // Restore holds off sync and is refused while sync or batch recognition runs, as
	            // backup is.
	            mGlobal.mIsStopSync = true;
	            SettingActivity.this.showDialog(105);
	            new Thread(new Runnable() {
	                @Override
	                public void run() {
	       
	                	boolean isSuccess = false;
	                	String getZipFileName = "";
	                	
	                	// A stored path that equals the key name itself, ignoring case, selects
	                	// the downloaded cloud zip in the temp directory; any other value restores
	                	// the local file at mSelectItemIndex, so that index must be valid here.
	                	if(SettingActivity.this.mBackupPathPref.getSharedPreferences().getString(
				          		"operating_backup_path_key", CommonUtility.getStorageBackupDirectory(SettingActivity.this)).compareToIgnoreCase("operating_backup_path_key") == 0) {
			                getZipFileName = CommonUtility.getStorageTmpDirectory(SettingActivity.this) + File.separator + "cloud_download.zip";
			            } else {
			            	getZipFileName = SettingActivity.this.mPtrListFiles[SettingActivity.this.mSelectItemIndex];
			            } 
	                	// The sync account is read before the restore so it can be written back
	                	// after the restored data replaces the settings table.
	                	String getNowAccount = PreferenceInfo.getInstance().getSyncAccountValue(SettingActivity.this);
	                	isSuccess = restoreAction(getZipFileName);
	 
	                    if (isSuccess) { 
	                        // Set Reload data to true, let DB change to complete.                                                    	
	                 	   	mGlobal.mIsReloadData = isSuccess;

	                   	   	// 將同步的 account 設為空的
	                	   	SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(SettingActivity.this, true);
	                	   	// Settings 101 and 104 are cleared and 100 is then set back to the
	                	   	// account read before the restore; this must run on the restored
	                	   	// database.
	                	   	MySettingUtility.updateMySetting(SettingActivity.this, mySQL, 101, "");              	
	                	   	MySettingUtility.updateMySetting(SettingActivity.this, mySQL, 104, "");   	               	   	
	                	   	// 還原成之前的帳號名稱
	                	   	MySettingUtility.updateMySetting(SettingActivity.this, mySQL, 100, getNowAccount);                	   	   

	            	   	   	// Group tables are initialised, upgraded and then their sync table
	            	   	   	// rebuilt, all on the same handle before closeDatabase runs below.
	            	   	   	WCXF_Utility.initGroupToDatabase(SettingActivity.this, mySQL);
	            	   	   	WCXF_Utility.UpgradeGroupToDatabase(SettingActivity.this, mySQL);
	            	   	   	WCXF_Utility.rebuildGroupSyncTable(SettingActivity.this, mySQL);
	                        
	            	   	   	WCXF_Utility.updatePhoneticSection(SettingActivity.this, mySQL);
	      
	            	   	   	WCXF_Utility.rebuildContactSyncTable(SettingActivity.this, mySQL);                	  
	                        // A null where clause deletes every row of PicasaSync.
	                        mySQL.delete("PicasaSync", null, null);

	                        // The handle is closed only after every rebuild step has used it;
	                        // reopening in between would need a second getSQLiteDatabase call.
	                        WCXF_Utility.closeDatabase(SettingActivity.this);
	                        
	                        CommonUtility.mkdir(SettingActivity.this);
	                    } 
	                    // Cleared whether or not the restore succeeded.
	                    mGlobal.mIsStopSync = false;
	
	                    SettingActivity.this.mDataHandler.obtainMessage(R.id.udm_restore_zip_finish,
	                        Boolean.valueOf(isSuccess)).sendToTarget();
	                }
	            }).start();
            }
        }
    };
    
    /** Listener for no button while the dialog of restore is UI showed. */
    private DialogInterface.OnClickListener mNoRestoreDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface aDialog, final int aWhich) {
            // Declining the restore deletes the temp cloud download, so a later restore does not
            // pick up this file.
            String getZipFileName = CommonUtility.getStorageTmpDirectory(SettingActivity.this) + File.separator + "cloud_download.zip";
            File getFile = new File(getZipFileName);
            if(getFile != null && getFile.exists() == true) {
            	getFile.delete();
            }
            SettingActivity.this.removeDialog(40);
        }
    };
    
    /** Listener for yes button while the dialog of logout is UI showed. */
    private DialogInterface.OnClickListener mYesLogoutDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface aDialog, final int aWhich) {
        	SettingActivity.this.removeDialog(65);
        	
        	int which = PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this);
        	
    		// With no manager yet, one is created and enabled for the chosen drive. Type 0 maps to
    		// id 101, 1 to 102 and 2 to 100.
    		if(mGlobal.mCloudManager == null) {
    			mGlobal.mCloudManager = CloudManager.getInstance();
    			if(which == 0) {
    				mGlobal.mCloudManager.enableCloud(101);
            		
            		mGlobal.mCloudManager.onCreate(SettingActivity.this);
            	} else if(which == 1) {
            		mGlobal.mCloudManager.enableCloud(102);
            		mGlobal.mCloudManager.onCreate(SettingActivity.this);
            	} else if(which == 2) {
            		// For type 2 the handler is registered before enableCloud so that messages
            		// tagged udm_logout_authentication reach mHandler.
            		mGlobal.mCloudManager.setHandler(100, mHandler, R.id.udm_logout_authentication);
            		mGlobal.mCloudManager.enableCloud(100);
            		mGlobal.mCloudManager.onCreate(SettingActivity.this);
            	}
    		
    		// In this branch type 2 gets no logout call and no reset of the drive type, summary or
    		// backup path.
    		if(which != 2) {
	    		if(which == 0) {
	    			// Logout from Dropbox
	    			mGlobal.mCloudManager.logout(101);   		
	    		} else if(which == 1) {
	    			// Logout from Google Drive
	    			mGlobal.mCloudManager.logout(102);
	    		}
	    		    		
	    		mGlobal.mCloudManager.releaseAll();
    		
	            // A drive type of -1 marks that no cloud drive is selected.
	            PreferenceInfo.getInstance().setCloudDriveType(
	    					SettingActivity.this, -1);
	    		        
	            // Set summary to "Not sync".
	            String getNone = SettingActivity.this.getResources().getString(R.string.main_setting_sync_notsync_message);
	            SettingActivity.this.mCloudPref.setSummary(getNone);
	            
		        String getBackupPath = CommonUtility.getStorageBackupDirectory(SettingActivity.this);
				// commit writes synchronously, so the path is stored before the summary below
				// shows it.
				SettingActivity.this.mBackupPathPref.getSharedPreferences().edit().putString("operating_backup_path_key", getBackupPath).commit();
			
				SettingActivity.this.mBackupPathPref.setSummary(getBackupPath);
    		}
        	} else {

        		// With an existing manager, setActivity is called with the same id before logout
        		// for drives 101 and 100; drive 102 does likewise.
        		if(which == 0) {
        			// Logout from Dropbox
        			mGlobal.mCloudManager.setActivity(101, SettingActivity.this);
        			mGlobal.mCloudManager.logout(101);
        		} else if(which == 1) {
        			mGlobal.mCloudManager.setActivity(102, SettingActivity.this);
        			// Logout from Google Drive
        			mGlobal.mCloudManager.logout(102);
        		} else if(which == 2) {
        			mGlobal.mCloudManager.setActivity(100, SettingActivity.this);
        			// Logout from PenSync
        			mGlobal.mCloudManager.logout(100);
        		}
            
        		mGlobal.mCloudManager.releaseAll();
                
                PreferenceInfo.getInstance().setCloudDriveType(
    					SettingActivity.this, -1);
    		        
                // Set summary to "Not sync".
                String getNone = SettingActivity.this.getResources().getString(R.string.main_setting_sync_notsync_message);
                SettingActivity.this.mCloudPref.setSummary(getNone);

		        String getBackupPath = CommonUtility.getStorageBackupDirectory(SettingActivity.this);
				SettingActivity.this.mBackupPathPref.getSharedPreferences().edit().putString("operating_backup_path_key", getBackupPath).commit();
			
				SettingActivity.this.mBackupPathPref.setSummary(getBackupPath);
        	}
        }
    };
    
    /** Listener for no button while the dialog of logout is UI showed. */
    private DialogInterface.OnClickListener mNoLogoutDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface aDialog, final int aWhich) {
            SettingActivity.this.removeDialog(65);
        }
    };
    
    /**
     * Account names offered in the register dialog.
     */
    private ArrayList<String> mRegAccountNameList = new ArrayList<String>();

    /** Register account dialog. */
    private EditText mProduct_sn1 = null;
    private EditText mProduct_sn2 = null;
    private EditText mProduct_sn3 = null;
    private EditText mProduct_sn4 = null;
    private EditText mEmailAccount = null;
    private String mSelectAccount = null;

    /**
     * Shown while the product SN is checked and dismissed by mCheckerHandler.
     */
    private ProgressDialog mProgressDialog = null;

    /** Handler for checking product SN. */
    private Handler mCheckerHandler = new Handler() {
        @Override
        public void handleMessage(final Message aMessage) {

           // The progress dialog is closed first, whatever the result.
           if (SettingActivity.this.mProgressDialog != null) {
                SettingActivity.this.mProgressDialog.dismiss();
            }
            // Only codes 1 and 3 count as activated; every other code reopens the register dialog.
            if (aMessage.what == 1 || aMessage.what == 3) {              
            	
            	PreferenceInfo.getInstance().setDockStyleValue(SettingActivity.this, true);
            	// onResume is called directly to refresh the preferences after the dock style
            	// change.
            	SettingActivity.this.onResume();
            	
            	String getNone = SettingActivity.this.getResources().getString(R.string.main_ac_successfully_warning);
            	if (SettingActivity.this.mAcCodePref != null) {
            		
            		SettingActivity.this.mAcCodePref.setSummary(getNone);
            		// The pref is disabled so the activation code cannot be entered again.
            		SettingActivity.this.mAcCodePref.setEnabled(false);
            	}
                Toast.makeText(SettingActivity.this, SettingActivity.this
			           .getResources().getString(R.string.main_ac_successfully_warning), Toast.LENGTH_LONG).show();
            } else {
            	SettingActivity.this.CreateRegisterDLG();
            	// Codes -21, -6000 and -6001 share one message, as do -2 and -6002. Any code not
            	// listed reopens the dialog with no toast.
            	switch(aMessage.what) {
			         		case -1:
			            Toast.makeText(SettingActivity.this, SettingActivity.this
			           .getResources().getString(R.string.main_ac_unknow_warning), Toast.LENGTH_LONG).show();
			            break;
			         		case -2:
			            Toast.makeText(SettingActivity.this, SettingActivity.this
			           .getResources().getString(R.string.main_ac_email_warning), Toast.LENGTH_LONG).show();
			            break;
			         		case -3:
			            Toast.makeText(SettingActivity.this, SettingActivity.this
			           .getResources().getString(R.string.main_ac_code_warning), Toast.LENGTH_LONG).show();
			            break;
			         		case -4:
			            Toast.makeText(SettingActivity.this, SettingActivity.this
			           .getResources().getString(R.string.main_ac_quota_warning), Toast.LENGTH_LONG).show();
			            break;
			         		case -11:
			            Toast.makeText(SettingActivity.this, SettingActivity.this
			           .getResources().getString(R.string.main_ac_sn_notfound_warning), Toast.LENGTH_LONG).show();
			            break;
			         		case -21:
			            Toast.makeText(SettingActivity.this, SettingActivity.this
			           .getResources().getString(R.string.main_ac_reconfirm_code_warning), Toast.LENGTH_LONG).show();
			            break;
			         		case -24:
			            Toast.makeText(SettingActivity.this, SettingActivity.this
			           .getResources().getString(R.string.main_ac_server_error_warning), Toast.LENGTH_LONG).show();
			            break;
			         		case -25:
			            Toast.makeText(SettingActivity.this, SettingActivity.this
			           .getResources().getString(R.string.main_ac_device_notfount_warning), Toast.LENGTH_LONG).show();
			            break;
			         		case -30:
			            Toast.makeText(SettingActivity.this, SettingActivity.this
			           .getResources().getString(R.string.main_ac_platform_warning), Toast.LENGTH_LONG).show();
			            break;
			         		case -6000:
			            Toast.makeText(SettingActivity.this, SettingActivity.this
			           .getResources().getString(R.string.main_ac_reconfirm_code_warning), Toast.LENGTH_LONG).show();
			            break;
			         		case -6001:
			            Toast.makeText(SettingActivity.this, SettingActivity.this
			           .getResources().getString(R.string.main_ac_reconfirm_code_warning), Toast.LENGTH_LONG).show();
			            break;
			         		case -6002:
			            Toast.makeText(SettingActivity.this, SettingActivity.this
			           .getResources().getString(R.string.main_ac_email_warning), Toast.LENGTH_LONG).show();
			            break;
			         		case -6005:
			            Toast.makeText(SettingActivity.this, SettingActivity.this
			           .getResources().getString(R.string.main_ac_edit_label), Toast.LENGTH_LONG).show();
			            break;
            }
   			
            	}
            
        }
    };
    
    /**
     * Makes sure the backup folder exists on the given cloud, parents before children. Other ids
     * do nothing.
     */
    private void checkBackupCloudDir(int aCloudID) {    	   	
    	// Checking the folders are created or not.            	
    	if(aCloudID == 100) {
    		// Id 100 takes the whole path as segments in one createFolder call.
    		String[] getFolders = {"WorldCard", "Backup"};
    		mGlobal.mCloudManager.createFolder(aCloudID, getFolders);
    	} else if(aCloudID == 101) {
    		String getDir = "/WorldCard"; 
    		// /WorldCard must exist before /WorldCard/Backup can be created inside it, so the
    		// checks run in this order.
    		if(mGlobal.mCloudManager.isFolderExist(aCloudID, getDir) == false) {
    			PPCloudFile getCloudFile = new PPCloudFile();
    			getCloudFile.mPath = "/";
        		mGlobal.mCloudManager.createFolder(aCloudID, getCloudFile, "WorldCard");
    		}
    		getDir = "/WorldCard/Backup";
    		if(mGlobal.mCloudManager.isFolderExist(aCloudID, getDir) == false) {
    			PPCloudFile getCloudFile = new PPCloudFile();
    			getCloudFile.mPath = "/WorldCard/";
        		mGlobal.mCloudManager.createFolder(aCloudID, getCloudFile, "Backup");
    		}
    	} else if(aCloudID == 102) {    	
    		// Id 102 keeps a single Backup folder under an empty parent path.
    		if(mGlobal.mCloudManager.isFolderExist(aCloudID, "Backup") == false) {    			
    			PPCloudFile getCloudFile = new PPCloudFile();
    			getCloudFile.mPath = "";
        		mGlobal.mCloudManager.createFolder(aCloudID, getCloudFile, "Backup");
        	}
    	}    	        	
    }
}
