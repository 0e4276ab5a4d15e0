package com.zenvetia.bcr.worldcard.wcxf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.phonetic.JNISDK_PHONETIC;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class WCXF_Utility { 

	public static void upgradeContactGroup(Context aContext, SQLiteDatabase aSQL) {
		if(aSQL==null)
			aSQL = getSQLiteDatabase(aContext, true);

		final String SQL_SEARCH_ALL_CARD_IDS = "SELECT DISTINCT CardID FROM WCCard";
		final String SQL_QUERY_ALL_CARD_INFO = "SELECT * FROM WCCard WHERE CardID=?";

		String ptrCardID;
		String ptrSql;
		String ptrGroupID;
				
		int nTotalCount = 0;
		
		Cursor getCursor;
		Cursor getupdateCursor;

		ArrayList<String> getGroupIDTable = null;
		
		WCXF_CardModel.WCCardInfo getCardInfo;	
		WCXF_CardModel ptrCardModel=CommonUtility.getCardModel(aContext);
		
		// The count is taken once. Copies inserted below reuse an existing CardID, so the number
		// of distinct IDs stays the same while the loop pages through them.
		long number = DatabaseUtils.longForQuery(aSQL, "SELECT COUNT(*) FROM (SELECT DISTINCT CardID FROM WCCard)", null);

		
	    // Search all "CardID" in database.
    	for (int i = 0; i < number; i=i+3000) {
    		// Reads card IDs in pages of 3000, for example offsets 0, 3000 and 6000 when there are
    		// 7500 IDs.
    		getCursor = aSQL.rawQuery(SQL_SEARCH_ALL_CARD_IDS+" LIMIT '"+i+"', 3000", null);
		    while (getCursor != null && getCursor.moveToNext()) {
		    	nTotalCount = 0;		    	
				ptrCardID = getCursor.getString(getCursor.getColumnIndex("CardID"));
		
				if(ptrCardID!=null) {
					getGroupIDTable = queryGroupList(aContext, aSQL, ptrCardID);
					for(int j=0;j<getGroupIDTable.size();j++) {
						ptrGroupID = getGroupIDTable.get(j);
						if(ptrGroupID.equals(String.valueOf(2))) 
							nTotalCount++;
						else if(ptrGroupID.equals(String.valueOf(3)))
							nTotalCount++;
					}
				
					// A card with no groups at all also passes, because 0 equals the size of an
					// empty list.
					if(nTotalCount==getGroupIDTable.size()) {
						// Card is only in groups 2 and 3: add a copy of it to group 100.
						ptrSql = SQL_QUERY_ALL_CARD_INFO;
						
						getupdateCursor = aSQL.rawQuery(ptrSql, new String[] { ptrCardID });
						if (getupdateCursor != null) {
				    		// Only the first row for the card is used as the template for the
				    		// group 100 copy.
				    		if(getupdateCursor.moveToNext()) {
				    			getCardInfo = ptrCardModel.new  WCCardInfo();
				    			getCardInfo.mDisplayName 			= getupdateCursor.getString(getupdateCursor.getColumnIndex("DisplayName"));
				    			getCardInfo.mFirstName 				= getupdateCursor.getString(getupdateCursor.getColumnIndex("FirstName"));
				    			getCardInfo.mLastName 				= getupdateCursor.getString(getupdateCursor.getColumnIndex("LastName"));
				    			getCardInfo.mDisplayCompany 		= getupdateCursor.getString(getupdateCursor.getColumnIndex("DisplayCompany"));    	
				    			getCardInfo.mDisplayAddress 		= getupdateCursor.getString(getupdateCursor.getColumnIndex("DisplayAddress"));    
				    			getCardInfo.mDisplayGPS 			= getupdateCursor.getString(getupdateCursor.getColumnIndex("DisplayGPS"));     
				    			getCardInfo.mFirstNameSectionTitle 	= getupdateCursor.getString(getupdateCursor.getColumnIndex("FirstNameSectionTitle"));    
				    			getCardInfo.mLastNameSectionTitle 	= getupdateCursor.getString(getupdateCursor.getColumnIndex("LastNameSectionTitle"));   
				    			getCardInfo.mCompanySectionTitle 	= getupdateCursor.getString(getupdateCursor.getColumnIndex("CompanySectionTitle"));   
				    			getCardInfo.mCreateTime 			= getupdateCursor.getString(getupdateCursor.getColumnIndex("CreateTime"));  
				    			getCardInfo.mModifiedTime 			= getupdateCursor.getString(getupdateCursor.getColumnIndex("ModifiedTime"));
				    			getCardInfo.mRecognizedTime 		= getupdateCursor.getString(getupdateCursor.getColumnIndex("RecognizedTime"));
				    			getCardInfo.mCardFrontRecogLang 	= getupdateCursor.getInt(getupdateCursor.getColumnIndex("FrontRecogLang"));
				    			getCardInfo.mCardRearRecogLang 		= getupdateCursor.getInt(getupdateCursor.getColumnIndex("RearRecogLang"));
				    			
				    			ContentValues setValues = new ContentValues();
				    			setValues.put("CardID", 					ptrCardID);
				    			setValues.put("GroupID", 					String.valueOf(100));
				    			setValues.put("DisplayName", 				getCardInfo.mDisplayName);
				    			setValues.put("FirstName", 					getCardInfo.mFirstName);
				    			setValues.put("LastName", 					getCardInfo.mLastName);
				    			setValues.put("DisplayCompany", 			getCardInfo.mDisplayCompany);
				    			setValues.put("DisplayAddress", 			getCardInfo.mDisplayAddress);
				    			setValues.put("DisplayGPS", 				getCardInfo.mDisplayGPS);
				    			setValues.put("FirstNameSectionTitle", 		getCardInfo.mFirstNameSectionTitle);
				    			setValues.put("LastNameSectionTitle", 		getCardInfo.mLastNameSectionTitle);
				    			setValues.put("CompanySectionTitle", 		getCardInfo.mCompanySectionTitle);
				    			setValues.put("CreateTime", 				getCardInfo.mCreateTime);
				    			setValues.put("ModifiedTime", 				getCardInfo.mModifiedTime);
				    			setValues.put("RecognizedTime", 			getCardInfo.mRecognizedTime);
				    			setValues.put("FrontRecogLang", 			getCardInfo.mCardFrontRecogLang);
				    			setValues.put("RearRecogLang", 				getCardInfo.mCardRearRecogLang);
				    			
				    			aSQL.insert("WCCard", null, setValues);
				    		}
				    		getupdateCursor.close();
				    	}
					}
				}
			}
		    if (getCursor != null) 		    
		    	getCursor.close();
		}	   
	}
	
	public static void rebuildGroupSyncTable(Context aContext, SQLiteDatabase aSQL) {
		boolean bAutoDatabaseClose = false;
		
		if(aSQL==null) {
			bAutoDatabaseClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		if(aSQL==null) {
			return;
		}
		
		ArrayList<String> getOrgGroupIDTable 	= new ArrayList<String>();		
		
		boolean bIsMyContactsGroupExist 	= false;
		boolean bIsFriendsGroupExist 		= false;
		boolean bIsFamilyGroupExist 		= false;
		boolean bIsCoworkersGroupExist 		= false;
		
	    Cursor getCursor;
		
		ContentValues getValues;
		
	    // Query group table.
		getCursor = aSQL.rawQuery("SELECT DISTINCT GroupID FROM WCGroup", null);
		while (getCursor != null && getCursor.moveToNext()) {
			String getGroupID = getCursor.getString(getCursor.getColumnIndex("GroupID"));
			
			if(getGroupID!=null && getGroupID.length()>0) {
				getOrgGroupIDTable.add(getGroupID);
			}
		}
		
		// Close cursor.
	    if (getCursor != null) 		    
	    	getCursor.close();
	    
	    // Clear all records in GoogleGroupSync table. 
	    aSQL.delete("GoogleGroupSync", null, null);
	    
	    // Add the default groups that are missing from the group table.
	    for(String ptrOrg:getOrgGroupIDTable) {
	    	if(ptrOrg.equals(String.valueOf(4)))
	    		bIsMyContactsGroupExist = true;
	    	else if(ptrOrg.equals(String.valueOf(5)))
	    		bIsFriendsGroupExist = true;
	    	else if(ptrOrg.equals(String.valueOf(6)))
	    		bIsFamilyGroupExist = true;
	    	else if(ptrOrg.equals(String.valueOf(7)))
	    		bIsCoworkersGroupExist = true;
	    }
	    
	    if(bIsMyContactsGroupExist==false) {
	    	getValues = new ContentValues();
	    	getValues.put("GroupID", String.valueOf(4));
	    	getValues.put("GroupNameExt", aContext.getResources().getString(R.string.sql_database_group_my_contacts));
	    	// GroupName is the localized name followed by the current time in milliseconds. This
	    	// keeps it distinct from a group with the same display name.
	    	String getUnique = aContext.getResources().getString(R.string.sql_database_group_my_contacts)+String.valueOf(new Date().getTime());
	    	getValues.put("GroupName", getUnique);
	    	aSQL.insert("WCGroup", null, getValues);
	    	
	    	// Adding the ID to the list gives the new default group a row in the sync table.
	    	getOrgGroupIDTable.add(String.valueOf(4));
	    }

	    if(bIsFriendsGroupExist==false) {
	    	getValues = new ContentValues();
	    	getValues.put("GroupID", String.valueOf(5));
	    	getValues.put("GroupNameExt", aContext.getResources().getString(R.string.sql_database_group_firends));
	    	String getUnique = aContext.getResources().getString(R.string.sql_database_group_firends)+String.valueOf(new Date().getTime());
	    	getValues.put("GroupName", getUnique);
	    	aSQL.insert("WCGroup", null, getValues);
	    	
	    	getOrgGroupIDTable.add(String.valueOf(5));
	    }
	    
	    if(bIsFamilyGroupExist==false) {
	    	getValues = new ContentValues();
	    	getValues.put("GroupID", String.valueOf(6));
	    	getValues.put("GroupNameExt", aContext.getResources().getString(R.string.sql_database_group_family));
	    	String getUnique = aContext.getResources().getString(R.string.sql_database_group_family)+String.valueOf(new Date().getTime());
	    	getValues.put("GroupName", getUnique);
	    	aSQL.insert("WCGroup", null, getValues);
	    	
	    	getOrgGroupIDTable.add(String.valueOf(6));
	    }
	    
	    if(bIsCoworkersGroupExist==false) {
	    	getValues = new ContentValues();
	    	getValues.put("GroupID", String.valueOf(7));
	    	getValues.put("GroupNameExt", aContext.getResources().getString(R.string.sql_database_group_coworkers));
	    	String getUnique = aContext.getResources().getString(R.string.sql_database_group_coworkers)+String.valueOf(new Date().getTime());
	    	getValues.put("GroupName", getUnique);
	    	aSQL.insert("WCGroup", null, getValues);
	    	
	    	getOrgGroupIDTable.add(String.valueOf(7));
	    }
	    
		// Rebuild group sync table.
		for(String ptrOrgNow:getOrgGroupIDTable) {
			
			// Groups 1, 2, 3 and 100 never get a sync row.
			if( (ptrOrgNow.compareTo(String.valueOf(1)))==0 ||
				(ptrOrgNow.compareTo(String.valueOf(2)))==0 ||
				(ptrOrgNow.compareTo(String.valueOf(3)))==0 ||
				(ptrOrgNow.compareTo(String.valueOf(100)))==0)  {
				
				continue;
			}
			else {
				
				// Default groups 4 to 7 get Status 0 and Action 0. Every other group gets Status 1
				// and Action 2.
				if( (ptrOrgNow.compareTo(String.valueOf(4)))==0 || 
					(ptrOrgNow.compareTo(String.valueOf(5)))==0 ||
					(ptrOrgNow.compareTo(String.valueOf(6)))==0 ||
					(ptrOrgNow.compareTo(String.valueOf(7)))==0 ) {
					
					getValues = new ContentValues();
	    			getValues.put("GroupID", 		ptrOrgNow);
	    			getValues.put("Status", 		0);
	    			getValues.put("Action", 		0);
	    			getValues.put("GoogleID", 		"");
	    			getValues.put("ETag", 			"");
	    			getValues.put("ModifiedTime", 	"");
	    			aSQL.insert("GoogleGroupSync", null, getValues);
				}
				else {
					getValues = new ContentValues();
	    			getValues.put("GroupID", 		ptrOrgNow);
	    			getValues.put("Status", 		1);
	    			getValues.put("Action", 		2);
	    			getValues.put("GoogleID", 		"");
	    			getValues.put("ETag", 			"");
	    			getValues.put("ModifiedTime", 	"");
	    			aSQL.insert("GoogleGroupSync", null, getValues);
				}
			}
		}

		// Close database.
		if(bAutoDatabaseClose)
			closeDatabase(aContext);
	}
		
		/**
		 * Checks whether the char is in the Hangul syllables block, U+AC00 to U+D7AF.
		 */
		private static boolean isKoreanPhonetic(char aPhonetic) {
			return aPhonetic >= 0xAC00 && aPhonetic <= 0xD7AF;
		}
		
		/**
		 * Builds the section title, one entry per lookup in a fixed order. The order is the char
		 * itself, with ASCII lowercase made uppercase, then Korean, Japanese, traditional Chinese,
		 * simplified Chinese and pinyin. An aFirstPhonetic of 0xffff means no phonetic was given.
		 * A lookup result of 0xffff means nothing was found, and the entry then falls back to
		 * aChar or aFirstPhonetic.
		 */
		public static String getPhoneticSection(Context aContext, char aChar, char aFirstPhonetic) {

			char[] 				getPhonetic 			= new char[ 1024 + 1 ];
			
			char[]				ptrChar					= new char[1];
			
			final int TYPE_KOREAN_PHONETIC 	= 0;
			
			int		nRet		 				= 0;
			
			String 				getAppPath 				= aContext.getApplicationInfo().dataDir+File.separator;
			
			byte 	getTraditionalChinesePhonetic 		= 1;
			byte 	getSimplifiedChinesePhonetic 		= 2;
			byte 	getPinyinChinesePhonetic 			= 3;
			
			byte 	getLang 							= 0;
			
			String  getSectionTitle 					= "";

			if(aChar>='a' && aChar<='z') {
				getSectionTitle += Character.toUpperCase(aChar);
			}
			else {
				getSectionTitle += aChar;
			}
			
			char ptrP;
			if(aFirstPhonetic==0xffff) {
				ptrP = (char) JNISDK_PHONETIC.KSFindVoice((char) aChar, TYPE_KOREAN_PHONETIC);
				
				if(ptrP!=0xffff) {
					getSectionTitle+=ptrP;
				}
				else {
					getSectionTitle+=aChar;
				}
			}
			else {
				// A Hangul aFirstPhonetic is used as the Korean entry without a lookup.
				if(isKoreanPhonetic(aFirstPhonetic)) {
					getSectionTitle+=aFirstPhonetic;
				}
				else {
					ptrP = (char) JNISDK_PHONETIC.KSFindVoice((char) aChar, TYPE_KOREAN_PHONETIC);

					if(ptrP!=0xffff) {
						getSectionTitle+=ptrP;
					}
					else {
						getSectionTitle+=aFirstPhonetic;
					}
				}
			}		

			
			if(aFirstPhonetic==0xffff) {
				ptrChar[0] = aChar;
				
				String getJPPhonetic=null;
				
				nRet = JNISDK_PHONETIC.JPFindVoice(ptrChar, getPhonetic, getAppPath.getBytes(), getLang);
				if(nRet==1) {
					// The buffer holds 1025 chars. trim() strips the unused NUL chars at the end,
					// so an empty result after trimming means no reading was found.
					getJPPhonetic = String.valueOf(getPhonetic).trim();
					
					if(getJPPhonetic!=null && getJPPhonetic.length()>0) {
						getSectionTitle+=getHiraganaIndex(getJPPhonetic.charAt(0));
					}
					else {
						getSectionTitle+=aChar;
					}
				}
				else {
					getSectionTitle+=aChar;
				}
				
			}
			else {
				
				// The Japanese lookup runs only when no first phonetic was given or the first
				// phonetic is Hangul. Otherwise the first phonetic fills this entry.
				if(isKoreanPhonetic(aFirstPhonetic)) {
					ptrChar[0] = aChar;
					
					String getJPPhonetic=null;
					
					nRet = JNISDK_PHONETIC.JPFindVoice(ptrChar, getPhonetic, getAppPath.getBytes(), getLang);
					if(nRet==1) {
						getJPPhonetic = String.valueOf(getPhonetic).trim();
						
						if(getJPPhonetic!=null && getJPPhonetic.length()>0) {
							getSectionTitle+=getHiraganaIndex(getJPPhonetic.charAt(0));
						}
						else {
							getSectionTitle+=aFirstPhonetic;
						}
					}
					else {
						getSectionTitle+=aFirstPhonetic;
					}
				}
				else {
					getSectionTitle+=aFirstPhonetic;
				}
			}	
			
			
			ptrP = (char) JNISDK_PHONETIC.CHFindVoice((char) aChar, getTraditionalChinesePhonetic);
			
			if(ptrP!=0xffff) {
				getSectionTitle+=ptrP;
			}
			else {
				getSectionTitle+=aChar;
			}
			

			ptrP = (char) JNISDK_PHONETIC.CHFindVoice((char) aChar, getSimplifiedChinesePhonetic);
			
			if(ptrP!=0xffff) {
				getSectionTitle+=ptrP;
			}
			else {
				getSectionTitle+=aChar;
			}

			char getPinyinPhonetic = 0;
			getPinyinPhonetic = (char) JNISDK_PHONETIC.CHFindVoice((char) aChar, getPinyinChinesePhonetic);
			if(getPinyinPhonetic!=0xffff) {
				getSectionTitle+=getPinyinPhonetic;
			}
			else {
				getSectionTitle+=aChar;
			}
				
			return getSectionTitle;
		}
		
		public static void doDuplicateFieldsFilter(WCXF_CardModel aCardModel) {
			String getFieldData1;
			String getFieldData2;
			
			// Each pair is visited twice, once in each order. Once a field loses, its mIsExport is
			// false, so the reverse visit skips the pair and only one of two equal fields is
			// dropped.
			for(WCCardField ptrField1:aCardModel.mWCCardField) {
				for(WCCardField ptrField2:aCardModel.mWCCardField) {

					// Comparing by mFieldID skips a field against itself, and also any two fields
					// that share an ID.
					if(ptrField1.mFieldID==ptrField2.mFieldID)
						continue;

					if(ptrField1.mIsExport && ptrField2.mIsExport) {
						if(ptrField1.mFieldType==ptrField2.mFieldType) {
							
							// Type 1 fields match across subtypes, and their comparison leaves out
							// mFieldValue and mData9 to mData11. Other types need the same subtype
							// and compare all of them.
							if( (ptrField1.mFieldType==1) || 
								(ptrField1.mFieldSubtype==ptrField2.mFieldSubtype)) {
								
								getFieldData1 = "";
								if(ptrField1.mFieldType!=1) {
									getFieldData1 += ptrField1.mFieldValue;
								}
								getFieldData1 += ((ptrField1.mData1!=null)?ptrField1.mData1:"");
								getFieldData1 += ((ptrField1.mData2!=null)?ptrField1.mData2:"");
								getFieldData1 += ((ptrField1.mData3!=null)?ptrField1.mData3:"");
								getFieldData1 += ((ptrField1.mData4!=null)?ptrField1.mData4:"");
								getFieldData1 += ((ptrField1.mData5!=null)?ptrField1.mData5:"");
								getFieldData1 += ((ptrField1.mData6!=null)?ptrField1.mData6:"");
								getFieldData1 += ((ptrField1.mData7!=null)?ptrField1.mData7:"");
								getFieldData1 += ((ptrField1.mData8!=null)?ptrField1.mData8:"");
								if(ptrField1.mFieldType!=1) {
									getFieldData1 += ((ptrField1.mData9!=null)?ptrField1.mData9:"");
									getFieldData1 += ((ptrField1.mData10!=null)?ptrField1.mData10:"");
									getFieldData1 += ((ptrField1.mData11!=null)?ptrField1.mData11:"");
								}

								getFieldData2 = "";
								if(ptrField2.mFieldType!=1) {
									getFieldData2 += ptrField2.mFieldValue;
								}
								getFieldData2 += ((ptrField2.mData1!=null)?ptrField2.mData1:"");
								getFieldData2 += ((ptrField2.mData2!=null)?ptrField2.mData2:"");
								getFieldData2 += ((ptrField2.mData3!=null)?ptrField2.mData3:"");
								getFieldData2 += ((ptrField2.mData4!=null)?ptrField2.mData4:"");
								getFieldData2 += ((ptrField2.mData5!=null)?ptrField2.mData5:"");
								getFieldData2 += ((ptrField2.mData6!=null)?ptrField2.mData6:"");
								getFieldData2 += ((ptrField2.mData7!=null)?ptrField2.mData7:"");
								getFieldData2 += ((ptrField2.mData8!=null)?ptrField2.mData8:"");
								if(ptrField2.mFieldType!=1) {
									getFieldData2 += ((ptrField2.mData9!=null)?ptrField2.mData9:"");
									getFieldData2 += ((ptrField2.mData10!=null)?ptrField2.mData10:"");
									getFieldData2 += ((ptrField2.mData11!=null)?ptrField2.mData11:"");
								}
								
								// On a match the main field is kept. If both or neither are main,
								// the field later in the list is dropped, because the earlier one
								// is ptrField1 when the pair is first seen.
								if(getFieldData1.compareTo(getFieldData2)==0) {
									
									// Keep the main field when a duplicate is found.
									if(!ptrField1.mIsMain && ptrField2.mIsMain)
										ptrField1.mIsExport = false;
									else
										ptrField2.mIsExport = false;
								}
							}
						}
					}
				}
			}
		}
}
