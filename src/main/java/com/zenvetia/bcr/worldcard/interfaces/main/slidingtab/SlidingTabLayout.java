/*
 * Builds one tab view per adapter page inside an inner LinearLayout strip that fills the scroll
 * view, and keeps the strip in step with the pager through a page-change listener.
 * setCustomTabView has to be called before setViewPager, since populateTabStrip inflates and looks
 * up views by those ids. Scroll and selection callbacks both update the strip's selected position
 * and offset, which onDraw uses to slide the indicator between two tabs; the same callbacks are
 * passed on to the extension listener. A one-shot layout listener sends message 0 to the handler
 * once the strip has a width.
 */
package com.zenvetia.bcr.worldcard.interfaces.main.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The tab row over the main ViewPager: one custom tab view per page, each with an icon and a
 * number badge, an indicator line under the selected tab and dividers between the tabs. The tabs
 * share the width. Once the tabs are laid out the handler gets a message, so tips can point at
 * the tab icons.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the icon of each page; the pager's adapter implements it.
     */
    public interface IconTabProvider {
        /**
         * Returns a drawable resource id for the page at aPosition; it is called once per page
         * while the tabs are built.
         */
        int getPageIconResID(int aPosition);
    }

    /**
     * Told on every scroll callback of the pager, with the page at the left edge, and when a page
     * is selected (a selection may come before its scroll has run).
     */
    public interface OnPageChangeExtListener {
        void onPageScrolledExt(int position);
    }

    /**
     * The icon view of each tab, in page order.
     */
    public ArrayList<ImageView> mTabViewIconList = new ArrayList<ImageView>();

    private final SlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    private int mTabViewLayoutId;
    private int mTabViewIconId;
    /**
     * Looked up again in every updateNumber call, so it must stay the id that was used when the
     * tabs were built.
     */
    private int mTabViewNumberId;
    private Handler mHandler;
    private OnPageChangeExtListener mOnPageChangeExtListener;
    /**
     * Kept as a field so the same instance can be removed from the old pager when setViewPager is
     * called again.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new InternalViewPagerListener();

    public SlidingTabLayout(Context aContext) {
        this(aContext, null);
    }

    public SlidingTabLayout(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the scroll view's width, so the weighted tabs share
        // that width instead of wrapping their content.
        setFillViewport(true);
        mTabStrip = new SlidingTabStrip(aContext);
        addView(mTabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Each tab is inflated from aLayoutResId; aIconViewId is its icon, aNumberViewId its badge.
     */
    public void setCustomTabView(int aLayoutResId, int aIconViewId, int aNumberViewId) {
        mTabViewLayoutId = aLayoutResId;
        mTabViewIconId = aIconViewId;
        mTabViewNumberId = aNumberViewId;
    }

    public void setDividerColors(int... aColors) {
        // Dividers take colours in turn: divider i uses colour i modulo the array length.
        mTabStrip.mDividerColors = aColors;
        mTabStrip.invalidate();
    }

    public void setSelectedIndicatorColors(int... aColors) {
        // The indicator colour is chosen by the selected position modulo the array length, so a
        // single colour serves every tab.
        mTabStrip.mIndicatorColors = aColors;
        mTabStrip.invalidate();
    }

    public void setHandler(Handler aHandler) {
        mHandler = aHandler;
    }

    public void setOnPageChangeExtListener(OnPageChangeExtListener aListener) {
        mOnPageChangeExtListener = aListener;
    }

    public void setViewPager(ViewPager aViewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = aViewPager;
        // The old tabs and icons are cleared even when aViewPager is null, which leaves an empty
        // strip.
        mTabStrip.removeAllViews();
        mTabViewIconList.clear();
        if (aViewPager != null) {
            aViewPager.addOnPageChangeListener(mPageChangeListener);
            populateTabStrip();
        }
    }

    /**
     * Shows aNumber on the badge of tab aTab; a number of 0 or less hides the badge.
     */
    public void updateNumber(int aTab, int aNumber) {
        // Tab indexes outside the built tabs are ignored, so a number sent before the tabs exist
        // does nothing.
        if (aTab < 0 || aTab >= mTabStrip.getChildCount()) {
            return;
        }
        View badge = mTabStrip.getChildAt(aTab).findViewById(mTabViewNumberId);
        if (badge == null) {
            return;
        }
        // The badge may be the text itself or a group holding it. In a group, only the first
        // TextView child gets the number.
        TextView text = null;
        if (badge instanceof TextView) {
            text = (TextView) badge;
        } else if (badge instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) badge).getChildCount(); i++) {
                if (((ViewGroup) badge).getChildAt(i) instanceof TextView) {
                    text = (TextView) ((ViewGroup) badge).getChildAt(i);
                    break;
                }
            }
        }
        if (text != null) {
            text.setText(String.valueOf(aNumber));
        }
        // The badge is hidden for zero and negative numbers even when no text view was found. For
        // example, updateNumber(1, 3) shows 3 on the second tab.
        badge.setVisibility(aNumber > 0 ? View.VISIBLE : View.GONE);
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        // Without an adapter no tabs are made and no layout listener is added, so the handler gets
        // no message.
        if (adapter == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            // The tab is inflated with the strip as parent but not attached. It is added below
            // with width 0 and weight 1, so every tab gets an equal share of the width.
            View tabView = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
            ImageView icon = (ImageView) tabView.findViewById(mTabViewIconId);
            if (icon != null) {
                // Each icon gets an id of its own, so tips can find it in the window.
                icon.setId(View.generateViewId());
                if (adapter instanceof IconTabProvider) {
                    icon.setImageResource(((IconTabProvider) adapter).getPageIconResID(i));
                }
            }
            // The icon is added even when null, so the list index stays equal to the page index.
            mTabViewIconList.add(icon);
            View badge = tabView.findViewById(mTabViewNumberId);
            if (badge != null) {
                // Badges start hidden until updateNumber gives a positive number.
                badge.setVisibility(View.GONE);
            }

            // Copied to a final local so each click listener keeps its own page index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View aView) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        }
        // Marks the pager's current page as selected without waiting for a scroll callback.
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes can run before the strip is measured. The listener stays until the
                // width is positive, then removes itself, so the message goes out once per
                // populateTabStrip call.
                if (mTabStrip.getWidth() > 0) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(0);
                    }
                }
            }
        });
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int aPosition, float aPositionOffset, int aPositionOffsetPixels) {
            // aPosition is the page at the left edge, and aPositionOffset the fraction scrolled
            // toward the next page, from 0 up to below 1.
            mTabStrip.onViewPagerPageChanged(aPosition, aPositionOffset);
            if (mOnPageChangeExtListener != null) {
                mOnPageChangeExtListener.onPageScrolledExt(aPosition);
            }
        }

        @Override
        public void onPageScrollStateChanged(int aState) {
        }

        @Override
        public void onPageSelected(int aPosition) {
            // A scroll still running moves the indicator again from where it is.
            mTabStrip.onViewPagerPageChanged(aPosition, 0f);
            if (mOnPageChangeExtListener != null) {
                mOnPageChangeExtListener.onPageScrolledExt(aPosition);
            }
        }
    }

    /**
     * The row of tab views; draws the indicator and the dividers.
     */
    private static class SlidingTabStrip extends LinearLayout {
        private int[] mIndicatorColors = { 0xFF33B5E5 };
        private int[] mDividerColors = { 0x20000000 };
        private final Paint mPaint = new Paint();
        private final int mIndicatorThickness;
        private final int mDividerThickness;
        /**
         * The page given by the last callback; together with mSelectionOffset it places the
         * indicator.
         */
        private int mSelectedPosition;
        private float mSelectionOffset;

        SlidingTabStrip(Context aContext) {
            super(aContext);
            setWillNotDraw(false);
            float density = aContext.getResources().getDisplayMetrics().density;
            // The indicator is 3 dp thick, and the divider is at least 1 px even when density is
            // below 1.
            mIndicatorThickness = (int) (3 * density);
            mDividerThickness = Math.max(1, (int) density);
        }

        void onViewPagerPageChanged(int aPosition, float aPositionOffset) {
            mSelectedPosition = aPosition;
            mSelectionOffset = aPositionOffset;
            // The tab marked selected switches at the halfway point: position 2 with offset 0.6
            // selects tab 3, while offset 0.4 keeps tab 2.
            int selected = aPositionOffset >= 0.5f ? aPosition + 1 : aPosition;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == selected);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas aCanvas) {
            int height = getHeight();
            int count = getChildCount();
            // The bound check keeps getChildAt inside the tabs when the stored position is past
            // the last one.
            if (count > 0 && mSelectedPosition < count) {
                View selected = getChildAt(mSelectedPosition);
                float left = selected.getLeft();
                float right = selected.getRight();
                if (mSelectionOffset > 0f && mSelectedPosition < count - 1) {
                    View next = getChildAt(mSelectedPosition + 1);
                    // Linear interpolation between the two tabs' edges. With tab lefts at 0 and
                    // 100 and offset 0.25, the indicator's left edge is 25.
                    left = mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left;
                    right = mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right;
                }
                mPaint.setColor(mIndicatorColors[mSelectedPosition % mIndicatorColors.length]);
                aCanvas.drawRect(left, height - mIndicatorThickness, right, height, mPaint);
            }
            for (int i = 0; i < count - 1; i++) {
                View child = getChildAt(i);
                mPaint.setColor(mDividerColors[i % mDividerColors.length]);
                // A divider sits on the right edge of each tab except the last and covers the
                // middle half of the height; a height of 48 gives 12 to 36.
                aCanvas.drawRect(child.getRight() - mDividerThickness, height / 4, child.getRight(), height * 3 / 4, mPaint);
            }
        }
    }
}
