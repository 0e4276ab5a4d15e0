package com.zenvetia.camerav2api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Preview surface that keeps the preview's aspect ratio, as large as its space allows.
 */
public class AutoFitTextureView extends TextureView {
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    /**
     * The view takes the ratio aWidth : aHeight (the preview's, as seen on the screen).
     */
    public void setAspectRatio(int aWidth, int aHeight) {
        if (aWidth > 0 && aHeight > 0 && (aWidth != mRatioWidth || aHeight != mRatioHeight)) {
            mRatioWidth = aWidth;
            mRatioHeight = aHeight;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int aWidthSpec, int aHeightSpec) {
        super.onMeasure(aWidthSpec, aHeightSpec);
        int width = MeasureSpec.getSize(aWidthSpec);
        int height = MeasureSpec.getSize(aHeightSpec);
        if (mRatioWidth == 0 || mRatioHeight == 0 || width == 0 || height == 0) {
            return;
        }
        if (width * mRatioHeight < height * mRatioWidth) {
            setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
        } else {
            setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
        }
    }
}
