package com.zenvetia.bcr.worldcard.wcxf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;

public class WCXF_Utility
{
	/**
	 * Loads the oldest pending card (Status=0) and all its side rows into aCardModel. Returns the
	 * number of pending rows in the whole batch table, not the number of sides, and 0 when the
	 * model is null.
	 */
	public static int readBatchWCCard(Context aContext, SQLiteDatabase aSQL, WCXF_CardModel aCardModel)
	{
		int rtn = 0;
		
		// Check for the given database is null - Open it if null
		if (aSQL == null)
			aSQL = getSQLiteDatabase(aContext, false);
		
		if (aSQL != null && aCardModel != null) 
		{			
			Cursor getCursor = aSQL.rawQuery("SELECT * FROM WCCard_Batch WHERE Status=0 ORDER BY RecordID COLLATE NOCASE ASC", null);
			if (getCursor != null)
			{
				rtn = getCursor.getCount();
				if (rtn > 0)
				{				
					String getCardID, getSourceType, getLinkMode;					
					
					// Get first card ID from the cursor
					getCursor.moveToNext();					
					getCardID = getCursor.getString(1);
					
					// Re-queries by card ID so that every side of the first pending card is read,
					// whatever its place in the full pending list.
					Cursor sideCursor = aSQL.rawQuery("SELECT * FROM WCCard_Batch WHERE Status=0 AND CardID=? ORDER BY RecordID COLLATE NOCASE ASC", new String[] { String.valueOf(getCardID) });
					if (sideCursor != null)
					{						
						// The side count starts at 0 and becomes 1 only when a rear row is found.
						// The save methods loop with i <= mCardSideCount, so 0 writes one front
						// row and 1 writes a front row and a rear row.
						aCardModel.mWCCardRecogInfo.mCardSideCount = 0;
						while (sideCursor.moveToNext()) 
						{
							getSourceType = sideCursor.getString(9);
							getLinkMode = sideCursor.getString(10);
							
							// Every side row overwrites the link flag, so the last row read
							// decides it. Only the text "1" turns link mode on.
							if(getLinkMode != null && getLinkMode.length() > 0 && getLinkMode.compareToIgnoreCase("1") == 0 )
								aCardModel.mWCCardRecogInfo.mIsLinkMode = true;
							else
								aCardModel.mWCCardRecogInfo.mIsLinkMode = false;
							
							if(getSourceType != null && getSourceType.length() > 0)
							{
								// Integer.parseInt throws NumberFormatException for non-numeric
								// text, and that exception leaves both cursors open.
								aCardModel.mWCCardRecogInfo.mSourceType = Integer.parseInt(getSourceType);
							}
							
							// Get card id
							aCardModel.mWCCardInfo.mCardID = sideCursor.getString(1);
							
							// get default group id
							aCardModel.mWCCardInfo.mDefaultGroupID = sideCursor.getInt(7);
							// This adds one entry for every side row, so a two-sided card gets the
							// same group ID added twice.
							aCardModel.mWCCardInfo.mGroupID.add(String.valueOf(aCardModel.mWCCardInfo.mDefaultGroupID));
							aCardModel.mWCCardRecogInfo.mImageProcessMode = sideCursor.getInt(6);
							
							// When column 9 is empty, mSourceType keeps its value from the
							// previous row or from before this call. That earlier value then
							// decides whether this row fills the rear or the front fields.
							if(aCardModel.mWCCardRecogInfo.mSourceType == 2)
							{
								aCardModel.mWCCardRecogInfo.mCardSideCount = 1;

								aCardModel.mWCCardInfo.mCardRearRecogLang = sideCursor.getInt(5);								
								aCardModel.mWCCardRecogInfo.mCardRearRecogLang = aCardModel.mWCCardInfo.mCardRearRecogLang;
								
								aCardModel.mWCCardRecogInfo.mBinaryZoomSizeRear = sideCursor.getInt(4);
								// Angles are stored in degrees and kept as quarter turns, for
								// example 270 / 90 = 3 and 3 * 90 = 270. Integer division
								// truncates, so 135 becomes 1 and reads back as 90.
								aCardModel.mWCCardRecogInfo.mCardImageRearDirection = (byte)(sideCursor.getInt(3) / 90);
								aCardModel.mWCCardRecogInfo.mCardImageRearDegree = aCardModel.mWCCardRecogInfo.mCardImageRearDirection * 90;							
							}					
							else
							{
								aCardModel.mWCCardInfo.mCardFrontRecogLang = sideCursor.getInt(5);								
								aCardModel.mWCCardRecogInfo.mCardFrontRecogLang = aCardModel.mWCCardInfo.mCardFrontRecogLang;
								
								aCardModel.mWCCardRecogInfo.mBinaryZoomSizeFront = sideCursor.getInt(4);
								aCardModel.mWCCardRecogInfo.mCardImageFrontDirection = (byte)(sideCursor.getInt(3) / 90);
								aCardModel.mWCCardRecogInfo.mCardImageFrontDegree = aCardModel.mWCCardRecogInfo.mCardImageFrontDirection * 90;							
							}
							
							if (Define.getAppVersion(aContext) == 1)
								aCardModel.mWCCardRecogInfo.mCardTranslateLang = Integer.valueOf(sideCursor.getString(8));
						}
						
						sideCursor.close();
					}
					
					sideCursor = null;
				}
				
				getCursor.close();
				getCursor = null;
			}
		}
		
		return rtn;
	}
	
