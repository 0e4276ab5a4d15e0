/*
 * Runs the settings screen. onCreate finds each preference by resource key, shows its stored value
 * and attaches a listener. The listener either saves a change or opens a numbered dialog through
 * showDialog and onCreateDialog. Local backup and restore close the database, copy its file beside
 * the card images and zip or unzip it on a worker thread that reports to mDataHandler. Cloud work
 * goes through CloudManager: login results reach mHandler, and transfer and search results reach
 * mMessageHandler. A backup path entry equal to its own key marks cloud mode. Activation sends a
 * serial to a license server, and mCheckerHandler shows the result.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.PPLicenseChecker;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.FileUtils;
import com.zenvetia.bcr.worldcard.utility.MySettingUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.XZipUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.cloud.drive.CloudManager;
import com.zenvetia.cloud.drive.GoogleDrive;
import com.zenvetia.cloud.drive.OAuthTaskDrive;
import com.zenvetia.cloud.drive.PPCloudFile;
import com.zenvetia.cloud.drive.PPCloudInfo;
import com.zenvetia.cloud.drive.PPCloudListener;
import com.zenvetia.iap.Payment;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Settings screen for local and cloud backup and restore, cloud drive logout and product
 * activation.
 * <p>
 * Settings screen. Its dialogs are built by numeric ID in onCreateDialog and closed with
 * removeDialog rather than dismissDialog. That drops the cached instance, so the next showDialog
 * with that ID builds it again from current state.
 */
public final class SettingActivity extends PreferenceActivity {

	/**
	 * Failure codes posted to mCheckerHandler as Message.what by the register dialog and the
	 * license thread. The handler shows the reconfirm-code toast for -6000 and -6001, the e-mail
	 * toast for -6002 and the edit-label toast for -6005. -6004 is the thread's starting state and
	 * has no case of its own, so it produces no toast.
	 */
	public static final int ACODE_SN_ERROR = -6000;
	public static final int ACODE_HWID_ERROR = -6001;
	public static final int ACODE_EMAIL_ERROR = -6002;
	public static final int ACODE_DEFAULT_ERROR = -6004;
	public static final int ACODE_NO_SN_ERROR = -6005;
	/**
	 * The application object cast to Global. It is static, so every instance of this screen shares
	 * it, and onCreate and onResume assign it again. It carries state shared with other screens:
	 * the cloud manager, the open database and helper, the sync service, and flags such as
	 * mIsStopSync, mIsReloadData and mIsLitePurchased.
	 */
	private static Global mGlobal = null;
	/**
	 * The 16-character serial, built by joining the four entry fields when Send is pressed. It is
	 * read afterwards by the license-check thread.
	 */
	private String mProductSN = "";
    /** The context of this activity. */
    private Context mContext = null;
	/**
	 * Export-to-phone checkbox. Its saved value also decides whether the export target item,
	 * mExportToSystemCategoryPref, is enabled.
	 */
	private CheckBoxPreference mExportToSystemPref = null;
	/**
	 * Dock style checkbox. mCheckerHandler also forces the stored dock style to true after a
	 * successful activation.
	 */
	private CheckBoxPreference mDockStylePref = null;
	/**
	 * Dock mode checkbox. Turning it on also resets the stored hint-skip value to 0.
	 */
	private CheckBoxPreference mDockModePref = null;
	/**
	 * Whether backups include images. A backup does not read this checkbox; it reads
	 * PreferenceInfo again when it starts, to choose between backupWithImageAction and
	 * backupWithNoImageAction.
	 */
	private CheckBoxPreference mBackupImagePref = null;
	/**
	 * Western name index item. Its summary is the INDEXBYNAME_ARRAY entry at the stored index.
	 */
	private Preference mIndexByWestNamePref = null;
	/**
	 * Looked up only for app versions 1 to 3; for other versions it stays null.
	 */
	private Preference mIndexByEastNamePref = null;    // Chinese East Name Index Mode Preference
    /** preference that is used to let the user select which account they are going to export to  */
    private Preference mExportToSystemCategoryPref = null;
	/**
	 * Sort order item. Its summary is SORTBY_ARRAY at the stored sort value, so that value must be
	 * a valid index into the array.
	 */
	private Preference mSortByPref = null;
	/**
	 * Backup item. It is disabled in onCreate when the card count is zero.
	 */
	private Preference mBackupPref = null;
	/**
	 * Restore item. It is enabled in onCreate when MySetting key 100 holds a sync account.
	 */
	private Preference mRestorePref = null;
	private Preference mFindDuplicatePref = null;
    /** preference holding the backup directory */
    private Preference mBackupPathPref = null;
	private Preference mPromotionADPref = null;
	/**
	 * Export language item. Its summary names one of three choices for stored values 0 to 2, and
	 * onResume may remove it from its group.
	 */
	private Preference mExportLanguagePref = null;
	/**
	 * Index mode item. onResume removes it for app versions 1 to 3 when the UI language is not 1.
	 */
	private Preference mIndexModePref = null;
	/**
	 * Card data storage location. It stays disabled unless FindSdcards reports more than one
	 * storage, and picking a location moves the card data there.
	 */
	private Preference mSavePathPref = null;
	/**
	 * Country code checkbox. It is enabled only while auto phone formatting is on, and switching
	 * formatting off also saves and shows it as off.
	 */
	private CheckBoxPreference mPhoneCountryCodePref = null;
	private CheckBoxPreference mPhoneFormatPref = null;
	private Preference mHelpPref = null;
	private Preference mAboutPref = null;
	/**
	 * Sync item. Its title shows the sync account from MySetting key 100 and its summary the last
	 * sync time from key 101. mHandler refreshes the summary when a sync finishes.
	 */
	private Preference mSyncPref = null;
    /**
     * Activation code item. It is disabled once activation succeeds or the lite purchase flag is
     * set, and in non-lite builds it is removed together with its category.
     */
    private Preference mAcCodePref = null;
    /** The cloud drive preference. */
    private Preference mCloudPref = null;
    // The Expand ID of Account Expand List
    private int mExpandID = 0;
	/**
	 * Parallel lists filled by CommonUtility.getAccountExpandList. For account index i,
	 * mGroupList.get(i) holds that account's group names and mGroupIDList.get(i) the matching ids.
	 * One pair of indices therefore picks the name, type, group and id together.
	 */
	private ArrayList<String> mAccountNameList = null;
	private ArrayList<String> mAccountTypeList = null;
	private ArrayList<List<String>> mGroupList = null;
	private ArrayList<List<Long>> mGroupIDList = null;
    // Account Expand List Adapter for displaying.
    private ExpandableListAdapter mAdapter = null;
    // Account Expand List for displaying.
    private ExpandableListView mExpandList = null;
    /** the array of backup zip files' name */
    private String[] mPtrListFiles = null;
	/**
	 * Row chosen in the list dialog that is currently open. Dialog 24 (local zips) starts it at -1
	 * until the user taps a row; dialog 66 (cloud zips) starts it at 0. It indexes mPtrListFiles
	 * in local mode and mListFiles in cloud mode.
	 */
	private int mSelectItemIndex = -1;
	/**
	 * Card count read in onCreate. It drives the time estimate shown by CreateBackupDLG.
	 */
	private int mRecordNumber = 0;
	/**
	 * Pending-action flags, set when a cloud backup or restore was asked for but the drive still
	 * had to log in. mHandler and onActivityResult clear a flag and run its action once login
	 * succeeds. Cancelling the drive picker clears both flags.
	 */
	private boolean mIsBackupToCloud = false;
	private boolean mIsRestoreFromCloud = false;
    // the list of cloud drive zip file list
    private ArrayList<PPCloudFile> mListFiles = null;
    //  derived ArrayAdapter to display cloud drive zip file
    private CloudZipAdapter mCloudZipListAdapter = null;
	// the alert dialog show zip to cloud.
	private Dialog mListDialog = null;
	/**
	 * Task that downloads the chosen cloud zip. mMessageHandler forwards each download step to its
	 * onProgressUpdate.
	 */
	private DownloadCloudZipProgress mDownloadZipProgress = null;
    /** Task for uploading backup zip file to cloud.*/
    private UploadCloudZipProgress mUploadZipProgress = null;
	// the progress dialog for download zip file from cloud drive.
    private ProgressDialog mDownloadZipProgressDialog = null;
	// the progress dialog for upload zip file to cloud drive.
    private ProgressDialog mUploadZipProgressDialog = null;
	/**
	 * Local path of the zip being transferred. During upload it is the path returned by the backup
	 * action; during download it is the temporary cloud_download.zip. A lost network during upload
	 * resets it to empty.
	 */
	private String mCloudPath = "";
	/**
	 * CloudManager id for downloads, set from the stored drive type when the user confirms a cloud
	 * file. If the type is -1, it keeps its previous value, which starts at -1.
	 */
	private int mCloudId = -1;

