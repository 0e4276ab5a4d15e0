/*
 * Shows the image at a path, scaled to fit the view and turned in 90-degree steps. The bitmap is
 * decoded on the first draw; if decoding fails, no_file_path is posted to ImagePreview's static
 * handler. Each draw rebuilds a fit-scale matrix and a rotate-about-centre matrix, then
 * centerImage appends a recentring shift. The bitmap is drawn through getImageViewMatrix, which
 * applies base, zoom, then offset. The fit scale and decoded size are also published in static
 * fields shared by all instances.
 */
package com.zenvetia.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Message;
import android.view.View;

import com.zenvetia.bcr.worldcard.chinese.lite.R;

public class PhotoView extends View {
    /**
     * Composed in getImageViewMatrix as base, then zoom, then offset; the base is never changed
     * here, so it stays identity.
     */
    private Matrix mBaseMatrix = new Matrix();
    private Matrix mOffsetMatrix = new Matrix();
    private Matrix mDisplayMatrix = new Matrix();
    private Matrix mZoomMatrix = new Matrix();
    private Bitmap mBitmap = null;
    /**
     * Always one of 0, 90, 180 or 270 after the rotate methods.
     */
    private float mAngle = 0f;
    private String mPath = "";
    public static float mScale;
    private int[] mPrievewHeightWidth = new int[2];
    public static int mPicWidth;
    public static int mPicHeight;

    public PhotoView(Context context, String path) {
        super(context);

        this.setBackgroundColor(getResources().getColor(R.color.image_preview_background));
        this.mPath = path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            // Decoded once; later draws reuse it until releaseBitmap clears it.
            mBitmap = PPUtility.loadBitmap(this.mPath, 1);
            if (mBitmap != null) {
                mPicWidth = mBitmap.getWidth();
                mPicHeight = mBitmap.getHeight();
            } else {
                Message msg = new Message();
                msg.what = (R.id.no_file_path);
                ImagePreview.mImagePreviewHandler.sendMessage(msg);
            }
        }
        if (this.getWidth() > 0 && this.getHeight() > 0 && mBitmap != null) {
            if (!mBitmap.isRecycled()) {
                // Integer division happens before the float conversion, so a width of 1081 gives
                // 540.
                float cx = this.getWidth() / 2;
                float cy = this.getHeight() / 2;
                float scale = 0;
                // Example: a 1080x1920 view and a 2000x1000 bitmap give scaleX 0.54 and scaleY
                // 1.92, so scale is 0.54; when rotated, 1080/1000=1.08 and 1920/2000=0.96 give
                // 0.96.
                if (mAngle == 0 || mAngle == 180) {
                    float scaleX = (float) getWidth()
                            / mBitmap.getWidth();
                    float scaleY = (float) getHeight()
                            / mBitmap.getHeight();
                    mScale = Math.min(scaleX, scaleY);
                    // The smaller factor is chosen so that the whole image fits inside the view.
                    scale = scaleX;
                    if (scaleX > scaleY) {
                        scale = scaleY;
                    }
                } else {
                    // Rotated by 90 or 270 degrees: width and height swap
                    float scaleX = (float) getWidth()
                            / mBitmap.getHeight();
                    float scaleY = (float) getHeight()
                            / mBitmap.getWidth();
                    if (scaleX > scaleY) {
                        scale = scaleY;
                    } else {
                        scale = scaleX;
                    }
                    mScale = Math.min(scaleX, scaleY);

                }

                mZoomMatrix.reset();
                mZoomMatrix
                        .postScale(scale, scale, this.getWidth() / 2,
                                this.getHeight() / 2);
                mOffsetMatrix.reset();
                // Moves the view centre to the origin, rotates, then moves it back, so the image
                // turns about the view centre.
                mOffsetMatrix.postTranslate(-this.getWidth() / 2,
                        -this.getHeight() / 2);
                mOffsetMatrix.postRotate(mAngle);
                mOffsetMatrix.postTranslate(cx, cy);
                // centerImage adds its correction to mOffsetMatrix, measured through the full
                // composed matrix.
                centerImage(true, true, mBitmap.getWidth(),
                        mBitmap.getHeight());
                canvas.drawBitmap(mBitmap, getImageViewMatrix(), null);
                // Index 0 holds the bitmap width and index 1 its height.
                mPrievewHeightWidth[0] = mBitmap.getWidth();
                mPrievewHeightWidth[1] = mBitmap.getHeight();
            }
        }
    }

    public void releaseBitmap() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // Nulled so that the next onDraw decodes the file again.
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    public int[] getPreviewHeightWidth() {
        return (mPrievewHeightWidth);
    }

    protected void centerImage(boolean horizontal, boolean vertical,
                               float w, float h) {

        float deltaX = 0.f;
        float deltaY = 0.f;
        RectF r = new RectF(0, 0, w, h);

        getImageViewMatrix().mapRect(r);
        if (r.right == getWidth() || r.left == 0) {
            // When the image touches a side edge, the parent is allowed to intercept touches
            // again.
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        float height = r.height();
        float width = r.width();

        if (vertical) {
            int viewHeight = getHeight();
            // Smaller than the view: centre it. Example: 540 tall in a 1920 view with top 690
            // gives (1920-540)/2-690 = 0. Larger than the view: close any gap at the top or
            // bottom.
            if (height < viewHeight) {
                deltaY = (viewHeight - height) / 2 - r.top;
            } else if (r.top > 0) {
                deltaY = -r.top;
            } else {
                if (r.bottom < viewHeight) {
                    deltaY = getHeight() - r.bottom;
                }
            }
        }

        if (horizontal) {
            int viewWidth = getWidth();
            if (width < viewWidth) {
                deltaX = (viewWidth - width) / 2 - r.left;
            } else if (r.left > 0) {
                deltaX = -r.left;
            } else if (r.right < viewWidth) {
                deltaX = viewWidth - r.right;
            }
        }
        mOffsetMatrix.postTranslate(deltaX, deltaY);
    }

    public Matrix getImageViewMatrix() {
        // Rebuilt on every call, so it always reflects the current zoom and offset.
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mZoomMatrix);
        mDisplayMatrix.postConcat(mOffsetMatrix);
        return mDisplayMatrix;
    }

    public void rightRotate() {
        mAngle += 90;
        // Wraps so that 270 + 90 returns to 0.
        if (mAngle >= 360) {
            mAngle = 0f;
        }

        invalidate();
    }

    public void leftRotate() {
        mAngle -= 90;
        // Wraps so that 0 - 90 becomes 270.
        if (mAngle < 0) {
            mAngle = 270f;
        }

        invalidate();
    }
}
