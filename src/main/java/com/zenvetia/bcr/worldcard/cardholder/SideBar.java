package com.zenvetia.bcr.worldcard.cardholder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The card holder's index bar: one entry per char of the index string, top to bottom. Touching an
 * entry scrolls the list to the first card of that entry and shows the entry in the overlay text
 * view; the entry of the first visible card is highlighted (setIndex). An entry covers the letters
 * from its char up to the next entry's char (A covers A-D when the next entry is E); chars below
 * '0' are stroke counts and are drawn as numbers.
 */
public class SideBar extends View {
	private char[] mIndexString = new char[0];
	private ListView mListView = null;
	private TextView mTextView = null;
	private int mIndex = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setIndexString(char[] aIndexString) {
		mIndexString = (aIndexString != null) ? aIndexString : new char[0];
	}

	public void setListView(ListView aListView) {
		mListView = aListView;
	}

	public void setTextView(TextView aTextView) {
		mTextView = aTextView;
	}

	public void setIndex(int aIndex) {
		if (mIndex != aIndex) {
			mIndex = aIndex;
			invalidate();
		}
	}

	private static String getLabel(char aChar) {
		return (aChar < '0') && (aChar != '#') ? String.valueOf((int) aChar) : String.valueOf(aChar);
	}

	private int getEntryAt(float aY) {
		if (mIndexString.length == 0 || getHeight() == 0)
			return -1;
		int entry = (int) (aY * mIndexString.length / getHeight());
		return Math.max(0, Math.min(mIndexString.length - 1, entry));
	}

	/**
	 * The list position of the first card whose letter falls in the entry, or -1.
	 */
	private int getPositionForEntry(int aEntry) {
		if (mListView == null)
			return -1;
		Adapter adapter = mListView.getAdapter();
		if (!(adapter instanceof SectionIndexer))
			return -1;
		char first = mIndexString[aEntry];
		char last = first;
		if (aEntry + 1 < mIndexString.length && mIndexString[aEntry + 1] > first)
			last = (char) (mIndexString[aEntry + 1] - 1);
		for (char c = first; c <= last; c++) {
			if (c == '#' && first != '#')
				continue;
			int position = ((SectionIndexer) adapter).getPositionForSection(c);
			if (position >= 0)
				return position;
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {
		int entry = getEntryAt(aEvent.getY());
		int action = aEvent.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mTextView != null)
				mTextView.setVisibility(View.INVISIBLE);
			return true;
		}
		if (entry >= 0) {
			if (mTextView != null) {
				mTextView.setText(getLabel(mIndexString[entry]));
				mTextView.setVisibility(View.VISIBLE);
			}
			int position = getPositionForEntry(entry);
			if (position >= 0)
				mListView.setSelection(position);
			setIndex(entry);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas aCanvas) {
		super.onDraw(aCanvas);
		if (mIndexString.length == 0)
			return;
		float step = (float) getHeight() / mIndexString.length;
		mPaint.setTextSize(Math.min(step * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < mIndexString.length; i++) {
			mPaint.setColor(i == mIndex ? Color.rgb(0x21, 0x96, 0xF3) : Color.DKGRAY);
			aCanvas.drawText(getLabel(mIndexString[i]), getWidth() / 2f, step * (i + 0.8f), mPaint);
		}
	}
}
