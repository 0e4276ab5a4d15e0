package com.zenvetia.bcr.worldcard.main;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.preference.PreferenceActivity;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.cloud.drive.PPCloudFile;
import com.zenvetia.cloud.drive.PPCloudInfo;
import com.zenvetia.cloud.drive.PPCloudListener;
import java.io.File;

// Background task that builds a backup zip and uploads it to a cloud drive,
// reporting progress and results through handlers, plus a small view holder.
// Members used here but declared elsewhere in the class:
//   private Handler mMessageHandler;
//   private Handler mDataHandler;
//   private void checkBackupCloudDir(int cloudId);
//   private String backupWithNoImageAction();
//   private String backupWithImageAction();
public final class SettingActivity extends PreferenceActivity {

    // ==============================================================================================
    // Inner Class
    // ==============================================================================================
    class UploadCloudZipProgress extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Keeps the screen on for the whole backup and upload; onPostExecute clears the flag.
            SettingActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mGlobal.mIsDestroy = false;
            showDialog(112);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mUploadZipProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            SettingActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Runs after doInBackground returns on every path, so the running flag and dialog are
            // always reset.
            mGlobal.mIsWCXFRuning = false;
            if (mUploadZipProgressDialog != null && mUploadZipProgressDialog.isShowing()) {
                mUploadZipProgressDialog.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {

            // Without a message handler nothing is built or uploaded and the task just returns.
            if (mMessageHandler != null) {

                mCloudPath = "";
                boolean isBackupImage = PreferenceInfo.getInstance().getBackupImageValue();
                if (isBackupImage) {
                    mCloudPath = backupWithImageAction();
                } else {
                    mCloudPath = backupWithNoImageAction();
                }

                boolean isSuccess = false;
                // Both backup actions signal failure with an empty path, so a non-empty path
                // counts as a built zip.
                if (mCloudPath.length() > 0)
                    isSuccess = true;
                if (!isSuccess) {
                    mGlobal.mIsStopSync = false;
                    // A failed zip build is reported on the data handler, not the message handler
                    // used for every later outcome.
                    mDataHandler.obtainMessage(R.id.udm_backup_zip_finish, Boolean.valueOf(isSuccess)).sendToTarget();

                } else {
                    // The zip exists, so the UI is told to move to the upload step before any
                    // network check.
                    mMessageHandler.obtainMessage(R.id.udm_export_wcxf_step, 0, 0).sendToTarget();
                    boolean isNetworkOn = CommonUtility.checkInternetConnection(SettingActivity.this);
                    if (isNetworkOn) {
                        int cloudType = PreferenceInfo.getInstance().getCloudDriveType(SettingActivity.this);
                        if (cloudType != -1) {
                            // Map the stored drive type to the cloud manager's drive id
                            int cloudID = -1;
                            // Any type other than 0, 1 or 2 leaves the id at -1 and ends in the
                            // unsupported branch.
                            if (cloudType == 0)
                                cloudID = 101;
                            else if (cloudType == 1)
                                cloudID = 102;
                            else if (cloudType == 2)
                                cloudID = 100;

                            if (cloudID != -1) {
                                final String zipDirName = DateUtility.getBackupBuildDateInfo();
                                final String zipFileName = zipDirName + ".zip";
                                // Called before any upload so the drive's backup directory is
                                // checked for this drive id.
                                checkBackupCloudDir(cloudID);
                                final File zipFile = new File(mCloudPath);
                                // A path was returned but the file is gone, which is reported as a
                                // generic failure (arg1 0).
                                if (zipFile.exists()) {
                                    PPCloudInfo info = mGlobal.mCloudManager.getDriveInfo(cloudID);
                                    if (info != null) {
                                        // Free space is total minus used; with 5,000,000 total and
                                        // 4,800,000 used, a 300,000-byte zip is rejected with arg1
                                        // 1.
                                        long cloudFreeSize = info.mTotalSpace - info.mUsedSpace;
                                        if (cloudFreeSize < zipFile.length()) {
                                            mMessageHandler.obtainMessage(R.id.udm_upload_wcxf_failed, 1, 0).sendToTarget();
                                        } else if (cloudID == 102 && (info.mMaxFileSize < zipFile.length())) {
                                            mMessageHandler.obtainMessage(R.id.udm_upload_wcxf_failed, 2, 0).sendToTarget();
                                        } else {

                                            PPCloudFile cloudFolder = new PPCloudFile();
                                            if (cloudID == 102) {
                                                cloudFolder.mName = zipFileName;
                                                cloudFolder.mPath = "Backup";
                                            } else if (cloudID == 101) {
                                                cloudFolder.mName = zipFileName;
                                                cloudFolder.mPath = "/WorldCard/Backup";
                                            } else if (cloudID == 100) {
                                                cloudFolder.mName = zipFileName;
                                                String[] oldDir = {"WorldCard", "Backup"};
                                                // Drive 100 targets the folder by id, not path, so
                                                // the WorldCard/Backup folders are created first and
                                                // their id looked up.
                                                isSuccess = mGlobal.mCloudManager.createFolder(cloudID, oldDir);
                                                if (isSuccess) {

                                                    cloudFolder.mID = mGlobal.mCloudManager.getFolderId(cloudID, oldDir);
                                                }
                                            }

                                            // For drives 101 and 102 isSuccess is still true from
                                            // the non-empty path check, so only drive 100 can fail
                                            // here.
                                            if (!isSuccess) {

                                                mMessageHandler.obtainMessage(R.id.udm_cloud_create_folder_error).sendToTarget();
                                            } else {

                                                mGlobal.mCloudManager.insertFile(cloudID, cloudFolder, zipFile, new PPCloudListener() {

                                                    @Override
                                                    public void onFailed() {

                                                        mGlobal.mIsStopSync = false;
                                                        mMessageHandler.obtainMessage(R.id.udm_upload_wcxf_failed, 0, 0).sendToTarget();
                                                    }

                                                    @Override
                                                    public void onProgress(int current) {

                                                        // arg1 -1 marks upload progress with the value in
                                                        // arg2, unlike the step-0 message sent once the zip
                                                        // is built.
                                                        mMessageHandler.obtainMessage(R.id.udm_export_wcxf_step, -1, current).sendToTarget();
                                                    }

                                                    @Override
                                                    public void onFinish() {

                                                        mGlobal.mIsStopSync = false;
                                                        // The local zip is removed only after a finished
                                                        // upload; on failure or cancel it stays on disk.
                                                        File deleteFile = new File(mCloudPath);
                                                        if (deleteFile != null && deleteFile.exists()) {

                                                            deleteFile.delete();
                                                        }

                                                        // The finish message is skipped once the activity is
                                                        // marked destroyed; onPreExecute clears this flag.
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
                                        // No drive info means the free-space and size limits
                                        // cannot be checked, so the upload is not attempted.
                                        mMessageHandler.obtainMessage(R.id.udm_upload_wcxf_failed, 0, 0).sendToTarget();
                                    }
                                } else {
                                    mGlobal.mIsStopSync = false;
                                    mMessageHandler.obtainMessage(R.id.udm_upload_wcxf_failed, 0, 0).sendToTarget();
                                }

                            } else {
                                //not support
                                mGlobal.mIsStopSync = false;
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

            // The result is always null; every outcome reaches the UI only through handler
            // messages.
            return null;
        }
    }

    // ==============================================================================================
    // Data Structure
    // ==============================================================================================
    class ZipView {
        RadioButton mDisplayFileName;
        TextView mDisplayFilePath;
    }

    // ==============================================================================================
    // Field
    // ==============================================================================================

    private static Global mGlobal = null;

    private ProgressDialog mUploadZipProgressDialog = null;

    private String mCloudPath = "";
}
