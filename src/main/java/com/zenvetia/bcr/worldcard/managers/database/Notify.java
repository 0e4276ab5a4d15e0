package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.notify.NotifyModel;

import java.util.ArrayList;

/**
 * Notify rows. Type 0 is the backup reminder, which has no card; 1 birthday, 2 anniversary and
 * 3 contact follow-up each belong to a card.
 */
public class Notify extends DatabaseBase
{
	private static final String VISIBLE = "(Type=0 OR CardID IN (SELECT CardID FROM WCCard))";

	/**
	 * The notifications, oldest first. Card notifications carry their card; those whose card is
	 * gone are left out.
	 */
	public static ArrayList<NotifyModel> queryNotify(Context aContext)
	{
		ArrayList<NotifyModel> list = new ArrayList<NotifyModel>();
		openDatabase(aContext);
		if (mSQL == null)
			return list;

		Cursor cursor = mSQL.rawQuery("SELECT NotifyID, CardID, Type, FieldValue, CreateDate FROM Notify WHERE " + VISIBLE + " ORDER BY CreateDate", null);
		while (cursor.moveToNext())
		{
			NotifyModel model = new NotifyModel();
			model.mNotifyID = cursor.getString(0);
			model.mNotifyCardID = cursor.getString(1);
			model.mNotifyType = cursor.getInt(2);
			model.mNotifyValue = cursor.getString(3);
			model.mCreateDate = cursor.getString(4);
			list.add(model);
		}
		cursor.close();

		for (NotifyModel model : list)
		{
			if (model.mNotifyType != 0)
				model.mCardModel = Card.querySimpleCard(aContext, model.mNotifyCardID);
		}
		return list;
	}

	/**
	 * Number of notifications queryNotify returns.
	 */
	public static int queryNotifyCount()
	{
		int count = 0;
		if (mSQL != null)
		{
			Cursor cursor = mSQL.rawQuery("SELECT COUNT(*) FROM Notify WHERE " + VISIBLE, null);
			if (cursor.moveToFirst())
				count = cursor.getInt(0);
			cursor.close();
		}
		return count;
	}

	public static boolean deleteNotifyByNotifyID(String aNotifyID)
	{
		return mSQL != null && mSQL.delete("Notify", "NotifyID=?", new String[] { aNotifyID }) > 0;
	}

	public static boolean deleteNotifyByType(int aType)
	{
		return mSQL != null && mSQL.delete("Notify", "Type=?", new String[] { String.valueOf(aType) }) > 0;
	}

	/**
	 * Adds a notification unless one with this NotifyID is already stored (a reminder is given
	 * once). Returns true when a row was added.
	 */
	public static boolean insertNotify(String aNotifyID, String aCardID, int aType, String aFieldValue, String aCreateDate)
	{
		if (mSQL == null)
			return false;

		Cursor cursor = mSQL.rawQuery("SELECT 1 FROM Notify WHERE NotifyID=?", new String[] { aNotifyID });
		boolean exists = cursor.moveToFirst();
		cursor.close();
		if (exists)
			return false;

		ContentValues values = new ContentValues();
		values.put("NotifyID", aNotifyID);
		values.put("CardID", aCardID);
		values.put("Type", aType);
		values.put("FieldValue", aFieldValue);
		values.put("CreateDate", aCreateDate);
		return mSQL.insert("Notify", null, values) != -1;
	}
}
