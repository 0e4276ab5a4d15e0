/*
 * Mutable record of one cloud-stored file's metadata in public fields; mFileSize starts at zero,
 * not null.
 */
package com.zenvetia.cloud.drive;

import java.util.Date;

public class PPCloudFile {
	public String mID;
	public String mHashCode;
	public String mType;
	public String mName;
    public String mDescription;
    public int mCategory;
    public Date mLastModifiedTime;
    public Date mCreateTime;
    public Long mFileSize = (long) 0;
    public String mDownloadUrl;
    public String mThumbnailLink;
    public String mPath;
}
