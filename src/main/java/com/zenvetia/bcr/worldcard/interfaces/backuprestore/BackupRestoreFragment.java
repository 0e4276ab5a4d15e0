/*
 * Lets the user pick local storage or one of three cloud drives, back all cards up into a
 * timestamped zip, and list, restore or delete earlier backups. A radio button calls
 * selectStorage, which records the position in BackupRestoreActivity's static state and signs in
 * to the drive; the Backup and Restore buttons both pass checkStorage first. Backup runs
 * BackupTask, which zips on a worker thread and, for a cloud storage, hands the archive to
 * uploadBackup's nested chain of drive-info, create-folder and upload callbacks. The file lists
 * live in static lists on BackupRestoreActivity, so listBackupFiles, restore and deleteBackupFile
 * all index the list that mCheckedPosition selects with the adapter's position. Finished backups
 * are stored in preferences and shown by refreshHistoryInfo.
 */
package com.zenvetia.bcr.worldcard.interfaces.backuprestore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.BackupRestoreActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.cloudstorage.CloudEntry;
import com.zenvetia.cloudstorage.CloudInfo;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * Backup and restore of all cards: the database and the card images in one zip archive, kept in
 * the data folder's "backup" folder (storage 0) or in the "backup" folder of a cloud drive
 * (storages 1 to 3: Google Drive, or Huawei DBank on China builds; Dropbox; OneDrive). The archive
 * holds the folders images (with a copy of the database), bitmap and thumbnails, the layout
 * BackupRestoreActivity.Restore unpacks.
 */
public class BackupRestoreFragment extends Fragment {
    /**
     * Names the backup folder both under the data path and on a cloud drive, where it sits below
     * getCloudRootFolder().
     */
    private static final String BACKUP_FOLDER = "backup";
    /**
     * Fixed temp-folder name for a downloaded cloud backup; restore deletes it before each
     * download and after a failed one.
     */
    private static final String CLOUD_DOWNLOAD_FILE = "cloud_download.zip";

    /**
     * Set in onAttach; dialogs, toasts and cloud calls all use it, so the fragment must be
     * attached before any of them run.
     */
    private Activity mActivity;
    private TextView mTextViewLastBackup;
    private TextView mTextViewLastRestore;
    private TextView mTextViewFileListTitle;
    private RecyclerView mRecyclerViewFileList;
    /**
     * One spinner at a time: showProgressDialog dismisses the previous one before making a new
     * one.
     */
    private ProgressDialog mProgressDialog;

    public static BackupRestoreFragment newInstance() {
        return new BackupRestoreFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity; the cast throws ClassCastException otherwise.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_backuprestore, container, false);

        mTextViewLastBackup = (TextView) view.findViewById(R.id.textView_LastBackup);
        mTextViewLastRestore = (TextView) view.findViewById(R.id.textView_LastRestore);
        mTextViewFileListTitle = (TextView) view.findViewById(R.id.textView_FileListTitle);
        mRecyclerViewFileList = (RecyclerView) view.findViewById(R.id.recyclerView_FileList);
        mRecyclerViewFileList.setLayoutManager(new LinearLayoutManager(mActivity));

