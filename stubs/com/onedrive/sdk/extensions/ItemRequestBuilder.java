/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves: builds
 * requests on one item, addressed by its path.
 */
package com.onedrive.sdk.extensions;

public class ItemRequestBuilder {

    private final OneDriveClient mClient;
    private final String mPath;

    ItemRequestBuilder(OneDriveClient client, String path) {
        mClient = client;
        mPath = path;
    }

    public ItemRequestBuilder getItemWithPath(String path) {
        return new ItemRequestBuilder(mClient, mPath + "/" + path);
    }

    public ItemCollectionRequestBuilder getChildren() {
        return new ItemCollectionRequestBuilder(mClient, mPath);
    }

    public ItemStreamRequestBuilder getContent() {
        return new ItemStreamRequestBuilder(mClient, mPath);
    }

    public ItemRequest buildRequest() {
        return new ItemRequest(mClient, mPath);
    }
}
