package com.zenvetia.bcr.worldcard.cardholder;

import android.content.Context;
import android.graphics.Bitmap;

import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

/**
 * One row of the card holder list, either a card or a separation row (mIsSeparation). It owns its
 * thumbnail bitmap, which clear() recycles.
 */
public class CardInfoItem {
	/**
	 * Card ID
	 */
	private String mCardID = null;
	
	/**
	 * The initial of first letter
	 */
	private String mLetter = null;

	/**
	 * Display name
	 */
	private String mDisplayName = null;

	/**
	 * First name
	 */
	private String mFirstName = null;

	/**
	 * Last name
	 */
	private String mLastName = null;

	/**
	 * Company name
	 */
	private String mCompany = null;

	/**
	 * Separation line
	 */
	private boolean mIsSeparation = false;

	/**
	 * Unverified
	 */
	private boolean mIsUnverified = false;

	/**
	 * Small card image
	 */
	private Bitmap mCardImage = null;

	/**
	 * Section title
	 */
	private String mSectionTitle = null;

	/**
	 * Constructor
	 * 
	 * @param aCardID Card ID
	 * @param aLetter Initial letter
	 * @param aDisplayName Displayed name
	 * @param aFirstName First name on card
	 * @param aLastName Last name on card
	 * @param aCompany Company name on card
	 * @param aSectionTitle Display in section title
	 * @param aIsSeparation Is this item a separation row
	 */
	public CardInfoItem(String aCardID, String aLetter, String aDisplayName, String aFirstName, String aLastName, 
			String aCompany, String aSectionTitle, boolean aIsSeparation) {
		mCardID = aCardID;
		mLetter = aLetter;
		mDisplayName = aDisplayName;
		mFirstName = aFirstName;
		mLastName = aLastName;
		mCompany = aCompany;
		mIsSeparation = aIsSeparation;
		mSectionTitle = aSectionTitle;
		mCardImage = null;		
	}
	
	/**
	 * Recycles the thumbnail, so a bitmap obtained earlier from getCardBitmap must not be drawn
	 * after this call.
	 */
	public void clear() {
		if (mCardImage != null) {
			mCardImage.recycle();
			mCardImage = null;
		}			 
	}
	
	/**
	 * Get the card ID
	 * @return Card ID
	 */
	public String getCardID() {
		return mCardID;
	}
	
	/**
	 * Set card thumbnail image
	 */
	public void setCardBitmap(Bitmap aBitmap) {
		// A null field accepts any bitmap. Once the stored thumbnail has been recycled, later
		// bitmaps passed here are recycled instead of kept, and the field still holds the recycled
		// one.
		if (mCardImage != null) {
			if (mCardImage.isRecycled()) {
				if (mCardImage.isRecycled() && (aBitmap != null)) {
					aBitmap.recycle();
				}	
			} else {
				mCardImage = aBitmap;
			}
		} else {
			mCardImage = aBitmap;
		}
	}
	
	/**
	 * Get the Bitmap of the card
	 * @return
	 */
	public Bitmap getCardBitmap() {
		return mCardImage;
	}
	
	/**
	 * Get the section title
	 * @return
	 */
	public String getSectionTitle() {
		return mSectionTitle;
	}

	/**
	 * Get the initial letter
	 * @return Initial letter
	 */
	public String getLetter() {
		return this.mLetter;
	}
	
	/**
	 * Get the display name
	 * @return Display name
	 */
	public String getDisplayName() {
		return mDisplayName;
	}
	
	/**
	 * Set the display name
	 * @param aDisplayName
	 */
	public void setDisplayName(String aDisplayName) {
		mDisplayName = aDisplayName;
	}
	
	/**
	 * Get the combined name of this worldcard info
	 * @return Combined name
	 */
	public String getDisplayName(Context mContext, int aWestNameType, int aEastNameType) {
		// Get app version
		int appVersion = Define.getAppVersion(mContext);
		
		// With app version 0 the three-argument overload is used, so aEastNameType has no effect.
		if (appVersion == 0) {
			return WCXF_Utility.getCombinedName(mFirstName, mLastName, aWestNameType);
		} else {
			return WCXF_Utility.getCombinedName(mFirstName, mLastName, aWestNameType, aEastNameType);
		}
	}
	
	/**
	 * Get the first name of this worldcard info
	 * @return First name
	 */
	public String getFirstName() {
		return mFirstName;
	}
	
	/**
	 * Set the first name
	 * @param aFirstName
	 */
	public void setFirstName(String aFirstName) {
		mFirstName = aFirstName;
	}

	/**
	 * Get the last name of this worldcard info
	 * @return Last name
	 */
	public String getLastName() {
		return mLastName;
	}
	
	/**
	 * Set the last name
	 * @param aLastName
	 */
	public void setLastName(String aLastName) {
		mLastName = aLastName;
	}
	
	/**
	 * Get the company name
	 * @return Company name
	 */
	public String getCompany() {
		return mCompany;
	}
	
	/**
	 * Set the company name
	 * @param aCompany
	 */
	public void setCompany(String aCompany) {
		mCompany = aCompany;
	}

	/**
	 * Determines is the row separation
	 * @return
	 */
	public boolean getIsSeparation() {
		return mIsSeparation;
	}

	/**
	 * Set is unverified of this card
	 * @param aIsUnverified
	 */
	public void setIsUnverified(boolean aIsUnverified) {
		mIsUnverified = aIsUnverified;
	}
	
	/**
	 * Get is unverified
	 * @return
	 */
	public boolean getIsUnverified() {
		return mIsUnverified;
	}

}
