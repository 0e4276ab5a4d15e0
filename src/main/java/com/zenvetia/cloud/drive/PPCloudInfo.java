/*
 * Public-field record of a cloud account's name, space figures and category, one of the static
 * constants.
 */
package com.zenvetia.cloud.drive;

public class PPCloudInfo {
	public static int GOOGLE_DRIVER = 0;
	public static int DROPBOX 		= 1;
	public static int DBANK			= 2;
	
	public int mCategory;
	public String mDisplayName;
	public long mTotalSpace;
	public long mUsedSpace;
	public long mMaxFileSize;
}
