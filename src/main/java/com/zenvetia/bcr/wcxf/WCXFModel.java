/*
 * Holds one WCXF exchange file in memory as a header and a single card record, built from plain
 * value classes with public fields. Strings and lists start empty, so readers can append to them
 * and test their length without null checks. The card record is emptied with clear() between
 * cards, and its dates print through WCXFDate's two fixed-width formats. The image names and
 * folder path are only stored here: the names at construction, the path through setImagePath.
 */
package com.zenvetia.bcr.wcxf;

import java.util.ArrayList;

/**
 * One WCXF exchange file in memory: the file header and the card record being read or written.
 * JNISDK_WCXF fills it card by card on import and writes it card by card on export.
 *
 * The three image names are the file names the record's images take in the image folder, each
 * behind the card's unique ID (for example "12" + "Front.jpg").
 */
public class WCXFModel {
	public String mFrontImageName;
	public String mBackImageName;
	public String mPhotoImageName;
	/**
	 * Starts empty and changes only through setImagePath.
	 */
	public String mImageFilePath;
	public WCXFHeaderInfo mWCXFHeaderInfo;
	public WCCardRecord mWCCardRecord;

	public WCXFModel(String aFrontImageName, String aBackImageName, String aPhotoImageName) {
		this.mFrontImageName = aFrontImageName;
		this.mBackImageName = aBackImageName;
		this.mPhotoImageName = aPhotoImageName;
		this.mImageFilePath = "";
		// Header and record are created here, so both are non-null from construction on; the
		// record's constructor already runs clear().
		this.mWCXFHeaderInfo = new WCXFHeaderInfo();
		this.mWCCardRecord = new WCCardRecord();
	}

	public void setImagePath(String aImageFilePath) {
		this.mImageFilePath = aImageFilePath;
	}

	/** The file header. */
	public static class WCXFHeaderInfo {
		/**
		 * Plain ints starting at zero; nothing in this class updates them.
		 */
		public int mCardCount;
		public int mFormatVersion;
		public String mFileID = "";
		public String mGenerator = "";
		/**
		 * Created with the header, so a fresh header already gives the all-zero date string.
		 */
		public WCXFDate mFileCreateTime = new WCXFDate();
	}

	/** A date and time; all zero when unset. */
	public static class WCXFDate {
		public int mYear;
		public int mMonth;
		public int mDay;
		public int mHour;
		public int mMinute;
		public int mSecond;

		/** The stored form, for example "2012-03-04T05:06:07Z"; an unset date gives "0000-00-00T00:00:00Z". */
		public String getDateString() {
			// %04d and %02d only pad and never cut: month 3 prints as "03", but year 12345 prints
			// all five digits and month 13 prints as "13", since no range is checked.
			return String.format("%04d-%02d-%02dT%02d:%02d:%02dZ", mYear, mMonth, mDay, mHour, mMinute, mSecond);
		}

		/** The shown form, for example "2012-03-04 05:06:07". */
		public String getDisplayDateString() {
			return String.format("%04d-%02d-%02d %02d:%02d:%02d", mYear, mMonth, mDay, mHour, mMinute, mSecond);
		}
	}

	/**
	 * One set of name parts. A record keeps any number of these in mNameArray, and each part
	 * starts as an empty string.
	 */
	public static class WCCardName {
		public String mFirst = "";
		public String mMiddle = "";
		public String mLast = "";
		public String mFull = "";
		public String mPrefix = "";
		public String mSuffix = "";
		public String mPhoneticFirst = "";
		public String mPhoneticMiddle = "";
		public String mPhoneticLast = "";
		public String mPhoneticFull = "";
	}

	public static class WCCardCompany {
		public String mName = "";
		public String mPhonetic = "";
	}

	/**
	 * One address. mFormat is a plain int left at zero; the text parts start empty.
	 */
	public static class WCCardAddressDetail {
		public String mStreet = "";
		public String mCity = "";
		public String mState = "";
		public String mZIP = "";
		public String mCountry = "";
		public String mCountryCode = "";
		public String mGPS = "";
		public int mFormat;
	}

