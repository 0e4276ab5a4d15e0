package com.zenvetia.bcr.worldcard.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvetia.bcr.worldcard.main.ProcessImageActivity;

/**
 * The touch-up view: shows the card thumbnail fitted into the view with the four corners of the
 * card (x0, y0 ... x3, y3 in image pixels) as handles the user drags to mark the quad that the
 * deskew straightens. While the activity processes, a sweep line runs over the image.
 */
public class ProcessImage extends View {
	private static final float HANDLE_RADIUS = 24f;

	private Bitmap mBitmap = null;
	private final int[] mPoints = new int[8];
	private boolean mIsPointVisible = true;
	private int mDragPoint = -1;
	private int mAnimationStep = 0;
	private final RectF mImageRect = new RectF();
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ProcessImage(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		setFocusable(true);
		mLinePaint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
		mLinePaint.setStrokeWidth(4f);
		mHandlePaint.setColor(Color.rgb(0xFF, 0x98, 0x00));
	}

	public void setImage(Bitmap aBitmap) {
		mBitmap = aBitmap;
		invalidate();
	}

	/**
	 * The corners found in the image; all zeros (none found) selects the whole image.
	 */
	public void setDefaultPoint(int[] aPoints) {
		boolean found = false;
		for (int i = 0; i < 8 && i < aPoints.length; i++) {
			mPoints[i] = aPoints[i];
			found |= aPoints[i] != 0;
		}
		if (!found && mBitmap != null) {
			int w = mBitmap.getWidth() - 1, h = mBitmap.getHeight() - 1;
			int[] corners = { 0, 0, w, 0, w, h, 0, h };
			System.arraycopy(corners, 0, mPoints, 0, 8);
		}
		invalidate();
	}

	/**
	 * The image is fitted anew to the view's size after a turn of the screen.
	 */
	public void setOrientation(int aOrientation) {
		requestLayout();
	}

	/**
	 * Shows (true) or hides (false) the corner handles.
	 */
	public void setInvisible(boolean aIsVisible) {
		mIsPointVisible = aIsVisible;
		invalidate();
	}

	/**
	 * Starts the sweep line shown while ProcessImageActivity.mIsAnimation stays true.
	 */
	public void setAnimation() {
		mAnimationStep = 0;
	}

	/**
	 * The four corners in image pixels, multiplied by aScale (the full image's size over the
	 * thumbnail's).
	 */
	public int[] getSelectedRealPoint(int aScale) {
		int[] points = new int[8];
		for (int i = 0; i < 8; i++)
			points[i] = mPoints[i] * aScale;
		return points;
	}

	public void release() {
		mBitmap = null;
	}

	private void updateImageRect() {
		float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
		float w = mBitmap.getWidth() * scale, h = mBitmap.getHeight() * scale;
		mImageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
	}

	private float toViewX(int aX) {
		return mImageRect.left + aX * mImageRect.width() / mBitmap.getWidth();
	}

	private float toViewY(int aY) {
		return mImageRect.top + aY * mImageRect.height() / mBitmap.getHeight();
	}

	@Override
	protected void onDraw(Canvas aCanvas) {
		super.onDraw(aCanvas);
		if (mBitmap == null || mBitmap.isRecycled() || getWidth() == 0 || getHeight() == 0)
			return;
		updateImageRect();
		aCanvas.drawBitmap(mBitmap, null, mImageRect, null);
		if (mIsPointVisible) {
			for (int i = 0; i < 4; i++) {
				int j = (i + 1) % 4;
				aCanvas.drawLine(toViewX(mPoints[2 * i]), toViewY(mPoints[2 * i + 1]),
						toViewX(mPoints[2 * j]), toViewY(mPoints[2 * j + 1]), mLinePaint);
			}
			for (int i = 0; i < 4; i++)
				aCanvas.drawCircle(toViewX(mPoints[2 * i]), toViewY(mPoints[2 * i + 1]), HANDLE_RADIUS / 2, mHandlePaint);
		}
		if (ProcessImageActivity.mIsAnimation) {
			float y = mImageRect.top + (mAnimationStep++ % 20) * mImageRect.height() / 20;
			aCanvas.drawLine(mImageRect.left, y, mImageRect.right, y, mLinePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {
		if (mBitmap == null || !mIsPointVisible || mImageRect.isEmpty())
			return super.onTouchEvent(aEvent);
		float x = aEvent.getX(), y = aEvent.getY();
		switch (aEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDragPoint = -1;
			float best = HANDLE_RADIUS * 2;
			for (int i = 0; i < 4; i++) {
				float d = (float) Math.hypot(x - toViewX(mPoints[2 * i]), y - toViewY(mPoints[2 * i + 1]));
				if (d < best) {
					best = d;
					mDragPoint = i;
				}
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragPoint >= 0) {
				float px = (x - mImageRect.left) * mBitmap.getWidth() / mImageRect.width();
				float py = (y - mImageRect.top) * mBitmap.getHeight() / mImageRect.height();
				mPoints[2 * mDragPoint] = Math.max(0, Math.min(mBitmap.getWidth() - 1, Math.round(px)));
				mPoints[2 * mDragPoint + 1] = Math.max(0, Math.min(mBitmap.getHeight() - 1, Math.round(py)));
				invalidate();
			}
			return true;
		default:
			mDragPoint = -1;
			return true;
		}
	}
}
