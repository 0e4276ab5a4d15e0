package com.zenvetia.bcr.worldcard.viewpager.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewer's page indicator: a bar as wide as one page's share of the view, drawn under the
 * current page and following the pager while it scrolls.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager = null;
	private ViewPager.OnPageChangeListener mListener = null;
	private int mCurrentPage = 0;
	private float mPositionOffset = 0;

	public UnderlinePageIndicator(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		mPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
	}

	@Override
	public void setViewPager(ViewPager aView) {
		if (mViewPager == aView)
			return;
		if (mViewPager != null)
			mViewPager.removeOnPageChangeListener(this);
		mViewPager = aView;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager aView, int initialPosition) {
		setViewPager(aView);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		mPositionOffset = 0;
		invalidate();
	}

	@Override
	public int getCurrentPage() {
		return mCurrentPage;
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener aListener) {
		mListener = aListener;
	}

	@Override
	public void onPageScrolled(int aPosition, float aPositionOffset, int aPositionOffsetPixels) {
		mCurrentPage = aPosition;
		mPositionOffset = aPositionOffset;
		invalidate();
		if (mListener != null)
			mListener.onPageScrolled(aPosition, aPositionOffset, aPositionOffsetPixels);
	}

	@Override
	public void onPageSelected(int aPosition) {
		mCurrentPage = aPosition;
		mPositionOffset = 0;
		invalidate();
		if (mListener != null)
			mListener.onPageSelected(aPosition);
	}

	@Override
	public void onPageScrollStateChanged(int aState) {
		if (mListener != null)
			mListener.onPageScrollStateChanged(aState);
	}

	@Override
	protected void onDraw(Canvas aCanvas) {
		super.onDraw(aCanvas);
		if (mViewPager == null || mViewPager.getAdapter() == null)
			return;
		int count = mViewPager.getAdapter().getCount();
		if (count == 0)
			return;
		float pageWidth = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / count;
		float left = getPaddingLeft() + pageWidth * (mCurrentPage + mPositionOffset);
		aCanvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), mPaint);
	}
}
