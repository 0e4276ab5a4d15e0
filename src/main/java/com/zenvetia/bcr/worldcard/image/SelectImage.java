/*
 * Shows a card bitmap fitted to the view, lets the user pan, zoom and rotate it, and draws a crop
 * frame over it that can be moved or resized from handles on its sides. The on-screen transform is
 * rebuilt by getImageViewMatrix from four matrices: base fit, rotate, zoom and offset. mClipRect,
 * the crop, is kept in bitmap pixels; drawing and touch handling map it into view space through
 * that transform, and edits are mapped back through its inverse. setImage needs a laid-out view,
 * so before layout it parks its work in mOnLayoutRunnable, which onLayout runs. getClipBitmap and
 * computeRealCoordinate read the crop back out.
 */
package com.zenvetia.bcr.worldcard.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.main.SelectImageActivity;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;

public class SelectImage extends RelativeLayout 
{
	/**
	 * Factor by which each zoom button step multiplies or divides the zoom, and the starting value
	 * of the pinch accumulator mScale.
	 */
	static final float SCALE_RATIO = 2F;
	
	/**
	 * Static, so each constructor call overwrites it; read for the photo mode, editor mode and
	 * preview orientation flags.
	 */
	private static Global mGlobal = null;
	
    /**
     * Size stored by onLayout, -1 before the first layout; half of it is the pivot for button zoom
     * and rotation.
     */
    private int mViewWidth = -1;
    private int mViewHeight = -1;
    /**
     * Previous touch position in view pixels, used to turn each ACTION_MOVE into a per-event
     * delta.
     */
    private int mLastXTouchPos = 0;
    private int mLastYTouchPos = 0;

    private int mMaskColor = -1;
    private int mFrameColor = -1;
    private int mRotateDegree = 0;
    /**
     * Set on ACTION_DOWN from dragType: -1 outside the frame pans the image, 0 inside moves the
     * frame, 1 to 4 resizes from a side; reset to -1 when a pointer lifts, and onDraw shows
     * handles only above 0.
     */
    private int mDragType = 0;
    /**
     * Scratch rectangle reused for every mask and frame bar drawn in onDraw.
     */
    private RectF mMaskRect = null;
    /**
     * Crop rectangle in bitmap pixel coordinates; the two mTrans rectangles below hold the crop
     * and bitmap bounds mapped into view coordinates, refreshed at the start of every touch event.
     */
    private RectF mClipRect = null;
    private RectF mTransClipRect = null;
    private RectF mTransBmpRect = null;
    /**
     * Whole-bitmap bounds (0, 0, width, height), set by setImage and used to keep mClipRect inside
     * the bitmap.
     */
    private RectF mBmpRect = null;
    private Paint mPaint = null;
    private Bitmap mBitmap = null;

    /**
     * Base fits the bitmap to the view, offset carries panning and recentering, display is the
     * composed result, and trans receives the inverse of display for mapping view edits back into
     * bitmap space.
     */
    private Matrix mBaseMatrix = new Matrix();
    private Matrix mOffsetMatrix = new Matrix();
    private Matrix mDisplayMatrix = new Matrix();
    private Matrix mZoomMatrix = new Matrix();
    private Matrix mRotateMatrix = new Matrix();
    private Matrix mTransMatrix = new Matrix();
    private Drawable mResizeDrawableWidth = null;
    private Drawable mResizeDrawableHeight = null;
    
    /**
     * Pending setImage work held until onLayout sees a real size.
     */
    private Runnable mOnLayoutRunnable = null;
    
    
    /**
     * 0 no gesture, 1 single-finger drag, 2 two-finger pinch.
     */
    private int mTouchMode = 0;
    private PointF mTouchStart = new PointF();
    /**
     * Midpoint of the two fingers at pinch start; its x is the pinch zoom pivot.
     */
    private PointF mMidStart = new PointF();
    private float mOldDist = 0;
    private float mNewDist = 0;
    /**
     * Accumulated pinch scale, kept between 1 and 4 once a pinch step is applied.
     */
    private float mScale = SCALE_RATIO;
    
    
    /**
     * Crop rectangle scaled into recognition-image coordinates, filled by computeRealCoordinate.
     */
    public Rect mRecogRect = new Rect();
    private Context mContext = null;
    
	public SelectImage(Context aContext, AttributeSet aAttrs) 
	{
		super(aContext, aAttrs);
		
		mContext = aContext;
		// The cast requires the application object to be a Global; any other application class
		// throws ClassCastException here.
		mGlobal = (Global) aContext.getApplicationContext();
		setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
		mPaint = new Paint();
        mMaskRect = new RectF();
        mClipRect = new RectF();
        mTransClipRect = new RectF();
        mTransBmpRect = new RectF();
        mBmpRect = new RectF();

        mMaskColor = getResources().getColor(R.color.select_image_mask);
        mFrameColor = getResources().getColor(R.color.select_image_frame);

        mResizeDrawableWidth = getResources().getDrawable(
                R.drawable.select_drag_width);
        mResizeDrawableHeight = getResources().getDrawable(
                R.drawable.select_drag_height);

    	// Rotation starts from the card model's stored quarter turns; for example a direction of 3
    	// gives 270 degrees. When mPhotoMode is 2000 the rear or front value is chosen by the
    	// source type.
    	WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(aContext);
    	if (mGlobal.mPhotoMode == 2000) {
    		if (ptrCardModel.mWCCardRecogInfo.mSourceType == 2 ) {
	    		mRotateDegree = ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection * 90;
	    	}else {
	    		mRotateDegree = ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection * 90;
	    	}
    	} else {
    		mRotateDegree = ptrCardModel.mWCCardInfo.mPhotoDirection * 90;
    	}
		
	}

