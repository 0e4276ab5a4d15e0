/*
 * Drives Google Drive through the REST v2 client. getDrive builds one cached Drive service from
 * the account or token saved in private preferences, and every listing, transfer and account call
 * runs on it. Drive addresses items by id, so folderId walks a slash-separated path one title at a
 * time from "root" to turn paths into ids. convertToCloudEntry rebuilds a path from the parent
 * path and the title. Saving a new account or signing out clears the cached service, so the next
 * call rebuilds it with the new credentials. Results become CloudEntry and CloudInfo objects with
 * provider code 3.
 */
package com.zenvetia.cloudstorage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provider 3: Google Drive (REST v2). The account and its OAuth token come from the Google sign-in
 * of the app (OAuthTask hands them over through setAccessTokenManually) or from login(), and are
 * kept in the preferences "com_zenvetia_cloudstorage_GoogleDrive". The service address is the
 * setting worldcard.drive.url (default: this machine, http://127.0.0.1:8080/).
 */
public class GoogleDrive extends CloudPathBase {

    static private GoogleDrive mInstance = null;
    private static final String PREFS_NAME = "com_zenvetia_cloudstorage_GoogleDrive";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    /**
     * Read once when the class initializes. Every request goes to this base, so changing the
     * property afterwards has no effect.
     */
    private static final String ROOT_URL = System.getProperty("worldcard.drive.url", "http://127.0.0.1:8080/");
    /**
     * Cached service. It is null after any change of saved credentials, so getDrive rebuilds it.
     */
    private Drive mDrive = null;

    private GoogleDrive() {
    }

    public synchronized static GoogleDrive getInstance() {
        if (mInstance == null) {
            mInstance = new GoogleDrive();
        }
        return mInstance;
    }

    private SharedPreferences prefs(Context appContext) {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Requests carry a token the account's credential fetches and renews, or else the token handed over. */
    protected synchronized Drive getDrive(Context appContext) {
        if (mDrive == null) {
            final String accessToken = prefs(appContext).getString(KEY_ACCESS_TOKEN, null);
            final String account = prefs(appContext).getString(KEY_ACCOUNT, null);
            HttpRequestInitializer initializer;
            // A bare token with no account is sent as a fixed Bearer header and is never
            // refreshed. With an account name, the Google credential fetches and renews tokens
            // itself, and any saved token is ignored.
            if (CloudUtils.checkValidString(accessToken) && !CloudUtils.checkValidString(account)) {
                initializer = new HttpRequestInitializer() {
                    @Override
                    public void initialize(HttpRequest request) {
                        request.getHeaders().setAuthorization("Bearer " + accessToken);
                    }
                };
            } else {
                initializer = GoogleAccountCredential.usingOAuth2(appContext, Collections.singleton(DriveScopes.DRIVE))
                        .setSelectedAccountName(account);
            }
            mDrive = new Drive.Builder(AndroidHttp.newCompatibleTransport(), GsonFactory.getDefaultInstance(), initializer)
                    .setRootUrl(ROOT_URL).setApplicationName("WorldCard").build();
        }
        return mDrive;
    }

    @Override
    protected boolean isLoggedIn(Context appContext) {
        // Only the account name counts; a saved token on its own does not make the user signed in.
        return CloudUtils.checkValidString(prefs(appContext).getString(KEY_ACCOUNT, null));
    }

    /** extraData: the account name, then its access token when there is one. */
    @Override
    protected boolean setAccessTokenManually(Context appContext, String... extraData) {
        if (extraData == null || extraData.length < 1 || !CloudUtils.checkValidString(extraData[0])) {
            return false;
        }
        // A missing token is written as null, which SharedPreferences treats as removing the key,
        // so an older token cannot linger.
        prefs(appContext).edit().putString(KEY_ACCOUNT, extraData[0])
                .putString(KEY_ACCESS_TOKEN, (extraData.length > 1) ? extraData[1] : null).commit();
        // Forces getDrive to rebuild with the new account.
        mDrive = null;
        return true;
    }

    /**
     * Asks Google for a Drive token of the first Google account of the device. Consent that the
     * user must still give opens on cloudContext and the login reports -1; so does a device without
     * Google's services.
     */
    @Override
    protected boolean login(final Context cloudContext, final Context callingContext, int id, CloudListener cloudListener) {
        // The login answers with whatever start() returns. run yields 0 on success, or -1 with
        // mReturnMessage set.
        return new CloudTask(id, cloudListener) {
            @Override
            protected int run() throws Exception {
                Account[] accounts = AccountManager.get(callingContext).getAccountsByType("com.google");
                if (accounts.length == 0) {
                    mReturnMessage = "No Google account.";
                    return -1;
                }
                try {
                    // On success, setAccessTokenManually saves the account name and token together
                    // and drops the cached service.
                    String token = GoogleAuthUtil.getToken(callingContext, accounts[0], "oauth2:" + DriveScopes.DRIVE);
                    setAccessTokenManually(callingContext, accounts[0].name, token);
                    return 0;
                } catch (UserRecoverableAuthException e) {
                    // The consent screen is started only from an Activity. With any other context,
                    // only the -1 is reported.
                    if (cloudContext instanceof Activity && e.getIntent() != null) {
                        cloudContext.startActivity(e.getIntent());
                    }
                    mReturnMessage = "UserRecoverableAuthException: " + e.getMessage();
                    return -1;
                }
            }
        }.start();
    }

    @Override
    protected boolean logout(Context appContext, int id, CloudListener cloudListener) {
        if (isLoggedIn(appContext)) {
            // Clears the account and token together, so isLoggedIn turns false right away.
            prefs(appContext).edit().clear().commit();
            mDrive = null;
            cloudListener.onReturn(id, 0, "", null);
            return true;
        }
        return false;
    }

    /** The id of the folder at a path, from the top folder "root" down. */
    private String folderId(Context appContext, String folderPath) throws IOException {
        String id = "root";
        // Empty parts from leading, doubled or trailing slashes are skipped, so "", "/" and
        // "/a//b/" resolve like "", "" and "/a/b". For example, "/Docs/Cards" looks up Docs under
        // root, then Cards under Docs' id.
        for (String name : folderPath.split("/")) {
            if (name.length() == 0) {
                continue;
            }
            FileList folders = getDrive(appContext).files().list()
                    .setQ("'" + id + "' in parents and trashed = false and mimeType = '" + FOLDER_MIME_TYPE + "' and title = '" + name.replace("\\", "\\\\").replace("'", "\\'") + "'")
                    .execute();
            if (folders.getItems() == null || folders.getItems().isEmpty()) {
                throw new FileNotFoundException("No such folder: " + folderPath);
            }
            // When several folders share the title, the first one the server returns is taken.
            id = folders.getItems().get(0).getId();
        }
        return id;
    }

    private CloudEntry convertToCloudEntry(String folderPath, com.google.api.services.drive.model.File file) {
        CloudEntry cloudFile = new CloudEntry();
        cloudFile.mServiceProvider = 3;
        cloudFile.mType = FOLDER_MIME_TYPE.equals(file.getMimeType()) ? "folder" : null;
        // The path is rebuilt as parent path plus title, so two items with the same title in one
        // folder get the same path.
        cloudFile.mPath = CloudUtils.trimPath(folderPath) + "/" + file.getTitle();
        cloudFile.mName = file.getTitle();
        cloudFile.mId = file.getId();
        // A null size becomes 0.
        cloudFile.mFileSize = (file.getFileSize() != null) ? file.getFileSize() : 0;
        cloudFile.mDownloadUrl = file.getDownloadUrl();
        // Dates Drive leaves out stay null rather than being passed to toCloudTime.
        cloudFile.mCreatedTime = (file.getCreatedDate() != null) ? toCloudTime(file.getCreatedDate().getValue()) : null;
        cloudFile.mModifiedTime = (file.getModifiedDate() != null) ? toCloudTime(file.getModifiedDate().getValue()) : null;
        cloudFile.mHashCode = file.getMd5Checksum();
        cloudFile.mThumbnailLink = file.getThumbnailLink();
        cloudFile.mDescription = file.getDescription();
        return cloudFile;
    }

    @Override
    protected List<CloudEntry> list(Context appContext, String folderPath) throws Exception {
        List<CloudEntry> entries = new ArrayList<CloudEntry>();
        // Lists every child of the resolved folder, files and folders alike, leaving out trashed
        // items.
        Drive.Files.List request = getDrive(appContext).files().list().setQ("'" + folderId(appContext, folderPath) + "' in parents and trashed = false");
        do {
            FileList files = request.execute();
            if (files.getItems() != null) {
                for (com.google.api.services.drive.model.File file : files.getItems()) {
                    entries.add(convertToCloudEntry(folderPath, file));
                }
            }
            // Each page's next token is copied onto the request, and a null or empty token ends
            // the loop. All pages are therefore gathered into one list.
            request.setPageToken(files.getNextPageToken());
        } while (CloudUtils.checkValidString(request.getPageToken()));
        return entries;
    }

    @Override
    protected CloudEntry makeFolder(Context appContext, String parentFolderPath, String folderName) throws Exception {
        com.google.api.services.drive.model.File folder = new com.google.api.services.drive.model.File()
                .setTitle(folderName).setMimeType(FOLDER_MIME_TYPE)
                .setParents(Collections.singletonList(new ParentReference().setId(folderId(appContext, parentFolderPath))));
        return convertToCloudEntry(parentFolderPath, getDrive(appContext).files().insert(folder).execute());
    }

    @Override
    protected void download(Context appContext, final CloudEntry sourceFile, OutputStream out, final CloudTask task) throws Exception {
        Drive.Files.Get request = getDrive(appContext).files().get(sourceFile.mId);
        request.getMediaHttpDownloader().setProgressListener(new MediaHttpDownloaderProgressListener() {
            @Override
            public void progressChanged(MediaHttpDownloader downloader) {
                // The total comes from the size recorded on the entry, since the downloader only
                // reports bytes received so far.
                task.progress(downloader.getNumBytesDownloaded(), sourceFile.mFileSize);
            }
        });
        request.executeMediaAndDownloadTo(out);
    }

    @Override
    protected CloudEntry upload(Context appContext, CloudEntry targetParentFolder, String targetFilename, File sourceFile, CloudTask task) throws Exception {
        // An id already on the parent entry saves the path walk, while an entry that carries only
        // a path still resolves through folderId.
        String parentId = (targetParentFolder.mId != null) ? targetParentFolder.mId : folderId(appContext, targetParentFolder.mPath);
        // The content type is guessed from the name's extension; for example, "card.jpg" gives
        // image/jpeg. An unknown extension falls back to application/octet-stream below.
        String mimeType = URLConnection.guessContentTypeFromName(targetFilename);
        com.google.api.services.drive.model.File file = new com.google.api.services.drive.model.File()
                .setTitle(targetFilename).setParents(Collections.singletonList(new ParentReference().setId(parentId)));
        // The insert reports no progress of its own, so the task sees 0 before the single blocking
        // upload and the full size after it.
        task.progress(0, sourceFile.length());
        file = getDrive(appContext).files().insert(file, new FileContent((mimeType != null) ? mimeType : "application/octet-stream", sourceFile)).execute();
        task.progress(sourceFile.length(), sourceFile.length());
        return convertToCloudEntry(targetParentFolder.mPath, file);
    }

    @Override
    protected void delete(Context appContext, CloudEntry file) throws Exception {
        // Deletes by id, so the entry must carry the mId set by convertToCloudEntry.
        getDrive(appContext).files().delete(file.mId).execute();
    }

    @Override
    protected CloudInfo info(Context appContext) throws Exception {
        About about = getDrive(appContext).about().get().execute();
        CloudInfo cloudInfo = new CloudInfo();
        cloudInfo.mServiceProvider = 3;
        cloudInfo.mDisplayName = CloudUtils.filterNull(about.getName());
        cloudInfo.mTotalSpace = (about.getQuotaBytesTotal() != null) ? about.getQuotaBytesTotal() : 0;
        cloudInfo.mUsedSpace = (about.getQuotaBytesUsed() != null) ? about.getQuotaBytesUsed() : 0;
        // Missing quota values count as 0. For example, a total of 15000 with 4000 used gives
        // 11000 as the maximum file size.
        cloudInfo.mMaxFileSize = cloudInfo.mTotalSpace - cloudInfo.mUsedSpace;
        return cloudInfo;
    }
}
