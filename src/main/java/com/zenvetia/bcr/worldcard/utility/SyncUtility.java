/*
 * Reads and writes the GoogleGroupSync, GoogleContactSync and PicasaSync tables, and compares a
 * local SyncEntry with a remote one to set its status and action codes. Each write method takes an
 * optional open database. When the caller passes null, the method opens a writable one through
 * WCXF_Utility and closes it with closeDatabase before returning; a handle the caller passes in
 * stays open and remains the caller's. Read methods open a handle with the false flag and do not
 * close it. Rows are mapped to SyncEntry or PicasaInfo by fixed column positions from SELECT *, so
 * the constants below must match each table's column order. The doSyncStatus overloads and
 * isModifyContact use no database and only inspect the entries or dates passed in.
 */
package com.zenvetia.bcr.worldcard.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.api.services.model.PicasaInfo;
import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The SyncUtility class.
 * 
 */
public class SyncUtility {
    
    /**
     * Zero-based column positions in SELECT * rows. Position 0 is never read. The same constants
     * serve GoogleGroupSync and GoogleContactSync rows, so both tables must keep the same column
     * order for positions 1 to 6.
     */
    private static final int SYNC_LOCAL_ID = 1;
    private static final int SYNC_GOOGLE_ID = 2;
    private static final int SYNC_ETAG = 3;
    private static final int SYNC_MODIFIED_TIME = 4;
    private static final int SYNC_STATUS = 5;
    private static final int SYNC_ACTION = 6;
    private static final int SYNC_EXT1 = 7;
    private static final int SYNC_EXT2 = 8;
    /**
     * Positions 9 to 11 are read only from GoogleContactSync rows. No group query in this class
     * reads past SYNC_ACTION.
     */
    private static final int SYNC_PHOTO_ETAG = 9;
    private static final int SYNC_FRONT_ETAG = 10;
    private static final int SYNC_REAR_ETAG = 11;
    
    /**
     * Column positions for PicasaSync rows, also zero-based with position 0 unread.
     * querySyncPicasaExt1 reads position 1 directly, which is the same column as PICASA_CARD_ID.
     */
    private static final int PICASA_CARD_ID = 1;
    private static final int PICASA_ALBUM_ID = 2;
    private static final int PICASA_PHOTO_ID = 3;
    private static final int PICASA_SELF_LINK = 4;
    private static final int PICASA_SIDE = 5;
    private static final int PICASA_EXT1 = 6;
    
	/**
	 * Private constructor: every member is static, so other classes cannot create an instance.
	 */
	private SyncUtility() {
		// nothing
	}//end function SyncUtility    
    
    /**
     * Query sync group
     * 
     * @param Context aContext
     * 
     */
    public static List<SyncEntry> querySyncGroup(Context aContext) {
    	// Built in two passes. The first copies every GoogleGroupSync row into this list; the
    	// second fills in each entry's display name.
    	List<SyncEntry> getLocalGroupEntries = new ArrayList<SyncEntry>();
        
        SQLiteDatabase mySQL = null;
            
    	// Opened with the false flag and not closed here. The same handle is reused for the name
    	// lookups after the cursor loop.
    	mySQL = WCXF_Utility.getSQLiteDatabase(aContext, false);

        if (mySQL != null) {
	        // There is no WHERE or ORDER BY clause, so the list keeps whatever row order SQLite
	        // returns.
	        Cursor getCursor = mySQL.rawQuery("SELECT * FROM GoogleGroupSync", null);
	        
	        if (getCursor != null) {
		        while(getCursor.moveToNext()) {
		        	SyncEntry obj = new SyncEntry();
		
		        	// Values are read by the fixed positions declared at the top of the class. A
		        	// column stored as NULL and read with getString comes back as null, which the
		        	// system-group test guards against.
		        	obj.mLocalID = getCursor.getString(SYNC_LOCAL_ID);
		        	obj.mGoogleID = getCursor.getString(SYNC_GOOGLE_ID);
		        	obj.mETag = getCursor.getString(SYNC_ETAG);
		        	obj.mModifiedTime = getCursor.getString(SYNC_MODIFIED_TIME);
		        	obj.mStatus = getCursor.getInt(SYNC_STATUS);
		        	obj.mAction = getCursor.getInt(SYNC_ACTION);
		        	
		        	// Built-in group IDs are marked as system groups
		        	if (obj.mLocalID != null && ((obj.mLocalID.compareTo(String.valueOf(1)) == 0)
		        	|| (obj.mLocalID.compareTo(String.valueOf(2)) == 0)
		        	|| (obj.mLocalID.compareTo(String.valueOf(3)) == 0)
		        	|| (obj.mLocalID.compareTo(String.valueOf(4)) == 0)
		        	|| (obj.mLocalID.compareTo(String.valueOf(5)) == 0)
		        	|| (obj.mLocalID.compareTo(String.valueOf(6)) == 0)
		        	|| (obj.mLocalID.compareTo(String.valueOf(7)) == 0)
		        	|| (obj.mLocalID.compareTo(String.valueOf(100)) == 0))) {
		        		// The test is an exact string comparison. For example, a GroupID of "5" or
		        		// "100" is flagged, while "05" or "8" is not.
		        		obj.mIsSystem = true;
		        	}
		        	
		        	getLocalGroupEntries.add(obj);
		        }//end while
		        // Only the cursor is closed. The database handle stays in use for the name lookups
		        // below.
		        getCursor.close();
	        }//end if
        }//end if
        
        // Names are filled in after the cursor above is closed. When mySQL was null the list is
        // empty, so this loop does nothing.
        Iterator<SyncEntry> iter = getLocalGroupEntries.iterator();
  
        while (iter.hasNext()) {  
	        SyncEntry ptrEntry = iter.next(); 
	        
	        // Passes the same handle and the local ID; the name returned replaces whatever mName
	        // the entry held.
	        ptrEntry.mName = WCXF_Utility.queryGroupName(aContext, mySQL, ptrEntry.mLocalID);
	        
        }   

        // Empty list when there are no rows or no database could be opened.
        return getLocalGroupEntries;  	
    }//end function querySyncGroup
    
