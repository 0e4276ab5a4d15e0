/*
 * Wraps the given adapter so each row sits in a DragSortItemView, and takes over touch handling
 * when a down event lands inside a visible drag handle. startDrag records the row, its data
 * position and the down y. Move events shift that row by translationY. On up, the drop position is
 * resolved with positionAt, stopDrag resets the state, and the listener is called. Positions given
 * to the listener leave out header views. Nothing is reordered here, and the dragged row returns
 * to its place as soon as the finger lifts.
 */
package com.zenvetia.bcr.worldcard.interfaces.normals.dragsort;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;

/**
 * A list whose rows are dragged to a new place by their handle (the view with id drag_handle in
 * a row). Each row is shown inside a DragSortItemView. When the finger is lifted, the
 * DropListener is told the row's old and new positions; moving the data is up to it.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener = null;

	/**
	 * Data position of the dragged row, with header views left out; INVALID_POSITION while no drag
	 * runs.
	 */
	private int mDragPosition = INVALID_POSITION;
	/**
	 * Non-null exactly while a drag is running; onTouchEvent branches on it.
	 */
	private View mDragView = null;
	private float mDownY = 0;

	public DragSortListView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	public void setDropListener(DropListener aListener) {
		mDropListener = aListener;
	}

	@Override
	public void setAdapter(ListAdapter aAdapter) {
		// A null adapter is passed through without a wrapper.
		super.setAdapter(aAdapter == null ? null : new ItemViewAdapter(aAdapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent aEvent) {
		// Claiming the down event here keeps child views such as the handle from getting it, so
		// the rest of the gesture comes to onTouchEvent.
		if (aEvent.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag(aEvent)) {
			return true;
		}
		return super.onInterceptTouchEvent(aEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {
		if (mDragView == null) {
			// With no drag running, only a down on a handle starts one; every other event gets the
			// usual list handling.
			if (aEvent.getActionMasked() != MotionEvent.ACTION_DOWN || !startDrag(aEvent)) {
				return super.onTouchEvent(aEvent);
			}
			return true;
		}
		switch (aEvent.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// The row moves by the finger's distance from the down point and is not held
				// inside the list bounds.
				mDragView.setTranslationY(aEvent.getY() - mDownY);
				break;
			case MotionEvent.ACTION_UP: {
				int from = mDragPosition;
				// Both from and the drop position are read before stopDrag clears the drag state.
				int to = positionAt(aEvent.getY());
				stopDrag();
				if (mDropListener != null && from != INVALID_POSITION && to != INVALID_POSITION) {
					mDropListener.drop(from, to);
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture puts the row back without calling the listener.
				stopDrag();
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Begins a drag when the finger goes down on the handle of a row.
	 */
	private boolean startDrag(MotionEvent aEvent) {
		int x = (int) aEvent.getX();
		int y = (int) aEvent.getY();
		int position = pointToPosition(x, y);
		// Header and footer rows are never dragged.
		if (position == INVALID_POSITION || position < getHeaderViewsCount()
				|| position >= getCount() - getFooterViewsCount()) {
			return false;
		}
		// getChildAt takes an index among the visible rows, so the first visible position is
		// subtracted.
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row == null ? null : row.findViewById(R.id.drag_handle);
		if (handle == null || handle.getVisibility() != VISIBLE) {
			return false;
		}
		int[] rowXY = new int[2];
		int[] handleXY = new int[2];
		row.getLocationInWindow(rowXY);
		handle.getLocationInWindow(handleXY);
		// hx and hy place the touch relative to the handle. The row's left and top give the touch
		// inside the row, and the window coordinates give the handle's offset inside the row, even
		// when the handle is nested deeper. For a row at top 200 with its handle 10 px down, a
		// touch at y 215 gives hy 5.
		int hx = x - row.getLeft() - (handleXY[0] - rowXY[0]);
		int hy = y - row.getTop() - (handleXY[1] - rowXY[1]);
		if (hx < 0 || hy < 0 || hx >= handle.getWidth() || hy >= handle.getHeight()) {
			return false;
		}
		// With one header, list position 3 becomes data position 2.
		mDragPosition = position - getHeaderViewsCount();
		mDragView = row;
		mDownY = aEvent.getY();
		return true;
	}

	private void stopDrag() {
		if (mDragView != null) {
			mDragView.setTranslationY(0);
		}
		mDragView = null;
		mDragPosition = INVALID_POSITION;
	}

	/**
	 * The item position under y; above the first row is the first item, below the last row the last.
	 */
	private int positionAt(float aY) {
		int first = getHeaderViewsCount();
		int last = getCount() - getFooterViewsCount() - 1;
		// No data rows, as when there are only headers and footers.
		if (last < first) {
			return INVALID_POSITION;
		}
		// Default for a point below every visible row: the last visible one.
		int position = getFirstVisiblePosition() + getChildCount() - 1;
		for (int i = 0; i < getChildCount(); i++) {
			if (aY < getChildAt(i).getBottom()) {
				position = getFirstVisiblePosition() + i;
				break;
			}
		}
		// Clamps onto the data rows, then removes the header offset. With one header and y over
		// list row 1, the result is 0.
		position = Math.max(first, Math.min(last, position));
		return position - first;
	}

	/**
	 * Puts each row of the given adapter into a DragSortItemView.
	 */
	private class ItemViewAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;

		ItemViewAdapter(ListAdapter aAdapter) {
			mAdapter = aAdapter;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int aPosition) {
			return mAdapter.getItem(aPosition);
		}

		@Override
		public long getItemId(int aPosition) {
			return mAdapter.getItemId(aPosition);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver aObserver) {
			mAdapter.registerDataSetObserver(aObserver);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver aObserver) {
			mAdapter.unregisterDataSetObserver(aObserver);
		}

		@Override
		public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
			DragSortItemView itemView;
			View child;
			// A recycled frame passes its current child back to the wrapped adapter as the convert
			// view, and the child is swapped only when the adapter returns a different view.
			if (aConvertView instanceof DragSortItemView) {
				itemView = (DragSortItemView) aConvertView;
				View old = itemView.getChildAt(0);
				child = mAdapter.getView(aPosition, old, itemView);
				if (child != old) {
					itemView.removeAllViews();
					itemView.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			} else {
				itemView = new DragSortItemView(getContext());
				// The frame is a direct child of the list, so it takes AbsListView params, while
				// the inner child uses FrameLayout params.
				itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				child = mAdapter.getView(aPosition, null, itemView);
				itemView.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			return itemView;
		}
	}
}
