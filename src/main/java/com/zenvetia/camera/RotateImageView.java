package com.zenvetia.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image button whose picture turns with the device while the screen itself stays put.
 */
public class RotateImageView extends ImageView {
    private int mDegree = 0;

    public RotateImageView(Context aContext) {
        super(aContext);
    }

    public RotateImageView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    /**
     * Draws the picture turned by aDegree (clockwise, any multiple of 90, negative allowed).
     */
    public void setDegree(int aDegree) {
        int degree = ((aDegree % 360) + 360) % 360;
        if (degree != mDegree) {
            mDegree = degree;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        if (mDegree == 0) {
            super.onDraw(aCanvas);
            return;
        }
        int saveCount = aCanvas.save();
        aCanvas.rotate(mDegree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(aCanvas);
        aCanvas.restoreToCount(saveCount);
    }
}
