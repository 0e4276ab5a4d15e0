/*
 * Routes every storage operation to one of three backends, chosen by an integer cloud ID, through
 * a single process-wide manager obtained from getInstance. Each per-cloud method resolves its
 * backend with getDrive and returns that backend's result unchanged, except searchFile and
 * searchFolder, which reduce the result to its first match. A separate enabled list, filled by
 * enableCloud, decides which backends receive the bulk calls loginAll, logoutAll and releaseAll
 * and the activity lifecycle forwards. Per-ID calls do not consult that list.
 */
package com.zenvetia.cloud.drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;

public class CloudManager {

    /**
     * These are the IDs that every per-cloud method accepts; getDrive maps each one to a single
     * backend field, and any other value resolves to null.
     */
    public final static int CLOUD_ID_GOOGLE = 100;
    public final static int CLOUD_ID_DROPBOX = 101;
    public final static int CLOUD_ID_HUAWEI = 102;

    /**
     * Google, DropBox, DBank
     */
    private GoogleDrive mGoogleDrive = null;
    private DropBox mDropBox = null;
    private DBank mDBank = null;
    private static CloudManager mInstance = null;
    /**
     * Holds the backends that receive bulk and lifecycle calls, in the order they were enabled.
     * The contains check in enableCloud keeps duplicates out, so each backend gets each forwarded
     * call once.
     */
    private ArrayList<BaseCloud> mEnabledList = new ArrayList<BaseCloud>();

    /**
     * Each backend is fetched once here, so every later call on this manager reaches the same
     * three objects.
     */
    private CloudManager() {
        mGoogleDrive = GoogleDrive.getInstance();
        mDropBox = DropBox.getInstance();
        mDBank = DBank.getInstance();
    }

    /**
     * Enabling a backend that is already in the list changes nothing. For example, enabling
     * CLOUD_ID_GOOGLE twice leaves one entry, and loginAll then logs it in once.
     */
    public void enableCloud(int aCloudId) {
        BaseCloud cloud = getDrive(aCloudId);

        if (!mEnabledList.contains(cloud)) {
            mEnabledList.add(cloud);
        }
    }

    /**
     * Disabling a backend that was never enabled leaves the list unchanged. Disabling does not log
     * the backend out or release it.
     */
    public void disableCloud(int aCloudId) {
        BaseCloud cloud = getDrive(aCloudId);

        if (mEnabledList.contains(cloud)) {
            mEnabledList.remove(cloud);
        }
    }

    /**
     * Per-ID calls work on any of the three backends whether or not it is enabled. An ID outside
     * the three constants gives a null backend, and the call then throws NullPointerException.
     */
    public void login(int aCloudId) {
        BaseCloud cloud = getDrive(aCloudId);
        cloud.login();
    }

    public void loginAll() {
        for (BaseCloud cloud : mEnabledList) {
            cloud.login();
        }
    }

    public void logout(int aCloudId) {
        BaseCloud cloud = getDrive(aCloudId);
        cloud.logout();
    }

    public void setActivity(int aCloudId, Activity aActivity) {
        BaseCloud cloud = getDrive(aCloudId);
        cloud.setActivity(aActivity);
    }

    public void logoutAll() {
        for (BaseCloud cloud : mEnabledList) {
            cloud.logout();
        }
    }

    public boolean isLogin(int aCloudId) {
        BaseCloud cloud = getDrive(aCloudId);
        return cloud.isLogin();
    }

    public void release(int aCloudId) {
        BaseCloud cloud = getDrive(aCloudId);
        cloud.release();
    }

    /**
     * Releases every enabled backend and then empties the list. After this, enableCloud must be
     * called again before loginAll or the lifecycle forwards reach any backend.
     */
    public void releaseAll() {
        for (BaseCloud cloud : mEnabledList) {
            cloud.release();
        }

        mEnabledList.clear();
    }

    public PPCloudInfo getDriveInfo(int aCloudId) {
        BaseCloud cloud = getDrive(aCloudId);
        return cloud.getDriveInfo();
    }

    public boolean createFolder(int aCloudId, PPCloudFile aParentFolder, String aFolderName) {
        BaseCloud cloud = getDrive(aCloudId);
        return cloud.createFolder(aParentFolder, aFolderName);
    }

    public boolean createFolder(int aCloudId, String... aFolderName) {
        BaseCloud cloud = getDrive(aCloudId);
        return cloud.createFolder(aFolderName);
    }

    public String getFolderId(int aCloudId, String aFolderName, String aParentID) {
        BaseCloud cloud = getDrive(aCloudId);
        return cloud.getFolderId(aFolderName, aParentID);
    }

    public String getFolderId(int aCloudId, String... aFolderName) {
        BaseCloud cloud = getDrive(aCloudId);
        return cloud.getFolderId(aFolderName);
    }

    public boolean isFileExist(int aCloudId, String aFileName) {
        BaseCloud cloud = getDrive(aCloudId);
        return cloud.isFileExist(aFileName);
    }

    public boolean isFolderExist(int aCloudId, String aFolderName) {
        BaseCloud cloud = getDrive(aCloudId);
        return cloud.isFolderExist(aFolderName);
    }

    public boolean isFolderExist(int aCloudId, String aFolderName, String aParentID) {
        BaseCloud cloud = getDrive(aCloudId);
        return cloud.isFolderExist(aFolderName, aParentID);
    }