    /**
     * InitGroupToSyncTable
     * 
     * @param Context aContext
     * @param SQLiteDatabase aSQL
     * 
     */    
    public static void initGoogleGroupToSyncTable(Context aContext, SQLiteDatabase aSQL) {
		// Seeds four group rows through the six-argument insertGroupSync with blank Google ID,
		// ETag and time, so each starts with Status 0 and Action 0. aSQL is passed through
		// unchanged, so a null handle makes each insert open and close its own database.
		insertGroupSync(aContext, aSQL, String.valueOf(4), "", "", "");
		insertGroupSync(aContext, aSQL, String.valueOf(5), "", "", "");
		insertGroupSync(aContext, aSQL, String.valueOf(6), "", "", "");
		insertGroupSync(aContext, aSQL, String.valueOf(7), "", "", "");    	
    }
    
    /**
     * InsertGroupToSyncTable
     * 
     * @param Context aContext
     * @param SQLiteDatabase aSQL
     * @param String aGroupID
     * @param int aStatus
     * @param int aAction
     * 
     */
    public static long insertGroupSync(Context aContext, SQLiteDatabase aSQL, 
            						String aGroupID, int aStatus, int aAction) {
    	// Stays -1 when no database can be opened. Otherwise it holds SQLiteDatabase.insert's
    	// result: the new row ID, or -1 if the insert failed.
    	long rtn = -1;
    	
    	boolean isAutoClose = false;
    	
    	// A null handle means this call owns the database: it opens a writable one and closes it
    	// after the insert. A handle passed in is never closed here.
    	if (aSQL == null) {
    		aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
    		isAutoClose = true;
    	}

        if (aSQL != null) {
	    	ContentValues values = new ContentValues();
	    	// Only GroupID, Status and Action are written. GoogleID, ETag and ModifiedTime take
	    	// whatever default the table defines.
	    	values.put("GroupID", aGroupID);
	    	values.put("Status", aStatus);
	    	values.put("Action", aAction);
	    	  	
	    	rtn = aSQL.insert("GoogleGroupSync", null, values);
	    	values.clear();
	    	
	    	if (isAutoClose) {
	    		WCXF_Utility.closeDatabase(aContext);
	    	}
        }//end if
    	
    	return rtn;
    }//end function insertGroupSync    
    
    /**
     * InsertGroupToSyncTable
     * 
     * @param Context aContext
     * @param SQLiteDatabase aSQL
     * @param String aGroupID
     * @param String aGoogleGroupID
     * @param String aETag
     * @param String aModifiedTime
     * 
     */
    public static long insertGroupSync(Context aContext, SQLiteDatabase aSQL, 
            						String aGroupID, String aGoogleGroupID, 
            						String aETag, String aModifiedTime) {
    	// Same contract as the five-argument overload: -1 without a database, otherwise the insert
    	// result.
    	long rtn = -1;
    	
    	boolean isAutoClose = false;
    	
    	if (aSQL == null) {
    		aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
    		isAutoClose = true;
    	}

        if (aSQL != null) {
	    	ContentValues values = new ContentValues();
	    	values.put("GroupID", aGroupID);
	    	values.put("GoogleID", aGoogleGroupID);
	    	values.put("ETag", aETag);
	    	values.put("ModifiedTime", aModifiedTime);
	    	// Status and Action are fixed at 0 here, unlike the five-argument overload, where the
	    	// caller chooses them.
	    	values.put("Status", 0);
	    	values.put("Action", 0);
	    	  	
	    	rtn = aSQL.insert("GoogleGroupSync", null, values);
	    	values.clear();
	    	
	    	if (isAutoClose) {
	    		WCXF_Utility.closeDatabase(aContext);
	    	}
        }//end if
    	
    	return rtn;
    }//end function insertGroupSync
    
    /**
     * UpdateSyncTableByLocal
     * 
     * @param Context aContext
     * @param SQLiteDatabase aSQL
     * @param String aGroupID
     * @param String aModifiedTime
     * 
     */
    public static long updateGroupSyncByLocal(Context aContext, SQLiteDatabase aSQL,
    										String aGroupID, String aModifiedTime, int aAction) {
    	// Returns the number of rows changed by the update, or -1 if no database could be opened.
    	long rtn = -1;
  
    	boolean isAutoClose = false;
    	
    	if (aSQL == null) {
    		aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
    		isAutoClose = true;
    	}

        if (aSQL != null) {
	    	ContentValues values = new ContentValues();
	    	// aGroupID is parsed with Integer.valueOf, so a non-numeric ID throws
	    	// NumberFormatException. The lookup opens its own read handle rather than using aSQL.
	    	SyncEntry getLocalEntry = queryModifiedTimeByGroupID(aContext, Integer.valueOf(aGroupID));
	    	
	    	// The stored time is considered only when the row already has a Google ID. Otherwise
	    	// ModifiedTime is left out of the update and keeps its old value.
	    	if (getLocalEntry.mGoogleID != null && getLocalEntry.mGoogleID.length() > 0) {
		    	if (getLocalEntry.mModifiedTime != null && getLocalEntry.mModifiedTime.length() > 0) {
		    		// Times are compared as strings, so ordering only holds for a fixed-width
		    		// format. An incoming value equal to the stored one is still written because
		    		// the test is >=.
		    		if (aModifiedTime.compareTo(getLocalEntry.mModifiedTime) >= 0) {
		    	    	values.put("ModifiedTime", aModifiedTime);
		    		}
		    	} else {
	    	    	values.put("ModifiedTime", aModifiedTime);
		    	}
	    	}
	    	
	    	// Whatever the time check decided, the ETag is blanked and Status is set to 1, the
	    	// case doSyncStatus handles as locally modified.
	    	values.put("ETag", "");
	    	values.put("Status", 1);
	    	values.put("Action", aAction);
	    	  	
	    	// Matches rows by GroupID. If none exists, nothing is inserted and 0 is returned.
	    	rtn = aSQL.update("GoogleGroupSync", values, "GroupID=?", new String[] { String.valueOf(aGroupID) });
	
	    	if (isAutoClose) {
	    		WCXF_Utility.closeDatabase(aContext);
	    	}
        }//end if

        return rtn;
    }//end function updateGroupSyncByLocal
    

