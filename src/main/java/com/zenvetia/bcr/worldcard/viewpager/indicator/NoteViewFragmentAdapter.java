/*
 * Supplies a ViewPager with one NoteViewFragment per card ID in the table. setTable fixes the page
 * count, and each page title is that page's card ID.
 */
package com.zenvetia.bcr.worldcard.viewpager.indicator;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class NoteViewFragmentAdapter extends FragmentPagerAdapter {
	protected String[] mTable = null;

	private int mCount = 0;
	private Context mContext;

	public NoteViewFragmentAdapter(Context aContext, FragmentManager fm) {
		super(fm);
		
		mContext = aContext;
	}

	public void setTable(String[] aTable) {
		mTable = aTable;
		
		// A null table leaves mCount at its previous value, which starts at 0, so the pager then
		// shows no pages.
		if (aTable != null) {
			mCount = aTable.length;
		}
	}

	@Override
	public Fragment getItem(int position) {
		// The modulo keeps the index inside the table; for example, position 5 with 3 IDs reads
		// index 2.
		return NoteViewFragment.newInstance(mContext, mTable[position % mTable.length]);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTable != null ? mTable[position % mTable.length] : null;
	}
}
