/*
 * Implements the CloudBase storage operations against the DBank client API, authenticating through
 * Huawei ID tokens kept by OpenHwID. A single shared instance caches one DBankAPI client in mApi,
 * which getApi builds from the stored access token. Each public operation first calls isLoggedIn,
 * which fills mApi as a side effect, then starts an AsyncTask on the thread-pool executor. The
 * task's doInBackground calls private helpers that use mApi directly, and its onPostExecute
 * reports to CloudListener.onReturn with 0 on success or a negative code. login stores a new token
 * through AuthRequestHandler, and logout clears both the stored token and mApi.
 */
package com.zenvetia.cloudstorage;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hicloud.client.DBankAPI;
import com.huawei.hicloud.client.ProgressListener;
import com.huawei.hicloud.client.exception.DBankException;
import com.huawei.hicloud.client.session.AndroidAuthSession;
import com.huawei.hwid.openapi.OpenHwID;
import com.huawei.hwid.openapi.out.OutReturn;
import com.huawei.hwid.openapi.out.ResReqHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Every operation except login returns false synchronously when no token is stored, and in that
 * case it never calls the listener; a true return means the listener will be called later from
 * onPostExecute.
 */
public class HuaweiDbank extends CloudBase {

    /**
     * The instance is created lazily by getInstance; the constructor is private, so no other code
     * can create one.
     */
    static private HuaweiDbank mInstance = null;
    /**
     * This is 10 * 1024 * 1024 = 10,485,760 bytes, the chunk size handed to
     * DBankAPI.getResumeUploader for each upload.
     */
    private static final int MAXIMUM_CHUNK_SIZE = 10 * 1024 * 1024; // 10 megabytes.
    /**
     * This counts failed upload calls over the whole upload, not per chunk; the loop gives up on
     * the fourth DBankException.
     */
    private static final int MAXIMUM_RETRY_TIMES = 3;
    private String APP_ID = "YOUR_APP_ID";
    /**
     * This is the preference key under which OpenHwID stores and reads the access token; getApi,
     * logout, AuthRequestHandler and setAccessTokenManually all use this same key.
     */
    private final String KEY_ACCESS_TOKEN = "com_zenvetia_cloudstorage_BaiduCloud_access_token";
    /**
     * This is the cached client, null until a valid token is found. Background tasks read it
     * directly and do not call getApi, so it must already be set by isLoggedIn before a task is
     * started.
     */
    private DBankAPI mApi = null;

    /**
     * Concatenating with "" turns a null message into the text "null" rather than passing null to
     * Log.d.
     */
    static private void log(String msg) {
        Log.d(HuaweiDbank.class.getName(), "" + msg);
    }

    private HuaweiDbank() {
    }

    /**
     * The method is synchronized, so concurrent first calls cannot create two instances.
     */
    public synchronized static HuaweiDbank getInstance() {
        if (mInstance == null) {
            mInstance = new HuaweiDbank();
        }
        return mInstance;
    }

    /**
     * Being logged in means only that a stored token could build a client; the token is not
     * checked against the server here.
     */
    @Override
    protected boolean isLoggedIn(Context appContext) {
        log("isLoggedIn()");

        DBankAPI api = getApi(appContext);
        return (api != null);
    }

    /**
     * Reads a token with extraData[0] in the position where getApi passes the storage key, then
     * re-stores any valid result under KEY_ACCESS_TOKEN. It returns true whenever extraData[0] is
     * a valid string, even if no token was found. mApi is not rebuilt here, so an already cached
     * client keeps its old session.
     */
    @Override
    protected boolean setAccessTokenManually(Context appContext, String... extraData) {
        if (extraData == null || extraData.length < 1 || !CloudUtils.checkValidString(extraData[0])) {
            return false;
        }

        String accessToken = OpenHwID.getAccessToken(appContext, APP_ID, extraData[0], null);
        if (CloudUtils.checkValidString(accessToken)) {
            OpenHwID.storeAccessToken(appContext, APP_ID, KEY_ACCESS_TOKEN, accessToken, null);
        }
        return true;
    }

