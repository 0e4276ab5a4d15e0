/*
 * Builds a centred row of TextViews from the android:entries attribute and keeps one index
 * selected, shown by recolouring every child. Taps go to each TextView's click listener.
 * Horizontal flings go to a GestureDetector that is fed both while events pass to the children and
 * when they reach the row itself. Both paths select through setSelectedItem, which ignores
 * out-of-range indices, then notify their own listener if one is set.
 */
package com.zenvetia.camerav2api;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;

/**
 * A row of names (android:entries) of which one is selected. A tap on a name selects it and
 * reports onItemClicked; a swipe selects the neighbour (a swipe to the left the next one) and
 * reports onItemSelected. setSelectedItem selects without reporting.
 */
public class HorizontalPicker extends LinearLayout {

    public interface OnItemSelected {
        void onItemSelected(int aIndex);
    }

    public interface OnItemClicked {
        void onItemClicked(int aIndex);
    }

    private OnItemSelected mOnItemSelected;
    private OnItemClicked mOnItemClicked;
    /**
     * -1 means none selected. A left fling then gives 0 and selects the first item, while a right
     * fling gives -2 and is rejected.
     */
    private int mSelectedItem = -1;
    private final GestureDetector mGestureDetector;

    public HorizontalPicker(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        TypedArray attributes = aContext.obtainStyledAttributes(aAttrs,
                new int[]{android.R.attr.entries});
        // Null when the attribute is absent, and the row then stays empty.
        CharSequence[] entries = attributes.getTextArray(0);
        attributes.recycle();
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                // A final copy, so each listener keeps its own index.
                final int index = i;
                TextView item = new TextView(aContext);
                item.setText(entries[i]);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                item.setGravity(Gravity.CENTER);
                // 12dp in pixels for this screen's density: the sides get all of it, top and
                // bottom half.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        aContext.getResources().getDisplayMetrics());
                item.setPadding(padding, padding / 2, padding, padding / 2);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View aView) {
                        setSelectedItem(index);
                        if (mOnItemClicked != null) {
                            mOnItemClicked.onItemClicked(index);
                        }
                    }
                });
                addView(item);
            }
        }

        mGestureDetector = new GestureDetector(aContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent aDown, MotionEvent aUp, float aVelocityX, float aVelocityY) {
                // Flings without a down event, or more vertical than horizontal, are not consumed.
                if (aDown == null || Math.abs(aVelocityX) <= Math.abs(aVelocityY)) {
                    return false;
                }
                // A left swipe (negative velocity) steps forward: from item 2 it gives 3, and a
                // right swipe gives 1.
                int next = mSelectedItem + (aVelocityX < 0 ? 1 : -1);
                // No wrap-around at either end.
                if (next < 0 || next >= getChildCount()) {
                    return false;
                }
                setSelectedItem(next);
                if (mOnItemSelected != null) {
                    mOnItemSelected.onItemSelected(next);
                }
                return true;
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelected aListener) {
        mOnItemSelected = aListener;
    }

    public void setOnItemClickedListener(OnItemClicked aListener) {
        mOnItemClicked = aListener;
    }

    public void setSelectedItem(int aIndex) {
        if (aIndex < 0 || aIndex >= getChildCount()) {
            return;
        }
        mSelectedItem = aIndex;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(
                    i == aIndex ? R.color.camera_mode_focus : R.color.camera_mode_normal));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent aEvent) {
        // True only once a fling is recognised; the row then takes the gesture, and the child
        // under the finger gets a cancel instead of a click.
        return mGestureDetector.onTouchEvent(aEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEvent) {
        return mGestureDetector.onTouchEvent(aEvent) || super.onTouchEvent(aEvent);
    }
}
