/*
 * Works as a ViewPager whose touch handlers catch errors thrown by the base class and return false
 * rather than crash. It also notices when a swipe ends on a different page. A move event sets
 * mIsDown and a release sets mIsUp. The next onPageScrolled turns each into a recorded page index,
 * and a difference between them triggers one update. In image viewer mode, that update resets the
 * image on the page that was left and sets the action bar for the page that was reached.
 */
package com.zenvetia.bcr.worldcard.viewpager.indicator;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenvetia.bcr.worldcard.model.Global;

public class MyViewPager extends ViewPager
{
	private boolean mIsUp = false;
	private boolean mIsDown = false;
	private boolean mIsUpdate = false;
	private int mDownPosition = 0;
	private int mUpPosition = 0;
	/**
	 * Static flag read and cleared by ImageViewPages and InfoViewPages in onResume to close
	 * themselves.
	 */
	public static boolean mIsFinish = false;
	private static Global mGlobal = null;

	public MyViewPager(Context aContext)
	{
		super(aContext);
		mGlobal = (Global) aContext.getApplicationContext();
	}

	public MyViewPager(Context aContext, AttributeSet aAttrs)
	{
		super(aContext, aAttrs);
		mGlobal = (Global) aContext.getApplicationContext();
	}

	@Override
	public boolean onTouchEvent(MotionEvent aMotionEvent)
	{
		// mIsDown is set by move events, not by the initial press, so the start page is recorded
		// during the drag.
		if (aMotionEvent.getAction() == MotionEvent.ACTION_MOVE)
			mIsDown = true;
		else if (aMotionEvent.getAction() == MotionEvent.ACTION_UP)
			mIsUp = true;

		try
		{
			return super.onTouchEvent(aMotionEvent);
		}
		catch (IllegalArgumentException ex)
		{
			ex.printStackTrace();
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent aMotionEvent)
	{
		try
		{
			return super.onInterceptTouchEvent(aMotionEvent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPageScrolled(int aPosition, float aOffset, int aOffsetPixels)
	{
		super.onPageScrolled(aPosition, aOffset, aOffsetPixels);
		if (mIsDown)
		{
			mIsDown = false;
			// The current item during the first scroll after a move is taken as the page the swipe
			// started from.
			mDownPosition = getCurrentItem();
		}

		if (mIsUp)
		{
			mIsUp = false;
			mUpPosition = getCurrentItem();

			// For example, a drag on page 2 followed by a release that leaves page 3 current
			// records 2 and 3 and triggers the update, while a swipe that settles back on page 2
			// triggers nothing.
			if (mUpPosition != mDownPosition)
				mIsUpdate = true;
		}

		if (mIsUpdate)
		{
			mIsUpdate = false;

			// Runs only in viewer mode 1, and only after ImageViewPages has published its adapter.
			if(mGlobal.mViewerMode == 1 && ImageViewPages.mAdapter != null)
			{
				// instantiateItem returns the fragment already held for that position if there is
				// one. Here it is used to reach the page that was left, so its image can be reset
				// for the current configuration.
				ImageViewFragment getFragment = (ImageViewFragment) ImageViewPages.mAdapter.instantiateItem(this, mDownPosition);
				
				Configuration getConfig = getResources().getConfiguration();
				getFragment.resetImage(getConfig);
				
				ImageViewFragment getFragment1 = (ImageViewFragment) ImageViewPages.mAdapter.instantiateItem(this, mUpPosition);
				
				getFragment1.setActionBar();
			}
		}
	}
}
