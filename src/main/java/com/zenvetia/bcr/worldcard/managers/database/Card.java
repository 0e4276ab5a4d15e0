package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ibm.icu.text.AlphabeticIndex;
import com.ibm.icu.util.ULocale;
import com.zenvetia.bcr.worldcard.defs.UIDefs;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CompanyComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.EnglishComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.HiraganaComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.KoreanComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.NameComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.PinyinComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.StrokeComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.SwedenComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.ThaiComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.ZhuyinComparator;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Cards. A card is one WCCard row per group it belongs to (2 favorites, 3 unverified, 100 when it
 * has no other category; group 1, all cards, has no rows) and its WCCardField rows. The rows of a
 * field share a FieldID; an organization (field type 100) is kept as a company (2), department
 * (4) and job title (5) row, so each can be searched by its own type. Favorites holds the order
 * and quick action of the favorite cards.
 */
public class Card extends DatabaseBase
{
	private static final String TAG = "Card";

	private static final String[] SIMPLE_COLUMNS = { "CardID", "DisplayName", "FirstName", "LastName", "DisplayCompany",
			"DisplayJobTitle", "CreateTime", "ModifiedTime", "RecognizedTime", "FrontRecogLang", "RearRecogLang", "RawContactID" };

	private static final String FIELD_COLUMNS = "FieldID, FieldType, FieldSubtype, FieldValue, Data1, Data2, Data3, Data4, Data5, Data6, Data7, Data8, Data9, Data10, Data11, Data12, Data13";

	/** Field type of a note. */
	private static final int TYPE_NOTE = 11;

	/**
	 * Collations of the sort languages of CardModelManager.getSortLangFromIndexMode: 0 English, 1
	 * Korean, 2 Japanese, 3 Zhuyin, 4 Pinyin, 5 Stroke, 6 Thai, 7 Swedish.
	 */
	private static final String[] SORT_LOCALES = { "en", "ko", "ja", "zh_TW@collation=zhuyin", "zh@collation=pinyin",
			"zh_TW@collation=stroke", "th", "sv" };

	private static final String[][] INDEX_TABLES = { UIDefs.INDEX_BAR_TABLE_ENGLISH, UIDefs.INDEX_BAR_TABLE_KOREAN,
			UIDefs.INDEX_BAR_TABLE_JAPANESE, UIDefs.INDEX_BAR_TABLE_ZHUYIN, UIDefs.INDEX_BAR_TABLE_ENGLISH,
			UIDefs.INDEX_BAR_TABLE_STROKE, UIDefs.INDEX_BAR_TABLE_THAI, UIDefs.INDEX_BAR_TABLE_SWEDEN };

	@SuppressWarnings("unchecked")
	private static final AlphabeticIndex.ImmutableIndex<String>[] mIndexes = new AlphabeticIndex.ImmutableIndex[SORT_LOCALES.length];

	// ===== index letters and order

	/**
	 * The index bar letter of a text in a sort language: its bucket in that language's
	 * alphabetic index, or "#" when the text starts with none of the table's letters. Stroke
	 * counts are circled numbers, so that their char order is the stroke order.
	 */
	static String getIndexLetter(String aText, int aSortLang)
	{
		if (aSortLang < 0 || aSortLang >= SORT_LOCALES.length)
			aSortLang = 0;
		if (aText == null || aText.trim().length() == 0)
			return "#";

		AlphabeticIndex.Bucket<String> bucket;
		synchronized (mIndexes)
		{
			if (mIndexes[aSortLang] == null)
			{
				AlphabeticIndex<String> index = new AlphabeticIndex<String>(new ULocale(SORT_LOCALES[aSortLang]));
				if (aSortLang != 0 && aSortLang != 4 && aSortLang != 7)
					index.addLabels(ULocale.ENGLISH);
				mIndexes[aSortLang] = index.buildImmutableIndex();
			}
			bucket = mIndexes[aSortLang].getBucket(mIndexes[aSortLang].getBucketIndex(aText.trim()));
		}

		String letter = "#";
		if (bucket.getLabelType() == AlphabeticIndex.Bucket.LabelType.NORMAL)
		{
			letter = bucket.getLabel();
			if (aSortLang == 5 && Character.isDigit(letter.charAt(0)))
			{
				int strokes = Integer.parseInt(letter.replaceAll("\\D.*", ""));
				if (strokes <= 20)
					letter = String.valueOf((char) (0x2460 + strokes - 1));
				else if (strokes <= 35)
					letter = String.valueOf((char) (0x3251 + strokes - 21));
				else
					letter = String.valueOf((char) (0x32B1 + strokes - 36));
			}
		}
		return Arrays.asList(INDEX_TABLES[aSortLang]).contains(letter) ? letter : "#";
	}

	private static Comparator<CardModel> getLetterComparator(int aSortLang)
	{
		switch (aSortLang)
		{
			case 1:
				return new KoreanComparator();
			case 2:
				return new HiraganaComparator();
			case 3:
				return new ZhuyinComparator();
			case 4:
				return new PinyinComparator();
			case 5:
				return new StrokeComparator();
			case 6:
				return new ThaiComparator();
			case 7:
				return new SwedenComparator();
			default:
				return new EnglishComparator();
		}
	}