    /**
     * Records a finished sync for a group. It overwrites Google ID, ETag and modified time without
     * comparing times and resets Status and Action to 0, unlike the overload above, which guards
     * the time and marks the row as changed.
     */
    public static long updateGroupSyncByLocal(Context aContext, SQLiteDatabase aSQL,
            String aGroupID, String aGoogleGroupID, String aETag, String aModifiedTime) {
    	long rtn = -1;

    	boolean isAutoClose = false;

    	if (aSQL == null) {
    		aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
    		isAutoClose = true;
    	}

        if (aSQL != null) {
        	ContentValues values = new ContentValues();

	    	values.put("GoogleID", aGoogleGroupID);
	    	values.put("ETag", aETag);
	    	values.put("ModifiedTime", aModifiedTime);
	    	values.put("Status", 0);
	    	values.put("Action", 0);

	    	// Returns the number of rows updated: 0 when no row has that GroupID, -1 when no
	    	// database was available.
	    	rtn = aSQL.update("GoogleGroupSync", values, "GroupID=?", new String[] { String.valueOf(aGroupID) });

	    	if (isAutoClose) {
	    		WCXF_Utility.closeDatabase(aContext);
	    	}
        }//end if

        return rtn;
    }//end function updateGroupSyncByLocal

    /**
     * DeleteSyncTableByLocal
     * 
     * @param Context aContext
     * @param SQLiteDatabase aSQL
     * 
     */
    public static long deleteGroupSyncByLocal(Context aContext, SQLiteDatabase aSQL, String aGroupID) {
    	long rtn = -1;
    	
    	boolean isAutoClose = false;
    	
    	if (aSQL == null) {
    		aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
    		isAutoClose = true;
    	}

        if (aSQL != null) {
	    	// Removes every row with this GroupID and returns how many were deleted, or 0 if none
	    	// matched.
	    	rtn = aSQL.delete("GoogleGroupSync", "GroupID=?", new String[] { String.valueOf(aGroupID) });
	    	
	    	if (isAutoClose) {
	    		WCXF_Utility.closeDatabase(aContext);
	    	}        
        }//end if

        return rtn;
    }//end function deleteGroupSyncByLocal
    
    /**
     * QueryContactGoogleID
     * 
     * @param Context aContext
     * @param String aCardID
     * 
     */
    public static String queryContactGoogleID(Context aContext, String aCardID) {
        // Starts as an empty string, so a missing database or row yields "" rather than null. A
        // matching row whose GoogleID column is NULL yields null.
        String getGoogleID = "";
        
        SQLiteDatabase mySQL = null;
            
    	mySQL = WCXF_Utility.getSQLiteDatabase(aContext, false);

        if (mySQL != null) {
	        Cursor getCursor = mySQL.rawQuery("SELECT * FROM GoogleContactSync WHERE CardID=?", new String[] { String.valueOf(aCardID) });
	        
	        // If several rows share a CardID, only the first one returned is read.
	        if (getCursor != null && getCursor.getCount() > 0) {
	        	getCursor.moveToNext();
	        	
	        	getGoogleID = getCursor.getString(SYNC_GOOGLE_ID);
	        }//end if
	        
    		if (getCursor != null) {
    			getCursor.close();
    		}	        
        }//end if

        return getGoogleID;
    }//end function queryContactGoogleID
    
    /**
     * QueryGoogleIDByGroupID
     * 
     * @param Context aContext
     * @param int aGroupID
     * 
     */
    public static String queryGoogleIDByGroupID(Context aContext, int aGroupID) {
        String getGoogleID = "";
        
        SQLiteDatabase mySQL = null;
            
    	mySQL = WCXF_Utility.getSQLiteDatabase(aContext, false);

        if (mySQL != null) {
	        // The int ID is appended to the SQL text rather than bound; as an int it can only
	        // contribute digits and a minus sign.
	        Cursor getCursor = mySQL.rawQuery("SELECT * FROM GoogleGroupSync WHERE GroupID=" + aGroupID, null);
	        
	        if (getCursor != null && getCursor.getCount() > 0) {
	        	getCursor.moveToNext();
	        	
	        	getGoogleID = getCursor.getString(SYNC_GOOGLE_ID);
	        }//end if
	        
    		if (getCursor != null) {
    			getCursor.close();
    		}        
        }//end if

        return getGoogleID;
    }//end function queryGoogleIDByGroupID
    
    /**
     * QueryModifiedTimeByGroupID
     * 
     * @param Context aContext
     * @param int aGroupID
     * 
     */
    public static SyncEntry queryModifiedTimeByGroupID(Context aContext, int aGroupID) {
    	// Always returns an entry, never null. When nothing matches, the entry's fields stay as a
    	// newly created SyncEntry has them, and updateGroupSyncByLocal checks them for null or
    	// empty.
    	SyncEntry getSyncEntry = new SyncEntry();
        
        SQLiteDatabase mySQL = null;
            
    	mySQL = WCXF_Utility.getSQLiteDatabase(aContext, false);

        if (mySQL != null) {
	        Cursor getCursor = mySQL.rawQuery("SELECT * FROM GoogleGroupSync WHERE GroupID=" + aGroupID, null);
	        
	        if (getCursor != null && getCursor.getCount() > 0) {
	        	getCursor.moveToNext();
	        	
	        	// Only the local ID, modified time and Google ID are filled. ETag, status and
	        	// action are not read.
	        	getSyncEntry.mLocalID = getCursor.getString(SYNC_LOCAL_ID);
	        	getSyncEntry.mModifiedTime = getCursor.getString(SYNC_MODIFIED_TIME);
	        	getSyncEntry.mGoogleID = getCursor.getString(SYNC_GOOGLE_ID);
	        }//end if
	        
    		if (getCursor != null) {
    			getCursor.close();
    		}        
        }//end if

        return getSyncEntry;
    }//end function queryModifiedTimeByGroupID
    
