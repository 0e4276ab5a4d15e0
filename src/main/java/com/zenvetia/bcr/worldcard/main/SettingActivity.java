package com.zenvetia.bcr.worldcard.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.MySettingUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.cloud.drive.PPCloudFile;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SettingActivity extends PreferenceActivity {

	public static final int ACODE_SN_ERROR = -6000;
	public static final int ACODE_HWID_ERROR = -6001;
	public static final int ACODE_EMAIL_ERROR = -6002;
	public static final int ACODE_DEFAULT_ERROR = -6004;
	public static final int ACODE_NO_SN_ERROR = -6005;
	private static Global mGlobal = null;
	private String mProductSN = "";
	private Context mContext = null;
	private CheckBoxPreference mExportToSystemPref = null;
	private CheckBoxPreference mDockStylePref = null;
	private CheckBoxPreference mDockModePref = null;
	private CheckBoxPreference mBackupImagePref = null;
	private Preference mIndexByWestNamePref = null;
	private Preference mIndexByEastNamePref = null;
	private Preference mExportToSystemCategoryPref = null;
	private Preference mSortByPref = null;
	private Preference mBackupPref = null;
	private Preference mRestorePref = null;
	private Preference mFindDuplicatePref = null;
	private Preference mBackupPathPref = null;
	private Preference mPromotionADPref = null;
	private Preference mExportLanguagePref = null;
	private Preference mIndexModePref = null;
	private Preference mSavePathPref = null;
	private CheckBoxPreference mPhoneCountryCodePref = null;
	private CheckBoxPreference mPhoneFormatPref = null;
	private Preference mHelpPref = null;
	private Preference mAboutPref = null;
	private Preference mSyncPref = null;
	private Preference mAcCodePref = null;
	private Preference mCloudPref = null;
	private int mExpandID = 0;
	private ArrayList<String> mAccountNameList = null;
	private ArrayList<String> mAccountTypeList = null;
	private ArrayList<List<String>> mGroupList = null;
	private ArrayList<List<Long>> mGroupIDList = null;
	private ExpandableListAdapter mAdapter = null;
	private ExpandableListView mExpandList = null;
	private String[] mPtrListFiles = null;
	private int mSelectItemIndex = -1;
	private int mRecordNumber = 0;
	private boolean mIsBackupToCloud = false;
	private boolean mIsRestoreFromCloud = false;
	private ArrayList<PPCloudFile> mListFiles = null;
	private CloudZipAdapter mCloudZipListAdapter = null;
	private Dialog mListDialog = null;
	private DownloadCloudZipProgress mDownloadZipProgress = null;
	private UploadCloudZipProgress mUploadZipProgress = null;
	private ProgressDialog mDownloadZipProgressDialog = null;
	private ProgressDialog mUploadZipProgressDialog = null;
	private String mCloudPath = "";
	private int mCloudId = -1;

	/**
	 * Cloud sign-in and account results arrive here. A Handler built without a Looper runs on the
	 * thread that created the activity, so dialogs and preferences are only touched on that
	 * thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message aMessage) {
			if (aMessage.what == R.id.udm_sync_finish) {
				if (mSyncPref != null) {
					// A null or empty value is passed to the summary as it is. Only a non-empty
					// value is converted to a date string.
					String lastTime = MySettingUtility.queryMySetting(SettingActivity.this, null, 101);

					if ((lastTime != null) && (lastTime.length() > 0)) {
						lastTime = DateUtility.convertSSSDateToString(lastTime);
					}

					mSyncPref.setSummary(lastTime);
				}
			} else if (aMessage.what == R.id.udm_authentication_finish) {
				// Starts as true so that drive types 0 and 1 skip the account check and go
				// straight on.
				boolean isExist = true;
				int which = PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this);

				if (which == 2) {
					// the signed-in account may have been removed from the device
					isExist = CommonUtility.checkCloudAccount(SettingActivity.this, mGlobal.mCloudManager.getAccountName(100));

					if (!isExist) {
						mGlobal.mCloudManager.logout(100);
						mGlobal.mCloudManager.releaseAll();
						PreferenceInfo.getInstance().setCloudDriveType(SettingActivity.this, -1);
						mCloudPref.setSummary(getResources().getString(R.string.main_setting_sync_notsync_message));
					}
				}

				if (isExist) {
					// arg1 1 ends the session of the current drive and resets the drive type to
					// -1. arg1 0 resumes whichever cloud backup or restore was pending.
					if (aMessage.arg1 == 1) {
						removeDialog(119);

						if (which == 0) {
							mGlobal.mCloudManager.disableCloud(101);
							mGlobal.mCloudManager.logout(101);
						} else if (which == 1) {
							mGlobal.mCloudManager.disableCloud(102);
							mGlobal.mCloudManager.logout(102);
						} else if (which == 2) {
							mGlobal.mCloudManager.disableCloud(100);
							mGlobal.mCloudManager.logout(100);
						}

						mGlobal.mCloudManager.releaseAll();
						PreferenceInfo.getInstance().setCloudDriveType(SettingActivity.this, -1);
						mCloudPref.setSummary(getResources().getString(R.string.main_setting_sync_notsync_message));
					} else if (aMessage.arg1 == 0) {
						removeDialog(119);

						// Each pending flag is cleared before its action, so a later
						// authentication result does not repeat it. Backup is checked first if
						// both are set.
						if (mIsBackupToCloud) {
							mIsBackupToCloud = false;
							CreateCloudBackupDLG();
						} else if (mIsRestoreFromCloud) {
							mIsRestoreFromCloud = false;
							showDialog(111);

							SearchCloudBackupThread searchThread = new SearchCloudBackupThread();

							if (searchThread != null) {
								searchThread.start();
							}
						}
					}
				}
			} else if (aMessage.what == R.id.udm_search_file_authentication) {
				if (aMessage.arg1 == 1) {
					// 1 is Toast.LENGTH_LONG. The later 0 arguments are Toast.LENGTH_SHORT.
					Toast.makeText(SettingActivity.this, R.string.cloud_drive_authentication_error, 1).show();
				} else {
					int which = PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this);

					// Only drive type 2 is acted on. For any other type a successful result does
					// nothing.
					if (which == 2) {
						if ((mGlobal.mCloudManager != null) && mGlobal.mCloudManager.isLogin(100)) {
							showDialog(111);

							SearchCloudBackupThread searchThread = new SearchCloudBackupThread();

							if (searchThread != null) {
								searchThread.start();
							}
						} else {
							// Authentication is still needed, so the restore is remembered here.
							// udm_authentication_finish picks it up with arg1 0.
							mIsRestoreFromCloud = true;
							showDialog(64);
						}
					}
				}
			} else if (aMessage.what == R.id.udm_backup_file_authentication) {
				if (aMessage.arg1 == 1) {
					Toast.makeText(SettingActivity.this, R.string.cloud_drive_authentication_error, 1).show();
				} else {
					int which = PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this);

					if (which == 2) {
						mIsBackupToCloud = true;

						if ((mGlobal.mCloudManager != null) && mGlobal.mCloudManager.isLogin(100)) {
							CreateCloudBackupDLG();
						} else {
							showDialog(64);
						}
					}
				}
			} else if (aMessage.what == R.id.udm_logout_authentication) {
				if (aMessage.arg1 == 1) {
					Toast.makeText(SettingActivity.this, R.string.cloud_drive_authentication_error, 1).show();
				} else {
					int which = PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this);

					if (which == 2) {
						mGlobal.mCloudManager.logout(100);
						mGlobal.mCloudManager.releaseAll();
						PreferenceInfo.getInstance().setCloudDriveType(SettingActivity.this, -1);

						String none = getResources().getString(R.string.main_setting_sync_notsync_message);
						mCloudPref.setSummary(none);

						String backupPath = CommonUtility.getStorageBackupDirectory(SettingActivity.this);
						// After logout the backup path falls back to local storage. commit()
						// writes it synchronously before the summary shows it.
						mBackupPathPref.getSharedPreferences().edit().putString("operating_backup_path_key", backupPath).commit();
						mBackupPathPref.setSummary(backupPath);
					}
				}
			}
		}
	};

	/**
	 * Upload and download progress, failures and cloud search results arrive here, and drive the
	 * progress dialogs 111 and 120.
	 */
	private Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message aMessage) {
			if (aMessage.what == R.id.udm_cloud_no_network2) {
				// Cleared so no upload path outlives the failed attempt. The progress dialog is
				// zeroed before it is dismissed.
				mCloudPath = "";

				if ((mUploadZipProgressDialog != null) && mUploadZipProgressDialog.isShowing()) {
					mUploadZipProgressDialog.setProgress(0);
					mUploadZipProgressDialog.dismiss();
				}

				// 通知user錯誤 (上傳)
				Toast.makeText(SettingActivity.this, R.string.main_ac_network_warning, 0).show();
			} else if (aMessage.what == R.id.udm_upload_wcxf_failed) {
				if (mUploadZipProgressDialog != null) {
					mUploadZipProgressDialog.setProgress(0);
					mUploadZipProgressDialog.dismiss();
				}

				// arg1 0 is the only failure that offers a retry. Codes 1 and 2 show just one
				// button, and it runs the cancel listener.
				if (aMessage.arg1 == 0) {
					mGlobal.mDefaultChange = false;

					AlertDialog warningDialog = new AlertDialog.Builder(SettingActivity.this).setTitle(getResources().getString(R.string.app_name)).setCancelable(false).setMessage(getResources().getString(R.string.cardholder_msg_upload_failed)).setNegativeButton(getResources().getString(R.string.common_cancel_label), mCloudCancelDialogListener).setPositiveButton(getResources().getString(R.string.cardholder_msg_upload_retry), mCloudUploadRetryDialogListener).create();
					warningDialog.show();
				} else if (aMessage.arg1 == 1) {
					AlertDialog warningDialog = new AlertDialog.Builder(SettingActivity.this).setTitle(getResources().getString(R.string.app_name)).setCancelable(false).setMessage(getResources().getString(R.string.cardholder_msg_drive_space_failed)).setPositiveButton(getResources().getString(R.string.common_cancel_label), mCloudCancelDialogListener).create();
					warningDialog.show();
				} else if (aMessage.arg1 == 2) {
					AlertDialog warningDialog = new AlertDialog.Builder(SettingActivity.this).setTitle(getResources().getString(R.string.app_name)).setCancelable(false).setMessage(getResources().getString(R.string.cardholder_msg_upload_file_size_failed)).setPositiveButton(getResources().getString(R.string.common_cancel_label), mCloudCancelDialogListener).create();
					warningDialog.show();
				}
			} else if (aMessage.what == R.id.udm_export_wcxf_step) {
				if (mUploadZipProgressDialog != null) {
					if (aMessage.arg1 == 0) {
						mUploadZipProgress.onProgressUpdate(10);
					} else if (aMessage.arg1 == -1) {
						// Maps the export percentage in arg2 onto the upper part of the bar, above
						// the 10 set at the first step: arg2 0 gives 10, 50 gives 55, 100 gives
						// 100.
						int progress = (int) (aMessage.arg2 * 0.9) + 10;
						mUploadZipProgress.onProgressUpdate(progress);
					}
				}
			} else if (aMessage.what == R.id.udm_export_wcxf_finish) {
				mUploadZipProgress.onProgressUpdate(0);
				Toast.makeText(SettingActivity.this, R.string.main_setting_backup_success, 1).show();
			} else if (aMessage.what == R.id.udm_export_cloud_wcxf_cancel) {
				// nothing to do on cancel
			} else if (aMessage.what == R.id.udm_download_wcxf_failed) {
				removeDialog(120);

				AlertDialog warningDialog = new AlertDialog.Builder(SettingActivity.this).setTitle(getResources().getString(R.string.app_name)).setCancelable(false).setMessage(getResources().getString(R.string.cardholder_msg_download_failed)).setNegativeButton(getResources().getString(R.string.common_cancel_label), mCloudDownloadCancelDialogListener).setPositiveButton(getResources().getString(R.string.cardholder_msg_download_retry), mCloudDownloadRetryDialogListener).create();
				warningDialog.show();
				// The failure is reported twice, by the retry dialog and also by a long toast.
				Toast.makeText(SettingActivity.this, R.string.cardholder_msg_download_failed, 1).show();
			} else if (aMessage.what == R.id.udm_download_wcxf_step) {
				if (mDownloadZipProgress != null) {
					mDownloadZipProgress.onProgressUpdate(aMessage.arg1);
				}
			} else if (aMessage.what == R.id.udm_download_wcxf_finish) {
				// The progress dialog is removed only if it is still showing, but dialog 40 is
				// shown in either case.
				if ((mDownloadZipProgressDialog != null) && mDownloadZipProgressDialog.isShowing()) {
					removeDialog(120);
				}

				showDialog(40);
			} else if (aMessage.what == R.id.udm_search_cloud_wcxf_finish) {
				removeDialog(111);
				showDialog(66);
			} else if (aMessage.what == R.id.udm_cloud_no_network1) {
				removeDialog(111);
				// 通知user錯誤 (下載)
				Toast.makeText(SettingActivity.this, R.string.main_ac_network_warning, 0).show();
			} else if (aMessage.what == R.id.udm_cloud_create_folder_error) {
				removeDialog(111);
				// 通知user錯誤 (建立資料夾)
				Toast.makeText(SettingActivity.this, R.string.cloud_drive_create_folder_error, 0).show();
			}
		}
	};

	/** Cancel: deletes the temporary upload file and closes the screen. */
	private DialogInterface.OnClickListener mCloudCancelDialogListener = new DialogInterface.OnClickListener() {
		// Runs for every upload failure that is not retried. It removes the temporary
		// cloud_upload.zip, then finishes the activity.
		public void onClick(DialogInterface dialog, int which) {
			String exportFileName = CommonUtility.getStorageTmpDirectory(SettingActivity.this) + "/" + "cloud_upload.zip";
			File deleteFile = new File(exportFileName);

			if ((deleteFile != null) && deleteFile.exists()) {
				deleteFile.delete();
			}

			dialog.dismiss();
			SettingActivity.this.finish();
		}
	};

	private DialogInterface.OnClickListener mCloudUploadRetryDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			mUploadZipProgress = (UploadCloudZipProgress) new UploadCloudZipProgress().execute("");
		}
	};

	private DialogInterface.OnClickListener mCloudDownloadCancelDialogListener = new DialogInterface.OnClickListener() {
		// Unlike the upload cancel, this keeps the activity open and only removes the partial
		// cloud_download.zip.
		public void onClick(DialogInterface dialog, int which) {
			String exportFileName = CommonUtility.getStorageTmpDirectory(SettingActivity.this) + "/" + "cloud_download.zip";
			File deleteFile = new File(exportFileName);

			if ((deleteFile != null) && deleteFile.exists()) {
				deleteFile.delete();
			}

			dialog.dismiss();
		}
	};

	private DialogInterface.OnClickListener mCloudDownloadRetryDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			mDownloadZipProgress = (DownloadCloudZipProgress) new DownloadCloudZipProgress().execute("");
		}
	};

	private DialogInterface.OnClickListener mNoCloudDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			removeDialog(66);

			if (mListDialog != null) {
				mListDialog = null;
			}
		}
	};

	private DialogInterface.OnClickListener mYesCloudDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			removeDialog(66);

			if (mListDialog != null) {
				mListDialog = null;
			}

			long sdCardAvailableSize = CommonUtility.getAvailableExternalMemorySize(SettingActivity.this);

			// The download starts only if the file is strictly smaller than the free external
			// space. mSelectItemIndex must already point into mListFiles, because its initial -1
			// would make get() throw.
			if (mListFiles.get(mSelectItemIndex).mFileSize < sdCardAvailableSize) {
				int type = PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this);

				// Maps drive type 0, 1 and 2 to cloud ids 101, 102 and 100, the same pairs the
				// logout code uses. Type -1 or any other value leaves mCloudId unchanged, which
				// starts as -1.
				if (type != -1) {
					if (type == 0) {
						mCloudId = 101;
					} else if (type == 1) {
						mCloudId = 102;
					} else if (type == 2) {
						mCloudId = 100;
					}
				}

				mDownloadZipProgress = (DownloadCloudZipProgress) new DownloadCloudZipProgress().execute("");
			} else {
				Toast.makeText(SettingActivity.this, R.string.cardholder_msg_sdcard_space_failed, 1).show();
			}
		}
	};

	private DialogInterface.OnClickListener mNoDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Declining clears the pending file list and resets mIsDestroy before dialog 24 is
			// removed.
			mGlobal.mIsDestroy = false;
			mPtrListFiles = null;
			removeDialog(24);
		}
	};

	/**
	 * Local zip backup, restore and card-data move results arrive here. Each first removes its own
	 * progress dialog: 104, 105 or 117.
	 */
	private Handler mDataHandler = new Handler() {
		@Override
		public void handleMessage(Message aMsg) {
			if (aMsg.what == R.id.udm_backup_zip_finish) {
				SettingActivity.this.removeDialog(104);

				// Senders must put a non-null Boolean in obj. A null would throw when it is
				// unboxed here.
				boolean isSuccess = (Boolean) aMsg.obj;

				if (isSuccess == true) {
					Toast.makeText(mContext, R.string.main_setting_backup_success, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, R.string.main_setting_backup_fails, Toast.LENGTH_LONG).show();
				}
			} else if (aMsg.what == R.id.udm_restore_zip_finish) {
				SettingActivity.this.removeDialog(105);

				boolean isSuccess = (Boolean) aMsg.obj;

				if (isSuccess == true) {
					Toast.makeText(mContext, R.string.main_setting_restore_success, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, R.string.main_setting_restore_fails, Toast.LENGTH_LONG).show();
				}

				SharedPreferences sharedPreferences = mBackupPathPref.getSharedPreferences();
				String operateBackupPathKey = sharedPreferences.getString("operating_backup_path_key", CommonUtility.getStorageBackupDirectory(SettingActivity.this));

				// The cached download zips are deleted only when the stored backup path equals the
				// key name itself, ignoring case. Any ordinary directory path leaves both copies
				// in place.
				if (operateBackupPathKey.compareToIgnoreCase("operating_backup_path_key") == 0) {
					// The zip is deleted from both the storage card directory and the temp
					// directory, since either may hold a copy.
					String filePath = new StringBuilder(String.valueOf(CommonUtility.getStorageCardDirectory(SettingActivity.this))).append(File.separator).append("cloud_download.zip").toString();

					File mOutputFile = new File(filePath);

					if ((mOutputFile != null) && mOutputFile.exists()) {
						mOutputFile.delete();
					}

					filePath = new StringBuilder(String.valueOf(CommonUtility.getStorageTmpDirectory(SettingActivity.this))).append(File.separator).append("cloud_download.zip").toString();
					mOutputFile = new File(filePath);

					if ((mOutputFile != null) && mOutputFile.exists()) {
						mOutputFile.delete();
					}
				}
			}else if (aMsg.what == R.id.udm_move_sdcard_finish) {
				SettingActivity.this.removeDialog(117);
				
				boolean isSuccess = (Boolean) aMsg.obj;
				if (isSuccess == true) {
					mSavePathPref.setSummary(PreferenceInfo.getInstance().getCardDataPathValue(mContext));
					
					Toast.makeText(mContext, R.string.main_setting_move_sdcard_success,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, R.string.main_setting_move_sdcard_fails,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};
}
