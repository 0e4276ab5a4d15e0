package com.zenvetia.bcr.worldcard.wcxf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardAddressDetail;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardCompany;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardName;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardTag;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardUserDefine;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardV2Group;
import com.zenvetia.bcr.wcxf.WCXFModel.WCXFDate;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.MySettingUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.SyncUtility;
import com.zenvetia.cpn.JNISDK_CPN;
import com.zenvetia.lite.JNISDK_LITE;

import java.io.File;
import java.util.ArrayList;

/**
 * Converts a parsed WCXF card into rows of the WCCard and WCCardField tables.
 */
public class WCXF_Utility
{
	/**
	  * Save WCXF model to database.
	  * @param aContext The context.
	  * @param aSQL The reference of the database.
	  * @param aWCXFModel The WCXF model.
	  * @param aDBCardModel The card model already in the database, or null.
	  * @param aIsSync To indicate whether the given card is recorded for sync or not.
	  * @param aGroupIDs The group ID's.
	  * @return The result of the last insert, or an error code.
	  */
	 public static long saveFieldToDatabase(Context aContext, SQLiteDatabase aSQL, WCXFModel aWCXFModel, WCXF_CardModel aDBCardModel, boolean aIsSync, ArrayList<String> aGroupIDs)
	 {
		// The application object must be a Global, or this cast throws before the try block and
		// before any insert.
		Global getGlobal = (Global)aContext.getApplicationContext();
		// Never changed, so every exit path that checks it closes the database.
		boolean isAutoClose = true;
		long getCode = 0;
		
		// Callers may pass no database. One is then opened here, and it is closed on every exit
		// through closeDatabase.
		if(aSQL == null)
		{
			aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
		}
		
		try
		{
			// Trimmed once here and used as CardID for every WCCard and WCCardField row written
			// below.
			String UniqueId = aWCXFModel.mWCCardRecord.mUniqueID.trim();
			
			// ===== Save the first PP account to my settings.
			for (String ptrAccount : aWCXFModel.mWCCardRecord.mPPAccountArray)
			{
				MySettingUtility.updateMySetting(aContext, aSQL, 102, ptrAccount);
				break;
			}
			
			// ===== Build the group ids when none are given.
			if(aGroupIDs.size() == 0)
			{
				// ====== Collect the group names from the model.
				ArrayList<String> getGroupArray = new ArrayList<String>();
				// With mDefaultChange set, the model's own group lists are ignored. The card goes
				// to Favorites or Unverified according to its tags, plus the default group if that
				// group has a name.
				if(getGlobal.mDefaultChange == true)
				{
					if(aWCXFModel.mWCCardRecord.mTagArray.size() > 0)
					{
						for(WCCardTag ptrTag : aWCXFModel.mWCCardRecord.mTagArray)
						{
							if(ptrTag.mName != null)
							{
								if(ptrTag.mName.equals("FAVOR"))
								{
									getGroupArray.add("Favorites");
								}
								else if(ptrTag.mName.equals("unVRF"))
								{
									getGroupArray.add("Unverified");
								}
							}
						}
					}

					String getGroupName = null;
					
					// Reads the default group's row. Its name is taken only when exactly one row
					// matches, from column index 2.
					Cursor getCursor = aSQL.rawQuery("SELECT * FROM WCGroup WHERE GroupID = " + getGlobal.mDefaultGroupID, null);
					if(getCursor != null)
					{
						if(getCursor.getCount() == 1)
						{
							if(getCursor.moveToNext() == true)
							{
								getGroupName = getCursor.getString(2);
							}
						}
						getCursor.close();
					}	
					if(getGroupName != null && getGroupName.length() > 0)
					{
						getGroupArray.add(getGroupName);
					}			
				}
				else
				{
					// V2 groups take precedence. The legacy group list is used only when no V2
					// groups exist, and in that case Unverified and Unfiled are dropped, compared
					// without regard to case.
					if(aWCXFModel.mWCCardRecord.mV2GroupArray.size() == 0)
					{
						for(String ptr : aWCXFModel.mWCCardRecord.mGroupArray)
						{
							if(ptr.equalsIgnoreCase("Unverified") == false && ptr.equalsIgnoreCase("Unfiled") == false)
							{
								getGroupArray.add(ptr);
							}
						}
					}
					else
					{
						for(WCCardV2Group ptrV2Group : aWCXFModel.mWCCardRecord.mV2GroupArray)
						{
							for(String ptr : ptrV2Group.mDefaults)
							{
								getGroupArray.add(ptr);
							}
							for(String ptr : ptrV2Group.mDefines)
							{
								getGroupArray.add(ptr);
							}
						}
					}

					boolean hasFavorites = false;
					boolean hasUnverified = false;
					// Group IDs "2" and "3" already stored for this card are carried over as
					// Favorites and Unverified. The flags set here keep the tags below from adding
					// a second entry for those two groups.
					if(aDBCardModel != null)
					{
						for(String ptrGroupID : aDBCardModel.mWCCardInfo.mGroupID)
						{
							if(ptrGroupID.equals(String.valueOf(2)) == true)
							{
								hasFavorites = true;
								getGroupArray.add("Favorites");
							}
							else if(ptrGroupID.equals(String.valueOf(3)) == true)
							{
								hasUnverified = true;
								getGroupArray.add("Unverified");
							}
						}
					}

					if(aWCXFModel.mWCCardRecord.mTagArray.size() > 0)
					{
						for(WCCardTag ptrTag : aWCXFModel.mWCCardRecord.mTagArray)
						{
							if(ptrTag.mName != null)
							{
								if(hasFavorites == false && ptrTag.mName.equals("FAVOR"))
								{
									getGroupArray.add("Favorites");
								}
								else if(hasUnverified == false && ptrTag.mName.equals("unVRF"))
								{
									getGroupArray.add("Unverified");
								}
							}
						}
					}
				}

				// Every collected name being Favorites or Unverified, including an empty list
				// because 0 equals 0, puts group ID 100 ahead of the looked-up IDs. For example
				// ["Favorites"] gives ["100", Favorites' ID], and [] gives just ["100"]. So when
				// the caller passes an empty list, the card still gets at least one WCCard row.
				int nCountTagGroup = 0;
				for(String ptrGroupName : getGroupArray)
				{
					if(ptrGroupName.equals("Favorites") == true)
					{
						nCountTagGroup ++;
					}
					else if(ptrGroupName.equals("Unverified") == true)
					{
						nCountTagGroup ++;
					}
				}	
				if(nCountTagGroup == getGroupArray.size())
				{
					aGroupIDs.add(String.valueOf(100));
				}
				
				for(int k = 0; k < getGroupArray.size(); k++)
				{
					int getGroupID = getWCGroupID(aContext, aSQL, getGroupArray.get(k));
					aGroupIDs.add(String.valueOf(getGroupID));
				}
			}
			
			String getGPSLocation = "";
			
			// Writes one WCCard row per group ID, all with the same CardID. The display values are
			// rebuilt each pass from the same model, so every row gets the same values apart from
			// GroupID.
			for(int k = 0; k < aGroupIDs.size(); k++)
			{
				ContentValues values = new ContentValues();
				values.clear();
				// ===== GroupID
				values.put("GroupID",Integer.valueOf(Integer.valueOf(aGroupIDs.get(k)).intValue()));
				
				// ===== Name.
				if(aWCXFModel.mWCCardRecord.mNameArray.size() > 0)
				{
					// Only the first name entry feeds the display, sort and section columns of
					// WCCard.
					String getFirst = aWCXFModel.mWCCardRecord.mNameArray.get(0).mFirst;
					String getLast = aWCXFModel.mWCCardRecord.mNameArray.get(0).mLast;
					String getMiddle = aWCXFModel.mWCCardRecord.mNameArray.get(0).mMiddle;
					
					String getCombinedFirstName = WCXF_Utility.getCombinedFirstName(getFirst, getMiddle);
					
					// ===== FirstName & MiddleName & LastName
					String getValue = WCXF_Utility.getFieldValue(aContext, UniqueId, getCombinedFirstName);
					values.put("FirstName", getValue);
					
					getValue = WCXF_Utility.getFieldValue(aContext, UniqueId, getLast);
					values.put("LastName", getValue);
					
					if(aWCXFModel.mWCCardRecord.mNameArray.get(0).mFull != null && aWCXFModel.mWCCardRecord.mNameArray.get(0).mFull.length() > 0)
					{
						// ===== Full name
						getValue = WCXF_Utility.getFieldValue(aContext, UniqueId, aWCXFModel.mWCCardRecord.mNameArray.get(0).mFull);
						values.put("DisplayName", getValue);
					}				
					
					// 0xFFFF serves here as the placeholder for "no phonetic character" when
					// building section titles.
					char getFirstPhonetic = (char)0xFFFF;
					String getFirstNameSection = null;
					
					if(getCombinedFirstName != null && getCombinedFirstName.length() > 0)
					{
						// A phonetic middle name takes precedence over a phonetic first name for
						// the first-name section.
						if(aWCXFModel.mWCCardRecord.mNameArray.get(0).mPhoneticMiddle != null && aWCXFModel.mWCCardRecord.mNameArray.get(0).mPhoneticMiddle.length() > 0)
						{
							// ===== PhoneticFirstNameSection
							getFirstPhonetic = aWCXFModel.mWCCardRecord.mNameArray.get(0).mPhoneticMiddle.charAt(0);
						}
						else if(aWCXFModel.mWCCardRecord.mNameArray.get(0).mPhoneticFirst != null && aWCXFModel.mWCCardRecord.mNameArray.get(0).mPhoneticFirst.length() > 0)
						{
							// ===== PhoneticFirstNameSection
							getFirstPhonetic = aWCXFModel.mWCCardRecord.mNameArray.get(0).mPhoneticFirst.charAt(0);
						}		
		
				        // ===== FirstNameSectionTitle
						getFirstNameSection = WCXF_Utility.getPhoneticSection(aContext, getCombinedFirstName.charAt(0), getFirstPhonetic);
					}
					else
					{
						// Without a first name there is no character to section on, so the
						// placeholder is passed for both arguments.
						getFirstNameSection = WCXF_Utility.getPhoneticSection(aContext, getFirstPhonetic, getFirstPhonetic);
					}
					
					values.put("FirstNameSectionTitle", getFirstNameSection);
					
					// Reset before the last name so a phonetic character taken for the first name
					// cannot leak into the last-name section title.
					getFirstPhonetic = (char)0xFFFF;
					String getLastNameSection = null;
					if(aWCXFModel.mWCCardRecord.mNameArray.get(0).mLast != null && aWCXFModel.mWCCardRecord.mNameArray.get(0).mLast.length() > 0)
					{
						if(aWCXFModel.mWCCardRecord.mNameArray.get(0).mPhoneticLast != null && aWCXFModel.mWCCardRecord.mNameArray.get(0).mPhoneticLast.length() > 0)
						{
							getFirstPhonetic = aWCXFModel.mWCCardRecord.mNameArray.get(0).mPhoneticLast.charAt(0);
						}	
						
						// ===== LastNameSection
						getLastNameSection = WCXF_Utility.getPhoneticSection(aContext, aWCXFModel.mWCCardRecord.mNameArray.get(0).mLast.charAt(0), getFirstPhonetic);
					}
					else
					{
						getLastNameSection = WCXF_Utility.getPhoneticSection(aContext, getFirstPhonetic, getFirstPhonetic);
					}
					values.put("LastNameSectionTitle", getLastNameSection);
				}
				
				// ===== Company
				if(aWCXFModel.mWCCardRecord.mCompanyArray.size() > 0 && aWCXFModel.mWCCardRecord.mCompanyArray.get(0).mName != null && aWCXFModel.mWCCardRecord.mCompanyArray.get(0).mName.length() > 0)
				{
					String getValue = WCXF_Utility.getFieldValue(aContext, UniqueId, aWCXFModel.mWCCardRecord.mCompanyArray.get(0).mName);
					values.put("DisplayCompany", getValue);
				
					char getPhonetic = (char)0xFFFF;	
					String getCompanyNameSection = null;
					if(aWCXFModel.mWCCardRecord.mCompanyArray.get(0).mName != null && aWCXFModel.mWCCardRecord.mCompanyArray.get(0).mName.length() > 0)
					{
						if(aWCXFModel.mWCCardRecord.mCompanyArray.get(0).mPhonetic != null && aWCXFModel.mWCCardRecord.mCompanyArray.get(0).mPhonetic.length() > 0)
						{
							// ===== Company phonetic
							getPhonetic = aWCXFModel.mWCCardRecord.mCompanyArray.get(0).mPhonetic.charAt(0);
						}
	
				        // ===== CompanySectionTitle
						getCompanyNameSection = WCXF_Utility.getPhoneticSection(aContext, aWCXFModel.mWCCardRecord.mCompanyArray.get(0).mName.charAt(0), getPhonetic);
					}
					else
					{
						getCompanyNameSection = WCXF_Utility.getPhoneticSection(aContext, getPhonetic, getPhonetic);
					}

					values.put("CompanySectionTitle", getCompanyNameSection);
				}
				
				// Only the first non-empty address list is consulted: work, else home, else other.
				// If every work entry builds an empty address, the home and other lists are not
				// tried. The loop stops at the first entry that yields a non-empty address.
				String getFullAddress = "";
				if(aWCXFModel.mWCCardRecord.mAddress.mWorkArray.size() > 0)
				{
					for(int i = 0; i < aWCXFModel.mWCCardRecord.mAddress.mWorkArray.size(); i++)
					{
						WCCardAddressDetail getDetail = aWCXFModel.mWCCardRecord.mAddress.mWorkArray.get(i);
						if(getDetail != null)
						{
							short getSystemLang = WCXF_Utility.getSystemLanguage();
							getFullAddress = WCXF_Utility.getFullAddress(getDetail.mStreet, 
									  getDetail.mCity, 
									  getDetail.mState,
									  getDetail.mZIP,
								      getDetail.mCountry,
								      getDetail.mCountryCode,
								      getDetail.mFormat,
								      -1,
								      getSystemLang,
								      true);							
							// The GPS value comes from the last non-null entry examined. That
							// entry may be one whose address came out empty.
							getGPSLocation = getDetail.mGPS;
						}
						if(getFullAddress != null && getFullAddress.length() > 0)
						{
							break;
						}
					}
				}
				else if(aWCXFModel.mWCCardRecord.mAddress.mHomeArray.size() > 0)
				{
					for(int i = 0; i < aWCXFModel.mWCCardRecord.mAddress.mHomeArray.size(); i++)
					{
						WCCardAddressDetail getDetail = aWCXFModel.mWCCardRecord.mAddress.mHomeArray.get(i);
						
						if(getDetail != null)
						{
							short getSystemLang = WCXF_Utility.getSystemLanguage();
							getFullAddress = WCXF_Utility.getFullAddress(getDetail.mStreet, 
									  getDetail.mCity, 
									  getDetail.mState,
									  getDetail.mZIP,
								      getDetail.mCountry,
								      getDetail.mCountryCode,
								      getDetail.mFormat,
								      -1,
								      getSystemLang,
								      true);						
 							getGPSLocation = getDetail.mGPS;
						}
						if(getFullAddress != null && getFullAddress.length() > 0)
						{
							break;
						}
					}
				}
				else if(aWCXFModel.mWCCardRecord.mAddress.mOtherArray.size() > 0)
				{
					for(int i = 0; i < aWCXFModel.mWCCardRecord.mAddress.mOtherArray.size(); i++)
					{
						WCCardAddressDetail getDetail = aWCXFModel.mWCCardRecord.mAddress.mOtherArray.get(i);
						if(getDetail != null)
						{
							short getSystemLang = WCXF_Utility.getSystemLanguage();
							getFullAddress = WCXF_Utility.getFullAddress(getDetail.mStreet, 
									  getDetail.mCity, 
									  getDetail.mState,
									  getDetail.mZIP,
								      getDetail.mCountry,
								      getDetail.mCountryCode,
								      getDetail.mFormat,
								      -1,
								      getSystemLang,
								      true);							
 							getGPSLocation = getDetail.mGPS;
						}
						if(getFullAddress != null && getFullAddress.length() > 0)
						{
							break;
						}
					}
				}
				
				// ===== Display address. 
				values.put("DisplayAddress", getFullAddress);
								
				values.put("CardID", UniqueId);
				
				values.put("DisplayGPS", getGPSLocation);
				
				values.put("CreateTime", aWCXFModel.mWCCardRecord.mCreateTime.getDateString());
				values.put("ModifiedTime", aWCXFModel.mWCCardRecord.mModifiedTime.getDateString());
				values.put("RecognizedTime", aWCXFModel.mWCCardRecord.mRecognizedTime.getDateString());
				values.put("FrontRecogLang", aWCXFModel.mWCCardRecord.mFrontRecogLang);
				values.put("RearRecogLang", aWCXFModel.mWCCardRecord.mBackRecogLang);
							
				// The licence check runs inside the per-group loop, before each WCCard insert. A
				// failing check returns its own code, not a row ID. WCCard rows already inserted
				// for earlier group IDs stay in the table.
				if(Define.isLiteVersion(aContext) == true)
				{
					int getActiveMode = PreferenceInfo.getInstance().getActivationMode(aContext);
					if(getActiveMode == 0)
					{
						String getPath = aContext.getApplicationInfo().dataDir + File.separator;
						int getLanguage = CommonUtility.getLiteLanguage(aContext);
						
						String getAccount = "";
						if(Define.isAmazonMarket(aContext) == true)
						{
							// It is Amazon market.
							getAccount = PreferenceInfo.getInstance().getIAPAccount(aContext);
						}
						else
						{
							// It is purchase account.
							getAccount = CommonUtility.getBuyAccount(aContext);
						}
					
						int retcode = JNISDK_LITE.VerifyPaymentFile(getPath.getBytes(), getAccount.getBytes(), getLanguage);
						// A non-zero result here does not end the save by itself. Only a negative
						// count from GetCount aborts it, and that count is returned to the caller.
						if(retcode != 0)
						{
							int getReturn = JNISDK_LITE.GetCount(getPath.getBytes(), 2);
							if(getReturn < 0)
							{
								if(isAutoClose == true)
								{
									closeDatabase(aContext);
								}
								return getReturn;
							}
						}
					}
					else
					{
						// ===== Check file for 2nd license.
						String getPath = aContext.getApplicationInfo().dataDir + File.separator;
						String getHWID = PreferenceInfo.getInstance().getActivationAccount(aContext).toUpperCase();
						int getRtnCode = JNISDK_LITE.VerifyPaymentFile2(getPath.getBytes(), getHWID.toCharArray());
						// Any result other than 1 or 3 aborts the save, and that raw result is
						// returned to the caller.
						if(getRtnCode != 1 && getRtnCode != 3)
						{
							if(isAutoClose == true)
							{
								closeDatabase(aContext);
							}
							return getRtnCode;
						}
					}
				}
				
				// SQLiteDatabase.insert returns the new row ID, or -1 on failure. The -1 is passed
				// straight back to the caller.
				getCode = aSQL.insert("WCCard", null, values);
				values.clear();
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== User_define.
			int nSize = aWCXFModel.mWCCardRecord.mUserDefineArray.size();
			// User-defined fields use a 1-based FieldOrder, unlike the 0-based order of the other
			// field types.
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();
				values.clear();
				
				WCCardUserDefine getUserDefine = aWCXFModel.mWCCardRecord.mUserDefineArray.get(i);
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(101));
				values.put("FieldOrder", Integer.valueOf(i+1));
				values.put("FieldValue", getUserDefine.mContent);
				values.put("Data1", getUserDefine.mLabel);
				
				getCode = aSQL.insert("WCCardField", null, values);
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}	
			
			// ===== Name.
			nSize = aWCXFModel.mWCCardRecord.mNameArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();			
			
				WCCardName getName = aWCXFModel.mWCCardRecord.mNameArray.get(i);
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(1));
				values.put("FieldOrder", Integer.valueOf(i));
				