    /**
     * cloudContext must be an Activity because OpenHwID.authorize receives it cast to one; any
     * other Context throws ClassCastException. The result arrives asynchronously through
     * AuthRequestHandler, and this method always returns true.
     */
    @Override
    protected boolean login(Context cloudContext, Context callingContext, int id, CloudListener cloudListener) {
        log("login()");

        OpenHwID.authorize((Activity)cloudContext, null, null, "mobile", new AuthRequestHandler(cloudContext, id, cloudListener), APP_ID, null, null);
        return true;
    }

    /**
     * Calling isLoggedIn first may build mApi from the stored token just before it is discarded.
     * Nulling mApi makes the next getApi read whichever token a later login stores. The listener
     * is called synchronously, with code 0.
     */
    @Override
    protected boolean logout(Context appContext, int id, CloudListener cloudListener) {
        log("logout()");
        if (isLoggedIn(appContext)) {
            OpenHwID.logOut(appContext, APP_ID, KEY_ACCESS_TOKEN, null);
            mApi = null;
            cloudListener.onReturn(id, 0, "", null);
            return true;
        }
        return false;
    }

    @Override
    protected boolean getDriveInfo(Context appContext, int id, CloudListener cloudListener) {
        log("getDriveInfo()");
        if (isLoggedIn(appContext)) {
            new GetDriveInfoTask(id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean listFiles(Context appContext, CloudEntry parentFolder, String filenameExtensions, int id, CloudListener cloudListener) {
        log("listFiles()");
        if (isLoggedIn(appContext)) {
            new ListFilesTask(parentFolder, filenameExtensions, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    /**
     * parentFolder must be non-null because its mPath is read here on the calling thread, before
     * the task starts.
     */
    @Override
    protected boolean getFile(Context appContext, CloudEntry parentFolder, String filename, int id, CloudListener cloudListener) {
        log("getFile()");
        if (isLoggedIn(appContext)) {
            new GetFileTask(parentFolder.mPath, filename, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean getFile(Context appContext, String parentFolderPath, String filename, int id, CloudListener cloudListener) {
        log("getFile()");
        if (isLoggedIn(appContext)) {
            new GetFileTask(parentFolderPath, filename, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The result code comes from DownloadFileTask: 0 on success, -5 when the source is no longer
     * listed, -4 when local space is short, and -1 otherwise.
     */
    @Override
    protected boolean downloadFile(Context appContext, String targetFilePath, CloudEntry sourceFile, int id, CloudListener cloudListener) {
        log("downloadFile()");
        if (isLoggedIn(appContext)) {
            new DownloadFileTask(targetFilePath, sourceFile, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean uploadFile(Context appContext, CloudEntry targetParentFolder, String targetFilename, String sourceFilePath, int id, CloudListener cloudListener) {
        log("uploadFile()");
        if (isLoggedIn(appContext)) {
            // The target path is built by plain concatenation; for a parent mPath of "" and name
            // "a.txt", the result is "/a.txt".
            new UploadFileTask(targetParentFolder.mPath + "/" + targetFilename, sourceFilePath, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean deleteFile(Context appContext, CloudEntry file, int id, CloudListener cloudListener) {
        log("deleteFile()");
        if (isLoggedIn(appContext)) {
            new DeleteFileTask(file, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean getFolder(Context appContext, CloudEntry parentFolder, String folderName, int id, CloudListener cloudListener) {
        log("getFolder()");
        if (isLoggedIn(appContext)) {
            new GetFolderTask(parentFolder.mPath, folderName, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean getFolder(Context appContext, String parentFolderPath, String folderName, int id, CloudListener cloudListener) {
        log("getFolder()");
        if (isLoggedIn(appContext)) {
            new GetFolderTask(parentFolderPath, folderName, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The task creates every missing folder along the path, and reports -6 when the final folder
     * already exists.
     */
    @Override
    protected boolean createFolder(Context appContext, CloudEntry parentFolder, String folderName, int id, CloudListener cloudListener) {
        log("createFolder()");
        if (isLoggedIn(appContext)) {
            new CreateFolderTask(parentFolder.mPath, folderName, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean createFolder(Context appContext, String parentFolderPath, String folderName, int id, CloudListener cloudListener) {
        log("createFolder()");
        if (isLoggedIn(appContext)) {
            new CreateFolderTask(parentFolderPath, folderName, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shared links are not supported by this provider; both link methods return false without
     * calling the listener.
     */
    @Override
    protected boolean createSharedLink(Context appContext, CloudEntry file, int id, CloudListener cloudListener) {
        log("createSharedLink()");

        return false;
    }

    @Override
    protected boolean destroySharedLink(Context appContext, CloudEntry file, int id, CloudListener cloudListener) {
        log("destroySharedLink()");

        return false;
    }

    /**
     * The method is synchronized because tasks and UI calls can reach it from different threads.
     * It returns null, and keeps trying on later calls, until OpenHwID yields a valid token; after
     * that it always returns the same cached client.
     */
    protected synchronized DBankAPI getApi(Context appContext) {
        if (mApi == null) {
            String accessToken = OpenHwID.getAccessToken(appContext, APP_ID, KEY_ACCESS_TOKEN, null);
            if (CloudUtils.checkValidString(accessToken)) {
                mApi = new DBankAPI(new AndroidAuthSession(accessToken));
            }
        }
        return mApi;
    }

    /**
     * The method returns null when the server gives no account; a thrown DBankException propagates
     * to the caller. It must run off the main thread because it does network I/O.
     */
    private CloudInfo getDriveInfo() throws DBankException {
        CloudInfo cloudInfo = new CloudInfo();

        DBankAPI.Account account = mApi.accountInfo();
        if (account != null) {
            // Provider code 4 is also stamped on every CloudEntry in convertToCloudEntry.
            cloudInfo.mServiceProvider = 4;
            cloudInfo.mDisplayName = CloudUtils.filterNull(account.userName);
            cloudInfo.mTotalSpace = account.quota;
            cloudInfo.mUsedSpace = account.quotaUsed;
            // The largest uploadable size is the smaller of the per-file limit and the free quota;
            // with a quota of 100, 80 used and a per-file limit of 50, the result is min(50, 20) =
            // 20.
            cloudInfo.mMaxFileSize = Math.min(account.maxFileSize, (cloudInfo.mTotalSpace - cloudInfo.mUsedSpace));
        } else {
            cloudInfo = null;
        }

        return cloudInfo;
    }

    /**
     * Matching is case-insensitive, and the first match wins. Because the listing is sorted newest
     * first, the most recently modified of several same-named files is returned. It returns null
     * when there is no match, or when the folder is empty because the listing helper returns null.
     */
    private CloudEntry getFile(String parentFolderPath, String filename) throws DBankException {
        List<CloudEntry> cloudFileList = getFileListFromDirectory(parentFolderPath, null);
        if (cloudFileList == null) {
            return null;
        }

        CloudEntry file = null;
        for (CloudEntry cloudFile : cloudFileList) {
            // filename must be non-null, or toLowerCase throws; that exception is caught by the
            // calling task and reported as -1.
            if (cloudFile.mName.toLowerCase().equals(filename.toLowerCase())) {
                file = cloudFile;
                break;
            }
        }

        return file;
    }

    /**
     * This mirrors getFile but searches only subfolders. A null return means either no match or an
     * empty parent; CreateFolderTask treats both as the folder being missing.
     */
    private CloudEntry getFolder(String parentFolderPath, String folderName) throws DBankException {
        List<CloudEntry> cloudFolderList = getFolderListFromDirectory(parentFolderPath);
        if (cloudFolderList == null) {
            return null;
        }

        CloudEntry folder = null;
        for (CloudEntry cloudFolder : cloudFolderList) {
            if (cloudFolder.mName.toLowerCase().equals(folderName.toLowerCase())) {
                folder = cloudFolder;
                break;
            }
        }

        return folder;
    }

    /**
     * The method returns null, not an empty list, when the directory has no entries at all. It
     * returns an empty list when the directory holds only folders or no file passes the filter. An
     * empty path is sent as "/".
     */
    private ArrayList<CloudEntry> getFileListFromDirectory(String directoryPath, String filenameExtensions) throws DBankException {
        ArrayList<CloudEntry> cloudFileList = null;

        // list directory
        DBankAPI.Entry lsDir = mApi.lsDir((directoryPath.length() == 0) ? "/" : directoryPath, null, -1);
        // Sorting in place with DBankEntryComparator puts the newest entries first and entries
        // without a modify time last, which sets the order callers receive and which duplicate
        // getFile picks.
        Collections.sort(lsDir.contents, new DBankEntryComparator());
        if (lsDir.contents.size() > 0) {

            cloudFileList = new ArrayList<CloudEntry>();
            for (DBankAPI.Entry e : lsDir.contents) {

                if (e.isDir) {
                    continue;
                }

                CloudEntry cloudFile = convertToCloudEntry(e);
                // split treats its argument as a regex, so the dot is escaped; "photo.JPG" gives
                // ["photo", "JPG"].
                String[] strings = cloudFile.mName.split("\\.");

                // A valid extension filter keeps only files whose text after the last dot equals
                // it, ignoring case. "photo.JPG" passes for "jpg", while "README" (a single part)
                // is dropped. "a.tar.gz" passes for "gz" but not for "tar.gz", since only the last
                // part is compared. A null or invalid filter keeps every file.
                if (CloudUtils.checkValidString(filenameExtensions) && (strings == null || strings.length <= 1 || !strings[strings.length - 1].toLowerCase().equals(filenameExtensions.toLowerCase()))) {
                    continue;
                }

                cloudFileList.add(cloudFile);
            }

        }

        return cloudFileList;
    }

    /**
     * This is the folder-only counterpart of getFileListFromDirectory, with the same null-on-empty
     * rule and newest-first order.
     */
    private ArrayList<CloudEntry> getFolderListFromDirectory(String directoryPath) throws DBankException {
        ArrayList<CloudEntry> cloudFolderList = null;

        // list directory
        DBankAPI.Entry lsDir = mApi.lsDir((directoryPath.length() == 0) ? "/" : directoryPath, null, -1);
        Collections.sort(lsDir.contents, new DBankEntryComparator());
        if (lsDir.contents.size() > 0) {

            cloudFolderList = new ArrayList<CloudEntry>();
            for (DBankAPI.Entry e : lsDir.contents) {

                if (!e.isDir) {
                    continue;
                }

                cloudFolderList.add(convertToCloudEntry(e));
            }

        }

        return cloudFolderList;
    }

    /**
     * The method returns null for a null entry. The type is "folder" for directories and null for
     * files, which is the flag callers check. Fields the DBank entry does not provide are left
     * null.
     */
    private CloudEntry convertToCloudEntry(DBankAPI.Entry entry) {
        CloudEntry cloudFile = null;
        if (entry != null) {
            cloudFile = new CloudEntry();
            cloudFile.mServiceProvider = 4;
            cloudFile.mType = (entry.isDir) ? "folder" : null;
            cloudFile.mPath = CloudUtils.trimPath(entry.path);
            cloudFile.mName = entry.fileName();
            cloudFile.mId = null;
            cloudFile.mFileSize = entry.bytes;
            cloudFile.mDownloadUrl = null;
            cloudFile.mCreatedTime = null;
            cloudFile.mModifiedTime = null;
            // The server's "yyyy-MM-dd HH:mm:ss" time is rewritten into the ISO-style pattern with
            // a literal 'Z'. If parsing fails, the exception is logged and mModifiedTime stays
            // null, so conversion still succeeds.
            if (CloudUtils.checkValidString(entry.modifyTime)) {
                log("Source: " + entry.modifyTime);

                try {
                    cloudFile.mModifiedTime = CloudUtils.changeDateFormat(entry.modifyTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    log("Target: " + cloudFile.mModifiedTime);
                } catch (ParseException pe) {
                    pe.printStackTrace();
                    log("ParseException: " + pe.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    log("Exception: " + e.getMessage());
                }
            }
            cloudFile.mHashCode = entry.hash;
            cloudFile.mThumbnailLink = null;
            cloudFile.mDescription = null;
        }
        return cloudFile;
    }

    //
    //--------------------------------- AsyncTask ----------------------------------------//
    //
    private class GetDriveInfoTask extends AsyncTask<Void, Long, Boolean> {
        private CloudInfo mCloudInfo = new CloudInfo();
        private String mReturnMessage = "";
        private int mId;
        private CloudListener mCloudListener;

        private GetDriveInfoTask(int id, CloudListener cloudListener) {
            mId = id;
            mCloudListener = cloudListener;
        }

        /**
         * The field starts as an empty CloudInfo but is replaced by getDriveInfo's result, so a
         * null account is caught and reported as failure instead of passing null on as success.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = true;
            try {
                mCloudInfo = getDriveInfo();
                if (mCloudInfo == null) {
                    success = false;
                    mReturnMessage = "Account info is null.";
                }
            } catch (DBankException e) {
                success = false;
                mReturnMessage = "DBankException: " + e.getMessage();
            } catch (Exception e) {
                success = false;
                mReturnMessage = "Exception: " + e.getMessage();
            }
            return success;
        }

        /**
         * This runs on the main thread, so the listener receives results there; on failure the
         * payload is null and the code is -1.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            log(mReturnMessage);
            if (success) {
                mCloudListener.onReturn(mId, 0, mReturnMessage, mCloudInfo);
            } else { // error
                mCloudListener.onReturn(mId, -1, mReturnMessage, null);
            }

            super.onPostExecute(success);
        }
    }

    /**
     * Reports success with a null list when the folder is empty, since getFileListFromDirectory
     * returns null in that case.
     */
    private class ListFilesTask extends AsyncTask<Void, Long, Boolean> {
        private ArrayList<CloudEntry> mCloudEntryList;
        private String mReturnMessage = "";
        private CloudEntry mParentFolder;
        private String mFilenameExtensions;
        private int mId;
        private CloudListener mCloudListener;

        private ListFilesTask(CloudEntry parentFolder, String filenameExtensions, int id, CloudListener cloudListener) {
            mParentFolder = parentFolder;
            mFilenameExtensions = filenameExtensions;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = true;
            try {
                mCloudEntryList = getFileListFromDirectory(mParentFolder.mPath, mFilenameExtensions);
            } catch (DBankException e) {
                success = false;
                mReturnMessage = "DBankException: " + e.getMessage();
            } catch (Exception e) {
                success = false;
                mReturnMessage = "Exception: " + e.getMessage();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            log(mReturnMessage);
            if (success) {
                mCloudListener.onReturn(mId, 0, mReturnMessage, mCloudEntryList);
            } else { // error
                mCloudListener.onReturn(mId, -1, mReturnMessage, null);
            }

            super.onPostExecute(success);
        }
    }

    private class GetFileTask extends AsyncTask<Void, Long, Boolean> {
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private String mParentFolderPath;
        private String mFileName;
        private int mId;
        private CloudListener mCloudListener;

        private GetFileTask(String parentFolderPath, String fileName, int id, CloudListener cloudListener) {
            mParentFolderPath = parentFolderPath;
            mFileName = fileName;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = true;
            try {
                mCloudEntry = getFile(mParentFolderPath, mFileName);
                // When the file is simply not found, the message stays empty, so the listener gets
                // -1 with "".
                success = (mCloudEntry != null);
            } catch (DBankException e) {
                success = false;
                mReturnMessage = "DBankException: " + e.getMessage();
            } catch (Exception e) {
                success = false;
                mReturnMessage = "Exception: " + e.getMessage();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            log(mReturnMessage);
            if (success) {
                mCloudListener.onReturn(mId, 0, mReturnMessage, mCloudEntry);
            } else { // error
                mCloudListener.onReturn(mId, -1, mReturnMessage, null);
            }

            super.onPostExecute(success);
        }
    }

    /**
     * The Integer result is passed straight to the listener, so codes -1, -4 and -5 all reach the
     * caller unchanged.
     */
    private class DownloadFileTask extends AsyncTask<Void, Long, Integer> {
        private String mReturnMessage = "";
        private String mTargetFilePath;
        private CloudEntry mSourceFile;
        private int mId;
        private CloudListener mCloudListener;

        private DownloadFileTask(String targetFilePath, CloudEntry sourceFile, int id, CloudListener cloudListener) {
            mTargetFilePath = targetFilePath;
            mSourceFile = sourceFile;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result = -1;
            FileOutputStream fos = null;
            try {
                // The parent path is recovered by cutting the name off the end of mPath. For mPath
                // "/docs/a.txt" and mName "a.txt", this gives substring(0, 11 - 5) = "/docs/". The
                // file is then looked up again so that a remote deletion shows up as -5 before any
                // local file is opened.
                CloudEntry file = getFile(mSourceFile.mPath.substring(0, mSourceFile.mPath.length() - mSourceFile.mName.length()), mSourceFile.mName);
                if (file == null) {
                    return -5;

                }
                File targetFile = new File(mTargetFilePath); // local save location
                // This creates an empty local file when none exists; it fails with -1 only when
                // creation returns false.
                if (!targetFile.exists() && !targetFile.createNewFile()) {
                    mReturnMessage = "Target file does not exist.";
                    return -1;
                }

                // The space check uses the size stored in the caller's mSourceFile, not the size
                // from the fresh lookup. Equality counts as too little space, so 100 bytes needed
                // with 100 available returns -4.
                long fileSize = mSourceFile.mFileSize;
                long availableSize = CloudUtils.getAvailableStorageSize(targetFile);
                if (fileSize >= availableSize) {
                    return -4;
                }

                fos = new FileOutputStream(targetFile);

                // FileOutputStream truncates any existing target file. Progress callbacks run on
                // the background thread, not the main thread.
                DBankAPI.Entry entry = mApi.getFile(mSourceFile.mPath, fos, new ProgressListener() {
                    @Override
                    public void onProgress(long bytes, long total) {
                        mCloudListener.onProgress(mId, bytes, total);
                    }
                });
                // The code stays -1 when the API returns a null entry without throwing.
                if (entry != null) {
                    result = 0;
                }
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
                mReturnMessage = "FileNotFoundException: " + fnfe.getMessage();
            } catch (DBankException e) {
                e.printStackTrace();
                mReturnMessage = "DBankException: " + e.getMessage();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                mReturnMessage = "IOException: " + ioe.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                mReturnMessage = "Exception: " + e.getMessage();
            } finally {
                // A failure on close replaces the message but leaves result unchanged, so a
                // finished download can still report 0 with an IOException message.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        mReturnMessage = "IOException: " + ioe.getMessage();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mReturnMessage = "Exception: " + e.getMessage();
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            log(mReturnMessage);
            mCloudListener.onReturn(mId, result, mReturnMessage, null);

            super.onPostExecute(result);
        }
    }

    /**
     * The code is 0 on success and -1 for every failure; the same message field carries the
     * reason.
     */
    private class UploadFileTask extends AsyncTask<Void, Long, Integer> {
        private String mReturnMessage = "";
        private String mTargetFilePath;
        private String mSourceFilePath;
        private int mId;
        private CloudListener mCloudListener;

        private UploadFileTask(String targetFilePath, String sourceFilePath, int id, CloudListener cloudListener) {
            mTargetFilePath = targetFilePath;
            mSourceFilePath = sourceFilePath;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            FileInputStream fis = null;
            try {
                // The returned info is discarded; the call only stops the upload early when the
                // account request throws.
                getDriveInfo();

                File sourceFile = new File(mSourceFilePath);
                if (!sourceFile.exists()) {
                    mReturnMessage = "File does not exist.";
                    return -1;
                }

                fis = new FileInputStream(sourceFile);
                // The uploader reads from fis in chunks of MAXIMUM_CHUNK_SIZE, using the length
                // reported by File.length for the total.
                DBankAPI.ResumeUploader uploader = mApi.getResumeUploader(fis, sourceFile.length(), MAXIMUM_CHUNK_SIZE, mTargetFilePath);
                uploader.fastScan(sourceFile.getAbsolutePath());
                int retry = 0;

                // Each upload call may send only part of the file, so the loop repeats until the
                // uploader reports completion. A DBankException does not leave the loop until the
                // retry limit is hit: failures 1 to 3 raise retry to 3, and the fourth returns -1.
                while (!uploader.isComplete()) {
                    try {
                        uploader.upload(new ProgressListener() {
                            @Override
                            public void onProgress(long bytes, long total) {
                                mCloudListener.onProgress(mId, bytes, total);
                            }
                        });
                    } catch (DBankException e) {
                        mReturnMessage = "DBankException: " + e.getMessage();
                        if (retry < MAXIMUM_RETRY_TIMES) {
                            retry++;
                        } else {
                            mReturnMessage = "Maximum retry reached.";
                            return -1;
                        }
                    }
                }

                // The message is cleared because a retried failure earlier in the loop may have
                // left error text behind.
                mReturnMessage = "";
                return 0;
            } catch (FileNotFoundException fnfe) {
                mReturnMessage = "FileNotFoundException: " + fnfe.getMessage();
            } catch (IOException ioe) {
                mReturnMessage = "IOException: " + ioe.getMessage();
            } catch (DBankException e) {
                mReturnMessage = "DBankException: " + e.getMessage();
            } catch (Exception e) {
                mReturnMessage = "Exception: " + e.getMessage();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ioe) {
                        mReturnMessage = "IOException: " + ioe.getMessage();
                    } catch (Exception e) {
                        mReturnMessage = "Exception: " + e.getMessage();
                    }

                }
            }

            // This is reached only through one of the catch blocks above; the finally block has
            // already closed the stream.
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            log(mReturnMessage);
            mCloudListener.onReturn(mId, result, mReturnMessage, null);

            super.onPostExecute(result);
        }
    }

    /**
     * The file is deleted by its mPath only; no existence check is made, so any server refusal
     * arrives as a DBankException and becomes -1.
     */
    private class DeleteFileTask extends AsyncTask<Void, Long, Boolean> {
        private String mReturnMessage = "";
        private CloudEntry mFile;
        private int mId;
        private CloudListener mCloudListener;

        private DeleteFileTask(CloudEntry file, int id, CloudListener cloudListener) {
            mFile = file;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = true;
            try {
                mApi.delete(mFile.mPath);
            } catch (DBankException e) {
                success = false;
                mReturnMessage = "DBankException: " + e.getMessage();
            } catch (Exception e) {
                success = false;
                mReturnMessage = "Exception: " + e.getMessage();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            log(mReturnMessage);
            if (success) {
                mCloudListener.onReturn(mId, 0, mReturnMessage, null);
            } else { // error
                mCloudListener.onReturn(mId, -1, mReturnMessage, null);
            }

            super.onPostExecute(success);
        }
    }

    /**
     * mCloudEntry holds the last folder looked up or created. That is the new folder on 0, the
     * existing one on -6, and is not sent on -1.
     */
    private class CreateFolderTask extends AsyncTask<Void, Long, Integer> {
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private String mParentFolderPath;
        private String mFolderName;
        private int mId;
        private CloudListener mCloudListener;

        private CreateFolderTask(String parentFolderPath, String folderName, int id, CloudListener cloudListener) {
            mParentFolderPath = parentFolderPath;
            mFolderName = folderName;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int ret = -1;
            try {
                // For parent "/a" and name "b", "/a/b".split("/") gives ["", "a", "b"]. Index 0 is
                // the empty piece before the leading slash, which is why the loop starts at 1. The
                // parent path is therefore expected to start with "/", or its first segment is
                // skipped.
                String[] paths = (mParentFolderPath + "/" + mFolderName).split("/");
                String currentPath = "";

                // walk the path, creating each missing folder along the way
                for (int i = 1; i < paths.length; i++) {
                    // Each segment is looked up in the path built so far, starting from "" (the
                    // root); currentPath is extended after the lookup so the next pass searches
                    // inside this segment.
                    mCloudEntry = getFolder(currentPath, paths[i]);
                    currentPath += "/" + paths[i];

                    // An existing intermediate folder is kept and the walk continues. An existing
                    // final folder ends the walk with -6 and that folder as the payload.
                    if (mCloudEntry != null) {
                        if (i == paths.length - 1) {
                            return -6;
                        }
                        continue;
                    }

                    // The API's entry for the new folder is converted, and its type is forced to
                    // "folder" so the payload always carries the folder marker.
                    mCloudEntry = convertToCloudEntry(mApi.createFolder(currentPath));
                    if (mCloudEntry != null) {
                        mCloudEntry.mType = "folder";
                    }
                }
                ret = 0;
            } catch (DBankException e) {
                mReturnMessage = "DBankException: " + e.getMessage();
            } catch (Exception e) {
                mReturnMessage = "Exception: " + e.getMessage();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            log(mReturnMessage);
            // doInBackground can only return 0, -6 or -1, so these cases cover every result.
            switch (result) {
                case 0:
                    mCloudListener.onReturn(mId, result, mReturnMessage, mCloudEntry);
                    break;
                case -6:
                    mCloudListener.onReturn(mId, result, mReturnMessage, mCloudEntry);
                    break;
                case -1:
                    mCloudListener.onReturn(mId, result, mReturnMessage, null);
                    break;
            }

            super.onPostExecute(result);
        }
    }

    /**
     * A folder that is not found still counts as success: the listener gets 0 with a null entry.
     * Only an exception produces -1.
     */
    private class GetFolderTask extends AsyncTask<Void, Long, Boolean> {
        private CloudEntry mCloudEntry = null;
        private String mReturnMessage = "";
        private String mParentFolderPath;
        private String mFolderName;
        private int mId;
        private CloudListener mCloudListener;

        private GetFolderTask(String directoryPath, String folderName, int id, CloudListener cloudListener) {
            mParentFolderPath = directoryPath;
            mFolderName = folderName;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = true;
            try {
                mCloudEntry = getFolder(mParentFolderPath, mFolderName);
            } catch (DBankException e) {
                success = false;
                mReturnMessage = "DBankException: " + e.getMessage();
            } catch (Exception e) {
                success = false;
                mReturnMessage = "Exception: " + e.getMessage();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            log(mReturnMessage);
            if (success) {
                mCloudListener.onReturn(mId, 0, mReturnMessage, mCloudEntry);
            } else { // error
                mCloudListener.onReturn(mId, -1, mReturnMessage, null);
            }

            super.onPostExecute(success);
        }
    }

    /**
     * This receives the Huawei ID authorization result on whatever thread OpenHwID uses. It calls
     * the listener exactly once: 0 after storing a token, or -1 with a reason.
     */
    protected class AuthRequestHandler extends ResReqHandler {
        private String mReturnMessage = "";
        private Context mContext;
        private int mId;
        private CloudListener mCloudListener;

        public AuthRequestHandler(Context context, int id, CloudListener cloudListener) {
            mContext = context;
            mId = id;
            mCloudListener = cloudListener;
        }

        @Override
        public void onComplete(Bundle bundle) {
            if (OutReturn.isRequestSuccess(bundle)) {
                // The token is stored under KEY_ACCESS_TOKEN but no client is built here; the next
                // isLoggedIn call, through getApi, creates mApi from it.
                OpenHwID.login(bundle);
                String access_token = OutReturn.getAccessToken(bundle);
                if (access_token != null && access_token.length() > 0) {
                    OpenHwID.storeAccessToken(mContext, APP_ID, KEY_ACCESS_TOKEN, access_token, null);
                    mCloudListener.onReturn(mId, 0, mReturnMessage, null);
                    return;
                } else {
                    mReturnMessage = "No token return.";
                }
            } else {
                mReturnMessage = "Request failed.";
            }
            log(mReturnMessage);
            mCloudListener.onReturn(mId, -1, mReturnMessage, null);
        }
    }

    /**
     * Orders entries newest first by comparing modifyTime strings in reverse, which matches time
     * order for the fixed-width "yyyy-MM-dd HH:mm:ss" form. Entries that are null or lack a time
     * sort after all timed entries, and two such entries are equal.
     */
    public class DBankEntryComparator implements Comparator<DBankAPI.Entry> {

        @Override
        public int compare(DBankAPI.Entry entry1, DBankAPI.Entry entry2) {

            int result = 0;
            if (entry1 == entry2)
                return result;

            // This returns 0 when both sides lack a usable time, so the two checks below only ever
            // see one missing side.
            if ((entry1 == null || entry1.modifyTime == null || entry1.modifyTime.length() == 0)
                    && (entry2 == null || entry2.modifyTime == null || entry2.modifyTime.length() == 0))
                return result;

            // A missing time on the second entry puts the first entry ahead; a missing time on the
            // first puts it behind.
            if (entry2 == null || entry2.modifyTime == null || entry2.modifyTime.length() == 0) {

                return -1;
            } else if (entry1 == null || entry1.modifyTime == null || entry1.modifyTime.length() == 0) {

                return 1;

            } else {
                // Arguments are swapped so that a later time, which is lexically greater, sorts
                // first; equal strings keep 0.
                if (!entry1.modifyTime.equals(entry2.modifyTime))

                    result = entry2.modifyTime.compareToIgnoreCase(entry1.modifyTime);
            }

            return result;
        }

    }
}