	/**
	 * Sorts as the card list shows the cards. Sort field 0 (name) and 1 (company): by index
	 * letter in the comparator of the sort language, then by name or company within a letter.
	 * 2 to 4: newest created first; 5: newest modified first.
	 */
	private static void sortCards(List<CardModel> aCards, final int aSortField, int aSortLang)
	{
		if (aSortField == 0 || aSortField == 1)
		{
			final Comparator<CardModel> letterComparator = getLetterComparator(aSortLang);
			final Comparator<CardModel> inLetterComparator = aSortField == 0 ? new NameComparator() : new CompanyComparator();
			Collections.sort(aCards, new Comparator<CardModel>()
			{
				@Override
				public int compare(CardModel o1, CardModel o2)
				{
					if (o1.mLetter.equals(o2.mLetter))
						return inLetterComparator.compare(o1, o2);
					return letterComparator.compare(o1, o2);
				}
			});
		} else
		{
			Collections.sort(aCards, new Comparator<CardModel>()
			{
				@Override
				public int compare(CardModel o1, CardModel o2)
				{
					String time1 = aSortField == 5 ? o1.mModifiedTime : o1.mCreatedTime;
					String time2 = aSortField == 5 ? o2.mModifiedTime : o2.mCreatedTime;
					return (time2 == null ? "" : time2).compareTo(time1 == null ? "" : time1);
				}
			});
		}
	}

	// ===== simple cards: the WCCard values of a card, no fields

	private static String simpleColumns(String aPrefix)
	{
		StringBuilder columns = new StringBuilder();
		for (String column : SIMPLE_COLUMNS)
		{
			if (columns.length() > 0)
				columns.append(", ");
			columns.append(aPrefix).append(column);
		}
		return columns.toString();
	}

	private static CardModel readSimpleCard(Cursor aCursor, int aSortField, int aSortLang)
	{
		CardModel card = new CardModel();
		card.mID = aCursor.getString(0);
		card.mDisplayName = aCursor.getString(1);
		card.mFirstName = aCursor.getString(2);
		card.mLastName = aCursor.getString(3);
		card.mDisplayCompany = aCursor.getString(4);
		card.mDisplayJobTitle = aCursor.getString(5);
		card.mCreatedTime = aCursor.getString(6);
		card.mModifiedTime = aCursor.getString(7);
		card.mRecognizedTime = aCursor.getString(8);
		card.mFrontRecognizedLang = aCursor.getString(9);
		card.mRearRecognizedLang = aCursor.getString(10);
		card.mRawContactID = aCursor.getString(11);
		card.mLetter = getIndexLetter(aSortField == 1 ? card.mDisplayCompany : card.mDisplayName, aSortLang);
		return card;
	}

	/**
	 * The cards the query returns, one per CardID, with index letters for the sort settings.
	 */
	private static LinkedList<CardModel> querySimpleCards(Context aContext, String aSql, String[] aArgs, boolean aIsSort)
	{
		LinkedList<CardModel> cards = new LinkedList<CardModel>();
		openDatabase(aContext);
		if (mSQL == null)
			return cards;

		int sortField = AppPreferenceManager.getSortField(aContext);
		int sortLang = CardModelManager.getSortLangFromIndexMode(aContext);
		Cursor cursor = mSQL.rawQuery(aSql, aArgs);
		while (cursor.moveToNext())
			cards.add(readSimpleCard(cursor, sortField, sortLang));
		cursor.close();

		if (aIsSort)
			sortCards(cards, sortField, sortLang);
		return cards;
	}

	public static CardModel querySimpleCard(Context aContext, String aCardID)
	{
		return querySimpleCard(aContext, aCardID, AppPreferenceManager.getSortField(aContext));
	}

	/**
	 * The card's WCCard values, its index letter for aSortType; null for an unknown card.
	 */
	public static CardModel querySimpleCard(Context aContext, String aCardID, int aSortType)
	{
		CardModel card = null;
		openDatabase(aContext);
		if (mSQL != null)
		{
			Cursor cursor = mSQL.rawQuery("SELECT " + simpleColumns("") + " FROM WCCard WHERE CardID=? LIMIT 1", new String[] { aCardID });
			if (cursor.moveToFirst())
				card = readSimpleCard(cursor, aSortType, CardModelManager.getSortLangFromIndexMode(aContext));
			cursor.close();
		}
		return card;
	}

	/**
	 * The cards of a group (1: every card), sorted as the card list shows them when aIsSort,
	 * otherwise in the order they were added.
	 */
	public static LinkedList<CardModel> querySimpleCardList(Context aContext, int aGroupID, boolean aIsSort)
	{
		if (aGroupID == 1)
			return querySimpleCards(aContext, "SELECT " + simpleColumns("") + " FROM WCCard GROUP BY CardID ORDER BY MIN(RecordID)", null, aIsSort);
		return querySimpleCards(aContext, "SELECT " + simpleColumns("") + " FROM WCCard WHERE GroupID=? GROUP BY CardID ORDER BY MIN(RecordID)",
				new String[] { String.valueOf(aGroupID) }, aIsSort);
	}

