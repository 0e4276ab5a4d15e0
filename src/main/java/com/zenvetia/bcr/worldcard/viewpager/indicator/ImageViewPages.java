/*
 * Shows the cards listed in the application-wide Global object as swipeable image pages, with an
 * underline indicator. onCreate copies the card ID list once, so later changes to the list are not
 * seen until the activity is recreated. Each onResume builds a new adapter, publishes it in the
 * static mAdapter for MyViewPager, and jumps to Global's current index.
 */
package com.zenvetia.bcr.worldcard.viewpager.indicator;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;

public class ImageViewPages extends FragmentActivity
{
	/**
	 * Static so MyViewPager can fetch fragments from it; it points to the adapter built by the
	 * most recent onResume.
	 */
	public static ImageViewFragmentAdapter mAdapter = null;
	private String[] mCardIDTable = null;
	public static boolean mIsShowBar = false;

	private ViewPager mPager;
	private PageIndicator mIndicator;

	private Global mGlobal = null;

	@Override
	protected void onCreate(Bundle aSavedInstanceState)
	{
		super.onCreate(aSavedInstanceState);
		
		mGlobal = (Global) getApplicationContext();

		setContentView(R.layout.view_indicator);

		int nSize = mGlobal.mCardIDList.size();

		mCardIDTable = new String[nSize];
		
		for (int i = 0; i < mCardIDTable.length; i++)
			mCardIDTable[i] = mGlobal.mCardIDList.get(i);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		mAdapter = new ImageViewFragmentAdapter(this, getBaseContext(), getSupportFragmentManager());
		mAdapter.setTable(mCardIDTable);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		// The cast requires the view_indicator layout to hold an UnderlinePageIndicator with this
		// id.
		mIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setCurrentItem(mGlobal.mCurrentIndex);
		
		// A one-shot request set elsewhere: the flag is cleared before finishing, so only one
		// resumed viewer closes for each request.
		if(MyViewPager.mIsFinish)
		{
			MyViewPager.mIsFinish = false;
			finish();
		}
	}

}
