package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;

import java.util.ArrayList;

/**
 * Google sync records: GoogleContactSync (one row per card) and GoogleGroupSync (one row per
 * group). Status 1 = changed here, waiting for the next sync. Action: 0 none, 1 update, 2 add,
 * 3 delete.
 */
public class Sync extends DatabaseBase
{
	private static final String CONTACT_COLUMNS = "CardID, GoogleID, ETag, ModifiedTime, Status, Action, ContactPhotoETag, FrontCardETag, RearCardETag";

	private static String nullToEmpty(String aValue)
	{
		return aValue == null ? "" : aValue;
	}

	/**
	 * The card's sync record. Never null: with no row the entry holds only the card ID, and
	 * updateSyncContactByLocal on it changes nothing.
	 */
	public static SyncEntry querySyncContact(String aCardID)
	{
		SyncEntry entry = new SyncEntry();
		entry.mLocalID = aCardID;
		if (mSQL != null)
		{
			Cursor cursor = mSQL.rawQuery("SELECT " + CONTACT_COLUMNS + " FROM GoogleContactSync WHERE CardID=?", new String[] { aCardID });
			if (cursor.moveToFirst())
			{
				entry.mGoogleID = nullToEmpty(cursor.getString(1));
				entry.mETag = nullToEmpty(cursor.getString(2));
				entry.mModifiedTime = nullToEmpty(cursor.getString(3));
				entry.mStatus = cursor.getInt(4);
				entry.mAction = cursor.getInt(5);
				entry.mPhotoETag = nullToEmpty(cursor.getString(6));
				entry.mFrontETag = nullToEmpty(cursor.getString(7));
				entry.mRearETag = nullToEmpty(cursor.getString(8));
			}
			cursor.close();
		}
		return entry;
	}

	private static boolean querySyncContactExist(String aCardID)
	{
		Cursor cursor = mSQL.rawQuery("SELECT 1 FROM GoogleContactSync WHERE CardID=?", new String[] { aCardID });
		boolean exist = cursor.getCount() > 0;
		cursor.close();
		return exist;
	}

	/**
	 * Writes the entry's values to the card's row. The stored time is only moved forward: an
	 * older mModifiedTime is ignored once the card has a Google ID. Returns the rows changed.
	 */
	public static int updateSyncContactByLocal(SyncEntry aEntry)
	{
		if (mSQL == null)
			return 0;

		SyncEntry stored = querySyncContact(aEntry.mLocalID);
		ContentValues values = new ContentValues();
		if (stored.mGoogleID.length() == 0 || stored.mModifiedTime.length() == 0
				|| stored.mModifiedTime.compareTo(nullToEmpty(aEntry.mModifiedTime)) < 0)
			values.put("ModifiedTime", aEntry.mModifiedTime);
		values.put("GoogleID", aEntry.mGoogleID);
		values.put("ETag", aEntry.mETag);
		values.put("Status", aEntry.mStatus);
		values.put("Action", aEntry.mAction);
		values.put("ContactPhotoETag", aEntry.mPhotoETag);
		values.put("FrontCardETag", aEntry.mFrontETag);
		values.put("RearCardETag", aEntry.mRearETag);
		return mSQL.update("GoogleContactSync", values, "CardID=?", new String[] { aEntry.mLocalID });
	}

	/**
	 * The records of the cards changed here and waiting for the next sync (status 1).
	 */
	public static ArrayList<SyncEntry> queryChangedSyncContactList()
	{
		ArrayList<SyncEntry> entries = new ArrayList<SyncEntry>();
		if (mSQL == null)
			return entries;

		ArrayList<String> cardIDs = new ArrayList<String>();
		Cursor cursor = mSQL.rawQuery("SELECT CardID FROM GoogleContactSync WHERE Status=1", null);
		while (cursor.moveToNext())
			cardIDs.add(cursor.getString(0));
		cursor.close();
		for (String cardID : cardIDs)
			entries.add(querySyncContact(cardID));
		return entries;
	}

	/**
	 * The card synced with the Google contact, or null when none is.
	 */
	public static String queryCardIDByGoogleID(String aGoogleID)
	{
		if (mSQL == null || aGoogleID == null || aGoogleID.length() == 0)
			return null;

		Cursor cursor = mSQL.rawQuery("SELECT CardID FROM GoogleContactSync WHERE GoogleID=?", new String[] { aGoogleID });
		String cardID = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return cardID;
	}

	/**
	 * Queues a new card for upload. A card that already has a row is marked changed instead.
	 */
	public static boolean insertSyncContact(String aCardID)
	{
		if (mSQL == null)
			return false;
		if (querySyncContactExist(aCardID))
			return updateSyncContact(aCardID, false);

		ContentValues values = new ContentValues();
		values.put("CardID", aCardID);
		values.put("ModifiedTime", DateTimeUtil.getSyncNowDate());
		values.put("Status", 1);
		values.put("Action", 2);
		return mSQL.insert("GoogleContactSync", null, values) != -1;
	}