    /**
     * Converts degrees back to quarter turns with integer division, so 270 gives 3.
     */
    public int getRotate() 
    {
        return (mRotateDegree / 90);
    }
    
    /**
     * Work is done only when the bounds changed. When both width and height differ from the stored
     * size, a runnable is created to re-apply mBitmap. The new size is stored before any pending
     * runnable runs, because setImage reaches setRotateTo, which uses mViewWidth and mViewHeight
     * as its pivot.
     */
    @Override
    protected void onLayout(boolean aChanged, int aLeft, int aTop, int aRight, int aBottom)
    {
    	super.onLayout(aChanged, aLeft, aTop, aRight, aBottom);
    	
    	if (aChanged)
    	{
    		int newW = aRight - aLeft;
    		int newH = aBottom - aTop;
    		if(mViewWidth != newW && mViewHeight != newH)
    		{
    			if (mOnLayoutRunnable == null) 
    			{
                    mOnLayoutRunnable = new Runnable() {
                            public void run() {
                                // mBitmap may be null here; setImage then only resets the base
                                // matrix.
                                setImage(mBitmap, getRotate());
                                if (mGlobal.mPhotoMode == 2000) {
                                	SelectImageActivity.onInitZoom();
                                }
                            }
                    };
                }
    		}

    		mViewWidth   = aRight-aLeft;
    		mViewHeight  = aBottom-aTop;

    		if (mOnLayoutRunnable != null) 
    		{
                // The field is cleared before running, so if setImage still finds no size it can
                // park a fresh runnable instead of seeing this one as still pending.
                Runnable r = mOnLayoutRunnable;
                mOnLayoutRunnable = null;
                r.run();
            }

    		// Runs after any pending setImage and overwrites its base matrix with the variant that
    		// fits the rotated bitmap dimensions to the new view size.
    		if (mBitmap != null) setBaseMatrix(mBitmap, mRotateDegree, mBaseMatrix);
    	}
    }
    
    @Override 
    public void onDraw(Canvas aCanvas) 
    {
        super.onDraw(aCanvas);

        // Recentering happens on every draw; it post-translates mOffsetMatrix by the amount needed
        // right now, so a second call with nothing changed adds zero.
        centerImage(true, true);

        int cvsWidth = aCanvas.getWidth();
        int cvsHeight = aCanvas.getHeight();

        
        // The crop mapped into view pixels; every mask bar, frame bar and handle below is
        // positioned from it.
        RectF rec = new RectF(mClipRect);
        getImageViewMatrix().mapRect(rec);

        aCanvas.drawColor(getResources().getColor(R.color.select_image_view_background_color));

        if (mBitmap != null) 
        {
            mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
            
            if (!mBitmap.isRecycled()) aCanvas.drawBitmap(mBitmap, getImageViewMatrix() , mPaint);

            // Four mask bars cover everything outside rec: above it, left of it, right of it and
            // below it. The +1 on the right and bottom edges leaves the frame's last pixel row and
            // column unmasked.
            mPaint.setColor(mMaskColor);

            mMaskRect.set(0,0,cvsWidth,rec.top); 
            aCanvas.drawRect(mMaskRect, mPaint);

            mMaskRect.set(0,rec.top,rec.left,rec.bottom+1); 
            aCanvas.drawRect(mMaskRect, mPaint);

            mMaskRect.set(rec.right+1,rec.top,cvsWidth,rec.bottom+1); 
            aCanvas.drawRect(mMaskRect, mPaint);

            mMaskRect.set(0,rec.bottom+1,cvsWidth,cvsHeight); 
            aCanvas.drawRect(mMaskRect, mPaint);

            // The frame is drawn as four bars about two pixels thick: top and left start at the
            // crop edge and run inward, while right and bottom straddle the edge from one pixel
            // inside to one pixel outside.
            mPaint.setColor(mFrameColor);

            mMaskRect.set(rec.left,rec.top,rec.right+1,rec.top+2); 
            aCanvas.drawRect(mMaskRect, mPaint);

            mMaskRect.set(rec.left,rec.top+2,rec.left+2,rec.bottom-1); 
            aCanvas.drawRect(mMaskRect, mPaint);

            mMaskRect.set(rec.right-1,rec.top,rec.right+1,rec.bottom-1); 
            aCanvas.drawRect(mMaskRect, mPaint);

            mMaskRect.set(rec.left,rec.bottom-1,rec.right+1,rec.bottom+1); 
            aCanvas.drawRect(mMaskRect, mPaint);
            
            // Handles show only while a side is being dragged, two per drag type: 1 right and top,
            // 2 left and top, 3 left and bottom, 4 right and bottom. Each is centred on the middle
            // of its side; for rec.left 100 and rec.right 300, xCenter is 100 + 200/2 = 200. The
            // small offsets on l, r, t and b nudge the handle centres onto the frame bars.
            if ( mDragType > 0 ) {
            	
            	int l = (int)rec.left+1;
            	int r = (int)rec.right+1;
            	int t = (int)rec.top+4;
            	int b = (int)rec.bottom+3;
            	int wXd = mResizeDrawableWidth.getIntrinsicWidth() / 2;
            	int wYd = mResizeDrawableWidth.getIntrinsicHeight() / 2;
            	// The height handle's vertical half-extent comes from its intrinsic height and its
            	// horizontal one from its intrinsic width, so its bounds keep the drawable's own
            	// shape.
            	int hXd = mResizeDrawableHeight.getIntrinsicHeight() / 2;
            	int hYd = mResizeDrawableHeight.getIntrinsicWidth() / 2;
            	int xCenter = (int)rec.left+(((int)rec.right-(int)rec.left)/2);
            	int yCenter = (int)rec.top+(((int)rec.bottom-(int)rec.top)/2);


            	if ( mDragType == 2 || mDragType == 3 ) {
            		mResizeDrawableWidth.setBounds(l-wXd, yCenter-wYd, l +wXd, yCenter +wYd);
            		
                    mResizeDrawableWidth.draw(aCanvas);
            	}
            	if ( mDragType == 1 || mDragType == 4 ) {
            		mResizeDrawableWidth.setBounds(r-wXd, yCenter-wYd, r +wXd, yCenter +wYd);
                    mResizeDrawableWidth.draw(aCanvas);
            	}
            	if ( mDragType == 1 || mDragType == 2 ) {
            		mResizeDrawableHeight.setBounds(xCenter-hYd, t-hXd, xCenter+hYd, t+ hXd);
                    mResizeDrawableHeight.draw(aCanvas);
            	}
            	if ( mDragType == 3 || mDragType == 4 ) {
            		mResizeDrawableHeight.setBounds(xCenter-hYd, b-hXd, xCenter+hYd, b+ hXd);
                    mResizeDrawableHeight.draw(aCanvas);
            	}
            }
        }
    }
    
