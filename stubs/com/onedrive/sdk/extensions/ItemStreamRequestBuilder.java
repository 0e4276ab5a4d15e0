/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves: builds
 * requests on the content of a file.
 */
package com.onedrive.sdk.extensions;

public class ItemStreamRequestBuilder {

    private final OneDriveClient mClient;
    private final String mPath;

    ItemStreamRequestBuilder(OneDriveClient client, String path) {
        mClient = client;
        mPath = path;
    }

    public ItemStreamRequest buildRequest() {
        return new ItemStreamRequest(mClient, mPath);
    }
}
