package com.zenvetia.bcr.worldcard.wcxf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.SyncUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Static helpers for WCXF import: card image files, address format lookup, and the WCGroup and
 * WCCardField tables. Group IDs used here: 1 All, 2 Favorites, 3 Unverified, 100 Unfiled, and 4 to
 * 7 My Contacts, Friends, Family, Coworkers.
 */
public class WCXF_Utility
{ 
	//刪除圖檔
	public static void deleteImportCardImage(Context aContext, String aCardID)
	{ 
		// Image files sit in one directory and are named card ID plus a suffix. Imported copies
		// carry a "WCXF_" marker, so ID "12" gives "12WCXF_Front.jpg" against the stored
		// "12Front.jpg".
		String getDirectoryName = File.separator + CommonUtility.getStorageCardDirectory(aContext);
		
		// Each of the front, back and photo images is checked on its own, so a card with only some
		// images still has the rest handled.
		String getFileName = aCardID + "WCXF_Front.jpg";
		File ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
			ptrFile.delete();

		getFileName = aCardID + "WCXF_Back.jpg";
		ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
			ptrFile.delete();
		
		getFileName = aCardID + "WCXF_Photo.jpg";
		ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
			ptrFile.delete();

		return;
	}
	
	//改變名稱
	public static void renameImportCardImage(Context aContext, String aCardID)
	{
		String getDirectoryName = File.separator + CommonUtility.getStorageCardDirectory(aContext);
		
		String getFileName = aCardID + "WCXF_Front.jpg";
		File ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
		{
			getFileName = aCardID + "Front.jpg";
			File ptrRenameFile = new File(getDirectoryName, getFileName);
			if (ptrRenameFile != null)
				ptrFile.renameTo(ptrRenameFile);
		}
		
		getFileName = aCardID + "WCXF_Back.jpg";
		ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
		{
			getFileName = aCardID + "Back.jpg";
			File ptrRenameFile = new File(getDirectoryName, getFileName);
			if (ptrRenameFile != null)
				ptrFile.renameTo(ptrRenameFile);
		}

		getFileName = aCardID + "WCXF_Photo.jpg";
		ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
		{
			getFileName = aCardID + "Photo.jpg";
			File ptrRenameFile = new File(getDirectoryName, getFileName);
			if (ptrRenameFile != null)
				ptrFile.renameTo(ptrRenameFile);
		}
		
		return;
	}
	
	//改變名稱 - 將匯入的名字正真的變更成真實檔名
	public static void renameImportCardImage(Context aContext, String aFromCardID, String aToCardID)
	{
		String getDirectoryName = File.separator + CommonUtility.getStorageCardDirectory(aContext);
		
		String getFileName = aFromCardID + "WCXF_Front.jpg";
		File ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
		{
			getFileName = aToCardID + "Front.jpg";
			File ptrRenameFile = new File(getDirectoryName, getFileName);
			if (ptrRenameFile != null)
				ptrFile.renameTo(ptrRenameFile);
		}
		
		getFileName = aFromCardID + "WCXF_Back.jpg";
		ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
		{
			getFileName = aToCardID + "Back.jpg";
			File ptrRenameFile = new File(getDirectoryName, getFileName);
			if (ptrRenameFile != null)
				ptrFile.renameTo(ptrRenameFile);
		}

		getFileName = aFromCardID + "WCXF_Photo.jpg";
		ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
		{
			getFileName = aToCardID + "Photo.jpg";
			File ptrRenameFile = new File(getDirectoryName, getFileName);
			if (ptrRenameFile != null)
				ptrFile.renameTo(ptrRenameFile);
		}
		
		return;
	}
	
	//改變圖檔名稱
	public static void renameCardImage(Context aContext, String aFromCardID, String aToCardID)
	{
		String getDirectoryName = File.separator	+ CommonUtility.getStorageCardDirectory(aContext);
		String getFileName = aFromCardID + "Front.jpg";
		File ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
		{
			getFileName = aToCardID + "Front.jpg";
			File ptrRenameFile = new File(getDirectoryName, getFileName);
			if (ptrRenameFile != null)
				ptrFile.renameTo(ptrRenameFile);
		}
		
		getFileName = aFromCardID + "Back.jpg";
		ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
		{
			getFileName = aToCardID + "Back.jpg";
			File ptrRenameFile = new File(getDirectoryName, getFileName);
			if (ptrRenameFile != null)
				ptrFile.renameTo(ptrRenameFile);
		}
		
		getFileName = aFromCardID + "Photo.jpg";
		ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
		{
			getFileName = aToCardID + "Photo.jpg";
			File ptrRenameFile = new File(getDirectoryName, getFileName);
			if (ptrRenameFile != null)
				ptrFile.renameTo(ptrRenameFile);
		}
		
		return;
	}
	