    /**
     * Query sync contact
     * 
     * @param Context aContext
     * @param SQLiteDatabase aSQL
     * @param String aCardID
     * 
     */
    public static SyncEntry querySyncContact(Context aContext, SQLiteDatabase aSQL, String aCardID) {
        // Stays null when no row matches; updateSyncContactByLocal treats that like a row without
        // a Google ID.
        SyncEntry getLocalEntry = null;
            
        // Unlike the write methods, no flag records that a handle was opened here, so it is not
        // closed afterwards.
        if (aSQL == null) {
        	aSQL = WCXF_Utility.getSQLiteDatabase(aContext, false);
        }//end if

        if (aSQL != null) {
	        Cursor getCursor = aSQL.rawQuery("SELECT * FROM GoogleContactSync WHERE CardID=?", new String[] { String.valueOf(aCardID) });
	        
	        if (getCursor != null) {
		        // On a fresh cursor, moveToNext moves to the first row, so only the first match is
		        // used.
		        if(getCursor.moveToNext()) {
		        	getLocalEntry = new SyncEntry();
		        	getLocalEntry.mLocalID = getCursor.getString(SYNC_LOCAL_ID);
		        	getLocalEntry.mGoogleID = getCursor.getString(SYNC_GOOGLE_ID);
		        	getLocalEntry.mETag = getCursor.getString(SYNC_ETAG);
		        	getLocalEntry.mModifiedTime = getCursor.getString(SYNC_MODIFIED_TIME);
		        	getLocalEntry.mStatus = getCursor.getInt(SYNC_STATUS);
		        	getLocalEntry.mAction = getCursor.getInt(SYNC_ACTION);
		        	getLocalEntry.mPhotoETag = getCursor.getString(SYNC_PHOTO_ETAG);
		        	getLocalEntry.mFrontETag = getCursor.getString(SYNC_FRONT_ETAG);
		        	getLocalEntry.mRearETag = getCursor.getString(SYNC_REAR_ETAG);
		        }//end if
		        
		        getCursor.close();
	        }//end if
        }//end if
        
        return getLocalEntry;  	
    }//end function querySyncContact
    
    /**
     * To do upload contact entry count
     * 
     * @param Context aContext
     * 
     */
    public static int querySyncUploadContact(Context aContext) {
    	// Full entries are built only to be counted. The result is the number of GoogleContactSync
    	// rows with Status 1, or 0 when no database is available.
    	List<SyncEntry> getLocalEntries = new ArrayList<SyncEntry>();
        
        SQLiteDatabase mySQL = null;
            
    	mySQL = WCXF_Utility.getSQLiteDatabase(aContext, false);

        if (mySQL != null) {
	        Cursor getCursor = mySQL.rawQuery("SELECT * FROM GoogleContactSync WHERE Status=1", null);
	        
	        if (getCursor != null) {
		        while(getCursor.moveToNext()) {
		        	SyncEntry obj = new SyncEntry();
		
		        	obj.mLocalID = getCursor.getString(SYNC_LOCAL_ID);
		        	obj.mGoogleID = getCursor.getString(SYNC_GOOGLE_ID);
		        	obj.mETag = getCursor.getString(SYNC_ETAG);
		        	obj.mModifiedTime = getCursor.getString(SYNC_MODIFIED_TIME);
		        	obj.mStatus = getCursor.getInt(SYNC_STATUS);
		        	obj.mAction = getCursor.getInt(SYNC_ACTION);
		        	obj.mPhotoETag = getCursor.getString(SYNC_PHOTO_ETAG);
		        	obj.mFrontETag = getCursor.getString(SYNC_FRONT_ETAG);
		        	obj.mRearETag = getCursor.getString(SYNC_REAR_ETAG);
		        	
		        	getLocalEntries.add(obj);
		        }//end while
		        
		        getCursor.close();
	        }//end if
        }//end if
        
        return getLocalEntries.size();    	
    }//end function querySyncUploadContact    
    
    /**
     * Query sync entry
     * 
     * @param Context aContext
     * 
     */
    public static List<SyncEntry> querySyncContact(Context aContext) {
    	// Loads every GoogleContactSync row, including the three ETag columns. An empty list means
    	// either no rows or no database.
    	List<SyncEntry> getLocalEntries = new ArrayList<SyncEntry>();
        
        SQLiteDatabase mySQL = null;
            
    	mySQL = WCXF_Utility.getSQLiteDatabase(aContext, false);

        if (mySQL != null) {
	        Cursor getCursor = mySQL.rawQuery("SELECT * FROM GoogleContactSync", null);
	        
	        if (getCursor != null) {
		        while(getCursor.moveToNext()) {
		        	SyncEntry obj = new SyncEntry();
		
		        	obj.mLocalID = getCursor.getString(SYNC_LOCAL_ID);
		        	obj.mGoogleID = getCursor.getString(SYNC_GOOGLE_ID);
		        	obj.mETag = getCursor.getString(SYNC_ETAG);
		        	obj.mModifiedTime = getCursor.getString(SYNC_MODIFIED_TIME);
		        	obj.mStatus = getCursor.getInt(SYNC_STATUS);
		        	obj.mAction = getCursor.getInt(SYNC_ACTION);
		        	obj.mPhotoETag = getCursor.getString(SYNC_PHOTO_ETAG);
		        	obj.mFrontETag = getCursor.getString(SYNC_FRONT_ETAG);
		        	obj.mRearETag = getCursor.getString(SYNC_REAR_ETAG);
		        	
		        	getLocalEntries.add(obj);
		        }//end while
		        
		        getCursor.close();
	        }//end if
        }//end if
        
        return getLocalEntries;  	
    }//end function querySyncContact
    
