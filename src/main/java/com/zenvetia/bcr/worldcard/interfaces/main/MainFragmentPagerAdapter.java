package com.zenvetia.bcr.worldcard.interfaces.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderFragment;
import com.zenvetia.bcr.worldcard.interfaces.favorites.FavoritesFragment;
import com.zenvetia.bcr.worldcard.interfaces.main.slidingtab.SlidingTabLayout;

/**
 * The two pages of the main screen: the cards of the current group (0) and the favorites (1).
 * The fields hold the fragments the pager shows; they are null until the pager has laid out its
 * pages.
 */
public class MainFragmentPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.IconTabProvider {

    public CardHolderFragment mCardHolderFragment = null;
    public FavoritesFragment mFavoritesFragment = null;

    public MainFragmentPagerAdapter(FragmentManager aFragmentManager) {
        super(aFragmentManager);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int aPosition) {
        if (aPosition == 0) {
            return CardHolderFragment.newInstance();
        }
        return FavoritesFragment.newInstance();
    }

    /**
     * The pager may reuse a fragment the fragment manager still holds, so the fields are set from
     * what it actually shows.
     */
    @Override
    public Object instantiateItem(ViewGroup aContainer, int aPosition) {
        Object fragment = super.instantiateItem(aContainer, aPosition);
        if (fragment instanceof CardHolderFragment) {
            mCardHolderFragment = (CardHolderFragment) fragment;
        } else if (fragment instanceof FavoritesFragment) {
            mFavoritesFragment = (FavoritesFragment) fragment;
        }
        return fragment;
    }

    @Override
    public int getPageIconResID(int aPosition) {
        return aPosition == 0 ? R.drawable.selector_tab_cardholder : R.drawable.selector_tab_favorites;
    }
}