	/**
	 * Receives sync and cloud login results. The service and CloudManager are given this handler
	 * together with a message id, and each branch maps that id to the next step. The handler is
	 * created while the activity is constructed, so its messages run on the main thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message aMessage) {
			// A finished sync refreshes the summary with the last sync time from MySetting key
			// 101. A non-empty value is converted to display form first; an empty one is shown as
			// is.
			if (aMessage.what == R.id.udm_sync_finish) {
				if (mSyncPref != null) {
					String lastTime = MySettingUtility.queryMySetting(SettingActivity.this, null, 101);

					if ((lastTime != null) && (lastTime.length() > 0)) {
						lastTime = DateUtility.convertSSSDateToString(lastTime);
					}

					mSyncPref.setSummary(lastTime);
				}
			} else if (aMessage.what == R.id.udm_authentication_finish) {
				boolean isExist = true;
				int which = PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this);

				// Only drive type 2 is checked for its account still being on the device. If the
				// account is gone, the drive is logged out, released and its type reset to -1, and
				// the rest of this branch is skipped.
				if (which == 2) {
					// the signed-in account may have been removed from the device
					isExist = CommonUtility.checkCloudAccount(SettingActivity.this, mGlobal.mCloudManager.getAccountName(CloudManager.CLOUD_ID_GOOGLE));

					if (!isExist) {
						mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_GOOGLE);
						mGlobal.mCloudManager.releaseAll();
						PreferenceInfo.getInstance().setCloudDriveType(SettingActivity.this, -1);
						mCloudPref.setSummary(getResources().getString(R.string.main_setting_sync_notsync_message));
					}
				}

				if (isExist) {
					// arg1 1: close the login wait (119), then disable and log out the drive that
					// matches the stored type. The manager is released and the type reset to -1,
					// so the cloud item reads as not synced.
					if (aMessage.arg1 == 1) {
						removeDialog(119);

						if (which == 0) {
							mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_DROPBOX);
							mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_DROPBOX);
						} else if (which == 1) {
							mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_HUAWEI);
							mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_HUAWEI);
						} else if (which == 2) {
							mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_GOOGLE);
							mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_GOOGLE);
						}

						mGlobal.mCloudManager.releaseAll();
						PreferenceInfo.getInstance().setCloudDriveType(SettingActivity.this, -1);
						mCloudPref.setSummary(getResources().getString(R.string.main_setting_sync_notsync_message));
					} else if (aMessage.arg1 == 0) {
						// arg1 0: only one pending action runs, and backup is checked first. Each
						// flag is cleared before its action, so a later login message does not
						// repeat it.
						removeDialog(119);

						if (mIsBackupToCloud) {
							mIsBackupToCloud = false;
							CreateCloudBackupDLG();
						} else if (mIsRestoreFromCloud) {
							mIsRestoreFromCloud = false;
							// Dialog 111 is the search spinner. SearchCloudBackupThread closes it
							// through mMessageHandler once listing ends, then the file list (66)
							// opens.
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
					Toast.makeText(SettingActivity.this, R.string.cloud_drive_authentication_error, Toast.LENGTH_LONG).show();
				} else {
					int which = PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this);

					if (which == 2) {
						if ((mGlobal.mCloudManager != null) && mGlobal.mCloudManager.isLogin(CloudManager.CLOUD_ID_GOOGLE)) {
							showDialog(111);

							SearchCloudBackupThread searchThread = new SearchCloudBackupThread();

							if (searchThread != null) {
								searchThread.start();
							}
						} else {
							mIsRestoreFromCloud = true;
							showDialog(64);
						}
					}
				}
			} else if (aMessage.what == R.id.udm_backup_file_authentication) {
				// Backup counterpart of the branch above. The pending flag is set before the login
				// check and is cleared by the authentication-finish branch or by cancelling the
				// drive picker.
				if (aMessage.arg1 == 1) {
					Toast.makeText(SettingActivity.this, R.string.cloud_drive_authentication_error, Toast.LENGTH_LONG).show();
				} else {
					int which = PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this);

					if (which == 2) {
						mIsBackupToCloud = true;

						if ((mGlobal.mCloudManager != null) && mGlobal.mCloudManager.isLogin(CloudManager.CLOUD_ID_GOOGLE)) {
							CreateCloudBackupDLG();
						} else {
							showDialog(64);
						}
					}
				}
			} else if (aMessage.what == R.id.udm_logout_authentication) {
				// Logout that started without a CloudManager for drive type 2 ends here. The drive
				// is logged out and released, the type reset, and the backup path moved from the
				// cloud marker back to the local backup directory.
				if (aMessage.arg1 == 1) {
					Toast.makeText(SettingActivity.this, R.string.cloud_drive_authentication_error, Toast.LENGTH_LONG).show();
				} else {
					int which = PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this);

					if (which == 2) {
						mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_GOOGLE);
						mGlobal.mCloudManager.releaseAll();
						PreferenceInfo.getInstance().setCloudDriveType(SettingActivity.this, -1);

						String none = getResources().getString(R.string.main_setting_sync_notsync_message);
						mCloudPref.setSummary(none);

						String backupPath = CommonUtility.getStorageBackupDirectory(SettingActivity.this);
						// commit writes synchronously, so code that reads the backup path entry
						// next already sees the local directory.
						mBackupPathPref.getSharedPreferences().edit().putString("operating_backup_path_key", backupPath).commit();
						mBackupPathPref.setSummary(backupPath);
					}
				}
			}
		}
	};

	/**
	 * Receives progress and results from the upload and download tasks and from
	 * SearchCloudBackupThread, which run off the main thread. It updates the progress dialogs and
	 * opens follow-up dialogs on the main thread.
	 */
	private Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message aMessage) {
			// The upload task found no network after building the zip. The path is cleared and the
			// upload bar reset to 0 before it closes.
			if (aMessage.what == R.id.udm_cloud_no_network2) {
				mCloudPath = "";

				if ((mUploadZipProgressDialog != null) && mUploadZipProgressDialog.isShowing()) {
					mUploadZipProgressDialog.setProgress(0);
					mUploadZipProgressDialog.dismiss();
				}

				// 通知user錯誤 (上傳)
				Toast.makeText(SettingActivity.this, R.string.main_ac_network_warning, Toast.LENGTH_SHORT).show();
			} else if (aMessage.what == R.id.udm_upload_wcxf_failed) {
				// The upload bar is closed for every failure kind before the matching alert is
				// shown.
				if (mUploadZipProgressDialog != null) {
					mUploadZipProgressDialog.setProgress(0);
					mUploadZipProgressDialog.dismiss();
				}

				// arg1 0 is a general failure and offers retry. arg1 1 means too little free drive
				// space and arg1 2 a file above the drive's per-file limit; both offer only
				// cancel, which deletes the temporary zip and closes the screen.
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
						// Worked example: arg2 50 gives (int)(50 * 0.9) + 10 = 55; arg2 100 gives
						// 100.
						int progress = (int) (aMessage.arg2 * 0.9) + 10;
						mUploadZipProgress.onProgressUpdate(progress);
					}
				}
			} else if (aMessage.what == R.id.udm_export_wcxf_finish) {
				// The bar is reset to 0 on success. onPostExecute may already have closed it,
				// since the upload listener reports after doInBackground handed the file over.
				mUploadZipProgress.onProgressUpdate(0);
				Toast.makeText(SettingActivity.this, R.string.main_setting_backup_success, Toast.LENGTH_LONG).show();
			} else if (aMessage.what == R.id.udm_export_cloud_wcxf_cancel) {
				// nothing to do on cancel
			} else if (aMessage.what == R.id.udm_download_wcxf_failed) {
				// Close the download bar (120) and offer a retry, which starts a new download with
				// the same file and drive, or a cancel, which deletes the partial
				// cloud_download.zip.
				removeDialog(120);

				AlertDialog warningDialog = new AlertDialog.Builder(SettingActivity.this).setTitle(getResources().getString(R.string.app_name)).setCancelable(false).setMessage(getResources().getString(R.string.cardholder_msg_download_failed)).setNegativeButton(getResources().getString(R.string.common_cancel_label), mCloudDownloadCancelDialogListener).setPositiveButton(getResources().getString(R.string.cardholder_msg_download_retry), mCloudDownloadRetryDialogListener).create();
				warningDialog.show();
				Toast.makeText(SettingActivity.this, R.string.cardholder_msg_download_failed, Toast.LENGTH_LONG).show();
			} else if (aMessage.what == R.id.udm_download_wcxf_step) {
				// arg1 is the percentage from the download listener and goes straight onto the
				// bar, whose maximum is 100.
				if (mDownloadZipProgress != null) {
					mDownloadZipProgress.onProgressUpdate(aMessage.arg1);
				}
			} else if (aMessage.what == R.id.udm_download_wcxf_finish) {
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
				Toast.makeText(SettingActivity.this, R.string.main_ac_network_warning, Toast.LENGTH_SHORT).show();
			} else if (aMessage.what == R.id.udm_cloud_create_folder_error) {
				removeDialog(111);
				// 通知user錯誤 (建立資料夾)
				Toast.makeText(SettingActivity.this, R.string.cloud_drive_create_folder_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** Cancel: deletes the temporary upload file and closes the screen. */
	private DialogInterface.OnClickListener mCloudCancelDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Same path the cloud backup writes to: cloud_upload.zip in the temporary directory. A
			// slash is used here where the backup uses File.separator, which is the same character
			// on Android.
			String exportFileName = CommonUtility.getStorageTmpDirectory(SettingActivity.this) + "/" + "cloud_upload.zip";
			File deleteFile = new File(exportFileName);

			if ((deleteFile != null) && deleteFile.exists()) {
				deleteFile.delete();
			}

			dialog.dismiss();
			// Finishing the screen ends the cloud backup flow; onDestroy then clears mIsStopSync
			// and mIsDestroy.
			SettingActivity.this.finish();
		}
	};

	private DialogInterface.OnClickListener mCloudUploadRetryDialogListener = new DialogInterface.OnClickListener() {
		// Retry repeats the whole backup, not just the upload: the new task builds the zip again.
		// The field is replaced so progress messages reach the new task.
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			mUploadZipProgress = (UploadCloudZipProgress) new UploadCloudZipProgress().execute("");
		}
	};

	private DialogInterface.OnClickListener mCloudDownloadCancelDialogListener = new DialogInterface.OnClickListener() {
		// Cancel after a failed download deletes the partial file and leaves the screen open.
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
		// Retry reuses mCloudId and mSelectItemIndex, which nothing changes between the failure
		// and this click.
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			mDownloadZipProgress = (DownloadCloudZipProgress) new DownloadCloudZipProgress().execute("");
		}
	};

	/**
	 * Cancel on the cloud list. Removing dialog 66 discards it, so the next search builds it again
	 * from fresh results.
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

	private DialogInterface.OnClickListener mYesCloudDialogListener = new DialogInterface.OnClickListener() {
		// Confirms the chosen cloud backup. Free external storage is compared with the file size,
		// then the stored drive type is mapped to a CloudManager id and the download starts.
		public void onClick(DialogInterface dialog, int which) {
			removeDialog(66);

			if (mListDialog != null) {
				mListDialog = null;
			}

			long sdCardAvailableSize = CommonUtility.getAvailableExternalMemorySize(SettingActivity.this);

			// mSelectItemIndex starts at 0 when dialog 66 is built, so OK without a tap downloads
			// the first file listed. The file size must be strictly below the free space; equal
			// sizes are refused.
			if (mListFiles.get(mSelectItemIndex).mFileSize < sdCardAvailableSize) {
				int type = PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this);

				if (type != -1) {
					if (type == 0) {
						mCloudId = CloudManager.CLOUD_ID_DROPBOX;
					} else if (type == 1) {
						mCloudId = CloudManager.CLOUD_ID_HUAWEI;
					} else if (type == 2) {
						mCloudId = CloudManager.CLOUD_ID_GOOGLE;
					}
				}

				mDownloadZipProgress = (DownloadCloudZipProgress) new DownloadCloudZipProgress().execute("");
			} else {
				Toast.makeText(SettingActivity.this, R.string.cardholder_msg_sdcard_space_failed, Toast.LENGTH_LONG).show();
			}
		}
	};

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
	 * Main-thread end point for the worker threads of local backup, restore and storage move. Each
	 * message closes its progress dialog (104, 105 or 117) and carries a boxed Boolean success
	 * flag in obj.
	 */
	private Handler mDataHandler = new Handler() {
		@Override
		public void handleMessage(Message aMsg) {
			if (aMsg.what == R.id.udm_backup_zip_finish) {
				SettingActivity.this.removeDialog(104);

				// The senders always box a Boolean, so this cast unboxes it without a null check.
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

				// After a cloud restore the downloaded zip is deleted from both the card directory
				// and the temporary directory, whether or not the restore succeeded.
				SharedPreferences sharedPreferences = mBackupPathPref.getSharedPreferences();
				String operateBackupPathKey = sharedPreferences.getString("operating_backup_path_key", CommonUtility.getStorageBackupDirectory(SettingActivity.this));

				// Throughout this class, a backup path entry that holds its own key name means
				// cloud mode.
				if (operateBackupPathKey.compareToIgnoreCase("operating_backup_path_key") == 0) {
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
				// The move thread saves the new card data path before reporting, so the summary
				// read here already shows it.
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

    /** Listener for yes button while the dialog of not backup yet is showed. */
    private DialogInterface.OnClickListener mYesDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface aDialog, final int aWhich) {
            SettingActivity.this.removeDialog(24);
            
            // Restore is refused while the service is syncing. Otherwise the restore confirmation
            // (40) opens only if a row was chosen; that dialog looks the name up in mPtrListFiles.
            // With no choice (-1) the list just closes.
            if (mGlobal.mService != null && mGlobal.mService.getIsSyncing() == true) {
        		Toast.makeText(mContext, R.string.sync_status_syncing, Toast.LENGTH_LONG).show();
            } else {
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

            // Backup is refused while a sync runs or BatchService reports it is running. Otherwise
            // mIsStopSync is raised, the non-cancellable dialog 104 stays up, and a worker thread
            // builds the zip.
            if (mGlobal.mService != null && mGlobal.mService.getIsSyncing() == true) {
        		Toast.makeText(SettingActivity.this, R.string.main_setting_syncing_warn_msg, Toast.LENGTH_LONG).show();
            } else if(BatchService.isRuning(SettingActivity.this) == true) {                   	
            	Toast.makeText(SettingActivity.this, 
                    R.string.main_setting_batch_recognizing, Toast.LENGTH_LONG).show();
            } else {
	            mGlobal.mIsStopSync = true;
	            SettingActivity.this.showDialog(104);
	            new Thread(new Runnable() {
	                @Override
	                public void run() {
	                    // Both backup actions return an empty string on failure, so a non-empty
	                    // path is the success test.
	                    String getFilePath = "";
	                    boolean getIsBackImage = PreferenceInfo.getInstance().getBackupImageValue(); 
	                    if(getIsBackImage == true) {
	                    	getFilePath = SettingActivity.this.backupWithImageAction();
	                    } else {
	                    	getFilePath = SettingActivity.this.backupWithNoImageAction();
	                    }
	                    
	                    // mIsStopSync is cleared on the worker thread before the result is posted
	                    // to mDataHandler.
	                    mGlobal.mIsStopSync = false;
	                    
	                    boolean isSuccess = false;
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
            // Declining the backup clears mIsStopSync. That flag is raised only after Yes, so the
            // clear is only a reset.
            mGlobal.mIsStopSync = false;
            SettingActivity.this.removeDialog(39);
        }
    };
    
    /** Listener for yes button while the dialog of backup to cloud drive is UI showed. */
    private DialogInterface.OnClickListener mYesCloudBackupDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface aDialog, final int aWhich) {
            SettingActivity.this.removeDialog(39);

            // Only a running sync blocks a cloud backup here. Otherwise mIsStopSync is raised, and
            // the upload listener clears it on every outcome it reports.
            if (mGlobal.mService != null && mGlobal.mService.getIsSyncing() == true) {
        		Toast.makeText(SettingActivity.this, R.string.main_setting_syncing_warn_msg, Toast.LENGTH_LONG).show();
        	} else {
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
            // Same guards as backup: no active sync and BatchService not running. The restore then
            // runs on a worker thread behind dialog 105.
            SettingActivity.this.removeDialog(40);

            if (mGlobal.mService != null && mGlobal.mService.getIsSyncing() == true) {
        		Toast.makeText(SettingActivity.this, R.string.main_setting_syncing_warn_msg, Toast.LENGTH_LONG).show();
            } else if(BatchService.isRuning(SettingActivity.this) == true) {                   	
            	Toast.makeText(SettingActivity.this, 
                    R.string.main_setting_batch_recognizing, Toast.LENGTH_LONG).show();
            } else {
	            mGlobal.mIsStopSync = true;
	            SettingActivity.this.showDialog(105);
	            new Thread(new Runnable() {
	                @Override
	                public void run() {
	       
	                	boolean isSuccess = false;
	                	String getZipFileName = "";
	                	
	                	// The zip is the temporary download in cloud mode, otherwise the name
	                	// picked in the local list. restoreAction itself joins a local name with
	                	// the backup directory.
	                	if(SettingActivity.this.mBackupPathPref.getSharedPreferences().getString(
				          		"operating_backup_path_key", CommonUtility.getStorageBackupDirectory(SettingActivity.this)).compareToIgnoreCase("operating_backup_path_key") == 0) {
			                getZipFileName = CommonUtility.getStorageTmpDirectory(SettingActivity.this) + File.separator + "cloud_download.zip";
			            } else {
			            	getZipFileName = SettingActivity.this.mPtrListFiles[SettingActivity.this.mSelectItemIndex];
			            } 
	                	// The current sync account is read before the restore so that it can be
	                	// written back into MySetting key 100 afterwards.
	                	String getNowAccount = PreferenceInfo.getInstance().getSyncAccountValue(SettingActivity.this);
	                	isSuccess = restoreAction(getZipFileName);
	 
	                    // After a successful copy the restored database is adjusted. Keys 101 and
	                    // 104 are blanked, the previous sync account is kept, group data is
	                    // initialised and upgraded, sync tables are rebuilt, phonetic sections are
	                    // updated and one more sync table is emptied.
	                    if (isSuccess) { 
	                        // Set Reload data to true, let DB change to complete.                                                    	
	                 	   	mGlobal.mIsReloadData = isSuccess;

	                   	   	// 將同步的 account 設為空的
	                	   	SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(SettingActivity.this, true);
	                	   	MySettingUtility.updateMySetting(SettingActivity.this, mySQL, 101, "");              	
	                	   	MySettingUtility.updateMySetting(SettingActivity.this, mySQL, 104, "");   	               	   	
	                	   	// 還原成之前的帳號名稱
	                	   	MySettingUtility.updateMySetting(SettingActivity.this, mySQL, 100, getNowAccount);                	   	   

	            	   	   	// Groups are initialised and upgraded before the group sync table is
	            	   	   	// rebuilt. Phonetic sections are updated before the contact sync table
	            	   	   	// is rebuilt.
	            	   	   	WCXF_Utility.initGroupToDatabase(SettingActivity.this, mySQL);
	            	   	   	WCXF_Utility.UpgradeGroupToDatabase(SettingActivity.this, mySQL);
	            	   	   	WCXF_Utility.rebuildGroupSyncTable(SettingActivity.this, mySQL);
	                        
	            	   	   	WCXF_Utility.updatePhoneticSection(SettingActivity.this, mySQL);
	      
	            	   	   	WCXF_Utility.rebuildContactSyncTable(SettingActivity.this, mySQL);                	  
	                        mySQL.delete("PicasaSync", null, null);

	                        // The database is closed again once the fixes are written, and
	                        // mIsReloadData was set above so the card list reloads.
	                        WCXF_Utility.closeDatabase(SettingActivity.this);
	                        
	                        // Called after restoreAction has deleted and renamed the card, bitmap
	                        // and thumbnail directories.
	                        CommonUtility.mkdir(SettingActivity.this);
	                    } 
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
            // Declining the restore deletes the temporary download. In local mode that file is
            // usually absent, so nothing happens.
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
        	
        	// Two paths. With no CloudManager yet, one is created and set up for the stored type:
        	// types 0 and 1 log out at once, while type 2 only registers mHandler for the logout
        	// message and logs out when it arrives. With a manager already present, the stored
        	// type is logged out directly.
        	int which = PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this);
        	
    		if(mGlobal.mCloudManager == null) {
    			mGlobal.mCloudManager = CloudManager.getInstance();
    			if(which == 0) {
    				mGlobal.mCloudManager.enableCloud(CloudManager.CLOUD_ID_DROPBOX);
            		
            		mGlobal.mCloudManager.onCreate(SettingActivity.this);
            	} else if(which == 1) {
            		mGlobal.mCloudManager.enableCloud(CloudManager.CLOUD_ID_HUAWEI);
            		mGlobal.mCloudManager.onCreate(SettingActivity.this);
            	} else if(which == 2) {
            		mGlobal.mCloudManager.setHandler(CloudManager.CLOUD_ID_GOOGLE, mHandler, R.id.udm_logout_authentication);
            		mGlobal.mCloudManager.enableCloud(CloudManager.CLOUD_ID_GOOGLE);
            		mGlobal.mCloudManager.onCreate(SettingActivity.this);
            	}
    		
    		// Type 2 skips this block; its logout, type reset and backup path reset happen in
    		// mHandler.
    		if(which != 2) {
	    		if(which == 0) {
	    			// Logout from Dropbox
	    			mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_DROPBOX);   		
	    		} else if(which == 1) {
	    			// Logout from Google Drive
	    			mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_HUAWEI);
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
        	} else {

        		// An existing manager first gets this activity through setActivity, then logs out
        		// the drive that matches the stored type. Unlike the first path, type 2 is handled
        		// here immediately.
        		if(which == 0) {
        			// Logout from Dropbox
        			mGlobal.mCloudManager.setActivity(CloudManager.CLOUD_ID_DROPBOX, SettingActivity.this);
        			mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_DROPBOX);
        		} else if(which == 1) {
        			mGlobal.mCloudManager.setActivity(CloudManager.CLOUD_ID_HUAWEI, SettingActivity.this);
        			// Logout from Google Drive
        			mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_HUAWEI);
        		} else if(which == 2) {
        			mGlobal.mCloudManager.setActivity(CloudManager.CLOUD_ID_GOOGLE, SettingActivity.this);
        			// Logout from PenSync
        			mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_GOOGLE);
        		}
            
        		mGlobal.mCloudManager.releaseAll();
                
                PreferenceInfo.getInstance().setCloudDriveType(
    					SettingActivity.this, -1);
    		        
                // Set summary to "Not sync".
                String getNone = SettingActivity.this.getResources().getString(R.string.main_setting_sync_notsync_message);
                SettingActivity.this.mCloudPref.setSummary(getNone);

		        // Once logged out, the backup path leaves the cloud marker and points at the local
		        // backup directory again.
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
     * Device account names offered in the register dialog's spinner. The list is cleared and
     * refilled each time the dialog is built.
     */
    private ArrayList<String> mRegAccountNameList = new ArrayList<String>();

    /** Register account dialog. */
    private EditText mProduct_sn1 = null;
    /**
     * The remaining serial fields. Each accepts one 4-character part; a full part moves focus to
     * the next field and an emptied part moves focus back.
     */
    private EditText mProduct_sn2 = null;
    private EditText mProduct_sn3 = null;
    private EditText mProduct_sn4 = null;
    private EditText mEmailAccount = null;
    /**
     * Account sent for activation: the spinner choice when isExistGoogleAccount is true, otherwise
     * the typed e-mail address.
     */
    private String mSelectAccount = null;

    /**
     * Spinner shown while the license thread runs. mCheckerHandler closes it for every result,
     * including local validation errors that never showed it.
     */
    private ProgressDialog mProgressDialog = null;

    /** Handler for checking product SN. */
    private Handler mCheckerHandler = new Handler() {
        @Override
        public void handleMessage(final Message aMessage) {

           // Runs for every result, including codes posted before any progress dialog existed. In
           // that case the field is still null or holds an earlier, already closed dialog.
           if (SettingActivity.this.mProgressDialog != null) {
                SettingActivity.this.mProgressDialog.dismiss();
            }
            // what 1 or 3 means activation succeeded. The dock style is forced on and onResume is
            // called directly to refresh the screen, then the activation item shows the success
            // text and is disabled.
            if (aMessage.what == 1 || aMessage.what == 3) {              
            	
            	PreferenceInfo.getInstance().setDockStyleValue(SettingActivity.this, true);
            	SettingActivity.this.onResume();
            	
            	String getNone = SettingActivity.this.getResources().getString(R.string.main_ac_successfully_warning);
            	if (SettingActivity.this.mAcCodePref != null) {
            		
            		SettingActivity.this.mAcCodePref.setSummary(getNone);
            		SettingActivity.this.mAcCodePref.setEnabled(false);
            	}
                Toast.makeText(SettingActivity.this, SettingActivity.this
			           .getResources().getString(R.string.main_ac_successfully_warning), Toast.LENGTH_LONG).show();
            } else {
            	// Every other code calls CreateRegisterDLG again, which inflates fresh views and
            	// rebinds the serial and account fields, then shows one toast per known code.
            	// Codes without a case, such as -6004, show no toast.
            	SettingActivity.this.CreateRegisterDLG();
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
     * Makes sure the drive's backup folder exists before a listing or an upload. Each cloud id
     * uses its own folder layout. The result is not checked here; the search thread and the upload
     * task call createFolder again for GOOGLE and check that result.
     */
    private void checkBackupCloudDir(int aCloudID) {    	   	
    	// Checking the folders are created or not.            	
    	if(aCloudID == CloudManager.CLOUD_ID_GOOGLE) {
    		// GOOGLE takes the folder path as a name array, WorldCard then Backup, and handles
    		// both levels in one call.
    		String[] getFolders = {"WorldCard", "Backup"};
    		mGlobal.mCloudManager.createFolder(aCloudID, getFolders);
    	} else if(aCloudID == CloudManager.CLOUD_ID_DROPBOX) {
    		// DROPBOX checks each level by absolute path and creates a missing one under its
    		// parent: WorldCard under the root, then Backup under /WorldCard/.
    		String getDir = "/WorldCard"; 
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
    	} else if(aCloudID == CloudManager.CLOUD_ID_HUAWEI) {    	
    		// HUAWEI uses a single Backup folder addressed by a relative name, created under an
    		// empty parent path when missing.
    		if(mGlobal.mCloudManager.isFolderExist(aCloudID, "Backup") == false) {    			
    			PPCloudFile getCloudFile = new PPCloudFile();
    			getCloudFile.mPath = "";
        		mGlobal.mCloudManager.createFolder(aCloudID, getCloudFile, "Backup");
        	}
    	}    	        	
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		String keyName = null;

		// Both fields refer to the application object. mContext is used for toasts in mDataHandler
		// and for saving the card path from the move thread.
		mGlobal = (Global) this.getApplicationContext();
		mContext = this.getApplicationContext();

		// If the sync service is running, it sends its results to mHandler so the sync summary can
		// refresh.
		if (null != mGlobal && null != mGlobal.mService) {
			mGlobal.mService.setHandler(mHandler);
		}

		// Load the preference layout for the app version
		int appVersion = Define.getAppVersion(this);
		// Versions 1 to 3 load settings_ch, and only these versions look up the east-name index
		// item further down.
		if (appVersion == 1 || appVersion == 2 || appVersion == 3) {
			addPreferencesFromResource(R.xml.settings_ch);
		}
		else {
			addPreferencesFromResource(R.xml.settings);
		}

		PreferenceScreen prefSet = getPreferenceScreen();

		// Handle export to phone checkbox event
		keyName = getResources().getString(R.string.main_setting_export_contact_check_key);
		mExportToSystemPref = (CheckBoxPreference) prefSet.findPreference(keyName);

		// findPreference returns null for a key missing from the loaded layout, so each item is
		// set up only when found.
		if (null != mExportToSystemPref) {
			mExportToSystemPref.setOnPreferenceClickListener(new ExportToSystemOnPreferenceClickListener());

			mExportToSystemPref.setChecked(PreferenceInfo.getInstance().getExportToSystemValue());
			mExportToSystemPref.setEnabled(true);
		}

		// Handle dock style checkbox event
		keyName = getResources().getString(R.string.main_setting_style_dock_key);
		mDockStylePref = (CheckBoxPreference) prefSet.findPreference(keyName);

		if (null != mDockStylePref) {
			mDockStylePref.setOnPreferenceClickListener(new DockStyleOnPreferenceClickListener());

			mDockStylePref.setChecked(PreferenceInfo.getInstance().getDockStyleValue());
		}

		// Handle dock mode checkbox event
		keyName = getResources().getString(R.string.main_setting_dock_mode_key);
		mDockModePref = (CheckBoxPreference) prefSet.findPreference(keyName);

		if (null != mDockModePref) {
			mDockModePref.setOnPreferenceClickListener(new DockModeOnPreferenceClickListener());

			mDockModePref.setChecked(PreferenceInfo.getInstance().getDockModeValue(this));
		}

		// For version 0 the export language and index mode items are only looked up, without a
		// listener or summary. onResume removes them only for versions 1 to 3.
		if (appVersion != 0) {
			keyName = getResources().getString(R.string.main_setting_export_language_key);
			mExportLanguagePref = prefSet.findPreference(keyName);

			if (null != mExportLanguagePref) {
				mExportLanguagePref.setOnPreferenceClickListener(new ExportToLanguageOnPreferenceClickListener());

				// Stored values 0, 1 and 2 show both, simplified and traditional. Any other value
				// leaves the summary from the layout.
				int nLang = PreferenceInfo.getInstance().getExportLang(this);

				if (nLang == 0)
					mExportLanguagePref.setSummary(R.string.setting_export_language_both);
				else if (nLang == 1)
					mExportLanguagePref.setSummary(R.string.setting_export_language_simplified);
				else if (nLang == 2)
					mExportLanguagePref.setSummary(R.string.setting_export_language_traditional);
			}

			keyName = getResources().getString(R.string.main_setting_operating_index_key);
			mIndexModePref = prefSet.findPreference(keyName);

			if (null != mIndexModePref) {
				mIndexModePref.setOnPreferenceClickListener(new IndexModeOnPreferenceClickListener());

				// The stored index mode is read for the current UI language. Values 0, 1 and 2
				// show the hanpin, zhuyin and stroke labels.
				int nLang = Define.getUILanguage(this);
				int nIndexMode = PreferenceInfo.getInstance().getIndexMode(this, nLang);

				if (nIndexMode == 0)
					mIndexModePref.setSummary(R.string.main_setting_operating_hanpin);
				else if (nIndexMode == 1)
					mIndexModePref.setSummary(R.string.main_setting_operating_zhuyin);
				else if (nIndexMode == 2)
					mIndexModePref.setSummary(R.string.main_setting_operating_stroke);
			}
		}
		else {
			keyName = getResources().getString(R.string.main_setting_export_language_key);
			mExportLanguagePref = prefSet.findPreference(keyName);

			keyName = getResources().getString(R.string.main_setting_operating_index_key);
			mIndexModePref = prefSet.findPreference(keyName);
		}

		keyName = getResources().getString(R.string.main_setting_export_contact_category_key);
		mExportToSystemCategoryPref = prefSet.findPreference(keyName);

		if (null != mExportToSystemCategoryPref) {
			mExportToSystemCategoryPref.setOnPreferenceClickListener(new ExportCategoryPrefOnPreferenceClickListener());

			// The target item is usable only while export to phone is on. An empty account name
			// shows the local contact name.
			mExportToSystemCategoryPref.setEnabled(PreferenceInfo.getInstance().getExportToSystemValue());
			String strAccountName = PreferenceInfo.getInstance().getTargetAccountName(this);
			String strAccountCategory = PreferenceInfo.getInstance().getTargetAccountCategory(this);

			if (strAccountName.length() == 0) {
				strAccountName = this.getResources().getString(R.string.localcontact_name);
			}

			// A category id equal to LOCAL_CATEGORY_INDEX shows the local type label instead of
			// the stored category name.
			Long lCategoryID = PreferenceInfo.getInstance().getTargetAccountCategoryID(this);

			if (lCategoryID == CommonUtility.LOCAL_CATEGORY_INDEX) {
				strAccountCategory = this.getResources().getString(R.string.localcontact_type);
			}

			mExportToSystemCategoryPref.setTitle(strAccountName);
			mExportToSystemCategoryPref.setSummary(strAccountCategory);
		}

		keyName = getResources().getString(R.string.main_setting_operating_index_name_key);
		String[] strResults = getResources().getStringArray(R.array.INDEXBYNAME_ARRAY);

		mIndexByWestNamePref = prefSet.findPreference(keyName);

		if (null != mIndexByWestNamePref) {
			mIndexByWestNamePref.setOnPreferenceClickListener(new IndexByNameOnPreferenceClickListener());

			// The stored value is used directly as an index into INDEXBYNAME_ARRAY, so it must
			// stay within that array.
			int nIndex = PreferenceInfo.getInstance().getIndexByName(this);

			mIndexByWestNamePref.setSummary(strResults[nIndex]);
		}

		if (appVersion == 1 || appVersion == 2 || appVersion == 3) {
			keyName = getResources().getString(R.string.main_setting_operating_index_east_name_key);

			mIndexByEastNamePref = prefSet.findPreference(keyName);

			if (null != mIndexByEastNamePref) {
				mIndexByEastNamePref.setOnPreferenceClickListener(new IndexByEastNameOnPreferenceClickListener());

				int nIndex = PreferenceInfo.getInstance().getIndexByEastName(this);

				mIndexByEastNamePref.setSummary(strResults[nIndex]);
			}
		}

		keyName = getResources().getString(R.string.main_setting_operating_sortby_key);
		mSortByPref = prefSet.findPreference(keyName);

		if (null != mSortByPref) {
			mSortByPref.setOnPreferenceClickListener(new SortByryPrefOnPreferenceClickListener());

			strResults = getResources().getStringArray(R.array.SORTBY_ARRAY);
			int nSortBy = PreferenceInfo.getInstance().getSortBy(this);

			mSortByPref.setSummary(strResults[nSortBy]);
		}

		keyName = getResources().getString(R.string.main_setting_backup_path_key);

		mBackupPathPref = prefSet.findPreference(keyName);

		if (null != mBackupPathPref) {
			// The default is the local backup directory when nothing is stored. The cloud marker
			// is shown as the cloud title.
			String strPath = mBackupPathPref.getSharedPreferences().getString("operating_backup_path_key", CommonUtility.getStorageBackupDirectory(this));

			if (strPath.compareToIgnoreCase("operating_backup_path_key") == 0) {
				strPath = this.getResources().getString(R.string.main_setting_cloud_title);
			}
			else {
				// Changes for android 4.4
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					// Before KitKat, a path that cannot be written falls back to the local backup
					// directory and dialog 54 warns the user. The fallback is only shown; the
					// stored value is unchanged.
					if (CommonUtility.checkFsWritable(strPath) == false) {
						strPath = CommonUtility.getStorageBackupDirectory(this);

						this.showDialog(54);
					}
				}
				else {
					// From KitKat on, the first storage FindSdcards reports replaces any stored
					// local path. Its backup directory is saved, while the summary shows the
					// storage root itself.
					File[] sdcards = FileUtils.FindSdcards(this);
					if (sdcards != null && sdcards.length > 0) {
						strPath = sdcards[0].getAbsolutePath();
					}

					String strStoragePath = CommonUtility.getStorageBackupDirectory(this, strPath);
					mBackupPathPref.getSharedPreferences().edit().putString("operating_backup_path_key", strStoragePath).commit();
				}
			}

			mBackupPathPref.setSummary(strPath);
			mBackupPathPref.setOnPreferenceClickListener(new BackupPathOnPreferenceClickListener());
		}

		keyName = getResources().getString(R.string.main_setting_save_path_key);

		mSavePathPref = prefSet.findPreference(keyName);

		if (null != mSavePathPref) {
			mSavePathPref.setEnabled(false);
			File[] sdcards = null;

			sdcards = FileUtils.FindSdcards(this);

			// Only selectable when more than one storage is available
			if (sdcards != null && sdcards.length > 1) {
				mSavePathPref.setEnabled(true);
			}

			// Changes for android 4.4
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
				mSavePathPref.setSummary(PreferenceInfo.getInstance().getCardDataPathValue(this));
			else {
				// From KitKat on, the card data path is reset to the first storage when the stored
				// path is missing or no longer exists, so an existing earlier choice is kept.
				String strCardPath = PreferenceInfo.getInstance().getCardDataPathValue(this);
				if (sdcards != null && sdcards.length > 0 && (strCardPath == null || !new File(strCardPath).exists()))
					PreferenceInfo.getInstance().setCardDataPathValue(this, sdcards[0].getAbsolutePath());
				mSavePathPref.setSummary(PreferenceInfo.getInstance().getCardDataPathValue(this));
			}

			mSavePathPref.setOnPreferenceClickListener(new SavePathOnPreferenceClickListener());
		}

		// Handle backup image checkbox event
		keyName = getResources().getString(R.string.main_setting_backup_mode_check_key);

		mBackupImagePref = (CheckBoxPreference) prefSet.findPreference(keyName);

		if (null != mBackupImagePref) {
			mBackupImagePref.setOnPreferenceClickListener(new IsBackupImageOnPreferenceClickListener());

			mBackupImagePref.setChecked(PreferenceInfo.getInstance().getBackupImageValue());
		}

		keyName = getResources().getString(R.string.main_setting_backup_backup_key);
		mBackupPref = prefSet.findPreference(keyName);

		if (null != mBackupPref) {
			// Counts cards with WCXF_Utility.getRecordNumber. Zero disables Backup. Otherwise
			// Backup is enabled only when MySetting key 100 holds a sync account; without one it
			// keeps the enabled state from the layout.
			mRecordNumber = (int) WCXF_Utility.getRecordNumber(this, 1);
			if (mRecordNumber == 0) {
				mBackupPref.setEnabled(false);
			}
			else {
				String strToken = MySettingUtility.queryMySetting(this, null, 100);

				if (strToken != null && strToken.length() > 0) {
					mBackupPref.setEnabled(true);
				}
			}

			mBackupPref.setOnPreferenceClickListener(new BackupOnPreferenceClickListener());
		}

		keyName = getResources().getString(R.string.main_setting_backup_restore_key);

		mRestorePref = prefSet.findPreference(keyName);

		if (null != mRestorePref) {
			mRestorePref.setOnPreferenceClickListener(new RestoreOnPreferenceClickListener());

			// The same key-100 test as for Backup. Without a sync account the item keeps the
			// enabled state from the layout.
			String strToken = MySettingUtility.queryMySetting(this, null, 100);

			if (strToken != null && strToken.length() > 0) {
				mRestorePref.setEnabled(true);

			}
		}

		keyName = getResources().getString(R.string.main_setting_find_duplicate_key);

		mFindDuplicatePref = prefSet.findPreference(keyName);

		if (null != mFindDuplicatePref) {
			mFindDuplicatePref.setOnPreferenceClickListener(new FindDuplicateOnPreferenceClickListener());
		}

		keyName = getResources().getString(R.string.main_setting_operating_promotion_ad_key);
		mPromotionADPref = prefSet.findPreference(keyName);

		if (null != mPromotionADPref) {
			mPromotionADPref.setOnPreferenceClickListener(new PromotionADOnPreferenceClickListener());
		}

		keyName = getResources().getString(R.string.main_setting_help_key);
		mHelpPref = prefSet.findPreference(keyName);

		if (null != mHelpPref) {
			mHelpPref.setOnPreferenceClickListener(new HelpOnPreferenceClickListener());

		}

		keyName = getResources().getString(R.string.main_setting_info_key);
		mAboutPref = prefSet.findPreference(keyName);

		if (null != mAboutPref) {
			mAboutPref.setOnPreferenceClickListener(new AboutOnPreferenceClickListener());

		}

		keyName = getResources().getString(R.string.main_setting_accode_key);
		mAcCodePref = prefSet.findPreference(keyName);

		if (null != mAcCodePref) {
			mAcCodePref.setOnPreferenceClickListener(new AcCodeOnPreferenceClickListener());
			// Activation mode 1 means the product is already activated: the item shows the success
			// text and cannot be clicked.
			int nActivationMode = PreferenceInfo.getInstance().getActivationMode(this);

			if (nActivationMode == 1) {
				String strActivationOK = getResources().getString(R.string.main_ac_successfully_warning);

				mAcCodePref.setSummary(strActivationOK);
				mAcCodePref.setEnabled(false);
			}

			// A lite purchase also disables the item but keeps its summary.
			if (mGlobal.mIsLitePurchased == true) {
				mAcCodePref.setEnabled(false);
			}
		}

		keyName = getResources().getString(R.string.main_setting_cloud_key);

		mCloudPref = prefSet.findPreference(keyName);

		if (null != mCloudPref) {
			mCloudPref.setOnPreferenceClickListener(new CloudOnPreferenceClickListener());

			strResults = getResources().getStringArray(R.array.CLOUD_DRIVE_ARRAY);
			// The stored drive type, 0 to 2, indexes CLOUD_DRIVE_ARRAY for the summary. -1 means
			// no drive and shows the not-synced text.
			int nRusult = PreferenceInfo.getInstance().getCloudDriveType(this);
			String strCloudDrive = "";

			if (nRusult != -1) {
				mCloudPref.setSummary(strResults[nRusult]);

			}
			else {
				strCloudDrive = getResources().getString(R.string.main_setting_sync_notsync_message);
				mCloudPref.setSummary(strCloudDrive);

			}
		}

		keyName = getResources().getString(R.string.main_setting_sync_key);
		mSyncPref = prefSet.findPreference(keyName);

		if (null != mSyncPref) {
			// checkAccount result 1 shows the sync account and last sync time. Any other result
			// leaves the generic title, but first rebuilds the contact and group sync tables if an
			// account name is still recorded.
			int nCheckAccount = CommonUtility.checkAccount(this);

			if (nCheckAccount == 1) {
				String strACName = MySettingUtility.queryMySetting(this, null, 100);
				if (strACName != null && strACName.length() > 0) {
					mSyncPref.setTitle(strACName);

					String strLastTime = MySettingUtility.queryMySetting(this, null, 101);

					if (strLastTime != null && strLastTime.length() > 0)
						strLastTime = DateUtility.convertSSSDateToString(strLastTime);

					mSyncPref.setSummary(strLastTime);

				}
			}
			else {
				SQLiteDatabase db = WCXF_Utility.getSQLiteDatabase(this, true);

				String strACName = MySettingUtility.queryMySetting(this, null, 100);
				if (strACName != null && strACName.length() > 0) {
					WCXF_Utility.rebuildContactSyncTable(this, db);
					WCXF_Utility.rebuildGroupSyncTable(this, db);
				}

				mSyncPref.setTitle(R.string.main_setting_sync_item_title);
			}

			mSyncPref.setOnPreferenceClickListener(new SyncOnPreferenceClickListener());

		}

		keyName = getResources().getString(R.string.main_setting_phone_format_key);
		mPhoneFormatPref = (CheckBoxPreference) prefSet.findPreference(keyName);

		if (null != mPhoneFormatPref) {
			mPhoneFormatPref.setOnPreferenceClickListener(new IsAutoPhoneFormatOnPreferenceClickListener());

			mPhoneFormatPref.setChecked(PreferenceInfo.getInstance().getAutoPhoneFormatValue());
		}

		keyName = getResources().getString(R.string.main_setting_phone_country_code_key);
		mPhoneCountryCodePref = (CheckBoxPreference) prefSet.findPreference(keyName);

		if (null != mPhoneCountryCodePref) {
			mPhoneCountryCodePref.setOnPreferenceClickListener(new IsAutoPhoneCountryCodeOnPreferenceClickListener());

			mPhoneCountryCodePref.setChecked(PreferenceInfo.getInstance().getAutoPhoneCountryCodeValue());
			mPhoneCountryCodePref.setEnabled(PreferenceInfo.getInstance().getAutoPhoneFormatValue());
		}

		// Non-lite versions have no activation code category
		if (!Define.isLiteVersion(this)) {
			keyName = getResources().getString(R.string.main_setting_accode_category_key);

			PreferenceGroup prefGroup = (PreferenceGroup) prefSet.findPreference(keyName);

			// The activation item is removed from its category before the category itself is
			// removed from the screen.
			prefGroup.removePreference(mAcCodePref);
			prefSet.removePreference(prefGroup);
		}
	}

	@Override
	protected void onDestroy() {
		// Both shared flags are cleared on the way out, whichever backup or restore flow was
		// active.
		mGlobal.mIsDestroy = false;
		mGlobal.mIsStopSync = false;
		super.onDestroy();
	}

	private final class ExportToSystemOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			// CheckBoxPreference toggles its state before calling the click listener, so isChecked
			// already returns the new value.
			boolean bChecked = mExportToSystemPref.isChecked();

			mExportToSystemPref.setChecked(bChecked);

			PreferenceInfo.getInstance().setExportToSystemValue(SettingActivity.this, bChecked);
			// The enabled state is read back from PreferenceInfo rather than taken from bChecked.
			mExportToSystemCategoryPref.setEnabled(PreferenceInfo.getInstance().getExportToSystemValue());

			return true;
		}
	}

	private final class DockStyleOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			// Already toggled, so the new state is saved as is.
			boolean bChecked = mDockStylePref.isChecked();
			PreferenceInfo.getInstance().setDockStyleValue(SettingActivity.this, bChecked);

			return true;
		}
	}

	private final class DockModeOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			// Turning dock mode on resets the stored hint-skip value before the mode itself is
			// saved.
			boolean bChecked = mDockModePref.isChecked();

			if (bChecked)
				PreferenceInfo.getInstance().setHintSkipValue(SettingActivity.this, 0);

			PreferenceInfo.getInstance().setDockModeValue(SettingActivity.this, bChecked);

			return true;
		}
	}

	private final class ExportToLanguageOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			// Opens the export language list (70). A pick saves the choice and updates this item's
			// summary.
			SettingActivity.this.showDialog(70);
			return true;
		}
	}

	private final class AcCodeOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			// Opens the activation dialog (56), which is built fresh each time because it is
			// closed with removeDialog.
			SettingActivity.this.showDialog(56);
			return true;
		}
	}

	private final class CloudOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			// With a drive already chosen (type other than -1), the click offers logout (65);
			// otherwise it opens the drive picker (64).
			int nDriveType = PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this);

			if (nDriveType != -1) {
				SettingActivity.this.showDialog(65);
			}
			else {
				SettingActivity.this.showDialog(64);
			}

			return true;
		}
	}

	private final class BackupPathOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			// Opens dialog 53. Row 0 there is cloud; the remaining rows are the storages
			// FindSdcards reports.
			SettingActivity.this.showDialog(53);
			return true;
		}
	}

	private final class FindDuplicateOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			Intent intent = new Intent(SettingActivity.this, FindDuplicateActivity.class);
			startActivity(intent);

			return true;
		}
	}

	private final class AboutOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			CommonUtility.startActivity(SettingActivity.this, AboutActivity.class, false);
			return true;
		}
	}

	private final class HelpOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {

			// Help needs a network connection; without one only a toast is shown.
			if (CommonUtility.checkInternetConnection(SettingActivity.this)) {
				CommonUtility.startActivity(SettingActivity.this, HelpActivity.class, false);

			}
			else {
				Toast.makeText(SettingActivity.this, R.string.iab_no_network, Toast.LENGTH_LONG).show();
			}

			return true;
		}
	}

    @Override
    protected void onResume() {
        super.onResume();

        mGlobal = (Global)getApplicationContext();
        if (mGlobal == null) {
            finish();
            return;
        }

        if (mGlobal != null && mGlobal.mService != null) {
            mGlobal.mService.setHandler(mHandler);
        }

        // checkExportAccount runs first. If updateAccountData reports a change or another screen
        // raised mIsAccountChange, the export target item is refreshed and the flag cleared.
        CommonUtility.checkExportAccount(this);
        if (CommonUtility.updateAccountData(this)
                || mGlobal.mIsAccountChange) {
            mGlobal.mIsAccountChange = false;

            String getAccountName = PreferenceInfo.getInstance().getTargetAccountName(this);

            // Unlike onCreate, an empty account name here shows the local none label as the
            // category unless a non-local category id is stored.
            if (getAccountName.length() == 0) {
                getAccountName = getResources().getString(R.string.localcontact_name);

                String getAccountCategory = getResources().getString(R.string.localcontact_none);
                Long getGroupID = PreferenceInfo.getInstance().getTargetAccountCategoryID(this);

                if (getGroupID != CommonUtility.LOCAL_CATEGORY_INDEX) {
                    getAccountCategory = PreferenceInfo.getInstance().getTargetAccountCategory(this);
                }

                mExportToSystemCategoryPref.setTitle(getAccountName);
                mExportToSystemCategoryPref.setSummary(getAccountCategory);
            } else {
                mExportToSystemCategoryPref.setTitle(PreferenceInfo.getInstance()
                        .getTargetAccountName(this));
                mExportToSystemCategoryPref.setSummary(PreferenceInfo
                        .getInstance().getTargetAccountCategory(this));
            }
        }

        // Show the sync account and the last sync time.
        String getAccount = MySettingUtility.queryMySetting(SettingActivity.this, null,
                100);
        // A null account from MySetting leaves the sync item untouched, and an empty one shows the
        // generic title. The summary shows the converted last sync time or the not-synced text.
        if (getAccount != null) {
            if (getAccount.length() > 0) {
                mSyncPref.setTitle(getAccount);
            } else {
                mSyncPref.setTitle(R.string.main_setting_sync_item_title);
            }

            String getLastTime = MySettingUtility.queryMySetting(SettingActivity.this, null,
                    101);
            if (getLastTime != null && getLastTime.length() > 0) {
                getLastTime = DateUtility.convertSSSDateToString(getLastTime);
                mSyncPref.setSummary(getLastTime);
            } else {
                mSyncPref.setSummary(R.string.main_setting_sync_notsync_message);
            }
        }

        if (CommonUtility.checkInternetConnection(SettingActivity.this)) {
            // If the cloud drive type is 0, create and log in the cloud manager
            // when it is missing, then attach the handler.
            int which = PreferenceInfo.getInstance().getCloudDriveType(this);

            // Only drive type 0 is set up here, and only while online. A missing manager is
            // created, enabled and logged in; then mHandler receives its authentication result and
            // the manager's onResume is called.
            if (which == 0) {
                if (mGlobal.mCloudManager == null) {
                    mGlobal.mCloudManager = CloudManager.getInstance();
                    mGlobal.mCloudManager.enableCloud(CloudManager.CLOUD_ID_DROPBOX);
                    mGlobal.mCloudManager.onCreate(this);
                    mGlobal.mCloudManager.login(CloudManager.CLOUD_ID_DROPBOX);
                }

                if (mGlobal.mCloudManager != null) {
                    mGlobal.mCloudManager.setHandler(CloudManager.CLOUD_ID_DROPBOX,
                            mHandler, R.id.udm_authentication_finish);
                    mGlobal.mCloudManager.onResume(this);
                }
            }
        }

        // For app versions 1 to 3, remove the index mode and export language items
        // unless the UI language is 1.
        int currentComplexVersion = Define.getAppVersion(this);
        if (currentComplexVersion == 1
                || currentComplexVersion == 2
                || currentComplexVersion == 3) {
            // For versions 1 to 3 with a UI language other than 1, the index mode and export
            // language items are removed from their groups. This runs on every resume, after
            // onCreate has already set them up.
            if (Define.getUILanguage(SettingActivity.this) != 1) {
                PreferenceScreen prefSet = getPreferenceScreen();
                if (mIndexModePref != null) {
                    String ptrKeyName = getResources()
                            .getString(R.string.main_setting_operating_title_key);
                    PreferenceGroup getGroup = (PreferenceGroup) prefSet
                            .findPreference(ptrKeyName);
                    if (getGroup != null) {
                        getGroup.removePreference(mIndexModePref);
                    }
                }

                if (mExportLanguagePref != null) {
                    String ptrKeyName = getResources().getString(R.string.main_setting_export_title_key);
                    PreferenceGroup getGroup = (PreferenceGroup) prefSet.findPreference(ptrKeyName);
                    if (getGroup != null) {
                        getGroup.removePreference(mExportLanguagePref);
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu aMenu) {
        // The help menu entry, id 1, is added only when getIsMotoBlur returns 1.
        if (PreferenceInfo.getInstance().getIsMotoBlur(this) == 1) {
            aMenu.add(0, 1, 1, null).setIcon(R.drawable.cardholder_menu_help_normal);
        }
        return super.onCreateOptionsMenu(aMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        // Id 1 opens the account id dialog (45). Without the getIsMotoBlur flag, every item goes
        // to the default handling.
        if (PreferenceInfo.getInstance().getIsMotoBlur(this) == 1) {
            switch (aItem.getItemId()) {
            case 1:
                showDialog(45);

                return true;
            default:
                return super.onOptionsItemSelected(aItem);
            }
        }

        return super.onOptionsItemSelected(aItem);
    }

    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
        switch (aKeyCode) {
        // Back finishes the screen directly and then falls through to the default handling. Search
        // is consumed by returning true.
        case KeyEvent.KEYCODE_BACK:
            finish();
            break;
        case KeyEvent.KEYCODE_SEARCH:
            return true;
        default:
            break;
        }

        return super.onKeyDown(aKeyCode, aEvent);
    }

    private static boolean copyDatabaseFile(Context aContext,
            final String aSrcFileName, final String aTmpFileName, final String aDesFileName) {
        // Copies aSrcFileName over aDesFileName while keeping the old destination as aTmpFileName
        // until the copy succeeds. On success the kept copy is deleted; on failure the new file is
        // deleted and the kept copy renamed back. Exceptions are logged and return false.
        boolean isSouccess = false;

        try {
            File ptrTmpFile = new File(aTmpFileName);
            File ptrDesFile = new File(aDesFileName);
            if (ptrDesFile != null) {
                // Moving the old file aside lets createNewFile succeed, since createNewFile
                // returns false when the file already exists.
                if (ptrDesFile.exists()
                        && ptrTmpFile != null) {
                    ptrDesFile.renameTo(ptrTmpFile);
                }

                // Success requires the new file to be created and the source to exist and be read
                // to its end, in 2048-byte chunks.
                if (ptrDesFile.createNewFile()) {
                    OutputStream ptrOutStream = new FileOutputStream(ptrDesFile);
                    if (ptrOutStream != null) {
                        BufferedOutputStream ptrOutBuffer = new BufferedOutputStream(
                                ptrOutStream, 2048);
                        if (ptrOutBuffer != null) {
                            File ptrSrcFile = new File(aSrcFileName);
                            if (ptrSrcFile != null && ptrSrcFile.exists()) {
                                InputStream ptrInputStream = new FileInputStream(
                                        ptrSrcFile);
                                if (ptrInputStream != null) {
                                    BufferedInputStream ptrInBuffer = new BufferedInputStream(
                                            ptrInputStream, 2048);
                                    if (ptrInBuffer != null) {
                                        byte[] buf = new byte[2048];
                                        while (true) {
                                            int len = ptrInBuffer.read(buf);
                                            // read returns -1 at end of stream; a 0 is also
                                            // treated as the end.
                                            if (len <= 0) {
                                                ptrInBuffer.close();
                                                isSouccess = true;
                                                break;
                                            } else {
                                                ptrOutBuffer.write(buf, 0, len);
                                            }
                                        }
                                    }

                                    ptrInputStream.close();
                                }
                            }

                            ptrOutBuffer.close();
                        }

                        ptrOutStream.close();
                    }
                }
            }

            // Success: drop the kept old copy. Failure: delete the partial destination and rename
            // the kept copy back. If no old file existed, that rename finds nothing to move.
            if (isSouccess) {
                if (ptrTmpFile != null && ptrTmpFile.exists()) {
                    ptrTmpFile.delete();
                }
            } else {
                File ptrFile = new File(aDesFileName);
                if (ptrFile != null && ptrFile.exists()) {
                    ptrFile.delete();
                }

                if (ptrTmpFile != null) {
                    ptrTmpFile.renameTo(ptrFile);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSouccess;
    }

    private void checkDirectory(final String aDirectory) {
        // Creates the directory and any missing parents. The mkdirs result is not checked, so a
        // failure shows up only when the directory is used.
        File dirFile = new File(aDirectory);
        if (dirFile != null && dirFile.exists() == false) {
            dirFile.mkdirs();
        }
    }

    private String[] getZipFileList() {
        // Returns the .zip or .ZIP names in the configured backup directory, or null when the
        // directory cannot be listed or holds no zip. A null result makes dialog 24 show the
        // no-file message.
        String strFileName[] = null;

        SharedPreferences prefs = mBackupPathPref.getSharedPreferences();
        String getBackupDirectory = prefs.getString("operating_backup_path_key",
                CommonUtility.getStorageBackupDirectory(SettingActivity.this));
        File ptrDir = new File(getBackupDirectory);
        File[] ptrListFiles = ptrDir.listFiles();
        if (ptrListFiles != null) {
            int nZipCount = 0;
            final int nSize = ptrListFiles.length;
            // Every file, zip or not, is paired with its lastModified time as a decimal string,
            // and the pairs are sorted on that string. The zip names are then copied out in the
            // sorted order.
            String[][] getListFiles = new String[nSize][2];
            for (int i = 0; i < nSize; ++i) {
                File ptrFile = ptrListFiles[i];
                // Only these two exact endings count; for example, card.Zip is skipped.
                if (ptrFile.getName().endsWith(".zip") || ptrFile.getName().endsWith(".ZIP")) {
                    nZipCount++;
                }

                getListFiles[i][0] = ptrFile.getName();
                getListFiles[i][1] = String.valueOf(ptrFile.lastModified());
            }

            // Newest first.
            Arrays.sort(getListFiles, new Comparator<String[]>() {
                @Override
                public int compare(String[] aS1, String[] aS2) {
                    String t1 = aS1[1];
                    String t2 = aS2[1];
                    return t2.compareTo(t1);
                }
            });

            // The zip count sizes the result array exactly, so the loop below fills every slot.
            if (nZipCount > 0) {
                strFileName = new String[nZipCount];
            } else {
                return strFileName;
            }

            int nCount = 0;
            if (strFileName != null) {
                for (int j = 0; j < nSize; j++) {
                    if (getListFiles[j][0].endsWith(".zip") || getListFiles[j][0].endsWith(".ZIP")) {
                        strFileName[nCount] = getListFiles[j][0];
                        nCount++;
                    }
                }
            }
        }

        return strFileName;
    }

    private String backupWithNoImageAction() {
        // Builds a backup zip without the ZipFolder flag set and returns its path, or an empty
        // string on any failure.
        String ptrZipFileName = "";

        try {
            // The shared database and its helper are closed and cleared before the file is copied.
            // They are not reopened here.
            if (mGlobal.mMyOpenHelper != null) {
                if (mGlobal.mSQL != null) {
                    mGlobal.mSQL.close();
                    mGlobal.mSQL = null;
                }
                mGlobal.mMyOpenHelper.close();
                mGlobal.mMyOpenHelper = null;
            }

            // The service is marked as syncing for the whole backup; the finally block clears it
            // on both success and failure.
            if (mGlobal.mService != null) {
                mGlobal.mService.setIsSyncing(true);
            }

            boolean isCloud = false;
            SharedPreferences prefs = mBackupPathPref.getSharedPreferences();
            String getDirectory = prefs.getString("operating_backup_path_key",
                    CommonUtility.getStorageBackupDirectory(SettingActivity.this));
            // Cloud mode writes to the temporary directory under a fixed name, so the upload task
            // can find and later delete it.
            if (getDirectory.compareToIgnoreCase("operating_backup_path_key") == 0) {
                isCloud = true;
                getDirectory = CommonUtility.getStorageTmpDirectory(SettingActivity.this);
            }

            checkDirectory(getDirectory);

            // The local backup directory is created even in cloud mode.
            String dirFileName = CommonUtility.getStorageBackupDirectory(getApplicationContext());
            checkDirectory(dirFileName);

            String getImagesDir = CommonUtility.getStorageCardDirectory(getApplicationContext());
            checkDirectory(getImagesDir);

            // The live database is copied next to the card images so it goes into the zip with
            // them. An existing worldcard.sqlite there is kept aside as worldcard_tmp.sqlite
            // during the copy.
            String ptrDesFileName = getImagesDir + File.separator + "worldcard.sqlite";
            String ptrTmpFileName = getImagesDir + File.separator + "worldcard_tmp.sqlite";
            String srcFileName = getApplicationContext().getApplicationInfo().dataDir + "/databases/";
            srcFileName += "worldcard.sqlite";
            // A failed copy throws, so the catch block returns an empty path and no zip is made.
            if (!copyDatabaseFile(getApplicationContext(), srcFileName, ptrTmpFileName, ptrDesFileName)) {
                throw new IOException("database copy failed");
            }

            // A local zip is named after DateUtility.getBackupBuildDateInfo, for example that
            // value plus .zip in the chosen backup directory.
            if (isCloud) {
                ptrZipFileName = getDirectory + File.separator + "cloud_upload.zip";
            } else {
                ptrZipFileName = getDirectory + File.separator + DateUtility.getBackupBuildDateInfo() + ".zip";
            }

            // Backup file.
            String getBitmapDir = CommonUtility.getStorageBitmapDirectory(getApplicationContext());
            checkDirectory(getBitmapDir);
            String getThumbDir = CommonUtility.getThumbCardDirectory(getApplicationContext());
            checkDirectory(getThumbDir);
            File ptrZipFile = new File(ptrZipFileName);
            if (ptrZipFile != null) {
                // The images, bitmap and thumbnail directories go into one zip. The last argument
                // here is true; backupWithImageAction passes false.
                XZipUtility.ZipFolder(getImagesDir, getBitmapDir, getThumbDir, ptrZipFileName, true);
            }

            // Asks the media scanner to index the new zip file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                    .parse("file://" + ptrZipFileName));
            sendBroadcast(intent);

            // The database copy was only needed inside the zip, so it is removed.
            File ptrDeleteFile = new File(ptrDesFileName);
            if (ptrDeleteFile != null && ptrDeleteFile.exists()) {
                ptrDeleteFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();

            ptrZipFileName = "";
        } finally {
            if (mGlobal.mService != null) {
                mGlobal.mService.setIsSyncing(false);
            }
        }

        return ptrZipFileName;
    }

    private String backupWithImageAction() {
        // Same steps as backupWithNoImageAction, except that ZipFolder gets false as its last
        // argument and the local backup directory is not created.
        String ptrZipFileName = "";

        try {
            if (mGlobal.mMyOpenHelper != null) {
                if (mGlobal.mSQL != null) {
                    mGlobal.mSQL.close();
                    mGlobal.mSQL = null;
                }
                mGlobal.mMyOpenHelper.close();
                mGlobal.mMyOpenHelper = null;
            }

            if (mGlobal.mService != null) {
                mGlobal.mService.setIsSyncing(true);
            }

            boolean isCloud = false;
            SharedPreferences prefs = mBackupPathPref.getSharedPreferences();
            String getDirectory = prefs.getString("operating_backup_path_key",
                    CommonUtility.getStorageBackupDirectory(SettingActivity.this));
            if (getDirectory.compareToIgnoreCase("operating_backup_path_key") == 0) {
                isCloud = true;
                getDirectory = CommonUtility.getStorageTmpDirectory(SettingActivity.this);
            }

            checkDirectory(getDirectory);

            String getImagesDir = CommonUtility.getStorageCardDirectory(getApplicationContext());
            checkDirectory(getImagesDir);

            String desFileName = getImagesDir + File.separator + "worldcard.sqlite";
            String tmpFileName = getImagesDir + File.separator + "worldcard_tmp.sqlite";
            String srcFileName = getApplicationContext().getApplicationInfo().dataDir + "/databases/";
            srcFileName += "worldcard.sqlite";
            if (!copyDatabaseFile(getApplicationContext(), srcFileName, tmpFileName, desFileName)) {
                throw new IOException("database copy failed");
            }

            if (isCloud) {
                ptrZipFileName = getDirectory + File.separator + "cloud_upload.zip";
            } else {
                ptrZipFileName = getDirectory + File.separator + DateUtility.getBackupBuildDateInfo() + ".zip";
            }

            String getBitmapDir = CommonUtility.getStorageBitmapDirectory(getApplicationContext());
            checkDirectory(getBitmapDir);
            String getThumbDir = CommonUtility.getThumbCardDirectory(getApplicationContext());
            checkDirectory(getThumbDir);
            File ptrZipFile = new File(ptrZipFileName);
            if (ptrZipFile != null) {
                // The only differing argument, false, is passed to ZipFolder here.
                XZipUtility.ZipFolder(getImagesDir, getBitmapDir, getThumbDir, ptrZipFileName, false);
            }

            final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                    .parse("file://" + ptrZipFileName));
            sendBroadcast(intent);

            // The database copy is deleted without first checking that it exists; delete simply
            // returns false if it does not.
            File ptrFile = new File(desFileName);
            if (ptrFile != null) {
                ptrFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();

            ptrZipFileName = "";
        } finally {
            if (mGlobal.mService != null) {
                mGlobal.mService.setIsSyncing(false);
            }
        }

        return ptrZipFileName;
    }

    private boolean restoreAction(final String aFileName) {
        // Returns true only when the database file from the backup was copied into place.
        boolean copyDatabaseFile = false;

        try {
            if (mGlobal.mMyOpenHelper != null) {
                if (mGlobal.mSQL != null) {
                    mGlobal.mSQL.close();
                    mGlobal.mSQL = null;
                }
                mGlobal.mMyOpenHelper.close();
                mGlobal.mMyOpenHelper = null;
            }

            // mIsRestore and the service's syncing flag are raised for the whole restore; the
            // finally block clears both.
            mGlobal.mIsRestore = true;
            if (mGlobal.mService != null) {
                mGlobal.mService.setIsSyncing(true);
            }

            SharedPreferences prefs = mBackupPathPref.getSharedPreferences();
            String getDirectory = prefs.getString("operating_backup_path_key",
                    CommonUtility.getStorageBackupDirectory(SettingActivity.this));
            String getZipFileName;
            // In cloud mode aFileName is already a full path. A local name is joined with the
            // backup directory, which is created first if it is missing.
            if (getDirectory.compareToIgnoreCase("operating_backup_path_key") == 0) {
                getZipFileName = aFileName;
            } else {
                checkDirectory(getDirectory);
                getZipFileName = getDirectory + File.separator + aFileName;
            }

            // Everything is unzipped into the temporary directory before any current data is
            // touched.
            XZipUtility.UnZipFolder(getZipFileName, CommonUtility
                    .getStorageTmpDirectory(getApplicationContext()));
            File ptrTmpFile = new File(CommonUtility.getStorageTmpDirectory(getApplicationContext()));
            if (ptrTmpFile == null) {
                return false;
            }

            boolean isHaveJpg = false;
            File[] ptrFiles = ptrTmpFile.listFiles();
            if (ptrFiles != null) {
                for (int i = 0; i < ptrFiles.length; ++i) {
                    // Only the top level of the temporary directory is scanned,
                    // case-insensitively, so CARD.JPG and card.jpg both count.
                    String ptrUpper = ptrFiles[i].getName().toUpperCase();
                    if (ptrUpper.endsWith(".JPG")) {
                        isHaveJpg = true;
                        break;
                    }
                }
            }

            // The bitmap and thumbnails folders are moved out of the temporary directory before
            // the temporary directory itself is renamed to the card directory. Otherwise they
            // would move along inside it.
            if (isHaveJpg) {
                File ptrTmpBitmapFile = new File(CommonUtility.getStorageTmpDirectory(getApplicationContext())
                        + File.separator + "bitmap");
                File ptrBitmapFile = new File(CommonUtility.getStorageBitmapDirectory(getApplicationContext()));
                if (ptrTmpBitmapFile == null || ptrTmpBitmapFile.exists() == false || ptrBitmapFile == null) {
                    ;
                } else {
                    // File.delete removes a directory only when it is empty, so its files are
                    // deleted first.
                    if (ptrBitmapFile != null && ptrBitmapFile.exists() && ptrBitmapFile.isDirectory()) {
                        File[] listFiels = ptrBitmapFile.listFiles();
                        if (listFiels != null) {
                            for (File mFile : listFiels) {
                                mFile.delete();
                            }
                        }

                        ptrBitmapFile.delete();
                    }

                    // Renaming replaces the bitmap directory with the extracted one without
                    // copying file by file.
                    ptrTmpBitmapFile.renameTo(ptrBitmapFile);
                }

                File ptrTmpThumbFile = new File(CommonUtility.getStorageTmpDirectory(getApplicationContext())
                        + File.separator + "thumbnails");
                File ptrThumbFile = new File(CommonUtility.getThumbCardDirectory(getApplicationContext()));
                if (ptrTmpThumbFile == null || ptrTmpThumbFile.exists() == false || ptrThumbFile == null) {
                    ;
                } else {
                    if (ptrThumbFile != null && ptrThumbFile.exists() && ptrThumbFile.isDirectory()) {
                        File[] listFiels = ptrThumbFile.listFiles();
                        if (listFiels != null) {
                            for (File mFile : listFiels) {
                                mFile.delete();
                            }
                        }

                        ptrThumbFile.delete();
                    }

                    ptrTmpThumbFile.renameTo(ptrThumbFile);
                }

                // The whole temporary directory, which now holds the card images and the database,
                // becomes the card directory. The old card directory is emptied and removed first.
                File newFile = new File(CommonUtility.getStorageCardDirectory(getApplicationContext()));
                if (ptrTmpFile.exists() == false || newFile == null) {
                    ;
                } else {
                    if (newFile != null && newFile.exists() && newFile.isDirectory()) {
                        File[] listFiels = newFile.listFiles();
                        if (listFiels != null) {
                            for (File mFile : listFiels) {
                                mFile.delete();
                            }
                        }

                        newFile.delete();
                    }

                    ptrTmpFile.renameTo(newFile);
                }
            }

            String srcFileName;
            // After a rename, the database sits in the card directory; without images it is still
            // in the temporary directory.
            if (isHaveJpg) {
                srcFileName = CommonUtility.getStorageCardDirectory(getApplicationContext())
                    + File.separator + "worldcard.sqlite";
            } else {
                srcFileName = CommonUtility.getStorageTmpDirectory(getApplicationContext())
                    + File.separator + "worldcard.sqlite";
            }
            String desFileName = getApplicationContext().getApplicationInfo().dataDir
                + "/databases/" + "worldcard.sqlite";
            String tmpFileName = getApplicationContext().getApplicationInfo().dataDir
                + "/databases/" + "worldcard_tmp.sqlite";
            // The app's database is replaced, with the old one kept as worldcard_tmp.sqlite until
            // the copy succeeds.
            copyDatabaseFile = copyDatabaseFile(getApplicationContext(), srcFileName, tmpFileName, desFileName);
            if (copyDatabaseFile) {
                final File delFile = new File(srcFileName);
                if (delFile != null && delFile.exists()) {
                    delFile.delete();
                }
            }

            mGlobal.mIsRestore = false;
        } catch (Exception e) {
            e.printStackTrace();

            copyDatabaseFile = false;
        } finally {
            mGlobal.mIsRestore = false;
            if (mGlobal.mService != null) {
                mGlobal.mService.setIsSyncing(false);
            }
        }

        return copyDatabaseFile;
    }

    /**
	 * show a dialog depends on the ID.
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	protected Dialog onCreateDialog(int aID)
	{
		// Builds the dialog for each id used with showDialog; an unknown id returns null. Since
		// flows close with removeDialog, dialogs 24, 40 and 66 are rebuilt on each show and read
		// the current file list and selection.
		Dialog result = null;
		
		if (aID == 20)
		{
			result = CreateAccountDLG();
		}
		else if (aID == 21)
		{
			result = CreateSortbyDLG();
		}
		else if (aID == 45)
		{
			result = CreateDroidXDLG();
		}
		else if (aID == 70)
		{
			result = CreateExportLangDLG();
		}
		else if (aID == 71)
		{
			result = CreateIndexModeDLG();
		}
		else if (aID == 38)
		{
			result = CreateIndexbyNameDLG();
		}
		else if (aID == 50)
		{
			result = CreateIndexbyEastNameDLG();
		}
		else if (aID == 53)
		{
			result = CreateBackupPathDLG();
		}
        else if (aID == 59)
        {
            result = CreateSavePathDLG();
        }
		else if (aID == 54)
		{
			result = CreateBackupPathWarningDLG();
		}
		else if (aID == 56)
		{
			result = CreateRegisterDLG();
		}
		else if (aID == 64)
		{
			result = CreateCloudDriveDLG();
		}
		else if (aID == 72)
		{
			result = CreateCloudNotSupportDLG();
		}
		else if (aID == 65)
		{
			result = CreateCloudDriveLogoutDLG();
		}
		else if (aID == 24)
		{
			// The local zip list is read again each time this dialog is built. With no zip, a
			// single-button message is shown.
			mPtrListFiles = getZipFileList();
			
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
						
						return false;
					}
				})
				.create();
			}
			else
			{
				// init the selected item index.
				mSelectItemIndex = -1;
				
				// No row is preselected (-1). Yes without a choice leaves mSelectItemIndex at -1,
				// which mYesDialogListener ignores.
				result = (Dialog) new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.main_setting_backup_restore_title))
				.setNegativeButton(getResources().getString(R.string.common_no_label), mNoDialogListener)
				.setPositiveButton(getResources().getString(R.string.common_yes_label), mYesDialogListener)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
					{
						// Returning false lets the default back handling cancel the dialog after
						// it is removed.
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
			// The three spinners 104, 105 and 117 cannot be cancelled; mDataHandler removes them
			// when the worker reports.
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
			if (getDirectory.compareToIgnoreCase("operating_backup_path_key") == 0)
			{
				// get the tmp zip file name
				getZipFileName = CommonUtility.getStorageTmpDirectory(this) + File.separator + "cloud_download.zip";
			}
			else
			{
				// In local mode mSelectItemIndex must be a valid index into mPtrListFiles.
				// mYesDialogListener opens this dialog only for an index above -1.
				getZipFileName = getDirectory + File.separator + mPtrListFiles[mSelectItemIndex];
			}
			
			File ptrZipFile = new File(getZipFileName);
			
			// A missing file or an empty one, which is deleted first, gets an error dialog instead
			// of the confirmation.
			if ((ptrZipFile != null) && (ptrZipFile.exists()))
			{
				if (ptrZipFile.length() > 0)
				{
					// Size in MB for the estimate. For example, 5242880 bytes gives 5242880 /
					// 1048576 = 5.0.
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
            // Wait dialog shown while a drive logs in. mHandler or onActivityResult removes it
            // when the login ends.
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
			
			// With files, a single-choice list uses CloudZipAdapter, which draws each radio from
			// mSelectItemIndex; each tap stores the row and redraws the list. Without files, a
			// message with one button is shown.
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
		            	mCloudZipListAdapter.notifyDataSetChanged();
		            }
				})
				.create();
	            // The dialog is kept in mListDialog, and each way of closing it sets the field
	            // back to null.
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
			// The search spinner is shown here as well as by showDialog. SearchCloudBackupThread
			// later has it removed through mMessageHandler.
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
				// Horizontal bar from 0 to 100, fed by mMessageHandler's download steps. The field
				// lets DownloadCloudZipProgress and the handler reach it.
				mDownloadZipProgressDialog.setMessage(getResources().getString(R.string.cardholder_download_wait));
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
				// Bar from 0 to 100. The first 10 mark the zip as built and the rest scale the
				// upload progress.
				mUploadZipProgressDialog.setMessage(getResources().getString(R.string.setting_backup_wait));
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
		
		return result;
	}

    private Dialog CreateLiteWarningDLG()
	{
	    // Shown by restore when the lite purchase flag is not set. When isPlayMarket is true, the
	    // get button opens Payment in lite builds or the store page otherwise. Other builds show
	    // only an OK button.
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
		// Builds the export target picker: an expandable list of accounts with their groups.
		// getAccountExpandList fills the four parallel lists and returns the group to open first.
		AlertDialog.Builder getBuilder = null;
		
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
					// Only one group stays open. Opening another collapses the one recorded in
					// mExpandID and records the new position.
					mExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
					{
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
							
							// Picking a group updates the item's title and summary, closes the
							// dialog, then saves the choice. Account 0 is local and its name and
							// type are saved empty, which later code shows as the local labels.
							removeDialog(20);
							
							// update the selected account object.
							if (aAccountIndex == 0)
							{
								// The category name and id come from the same account and group
								// indices, so they stay paired.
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
		// The card list reloads only when the choice differs from mGlobal.mDefaultSortType. The
		// chosen index is both saved and used for the summary.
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
		            	// The previous value is read before saving so that only a real change
		            	// marks the card list for reload.
		            	int getOldWhich = PreferenceInfo.getInstance().getIndexByName(SettingActivity.this);
		            	PreferenceInfo.getInstance().setIndexByName(SettingActivity.this, which);
		            	
		            	String[] mArray = getResources().getStringArray(R.array.INDEXBYNAME_ARRAY);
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

	/**
	 * Create backup path selection dialog.
	 */
	Dialog CreateBackupPathDLG() {
		// Row 0 is cloud and rows 1 to n are the storages from FindSdcards, so row i maps to
		// tFiles[i - 1]. With two storages the list has three rows. With no storage list, null is
		// returned and nothing shows.
		File[] tFiles = FileUtils.FindSdcards(this);
		if (tFiles != null) {
			final String[] arsPath = new String[tFiles.length + 1];
			arsPath[0] = getResources().getString(R.string.main_setting_cloud_title);
			
			for (int i = 1 ; i <= tFiles.length; i++)
				arsPath[i] = tFiles[i - 1].getAbsolutePath();

			return new AlertDialog.Builder(this)
				.setTitle(R.string.main_setting_backup_path_dialog_title)
				.setItems(arsPath, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichbutton) {
						String strBackupPath = "";
						
						// Cloud stores the key string itself as the path, which is the marker
						// tested throughout the class.
						if (whichbutton == 0) {
							mBackupPathPref.getSharedPreferences().edit()
							.putString("operating_backup_path_key", 
									"operating_backup_path_key").commit();
							
							mBackupPathPref.setSummary(getResources().getString(R.string.main_setting_cloud_title));		
						} else {
							// The storage list is read again on click. The row index must still
							// fit it; the chosen storage's backup directory is saved and shown.
							File[] tFiles = FileUtils.FindSdcards(SettingActivity.this);
							if(tFiles != null) {
								strBackupPath = tFiles[whichbutton - 1].getAbsolutePath();
								strBackupPath = CommonUtility.getStorageBackupDirectory(SettingActivity.this, strBackupPath);
								
								mBackupPathPref.getSharedPreferences().edit()
								.putString("operating_backup_path_key", strBackupPath).commit();
								
								mBackupPathPref.setSummary(strBackupPath);
							}
						}
						
						removeDialog(53);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						removeDialog(53);
						
					}
				}).create();

		}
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
		// Recursive copy: a missing target directory is created and each child copied into it; a
		// file is copied in 1 KB chunks. IOException goes to the caller, which treats it as a
		// failed move.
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
		// Lists every storage root. Picking one records the current storage root as the source and
		// the pick as the target in Global, then moves the data unless the target is empty or
		// equals the saved card data path.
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
							mGlobal.mSourcePath = CommonUtility.getStorageRootDirectory(SettingActivity.this);
							mGlobal.mTargetPath = arsPath[whichbutton];
						}
						
						String strSavePath = PreferenceInfo.getInstance().getCardDataPathValue(SettingActivity.this);
						
						// The same path shows a toast and nothing is moved; the dialog is removed
						// either way.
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
		// Checks the target storage's size against the current card data and, if there is room,
		// copies the data on a worker thread behind dialog 117. The source is deleted and the
		// Global paths cleared before mDataHandler gets the result.
		boolean isEnoughSdcard = false;		
		
		File tSourceFile = new File(mGlobal.mSourcePath); 
		
		long lDataSize = CommonUtility.getDataSize(tSourceFile);
		long lSDcardSize = CommonUtility.getSDCardSize(mGlobal.mTargetPath);
		
		if (lSDcardSize > lDataSize) {
			isEnoughSdcard = true;
		} else {
			// MB uses 1048576 bytes. For example, 524288000 bytes of data gives 500.0 in the
			// warning.
			float fMbDataSize = (float)lDataSize / 1.048576E06F;
			
			String strFormat = getResources().getString(R.string.main_setting_move_sdcard_warning);
			String strWarning = String.format(strFormat, fMbDataSize);
			Toast.makeText(SettingActivity.this, strWarning, Toast.LENGTH_LONG).show();	
		}
		
		if (isEnoughSdcard) {
			removeDialog(59);
			
			showDialog(117);
			
			new Thread(new Runnable() {	
				@Override
				public void run() {
					boolean isSuccess = true;
					
					// The copy goes to the storage root that getStorageRootDirectory builds for
					// the target, not to the bare storage path picked in the list.
					String strTargetPath = CommonUtility.getStorageRootDirectory(SettingActivity.this, mGlobal.mTargetPath);
					
					File tSourceFile = new File(mGlobal.mSourcePath); 
					File tTargetFile = new File(strTargetPath);
					
					// A missing source is recreated first, so the recursive copy has a directory
					// to walk.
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
				   	
				   	// The new path is saved only after a copy that threw no IOException.
				   	if (isSuccess)
				   		PreferenceInfo.getInstance().setCardDataPathValue(mContext, mGlobal.mTargetPath);
				   	
				   	// The source tree is deleted only after a successful copy, so a failed move
				   	// leaves the data where it was.
				   	if (isSuccess)  
				   		CommonUtility.DeleteRecursive(tSourceFile);
				   	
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
		
		// Shown from onCreate when the stored backup path cannot be written; Yes or Back removes
		// it.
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
								return false;
							}
						}).create();
		return dialog;
	}
		
	/**
	 * Create Index By East Name Dialog 
	 */
	Dialog CreateIndexbyEastNameDLG() {		
		// Same pattern as the western name dialog, but for the east-name index. A changed value
		// marks the card list for reload.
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
		// Estimate in minutes from the card count: 0.12 seconds per card with images and 0.02
		// without. For example, 1000 cards with images gives 120 / 60 = 2.0.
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
			// Under one minute a different message is used; for example, 500 cards without images
			// gives 10 / 60, about 0.17.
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

		// Shown directly rather than through showDialog, so no dialog id manages it. Yes starts
		// UploadCloudZipProgress and No clears mIsStopSync.
		String strWarning = getResources().getString(R.string.cloud_action_finish_time_warning);
		final AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.main_setting_backup_backup_title)
			.setNegativeButton(getResources().getString(R.string.common_no_label), mNoCloudBackupDialogListener)
			.setPositiveButton(getResources().getString(R.string.common_yes_label),mYesCloudBackupDialogListener)
			.setMessage(strWarning)
			.create();
		
		dialog.show();
	}
	
	
	/**
	 * Create Operating Restore Dialog after click restore button.
	 * Estimated time unit = min
	 */
	Dialog CreateRestoreDLG(float time) {
		
		// time is the zip size in MB; 0.55 seconds per MB gives minutes. For example, 200 MB gives
		// 110 / 60, about 1.83, and 50 MB gives 0.46, which uses the under-one-minute message.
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
		// Touching outside does not close it, so only Yes or No ends the confirmation.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	/**
	 * Create Error Dialog.
	 */
	Dialog CreateErrorDLG(String strErrorMessage) {
		// Shown by dialog 40 for a missing or empty zip. It is closed with dismiss, not
		// removeDialog, so its id keeps the cached instance.
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setPositiveButton(getResources().getString(R.string.common_yes_label), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setMessage(strErrorMessage)
			.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	/**
	 * Create Index Dialog
	 */
	Dialog CreateIndexModeDLG() {		
		
		// Each choice also sets mGlobal.mSortLanguage: choice 0 gives 4, choice 1 gives 3 and
		// choice 2 gives 5.
		final String[] arsIndexName = getResources().getStringArray(R.array.MAIN_SETTING_INDEX_ARRAY); 
		
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.main_setting_operating_index_title)
			.setItems(arsIndexName, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichbutton) {
					int nCurrentValue = whichbutton;		
					int nVersion = Define.getUILanguage(SettingActivity.this);
					
					int nOldSortType = PreferenceInfo.getInstance().getIndexMode(SettingActivity.this, nVersion);
					
					PreferenceInfo.getInstance().setIndexMode(SettingActivity.this, nCurrentValue);	
					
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
					
					// The old value was read for the current UI language; a change marks the card
					// list for reload.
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
				
				// The chosen index is saved directly; choices 0 to 2 set the matching summary
				// text.
				PreferenceInfo.getInstance().setExportLang(SettingActivity.this, whichbutton);	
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
    	// Reached from the options menu (45). It fills the same account lists as the export
    	// picker, but each account group row itself is the choice.
    	mAccountNameList = new ArrayList<String>();	
    	mAccountTypeList = new ArrayList<String>();
    	mGroupList = new ArrayList<List<String>>();
    	mGroupIDList = new ArrayList<List<Long>>();
 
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
							
							// For group positions 0 to 7 with an id found, the id and account name
							// are saved under slot groupPosition + 1, so group 0 uses slot 1.
							// Otherwise the toast reads Not available.
							nAccountID = CommonUtility.getExchangeAccountID(SettingActivity.this);
							if (groupPosition <= 7 && nAccountID != -1) {
															
								PreferenceInfo.getInstance().setEASAccountID(SettingActivity.this, groupPosition + 1, nAccountID);
								PreferenceInfo.getInstance().setEASAccountName(SettingActivity.this, groupPosition + 1, mAccountNameList.get(groupPosition));
								strMessage = "ID=" + nAccountID + ",Account=" + mAccountNameList.get(groupPosition);
							}
							
							Toast.makeText(SettingActivity.this, strMessage, Toast.LENGTH_SHORT).show();

							removeDialog(45);
							return false;
						}
					});
				}
			}				
		}
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setView(accountexpandlist);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				removeDialog(45);
			}
		});
		
		// This title replaces the app_name title set above.
		builder.setTitle("Set ExchangeID");
		
		Dialog dialog = builder.create();
		
		return dialog;
	}

	Dialog CreateCloudDriveLogoutDLG() {
		// Yes runs mYesLogoutDialogListener, which logs the drive out and resets the backup path.
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.main_setting_dialog_cloud_title)
		.setNegativeButton(getResources().getString(R.string.common_no_label), mNoLogoutDialogListener)
		.setPositiveButton(getResources().getString(R.string.common_yes_label),	mYesLogoutDialogListener)
		.setMessage(getResources().getString(R.string.main_setting_cloud_logout_title))
		.create();
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handles two login round trips. For the account picker, OK is passed on to the manager as
		// REQUEST_AUTHORIZATION. Any other result undoes the selection like a failed login: close
		// 119, disable and log out the stored type, release the manager and reset the type.
		if (requestCode == GoogleDrive.REQUEST_ACCOUNT_PICKER) {
			if (resultCode == RESULT_OK) {
				// login success
				mGlobal.mCloudManager.onActivityResult(GoogleDrive.REQUEST_AUTHORIZATION, resultCode, data);
			} else {
				removeDialog(119);
				
				int cloudDriveType = PreferenceInfo.getInstance().getCloudDriveType(this);	
				if( cloudDriveType == 0){
					mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_DROPBOX);
					mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_DROPBOX);
				}
				else if( cloudDriveType == 1){
					mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_HUAWEI);
					mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_HUAWEI);
				}
				else if( cloudDriveType == 2){
					mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_GOOGLE);					
					mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_GOOGLE);
				}

				mGlobal.mCloudManager.releaseAll();
				PreferenceInfo.getInstance().setCloudDriveType(this, -1);
				mCloudPref.setSummary(getResources().getString(R.string.main_setting_sync_notsync_message));
			}
		} else if (requestCode == OAuthTaskDrive.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR) {
			// For recovery from an auth error, OK resumes a pending backup or restore; anything
			// else resets the drive the same way.
			removeDialog(119);
			if (resultCode == RESULT_OK) {
				if (mIsBackupToCloud) {
					mIsBackupToCloud = false;
					CreateCloudBackupDLG();
				} else if (mIsRestoreFromCloud) {
					mIsRestoreFromCloud = false;
					showDialog(111);
					SearchCloudBackupThread searchThread = new SearchCloudBackupThread();

					if (searchThread != null)
						searchThread.start();
				}

			} else {
				
				int cloudDriveType = PreferenceInfo.getInstance().getCloudDriveType(this);
				
				if( cloudDriveType == 0){
					mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_DROPBOX);
					mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_DROPBOX);
				}
				else if( cloudDriveType == 1){
					mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_HUAWEI);
					mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_HUAWEI);
				}
				else if( cloudDriveType == 2){
					mGlobal.mCloudManager.disableCloud(CloudManager.CLOUD_ID_GOOGLE);					
					mGlobal.mCloudManager.logout(CloudManager.CLOUD_ID_GOOGLE);
				}

				mGlobal.mCloudManager.releaseAll();
				PreferenceInfo.getInstance().setCloudDriveType(this, -1);
				mCloudPref.setSummary(getResources().getString(R.string.main_setting_sync_notsync_message));
			}
		} else if (resultCode == 2003) {
			// Result code 2003 for any other request only closes the login wait.
			removeDialog(119);
		}
	}

	Dialog CreateCloudDriveDLG() {
		// Drive picker. Rows map to drive types 0 to 2, and the CloudManager singleton is fetched
		// on each pick.
		String[] items = getResources().getStringArray(R.array.CLOUD_DRIVE_ARRAY);

		final Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.main_setting_dialog_cloud_title).setItems(
						items, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichStr) {
								removeDialog(64);

								String[] items = getResources().getStringArray(
										R.array.CLOUD_DRIVE_ARRAY);
								mGlobal.mCloudManager = CloudManager.getInstance();
								// Type 0 saves the type, shows the wait (119), registers mHandler
								// and logs in. The summary is set before the result; a failed
								// login resets it.
								if (whichStr == 0) {
									PreferenceInfo.getInstance().setCloudDriveType(SettingActivity.this, 0);
									
									mCloudPref.setSummary(items[whichStr]);
									
									showDialog(119);
									mGlobal.mCloudManager
											.enableCloud(CloudManager.CLOUD_ID_DROPBOX);
									mGlobal.mCloudManager.onCreate(SettingActivity.this);
									mGlobal.mCloudManager
											.setHandler(
													CloudManager.CLOUD_ID_DROPBOX,
													mHandler,
													R.id.udm_authentication_finish);
									mGlobal.mCloudManager
											.login(CloudManager.CLOUD_ID_DROPBOX);
								} else if (whichStr == 1) {
									// Type 1 needs an SDK newer than HONEYCOMB_MR2, otherwise
									// dialog 72 warns and nothing is saved. It logs in without the
									// wait dialog.
									if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.HONEYCOMB_MR2) {

										PreferenceInfo.getInstance().setCloudDriveType(SettingActivity.this, 1);									
										
										mCloudPref.setSummary(items[whichStr]);									
										mGlobal.mCloudManager
												.enableCloud(CloudManager.CLOUD_ID_HUAWEI);
										mGlobal.mCloudManager.onCreate(SettingActivity.this);
										mGlobal.mCloudManager
												.setHandler(
														CloudManager.CLOUD_ID_HUAWEI,
														mHandler,
														R.id.udm_authentication_finish);
										mGlobal.mCloudManager
												.login(CloudManager.CLOUD_ID_HUAWEI);

									} else {
										showDialog(72);
									}

								} else if (whichStr == 2) {
									
									// Type 2 only enables the drive and calls onCreate. Its result
									// comes through mHandler's authentication message or
									// onActivityResult.
									showDialog(119);
									
									PreferenceInfo.getInstance().setCloudDriveType(SettingActivity.this, 2);
									
									mCloudPref.setSummary(items[whichStr]);
									
									mGlobal.mCloudManager
											.setHandler(CloudManager.CLOUD_ID_GOOGLE,
													mHandler,
													R.id.udm_authentication_finish);
									mGlobal.mCloudManager
											.enableCloud(CloudManager.CLOUD_ID_GOOGLE);
									mGlobal.mCloudManager.onCreate(SettingActivity.this);
								}

							}

						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Cancelling the picker drops any pending cloud backup or restore.
					public void onCancel(DialogInterface dialog) {
						mIsRestoreFromCloud = false;
						mIsBackupToCloud = false;
						removeDialog(64);
					}
				}).create();

		return dialog;
	}

	Dialog CreateCloudNotSupportDLG() {
		// Shown when drive type 1 is picked on an older SDK; it cannot be cancelled and only OK
		// closes it.
		final Dialog dialog = new AlertDialog.Builder(this).setTitle(
				R.string.app_name).setCancelable(false).setMessage(
				R.string.warning_huawei_not_support).setPositiveButton(
				R.string.common_ok_label, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						removeDialog(72);
					}
				}).create();

		return dialog;
	}

    Dialog CreateRegisterDLG() {
    	// Builds the activation dialog. Without an account found by isExistGoogleAccount, the
    	// layout asks for an e-mail address; with one, a spinner lists the device accounts.
    	LinearLayout registerView = null;   	    	
    	
        LayoutInflater factory = getLayoutInflater();
        if (factory != null) {
            if (!CommonUtility.isExistGoogleAccount(this)) {
            	registerView = (LinearLayout)factory.inflate(R.layout.cn_register, null);
            }
            else {
            	registerView = (LinearLayout)factory.inflate(R.layout.register, null);
            }
            
            if (registerView != null) {
                TextView myTextView = (TextView)registerView.findViewById(R.id.get_activation_code);
                myTextView.setClickable(true);
                // The link text is built as HTML for display; the click listener opens the address
                // from getAcUrl itself.
                String strMoreInfo = CommonUtility.getAcUrl(this);
                String strMoreInfo2 = getResources().getString(R.string.main_ac_hint);
                String linkString = "<a href=\"" + strMoreInfo + "\">" + strMoreInfo2 + "</a>";
                myTextView.setText(Html.fromHtml(linkString));
                myTextView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	String strMoreInfo = CommonUtility.getAcUrl(SettingActivity.this);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(strMoreInfo));
                        startActivity(i);
                    }
                });
                
                
                if (!CommonUtility.isExistGoogleAccount(this)) {
                	mEmailAccount = (EditText)registerView.findViewById(R.id.product_account); 
                } else {
                    // The spinner is filled only when there is at least one account; a selection
                    // stores its text in mSelectAccount.
                    mRegAccountNameList.clear();
                    CommonUtility.getAccountExpandList(this, mRegAccountNameList);
                    
                    Spinner accountSpinner = (Spinner)registerView.findViewById(R.id.account_spinner);
            		
            		if(accountSpinner!=null){
            			accountSpinner.setFocusable(false);
            		}
            		 
                    if (accountSpinner != null && mRegAccountNameList.size() > 0) {
                        // Tell the Spinner what data to present
                        ArrayAdapter<String> adapter =
                            new ArrayAdapter<String>(this,
                                                     android.R.layout.simple_spinner_item,
                                                     mRegAccountNameList);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        accountSpinner.setAdapter(adapter);
                        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView aAdapterView, View aView,
                                                       int aPosition, long aID) {
                                mSelectAccount = aAdapterView.getSelectedItem().toString();
                            }

                            public void onNothingSelected(AdapterView aAdapterView) {
                            }
                        });
                    }
                }
                
                // The first field takes focus. Reaching 4 characters in any of the first three
                // fields moves focus to the next one.
                mProduct_sn1 = (EditText)registerView.findViewById(R.id.product_sn1);
                if (mProduct_sn1 != null) {
                	mProduct_sn1.requestFocus();
                	mProduct_sn1.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							if (s.toString().length() == 4)//size as per your requirement
							{
								mProduct_sn2.requestFocus();
							}
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
											
						}
					});
                }
                
                mProduct_sn2 = (EditText)registerView.findViewById(R.id.product_sn2);
                if (mProduct_sn2 != null) {
                	mProduct_sn2.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							if (s.toString().length() == 4)//size as per your requirement
							{
								mProduct_sn3.requestFocus();
							}
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
									// Emptying a field moves focus back one field; the first field
									// has no such step.
									if (s.toString().length() == 0) {
										mProduct_sn1.requestFocus();
									}
								}
					});
                }
                
                mProduct_sn3 = (EditText)registerView.findViewById(R.id.product_sn3);
                if (mProduct_sn3 != null) {
                	mProduct_sn3.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							if (s.toString().length() == 4)//size as per your requirement
							{
								mProduct_sn4.requestFocus();
							}
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
									if (s.toString().length() == 0) {
										mProduct_sn2.requestFocus();
									}
								}
					});
                }
                
                mProduct_sn4 = (EditText)registerView.findViewById(R.id.product_sn4); 
                if (mProduct_sn4 != null) {
                	mProduct_sn4.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
												
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
									if (s.toString().length() == 0) {
										mProduct_sn3.requestFocus();
									}
								}
					});
                }
            	
            }
        }

        // Send is set as the negative button and Cancel as the positive one.
        AlertDialog.Builder a = new AlertDialog.Builder(this);
        a.setView(registerView);
        a.setTitle(getResources().getString(R.string.main_no_account_title));
        a.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface aDialog) {
                removeDialog(56);
            }
        });
        a.setNegativeButton(R.string.common_send_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface aDialog, int whichButton) {
        		{
                    // Without a network only a toast is shown and nothing is validated or sent.
                    if (!CommonUtility.checkInternetConnection( SettingActivity.this)) {
                        Toast.makeText(SettingActivity.this,
                            getResources().getString(R.string.main_ac_network_warning), Toast.LENGTH_LONG).show();
                		return;
                    }
                    removeDialog(56);
                    boolean isRegister = true;
                    // Without the account spinner, the typed e-mail is required; an empty one
                    // posts -6002 and nothing is sent.
                    if (!CommonUtility.isExistGoogleAccount(SettingActivity.this) ) {
                    	if (mEmailAccount != null) {
                    		mSelectAccount = mEmailAccount.getText().toString();
                    	}
                    	if (mSelectAccount == null || mSelectAccount.length() == 0) { // Email account
                            Message msg = new Message();
                            msg.what = -6002;
                            mCheckerHandler.sendMessage(msg);
                            isRegister = false;
                        }
                    }
                    if (isRegister) {
            	        if (mProduct_sn1 != null && mProduct_sn2 != null && mProduct_sn3 != null && mProduct_sn4 != null) {    	            
            	        	String productSN1 = mProduct_sn1.getText().toString();
            	        	String productSN2 = mProduct_sn2.getText().toString();
            	        	String productSN3 = mProduct_sn3.getText().toString();
            	        	String productSN4 = mProduct_sn4.getText().toString();
            	        	// All four parts must be exactly 4 characters and are joined in order;
            	        	// ABCD, EFGH, IJKL and MNOP give ABCDEFGHIJKLMNOP. All four empty
            	        	// posts -6005, and any other mix posts -6000.
            	        	if (productSN1.length() == 4 && productSN2.length() == 4 && productSN3.length() == 4 && productSN4.length() == 4) {
	            	        	mProductSN = productSN1 + productSN2 + productSN3 + productSN4;
	
	            	        	// A progress dialog would be nice to keep the user entertained    
	            	        	mProgressDialog = ProgressDialog.show(SettingActivity.this, null, getString(R.string.main_ac_activating),
	            	        			true);
	            	        	  
	            	            Thread checker = new Thread()
	            	            {
	            	                public void run ()
	            	                {    
	            	                	// The device id sent is the upper-cased Wi-Fi MAC address
	            	                	// when there is no account from isExistGoogleAccount,
	            	                	// otherwise the upper-cased selected account.
	            	                	String btDataDir = getApplicationInfo().dataDir + "/";
	            	                    String szMACAddress = "";
	                                    if (!CommonUtility.isExistGoogleAccount( SettingActivity.this)) {
	                                    	String szWifiMac = PPLicenseChecker
	                                            .getWifiMacAddress(SettingActivity.this);
	                                    	if (szWifiMac != null)
	                                    		szMACAddress = szWifiMac.toUpperCase();
	                                    } else {
	                                    	szMACAddress = mSelectAccount.toUpperCase();
	                                    }
	                                    
	            	                    String szGoogleAccount = mSelectAccount;
	            	                    String szSN = mProductSN;
	            	                    String szActionName = "register";
	            	                    int nCheckerState = -6004;

	            	                    // The state starts at -6004. All three values must be
	            	                    // non-empty to contact the server; otherwise an empty
	            	                    // device id gives -6001 and an empty account -6002.
	            	                    if(szGoogleAccount.length() > 0 && szSN.length() > 0 && szMACAddress.length() > 0 ) 
	            	                    {
	            	                        String szDeviceParam = PPLicenseChecker.getUrlData(szActionName,
	            	                            szSN, szMACAddress, 2, szGoogleAccount);
	
	            	                        PPLicenseChecker licenseChecker = new PPLicenseChecker();    
	            	                        nCheckerState = licenseChecker.doServerChecker("http://license.example/Register/PPRManage.dll?v=100&dt=YOUR_DT_TOKEN",
	            	                            szDeviceParam, szMACAddress, btDataDir);
	            	                        // States 1 and 3 save the activation date, code,
	            	                        // account and mode 1, and set the lite purchase flag.
	            	                        // The state is then posted to mCheckerHandler.
	            	                        if (nCheckerState == 1 ||
	            	                            nCheckerState == 3) {
	
	            	                            mGlobal.mIsLitePurchased = true;                   
	
	                                    		String szDate = DateUtility.getActivationDateInfo();
	                                            PreferenceInfo.getInstance().setActivationDate(SettingActivity.this, szDate);
	                                            PreferenceInfo.getInstance().setActivationCode(SettingActivity.this, szSN);
	            							    PreferenceInfo.getInstance().setActivationAccount(SettingActivity.this, szMACAddress);
	            							    PreferenceInfo.getInstance().setActivationMode(SettingActivity.this, 1);
	            	                        } 
	            	                    } else if (szMACAddress == null || szMACAddress.length() == 0) {
	            	                        nCheckerState = -6001;
	            	                    } else if (szGoogleAccount == null || szGoogleAccount.length() == 0) { 
	            	                        nCheckerState = -6002;
	            	                    } 
	                                    
	                                    Message msg = new Message();
	                                    msg.what = nCheckerState;
	                                    mCheckerHandler.sendMessage(msg);            

	            	                }
	            	            };
	            	            checker.start();
            	        	} else if (productSN1.length() == 0 && productSN2.length() == 0 && productSN3.length() == 0 && productSN4.length() == 0) {
            	        		Message msg = new Message();
                                msg.what = -6005;
                                mCheckerHandler.sendMessage(msg);
            	        	} else {            	        		
		                        Message msg = new Message();
		                        msg.what = -6000;
		                        mCheckerHandler.sendMessage(msg);
            	        	}
                        }
                    }
                } 
            }
            
        });
        a.setPositiveButton(R.string.common_cancel_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                removeDialog(56);
            }
        });

        return a.create();
    }
	
    private final class BackupOnPreferenceClickListener implements Preference.OnPreferenceClickListener {

		public boolean onPreferenceClick(Preference preference) {
			// Without storage only a toast is shown. A backup path other than the cloud marker
			// opens the local confirmation (39); a missing entry reads as empty and so counts as
			// local.
			boolean hasSdcard = CommonUtility.hasStorageOnSDCard(SettingActivity.this, true);

			if (hasSdcard == false) {
				Toast.makeText(SettingActivity.this, R.string.common_warning_no_sdcard, Toast.LENGTH_LONG).show();
				return true;
			}

			if (mBackupPathPref.getSharedPreferences().getString(
					"operating_backup_path_key", "")
					.compareToIgnoreCase("operating_backup_path_key") != 0) {
				showDialog(39);
				return true;
			}

			// Cloud mode needs a network before any drive work starts.
			boolean isInternetConnected = CommonUtility.checkInternetConnection(SettingActivity.this);			
			if(isInternetConnected == false){
				Toast.makeText(SettingActivity.this, R.string.main_ac_network_warning, Toast.LENGTH_SHORT).show();
				return true;
			}
			
			int cloudDriveType = PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this);

			// Drive types 0, 1 and 2 map to the ids 101, 102 and 100. -1 means no drive, and the
			// picker (64) opens with the backup pending.
			int driveId = -1;
			if( cloudDriveType == 0)
				driveId = 101;
			else if(cloudDriveType == 1)
				driveId = 102;
			else if( cloudDriveType == 2)
				driveId = 100;

			if (driveId != -1) {

				mGlobal.mCloudManager = CloudManager.getInstance();
				
				// Type 2 registers mHandler for udm_backup_file_authentication, and the login
				// result decides the next step there.
				if (cloudDriveType == 2){
					mGlobal.mCloudManager.setHandler(driveId, mHandler,
							R.id.udm_backup_file_authentication);
					mGlobal.mCloudManager
							.enableCloud(CloudManager.CLOUD_ID_GOOGLE);
					mGlobal.mCloudManager.onCreate(SettingActivity.this);
				}
				else{
					mGlobal.mCloudManager.enableCloud(driveId);
					mGlobal.mCloudManager.onCreate(SettingActivity.this);
					mGlobal.mCloudManager.login(driveId);

					// Other types log in directly. If the login is done, the confirmation opens at
					// once; otherwise the backup stays pending for mHandler.
					if (mGlobal.mCloudManager != null
							&& mGlobal.mCloudManager
									.isLogin(driveId)) {
						CreateCloudBackupDLG();
					} else {
						mIsBackupToCloud = true;
					}
				}				
			} else {
				mIsBackupToCloud = true;
				showDialog(64);
			}

			return true;
		}
	}	
	
	//Processing Events for Preferences
	
	/**
	 * Listener for Sync
	 */
	private final class SyncOnPreferenceClickListener implements Preference.OnPreferenceClickListener 
    {
        public boolean onPreferenceClick (Preference preference)
        {            
        	// Opens AuthActivity for the sync account; onResume refreshes the sync item on return.
        	CommonUtility.startActivity(SettingActivity.this, AuthActivity.class, false);        	
        	return true;
        }
    }
	
    // ==============================================================================================
    // Data Structure
    // ==============================================================================================
    class ZipView {
        /**
         * Row holder cached as the row view's tag, so a recycled row skips findViewById.
         */
        RadioButton mDisplayFileName;
        TextView mDisplayFilePath;
    }
	
	
	/**
	 * Adapter over PPCloudFile items for the cloud list. It overrides getCount and getView, so the
	 * File list inside ArrayAdapter stays empty.
	 */
	class CloudZipAdapter extends ArrayAdapter<File> {
		LayoutInflater mInflater=null;
		ArrayList<PPCloudFile> mListFiles = new ArrayList<PPCloudFile> ();
		Context mContext = null;
		
		public CloudZipAdapter(Context aContext, int aTextViewResourceId,
				ArrayList<PPCloudFile> aListFiles) {
			super(aContext, aTextViewResourceId);
			 mListFiles.clear();
			 // After this the adapter holds the caller's list object itself, so the rows reflect
			 // that list's current contents.
			 mListFiles = aListFiles;
			mContext = aContext;
		}

		public int getCount() {
			return mListFiles.size();
		}			

		public long getItemId(int aPosition) {
			return aPosition;
		}

		@Override
		public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
			// A new row view is inflated only when none is passed in for reuse. The record field
			// is hidden because cloud rows show only a name and a size.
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

				// Size in MB to three decimals; for example, 3145728 bytes shows 3.000 MB.
				float lSize  = lZipFile.mFileSize.longValue() / 1048576.0f;
				String lFomatString = String.format("%1$.3f", lSize);
				lFomatString += " MB";
				lViewHolder.mDisplayFilePath.setText(lFomatString);
			}

			// Keep track of which radio button has been checked
			lViewHolder.mDisplayFileName.setClickable(false);
			lViewHolder.mDisplayFileName.setChecked(false);

			if (mSelectItemIndex == aPosition) {
				lViewHolder.mDisplayFileName.setChecked(true);
			}

			return aConvertView;
		}
	};
	
	class DownloadCloudZipProgress extends AsyncTask<String, Integer, String>{
		/**
		 * Keeps the screen on and shows bar 120 while downloadFile runs. The listener callbacks
		 * post to mMessageHandler, which moves the bar and, on finish, opens the restore
		 * confirmation.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if(mDownloadZipProgressDialog != null) mDownloadZipProgressDialog.setProgress(0);
			showDialog(120);
		}

		@Override
		protected void onProgressUpdate(Integer... aParams) {
			 // Called directly by mMessageHandler on the main thread with each download
			 // percentage.
			 mDownloadZipProgressDialog.setProgress(aParams[0]);
			
		}

		@Override
		protected void onPostExecute(String aResult) {
			// onPostExecute runs when doInBackground returns. It clears the keep-screen-on flag
			// and mIsWCXFRuning and closes the bar if it is showing.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mGlobal.mIsWCXFRuning = false;
			if (mDownloadZipProgressDialog != null && mDownloadZipProgressDialog.isShowing()) {
				mDownloadZipProgressDialog.dismiss();
			}
		}

		@Override
		protected String doInBackground(String... aParams) {
			if(mMessageHandler == null) return null;
			// Downloads to the same temporary file that dialog 40 and restore read in cloud mode.
			mCloudPath = CommonUtility.getStorageTmpDirectory(SettingActivity.this) + "/" + 
					"cloud_download.zip";
			// Uses mCloudId and the list entry at mSelectItemIndex, both set when the user
			// confirmed the file.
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
	class SearchCloudBackupThread extends Thread{
		@Override
		public void run(){
			// Lists zip files in the drive's backup folder into mListFiles, then posts the finish
			// message so the list dialog opens.
			if(mMessageHandler == null)return ;
			// Without a mounted card, mListFiles is cleared and the finish message shows the empty
			// list; without a network only the error toast appears.
			if(CommonUtility.hasMountedSDCard()){
				if(CommonUtility.checkInternetConnection(SettingActivity.this)){
					
					int lType = PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this);
					if(lType != -1){
						int lCloudId = -1;
						if (lType == 0)
							lCloudId = CloudManager.CLOUD_ID_DROPBOX;
						else if (lType == 1)
							lCloudId = CloudManager.CLOUD_ID_HUAWEI;
						else if (lType == 2)
							lCloudId = CloudManager.CLOUD_ID_GOOGLE;

						if (lCloudId != -1) {

							// The folder is checked first, then addressed per cloud id: Backup for
							// HUAWEI, /WorldCard/Backup for DROPBOX, and for GOOGLE the folder id
							// found after createFolder.
							checkBackupCloudDir(lCloudId);
							boolean lResult = true;
							PPCloudFile lBackupFolder = new PPCloudFile();
							if (lCloudId == CloudManager.CLOUD_ID_HUAWEI) {
								lBackupFolder.mPath = "Backup";
							} else if (lCloudId == CloudManager.CLOUD_ID_DROPBOX) {
								lBackupFolder.mPath = "/WorldCard/Backup";
							} else if (lCloudId == CloudManager.CLOUD_ID_GOOGLE) {
								String[] lBackupDir = { "WorldCard", "Backup" };
								lResult = mGlobal.mCloudManager.createFolder(
										lCloudId, lBackupDir);
								if (lResult)
									lBackupFolder.mID = mGlobal.mCloudManager
											.getFolderId(lCloudId, lBackupDir);
							}
							
							// A failed GOOGLE folder step posts the folder error and stops,
							// leaving mListFiles unchanged.
							if(!lResult){
								mMessageHandler.obtainMessage(R.id.udm_cloud_create_folder_error).sendToTarget();
								return ;
							}
							
							// The folder object's type is set to zip before it is passed to list,
							// and the returned list replaces mListFiles.
							lBackupFolder.mType = "zip";
							mListFiles = mGlobal.mCloudManager.list(lCloudId,
									lBackupFolder);
							
						}	
					}
					// Posted even when the drive type is -1 or unmapped, in which case the dialog
					// shows whatever mListFiles already holds.
					mMessageHandler.obtainMessage(R.id.udm_search_cloud_wcxf_finish).sendToTarget();
					
					if (mCloudZipListAdapter != null) {
						mCloudZipListAdapter.notifyDataSetChanged();
					}
				}else{
					mMessageHandler.obtainMessage(R.id.udm_cloud_no_network1).sendToTarget();
				
				}
				
			}else{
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
	
	private final class PromotionADOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		
		public boolean onPreferenceClick(Preference aPreference) {
			// The promotion screen opens only with a network connection.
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
        	// Already toggled by the checkbox, so the new state is saved; the next backup reads
        	// it.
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
        	// Refreshes the target labels only when updateAccountData reports a change, then
        	// always opens the account picker (20).
        	if(CommonUtility.updateAccountData(SettingActivity.this)){
        		String accountName = PreferenceInfo.getInstance().getTargetAccountName(SettingActivity.this);
        		// An empty account name falls back to the local contact labels; the category reads
        		// as none unless the stored category id differs from CommonUtility.LOCAL_CATEGORY_INDEX.
        		if(accountName.length() == 0){
        			accountName = getResources().getString(R.string.localcontact_name);
        			String accountCategory = getResources().getString(R.string.localcontact_none);
        			Long indexID = PreferenceInfo.getInstance().getTargetAccountCategoryID(SettingActivity.this);
        			if(indexID != CommonUtility.LOCAL_CATEGORY_INDEX) accountCategory = PreferenceInfo.getInstance().getTargetAccountCategory(SettingActivity.this);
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
			// Country code follows formatting: it is enabled only while formatting is on, and
			// turning formatting off also saves and shows country code as off.
			boolean isAuto = mPhoneFormatPref.isChecked();
			mPhoneFormatPref.setChecked(isAuto);
			PreferenceInfo.getInstance().setPhoneFormatValue(SettingActivity.this, isAuto);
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
			// Saves the already toggled state; no other setting is touched.
			boolean isAuto = mPhoneCountryCodePref.isChecked();
			mPhoneCountryCodePref.setChecked(isAuto);
			PreferenceInfo.getInstance().setPhoneCountryCodeValue(SettingActivity.this, isAuto);
			return true;
		}
	}
	
	private final class SortByryPrefOnPreferenceClickListener implements Preference.OnPreferenceClickListener 
    {
        public boolean onPreferenceClick (Preference preference)
        {       
            // Opens the sort list (21); a pick saves the choice and may mark the card list for
            // reload.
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
	
	private final class RestoreOnPreferenceClickListener implements Preference.OnPreferenceClickListener 
    {
        public boolean onPreferenceClick (Preference aPreference)
        {
        	// Restore needs the lite purchase flag; without it the lite warning (48) is shown.
        	if(!mGlobal.mIsLitePurchased) {
        		showDialog(48);
        	}
        	else
        	{
        		boolean hasSDCard = CommonUtility.hasStorageOnSDCard(SettingActivity.this, 
        				true);
        		if (hasSDCard) {
        			// A missing entry reads as empty, which counts as local mode and opens the
        			// local zip list (24).
        			String path = mBackupPathPref.getSharedPreferences().getString("operating_backup_path_key", "");
        			if(path.compareToIgnoreCase("operating_backup_path_key") == 0) {
        				
						if (CommonUtility.checkInternetConnection(SettingActivity.this)) {							
							int lCloudId = -1;
							// In cloud mode with a network, the stored type picks the manager id.
							// No drive type opens the picker (64) with the restore pending.
							int lType = PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this);
							
							if(lType == 0){
								lCloudId = CloudManager.CLOUD_ID_DROPBOX;
							}else if(lType == 1){
								lCloudId = CloudManager.CLOUD_ID_HUAWEI;
							}else if(lType == 2){
								lCloudId = CloudManager.CLOUD_ID_GOOGLE;
							}
							if (lCloudId != -1) {
								
									mGlobal.mCloudManager = CloudManager
											.getInstance();
									// GOOGLE waits for mHandler's udm_search_file_authentication.
									// Other ids log in, then search at once if logged in, or else
									// mark the restore pending and open the picker.
									if(lCloudId == CloudManager.CLOUD_ID_GOOGLE) {
										// Login result arrives through mHandler
										mGlobal.mCloudManager.setHandler(lCloudId,
												mHandler, R.id.udm_search_file_authentication);
										mGlobal.mCloudManager.enableCloud(CloudManager.CLOUD_ID_GOOGLE);
										
										mGlobal.mCloudManager.onCreate(SettingActivity.this);
									} else {
										mGlobal.mCloudManager.enableCloud(lCloudId);
										mGlobal.mCloudManager.onCreate(SettingActivity.this);
										mGlobal.mCloudManager.login(lCloudId);
										if(mGlobal.mCloudManager != null &&
												mGlobal.mCloudManager.isLogin(lCloudId))
										{
											showDialog(111);										
										
											SearchCloudBackupThread lThreadSearchBackup = new SearchCloudBackupThread();
											if(lThreadSearchBackup != null) lThreadSearchBackup.start();
										}else{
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

    // ==============================================================================================
    // Inner Class
    // ==============================================================================================
    class UploadCloudZipProgress extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SettingActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Shows the upload bar (112) and keeps the screen on until onPostExecute.
            mGlobal.mIsDestroy = false;
            showDialog(112);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Called directly by mMessageHandler on the main thread with the scaled percentage.
            mUploadZipProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Clears keep-screen-on and mIsWCXFRuning and closes the bar when doInBackground
            // returns.
            SettingActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mGlobal.mIsWCXFRuning = false;
            if (mUploadZipProgressDialog != null && mUploadZipProgressDialog.isShowing()) {
                mUploadZipProgressDialog.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {

            // Builds the backup zip, then checks the network, drive type, zip file and drive space
            // before insertFile uploads it. Each failure posts its own message.
            if (mMessageHandler != null) {

                mCloudPath = "";
                boolean isBackupImage = PreferenceInfo.getInstance().getBackupImageValue();
                if (isBackupImage) {
                    mCloudPath = backupWithImageAction();
                } else {
                    mCloudPath = backupWithNoImageAction();
                }

                boolean isSuccess = false;
                // A failed zip goes to mDataHandler's backup-finish branch, which shows the backup
                // failure toast.
                if (mCloudPath.length() > 0)
                    isSuccess = true;
                if (!isSuccess) {
                    mGlobal.mIsStopSync = false;
                    mDataHandler.obtainMessage(R.id.udm_backup_zip_finish, Boolean.valueOf(isSuccess)).sendToTarget();

                } else {
                    // The zip is built: the bar jumps to 10 percent before any drive work.
                    mMessageHandler.obtainMessage(R.id.udm_export_wcxf_step, 0, 0).sendToTarget();
                    boolean isNetworkOn = CommonUtility.checkInternetConnection(SettingActivity.this);
                    if (isNetworkOn) {
                        int cloudType = PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this);
                        if (cloudType != -1) {
                            // Map the stored drive type to the cloud manager's drive id
                            int cloudID = -1;
                            if (cloudType == 0)
                                cloudID = CloudManager.CLOUD_ID_DROPBOX;
                            else if (cloudType == 1)
                                cloudID = CloudManager.CLOUD_ID_HUAWEI;
                            else if (cloudType == 2)
                                cloudID = CloudManager.CLOUD_ID_GOOGLE;

                            if (cloudID != -1) {
                                // The file on the drive is named from a fresh build date. The
                                // local file keeps the name the backup action gave it,
                                // cloud_upload.zip in cloud mode.
                                final String zipDirName = DateUtility.getBackupBuildDateInfo();
                                final String zipFileName = zipDirName + ".zip";
                                checkBackupCloudDir(cloudID);
                                final File zipFile = new File(mCloudPath);
                                if (zipFile.exists()) {
                                    PPCloudInfo info = mGlobal.mCloudManager.getDriveInfo(cloudID);
                                    if (info != null) {
                                        // Free space is total minus used. For example, 1000 total
                                        // and 990 used leaves 10, so an 11-byte zip fails with
                                        // arg1 1. HUAWEI also fails with arg1 2 above its per-file
                                        // limit.
                                        long cloudFreeSize = info.mTotalSpace - info.mUsedSpace;
                                        if (cloudFreeSize < zipFile.length()) {
                                            mMessageHandler.obtainMessage(R.id.udm_upload_wcxf_failed, 1, 0).sendToTarget();
                                        } else if (cloudID == CloudManager.CLOUD_ID_HUAWEI && (info.mMaxFileSize < zipFile.length())) {
                                            mMessageHandler.obtainMessage(R.id.udm_upload_wcxf_failed, 2, 0).sendToTarget();
                                        } else {

                                            // The target folder is named per cloud id as in the
                                            // search thread: Backup for HUAWEI, /WorldCard/Backup
                                            // for DROPBOX, and the folder id for GOOGLE.
                                            PPCloudFile cloudFolder = new PPCloudFile();
                                            if (cloudID == CloudManager.CLOUD_ID_HUAWEI) {
                                                cloudFolder.mName = zipFileName;
                                                cloudFolder.mPath = "Backup";
                                            } else if (cloudID == CloudManager.CLOUD_ID_DROPBOX) {
                                                cloudFolder.mName = zipFileName;
                                                cloudFolder.mPath = "/WorldCard/Backup";
                                            } else if (cloudID == CloudManager.CLOUD_ID_GOOGLE) {
                                                cloudFolder.mName = zipFileName;
                                                String[] oldDir = {"WorldCard", "Backup"};
                                                // For GOOGLE, success is taken from createFolder;
                                                // for the other ids isSuccess is still true from the
                                                // zip step.
                                                isSuccess = mGlobal.mCloudManager.createFolder(cloudID, oldDir);
                                                if (isSuccess) {

                                                    cloudFolder.mID = mGlobal.mCloudManager.getFolderId(cloudID, oldDir);
                                                }
                                            }

                                            if (!isSuccess) {

                                                mMessageHandler.obtainMessage(R.id.udm_cloud_create_folder_error).sendToTarget();
                                            } else {

                                                // The listener clears mIsStopSync on every outcome.
                                                // Progress goes out as udm_export_wcxf_step with
                                                // arg1 -1 and the value in arg2.
                                                mGlobal.mCloudManager.insertFile(cloudID, cloudFolder, zipFile, new PPCloudListener() {

                                                    @Override
                                                    public void onFailed() {

                                                        mGlobal.mIsStopSync = false;
                                                        mMessageHandler.obtainMessage(R.id.udm_upload_wcxf_failed, 0, 0).sendToTarget();
                                                    }

                                                    @Override
                                                    public void onProgress(int current) {

                                                        mMessageHandler.obtainMessage(R.id.udm_export_wcxf_step, -1, current).sendToTarget();
                                                    }

                                                    @Override
                                                    public void onFinish() {

                                                        mGlobal.mIsStopSync = false;
                                                        File deleteFile = new File(mCloudPath);
                                                        if (deleteFile != null && deleteFile.exists()) {

                                                            deleteFile.delete();
                                                        }

                                                        // On finish the local zip is deleted, and the
                                                        // success message is skipped when mIsDestroy is
                                                        // true.
                                                        if (mGlobal.mIsDestroy == false) {

                                                            mMessageHandler.obtainMessage(R.id.udm_export_wcxf_finish).sendToTarget();
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                        mGlobal.mIsStopSync = false;
                                                        mMessageHandler.obtainMessage(R.id.udm_export_cloud_wcxf_cancel).sendToTarget();

                                                    }
                                                });
                                            }

                                        }
                                    } else {
                                        // No drive info is treated as a general upload failure and
                                        // offers retry.
                                        mMessageHandler.obtainMessage(R.id.udm_upload_wcxf_failed, 0, 0).sendToTarget();
                                    }
                                } else {
                                    mGlobal.mIsStopSync = false;
                                    mMessageHandler.obtainMessage(R.id.udm_upload_wcxf_failed, 0, 0).sendToTarget();
                                }

                            } else {
                                //not support
                                mGlobal.mIsStopSync = false;
                                // An unmapped drive type, like no drive at all below, is also
                                // reported as a general failure with retry.
                                mMessageHandler.obtainMessage(R.id.udm_upload_wcxf_failed, 0, 0).sendToTarget();
                            }
                        } else {
                            mGlobal.mIsStopSync = false;
                            mMessageHandler.obtainMessage(R.id.udm_upload_wcxf_failed, 0, 0).sendToTarget();
                        }
                    } else {
                        mGlobal.mIsStopSync = false;
                        mMessageHandler.obtainMessage(R.id.udm_cloud_no_network2).sendToTarget();
                    }
                }
            }

            return null;
        }
    }
}
