/*
 * Supplies an ExpandableListView with two-level rows: each group row shows a name with a type
 * beneath it, and each child row shows one category string from that group's list. Group and child
 * rows come from the same inflated layout. Each row's height is a fixed value scaled by the factor
 * passed in, and positions double as ids. The name, type and category lists are all read by the
 * same index, so the type list and the outer category list need an entry for every name.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;

import java.util.List;

public class InfoDetailsAdapter extends BaseExpandableListAdapter
{
	Activity mActivity;
	List<String> mAccount_name;
	List<String> mAccount_type;
	/**
	 * One inner list per group: getChildrenCount and getChild read it at the group's position, so
	 * its outer size must cover the name list.
	 */
	List<? extends List<String>> mAccount_category;
	// Group item height = 70 (dp), child item height = 45 (dp)
	private static int LIST_ITEM_HEIGHT = 70;
	private static int LIST_CHILD_ITEM_HEIGHT = 45;
	// Font size
	private static int NAME_TEXT_SIZE = 20;
	private static int TYPE_TEXT_SIZE = 14;
	private static int CATEGORY_TEXT_SIZE = 16;
	// Scale factor applied to the item heights
	private float mDPI = 1.0f;

	public InfoDetailsAdapter(Activity aActivity, List<String> aName, List<String> aType, List<? extends List<String>> aCategory,
			float aDPI)
	{

		mActivity = aActivity;
		mAccount_name = aName;
		mAccount_type = aType;
		mAccount_category = aCategory;

		// Row heights become pixels via (int)(height * mDPI). For example, mDPI 1.5 gives 105 for
		// group rows and 67 for child rows, since 67.5 is truncated.
		mDPI = aDPI;

	}

	@Override
	public Object getChild(int aGroupPosition, int aChildPosition)
	{
		return mAccount_category.get(aGroupPosition).get(aChildPosition);
	}

	@Override
	public long getChildId(int aGroupPosition, int aChildPosition)
	{
		return aChildPosition;
	}

	@Override
	public int getChildrenCount(int aGroupPosition)
	{
		return mAccount_category.get(aGroupPosition).size();
	}

	@Override
	public View getChildView(int aGroupPosition, int aChildPosition, boolean aIsLastChild, View aConvertView,
			ViewGroup aParent)
	{
		String category = mAccount_category.get(aGroupPosition).get(aChildPosition);

		// aConvertView is never reused here, so every call inflates a fresh row.
		return getGenericView(category);
	}

	@Override
	public Object getGroup(int aGroupPosition)
	{
		return mAccount_name.get(aGroupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return mAccount_name.size();
	}

	@Override
	public long getGroupId(int aGroupPosition)
	{
		return aGroupPosition;
	}

	@Override
	public View getGroupView(int aGroupPosition, boolean aIsExpanded, View aConvertView, ViewGroup aParent)
	{

		String name = mAccount_name.get(aGroupPosition);
		// The type list is indexed by the group position, so it needs at least as many entries as
		// the name list.
		String type = mAccount_type.get(aGroupPosition);
		return getParentView(name, type);
	}

	@Override
	public boolean hasStableIds()
	{
		// Ids are bare positions, so they are not reported as stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int aGroupPosition, int aChildPosition)
	{

		return true;
	}

	public LinearLayout getParentView(String aName, String aType)
	{

		LinearLayout ll = null;
		// The row is inflated without a parent, so its size comes only from the AbsListView params
		// set below.
		ll = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.expanditem, null);

		if (ll != null)
		{
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) (LIST_ITEM_HEIGHT * mDPI));
			ll.setLayoutParams(lp);

			TextView name = (TextView) ll.findViewById(R.id.account_name);
			if (name != null)
			{
				name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				// setTextSize without a unit uses scaled pixels, so 20 follows the user's font
				// scale.
				name.setTextSize(NAME_TEXT_SIZE);
				name.setText(aName);
				name.setTypeface(null, Typeface.BOLD);
				name.setTextColor(Color.BLACK);
			}

			TextView type = (TextView) ll.findViewById(R.id.account_type);
			if (type != null)
			{
				type.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				type.setTextSize(TYPE_TEXT_SIZE);
				type.setText(aType);
				type.setTextColor(Color.BLACK);
			}
		}

		return ll;
	}

	public LinearLayout getGenericView(String aCategory)
	{

		LinearLayout ll = null;

		ll = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.expanditem, null);

		if (ll != null)
		{

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) (LIST_CHILD_ITEM_HEIGHT * mDPI));
			ll.setLayoutParams(lp);

			// Child rows reuse the group layout and put the category into its name view. The type
			// view is left untouched.
			TextView category = (TextView) ll.findViewById(R.id.account_name);
			if (category != null)
			{
				category.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				category.setTextSize(CATEGORY_TEXT_SIZE);
				category.setText(aCategory);
				category.setTextColor(Color.BLACK);
			}
		}
		return ll;
	}
}
