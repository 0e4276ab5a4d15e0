package com.zenvetia.bcr.worldcard.wcxf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.AddressUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.SyncUtility;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Static helpers that read and change the WCCard and WCCardField tables and keep the sync entries
 * in step.
 */
public class WCXF_Utility  {
	
	/**
	 * Joins all values of one field type of a card into newline-separated text. Work, home and
	 * other entries of types 3 and 7 are gathered separately and appended in that order. Returns
	 * an empty string when the database cannot be opened or nothing matches.
	 */
	public static String querySpecificField(Context aContext, String aCardID, int aFieldType, int aFieldSubType) {
		String getFieldValue = "";
		String getWorkFieldValue = "";
		String getHomeFieldValue = "";
		String getOtherFieldValue = "";
		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(aContext, false);
		int getVersion = Define.getAppVersion(aContext);
		int getSubFieldType;
		if (mySQL != null) {
	 		Cursor getCursor = mySQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=? AND FieldType=" + aFieldType, new String[] { aCardID });
	 		while (getCursor != null && getCursor.moveToNext()) {
	 			getSubFieldType = getCursor.getInt(getCursor.getColumnIndex("FieldSubtype"));
	 			
	 			// For field type 6, only rows whose subtype equals the requested one are used.
	 			// Subtypes 601/602 get a "T:" prefix, 607/608 get "F:", and 603/606 are used as
	 			// is. Any other requested subtype returns an empty string.
	 			if (aFieldType == 6 && aFieldSubType == 603) {
	 				if (getSubFieldType == 603) {
	 					if (getFieldValue.length() == 0) {
	 						getFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 					else {
	 						getFieldValue += "\n" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 				}	
	 			}
	 			else if (aFieldType == 6 && aFieldSubType == 601) {
	 				if (getSubFieldType == 601) {
	 					if (getFieldValue.length() == 0) {
	 						// getFieldValue is empty here, so this is just "T:" plus the value.
	 						getFieldValue = "T:" + getFieldValue + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 					else {
	 						getFieldValue += "\nT:" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 				}	
	 			}
	 			else if (aFieldType == 6 && aFieldSubType == 602) {
	 				if (getSubFieldType == 602) {
	 					if (getFieldValue.length() == 0) {
	 						getFieldValue = "T:" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 					else {
	 						getFieldValue += "\nT:" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 				}	
	 			}
	 			else if (aFieldType == 6 && aFieldSubType == 607) {
	 				if (getSubFieldType == 607) {
	 					if (getFieldValue.length() == 0) {
	 						getFieldValue = "F:" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 					else {
	 						getFieldValue += "\nF:" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 				}	
	 			}
	 			else if (aFieldType == 6 && aFieldSubType == 608) {
	 				if (getSubFieldType == 608) {
	 					if (getFieldValue.length() == 0) {
	 						getFieldValue = "F:" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 					else {
	 						getFieldValue += "\nF:" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 				}	
	 			}
	 			else if (aFieldType == 6 && aFieldSubType == 606) {
	 				if (getSubFieldType == 606) {
	 					if (getFieldValue.length() == 0) {
	 						getFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 					else {
	 						getFieldValue += "\n" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 				}	
	 			}
	 			else if (aFieldType == 1) {
	 					String getFirstName = getCursor.getString(getCursor.getColumnIndex("Data2"));
	 					String getMiddleName = getCursor.getString(getCursor.getColumnIndex("Data3"));
	 					String getLastName = getCursor.getString(getCursor.getColumnIndex("Data4"));
						// Name parts are ordered by the name-order preferences. When the app
						// version is 0, the viewer combination replaces this result.
						String getDisplayName = getCombinedName3(getFirstName, getMiddleName, getLastName, PreferenceInfo.getInstance().getIndexByName(aContext), PreferenceInfo.getInstance().getIndexByEastName(aContext));
						if (getVersion == 0) {
							getDisplayName = getViewerCombinedName(getFirstName, getMiddleName, getLastName, PreferenceInfo.getInstance().getIndexByName(aContext));
						}
	 					if (getFieldValue.length() == 0) {
	 						getFieldValue = getDisplayName;
	 					}
	 					else {
	 						getFieldValue += "\n" + getDisplayName;
	 					}
	 				
	 			}
	 			// Work, home and other values are collected apart and appended in that order below
	 			else if (aFieldType == 7 && getSubFieldType == 701) {
 					if (getWorkFieldValue.length() == 0) {
 						getWorkFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
 					else {
 						getWorkFieldValue += "\n" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
	 				
	 			}
	 			else if (aFieldType == 7 && getSubFieldType == 702) {
 					if (getHomeFieldValue.length() == 0) {
 						getHomeFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
 					else {
 						getHomeFieldValue += "\n" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
	 				
	 			}
	 			else if (aFieldType == 7 && getSubFieldType == 703) {
 					if (getOtherFieldValue.length() == 0) {
 						getOtherFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
 					else {
 						getOtherFieldValue += "\n" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
	 				
	 			}
	 			else if (aFieldType == 3 && getSubFieldType == 301) {
	 				WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(aContext);
	 				// Without a card model, the work address row is skipped and contributes
	 				// nothing.
	 				if (ptrCardModel != null) {
						WCCardField cardField = new WCCardField();
						
						if (cardField != null) {
							cardField.mData1 = getCursor.getString(getCursor.getColumnIndex("Data1"));
							cardField.mData2 = getCursor.getString(getCursor.getColumnIndex("Data2"));
							cardField.mData3 = getCursor.getString(getCursor.getColumnIndex("Data3"));
							cardField.mData4 = getCursor.getString(getCursor.getColumnIndex("Data4"));
							cardField.mData5 = getCursor.getString(getCursor.getColumnIndex("Data5"));
							cardField.mData6 = getCursor.getString(getCursor.getColumnIndex("Data6"));
							cardField.mData7 = getCursor.getString(getCursor.getColumnIndex("Data7"));
							cardField.mData8 = getCursor.getString(getCursor.getColumnIndex("Data8"));
							cardField.mData9 = getCursor.getString(getCursor.getColumnIndex("Data9"));
							cardField.mData10 = getCursor.getString(getCursor.getColumnIndex("Data10"));
							cardField.mData11 = getCursor.getString(getCursor.getColumnIndex("Data11"));
							
							// When the country name is empty but a country code is present, the
							// name is looked up from the code before the address is combined.
							if ((cardField.mData5 == null || cardField.mData5.length() == 0) && cardField.mData6 != null && cardField.mData6.length() > 0) {
								cardField.mData5 = AddressUtility.queryCountryNameByCode(aContext, cardField.mData6, -1);
							}
						}
						
						String getAddress = getCombinedAddress(aContext, cardField,-1, -1);
						
	 					if (getWorkFieldValue.length() == 0) {
	 						getWorkFieldValue = getAddress;
	 					}
	 					else {
	 						getWorkFieldValue += "\n" + getAddress;
	 					}
	
	 				}
	 			}
	 			else if (aFieldType == 3 && getSubFieldType == 302) {
 					if (getHomeFieldValue.length() == 0) {
 						getHomeFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
 					else {
 						getHomeFieldValue += "\n" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
	 				
	 			}
	 			else if (aFieldType == 3 && getSubFieldType == 303) {
 					if (getOtherFieldValue.length() == 0) {
 						getOtherFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
 					else {
 						getOtherFieldValue += "\n" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
	 				
	 			}
	 			else if (aFieldType == 2) {
 					if (getFieldValue.length() == 0) {
 						getFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
 					else {
 						getFieldValue += "\n" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					} 	
	 			}
	 			else if (aFieldType == 8) {
 					if (getFieldValue.length() == 0) {
 						getFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
 					else {
 						getFieldValue += "\n" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
	 				
	 			}
	 		}
	 		
	 		if (getCursor != null)
	 			getCursor.close();
		}
		
		if (getWorkFieldValue != null && getWorkFieldValue.length() > 0) {
			// No separator is needed here: for field types 3 and 7 getFieldValue is never filled
			// in the loop, so work values always come first.
			getFieldValue += getWorkFieldValue;
		}
		
		if (getHomeFieldValue != null && getHomeFieldValue.length() > 0) {
			if (getFieldValue.length() == 0) {
				getFieldValue += getHomeFieldValue;
			}
			else {
				getFieldValue += "\n" + getHomeFieldValue;
			}
		}
		
		if (getOtherFieldValue != null && getOtherFieldValue.length() > 0) {
			if (getFieldValue.length() == 0) {
				getFieldValue += getOtherFieldValue;
			}
			else {
				getFieldValue += "\n" + getOtherFieldValue;
			}
		}
		
		return getFieldValue;
	}
	
	
	/**
	 * Fills mSearchList with the IDs of cards that have a field matching aQueryString, within the
	 * current default group.
	 */
	public static void queryFieldRecord(Context aContext, String aQueryString) {
		Global getGlobal = (Global) aContext.getApplicationContext();
		
		// The list is cleared before the database is opened, so a failed open leaves it empty
		// rather than stale.
		getGlobal.mSearchList.clear();
		
		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(aContext, false);
		if (mySQL != null) {
			Cursor getCursor = null;
			// Substring match. Any % or _ typed by the user also acts as a LIKE wildcard.
			String getPattern = "%" + aQueryString + "%";
			String[] getArgs = new String[] { getPattern, getPattern, getPattern, getPattern, getPattern };
			// Group 1 searches every card without joining WCCard. Any other group limits hits to
			// cards in that group. DISTINCT keeps each card once even when several of its fields
			// match.
			if (getGlobal.mDefaultGroupID	== 1)
				getCursor = mySQL.rawQuery("SELECT DISTINCT WCCardField.CardID FROM WCCardField WHERE FieldValue LIKE ? OR Data2 LIKE ? OR Data4 LIKE ? OR Data9 LIKE ? OR Data10 LIKE ?", getArgs);
			else
				getCursor = mySQL.rawQuery("SELECT DISTINCT WCCardField.CardID FROM WCCardField JOIN WCCard ON WCCardField.CardID = WCCard.CardID WHERE WCCard.GroupID = " + getGlobal.mDefaultGroupID + " AND (WCCardField.FieldValue LIKE ? OR Data2 LIKE ? OR Data4 LIKE ? OR Data9 LIKE ? OR Data10 LIKE ?)", getArgs);
			while (getCursor != null && getCursor.moveToNext()) {
				String getCardID = getCursor.getString(getCursor.getColumnIndex("CardID"));
				getGlobal.mSearchList.add(getCardID);
			}
			
			if (getCursor != null)
				getCursor.close();
		}
	}
	
	/**
	 * Replaces the group memberships of a card with aGroupID, except groups 2 and 3, and flags its
	 * sync entry for upload. Returns true once the database was available.
	 */
	public static boolean moveCardRecord(Context aContext, SQLiteDatabase aSQL, String aCardID, int aDefaultGroupID, ArrayList<String> aGroupID) {
		// An empty group list returns false before any database is opened or changed.
		if (aGroupID.size() == 0)
			return false;

		boolean getOK = false;
		boolean IsLocalDB = false;
		
		// A null handle means this method opens its own writable database and closes it again. A
		// handle passed in by the caller is never closed here.
		if (aSQL == null) {
			IsLocalDB = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		if (aSQL != null) {
			Global getGlobal = (Global) aContext.getApplicationContext();
			
			if (getGlobal.mCardModel.size() == 0) {
				getGlobal.mCardModel.add(new WCXF_CardModel(aContext));
			}
			
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(aContext); 
			
			// WCCardInfo is an inner class, so it needs a WCXF_CardModel instance. That is why
			// mCardModel is given one above when it is empty. The list is cleared again before
			// returning.
			WCXF_CardModel.WCCardInfo ptrCardInfo = ptrCardModel.new WCCardInfo();
			Cursor getCursor;
			if (aDefaultGroupID == 1)
				getCursor = aSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=?", new String[] { aCardID });
			else
				getCursor = aSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=? AND GroupID=" + aDefaultGroupID, new String[] { aCardID });
			// Only the first matching card row is copied.
			if (getCursor != null && getCursor.moveToNext()) {
				ptrCardInfo.mCardID = getCursor.getString(getCursor.getColumnIndex("CardID"));
				ptrCardInfo.mDisplayName = getCursor.getString(getCursor.getColumnIndex("DisplayName"));
				ptrCardInfo.mFirstName = getCursor.getString(getCursor.getColumnIndex("FirstName"));
				ptrCardInfo.mLastName = getCursor.getString(getCursor.getColumnIndex("LastName"));
				ptrCardInfo.mDisplayCompany = getCursor.getString(getCursor.getColumnIndex("DisplayCompany"));
				ptrCardInfo.mDisplayAddress = getCursor.getString(getCursor.getColumnIndex("DisplayAddress"));
				ptrCardInfo.mDisplayGPS = getCursor.getString(getCursor.getColumnIndex("DisplayGPS"));
				ptrCardInfo.mFirstNameSectionTitle = getCursor.getString(getCursor.getColumnIndex("FirstNameSectionTitle"));
				ptrCardInfo.mLastNameSectionTitle = getCursor.getString(getCursor.getColumnIndex("LastNameSectionTitle"));
				ptrCardInfo.mCompanySectionTitle = getCursor.getString(getCursor.getColumnIndex("CompanySectionTitle"));
				ptrCardInfo.mCreateTime = getCursor.getString(getCursor.getColumnIndex("CreateTime"));
				ptrCardInfo.mModifiedTime = getCursor.getString(getCursor.getColumnIndex("ModifiedTime"));
				ptrCardInfo.mRecognizedTime = getCursor.getString(getCursor.getColumnIndex("RecognizedTime"));
				ptrCardInfo.mCardFrontRecogLang = getCursor.getInt(getCursor.getColumnIndex("FrontRecogLang"));
				ptrCardInfo.mCardRearRecogLang = getCursor.getInt(getCursor.getColumnIndex("RearRecogLang"));
			}
			
			if (getCursor != null)
				getCursor.close();
			
			int i;
			int nSize = aGroupID.size();
			// Memberships in groups 2 and 3 are kept. Every other WCCard row for this card is
			// removed and rebuilt from aGroupID below, which is why the row was copied into
			// ptrCardInfo first.
			aSQL.delete("WCCard", "CardID=? AND GroupID<>3 AND GroupID<>2", new String[] { aCardID });
			for (i=0; i<nSize; ++i) {
				ContentValues values = new ContentValues();
				values.put("GroupID", aGroupID.get(i));
				values.put("CardID", ptrCardInfo.mCardID);
				values.put("DisplayName", ptrCardInfo.mDisplayName);
				values.put("FirstName", ptrCardInfo.mFirstName);
				values.put("LastName", ptrCardInfo.mLastName);
				values.put("DisplayCompany", ptrCardInfo.mDisplayCompany);
				values.put("DisplayAddress", ptrCardInfo.mDisplayAddress);
				values.put("DisplayGPS", ptrCardInfo.mDisplayGPS);
				values.put("FirstNameSectionTitle", ptrCardInfo.mFirstNameSectionTitle);
				values.put("LastNameSectionTitle", ptrCardInfo.mLastNameSectionTitle);
				values.put("CompanySectionTitle", ptrCardInfo.mCompanySectionTitle);
				// Stored times are rewritten into the sync form by turning the space into 'T' and
				// adding 'Z' unless it is already there. For example, "yyyy-MM-dd HH:mm:ss"
				// becomes "yyyy-MM-ddTHH:mm:ssZ". A null or empty time is left out of the insert.
				if (ptrCardInfo.mCreateTime != null && ptrCardInfo.mCreateTime.length() > 0) {
					if (ptrCardInfo.mCreateTime.endsWith("Z") == false) {
						values.put("CreateTime", ptrCardInfo.mCreateTime.replace(' ', 'T') + "Z");
					}
					else {
						values.put("CreateTime", ptrCardInfo.mCreateTime.replace(' ', 'T'));
					}
				}
				if (ptrCardInfo.mModifiedTime != null && ptrCardInfo.mModifiedTime.length() > 0) {
					if (ptrCardInfo.mModifiedTime.endsWith("Z") == false) {
						values.put("ModifiedTime", ptrCardInfo.mModifiedTime.replace(' ', 'T') + "Z");
					}
					else {
						values.put("ModifiedTime", ptrCardInfo.mModifiedTime.replace(' ', 'T'));
					}
				}
				if (ptrCardInfo.mRecognizedTime != null && ptrCardInfo.mRecognizedTime.length() > 0) {
					if (ptrCardInfo.mRecognizedTime.endsWith("Z") == false) {
						values.put("RecognizedTime", ptrCardInfo.mRecognizedTime.replace(' ', 'T') + "Z");
					}
					else {
						values.put("RecognizedTime", ptrCardInfo.mRecognizedTime.replace(' ', 'T'));
					}
				}
					
				values.put("FrontRecogLang", ptrCardInfo.mCardFrontRecogLang);
				values.put("RearRecogLang", ptrCardInfo.mCardRearRecogLang);
				aSQL.insert("WCCard", null, values);
			}
			
			SyncEntry getSyncEntry = SyncUtility.querySyncContact(aContext, aSQL, aCardID);
			if (getSyncEntry != null) {
				getSyncEntry.mLocalID	= aCardID;
				getSyncEntry.mModifiedTime = DateUtility.getSyncNowDate();
				getSyncEntry.mStatus	= 1;
				
				// The entry is marked pending with status 1. The action is 1 when the contact
				// already carries a Google ID, otherwise 2.
				if (getSyncEntry.mGoogleID != null && getSyncEntry.mGoogleID.length() > 0)
					getSyncEntry.mAction	= 1;
				else
					getSyncEntry.mAction	= 2;
				
				SyncUtility.updateSyncContactByLocal(aContext, aSQL, getSyncEntry);
			}
			
			getGlobal.mCardModel.clear();
			
			// Only a database opened by this method is closed.
			if (IsLocalDB)
				closeDatabase(aContext);
			
			getOK = true;
		}
		else {
			if (IsLocalDB)
				closeDatabase(aContext);
		}
		
		return getOK;
	}
	
	/**
	 * Deletes a card, its image and, depending on its sync state, its sync entry or a pending
	 * delete for it.
	 */
	public static void deleteCardRecordData(Context aContext, SQLiteDatabase aSQL, String aCardID) {
		boolean IsLocalDB = false;
		
		if (aSQL == null) {
			IsLocalDB = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
				
		deleteCardRecord(aContext, aSQL, aCardID);
			
		// A failure to delete the image is only logged; the sync bookkeeping below still runs.
		try {
			CommonUtility.deleteImageFile(aContext, aCardID);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		SyncEntry getSyncEntry = SyncUtility.querySyncContact(aContext, aSQL, aCardID);
		if (getSyncEntry != null) {
			boolean query_syncing = false;
			
			Global getGlobal = (Global) aContext.getApplicationContext();
			if (getGlobal.mSyncCardID != null && getGlobal.mSyncCardID.compareTo(aCardID) == 0) {
				query_syncing = true;
			}
			
			// A pending delete (action 3) is kept when the contact has a Google ID or is the card
			// being synced right now. Otherwise the sync entry is simply removed.
			if ((getSyncEntry.mGoogleID != null && getSyncEntry.mGoogleID.length() > 0)  ||  query_syncing) {
				getSyncEntry.mLocalID	= aCardID;
				getSyncEntry.mModifiedTime = DateUtility.getSyncNowDate();
				getSyncEntry.mStatus	= 1;
				getSyncEntry.mAction	= 3;
				SyncUtility.updateSyncContactByLocal(aContext, aSQL, getSyncEntry);
			}
			else {
				SyncUtility.deleteSyncContact(aContext, aSQL, aCardID, true);
			}
		}
			
		if (IsLocalDB)
			closeDatabase(aContext);
	}
	
}
