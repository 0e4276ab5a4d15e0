/*
 * Feeds the card pager with one PageFragment per CardCount entry, picking for each the virtual,
 * positive or negative card image according to that entry's mWhichShow value. Page state is saved
 * and restored through FragmentStatePagerAdapter.
 */
package com.zenvetia.cardviewer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zenvetia.bcr.worldcard.utilities.FileUtil;

import java.util.ArrayList;

public class PagesViewItemAdapter extends FragmentStatePagerAdapter {
	/**
	 * The list is held by reference and not copied, so when its contents change, the adapter needs
	 * notifyDataSetChanged before the pager sees the change.
	 */
	private ArrayList<CardCount> mCardPath = null;

	public PagesViewItemAdapter(FragmentManager aFragmentManager, ArrayList<CardCount> aCardPath) {
		super(aFragmentManager);
		mCardPath = aCardPath;
	}

	@Override
	public Fragment getItem(int i) {
		// When the file at mVirtualCard is absent, mWhichShow is reset to 0 and written back into
		// the shared list entry, so this call and later ones take the case-0 branch.
		if(FileUtil.isFileExists(mCardPath.get(i).mVirtualCard) == false)
		{
			mCardPath.get(i).mWhichShow = 0;
		}
		
		switch (mCardPath.get(i).mWhichShow) {
		case 0:
			return PageFragment.newInstance(mCardPath.get(i).mVirtualCard);
		case 1:
			return PageFragment.newInstance(mCardPath.get(i).mPositiveCard);
		case 2:
			return PageFragment.newInstance(mCardPath.get(i).mNegativeCard);
		// Any value other than 0, 1 or 2 falls back to the positive card image.
		default:
			return PageFragment.newInstance(mCardPath.get(i).mPositiveCard);
		}
	}

	public void destroyItem(ViewGroup aContainer, int aPosition, Object aObject) {
		super.destroyItem(aContainer, aPosition, aObject);
	}

	@Override
	public int getCount() {
		return mCardPath.size();
	}
}