				// FieldValue is "<style 0>|<style 1>" of the combined name. If style 0 is empty,
				// FieldValue is left unset for this row.
				String getValue = WCXF_Utility.getViewerCombinedName(getName.mFirst, getName.mMiddle, getName.mLast, 0);
				if(getValue.length() > 0)
				{
					getValue += "|";
					getValue += WCXF_Utility.getViewerCombinedName(getName.mFirst, getName.mMiddle, getName.mLast, 1);
					values.put("FieldValue", getValue);
				}
				values.put("ValueType", Integer.valueOf(4));
				
				// Only the first name is flagged as the main name.
				if(i == 0)
				{
					values.put("MainField", true);
				}
				else
				{
					values.put("MainField", false);
				}				
				
				values.put("Data1", getName.mPrefix);
				values.put("Data2", getName.mFirst);
				values.put("Data3", getName.mMiddle);
				values.put("Data4", getName.mLast);
				values.put("Data5", getName.mSuffix);
				values.put("Data6", getName.mPhoneticFirst);
				values.put("Data7", getName.mPhoneticMiddle);
				values.put("Data8", getName.mPhoneticLast);
				
				// Nickname i is stored on name row i. Nicknames beyond the number of names are not
				// stored.
				if(aWCXFModel.mWCCardRecord.mNickNameArray.size() > 0 && i < aWCXFModel.mWCCardRecord.mNickNameArray.size())
				{
					values.put("Data9", aWCXFModel.mWCCardRecord.mNickNameArray.get(i));
				}
				
