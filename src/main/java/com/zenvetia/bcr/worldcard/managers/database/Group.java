package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * WCGroup rows. Built-in ids: 1 all cards, 2 favorites, 3 unverified, 4 to 7 the Google sync
 * groups (my contacts, friends, family, coworkers), 100 cards without a category. GroupNameExt is
 * the name shown; GroupName is kept unique by a time suffix. A card belongs to a group through a
 * WCCard row with that GroupID.
 */
public class Group extends DatabaseBase
{
	private static final String COLUMNS = "GroupID, GroupName, GroupNameExt";

	private static GroupModel readGroup(Cursor aCursor)
	{
		GroupModel group = new GroupModel();
		group.mID = aCursor.getInt(0);
		group.mName = aCursor.getString(1);
		group.mNameExt = aCursor.getString(2);
		return group;
	}

	/**
	 * Returns null for an unknown id or no open database.
	 */
	public static GroupModel queryGroup(int aGroupID)
	{
		GroupModel group = null;
		if (mSQL != null)
		{
			Cursor cursor = mSQL.rawQuery("SELECT " + COLUMNS + " FROM WCGroup WHERE GroupID=?", new String[] { String.valueOf(aGroupID) });
			if (cursor.moveToFirst())
				group = readGroup(cursor);
			cursor.close();
		}
		return group;
	}

	public static boolean queryGroupExist(int aGroupID)
	{
		return queryGroup(aGroupID) != null;
	}

	/**
	 * All groups in their saved order. The sync groups 4 to 7 are left out unless aIsShowDefault.
	 */
	public static ArrayList<GroupModel> queryGroups(boolean aIsShowDefault)
	{
		ArrayList<GroupModel> groups = new ArrayList<GroupModel>();
		if (mSQL != null)
		{
			String sql = "SELECT " + COLUMNS + " FROM WCGroup";
			if (!aIsShowDefault)
				sql += " WHERE GroupID NOT IN (4, 5, 6, 7)";
			Cursor cursor = mSQL.rawQuery(sql + " ORDER BY GroupOrder, GroupID", null);
			while (cursor.moveToNext())
				groups.add(readGroup(cursor));
			cursor.close();
		}
		return groups;
	}

	/**
	 * Number of cards in the group; group 1 counts every card.
	 */
	public static int queryGroupSize(int aGroupID)
	{
		int count = 0;
		if (mSQL != null)
		{
			Cursor cursor;
			if (aGroupID == 1)
				cursor = mSQL.rawQuery("SELECT COUNT(DISTINCT CardID) FROM WCCard", null);
			else
				cursor = mSQL.rawQuery("SELECT COUNT(DISTINCT CardID) FROM WCCard WHERE GroupID=?", new String[] { String.valueOf(aGroupID) });
			if (cursor.moveToFirst())
				count = cursor.getInt(0);
			cursor.close();
		}
		return count;
	}

	public static int queryAllGroupCount()
	{
		int count = 0;
		if (mSQL != null)
		{
			Cursor cursor = mSQL.rawQuery("SELECT COUNT(*) FROM WCGroup", null);
			if (cursor.moveToFirst())
				count = cursor.getInt(0);
			cursor.close();
		}
		return count;
	}

	/**
	 * The highest id of the groups other than 100, so the next new group gets this plus one. At
	 * 99 it returns 100, so that the next id skips the built-in 100.
	 */
	public static int getMaxGroupID()
	{
		int max = 7;
		if (mSQL != null)
		{
			Cursor cursor = mSQL.rawQuery("SELECT MAX(GroupID) FROM WCGroup WHERE GroupID<>100", null);
			if (cursor.moveToFirst() && !cursor.isNull(0))
				max = Math.max(max, cursor.getInt(0));
			cursor.close();
		}
		return max == 99 ? 100 : max;
	}

	/**
	 * Adds the group after the others. Returns false when the id or the name is taken.
	 */
	public static boolean insertGroup(GroupModel aGroup)
	{
		if (mSQL == null)
			return false;

		int order = 0;
		Cursor cursor = mSQL.rawQuery("SELECT MAX(GroupOrder) FROM WCGroup", null);
		if (cursor.moveToFirst() && !cursor.isNull(0))
			order = cursor.getInt(0) + 1;
		cursor.close();

		String name = aGroup.mNameExt != null ? aGroup.mNameExt : "";
		ContentValues values = new ContentValues();
		values.put("GroupID", aGroup.mID);
		values.put("GroupName", aGroup.mName != null && aGroup.mName.length() > 0 ? aGroup.mName : name + new Date().getTime());
		values.put("GroupNameExt", name);
		values.put("GroupOrder", order);
		return mSQL.insert("WCGroup", null, values) != -1;
	}

	/**
	 * Adds the groups that are missing and renames the ones that exist.
	 */
	public static void insertGroups(ArrayList<GroupModel> aGroups)
	{
		if (mSQL == null)
			return;

		for (GroupModel group : aGroups)
		{
			if (queryGroupExist(group.mID))
				updateGroup(group);
			else
				insertGroup(group);
		}
	}

