package com.zenvetia.bcr.worldcard.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.FileUtils;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class SettingActivity extends PreferenceActivity {

	/**
	 * Static, so it is shared by every instance of this activity.
	 */
	private static Global mGlobal = null;
	private Context mContext = null; // Context
	
	private Preference mIndexByEastNamePref = null;    // Chinese East Name Index Mode Preference
	private Preference mBackupPathPref = null;		// Backup path for user
	private Preference mExportLanguagePref = null;

	private Preference mIndexModePref = null;

	private int mExpandID = 0;
	private ArrayList<String> mAccountNameList = null;
	private ArrayList<String> mAccountTypeList = null;
	private ArrayList<List<String>> mGroupList = null;
	private ArrayList<List<Long>> mGroupIDList = null;
	private ExpandableListAdapter mAdapter = null;
	private int mRecordNumber = 0;
	/**
	 * Create backup path selection dialog.
	 */
	Dialog CreateBackupPathDLG() {
		File[] tFiles = FileUtils.FindSdcards(this);
		if (tFiles != null) {
			// One slot longer than the card list because slot 0 holds the cloud title and card i
			// is shown at slot i + 1.
			final String[] arsPath = new String[tFiles.length + 1];
			arsPath[0] = getResources().getString(R.string.main_setting_cloud_title);
			
			for (int i = 1 ; i <= tFiles.length; i++)
				arsPath[i] = tFiles[i - 1].getAbsolutePath();

			return new AlertDialog.Builder(this)
				.setTitle(R.string.main_setting_backup_path_dialog_title)
				.setItems(arsPath, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichbutton) {
						String strBackupPath = "";
						
						if (whichbutton == 0) {
							// Choosing the cloud entry stores the key's own name as the path value
							// instead of a directory.
							mBackupPathPref.getSharedPreferences().edit()
							.putString("operating_backup_path_key", 
									"operating_backup_path_key").commit();
							
							mBackupPathPref.setSummary(getResources().getString(R.string.main_setting_cloud_title));		
						} else {
							File[] tFiles = FileUtils.FindSdcards(SettingActivity.this);
							if(tFiles != null) {
								// Index 0 is the cloud entry, so the card list is shifted by one.
								// The list is fetched again here and is assumed to match the order
								// shown when the dialog was built.
								strBackupPath = tFiles[whichbutton - 1].getAbsolutePath();
								strBackupPath = CommonUtility.getStorageBackupDirectory(SettingActivity.this, strBackupPath);
								
								mBackupPathPref.getSharedPreferences().edit()
								.putString("operating_backup_path_key", strBackupPath).commit();
								
								mBackupPathPref.setSummary(strBackupPath);
							}
						}
						
						// The dialog is removed rather than dismissed so that the next showDialog
						// rebuilds it with the current card list.
						removeDialog(53);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						removeDialog(53);
						
					}
				}).create();

		}
		// Returns null when no card list is available, so no dialog is shown.
		return null;
	}
	/**
	 * Copy one folder to another location.
	 * 
	 * @param sourceLocation
	 * @param targetLocation
	 * @throws IOException
	 */
	public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation) throws IOException {
		// Directories are copied recursively. mkdir creates one level only, so the target's parent
		// must already exist.
		if (sourceLocation.isDirectory()) {
		   if (!targetLocation.exists()) {
		     targetLocation.mkdir();
		   }

		   String[] children = sourceLocation.list();
		   for (int i = 0; i < sourceLocation.listFiles().length; i++) {
		     copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
		   }
		} else {

		    InputStream in = new FileInputStream(sourceLocation);
		    OutputStream out = new FileOutputStream(targetLocation);

		    // Copy the bits from input stream to output stream
		    byte[] buf = new byte[1024];
		    int len;

		    // read returns -1 at end of stream, which ends the loop.
		    while ((len = in.read(buf)) > 0) {
		      out.write(buf, 0, len);
		    }
		   
		    in.close();
		    out.close();
		}
	}
	/**
	 * Create card data storage selection dialog.
	 */
	Dialog CreateSavePathDLG() {
		File[] tFiles = FileUtils.FindSdcards(this);
		
		if (tFiles != null) {
			
			final String[] arsPath = new String[tFiles.length]; 
			
			for (int i = 0 ; i < tFiles.length; i++)
				arsPath[i] = tFiles[i].getAbsolutePath();

			return new AlertDialog.Builder(this)
				.setTitle(R.string.main_setting_set_sdcard_path_dialog_title)
				.setItems(arsPath, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichbutton) {
						File[] tFiles = FileUtils.FindSdcards(SettingActivity.this);
						if(tFiles != null) {
							// The source is the current storage root and the target is the chosen
							// card path.
							mGlobal.mSourcePath = CommonUtility.getStorageRootDirectory(SettingActivity.this);
							mGlobal.mTargetPath = arsPath[whichbutton];
						}
						
						String strSavePath = PreferenceInfo.getInstance().getCardDataPathValue(SettingActivity.this);
						
						// An empty target or the current data path is rejected with a toast and
						// nothing is moved.
						if (mGlobal.mTargetPath.length() <= 0 || mGlobal.mTargetPath.equals(strSavePath)) {
							Toast.makeText(SettingActivity.this, R.string.main_setting_same_sdcard_message, Toast.LENGTH_LONG).show();	
						} else {
							moveData();
						}
						
						removeDialog(59);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						removeDialog(59);
						
					}
				}).create();

		}
		return null;
	}
	/**
	 * Move card data to the selected storage if it has enough space.
	 */
	private void moveData() {
		boolean isEnoughSdcard = false;		
		
		File tSourceFile = new File(mGlobal.mSourcePath); 
		
		long lDataSize = CommonUtility.getDataSize(tSourceFile);
		long lSDcardSize = CommonUtility.getSDCardSize(mGlobal.mTargetPath);
		
		// The target must be strictly larger than the data; equal sizes count as too small.
		if (lSDcardSize > lDataSize) {
			isEnoughSdcard = true;
		} else {
			// 1.048576E06 is 1024 * 1024, so bytes become megabytes, e.g. 5,242,880 bytes gives
			// 5.0.
			float fMbDataSize = (float)lDataSize / 1.048576E06F;
			
			String strFormat = getResources().getString(R.string.main_setting_move_sdcard_warning);
			String strWarning = String.format(strFormat, fMbDataSize);
			Toast.makeText(SettingActivity.this, strWarning, Toast.LENGTH_LONG).show();	
		}
		
		if (isEnoughSdcard) {
			// The selection dialog is removed before the progress dialog opens, so only one of
			// them is on screen.
			removeDialog(59);
			
			showDialog(117);
			
			// The copy runs off the UI thread, and the result reaches the UI only through the
			// message posted at the end.
			new Thread(new Runnable() {	
				@Override
				public void run() {
					boolean isSuccess = true;
					
					String strTargetPath = CommonUtility.getStorageRootDirectory(SettingActivity.this, mGlobal.mTargetPath);
					
					File tSourceFile = new File(mGlobal.mSourcePath); 
					File tTargetFile = new File(strTargetPath);
					
					if (!tSourceFile.exists())
						CommonUtility.mkdir(SettingActivity.this);
					
					if (!tTargetFile.exists())
						tTargetFile.mkdir();
					
					
				   	try {
						SettingActivity.copyDirectoryOneLocationToAnotherLocation(tSourceFile, tTargetFile);
					} catch (IOException e) {
						isSuccess = false;
						e.printStackTrace();
					}	
				   	
				   	// The new path is saved even when the copy failed.
				   	PreferenceInfo.getInstance().setCardDataPathValue(mContext, mGlobal.mTargetPath);
				   	
				   	// The source is deleted only after a copy that threw no IOException, so a
				   	// failed move keeps the original data.
				   	if (isSuccess)  
				   		CommonUtility.DeleteRecursive(tSourceFile);
				   	
				   	// The shared paths are cleared before the result is posted, so the receiver
				   	// cannot read them.
				   	mGlobal.mSourcePath = "";
				   	mGlobal.mTargetPath = "";		
				   	
				   	mDataHandler.obtainMessage(R.id.udm_move_sdcard_finish, isSuccess).sendToTarget();
				}
			}).start();
		}
	} 
	
	/**
	 * Create backup path warning dialog.
	 */
	Dialog CreateBackupPathWarningDLG() {
		
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.main_setting_backup_path_title))
			.setMessage(R.string.main_setting_backup_path_dialog_warning)
			.setPositiveButton(R.string.common_yes_label, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								removeDialog(54);
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode,
									KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									removeDialog(54);
								}
								// Returning false leaves the back key to the default handling,
								// which still closes the dialog.
								return false;
							}
						}).create();
		return dialog;
	}
		
	/**
	 * Create Index By East Name Dialog 
	 */
	Dialog CreateIndexbyEastNameDLG() {		
		final String[] arsIndexName = getResources().getStringArray(R.array.INDEXBYNAME_ARRAY); 
		
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.main_setting_operating_index_east_name_title)
			.setItems(arsIndexName, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichbutton) {
					int nOldSortType = PreferenceInfo.getInstance().getIndexByEastName(SettingActivity.this);					
					PreferenceInfo.getInstance().setIndexByEastName(SettingActivity.this, whichbutton);
					
					String[] arsIndexName = getResources().getStringArray(R.array.INDEXBYNAME_ARRAY);
					mIndexByEastNamePref.setSummary(arsIndexName[whichbutton]);
					
					removeDialog(50);		
					
					// The data reload is flagged only when the sort choice actually changed.
					if (nOldSortType != whichbutton) {
						mGlobal.mIsReloadData = true;
					}
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(50);		
				}
				
			}).create();
		
		return dialog;		
	}
	
	/**
	 * Create Operating Backup Dialog after click backup button.
	 */
	Dialog CreateBackupDLG() {
		boolean isBackupWithImage = PreferenceInfo.getInstance().getBackupImageValue();
		float fTime = 0.0f;
		
		// Estimated time, unit = min
		if (isBackupWithImage)
			fTime = (mRecordNumber * 0.12F) / 60;	
		else
			fTime = (mRecordNumber * 0.02F) / 60;
		
		String strWarning = String.format(getResources().getString(R.string.main_setting_backup_warning), fTime);
		
		// Use a separate message if remaining time is lower than 1 minute.
		if(fTime < 1.0f){
			strWarning = String.format(getResources().getString(R.string.time_warning_message), fTime);
		}
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.main_setting_backup_backup_title)
			.setNegativeButton(getResources().getString(R.string.common_no_label), mNoBackupDialogListener)
			.setPositiveButton(getResources().getString(R.string.common_yes_label),mYesBackupDialogListener)
			.setMessage(strWarning)
			.create();
		
		return dialog;
	}
	
	/**
	 * Create Operating Cloud Backup Dialog after click backup button.
	 */
	void CreateCloudBackupDLG() {

		String strWarning = getResources().getString(R.string.cloud_action_finish_time_warning);
		final AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.main_setting_backup_backup_title)
			.setNegativeButton(getResources().getString(R.string.common_no_label), mNoCloudBackupDialogListener)
			.setPositiveButton(getResources().getString(R.string.common_yes_label),mYesCloudBackupDialogListener)
			.setMessage(strWarning)
			.create();
		
		// Shown directly rather than through showDialog, so the activity does not manage or
		// restore this dialog.
		dialog.show();
	}
	
	
	/**
	 * Create Operating Restore Dialog after click restore button.
	 * Estimated time unit = min
	 */
	Dialog CreateRestoreDLG(float time) {
		
		// 0.55 s per unit of time divided by 60 for minutes, e.g. 120 gives 1.1 min.
		float fTime = (time * 0.55F) / 60;

		String strWarning = String.format(getResources().getString(R.string.main_setting_restore_warning), fTime);
		
		// Use a separate message if remaining time is lower than 1 minute.
		if(fTime < 1.0f){
			strWarning = String.format(getResources().getString(R.string.time_warning_message), fTime);
		}
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.main_setting_backup_restore_title)
			.setNegativeButton(getResources().getString(R.string.common_no_label), mNoRestoreDialogListener)
			.setPositiveButton(getResources().getString(R.string.common_yes_label),mYesRestoreDialogListener)
			.setMessage(strWarning)
			.create();
		// A touch outside does not close the dialog, so the user must pick Yes or No.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	private DialogInterface.OnClickListener mNoBackupDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Declining the backup clears the stop-sync flag.
			SettingActivity.mGlobal.mIsStopSync = false;
			removeDialog(39);
		}
	}; 
	private DialogInterface.OnClickListener mNoCloudBackupDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			SettingActivity.mGlobal.mIsStopSync = false;
			// Uses the same dialog id as the local backup "No" listener.
			removeDialog(39);
		}
	}; 
	
	// Log out cloud dialog.
	private DialogInterface.OnClickListener mNoLogoutDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			removeDialog(65);
		}
	}; 
	
	/**
	 * Create Error Dialog.
	 */
	Dialog CreateErrorDLG(String strErrorMessage) {
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setPositiveButton(getResources().getString(R.string.common_yes_label), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setMessage(strErrorMessage)
			.create();
		// The user must press the button to close the error.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	/**
	 * Create Index Dialog
	 */
	Dialog CreateIndexModeDLG() {		
		
		final String[] arsIndexName = getResources().getStringArray(R.array.MAIN_SETTING_INDEX_ARRAY); 
		
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.main_setting_operating_index_title)
			.setItems(arsIndexName, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichbutton) {
					int nCurrentValue = whichbutton;		
					int nVersion = Define.getUILanguage(SettingActivity.this);
					
					// The old value is read per UI language, while the new one is saved without
					// it.
					int nOldSortType = PreferenceInfo.getInstance().getIndexMode(SettingActivity.this, nVersion);
					
					PreferenceInfo.getInstance().setIndexMode(SettingActivity.this, nCurrentValue);	
					
					// Only choices 0 to 2 set a sort language and summary. Any other index is
					// saved but leaves both unchanged.
					if (nCurrentValue == 0) {
						mGlobal.mSortLanguage = 4;
						mIndexModePref.setSummary(R.string.main_setting_operating_hanpin);
					} else if (nCurrentValue == 1) {
						mGlobal.mSortLanguage = 3;
						mIndexModePref.setSummary(R.string.main_setting_operating_zhuyin);
					} else if (nCurrentValue == 2) {
						mGlobal.mSortLanguage = 5;
						mIndexModePref.setSummary(R.string.main_setting_operating_stroke);
					}
					
					if (nOldSortType != nCurrentValue)
						mGlobal.mIsReloadData = true;
	
					removeDialog(71);	
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(71);	
				}
				
			}).create();
		
		return dialog;		
	}
	
	/**
	 * Create Export Language Dialog.
	 */
	Dialog CreateExportLangDLG() {
		String[] arsExportLanguage = getResources().getStringArray(R.array.MAIN_SETTING_EXPORT_LANGUAGE_ARRAY); 
		
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.main_setting_export_language_title)
			.setItems(arsExportLanguage, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichbutton) {
				
				PreferenceInfo.getInstance().setExportLang(SettingActivity.this, whichbutton);	
				// Indices outside 0 to 2 are saved but leave the summary unchanged.
				if (whichbutton == 0) {
					mExportLanguagePref.setSummary(R.string.setting_export_language_both);
				}else if (whichbutton == 1) {
					mExportLanguagePref.setSummary(R.string.setting_export_language_simplified);
				}else if (whichbutton == 2) {
					mExportLanguagePref.setSummary(R.string.setting_export_language_traditional);
				}
				
				removeDialog(70);	
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(70);	
				}
				
			}).create();
		
		return dialog;		
	}
	
	/**
	 * Create Exchange account list dialog for DroidX.
	 */
	Dialog CreateDroidXDLG() {
    	mAccountNameList = new ArrayList<String>();	
    	mAccountTypeList = new ArrayList<String>();
    	mGroupList = new ArrayList<List<String>>();
    	mGroupIDList = new ArrayList<List<Long>>();
 
    	// The four lists are rebuilt on every call and filled in place by the utility.
    	mExpandID = CommonUtility.getAccountExpandList(this, mAccountNameList, mAccountTypeList, mGroupList, mGroupIDList);
		
    	LinearLayout accountexpandlist = null;
		LayoutInflater mInflater = getLayoutInflater();
		
		if (mInflater != null) {
			accountexpandlist = (LinearLayout) mInflater.inflate(R.layout.expandlist, null);
			if (accountexpandlist != null) {
				
				ExpandableListView tExpandList = (ExpandableListView) accountexpandlist.findViewById(R.id.accountexpand);
				
				tExpandList.setBackgroundColor(Color.BLACK);						
				float density = getResources().getDisplayMetrics().density; 				
				mAdapter = new InfoDetailsAdapter(this, mAccountNameList, mAccountTypeList, mGroupList, density);	
					
				if (tExpandList != null && mAdapter != null) {
					tExpandList.setAdapter(mAdapter);		
					tExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {		
						@Override
						public boolean onGroupClick(ExpandableListView arg0, View arg1,	int groupPosition, long arg3) {
							Long nAccountID = (long) -1;
							
							String strMessage = "Not available";
							
							nAccountID = CommonUtility.getExchangeAccountID(SettingActivity.this);
							// Only the first eight groups, positions 0 to 7, are stored, in slots
							// 1 to 8. An account ID of -1 means no Exchange account was found.
							if (groupPosition <= 7 && nAccountID != -1) {
															
								PreferenceInfo.getInstance().setEASAccountID(SettingActivity.this, groupPosition + 1, nAccountID);
								PreferenceInfo.getInstance().setEASAccountName(SettingActivity.this, groupPosition + 1, mAccountNameList.get(groupPosition));
								strMessage = "ID=" + nAccountID + ",Account=" + mAccountNameList.get(groupPosition);
							}
							
							Toast.makeText(SettingActivity.this, strMessage, Toast.LENGTH_SHORT).show();

							removeDialog(45);
							// Returning false lets the list carry on with its default group click
							// handling.
							return false;
						}
					});
				}
			}				
		}
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		// If inflation failed, the view is null and the dialog has no list.
		builder.setView(accountexpandlist);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				removeDialog(45);
			}
		});
		
		// Overrides the app name title set above.
		builder.setTitle("Set ExchangeID");
		
		Dialog dialog = builder.create();
		
		return dialog;
	}

	Dialog CreateCloudDriveLogoutDLG() {
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.main_setting_dialog_cloud_title)
		.setNegativeButton(getResources().getString(R.string.common_no_label), mNoLogoutDialogListener)
		.setPositiveButton(getResources().getString(R.string.common_yes_label),	mYesLogoutDialogListener)
		.setMessage(getResources().getString(R.string.main_setting_cloud_logout_title))
		.create();
		return dialog;
	}
}