	/**
	 * The cards in any of the groups; every card when aGroupIDs is null.
	 */
	public static ArrayList<CardModel> querySimpleCardListBySearch(Context aContext, ArrayList<Integer> aGroupIDs, boolean aIsSort)
	{
		if (aGroupIDs == null || aGroupIDs.contains(1))
			return new ArrayList<CardModel>(querySimpleCardList(aContext, 1, aIsSort));

		StringBuilder in = new StringBuilder();
		String[] args = new String[aGroupIDs.size()];
		for (int i = 0; i < args.length; i++)
		{
			in.append(i == 0 ? "?" : ", ?");
			args[i] = String.valueOf(aGroupIDs.get(i));
		}
		return new ArrayList<CardModel>(querySimpleCards(aContext,
				"SELECT " + simpleColumns("") + " FROM WCCard WHERE GroupID IN (" + in + ") GROUP BY CardID ORDER BY MIN(RecordID)", args, aIsSort));
	}

	public static LinkedList<CardModel> queryUnverifiedCardList(Context aContext)
	{
		return querySimpleCardList(aContext, 3, true);
	}

	/**
	 * The favorite cards in their saved order, each with its quick action (mPrefAction, 0 when
	 * none is stored).
	 */
	public static LinkedList<CardModel> queryFavoritesInOrder(Context aContext)
	{
		LinkedList<CardModel> cards = new LinkedList<CardModel>();
		openDatabase(aContext);
		if (mSQL == null)
			return cards;

		int sortField = AppPreferenceManager.getSortField(aContext);
		int sortLang = CardModelManager.getSortLangFromIndexMode(aContext);
		Cursor cursor = mSQL.rawQuery("SELECT " + simpleColumns("W.") + ", F.PrefAction FROM WCCard W LEFT JOIN Favorites F ON F.CardID=W.CardID"
				+ " WHERE W.GroupID=2 GROUP BY W.CardID ORDER BY F.FavoritesOrder IS NULL, F.FavoritesOrder, MIN(W.RecordID)", null);
		while (cursor.moveToNext())
		{
			CardModel card = readSimpleCard(cursor, sortField, sortLang);
			card.mPrefAction = cursor.getInt(SIMPLE_COLUMNS.length);
			cards.add(card);
		}
		cursor.close();
		return cards;
	}

	/**
	 * The cards with a recorded action (call, message, mail, map), latest first.
	 */
	public static LinkedList<CardModel> queryRecentContacts(Context aContext)
	{
		return querySimpleCards(aContext, "SELECT " + simpleColumns("") + " FROM WCCard WHERE LastActionTime IS NOT NULL AND LastActionTime<>''"
				+ " GROUP BY CardID ORDER BY MAX(LastActionTime) DESC", null, false);
	}

	public static int queryCardCount(Context aContext)
	{
		openDatabase(aContext);
		return Group.queryGroupSize(1);
	}

	/**
	 * Category 1 matches the card in any group.
	 */
	public static boolean queryCardExist(String aCardID, int aGroupID)
	{
		return Mapping.queryCardExist(aCardID, aGroupID);
	}

	// ===== search

	/**
	 * IDs of the cards with a field value containing one of the keywords.
	 */
	private static HashSet<String> queryMatchedCardIDs(String... aKeywords)
	{
		HashSet<String> ids = new HashSet<String>();
		if (mSQL == null)
			return ids;

		String where = "FieldValue LIKE ?";
		for (int i = 1; i <= 13; i++)
			where += " OR Data" + i + " LIKE ?";
		for (String keyword : aKeywords)
		{
			String[] args = new String[14];
			Arrays.fill(args, "%" + (keyword == null ? "" : keyword) + "%");
			Cursor cursor = mSQL.rawQuery("SELECT DISTINCT CardID FROM WCCardField WHERE " + where, args);
			while (cursor.moveToNext())
				ids.add(cursor.getString(0));
			cursor.close();
		}
		return ids;
	}

	private static ArrayList<CardModel> filterCards(List<CardModel> aCards, HashSet<String> aIDs)
	{
		ArrayList<CardModel> result = new ArrayList<CardModel>();
		for (CardModel card : aCards)
		{
			if (card != null && aIDs.contains(card.mID))
				result.add(card);
		}
		return result;
	}

	/**
	 * The cards of aCards, in their order, that have a field containing the keyword.
	 */
	public static ArrayList<CardModel> querySearchedCardList(String aKeyword, LinkedList<CardModel> aCards)
	{
		return filterCards(aCards, queryMatchedCardIDs(aKeyword));
	}

	/**
	 * The cards of aCards, in their order, that have a field containing either keyword.
	 */
	public static ArrayList<CardModel> querySearchedCardList(String aKeyword1, String aKeyword2, LinkedList<CardModel> aCards)
	{
		return filterCards(aCards, queryMatchedCardIDs(aKeyword1, aKeyword2));
	}

	/**
	 * Every card that has a field containing either keyword, sorted as the card list.
	 */
	public static ArrayList<CardModel> querySearchedCardList(Context aContext, String aKeyword1, String aKeyword2)
	{
		openDatabase(aContext);
		return filterCards(querySimpleCardList(aContext, 1, true), queryMatchedCardIDs(aKeyword1, aKeyword2));
	}

