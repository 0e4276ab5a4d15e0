package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Setting rows keyed by DataID, the value kept in Name: 100 = last sync account, 101 = last sync
 * time, 104 = sync start time.
 */
public class MySetting extends DatabaseBase
{
	private static final int[] KEYS = { 100, 101, 104 };

	/**
	 * Adds the rows that are missing. Existing values are kept.
	 */
	public static void init()
	{
		if (mSQL != null)
		{
			for (int key : KEYS)
			{
				ContentValues values = new ContentValues();
				values.put("DataID", key);
				values.put("DataType", key);
				mSQL.insertWithOnConflict("Setting", null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
	}

	/**
	 * Returns "" for a missing row, a NULL value or no open database.
	 */
	public static String queryData(int aDataID)
	{
		String value = null;
		if (mSQL != null)
		{
			Cursor cursor = mSQL.rawQuery("SELECT Name FROM Setting WHERE DataID=?", new String[] { String.valueOf(aDataID) });
			if (cursor.moveToFirst())
				value = cursor.getString(0);
			cursor.close();
		}
		return value == null ? "" : value;
	}

	/**
	 * Stores the value, adding the row if it is missing. Returns true when a row was written.
	 */
	public static boolean updateData(int aDataID, String aValue)
	{
		if (mSQL == null)
			return false;

		ContentValues values = new ContentValues();
		values.put("DataType", aDataID);
		values.put("Name", aValue);
		if (mSQL.update("Setting", values, "DataID=?", new String[] { String.valueOf(aDataID) }) > 0)
			return true;

		values.put("DataID", aDataID);
		return mSQL.insert("Setting", null, values) != -1;
	}
}
