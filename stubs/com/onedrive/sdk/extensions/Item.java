/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which no registry serves:
 * a file or folder of a drive; its id is its path in the
 * store ("root" for the top).
 */
package com.onedrive.sdk.extensions;

public class Item {

    public String id;
    public String name;
    public Long size;
    public Folder folder;
    public java.util.Calendar createdDateTime;
    public java.util.Calendar lastModifiedDateTime;
    public String webUrl;
}