    /**
     * Fits the bitmap as it will look after rotation: for 90 or 270 the bitmap's width and height
     * are swapped before picking the smaller of the two scales. Example: view 480x800, bitmap
     * 1600x1200 at 90 gives scales 0.4 and 0.5, so 0.4. The translation is then worked out on the
     * scaled but unrotated rectangle, 640x480 here: its width is not below 480 and it sits at left
     * 0 with right 640, so deltaX is 0; its height 480 is below 800, so deltaY is (800 - 480) / 2
     * = 160.
     */
    private void setBaseMatrix(Bitmap aBitmap, int aRotateDir, Matrix aMatrix) 
    {
    	float deltaX = 0.0f, deltaY = 0.0f;
        float w = getWidth();
        float h = getHeight();

        float imgWidth;
        float imgHeight;

        if (aRotateDir == 90 || aRotateDir == 270)
        {
			imgWidth = aBitmap.getHeight();
			imgHeight = aBitmap.getWidth();
		}
		else
		{
	        imgWidth = aBitmap.getWidth();
	        imgHeight = aBitmap.getHeight();
		}

        float widthScale = w / imgWidth;
        float heightScale = h / imgHeight;
        float scale = Math.min(widthScale, heightScale);

        aMatrix.reset();
        aMatrix.setScale(scale, scale);

        RectF r = new RectF(0, 0, aBitmap.getWidth(), aBitmap.getHeight());
        aMatrix.mapRect(r);

        imgWidth = r.width();
        imgHeight = r.height();

        // Per axis: a smaller image is centred, and a larger one has any gap at its left or top
        // edge, or else at its right or bottom edge, closed so that edge sits flush with the view.
        if (imgWidth < w) {
            deltaX = (w - imgWidth) / 2 - r.left;
        } else if (r.left > 0) {
            deltaX = -r.left;
        } else if (r.right < w) {
            deltaX = w - r.right;
        }

        if (imgHeight < h) {
            deltaY = (h - imgHeight) / 2 - r.top;
        } else if (r.top > 0) {
            deltaY = -r.top;
        } else if (r.bottom < h) {
            deltaY = getHeight() - r.bottom;
        }

        aMatrix.postTranslate(deltaX, deltaY);
    }

