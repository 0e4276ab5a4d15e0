package com.zenvetia.cardviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * A card image fitted to the view; once given control of itself (setComponentControl) it is
 * zoomed with two fingers or a double tap and moved with one finger.
 */
public class CardImage extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix mMatrix = new Matrix();
	private Bitmap mBitmap = null;
	private float mScale = 1f;

	public CardImage(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setCardImage(Bitmap aBitmap) {
		mBitmap = aBitmap;
		setImageBitmap(aBitmap);
		fit();
	}

	/**
	 * Lets the gestures on aControl zoom and move this image.
	 */
	public void setComponentControl(View aControl) {
		final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector aDetector) {
				zoom(aDetector.getScaleFactor(), aDetector.getFocusX(), aDetector.getFocusY());
				return true;
			}
		});
		final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent aE1, MotionEvent aE2, float aDistanceX, float aDistanceY) {
				if (mScale > 1f) {
					mMatrix.postTranslate(-aDistanceX, -aDistanceY);
					keepInside();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent aEvent) {
				if (mScale > 1f) {
					fit();
				} else {
					zoom(2f, aEvent.getX(), aEvent.getY());
				}
				return true;
			}
		});
		aControl.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View aView, MotionEvent aEvent) {
				scaleDetector.onTouchEvent(aEvent);
				gestureDetector.onTouchEvent(aEvent);
				// A zoomed image keeps the finger; at its fitted size a swipe still turns the page.
				if (mScale > 1f) {
					aView.getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}
		});
	}

	@Override
	protected void onSizeChanged(int aWidth, int aHeight, int aOldWidth, int aOldHeight) {
		super.onSizeChanged(aWidth, aHeight, aOldWidth, aOldHeight);
		fit();
	}

	/** The whole image, centred, as large as the view allows. */
	private void fit() {
		mMatrix.reset();
		mScale = 1f;
		if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
			mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(mMatrix);
	}

	private void zoom(float aFactor, float aX, float aY) {
		float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * aFactor));
		mMatrix.postScale(scale / mScale, scale / mScale, aX, aY);
		mScale = scale;
		keepInside();
	}

	/** No gap at an edge while the image is larger than the view; centred where it is smaller. */
	private void keepInside() {
		if (mBitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(rect);
		float dx = 0;
		float dy = 0;
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}
}
