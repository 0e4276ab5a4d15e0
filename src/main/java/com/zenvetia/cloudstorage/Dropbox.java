/*
 * Drives Dropbox through its Core SDK. setKey stores the app key pair, and getApi builds one
 * DropboxAPI session from it plus any token pair saved in private preferences. The listing,
 * transfer and account methods all run on that cached session. Any change of key or token clears
 * the cached session, so the next getApi rebuilds it. Sign-in takes two steps: login opens the
 * Dropbox authorization and remembers the listener, then a later isLoggedIn finishes it, saves the
 * token pair and reports the outcome once. Entries and account data become CloudEntry and
 * CloudInfo objects with provider code 6.
 */
package com.zenvetia.cloudstorage;

import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provider 6: Dropbox through its Core API (OAuth 1 token pair). The app key comes through setKey;
 * the token pair is kept in the preferences "com_zenvetia_cloudstorage_Dropbox".
 */
public class Dropbox extends CloudPathBase {

    static private Dropbox mInstance = null;
    private static final String PREFS_NAME = "com_zenvetia_cloudstorage_Dropbox";
    private static final String KEY_ACCESS_KEY = "access_key";
    private static final String KEY_ACCESS_SECRET = "access_secret";
    /**
     * Null until setKey succeeds. While it is null, getApi returns null and login, isLoggedIn and
     * setKey-dependent calls answer false.
     */
    private AppKeyPair mAppKeyPair = null;
    /**
     * Cached session. It is set back to null whenever the key or the saved tokens change, so it is
     * rebuilt with them.
     */
    private DropboxAPI<AndroidAuthSession> mApi = null;
    private int mLoginId;
    /**
     * Held between login and the isLoggedIn that finishes the grant. It is cleared before being
     * called, so it fires at most once per login.
     */
    private CloudListener mLoginListener = null;

    private Dropbox() {
    }

    public synchronized static Dropbox getInstance() {
        if (mInstance == null) {
            mInstance = new Dropbox();
        }
        return mInstance;
    }

    /** keys: the app key, then its secret when there is one. */
    @Override
    protected boolean setKey(Context appContext, String... keys) {
        if (keys == null || keys.length < 1 || !CloudUtils.checkValidString(keys[0])) {
            return false;
        }
        // A missing secret becomes an empty string rather than null. For example, setKey(ctx, "k")
        // gives the pair ("k", "").
        mAppKeyPair = new AppKeyPair(keys[0], (keys.length > 1) ? CloudUtils.filterNull(keys[1]) : "");
        // Drops any session built with the previous key.
        mApi = null;
        return true;
    }

    /** Null until an app key is set. */
    protected synchronized DropboxAPI<AndroidAuthSession> getApi(Context appContext) {
        // The synchronized method and this null check make concurrent callers share one session.
        if (mApi == null && mAppKeyPair != null) {
            AndroidAuthSession session = new AndroidAuthSession(mAppKeyPair, Session.AccessType.DROPBOX);
            SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String key = prefs.getString(KEY_ACCESS_KEY, null);
            String secret = prefs.getString(KEY_ACCESS_SECRET, null);
            // Both halves must be non-empty. A half-saved pair leaves the session unlinked, so the
            // user has to sign in again.
            if (CloudUtils.checkValidString(key) && CloudUtils.checkValidString(secret)) {
                session.setAccessTokenPair(new AccessTokenPair(key, secret));
            }
            mApi = new DropboxAPI<AndroidAuthSession>(session);
        }
        return mApi;
    }

    /**
     * Also completes a sign-in that Dropbox granted since login() started it, keeps the token
     * pair and tells the login listener.
     */
    @Override
    protected boolean isLoggedIn(Context appContext) {
        DropboxAPI<AndroidAuthSession> api = getApi(appContext);
        if (api == null) {
            return false;
        }
        AndroidAuthSession session = api.getSession();
        // Runs only when an authorization has returned a grant that is not yet applied. A session
        // that is already linked skips straight to its answer.
        if (!session.isLinked() && session.authenticationSuccessful()) {
            int result = 0;
            String message = "";
            try {
                // If the grant cannot be completed this throws IllegalStateException, which
                // becomes result -1 carrying its message.
                session.finishAuthentication();
                AccessTokenPair tokens = session.getAccessTokenPair();
                appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                        .putString(KEY_ACCESS_KEY, tokens.key).putString(KEY_ACCESS_SECRET, tokens.secret).commit();
            } catch (IllegalStateException e) {
                result = -1;
                message = "IllegalStateException: " + e.getMessage();
            }
            // The listener is copied and cleared before the callback, so a nested isLoggedIn
            // called from inside onReturn cannot fire it a second time.
            if (mLoginListener != null) {
                CloudListener cloudListener = mLoginListener;
                mLoginListener = null;
                cloudListener.onReturn(mLoginId, result, message, null);
            }
        }
        // Reflects the state after any finishing step above, so a sign-in granted just now already
        // counts.
        return session.isLinked();
    }

