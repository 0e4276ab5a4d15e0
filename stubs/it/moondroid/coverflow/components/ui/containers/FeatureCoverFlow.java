/*
 * Stand-in for FeatureCoverFlow of the it.moondroid cover flow library: the served 1.0 lacks the
 * reset() and setSelectedItemPosition(int) that the app calls. The 3D renderer is not rebuilt:
 * this is a plain flow that shows the item at the scroll position in the middle with its two
 * neighbours smaller beside it. A horizontal swipe or a tap on a neighbour moves one item, a tap
 * on the middle item is an item click. Only the members the app calls.
 */
package it.moondroid.coverflow.components.ui.containers;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Shows an adapter's items as a flat flow rather than in 3D: each layout pass rebuilds the
 * children, adding the item before and the item after the current position and then the current
 * item, reusing views cached by position, and scaling and fading the two neighbours. Touches go to
 * a gesture detector. A mostly horizontal fling, or a tap on a neighbour, calls move, which
 * reports onScrolling and then calls scrollToPosition. That clamps the position to the adapter's
 * range, with no wrapping past either end, and reports onScrolledToPosition. A tap on the middle
 * item is an item click, and a data change clears the cache and pulls a position that is past the
 * end back to the last item.
 */
public class FeatureCoverFlow extends AdapterView<Adapter> {

    /**
     * Told when the flow comes to rest on an item and when it starts moving.
     */
    public interface OnScrollPositionListener {
        void onScrolledToPosition(int position);

        void onScrolling();
    }

    private static final float SIDE_SCALE = 0.7f;

    private Adapter mAdapter;
    private int mPosition = 0;
    private OnScrollPositionListener mOnScrollPositionListener;
    private final SparseArray<View> mCache = new SparseArray<View>();
    /** The item position of each child, in child order. */
    private final ArrayList<Integer> mChildPositions = new ArrayList<Integer>();
    private final GestureDetector mGestureDetector;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mCache.clear();
            if (mAdapter != null && mPosition >= mAdapter.getCount()) {
                mPosition = Math.max(0, mAdapter.getCount() - 1);
            }
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public FeatureCoverFlow(Context context) {
        this(context, null);
    }

    public FeatureCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    move(velocityX < 0 ? 1 : -1);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = mChildPositions.get(i);
                        if (position == mPosition) {
                            performItemClick(child, position, mAdapter.getItemId(position));
                        } else {
                            move(position - mPosition);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        reset();
    }

    public void setOnScrollPositionListener(OnScrollPositionListener listener) {
        mOnScrollPositionListener = listener;
    }

    public int getScrollPosition() {
        return mPosition;
    }

    /**
     * Moves to the item and tells the listener where the flow rests.
     */
    public void scrollToPosition(int position) {
        setSelectedItemPosition(position);
        if (mOnScrollPositionListener != null && mAdapter != null && mAdapter.getCount() > 0) {
            mOnScrollPositionListener.onScrolledToPosition(mPosition);
        }
    }

    /**
     * Moves to the item without telling the listener.
     */
    public void setSelectedItemPosition(int position) {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        mPosition = Math.max(0, Math.min(position, count - 1));
        requestLayout();
        invalidate();
    }

    /**
     * Drops the shown views and goes back to the first item.
     */
    public void reset() {
        mPosition = 0;
        mCache.clear();
        removeAllViewsInLayout();
        mChildPositions.clear();
        requestLayout();
    }

    public void clearCache() {
        mCache.clear();
    }

    public void releaseAllMemoryResources() {
        mCache.clear();
        removeAllViewsInLayout();
        mChildPositions.clear();
    }

    @Override
    public View getSelectedView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (mChildPositions.get(i) == mPosition) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public void setSelection(int position) {
        setSelectedItemPosition(position);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void move(int delta) {
        if (mAdapter == null || mAdapter.getCount() == 0 || delta == 0) {
            return;
        }
        if (mOnScrollPositionListener != null) {
            mOnScrollPositionListener.onScrolling();
        }
        scrollToPosition(mPosition + delta);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        removeAllViewsInLayout();
        mChildPositions.clear();
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        int width = right - left;
        int height = bottom - top;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        // The middle item is added last, so it is drawn over its neighbours.
        int[] positions = { mPosition - 1, mPosition + 1, mPosition };
        for (int position : positions) {
            if (position < 0 || position >= mAdapter.getCount()) {
                continue;
            }
            View child = mAdapter.getView(position, mCache.get(position), this);
            mCache.put(position, child);
            mChildPositions.add(position);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            addViewInLayout(child, -1, params, true);
            child.measure(childWidthSpec, childHeightSpec);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int centerX = width / 2 + (position - mPosition) * (int) (width / 2 - childWidth * (1 - SIDE_SCALE) / 2);
            int childLeft = centerX - childWidth / 2;
            int childTop = (height - childHeight) / 2;
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            float scale = position == mPosition ? 1f : SIDE_SCALE;
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setAlpha(position == mPosition ? 1f : 0.6f);
        }
    }
}