    /**
     * Query card IDs of picasa sync entries whose Ext1 is '1'
     * 
     * @param Context aContext
     * 
     */
    public static List<String> querySyncPicasaExt1(Context aContext) {
    	List<String> getLocalEntries = new ArrayList<String>();
    	
        SQLiteDatabase mySQL = null;
            
    	mySQL = WCXF_Utility.getSQLiteDatabase(aContext, false);

        if (mySQL != null) {
	        // Ext1 is matched against the text literal '1'; other rows are skipped.
	        Cursor getCursor = mySQL.rawQuery("SELECT * FROM PicasaSync WHERE Ext1='1'", null);
	        
	        if (getCursor != null) {
		        while(getCursor.moveToNext()) {
		        	// Position 1 is the PicasaSync CardID column, so the list holds card IDs. A
		        	// card with several matching rows appears once per row.
		        	getLocalEntries.add(getCursor.getString(1));
		        }
		        
		        getCursor.close();
	        }//end if
        }//end if
        
        return getLocalEntries;  	   	
    }//end function querySyncPicasaExt1
    
    /**
     * Insert sync entry
     * 
     * @param Context aContext
     * @param SyncEntry aEntry
     * 
     */
    public static long insertSyncContact(Context aContext, SQLiteDatabase aSQL, SyncEntry aEntry) {
    	// -1 without a database; otherwise the new row ID, or -1 if the insert fails.
    	long rtn = -1;
    	
    	boolean isAutoClose = false;
    	
    	if (aSQL == null) {
    		aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
    		isAutoClose = true;
    	}

        if (aSQL != null) {
	    	ContentValues values = new ContentValues();
	    	// Every column is copied straight from aEntry, nulls included. No check is made for an
	    	// existing row with the same CardID, so a duplicate is governed only by the table's
	    	// own constraints.
	    	values.put("CardID", aEntry.mLocalID);
	    	values.put("GoogleID", aEntry.mGoogleID);
	    	values.put("ETag", aEntry.mETag);
	    	values.put("ModifiedTime", aEntry.mModifiedTime);
	    	values.put("Status", aEntry.mStatus);
	    	values.put("Action", aEntry.mAction);
	       	values.put("ContactPhotoETag", aEntry.mPhotoETag);
	    	values.put("FrontCardETag", aEntry.mFrontETag);
	    	values.put("RearCardETag", aEntry.mRearETag);
	    	  	
	    	rtn = aSQL.insert("GoogleContactSync", null, values);
	    	values.clear();
	    	
	    	if (isAutoClose) {
	    		WCXF_Utility.closeDatabase(aContext);
	    	}
        }//end if
    	
    	return rtn;  	
    }//end function insertSyncContact
    
    /**
     * Update sync entry
     * 
     * @param Context aContext
     * @param SyncEntry aEntry
     * 
     */
    public static long updateSyncContactByLocal(Context aContext, SQLiteDatabase aSQL, SyncEntry aEntry) {
    	// Returns the number of rows updated, 0 if no row has this CardID, or -1 without a
    	// database.
    	long rtn = -1;
    	
    	boolean isAutoClose = false;
    	
    	if (aSQL == null) {
    		aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
    		isAutoClose = true;
    	}

        if (aSQL != null) {
	    	ContentValues values = new ContentValues();
	    	// Reads the stored row through the same handle, so a handle this method opened is used
	    	// for both the lookup and the update.
	    	SyncEntry getLocalEntry = querySyncContact(aContext, aSQL, aEntry.mLocalID);
	    	
	    	// Three cases decide ModifiedTime. With no row or no stored Google ID, the new time is
	    	// written. With a Google ID but no stored time, it is also written. Otherwise it is
	    	// written only when the stored string sorts strictly before the new one.
	    	if (getLocalEntry != null && getLocalEntry.mGoogleID != null && getLocalEntry.mGoogleID.length() > 0) {
		    	if (getLocalEntry.mModifiedTime != null && getLocalEntry.mModifiedTime.length() > 0) {
		    		// For example, stored "B" and incoming "C" writes "C". An equal incoming time
		    		// leaves the column as it is, whereas updateGroupSyncByLocal also writes on
		    		// equality.
		    		if (getLocalEntry.mModifiedTime.compareTo(aEntry.mModifiedTime) < 0) {
				    	values.put("ModifiedTime", aEntry.mModifiedTime);
		    		}
		    	} else {
			    	values.put("ModifiedTime", aEntry.mModifiedTime);
		    	}
	    	} else {
		    	values.put("ModifiedTime", aEntry.mModifiedTime);
	    	}
	    	
	    	// All other columns are overwritten from aEntry whatever the time check decided.
	    	// CardID is rewritten with the same value the WHERE clause matches.
	    	values.put("CardID", aEntry.mLocalID);
	    	values.put("GoogleID", aEntry.mGoogleID);
	    	values.put("ETag", aEntry.mETag);
	    	values.put("Status", aEntry.mStatus);
	    	values.put("Action", aEntry.mAction);
	       	values.put("ContactPhotoETag", aEntry.mPhotoETag);
	    	values.put("FrontCardETag", aEntry.mFrontETag);
	    	values.put("RearCardETag", aEntry.mRearETag); 
	    	  	
	    	rtn = aSQL.update("GoogleContactSync", values, "CardID=?", new String[] { String.valueOf(aEntry.mLocalID) });
	    	values.clear();
	    	
	    	if (isAutoClose) {
	    		WCXF_Utility.closeDatabase(aContext);
	    	}
        }//end if
    	
    	return rtn;  	
    }//end function updateSyncContactByLocal
    