	//確認Import檔案是否存在
	public static boolean isHaveImportFrontImage(Context aContext, String aCardID)
	{
		String getDirectoryName = File.separator	+ CommonUtility.getStorageCardDirectory(aContext);
		String getFileName = aCardID + "WCXF_Front.jpg";
		File ptrFile = new File(getDirectoryName, getFileName);
		return (ptrFile != null && ptrFile.exists());
	}
	
	//確認正真的檔案是否存在
	public static boolean isHaveDBFrontImage(Context aContext, String aCardID)
	{
		// Without this guard, string concatenation would look for a file named "nullFront.jpg".
		if (aCardID != null)
		{
			String getDirectoryName = File.separator	+ CommonUtility.getStorageCardDirectory(aContext);
			String getFileName = aCardID + "Front.jpg";
			File ptrFile = new File(getDirectoryName, getFileName);
			return (ptrFile != null && ptrFile.exists());
		}
		return false;
	}
	
	//取得Address Format
	public static int getAddressFormat(String aStreet, String aCity, String aState, String aZipCode,
																		 String aCountry,
																		 int aFormat,
																		 String aCountryCode,
																		 int aRecogLang, int aSystemLang)
	{
		char[] ptrStreet = null;
		if (aStreet != null)
			ptrStreet = aStreet.trim().toCharArray();
		
		char[] ptrCity = null;
		if (aCity != null)
			ptrCity = aCity.trim().toCharArray();
		
		char[] ptrState = null;
		if (aState != null)
			ptrState = aState.trim().toCharArray();
		
		char[] ptrZip = null;
		if (aZipCode != null)
			ptrZip = aZipCode.trim().toCharArray();
		
		char[] ptrCountry = null;
		if (aCountry != null)
			ptrCountry = aCountry.trim().toCharArray();
		
		char[] ptrCountryCode = null;
		if (aCountryCode != null)
			ptrCountryCode = aCountryCode.trim().toCharArray();
		
		int getErrorCode = 0;
		// With no country given, a zero-filled 128-char buffer is passed in its place and read
		// back after the call. trim() then strips the trailing '\0' padding, because it removes
		// every char up to U+0020.
		if (ptrCountry == null)
		{
			ptrCountry = new char[128];
			Arrays.fill(ptrCountry, '\0');
			getErrorCode = JNISDK_ADDR.AddressFormatID(ptrStreet, ptrCity, ptrState, ptrZip, ptrCountry, aFormat, ptrCountryCode, -1, aSystemLang);
			String getNewCountry = String.valueOf(ptrCountry);
			
			getNewCountry = getNewCountry.trim();
		}
		else
			getErrorCode = JNISDK_ADDR.AddressFormatID(ptrStreet, ptrCity, ptrState, ptrZip, ptrCountry, aFormat, ptrCountryCode, -1, aSystemLang);
		
		return getErrorCode;
	}
	