	/**
	 * Marks the card changed here. A card not yet on Google stays an add (2), one already there
	 * becomes an update (1), a pending add, update or delete is kept. aIsPhotoChanged also
	 * clears the photo's ETag so the photo is sent again. A card without a row gets one.
	 */
	public static boolean updateSyncContact(String aCardID, boolean aIsPhotoChanged)
	{
		if (mSQL == null)
			return false;
		if (!querySyncContactExist(aCardID))
			return insertSyncContact(aCardID);

		SyncEntry entry = querySyncContact(aCardID);
		entry.mModifiedTime = DateTimeUtil.getSyncNowDate();
		entry.mStatus = 1;
		if (entry.mAction == 0)
			entry.mAction = entry.mGoogleID.length() == 0 ? 2 : 1;
		if (aIsPhotoChanged)
			entry.mPhotoETag = "";
		return updateSyncContactByLocal(entry) > 0;
	}

	/**
	 * Marks the card changed and clears the ETag of its front (aIsFront) or rear card image, so
	 * that image is sent again.
	 */
	public static boolean updateSyncContactImage(String aCardID, boolean aIsFront)
	{
		if (!updateSyncContact(aCardID, false))
			return false;

		ContentValues values = new ContentValues();
		values.put(aIsFront ? "FrontCardETag" : "RearCardETag", "");
		return mSQL.update("GoogleContactSync", values, "CardID=?", new String[] { aCardID }) > 0;
	}

	/**
	 * A card already on Google keeps its row, marked as a pending delete; otherwise the row goes.
	 */
	public static boolean deleteSyncContact(String aCardID)
	{
		if (mSQL == null)
			return false;

		SyncEntry entry = querySyncContact(aCardID);
		if (entry.mGoogleID.length() > 0)
		{
			ContentValues values = new ContentValues();
			values.put("Status", 1);
			values.put("Action", 3);
			return mSQL.update("GoogleContactSync", values, "CardID=?", new String[] { aCardID }) > 0;
		}
		return mSQL.delete("GoogleContactSync", "CardID=?", new String[] { aCardID }) > 0;
	}

	/**
	 * Forgets every sync record, so the next sync starts from Google's data.
	 */
	public static void deleteSyncTable()
	{
		if (mSQL == null)
			return;

		mSQL.delete("GoogleContactSync", null, null);
		mSQL.delete("GoogleGroupSync", null, null);
		mSQL.delete("PicasaSync", null, null);
	}

	/**
	 * Starts the sync records anew so the next sync uploads everything: every card and every
	 * user group is queued as an add, the sync groups 4 to 7 get plain rows.
	 */
	public static void rebuildSyncTable(Context aContext)
	{
		openDatabase(aContext);
		if (mSQL == null)
			return;

		deleteSyncTable();
		ArrayList<String> cardIDs = new ArrayList<String>();
		Cursor cursor = mSQL.rawQuery("SELECT DISTINCT CardID FROM WCCard", null);
		while (cursor.moveToNext())
			cardIDs.add(cursor.getString(0));
		cursor.close();
		for (String cardID : cardIDs)
			insertSyncContact(cardID);

		ArrayList<Integer> groupIDs = new ArrayList<Integer>();
		cursor = mSQL.rawQuery("SELECT GroupID FROM WCGroup WHERE GroupID>=4 AND GroupID<>100", null);
		while (cursor.moveToNext())
			groupIDs.add(cursor.getInt(0));
		cursor.close();
		for (int groupID : groupIDs)
		{
			if (groupID <= 7)
				insertGroupSync(String.valueOf(groupID), 0, 0);
			else
				insertGroupSync(String.valueOf(groupID), 1, 2);
		}
	}

	public static boolean insertGroupSync(String aGroupID, int aStatus, int aAction)
	{
		if (mSQL == null)
			return false;

		ContentValues values = new ContentValues();
		values.put("GroupID", aGroupID);
		values.put("Status", aStatus);
		values.put("Action", aAction);
		return mSQL.insert("GoogleGroupSync", null, values) != -1;
	}

	static boolean queryGroupSyncExist(int aGroupID)
	{
		Cursor cursor = mSQL.rawQuery("SELECT 1 FROM GoogleGroupSync WHERE GroupID=?", new String[] { String.valueOf(aGroupID) });
		boolean exist = cursor.getCount() > 0;
		cursor.close();
		return exist;
	}

	/**
	 * Queues a change of a group (1 update, 3 delete). A group never sent to Google needs no
	 * delete, so its row just goes; a renamed one not yet sent stays an add.
	 */
	static void markGroupSync(int aGroupID, int aAction)
	{
		String[] args = new String[] { String.valueOf(aGroupID) };
		Cursor cursor = mSQL.rawQuery("SELECT GoogleID, Action FROM GoogleGroupSync WHERE GroupID=?", args);
		if (cursor.moveToFirst())
		{
			boolean isOnGoogle = cursor.getString(0) != null && cursor.getString(0).length() > 0;
			int action = cursor.getInt(1);
			if (aAction == 3 && !isOnGoogle)
			{
				mSQL.delete("GoogleGroupSync", "GroupID=?", args);
			} else
			{
				ContentValues values = new ContentValues();
				values.put("Status", 1);
				values.put("Action", aAction == 1 && action == 2 ? 2 : aAction);
				values.put("ModifiedTime", DateTimeUtil.getSyncNowDate());
				mSQL.update("GoogleGroupSync", values, "GroupID=?", args);
			}
		}
		cursor.close();
	}
}
