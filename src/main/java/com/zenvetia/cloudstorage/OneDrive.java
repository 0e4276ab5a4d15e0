/*
 * Connects the cloud layer to OneDrive. login builds an SDK client through an interactive
 * Microsoft-account sign-in and stores it in the shared singleton, and every file operation after
 * that calls through the stored client. list, makeFolder and upload address items by path from the
 * drive root. download and delete address them by the item id that convertToCloudEntry copied into
 * each CloudEntry. Results of login and logout go back through the CloudListener, with 0 on
 * success and -1 on a sign-in failure.
 */
package com.zenvetia.cloudstorage;

import android.app.Activity;
import android.content.Context;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.extensions.Drive;
import com.onedrive.sdk.extensions.Folder;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemCollectionPage;
import com.onedrive.sdk.extensions.OneDriveClient;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Provider 8: OneDrive through its SDK. The client lives as long as the process; a sign-in is
 * needed after each start.
 */
public class OneDrive extends CloudPathBase {

    /**
     * Single shared instance, created on the first getInstance call; the synchronized getter keeps
     * two threads from each creating one.
     */
    static private OneDrive mInstance = null;
    private static final String CLIENT_ID = "YOUR_ONEDRIVE_CLIENT_ID";
    /**
     * Null until a sign-in succeeds and null again after logout; isLoggedIn reads only this field,
     * and every file operation dereferences it.
     */
    private IOneDriveClient mClient = null;

    private OneDrive() {
    }

    public synchronized static OneDrive getInstance() {
        if (mInstance == null) {
            mInstance = new OneDrive();
        }
        return mInstance;
    }

    @Override
    protected boolean isLoggedIn(Context appContext) {
        return (mClient != null);
    }

    /** OneDrive hands out its tokens only through its own sign-in. */
    @Override
    protected boolean setAccessTokenManually(Context appContext, String... extraData) {
        return false;
    }

    /** cloudContext must be an Activity: the sign-in runs on it. */
    @Override
    protected boolean login(Context cloudContext, Context callingContext, final int id, final CloudListener cloudListener) {
        // The authenticator supplies the app's client id and asks for read-write access to the
        // drive, plus offline_access so that the SDK may keep a refresh token.
        MSAAuthenticator authenticator = new MSAAuthenticator() {
            @Override
            public String getClientId() {
                return CLIENT_ID;
            }

            @Override
            public String[] getScopes() {
                return new String[]{"onedrive.readwrite", "offline_access"};
            }
        };
        // The sign-in runs asynchronously: this method returns true at once, and the outcome
        // reaches cloudListener later through the callback. The cast throws ClassCastException
        // when cloudContext is not an Activity.
        new OneDriveClient.Builder().fromConfig(DefaultClientConfig.createWithAuthenticator(authenticator))
                .loginAndBuildClient((Activity) cloudContext, new DefaultCallback<IOneDriveClient>(callingContext) {
                    @Override
                    public void success(IOneDriveClient result) {
                        // Storing the client here is what makes isLoggedIn true for later calls.
                        mClient = result;
                        cloudListener.onReturn(id, 0, "", null);
                    }

                    @Override
                    public void failure(ClientException ex) {
                        // The base callback's failure handling runs first; then the listener gets
                        // code -1 with the exception message.
                        super.failure(ex);
                        cloudListener.onReturn(id, -1, "ClientException: " + ex.getMessage(), null);
                    }
                });
        return true;
    }

    @Override
    protected boolean logout(Context appContext, int id, CloudListener cloudListener) {
        if (isLoggedIn(appContext)) {
            mClient.getAuthenticator().logout();
            mClient = null;
            cloudListener.onReturn(id, 0, "", null);
            return true;
        }
        // With no client there is nothing to sign out, and the listener is not called.
        return false;
    }

    /**
     * Builds a provider-8 entry whose path is the trimmed parent path, then "/", then the item
     * name. Only folders get the type "folder"; files keep null. A missing size becomes 0 and
     * missing dates become null.
     */
    private CloudEntry convertToCloudEntry(String folderPath, Item item) {
        CloudEntry cloudFile = new CloudEntry();
        cloudFile.mServiceProvider = 8;
        cloudFile.mType = (item.folder != null) ? "folder" : null;
        cloudFile.mPath = CloudUtils.trimPath(folderPath) + "/" + item.name;
        cloudFile.mName = item.name;
        cloudFile.mId = item.id;
        cloudFile.mFileSize = (item.size != null) ? item.size : 0;
        cloudFile.mDownloadUrl = item.webUrl;
        cloudFile.mCreatedTime = (item.createdDateTime != null) ? toCloudTime(item.createdDateTime.getTimeInMillis()) : null;
        cloudFile.mModifiedTime = (item.lastModifiedDateTime != null) ? toCloudTime(item.lastModifiedDateTime.getTimeInMillis()) : null;
        return cloudFile;
    }

