package com.zenvetia.bcr.worldcard.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;
import com.zenvetia.bcr.preference.PreferenceInfo;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.main.LeftDrawerAdapter;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Hosts the database upgrade and the drawer category load as background tasks; both share the
 * progress dialog held here.
 */
public class MainActivity extends FragmentStateLossActivity {
    public static LeftDrawerAdapter mLeftDrawerAdapter = null;
    private static boolean mIsUpdatingCategory = false;
    private static boolean mIsUpdateCategory = false;
    private boolean mIsPause;
    private Handler mTaskHandler;
    private ProgressDialog mProgressDialog;
    private boolean mIsDismissDialog;

    public class LoadCategoriesTask extends AsyncTask<Void, Integer, Void> {

        private ArrayList<GroupModel> mCategories = null;

        private LoadCategoriesTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The login-sync preference is passed to queryGroups as whether default groups are
            // shown.
            boolean isShowDefault = AppPreferenceManager.getInstance().getLoginSyncValue(MainActivity.this);
            mCategories = DBManager.mGroup.queryGroups(isShowDefault);

            return null;
        }

        @Override
        protected void onPostExecute(Void o) {
            // mIsUpdatingCategory stops a second fill while one is in progress. When the adapter
            // is absent or busy, the loaded list is dropped and mIsUpdateCategory records that a
            // refresh was skipped.
            if (mLeftDrawerAdapter != null && !mIsUpdatingCategory) {
                mIsUpdatingCategory = true;
                mLeftDrawerAdapter.putItems(MainActivity.this, mCategories);
                mLeftDrawerAdapter.notifyDataSetChanged();
                mIsUpdatingCategory = false;
            }
            else{
                mIsUpdateCategory = true;
            }

            if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing() ) {
                mProgressDialog.dismiss();
            }
            super.onPostExecute(o);
        }
    }

    public class upgradeTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Result codes carried in msg.arg1; 0 means the move succeeded.
         */
        private int ERROR_SDCARD_NONE = 0;
        private int ERROR_SDCARD_FULL = 1;
        private int ERROR_SDCARD_FAIL = 2;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Pause狀態時不建立進度dialog
            if (!mIsPause && mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(MainActivity.this);
            }
            if (mProgressDialog != null) {
                mProgressDialog.setCancelable(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(getResources().getString(R.string.Tip_init_PleaseWait));
                mProgressDialog.show();
            }

            // 若已有備份資料庫，先關閉資料庫後再處理備份
            if (FileManager.hasBackupDatabase(MainActivity.this)) {
                DBManager.mCard.closeDatabase();
                FileManager.backupDatabase(MainActivity.this, false);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Becomes true only when every upgrade step in the try block finishes. Any exception
            // leaves it false, so the version is not saved and the upgrade runs again on the next
            // launch.
            boolean isSuccess = false;
            String getSaveVersion = AppPreferenceManager.getInstance().getKernelVersion(MainActivity.this);
            String getCurrentVersion = getResources().getString(R.string.info_KernelVersion);

            try {
                // String compareTo here only detects a change. The stored kernel version differs
                // from the bundled one whenever the app was updated or nothing was stored yet.
                if (getCurrentVersion.compareTo(getSaveVersion) != 0) {
                    // 升級前先把原本的資料備份起來
                    FileManager.backupDatabase(MainActivity.this, true);
                    DBManager.mCard.openDatabase(MainActivity.this);

                    // 資料庫升級
                    // 分成 Group 搬移 和 Group Sync
                    if ("20140818".compareTo(getSaveVersion) == 0 || "20130313".compareTo(getSaveVersion) == 0) {
                        DBManager.mGroup.initGroupToDatabase(MainActivity.this);
                        DBManager.mGroup.updateGroupToDatabase(MainActivity.this);
                        // 將卡片加入聯絡人同步
                        LinkedList<CardModel> cardModels = DBManager.mCard.querySimpleCardList(MainActivity.this, 1, false);
                        for (CardModel ptr : cardModels)
                            DBManager.mSync.insertSyncContact(ptr.mID);

                    }

                    // 舊版升級：設定同步方式，並檢查 我的聯絡人，親人，朋友，同事 群組是否有卡片
                    if (getSaveVersion.compareTo("20151217") < 0) {

                        // Sync method 0 when auto sync is off; otherwise 1 or 2 depending on the
                        // network-type preference.
                        if (!AppPreferenceManager.getInstance().getAutoSyncAccountValue(MainActivity.this)) {
                            AppPreferenceManager.getInstance().setSyncMethod(MainActivity.this, 0);
                        }
                        else {
                            if(AppPreferenceManager.getInstance().getSyncNetworkTypeValue(MainActivity.this))
                                AppPreferenceManager.getInstance().setSyncMethod(MainActivity.this, 1);
                            else
                                AppPreferenceManager.getInstance().setSyncMethod(MainActivity.this, 2);
                        }

                        // Total cards across the lists queried with 4 to 7. Login sync is turned
                        // on if any card exists or a sync account is stored under key 100.
                        int nCardSize = 0;
                        LinkedList<CardModel> cardModels = DBManager.mCard.querySimpleCardList(MainActivity.this, 4, false);
                        if (cardModels != null) nCardSize += cardModels.size();

                        cardModels = DBManager.mCard.querySimpleCardList(MainActivity.this, 5, false);
                        if (cardModels != null) nCardSize += cardModels.size();

                        cardModels = DBManager.mCard.querySimpleCardList(MainActivity.this, 6, false);
                        if (cardModels != null) nCardSize += cardModels.size();

                        cardModels = DBManager.mCard.querySimpleCardList(MainActivity.this, 7, false);
                        if (cardModels != null) nCardSize += cardModels.size();

                        String getSyncAccount = MySetting.queryData(100);

                        if( (getSyncAccount != null && getSyncAccount.length() > 0) || nCardSize > 0 )
                            AppPreferenceManager.getInstance().setLoginSyncValue(MainActivity.this, true);

                        DBManager.mCard.upgradeSimpleCards(MainActivity.this);
                    }

                    DBManager.mCard.upgradeFavorites(MainActivity.this);

                    FileManager.deleteBackupDatabase(MainActivity.this);
                    isSuccess = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.i("ZenveTia", "upgradeTask Exception=" + e.getMessage());
            }
            // 將 Cloud Drive 的認證回復
            if (getSaveVersion.compareTo("20151217") < 0) {
                SharedPreferences sharedPref = getSharedPreferences("prefs" , 0);
                switch (PreferenceInfo.getInstance().getCloudDriveType(MainActivity.this)) {
                    case 0:
                        CloudStorageManager.setServiceProvider(6);
                        CloudStorageManager.getInstance().setAccessTokenManually(MainActivity.this,
                                sharedPref.getString("DROPBOX_ACCESS_KEY", ""),
                                sharedPref.getString("DROPBOX_ACCESS_SECRET", ""));
                        break;
                    case 2:
                        CloudStorageManager.setServiceProvider(3);
                        CloudStorageManager.getInstance().setAccessTokenManually(MainActivity.this,
                                sharedPref.getString("GOOGLE_ACCOUNT_KEY", ""));
                        break;
                    case 1:
                        CloudStorageManager.setServiceProvider(4);
                        CloudStorageManager.getInstance().setAccessTokenManually(MainActivity.this,"accessToken");
                    default:
                        break;
                }
            }

            //重寫群組名稱
            if (getSaveVersion.compareTo("20151217") < 0) {
                // System group IDs 1 to 7 and 100 get their names refreshed and are inserted
                // together. Groups 4 to 7 also get sync rows.
                ArrayList<GroupModel> sysGroupList = new ArrayList<GroupModel>();

                GroupModel newItem = new GroupModel();
                newItem.mID = 1;
                GroupManager.updateGroupName(MainActivity.this, newItem);
                sysGroupList.add(newItem);

                newItem = new GroupModel();
                newItem.mID = 2;
                GroupManager.updateGroupName(MainActivity.this, newItem);
                sysGroupList.add(newItem);

                newItem = new GroupModel();
                newItem.mID = 3;
                GroupManager.updateGroupName(MainActivity.this, newItem);
                sysGroupList.add(newItem);

                newItem = new GroupModel();
                newItem.mID = 4;
                GroupManager.updateGroupName(MainActivity.this, newItem);
                sysGroupList.add(newItem);

                newItem = new GroupModel();
                newItem.mID = 5;
                GroupManager.updateGroupName(MainActivity.this, newItem);
                sysGroupList.add(newItem);

                newItem = new GroupModel();
                newItem.mID = 6;
                GroupManager.updateGroupName(MainActivity.this, newItem);
                sysGroupList.add(newItem);

                newItem = new GroupModel();
                newItem.mID = 7;
                GroupManager.updateGroupName(MainActivity.this, newItem);
                sysGroupList.add(newItem);

                newItem = new GroupModel();
                newItem.mID = 100;
                GroupManager.updateGroupName(MainActivity.this, newItem);
                sysGroupList.add(newItem);

                DBManager.mGroup.insertGroups(sysGroupList);

                DBManager.mSync.insertGroupSync(String.valueOf(4), 0, 0);
                DBManager.mSync.insertGroupSync(String.valueOf(5), 0, 0);
                DBManager.mSync.insertGroupSync(String.valueOf(6), 0, 0);
                DBManager.mSync.insertGroupSync(String.valueOf(7), 0, 0);

                //重排所有群組順序
                boolean isEastVersion = true;

                int appVersion = VersionManager.getAppVersion(MainActivity.this);

                // An app version of 0 selects the non-east group ordering.
                if(0 == appVersion) {
                    isEastVersion = false;
                }

                ArrayList<GroupModel> listItems = DBManager.mGroup.resortGroups(isEastVersion);
                if (listItems != null) {
                    DBManager.mGroup.updateGroupsOrder(listItems);
                }
            }

            // 刪除原本的 language DB
            // 升級 language db
            if (getCurrentVersion.compareTo(getSaveVersion) != 0) {
                // The old language database is deleted before the space check, so a shortage
                // leaves none until a later launch copies it.
                VersionManager.deleteDatabase(MainActivity.this);
                long space = FileUtil.getAvailableStorageSpace(FileManager.DATA_PATH);

                VersionManager.getAppVersion(MainActivity.this);

                // 至少需要19M置於Internal storage
                if (space < 19 * 1024 * 1024){
                    return null;
                }

                VersionManager.copyLanguageDB(MainActivity.this);

                // 將現在的版本寫入Prefs
                if (isSuccess)
                    AppPreferenceManager.getInstance().setKernelVersion(MainActivity.this, getResources().getString(R.string.info_KernelVersion));
            }

            // On KitKat and later, move the card images when their path is not the external storage root
            if (AppPreferenceManager.getHasMoveImagePath(MainActivity.this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String getSourcePath = AppPreferenceManager.getInstance().getCardDataPathValue(MainActivity.this);
                File pathFile = Environment.getExternalStorageDirectory();
                String getSDCardPath = pathFile.getPath();

                if (getSourcePath != null && !getSDCardPath.equals(getSourcePath)) {
                    int rtnCode = moveCardImageData();
                    if (rtnCode != ERROR_SDCARD_NONE) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = rtnCode;

                        if (rtnCode == ERROR_SDCARD_FULL) {
                            String targetPath = FileManager.targetDir(MainActivity.this, getSourcePath);
                            File targetFile = new File(targetPath);
                            long targetSize = getDataSize(targetFile);
                            // Size of the target directory in whole MB, shown through the warning
                            // format string.
                            msg.arg2 = (int) targetSize;
                        }
                        mErrorHandler.sendMessage(msg);

                        // A non-zero result makes onPostExecute skip its work; mErrorHandler shows
                        // the error and finishes the activity.
                        return 1;
                    }
                }
            }

            // Clear the Thumbnails folder once and recreate it with a .nomedia file
            if (!AppPreferenceManager.getHasRemovedThumbnails(MainActivity.this)) {

                FileUtil.deleteFile(FileManager.THUMBNAILS_PATH);
                boolean hasDir = FileManager.createDir(FileManager.THUMBNAILS_PATH);
                if (hasDir) {
                    FileManager.createNomediaFile(FileManager.THUMBNAILS_PATH);
                }
                // The flag stores whether the directory was recreated, so a failed attempt is
                // retried on the next launch.
                AppPreferenceManager.setHasRemovedThumbnails(MainActivity.this, hasDir);
            }

            return 0;
        }

        private long getDataSize(File dir) {
            // Integer division truncates. For example, 5,767,168 bytes gives 5 MB and 1,048,575
            // bytes gives 0.
            return getDirectorySize(dir) / 1024 / 1024;
        }

        private long getDirectorySize(File dir) {

            long dataSize = 0;
            // A missing path counts as 0 bytes. Subdirectories are summed recursively.
            if (dir.exists()) {

                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {

                        dataSize = dataSize + getDirectorySize(files[i]);

                    } else {
                        dataSize = dataSize + files[i].length();

                    }
                }
            }
            return dataSize;
        }

        // Returns the available space of the given path in MB
        private long getSDCardSize(String rootPath) {

            File pathFile = new File(rootPath);
            if (!pathFile.exists()) {
                pathFile.mkdir();
            }
            StatFs statfs = new StatFs(pathFile.getPath());
            long totalBlocks = statfs.getBlockCount();
            long blocSize = statfs.getBlockSize();
            long availaBlock = statfs.getAvailableBlocks();
            long freeBlock = statfs.getFreeBlocks();
            long totalSize = totalBlocks * blocSize / 1024 / 1024;
            long availableSize = availaBlock * blocSize / 1024 / 1024;

            return availableSize;
        }

        // Copy files from the source location to the target location
        private void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation) throws IOException {

            // mkdir creates only the last path level, so the parent of targetLocation must already
            // exist. Files are copied in 1 KB chunks.
            if (sourceLocation.isDirectory()) {
                if (!targetLocation.exists()) {
                    targetLocation.mkdir();
                }

                String[] children = sourceLocation.list();
                for (int i = 0; i < sourceLocation.listFiles().length; i++) {

                    copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]),
                            new File(targetLocation, children[i]));
                }
            } else {

                InputStream in = new FileInputStream(sourceLocation);
                OutputStream out = new FileOutputStream(targetLocation);

                // Copy the bits from inputstream to outputstream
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
         * Children are deleted first because File.delete fails on a non-empty directory.
         */
        private void DeleteRecursive(File fileOrDirectory) {

            if (fileOrDirectory.isDirectory()) {

                for (File ptrFile : fileOrDirectory.listFiles()) {
                    DeleteRecursive(ptrFile);
                }
            }
            fileOrDirectory.delete();
        }

        @Override
        protected void onPostExecute(Integer aResult) {
            // Only a result of 0 continues startup through message 3000. If the activity is
            // paused, dismissal is deferred through mIsDismissDialog.
            if (aResult != null && aResult.intValue() == 0) {
                if (!mIsPause && mProgressDialog != null && mProgressDialog.isShowing() &&!isFinishing()) {
                    mProgressDialog.dismiss();
                } else {
                    mIsDismissDialog = true;
                }

                Message message = new Message();
                message.what = 3000;
                message.arg1 = 1;
                mTaskHandler.sendMessage(message);
            }
            super.onPostExecute(aResult);
        }

        // Shows the storage error and closes the activity
        private Handler mErrorHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Any non-zero code ends the activity after the Toast. A full card shows the
                // required MB taken from arg2.
                if (msg.arg1 != ERROR_SDCARD_NONE) {

                    if (msg.arg1 == ERROR_SDCARD_FULL) {

                        String getMessageFormat = getResources().getString(R.string.Tip_move_sdcard_warning);
                        String getMessage = String.format(getMessageFormat, msg.arg2);
                        Toast.makeText(MainActivity.this, getMessage, Toast.LENGTH_LONG).show();

                    } else {

                        Toast.makeText(MainActivity.this, R.string.Tip_move_sdcard_fails, Toast.LENGTH_LONG).show();
                    }

                    finish();
                }
            }
        };
    }
}
