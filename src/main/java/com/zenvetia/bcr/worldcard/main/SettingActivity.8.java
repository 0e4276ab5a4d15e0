package com.zenvetia.bcr.worldcard.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.cloud.drive.CloudManager;
import com.zenvetia.cloud.drive.PPCloudFile;
import com.zenvetia.cloud.drive.PPCloudListener;
import java.io.File;
import java.util.ArrayList;

/**
 * Setting-Activity
 **/
public final class SettingActivity extends PreferenceActivity{
	/**
	 * Static, so it is shared by every instance of this activity.
	 */
	private static Global mGlobal = null;
	private CheckBoxPreference mExportToSystemPref = null;
	private CheckBoxPreference mDockStylePref = null;
	private CheckBoxPreference mDockModePref = null;
	private CheckBoxPreference mBackupImagePref = null;
	private Preference mExportToSystemCategoryPref = null;
	private Preference mBackupPathPref = null;
	private CheckBoxPreference mPhoneCountryCodePref = null;
	private CheckBoxPreference mPhoneFormatPref = null;
	/**
	 * Set when a restore had to ask for a cloud login first.
	 */
	private boolean mIsRestoreFromCloud = false;
	private ProgressDialog mDownloadZipProgressDialog = null;
	private CloudZipAdapter mCloudZipListAdapter = null;
	private ArrayList<PPCloudFile> mListFiles = null;
	/**
	 * Index into mListFiles of the chosen backup; -1 means none.
	 */
	private int mSelectItemIndex = -1;
	
	/**
	 * Filled in by the download task with the temp zip path.
	 */
	private String mCloudPath = "";
	private int mCloudId = -1;
	
	//Processing Events for Preferences
	
	/**
	 * Listener for Sync
	 */
	private final class SyncOnPreferenceClickListener implements Preference.OnPreferenceClickListener 
    {
        public boolean onPreferenceClick (Preference preference)
        {            
        	CommonUtility.startActivity(SettingActivity.this, AuthActivity.class, false);        	
        	return true;
        }
    }
	
	class ZipView{
		RadioButton mDisplayFileName;
		TextView mDisplayFilePath;
	}
	
	
	/**
	 * Typed on File but shows the PPCloudFile list passed in.
	 */
	class CloudZipAdapter extends ArrayAdapter<File> {
		LayoutInflater mInflater=null;
		ArrayList<PPCloudFile> mListFiles = new ArrayList<PPCloudFile> ();
		Context mContext = null;
		
		public CloudZipAdapter(Context aContext, int aTextViewResourceId,
				ArrayList<PPCloudFile> aListFiles) {
			super(aContext, aTextViewResourceId);
			 mListFiles.clear();
			 mListFiles = aListFiles;
			mContext = aContext;
		}

		/**
		 * The list is never handed to ArrayAdapter, whose own store stays empty, so the count must
		 * come from mListFiles.
		 */
		public int getCount() {
			return mListFiles.size();
		}			

		public long getItemId(int aPosition) {
			return aPosition;
		}

		@Override
		public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
			ZipView lViewHolder;
			// Inflate a view template
			if (aConvertView == null) {
				// Cache inflater for now
				if (mInflater == null) {
					mInflater = ((LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				}
				aConvertView = mInflater.inflate(R.layout.wcxf_list_item, null);

				// Init Holder with UI widgets and store as a tag
				lViewHolder = new ZipView();
				lViewHolder.mDisplayFileName = (RadioButton) aConvertView
						.findViewById(R.id.wcxf_item_filename);
				lViewHolder.mDisplayFilePath = (TextView) aConvertView
						.findViewById(R.id.wcxf_item_path);
				TextView lItemRecord = (TextView) aConvertView
						.findViewById(R.id.wcxf_item_record);

				// The record count view is hidden for cloud entries; a layout without it is
				// tolerated.
				if (lItemRecord != null) {
					lItemRecord.setVisibility(View.GONE);
				}
				aConvertView.setTag(lViewHolder);

			} else {
				// Get back the holder
				lViewHolder = (ZipView) aConvertView.getTag();
			}

			PPCloudFile lZipFile = mListFiles.get(aPosition);

			// Populate the view fields with data
			if (lZipFile != null) {
				lViewHolder.mDisplayFileName.setText(lZipFile.mName);

				// Bytes to megabytes with three decimals; 2621440 bytes / 1048576 gives "2.500
				// MB".
				float lSize  = lZipFile.mFileSize.longValue() / 1048576.0f;
				String lFomatString = String.format("%1$.3f", lSize);
				lFomatString += " MB";
				lViewHolder.mDisplayFilePath.setText(lFomatString);
			}

			// Keep track of which radio button has been checked
			lViewHolder.mDisplayFileName.setClickable(false);
			// Rows are recycled, so the check is cleared first; otherwise a reused row would keep
			// the checked state of the row it last showed.
			lViewHolder.mDisplayFileName.setChecked(false);

			// -1 leaves every row unchecked.
			if (mSelectItemIndex == aPosition) {
				lViewHolder.mDisplayFileName.setChecked(true);
			}

			return aConvertView;
		}
	};
	
