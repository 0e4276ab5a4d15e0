/*
 * Defines the contract every cloud storage backend implements, so that CloudManager can route
 * calls by cloud ID without knowing which service it is talking to. It groups session control
 * (login, logout, account name), folder and file operations on PPCloudFile handles, and progress
 * or result reporting through a PPCloudListener or a Handler with a message ID. It also declares
 * the Android activity lifecycle hooks that CloudManager forwards to each enabled backend.
 */
package com.zenvetia.cloud.drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;

abstract public class BaseCloud {

    abstract public void login();

    abstract public void logout();

    abstract public boolean isLogin();

    abstract public PPCloudInfo getDriveInfo();

    abstract public ArrayList<PPCloudFile> list(PPCloudFile aTargetFolder);

    abstract public boolean createFolder(PPCloudFile aParentFolder, String aFolderName);

    abstract public boolean createFolder(String... aFolderName);

    abstract public String getFolderId(String aFolderName, String aParentID);

    abstract public String getFolderId(String... aFolderName);

    abstract public boolean isFileExist(String aFileName);

    abstract public boolean isFolderExist(String aFolderName, String aParentID);

    abstract public boolean isFolderExist(String aFolderName);

    abstract public PPCloudFile insertFile(PPCloudFile aTargetFolder,
                                           File aFile,
                                           PPCloudListener aListener);

    abstract public PPCloudFile updateFile(PPCloudFile aTargetFile,
                                           File aFile,
                                           PPCloudListener aListener);

    abstract public PPCloudFile copyFile(PPCloudFile aTargetFile,
                                         PPCloudFile aTargetFolder,
                                         String aNewName);

    abstract public void downloadFile(PPCloudFile aTargetFile, String aStorePath,
                                      PPCloudListener aListener);

    abstract public void downloadThumbnail(
            PPCloudFile aTargetFile,
            String aStorePath,
            PPCloudListener aListener);

    /**
     * CloudManager.deleteFile and deleteFolder do not pass this boolean on, so a failure reported
     * here does not reach callers that go through the manager.
     */
    abstract public boolean deleteFile(PPCloudFile aTargetFile);

    abstract public boolean deleteFolder(PPCloudFile aTargetFolder);

    /**
     * CloudManager keeps only the first element of this list and treats null and an empty list
     * alike as no match. searchFolder is handled the same way.
     */
    abstract public ArrayList<PPCloudFile> searchFile(String aFileName);

    abstract public ArrayList<PPCloudFile> searchFolder(String aFolderName);

    abstract public void setHandler(Handler aHandler, int aMessageID);

    abstract public void setActivity(Activity aActivity);

    /**
     * onCreate, onResume, onPause, onDestroy and onActivityResult reach a backend from
     * CloudManager only while that backend is in the manager's enabled list.
     */
    abstract public void onCreate(Activity aActivity);

    abstract public void onResume(Activity aActivity);

    abstract public void onPause();

    abstract public void onDestroy();

    abstract public void release();

    abstract public void onActivityResult(int requestCode, int resultCode, Intent data);

    abstract public String getAccountName();
}
