package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

/**
 * Cards queued for background recognition: one WCCard_Batch row per card side, with the
 * translation language in Data1, the card side in Data2 and the image source in Data3.
 */
public class Batch extends DatabaseBase
{
	/**
	 * Queues every side of the card. Returns false if a row could not be written.
	 */
	public static boolean insertBatchCard(BatchModel aBatch)
	{
		if (mSQL == null)
			return false;

		boolean result = true;
		for (ModelInfo info : aBatch.mInfos)
		{
			ContentValues values = new ContentValues();
			values.put("CardID", aBatch.mCardID);
			values.put("Status", aBatch.mStatus);
			values.put("GroupID", aBatch.mGroupID);
			values.put("Angle", info.mAngle);
			values.put("ZoomSize", info.mZoomSize);
			values.put("Language", info.mRecogLang);
			values.put("ImageProcess", info.mImageProcessType);
			values.put("Data1", String.valueOf(aBatch.mTransLang));
			values.put("Data2", String.valueOf(info.mCardSide));
			values.put("Data3", String.valueOf(aBatch.mImageSource));
			result &= mSQL.insert("WCCard_Batch", null, values) != -1;
		}
		return result;
	}

	/**
	 * Fills the card's front and rear recognition languages that are still empty from its
	 * queued sides (side 1 is the rear, any other the front). Returns false when nothing is
	 * queued for the card.
	 */
	public static boolean querytBatchCardField(CardModel aCard)
	{
		if (mSQL == null || aCard == null)
			return false;

		Cursor cursor = mSQL.rawQuery("SELECT Language, Data2 FROM WCCard_Batch WHERE CardID=? ORDER BY RecordID", new String[] { aCard.mID });
		boolean found = cursor.getCount() > 0;
		while (cursor.moveToNext())
		{
			String language = String.valueOf(cursor.getInt(0));
			if ("1".equals(cursor.getString(1)))
			{
				if (aCard.mRearRecognizedLang == null || aCard.mRearRecognizedLang.length() == 0)
					aCard.mRearRecognizedLang = language;
			} else if (aCard.mFrontRecognizedLang == null || aCard.mFrontRecognizedLang.length() == 0)
			{
				aCard.mFrontRecognizedLang = language;
			}
		}
		cursor.close();
		return found;
	}
	/**
	 * The first card still waiting (Status 0) with every side queued for it so far, or null when
	 * nothing waits.
	 */
	public static BatchModel queryNextBatchCard()
	{
		if (mSQL == null)
			return null;

		Cursor cursor = mSQL.rawQuery("SELECT CardID, GroupID, Angle, ZoomSize, Language, ImageProcess, Data1, Data2, Data3 FROM WCCard_Batch"
				+ " WHERE CardID=(SELECT CardID FROM WCCard_Batch WHERE Status=0 ORDER BY RecordID LIMIT 1) AND Status=0 ORDER BY RecordID", null);
		BatchModel batch = null;
		while (cursor.moveToNext())
		{
			if (batch == null)
			{
				batch = new BatchModel();
				batch.mCardID = cursor.getString(0);
				batch.mGroupID = cursor.getInt(1);
				batch.mTransLang = parseInt(cursor.getString(6));
				batch.mImageSource = parseInt(cursor.getString(8));
			}
			ModelInfo info = new ModelInfo();
			info.mAngle = cursor.getInt(2);
			info.mZoomSize = cursor.getInt(3);
			info.mRecogLang = cursor.getInt(4);
			info.mImageProcessType = cursor.getInt(5);
			info.mCardSide = parseInt(cursor.getString(7));
			batch.mInfos.add(info);
		}
		cursor.close();
		return batch;
	}

	/** The number of cards still waiting for recognition. */
	public static int queryBatchCardCount()
	{
		if (mSQL == null)
			return 0;

		Cursor cursor = mSQL.rawQuery("SELECT COUNT(DISTINCT CardID) FROM WCCard_Batch WHERE Status=0", null);
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	/** Takes the card's queued sides off the queue. */
	public static boolean deleteBatchCard(String aCardID)
	{
		return mSQL != null && mSQL.delete("WCCard_Batch", "CardID=?", new String[] { aCardID }) > 0;
	}

	private static int parseInt(String aValue)
	{
		try
		{
			return Integer.parseInt(aValue);
		} catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