    /**
     * Update sync entry
     * 
     * @param Context aContext
     * @param SyncEntry aEntry
     * 
     */
    public static long updateSyncContactByGoogle(Context aContext, SQLiteDatabase aSQL, SyncEntry aEntry) {
    	long rtn = -1;
    	
    	boolean isAutoClose = false;
    	
    	if (aSQL == null) {
    		aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
    		isAutoClose = true;
    	}

        if (aSQL != null) {
	    	ContentValues values = new ContentValues();

	    	// Unlike updateSyncContactByLocal, the modified time is copied from aEntry without
	    	// comparing it to the stored one.
	    	values.put("ModifiedTime", aEntry.mModifiedTime); 	
	    	values.put("CardID", aEntry.mLocalID);
	    	values.put("GoogleID", aEntry.mGoogleID);
	    	values.put("ETag", aEntry.mETag);
	    	values.put("Status", aEntry.mStatus);
	    	values.put("Action", aEntry.mAction);
	       	values.put("ContactPhotoETag", aEntry.mPhotoETag);
	    	values.put("FrontCardETag", aEntry.mFrontETag);
	    	values.put("RearCardETag", aEntry.mRearETag);
	    	  	
	    	rtn = aSQL.update("GoogleContactSync", values, "CardID=?", new String[] { String.valueOf(aEntry.mLocalID) });
	    	values.clear();
	    	
	    	if (isAutoClose) {
	    		WCXF_Utility.closeDatabase(aContext);
	    	}
        }//end if
    	
    	return rtn;  	
    }//end function updateSyncContactByGoogle
    
    /**
     * Delete sync contact entry
     * 
     * @param Context aContext
     * @param String aCardID
     * 
     */
    public static long deleteSyncContact(Context aContext, SQLiteDatabase aSQL, String aCardID, boolean aIsLocal) {
    	long rtn = -1;
    	
    	boolean isAutoClose = false;
    	
    	if (aSQL == null) {
    		aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
    		isAutoClose = true;
    	}

        if (aSQL != null) {
            // The application object must be the Global class, or the cast throws
            // ClassCastException. Its mSyncCardID decides how a local delete is recorded.
            Global getGlobal = (Global) aContext.getApplicationContext();
            
	    	// For a local delete, an empty mSyncCardID removes the row. A value equal to aCardID
	    	// keeps the row with Status 1 and Action 3. Null or any other value changes nothing
	    	// and returns -1.
	    	if (aIsLocal) {
	    		if (getGlobal.mSyncCardID != null && getGlobal.mSyncCardID.length() == 0) { //Delete
			    	rtn = aSQL.delete("GoogleContactSync", "CardID=?", new String[] { String.valueOf(aCardID) });
	    		} else if (getGlobal.mSyncCardID != null && getGlobal.mSyncCardID.compareTo(aCardID) == 0) { //Update
	    	    	ContentValues values = new ContentValues();
	    	    	
	    	    	values.put("Status", 1);
	    	    	values.put("Action", 3);
	    	    	
			    	// Returns the number of rows marked. The row itself stays in the table so the
			    	// delete action remains recorded.
			    	rtn = aSQL.update("GoogleContactSync", values, "CardID=?", new String[] { String.valueOf(aCardID) });	    	    	
	    		}		
	    	}//end if
	    	else {
		    	// When aIsLocal is false, the row is removed without consulting mSyncCardID.
		    	rtn = aSQL.delete("GoogleContactSync", "CardID=?", new String[] { String.valueOf(aCardID) });	    		
	    	}
	    	
	    	if (isAutoClose) {
	    		WCXF_Utility.closeDatabase(aContext);
	    	}        
        }//end if
    	
    	return rtn;  	
    }//end function deleteSyncContact
    
	/**
	 * Check table exist
	 * 
	 * @param String aTableName
	 * @param SQLiteDatabase aSQL
	 * 
	 */  
	public static boolean exists(SQLiteDatabase aSQL, String aTableName) {  
		// Becomes true only if the query runs. For a missing table rawQuery throws an
		// SQLException, which is caught and leaves the result false.
		boolean c = false;  

		try {  
			String getSQL = "SELECT * FROM " + aTableName;
			aSQL.rawQuery(getSQL, null);
			c = true;  
		} catch (SQLException e) {
			// nothing  
		}  
      
		return c;  
	}//end function exists    
    
    /**
     * Truncat sync log.
     * 
     * @param Context aContext
     * 
     */
    public static void truncatSyncLog(Context aContext, SQLiteDatabase aSQL) {
    	boolean isAutoClose = false;
    	
    	if (aSQL == null) { 
    		aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
    		isAutoClose = true;
    	}

        if (aSQL != null) {
		    // Each table is checked before deleting, so a database lacking one table still has the
		    // others emptied. delete with a null WHERE clause removes all rows.
		    if (exists(aSQL, "GoogleContactSync")) {
		    	aSQL.delete("GoogleContactSync", null, null);
	    	}
	    	
		    if (exists(aSQL, "GoogleGroupSync")) {
		    	aSQL.delete("GoogleGroupSync", null, null);
		    }

		    if (exists(aSQL, "PicasaSync")) {
		    	aSQL.delete("PicasaSync", null, null);
		    } 

	    	// A caller-supplied handle stays open; only a database opened above is closed.
	    	if (isAutoClose) {
	    		WCXF_Utility.closeDatabase(aContext);
	    	}
        }//end if
    }//end function truncatSyncLog    
    
    /**
     * Load sync picasa.
     * 
     * @param Context aContext
     * 
     */
    public static List<PicasaInfo> loadSyncPicasa(Context aContext) {
    	// Maps every PicasaSync row by the PICASA_ positions. An empty list means no rows or no
    	// database.
    	List<PicasaInfo> getLocalEntries = new ArrayList<PicasaInfo>();
        
        SQLiteDatabase mySQL = null;
            
    	mySQL = WCXF_Utility.getSQLiteDatabase(aContext, false);

        if (mySQL != null) {
	        Cursor getCursor = mySQL.rawQuery("SELECT * FROM PicasaSync", null);
	        
	        if (getCursor != null) {
		        while(getCursor.moveToNext()) {
		        	PicasaInfo obj = new PicasaInfo();
		
		        	obj.mCardID = getCursor.getString(PICASA_CARD_ID);
		        	obj.mAlbumID = getCursor.getString(PICASA_ALBUM_ID);
		        	obj.mPhotoID = getCursor.getString(PICASA_PHOTO_ID);
		        	obj.mSelfLink = getCursor.getString(PICASA_SELF_LINK);
		        	obj.mSide = getCursor.getInt(PICASA_SIDE);
		        	obj.mExt1 = getCursor.getString(PICASA_EXT1);
		        	
		        	getLocalEntries.add(obj);
		        }//end while
		        
		        getCursor.close();
	        }//end if
        }//end if
        
        return getLocalEntries;    	
    }//end function loadSyncPicasa
    
