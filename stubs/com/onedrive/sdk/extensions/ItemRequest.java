/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves: reads or
 * deletes one item.
 */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;

import java.io.File;

/**
 * Reads or deletes one item of a local folder; delete removes a folder's contents too and refuses
 * the top.
 */
public class ItemRequest {

    private final OneDriveClient mClient;
    private final String mPath;

    ItemRequest(OneDriveClient client, String path) {
        mClient = client;
        mPath = path;
    }

    public Item get() {
        File f = mClient.file(mPath);
        if (!f.exists()) {
            throw new ClientException("Item not found: " + mPath, null);
        }
        return mClient.toItem(f);
    }

    public void delete() {
        File f = mClient.file(mPath);
        if (!f.exists() || f.equals(mClient.file(""))) {
            throw new ClientException("Item not found: " + mPath, null);
        }
        if (!deleteTree(f)) {
            throw new ClientException("Cannot delete " + mPath, null);
        }
    }

    private static boolean deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return f.delete();
    }
}
