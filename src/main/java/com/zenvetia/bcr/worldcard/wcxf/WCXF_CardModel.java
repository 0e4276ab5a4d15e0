/*
 * Bundles what is known about one card: recognition inputs and results in WCCardRecogInfo, display
 * and bookkeeping text in WCCardInfo, and an ordered list of WCCardField entries. The Context
 * constructor draws a card ID from WCXF_Utility.getUniqueID and checks it against the WCCard
 * table. The String constructor takes the ID as given. clear() resets both nested objects in place
 * and empties the field list, so the same objects are reused. The nested types are inner classes,
 * so each instance needs an enclosing card model.
 */
package com.zenvetia.bcr.worldcard.wcxf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedList;

public class WCXF_CardModel {
	public boolean mIsDuplicate;
	public WCCardRecogInfo mWCCardRecogInfo;
	public WCCardInfo mWCCardInfo;
	public LinkedList<WCCardField> mWCCardField;
	public String mPPAccountID;
	public String mTag;
	public String mUDID1;
	public String mUDID2;
	public String mUDID3;
	
	/**
	 * The Context is used only to reach the database for the ID collision check.
	 */
	public WCXF_CardModel(Context aContext) {
		this.mIsDuplicate = false;
		this.mWCCardRecogInfo = new WCCardRecogInfo();
		this.mWCCardInfo = new WCCardInfo(); 
		this.mWCCardField = new LinkedList<WCCardField>();
		this.mPPAccountID = "";
		this.mTag = "";
		this.mUDID1 = "";
		this.mUDID2 = "";
		this.mUDID3 = "";
		
		/*******************************************************/
		/*	Initialize the unique ID of the card						*/
		/*******************************************************/
		this.mWCCardInfo.mCardID = WCXF_Utility.getUniqueID(10);
		// When no database is returned, the first generated ID is kept without any check.
		SQLiteDatabase aSqliteDB = WCXF_Utility.getSQLiteDatabase(aContext, false);
		if (aSqliteDB != null) {
			// A cursor with any row means a stored card already uses this ID.
			String aQueryStr = "SELECT * FROM WCCard WHERE CardID = \"" + this.mWCCardInfo.mCardID + "\"";
			Cursor aCursor = aSqliteDB.rawQuery(aQueryStr, null);
			if (aCursor != null && aCursor.getCount() > 0) {
				// Regenerate until the ID is not used by any stored card
				do {
					// A null cursor is also retried, so the loop ends only when a query returns a
					// cursor with zero rows.
					this.mWCCardInfo.mCardID = WCXF_Utility.getUniqueID(10);
					aQueryStr = "SELECT * FROM WCCard WHERE CardID = \"" + this.mWCCardInfo.mCardID + "\"";
					aCursor = aSqliteDB.rawQuery(aQueryStr, null);
				} while (aCursor == null || aCursor.getCount() != 0);
			}
			
			// This closes the cursor from the last query run, which is either the first check or
			// the final loop pass.
			if (aCursor != null) {
				aCursor.close();
			}
		}
	}
	
	/**
	 * Uses aCardID as given, with no database lookup or uniqueness check.
	 */
	public WCXF_CardModel(String aCardID) {
		this.mIsDuplicate = false;
		this.mWCCardRecogInfo = new WCCardRecogInfo();
		this.mWCCardInfo = new WCCardInfo(); 
		this.mWCCardField = new LinkedList<WCCardField>();
		this.mPPAccountID = "";
		this.mTag = "";
		this.mUDID1 = "";
		this.mUDID2 = "";
		this.mUDID3 = "";
		
		/*******************************************************/
		/*	Initialize the unique ID of the card						*/
		/*******************************************************/
		this.mWCCardInfo.mCardID = aCardID;
	}
	