    protected Matrix getImageViewMatrix() 
    {
        // The final matrix is the base matrix followed by the rotate, zoom and offset matrices.
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mRotateMatrix);
        mDisplayMatrix.postConcat(mZoomMatrix);
        mDisplayMatrix.postConcat(mOffsetMatrix);
        return mDisplayMatrix;
    }
    
    /**
     * Maps the whole bitmap through the current display matrix and adds the needed shift to
     * mOffsetMatrix, so panning accumulates there. Example: view width 480, mapped image 300 wide
     * at left 50 gives deltaX (480 - 300) / 2 - 50 = 40, moving it to span 90 to 390.
     */
    private void centerImage(boolean horizontal, boolean vertical) 
    {
    	if (mBitmap != null) 
    	{
	        float deltaX = 0;
	        float deltaY = 0;
	        float imgWidth = mBitmap.getWidth();
	        float imgHeight = mBitmap.getHeight();
	        RectF r = new RectF(0, 0, imgWidth, imgHeight);
	
	        getImageViewMatrix().mapRect(r);
	        imgWidth = r.width();
	        imgHeight = r.height();
	
	        if (horizontal)
	        {
	            int w = getWidth();
	            if (imgWidth < w) {
	                deltaX = ((float) w - imgWidth) / 2f - r.left;
	            } else if (r.left > 0) {
	                deltaX = -r.left;
	            } else if (r.right < w) {
	                deltaX = (float) w - r.right;
	            }
	        }
	        if (vertical) {
	            int h = getHeight();
	            if (imgHeight < h) {
	                deltaY = ((float) h - imgHeight) / 2f - r.top;
	            } else if (r.top > 0) {
	                deltaY = -r.top;
	            } else if (r.bottom < h) {
	                deltaY = (float) getHeight() - r.bottom;
	            }
	        }
	
	        mOffsetMatrix.postTranslate(deltaX, deltaY);
    	}
    }
    
    /**
     * Resets the crop to its starting rectangle. A bitmap smaller than 128 pixels on both sides
     * gets a crop covering all of it. Otherwise h is one sixth of the view's shorter side, used
     * directly as bitmap pixels, and the crop is centred: 2h wide and h tall for directions 0 and
     * 2, h wide and 2h tall for 1 and 3. Example: view 480x800 gives h 80; a 1600x1200 bitmap at
     * direction 0 gets 720, 560, 880, 640.
     */
    public void rotateCoordinate() {
    	if (mBitmap.getWidth() < 128 && mBitmap.getHeight() < 128) {
    		mClipRect.left = 0;
	        mClipRect.top = 0;
	        mClipRect.right = mBmpRect.width();
	        mClipRect.bottom = mBmpRect.height();
	        return;
    	} else {
    		int w = getWidth() < getHeight() ? getWidth() : getHeight(); 
    		int h;
    		int direction = 0;
    		boolean IsPortCardImage = false;
    		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(mContext);
    		// The portrait flags are read only when mPhotoMode is 2000; in other modes
    		// IsPortCardImage stays false and the stored photo direction is used unchanged.
    		if (mGlobal.mPhotoMode == 2000) {
    			if (ptrCardModel.mWCCardRecogInfo.mSourceType == 2 ) {
    				direction = ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection;
    				IsPortCardImage = mGlobal.mImagePreviewControl.mIsPortRearCardImage;
	    		}else {
	    			direction = ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection;
	    			IsPortCardImage = mGlobal.mImagePreviewControl.mIsPortFrontCardImage;
	    		}
    		} else {
    			direction = ptrCardModel.mWCCardInfo.mPhotoDirection;
    		}
    		
    		// A portrait card image is rotated one step further
    		if (IsPortCardImage) {
    			// Each case steps one quarter turn back, wrapping 0 to 3; for example a stored 1
    			// becomes 0 and gets the wide frame shape.
    			switch(direction) {
    				case 0: direction = 3; break;
    			    case 1: direction = 0; break;
    			    case 2: direction = 1; break;
    			    case 3: direction = 2; break;
    			}
    		}
   		
	        if (direction == 1 || direction == 3) {
	        	h = (int)((float) w / 6f);
	        	mClipRect.left = (mBmpRect.width() - h) / 2f;
	        	mClipRect.top = mBmpRect.height() / 2f - h;
	        	mClipRect.right = (mBmpRect.width() + h) / 2f;
	        	mClipRect.bottom = mBmpRect.height() / 2f + h;
	        } else {
	        	h = (int)((float) w / 6f);
	        	mClipRect.left = mBmpRect.width() / 2f - h;
	        	mClipRect.top = (mBmpRect.height() - h) / 2f;
	        	mClipRect.right = mBmpRect.width() / 2f + h;
	        	mClipRect.bottom = (mBmpRect.height() + h) / 2f;
	        }

	        if (direction == 1) {
	            mClipRect.left = (mBmpRect.width() - h) / 2f;
	            mClipRect.top = mBmpRect.height() / 2f - h;
	            mClipRect.right = (mBmpRect.width() + h) / 2f;
	            mClipRect.bottom = mBmpRect.height() / 2f + h;
	        } else if (direction == 2) {
	        	mClipRect.left = mBmpRect.width() / 2f - h;
	        	mClipRect.top = (mBmpRect.height() - h) / 2f;
	        	mClipRect.right = mBmpRect.width() / 2f + h;
	        	mClipRect.bottom = (mBmpRect.height() + h) / 2f;
		    } else if (direction == 3) {
		        mClipRect.left = (mBmpRect.width() - h) / 2f;
		        mClipRect.top = mBmpRect.height() / 2f - h;
		        mClipRect.right = (mBmpRect.width() + h) / 2f;
		        mClipRect.bottom = mBmpRect.height() / 2f + h;
		    }
    	}
    }
    
    /**
     * Rebuilds the crop with rotateCoordinate, then, if it pokes out of the bitmap, clamps each
     * offending edge to the bitmap edge and trims the result to a square of its shorter side,
     * anchored at the top-left. Example: a 300x150 bitmap with h 180 starts at -30, -15, 330, 165;
     * clamping gives 0, 0, 300, 150, and trimming gives 0, 0, 150, 150.
     */
    private void checkClipRect() 
    {
    	rotateCoordinate();
    	
    	if (!mBmpRect.contains(mClipRect)) 
    	{
        	if (mClipRect.left < mBmpRect.left || mClipRect.left > mBmpRect.right)
        	{
                mClipRect.left = mBmpRect.left;
            }

        	if (mClipRect.top < mBmpRect.top || mClipRect.top > mBmpRect.bottom) 
        	{
                mClipRect.top = mBmpRect.top;
            }

        	if (mClipRect.right > mBmpRect.right || mClipRect.right < mBmpRect.left) 
        	{
                mClipRect.right = mBmpRect.right;
            }

        	if (mClipRect.bottom > mBmpRect.bottom || mClipRect.bottom < mBmpRect.top)
        	{
                mClipRect.bottom = mBmpRect.bottom;
            }

            float dx1 = mClipRect.width();
            float dx2 = mClipRect.height();
            float cur = Math.min (dx1, dx2);

            mClipRect.right = mClipRect.left + cur;
            mClipRect.bottom = mClipRect.top + cur;
        }
    }

    /**
     * Moves the crop back inside the bitmap without resizing it. The right and bottom checks run
     * after the left and top ones, so a crop wider or taller than the bitmap ends up aligned to
     * the right or bottom edge.
     */
    private void adjustClipRect() 
    {
    	if (!mBmpRect.contains(mClipRect)) 
    	{
        	if (mClipRect.left < mBmpRect.left) mClipRect.offset(mBmpRect.left - mClipRect.left, 0);
        	
        	if (mClipRect.top < mBmpRect.top) mClipRect.offset(0, mBmpRect.top - mClipRect.top);
        	
        	if (mClipRect.right > mBmpRect.right) mClipRect.offset(mBmpRect.right - mClipRect.right, 0);
        	
        	if (mClipRect.bottom > mBmpRect.bottom) mClipRect.offset(0, mBmpRect.bottom - mClipRect.bottom);
        }
    }
    
    
    /**
     * Returns false and changes nothing when no bitmap is set.
     */
    public boolean doZoomIn()
    {
    	return zoomIn(SCALE_RATIO);
    }
    
    public boolean doZoomOut()
    {
    	return zoomOut(SCALE_RATIO);
    }
    
    /**
     * Only the zoom matrix is cleared; mScale, which pinch zoom builds on, keeps its value, and
     * nothing is redrawn until the caller invalidates.
     */
    public void resetZoom()
    {
    	mZoomMatrix.reset();
    }
    
    protected boolean zoomIn(float rate)
    {
        boolean result = false;		
        if (mBitmap != null)
        {
            // The pivot is the view centre, which relies on onLayout having stored the size. No
            // recentering is done here because onDraw recenters before drawing.
            mZoomMatrix.postScale(rate, rate, (float)mViewWidth / 2F, (float)mViewHeight / 2F);
            invalidate();
            result = true;
        }
        return result;

    }

    protected boolean zoomOut(float rate)
    {
        boolean result = false;
		
        if (mBitmap != null)
        {
            // Zooming out can leave gaps at the edges, so the image is recentered at once.
            mZoomMatrix.postScale((float) 1 / rate, (float) 1 / rate, (float)mViewWidth / 2F, (float)mViewHeight / 2F);
            centerImage(true, true);
            invalidate();
            result = true;
        }
        return result;
    }
    
    /**
     * Unlike the other overload, this one swaps the view's width and height for 90 or 270, reading
     * mRotateDegree rather than a parameter, and centres the scaled unrotated bitmap in that box.
     * Example: view 480x800 at 90 gives a box of 800x480; a 1600x1200 bitmap gets scale min(0.5,
     * 0.4) = 0.4, deltaX (800 - 640) / 2 = 80 and deltaY 0.
     */
    private void setBaseMatrix(Bitmap aBitmap, Matrix aMatrix) 
    {
    	float viewW;
        float viewH;

        if (mRotateDegree == 90 || mRotateDegree == 270)
        {
			viewW = getHeight();
			viewH = getWidth();
		}
        else
        {
			viewW = getWidth();
			viewH = getHeight();
		}

        float widthScale = viewW / aBitmap.getWidth();
        float heightScale = viewH / aBitmap.getHeight();

        float scale = Math.min(widthScale, heightScale);
        float deltaX = (viewW - aBitmap.getWidth() * scale)/2;
        float deltaY = (viewH - aBitmap.getHeight() * scale)/2;

        aMatrix.reset();
        aMatrix.setScale(scale, scale);
        aMatrix.postTranslate(deltaX, deltaY);
    }
    
    /**
     * With a laid-out view, this replaces the bitmap and rebuilds base, offset and rotate matrices
     * while leaving zoom untouched. The previous bitmap is recycled unless it is the same object,
     * so callers must not use it afterwards. The crop is set by checkClipRect before rotating, and
     * again after setRotateTo has applied the rotation.
     */
    public void setImage(final Bitmap aBitmap, final int aRotateDirection)
    {
    	if (getWidth() > 0 && getHeight() > 0)
        {
            mRotateDegree = aRotateDirection * 90;
            if (mBitmap != aBitmap)
            {
                if (mBitmap != null && !mBitmap.isRecycled()) mBitmap.recycle();
                mBitmap = aBitmap;
            }

            // A null bitmap resets only the base matrix; the crop and the other matrices keep
            // their values.
            if (aBitmap == null)
            {
                mBaseMatrix.reset();
            }
            else
            {
            	
                setBaseMatrix(aBitmap, mBaseMatrix);
                mOffsetMatrix.reset();
                mRotateMatrix.reset();
                mBmpRect.set(0,0,mBitmap.getWidth(),mBitmap.getHeight());
                checkClipRect();
                if (mRotateDegree != 0) setRotateTo(mRotateDegree);
                checkClipRect();
                invalidate();
            }
        }
        else
        {
            // The view has no size yet; apply the image once it is laid out
            if (mOnLayoutRunnable == null)
            {
                // Only the first waiting request is kept; another call before layout does not
                // replace it.
                mOnLayoutRunnable = new Runnable() {
                        public void run() {
                            setImage(aBitmap, aRotateDirection);
                            if (mGlobal.mPhotoMode == 2000) {
                            	SelectImageActivity.onInitZoom();
                            }
                        }
                };
            }
        }
    	
    }
    
    /**
     * Sets an absolute rotation in degrees. The rotation is added onto mRotateMatrix with
     * postRotate, so callers reset that matrix first, as setImage does. The base fit uses the
     * rotated dimensions, and the pivot is the stored view centre. With no bitmap or zero degrees,
     * only the stored rotation is set to 0.
     */
    public void setRotateTo(int aDegree)
    {
    	if (mBitmap != null && aDegree != 0)
        {
            mRotateDegree = aDegree;
            
            setBaseMatrix(mBitmap, aDegree, mBaseMatrix);
            mRotateMatrix.postRotate(aDegree, (float)mViewWidth/2F, (float)mViewHeight/2F);
            centerImage(true, true);
            invalidate();

        }
        else
        {
            mRotateDegree = 0;
        }
    }

	/**
	 * Turns the image by a further aDegree, keeping the stored total modulo 360; for example 270 +
	 * 90 gives 0. The base matrix is rebuilt from the new total with the box-swapping overload.
	 */
	public void rotateTo(int aDegree) 
    {
        if (mBitmap != null && aDegree != 0)
        {
            mRotateDegree = (mRotateDegree + aDegree)%360;
            setBaseMatrix(mBitmap, mBaseMatrix);
            mRotateMatrix.postRotate(aDegree, (float)mViewWidth/2F, (float)mViewHeight/2F);
            centerImage(true, true);
            invalidate();

        }
        else
        {
            mRotateDegree = 0;
        }
    }
    
	/**
	 * The crop edges are truncated to ints, and the full display matrix is passed, so the cut-out
	 * comes out scaled and rotated as it appears on screen. Any exception, such as the one
	 * Bitmap.createBitmap throws for a region outside the bitmap, makes this return null.
	 */
	public Bitmap getClipBitmap() 
    {
        Bitmap bitmap = null;

        try 
        {
            bitmap= Bitmap.createBitmap(mBitmap,
                                        (int)mClipRect.left,
                                        (int)mClipRect.top,
                                        (int)mClipRect.width(),
                                        (int)mClipRect.height(),
                                        getImageViewMatrix(),
                                        true 
                                        );
        }
        catch(Exception e){}

        return bitmap;
    } 
    
	public void computeRealCoordinate(int aRatio) 
	{
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(mContext);
		boolean mIsPortFrontCardImage = mGlobal.mImagePreviewControl.mIsPortFrontCardImage;
		// Integer division: aRatio 8 over a kernel ratio of 2 gives 4, but 3 over 2 gives 1, and a
		// kernel ratio of 0 throws ArithmeticException. A rear source takes its ratio from the
		// rear value instead.
		int ratio = aRatio / ptrCardModel.mWCCardRecogInfo.mKerenlFrontRatio;
		byte mCardImageFrontDirection = ptrCardModel.mWCCardRecogInfo.mCardImageFrontDirection;
		if (ptrCardModel.mWCCardRecogInfo.mSourceType == 2) {
			boolean mIsPortRearCardImage = mGlobal.mImagePreviewControl.mIsPortRearCardImage;
			ratio = aRatio / ptrCardModel.mWCCardRecogInfo.mKerenlRearRatio;
			byte mCardImageRearDirection = ptrCardModel.mWCCardRecogInfo.mCardImageRearDirection;
		}
		
		int direction = 0;
		if (mGlobal.mEditorMode == 1) {
			
		}
    	// Each branch maps the crop into a frame turned by that many quarter turns before scaling.
    	// Direction 1 takes x from the bitmap height minus the crop's y edges and y from its x
    	// edges; 2 mirrors both axes; 3 takes x from y and y from the width minus x. The last
    	// branch scales directly, so a crop of 720, 560, 880, 640 with ratio 2 becomes 1440, 1120,
    	// 1760, 1280.
    	if (direction == 1)
         {
             mRecogRect.left = (int)(ratio*Math.abs(mBitmap.getHeight()-mClipRect.bottom));
             mRecogRect.top = (int)(ratio*mClipRect.left);
             mRecogRect.right = (int)(ratio*Math.abs(mBitmap.getHeight()-mClipRect.top));
             mRecogRect.bottom = (int)(ratio*mClipRect.right);
         }
         else if (direction == 2)
         {
             mRecogRect.left = (int)(ratio*Math.abs(mBitmap.getWidth() - mClipRect.right));
             mRecogRect.top = (int)(ratio*Math.abs(mBitmap.getHeight()-mClipRect.bottom));
             mRecogRect.right = (int)(ratio*Math.abs(mBitmap.getWidth() - mClipRect.left));
             mRecogRect.bottom = (int)(ratio*Math.abs(mBitmap.getHeight()-mClipRect.top));
         }
         else if (direction == 3)
         {
             mRecogRect.left = (int)(ratio*mClipRect.top);
             mRecogRect.top = (int)(ratio*Math.abs(mBitmap.getWidth()-mClipRect.right));
             mRecogRect.right = (int)(ratio*mClipRect.bottom);
             mRecogRect.bottom = (int)(ratio*Math.abs(mBitmap.getWidth()-mClipRect.left));
         }
         else
         {
             mRecogRect.left = (int)(ratio*mClipRect.left);
             mRecogRect.top = (int)(ratio*mClipRect.top);
             mRecogRect.right = (int)(ratio*mClipRect.right);
             mRecogRect.bottom = (int)(ratio*mClipRect.bottom);
         }
	}

	/**
	 * Recycles and drops the bitmap; after this onDraw skips the image and the zoom calls return
	 * false.
	 */
	public void release()
    {
        if (mBitmap != null && !mBitmap.isRecycled())
        {
        	mBitmap.recycle();
        }
        mBitmap = null;
    }
  
    // Returns 1..4 for a corner handle, 0 inside the rect, -1 outside
    private int dragType(RectF rect, float x, float y)
    {
        // The four flags mark bands 20 pixels wider than the rectangle: the upper half, the lower
        // half, the left half and the right half, in that order of declaration. A point within 20
        // pixels of a side, and in the matching half, picks that side's code. Tests run in order,
        // so the first match wins. Example: rect 100..300 by 100..200, touch (295, 120): 300 - 295
        // = 5 is under 20 and 120 is in the upper band, so the result is 1.
        boolean dragNorthWest, dragSouthEast, dragNorthEast, dragSouthWest;

        float area = 20;

        dragNorthWest = false;
        dragSouthEast = false;
        dragNorthEast = false;
        dragSouthWest = false;

        if (y >= rect.top - area && y < rect.top + rect.height()/2) dragNorthWest = true;
        if (y >= rect.bottom - rect.height()/2 && y < rect.bottom + area) dragSouthWest = true;
        if (x >= rect.left - area && x < rect.left + rect.width()/2) dragNorthEast = true;
        if (x >= rect.right - rect.width()/2 && x < rect.right + area) dragSouthEast = true;
        

        if ((Math.abs(rect.right - x) < area && dragNorthWest)
             || (Math.abs(rect.top - y) < area && dragSouthEast))
            return 1;
        else if ((Math.abs(rect.left - x) < area && dragNorthWest)
                 || (Math.abs(rect.top - y) < area && dragNorthEast))
            return 2;
        else if ((Math.abs(rect.left - x) < area && dragSouthWest  )
                 || (Math.abs(rect.bottom - y) < area && dragNorthEast))
            return 3;
        else if ((Math.abs(rect.right - x) < area && dragSouthWest)
                 || (Math.abs(rect.bottom - y) < area && dragSouthEast))
            return 4;
        else if (rect.contains((int) x, (int) y))
              return 0;

        return -1;
    }
    
    /**
     * Every event first refreshes the view-space bitmap and crop rectangles and the inverse
     * display matrix, so the edits below work in screen pixels and are mapped back into bitmap
     * pixels.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	int eventX = (int) event.getX();
    	int eventY = (int) event.getY();
        
    	mTransBmpRect.set(mBmpRect);
    	getImageViewMatrix().mapRect(mTransBmpRect);
    	mTransClipRect.set(mClipRect);
    	getImageViewMatrix().mapRect(mTransClipRect);
    	getImageViewMatrix().invert(mTransMatrix);

        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
        case MotionEvent.ACTION_DOWN:
        	mDragType = dragType(mTransClipRect, eventX, eventY);
        	mLastXTouchPos = eventX;
            mLastYTouchPos = eventY;
        	mOldDist = CommonUtility.getSpacing(event);
            mTouchStart.set(event.getX(), event.getY());
            mTouchMode = 1;
            break;
        // Lifting either the second or the last finger falls through to the same reset, ending
        // drag and pinch alike.
        case MotionEvent.ACTION_POINTER_UP:
        	
        case MotionEvent.ACTION_UP:
        	mTouchMode = 0;

            if (mDragType >= 0)
            {
                mDragType = -1;
            }
        	break;
        case MotionEvent.ACTION_POINTER_DOWN:
            mOldDist = CommonUtility.getSpacing(event);
            CommonUtility.getMidPoint(mMidStart, event);
            // A pinch starts only if the two fingers are more than 10 pixels apart.
            if (mOldDist > 10)
            {
                mTouchMode = 2;
            }
            break;
            
        case MotionEvent.ACTION_MOVE:
        	// Returns without invalidating when no bitmap is set.
        	if (mBitmap == null) return true;

            if (mTouchMode == 1)
        	{	
	            int tempDx = 0; 
	            int tempDy = 0;
            	if (mLastXTouchPos == -1) 
            	{
            		tempDx = 0;
            		tempDy = 0;
            	}
        		else 
        		{
        			tempDx = eventX - mLastXTouchPos;
        			tempDy = eventY - mLastYTouchPos;
        		}
            	
        		mLastXTouchPos = eventX; 
        		mLastYTouchPos = eventY;
        		
            	if (mDragType == -1)
            	{
            		if (tempDx == 0 && tempDy == 0) break;
            		
            		RectF bounds = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                    Matrix m = getImageViewMatrix();
                    m.mapRect(bounds);
                    
                    // The image pans only when it is larger than the view in at least one
                    // dimension; centerImage then pulls it back so no gap opens at an edge.
                    if ((bounds.width() > getWidth())||(bounds.height() > getHeight()))
                    {
                    	mOffsetMatrix.postTranslate(tempDx, tempDy);
                        centerImage(true, true);
                    }
            	}
            	else if (mDragType == 0)
            	{
            		if (tempDx == 0 && tempDy == 0) break;
            		
            		// The frame is moved in view space, mapped back into mClipRect through the
            		// inverse matrix, then kept inside the bitmap by adjustClipRect.
            		mTransClipRect.offset(tempDx, tempDy);
            		mTransMatrix.mapRect(mClipRect, mTransClipRect);
            		adjustClipRect();
            	}
            	else if (mDragType >= 1)
            	{
            		if (tempDx == 0 && tempDy == 0) break;
            		
            		int odx = Math.abs(tempDx);
                    int ody = Math.abs(tempDy);
            		
            		// For type 1 the dominant axis of the move decides the direction: mostly right
            		// or mostly up grows the frame at its right and top sides, otherwise it
            		// shrinks. The frame's left and bottom sides stay fixed. If the frame turns
            		// inside out, it is reset to 50 pixels from those sides.
            		if (mDragType == 1)
                    {
                    	if (odx > ody && tempDx > 0 || odx < ody && tempDy < 0)
                    	{
                    		tempDx = odx;
                    		tempDy = -ody;
                    	}
                    	else
                    	{
                    		tempDx = -odx;
                    		tempDy = ody;
                    	}
                    	
                        mTransClipRect.right += tempDx;
                        mTransClipRect.top += tempDy;
                        
                        if (mTransClipRect.right < mTransClipRect.left || mTransClipRect.top > mTransClipRect.bottom)
                        {
                        	mTransClipRect.right = mTransClipRect.left + 50;
                            mTransClipRect.top = mTransClipRect.bottom - 50;
                        }
                        
                        // Overshoot past the bitmap on one side is taken back from both moving
                        // sides by the same amount. Example: right 300 against a bitmap right edge
                        // of 290 gives ddx 10, so right becomes 290 and top moves 10 down.
                        if (mTransClipRect.right > mTransBmpRect.right)
                        {
                            float ddx = mTransClipRect.right - mTransBmpRect.right;
                
                            mTransClipRect.right -= ddx;
                            mTransClipRect.top += ddx;
                        }
                        
                        if (mTransClipRect.top < mTransBmpRect.top)
                        {
                            float ddy = mTransBmpRect.top - mTransClipRect.top;
                    
                            mTransClipRect.right -= ddy;
                            mTransClipRect.top += ddy;
                        }
                    }
                    else if (mDragType == 2)
                    {
                    	// For type 2 the moving sides are left and top and the anchors are right
                    	// and bottom; a move that is mostly left or mostly up grows the frame.
                    	if (odx > ody && tempDx < 0 || odx < ody && tempDy < 0)
                    	{
                    		tempDx = -odx;
                    		tempDy = -ody;
                    	}
                    	else
                    	{
                    		tempDx = odx;
                    		tempDy = ody;
                    	}
                    	
                        mTransClipRect.left += tempDx;
                        mTransClipRect.top += tempDy;
                        
                        if (mTransClipRect.left > mTransClipRect.right || mTransClipRect.top > mTransClipRect.bottom)
                        {
                        	mTransClipRect.left = mTransClipRect.right - 50;
                            mTransClipRect.top = mTransClipRect.bottom - 50;
                        }
                        
                        if (mTransClipRect.left < mTransBmpRect.left)
                        {
                            float ddx = mTransBmpRect.left - mTransClipRect.left;
                
                            mTransClipRect.left += ddx;
                            mTransClipRect.top += ddx;
                        }
                        
                        if (mTransClipRect.top < mTransBmpRect.top)
                        {
                            float ddy = mTransBmpRect.top - mTransClipRect.top;
                    
                            mTransClipRect.left += ddy;
                            mTransClipRect.top += ddy;
                        }
                    }
                    else if (mDragType == 3)
                    {
                    	// For type 3 the moving sides are left and bottom and the anchors are
                    	// right and top; a move that is mostly left or mostly down grows the
                    	// frame.
                    	if (odx > ody && tempDx < 0 || odx < ody && tempDy > 0)
                    	{
                    		tempDx = -odx;
                    		tempDy = ody;
                    	}
                    	else
                    	{
                    		tempDx = odx;
                    		tempDy = -ody;
                    	}
                    	
                        mTransClipRect.left += tempDx;
                        mTransClipRect.bottom += tempDy;
                        
                        if (mTransClipRect.left > mTransClipRect.right || mTransClipRect.bottom < mTransClipRect.top)
                        {
                        	mTransClipRect.left = mTransClipRect.right - 50;
                            mTransClipRect.bottom = mTransClipRect.top + 50;
                        }
                        
                        if (mTransClipRect.left < mTransBmpRect.left)
                        {
                            float ddx = mTransBmpRect.left - mTransClipRect.left;
                
                            mTransClipRect.left += ddx;
                            mTransClipRect.bottom -= ddx;
                        }
                        
                        if (mTransClipRect.bottom > mTransBmpRect.bottom)
                        {
                            float ddy = mTransClipRect.bottom - mTransBmpRect.bottom;
                    
                            mTransClipRect.left += ddy;
                            mTransClipRect.bottom -= ddy;
                        }
                    }
                    else if (mDragType == 4)
                    {
                    	// For type 4 the moving sides are right and bottom and the anchors are
                    	// left and top; a move that is mostly right or mostly down grows the
                    	// frame.
                    	if (odx > ody && tempDx > 0 || odx < ody && tempDy > 0)
                    	{
                    		tempDx = odx;
                    		tempDy = ody;
                    	}
                    	else
                    	{
                    		tempDx = -odx;
                    		tempDy = -ody;
                    	}
                    	
                        mTransClipRect.right += tempDx;
                        mTransClipRect.bottom += tempDy;
                        
                        if (mTransClipRect.right < mTransClipRect.left || mTransClipRect.bottom < mTransClipRect.top)
                        {
                        	mTransClipRect.right = mTransClipRect.left + 50;
                            mTransClipRect.bottom = mTransClipRect.top + 50;
                        }
                        
                        if (mTransClipRect.right > mTransBmpRect.right)
                        {
                            float ddx = mTransClipRect.right - mTransBmpRect.right;
                
                            mTransClipRect.right -= ddx;
                            mTransClipRect.bottom -= ddx;
                        }
                        
                        if (mTransClipRect.bottom > mTransBmpRect.bottom)
                        {
                            float ddy = mTransClipRect.bottom - mTransBmpRect.bottom;
                    
                            mTransClipRect.right -= ddy;
                            mTransClipRect.bottom -= ddy;
                        }
                    }
            		
                    // The resized frame is mapped back into bitmap pixels, then shifted inside the
                    // bitmap.
                    mTransMatrix.mapRect(mClipRect, mTransClipRect);
            		adjustClipRect();
            	}
        	}
            else if (mTouchMode == 2)
            {
                mNewDist = CommonUtility.getSpacing(event);
                float deltaDist = Math.abs(mNewDist - mOldDist);
                // A step applies only when the spacing is above 10 and has changed by more than 10
                // since the last applied step. mOldDist is updated only then, so small moves add
                // up until they pass the threshold. Example: 100 to 150 adds 0.5 to mScale before
                // clamping to 1..4.
                if (mNewDist > 10f && deltaDist > 10f)
                {
                    float tScale = (mNewDist / mOldDist);
                    mScale += tScale - 1;
                    if (mScale > 4.0f) mScale = 4.0f;
                    if (mScale < 1.0f) mScale = 1.0f;
                    mZoomMatrix.reset();
                    // The zoom matrix is rebuilt from mScale rather than added onto; the pivot is
                    // the starting midpoint's x and the view's vertical centre.
                    mZoomMatrix.postScale(mScale, mScale, mMidStart.x, getHeight() / 2);
                    mOldDist = mNewDist;
                }
            }
            break;
	    default:break;
        }
        
        // Every other event redraws and is consumed, so the view keeps receiving the rest of the
        // gesture.
        invalidate();
        return true;
    }


    
}
