package com.zenvetia.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Card outline over the preview that tells which side (front or back) is to be shot.
 */
public class SideRectangle extends ImageView {

    public SideRectangle(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setDrawable(int aResId) {
        setImageResource(aResId);
    }
}