    public PPCloudFile insertFile(int aCloudId,
                                  PPCloudFile aTargetFolder,
                                  File aFile,
                                  PPCloudListener aListener) {
        BaseCloud cloud = getDrive(aCloudId);
        return cloud.insertFile(aTargetFolder, aFile, aListener);
    }

    public PPCloudFile updateFile(int aCloudId,
                                  PPCloudFile aTargetFile,
                                  File aFile,
                                  PPCloudListener aListener) {
        BaseCloud cloud = getDrive(aCloudId);
        return cloud.updateFile(aTargetFile, aFile, aListener);
    }

    public PPCloudFile copyFile(int aCloudId,
                                PPCloudFile aTargetFile,
                                PPCloudFile aTargetFolder,
                                String aNewName) {
        BaseCloud cloud = getDrive(aCloudId);
        return cloud.copyFile(aTargetFile, aTargetFolder, aNewName);
    }

    public void downloadFile(int aCloudId, PPCloudFile aTargetFile, String aStorePath,
                             PPCloudListener aListener) {
        BaseCloud cloud = getDrive(aCloudId);
        cloud.downloadFile(aTargetFile, aStorePath, aListener);
    }

    public void downloadThumbnail(int aCloudId, PPCloudFile aTargetFile, String aStorePath,
                                  PPCloudListener aListener) {
        BaseCloud cloud = getDrive(aCloudId);
        cloud.downloadThumbnail(aTargetFile, aStorePath, aListener);
    }

    /**
     * The backend's boolean result is not returned, so this method gives callers no indication of
     * success; deleteFolder behaves the same way.
     */
    public void deleteFile(int aCloudId, PPCloudFile aTargetFile) {
        BaseCloud cloud = getDrive(aCloudId);
        cloud.deleteFile(aTargetFile);
    }

    public void deleteFolder(int aCloudId, PPCloudFile aTargetFolder) {
        BaseCloud cloud = getDrive(aCloudId);
        cloud.deleteFolder(aTargetFolder);
    }

    /**
     * Returns only the first backend match, and a null or empty list both yield null. For example,
     * three hits return the element at index 0, and zero hits return null.
     */
    public PPCloudFile searchFile(int aCloudId, String aFileName) {
        BaseCloud cloud = getDrive(aCloudId);
        ArrayList<PPCloudFile> list = cloud.searchFile(aFileName);

        if (list == null || list.size() == 0) {
            return null;
        }

        return list.get(0);
    }

    public void setHandler(int aCloudId, Handler aHandler, int aMessageID) {
        BaseCloud cloud = getDrive(aCloudId);
        cloud.setHandler(aHandler, aMessageID);
    }

    /**
     * Applies the same first-match reduction as searchFile to the folder search.
     */
    public PPCloudFile searchFolder(int aCloudId, String aFolderName) {
        BaseCloud cloud = getDrive(aCloudId);
        ArrayList<PPCloudFile> list = cloud.searchFolder(aFolderName);

        if (list == null || list.size() == 0) {
            return null;
        }

        return list.get(0);
    }

    public ArrayList<PPCloudFile> list(int aCloudId, PPCloudFile aTargetFolder) {
        BaseCloud cloud = getDrive(aCloudId);
        return cloud.list(aTargetFolder);
    }

    /**
     * The lifecycle forwards below reach only enabled backends, in the order they were enabled. A
     * backend enabled after onCreate has already run does not receive that call.
     */
    public void onCreate(Activity aActivity) {
        for (BaseCloud cloud : mEnabledList) {
            cloud.onCreate(aActivity);
        }
    }

    public void onResume(Activity aActivity) {
        for (BaseCloud cloud : mEnabledList) {
            cloud.onResume(aActivity);
        }
    }

    public void onPause() {
        for (BaseCloud cloud : mEnabledList) {
            cloud.onPause();
        }
    }

    public void onDestroy() {
        for (BaseCloud cloud : mEnabledList) {
            cloud.onDestroy();
        }
    }

    /**
     * Pushes one Activity to every enabled backend, whereas setActivity(int, Activity) targets a
     * single backend whatever its enabled state.
     */
    public void onActivity(Activity aActivity) {
        for (BaseCloud cloud : mEnabledList) {
            cloud.setActivity(aActivity);
        }
    }

    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        for (BaseCloud cloud : mEnabledList) {
            cloud.onActivityResult(aRequestCode, aResultCode, aData);
        }
    }

    public String getAccountName(int aCloudId) {
        BaseCloud cloud = getDrive(aCloudId);
        return cloud.getAccountName();
    }

    /**
     * The switch has no default branch, so an unknown ID falls through to the initial null.
     */
    private BaseCloud getDrive(int aCloudId) {
        BaseCloud cloud = null;

        switch (aCloudId) {
            case CLOUD_ID_GOOGLE:
                cloud = mGoogleDrive;
                break;
            case CLOUD_ID_DROPBOX:
                cloud = mDropBox;
                break;
            case CLOUD_ID_HUAWEI:
                cloud = mDBank;
                break;
        }

        return cloud;
    }

    /**
     * Creates the manager, and with it the three backend references, on the first call, then
     * returns that same instance on every later call.
     */
    public static CloudManager getInstance() {
        if (mInstance == null) {
            mInstance = new CloudManager();
        }

        return mInstance;
    }
}
