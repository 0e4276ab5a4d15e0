package com.zenvetia.bcr.worldcard.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.main.ImagePreviewActivity;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;

/**
 * Shows the card bitmap with dragging, pinch zoom, double-tap zoom and a sweeping scan highlight
 * drawn over it.
 */
public class CardImage extends RelativeLayout{
    private static int STROKE_WIDTH = 25;
    private static int MAX_ANIMATION_WIDTH = 75;

	/**
	 * Global
	 */
	private static Global mGlobal = null;

	private int mLastXTouchPos = 0;
	private int mLastYTouchPos = 0;

	//Bitmap image
	private Bitmap mBitmap = null;

	//Image matrix
	private Matrix mBaseMatrix = new Matrix();
	private Matrix mOffsetMatrix = new Matrix();
	private Matrix mDisplayMatrix = new Matrix();
	private Matrix mZoomMatrix = new Matrix();
	private Matrix mRotateMatrix = new Matrix();

	//Image paint
	private Paint mPaint = new Paint();

	//Touch mode
	private int mTouchMode = 0;

	//Touch start point
	private PointF mTouchStart = new PointF();
	private PointF mMidStart = new PointF();

	//Image matrix info
	private float mOldDist = 0;
	private float mNewDist = 0;
	private float mScale = 1.0f;
	private boolean mIsScale = false;
	private float mOffsetDeltaY = 0;
	private float mOffsetDeltaX = 0;

	//For double click
	public long mLastTouchTime = -1;

	//Animation width
	private int mAnimationWidth = 100;

	//Animation x position
	private int mAnimationX = 0;
	private boolean mRepeat = false;

	//Animation bitmap
	private Bitmap mAnimationBitmap = null;
	
	//Animation drawable
	private GradientDrawable mDrawable;
	
	/**
	 * Can double click to zoom in and zoom out
	 */
	@SuppressWarnings("unused")
	private boolean mCanDoubleClick = true;
	private int nNumberPoints = 0;
	
	/**
	 * Constructor
	 * @param aContext
	 * @param aAttrs
	 */
	public CardImage(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		
		// Initialize global
		mGlobal = (Global)aContext.getApplicationContext();
	}

	/**
	 * centerImage runs on every draw and adds to mOffsetMatrix, so any drag that leaves empty
	 * space is pulled back on the next frame.
	 */
	@Override
	protected void onDraw(Canvas aCanvas) {
		super.onDraw(aCanvas);
		aCanvas.drawColor(getResources().getColor(R.color.image_preview_background_color));

		if (mBitmap != null) {
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
			
			//Center image
			centerImage(true, true);

			if (!mBitmap.isRecycled()) { 
				aCanvas.drawBitmap(mBitmap, getImageViewMatrix(), mPaint);	
			}
			
			//Show animation
			if (ImagePreviewActivity.mIsAnimation) {
				this.drawAnimation(aCanvas);
			}
		}
	}

	/**
	 * Set can double click or not
	 * @param aCanDoubleClick
	 */
	public void setDoubleClick(boolean aCanDoubleClick) {
		mCanDoubleClick = aCanDoubleClick;
	}
	
	/**
	 * Set animation flag
	 */
	public void setAnimation() {
		mAnimationX = 0;
		mRepeat = false;
	}

