/*
 * Shows card details as swipeable pages with an underline indicator, using the same layout and
 * Global card list as the image viewer. onCreate copies the card IDs once. Each onResume creates a
 * new adapter and jumps to Global's current index, then honors the shared MyViewPager finish flag.
 */
package com.zenvetia.bcr.worldcard.viewpager.indicator;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;

public class InfoViewPages extends FragmentActivity
{
	private InfoViewFragmentAdapter mAdapter;
	private String[] mCardIDTable = null;

	private ViewPager mPager;
	private PageIndicator mIndicator;

	/**
	 * Static, so it is shared by every instance, and each onCreate overwrites it with the same
	 * application object.
	 */
	private static Global mGlobal = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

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
		
		mAdapter = new InfoViewFragmentAdapter(getBaseContext(), getSupportFragmentManager());
		mAdapter.setTable(mCardIDTable);

		mPager = (ViewPager) findViewById(R.id.pager);
		

		mPager.setAdapter(mAdapter);


		// The cast requires the view_indicator layout to hold an UnderlinePageIndicator with this
		// id.
		mIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setCurrentItem(mGlobal.mCurrentIndex);
		
		// The flag is cleared before finish, so one request closes one resumed viewer.
		if(MyViewPager.mIsFinish)
		{
			MyViewPager.mIsFinish = false;
			finish();
		}

	}

}