	private final class BackupPathOnPreferenceClickListener implements Preference.OnPreferenceClickListener 
    {
        public boolean onPreferenceClick (Preference preference)
        {
        	showDialog(53);            
        	return true;
        }
    }
	
	/**
	 * Downloads the selected cloud zip while showing a progress dialog.
	 */
	class DownloadCloudZipProgress extends AsyncTask<String, Integer, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The screen stays on for the whole download; onPostExecute clears the flag.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Resets the progress so a reused dialog does not start from the last run's value.
			if(mDownloadZipProgressDialog != null) mDownloadZipProgressDialog.setProgress(0);
			showDialog(120);
		}

		@Override
		protected void onProgressUpdate(Integer... aParams) {
			 mDownloadZipProgressDialog.setProgress(aParams[0]);
			
		}

		@Override
		protected void onPostExecute(String aResult) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Cleared when the task ends, whatever the download outcome.
			mGlobal.mIsWCXFRuning = false;
			if (mDownloadZipProgressDialog != null && mDownloadZipProgressDialog.isShowing()) {
				mDownloadZipProgressDialog.dismiss();
			}
		}

		@Override
		protected String doInBackground(String... aParams) {
			// Without a handler no result could be reported, so nothing is downloaded.
			if(mMessageHandler == null) return null;
			// Every download overwrites the same file in the storage temp directory.
			mCloudPath = CommonUtility.getStorageTmpDirectory(SettingActivity.this) + "/" + 
					"cloud_download.zip";
			// mSelectItemIndex must point into mListFiles here; -1 or a stale index after a new
			// search throws. The outcome reaches the activity only through mMessageHandler
			// messages, not through the task result.
			mGlobal.mCloudManager.downloadFile(mCloudId, mListFiles.get(mSelectItemIndex), mCloudPath, new PPCloudListener(){
				@Override
				public void onCancel() {
				}
				@Override
				public void onFailed() {
					mMessageHandler.obtainMessage(R.id.udm_download_wcxf_failed).sendToTarget();
				}
				@Override
				public void onFinish() {
					mMessageHandler.obtainMessage(R.id.udm_download_wcxf_finish).sendToTarget();
					
				}
				@Override
				public void onProgress(int aProgress) {
					mMessageHandler.obtainMessage(R.id.udm_download_wcxf_step, aProgress, -1).sendToTarget();
				}
			});
			return null;
		}
		
	}
	/**
	 * Lists the zip backups in the drive's backup folder into mListFiles.
	 */
	class SearchCloudBackupThread extends Thread{
		@Override
		public void run(){
			if(mMessageHandler == null)return ;
			if(CommonUtility.hasMountedSDCard()){
				if(CommonUtility.checkInternetConnection(SettingActivity.this)){
					
					int lType = PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this);
					if(lType != -1){
						// Drive type to cloud id: 0 gives 101, 1 gives 102, 2 gives 100. Any other
						// type leaves -1 and skips listing, but the finish message is still sent.
						// The restore listener uses the same mapping, so keep both in step.
						int lCloudId = -1;
						if (lType == 0)
							lCloudId = 101;
						else if (lType == 1)
							lCloudId = 102;
						else if (lType == 2)
							lCloudId = 100;

						if (lCloudId != -1) {

							checkBackupCloudDir(lCloudId);
							boolean lResult = true;
							PPCloudFile lBackupFolder = new PPCloudFile();
							// Each drive addresses the backup folder differently: 102 by a
							// relative path, 101 by an absolute path, 100 by an id that exists
							// only after the folder is created. Only drive 100 can make lResult
							// false.
							if (lCloudId == 102) {
								lBackupFolder.mPath = "Backup";
							} else if (lCloudId == 101) {
								lBackupFolder.mPath = "/WorldCard/Backup";
							} else if (lCloudId == 100) {
								String[] lBackupDir = { "WorldCard", "Backup" };
								lResult = mGlobal.mCloudManager.createFolder(
										lCloudId, lBackupDir);
								if (lResult)
									lBackupFolder.mID = mGlobal.mCloudManager
											.getFolderId(lCloudId, lBackupDir);
							}
							
							// Returns without the finish message, so only the folder error is
							// reported.
							if(!lResult){
								mMessageHandler.obtainMessage(R.id.udm_cloud_create_folder_error).sendToTarget();
								return ;
							}
							
							// The listing asks only for zip entries in the backup folder.
							lBackupFolder.mType = "zip";
							mListFiles = mGlobal.mCloudManager.list(lCloudId,
									lBackupFolder);
							
						}	
					}
					// Sent even when no drive is configured, so the waiting dialog can always
					// close.
					mMessageHandler.obtainMessage(R.id.udm_search_cloud_wcxf_finish).sendToTarget();
					
					if (mCloudZipListAdapter != null) {
						mCloudZipListAdapter.notifyDataSetChanged();
					}
				}else{
					mMessageHandler.obtainMessage(R.id.udm_cloud_no_network1).sendToTarget();
				
				}
				
			}else{
				// Without an SD card the list is dropped and the finish message is still sent, so
				// the receiver sees a null list.
				if(mListFiles != null) mListFiles = null;
				mMessageHandler.obtainMessage(R.id.udm_search_cloud_wcxf_finish).sendToTarget();
			}
		}
	}
	private final class SavePathOnPreferenceClickListener implements Preference.OnPreferenceClickListener 
    {
        public boolean onPreferenceClick (Preference preference)
        {           
        	showDialog(59);
        	return true;
        }
    }
	
	
	private final class IndexByNameOnPreferenceClickListener implements Preference.OnPreferenceClickListener 
    {
        public boolean onPreferenceClick (Preference preference)
        {            
        	showDialog(38);
        	return true;
        }
    }
	
	private final class FindDuplicateOnPreferenceClickListener implements Preference.OnPreferenceClickListener 
    {
        public boolean onPreferenceClick (Preference preference)
        {    
            Intent intent = new Intent(SettingActivity.this, FindDuplicateActivity.class);            
            startActivity(intent);
        	return true;
        }
    }
	
	private final class DockModeOnPreferenceClickListener implements Preference.OnPreferenceClickListener 
    {
        public boolean onPreferenceClick (Preference preference)
        {       
        	// Turning dock mode on resets the hint skip value to 0 before the dock mode is saved.
        	if(mDockModePref.isChecked()) PreferenceInfo.getInstance().setHintSkipValue(SettingActivity.this, 0);
        	PreferenceInfo.getInstance().setDockModeValue(SettingActivity.this, mDockModePref.isChecked());
        	return true;
        }
    }
	
	private final class DockStyleOnPreferenceClickListener implements Preference.OnPreferenceClickListener 
    {
        public boolean onPreferenceClick (Preference preference)
        {            
        	PreferenceInfo.getInstance().setDockStyleValue(SettingActivity.this, mDockStylePref.isChecked());
        	return true;
        }
    }
	
	private final class PromotionADOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		
		public boolean onPreferenceClick(Preference aPreference) {
			// Needs a network connection; otherwise a toast is shown instead.
			if(CommonUtility.checkInternetConnection(SettingActivity.this)){
				Intent intent = new Intent(SettingActivity.this, PromotionAdActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(SettingActivity.this, R.string.iab_no_network, Toast.LENGTH_LONG)
				.show();
			}
			return true;
		}
	}

	private final class IsBackupImageOnPreferenceClickListener implements Preference.OnPreferenceClickListener 
    {
        public boolean onPreferenceClick (Preference preference)
        {          
        	// CheckBoxPreference toggles itself before this listener runs, so isChecked() already
        	// holds the new state.
        	boolean isExport = mBackupImagePref.isChecked();
        	mBackupImagePref.setChecked(isExport);
        	PreferenceInfo.getInstance().setBackupImageValue(SettingActivity.this, isExport);
        	return true;
        }
    }
	
	private final class ExportCategoryPrefOnPreferenceClickListener implements Preference.OnPreferenceClickListener 
    {
        public boolean onPreferenceClick (Preference preference)
        {    
        	// The account labels are refreshed only when the account data updates; dialog 20 is
        	// shown either way.
        	if(CommonUtility.updateAccountData(SettingActivity.this)){
        		String accountName = PreferenceInfo.getInstance().getTargetAccountName(SettingActivity.this);
        		// An empty account name falls back to the local contact labels; the category reads
        		// as none unless the stored category id differs from Define.LOCAL_CATEGORY_INDEX.
        		if(accountName.length() == 0){
        			accountName = getResources().getString(R.string.localcontact_name);
        			String accountCategory = getResources().getString(R.string.localcontact_none);
        			Long indexID = PreferenceInfo.getInstance().getTargetAccountCategoryID(SettingActivity.this);
        			if(indexID != Define.LOCAL_CATEGORY_INDEX) accountCategory = PreferenceInfo.getInstance().getTargetAccountCategory(SettingActivity.this);
        			mExportToSystemCategoryPref.setTitle(accountName);
    				mExportToSystemCategoryPref.setSummary(accountCategory);
        		}else{
        			mExportToSystemCategoryPref.setTitle(PreferenceInfo.getInstance().getTargetAccountName(SettingActivity.this));
    				mExportToSystemCategoryPref.setSummary(PreferenceInfo.getInstance().getTargetAccountCategory(SettingActivity.this));
        		}       		
        	}
        	showDialog(20);        	
        	return true;
        }
    }
	
	private final class IsAutoPhoneFormatOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		public boolean onPreferenceClick(Preference aPreference) {
			boolean isAuto = mPhoneFormatPref.isChecked();
			mPhoneFormatPref.setChecked(isAuto);
			PreferenceInfo.getInstance().setPhoneFormatValue(SettingActivity.this, isAuto);
			// The country code option only applies with auto format on; turning format off also
			// clears the saved country code and its checkbox.
			mPhoneCountryCodePref.setEnabled(isAuto);
			if(!isAuto){
				PreferenceInfo.getInstance().setPhoneCountryCodeValue(SettingActivity.this, isAuto);
				mPhoneCountryCodePref.setChecked(isAuto);
			}
			return true;
		}
	}
	
	private final class IsAutoPhoneCountryCodeOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		public boolean onPreferenceClick(Preference preference) {
			boolean isAuto = mPhoneCountryCodePref.isChecked();
			mPhoneCountryCodePref.setChecked(isAuto);
			PreferenceInfo.getInstance().setPhoneCountryCodeValue(SettingActivity.this, isAuto);
			return true;
		}
	}

	private final class ExportToSystemOnPreferenceClickListener implements Preference.OnPreferenceClickListener 
    {
        public boolean onPreferenceClick (Preference preference)
        {            
        	boolean isExport = mExportToSystemPref.isChecked();
        	mExportToSystemPref.setChecked(isExport);
        	PreferenceInfo.getInstance().setExportToSystemValue(SettingActivity.this, isExport);
        	// The enabled state is read back from PreferenceInfo after saving, not taken from the
        	// checkbox.
        	mExportToSystemCategoryPref.setEnabled(PreferenceInfo.getInstance().getExportToSystemValue());
        	return true;
        }
    }
	
	private final class SortByryPrefOnPreferenceClickListener implements Preference.OnPreferenceClickListener 
    {
        public boolean onPreferenceClick (Preference preference)
        {       
            showDialog(21);
        	return true;
        }
    }
	
	private final class IndexByEastNameOnPreferenceClickListener implements Preference.OnPreferenceClickListener 
    {
        public boolean onPreferenceClick (Preference preference)
        {        	
        	showDialog(50);
        	return true;
        }
    }
	
	private final class IndexModeOnPreferenceClickListener implements Preference.OnPreferenceClickListener 
    {
        public boolean onPreferenceClick (Preference preference)
        {   
        	showDialog(71);        	
        	return true;
        }
    }
	
	private final class CloudOnPreferenceClickListener implements Preference.OnPreferenceClickListener 
    {
        public boolean onPreferenceClick (Preference preference)
        {
        	// A configured cloud drive offers logout, otherwise login
        	if(PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this) != -1) {
				showDialog(65);
        	}else{
        		showDialog(64);
        	}
        	return true;
        }
    }	
	
	private final class RestoreOnPreferenceClickListener implements Preference.OnPreferenceClickListener 
    {
        public boolean onPreferenceClick (Preference aPreference)
        {
        	// Restore needs the purchase; otherwise dialog 48 is shown.
        	if(!mGlobal.mIsLitePurchased) {
        		showDialog(48);
        	}
        	else
        	{
        		boolean hasSDCard = CommonUtility.hasStorageOnSDCard(SettingActivity.this, 
        				true);
        		if (hasSDCard) {
        			String path = mBackupPathPref.getSharedPreferences().getString("operating_backup_path_key", "");
        			// The cloud path is taken only when the stored backup path equals the key text
        			// itself, compared case-insensitively; any other value goes to dialog 24.
        			if(path.compareToIgnoreCase("operating_backup_path_key") == 0) {
        				
						if (CommonUtility.checkInternetConnection(SettingActivity.this)) {							
							int lCloudId = -1;
							int lType = PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this);
							
							if(lType == 0){
								lCloudId = 101;
							}else if(lType == 1){
								lCloudId = 102;
							}else if(lType == 2){
								lCloudId = 100;
							}
							if (lCloudId != -1) {
								
									mGlobal.mCloudManager = CloudManager
											.getInstance();
									// Drive 100 reports its login through mHandler later, so the
									// search is not started here; the other drives log in inline
									// and are checked with isLogin at once.
									if(lCloudId == 100) {
										// Login result arrives through mHandler
										mGlobal.mCloudManager.setHandler(lCloudId,
												mHandler, R.id.udm_search_file_authentication);
										mGlobal.mCloudManager.enableCloud(100);
										
										mGlobal.mCloudManager.onCreate(SettingActivity.this);
									} else {
										mGlobal.mCloudManager.enableCloud(lCloudId);
										mGlobal.mCloudManager.onCreate(SettingActivity.this);
										mGlobal.mCloudManager.login(lCloudId);
										if(mGlobal.mCloudManager != null &&
												mGlobal.mCloudManager.isLogin(lCloudId))
										{
											showDialog(111);										
										
											// The search runs off the UI thread and answers
											// through mMessageHandler.
											SearchCloudBackupThread lThreadSearchBackup = new SearchCloudBackupThread();
											if(lThreadSearchBackup != null) lThreadSearchBackup.start();
										}else{
											// Flags the restore so the login dialog, the same one
											// an unconfigured drive gets, can tell it came from a
											// restore.
											mIsRestoreFromCloud = true;
											showDialog(64);
										}
									}									
							}else{
								mIsRestoreFromCloud = true;
								showDialog(64);
							}
						}else{
							Toast.makeText(SettingActivity.this, R.string.main_ac_network_warning, Toast.LENGTH_SHORT).show();
						}
					} else {
        				showDialog(24);
        			}
        		} else {
        			Toast.makeText(SettingActivity.this, R.string.common_warning_no_sdcard, Toast.LENGTH_LONG).show();
        		}
        	}
        	return true;
        }
    }
	
	private final class HelpOnPreferenceClickListener implements Preference.OnPreferenceClickListener 
    {
        public boolean onPreferenceClick (Preference aPreference)
        {   
        	if(CommonUtility.checkInternetConnection(SettingActivity.this)){
        		CommonUtility.startActivity(SettingActivity.this, HelpActivity.class, false);
        	}else{
        		Toast.makeText(SettingActivity.this, R.string.iab_no_network, Toast.LENGTH_LONG)
				.show();
        	}	
        	return true;
        }
    }
	
	private final class ExportToLanguageOnPreferenceClickListener implements Preference.OnPreferenceClickListener 
    {
        public boolean onPreferenceClick (Preference aPreference)
        {   
        	showDialog(70);
        	return true;
        }
    }
}
