/*
 * Defines a view that tracks a ViewPager's pages: setViewPager binds it, and it can hand page
 * events on to another listener.
 */
package com.zenvetia.bcr.worldcard.viewpager.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	public void setViewPager(ViewPager aView);
	public void setViewPager(ViewPager aView, int initialPosition);
	public void notifyDataSetChanged();
	public void setCurrentItem(int item);
	public int getCurrentPage();
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener aListener);
}
