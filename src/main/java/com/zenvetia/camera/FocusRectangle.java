package com.zenvetia.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Focus indicator over the preview. It shows the white (focusing), green (focused) or red
 * (failed) marker that Camera keeps in mDrawOne, mDrawThree and mDrawTwo, centred on the last
 * touch when the focus came from a touch (Camera.mIsTouchFocus), in the middle of this view
 * otherwise. In QR mode the view itself is the square scan frame and draws its outline.
 */
public class FocusRectangle extends View {
    private final Paint mFramePaint = new Paint();

    public FocusRectangle(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(4);
        mFramePaint.setColor(Color.WHITE);
    }

    public void showStart() {
        showMarker(Camera.mDrawOne);
    }

    public void showSuccess() {
        showMarker(Camera.mDrawThree);
    }

    public void showFail() {
        showMarker(Camera.mDrawTwo);
    }

    public void clearFocusPoint() {
        showMarker(null);
    }

    private void showMarker(ImageView aMarker) {
        ImageView[] markers = {Camera.mDrawOne, Camera.mDrawTwo, Camera.mDrawThree};
        for (ImageView marker : markers) {
            if (marker != null && marker != aMarker) {
                marker.setVisibility(View.GONE);
            }
        }
        if (aMarker != null) {
            int width = Camera.mStaticTouchFocusView[2];
            int height = Camera.mStaticTouchFocusView[3];
            float centerX = getLeft() + getWidth() / 2f;
            float centerY = getTop() + getHeight() / 2f;
            if (Camera.mIsTouchFocus && !Camera.mIsQRcode) {
                centerX = Camera.mStaticTouchFrame[0];
                centerY = Camera.mStaticTouchFrame[1];
            }
            if (width > 0 && height > 0) {
                aMarker.getLayoutParams().width = width;
                aMarker.getLayoutParams().height = height;
                aMarker.requestLayout();
            } else {
                width = aMarker.getWidth();
                height = aMarker.getHeight();
            }
            aMarker.setX(centerX - width / 2f);
            aMarker.setY(centerY - height / 2f);
            aMarker.setVisibility(View.VISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        super.onDraw(aCanvas);
        if (Camera.mIsQRcode) {
            aCanvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, mFramePaint);
        }
    }
}
