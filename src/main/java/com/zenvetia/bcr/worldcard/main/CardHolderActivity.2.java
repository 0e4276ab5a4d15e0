package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.cardholder.CardAdapter;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.lite.JNISDK_LITE;
import java.io.File;

/**
 * Card list screen that drives wcxf/vcf import, export, cloud upload and download, and delete. It
 * reports progress through dialogs fed by the message handler.
 */
public class CardHolderActivity extends Activity implements CardAdapter.CardAdapterListener {

	private CardAdapter	mCardAdapter = null;

	// wcxf, vcf and download progress dialogs
	private ProgressDialog mImportWcxfProgressDialog = null;
	private ProgressDialog mImportVcfProgressDialog = null;
	private ProgressDialog mExportWcxfProgressDialog = null;
	private ProgressDialog mDownloadWcxfProgressDialog = null;

	private ImportWcxfProgress mImportWcxfProgress = null;
	private ImportVcfProgress mImportVcfProgress = null;
	private ExportWcxfProgress mExportWcxfProgress = null;
	private ExportCloudWcxfProgress mExportCloudWcxfProgress = null;
	private DownloadWcxfProgress mDownloadWcxfProgress = null;

	private boolean mIsEditMode = false;
	private boolean mIsImportFile = false;
	private boolean mIsExportSucess = false;
	private boolean mIsImportRuning = false;
	private boolean mIsDeleteRuning = false;
	private boolean mIsConfigChange = false;
	private boolean mIsCloudEnable = false;
	private boolean mIsIntentToCloud = false;

	private int mTotalImportRecords = 0;
	private int mTotalExportRecords = 0;

	private String mExportWcxfName = "";
	private Global mGlobal = null;
	private boolean mCanLoading = true;

	private String mDwonloadPath = "";

