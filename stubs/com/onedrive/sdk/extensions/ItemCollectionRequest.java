/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves: lists the
 * children of a folder, or creates a child folder.
 */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ItemCollectionRequest {

    private final OneDriveClient mClient;
    private final String mPath;

    ItemCollectionRequest(OneDriveClient client, String path) {
        mClient = client;
        mPath = path;
    }

    /** The local store answers with every child in one page. */
    public ItemCollectionPage get() {
        File dir = mClient.file(mPath);
        if (!dir.isDirectory()) {
            throw new ClientException("Folder not found: " + mPath, null);
        }
        List<Item> items = new ArrayList<Item>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                items.add(mClient.toItem(child));
            }
        }
        return new ItemCollectionPage(items);
    }

    public Item create(Item item) {
        File dir = mClient.file(mPath);
        if (!dir.isDirectory()) {
            throw new ClientException("Folder not found: " + mPath, null);
        }
        if (item.folder == null) {
            throw new ClientException("Only folders are created here: " + item.name, null);
        }
        File child = mClient.file(mPath + "/" + item.name);
        if (child.exists()) {
            throw new ClientException("Name already exists: " + item.name, null);
        }
        if (!child.mkdir()) {
            throw new ClientException("Cannot create " + item.name, null);
        }
        return mClient.toItem(child);
    }
}
