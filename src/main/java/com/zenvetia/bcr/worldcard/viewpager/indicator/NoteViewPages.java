/*
 * Pages through the notes of the cards in Global.mCardIDList, starting at Global.mCurrentIndex.
 * onCreate copies the list into an array. onResume builds a fresh adapter on every resume, binds
 * the pager and indicator, and then finishes the activity if a fragment raised
 * MyViewPager.mIsFinish.
 */
package com.zenvetia.bcr.worldcard.viewpager.indicator;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;

public class NoteViewPages extends FragmentActivity {
	private NoteViewFragmentAdapter mAdapter;
	private ViewPager mPager;
	private PageIndicator mIndicator;

	private String[] mCardIDTable = null;
	private Global mGlobal = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mGlobal = (Global) getApplicationContext();
		setContentView(R.layout.view_indicator);

		// Initial table
		int nSize = mGlobal.mCardIDList.size();
		mCardIDTable = new String[nSize];
		for (int i = 0; i < mCardIDTable.length; i++) {
			mCardIDTable[i] = mGlobal.mCardIDList.get(i);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		mAdapter = new NoteViewFragmentAdapter(getBaseContext(), getSupportFragmentManager());
		mAdapter.setTable(mCardIDTable);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		// The cast requires the layout's indicator view to be an UnderlinePageIndicator.
		mIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setCurrentItem(mGlobal.mCurrentIndex);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.commitAllowingStateLoss();

		// The flag is cleared before finishing so that the next launch is not closed as well.
		if (MyViewPager.mIsFinish == true) {
			MyViewPager.mIsFinish = false;
			finish();
		} 
	}
}
