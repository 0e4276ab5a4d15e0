/*
 * Routes every cloud call to one provider singleton, chosen by a static code, so calling code
 * never names a drive. setServiceProvider stores the code for the whole process. Each call
 * resolves the code again through getCloud, so changing it redirects the next call without
 * restarting anything. Every call except login narrows the context to the application context
 * before passing it on. Login passes both the given context and the application one, since the
 * provider may open its sign-in on the former.
 */
package com.zenvetia.cloudstorage;

import android.content.Context;

/**
 * The one door to the cloud drives. The service provider code picks the drive every call goes to:
 * 3 Google Drive, 4 Huawei DBank, 6 Dropbox, 8 OneDrive. With any other code nothing is started
 * and the calls answer false.
 */
public class CloudStorageManager {

    /**
     * Created lazily by getInstance. The manager keeps its state in static fields only, so one
     * instance serves every caller.
     */
    static private CloudStorageManager mInstance = null;
    /**
     * Shared by all callers. 0 matches no case in getCloud, so until a code is set every call
     * answers false.
     */
    static private int mServiceProvider = 0;

    private CloudStorageManager() {
    }

    /**
     * Synchronized so two threads calling at once cannot each build an instance.
     */
    public synchronized static CloudStorageManager getInstance() {
        if (mInstance == null) {
            mInstance = new CloudStorageManager();
        }
        return mInstance;
    }

    public static void setServiceProvider(int serviceProvider) {
        mServiceProvider = serviceProvider;
    }

    public static int getServiceProvider() {
        return mServiceProvider;
    }

    /**
     * Looked up on each call rather than cached, so a call made after setServiceProvider goes to
     * the newly chosen drive. Unknown codes give null.
     */
    private CloudBase getCloud() {
        switch (mServiceProvider) {
            case 3:
                return GoogleDrive.getInstance();
            case 4:
                return HuaweiDbank.getInstance();
            case 6:
                return Dropbox.getInstance();
            case 8:
                return OneDrive.getInstance();
            default:
                return null;
        }
    }

    public boolean setKey(Context context, String... keys) {
        CloudBase cloud = getCloud();
        // The && short-circuits, so with no drive chosen neither the provider nor
        // context.getApplicationContext() is ever called.
        return (cloud != null) && cloud.setKey(context.getApplicationContext(), keys);
    }

    public boolean isLoggedIn(Context context) {
        CloudBase cloud = getCloud();
        return (cloud != null) && cloud.isLoggedIn(context.getApplicationContext());
    }

    public boolean setAccessTokenManually(Context context, String... extraData) {
        CloudBase cloud = getCloud();
        return (cloud != null) && cloud.setAccessTokenManually(context.getApplicationContext(), extraData);
    }

    /** context is the screen the sign-in runs on. */
    public boolean login(Context context, int id, CloudListener cloudListener) {
        CloudBase cloud = getCloud();
        // Unlike the other calls, this keeps the given context as well, so a provider can show its
        // sign-in on it while holding the application context for later work.
        return (cloud != null) && cloud.login(context, context.getApplicationContext(), id, cloudListener);
    }

    public boolean logout(Context context, int id, CloudListener cloudListener) {
        CloudBase cloud = getCloud();
        return (cloud != null) && cloud.logout(context.getApplicationContext(), id, cloudListener);
    }

    public boolean getDriveInfo(Context context, int id, CloudListener cloudListener) {
        CloudBase cloud = getCloud();
        return (cloud != null) && cloud.getDriveInfo(context.getApplicationContext(), id, cloudListener);
    }

    public boolean listFiles(Context context, CloudEntry parentFolder, String filenameExtensions, int id, CloudListener cloudListener) {
        CloudBase cloud = getCloud();
        return (cloud != null) && cloud.listFiles(context.getApplicationContext(), parentFolder, filenameExtensions, id, cloudListener);
    }

    public boolean downloadFile(Context context, String targetFilePath, CloudEntry sourceFile, int id, CloudListener cloudListener) {
        CloudBase cloud = getCloud();
        return (cloud != null) && cloud.downloadFile(context.getApplicationContext(), targetFilePath, sourceFile, id, cloudListener);
    }

    public boolean uploadFile(Context context, CloudEntry targetParentFolder, String targetFilename, String sourceFilePath, int id, CloudListener cloudListener) {
        CloudBase cloud = getCloud();
        return (cloud != null) && cloud.uploadFile(context.getApplicationContext(), targetParentFolder, targetFilename, sourceFilePath, id, cloudListener);
    }

    public boolean deleteFile(Context context, CloudEntry file, int id, CloudListener cloudListener) {
        CloudBase cloud = getCloud();
        return (cloud != null) && cloud.deleteFile(context.getApplicationContext(), file, id, cloudListener);
    }

    public boolean createFolder(Context context, String parentFolderPath, String folderName, int id, CloudListener cloudListener) {
        CloudBase cloud = getCloud();
        return (cloud != null) && cloud.createFolder(context.getApplicationContext(), parentFolderPath, folderName, id, cloudListener);
    }
}
