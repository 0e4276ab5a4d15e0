/*
 * Gives a ViewPager one CardViewerFragment per card in a list handed in by the caller, passing
 * each page the card's ID, the list type and the page position. Because getItemPosition reports
 * every item as gone, any notifyDataSetChanged makes the pager discard and rebuild all of its
 * pages.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardviewerpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.cardviewer.CardViewerFragment;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.LinkedList;

public class CardViewerPagerAdapter extends FragmentStatePagerAdapter {
    private LinkedList<CardModel> mSimpleCardList = new LinkedList<>();
    /**
     * Set by every getItem call, so it holds the page built most recently, which need not be the
     * page on screen.
     */
    public CardViewerFragment mCurrentCardViewerFragment;
    private int mType = 0;

    public CardViewerPagerAdapter(final FragmentManager fragmentManager, final int currentType, final LinkedList<CardModel> tempSimpleCardList) {
        super(fragmentManager);
        this.mType = currentType;
        // The caller's list is kept by reference, and getCount and getItem read it directly.
        this.mSimpleCardList = tempSimpleCardList;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(final int position) {
        mCurrentCardViewerFragment = CardViewerFragment.newInstance(mSimpleCardList.get(position).mID, mType, position);
        return mCurrentCardViewerFragment;
    }

    @Override
    public int getCount() {
        return mSimpleCardList.size();
    }

    @Override
    public int getItemPosition(final Object object) {
        return POSITION_NONE;
    }
}