	/**
     * Query sync picasa.
     * 
     * @param Context aContext
     * @param String aCardID
     * @param int aSide
     * 
     */
    public static PicasaInfo querySyncPicasa(Context aContext, SQLiteDatabase aSQL, String aCardID, int aSide) {
    	// Stays null when no row matches. A database opened here is not closed.
    	PicasaInfo getPicasaInfo = null;
            
    	if (aSQL == null) {
        	aSQL = WCXF_Utility.getSQLiteDatabase(aContext, false);
    	}

        if (aSQL != null) {
	        // CardID is bound as an argument, while the int side is appended to the SQL text. The
	        // pair selects the row for one side of a card, and only the first match is read.
	        Cursor getCursor = aSQL.rawQuery("SELECT * FROM PicasaSync WHERE CardID=? AND Side=" + aSide, new String[] { String.valueOf(aCardID) });
	        
	        if (getCursor != null) {
		        if (getCursor.getCount() > 0) {
		        	getCursor.moveToNext();
		
		        	getPicasaInfo = new PicasaInfo();
		        	
		        	getPicasaInfo.mCardID = getCursor.getString(PICASA_CARD_ID);
		        	getPicasaInfo.mAlbumID = getCursor.getString(PICASA_ALBUM_ID);
		        	getPicasaInfo.mPhotoID = getCursor.getString(PICASA_PHOTO_ID);
		        	getPicasaInfo.mSelfLink = getCursor.getString(PICASA_SELF_LINK);
		        	getPicasaInfo.mSide = getCursor.getInt(PICASA_SIDE);
		        	getPicasaInfo.mExt1 = getCursor.getString(PICASA_EXT1);
		        }//end if
		        
	    		getCursor.close();
	        }//end if
        }//end if
    	
        return getPicasaInfo;    	
    }//end function querySyncPicasa    
    
    /**
     * Delete sync picasa entries
     * 
     * @param Context aContext
     * @param String aCardID
     * 
     */
    public static long deleteSyncPicasa(Context aContext, SQLiteDatabase aSQL, String aCardID) {
    	long rtn = -1;
    	
    	boolean isAutoClose = false;
    	
    	if (aSQL == null) {
    		aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
    		isAutoClose = true;
    	}

        if (aSQL != null) {
	    	// Removes the card's rows for every side at once and returns how many were deleted.
	    	rtn = aSQL.delete("PicasaSync", "CardID=?", new String[] { String.valueOf(aCardID) });
	    	
	    	if (isAutoClose) {
	    		WCXF_Utility.closeDatabase(aContext);
	    	}
        }//end if
    	
    	return rtn;  	
    }//end function deleteSyncPicasa    
    
    /**
     * Delete sync picasa entry
     * 
     * @param Context aContext
     * @param String aCardID
     * @param int aSide
     * 
     */
    public static long deleteSyncPicasa(Context aContext, SQLiteDatabase aSQL, String aCardID, int aSide) {
    	long rtn = -1;
    	
    	boolean isAutoClose = false;
    	
    	if (aSQL == null) {
    		aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
    		isAutoClose = true;
    	}

        if (aSQL != null) {
	    	// Restricts the delete to one side and leaves the card's rows for other sides.
	    	rtn = aSQL.delete("PicasaSync", "CardID=? AND Side=" + aSide, new String[] { String.valueOf(aCardID) });
	    	
	    	if (isAutoClose) {
	    		WCXF_Utility.closeDatabase(aContext);
	    	}
        }//end if
    	
    	return rtn;  	
    }//end function deleteSyncPicasa   
    
	/**
     * Insert sync picasa.
     * 
     * @param Context aContext
     * @param PicasaInfo aPicasaInfo
     * 
     */
    public static long insertSyncPicasa(Context aContext, SQLiteDatabase aSQL, PicasaInfo aPicasaInfo) {
    	long rtn = -1;
    	
    	boolean isAutoClose = false;
    	
    	if (aSQL == null) {
    		aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
    		isAutoClose = true;
    	}

        if (aSQL != null) {
	    	ContentValues values = new ContentValues();
	    	
	    	// No check is made for an existing row with the same CardID and Side. A caller wanting
	    	// one row per side must delete or use updateSyncPicasa first.
	    	values.put("CardID", aPicasaInfo.mCardID);
	    	values.put("AlbumID", aPicasaInfo.mAlbumID);
	    	values.put("PhotoID", aPicasaInfo.mPhotoID);
	    	values.put("SelfLink", aPicasaInfo.mSelfLink);
	    	values.put("Side", aPicasaInfo.mSide);
	    	values.put("Ext1", aPicasaInfo.mExt1);
	    	
	    	rtn = aSQL.insert("PicasaSync", null, values);
	    	values.clear();
	    	
	    	if (isAutoClose) {
	    		WCXF_Utility.closeDatabase(aContext);
	    	}
        }//end if
    	
    	return rtn;  	
    }//end function insertSyncPicasa 
    
