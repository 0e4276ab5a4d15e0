package com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.cardviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener of every scroll, so the card viewer can move its header
 * with the field list.
 */
public class ScrollViewExt extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);
	}

	private ScrollViewListener mScrollViewListener = null;

	public ScrollViewExt(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	public void setScrollViewListener(ScrollViewListener aListener) {
		mScrollViewListener = aListener;
	}

	@Override
	protected void onScrollChanged(int aX, int aY, int aOldX, int aOldY) {
		super.onScrollChanged(aX, aY, aOldX, aOldY);
		if (mScrollViewListener != null) {
			mScrollViewListener.onScrollChanged(this, aX, aY, aOldX, aOldY);
		}
	}
}