	private static ArrayList<String> queryCardIDs(String aSql, String[] aArgs)
	{
		ArrayList<String> ids = new ArrayList<String>();
		if (mSQL == null)
			return ids;

		try
		{
			Cursor cursor = mSQL.rawQuery(aSql, aArgs);
			while (cursor.moveToNext())
				ids.add(cursor.getString(0));
			cursor.close();
		} catch (SQLiteException e)
		{
			// An empty condition (" WHERE " alone) matches nothing.
			Log.w(TAG, "queryCardIDs: " + e.getMessage());
		}
		return ids;
	}

	/**
	 * IDs of the cards with a field that meets aWhereSql (" WHERE ..." on WCCardField).
	 */
	public static ArrayList<String> queryAdvanceSearchedCardList(String aWhereSql, String[] aArgs)
	{
		return queryCardIDs("SELECT DISTINCT CardID FROM WCCardField" + aWhereSql, aArgs);
	}

	/**
	 * IDs of the cards that meet aWhereSql (" WHERE ..." on WCCard's times).
	 */
	public static ArrayList<String> queryAdvanceSearchedCardListByDate(String aWhereSql)
	{
		return queryCardIDs("SELECT DISTINCT CardID FROM WCCard" + aWhereSql, null);
	}

	// ===== complete cards: WCCard values, groups and fields

	/**
	 * The normalized field list a field type belongs in, by CardModelManager's list types; an
	 * organization (100) falls back to the company list, an unknown type to list 12 (other).
	 */
	private static int getFieldsPosition(int aFieldType)
	{
		for (int i = 0; i < CardModel.NORMALIZED_FIELDS_COUNT; i++)
		{
			if (CardModelManager.getFieldTypeByNormalizedFieldsOrdinal(i) == aFieldType)
				return i;
		}
		return aFieldType == 100 ? getFieldsPosition(2) : 12;
	}

	/**
	 * The whole card; null for an unknown card.
	 */
	public static CardModel queryCompletedCard(Context aContext, String aCardID)
	{
		CardModel card = querySimpleCard(aContext, aCardID);
		if (card == null)
			return null;

		card.mGroups = queryGroupsOfCard(aCardID);

		CardFieldModel field = null;
		Cursor cursor = mSQL.rawQuery("SELECT " + FIELD_COLUMNS + " FROM WCCardField WHERE CardID=? ORDER BY FieldOrder, FieldID",
				new String[] { aCardID });
		ArrayList<CardFieldModel> fields = new ArrayList<CardFieldModel>();
		while (cursor.moveToNext())
		{
			int fieldID = cursor.getInt(0);
			int type = cursor.getInt(1);
			boolean isOrganization = type == 2 || type == 4 || type == 5;
			if (field != null && field.mFieldID == fieldID && field.mType == 100 && isOrganization)
				continue; // the other rows of the same organization

			field = new CardFieldModel();
			field.mCardID = aCardID;
			field.mFieldID = fieldID;
			field.mType = isOrganization ? 100 : type;
			field.mSubtype = cursor.getInt(2);
			field.mValue = cursor.getString(3);
			for (int i = 1; i <= 12; i++)
				field.mData[i] = cursor.isNull(3 + i) ? "" : cursor.getString(3 + i);
			field.mData[0] = cursor.isNull(16) ? "" : cursor.getString(16);
			fields.add(field);
		}
		cursor.close();
		for (CardFieldModel f : fields)
			card.mNormalizedFields.get(getFieldsPosition(f.mType)).add(f);

		cursor = mSQL.rawQuery("SELECT GoogleID, ContactsRawId FROM GoogleContactSync WHERE CardID=?", new String[] { aCardID });
		if (cursor.moveToFirst())
		{
			card.mSync1 = cursor.getString(0) != null ? cursor.getString(0) : "";
			card.mRawId = cursor.getString(1) != null ? cursor.getString(1) : "";
		}
		cursor.close();
		return card;
	}

	private static boolean isValid(String aValue)
	{
		return aValue != null && aValue.trim().length() > 0;
	}

	/**
	 * The WCCardField rows of a field: FieldType and FieldValue pairs.
	 */
	private static ArrayList<Object[]> getFieldRows(CardFieldModel aField)
	{
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		if (aField.mType == 100)
		{
			if (isValid(aField.mData[1]))
				rows.add(new Object[] { 2, aField.mData[1] });
			if (isValid(aField.mData[4]))
				rows.add(new Object[] { 4, aField.mData[4] });
			if (isValid(aField.mData[6]))
				rows.add(new Object[] { 5, aField.mData[6] });
			if (rows.isEmpty())
				rows.add(new Object[] { 2, aField.mValue });
		} else
		{
			rows.add(new Object[] { aField.mType, aField.mValue });
		}
		return rows;
	}

