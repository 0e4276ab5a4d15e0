package com.zenvetia.bcr.worldcard.main;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.MySettingUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.XZipUtility;
import com.zenvetia.cloud.drive.CloudManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public final class SettingActivity extends PreferenceActivity {
    private static Global mGlobal = null;

    private Preference mExportToSystemCategoryPref = null;
    private Preference mBackupPathPref = null;
    private Preference mExportLanguagePref = null;
    private Preference mIndexModePref = null;
    private Preference mSyncPref = null;

    @Override
    protected void onResume() {
        super.onResume();

        // The application object is the shared Global state. It carries the service, cloud manager
        // and database handles used throughout this screen.
        mGlobal = (Global)getApplicationContext();
        if (mGlobal == null) {
            finish();
            return;
        }

        if (mGlobal != null && mGlobal.mService != null) {
            mGlobal.mService.setHandler(mHandler);
        }

        CommonUtility.checkExportAccount(this);
        if (CommonUtility.updateAccountData(this)
                || mGlobal.mIsAccountChange) {
            mGlobal.mIsAccountChange = false;

            String getAccountName = PreferenceInfo.getInstance().getTargetAccountName(this);

            // An empty target account name means export goes to local contacts. The category is
            // shown only when a group other than LOCAL_CATEGORY_INDEX is stored.
            if (getAccountName.length() == 0) {
                getAccountName = getResources().getString(R.string.localcontact_name);

                String getAccountCategory = getResources().getString(R.string.localcontact_none);
                Long getGroupID = PreferenceInfo.getInstance().getTargetAccountCategoryID(this);

                if (getGroupID != Define.LOCAL_CATEGORY_INDEX) {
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
        // A null result leaves the sync item unchanged. An empty one shows the default title.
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

            if (which == 0) {
                // The cloud manager is created and logged in only once and then kept in Global.
                // The handler and onResume are applied on every resume so that callbacks reach
                // this screen.
                if (mGlobal.mCloudManager == null) {
                    mGlobal.mCloudManager = CloudManager.getInstance();
                    mGlobal.mCloudManager.enableCloud(101);
                    mGlobal.mCloudManager.onCreate(this);
                    mGlobal.mCloudManager.login(101);
                }

                if (mGlobal.mCloudManager != null) {
                    mGlobal.mCloudManager.setHandler(101,
                            mHandler, R.id.udm_authentication_finish);
                    mGlobal.mCloudManager.onResume(this);
                }
            }
        }

        // For app versions 1 to 3, remove the index mode and export language items
        // unless the UI language is 1.
        int currentComplexVersion = Define.getAppVersion(this);
        // Removing an item only detaches it from its group for this screen instance. It is not
        // hidden in the stored preferences.
        if (currentComplexVersion == 1
                || currentComplexVersion == 2
                || currentComplexVersion == 3) {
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
        // The help menu item, id 1, exists only when getIsMotoBlur returns 1.
        // onOptionsItemSelected handles it under the same condition.
        if (PreferenceInfo.getInstance().getIsMotoBlur(this) == 1) {
            aMenu.add(0, 1, 1, null).setIcon(R.drawable.cardholder_menu_help_normal);
        }
        return super.onCreateOptionsMenu(aMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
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
        // Back finishes the activity and is still passed to super. Search is consumed and ignored.
        switch (aKeyCode) {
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

    /**
     * Copies the source file over the destination while keeping the old destination as a fallback.
     * The existing destination is first renamed to the temp name. On success the temp file is
     * deleted; on failure the partial destination is deleted and the temp file is renamed back.
     * Returns true only when the whole source was read to its end. A missing source counts as
     * failure. An empty source counts as success and leaves an empty destination.
     */
    private static boolean copyDatabaseFile(Context aContext,
            final String aSrcFileName, final String aTmpFileName, final String aDesFileName) {
        boolean isSouccess = false;

        try {
            File ptrTmpFile = new File(aTmpFileName);
            File ptrDesFile = new File(aDesFileName);
            if (ptrDesFile != null) {
                if (ptrDesFile.exists()
                        && ptrTmpFile != null) {
                    ptrDesFile.renameTo(ptrTmpFile);
                }

                // createNewFile returns false when the destination still exists, for example if
                // the rename above did not happen. In that case nothing is copied and the call
                // reports failure.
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
                                            // A read of -1 marks end of stream. A zero-length read
                                            // cannot happen with a 2048-byte buffer, so treating
                                            // len <= 0 as the end only ends the loop at end of
                                            // file.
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

    /**
     * Creates the folder and any missing parents. The result of mkdirs is not checked, so later
     * file operations fail if creation did not work.
     */
    private void checkDirectory(final String aDirectory) {
        File dirFile = new File(aDirectory);
        if (dirFile != null && dirFile.exists() == false) {
            dirFile.mkdirs();
        }
    }

    /**
     * Returns the .zip and .ZIP file names in the backup folder, newest first by modification
     * time. Returns null when the folder cannot be listed or holds no such file. Other
     * capitalisations such as .Zip are not counted.
     */
    private String[] getZipFileList() {
        String strFileName[] = null;

        SharedPreferences prefs = mBackupPathPref.getSharedPreferences();
        String getBackupDirectory = prefs.getString("operating_backup_path_key",
                CommonUtility.getStorageBackupDirectory(SettingActivity.this));
        File ptrDir = new File(getBackupDirectory);
        File[] ptrListFiles = ptrDir.listFiles();
        if (ptrListFiles != null) {
            int nZipCount = 0;
            final int nSize = ptrListFiles.length;
            // Every file is kept here for sorting, not only zips. The zip names are picked out
            // afterwards, so their newest-first order is preserved.
            String[][] getListFiles = new String[nSize][2];
            for (int i = 0; i < nSize; ++i) {
                File ptrFile = ptrListFiles[i];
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

    /**
     * Builds a backup zip from the card, bitmap and thumbnail folders together with a snapshot of
     * the database. Returns the zip path, or "" if an exception occurred.
     */
    private String backupWithNoImageAction() {
        String ptrZipFileName = "";

        try {
            // The database helper and connection are closed and cleared so the file copied below
            // is not open for writing. Later database access must reopen them.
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
            // A stored path equal to its own key selects cloud backup. The zip then goes into the
            // temp folder under the fixed name cloud_upload.zip, so each cloud backup replaces the
            // previous one. Local backups get a name built from the date.
            if (getDirectory.compareToIgnoreCase("operating_backup_path_key") == 0) {
                isCloud = true;
                getDirectory = CommonUtility.getStorageTmpDirectory(SettingActivity.this);
            }

            checkDirectory(getDirectory);

            String dirFileName = CommonUtility.getStorageBackupDirectory(getApplicationContext());
            checkDirectory(dirFileName);

            String getImagesDir = CommonUtility.getStorageCardDirectory(getApplicationContext());
            checkDirectory(getImagesDir);

            String ptrDesFileName = getImagesDir + File.separator + "worldcard.sqlite";
            String ptrTmpFileName = getImagesDir + File.separator + "worldcard_tmp.sqlite";
            String srcFileName = getApplicationContext().getApplicationInfo().dataDir + "/databases/";
            srcFileName += "worldcard.sqlite";
            // The database is copied into the card folder so it ends up inside the zip. That copy
            // is deleted again after zipping.
            copyDatabaseFile(getApplicationContext(), srcFileName, ptrTmpFileName, ptrDesFileName);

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
                XZipUtility.ZipFolder(getImagesDir, getBitmapDir, getThumbDir, ptrZipFileName, true);
            }

            // Asks the media scanner to index the new zip so it becomes visible to other apps and
            // over USB.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                    .parse("file://" + ptrZipFileName));
            sendBroadcast(intent);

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

    /**
     * Same steps as backupWithNoImageAction, except that ZipFolder receives false as its last
     * argument.
     */
    private String backupWithImageAction() {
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
            copyDatabaseFile(getApplicationContext(), srcFileName, tmpFileName, desFileName);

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
                XZipUtility.ZipFolder(getImagesDir, getBitmapDir, getThumbDir, ptrZipFileName, false);
            }

            final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                    .parse("file://" + ptrZipFileName));
            sendBroadcast(intent);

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

    /**
     * Replaces the card data and the app database with the contents of a backup zip. Returns true
     * only when the database copy succeeds. mIsRestore and the service syncing flag stay set for
     * the whole run and are cleared in finally, even on exceptions.
     */
    private boolean restoreAction(final String aFileName) {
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

            mGlobal.mIsRestore = true;
            if (mGlobal.mService != null) {
                mGlobal.mService.setIsSyncing(true);
            }

            SharedPreferences prefs = mBackupPathPref.getSharedPreferences();
            String getDirectory = prefs.getString("operating_backup_path_key",
                    CommonUtility.getStorageBackupDirectory(SettingActivity.this));
            String getZipFileName;
            // The stored path equals its own key when the backup location is the cloud. aFileName
            // is then used as a complete path rather than a name inside the backup folder.
            if (getDirectory.compareToIgnoreCase("operating_backup_path_key") == 0) {
                getZipFileName = aFileName;
            } else {
                checkDirectory(getDirectory);
                getZipFileName = getDirectory + File.separator + aFileName;
            }

            XZipUtility.UnZipFolder(getZipFileName, CommonUtility
                    .getStorageTmpDirectory(getApplicationContext()));
            File ptrTmpFile = new File(CommonUtility.getStorageTmpDirectory(getApplicationContext()));
            if (ptrTmpFile == null) {
                return false;
            }

            // Any .JPG file (case-insensitive) directly in the unzipped folder marks a backup that
            // carries card images. Without one, only the database is restored and the image
            // folders are left as they are.
            boolean isHaveJpg = false;
            File[] ptrFiles = ptrTmpFile.listFiles();
            if (ptrFiles != null) {
                for (int i = 0; i < ptrFiles.length; ++i) {
                    String ptrUpper = ptrFiles[i].getName().toUpperCase();
                    if (ptrUpper.endsWith(".JPG")) {
                        isHaveJpg = true;
                        break;
                    }
                }
            }

            // The bitmap and thumbnails subfolders are moved out first, because the whole temp
            // folder is then renamed to become the card folder. Each existing target is emptied
            // one level deep before it is deleted, since File.delete does not remove a non-empty
            // directory.
            if (isHaveJpg) {
                File ptrTmpBitmapFile = new File(CommonUtility.getStorageTmpDirectory(getApplicationContext())
                        + File.separator + "bitmap");
                File ptrBitmapFile = new File(CommonUtility.getStorageBitmapDirectory(getApplicationContext()));
                if (ptrTmpBitmapFile == null || ptrTmpBitmapFile.exists() == false || ptrBitmapFile == null) {
                    ;
                } else {
                    if (ptrBitmapFile != null && ptrBitmapFile.exists() && ptrBitmapFile.isDirectory()) {
                        File[] listFiels = ptrBitmapFile.listFiles();
                        if (listFiels != null) {
                            for (File mFile : listFiels) {
                                mFile.delete();
                            }
                        }

                        ptrBitmapFile.delete();
                    }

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
            // After the renames above, the restored database sits in the card folder if images
            // were present, otherwise still in the temp folder.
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
            // worldcard_tmp.sqlite in the databases folder holds the current database during the
            // copy, so a failed restore puts it back.
            copyDatabaseFile = copyDatabaseFile(getApplicationContext(), srcFileName, tmpFileName, desFileName);
            // The unzipped database copy is removed only after a successful copy. On failure it
            // stays where it is.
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

}
