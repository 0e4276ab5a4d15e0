/*
 * Restores the contact database and card images from a backup file, which is either a zip archive
 * or a readable WCXF file with records, and then rebuilds groups, the sync queue and some
 * settings. onActivityResult takes the first path from a file picker result and passes it to
 * Restore, which runs RestoreTask on a background thread behind a progress dialog that cannot be
 * cancelled. The task reads static fields that this activity shares with its fragment and adapter.
 * mCheckedPosition must be set to 0 to 3 before a restore; onCreate resets it to -1, and with -1
 * the task fails. On success the task records the time, file name and storage, refreshes the
 * fragment and finishes the activity.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.exchange.WCXF_IO;
import com.zenvetia.bcr.worldcard.interfaces.backuprestore.BackupRestoreEditorAdapter;
import com.zenvetia.bcr.worldcard.interfaces.backuprestore.BackupRestoreFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.cloudstorage.CloudEntry;
import com.zenvetia.cloudstorage.CloudStorageManager;
import com.zenvetia.fileexplorer.FEResult;
import com.zenvetia.lite.JNISDK_LITE;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class BackupRestoreActivity extends FragmentActivity {
    private static final String TAG = BackupRestoreActivity.class.getSimpleName();

    private FEResult mFEResult;
    public static final int REQUEST_CODE_BACKUP_RESTORE = 9011;

    public static final class LIST_FILE_REASON {
        public static final int SELECT_RESTORE_FILE = 0;
        public static final int BACKUP_REQUIRE_STORAGE = 1;
    }

    /**
     * Selected storage row, kept static so the static RestoreTask can read it. Values 0 to 3 run a
     * restore; any other value makes doInBackground return false.
     */
    public static int mCheckedPosition;
    public static int mListFileReason;
    public static BackupRestoreEditorAdapter mBackupRestoreEditorAdapter;
    /**
     * Static handle that onPostExecute uses to refresh the history after a successful restore;
     * each onCreate points it at a new instance.
     */
    public static BackupRestoreFragment mBackupRestoreFragment;
    public static List<CloudEntry> mCloudEntryList = new ArrayList<>();
    public static List<File> mLocalFileList = new ArrayList<>();

    public static String mRecordBackupTime = "";
    public static long mRecordBackupFileSize = 0;
    /**
     * Set on each successful restore to the current UTC time as text; the same value is saved in
     * preferences as the last restore time.
     */
    public static String mRecordRestoreTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backuprestore);
        FileManager.initDir(this);

        // Reset on every creation, so a restore cannot use a selection left over from an earlier
        // visit until a row is chosen again.
        mCheckedPosition = -1;
        mBackupRestoreFragment = BackupRestoreFragment.newInstance();
        // Unlike the search screens, this replace runs even on recreation, so a new fragment
        // replaces the restored one and the static field always names the newest.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_BackupRestoreFragment, mBackupRestoreFragment).commit();

        mBackupRestoreEditorAdapter = new BackupRestoreEditorAdapter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed pick for this request code is handled; cancelled results and other
        // codes do nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_BACKUP_RESTORE:
                    if (data != null) {
                        if (data.getExtras() != null) {
                            // The picker returns its selection in the serializable "FERESULT"
                            // extra. Only the first path is used, and if that file no longer
                            // exists, no restore starts.
                            mFEResult = (FEResult) data.getSerializableExtra("FERESULT");
                            String[] allPaths = mFEResult.mAllPath;
                            if (allPaths != null) {
                                if (allPaths.length > 0) {
                                    if (FileUtil.isFileExists(allPaths[0])) {
                                        File file = new File(allPaths[0]);
                                        // Passes the activity as the task's context; onPostExecute
                                        // later casts it to Activity to set the result and finish.
                                        Restore(this, allPaths[0], file.getName());
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses the thread pool executor, so the restore does not wait behind other AsyncTasks on the
     * default serial executor. Only path is restored; filename is just saved to preferences after
     * success.
     */
    public static void Restore(Context context, String path, String filename) {
        RestoreTask task = new RestoreTask(context, filename);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
    }

    /**
     * A static nested class, so it holds no implicit reference to the activity; it reaches shared
     * state through the static fields and the context it is given.
     */
    public static class RestoreTask extends AsyncTask<String, Integer, Boolean> {
        private ProgressDialog mProgressDialog = null;
        private String mFilenameToRecord;
        private Context mContext;

        RestoreTask(Context context, String filenameToRecord) {
            mContext = context;
            mFilenameToRecord = filenameToRecord;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner cannot be dismissed by back or an outside touch and keeps the screen on,
            // so it stays up and the device stays awake while the database file is swapped.
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mContext.getResources().getString(R.string.Tip_PleaseWait));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isSuccess = true;
            // Positions 0 to 3 run the same restore logic; they differ only in the source that
            // onPostExecute records.
            switch (mCheckedPosition) {
                case 0:
                case 1:
                case 2:
                case 3:
                    // A .zip name means a full backup. Any other file must be readable and hold at
                    // least one WCXF record, or the restore fails without touching any data.
                    if (params[0].endsWith(".zip")) {
                        FileUtil.unzipFile(params[0], FileManager.TEMP_PATH);
                        FileUtil.deleteFile(FileManager.TEMP_PATH + "worldcard.sqlite"); //Delete raw database.

                        // The database at the archive root has just been dropped. The copy inside
                        // the archive's images folder is the one restored, staged at
                        // TEMP_PATH/worldcard.sqlite.
                        FileUtil.copyFile(FileManager.TEMP_PATH + "images" + File.separator + "worldcard.sqlite", FileManager.TEMP_PATH + "worldcard.sqlite");

                        File defaultImagesDirectory = new File(FileManager.IMAGES_PATH);
                        File defaultBitmapDirectory = new File(FileManager.BITMAPS_PATH);
                        File defaultThumbnailsDirectory = new File(FileManager.THUMBNAILS_PATH);
                        File zipImagesDirectory = new File(FileManager.TEMP_PATH + "images");
                        File zipBitmapDirectory = new File(FileManager.TEMP_PATH + "bitmap");
                        File zipThumbnailsDirectory = new File(FileManager.TEMP_PATH + "thumbnails");

                        // The live image folders are replaced only when the extracted images
                        // folder holds at least one .jpg, matched without regard to case.
                        // Otherwise the live folders stay and the extracted ones are deleted.
                        boolean hasJpg = false;

                        if (FileUtil.isFileExists(zipImagesDirectory)) {
                            File[] files = zipImagesDirectory.listFiles();
                            if (files != null) {
                                for (File file : files) {
                                    if (file.getName().toLowerCase().endsWith(".jpg")) {
                                        hasJpg = true;
                                        break;
                                    }
                                }
                            }
                        }

                        String tmpFilePath = FileManager.TEMP_PATH + "worldcard.sqlite";
                        String oldFilePath = FileManager.PRIVATE_DB_PATH + "worldcard_tmp.sqlite";
                        String newFilePath = FileManager.PRIVATE_DB_PATH + "worldcard.sqlite";
                        File oldFile = new File(oldFilePath);
                        File newFile = new File(newFilePath);

                        //Rename local database to tmp and create the new one.
                        if (FileUtil.isFileExists(newFile)) {
                            // If there is no live database, isSuccess stays true and the copy goes
                            // ahead. If the rename fails, nothing else happens and the task
                            // returns false with the live file untouched.
                            isSuccess = newFile.renameTo(oldFile);
                        }
                        if (isSuccess) {
                            // If this copy fails, the else branch below deletes the new file and
                            // renames the saved database back to its place.
                            isSuccess = FileUtil.copyFile(tmpFilePath, newFilePath);
                            if (isSuccess) {
                                if (hasJpg) {
                                    if (FileUtil.isFileExists(zipImagesDirectory)) {
                                        // Each live folder is emptied file by file and then
                                        // removed, so the extracted folder can be renamed onto its
                                        // path; bitmap and thumbnails below follow the same steps.
                                        if ((FileUtil.isFileExists(defaultImagesDirectory)) && defaultImagesDirectory.isDirectory()) {
                                            File[] files = defaultImagesDirectory.listFiles();
                                            for (File file : files) {
                                                FileUtil.deleteFile(file);
                                            }
                                            FileUtil.deleteFile(defaultImagesDirectory);
                                        }
                                        zipImagesDirectory.renameTo(defaultImagesDirectory);
                                    }

                                    if (FileUtil.isFileExists(zipBitmapDirectory)) {
                                        if ((FileUtil.isFileExists(defaultBitmapDirectory)) && defaultBitmapDirectory.isDirectory()) {
                                            File[] files = defaultBitmapDirectory.listFiles();
                                            for (File file : files) {
                                                FileUtil.deleteFile(file);
                                            }
                                            FileUtil.deleteFile(defaultBitmapDirectory);
                                        }
                                        zipBitmapDirectory.renameTo(defaultBitmapDirectory);

                                    }

                                    if (FileUtil.isFileExists(zipThumbnailsDirectory)) {
                                        if ((FileUtil.isFileExists(defaultThumbnailsDirectory)) && defaultThumbnailsDirectory.isDirectory()) {
                                            File[] files = defaultThumbnailsDirectory.listFiles();
                                            for (File file : files) {
                                                FileUtil.deleteFile(file);
                                            }
                                            FileUtil.deleteFile(defaultThumbnailsDirectory);
                                        }
                                        zipThumbnailsDirectory.renameTo(defaultThumbnailsDirectory);
                                    }
                                } else {
                                    FileUtil.deleteFile(zipImagesDirectory);
                                    FileUtil.deleteFile(zipBitmapDirectory);
                                    FileUtil.deleteFile(zipThumbnailsDirectory);
                                }

                                // The saved old database and the staged copy are deleted only once
                                // the new database is in place.
                                FileUtil.deleteFile(oldFile);
                                FileUtil.deleteFile(tmpFilePath);

                                FileUtil.deleteFile(FileManager.IMAGES_PATH + "worldcard.sqlite"); //Delete raw database.

                                // Key 100 is read from the old database before it closes, so its
                                // value can be written back into the restored one.
                                String loginSetting = MySetting.queryData(100);

                                // Closing and reopening makes Card and MySetting work on the newly
                                // copied file.
                                Card.closeDatabase();
                                FileManager.createDirs(mContext);
                                Card.openDatabase(mContext);
                                MySetting.init();
                                // Key 100 read again, now from the restored database; a non-empty
                                // value here also turns on login sync below.
                                String loginSetting2 = MySetting.queryData(100);

                                Group.initGroupToDatabase(mContext);
                                Group.updateGroupToDatabase(mContext);

                                //Queue every restored card for sync.
                                List<CardModel> cardModelList = Card.querySimpleCardList(mContext, 1, false);
                                for (CardModel cardModel : cardModelList) {
                                    Sync.insertSyncContact(cardModel.mID);
                                }

                                // Clears keys 101 and 104 and puts back the key 100 value saved
                                // from before the restore, so the restored file keeps the device's
                                // value, not the backup's.
                                MySetting.updateData(101, "");
                                MySetting.updateData(104, "");
                                MySetting.updateData(100, loginSetting);

                                Card.upgradeSimpleCards(mContext);
                                Card.upgradeFavorites(mContext);

                                Sync.rebuildSyncTable(mContext);

                                FileManager.deleteBackupDatabase(mContext);

                                // Login sync is turned on when any of groups 7, 5, 4 or 6 has
                                // entries or the restored key 100 is non-empty; otherwise the
                                // preference is left as it was.
                                if ((Group.queryGroupSize(7) > 0) || (Group.queryGroupSize(5) > 0) || (Group.queryGroupSize(4) > 0) || (Group.queryGroupSize(6) > 0) || ((loginSetting2 != null) && (loginSetting2.length() > 0))) {
                                    AppPreferenceManager.getInstance().setLoginSyncValue(mContext, true);
                                }
                                int count = Group.queryGroupSize(1);
                                Log.i("ZenveTia", "mIsLitePurchased=" + MainActivity.mIsLitePurchased);
                                Log.i("ZenveTia", "total=" + count);

                                // For example, 101 cards in group 1 with mIsLitePurchased false
                                // calls OverTrialTimes, while exactly 100 cards does not.
                                if (count > 100 && !MainActivity.mIsLitePurchased) {
                                    JNISDK_LITE.OverTrialTimes(FileManager.PRIVATE_ROOT_PATH.getBytes(), CardModelManager.createUniqueID(10).toCharArray(), 20);
                                }
                                Log.i("ZenveTia", "GetCount=" + JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 2));
                            } else {
                                // Rollback: the failed copy is deleted and the saved database is
                                // renamed back, so the old data stays live.
                                FileUtil.deleteFile(newFile);
                                oldFile.renameTo(newFile);
                            }
                        }
                    } else if (FileUtil.isReadableFile(params[0]) && (WCXF_IO.getWCXFRecordNumber(params[0]) > 0)) {
                        // Restore from a WCXF file.
                        FileUtil.deleteFile(FileManager.TEMP_PATH + "worldcard.sqlite"); //Delete raw database.
                        // Unlike the zip path, all three live image folders are deleted here
                        // without any check.
                        File defaultImagesDirectory = new File(FileManager.IMAGES_PATH);
                        File defaultBitmapDirectory = new File(FileManager.BITMAPS_PATH);
                        File defaultThumbnailsDirectory = new File(FileManager.THUMBNAILS_PATH);
                        if ((FileUtil.isFileExists(defaultImagesDirectory)) && defaultImagesDirectory.isDirectory()) {
                            File[] files = defaultImagesDirectory.listFiles();
                            for (File file : files) {
                                FileUtil.deleteFile(file);
                            }
                            FileUtil.deleteFile(defaultImagesDirectory);
                        }

                        if ((FileUtil.isFileExists(defaultBitmapDirectory)) && defaultBitmapDirectory.isDirectory()) {
                            File[] files = defaultBitmapDirectory.listFiles();
                            for (File file : files) {
                                FileUtil.deleteFile(file);
                            }
                            FileUtil.deleteFile(defaultBitmapDirectory);
                        }

                        if ((FileUtil.isFileExists(defaultThumbnailsDirectory)) && defaultThumbnailsDirectory.isDirectory()) {
                            File[] files = defaultThumbnailsDirectory.listFiles();
                            for (File file : files) {
                                FileUtil.deleteFile(file);
                            }
                            FileUtil.deleteFile(defaultThumbnailsDirectory);
                        }

                        String newFilePath = FileManager.PRIVATE_DB_PATH + "worldcard.sqlite";
                        File newFile = new File(newFilePath);

                        // Read before the database file is deleted, so the value can be written
                        // into the reopened database below.
                        String loginSetting = MySetting.queryData(100);

                        Card.closeDatabase();
                        // Here the live database file is deleted outright rather than renamed, and
                        // only then is the database reopened and initialised.
                        FileUtil.deleteFile(newFile);
                        FileManager.createDirs(mContext);
                        Card.openDatabase(mContext);
                        MySetting.init();

                        // Only the login value from before the restore decides login sync on this
                        // path; no groups are checked.
                        if ((loginSetting != null) && (loginSetting.length() > 0)) {
                            AppPreferenceManager.getInstance().setLoginSyncValue(mContext, true);
                        }

                        MySetting.updateData(101, "");
                        MySetting.updateData(104, "");
                        MySetting.updateData(100, loginSetting);

                        Group.initGroupToDatabase(mContext);
                        Group.updateGroupToDatabase(mContext);

                        if (FileUtil.isReadableFile(params[0]) && (WCXF_IO.getWCXFRecordNumber(params[0]) > 0)) {
                            // Runs the import into the reopened database; the check repeats the
                            // branch condition from above.
                            WCXF_IO.importWCXF(mContext, null, params[0], -1, true, true);
                        }

                        // Every card that exists after the import is queued for sync, as in the
                        // zip path.
                        List<CardModel> list = Card.querySimpleCardList(mContext, 1, false);
                        //Queue every restored card for sync.
                        for (CardModel cardModel : list) {
                            Sync.insertSyncContact(cardModel.mID);
                        }
                    } else {
                        isSuccess = false;
                    }
                    break;
                default:
                    isSuccess = false;
                    break;
            }

            // The downloaded cloud archive is deleted whatever the outcome, including when the
            // selection was invalid or the restore failed.
            FileUtil.deleteFile(FileManager.TEMP_PATH + "cloud_download.zip");


            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // The dialog is dismissed only when the context is an Activity that is not finishing.
            if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
                if (mContext instanceof Activity) {
                    if (!((Activity) mContext).isFinishing()) {
                        mProgressDialog.dismiss();
                    }
                }
            }

            if (isSuccess) {
                //Store the restore time and file name.
                mRecordRestoreTime = DateTimeUtil.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"));
                AppPreferenceManager.getInstance().setLastRestoreTime(mContext, mRecordRestoreTime);
                AppPreferenceManager.getInstance().setLastRestoreFileName(mContext, mFilenameToRecord);
                // Position 0 saves storage -1 and an empty username. Positions 1 to 3 save the
                // current provider code and read the username from the getter for codes 3, 6, 4 or
                // 8; any other code saves an empty username.
                switch (mCheckedPosition) {
                    case 0:
                        AppPreferenceManager.getInstance().setLastRestoreStorage(mContext, -1L);
                        AppPreferenceManager.getInstance().setLastRestoreStorageUsername(mContext, "");
                        break;
                    case 1:
                    case 2:
                    case 3:
                        AppPreferenceManager.getInstance().setLastRestoreStorage(mContext, CloudStorageManager.getServiceProvider());
                        String username = "";
                        switch (CloudStorageManager.getServiceProvider()) {
                            case 3:
                                username = AppPreferenceManager.getInstance().getUsernameGoogleDrive(mContext);
                                break;
                            case 6:
                                username = AppPreferenceManager.getInstance().getUsernameDropbox(mContext);
                                break;
                            case 4:
                                username = AppPreferenceManager.getInstance().getUsernameHuaweiDbank(mContext);
                                break;
                            case 8:
                                username = AppPreferenceManager.getInstance().getUsernameOneDrive(mContext);
                                break;
                        }
                        AppPreferenceManager.getInstance().setLastRestoreStorageUsername(mContext, username);
                        break;
                    default:
                        break;
                }

                // The fragment is refreshed so the new restore time and file name show before the
                // activity finishes.
                if (mBackupRestoreFragment != null) {
                    mBackupRestoreFragment.refreshHistoryInfo();
                }

                // Finishing with RESULT_OK tells the caller that data changed; a failed restore
                // only shows a toast and leaves the activity open.
                Toast.makeText(mContext, R.string.Tip_RestoreFinished, Toast.LENGTH_SHORT).show();
                ((Activity) mContext).setResult(Activity.RESULT_OK);
                ((Activity) mContext).finish();
            } else {
                Toast.makeText(mContext, R.string.Tip_RestoreFailed, Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(isSuccess);
        }
    }
}