	private static void insertFieldRows(String aCardID, CardFieldModel aField, int aFieldID, int aOrder)
	{
		aField.mCardID = aCardID;
		aField.mFieldID = aFieldID;
		for (Object[] row : getFieldRows(aField))
		{
			ContentValues values = new ContentValues();
			values.put("CardID", aCardID);
			values.put("FieldID", aFieldID);
			values.put("FieldType", (Integer) row[0]);
			values.put("FieldSubtype", aField.mSubtype);
			values.put("FieldOrder", aOrder);
			values.put("MainField", aOrder == 0);
			values.put("FieldValue", (String) row[1]);
			for (int i = 1; i <= 12; i++)
				values.put("Data" + i, aField.mData[i]);
			values.put("Data13", aField.mData[0]);
			mSQL.insert("WCCardField", null, values);
		}
	}

	private static CardFieldModel getFirstField(CardModel aCard, int aFieldType)
	{
		List<CardFieldModel> list = aCard.mNormalizedFields.get(getFieldsPosition(aFieldType));
		for (CardFieldModel field : list)
		{
			if (field.mType == aFieldType)
				return field;
		}
		return null;
	}

	/**
	 * Sets the card's display values from its first name, organization and address fields and
	 * returns them as WCCard values.
	 */
	private static ContentValues getDisplayValues(Context aContext, CardModel aCard)
	{
		CardFieldModel name = getFirstField(aCard, 1);
		aCard.mDisplayName = aCard.mFirstName = aCard.mLastName = null;
		if (name != null)
		{
			aCard.mDisplayName = isValid(name.mValue) ? name.mValue
					: CardModelManager.getCombinedFullName(aContext, name.mData[1], name.mData[2], name.mData[3]);
			aCard.mFirstName = name.mData[1];
			aCard.mLastName = name.mData[3];
		}
		CardFieldModel organization = getFirstField(aCard, 100);
		aCard.mDisplayCompany = aCard.mDisplayJobTitle = null;
		if (organization != null)
		{
			aCard.mDisplayCompany = organization.mData[1];
			aCard.mDisplayJobTitle = organization.mData[6];
		}
		CardFieldModel address = getFirstField(aCard, 3);

		ContentValues values = new ContentValues();
		values.put("DisplayName", aCard.mDisplayName);
		values.put("FirstName", aCard.mFirstName);
		values.put("LastName", aCard.mLastName);
		values.put("DisplayCompany", aCard.mDisplayCompany);
		values.put("DisplayJobTitle", aCard.mDisplayJobTitle);
		values.put("DisplayAddress", address != null ? address.mValue : null);
		return values;
	}

