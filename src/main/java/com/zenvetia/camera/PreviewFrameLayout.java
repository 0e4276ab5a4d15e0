/*
 * Fits the preview into the largest box of the set ratio (height over width) inside the space the
 * parent offers. setAspectRatio stores the ratio and asks for a new layout, and onMeasure then
 * shrinks one side to match it.
 */
package com.zenvetia.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the preview at the picture's aspect ratio (height / width), as large as the space
 * allows.
 */
public class PreviewFrameLayout extends FrameLayout {
    private double mAspectRatio = 0;

    public PreviewFrameLayout(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    public void setAspectRatio(double aRatio) {
        if (mAspectRatio != aRatio) {
            mAspectRatio = aRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int aWidthSpec, int aHeightSpec) {
        // A ratio of 0, the start value, or less leaves measuring to FrameLayout unchanged.
        if (mAspectRatio > 0) {
            int width = View.MeasureSpec.getSize(aWidthSpec);
            int height = View.MeasureSpec.getSize(aHeightSpec);
            // A spec of size 0, as an unspecified one can be, passes through untouched.
            if (width > 0 && height > 0) {
                // Example: space 1080 by 1920 with ratio 4/3 gives 1080 * 1.333 = 1440, which is
                // not above 1920, so the height becomes 1440 and the width stays 1080.
                if (width * mAspectRatio > height) {
                    width = (int) (height / mAspectRatio + 0.5);
                } else {
                    height = (int) (width * mAspectRatio + 0.5);
                }
                // EXACTLY makes FrameLayout take these sizes even when the parent only gave an
                // upper bound.
                aWidthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                aHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(aWidthSpec, aHeightSpec);
    }
}
