package com.google.api.services.model;

/**
 * One Google sync record: a GoogleContactSync row (mLocalID is the card ID) or a GoogleGroupSync
 * row (mLocalID is the group ID). mStatus 1 means changed locally and waiting for upload; mAction
 * is the pending change. Strings start empty, not null.
 */
public class SyncEntry {
	public String mLocalID = "";
	public String mGoogleID = "";
	public String mETag = "";
	public String mModifiedTime = "";
	public int mStatus;
	public int mAction;
	public String mPhotoETag = "";
	public String mFrontETag = "";
	public String mRearETag = "";
	/** Group records only: one of the built-in groups 1 to 7 and 100. */
	public boolean mIsSystem;
	/** Group records only: the group's display name. */
	public String mName = "";
}
