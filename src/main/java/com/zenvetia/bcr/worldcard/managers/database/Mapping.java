/*
 * Reads and writes Mapping_Table rows that link a card's CardID to a contact RawId, together with
 * GoogleId and TargetGoogle values, and checks whether a card exists in WCCard. All methods are
 * static and share the mSQL handle from DatabaseBase. Every method but queryCardExist opens the
 * database through openDatabase(aContext) while mSQL is null, so queryCardExist depends on an
 * earlier call having opened it. Each method returns a neutral value ("", false, or an array
 * holding only "") when the handle stays null or no row qualifies.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

public class Mapping extends DatabaseBase
{

	public static boolean queryCardExist(String aCardID, int aCategoryID)
	{
		boolean find = false;
		if (mSQL != null)
		{
			Cursor cursorOfCard;

			// Category id 1 looks up WCCard by CardID alone; any other id also requires that
			// GroupID.
			if (aCategoryID == 1)
			{
				cursorOfCard = mSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=?", new String[]{String.valueOf(aCardID)});
				if (cursorOfCard != null && cursorOfCard.getCount() > 0)
				{
					find = true;
					cursorOfCard.close();
					return find;
				}
				cursorOfCard.close();
			} else
			{
				cursorOfCard = mSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=? AND GroupID = " + aCategoryID, new String[]{String.valueOf(aCardID)});
				if (cursorOfCard != null && cursorOfCard.getCount() > 0)
				{
					find = true;
					cursorOfCard.close();
					return find;
				}
				cursorOfCard.close();
			}
		}
		return find;
	}

	/**
	 * Returns every RawId mapped to the card for that TargetGoogle value, in cursor order. With no
	 * rows it returns {""} rather than an empty array, so callers can always read element 0.
	 */
	public static String[] queryRawId(String aCardID, String aTargetGoogle, Context aContext)
	{
		String[] unknowId = new String[1];
		unknowId[0] = "";
		if (mSQL == null)
		{
			openDatabase(aContext);
		}
		if (mSQL != null)
		{
			Cursor cursor = mSQL.rawQuery("SELECT RawId FROM Mapping_Table WHERE CardID = ? AND TargetGoogle=?", new String[]{String.valueOf(aCardID), String.valueOf(aTargetGoogle)});
			if (cursor != null)
			{
				// The array is sized from getCount, so the loop fills it exactly.
				String[] idArray = new String[cursor.getCount()];
				int index = 0;
				while (cursor.moveToNext())
				{
					idArray[index] = cursor.getString(0);
					index++;
				}
				cursor.close();
				if (index == 0)
					idArray = new String[]{""};
				return idArray;
			}
			cursor.close();
		}
		return unknowId;
	}

	public static boolean deleteRawId(String rawId, Context aContext)
	{
		boolean find = false;
		if (mSQL == null)
		{
			openDatabase(aContext);
		}
		if (mSQL != null)
		{
			Log.v("lynntest", "delete" + rawId);
			// Deletes every mapping row for the raw id; true means at least one row was removed.
			int cursorOfRawid = mSQL.delete("Mapping_Table", "RawId = ?", new String[]{String.valueOf(rawId)});
			if (cursorOfRawid > 0)
			{
				find = true;
			}
		}
		return find;
	}

	/**
	 * Returns the CardID of the first matching row, or "" when none matches or the database cannot
	 * be opened.
	 */
	public static String queryCardId(String aRawId, String aGoogleId, Context aContext)
	{
		if (mSQL == null)
		{
			openDatabase(aContext);
		}
		if (mSQL != null)
		{
			Cursor cursorOfGoogleId = null;
			// An empty aGoogleId matches on RawId alone; otherwise both ids must match first.
			if (aGoogleId.equals(""))
			{
				cursorOfGoogleId = mSQL.rawQuery("SELECT CardID FROM Mapping_Table WHERE RawId = ?", new String[]{String.valueOf(aRawId)});
			} else
			{
				cursorOfGoogleId = mSQL.rawQuery("SELECT CardID FROM Mapping_Table WHERE RawId = ? AND GoogleId = ?", new String[]{String.valueOf(aRawId), aGoogleId});
			}
			if (cursorOfGoogleId != null)
			{
				if (cursorOfGoogleId.moveToNext())
				{
					String targetId = cursorOfGoogleId.getString(0);
					cursorOfGoogleId.close();
					return targetId;
				}
				if (!aGoogleId.equals(""))
				{
					// no match for this Google account: fall back to any mapping of the raw id
					Log.v("lynntest", "secondRound");
					cursorOfGoogleId = mSQL.rawQuery("SELECT CardID FROM Mapping_Table WHERE RawId = ?", new String[]{String.valueOf(aRawId)});
					if (cursorOfGoogleId.moveToNext())
					{
						String targetId = cursorOfGoogleId.getString(0);
						Log.v("lynntest", "secondRoundGet" + targetId);
						cursorOfGoogleId.close();
						return targetId;
					}
				}
				cursorOfGoogleId.close();
			}
			// Checks before closing because the paths above may already have closed the cursor.
			if (!cursorOfGoogleId.isClosed())
			{
				cursorOfGoogleId.close();
			}
		}
		return "";
	}

	/**
	 * Returns the GoogleId of the first row matching both RawId and CardID, or "" when there is
	 * none.
	 */
	public static String queryTargetGoogleId(String aCardId, String aRawId, Context aContext)
	{
		String googleId = "";
		if (mSQL == null)
		{
			openDatabase(aContext);
		}
		if (mSQL != null)
		{
			Cursor cursorOfGoogleId = mSQL.rawQuery("SELECT GoogleId FROM Mapping_Table WHERE RawId = ? AND CardID = ?", new String[]{String.valueOf(aRawId), String.valueOf(aCardId)});
			if (cursorOfGoogleId != null && cursorOfGoogleId.moveToNext())
			{
				googleId = cursorOfGoogleId.getString(0);
				Log.v("lynntest", "query Google Id:" + googleId);
				cursorOfGoogleId.close();
				return googleId;
			}
			cursorOfGoogleId.close();
		}
		return googleId;
	}

	public static boolean updateTargetGoogleId(String aCardID, String aRawId, String aTargetGoogleId, Context aContext)
	{
		boolean delete = false;

		if (mSQL == null)
		{
			openDatabase(aContext);
		}
		if (mSQL != null)
		{
			ContentValues cv = new ContentValues();
			cv.put("GoogleId", aTargetGoogleId);
			// Sets GoogleId on every row linking this card and raw id. It returns true when at
			// least one row changed and false when none exists, and inserts no row.
			if (mSQL.update("Mapping_Table", cv, "CardID=? AND RawId = ?", new String[]{String.valueOf(aCardID), String.valueOf(aRawId)}) > 0)
			{
				delete = true;
			}
		}
		return delete;
	}

	public static boolean insertMappingTable(String aCardID, String aRawId, String aGoogleId, String aTargetGoogle, Context aContext)
	{
		boolean delete = false;

		if (mSQL == null)
		{
			openDatabase(aContext);
		}
		if (mSQL != null)
		{
			ContentValues values = new ContentValues();
			values.put("CardID", aCardID);
			values.put("RawId", aRawId);
			values.put("TargetGoogle", aTargetGoogle);
			values.put("GoogleId", aGoogleId);
			// SQLiteDatabase.insert returns the new row id, or -1 on error, so a positive value
			// means the row was written; this method does not look for an existing pair first.
			long insert = mSQL.insert("Mapping_Table", null, values);
			if (insert > 0)
			{
				delete = true;
			}
		}
		return delete;
	}

}