	//將Note欄位寫入DB
	public static void saveNoteFieldToDatabase(Context aContext,
																																 SQLiteDatabase aSQL,
																																 WCCardField aCardField,
																																 String aCardID,
																																 boolean aUpdate)
	{
		// If the caller passes no database, one is opened here and closed at the end. A
		// caller-supplied database is left open for the caller.
		boolean isAutoClose = false;
		if (aSQL == null)
		{
			isAutoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		if (aSQL != null)
		{
			ContentValues getValues = new ContentValues();
			getValues.put("FieldValue", aCardField.mFieldValue);
			//FieldType=? AND CardID=?
			if (aUpdate)
				aSQL.update("WCCardField", getValues, "FieldType=" + aCardField.mFieldType + " AND CardID=?", new String[] { String.valueOf(aCardID) });
			else
			{
				getValues.put("CardID", aCardID);
				getValues.put("ValueType", aCardField.mValueType);
				getValues.put("FieldOrder", aCardField.mFieldOrder);
				getValues.put("FieldType", aCardField.mFieldType);
				getValues.put("FieldSubtype", aCardField.mFieldSubtype);
				getValues.put("FieldSource", aCardField.mFieldSource);
				getValues.put("MainField", aCardField.mIsMain);
				
				aSQL.insert("WCCardField", null, getValues);
			}
		}
		
		if (isAutoClose)
			closeDatabase(aContext);
		
	}
	
	//更新GroupTable的名稱
	public static void UpgradeGroupToDatabase(Context aContext, SQLiteDatabase aSQL)
	{
		boolean isAutoClose = false;
		if (aSQL == null)
		{
			isAutoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		if (aSQL != null)
		{
			// SELECT * is read by position, so this relies on WCGroup's column order being
			// GroupID, GroupName, GroupNameExt.
			Cursor getCursor = aSQL.rawQuery("SELECT * FROM WCGroup", null);
			if (getCursor != null)
			{
				ArrayList<WCGroupExt> getGroupIDTable = new ArrayList<WCGroupExt>();
				while (getCursor.moveToNext()) 
				{
					WCGroupExt getGroupExt = new WCGroupExt();
					getGroupExt.mGroupID = getCursor.getString(0);
					getGroupExt.mGroupName = getCursor.getString(1);
					getGroupExt.mGroupNameExt = getCursor.getString(2);
					getGroupIDTable.add(getGroupExt);
				}
				
				// Change GroupName for creating unique group name.
				for (WCGroupExt ptrGroup : getGroupIDTable)
				{
					// Only rows without a display name are converted. The old name moves to
					// GroupNameExt, and GroupName gets the current millisecond count appended,
					// e.g. "Work" plus 12345 gives "Work12345". Rows already converted keep their
					// values, so a rerun leaves them unchanged.
					if (ptrGroup.mGroupNameExt == null || ptrGroup.mGroupNameExt.length() == 0)
					{
						ptrGroup.mGroupNameExt = ptrGroup.mGroupName;
						ptrGroup.mGroupName += new Date().getTime();
					}
				}
				
				// 更新GroupName
				for (WCGroupExt ptrGroup : getGroupIDTable)
				{
					// Every row is written back, including unchanged ones, keyed by GroupID.
					ContentValues getValues = new ContentValues();
					getValues.put("GroupName", ptrGroup.mGroupName);
					getValues.put("GroupNameExt", ptrGroup.mGroupNameExt);
					getValues.put("GroupID", ptrGroup.mGroupID);
					aSQL.update("WCGroup", getValues, "GroupID=" + ptrGroup.mGroupID, null);
					getValues.clear();
				}

				getCursor.close();
			}
		}
		
		if (isAutoClose)
			closeDatabase(aContext);
	}
	
	//更新GroupTable的同步資訊
	public static void updateGroupToDatabase(Context aContext, SQLiteDatabase aSQL)
	{		
		boolean isAudoClose = false;
		if (aSQL == null)
		{
			isAudoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		if (aSQL != null)
		{
			// Sync entries are read before any group is inserted. So the groups added below are
			// found missing in the loop and get sync entries in the same pass.
			List<SyncEntry> getEntries = SyncUtility.querySyncGroup(aContext);
		
			ArrayList<String> getGroupIDTable = new ArrayList<String>();
			
			Cursor getCursor = aSQL.rawQuery("SELECT * FROM WCGroup", null);
			if (getCursor != null)
			{
				while (getCursor.moveToNext()) 
				{
					String getGroupID = getCursor.getString(0);
					getGroupIDTable.add(getGroupID);
				}
				
				boolean hasMyContactGroup = false;
				boolean hasFriendsGroup = false;
				boolean hasFamilyGroup = false;
				boolean hasCoworkersGroup = false;
				for (String ptrGroupID : getGroupIDTable)
				{
					// Plain string comparison of the ID text: "4" matches and "04" does not.
					if (ptrGroupID.compareTo(String.valueOf(4)) == 0)
						hasMyContactGroup = true;
					else if (ptrGroupID.compareTo(String.valueOf(5)) == 0)
						hasFriendsGroup = true;
					else if (ptrGroupID.compareTo(String.valueOf(6)) == 0)
						hasFamilyGroup = true;
					else if (ptrGroupID.compareTo(String.valueOf(7)) == 0)
						hasCoworkersGroup = true;
				}
			
				// 補上My Contact, Friends, Family, Coworkers
				// 建立Group名稱需唯一，因此加上時間來區別。
				if (!hasMyContactGroup)
				{
					// Each inserted ID is also added to the list, so the sync loop below covers
					// it.
					getGroupIDTable.add(String.valueOf(4));
					ContentValues getValues = new ContentValues();
					getValues.put("GroupID", String.valueOf(4));
					getValues.put("GroupNameExt", aContext.getResources().getString(R.string.sql_database_group_my_contacts));

					String getUnique = aContext.getResources().getString(R.string.sql_database_group_my_contacts) + new Date().getTime();
					getValues.put("GroupName", getUnique);
					aSQL.insert("WCGroup", null, getValues);
				}
				
				if (!hasFriendsGroup)
				{
					getGroupIDTable.add(String.valueOf(5));
					ContentValues getValues = new ContentValues();
					getValues.put("GroupID", String.valueOf(5));
					getValues.put("GroupNameExt", aContext.getResources().getString(R.string.sql_database_group_firends));

					String getUnique = aContext.getResources().getString(R.string.sql_database_group_firends) + new Date().getTime();
					getValues.put("GroupName", getUnique);
					aSQL.insert("WCGroup", null, getValues);
				}
				
				if (!hasFamilyGroup)
				{
					getGroupIDTable.add(String.valueOf(6));
					ContentValues getValues = new ContentValues();
					getValues.put("GroupID", String.valueOf(6));
					getValues.put("GroupNameExt", aContext.getResources().getString(R.string.sql_database_group_family));
					
					String getUnique = aContext.getResources().getString(R.string.sql_database_group_family) + new Date().getTime();
					getValues.put("GroupName", getUnique);
					aSQL.insert("WCGroup", null, getValues);
				}
				
				if (!hasCoworkersGroup)
				{
					getGroupIDTable.add(String.valueOf(7));
					ContentValues getValues = new ContentValues();
					getValues.put("GroupID", String.valueOf(7));
					getValues.put("GroupNameExt", aContext.getResources().getString(R.string.sql_database_group_coworkers));

					String getUnique = aContext.getResources().getString(R.string.sql_database_group_coworkers) + new Date().getTime();
					getValues.put("GroupName", getUnique);
					aSQL.insert("WCGroup", null, getValues);
				}
				
				// 檢查哪幾個Group還沒有加入同步
				for (String ptrGroupID : getGroupIDTable)
				{
					if (ptrGroupID.compareTo(String.valueOf(4)) == 0)
					{
						boolean isFind = false;
						for (SyncEntry ptrEntry : getEntries)
						{
							if (ptrEntry.mLocalID != null)
							{
								if (ptrEntry.mLocalID.equals(String.valueOf(4)))
								{
									isFind = true;
									break;
								}
							}
						}
						
						if (!isFind)
							SyncUtility.insertGroupSync(aContext, aSQL, ptrGroupID, 0, 0);
					}
					else if (ptrGroupID.compareTo(String.valueOf(5)) == 0)
					{
						boolean isFind = false;
						for (SyncEntry ptrEntry : getEntries)
						{
							if (ptrEntry.mLocalID != null)
							{
								if (ptrEntry.mLocalID.equals(String.valueOf(5)))
								{
									isFind = true;
									break;
								}
							}
						}
						
						if (!isFind)
							SyncUtility.insertGroupSync(aContext, aSQL, ptrGroupID, 0, 0);
					}
					else if (ptrGroupID.compareTo(String.valueOf(6)) == 0)
					{
						boolean isFind = false;
						for (SyncEntry ptrEntry : getEntries)
						{
							if (ptrEntry.mLocalID != null)
							{
								if (ptrEntry.mLocalID.equals(String.valueOf(6)))
								{
									isFind = true;
									break;
								}
							}
						}
						
						if (!isFind)
							SyncUtility.insertGroupSync(aContext, aSQL, ptrGroupID, 0, 0);
					}
					else if (ptrGroupID.compareTo(String.valueOf(7)) == 0)
					{
						boolean isFind = false;
						for (SyncEntry ptrEntry : getEntries)
						{
							if (ptrEntry.mLocalID != null)
							{
								if (ptrEntry.mLocalID.equals(String.valueOf(7)))
								{
									isFind = true;
									break;
								}
							}
						}
						
						if (!isFind)
							SyncUtility.insertGroupSync(aContext, aSQL, ptrGroupID, 0, 0);
					}
					else if (ptrGroupID.compareTo(String.valueOf(1)) != 0 && 
							 ptrGroupID.compareTo(String.valueOf(2)) != 0 && 
							 ptrGroupID.compareTo(String.valueOf(3)) != 0 && 
							 ptrGroupID.compareTo(String.valueOf(100)) != 0)
					{
						boolean isFind = false;
						for (SyncEntry ptrEntry : getEntries)
						{
							if (ptrEntry.mLocalID != null)
							{
								if (ptrEntry.mLocalID.equals(ptrGroupID))
								{
									isFind = true;
									break;
								}
							}
						}
						
						if (!isFind)
							SyncUtility.insertGroupSync(aContext, aSQL, ptrGroupID, 1, 2);
					}
				}
				
				getCursor.close();
			}
		}
		
		if (isAudoClose)
			closeDatabase(aContext);
	}
	
	/**
	 * Init the initial group data to database. 
	 * @param aContext: Using this context parameter to query string and to update database.
	 */
	public static void initGroupToDatabase(Context aContext, SQLiteDatabase aSQL)
	{
		boolean isAudoClose = false;
		if (aSQL == null)
		{
			isAudoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		if (aSQL != null)
		{
			boolean isHaveUnverified = false;
			
			// Check have or not Unverified group.
			Cursor getCursor = aSQL.rawQuery("SELECT * FROM WCGroup WHERE GroupID=3", null);
			if (getCursor != null && getCursor.getCount() > 0)
				isHaveUnverified = true;
			
			if (getCursor != null)
				getCursor.close();
			
			getCursor = aSQL.rawQuery("SELECT * FROM WCGroup", null);
			if (getCursor != null)
			{
				// If the group table is empty, add the default groups (All -> Unfiled -> Favorites -> Unverified)
				final String ptrFavorites = aContext.getResources().getString(R.string.sql_database_group_favorites);
				final String ptrUnverified = aContext.getResources().getString(R.string.sql_database_group_unverified);
				
				if (getCursor.getCount() == 0)
				{
					ContentValues getValues = new ContentValues();
					// Timestamp suffix as elsewhere: "All" plus 12345 gives GroupName "All12345"
					// with GroupNameExt "All". Inserts within the same millisecond share the
					// suffix but differ in their base names.
					String getUnique = "All" + new Date().getTime();
					getValues.put("GroupName", getUnique);
					getValues.put("GroupNameExt", "All");
					getValues.put("GroupID", 1);
					aSQL.insert("WCGroup", null, getValues);
					getValues.clear();

					getUnique = "Unfiled" + new Date().getTime();
					getValues.put("GroupName", getUnique);
					getValues.put("GroupNameExt", "Unfiled");
					getValues.put("GroupID", 100);
					aSQL.insert("WCGroup", null, getValues);
					getValues.clear();

					getUnique = ptrFavorites + new Date().getTime();
					getValues.put("GroupName", getUnique);
					getValues.put("GroupNameExt", ptrFavorites);
					getValues.put("GroupID", 2);
					aSQL.insert("WCGroup", null, getValues);
					getValues.clear();

					getUnique = ptrUnverified + new Date().getTime();
					getValues.put("GroupName", getUnique);
					getValues.put("GroupNameExt", ptrUnverified);
					getValues.put("GroupID", 3);
					aSQL.insert("WCGroup", null, getValues);
					getValues.clear();
				}
				else	// 更新舊的版本
				{
					if (!isHaveUnverified)
					{
						// Not have unverified group, it will add group to database.
						ContentValues getValues = new ContentValues();
						String getUnique = ptrUnverified + new Date().getTime();
						getValues.put("GroupName", getUnique);
						getValues.put("GroupNameExt", ptrUnverified);
						getValues.put("GroupID", 3);
						aSQL.insert("WCGroup", null, getValues);
						getValues.clear();
					}
				}

				getCursor.close();
			}
			
			// The self-opened database is closed only inside this branch, after all inserts.
			if (isAudoClose)
				closeDatabase(aContext);
		}
	}
}