	/**
	 * Because this is an inner class and not a static one, creating it outside this class needs an
	 * enclosing instance, as in model.new WCCardRecogInfo().
	 */
	public class WCCardRecogInfo {
		public byte[] mBinaryBitmapFront;
		public byte[] mBinaryBitmapRear;
		public byte[] mCardImageFront;
		public byte[] mCardImageRear;
		public char[] mCardRecogFrontResult;
		public char[] mCardRecogRearResult;
		public char[] mEsignature;
		public int mCardTranslateLang;
		public byte mCardImageFrontDirection;
		public byte mCardImageRearDirection;
		public int mCardImageFrontDegree; // Z-axis rotate angle
		public int mCardImageRearDegree; // Z-axis rotate angle
		public int mKerenlFrontRatio;
		public int mKerenlRearRatio;
		public boolean mIsFrontBinarize;
		public boolean mIsRearBinarize;
		public boolean mIsESignature;
		public boolean mIsLinkMode;
		public int mIsJpegFormat;
		public int mJpegZoomSize;
		public int mIsAuto;
		public int mBinaryZoomSizeFront;
		public int mBinaryZoomSizeRear;
		public int mImageProcessMode;
		public int mCardImageFrontWidth;
		public int mCardImageFrontHeight;
		public int mCardImageBackWidth;
		public int mCardImageBackHeight;
		public int mCardImagePhotoWidth;
		public int mCardImagePhotoHeight;
		public int mCardFrontRecogLang;
		public int mCardRearRecogLang;
		public int mSourceType;
		public int mSwitchSide;
		public int mCardSideCount;
		
		/**
		 * mEsignature and mIsLinkMode are not set here, so they start at the Java defaults, null
		 * and false.
		 */
		public WCCardRecogInfo() {
			mBinaryBitmapFront = null;
			mBinaryBitmapRear = null;
			mCardImageFront = null;
			mCardImageRear = null;
			mCardRecogFrontResult = null;
			mCardRecogRearResult = null;
			mCardImageFrontDirection = 0;
			mCardImageRearDirection = 0;
			mCardImageFrontDegree = 0;
			mCardImageRearDegree = 0;
			mCardTranslateLang = 0;
			mKerenlFrontRatio = 1;
			mKerenlRearRatio = 1;
			mIsFrontBinarize = false;
			mIsRearBinarize = false;
			mIsESignature = false;
			mIsJpegFormat = 1;
			mJpegZoomSize = 1;
			mIsAuto = 1;
			mBinaryZoomSizeFront = 1;
			mBinaryZoomSizeRear = 1;
			mCardImageFrontWidth = 0;
			mCardImageFrontHeight = 0;
			mCardImageBackWidth = 0;
			mCardImageBackHeight = 0;
			mCardImagePhotoWidth = 0;
			mCardImagePhotoHeight = 0;
			mCardFrontRecogLang = 3;
			mCardRearRecogLang = 3;
			mSourceType = 1;
			mSwitchSide = 1;
			mCardSideCount = 0;
		}
		
		/**
		 * Unlike the constructor, this leaves mJpegZoomSize, mSourceType, mSwitchSide, mEsignature
		 * and mIsLinkMode unchanged, so those values survive clear().
		 */
		public void init() {
			mBinaryBitmapFront = null;
			mBinaryBitmapRear = null;
			mCardImageFront = null;
			mCardImageRear = null;
			mCardRecogFrontResult = null;
			mCardRecogRearResult = null;
			mCardImageFrontDirection = 0;
			mCardImageRearDirection = 0;
			mCardImageFrontDegree = 0;
			mCardImageRearDegree = 0;
			mCardTranslateLang = 0;
			mKerenlFrontRatio = 1;
			mKerenlRearRatio = 1;
			mIsFrontBinarize = false;
			mIsRearBinarize = false;
			mIsESignature = false;
			mIsJpegFormat = 1;
			mIsAuto = 1;
			mBinaryZoomSizeFront = 1;
			mBinaryZoomSizeRear = 1;
			mCardImageFrontWidth = 0;
			mCardImageFrontHeight = 0;
			mCardImageBackWidth = 0;
			mCardImageBackHeight = 0;
			mCardImagePhotoWidth = 0;
			mCardImagePhotoHeight = 0;
			mCardFrontRecogLang = 3;
			mCardRearRecogLang = 3;
			mCardSideCount = 0;
		}
	}
	
