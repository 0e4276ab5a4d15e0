/*
 * Builds a vertical column that keeps the menu button last, because addMenuButton inserts each new
 * row just before it. The shared flag mIsOpened decides whether rows are shown. A click on the
 * menu button toggles between open and close. Both go through setOpened, which shows or hides
 * every child except the menu button and sets the menu button's selected state.
 */
package com.zenvetia.bcr.worldcard.interfaces.main.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;

/**
 * A menu button that opens a column of labelled buttons above itself. The menu button shows the
 * selected state of its image while the menu is open.
 */
public class FloatingActionMenu extends LinearLayout {

    private final FloatingActionButton mMenuButton;
    private boolean mIsOpened = false;

    public FloatingActionMenu(Context aContext) {
        this(aContext, null);
    }

    public FloatingActionMenu(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);

        mMenuButton = new FloatingActionButton(aContext);
        mMenuButton.setColorNormal(getResources().getColor(R.color.background_toolbar));
        mMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View aView) {
                if (mIsOpened) {
                    close(true);
                } else {
                    open();
                }
            }
        });
        addView(mMenuButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMenuButtonResID(int aResID) {
        mMenuButton.setImageResource(aResID);
    }

    /**
     * Adds a row with aButton and its label right above the menu button, below the rows added
     * before.
     */
    public void addMenuButton(final FloatingActionButton aButton) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);

        TextView label = new TextView(getContext());
        label.setText(aButton.getLabelText());
        label.setTextColor(getResources().getColor(R.color.textColor_fab_label));
        label.setBackgroundResource(R.color.background_fab_label);
        // 6 dp converted to pixels. It is the label's vertical padding, and doubled it gives the
        // horizontal padding, the gap between label and button, and the gap between rows. At
        // density 2.0 that is 12 px, or 24 px doubled.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        label.setPadding(padding * 2, padding, padding * 2, padding);
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View aView) {
                // Tapping the label counts as a tap on its button, so both run the button's click
                // listener.
                aButton.performClick();
            }
        });
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.rightMargin = padding * 2;
        row.addView(label, labelParams);
        row.addView(aButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowParams.bottomMargin = padding * 2;
        // The mini buttons line up with the centre of the menu button.
        rowParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        // A row added while the menu is closed starts hidden, so it matches the current state
        // until the next setOpened.
        row.setVisibility(mIsOpened ? VISIBLE : GONE);
        // Index getChildCount() - 1 is the menu button's slot, so the row goes in just above it
        // and the button moves down. With rows A then B added, the order is A, B, menu button.
        addView(row, getChildCount() - 1, rowParams);
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    public void close(boolean aAnimate) {
        setOpened(false);
    }

    private void open() {
        setOpened(true);
    }

    private void setOpened(boolean aIsOpened) {
        // Every row's visibility follows the flag. setSelected on the menu button lets a
        // state-list image show its selected drawable while the menu is open.
        mIsOpened = aIsOpened;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mMenuButton) {
                child.setVisibility(aIsOpened ? VISIBLE : GONE);
            }
        }
        mMenuButton.setSelected(aIsOpened);
    }
}