	// Reacts to import, export, download, upload, delete and cloud events by updating progress and dialogs
	private Handler mMessageHandler = new Handler() {

		// Runs on the thread that created the handler, the main thread for an activity field, so
		// dialogs and views can be touched here.
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == R.id.udm_import_wcxf_step) {
				if (mImportWcxfProgress != null) {

					// Steps at or beyond the total are not reported. arg1 = 25 of 200 records
					// gives 25 * 100 / 200 = 12%.
					if (msg.arg1 < mTotalImportRecords) {
						int value = ((msg.arg1) * 100)	/ mTotalImportRecords;
						mImportWcxfProgress.onProgressUpdate(value);
					}
				}
			}
			else if (msg.what == R.id.udm_authentication_finish) {

				boolean isGoogleServiceExist = true;
				int type = PreferenceInfo.getInstance().getCloudDriveType(CardHolderActivity.this);
				// For drive type 2 the account is checked first. If it is gone, the session is
				// logged out and the type is reset to -1, and the rest of the branch is skipped.
				if(type == 2) {
					isGoogleServiceExist = CommonUtility.checkCloudAccount(CardHolderActivity.this,mGlobal.mCloudManager.getAccountName(100));
					if(!isGoogleServiceExist) {
						mGlobal.mCloudManager.logout(100);
						mGlobal.mCloudManager.releaseAll();
						PreferenceInfo.getInstance().setCloudDriveType(CardHolderActivity.this, -1);
					}
				}
				if(isGoogleServiceExist) {
					// arg1 == 1 disables and logs out only the drive matching the stored type,
					// then clears the type. arg1 == 0 starts a cloud search only when the user
					// asked to go to the cloud.
					if(msg.arg1 == 1) {
						removeDialog(119);
						if(type == 0) {
							mGlobal.mCloudManager.disableCloud(101);
							mGlobal.mCloudManager.logout(101);
						}
						else if(type == 1) {
							mGlobal.mCloudManager.disableCloud(102);
							mGlobal.mCloudManager.logout(102);
						}
						else if(type == 2) {
							mGlobal.mCloudManager.disableCloud(100);
							mGlobal.mCloudManager.logout(100);
						}
						mGlobal.mCloudManager.releaseAll();
						PreferenceInfo.getInstance().setCloudDriveType(CardHolderActivity.this, -1);
					}
					else if(msg.arg1 == 0) {
						removeDialog(119);
						if(mIsIntentToCloud) {
							showDialog(111);
							SearchCloudWcxfThread thread = new SearchCloudWcxfThread();
							if (thread != null)
								thread.start();
						}
					}
				}
			}
			else if (msg.what == R.id.udm_import_vcf_step) {
				if (mImportVcfProgress != null) {
					if (msg.arg1 < 100) {
						// Here arg1 is already a percentage, so the expression returns it
						// unchanged. A step of 100 or more is not reported.
						int value = ((msg.arg1) * 100)	/ 100;
						mImportVcfProgress.onProgressUpdate(value);
					}
				}
			} else if (msg.what == R.id.udm_load_data_finish) {

				// Re-allows loading now that the current load has finished.
				mCanLoading = true;
				removeDialog(116);
				updateUI();

				switchMode(mIsConfigChange);
			}
			else if (msg.what == R.id.udm_import_vcf_finish) {

				// The limited build without a purchase warns when the stored count is zero or less
				// after the import.
				if(Define.isLiteVersion(CardHolderActivity.this) && !mGlobal.mIsLitePurchased) {
					String cardholder_db_path = getApplicationInfo().dataDir + File.separator;
					int count = JNISDK_LITE.GetCount(cardholder_db_path.getBytes(), 2);
					if(count <= 0) {
						Dialog alertDialog = CreateLiteWarningDLG();
						if (alertDialog != null){
							alertDialog.show();
						}
					}
				}
				// Clears the keep-screen-on flag held during the import.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				mIsImportRuning = false;
				mIsImportFile = false;
				mGlobal.mSelectedIndex = 0;
				mGlobal.mCurrentIndex = 0;
				//Close progressbar
				removeDialog(118);
				if(CommonUtility.IsEnoughPhoneMemeory(CardHolderActivity.this) == false)
					Toast.makeText(CardHolderActivity.this, R.string.main_msg_insert_contact_failed, Toast.LENGTH_LONG).show();
				if (mImportVcfProgressDialog != null) {
					mImportVcfProgressDialog.setProgress(0);
					mImportVcfProgressDialog.dismiss();
				}
				// The reload flag and the reset indices must be set before the list is reloaded
				// and the mode is switched.
				mGlobal.mIsReloadData = true;
				mIsDeleteRuning = false;
				mGlobal.mSelectedIndex = 0;
				mGlobal.mCurrentIndex = 0;
				reloadCardRecordList(mIsConfigChange);
				switchMode(mIsConfigChange);
				mCardAdapter.switchEditMode(mIsEditMode);
				setEnable();
			}
			else if (msg.what == R.id.udm_import_wcxf_finish) {

				if(Define.isLiteVersion(CardHolderActivity.this) && !mGlobal.mIsLitePurchased) {
					String cardholder_db_path = getApplicationInfo().dataDir + File.separator;
					int count = JNISDK_LITE.GetCount(cardholder_db_path.getBytes(), 2);
					if(count <= 0) {
						Dialog alertDialog = CreateLiteWarningDLG();
						if (alertDialog != null){
							alertDialog.show();
						}
					}
				}
				// The downloaded cloud file is a temporary copy, so it is removed once its import
				// has finished.
				String destPath = CommonUtility.getStorageTmpDirectory(CardHolderActivity.this) + "/" + "cloud_download.wcxf";
				File file = new File(destPath);
				if(file != null && file.exists()) {
					file.delete();
				}
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				mIsImportRuning = false;
				mIsImportFile = false;
				mGlobal.mSelectedIndex = 0;
				mGlobal.mCurrentIndex = 0;
				if(CommonUtility.IsEnoughPhoneMemeory(CardHolderActivity.this) == false)
					Toast.makeText(CardHolderActivity.this, R.string.main_msg_insert_contact_failed, Toast.LENGTH_LONG).show();
				// This branch dismisses only a dialog that is showing, while the vcf branch
				// dismisses whenever the dialog exists.
				if (mImportWcxfProgressDialog != null && mImportWcxfProgressDialog.isShowing()) {
					mImportWcxfProgressDialog.setProgress(0);
					mImportWcxfProgressDialog.dismiss();
				}
				mGlobal.mIsReloadData = true;
				mIsDeleteRuning = false;
				mGlobal.mSelectedIndex = 0;
				mGlobal.mCurrentIndex = 0;
				reloadCardRecordList(mIsConfigChange);
				switchMode(mIsConfigChange);
				mCardAdapter.switchEditMode(mIsEditMode);
				setEnable();

				// A positive arg1 carries the number of duplicate records found during the import.
				if(msg.arg1 > 0)
					DuplicateWarningDLG(msg.arg1);

			} else if (msg.what == R.id.udm_export_cloud_wcxf_cancel) {
				mExportWcxfName = "";
				if (mExportWcxfProgressDialog != null
						&& mExportWcxfProgressDialog.isShowing()) {
					mExportWcxfProgressDialog.setProgress(0);
					mExportWcxfProgressDialog.dismiss();
				}
			}
			else if (msg.what == R.id.udm_export_wcxf_step) {
				if(!mIsCloudEnable) {
					if (mExportWcxfProgress != null) {
						if (msg.arg1 < mTotalExportRecords) {
							int value = ((msg.arg1) * 100) / mTotalExportRecords;
							mExportWcxfProgress.onProgressUpdate(value);
						}
					}
				}
				else {
					if(mExportCloudWcxfProgress != null) {
						if(msg.arg1 >= 0 && msg.arg1 < mTotalExportRecords) {
							// Cloud export splits the bar: building the file fills the first 30%.
							// The division is integer before scaling, so arg1 = 4 of 10 records
							// gives (5 * 100) / 10 = 50, then 50 * 0.3 = 15.
							double value = ((msg.arg1 + 1) * 100) / mTotalExportRecords;
							value *= 0.3;
							mExportCloudWcxfProgress.onProgressUpdate((int)value);
						}
						else if(msg.arg1 == -1) {
							double value = msg.arg2;
							value *= 0.7;
							mExportCloudWcxfProgress.onProgressUpdate((int)value + 30);
						}
					}
				}
			}
			else if (msg.what == R.id.udm_export_wcxf_finish) {
				if(mIsExportSucess) {
					String message = getResources().getString(R.string.msg_export_success);
					// Only a local export names the written file in the toast.
					if (!mIsCloudEnable)
						message += "\n" + mExportWcxfName;
					Toast.makeText(CardHolderActivity.this, message, Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(CardHolderActivity.this, getResources().getString(R.string.msg_export_failed), Toast.LENGTH_SHORT).show();

				mExportWcxfName = "";
				if (mExportWcxfProgressDialog != null
						&& mExportWcxfProgressDialog.isShowing()) {
					mExportWcxfProgressDialog.setProgress(0);
					mExportWcxfProgressDialog.dismiss();
				}
				// After a cloud export, the group saved before the export is restored and
				// persisted before the activity closes.
				if(mIsCloudEnable) {
					mGlobal.mDefaultGroupID = mGlobal.mSaveGroupID;
					PreferenceInfo.getInstance().setCardholderCategoryID(CardHolderActivity.this, String.valueOf(mGlobal.mDefaultGroupID));
					finish();
				}
			} else if (msg.what == R.id.udm_export_finish) {
				removeDialog(107);
				if (mIsExportSucess)
					Toast.makeText(CardHolderActivity.this, R.string.cardholder_export_success, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(CardHolderActivity.this, R.string.cardholder_export_failed, Toast.LENGTH_LONG).show();
			}
			else if (msg.what == R.id.udm_delete_finish) {
				mIsDeleteRuning = false;
				mGlobal.mSelectedIndex = 0;
				mGlobal.mCurrentIndex = 0;
				reloadCardRecordList(mIsConfigChange);
				switchMode(mIsConfigChange);
				removeDialog(109);
				mCardAdapter.switchEditMode(mIsEditMode);
				setEnable();
			}
			else if(msg.what == R.id.udm_search_wcxf_finish) {
				removeDialog(111);
				showDialog(13);
			}
			else if(msg.what == R.id.udm_search_cloud_wcxf_finish) {
				removeDialog(111);
				showDialog(66);
			}
			else if(msg.what == R.id.udm_cloud_no_network1) {
				removeDialog(111);
				Toast.makeText(CardHolderActivity.this, R.string.main_ac_network_warning, Toast.LENGTH_SHORT).show();
			}
			else if(msg.what == R.id.udm_cloud_no_network2) {
				mExportWcxfName = "";
				if (mExportWcxfProgressDialog != null
						&& mExportWcxfProgressDialog.isShowing()) {
					mExportWcxfProgressDialog.setProgress(0);
					mExportWcxfProgressDialog.dismiss();
				}
				Toast.makeText(CardHolderActivity.this, R.string.main_ac_network_warning, Toast.LENGTH_SHORT).show();
			}
			else if(msg.what == R.id.udm_search_vcf_finish) {
				removeDialog(111);
				showDialog(61);
			}
			else if(msg.what == R.id.udm_download_wcxf_finish) {
				// The download dialog is removed only if it is still on screen.
				if(mDownloadWcxfProgressDialog != null && mDownloadWcxfProgressDialog.isShowing()) {
					removeDialog(120);
				}
				mTotalImportRecords = WCXF_Utility.getWCXFRecordNumber(CardHolderActivity.this, mDwonloadPath);
				// Imports of more than 200 records get a different confirmation dialog than
				// smaller ones.
				if(mTotalImportRecords > 200)
					showDialog(68);
				else
					showDialog(67);
			}
			else if(msg.what == R.id.udm_download_wcxf_step) {
				if(mDownloadWcxfProgress != null)
					mDownloadWcxfProgress.onProgressUpdate(msg.arg1);
			}
			else if(msg.what == R.id.udm_download_wcxf_failed) {
				removeDialog(120);
				// A failed download can be retried or cancelled. The dialog cannot be dismissed
				// any other way.
				AlertDialog alertDialog = new AlertDialog.Builder(CardHolderActivity.this)
				.setTitle(getResources().getString(R.string.app_name))
				.setCancelable(false)
				.setMessage(getResources().getString(R.string.cardholder_msg_download_failed))
				.setNegativeButton(getResources().getString(R.string.common_cancel_label), mCloudDownloadCancelDialogListener)
				.setPositiveButton(getResources().getString(R.string.cardholder_msg_download_retry), mCloudDownloadRetryDialogListener)
				.create();
				alertDialog.show();
				Toast.makeText(CardHolderActivity.this, R.string.cardholder_msg_download_failed, Toast.LENGTH_LONG).show();
			}
			else if(msg.what == R.id.udm_upload_wcxf_failed) {
				if(mExportWcxfProgressDialog != null){
					mExportWcxfProgressDialog.setProgress(0);
					mExportWcxfProgressDialog.dismiss();
				}
				// arg1 selects the failure: 0 offers retry, 1 is out of drive space, 2 is file
				// size. Any other value only closes the progress dialog.
				if(msg.arg1 == 0) {
					mGlobal.mDefaultChange = false;
					AlertDialog alertDialog = new AlertDialog.Builder(CardHolderActivity.this)
					.setTitle(getResources().getString(R.string.app_name))
					.setCancelable(false)
					.setMessage(getResources().getString(R.string.cardholder_msg_upload_failed))
					.setNegativeButton(getResources().getString(R.string.common_cancel_label), mCloudCancelDialogListener)
					.setPositiveButton(getResources().getString(R.string.cardholder_msg_upload_retry), mCloudUploadRetryDialogListener)
					.create();
					alertDialog.show();
				}
				else if(msg.arg1 == 1) {
					AlertDialog alertDialog = new AlertDialog.Builder(CardHolderActivity.this)
					.setTitle(getResources().getString(R.string.app_name))
					.setCancelable(false)
					.setMessage(getResources().getString(R.string.cardholder_msg_drive_space_failed))
					.setPositiveButton(getResources().getString(R.string.common_cancel_label), mCloudCancelDialogListener)
					.create();
					alertDialog.show();
				}
				else if(msg.arg1 == 2) {
					AlertDialog alertDialog = new AlertDialog.Builder(CardHolderActivity.this)
					.setTitle(getResources().getString(R.string.app_name))
					.setCancelable(false)
					.setMessage(getResources().getString(R.string.cardholder_msg_upload_file_size_failed))
					.setPositiveButton(getResources().getString(R.string.common_cancel_label), mCloudCancelDialogListener)
					.create();
					alertDialog.show();
				}
			}
			else if(msg.what == R.id.udm_cloud_create_folder_error) {
				removeDialog(111);
				mExportWcxfName = "";
				if (mExportWcxfProgressDialog != null
						&& mExportWcxfProgressDialog.isShowing()) {
					mExportWcxfProgressDialog.setProgress(0);
					mExportWcxfProgressDialog.dismiss();
				}
				if(mIsCloudEnable) {
					mGlobal.mDefaultGroupID = mGlobal.mSaveGroupID;
					PreferenceInfo.getInstance().setCardholderCategoryID(CardHolderActivity.this, String.valueOf(mGlobal.mDefaultGroupID));
					finish();
				}
				Toast.makeText(CardHolderActivity.this, R.string.cloud_drive_create_folder_error, Toast.LENGTH_SHORT).show();
			}
			else if(msg.what == R.id.udm_search_file_authentication) {
				// arg1 == 1 reports an authentication error. Any other value starts the cloud file
				// search.
				if(msg.arg1 == 1)
					Toast.makeText(CardHolderActivity.this, R.string.cloud_drive_authentication_error, Toast.LENGTH_LONG).show();
				else {
					showDialog(111);
					SearchCloudWcxfThread thread = new SearchCloudWcxfThread();
					if (thread != null)
						thread.start();
				}
			}
		}
	};
}