				values.put("Data10", getName.mFull);
				values.put("Data11", getName.mPhoneticFull);
				
				getCode = aSQL.insert("WCCardField", null, values);
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// Shared by the work, home and other address loops. Only index 0 of the first
			// non-empty array among them, in that order, is flagged as the main address. If that
			// entry's full address comes out empty, its row is skipped below, and then no stored
			// address carries the main flag.
			boolean isFoundMain = false;
			// ====== Address.
			nSize = aWCXFModel.mWCCardRecord.mAddress.mWorkArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(3));
				values.put("FieldSubtype", Integer.valueOf(301));							
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("ValueType", Integer.valueOf(4));
				
				if(i == 0 && isFoundMain == false)
				{
					isFoundMain = true;
					values.put("MainField", true);
				}
				else
				{
					values.put("MainField", false);
				}
		
				String getFullAddress = "";

				WCCardAddressDetail getDetail = aWCXFModel.mWCCardRecord.mAddress.mWorkArray.get(i);
				if(getDetail != null)
				{
					short getSystemLang = WCXF_Utility.getSystemLanguage();
					getFullAddress = WCXF_Utility.getFullAddress(getDetail.mStreet, 
							getDetail.mCity, 
							getDetail.mState,
							getDetail.mZIP,
							getDetail.mCountry,
							getDetail.mCountryCode,
							getDetail.mFormat,
							-1,
							getSystemLang,
							true);						
					String getGPS = getDetail.mGPS;
					
					values.put("Data1", getDetail.mStreet);
					values.put("Data2", getDetail.mCity);
					values.put("Data3", getDetail.mState);
					values.put("Data4", getDetail.mZIP);
					values.put("Data5", getDetail.mCountry);						
					values.put("Data6", getDetail.mCountryCode);
					values.put("Data7", getDetail.mGPS);
					values.put("Data8", getDetail.mFormat);
				}
				
				// A row whose full address comes out empty is not inserted. getCode then still
				// holds the previous insert's result, so only a real failed insert triggers the
				// early return below.
				if(getFullAddress.length() > 0)
				{
					values.put("FieldValue", getFullAddress);
					
					getCode = aSQL.insert("WCCardField", null, values);
				}
			
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}				
			}
			
			// ====== Address.
			nSize = aWCXFModel.mWCCardRecord.mAddress.mHomeArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(3));
				values.put("FieldSubtype", Integer.valueOf(302));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("ValueType", Integer.valueOf(4));
				
				if(i == 0 && isFoundMain == false)
				{
					isFoundMain = true;
					values.put("MainField", true);
				}
				else
				{
					values.put("MainField", false);
				}
				
				String getFullAddress = "";

				WCCardAddressDetail getDetail = aWCXFModel.mWCCardRecord.mAddress.mHomeArray.get(i);
				if(getDetail != null)
				{
					short getSystemLang = WCXF_Utility.getSystemLanguage();
					getFullAddress = WCXF_Utility.getFullAddress(getDetail.mStreet, 
							getDetail.mCity, 
							getDetail.mState,
							getDetail.mZIP,
							getDetail.mCountry,
							getDetail.mCountryCode,
							getDetail.mFormat,
							-1,
							getSystemLang,
							true);						
					String getGPS = getDetail.mGPS;
					
					values.put("Data1", getDetail.mStreet);
					values.put("Data2", getDetail.mCity);
					values.put("Data3", getDetail.mState);
					values.put("Data4", getDetail.mZIP);
					values.put("Data5", getDetail.mCountry);					
					values.put("Data6", getDetail.mCountryCode);
					values.put("Data7", getDetail.mGPS);
					values.put("Data8", getDetail.mFormat);
				}
				
				if(getFullAddress.length() > 0)
				{
					values.put("FieldValue", getFullAddress);
					getCode = aSQL.insert("WCCardField", null, values);
				}

				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}				
			}
		 
			// ====== Address.
			nSize = aWCXFModel.mWCCardRecord.mAddress.mOtherArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(3));
				values.put("FieldSubtype", Integer.valueOf(303));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("ValueType", Integer.valueOf(4));
				
				if(i == 0 && isFoundMain == false)
				{
					isFoundMain = true;
					values.put("MainField", true);
				}
				else
				{
					values.put("MainField", false);
				}
				
				String getFullAddress = "";

				WCCardAddressDetail getDetail = aWCXFModel.mWCCardRecord.mAddress.mOtherArray.get(i);
				if(getDetail != null)
				{
					values.put("Data1", getDetail.mStreet);
					values.put("Data2", getDetail.mCity);
					values.put("Data3", getDetail.mState);
					values.put("Data4", getDetail.mZIP);
					values.put("Data5", getDetail.mCountry);					
					values.put("Data6", getDetail.mCountryCode);
					values.put("Data7", getDetail.mGPS);
					values.put("Data8", getDetail.mFormat);
					
					short getSystemLang = WCXF_Utility.getSystemLanguage();
					getFullAddress = WCXF_Utility.getFullAddress(getDetail.mStreet, 
							getDetail.mCity, 
							getDetail.mState,
							getDetail.mZIP,
							getDetail.mCountry,
							getDetail.mCountryCode,
							getDetail.mFormat,
							-1,
							getSystemLang,
							true);						
					String getGPS = getDetail.mGPS;
				}
				
				if(getFullAddress.length() > 0)
				{
					values.put("FieldValue", getFullAddress);	
					
					getCode = aSQL.insert("WCCardField", null, values);
				}
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}				
			}
			
			// ===== Company.
			nSize = aWCXFModel.mWCCardRecord.mCompanyArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();				
			
				WCCardCompany getCompany = aWCXFModel.mWCCardRecord.mCompanyArray.get(i);
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(2));
				values.put("FieldSubtype", Integer.valueOf(0));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getCompany.mName);
				values.put("ValueType", Integer.valueOf(4));
				// Company, department and position rows all use the card ID plus the list index
				// here. For card "X", entry 0 of each becomes "X0", which ties entries with the
				// same position across the three lists.
				values.put("Data11", String.valueOf(UniqueId) + i);
				
				if(i == 0)
				{
					values.put("MainField", true);
				}
				else
				{
					values.put("MainField", false);
				}
				
				values.put("Data1", getCompany.mPhonetic);
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Department.
			nSize = aWCXFModel.mWCCardRecord.mDepartmentArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();		
								
				String getDepartment = aWCXFModel.mWCCardRecord.mDepartmentArray.get(i);
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(4));
				values.put("FieldSubtype", Integer.valueOf(0));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getDepartment);
				values.put("ValueType", Integer.valueOf(1));
				values.put("Data11", String.valueOf(UniqueId) + i);
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
				
			// ===== Position.
			nSize = aWCXFModel.mWCCardRecord.mPositionArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
								
				String getPosition = aWCXFModel.mWCCardRecord.mPositionArray.get(i);
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(5));
				values.put("FieldSubtype", Integer.valueOf(0));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getPosition);
				values.put("ValueType", Integer.valueOf(1));
				values.put("Data11", String.valueOf(UniqueId) + i);
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
														
			// ===== Tel - WorkPhone.
			nSize = aWCXFModel.mWCCardRecord.mPhone.mWorkArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getPhoneString = aWCXFModel.mWCCardRecord.mPhone.mWorkArray.get(i);
				if(getPhoneString.length() > 0)
				{
					// The output buffers are one character longer than the input. String.valueOf
					// keeps the unused trailing '\0' characters, and trim() strips them because
					// they sort below a space. A number "123" with extension "45" is stored as
					// "123,45".
					char[] getPhone = new char[getPhoneString.length() + 1];
					char[] getExt = new char[getPhoneString.length() + 1];
					
					JNISDK_CPN.CutExtension(getPhoneString.toCharArray(), getPhone, getExt);						
					
					String getPhoneNum = String.valueOf(getPhone).trim();
					String getPhoneExt = String.valueOf(getExt).trim();
												
					if(getPhoneExt != null && getPhoneExt.length() > 0)
					{
						values.put("FieldValue", getPhoneNum + "," + getPhoneExt);
					}
					else
					{
						values.put("FieldValue", getPhoneNum);
					}
				}
				else
				{
					// just fill the string when it's ""
					values.put("FieldValue", getPhoneString);
				}
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(6));
				values.put("FieldSubtype", Integer.valueOf(601));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Tel - WorkFax.
			nSize = aWCXFModel.mWCCardRecord.mPhone.mWorkFaxArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getPhoneString = aWCXFModel.mWCCardRecord.mPhone.mWorkFaxArray.get(i);
				if(getPhoneString.length() > 0)
				{
					char[] getPhone = new char[getPhoneString.length() + 1];
					char[] getExt = new char[getPhoneString.length() + 1];
					
					JNISDK_CPN.CutExtension(getPhoneString.toCharArray(), getPhone, getExt);						
					
					String getPhoneNum = String.valueOf(getPhone).trim();
					String getPhoneExt = String.valueOf(getExt).trim();
												
					if(getPhoneExt != null && getPhoneExt.length() > 0)
					{
						values.put("FieldValue", getPhoneNum + "," + getPhoneExt);
					}
					else
					{
						values.put("FieldValue", getPhoneNum);
					}
				}
				else
				{
					// just fill the string when it's ""
					values.put("FieldValue", getPhoneString);
				}
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(6));
				values.put("FieldSubtype", Integer.valueOf(607));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("ValueType", Integer.valueOf(1));
									
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Tel - HomePhone.
			nSize = aWCXFModel.mWCCardRecord.mPhone.mHomeArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getPhoneString = aWCXFModel.mWCCardRecord.mPhone.mHomeArray.get(i);
				if(getPhoneString.length() > 0)
				{
					char[] getPhone = new char[getPhoneString.length() + 1];
					char[] getExt = new char[getPhoneString.length() + 1];
					
					JNISDK_CPN.CutExtension(getPhoneString.toCharArray(), getPhone, getExt);						
					
					String getPhoneNum = String.valueOf(getPhone).trim();
					String getPhoneExt = String.valueOf(getExt).trim();
												
					if(getPhoneExt != null && getPhoneExt.length() > 0)
					{
						values.put("FieldValue", getPhoneNum + "," + getPhoneExt);
					}
					else
					{
						values.put("FieldValue", getPhoneNum);
					}
				}
				else
				{
					// just fill the string when it's ""
					values.put("FieldValue", getPhoneString);
				}
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(6));
				values.put("FieldSubtype", Integer.valueOf(602));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("ValueType", Integer.valueOf(1));
									
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Tel - HomeFax.
			nSize = aWCXFModel.mWCCardRecord.mPhone.mHomeFaxArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getPhoneString = aWCXFModel.mWCCardRecord.mPhone.mHomeFaxArray.get(i);
				if(getPhoneString.length() > 0)
				{
					char[] getPhone = new char[getPhoneString.length() + 1];
					char[] getExt = new char[getPhoneString.length() + 1];
					
					JNISDK_CPN.CutExtension(getPhoneString.toCharArray(), getPhone, getExt);						
					
					String getPhoneNum = String.valueOf(getPhone).trim();
					String getPhoneExt = String.valueOf(getExt).trim();
												
					if(getPhoneExt != null && getPhoneExt.length() > 0)
					{
						values.put("FieldValue", getPhoneNum + "," + getPhoneExt);
					}
					else
					{
						values.put("FieldValue", getPhoneNum);
					}
				}
				else
				{
					// just fill the string when it's ""
					values.put("FieldValue", getPhoneString);
				}
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(6));
				values.put("FieldSubtype", Integer.valueOf(608));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("ValueType", Integer.valueOf(1));
									
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Tel - iPhone.
			nSize = aWCXFModel.mWCCardRecord.mPhone.mIPhoneArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				// Phone kinds that skip CutExtension, such as iPhone, main, mobile, pager and
				// Google Voice, are stored exactly as given.
				String getPhone = aWCXFModel.mWCCardRecord.mPhone.mIPhoneArray.get(i);
					
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(6));
				values.put("FieldSubtype", Integer.valueOf(605));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getPhone);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Tel - Main.
			nSize = aWCXFModel.mWCCardRecord.mPhone.mMainArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getPhone = aWCXFModel.mWCCardRecord.mPhone.mMainArray.get(i);
					
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(6));
				values.put("FieldSubtype", Integer.valueOf(604));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getPhone);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Tel - Mobile
			nSize = aWCXFModel.mWCCardRecord.mPhone.mMobileArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getPhone = aWCXFModel.mWCCardRecord.mPhone.mMobileArray.get(i);
					
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(6));
				values.put("FieldSubtype", Integer.valueOf(603));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getPhone);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Tel - OtherPhone.
			nSize = aWCXFModel.mWCCardRecord.mPhone.mOtherArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getPhoneString = aWCXFModel.mWCCardRecord.mPhone.mOtherArray.get(i);				
				if(getPhoneString.length() > 0)
				{
					char[] getPhone = new char[getPhoneString.length() + 1];
					char[] getExt = new char[getPhoneString.length() + 1];
					
					JNISDK_CPN.CutExtension(getPhoneString.toCharArray(), getPhone, getExt);						
					
					String getPhoneNum = String.valueOf(getPhone).trim();
					String getPhoneExt = String.valueOf(getExt).trim();
												
					if(getPhoneExt != null && getPhoneExt.length() > 0)
					{
						values.put("FieldValue", getPhoneNum + "," + getPhoneExt);
					}
					else
					{
						values.put("FieldValue", getPhoneNum);
					}
				}
				else
				{
					// just fill the string when it's ""
					values.put("FieldValue", getPhoneString);
				}
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(6));
				values.put("FieldSubtype", Integer.valueOf(609));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("ValueType", Integer.valueOf(1));
									
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}	
			
			// ===== Tel - Pager
			nSize = aWCXFModel.mWCCardRecord.mPhone.mPagerArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getPhone = aWCXFModel.mWCCardRecord.mPhone.mPagerArray.get(i);
					
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(6));
				values.put("FieldSubtype", Integer.valueOf(606));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getPhone);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Tel - Google Voice
			nSize = aWCXFModel.mWCCardRecord.mPhone.mGoogleVoiceArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getPhone = aWCXFModel.mWCCardRecord.mPhone.mGoogleVoiceArray.get(i);
					
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(6));
				values.put("FieldSubtype", Integer.valueOf(611));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getPhone);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
														
			// ===== Web - Home.			
			nSize = aWCXFModel.mWCCardRecord.mURL.mHomeArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getWeb = aWCXFModel.mWCCardRecord.mURL.mHomeArray.get(i);
					
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(8));
				values.put("FieldSubtype", Integer.valueOf(803));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getWeb);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Web - WorkPage.			
			nSize = aWCXFModel.mWCCardRecord.mURL.mWorkArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getWeb = aWCXFModel.mWCCardRecord.mURL.mWorkArray.get(i);
					
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(8));
				values.put("FieldSubtype", Integer.valueOf(802));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getWeb);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Web - HomePage.			
			nSize = aWCXFModel.mWCCardRecord.mURL.mHomePageArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getWeb = aWCXFModel.mWCCardRecord.mURL.mHomePageArray.get(i);
					
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(8));
				values.put("FieldSubtype", Integer.valueOf(801));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getWeb);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Web - Blog.			
			nSize = aWCXFModel.mWCCardRecord.mURL.mBlogArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getWeb = aWCXFModel.mWCCardRecord.mURL.mBlogArray.get(i);
					
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(8));
				values.put("FieldSubtype", Integer.valueOf(809));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getWeb);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					return getCode;
				}
			}
			
			// ===== Web - Profile.			
			nSize = aWCXFModel.mWCCardRecord.mURL.mProfileArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getWeb = aWCXFModel.mWCCardRecord.mURL.mProfileArray.get(i);
					
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(8));
				values.put("FieldSubtype", Integer.valueOf(810));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getWeb);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					return getCode;
				}
			}
			
			// ===== Web - Other.			
			nSize = aWCXFModel.mWCCardRecord.mURL.mOtherArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getWeb = aWCXFModel.mWCCardRecord.mURL.mOtherArray.get(i);
					
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(8));
				values.put("FieldSubtype", Integer.valueOf(804));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getWeb);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ====== Write Email - Home.
			nSize = aWCXFModel.mWCCardRecord.mEmail.mHomeArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getEmail = aWCXFModel.mWCCardRecord.mEmail.mHomeArray.get(i);
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(7));
				values.put("FieldSubtype", Integer.valueOf(702));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getEmail);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
									
			// ====== Write Email - Work.
        	nSize = aWCXFModel.mWCCardRecord.mEmail.mWorkArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getEmail = aWCXFModel.mWCCardRecord.mEmail.mWorkArray.get(i);
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(7));
				values.put("FieldSubtype", Integer.valueOf(701));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getEmail);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}	
         	
        	// ====== Write Email - Other.
        	nSize = aWCXFModel.mWCCardRecord.mEmail.mOtherArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getEmail = aWCXFModel.mWCCardRecord.mEmail.mOtherArray.get(i);
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(7));
				values.put("FieldSubtype", Integer.valueOf(703));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getEmail);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}       	        	
         	
  			// ===== IM.				
 			// ====== IM - WorkAIM.
 			nSize = aWCXFModel.mWCCardRecord.mIM.mWork.mAIMArray.size();;
 			for(int i = 0; i < nSize; i++)
 			{
 				ContentValues values = new ContentValues();		
 				values.clear();
 				
 				String getIM = aWCXFModel.mWCCardRecord.mIM.mWork.mAIMArray.get(i);
 									
 				values.put("CardID", UniqueId);
 				values.put("FieldSource", Integer.valueOf(0));
 				values.put("FieldType", Integer.valueOf(9));
 				values.put("FieldSubtype", Integer.valueOf(908));
 				values.put("FieldOrder", Integer.valueOf(i));
 				values.put("FieldValue", getIM);
 				values.put("ValueType", Integer.valueOf(1));
 				
 				getCode = aSQL.insert("WCCardField", null, values);
 				
 				if(getCode == -1)
 				{
 					if(isAutoClose == true)
 					{
 						closeDatabase(aContext);
 					}
 					return getCode;
 				}
 			}
 			
 			// ====== IM - WorkGoogleTalk.
 			nSize = aWCXFModel.mWCCardRecord.mIM.mWork.mGoogleTalkArray.size();;
 			for(int i = 0; i < nSize; i++)
 			{
 				ContentValues values = new ContentValues();		
 				values.clear();
 				
 				String getIM = aWCXFModel.mWCCardRecord.mIM.mWork.mGoogleTalkArray.get(i);
 									
 				values.put("CardID", UniqueId);
 				values.put("FieldSource", Integer.valueOf(0));
 				values.put("FieldType", Integer.valueOf(9));
 				values.put("FieldSubtype", Integer.valueOf(907));
 				values.put("FieldOrder", Integer.valueOf(i));
 				values.put("FieldValue", getIM);
 				values.put("ValueType", Integer.valueOf(1));
 				
 				getCode = aSQL.insert("WCCardField", null, values);
 				
 				if(getCode == -1)
 				{
 					if(isAutoClose == true)
 					{
 						closeDatabase(aContext);
 					}
 					return getCode;
 				}
 			}
 			
 			// ====== IM - WorkICQ.
 			nSize = aWCXFModel.mWCCardRecord.mIM.mWork.mICQArray.size();;
 			for(int i = 0; i < nSize; i++)
 			{
 				ContentValues values = new ContentValues();		
 				values.clear();
 				
 				String getIM = aWCXFModel.mWCCardRecord.mIM.mWork.mICQArray.get(i);
 									
 				values.put("CardID", UniqueId);
 				values.put("FieldSource", Integer.valueOf(0));
 				values.put("FieldType", Integer.valueOf(9));
 				values.put("FieldSubtype", Integer.valueOf(904));
 				values.put("FieldOrder", Integer.valueOf(i));
 				values.put("FieldValue", getIM);
 				values.put("ValueType", Integer.valueOf(1));
 				
 				getCode = aSQL.insert("WCCardField", null, values);
 				
 				if(getCode == -1)
 				{
 					if(isAutoClose == true)
 					{
 						closeDatabase(aContext);
 					}
 					return getCode;
 				}
 			}
 			
 			// ====== IM - WorkJabber.
 			nSize = aWCXFModel.mWCCardRecord.mIM.mWork.mJabberArray.size();;
 			for(int i = 0; i < nSize; i++)
 			{
 				ContentValues values = new ContentValues();		
 				values.clear();
 				
 				String getIM = aWCXFModel.mWCCardRecord.mIM.mWork.mJabberArray.get(i);
 									
 				values.put("CardID", UniqueId);
 				values.put("FieldSource", Integer.valueOf(0));
 				values.put("FieldType", Integer.valueOf(9));
 				values.put("FieldSubtype", Integer.valueOf(906));
 				values.put("FieldOrder", Integer.valueOf(i));
 				values.put("FieldValue", getIM);
 				values.put("ValueType", Integer.valueOf(1));
 				
 				getCode = aSQL.insert("WCCardField", null, values);
 				
 				if(getCode == -1)
 				{
 					if(isAutoClose == true)
 					{
 						closeDatabase(aContext);
 					}
 					return getCode;
 				}
 			}
 			
 			// ====== IM - WorkMSN.
 			nSize = aWCXFModel.mWCCardRecord.mIM.mWork.mMSNArray.size();;
 			for(int i = 0; i < nSize; i++)
 			{
 				ContentValues values = new ContentValues();		
 				values.clear();
 				
 				String getIM = aWCXFModel.mWCCardRecord.mIM.mWork.mMSNArray.get(i);
 									
 				values.put("CardID", UniqueId);
 				values.put("FieldSource", Integer.valueOf(0));
 				values.put("FieldType", Integer.valueOf(9));
 				values.put("FieldSubtype", Integer.valueOf(902));
 				values.put("FieldOrder", Integer.valueOf(i));
 				values.put("FieldValue", getIM);
 				values.put("ValueType", Integer.valueOf(1));
 				
 				getCode = aSQL.insert("WCCardField", null, values);
 				
 				if(getCode == -1)
 				{
 					if(isAutoClose == true)
 					{
 						closeDatabase(aContext);
 					}
 					return getCode;
 				}
 			}
 			
 			// ====== IM - WorkQQ.
 			nSize = aWCXFModel.mWCCardRecord.mIM.mWork.mQQArray.size();;
 			for(int i = 0; i < nSize; i++)
 			{
 				ContentValues values = new ContentValues();		
 				values.clear();
 				
 				String getIM = aWCXFModel.mWCCardRecord.mIM.mWork.mQQArray.get(i);
 									
 				values.put("CardID", UniqueId);
 				values.put("FieldSource", Integer.valueOf(0));
 				values.put("FieldType", Integer.valueOf(9));
 				values.put("FieldSubtype", Integer.valueOf(905));
 				values.put("FieldOrder", Integer.valueOf(i));
 				values.put("FieldValue", getIM);
 				values.put("ValueType", Integer.valueOf(1));
 				
 				getCode = aSQL.insert("WCCardField", null, values);
 				
 				if(getCode == -1)
 				{
 					if(isAutoClose == true)
 					{
 						closeDatabase(aContext);
 					}
 					return getCode;
 				}
 			}
 			
			// ====== IM - WorkYahooMessenger.
			nSize = aWCXFModel.mWCCardRecord.mIM.mWork.mYahooMessengerArray.size();;
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getIM = aWCXFModel.mWCCardRecord.mIM.mWork.mYahooMessengerArray.get(i);
									
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(9));
				values.put("FieldSubtype", Integer.valueOf(903));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getIM);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ====== IM - Skype
			nSize = aWCXFModel.mWCCardRecord.mSkypeArray.size();;
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getSkype = aWCXFModel.mWCCardRecord.mSkypeArray.get(i);
									
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(9));
				values.put("FieldSubtype", Integer.valueOf(901));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getSkype);
				values.put("ValueType", Integer.valueOf(1));

				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}	
			
			// ===== Unified Business Number
			nSize = aWCXFModel.mWCCardRecord.mUnifiedBusinessNumberArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getValue = aWCXFModel.mWCCardRecord.mUnifiedBusinessNumberArray.get(i);
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(14));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getValue);
				values.put("ValueType", Integer.valueOf(1));

				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
				
			// ===== Date
			// ===== Anniversary
 			nSize = aWCXFModel.mWCCardRecord.mDate.mAnniversaryArray.size();
			for(int i = 0; i < nSize; i++)
			{				
				ContentValues values = new ContentValues();		
				values.clear();
				
				WCXFDate getDdate = aWCXFModel.mWCCardRecord.mDate.mAnniversaryArray.get(i);	
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(10));
				values.put("FieldSubtype", Integer.valueOf(1002));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getDdate.getDateString());
				values.put("ValueType", Integer.valueOf(3));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Other
 			nSize = aWCXFModel.mWCCardRecord.mDate.mOtherArray.size();
			for(int i = 0; i < nSize; i++)
			{				
				ContentValues values = new ContentValues();		
				values.clear();
				
				WCXFDate getDdate = aWCXFModel.mWCCardRecord.mDate.mOtherArray.get(i);	
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(10));
				values.put("FieldSubtype", Integer.valueOf(1003));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getDdate.getDateString());
				values.put("ValueType", Integer.valueOf(3));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
				
 			// ===== Birthday.
			if(aWCXFModel.mWCCardRecord.mBirthday.mMonth > 0)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				WCXFDate getDdate = aWCXFModel.mWCCardRecord.mBirthday;
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(10));
				values.put("FieldSubtype", Integer.valueOf(1001));
				values.put("FieldOrder", Integer.valueOf(0));
				values.put("FieldValue", getDdate.getDateString());
				values.put("ValueType", Integer.valueOf(3));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
 			}
			
 			// ===== Note.
			if(aWCXFModel.mWCCardRecord.mNote.length() > 0)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(11));
				values.put("FieldOrder", Integer.valueOf(0));
				values.put("FieldValue", aWCXFModel.mWCCardRecord.mNote);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
 			}
						
			// ===== Sex.
			if(aWCXFModel.mWCCardRecord.mSex.length() > 0)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(12));
				values.put("FieldOrder", Integer.valueOf(0));
				values.put("ValueType", Integer.valueOf(1));
				// Only these two exact strings produce a row, stored as "0" or "1". Any other
				// value writes nothing and leaves getCode as it was.
				if(aWCXFModel.mWCCardRecord.mSex.compareTo("vWCXF_SEX_Male") == 0)
				{
					values.put("FieldValue", "0");
					
					getCode = aSQL.insert("WCCardField", null, values);
				}
				else if(aWCXFModel.mWCCardRecord.mSex.compareTo("vWCXF_SEX_Female") == 0)
				{
					values.put("FieldValue", "1");
					
					getCode = aSQL.insert("WCCardField", null, values);
				}
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}	
			
			// ===== Hide fields.
			String getHideFieldString = getHideField(aWCXFModel);
			ContentValues values = new ContentValues();	
			values.put("CardID", UniqueId);
			values.put("FieldSource", Integer.valueOf(0));
			values.put("FieldType", Integer.valueOf(102));
			values.put("FieldOrder", Integer.valueOf(0));
			values.put("FieldValue", getHideFieldString);
			values.put("Data1", "[ppext1]");
			values.put("ValueType", Integer.valueOf(1));
									
			getCode = aSQL.insert("WCCardField", null, values);
			
			if(getCode == -1)
			{
				if(isAutoClose == true)
				{
					closeDatabase(aContext);
				}
				return getCode;
			}
			
			// Each unVRF tag triggers one batch record, so a card with the tag twice records the
			// batch twice.
			for(WCCardTag ptrTag : aWCXFModel.mWCCardRecord.mTagArray)
			{
				if(ptrTag.mName.equals("unVRF") == true)
				{
					// Save the batch record of an unverified card.
					WCXF_Utility.saveWCCardBatchToDatabase(aContext, aSQL, aWCXFModel, 0, 1);
				}
			}
		
		} 
		catch (Exception e)
		{
			// Any exception is swallowed, including a null list, a null string or a non-numeric
			// group ID. The rows inserted before the failure stay in the table. Execution falls
			// through to the sync step, and the method returns the last insert result, or 0 if
			// nothing was inserted.
			e.printStackTrace();
		}
		
		// This runs after the try/catch, so the sync record is written or updated even when saving
		// the card threw part way. It is keyed by the untrimmed mUniqueID, not by the trimmed
		// UniqueId used as CardID.
		if(aIsSync)
		{
			SyncEntry getEntry = SyncUtility.querySyncContact(aContext, aSQL, aWCXFModel.mWCCardRecord.mUniqueID);
			if(getEntry == null)
			{
				// This contact is new contact.
				SyncEntry getEntry1 = new SyncEntry();
				getEntry1.mLocalID = aWCXFModel.mWCCardRecord.mUniqueID;
				getEntry1.mModifiedTime = DateUtility.getSyncNowDate();
				getEntry1.mStatus = 1;
				// A card with no sync record yet is recorded with action 2. An existing record is
				// updated with action 1. Both get status 1 and the current sync time.
				getEntry1.mAction = 2;
				SyncUtility.insertSyncContact(aContext, aSQL, getEntry1);
			}
			else
			{			
				getEntry.mLocalID = aWCXFModel.mWCCardRecord.mUniqueID;
				getEntry.mModifiedTime = DateUtility.getSyncNowDate();
				getEntry.mStatus = 1;
				getEntry.mAction = 1;
				SyncUtility.updateSyncContactByLocal(aContext, aSQL, getEntry);
			}
		}
	
		// Returns the row ID of the last insert, which is the hidden-field row unless a batch,
		// sync or later step is the one that throws.
		if(isAutoClose == true)
		{
			closeDatabase(aContext);
		}
		
		return getCode;
	}	 
	
	/**
	 * Get hide field.
	 * @param aCardModel The WCXF model.
	 * @return The value string.
	 */
	private static String getHideField(WCXFModel aCardModel)
	{
		// Builds the "&KEY=value*" string stored in the hidden-field row. For example, one
		// Favorites group and no account gives "&TAG=00000010*&PPID=*" followed by the FLANG,
		// RLANG and three empty UDID entries.
		String getValue = "";

		int getTag = 0;
		String getTagString = "";
		
		// Only the legacy group list counts here; V2 groups and tags do not. Each Favorites adds 2
		// and each Unverified adds 1, compared without regard to case, so repeated names add up.
		for(String ptr : aCardModel.mWCCardRecord.mGroupArray)
		{
			if(ptr.equalsIgnoreCase("Favorites"))
			{
				getTag += 2;
			}
			else if(ptr.equalsIgnoreCase("Unverified"))
			{
				getTag += 1;
			}
		}
		
		if(getTag > 0)
		{
			String str = Integer.toBinaryString(getTag);
			// Left-pads the binary sum to eight digits. Favorites plus Unverified gives 3, then
			// "11", then "00000011". Favorites alone gives "00000010". The padding only covers
			// sums up to 255; a longer binary string would make the substring length negative and
			// throw.
			getTagString = "00000000".substring(0, 8 - str.length()) + str;
		}
		
		// getTagString starts as "" and is never null, so a TAG entry is always written. It reads
		// "&TAG=*" when no group counted.
		if(getTagString != null)
		{
			getValue += "&TAG=" + getTagString + "*";
		}
		
		if(aCardModel.mWCCardRecord.mPPAccountArray != null)
		{
			String getPPAccount = "";
			if(aCardModel.mWCCardRecord.mPPAccountArray.size() > 0)
			{
				getPPAccount = aCardModel.mWCCardRecord.mPPAccountArray.get(0);
			}
			// PPID holds the first account, or nothing after "=" when the list is empty.
			getValue += "&PPID=" + getPPAccount + "*";
		}
		
		getValue += "&FLANG=" + aCardModel.mWCCardRecord.mFrontRecogLang + "*";
		
		getValue += "&RLANG=" + aCardModel.mWCCardRecord.mBackRecogLang + "*";
		
		getValue += "&UDID1=*";
		getValue += "&UDID2=*";
		getValue += "&UDID3=*";
		
		return getValue;
	}
}