    @Override
    protected List<CloudEntry> list(Context appContext, String folderPath) throws Exception {
        List<CloudEntry> entries = new ArrayList<CloudEntry>();
        // An empty folderPath means the drive root; any other path is resolved relative to the
        // root.
        ItemCollectionPage page = (folderPath.length() == 0)
                ? mClient.getDrive().getRoot().getChildren().buildRequest().get()
                : mClient.getDrive().getRoot().getItemWithPath(folderPath).getChildren().buildRequest().get();
        // Follows next-page requests until the service gives no further page, so a folder with
        // more children than one page holds is listed in full, at one request per page.
        while (page != null) {
            for (Item item : page.getCurrentPage()) {
                entries.add(convertToCloudEntry(folderPath, item));
            }
            page = (page.getNextPage() != null) ? page.getNextPage().buildRequest().get() : null;
        }
        return entries;
    }

    @Override
    protected CloudEntry makeFolder(Context appContext, String parentFolderPath, String folderName) throws Exception {
        Item folder = new Item();
        folder.name = folderName;
        // Giving the new item an empty Folder facet is what makes the service create a folder
        // rather than a file.
        folder.folder = new Folder();
        String parentPath = CloudUtils.trimPath(parentFolderPath);
        Item created = (parentPath.length() == 0)
                ? mClient.getDrive().getRoot().getChildren().buildRequest().create(folder)
                : mClient.getDrive().getRoot().getItemWithPath(parentPath).getChildren().buildRequest().create(folder);
        return convertToCloudEntry(parentPath, created);
    }

    @Override
    protected void download(Context appContext, CloudEntry sourceFile, OutputStream out, CloudTask task) throws Exception {
        // Content is fetched by item id, so sourceFile.mId must be set, as convertToCloudEntry
        // does.
        InputStream in = mClient.getDrive().getItems(sourceFile.mId).getContent().buildRequest().get();
        try {
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int n;
            // Copies in 64 KB chunks and reports the running byte count against mFileSize after
            // each chunk. The input stream is closed in the finally even when a write throws; out
            // is left open for the caller.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                task.progress(done, sourceFile.mFileSize);
            }
        } finally {
            in.close();
        }
    }

    @Override
    protected CloudEntry upload(Context appContext, CloudEntry targetParentFolder, String targetFilename, File sourceFile, CloudTask task) throws Exception {
        String parentPath = CloudUtils.trimPath(targetParentFolder.mPath);
        // Progress goes straight from 0 to full: the whole file is read into memory and sent in
        // one put, so nothing is reported in between.
        task.progress(0, sourceFile.length());
        Item item = mClient.getDrive().getRoot().getItemWithPath(parentPath + "/" + targetFilename).getContent().buildRequest().put(Files.readAllBytes(sourceFile.toPath()));
        task.progress(sourceFile.length(), sourceFile.length());
        return convertToCloudEntry(parentPath, item);
    }

    @Override
    protected void delete(Context appContext, CloudEntry file) throws Exception {
        // Deletes by the item id held in the entry.
        mClient.getDrive().getItems(file.mId).buildRequest().delete();
    }

    @Override
    protected CloudInfo info(Context appContext) throws Exception {
        Drive drive = mClient.getDrive().buildRequest().get();
        CloudInfo cloudInfo = new CloudInfo();
        cloudInfo.mServiceProvider = 8;
        // A missing owner, user or quota falls back to an empty name and to 0 bytes.
        cloudInfo.mDisplayName = (drive.owner != null && drive.owner.user != null) ? CloudUtils.filterNull(drive.owner.user.displayName) : "";
        cloudInfo.mTotalSpace = (drive.quota != null && drive.quota.total != null) ? drive.quota.total : 0;
        cloudInfo.mUsedSpace = (drive.quota != null && drive.quota.used != null) ? drive.quota.used : 0;
        // The largest file size is taken as the free space: with a total of 5000 and 1200 used,
        // mMaxFileSize is 3800; with no quota all three are 0.
        cloudInfo.mMaxFileSize = cloudInfo.mTotalSpace - cloudInfo.mUsedSpace;
        return cloudInfo;
    }
}