	/**
	 * Draw the scanning animation
	 */
	protected void drawAnimation(Canvas aCanvas) {
		// A new highlight bitmap is built every frame and the previous frame's one is recycled
		// first.
		if (mDrawable != null) {
			mDrawable = null;
		}
		
		if (mAnimationBitmap != null) {
			mAnimationBitmap.recycle();
			mAnimationBitmap = null;
		}		

		// Animation step per frame, depends on the process status
		int strokeWidth = STROKE_WIDTH;
		
		// Step per frame: status 0 moves 50 px, 1 and 2 move 35, and any other status keeps
		// STROKE_WIDTH (25).
		if (mGlobal.mImageProcessStatus == 0){
			strokeWidth = 50;
		} else if (mGlobal.mImageProcessStatus == 1) {
			strokeWidth = 35;
		} else if (mGlobal.mImageProcessStatus == 2) {
			strokeWidth = 35;
		}

		if(mBitmap != null){	
			RectF imageRect = new RectF(0,0,mBitmap.getWidth(),mBitmap.getHeight());
			Matrix imageMatrix = getImageViewMatrix();
			imageMatrix.mapRect(imageRect);
			int dstTop = (int) imageRect.top;
			int dstLeft = 0;
			
			// Forward pass: the band's left edge is imageRect.left + mAnimationX and its width
			// equals mAnimationX, capped at 75. With right = 300 and X = 250, 250 + 75 > 300, so
			// the band is pinned at 225 and the direction flips.
			if (!mRepeat) {
				// Draw drawable
				mDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0x80FFBB45, 0x40FFBB45, 0x00FFBB45});
				dstLeft = (int) (imageRect.left + mAnimationX);	
				mAnimationWidth = dstLeft - (int)imageRect.left;
			
				// Animation width compare to MAX_ANIMATION_WIDTH
				if (mAnimationWidth > MAX_ANIMATION_WIDTH)
					mAnimationWidth = MAX_ANIMATION_WIDTH;		
			
				if (mAnimationWidth + dstLeft > imageRect.right) {
					mRepeat = true;
					dstLeft = (int) imageRect.right - mAnimationWidth;
					mAnimationX = (int)imageRect.right;
				} else {
					mAnimationX += strokeWidth;	
				}
			} else {
				// Draw drawable
				mDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {0x80FFBB45, 0x40FFBB45, 0x00FFBB45});				
				// Backward pass: mAnimationX is used as an absolute x, not relative to
				// imageRect.left. The pass ends once it falls left of the image, and X is reset to
				// 0.
				dstLeft = mAnimationX;
				mAnimationWidth = (int)imageRect.right - dstLeft;
				
				// Animation width compare to MAX_ANIMATION_WIDTH
				if (mAnimationWidth > MAX_ANIMATION_WIDTH)
					mAnimationWidth = MAX_ANIMATION_WIDTH;	
			
