/*
 * Supplies one ImageViewFragment per card ID string for a ViewPager, and gives each page the card
 * ID as its title. The page count is the length of the last non-null table passed to setTable.
 * Because it is a FragmentStatePagerAdapter, pages are rebuilt from saved state when revisited,
 * and instantiateItem returns the fragment already held for a position, which lets MyViewPager
 * reach the fragments of specific pages.
 */
package com.zenvetia.bcr.worldcard.viewpager.indicator;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

class ImageViewFragmentAdapter extends FragmentStatePagerAdapter
{
	protected String[] mTable = null;
	private int mCount = 0;
	private Context mContext = null;
	private Activity mActivity = null;
	
	public ImageViewFragmentAdapter(Activity aActivity, Context aContext, FragmentManager aFragmentManager)
	{
		super(aFragmentManager);
		mActivity = aActivity;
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
		// The position wraps by the table length: with five IDs, position 7 would map to index 2.
		// Because getCount returns the table length, the pager only asks for positions within the
		// table.
		ImageViewFragment getFragment = ImageViewFragment.newInstance(mActivity, mContext, mTable[aPosition % mTable.length]);
		
		return getFragment;
	}

	@Override
	public Object instantiateItem(ViewGroup aContainer, int aPosition)
	{
		// The cast holds because getItem only ever creates ImageViewFragment pages.
		ImageViewFragment getFragment = (ImageViewFragment) super.instantiateItem(aContainer, aPosition);

		return getFragment;
	}

	@Override
	public void destroyItem(ViewGroup aContainer, int aPosition, Object aObject)
	{
		super.destroyItem(aContainer, aPosition, aObject);
	}
	
	@Override
	public int getCount()
	{
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int aPosition)
	{
		// The title is the card ID string, or null before any table is set.
		return mTable != null ? mTable[aPosition % mTable.length] : null;
	}
}