	/**
	 * Stores a new name (mNameExt) for the group and marks the group for sync.
	 */
	public static boolean updateGroup(GroupModel aGroup)
	{
		if (mSQL == null)
			return false;

		ContentValues values = new ContentValues();
		values.put("GroupNameExt", aGroup.mNameExt);
		boolean result = mSQL.update("WCGroup", values, "GroupID=?", new String[] { String.valueOf(aGroup.mID) }) > 0;
		if (result)
			Sync.markGroupSync(aGroup.mID, 1);
		return result;
	}

	/**
	 * Removes the group and every card's membership of it; cards left without a category move
	 * to group 100. The built-in groups 1, 2, 3 and 100 cannot be removed.
	 */
	public static boolean deleteGroup(int aGroupID)
	{
		if (mSQL == null || aGroupID == 1 || aGroupID == 2 || aGroupID == 3 || aGroupID == 100)
			return false;

		ArrayList<String> cardIDs = new ArrayList<String>();
		Cursor cursor = mSQL.rawQuery("SELECT DISTINCT CardID FROM WCCard WHERE GroupID=?", new String[] { String.valueOf(aGroupID) });
		while (cursor.moveToNext())
			cardIDs.add(cursor.getString(0));
		cursor.close();

		mSQL.beginTransaction();
		try
		{
			for (String cardID : cardIDs)
				Card.deleteGroupOfCard(cardID, aGroupID);
			mSQL.delete("WCGroup", "GroupID=?", new String[] { String.valueOf(aGroupID) });
			Sync.markGroupSync(aGroupID, 3);
			mSQL.setTransactionSuccessful();
		} finally
		{
			mSQL.endTransaction();
		}
		return true;
	}

	/**
	 * The groups sorted by name: built-in groups 1 to 7 first in id order, then the others by
	 * name, group 100 last. East versions compare whole names ignoring case, the others letter by
	 * letter.
	 */
	public static ArrayList<GroupModel> resortGroups(ArrayList<GroupModel> aGroups, boolean aIsEastVersion)
	{
		ArrayList<GroupModel> system = new ArrayList<GroupModel>();
		ArrayList<GroupModel> named = new ArrayList<GroupModel>();
		ArrayList<GroupModel> unfiled = new ArrayList<GroupModel>();
		for (GroupModel group : aGroups)
		{
			if (group.mID == 100)
				unfiled.add(group);
			else if (group.mID >= 1 && group.mID <= 7)
				system.add(group);
			else
				named.add(group);
		}

		if (aIsEastVersion)
			Collections.sort(named, new CategoryNameComparator());
		else
			Collections.sort(named, new CategoryNameComparatorNoCase());

		ArrayList<GroupModel> result = new ArrayList<GroupModel>(system);
		result.addAll(named);
		result.addAll(unfiled);
		return result;
	}

	public static ArrayList<GroupModel> resortGroups(boolean aIsEastVersion)
	{
		return resortGroups(queryGroups(true), aIsEastVersion);
	}

	/**
	 * Saves the list order as the groups' order.
	 */
	public static void updateGroupsOrder(ArrayList<GroupModel> aGroups)
	{
		if (mSQL == null)
			return;

		mSQL.beginTransaction();
		try
		{
			for (int i = 0; i < aGroups.size(); i++)
			{
				ContentValues values = new ContentValues();
				values.put("GroupOrder", i);
				mSQL.update("WCGroup", values, "GroupID=?", new String[] { String.valueOf(aGroups.get(i).mID) });
			}
			mSQL.setTransactionSuccessful();
		} finally
		{
			mSQL.endTransaction();
		}
	}

	/**
	 * Upgrade of groups written by older versions: a group without GroupNameExt takes its
	 * GroupName as the name shown, and GroupName gets a time suffix to stay unique.
	 */
	public static void initGroupToDatabase(Context aContext)
	{
		openDatabase(aContext);
		if (mSQL == null)
			return;

		Cursor cursor = mSQL.rawQuery("SELECT GroupID, GroupName FROM WCGroup WHERE GroupNameExt IS NULL OR GroupNameExt=''", null);
		ArrayList<GroupModel> groups = new ArrayList<GroupModel>();
		while (cursor.moveToNext())
		{
			GroupModel group = new GroupModel();
			group.mID = cursor.getInt(0);
			group.mName = cursor.getString(1);
			groups.add(group);
		}
		cursor.close();

		for (GroupModel group : groups)
		{
			String name = group.mName != null ? group.mName : "";
			ContentValues values = new ContentValues();
			values.put("GroupNameExt", name);
			values.put("GroupName", name + new Date().getTime());
			mSQL.update("WCGroup", values, "GroupID=?", new String[] { String.valueOf(group.mID) });
		}
	}

	/**
	 * Adds the sync groups 4 to 7 that are missing, and a sync row for each of them that has none.
	 */
	public static void updateGroupToDatabase(Context aContext)
	{
		openDatabase(aContext);
		if (mSQL == null)
			return;

		for (int id = 4; id <= 7; id++)
		{
			if (!queryGroupExist(id))
			{
				GroupModel group = new GroupModel();
				group.mID = id;
				GroupManager.updateGroupName(aContext, group);
				insertGroup(group);
			}
			if (!Sync.queryGroupSyncExist(id))
				Sync.insertGroupSync(String.valueOf(id), 0, 0);
		}
	}
}