    /**
     * Update sync picasa.
     * 
     * @param Context aContext
     * @param PicasaInfo aPicasaInfo
     * 
     */
    public static long updateSyncPicasa(Context aContext, SQLiteDatabase aSQL, PicasaInfo aPicasaInfo) {
    	long rtn = -1;
    	
    	boolean isAutoClose = false;
    	
    	if (aSQL == null) {
    		aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
    		isAutoClose = true;
    	}

        if (aSQL != null) {
	    	ContentValues values = new ContentValues();
	    	// Only Ext1 changes; the album, photo, link and side columns keep the values they were
	    	// inserted with.
	    	values.put("Ext1", aPicasaInfo.mExt1);
	    	
	    	// The row is found by aPicasaInfo's card ID and side. Returns 0 if no such row exists.
	    	rtn = aSQL.update("PicasaSync", values, "CardID=? AND Side=" + aPicasaInfo.mSide, new String[] { String.valueOf(aPicasaInfo.mCardID) });
	    	values.clear();
	    	
	    	if (isAutoClose) {
	    		WCXF_Utility.closeDatabase(aContext);
	    	}
        }//end if
    	
    	return rtn;  	
    }//end function updateSyncPicasa     
    
/*******************************
 * Sync compared function *
 *******************************/          
    
    /**
     * Get sync status: 2 if the Google date is newer, otherwise 0
     * 
     * @param long aLocalDate
     * @param long aGoogleDate
     * 
     */
    public static int doSyncStatus(long aLocalDate, long aGoogleDate) {
    	int rtn = 0;
    	
    	// A zero on either side counts as an unknown date and yields 0. For example, local 100
    	// with Google 200 gives 2, while local 200 with Google 100, or two equal dates, gives 0.
    	if (aLocalDate != 0 && aGoogleDate != 0) {
    		if (aLocalDate < aGoogleDate) { 
        		rtn = 2;
        	}//end if
    	}
    	
    	return rtn;
    }//end function doSyncStatus
    
    /**
     * Get sync status
     * 
     * @param SyncEntry aLocalEntry
     * @param SyncEntry aGoogleEntry
     * 
     */
    public static void doSyncStatus(SyncEntry aLocalEntry, SyncEntry aGoogleEntry) {
    	// The branches are tested in order and only aLocalEntry is changed; aGoogleEntry is read
    	// but never written.
    	if (aLocalEntry.mStatus != 1 && 
    		(aLocalEntry.mETag == null || aLocalEntry.mETag.length() == 0)) { //Local new
    		aLocalEntry.mStatus = 2;
    	} else if (aLocalEntry.mStatus != 1 &&
    				aLocalEntry.mETag.compareTo(aGoogleEntry.mETag) == 0) { //Local = Google
			// ETags compare equal, so the entry is set to Status 0 without looking at times.
			aLocalEntry.mStatus = 0;
    	} else if (aLocalEntry.mStatus == 1) { //Local modified
    		if (aLocalEntry.mModifiedTime != null && aLocalEntry.mModifiedTime.length() != 0) {
	    		if (aGoogleEntry.mModifiedTime != null && aGoogleEntry.mModifiedTime.length() != 0) {
	    			long getLocalModifiedTime = DateUtility.convertSSSDateToLong(aLocalEntry.mModifiedTime);
	    			long getGoogleModifiedTime = DateUtility.convertSSSDateToLong(aGoogleEntry.mModifiedTime);     
	    			
	    			int getStatus = SyncUtility.doSyncStatus(getLocalModifiedTime, getGoogleModifiedTime);
	    			
	    			if (getStatus != 0) {
	    				aLocalEntry.mStatus = getStatus;
	    			}
	    		} else {
	    			// The remote entry has no time, so Status stays 1.
	    			aLocalEntry.mStatus = 1;
	    		}
    		} else {
    			// A locally modified entry without its own time is set to 2.
    			aLocalEntry.mStatus = 2;
    		}
    	}//end else if
    	else {
			// Reached when Status is not 1 and the ETags differ. The remote time wins only when it
			// is strictly later; otherwise the existing status is kept.
			long getLocalModifiedTime = DateUtility.convertSSSDateToLong(aLocalEntry.mModifiedTime);
			long getGoogleModifiedTime   = DateUtility.convertSSSDateToLong(aGoogleEntry.mModifiedTime);     
			
			int getStatus = SyncUtility.doSyncStatus(getLocalModifiedTime, getGoogleModifiedTime);
			
			if (getStatus != 0) {
				aLocalEntry.mStatus = getStatus;
			}    		
    	}//end else
    	
    	// Action 3 is delete, action 1 is update
    	if (aLocalEntry.mStatus == 2) {
    		// A Status 2 entry takes its action from the remote entry: 3 is copied, and any other
    		// value becomes 1.
    		if (aGoogleEntry.mAction != 3) {
    			aLocalEntry.mAction = 1;
    		} else {
    			aLocalEntry.mAction = 3;
    		}//end if
    	} else if (aLocalEntry.mStatus == 1 && aLocalEntry.mAction != 3) { //Local newer
    		// A Status 1 entry keeps action 3, and any other action is forced to 1. Status 0
    		// leaves the action unchanged.
    		aLocalEntry.mAction = 1;
    	}
    }//end function doSyncStatus
    
    /**
     * Is modify contact
     * 
     * @param SyncEntry aLocalEntry
     * @param SyncEntry aGoogleEntry
     * 
     */
    public static boolean isModifyContact(SyncEntry aLocalEntry, SyncEntry aGoogleEntry) {
    	// True when the local time is missing or empty, or when both times exist and the local one
    	// is not later. False when the local time exists but the remote one is missing. For
    	// example, local 100 with Google 100 gives true, and local 200 with Google 100 gives
    	// false.
    	boolean rtn = false;
    	
    	if (aLocalEntry.mModifiedTime != null && aLocalEntry.mModifiedTime.length() != 0) {
			long getLocalModifiedTime = DateUtility.convertSSSDateToLong(aLocalEntry.mModifiedTime);
			
    		if (aGoogleEntry.mModifiedTime != null && aGoogleEntry.mModifiedTime.length() != 0) {
    			long getGoogleModifiedTime = DateUtility.convertSSSDateToLong(aGoogleEntry.mModifiedTime);   
    			
    			// Equal times count as modified, because the test is <= rather than <.
    			if (getLocalModifiedTime <= getGoogleModifiedTime) {
    				rtn = true;
    			}    			
    		}
    	} else {
			rtn = true;
    	}
    		
    	return rtn;
    }//end function isModifyContact
    
}//end class SyncUtility
