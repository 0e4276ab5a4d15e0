/*
 * A ViewPager that takes its touch handling from the base class but can block swiping by returning
 * false from both touch hooks when paging is off, and turns any exception thrown by the base
 * handling into a printed stack trace and a false result.
 */
package com.zenvetia.cardviewer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewpager extends ViewPager {

	/**
	 * Starts true, and no code here changes it, so by default both touch methods defer to
	 * ViewPager.
	 */
	private boolean isPagingEnabled = true;

	public CustomViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.isPagingEnabled) {
			// The base call can throw while a touch event is being handled; catching it logs the
			// trace and reports the event as not consumed.
			try {
				return super.onTouchEvent(event);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (this.isPagingEnabled) {
			try {
				return super.onInterceptTouchEvent(event);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		return false;
	}
}
