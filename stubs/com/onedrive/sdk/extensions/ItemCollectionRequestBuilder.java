/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves: builds
 * requests on the children of a folder.
 */
package com.onedrive.sdk.extensions;

public class ItemCollectionRequestBuilder {

    private final OneDriveClient mClient;
    private final String mPath;

    ItemCollectionRequestBuilder(OneDriveClient client, String path) {
        mClient = client;
        mPath = path;
    }

    public ItemCollectionRequest buildRequest() {
        return new ItemCollectionRequest(mClient, mPath);
    }
}
