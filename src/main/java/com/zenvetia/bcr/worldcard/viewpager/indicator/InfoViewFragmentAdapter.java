/*
 * Supplies one InfoViewFragment per card ID string, using the ID as the page title. Being a
 * FragmentPagerAdapter, it keeps created fragments in the fragment manager instead of destroying
 * them when pages scroll off. The page count comes from the last non-null table given to setTable.
 */
package com.zenvetia.bcr.worldcard.viewpager.indicator;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

class InfoViewFragmentAdapter extends FragmentPagerAdapter
{
	protected String[] mTable = null;
	private int mCount = 0;
	private Context mContext = null;

	public InfoViewFragmentAdapter(Context aContext, FragmentManager aFragmentManager)
	{
		super(aFragmentManager);
		mContext = aContext;
	}
	
	public void setTable(String[] aTable)
	{
		mTable = aTable;

		if (mTable != null)
			mCount = mTable.length;
	}

	@Override
	public Fragment getItem(int aPosition)
	{
		// The position wraps by the table length, and getCount keeps it within range.
		return InfoViewFragment.newInstance(mContext, mTable[aPosition % mTable.length]);
	}

	/**
	 * The empty body replaces the base class's start-of-update handling, so nothing runs here.
	 */
	@Override
	public void startUpdate(ViewGroup aContainer)
	{
	}
	
	@Override
	public int getCount()
	{
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int aPosition)
	{
		return mTable != null ? mTable[aPosition % mTable.length] : null;
	}
}