    /** extraData: the token key and the token secret. */
    @Override
    protected boolean setAccessTokenManually(Context appContext, String... extraData) {
        if (extraData == null || extraData.length < 2 || !CloudUtils.checkValidString(extraData[0]) || !CloudUtils.checkValidString(extraData[1])) {
            return false;
        }
        // Stored exactly like a finished sign-in, so the next getApi loads the pair into a fresh
        // session.
        appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_ACCESS_KEY, extraData[0]).putString(KEY_ACCESS_SECRET, extraData[1]).commit();
        mApi = null;
        return true;
    }

    /**
     * Opens the Dropbox sign-in on cloudContext; the outcome reaches the listener once the next
     * isLoggedIn finds the grant (at once when it is already there).
     */
    @Override
    protected boolean login(Context cloudContext, Context callingContext, int id, CloudListener cloudListener) {
        DropboxAPI<AndroidAuthSession> api = getApi(callingContext);
        if (api == null) {
            return false;
        }
        mLoginId = id;
        mLoginListener = cloudListener;
        api.getSession().startAuthentication(cloudContext);
        // Checked at once so that an authentication already granted reaches the listener without
        // waiting.
        isLoggedIn(callingContext);
        return true;
    }

    @Override
    protected boolean logout(Context appContext, int id, CloudListener cloudListener) {
        // Unlinking, clearing and reporting happen only for a linked session. Otherwise the
        // listener is never called.
        if (isLoggedIn(appContext)) {
            getApi(appContext).getSession().unlink();
            // Clears both token halves, so the next getApi builds an unlinked session.
            appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
            cloudListener.onReturn(id, 0, "", null);
            return true;
        }
        return false;
    }

    private CloudEntry convertToCloudEntry(DropboxAPI.Entry entry) {
        CloudEntry cloudFile = new CloudEntry();
        cloudFile.mServiceProvider = 6;
        // Folders are typed "folder" and files get null, the same marking GoogleDrive uses.
        cloudFile.mType = (entry.isDir) ? "folder" : null;
        // Trailing slashes are dropped so that paths join cleanly with "/" + name in makeFolder
        // and upload.
        cloudFile.mPath = CloudUtils.trimPath(entry.path);
        cloudFile.mName = entry.fileName();
        cloudFile.mFileSize = entry.bytes;
        cloudFile.mHashCode = entry.hash;
        try {
            // Dropbox dates use an RFC 1123 style pattern with a numeric zone; they are rewritten
            // as ISO 8601 in UTC with milliseconds. A date that cannot be parsed leaves the time
            // null instead of failing the listing.
            cloudFile.mModifiedTime = CloudUtils.changeDateFormat(entry.modified, "EEE, d MMM yyyy HH:mm:ss Z", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        } catch (ParseException pe) {
            cloudFile.mModifiedTime = null;
        }
        return cloudFile;
    }

    private ProgressListener progressListener(final CloudTask task) {
        return new ProgressListener() {
            @Override
            public void onProgress(long bytes, long total) {
                task.progress(bytes, total);
            }
        };
    }

    @Override
    protected List<CloudEntry> list(Context appContext, String folderPath) throws Exception {
        List<CloudEntry> entries = new ArrayList<CloudEntry>();
        // After trimPath the top folder is an empty path, but the API wants "/". The request
        // returns at most 1000 entries and includes the folder's children.
        DropboxAPI.Entry folder = getApi(appContext).metadata((folderPath.length() == 0) ? "/" : folderPath, 1000, null, true, null);
        if (folder.contents != null) {
            for (DropboxAPI.Entry entry : folder.contents) {
                entries.add(convertToCloudEntry(entry));
            }
        }
        return entries;
    }

    @Override
    protected CloudEntry makeFolder(Context appContext, String parentFolderPath, String folderName) throws Exception {
        return convertToCloudEntry(getApi(appContext).createFolder(parentFolderPath + "/" + folderName));
    }

    @Override
    protected void download(Context appContext, CloudEntry sourceFile, OutputStream out, CloudTask task) throws Exception {
        getApi(appContext).getFile(sourceFile.mPath, null, out, progressListener(task));
    }

    @Override
    protected CloudEntry upload(Context appContext, CloudEntry targetParentFolder, String targetFilename, File sourceFile, CloudTask task) throws Exception {
        FileInputStream fis = new FileInputStream(sourceFile);
        try {
            // An overwrite request replaces a file of the same name. The stream is closed in
            // finally even when the upload throws.
            return convertToCloudEntry(getApi(appContext).putFileOverwriteRequest(targetParentFolder.mPath + "/" + targetFilename, fis, sourceFile.length(), progressListener(task)).upload());
        } finally {
            fis.close();
        }
    }

    @Override
    protected void delete(Context appContext, CloudEntry file) throws Exception {
        getApi(appContext).delete(file.mPath);
    }

    @Override
    protected CloudInfo info(Context appContext) throws Exception {
        DropboxAPI.Account account = getApi(appContext).accountInfo();
        CloudInfo cloudInfo = new CloudInfo();
        cloudInfo.mServiceProvider = 6;
        cloudInfo.mDisplayName = CloudUtils.filterNull(account.displayName);
        cloudInfo.mTotalSpace = account.quota;
        cloudInfo.mUsedSpace = account.quotaNormal + account.quotaShared;
        // Used space adds normal and shared usage. For example, a quota of 2000 with 500 normal
        // and 300 shared gives 800 used and 1200 as the maximum file size.
        cloudInfo.mMaxFileSize = cloudInfo.mTotalSpace - cloudInfo.mUsedSpace;
        return cloudInfo;
    }
}
