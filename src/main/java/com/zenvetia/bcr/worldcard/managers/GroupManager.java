package com.zenvetia.bcr.worldcard.managers;

import android.content.Context;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

/**
 * Group names shown to the user.
 */
public class GroupManager
{
	/**
	 * Sets mNameExt: the built-in groups get their name in the current language, any other group
	 * without a name gets the one stored for its id.
	 */
	public static void updateGroupName(Context aContext, GroupModel aGroup)
	{
		int resID = 0;
		switch (aGroup.mID)
		{
			case 1:
				resID = R.string.sql_database_group_all;
				break;
			case 2:
				resID = R.string.sql_database_group_favorites;
				break;
			case 3:
				resID = R.string.sql_database_group_unverified;
				break;
			case 4:
				resID = R.string.sql_database_group_my_contacts;
				break;
			case 5:
				resID = R.string.sql_database_group_firends;
				break;
			case 6:
				resID = R.string.sql_database_group_family;
				break;
			case 7:
				resID = R.string.sql_database_group_coworkers;
				break;
			case 100:
				resID = R.string.sql_database_group_unfiled;
				break;
			default:
				break;
		}

		if (resID != 0)
		{
			aGroup.mNameExt = aContext.getResources().getString(resID);
		} else if (aGroup.mNameExt == null || aGroup.mNameExt.length() == 0)
		{
			GroupModel stored = Group.queryGroup(aGroup.mID);
			if (stored != null)
				aGroup.mNameExt = stored.mNameExt;
		}
	}
}