	/**
	 * The groups to keep rows for: group 1 has none, and a card without a category goes to 100.
	 */
	private static ArrayList<Integer> getStoredGroupIDs(List<GroupModel> aGroups)
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		boolean hasCategory = false;
		for (GroupModel group : aGroups)
		{
			if (group.mID == 1 || group.mID == 100 || ids.contains(group.mID))
				continue;
			ids.add(group.mID);
			if (group.mID != 2 && group.mID != 3)
				hasCategory = true;
		}
		if (!hasCategory)
			ids.add(100);
		return ids;
	}

	/**
	 * Replaces every row of the card with the model's values.
	 */
	private static void writeCard(Context aContext, CardModel aCard, ContentValues aKeptValues)
	{
		ContentValues values = getDisplayValues(aContext, aCard);
		values.put("CardID", aCard.mID);
		values.put("CreateTime", aCard.mCreatedTime);
		values.put("ModifiedTime", aCard.mModifiedTime);
		values.put("RecognizedTime", aCard.mRecognizedTime);
		values.put("FrontRecogLang", aCard.mFrontRecognizedLang);
		values.put("RearRecogLang", aCard.mRearRecognizedLang);
		values.put("RawContactID", aCard.mRawContactID);
		if (aKeptValues != null)
			values.putAll(aKeptValues);

		String[] args = new String[] { aCard.mID };
		mSQL.delete("WCCard", "CardID=?", args);
		mSQL.delete("WCCardField", "CardID=?", args);
		for (int groupID : getStoredGroupIDs(aCard.mGroups))
		{
			values.put("GroupID", groupID);
			mSQL.insert("WCCard", null, values);
		}

		int fieldID = 1;
		for (ArrayList<CardFieldModel> list : aCard.mNormalizedFields)
		{
			for (int i = 0; i < list.size(); i++)
				insertFieldRows(aCard.mID, list.get(i), fieldID++, i);
		}

		boolean isFavorite = false;
		for (GroupModel group : aCard.mGroups)
			isFavorite |= group.mID == 2;
		if (isFavorite)
			insertFavoritePrefIfNotExist(aCard.mID);
		else
			deleteFavoritePref(aCard.mID);
	}

	/**
	 * Saves a new card with its groups and fields. aIsUnverified adds it to the unverified group,
	 * aIsNewTime stamps it created and modified now, aIsRecognized stamps it recognized now. A
	 * card without an ID is refused.
	 */
	public static boolean insertCompletedCard(Context aContext, CardModel aCard, boolean aIsUnverified, boolean aIsNewTime, boolean aIsRecognized)
	{
		openDatabase(aContext);
		if (mSQL == null || aCard == null || !isValid(aCard.mID))
			return false;

		String now = DateTimeUtil.getSyncNowDate();
		if (aIsNewTime || !isValid(aCard.mCreatedTime))
			aCard.mCreatedTime = now;
		if (aIsNewTime || !isValid(aCard.mModifiedTime))
			aCard.mModifiedTime = now;
		if (aIsRecognized)
			aCard.mRecognizedTime = now;
		if (aIsUnverified && !getStoredGroupIDs(aCard.mGroups).contains(3))
		{
			GroupModel unverified = new GroupModel();
			unverified.mID = 3;
			aCard.mGroups.add(unverified);
		}

		mSQL.beginTransaction();
		try
		{
			writeCard(aContext, aCard, null);
			mSQL.setTransactionSuccessful();
		} finally
		{
			mSQL.endTransaction();
		}
		return true;
	}

	/**
	 * Saves the changed card, stamped modified now. Its creation time, last action and raw
	 * contact stay as stored. Returns false for an unknown card.
	 */
	public static boolean updateCompletedCard(Context aContext, CardModel aCard)
	{
		openDatabase(aContext);
		if (mSQL == null || aCard == null)
			return false;

		ContentValues kept = new ContentValues();
		Cursor cursor = mSQL.rawQuery("SELECT CreateTime, LastAction, LastActionTime FROM WCCard WHERE CardID=? LIMIT 1", new String[] { aCard.mID });
		boolean exist = cursor.moveToFirst();
		if (exist)
			DatabaseUtils.cursorRowToContentValues(cursor, kept);
		cursor.close();
		if (!exist)
			return false;

		aCard.mModifiedTime = DateTimeUtil.getSyncNowDate();
		mSQL.beginTransaction();
		try
		{
			writeCard(aContext, aCard, kept);
			mSQL.setTransactionSuccessful();
		} finally
		{
			mSQL.endTransaction();
		}
		aCard.mCreatedTime = kept.getAsString("CreateTime");
		return true;
	}

	/**
	 * Removes the card with its fields, favorite entry, notifications and queued recognition.
	 * Returns false for an unknown card.
	 */
	public static boolean deleteCompletedCard(String aCardID)
	{
		if (mSQL == null)
			return false;

		String[] args = new String[] { aCardID };
		boolean result = mSQL.delete("WCCard", "CardID=?", args) > 0;
		mSQL.delete("WCCardField", "CardID=?", args);
		mSQL.delete("Favorites", "CardID=?", args);
		mSQL.delete("Notify", "CardID=?", args);
		mSQL.delete("WCCard_Batch", "CardID=?", args);
		mSQL.delete("WCCardField_Batch", "CardID=?", args);
		return result;
	}

	/**
	 * Stores the field's new values (the field as read by queryCompletedCard).
	 */
	public static boolean updateField(CardFieldModel aField)
	{
		if (mSQL == null)
			return false;

		String[] args = new String[] { aField.mCardID, String.valueOf(aField.mFieldID) };
		Cursor cursor = mSQL.rawQuery("SELECT FieldOrder FROM WCCardField WHERE CardID=? AND FieldID=? LIMIT 1", args);
		boolean exist = cursor.moveToFirst();
		int order = exist ? cursor.getInt(0) : 0;
		cursor.close();
		if (!exist)
			return false;

		mSQL.delete("WCCardField", "CardID=? AND FieldID=?", args);
		insertFieldRows(aField.mCardID, aField, aField.mFieldID, order);
		return true;
	}

	/**
	 * Stores the list order of the fields as their order; the first becomes the main field.
	 */
	public static void updateFieldsOrder(Context aContext, String aCardID, ArrayList<CardFieldModel> aFields)
	{
		openDatabase(aContext);
		if (mSQL == null)
			return;

		for (int i = 0; i < aFields.size(); i++)
		{
			ContentValues values = new ContentValues();
			values.put("FieldOrder", i);
			values.put("MainField", i == 0);
			mSQL.update("WCCardField", values, "CardID=? AND FieldID=?", new String[] { aCardID, String.valueOf(aFields.get(i).mFieldID) });
		}
	}

	// ===== groups of a card

	public static ArrayList<GroupModel> queryGroupsOfCard(String aCardID)
	{
		ArrayList<GroupModel> groups = new ArrayList<GroupModel>();
		if (mSQL == null)
			return groups;

		Cursor cursor = mSQL.rawQuery("SELECT DISTINCT W.GroupID, G.GroupName, G.GroupNameExt FROM WCCard W LEFT JOIN WCGroup G ON G.GroupID=W.GroupID"
				+ " WHERE W.CardID=? ORDER BY W.GroupID", new String[] { aCardID });
		while (cursor.moveToNext())
		{
			GroupModel group = new GroupModel();
			group.mID = cursor.getInt(0);
			group.mName = cursor.getString(1);
			group.mNameExt = cursor.getString(2);
			groups.add(group);
		}
		cursor.close();
		return groups;
	}

	/**
	 * Puts the card in exactly these groups (into 100 when none is a category). Returns false
	 * for an unknown card.
	 */
	public static boolean updateGroupsOfCard(CardModel aCard, ArrayList<GroupModel> aGroups)
	{
		if (mSQL == null)
			return false;

		ContentValues values = new ContentValues();
		Cursor cursor = mSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=? LIMIT 1", new String[] { aCard.mID });
		boolean exist = cursor.moveToFirst();
		if (exist)
			DatabaseUtils.cursorRowToContentValues(cursor, values);
		cursor.close();
		if (!exist)
			return false;

		values.remove("RecordID");
		mSQL.beginTransaction();
		try
		{
			mSQL.delete("WCCard", "CardID=?", new String[] { aCard.mID });
			for (int groupID : getStoredGroupIDs(aGroups))
			{
				values.put("GroupID", groupID);
				mSQL.insert("WCCard", null, values);
			}
			mSQL.setTransactionSuccessful();
		} finally
		{
			mSQL.endTransaction();
		}
		return true;
	}

	/**
	 * Takes the card out of the group; a card left without a category goes to 100. Returns false
	 * when the card was not in the group.
	 */
	public static boolean deleteGroupOfCard(String aCardID, int aGroupID)
	{
		if (mSQL == null || !queryCardExist(aCardID, aGroupID))
			return false;

		ArrayList<GroupModel> groups = queryGroupsOfCard(aCardID);
		for (int i = groups.size() - 1; i >= 0; i--)
		{
			if (groups.get(i).mID == aGroupID)
				groups.remove(i);
		}
		CardModel card = new CardModel();
		card.mID = aCardID;
		return updateGroupsOfCard(card, groups);
	}

	// ===== favorites

	public static boolean insertFavoritePrefIfNotExist(String aCardID)
	{
		if (mSQL == null)
			return false;

		Cursor cursor = mSQL.rawQuery("SELECT 1 FROM Favorites WHERE CardID=?", new String[] { aCardID });
		boolean exist = cursor.getCount() > 0;
		cursor.close();
		if (exist)
			return false;

		int order = 0;
		cursor = mSQL.rawQuery("SELECT MAX(FavoritesOrder) FROM Favorites", null);
		if (cursor.moveToFirst() && !cursor.isNull(0))
			order = cursor.getInt(0) + 1;
		cursor.close();

		ContentValues values = new ContentValues();
		values.put("CardID", aCardID);
		values.put("FavoritesOrder", order);
		values.put("PrefAction", 1);
		return mSQL.insert("Favorites", null, values) != -1;
	}

	/**
	 * Sets the favorite's quick action: 1 call, 2 message, 3 mail, 4 map.
	 */
	public static boolean updateFavoritePref(String aCardID, int aPrefAction)
	{
		if (mSQL == null)
			return false;

		ContentValues values = new ContentValues();
		values.put("PrefAction", aPrefAction);
		return mSQL.update("Favorites", values, "CardID=?", new String[] { aCardID }) > 0;
	}

	public static boolean deleteFavoritePref(String aCardID)
	{
		return mSQL != null && mSQL.delete("Favorites", "CardID=?", new String[] { aCardID }) > 0;
	}

	/**
	 * Saves the list order as the favorites' order.
	 */
	public static void updateFavoritesOrder(LinkedList<CardModel> aCards)
	{
		if (mSQL == null)
			return;

		mSQL.beginTransaction();
		try
		{
			int order = 0;
			for (CardModel card : aCards)
			{
				ContentValues values = new ContentValues();
				values.put("FavoritesOrder", order++);
				mSQL.update("Favorites", values, "CardID=?", new String[] { card.mID });
			}
			mSQL.setTransactionSuccessful();
		} finally
		{
			mSQL.endTransaction();
		}
	}

	/**
	 * Upgrade: every favorite card gets a Favorites entry, entries of cards no longer favorite go.
	 */
	public static void upgradeFavorites(Context aContext)
	{
		openDatabase(aContext);
		if (mSQL == null)
			return;

		mSQL.delete("Favorites", "CardID NOT IN (SELECT CardID FROM WCCard WHERE GroupID=2)", null);
		for (CardModel card : querySimpleCardList(aContext, 2, false))
			insertFavoritePrefIfNotExist(card.mID);
	}

	/**
	 * Upgrade: the display values of every card are taken again from its fields.
	 */
	public static void upgradeSimpleCards(Context aContext)
	{
		for (CardModel simple : querySimpleCardList(aContext, 1, false))
		{
			CardModel card = queryCompletedCard(aContext, simple.mID);
			mSQL.update("WCCard", getDisplayValues(aContext, card), "CardID=?", new String[] { card.mID });
		}
	}

	// ===== single values

	private static boolean updateCardValues(String aCardID, ContentValues aValues)
	{
		return mSQL != null && mSQL.update("WCCard", aValues, "CardID=?", new String[] { aCardID }) > 0;
	}

	/**
	 * Records an action on the card (1 call, 2 message, 3 mail, 4 map) for the recent contacts.
	 */
	public static boolean updateLastAction(String aCardID, int aAction)
	{
		ContentValues values = new ContentValues();
		values.put("LastAction", aAction);
		values.put("LastActionTime", DateTimeUtil.getSyncNowDate());
		return updateCardValues(aCardID, values);
	}

	public static boolean updateCardModifiedTime(String aCardID)
	{
		return updateCardModifiedTime(aCardID, DateTimeUtil.getSyncNowDate());
	}

	public static boolean updateCardModifiedTime(String aCardID, String aModifiedTime)
	{
		ContentValues values = new ContentValues();
		values.put("ModifiedTime", aModifiedTime);
		return updateCardValues(aCardID, values);
	}

	public static boolean updateCardRawContactID(String aCardID, String aRawContactID)
	{
		ContentValues values = new ContentValues();
		values.put("RawContactID", aRawContactID);
		return updateCardValues(aCardID, values);
	}

	/**
	 * Keeps the phone contact the card was saved to in its sync record (read back as mRawId).
	 */
	public static boolean updateRawId(Integer aRawId, String aCardID, Context aContext)
	{
		openDatabase(aContext);
		if (mSQL == null)
			return false;

		ContentValues values = new ContentValues();
		values.put("ContactsRawId", String.valueOf(aRawId));
		return mSQL.update("GoogleContactSync", values, "CardID=?", new String[] { aCardID }) > 0;
	}

	// ===== field values

	/**
	 * The value for a quick action (1 call or 2 message: a phone, 3 mail: an email, 4 map: an
	 * address) of the first subtype in aSubtypes the card has; "" when it has none of them.
	 */
	public static String queryActionFieldValuesByPriority(Context aContext, String aCardID, int aAction, int... aSubtypes)
	{
		int fieldType = aAction == 3 ? 7 : aAction == 4 ? 3 : 6;
		String value = "";
		openDatabase(aContext);
		if (mSQL == null)
			return value;

		int best = aSubtypes.length;
		Cursor cursor = mSQL.rawQuery("SELECT FieldSubtype, FieldValue FROM WCCardField WHERE CardID=? AND FieldType=? ORDER BY FieldOrder",
				new String[] { aCardID, String.valueOf(fieldType) });
		while (cursor.moveToNext())
		{
			for (int i = 0; i < best; i++)
			{
				if (aSubtypes[i] == cursor.getInt(0) && isValid(cursor.getString(1)))
				{
					best = i;
					value = cursor.getString(1);
					break;
				}
			}
		}
		cursor.close();
		return value;
	}

	/**
	 * The card's values of one field type, one a line, in field order; with aSubtypes, those
	 * subtypes first in that order. Only the first value unless aIsAll.
	 */
	public static String queryFieldValuesByPriorityToString(Context aContext, String aCardID, boolean aIsAll, int aFieldType, int... aSubtypes)
	{
		openDatabase(aContext);
		if (mSQL == null)
			return "";

		final ArrayList<Integer> priority = new ArrayList<Integer>();
		if (aSubtypes != null)
		{
			for (int subtype : aSubtypes)
				priority.add(subtype);
		}
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		Cursor cursor = mSQL.rawQuery("SELECT FieldSubtype, FieldValue FROM WCCardField WHERE CardID=? AND FieldType=? ORDER BY FieldOrder, FieldID",
				new String[] { aCardID, String.valueOf(aFieldType) });
		while (cursor.moveToNext())
		{
			if (isValid(cursor.getString(1)))
				rows.add(new Object[] { cursor.getInt(0), cursor.getString(1) });
		}
		cursor.close();

		Collections.sort(rows, new Comparator<Object[]>()
		{
			@Override
			public int compare(Object[] o1, Object[] o2)
			{
				int p1 = priority.indexOf(o1[0]);
				int p2 = priority.indexOf(o2[0]);
				return (p1 < 0 ? priority.size() : p1) - (p2 < 0 ? priority.size() : p2);
			}
		});

		StringBuilder text = new StringBuilder();
		for (Object[] row : rows)
		{
			if (text.length() > 0)
			{
				if (!aIsAll)
					break;
				text.append("\n");
			}
			text.append((String) row[1]);
		}
		return text.toString();
	}

	// ===== note

	/**
	 * Adds the note as a note field after the card's other fields.
	 */
	public static boolean insertCardNote(String aCardID, String aContent)
	{
		if (mSQL == null)
			return false;

		int fieldID = 1;
		Cursor cursor = mSQL.rawQuery("SELECT MAX(FieldID) FROM WCCardField WHERE CardID=?", new String[] { aCardID });
		if (cursor.moveToFirst() && !cursor.isNull(0))
			fieldID = cursor.getInt(0) + 1;
		cursor.close();

		CardFieldModel note = new CardFieldModel();
		note.mType = TYPE_NOTE;
		note.mValue = aContent;
		insertFieldRows(aCardID, note, fieldID, 0);
		return true;
	}

	/**
	 * The card's note; "" when it has none.
	 */
	public static String queryCardNote(String aCardID)
	{
		String note = null;
		if (mSQL != null)
		{
			Cursor cursor = mSQL.rawQuery("SELECT FieldValue FROM WCCardField WHERE CardID=? AND FieldType=? ORDER BY FieldOrder, FieldID LIMIT 1",
					new String[] { aCardID, String.valueOf(TYPE_NOTE) });
			if (cursor.moveToFirst())
				note = cursor.getString(0);
			cursor.close();
		}
		return note == null ? "" : note;
	}

	/**
	 * Returns false when the card had no note.
	 */
	public static boolean deleteCardNote(String aCardID)
	{
		return mSQL != null && mSQL.delete("WCCardField", "CardID=? AND FieldType=?", new String[] { aCardID, String.valueOf(TYPE_NOTE) }) > 0;
	}
}
