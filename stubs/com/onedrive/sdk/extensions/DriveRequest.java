/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves: reads
 * the drive's owner and space.
 */
package com.onedrive.sdk.extensions;

import java.io.File;

public class DriveRequest {

    private final OneDriveClient mClient;

    DriveRequest(OneDriveClient client) {
        mClient = client;
    }

    /**
     * Owner is this machine's user and total is used bytes plus free disk, not the account's owner
     * and quota that OneDrive gives.
     */
    public Drive get() {
        File top = mClient.file("");
        Drive drive = new Drive();
        drive.owner = new IdentitySet();
        drive.owner.user = new Identity();
        drive.owner.user.displayName = System.getProperty("user.name");
        drive.quota = new Quota();
        drive.quota.used = sizeOf(top);
        drive.quota.total = drive.quota.used + top.getUsableSpace();
        return drive;
    }

    private static long sizeOf(File f) {
        long size = f.isFile() ? f.length() : 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
