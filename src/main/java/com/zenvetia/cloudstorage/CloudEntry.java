package com.zenvetia.cloudstorage;

/**
 * A file or folder of a cloud drive. mPath is the path from the top of the drive without a
 * trailing "/"; mType is "folder" for folders; times are "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" in UTC.
 */
public class CloudEntry {
    public int mServiceProvider;
    public String mType;
    public String mPath;
    public String mName;
    public String mId;
    public long mFileSize;
    public String mDownloadUrl;
    public String mCreatedTime;
    public String mModifiedTime;
    public String mHashCode;
    public String mThumbnailLink;
    public String mDescription;
}