				if (dstLeft < imageRect.left) {
					mRepeat = false;
					dstLeft = (int) imageRect.left;
					mAnimationX = 0;
				} else {
					mAnimationX -= strokeWidth;
				}
			}

			// Draw bitmap
			if (mAnimationWidth <= 0) {
				mAnimationWidth = 5;
			}

			Paint imagePaint = new Paint();
			imagePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
			imagePaint.setStrokeWidth(STROKE_WIDTH);

			mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);	
			mDrawable.setSize(mAnimationWidth, (int)imageRect.height());

			mAnimationBitmap = BitmapUtility.drawableToBitmap(mDrawable);
			if (mAnimationBitmap != null) {
				aCanvas.drawBitmap(mAnimationBitmap, dstLeft, dstTop, imagePaint);
			}
		}		
	}

	/**
	 * Handle dragging, pinch zoom and double click zoom
	 */
	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {
		if (mBitmap != null) {
			int xPos = (int) aEvent.getX();
			int yPos = (int) aEvent.getY();
			
			// Get action code
			int actionCode = aEvent.getAction() & MotionEvent.ACTION_MASK;
			
			switch (actionCode) {
			case MotionEvent.ACTION_DOWN:
				nNumberPoints = 1;
				mLastXTouchPos = xPos;
				mLastYTouchPos = yPos;
				mOldDist = CommonUtility.getSpacing(aEvent);				
				mTouchStart.set(aEvent.getX(), aEvent.getY()); 
				mTouchMode = 1;
				
				// Disallow parent touch event
				if (mIsScale) { 
					this.getParent().requestDisallowInterceptTouchEvent(true);
				} else {
					this.getParent().requestDisallowInterceptTouchEvent(false);
				}
				
				// Get double click time
				long thisTime = System.currentTimeMillis();
				
				// The first tap's time is not replaced on a double tap, so any tap within 250 ms
				// of it toggles between 1x and 2x about the view centre.
				if (mLastTouchTime != -1 && (thisTime - mLastTouchTime < 250)) {
					if (mScale >= 2.0f) {
						mScale = 1.0f;
						mIsScale = false;
					} else {
						mScale = 2.0f;
						mIsScale = true;			
					}
				
					mZoomMatrix.reset();				
					mZoomMatrix.postScale(mScale, mScale, getWidth()/2, getHeight()/2);				
					this.invalidate();
				} else {
					mLastTouchTime = thisTime;
				}
				
				break;
				
			case MotionEvent.ACTION_UP:
				this.getParent().requestDisallowInterceptTouchEvent(false);
				nNumberPoints = 0;
				break;
				
			case MotionEvent.ACTION_POINTER_UP:
				mTouchMode = 0;
				this.getParent().requestDisallowInterceptTouchEvent(false);
				break;
				
			case MotionEvent.ACTION_POINTER_DOWN:
				nNumberPoints++;
				mOldDist = CommonUtility.getSpacing(aEvent);
				CommonUtility.getMidPoint(mMidStart, aEvent);
				
				// Pinch mode starts only when the fingers are more than 10 px apart, which keeps
				// mNewDist / mOldDist away from tiny divisors.
				if (mOldDist > 10f) { 
					mTouchMode = 2; 
				}				
				break;
				
			case MotionEvent.ACTION_MOVE:
				// Disable parent control
				if (nNumberPoints == 2) {
					this.getParent().requestDisallowInterceptTouchEvent(true);
				}
		
				// Gesture dragging
				if (mTouchMode == 1) {
					// Touch start position
					int deltaX = 0;
					int deltaY = 0;
			
					// An x of 0 is taken as "no previous point", so a move from x = 0 produces no
					// drag.
					if (mLastXTouchPos == 0) {
						deltaX = 0;
						deltaY = 0;
					} else {
						deltaX = xPos - mLastXTouchPos;
						deltaY = yPos - mLastYTouchPos;
					}
				
					// Move start touch point
					mLastXTouchPos = xPos;
					mLastYTouchPos = yPos;

					if (deltaX != 0 || deltaY !=0 ) {
						// Image size
						RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
										
						Matrix currentMatrix = getImageViewMatrix();				
						if (currentMatrix != null) {
							currentMatrix.mapRect(rect);
						}
					
						// Dragging applies only while the mapped image is larger than the view in
						// at least one direction.
						if (rect.width() > getWidth() || rect.height() > getHeight()) {
							mOffsetMatrix.postTranslate(deltaX, deltaY);
						}
					}
				
				} else if (mTouchMode == 2) { 
					// Zoom in
					// Set new image scale
					mNewDist = CommonUtility.getSpacing(aEvent);
					float deltaDist = Math.abs(mNewDist - mOldDist);
					
					// Scale grows additively: a ratio of 1.2 adds 0.2. It is clamped to [1, 4],
					// and mIsScale becomes false at 1.
					if (mNewDist > 10f && deltaDist > 10f) {
						mIsScale = true;
						float scale = mNewDist / mOldDist;
						mScale += scale - 1;
					
						if (mScale > 4.0f) {
							mScale = 4.0f;
							mIsScale = true;
						}
					
						if (mScale < 1.0f) {
							mScale = 1.0f;
							mIsScale = false;
						}
					
						mZoomMatrix.reset();					
						// The pivot is the starting pinch midpoint horizontally and the view
						// centre vertically.
						mZoomMatrix.postScale(mScale, mScale, mMidStart.x, getHeight()/2);
					
						mOldDist = mNewDist;					
					}
				}
				
				break;
				
			default:
				break;
			}
		}
		
		this.invalidate();
		
		return true;
	}
	
	/**
	 * Is scale or not
	 * @return
	 */
	public boolean isScale() { 
		// True only at 2x or more, so a pinch to 1.5x reports false.
		return (mScale >= 2.0f);
	}
	
	/**
	 * Reset scale to default
	 */
	public void resetScale() { 
		mScale = 1.0f;
	}

	/**
	 * Reset matrix
	 */
	public void resetImage() {
		mScale = 1.0f;
		mBaseMatrix.reset();
		mOffsetMatrix.reset();
		mRotateMatrix.reset();
		mZoomMatrix.reset();

		setBaseMatrix(mBitmap, mBaseMatrix);
		
		//Invalidate
		this.invalidate();
	}

	/**
	 * Reset image
	 */
	public void resetCardImage2() { 
		mOffsetMatrix.reset();
		mZoomMatrix.reset();
		
		this.invalidate();
	}
	
	public void resetCardImage(Bitmap aBitmap) {
		if (aBitmap != null) {
			if (mBitmap != aBitmap) {
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap.recycle();
					mBitmap = null;
				}
				
				mBitmap = aBitmap;
			}
			
			mBaseMatrix.reset();
			mOffsetMatrix.reset();
			mRotateMatrix.reset();
			mZoomMatrix.reset();

			setBaseMatrix(aBitmap, mBaseMatrix);
			// aInit true reapplies the stored degree without changing the global value again.
			setRotateTo(mGlobal.mImagePreviewControl.mRotateDegree, true);			
			
			if (mGlobal.mImagePreviewControl.mIsZoomIn) {
				setZoomIn();
			} else {
				this.invalidate();
			}
		}
	}
	
	/**
	 * Clear bitmap 
	 */
	public void clear() {			
		//Animation bitmap
		if (mAnimationBitmap != null) {
			mAnimationBitmap.recycle();
			mAnimationBitmap = null;
		}
		
	    //Card image
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	/**
	 * Set image to image view
	 * @param aBitmap
	 */
	public void setCardImage(Bitmap aBitmap){
		if(aBitmap != null){
			if(mBitmap != aBitmap){
				if(mBitmap != null && !mBitmap.isRecycled()){
					mBitmap.recycle();
					mBitmap = null;
				}
				
				mBitmap = aBitmap;
			}
			
			setBaseMatrix(aBitmap, mBaseMatrix);
			mOffsetMatrix.reset();
			mRotateMatrix.reset();
			
			//If for rotate image
			setRotateTo(mGlobal.mImagePreviewControl.mRotateDegree, true);
			
			if(mGlobal.mImagePreviewControl.mIsZoomIn)
				setZoomIn();
			else
				this.invalidate();
		}else{
			this.mBaseMatrix.reset();
			
			this.invalidate();
		}
	}
	

	/**
	 * Zoom in, image matrix is twice of before
	 * @return true: zoom in, false: can't zoom
	 */
	public boolean setZoomIn() {
		boolean isSuccess = false;

		if (mBitmap != null) {			
			// Scales the offset matrix, not mZoomMatrix, so mScale, isScale and getMatrixWidth do
			// not reflect this zoom.
			mOffsetMatrix.postScale(2.0f, 2.0f, (float)this.getWidth()/2, (float)this.getHeight()/2);

			//Invalidate image view
			this.invalidate();

			isSuccess = true;
		}

		return isSuccess;
	}

	/**
	 * Zoom out, image matrix is half of before
	 * @return true: zoom out, false: can't zoom
	 */
	public boolean setZoomOut() {
		boolean isSuccess = false;

		if (mBitmap != null) {
			mOffsetMatrix.postScale(0.5f, 0.5f, (float)this.getWidth()/2, (float)this.getHeight()/2);
			
			//Invalidate image view
			this.invalidate();

			isSuccess = true;
		}

		return isSuccess;
	}

	/**
	 * Rotate image to positive angle
	 * @return true: rotate success, false: can't rotate
	 */
	public boolean setRotateTo(int aDegree, boolean aInit) {
		boolean isSuccess = false;

		if (mBitmap != null) {
			if(!aInit){
				// Adding 360 keeps the sum non-negative for aDegree >= -360 before the modulo: 270
				// + (-90 + 360) = 540, and 540 % 360 = 180.
				mGlobal.mImagePreviewControl.mRotateDegree += (aDegree + 360);
				mGlobal.mImagePreviewControl.mRotateDegree = mGlobal.mImagePreviewControl.mRotateDegree % 360;
			}
			
			setBaseMatrix(mBitmap, mBaseMatrix);
			// postRotate adds to the existing rotation. resetCardImage and setCardImage reset the
			// rotate matrix before passing the stored total.
			mRotateMatrix.postRotate(aDegree, (float)this.getWidth()/2, (float)this.getHeight()/2);
			
			//Invalidate image view
			this.invalidate();

			isSuccess = true;
		}

		return isSuccess;
	}

	/**
	 * Set base matrix
	 * @param aBitmap
	 * @param aMatrix
	 */
	private void setBaseMatrix(Bitmap aBitmap, Matrix aMatrix) {
		if (aBitmap != null) {
			float width = 0;
			float height = 0;
			
			// The fit is computed before rotation, so at 90 and 270 degrees the view's width and
			// height swap. Example: a 480x800 view and a 1000x600 bitmap at 0 degrees give scale
			// min(0.48, 1.333) = 0.48, deltaX 0, deltaY (800 - 288) / 2 = 256.
			if (mGlobal.mImagePreviewControl.mRotateDegree == 0 || mGlobal.mImagePreviewControl.mRotateDegree == 180) {				
				width = this.getWidth();
				height = this.getHeight();				
			} else {
				width = this.getHeight();
				height = this.getWidth();				
			}
			
			float widthScale = width / aBitmap.getWidth();
			float heightScale = height / aBitmap.getHeight();
			float scale = Math.min(widthScale, heightScale);
			
			float deltaX = (width - aBitmap.getWidth() * scale) / 2.0f ;
			float deltaY = (height - aBitmap.getHeight() * scale) / 2.0f ;
			
			mOffsetDeltaY = deltaY;
			mOffsetDeltaX = deltaX;
			
			aMatrix.reset();	
			aMatrix.setScale(scale, scale);
			aMatrix.postTranslate(deltaX, deltaY);
		}
	}
	
	/**
	 * Center the image when it is smaller than the view, otherwise keep it aligned to the view edges
	 * @param horizontal - adjust horizontally
	 * @param vertical - adjust vertically
	 */
	protected void centerImage(boolean horizontal, boolean vertical) {
		if (mBitmap != null) {
			float deltaX = 0, deltaY = 0;

			//Change to image matrix
			float width = mBitmap.getWidth();
			float height = mBitmap.getHeight();
			
			RectF rect = new RectF(0, 0, width, height);
			
			Matrix m = getImageViewMatrix();
			m.mapRect(rect);			
			
			// For zoom in, allow parent control at the image edge
			if (mIsScale) {
				// When zoomed, touching an exact edge gives touch events back to the parent so it
				// can scroll.
				if (rect.right == getWidth() || rect.left == 0) { 
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}

			//Image width
			width = rect.width();
			height = rect.height();
			
			if (horizontal) {
				// Fit horizontally and center the image.  If the width is less than the view's, center it.
				// Otherwise, make sure there isn't empty space on either side of the image.
				int viewWidth = this.getWidth();
				
				// Example: viewWidth 480, width 300, left 20 gives deltaX = 90 - 20 = 70, which
				// centres the image.
				if (width < viewWidth) {
					deltaX = (viewWidth - width) / 2 - rect.left;
				} else if (rect.left > 0) {
					deltaX = -rect.left;
				} else if (rect.right < viewWidth) {
					deltaX = viewWidth - rect.right;
				}
			}

			if (vertical) {
				// Same as horizontal direction
				int viewHeight = this.getHeight();

				if (height < viewHeight) {
					deltaY = (viewHeight - height) /2 - rect.top;
				} else if (rect.top > 0) {
					deltaY = -rect.top;
				} else if (rect.bottom < viewHeight) {
					deltaY = getHeight() - rect.bottom; 
				}
			}

			//Add to offset matrix
			mOffsetMatrix.postTranslate(deltaX, deltaY);
		}
	}

	/**
	 * Get image view matrix
	 * @return
	 */
	protected Matrix getImageViewMatrix() {
		// Order matters: fit to view, rotate about the view centre, zoom, then offset for dragging
		// and centering in screen space.
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mRotateMatrix);
		mDisplayMatrix.postConcat(mZoomMatrix);		
		mDisplayMatrix.postConcat(mOffsetMatrix);
		
		return mDisplayMatrix;
	}
	
	/**
	 * Get offset X
	 * @return
	 */
	public int getOffsetX() { 
		return (int) Math.abs(mOffsetDeltaX);
	}
	
	/**
	 * Get offset Y
	 * @return
	 */
	public int getOffsetY() { 
		return (int) Math.abs(mOffsetDeltaY);
	}
	
	/**
	 * Get matrix height
	 * @return
	 */
	public int getMatrixHeight() { 
		// Needs a non-null mBitmap. Uses mScale only, so setZoomIn and setZoomOut are not
		// included.
		return (int) (mScale * mBitmap.getHeight());
	}

	/**
	 * Get matrix width
	 * @return
	 */
	public int getMatrixWidth() { 
		return (int) (mScale * mBitmap.getWidth());
	}
}
