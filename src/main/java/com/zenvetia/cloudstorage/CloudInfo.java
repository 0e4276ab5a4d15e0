package com.zenvetia.cloudstorage;

/**
 * The account of a cloud drive: its user and space in bytes.
 */
public class CloudInfo {
    public int mServiceProvider;
    public String mDisplayName;
    public long mTotalSpace;
    public long mUsedSpace;
    public long mMaxFileSize;
}
