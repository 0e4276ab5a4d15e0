/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves: builds
 * requests on the drive.
 */
package com.onedrive.sdk.extensions;

public class DriveRequestBuilder {

    private final OneDriveClient mClient;

    DriveRequestBuilder(OneDriveClient client) {
        mClient = client;
    }

    public ItemRequestBuilder getRoot() {
        return new ItemRequestBuilder(mClient, "");
    }

    public ItemRequestBuilder getItems(String id) {
        return new ItemRequestBuilder(mClient, "root".equals(id) ? "" : id);
    }

    public DriveRequest buildRequest() {
        return new DriveRequest(mClient);
    }
}
