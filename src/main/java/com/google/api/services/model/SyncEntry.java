package com.google.api.services.model;

/**
 * One row of the Google sync tables: a card (GoogleContactSync) or a group (GoogleGroupSync) with
 * its Google ID, ETags, modified time, status (1 = dirty) and pending action.
 */
public class SyncEntry {
	public String mLocalID = "";
	public String mGoogleID = "";
	public String mETag = "";
	public String mModifiedTime = "";
	public int mStatus = 0;
	public int mAction = 0;
	public String mPhotoETag = "";
	public String mFrontETag = "";
	public String mRearETag = "";
	/**
	 * Groups only: the built-in groups, and the group's shown name.
	 */
	public boolean mIsSystem = false;
	public String mName = "";
}
