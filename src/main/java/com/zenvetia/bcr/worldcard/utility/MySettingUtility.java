/*
 * Keeps named settings in the Setting table, one row per integer ID, with the ID stored in both
 * DataID and DataType. initMySetting seeds rows 100, 101, 102 and 104 with no Name;
 * updateMySetting fills in a name, queryMySetting reads it, and deleteMySetting removes the row.
 * Each method uses the database passed in or, when given null, obtains one through
 * WCXF_Utility.getSQLiteDatabase.
 */
package com.zenvetia.bcr.worldcard.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

public class MySettingUtility {
	public static long initMySetting(Context ctx, SQLiteDatabase db) {
        long Rid = 0 ;
        boolean hasOpen = false ;

        // Only a database opened here is closed at the end; a database supplied by the caller
        // stays open.
        if ( db == null ) {
            hasOpen = true ;
            db = WCXF_Utility.getSQLiteDatabase(ctx, true);
        }

        if ( db != null ) {

        	ContentValues uvPlayer = new ContentValues();

        	// The seeded rows leave Name unset, so queryMySetting returns "" for them until
        	// updateMySetting stores a name.
        	uvPlayer.put("DataID", 100);
        	uvPlayer.put("DataType", 100) ;
        	db.insert("Setting", null, uvPlayer);
        	uvPlayer.clear();

        	uvPlayer.put("DataID", 101);
        	uvPlayer.put("DataType", 101) ;
        	db.insert("Setting", null, uvPlayer);
        	uvPlayer.clear();

        	uvPlayer.put("DataID", 102);
        	uvPlayer.put("DataType", 102) ;
        	db.insert("Setting", null, uvPlayer);
        	uvPlayer.clear();

        	uvPlayer.put("DataID", 104);
        	uvPlayer.put("DataType", 104) ;
        	db.insert("Setting", null, uvPlayer);
        	uvPlayer.clear();

            if ( hasOpen == true )
                WCXF_Utility.closeDatabase(ctx);
        }

        return Rid;
    }

	public static int queryMySettingCount(Context ctx, SQLiteDatabase db)
	{
	    int Cnt = 0 ;
		Cursor cur = null ;

	    if ( db == null ) {
	        db = WCXF_Utility.getSQLiteDatabase(ctx, false);
	    }

	    if ( db != null ) {
	        // DISTINCT counts name values rather than rows, and SQL treats all NULLs as one value:
	        // right after initMySetting, the four unnamed rows count as 1.
	        String sqlStr = "SELECT DISTINCT Name FROM Setting";
	        cur = db.rawQuery(sqlStr, null);

	        if ( cur != null ) {
	            Cnt = cur.getCount() ;
	            cur.close();
	        }
	    }

	    return Cnt;
	}

	public static String queryMySetting(Context ctx, SQLiteDatabase db, int aDataType)
	{
	    String Name = null ;
		Cursor cur = null ;

	    if ( db == null ) {
	        db = WCXF_Utility.getSQLiteDatabase(ctx, false);
	    }

	    if ( db != null ) {
	        // Only the first matching row is read; a missing row and a null Name both yield the
	        // empty string.
	        String sqlStr = "SELECT * FROM Setting WHERE DataID=" + aDataType;
	        cur = db.rawQuery(sqlStr, null);

	        if ( cur != null ) {
	            if ( cur.getCount() > 0 ) {
	                cur.moveToNext();
	                Name = cur.getString(cur.getColumnIndex("Name"));
	            }

	            cur.close();
	        }
	    }

	    if ( Name == null )
	    	Name = "" ;

	    return Name;
	}

	public static long updateMySetting(Context ctx, SQLiteDatabase db, int aDataType, String aAccountName) {
        long Rid = 0 ;
        boolean hasOpen = false ;

        if ( db == null ) {
            hasOpen = true ;
            db = WCXF_Utility.getSQLiteDatabase(ctx, true);
        }

        if ( db != null ) {
        	ContentValues uvPlayer = new ContentValues();

        	// DataType is rewritten with the same ID, so it stays equal to DataID, the column
        	// deleteMySetting matches on.
        	uvPlayer.put("DataType", aDataType);
        	uvPlayer.put("Name", aAccountName);
        	// Returns the number of rows changed, so 0 means no row with this ID exists, for
        	// example because initMySetting never seeded it.
        	Rid = db.update("Setting", uvPlayer, "DataID=" + aDataType, null);

        	if ( hasOpen == true )
        		WCXF_Utility.closeDatabase(ctx);
        }

        return Rid;
    }

	public static long deleteMySetting(Context ctx, SQLiteDatabase db, int aDataType) {
        long Rid = 0 ;
        boolean hasOpen = false ;

        if ( db == null ) {
            hasOpen = true ;
            db = WCXF_Utility.getSQLiteDatabase(ctx, true);
        }

        if ( db != null ) {
            // Rows are matched on DataType, and the return value is the number of rows deleted.
            Rid = db.delete("Setting", "DataType=" + aDataType, null);

            if ( hasOpen == true )
            	WCXF_Utility.closeDatabase(ctx);
        }

        return Rid;
    }
}