	/**
	 * Addresses are split by kind into three lists, each starting empty.
	 */
	public static class WCCardAddress {
		public ArrayList<WCCardAddressDetail> mWorkArray = new ArrayList<WCCardAddressDetail>();
		public ArrayList<WCCardAddressDetail> mHomeArray = new ArrayList<WCCardAddressDetail>();
		public ArrayList<WCCardAddressDetail> mOtherArray = new ArrayList<WCCardAddressDetail>();
	}

	/**
	 * Phone numbers are kept as strings, one list per kind, all empty at first.
	 */
	public static class WCCardPhone {
		public ArrayList<String> mWorkArray = new ArrayList<String>();
		public ArrayList<String> mHomeArray = new ArrayList<String>();
		public ArrayList<String> mMobileArray = new ArrayList<String>();
		public ArrayList<String> mMainArray = new ArrayList<String>();
		public ArrayList<String> mOtherArray = new ArrayList<String>();
		public ArrayList<String> mPagerArray = new ArrayList<String>();
		public ArrayList<String> mWorkFaxArray = new ArrayList<String>();
		public ArrayList<String> mHomeFaxArray = new ArrayList<String>();
		public ArrayList<String> mIPhoneArray = new ArrayList<String>();
		public ArrayList<String> mGoogleVoiceArray = new ArrayList<String>();
	}

	public static class WCCardEmail {
		public ArrayList<String> mWorkArray = new ArrayList<String>();
		public ArrayList<String> mHomeArray = new ArrayList<String>();
		public ArrayList<String> mOtherArray = new ArrayList<String>();
	}

	public static class WCCardURL {
		public ArrayList<String> mWorkArray = new ArrayList<String>();
		public ArrayList<String> mHomeArray = new ArrayList<String>();
		public ArrayList<String> mHomePageArray = new ArrayList<String>();
		public ArrayList<String> mBlogArray = new ArrayList<String>();
		public ArrayList<String> mProfileArray = new ArrayList<String>();
		public ArrayList<String> mOtherArray = new ArrayList<String>();
		public ArrayList<String> mFacebookArray = new ArrayList<String>();
		public ArrayList<String> mTwitterArray = new ArrayList<String>();
		public ArrayList<String> mLinkedInArray = new ArrayList<String>();
		public ArrayList<String> mPlurkArray = new ArrayList<String>();
	}

	/** The instant-messaging accounts of one kind (work). */
	public static class WCCardIMAccount {
		public ArrayList<String> mAIMArray = new ArrayList<String>();
		public ArrayList<String> mGoogleTalkArray = new ArrayList<String>();
		public ArrayList<String> mICQArray = new ArrayList<String>();
		public ArrayList<String> mJabberArray = new ArrayList<String>();
		public ArrayList<String> mMSNArray = new ArrayList<String>();
		public ArrayList<String> mQQArray = new ArrayList<String>();
		public ArrayList<String> mYahooMessengerArray = new ArrayList<String>();
	}

	public static class WCCardIM {
		/**
		 * Created with the object, so it is non-null from construction on and callers can append
		 * to its lists directly.
		 */
		public WCCardIMAccount mWork = new WCCardIMAccount();
	}

	public static class WCCardDate {
		/**
		 * Anniversaries and other dates go in separate lists of WCXFDate values.
		 */
		public ArrayList<WCXFDate> mAnniversaryArray = new ArrayList<WCXFDate>();
		public ArrayList<WCXFDate> mOtherArray = new ArrayList<WCXFDate>();
	}

	public static class WCCardTag {
		public String mName = "";
	}

	/** The groups of a card: default (Gmail) group names and user-defined ones. */
	public static class WCCardV2Group {
		/**
		 * Both lists hold plain group names as strings and start empty.
		 */
		public ArrayList<String> mDefaults = new ArrayList<String>();
		public ArrayList<String> mDefines = new ArrayList<String>();
	}