	/**
	 * Restores only the quarter-turn direction of unverified (Status=1) rows for the model's card
	 * ID; degrees, zoom and language are left as they are. Returns the number of matching rows.
	 */
	public static int readUnverfiledWCCardDirection(Context aContext, SQLiteDatabase aSQL, WCXF_CardModel aCardModel)
	{
		int rtn = 0;
		
		// Check for the given database is null - Open it if null
		if (aSQL == null)
			aSQL = getSQLiteDatabase(aContext, false);
		
		if (aSQL != null && aCardModel != null) 
		{			
			Cursor getCursor = aSQL.rawQuery("SELECT * FROM WCCard_Batch WHERE Status=1 AND CardID=?", new String[] { String.valueOf(aCardModel.mWCCardInfo.mCardID) });
			if (getCursor != null)
			{
				rtn = getCursor.getCount();				
				if (rtn > 0)
				{	
					String getSourceType;
					
					while (getCursor.moveToNext()) 
					{
						getSourceType = getCursor.getString(9);
						
						if(getSourceType != null && getSourceType.length() > 0)
						{
							aCardModel.mWCCardRecogInfo.mSourceType = Integer.parseInt(getSourceType);
						}
						
						// Get image direction of the card side
						if(aCardModel.mWCCardRecogInfo.mSourceType == 2)
						{
							aCardModel.mWCCardRecogInfo.mCardImageRearDirection = (byte)(getCursor.getInt(3) / 90);
						}
						else
						{
							aCardModel.mWCCardRecogInfo.mCardImageFrontDirection = (byte)(getCursor.getInt(3) / 90);
						}
					}					
				}
				
				getCursor.close();
				getCursor = null;
			}
		}
		
		return rtn;
	}
	