	public class WCCardInfo {
		public ArrayList<String> mGroupID;
		public ArrayList<String> mGroupArray;
		public byte[] mPhotoImage;
		public int mPhotoDirection;
		public String mCardID;
		public String mEncodeCardID;
		public String mFileID;
		public String mDisplayName;
		public String mFirstName;
		public String mLastName;
		public String mDisplayCompany;
		public String mDisplayAddress;
		public String mDisplayGPS;
		public String mFirstNameSectionTitle;
		public String mLastNameSectionTitle;
		public String mCompanySectionTitle;
		public String mCreateTime;
		public String mModifiedTime;
		public String mRecognizedTime;
		public String mFileCreateTime;
		public String mFormatVersion;
		public String mGenerator;
		public int	 mCardCount;
		public int mCardFrontRecogLang;
		public int mCardRearRecogLang;
		public int mSourceType;
		public int mFavoriteOrder;
		public int mDefaultGroupID;
		
		/**
		 * mCardCount is not set here and starts at 0. mDefaultGroupID starts at 100 and
		 * mFavoriteOrder at -1.
		 */
		public WCCardInfo() {
			mGroupID = new ArrayList<String>();
			mGroupArray = new ArrayList<String>();
			mPhotoImage = null;
			mPhotoDirection = 0;
			mCardID = new String();
			mEncodeCardID = new String();
			mFileID = new String();
			mDisplayName = new String();
			mFirstName = new String();
			mLastName = new String();
			mDisplayCompany = new String();
			mDisplayAddress = new String();
			mDisplayGPS = new String();
			mFirstNameSectionTitle = new String();
			mLastNameSectionTitle = new String();
			mCompanySectionTitle = new String();
			mCreateTime = new String();
			mModifiedTime = new String();
			mRecognizedTime = new String();
			mFileCreateTime = new String();
			mFormatVersion = new String();
			mGenerator = new String();
			mCardFrontRecogLang = 3;
			mCardRearRecogLang = 3;
			mSourceType = 1;
			mFavoriteOrder = -1;
			mDefaultGroupID = 100;
		}
		
		/**
		 * The two lists are emptied in place rather than replaced. mSourceType and mDefaultGroupID
		 * are left unchanged, while mCardID becomes empty, so a cleared card has no ID until one
		 * is assigned again.
		 */
		public void init() {
			mGroupID.clear();
			mGroupArray.clear();
			mPhotoImage = null;
			mPhotoDirection = 0;
			mCardID = new String();
			mEncodeCardID = new String();
			mFileID = new String();
			mDisplayName = "";
			mDisplayCompany = "";
			mDisplayAddress = "";
			mDisplayGPS = "";
			mFirstNameSectionTitle = "";
			mLastNameSectionTitle = "";
			mCompanySectionTitle = "";
			mFirstName = "";
			mLastName = "";
			mCreateTime = "";
			mModifiedTime = "";
			mRecognizedTime = "";
			mFileCreateTime = "";
			mFormatVersion = "";
			mGenerator = "";
			mCardCount = 0;
			mCardFrontRecogLang = 3;
			mCardRearRecogLang = 3;
			mFavoriteOrder = -1;
		}
	}
	
	/**
	 * The three resets touch separate objects, so their order does not matter. mIsDuplicate,
	 * mPPAccountID, mTag and the mUDID strings keep their values.
	 */
	public void clear() {
		this.mWCCardRecogInfo.init();
		this.mWCCardInfo.init();
		this.mWCCardField.clear();
	}
	
	/**
	 * Unlike in WCGroupExt, the group ID here is an int. Like the other inner classes, this one
	 * needs an enclosing model to construct.
	 */
	public class WCGroup {
		public int mGroupID;
		public String mGroupName;
		
		public WCGroup() {
			this.mGroupName = new String();
		}
	}
}
