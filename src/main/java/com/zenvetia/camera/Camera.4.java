package com.zenvetia.camera;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import java.util.ArrayList;

/**
 * Camera screen with up to three modes (dock, capture, QR code), chosen by swiping the title pager
 * or tapping its outer thirds. The mode flags and handler are static, so they are shared by every
 * instance of this activity.
 */
public class Camera extends NoSearchActivity implements View.OnClickListener,
        ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback, SensorEventListener {

	public static Handler mCameraHandler;
	
	// Dock Mode
	private static int mCardSide = 1;

    public static boolean mIsQRcode = false;
    public static boolean mIsDock = false;

    public static boolean mIsShowDialog = false;

    private PagerTabStrip mPagerTitleStrip;
    private ViewPager mViewPager;
    private ArrayList<String> mTitleList;

    private float mDownX;
    private float mMoveX;
    private float mTotalOffset;
    private boolean mIsMove;

    private LinearLayout mLinearLayoutLanguage;
    private LinearLayout mHintLinearLayout;
    private TextView mHintTextView;

    private SideRectangle mSideRectangle;
    private boolean mIsDuplex;
    private boolean mIsManually;
    private ImageView mDuplexBtn;
    private ImageView mInfoBtn;

	// Shutter button
	private ShutterButton mShutterButton;
	private ImageView mFlashBtn;
	private RotateImageView mCancelButton;
	private ImageView mLightBtn;
	private ImageView mCutBtn;
    private int mTakePictureCount;
    private TextView mPicCountTextView;
    private LinearLayout mPicCountLinearLayout;

    // QRRecognition
    private ImageView mQRcodeLightBtn;
    private RotateImageView mCancelQRcodeButton;
    private boolean mIsRunning;
    private boolean mHasQRcodeFlash;
    private boolean mIsQRRecog;

    private Handler mPeriodicEventHandler;
    private Runnable doPeriodicTask;

    // Camera
    private android.hardware.Camera.Parameters mParameters;
	private android.hardware.Camera mCameraDevice;

    private int mPictureMode;
	
    private void initView() {
        mPagerTitleStrip = (PagerTabStrip)findViewById(R.id.viewpager_title);
        mPagerTitleStrip.setGravity(Gravity.CENTER);
        mPagerTitleStrip.setVisibility(View.VISIBLE);
        mPagerTitleStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mPagerTitleStrip.setDrawFullUnderline(false);
        mPagerTitleStrip.setTabIndicatorColor(getResources().getColor(R.color.camera_background));
        android.support.v4.view.ViewPager.LayoutParams titleParams = (android.support.v4.view.ViewPager.LayoutParams) mPagerTitleStrip.getLayoutParams();
        // A decor child is laid out by the ViewPager as a fixed header rather than counted as a
        // page.
        titleParams.isDecor = true;

        mTitleList = new ArrayList<String>();
        // The dock page exists only on non-KDDI phones. Page indices therefore shift: with it,
        // 0=dock, 1=capture, 2=QR; without it, 0=capture, 1=QR.
        if (!VersionManager.isKddiVersion(this) && !VersionManager.isTablet(this)) {
        	mTitleList.add(getResources().getString(R.string.Com_camera_mode_base));
        }

        mTitleList.add(getResources().getString(R.string.Com_camera_mode_capture));
        mTitleList.add(getResources().getString(R.string.Com_camera_mode_qrcode));

        // The stored mode is a page index in whichever layout saved it, and ViewPager clamps an
        // out-of-range index to the last page.
        int mode = AppPreferenceManager.getCameraMode(this);
        mViewPager = (ViewPager)findViewById(R.id.viewpager);
        mViewPager.setAdapter(new GuidePageAdapter(mTitleList));
        mViewPager.setCurrentItem(mode);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page positions are translated to mode messages here, because position 0 means
                // dock in one layout and capture in the other.
                if (!VersionManager.isKddiVersion(Camera.this) && !VersionManager.isTablet(Camera.this)) {
            		Message msg = new Message();
            		switch (position) {
            		case 0 :
                        mViewPager.setCurrentItem(0, true);
                        AppPreferenceManager.setCameraMode(Camera.this, 0);
            			msg.what = R.id.dock_mode;
            	        mCameraHandler.sendMessage(msg);
            			break;
            		case 1 :
                        mViewPager.setCurrentItem(1, true);
                        AppPreferenceManager.setCameraMode(Camera.this, 1);
            			msg.what = R.id.camera_mode;
            	        mCameraHandler.sendMessage(msg);
            			break;
            		case 2 :
                        // QR recognition flags are cleared before entering QR mode.
                        mIsQRRecog = false;
                        mIsRunning = false;
                        mViewPager.setCurrentItem(2, true);
                        AppPreferenceManager.setCameraMode(Camera.this, 2);
            			msg.what = R.id.qrcode_mode;
            	        mCameraHandler.sendMessage(msg);
            			break;
            		}            		
            	} else {
            		Message msg = new Message();
            		switch (position) {
            		case 0 :
            	        mViewPager.setCurrentItem(0, true);
            	        AppPreferenceManager.setCameraMode(Camera.this, 0);
            			msg.what = R.id.camera_mode;
            	        mCameraHandler.sendMessage(msg);
            			break;
            		case 1 :
            	        mIsQRRecog = false;
            	        mIsRunning = false;
            	        mViewPager.setCurrentItem(1, true);
            	        AppPreferenceManager.setCameraMode(Camera.this, 1);
            			msg.what = R.id.qrcode_mode;
            	        mCameraHandler.sendMessage(msg);
            			break;
            		// The layout without a dock page has only two pages, so position 2 is never
            		// selected.
            		case 2 :
            			break;
            		}
            	}
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int rowsVal = 0;
				int action = event.getAction();
				int actionCode = action & MotionEvent.ACTION_MASK;
				
				switch (actionCode)  {
				case MotionEvent.ACTION_DOWN:
					mDownX = event.getX();
					mMoveX = 0;
					mIsMove = false;

					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					// While dragging, keep parents from stealing the gesture; this is released on
					// ACTION_UP.
					mViewPager.requestDisallowInterceptTouchEvent(true);
					mMoveX = event.getX();
					mIsMove = true;
					break;
				case MotionEvent.ACTION_UP:
			        mTotalOffset = mDownX - mMoveX;
			        
			        // A release within 10 px of the press counts as a tap, not a drag. mMoveX
			        // stays 0 when no move arrived, and mIsMove is then already false.
			        if (mMoveX > 0 && Math.abs(mTotalOffset) < 10) {
			        	mIsMove = false;
			        }
			        
			        // A tap (no drag) on the left or right third switches to the neighbouring mode
			        if (!mIsMove) {
				        // For a tap, the offset is replaced by the press position. For example, at
				        // width 900 the thirds are 300 px: x=150 goes one page back (rowsVal 1),
				        // x=700 one page forward (-1), and 300..600 (bounds included) does
				        // nothing.
				        mTotalOffset = mDownX;
				        int threshold = mViewPager.getWidth();
				        int burstLength = mViewPager.getWidth() / 3;
				        
				        if (mTotalOffset > 0 && mTotalOffset < burstLength) {
				        	rowsVal = 1;
				        } else if (mTotalOffset > (burstLength * 2) && 
				        		mTotalOffset < threshold) {
				        	rowsVal = -1;
				        }

			            if (rowsVal == 1) {
			            	// Each branch maps the current page to a mode message using the same
			            	// two page layouts as onPageSelected.
			            	if (!VersionManager.isKddiVersion(Camera.this) && !VersionManager.isTablet(Camera.this)) {
			            		Message msg = new Message();
				                switch (mViewPager.getCurrentItem()) {
			            		case 0 : 
			            			break;
			            		case 1 :
			                        mViewPager.setCurrentItem(0, true);
			                        AppPreferenceManager.setCameraMode(Camera.this, 0);
			            			msg.what = R.id.dock_mode;
			            	        mCameraHandler.sendMessage(msg);
			            			break;
			            		case 2 : 
			                        mIsQRRecog = false;
			                        mIsRunning = false;
			                        mViewPager.setCurrentItem(1, true);
			                        AppPreferenceManager.setCameraMode(Camera.this, 1);
			            			msg.what = R.id.camera_mode;
			            	        mCameraHandler.sendMessage(msg);
			            			break;
			            		}
			            	} else {
				                Message msg = new Message();
				                if (mViewPager.getCurrentItem() == 1) {
				            		mIsQRRecog = false;
				            		mIsRunning = false;
					                mViewPager.setCurrentItem(0, true);
					                AppPreferenceManager.setCameraMode(Camera.this, 0);
				                	msg.what = R.id.camera_mode;
					                mCameraHandler.sendMessage(msg);
				                }
			            	}
			            } else if (rowsVal == -1) {
			            	if (!VersionManager.isKddiVersion(Camera.this) && !VersionManager.isTablet(Camera.this)) {
			            		Message msg = new Message();
				                switch (mViewPager.getCurrentItem()) {
			            		case 0 : 
			                        mViewPager.setCurrentItem(1, true);
			                        AppPreferenceManager.setCameraMode(Camera.this, 1);
			            			msg.what = R.id.camera_mode;
			            	        mCameraHandler.sendMessage(msg);
			            			break;
			            		case 1 :
			                        mViewPager.setCurrentItem(2, true);
			                        AppPreferenceManager.setCameraMode(Camera.this, 2);
			            			msg.what = R.id.qrcode_mode;
			            	        mCameraHandler.sendMessage(msg);
			            			break;
			            		case 2 : 
			            			break;
			            		}
			            	} else {
				                Message msg = new Message();
				                if (mViewPager.getCurrentItem() == 0) {
				                    mViewPager.setCurrentItem(1, true);
				                    AppPreferenceManager.setCameraMode(Camera.this, 1);
				                	msg.what = R.id.qrcode_mode;
					                mCameraHandler.sendMessage(msg);
				                }
			            	}
			            }
			        }
			        
			        mViewPager.requestDisallowInterceptTouchEvent(false);
			        break;
			    case MotionEvent.ACTION_POINTER_UP:
			        break;
				}

				// The event is not consumed, so ViewPager still handles its own swiping.
				return false;
			}
		});
    }
	
    /**
     * A supported mode is applied. An unsupported one is ignored, and the flash button is hidden
     * only when the camera reports no flash mode at all. Parameters are pushed to the device
     * either way.
     */
    private void setFlashMode(String mode) {
        if (isSupported(mode, mParameters.getSupportedFlashModes())) {
            mParameters.setFlashMode(mode);
        } else if (mParameters.getFlashMode() == null) {
            mFlashBtn.setVisibility(View.GONE);
        }
        if (mCameraDevice != null && mParameters != null) {
            mCameraDevice.setParameters(mParameters);
        }
    }
    
    /**
     * cameraMode is the mode itself (0=dock, 1=capture, 2=QR code), not a page index. It sets the
     * mode flags, the visible controls and the camera parameters.
     */
    private void switchModeInterface(int cameraMode) {
    	boolean autoFocus = false;
    	boolean macro = false;
    	
    	// The info button needs both "auto" and "macro" focus, and is hidden below if either is
    	// missing.
    	for (String v : mParameters.getSupportedFocusModes()) {
    		if (v.equals("auto")) {
    			autoFocus = true;
    		} else if (v.equals("macro")) {
    			macro = true;
    		}
    	}
    	
		// The phone-kit dialog appears only for dock mode, only when the kit is not bought, and
		// only while no dialog is showing.
		if (cameraMode == 0 && 
				AppPreferenceManager.getIsBuyPhoneKit(this) == false && !mIsShowDialog) {
			showPhoneKitDLG();
		}
		
		switch (cameraMode) {
		case 0 :
			mIsDock = true;
			mIsQRcode = false;
	        // Dock mode uses picture mode 1; capture and QR code use 2.
	        mPictureMode = 1;
			
			mShutterButton.setOnShutterButtonListener(this);
			mCancelButton.setVisibility(View.VISIBLE);
			mLinearLayoutLanguage.setVisibility(View.VISIBLE);
			mCancelQRcodeButton.setVisibility(View.GONE);
			mFlashBtn.setVisibility(View.VISIBLE);
	        mLightBtn.setVisibility(View.VISIBLE);
			mCutBtn.setVisibility(View.VISIBLE);
			if (!autoFocus || !macro) {
				mInfoBtn.setVisibility(View.GONE);
			}
			mDuplexBtn.setVisibility(View.VISIBLE);
			mQRcodeLightBtn.setVisibility(View.GONE);
			mHintTextView.setVisibility(View.VISIBLE);
            mHintLinearLayout.setVisibility(View.VISIBLE);
			mPicCountLinearLayout.setVisibility(View.VISIBLE);
            // With no pictures taken, the cancel button stays "cancel". Once any exist, it becomes
            // "done" and the count is shown.
            if (mTakePictureCount == 0) {
                mPicCountLinearLayout.setVisibility(View.GONE);
                mPicCountTextView.setVisibility(View.GONE);
                mCancelButton.setImageResource(R.drawable.selector_camera_control_cancel);
            } else {
                mPicCountLinearLayout.setVisibility(View.VISIBLE);
                mPicCountTextView.setVisibility(View.VISIBLE);
				mCancelButton.setImageResource(R.drawable.selector_camera_control_done);
			}
            
			// If this call fails, the camera closes and this method returns early. The side reset,
			// focus clearing and camera settings below then never run.
			if (!JNISDK_ENHANCE.CreateCaptram()) { 
				finishCamera(3, false, null);
				return;
			}
	
			// In automatic dock mode the shutter is hidden and the hint is about detection. In
			// manual mode the hint depends on duplex and on which side is due.
			if (!mIsManually) {
				mShutterButton.setVisibility(View.INVISIBLE);
                mHintTextView.setText(R.string.Tip_dock_hint_detection);
			} else {
				mShutterButton.setVisibility(View.VISIBLE);
				
				if (!mIsDuplex) {
					mHintTextView.setText(R.string.Tip_dock_hint_insert);
				} else {
					if (mCardSide == 2) {
						mHintTextView.setText(R.string.Tip_dock_hint_insert_rear);
					} else if (mCardSide == 1) {
						mHintTextView.setText(R.string.Tip_dock_hint_insert_front);
					}
				}
			}
			
			updateSideIndicator();
			break;
		case 1 :
	        mIsDock = false;
	        mIsQRcode = false;
	        mPictureMode = 2;
			
			mShutterButton.setOnShutterButtonListener(this);
			mShutterButton.setVisibility(View.VISIBLE);
			mCancelButton.setVisibility(View.VISIBLE);
			mLinearLayoutLanguage.setVisibility(View.VISIBLE);
			mCancelQRcodeButton.setVisibility(View.GONE);
			mFlashBtn.setVisibility(View.VISIBLE);
	        mLightBtn.setVisibility(View.VISIBLE);
			mCutBtn.setVisibility(View.VISIBLE);
			if (!autoFocus || !macro) {
				mInfoBtn.setVisibility(View.GONE);
			}
			mDuplexBtn.setVisibility(View.GONE);
			mQRcodeLightBtn.setVisibility(View.GONE);
			mHintTextView.setVisibility(View.GONE);
            mHintLinearLayout.setVisibility(View.GONE);
			mPicCountLinearLayout.setVisibility(View.GONE);
            if (mTakePictureCount == 0) {
                mPicCountTextView.setVisibility(View.GONE);
                mCancelButton.setImageResource(R.drawable.selector_camera_control_cancel);
            } else {
                mPicCountLinearLayout.setVisibility(View.VISIBLE);
                mPicCountTextView.setVisibility(View.VISIBLE);
				mCancelButton.setImageResource(R.drawable.selector_camera_control_done);
			}
            // Leaving dock for capture removes any pending periodic callbacks.
            mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
			updateSideIndicator();
			break;
		case 2 :
			mIsDock = false;
	        mIsQRcode = true;
	        mPictureMode = 2;
			
			mShutterButton.setVisibility(View.GONE);
			mCancelButton.setVisibility(View.GONE);
			mLinearLayoutLanguage.setVisibility(View.GONE);
			mCancelQRcodeButton.setVisibility(View.VISIBLE);
			mFlashBtn.setVisibility(View.GONE);
	        mLightBtn.setVisibility(View.GONE);
			mCutBtn.setVisibility(View.GONE);
			if (!autoFocus || !macro) {
				mInfoBtn.setVisibility(View.GONE);
			}
			mDuplexBtn.setVisibility(View.GONE);
			mQRcodeLightBtn.setVisibility(View.VISIBLE);
			mHintTextView.setVisibility(View.GONE);
            mHintLinearLayout.setVisibility(View.GONE);
			mPicCountLinearLayout.setVisibility(View.GONE);
			mSideRectangle.setVisibility(View.GONE);
			break;
		}
		
		// Runs after the dock hint has been chosen, so that hint reflects the side from before
		// this reset.
		mCardSide = 1;
		clearFocusState();
		switchModeCameraSetting();
		
		// QRRECOG FLASH
		if (cameraMode == 2) {
			// QR mode takes its torch state from its own saved preference and sets the matching
			// button icon.
			mHasQRcodeFlash = AppPreferenceManager.getQRCodeCameraFlashValue(this);
			
			if (mHasQRcodeFlash) {
				setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
				mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_on);
			} else {
				setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
				mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_off);
			}
		}
		
        // When the default flash mode is unsupported, both flash buttons are hidden, overriding
        // the visibility set for the mode above.
        if (!isSupported(getString(
				R.string.pref_camera_flashmode_default), mParameters.getSupportedFlashModes())) {
            mFlashBtn.setVisibility(View.GONE);
            mQRcodeLightBtn.setVisibility(View.GONE);
        }
    }
}
