package com.zenvetia.bcr.worldcard.wcxf;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import com.zenvetia.bcr.wcxf.JNISDK_WCXF;
import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.MySettingUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public class WCXF_Utility {

    /**
     * Writes the given cards into one WCXF file through the native SDK: open, header, one record
     * per card ID, then close. A stop request (mIsWCXFStop) ends the card loop but still closes
     * the file. If the open fails, the open code is returned and nothing else runs.
     */
    public static int exportWCXF(Context aContext, String aFileName, ArrayList<String> aCardIDs, Handler aHandler, boolean aIsMyCard) {
        Global getGlobal = ((Global) aContext.getApplicationContext());
        WCXFModel getCardModel = null;
        WCXF_CardModel ptrCardModel = null;
        String getImagePath = null;
        // Zero means the file opened. Any other value skips the whole export and is returned as
        // is. The mode argument 1 matches CloseWCXFFile(1) below, so keep the two paired.
        int write_rtn = JNISDK_WCXF.OpenWCXFFile(aFileName.getBytes(), 1);
        if (write_rtn == 0) {
            // These three image names must stay the same as the ones looked up per card further
            // down; the record only carries sizes, matched to these names.
            getCardModel = new WCXFModel("Front.jpg", "Back.jpg", "Photo.jpg");
            SQLiteDatabase mySQL = null;
            int nSize = aCardIDs.size();
            getCardModel.mWCXFHeaderInfo.mGenerator = aContext.getResources().getString(R.string.wcxf_generator_label) + " " + DateUtility.getBuildVersion(aContext);
            // The count comes from the ID list before any card is read. It stays nSize even if the
            // loop stops early or cards are skipped.
            getCardModel.mWCXFHeaderInfo.mCardCount = nSize;
            getCardModel.mWCXFHeaderInfo.mFormatVersion = 105;
            getCardModel.mWCXFHeaderInfo.mFileID = getUniqueID(10);
            getCardModel.mWCXFHeaderInfo.mFileCreateTime = DateUtility.getWCXFDate(new Date());
            write_rtn = JNISDK_WCXF.WriteRootInfo(getCardModel);
            // The stop flag is checked before each card, so a stop takes effect between records,
            // never in the middle of one.
            for (int i = 0; i < nSize && getGlobal.mIsWCXFStop == false; i++) {
                // Once a native write returns a negative value, the remaining cards are skipped.
                // Progress messages are still sent for every index.
                if (write_rtn >= 0) {
                    // One WCXFModel is reused for every record, so the record is cleared first.
                    // Otherwise arrays would carry the previous card's values over.
                    if (getCardModel != null) getCardModel.mWCCardRecord.clear();
                    ptrCardModel = new WCXF_CardModel(aContext);
                    if ((mySQL = getSQLiteDatabase(aContext, false)) != null) {
                        getCardModel.mWCCardRecord.mUniqueID = aCardIDs.get(i).trim();
                        boolean bFound = false;
                        // This can return several rows for one card. Only the first row fills the
                        // card info, but every row contributes its GroupID.
                        Cursor getCursor = mySQL.rawQuery("SELECT * FROM WCCard WHERE CardID=?", new String[] { getCardModel.mWCCardRecord.mUniqueID });
                        while (getCursor != null && getCursor.moveToNext()) {
                            // bFound makes sure the card info is built once, from the first row,
                            // so later rows only add group IDs.
                            if (bFound == false)                {
                                ptrCardModel.mWCCardInfo = ptrCardModel.new WCCardInfo();
                                ptrCardModel.mWCCardInfo.mCardID = getCursor.getString(getCursor.getColumnIndex("CardID"));
                                ptrCardModel.mWCCardInfo.mDisplayName = getCursor.getString(getCursor.getColumnIndex("DisplayName"));
                                ptrCardModel.mWCCardInfo.mFirstName = getCursor.getString(getCursor.getColumnIndex("FirstName"));
                                ptrCardModel.mWCCardInfo.mLastName = getCursor.getString(getCursor.getColumnIndex("LastName"));
                                ptrCardModel.mWCCardInfo.mDisplayCompany = getCursor.getString(getCursor.getColumnIndex("DisplayCompany"));
                                ptrCardModel.mWCCardInfo.mDisplayAddress = getCursor.getString(getCursor.getColumnIndex("DisplayAddress"));
                                ptrCardModel.mWCCardInfo.mDisplayGPS = getCursor.getString(getCursor.getColumnIndex("DisplayGPS"));
                                ptrCardModel.mWCCardInfo.mFirstNameSectionTitle = getCursor.getString(getCursor.getColumnIndex("FirstNameSectionTitle"));
                                ptrCardModel.mWCCardInfo.mLastNameSectionTitle = getCursor.getString(getCursor.getColumnIndex("LastNameSectionTitle"));
                                ptrCardModel.mWCCardInfo.mCompanySectionTitle = getCursor.getString(getCursor.getColumnIndex("CompanySectionTitle"));
                                ptrCardModel.mWCCardInfo.mCreateTime = getCursor.getString(getCursor.getColumnIndex("CreateTime"));
                                ptrCardModel.mWCCardInfo.mModifiedTime = getCursor.getString(getCursor.getColumnIndex("ModifiedTime"));
                                ptrCardModel.mWCCardInfo.mRecognizedTime = getCursor.getString(getCursor.getColumnIndex("RecognizedTime"));
                                ptrCardModel.mWCCardInfo.mCardFrontRecogLang = getCursor.getInt(getCursor.getColumnIndex("FrontRecogLang"));
                                ptrCardModel.mWCCardInfo.mCardRearRecogLang = getCursor.getInt(getCursor.getColumnIndex("RearRecogLang"));
                                bFound = true;
                            }
                            // Group 1 is not kept in the card's group list.
                            int getGroupID = getCursor.getInt(getCursor.getColumnIndex("GroupID"));
                            if (getGroupID != 1) {
                                ptrCardModel.mWCCardInfo.mGroupID.add(String.valueOf(getGroupID));
                            }
                        }
                        if (getCursor != null) getCursor.close();
                        // Field rows are exported in the order this query returns them. For
                        // single-valued targets (note, birthday) the last row wins.
                        getCursor = mySQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=?", new String[] { getCardModel.mWCCardRecord.mUniqueID });
                        while (getCursor != null && getCursor.moveToNext()) {
                            WCCardField object = new WCCardField();
                            object.mCardID  = getCursor.getString(getCursor.getColumnIndex("CardID"));
                            object.mFieldID  = getCursor.getInt(getCursor.getColumnIndex("FieldID"));
                            object.mFieldSource = getCursor.getInt(getCursor.getColumnIndex("FieldSource"));
                            object.mFieldSubtype = getCursor.getInt(getCursor.getColumnIndex("FieldSubtype"));
                            object.mFieldType = getCursor.getInt(getCursor.getColumnIndex("FieldType"));
                            object.mFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
                            object.mFieldOrder = getCursor.getInt(getCursor.getColumnIndex("FieldOrder"));
                            // MainField is stored as an integer; any positive value counts as
                            // main.
                            object.mIsMain = (getCursor.getInt(getCursor.getColumnIndex("MainField")) > 0);
                            object.mValueType = getCursor.getInt(getCursor.getColumnIndex("ValueType"));
                            object.mData1 = getCursor.getString(getCursor.getColumnIndex("Data1"));
                            object.mData2 = getCursor.getString(getCursor.getColumnIndex("Data2"));
                            object.mData3 = getCursor.getString(getCursor.getColumnIndex("Data3"));
                            object.mData4 = getCursor.getString(getCursor.getColumnIndex("Data4"));
                            object.mData5 = getCursor.getString(getCursor.getColumnIndex("Data5"));
                            object.mData6 = getCursor.getString(getCursor.getColumnIndex("Data6"));
                            object.mData7 = getCursor.getString(getCursor.getColumnIndex("Data7"));
                            object.mData8 = getCursor.getString(getCursor.getColumnIndex("Data8"));
                            object.mData9 = getCursor.getString(getCursor.getColumnIndex("Data9"));
                            object.mData10 = getCursor.getString(getCursor.getColumnIndex("Data10"));
                            object.mData11 = getCursor.getString(getCursor.getColumnIndex("Data11"));
                            ptrCardModel.mWCCardField.add(object);
                        }
                        if (getCursor != null) getCursor.close();
                    }
                    if (ptrCardModel != null) {
                        // Recognition languages come from the first WCCard row read above.
                        getCardModel.mWCCardRecord.mFrontRecogLang = ptrCardModel.mWCCardInfo.mCardFrontRecogLang;
                        getCardModel.mWCCardRecord.mBackRecogLang = ptrCardModel.mWCCardInfo.mCardRearRecogLang;

                        // An empty timestamp, or one starting with "0000-00-00" such as
                        // "0000-00-00 00:00:00", is treated as unset and written as null rather
                        // than parsed.
                        if (ptrCardModel.mWCCardInfo.mCreateTime != null) {
                            if (ptrCardModel.mWCCardInfo.mCreateTime.length() > 0 &&
                                    ptrCardModel.mWCCardInfo.mCreateTime.startsWith("0000-00-00") == false) {
                                WCXFModel.WCXFDate getRecordDate = DateUtility.getWCXFDate(ptrCardModel.mWCCardInfo.mCreateTime);
                                if (getRecordDate != null) getCardModel.mWCCardRecord.mCreateTime = getRecordDate;
                                getCardModel.mWCCardRecord.mCreateTime = getRecordDate;

                            } else {
                                getCardModel.mWCCardRecord.mCreateTime = null;
                            }
                        } else {
                            getCardModel.mWCCardRecord.mCreateTime = null;
                        }

                        // If parsing returns null here, the field keeps whatever clear() left in
                        // it instead of being set explicitly.
                        if (ptrCardModel.mWCCardInfo.mModifiedTime != null) {
                            if (ptrCardModel.mWCCardInfo.mModifiedTime.length() > 0 &&
                                    ptrCardModel.mWCCardInfo.mModifiedTime.startsWith("0000-00-00") == false) {
                                WCXFModel.WCXFDate getRecordDate = DateUtility.getWCXFDate(ptrCardModel.mWCCardInfo.mModifiedTime);
                                if (getRecordDate != null) getCardModel.mWCCardRecord.mModifiedTime = getRecordDate;
                            } else {
                                getCardModel.mWCCardRecord.mModifiedTime = null;
                            }
                        } else {
                            getCardModel.mWCCardRecord.mModifiedTime = null;
                        }

                        if (ptrCardModel.mWCCardInfo.mRecognizedTime != null) {
                            if (ptrCardModel.mWCCardInfo.mRecognizedTime.length() > 0 &&
                                    ptrCardModel.mWCCardInfo.mRecognizedTime.startsWith("0000-00-00") == false) {
                                WCXFModel.WCXFDate getRecordDate = DateUtility.getWCXFDate(ptrCardModel.mWCCardInfo.mRecognizedTime);
                                if (getRecordDate != null) getCardModel.mWCCardRecord.mRecognizedTime = getRecordDate;
                            } else {
                                getCardModel.mWCCardRecord.mRecognizedTime = null;
                            }
                        } else {
                            getCardModel.mWCCardRecord.mRecognizedTime = null;
                        }

                        // Each field is dispatched on FieldType, then FieldSubtype picks the
                        // bucket. Types not listed are dropped. Unknown subtypes of types 3, 6, 7
                        // and 8 go to Other, while unknown subtypes of types 9 and 10 are dropped.
                        LinkedList<WCCardField> getFields = ptrCardModel.mWCCardField;
                        for (int j = 0; j < getFields.size(); j++) {
                            WCCardField ptrField = getFields.get(j);
                            if (ptrField.mFieldType == 1) {
                                WCXFModel.WCCardName object = new WCXFModel.WCCardName();
                                object.mPrefix = ptrField.mData1;
                                object.mFirst = ptrField.mData2;
                                object.mMiddle = ptrField.mData3;
                                object.mLast = ptrField.mData4;
                                object.mSuffix = ptrField.mData5;
                                object.mPhoneticFirst = ptrField.mData6;
                                object.mPhoneticMiddle = ptrField.mData7;
                                object.mPhoneticLast = ptrField.mData8;
                                object.mPhoneticFull = ptrField.mData11;
                                // The non-short-circuit | evaluates both checks. If either part is
                                // CJK, the east-name ordering preference decides how first and
                                // last are combined.
                                if (isCJKString(object.mFirst) | isCJKString(object.mLast)) {
                                    object.mFull = getCombinedName(object.mFirst, object.mLast, PreferenceInfo.getInstance().getIndexByEastName(aContext));
                                } else {
                                    object.mFull = getCombinedName(object.mFirst, object.mLast, PreferenceInfo.getInstance().getIndexByName(aContext));
                                }
                                getCardModel.mWCCardRecord.mNameArray.add(object);
                                // The nickname lives in Data9 of the name field and is added only
                                // when non-empty.
                                if (ptrField.mData9 != null && ptrField.mData9.length() > 0) {
                                    getCardModel.mWCCardRecord.mNickNameArray.add(ptrField.mData9);
                                }
                            } else if (ptrField.mFieldType == 14) {
                                getCardModel.mWCCardRecord.mUnifiedBusinessNumberArray.add(ptrField.mFieldValue);
                            } else if (ptrField.mFieldType == 2) {
                                WCXFModel.WCCardCompany object = new WCXFModel.WCCardCompany();
                                object.mName = ptrField.mFieldValue;
                                object.mPhonetic = ptrField.mData1;
                                getCardModel.mWCCardRecord.mCompanyArray.add(object);
                            } else if (ptrField.mFieldType == 3) {
                                WCXFModel.WCCardAddressDetail getDetail = new WCXFModel.WCCardAddressDetail();
                                getDetail.mStreet = ptrField.mData1;
                                getDetail.mCity = ptrField.mData2;
                                getDetail.mState = ptrField.mData3;
                                getDetail.mZIP = ptrField.mData4;
                                getDetail.mCountry = ptrField.mData5;
                                getDetail.mCountryCode = ptrField.mData6;
                                getDetail.mGPS = ptrField.mData7;
                                if (ptrField.mData8 != null && ptrField.mData8.length() > 0) {
                                    // Data8 must be decimal text. Integer.valueOf throws
                                    // NumberFormatException on anything else, which ends the whole
                                    // export.
                                    getDetail.mFormat = Integer.valueOf(ptrField.mData8);
                                }
                                if (ptrField.mFieldSubtype == 302) {
                                    getCardModel.mWCCardRecord.mAddress.mHomeArray.add(getDetail);
                                } else if (ptrField.mFieldSubtype == 301) {
                                    getCardModel.mWCCardRecord.mAddress.mWorkArray.add(getDetail);
                                } else {
                                    getCardModel.mWCCardRecord.mAddress.mOtherArray.add(getDetail);
                                }
                            } else if (ptrField.mFieldType == 4) {
                                getCardModel.mWCCardRecord.mDepartmentArray.add(ptrField.mFieldValue);
                            } else if (ptrField.mFieldType == 5) {
                                getCardModel.mWCCardRecord.mPositionArray.add(ptrField.mFieldValue);
                            } else if (ptrField.mFieldType == 11) {
                                // The note is single-valued, so with several type-11 fields the
                                // last one read is kept.
                                getCardModel.mWCCardRecord.mNote = ptrField.mFieldValue;
                            } else if (ptrField.mFieldType == 7) {
                                if (ptrField.mFieldSubtype == 702) {
                                    getCardModel.mWCCardRecord.mEmail.mHomeArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 701) {
                                    getCardModel.mWCCardRecord.mEmail.mWorkArray.add(ptrField.mFieldValue);
                                } else {
                                    getCardModel.mWCCardRecord.mEmail.mOtherArray.add(ptrField.mFieldValue);
                                }
                            } else if (ptrField.mFieldType == 9) {
                                if (ptrField.mFieldSubtype == 908) {
                                    getCardModel.mWCCardRecord.mIM.mWork.mAIMArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 907) {
                                    getCardModel.mWCCardRecord.mIM.mWork.mGoogleTalkArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 904) {
                                    getCardModel.mWCCardRecord.mIM.mWork.mICQArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 906) {
                                    getCardModel.mWCCardRecord.mIM.mWork.mJabberArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 902) {
                                    getCardModel.mWCCardRecord.mIM.mWork.mMSNArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 903) {
                                    getCardModel.mWCCardRecord.mIM.mWork.mYahooMessengerArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 905) {
                                    getCardModel.mWCCardRecord.mIM.mWork.mQQArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 909) {
                                    getCardModel.mWCCardRecord.mIM.mWork.mYahooMessengerArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 901) {
                                    getCardModel.mWCCardRecord.mSkypeArray.add(ptrField.mFieldValue);
                                }
                            } else if (ptrField.mFieldType == 6) {
                                if (ptrField.mFieldSubtype == 602) {
                                    getCardModel.mWCCardRecord.mPhone.mHomeArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 601) {
                                    getCardModel.mWCCardRecord.mPhone.mWorkArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 608) {
                                    getCardModel.mWCCardRecord.mPhone.mHomeFaxArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 607) {
                                    getCardModel.mWCCardRecord.mPhone.mWorkFaxArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 605) {
                                    getCardModel.mWCCardRecord.mPhone.mIPhoneArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 604) {
                                    getCardModel.mWCCardRecord.mPhone.mMainArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 603) {
                                    getCardModel.mWCCardRecord.mPhone.mMobileArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 606) {
                                    getCardModel.mWCCardRecord.mPhone.mPagerArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 611) {
                                    getCardModel.mWCCardRecord.mPhone.mGoogleVoiceArray.add(ptrField.mFieldValue);
                                } else {
                                    getCardModel.mWCCardRecord.mPhone.mOtherArray.add(ptrField.mFieldValue);
                                }
                            } else if (ptrField.mFieldType == 8) {
                                if (ptrField.mFieldSubtype == 803) {
                                    getCardModel.mWCCardRecord.mURL.mHomeArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 802) {
                                    getCardModel.mWCCardRecord.mURL.mWorkArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 801) {
                                    getCardModel.mWCCardRecord.mURL.mHomePageArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 805) {
                                    getCardModel.mWCCardRecord.mURL.mFacebookArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 806) {
                                    getCardModel.mWCCardRecord.mURL.mTwitterArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 807) {
                                    getCardModel.mWCCardRecord.mURL.mPlurkArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 808) {
                                    getCardModel.mWCCardRecord.mURL.mLinkedInArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 809) {
                                    getCardModel.mWCCardRecord.mURL.mBlogArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 810) {
                                    getCardModel.mWCCardRecord.mURL.mProfileArray.add(ptrField.mFieldValue);
                                } else {
                                    getCardModel.mWCCardRecord.mURL.mOtherArray.add(ptrField.mFieldValue);
                                }
                            } else if (ptrField.mFieldType == 10) {
                                if (ptrField.mFieldSubtype == 1002) {
                                    WCXFModel.WCXFDate getRecordDate = DateUtility.getWCXFDate(ptrField.mFieldValue);
                                    if (getRecordDate != null) getCardModel.mWCCardRecord.mDate.mAnniversaryArray.add(getRecordDate);
                                } else if (ptrField.mFieldSubtype == 1001) {
                                    WCXFModel.WCXFDate getRecordDate = DateUtility.getWCXFDate(ptrField.mFieldValue);
                                    // The birthday is single-valued, and a value that fails to
                                    // parse leaves it unset.
                                    if (getRecordDate != null) getCardModel.mWCCardRecord.mBirthday = getRecordDate;
                                } else if (ptrField.mFieldSubtype == 1003) {
                                    WCXFModel.WCXFDate getRecordDate = DateUtility.getWCXFDate(ptrField.mFieldValue);
                                    if (getRecordDate != null) getCardModel.mWCCardRecord.mDate.mOtherArray.add(getRecordDate);
                                }
                            } else if (ptrField.mFieldType == 12) {
                                // Only "0" and "1" are mapped. Any other value leaves mSex as
                                // clear() left it.
                                if (ptrField.mFieldValue.equalsIgnoreCase("0")) {
                                    getCardModel.mWCCardRecord.mSex = "vWCXF_SEX_Male";
                                } else if (ptrField.mFieldValue.equalsIgnoreCase("1")) {
                                    getCardModel.mWCCardRecord.mSex = "vWCXF_SEX_Female";
                                }
                            } else if (ptrField.mFieldType == 101) {
                                WCXFModel.WCCardUserDefine getUserDefine = new WCXFModel.WCCardUserDefine();
                                getUserDefine.mLabel = ptrField.mData1;
                                getUserDefine.mContent = ptrField.mFieldValue;
                                getCardModel.mWCCardRecord.mUserDefineArray.add(getUserDefine);
                            } else if (ptrField.mFieldType == 103) {
                                if (aIsMyCard == false) {
                                    // Do not export PPAccountID field for my card.
                                    getCardModel.mWCCardRecord.mPPAccountArray.add(ptrField.mFieldValue);
                                }
                            }
                        }

                        // For my card, the account ID is read from setting 102 using the same
                        // database handle, and only a non-empty value is added.
                        if (aIsMyCard) {
                            // Export PPAccountID field for my card.
                            String getPPAccountID = MySettingUtility.queryMySetting(aContext, mySQL, 102);
                            if (getPPAccountID != null && getPPAccountID.length() > 0) {
                                getCardModel.mWCCardRecord.mPPAccountArray.add(getPPAccountID);
                            }
                        }

                        // Group IDs 2 and 3 become the tags "FAVOR" and "unVRF". IDs 4 to 7 become
                        // fixed Gmail group names listed as defaults. Any other ID is looked up by
                        // name and listed as user-defined, and it is dropped when the lookup
                        // returns null.
                        int getGroupID = 0;
                        boolean hasV2Group = false;
                        WCXFModel.WCCardV2Group getV2Group = new WCXFModel.WCCardV2Group();
                        for (String ptr : ptrCardModel.mWCCardInfo.mGroupID) {
                            // These strings were built from ints when the rows were read, so
                            // parsing them back cannot fail.
                            getGroupID = Integer.valueOf(ptr).intValue();
                            if (getGroupID == 2) {
                                WCXFModel.WCCardTag getTag = new WCXFModel.WCCardTag();
                                getTag.mName = "FAVOR";
                                getCardModel.mWCCardRecord.mTagArray.add(getTag);
                            } else if (getGroupID == 3) {
                                WCXFModel.WCCardTag getTag = new WCXFModel.WCCardTag();
                                getTag.mName = "unVRF";
                                getCardModel.mWCCardRecord.mTagArray.add(getTag);
                            } else if (getGroupID == 4) {
                                hasV2Group = true;
                                getCardModel.mWCCardRecord.mGroupArray.add("My Contacts(Gmail)");
                                getV2Group.mDefaults.add("My Contacts(Gmail)");
                            } else if (getGroupID == 5) {
                                hasV2Group = true;
                                getCardModel.mWCCardRecord.mGroupArray.add("Friends(Gmail)");
                                getV2Group.mDefaults.add("Friends(Gmail)");
                            } else if (getGroupID == 6) {
                                hasV2Group = true;
                                getCardModel.mWCCardRecord.mGroupArray.add("Family(Gmail)");
                                getV2Group.mDefaults.add("Family(Gmail)");
                            } else if (getGroupID == 7) {
                                hasV2Group = true;
                                getCardModel.mWCCardRecord.mGroupArray.add("Coworkers(Gmail)");
                                getV2Group.mDefaults.add("Coworkers(Gmail)");
                            } else {
                                String getGroupName = queryExportGroupName(aContext, ptr);
                                if (getGroupName != null) {
                                    hasV2Group = true;
                                    getCardModel.mWCCardRecord.mGroupArray.add(getGroupName);
                                    getV2Group.mDefines.add(getGroupName);
                                }
                            }
                        }
                        // A V2 group entry is written only when at least one named group was
                        // added; tags alone do not create one.
                        if (hasV2Group) getCardModel.mWCCardRecord.mV2GroupArray.add(getV2Group);
                        getCardModel.mImageFilePath = CommonUtility.getStorageCardDirectory(aContext);
                        {
                            // Image sizes are taken from files on disk, found by card ID. A
                            // missing file gives size 0. The (int) cast wraps lengths above
                            // Integer.MAX_VALUE.
                            getImagePath = CommonUtility.getAbsoluteFileName(aContext, 0, getCardModel.mWCCardRecord.mUniqueID, "Front.jpg");
                            File getFile = new File(getImagePath);
                            if (getFile.exists()) {
                                getCardModel.mWCCardRecord.mFrontImageSize = (int)getFile.length();
                                // ImageFlag is assigned 1 for a front image and 3 for a back
                                // image, and 4 is ORed in for a photo. For example: front only
                                // gives 1, front and back give 3, all three give 7, and front plus
                                // photo give 5.
                                getCardModel.mWCCardRecord.mImageFlag = 1;
                            } else {
                                getCardModel.mWCCardRecord.mFrontImageSize = 0;
                            }
                        }
                        {
                            getImagePath = CommonUtility.getAbsoluteFileName(aContext, 0, getCardModel.mWCCardRecord.mUniqueID, "Back.jpg");
                            File getFile = new File(getImagePath);
                            if (getFile.exists()) {
                                getCardModel.mWCCardRecord.mBackImageSize = (int)getFile.length();
                                getCardModel.mWCCardRecord.mImageFlag = 3;
                            } else {
                                getCardModel.mWCCardRecord.mBackImageSize = 0;
                            }
                        }
                        {
                            getImagePath = CommonUtility.getAbsoluteFileName(aContext, 0, getCardModel.mWCCardRecord.mUniqueID, "Photo.jpg");
                            File getFile = new File(getImagePath);
                            if (getFile.exists()) {
                                getCardModel.mWCCardRecord.mIDPhotoImageSize = (int)getFile.length();
                                getCardModel.mWCCardRecord.mImageFlag |= 4;
                            } else {
                                getCardModel.mWCCardRecord.mIDPhotoImageSize = 0;
                            }
                        }
                        // write_rtn is reused, so a negative result here stops the records for the
                        // cards that follow.
                        write_rtn = JNISDK_WCXF.WriteOneRecord(getCardModel);
                    }
                }
                // Progress carries the card index i as arg1. It is sent for every index, even when
                // the card was skipped or not written.
                if (aHandler != null) aHandler.obtainMessage(R.id.udm_export_wcxf_step, i, 0).sendToTarget();
            }
            // The close result replaces the last write result, so the caller sees the close code
            // rather than the per-record codes.
            write_rtn = JNISDK_WCXF.CloseWCXFFile(1);
        }

        // Either the failed open code or the close result.
        return write_rtn;
    }
}
