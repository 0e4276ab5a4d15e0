package com.zenvetia.bcr.worldcard.managers.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.zenvetia.bcr.worldcard.models.database.DBHelper;

/**
 * The one shared handle on worldcard.sqlite. All table classes read and write through the static
 * mSQL, which stays null until openDatabase succeeds and again after closeDatabase.
 */
public class DatabaseBase
{
	private static final String TAG = "DatabaseBase";

	protected static SQLiteDatabase mSQL = null;

	private static DBHelper mDBHelper = null;

	/**
	 * Opens the database, creating or upgrading it through DBHelper. Does nothing while it is
	 * open. If opening fails, mSQL stays null.
	 */
	public static synchronized void openDatabase(Context aContext)
	{
		if (mSQL != null && mSQL.isOpen())
			return;

		mDBHelper = new DBHelper(aContext.getApplicationContext());
		try
		{
			mSQL = mDBHelper.getWritableDatabase();
		} catch (SQLiteException e)
		{
			Log.e(TAG, "openDatabase: " + e.getMessage());
			mSQL = null;
		}
	}

	public static synchronized void closeDatabase()
	{
		if (mDBHelper != null)
			mDBHelper.close();
		mDBHelper = null;
		mSQL = null;
	}
}