	/**
	 * Sets the status on every batch row of the card, covering all sides. Returns the number of
	 * rows changed, or -1 when no database could be opened.
	 */
	public static long updateWCCardBatchToDatabase(Context aContext, SQLiteDatabase aSQL, String aCardID, int aStatus)
	{			
		long rtn = -1;
		
		// Check for the given database is null - Open it if null
		boolean isAutoClose = false;		
		// The database is closed here only when this method opened it, so a handle passed in by
		// the caller stays open.
		if (aSQL == null)
		{
			isAutoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		if (aSQL != null) 
		{
			ContentValues setValues = new ContentValues();			
			
			setValues.put("Status", aStatus);
			rtn = aSQL.update("WCCard_Batch", setValues, "CardID=?", new String[] { String.valueOf(aCardID) });		
		}
		
		// Close database if it is autoly opened
		if (isAutoClose)
			closeDatabase(aContext);
						
		return rtn;
	}
	
	/**
	 * True when at least one Status=1 row exists for the card ID.
	 */
	public static boolean isUnverifiedCard(Context aContext, SQLiteDatabase aSQL, String aCardID) {
		boolean rtn = false;	
		
		// Check for the given database is null - Open it if null
		if (aSQL == null)
			aSQL = getSQLiteDatabase(aContext, false);
		
		if (aSQL != null) {
			Cursor theCursor = aSQL.rawQuery("SELECT * FROM WCCard_Batch WHERE Status=1 AND CardID=?", new String[] { String.valueOf(aCardID) });
			if (theCursor != null) {
				if (theCursor.getCount() > 0) {
					rtn = true;
				}
				
				theCursor.close();
				theCursor = null;
			}
		}
		
		return rtn;
	}
	
	/**
	 * Writes one batch row for a single side chosen by aIsFront. Data2 is 1 for the front and 2
	 * for the rear, and the readers treat 2 as rear. Returns the new row ID, or -1.
	 */
	public static long saveWCCardBatchToDatabase(Context aContext, SQLiteDatabase aSQL, WCXF_CardModel aCardModel, int aImageProcessStatus, int aStatus, boolean aIsLinkMode, boolean aIsFront) 
	{	
		Global getGlobal = (Global)aContext.getApplicationContext();
		
		long rtn = -1;
		
		// Check for the given database is null - Open it if null
		boolean isAutoClose = false;		
		if (aSQL == null)
		{
			isAutoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		if (aSQL != null && aCardModel != null) 
		{
			ContentValues setValues = new ContentValues();
			
			// Add Card ID
			setValues.put("CardID", aCardModel.mWCCardInfo.mCardID);
	
			// Processing status
			setValues.put("Status", aStatus);
			
			if(!aIsFront)
			{
				setValues.put("Angle", aCardModel.mWCCardRecogInfo.mCardImageRearDegree);
				setValues.put("ZoomSize", aCardModel.mWCCardRecogInfo.mBinaryZoomSizeRear);
				
				// Save language
				setValues.put("Language", aCardModel.mWCCardRecogInfo.mCardRearRecogLang);
				
				setValues.put("Data2", 2);
			}			
			else
			{
				setValues.put("Angle", aCardModel.mWCCardRecogInfo.mCardImageFrontDegree);
				setValues.put("ZoomSize", aCardModel.mWCCardRecogInfo.mBinaryZoomSizeFront);
				
				// Save language
				setValues.put("Language", aCardModel.mWCCardRecogInfo.mCardFrontRecogLang);
				
				setValues.put("Data2", 1);
			}
			
			// Stored as the text "1" or "0" because readBatchWCCard compares this column with "1".
			if (aIsLinkMode) 
				setValues.put("Data3", "1");
			else
				setValues.put("Data3", "0");
			
			// Update image process mode
			setValues.put("ImageProcess", aImageProcessStatus);
			
			// Save translate language
			if (Define.getAppVersion(aContext) == 1)
				setValues.put("Data1", aCardModel.mWCCardRecogInfo.mCardTranslateLang);
			
			int aDefaultGroupID = getGlobal.mDefaultGroupID;
	        // The main camera, or a default group of 3 or 1, always stores group 100 instead of
	        // the current default group.
	        if(getGlobal.mIsMainCamera || getGlobal.mDefaultGroupID == 3 || getGlobal.mDefaultGroupID == 1)
	        {
	        	aDefaultGroupID = 100;
	        }
	        setValues.put("GroupID", aDefaultGroupID);
	        rtn = aSQL.insert("WCCard_Batch", null, setValues);            
		}
		
		// Close database if it is autoly opened
		if (isAutoClose)
			closeDatabase(aContext);
			
		return rtn;
	}
	
	public static long saveWCCardBatchToDatabase1(Context aContext, SQLiteDatabase aSQL, WCXF_CardModel aCardModel, int aImageProcessStatus, int aStatus, boolean aIsLinkMode) 
	{	
		Global getGlobal = (Global)aContext.getApplicationContext();
		
		long rtn = -1;
		
		// Check for the given database is null - Open it if null
		boolean isAutoClose = false;		
		if (aSQL == null)
		{
			isAutoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
			
		if (aSQL != null && aCardModel != null) 
		{	
			// Runs mCardSideCount + 1 times: with 0 it writes only a front row, with 1 it writes a
			// front row (i == 0) and then a rear row (i == 1).
			for (int i = 0; i <= aCardModel.mWCCardRecogInfo.mCardSideCount; i++) 
			{				
				ContentValues setValues = new ContentValues();
				
				// Add Card ID
				setValues.put("CardID", aCardModel.mWCCardInfo.mCardID);
				
				// Processing status
				setValues.put("Status", aStatus);		
				
				if (i == 1) 
				{					
					setValues.put("Angle", aCardModel.mWCCardRecogInfo.mCardImageRearDegree);
					setValues.put("ZoomSize", aCardModel.mWCCardRecogInfo.mBinaryZoomSizeRear);
					
					// Save language
					setValues.put("Language", aCardModel.mWCCardRecogInfo.mCardRearRecogLang);
					
					setValues.put("Data2", 2);
				}			
				else 
				{					
					setValues.put("Angle", aCardModel.mWCCardRecogInfo.mCardImageFrontDegree);
					setValues.put("ZoomSize", aCardModel.mWCCardRecogInfo.mBinaryZoomSizeFront);
					
					// Save language
					setValues.put("Language", aCardModel.mWCCardRecogInfo.mCardFrontRecogLang);
					
					setValues.put("Data2", 1);
				}
				
				if (aIsLinkMode) 
					setValues.put("Data3", "1");
				else
					setValues.put("Data3", "0");
				
				// Update image process mode
				setValues.put("ImageProcess", aImageProcessStatus);
				
				// Save translate language
				if (Define.getAppVersion(aContext) == 1)
					setValues.put("Data1", aCardModel.mWCCardRecogInfo.mCardTranslateLang);
				
				int aDefaultGroupID = getGlobal.mDefaultGroupID;
		        if(getGlobal.mIsMainCamera || getGlobal.mDefaultGroupID == 3 || getGlobal.mDefaultGroupID == 1)
		        {
		        	aDefaultGroupID = 100;
		        }
		        setValues.put("GroupID", aDefaultGroupID);
		        // Only the last insert's row ID is returned, so a failed front insert is hidden
		        // when the rear insert succeeds.
		        rtn = aSQL.insert("WCCard_Batch", null, setValues);
			}			
		}
		
		// Close database if it is autoly opened
		if (isAutoClose)
			closeDatabase(aContext);
			
		return rtn;
	}
	
	/**
	 * Imports from a WCXFModel without stored geometry, so every row gets angle 0 and zoom size 1.
	 * The card ID comes from mUniqueID.
	 */
	public static long saveWCCardBatchToDatabase(Context aContext, SQLiteDatabase aSQL, WCXFModel aCardModel, int aImageProcessStatus, int aStatus) 
	{	
		Global getGlobal = (Global)aContext.getApplicationContext();
		
		long rtn = -1;
		
		// Check for the given database is null - Open it if null
		boolean isAutoClose = false;		
		if (aSQL == null)
		{
			isAutoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		if (aSQL != null && aCardModel != null) 
		{
			int aCardSideCount = 1;
			if((aCardModel.mWCCardRecord.mImageFlag & 0x01) == 0x01)
				aCardSideCount = 1;
			if((aCardModel.mWCCardRecord.mImageFlag & 0x02) == 0x01)
				aCardSideCount = 2;
			
			// With a side count of 1 this writes a front row for i == 0 and a rear row for i == 1.
			for (int i = 0; i <= aCardSideCount; i++) 
			{				
				ContentValues setValues = new ContentValues();
				
				// Add Card ID
				setValues.put("CardID", aCardModel.mWCCardRecord.mUniqueID);
				
				// Processing status
				setValues.put("Status", aStatus);		
				
				if (i == 1) 
				{					
					setValues.put("Angle", 0);
					setValues.put("ZoomSize", 1);
					
					// Save language
					setValues.put("Language", aCardModel.mWCCardRecord.mBackRecogLang);
					
					setValues.put("Data2", 2);
				}			
				else 
				{					
					setValues.put("Angle", 0);
					setValues.put("ZoomSize", 1);
					
					// Save language
					setValues.put("Language", aCardModel.mWCCardRecord.mFrontRecogLang);
					
					setValues.put("Data2", 1);
				}
				
				// Update image process mode
				setValues.put("ImageProcess", aImageProcessStatus);
				
				int aDefaultGroupID = getGlobal.mDefaultGroupID;
		        if(getGlobal.mIsMainCamera || getGlobal.mDefaultGroupID == 3 || getGlobal.mDefaultGroupID == 1)
		        {
		        	aDefaultGroupID = 100;
		        }
		        setValues.put("GroupID", aDefaultGroupID);
		        
		        rtn = aSQL.insert("WCCard_Batch", null, setValues);
			}			
		}
		
		// Close database if it is autoly opened
		if (isAutoClose)
			closeDatabase(aContext);
			
		return rtn;
	}

	/**
	 * Same row layout as saveWCCardBatchToDatabase1 but without a link-mode value. Returns the row
	 * ID of the last insert.
	 */
	public static long saveWCCardBatchToDatabase(Context aContext, SQLiteDatabase aSQL, WCXF_CardModel aCardModel, int aImageProcessStatus, int aStatus) 
	{	
		Global getGlobal = (Global)aContext.getApplicationContext();
		
		long rtn = -1;
		
		// Check for the given database is null - Open it if null
		boolean isAutoClose = false;		
		if (aSQL == null)
		{
			isAutoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		if (aSQL != null && aCardModel != null) 
		{
			for (int i = 0; i <= aCardModel.mWCCardRecogInfo.mCardSideCount; i++) 
			{				
				ContentValues setValues = new ContentValues();
				
				// Add Card ID
				setValues.put("CardID", aCardModel.mWCCardInfo.mCardID);
				
				// Processing status
				setValues.put("Status", aStatus);		
				
				if (i == 1) 
				{					
					setValues.put("Angle", aCardModel.mWCCardRecogInfo.mCardImageRearDegree);
					setValues.put("ZoomSize", aCardModel.mWCCardRecogInfo.mBinaryZoomSizeRear);
					
					// Save language
					setValues.put("Language", aCardModel.mWCCardRecogInfo.mCardRearRecogLang);
					
					setValues.put("Data2", 2);
				}			
				else 
				{					
					setValues.put("Angle", aCardModel.mWCCardRecogInfo.mCardImageFrontDegree);
					setValues.put("ZoomSize", aCardModel.mWCCardRecogInfo.mBinaryZoomSizeFront);
					
					// Save language
					setValues.put("Language", aCardModel.mWCCardRecogInfo.mCardFrontRecogLang);
					
					setValues.put("Data2", 1);
				}
				
				// Update image process mode
				setValues.put("ImageProcess", aImageProcessStatus);
					
				// Save translate language
				int getVersion = Define.getAppVersion(aContext);
				
				if (getVersion == 1)
					setValues.put("Data1", aCardModel.mWCCardRecogInfo.mCardTranslateLang);
					
				int aDefaultGroupID = getGlobal.mDefaultGroupID;
		        if(getGlobal.mIsMainCamera || getGlobal.mDefaultGroupID == 3 || getGlobal.mDefaultGroupID == 1)
		        {
		        	aDefaultGroupID = 100;
		        }
		        setValues.put("GroupID", aDefaultGroupID);
		        
		        rtn = aSQL.insert("WCCard_Batch", null, setValues);
			}			
		}
		
		// Close database if it is autoly opened
		if (isAutoClose)
			closeDatabase(aContext);
			
		return rtn;
	}
	
	/**
	 * @param aContext 
	 * @param aSQL 
	 * @param aCardID 
	 * @return int
	*/
	public static int deleteCardFiledsOnBatchTable(Context aContext, SQLiteDatabase aSQL, String aCardID)
	{		
		// Check for the given database is null - Open it if null
		boolean isAutoClose = false;
				
		if (aSQL == null)
		{
			isAutoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		// Remove all fields by the given card ID 
		int rtn = aSQL.delete("WCCardField_Batch", "CardID=?", new String[] { String.valueOf(aCardID) });
		
		// Close database if it is autoly opened
		if (isAutoClose)
			closeDatabase(aContext);
		
		return rtn;
	}

	/**
	 * @param aContext 
	 * @param aSQL 
	 * @param aCardModel 
	 * @return long
	*/
	public static long saveFieldBatchToDatabase(Context aContext, SQLiteDatabase aSQL, WCXF_CardModel aCardModel)
	{	
		long rtn = -1;
		
		// Check for the given database is null - Open it if null
		boolean isAutoClose = false;
		
		if (aSQL == null)
		{
			isAutoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		if (aSQL != null && aCardModel != null) 
		{
	        WCCardField ptrField;
	        int nCount = 1;
			
			// One ContentValues object is reused and cleared after each successful insert, so no
			// values carry over from one field to the next.
			ContentValues setValues = new ContentValues();
			
			int nFieldSize = aCardModel.mWCCardField.size();
			for (int i=0; i<nFieldSize; i++)
			{
			    ptrField = aCardModel.mWCCardField.get(i);
				if (ptrField != null)
				{					
					// Add data_sync to synchronize
					ptrField.mDataSync1 = aCardModel.mWCCardInfo.mCardID + String.valueOf(nCount);					
					nCount++;
					
					// Add Card ID
					setValues.put("CardID", aCardModel.mWCCardInfo.mCardID);
					
					// Add Data Sync for synchronization
					setValues.put("data_sync1", ptrField.mDataSync1);
					
					// Field coordinate
					setValues.put("Left", ptrField.mLeft);
					setValues.put("Top", ptrField.mTop);
					setValues.put("Right", ptrField.mRight);
					setValues.put("Bottom", ptrField.mBottom);
					
					// Field source
					setValues.put("Data1", ptrField.mFieldSource);
										
					// Save the field
					rtn = aSQL.insert("WCCardField_Batch", null, setValues);
					
					// Return long value if it fails to insert
					if (rtn == -1)
						return rtn;
					else
						// Empty ContentValues for next items
						setValues.clear();					
				}
			}
		}
		
		// Close database if it is autoly opened
		if (isAutoClose)
			closeDatabase(aContext);
			
		// Returns the row ID of the last insert, or -1 when the field list is empty.
		return rtn;
	}
}