        ((RadioButton) view.findViewById(R.id.radioButton_Cloud1)).setText(getStorageName(mActivity, getServiceProvider(mActivity, 1)));
        ((RadioGroup) view.findViewById(R.id.radioGroup_Storage)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Radio ids map to positions 0 to 3, the same positions getServiceProvider turns
                // into provider codes.
                if (checkedId == R.id.radioButton_Local) {
                    selectStorage(0);
                } else if (checkedId == R.id.radioButton_Cloud1) {
                    selectStorage(1);
                } else if (checkedId == R.id.radioButton_Cloud2) {
                    selectStorage(2);
                } else if (checkedId == R.id.radioButton_Cloud3) {
                    selectStorage(3);
                }
            }
        });

        ((Button) view.findViewById(R.id.button_Backup)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkStorage shows its own toast when it refuses, so nothing more is needed
                // here.
                if (checkStorage()) {
                    // THREAD_POOL_EXECUTOR lets the backup run alongside other AsyncTasks instead
                    // of queueing behind them on the default serial executor.
                    new BackupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        ((Button) view.findViewById(R.id.button_Restore)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStorage()) {
                    // Marks the list as one to restore from, so showFileList titles it with the
                    // restore hint rather than the delete-for-space one.
                    BackupRestoreActivity.mListFileReason = BackupRestoreActivity.LIST_FILE_REASON.SELECT_RESTORE_FILE;
                    listBackupFiles();
                }
            }
        });

        // Fills the history lines now that the text views exist; refreshHistoryInfo returns early
        // if called before this.
        refreshHistoryInfo();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity makes the adapter right after it adds this fragment.
        if (BackupRestoreActivity.mBackupRestoreEditorAdapter != null) {
            mRecyclerViewFileList.setAdapter(BackupRestoreActivity.mBackupRestoreEditorAdapter);
            BackupRestoreActivity.mBackupRestoreEditorAdapter.setOnItemClickListener(new BackupRestoreEditorAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The position is the adapter's; askRestore and deleteBackupFile look it up in
                    // whichever list mCheckedPosition selects.
                    askRestore(position);
                }

                @Override
                public void onRemoveClick(View view, int position) {
                    deleteBackupFile(position);
                }
            });
        }
    }

    /** 0 local; 1 Google Drive (Huawei DBank on China builds); 2 Dropbox; 3 OneDrive. */
    public static int getServiceProvider(Context context, int position) {
        // Example: position 1 gives 4 on a China build and 3 otherwise; position 0 or anything out
        // of range gives -1.
        switch (position) {
            case 1:
                return VersionManager.isChinaVersion(context) ? 4 : 3;
            case 2:
                return 6;
            case 3:
                return 8;
            default:
                return -1;
        }
    }

    private static String getStorageName(Context context, long serviceProvider) {
        // Codes as getServiceProvider returns them; -1, which onBackupFinished stores for local,
        // and any unknown code fall to the local storage name.
        switch ((int) serviceProvider) {
            case 3:
                return context.getString(R.string.Com_GoogleDrive);
            case 4:
                return context.getString(R.string.Com_HuaweiDbank);
            case 6:
                return context.getString(R.string.Com_Dropbox);
            case 8:
                return context.getString(R.string.Com_OneDrive);
            default:
                return context.getString(R.string.Com_LocalStorage);
        }
    }

    private static String getLocalBackupPath() {
        return FileManager.DATA_PATH + BACKUP_FOLDER + File.separator;
    }

    /** The cloud folder the backups go in; DBank takes no "WorldCard" folder above it. */
    private static String getCloudRootFolder() {
        return (CloudStorageManager.getServiceProvider() == 4) ? "" : "WorldCard";
    }

    private void selectStorage(final int position) {
        // Stored before anything else, so checkStorage and the list functions see the new choice
        // even if the sign-in below fails.
        BackupRestoreActivity.mCheckedPosition = position;
        // Both lists are cleared and hidden, since entries from the previous storage would
        // otherwise be restored or deleted by index against the new one.
        BackupRestoreActivity.mLocalFileList.clear();
        BackupRestoreActivity.mCloudEntryList.clear();
        showFileList(false);
        if (position == 0) {
            // Local storage needs no sign-in.
            return;
        }

        // The provider is switched before getInstance is used, so isLoggedIn and login act on the
        // drive just picked.
        CloudStorageManager.setServiceProvider(getServiceProvider(mActivity, position));
        if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
            return;
        }
        if (!NetworkUtil.isConnected(mActivity)) {
            Toast.makeText(mActivity, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
            return;
        }
        // login returns false when it could not start; the outcome itself arrives through
        // onReturn, where 0 means success.
        boolean isStarted = CloudStorageManager.getInstance().login(mActivity, 0, new CloudListener() {
            @Override
            public void onReturn(int id, int returnCode, String message, Object object) {
                if (returnCode == 0) {
                    // On success only the account name is fetched; the file list is not loaded
                    // until Restore is pressed.
                    recordUsername();
                } else {
                    Toast.makeText(mActivity, R.string.Tip_CloudLoginFailed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int id, long doneBytes, long totalBytes) {
            }
        });
        if (!isStarted) {
            Toast.makeText(mActivity, R.string.Tip_CloudLoginFailed, Toast.LENGTH_SHORT).show();
        }
    }

    /** Keeps the account name of the drive for the history and the restore record. */
    private void recordUsername() {
        // Captured now, since the provider is a static setting that may change before the callback
        // arrives.
        final int serviceProvider = CloudStorageManager.getServiceProvider();
        CloudStorageManager.getInstance().getDriveInfo(mActivity, 0, new CloudListener() {
            @Override
            public void onReturn(int id, int returnCode, String message, Object object) {
                // A failed lookup leaves the stored name unchanged.
                if (returnCode != 0 || object == null) {
                    return;
                }
                String username = ((CloudInfo) object).mDisplayName;
                // Provider codes outside this switch store nothing.
                switch (serviceProvider) {
                    case 3:
                        AppPreferenceManager.getInstance().setUsernameGoogleDrive(mActivity, username);
                        break;
                    case 4:
                        AppPreferenceManager.getInstance().setUsernameHuaweiDbank(mActivity, username);
                        break;
                    case 6:
                        AppPreferenceManager.getInstance().setUsernameDropbox(mActivity, username);
                        break;
                    case 8:
                        AppPreferenceManager.getInstance().setUsernameOneDrive(mActivity, username);
                        break;
                }
            }

            @Override
            public void onProgress(int id, long doneBytes, long totalBytes) {
            }
        });
    }

    /** A storage must be chosen, and a cloud one signed in and reachable. */
    private boolean checkStorage() {
        // A negative position means no storage has been chosen.
        if (BackupRestoreActivity.mCheckedPosition < 0) {
            Toast.makeText(mActivity, R.string.Tip_ChooseStorage, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Only cloud positions need network and sign-in checks; local storage passes straight
        // through.
        if (BackupRestoreActivity.mCheckedPosition > 0) {
            if (!NetworkUtil.isConnected(mActivity)) {
                Toast.makeText(mActivity, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                return false;
            }
            if (!CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                Toast.makeText(mActivity, R.string.Tip_CloudLoginFailed, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    private void showFileList(boolean visible) {
        // Null until onCreateView runs; the adapter below is still notified in that case.
        if (mTextViewFileListTitle != null) {
            // The title follows mListFileReason: BACKUP_REQUIRE_STORAGE, set by uploadBackup when
            // the drive is full, asks to delete backups; any other reason asks to choose one to
            // restore.
            mTextViewFileListTitle.setText((BackupRestoreActivity.mListFileReason == BackupRestoreActivity.LIST_FILE_REASON.BACKUP_REQUIRE_STORAGE)
                    ? R.string.Tip_DeleteBackupForSpace : R.string.Tip_ChooseRestoreFile);
            mTextViewFileListTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
            mRecyclerViewFileList.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (BackupRestoreActivity.mBackupRestoreEditorAdapter != null) {
            // Redrawn on each call so the rows match the list just changed.
            BackupRestoreActivity.mBackupRestoreEditorAdapter.notifyDataSetChanged();
        }
    }

    private void showProgressDialog() {
        // Any earlier spinner is dismissed first, so the field keeps hold of the only one shown.
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
        // Not cancelable, so the user waits for the callback that dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // Can be called from each failure path, even when no spinner is showing.
        if (mProgressDialog != null && mProgressDialog.isShowing() && !mActivity.isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    /** Lists the backups of the chosen storage, newest first: local .zip and .wcxf files, cloud .zip files. */
    private void listBackupFiles() {
        if (BackupRestoreActivity.mCheckedPosition == 0) {
            BackupRestoreActivity.mLocalFileList.clear();
            // listFiles returns null when the folder doesn't exist yet or can't be read, which
            // leaves the list empty.
            File[] files = new File(getLocalBackupPath()).listFiles();
            if (files != null) {
                for (File file : files) {
                    // Lower-cased so .ZIP and .WCXF count too.
                    String name = file.getName().toLowerCase();
                    if (file.isFile() && (name.endsWith(".zip") || name.endsWith(".wcxf"))) {
                        BackupRestoreActivity.mLocalFileList.add(file);
                    }
                }
            }
            Collections.sort(BackupRestoreActivity.mLocalFileList, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    // Arguments swapped so the newest file comes first: a file modified at 2000 ms
                    // sorts before one modified at 1000 ms.
                    return Long.compare(file2.lastModified(), file1.lastModified());
                }
            });
            afterListing();
            return;
        }

        showProgressDialog();
        // createFolder also serves to look the folder up: its result object is the folder entry
        // the listing needs.
        boolean isStarted = CloudStorageManager.getInstance().createFolder(mActivity, getCloudRootFolder(), BACKUP_FOLDER, 0, new CloudListener() {
            @Override
            public void onReturn(int id, int returnCode, String message, Object object) {
                // A return code of -6 is let through like 0; either way the callback must carry
                // the folder entry.
                if ((returnCode != 0 && returnCode != -6) || object == null) {
                    dismissProgressDialog();
                    Toast.makeText(mActivity, R.string.Tip_CloudListFailed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only .zip files are listed on a drive, so .wcxf backups can be restored only
                // from local storage.
                boolean isListing = CloudStorageManager.getInstance().listFiles(mActivity, (CloudEntry) object, "zip", 0, new CloudListener() {
                    @Override
                    public void onReturn(int id, int returnCode, String message, Object object) {
                        // The spinner ends on each outcome of the listing, before the list is
                        // replaced.
                        dismissProgressDialog();
                        // Cleared before the failure check, so after a failed listing the list
                        // holds nothing to restore.
                        BackupRestoreActivity.mCloudEntryList.clear();
                        if (returnCode != 0) {
                            Toast.makeText(mActivity, R.string.Tip_CloudListFailed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (object != null) {
                            // Unlike the local list, cloud entries keep the order the drive
                            // returns them in.
                            BackupRestoreActivity.mCloudEntryList.addAll((List<CloudEntry>) object);
                        }
                        afterListing();
                    }

                    @Override
                    public void onProgress(int id, long doneBytes, long totalBytes) {
                    }
                });
                // A listing that fails to start ends the spinner here, the same as a failed
                // callback does.
                if (!isListing) {
                    dismissProgressDialog();
                    Toast.makeText(mActivity, R.string.Tip_CloudListFailed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int id, long doneBytes, long totalBytes) {
            }
        });
        if (!isStarted) {
            dismissProgressDialog();
            Toast.makeText(mActivity, R.string.Tip_CloudListFailed, Toast.LENGTH_SHORT).show();
        }
    }

    private void afterListing() {
        // Checks the list of the current storage: local files for position 0, cloud entries for
        // any other.
        boolean isEmpty = (BackupRestoreActivity.mCheckedPosition == 0) ? BackupRestoreActivity.mLocalFileList.isEmpty() : BackupRestoreActivity.mCloudEntryList.isEmpty();
        if (isEmpty) {
            Toast.makeText(mActivity, R.string.Tip_NoBackupFile, Toast.LENGTH_SHORT).show();
        }
        showFileList(!isEmpty);
    }

    private void askRestore(final int position) {
        // A negative position has no entry in either list, so nothing is asked.
        if (position < 0) {
            return;
        }
        // Not cancelable: the user must pick Restore or Cancel.
        new AlertDialog.Builder(mActivity).setMessage(R.string.Tip_AskRestore).setCancelable(false)
                .setPositiveButton(R.string.Com_Restore, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        restore(position);
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /** A local file is restored as it is; a cloud one is downloaded into the temp folder first. */
    private void restore(int position) {
        if (BackupRestoreActivity.mCheckedPosition == 0) {
            // The position indexes the list shown for the current storage; mCheckedPosition keeps
            // the two lists apart.
            File file = BackupRestoreActivity.mLocalFileList.get(position);
            BackupRestoreActivity.Restore(mActivity, file.getAbsolutePath(), file.getName());
            return;
        }

        final CloudEntry entry = BackupRestoreActivity.mCloudEntryList.get(position);
        final String targetPath = FileManager.TEMP_PATH + CLOUD_DOWNLOAD_FILE;
        // The temp folder may not exist yet.
        FileManager.createDir(FileManager.TEMP_PATH);
        // Removes any archive left from an earlier download before the new one is written to the
        // same path.
        FileUtil.deleteFile(targetPath);
        showProgressDialog();
        boolean isStarted = CloudStorageManager.getInstance().downloadFile(mActivity, targetPath, entry, 0, new CloudListener() {
            @Override
            public void onReturn(int id, int returnCode, String message, Object object) {
                dismissProgressDialog();
                switch (returnCode) {
                    case 0:
                        // The downloaded archive stays in the temp folder for Restore; only failed
                        // downloads delete it here.
                        BackupRestoreActivity.Restore(mActivity, targetPath, entry.mName);
                        break;
                    // -4 is told apart with the not-enough-storage message; every other nonzero
                    // code gives the generic restore failure.
                    case -4:
                        FileUtil.deleteFile(targetPath);
                        Toast.makeText(mActivity, R.string.Tip_NotEnoughStorage, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        FileUtil.deleteFile(targetPath);
                        Toast.makeText(mActivity, R.string.Tip_RestoreFailed, Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onProgress(int id, long doneBytes, long totalBytes) {
            }
        });
        if (!isStarted) {
            dismissProgressDialog();
            Toast.makeText(mActivity, R.string.Tip_RestoreFailed, Toast.LENGTH_SHORT).show();
        }
    }

    /** Removes a backup to make room; the list is shown for this only when a cloud drive was full. */
    private void deleteBackupFile(final int position) {
        if (position < 0) {
            return;
        }
        if (BackupRestoreActivity.mCheckedPosition == 0) {
            // The row goes only once the file itself is deleted, so a failed delete leaves it in
            // place.
            if (FileUtil.deleteFile(BackupRestoreActivity.mLocalFileList.get(position))) {
                BackupRestoreActivity.mLocalFileList.remove(position);
                // The list stays visible even when its last file goes.
                showFileList(true);
            } else {
                Toast.makeText(mActivity, R.string.Tip_DeleteFileFailed, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        showProgressDialog();
        boolean isStarted = CloudStorageManager.getInstance().deleteFile(mActivity, BackupRestoreActivity.mCloudEntryList.get(position), 0, new CloudListener() {
            @Override
            public void onReturn(int id, int returnCode, String message, Object object) {
                dismissProgressDialog();
                if (returnCode == 0) {
                    // The entry leaves the list only after the drive confirms the delete.
                    BackupRestoreActivity.mCloudEntryList.remove(position);
                    showFileList(true);
                } else {
                    Toast.makeText(mActivity, R.string.Tip_DeleteFileFailed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int id, long doneBytes, long totalBytes) {
            }
        });
        if (!isStarted) {
            dismissProgressDialog();
            Toast.makeText(mActivity, R.string.Tip_DeleteFileFailed, Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows the last backup and the last restore: time, storage and account, file. */
    public void refreshHistoryInfo() {
        // Called from onCreateView and onBackupFinished; before the views exist or before attach
        // it does nothing.
        if (mTextViewLastBackup == null || mActivity == null) {
            return;
        }
        // The same none text serves both lines.
        String none = mActivity.getResources().getString(R.string.Tip_NoLastBackupTime);

        String backupTime = AppPreferenceManager.getInstance().getLastBackupTime(mActivity);
        String backupText = mActivity.getResources().getString(R.string.Com_LastBackupTime) + " : ";
        // A null or empty stored time means no backup has been recorded.
        if (backupTime != null && backupTime.length() > 0) {
            // The time is shown in the phone's zone, then the storage name and account on a second
            // line.
            backupText += toLocalTime(backupTime) + "\n" + getStorageName(mActivity, AppPreferenceManager.getInstance().getLastBackupStorage(mActivity))
                    + " " + AppPreferenceManager.getInstance().getLastBackupStorageUsername(mActivity);
            // The size is known only in memory for a backup made since the process started, so it
            // shows only while the stored time still equals the one recorded then.
            if (backupTime.equals(BackupRestoreActivity.mRecordBackupTime)) {
                backupText += "\n" + FileManager.getFileSizeString(BackupRestoreActivity.mRecordBackupFileSize);
            }
        } else {
            backupText += none;
        }
        mTextViewLastBackup.setText(backupText);

        String restoreTime = AppPreferenceManager.getInstance().getLastRestoreTime(mActivity);
        String restoreText = mActivity.getResources().getString(R.string.Com_LastRestoreTime) + " : ";
        if (restoreTime != null && restoreTime.length() > 0) {
            restoreText += toLocalTime(restoreTime) + "\n" + getStorageName(mActivity, AppPreferenceManager.getInstance().getLastRestoreStorage(mActivity))
                    + " " + AppPreferenceManager.getInstance().getLastRestoreStorageUsername(mActivity)
                    + "\n" + AppPreferenceManager.getInstance().getLastRestoreFileName(mActivity);
        } else {
            restoreText += none;
        }
        mTextViewLastRestore.setText(restoreText);
    }

    /** The stored UTC time ("yyyy-MM-dd'T'HH:mm:ss'Z'") in the phone's zone. */
    private static String toLocalTime(String utcTime) {
        try {
            // The 'Z' in the input pattern is a literal, so the UTC zone has to be passed in for
            // the parse.
            return DateTimeUtil.changeDateFormat(utcTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), "yyyy'/'MM'/'dd' 'HH':'mm':'ss", TimeZone.getDefault());
        } catch (ParseException e) {
            // An unparsable time is shown as stored rather than dropped.
            return utcTime;
        }
    }

    /**
     * Builds the archive off the UI thread: the database is closed so that its file is complete,
     * copied into the images folder, the three folders are zipped, the copy is deleted and the
     * database opened again. A local backup is then done; a cloud one goes on to upload.
     */
    private class BackupTask extends AsyncTask<Void, Void, File> {
        /**
         * Field initializers run when the task is created on the UI thread, so the local or cloud
         * choice is fixed when Backup is pressed.
         */
        private final Context mContext = mActivity.getApplicationContext();
        private final boolean mIsLocal = (BackupRestoreActivity.mCheckedPosition == 0);

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected File doInBackground(Void... params) {
            // A local backup is written straight into the backup folder; a cloud one is built in
            // the temp folder and deleted after the upload.
            String zipDir = mIsLocal ? getLocalBackupPath() : FileManager.TEMP_PATH;
            // The name carries local time to the second, so two backups in the same second get the
            // same name.
            String zipName = "WorldCard_" + DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss", TimeZone.getDefault()) + ".zip";
            // The database copy sits in the images folder so that zipping the three folders picks
            // it up.
            String databaseCopy = FileManager.IMAGES_PATH + "worldcard.sqlite";

            FileManager.createDir(zipDir);
            FileManager.createDir(FileManager.IMAGES_PATH);
            Card.closeDatabase();
            boolean isSuccess = FileUtil.copyFile(FileManager.PRIVATE_DB_PATH + "worldcard.sqlite", databaseCopy);
            // Reopened right after the copy whatever its result, so the app gets its database back
            // before the slower zip step.
            Card.openDatabase(mContext);
            if (isSuccess) {
                // Zipping is skipped when the copy failed, so no archive without the database is
                // made.
                isSuccess = FileUtil.zipFiles(new ArrayList<String>(Arrays.asList(FileManager.IMAGES_PATH, FileManager.BITMAPS_PATH, FileManager.THUMBNAILS_PATH)), zipDir, zipName, null);
            }
            // The copy is deleted on success and failure alike, so the images folder keeps no
            // database file.
            FileUtil.deleteFile(databaseCopy);
            // null tells onPostExecute the backup failed.
            return isSuccess ? new File(zipDir, zipName) : null;
        }

        @Override
        protected void onPostExecute(File zipFile) {
            if (zipFile == null) {
                dismissProgressDialog();
                Toast.makeText(mActivity, R.string.Tip_BackupFailed, Toast.LENGTH_SHORT).show();
            } else if (mIsLocal) {
                dismissProgressDialog();
                // -1 is the storage code for local, with an empty username.
                onBackupFinished(zipFile.length(), -1L, "");
            } else {
                // The spinner stays up; uploadBackup's callbacks dismiss it.
                uploadBackup(zipFile);
            }
        }
    }

    /**
     * Checks the drive's free space, makes the backup folder and uploads the archive; the local
     * archive goes whatever the outcome. When the drive lacks room, its backups are listed for
     * removal instead; an archive over the drive's largest file fails as an upload does.
     */
    private void uploadBackup(final File zipFile) {
        final CloudStorageManager manager = CloudStorageManager.getInstance();
        // Shared failure path for most steps: ends the spinner, deletes the local archive and
        // reports failure; the code and message passed in are not used.
        final CloudListener onFailure = new CloudListener() {
            @Override
            public void onReturn(int id, int returnCode, String message, Object object) {
                dismissProgressDialog();
                FileUtil.deleteFile(zipFile);
                Toast.makeText(mActivity, R.string.Tip_BackupFailed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(int id, long doneBytes, long totalBytes) {
            }
        };

        // The steps run nested: each starts only from the previous step's successful callback, and
        // a step that fails to start reports through onFailure.
        boolean isStarted = manager.getDriveInfo(mActivity, 0, new CloudListener() {
            @Override
            public void onReturn(int id, int returnCode, String message, final Object info) {
                if (returnCode != 0 || info == null) {
                    onFailure.onReturn(id, returnCode, message, null);
                    return;
                }
                // Free space is total minus used: a 30 MB archive on a drive with 100 MB total and
                // 80 MB used, so 20 MB free, is refused.
                if (zipFile.length() > ((CloudInfo) info).mTotalSpace - ((CloudInfo) info).mUsedSpace) {
                    dismissProgressDialog();
                    FileUtil.deleteFile(zipFile);
                    Toast.makeText(mActivity, R.string.Tip_NotEnoughCloudStorage, Toast.LENGTH_LONG).show();
                    // The list then opens with the delete-for-space title for the drive still
                    // selected.
                    BackupRestoreActivity.mListFileReason = BackupRestoreActivity.LIST_FILE_REASON.BACKUP_REQUIRE_STORAGE;
                    listBackupFiles();
                    return;
                }
                if (zipFile.length() > ((CloudInfo) info).mMaxFileSize) {
                    onFailure.onReturn(id, -1, "", null);
                    return;
                }
                boolean isCreating = manager.createFolder(mActivity, getCloudRootFolder(), BACKUP_FOLDER, 0, new CloudListener() {
                    @Override
                    public void onReturn(int id, int returnCode, String message, Object folder) {
                        // -6 passes like 0, as in listBackupFiles; the folder entry is still
                        // required.
                        if ((returnCode != 0 && returnCode != -6) || folder == null) {
                            onFailure.onReturn(id, returnCode, message, null);
                            return;
                        }
                        // The drive-side name is the local archive's name, so the timestamp
                        // carries over.
                        boolean isUploading = manager.uploadFile(mActivity, (CloudEntry) folder, zipFile.getName(), zipFile.getAbsolutePath(), 0, new CloudListener() {
                            @Override
                            public void onReturn(int id, int returnCode, String message, Object object) {
                                if (returnCode != 0) {
                                    onFailure.onReturn(id, returnCode, message, null);
                                    return;
                                }
                                dismissProgressDialog();
                                // The size is read before the delete, since length() of a deleted
                                // file is 0.
                                long fileSize = zipFile.length();
                                FileUtil.deleteFile(zipFile);
                                // The account name comes from the drive info fetched at the start
                                // of this chain.
                                onBackupFinished(fileSize, CloudStorageManager.getServiceProvider(), ((CloudInfo) info).mDisplayName);
                            }

                            @Override
                            public void onProgress(int id, long doneBytes, long totalBytes) {
                            }
                        });
                        if (!isUploading) {
                            onFailure.onReturn(id, -1, "", null);
                        }
                    }

                    @Override
                    public void onProgress(int id, long doneBytes, long totalBytes) {
                    }
                });
                if (!isCreating) {
                    onFailure.onReturn(id, -1, "", null);
                }
            }

            @Override
            public void onProgress(int id, long doneBytes, long totalBytes) {
            }
        });
        if (!isStarted) {
            // id 0 stands in here as no request was started.
            onFailure.onReturn(0, -1, "", null);
        }
    }

    /** Records the backup (storage -1 is local) and drops the backup reminders it answers. */
    private void onBackupFinished(long fileSize, long serviceProvider, String username) {
        // Stored in UTC, the format toLocalTime parses back for display.
        BackupRestoreActivity.mRecordBackupTime = DateTimeUtil.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"));
        // Kept in memory only; refreshHistoryInfo shows it while mRecordBackupTime matches the
        // stored time.
        BackupRestoreActivity.mRecordBackupFileSize = fileSize;
        AppPreferenceManager.getInstance().setLastBackupTime(mActivity, BackupRestoreActivity.mRecordBackupTime);
        AppPreferenceManager.getInstance().setLastBackupStorage(mActivity, serviceProvider);
        AppPreferenceManager.getInstance().setLastBackupStorageUsername(mActivity, username);
        DBManager.mNotify.deleteNotifyByType(0);
        refreshHistoryInfo();
        Toast.makeText(mActivity, R.string.Tip_BackupFinished, Toast.LENGTH_SHORT).show();
    }
}