	public static class WCCardUserDefine {
		public String mLabel = "";
		public String mContent = "";
	}

	/** One card. clear() empties it for the next card; strings come back empty, dates all zero. */
	public static class WCCardRecord {
		/**
		 * Set by clear() rather than by an initializer, so the constructor's call to clear() is
		 * what makes it empty rather than null.
		 */
		public String mUniqueID;
		public ArrayList<WCCardName> mNameArray = new ArrayList<WCCardName>();
		public ArrayList<WCCardCompany> mCompanyArray = new ArrayList<WCCardCompany>();
		public ArrayList<String> mDepartmentArray = new ArrayList<String>();
		public ArrayList<String> mPositionArray = new ArrayList<String>();
		public ArrayList<String> mNickNameArray = new ArrayList<String>();
		public ArrayList<String> mSkypeArray = new ArrayList<String>();
		public ArrayList<String> mUnifiedBusinessNumberArray = new ArrayList<String>();
		public ArrayList<String> mPPAccountArray = new ArrayList<String>();
		public ArrayList<String> mGroupArray = new ArrayList<String>();
		public WCCardAddress mAddress;
		public WCCardPhone mPhone;
		public WCCardEmail mEmail;
		public WCCardURL mURL;
		public WCCardIM mIM;
		public WCCardDate mDate;
		public WCXFDate mBirthday;
		public String mNote;
		public String mSex;
		public ArrayList<WCCardTag> mTagArray = new ArrayList<WCCardTag>();
		public ArrayList<WCCardV2Group> mV2GroupArray = new ArrayList<WCCardV2Group>();
		public ArrayList<WCCardUserDefine> mUserDefineArray = new ArrayList<WCCardUserDefine>();
		/** bit 0 front image, bit 1 back image, bit 2 ID photo. */
		public int mImageFlag;
		/**
		 * For example, mImageFlag 5 (binary 101) sets bits 0 and 2, meaning a front image and an
		 * ID photo but no back image.
		 */
		public int mFrontImageSize;
		public int mBackImageSize;
		public int mIDPhotoImageSize;
		public int mFrontRecogLang;
		public int mBackRecogLang;
		public WCXFDate mCreateTime;
		public WCXFDate mModifiedTime;
		public WCXFDate mRecognizedTime;

		public WCCardRecord() {
			clear();
		}

		public void clear() {
			mUniqueID = "";
			// Lists are emptied in place, so a caller that kept a reference to one of them sees it
			// empty afterwards.
			mNameArray.clear();
			mCompanyArray.clear();
			mDepartmentArray.clear();
			mPositionArray.clear();
			mNickNameArray.clear();
			mSkypeArray.clear();
			mUnifiedBusinessNumberArray.clear();
			mPPAccountArray.clear();
			mGroupArray.clear();
			// The composite parts are replaced with new objects instead, so a reference taken
			// earlier to the old address, phone, e-mail, URL, IM or date object keeps the previous
			// card's values.
			mAddress = new WCCardAddress();
			mPhone = new WCCardPhone();
			mEmail = new WCCardEmail();
			mURL = new WCCardURL();
			mIM = new WCCardIM();
			mDate = new WCCardDate();
			mBirthday = new WCXFDate();
			mNote = "";
			mSex = "";
			mTagArray.clear();
			mV2GroupArray.clear();
			mUserDefineArray.clear();
			// Counters and the image flag return to zero, so the next card starts with no images
			// marked.
			mImageFlag = 0;
			mFrontImageSize = 0;
			mBackImageSize = 0;
			mIDPhotoImageSize = 0;
			mFrontRecogLang = 0;
			mBackRecogLang = 0;
			// The three time stamps, like the birthday above, get fresh all-zero dates rather than
			// being reset field by field.
			mCreateTime = new WCXFDate();
			mModifiedTime = new WCXFDate();
			mRecognizedTime = new WCXFDate();
		}
	}
}
