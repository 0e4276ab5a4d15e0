package com.zenvetia.camera;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import java.util.ArrayList;

public class Camera extends NoSearchActivity implements View.OnClickListener,
		ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback,SensorEventListener {
	
	/**
	 * Static so the mode messages (camera, dock, QR) can be posted to it, each after a 1000 ms
	 * delay.
	 */
	public static Handler mCameraHandler;
    public static boolean mIsDock = false;
    
    private SurfaceHolder mSurfaceHolder;
    private boolean mStartPreviewFail;
    private boolean mPausing;
    private boolean mFirstTimeInitialized;
    public boolean mIsViewPageAddPage;
    private boolean mPreviewing;
    private ToneGenerator mFocusToneGenerator;
    private FocusRectangle mFocusRectangle;
    private SideRectangle mSideRectangle;
    private ViewPager mViewPager;
    private ProgressDialog mLoadingDialog;
    
    private int mStatus;
    
    private int mFocusState;
    
    private long mFocusStartTime;
    private long mJpegPictureCallbackTime;
    private ShutterButton mShutterButton;
    private String mFocusMode;
    private ComboPreferences mPreferences;
    
    private final PreviewCallback mPreviewCallback;
    private final AutoFocusCallback mAutoFocusCallback;
    private final ErrorCallback mErrorCallback;
    
    private final Handler mHandler;
    
    private android.hardware.Camera mCameraDevice;
    private int mCameraID;
    private ImageCapture mImageCapture;
    
    private int mOrientation;
    
    private int mCameraMode;
    private int mTakePictureCount;
    private CameraResult mCameraResult;
    
    private int mTripleImageCount;
    private boolean mIsFirst;
    private boolean mIsQRRecog;
    private boolean mIsCanTakeCardImage;
    
    public static boolean mIsQRcode = false;
    
    private boolean mIsBackSide;
    private ArrayList<Integer> mDockImageProcessOrder;
    private ArrayList<Byte> mCardLanguageOrder;
    private ArrayList<Integer> mImageRotateAngle;
    private Handler mPeriodicEventHandler;
    private Runnable doPeriodicTask;
    private boolean mHasRecogText;
    private boolean mIsRunning;
    private boolean mCanDetection;
    private int mNoQRCodeCount;
    private Point mFirstFocusPoint;   
    private boolean mIsFocusFail;
    
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private Sensor mMagnetometer;
	private boolean mIsManually;
	private boolean mIsNextCard;

	
	/**
	 * Image process type stored in the front-side batch record built in onKeyDown.
	 */
	public static int mFrontImageProcessSetting = 3;   
    private CardModel mCardModel;
    
    public static SurfaceView mSurfaceView;
    
	@Override
	protected void onResume() 
	{
		super.onResume();
	
		if (mViewPager != null) 
		{
			if (mCameraMode == 0
					&& mTakePictureCount > 0) 
			{
				mViewPager.setVisibility(View.INVISIBLE);
			} 
			else if(mCameraMode == 0)
			{
				mViewPager.setVisibility(View.VISIBLE);
			}
			mViewPager.requestLayout();
		}
	
		// While the loading dialog is shown, the preview stays stopped and no capture object or
		// preview is set up.
		if ( mLoadingDialog.isShowing() ) 
		{
			stopPreview();
		} 
		else 
		{
			mJpegPictureCallbackTime = 0;
			mImageCapture = new ImageCapture();
	
			// Start the preview if it is not started.
			if (!mPreviewing && !mStartPreviewFail) 
			{
				// restartPreview has already called finish on failure, so the rest of resume is
				// skipped, including sensor registration.
				if (!restartPreview()) 
				{
					mPausing = false;
					return;
				}
			}
			Log.i("ZenveTia", "onResume() mSurfaceHolder=" + mSurfaceHolder);
			if (mSurfaceHolder != null) 
			{
				// First-time setup runs only once, and only when not resuming from a pause. Later
				// resumes rebind through initializeSecondTime.
				if (!mFirstTimeInitialized && !mPausing) 
				{
					initializeFirstTime();
					Message message = new Message();
					message.what = R.id.camera_mode;
					mCameraHandler.sendMessageDelayed(message, 1000);
				} 
				else 
				{
					initializeSecondTime();
				}
			}
			Log.i("ZenveTia", "onResume() mPausing=" + mPausing);
			// Dock or QR code mode is selected automatically from the preferences.
			Log.i("ZenveTia","onResume() mCameraMode="+mCameraMode );
	
			// Dock or QR auto mode is restarted only while mPausing is still set from onPause;
			// mPausing is cleared just below, after this check reads it.
			if (mPausing && mCameraMode == 0) 
			{
				Log.i("ZenveTia","onResume() getCameraMode="+ AppPreferenceManager.getCameraMode(this));
	
				// Preference 0 selects dock mode, except on the KDDI variant or a tablet. The
				// detection flags are reset before the mode message and the periodic task fire
				// 1000 ms later.
				if (!VersionManager.isKddiVersion(this)
						&& !VersionManager.isTablet(this)
						&& AppPreferenceManager.getCameraMode(this) == 0) 
				{
					mIsDock = true;
					mIsFirst = true;
					mHasRecogText = false;
					mNoQRCodeCount = 0;
					mIsRunning = false;
					mIsQRRecog = false;
					mCanDetection = true;
					JNISDK_ENHANCE.ResetCapRAM();
					Message message = new Message();
					message.what = R.id.dock_mode;
					mCameraHandler.sendMessageDelayed(message, 1000);
					mPeriodicEventHandler.postDelayed(doPeriodicTask,
							1000L);
	
				}
				// Preference 2 selects QR mode.
				if (AppPreferenceManager.getCameraMode(this) == 2) 
				{
					mIsQRcode = true;
					Message message = new Message();
					message.what = R.id.qrcode_mode;
					mCameraHandler.sendMessageDelayed(message, 1000);
					mPeriodicEventHandler.postDelayed(doPeriodicTask,
							1000L);
	
				}
	
			}
			mPausing = false;
			keepScreenOnAwhile();
		}

		if (mSensorManager != null) 
		{
			mSensorManager.registerListener(this, mAccelerometer,
					SensorManager.SENSOR_DELAY_UI);
	
			mSensorManager.registerListener(this, mMagnetometer,
					SensorManager.SENSOR_DELAY_UI);
	
		}
	
		updateFocusIndicator();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
    }
    
	@Override
	protected void onPause() 
	{
		Log.i("ZenveTia", "onPause()");
	
		mSensorManager.unregisterListener(this);
		// Set before the preview is stopped so that surfaceChanged calls arriving during or after
		// the pause are ignored.
		mPausing = true;
	
		mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
	
		// stopPreview may throw from the camera device; catching it lets closeCamera still release
		// the camera.
		try 
		{
			stopPreview();
	
		} 
		catch (RuntimeException e) 
		{
			e.printStackTrace();
		}
		closeCamera();

		resetScreenOn();

		if (mFocusToneGenerator != null) 
		{
			mFocusToneGenerator.stopTone();
			mFocusToneGenerator.release();
			mFocusToneGenerator = null;
		}
		mImageCapture = null;
		// Message 2 is the first-time initialization request posted from surfaceChanged; dropping
		// it keeps it from running while paused.
		mHandler.removeMessages(3);
		mHandler.removeMessages(2);
		super.onPause();
	}

    private boolean isCameraIdle() 
    {
        // Focus states as this class uses them: 0 none, 1 focusing, 2 focusing with a capture
        // queued, 3 succeeded, 4 failed. Idle needs mStatus 1 and no focus in progress.
        return (mStatus == 1) && (mFocusState != 1 && mFocusState != 2);
    }

    private boolean canTakePicture() 
    {
        return isCameraIdle() && mPreviewing;
    }
    
    private void autoFocus() 
    {
        if (canTakePicture()) 
        {
            mFocusStartTime = System.currentTimeMillis();
            mFocusState = 1;
            updateFocusIndicator();
            if (mCameraDevice != null && mAutoFocusCallback != null) 
            {
                try
                {
                    mCameraDevice.autoFocus(mAutoFocusCallback);
	            }
                catch ( RuntimeException e )
                {
        			e.printStackTrace();
        		}
            }
        }
	}

    private void cancelAutoFocus() 
    {
        // The device is told to cancel only when mStatus is not 2 and a focus cycle is running or
        // has ended. State 2 is never cleared here, so a capture queued by doSnap survives release
        // of the focus key.
        if ( mStatus != 2 ) 
        {
            if ( mFocusState == 1 || mFocusState == 3 || mFocusState == 4 ) 
            {
                mCameraDevice.cancelAutoFocus();
            }
        }
        if ( mFocusState != 2 ) 
        {
            clearFocusState();
        }
    }

    private void clearFocusState() 
    {
        mFocusState = 0;
        updateFocusIndicator();
    }

    private void updateFocusIndicator() 
    {
    	
    	
    	
        if( mFocusRectangle == null ) 
        {
            return;
        }
        
        if( mIsQRcode  )
        {
        	int width = mSurfaceView.getWidth() - (int)getResources().getDimension(R.dimen.camera_qrcode_margin);
        	// Height is also taken from the surface width, so the QR frame is square.
        	int height = mSurfaceView.getWidth() - (int)getResources().getDimension(R.dimen.camera_qrcode_margin);
        	
        	// Example: a 720x1280 surface with an 80 px margin gives a 640x640 frame, top and
        	// bottom margins of (1280-640)/2 = 320 and side margins of 40.
        	int sv = (mSurfaceView.getHeight() - width) / 2;
        	int sh = (int)getResources().getDimension(R.dimen.camera_qrcode_margin) / 2;
        	
        	
        	FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(width, height);
            p.topMargin = sv;
            p.bottomMargin = sv;
            p.leftMargin = sh;
            p.rightMargin = sh;
            
            mFocusRectangle.setLayoutParams(p);
        }
        else
        {
        	int width = mSurfaceView.getWidth();
        	int height = mSurfaceView.getHeight();
        	
        	FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(width, height);
            mFocusRectangle.setLayoutParams(p);
        }
        
        
        
        if ( mFocusState == 1 || mFocusState == 2 ) 
        {
            // Show the "focusing" indicator.
            mFocusRectangle.showStart();
        } 
        else if ( mFocusState == 3 && mIsFocusFail == false  ) 
        {
        	mFocusRectangle.showSuccess();
        	
        	mCanDetection = true;
        	
        	
        	// In auto dock capture a successful focus triggers one snap. Clearing both flags keeps
        	// later focus successes from capturing again until the flags are set anew.
        	if(  mIsDock && mIsCanTakeCardImage )
    		{
    			mIsCanTakeCardImage = false;
    			mCanDetection = false;
        		if (mImageCapture != null)
    				mImageCapture.onSnap();
    		}
        	
        	

        	
        } 
        else if (mFocusState == 4) 
        {
        	mFocusRectangle.showFail();
        } 
        else 
        {
        	mFocusRectangle.clearFocusPoint();
        	
        	if( mIsQRcode  )
            {
        		mFocusRectangle.showStart();
            }
        }
        
    }

    private FrameLayout.LayoutParams setPreviewCardImage() 
    {
        FrameLayout.LayoutParams p;
       
        if( mIsDock )
        {
        	p = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.dock_w), (int) getResources().getDimension(R.dimen.dock_h));
        }
        else
        {
	        // Dock mode always uses portrait dimensions. Otherwise, orientations other than 0 and
	        // 180 swap width and height.
	        if ( mOrientation == 0 || mOrientation == 180 ) 
	        {
	            p = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.dock_w), (int) getResources().getDimension(R.dimen.dock_h));
	        } 
	        else 
	        {
	            p = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.dock_h), (int) getResources().getDimension(R.dimen.dock_w));
	        }
        }
        
        p.gravity = Gravity.CENTER;
        return p;
    }
    
    private int getCardSideResourceID()
    {
    	int drawableId = R.drawable.card_port_front_side;
    	
    	// Dock mode always uses the portrait drawables. Otherwise the orientation chooses between
    	// portrait and landscape.
    	if( mIsDock )
        {
    		if( mIsBackSide)
        	{
            	drawableId = R.drawable.card_port_back_side;
            }
            else
            {
            	drawableId = R.drawable.card_port_front_side;
            }
        }
        else
        {
	        if ( mOrientation == 0 || mOrientation == 180 ) 
	        {
	        	if( mIsBackSide)
	        	{
	            	drawableId = R.drawable.card_port_back_side;
	            }
	            else
	            {
	            	drawableId = R.drawable.card_port_front_side;
	            }
	        } 
	        else 
	        {
	        	if( mIsBackSide)
	        	{
	            	drawableId = R.drawable.card_land_back_side;
	            }
	            else
	            {
	            	drawableId = R.drawable.card_land_front_side;
	            }
	        }
        }
    	
    	return drawableId;
    }

    public void updateSideIndicator() 
    {
        if( mSideRectangle == null ) 
        {
            return;
        }

        mSideRectangle.setLayoutParams(setPreviewCardImage());
        
        mSideRectangle.setDrawable( getCardSideResourceID() );
        // Mode 0 shows the card outline unless scanning QR, mode 3 always shows it, and any other
        // mode hides it.
        if( mCameraMode == 0 )
        {
        	if( !mIsQRcode )
        		mSideRectangle.setVisibility(View.VISIBLE);
        	else
        		mSideRectangle.setVisibility(View.GONE);
        }
        else if( mCameraMode == 3 )
        {
        	mSideRectangle.setVisibility(View.VISIBLE);
        }
        else
        {
        	mSideRectangle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() 
    {
        // If we are already in the middle of taking a snapshot then throw away
        // this request.
        if (!isCameraIdle()) 
        {
            return;
        }
        super.onBackPressed();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	// Returning false leaves the volume keys to the system.
    	if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) 
    	{
    		return false;
    	}

    	// While autofocus runs, all other keys are ignored.
    	if (mFocusState == 1) 
    	{
    		return false;
    	}
    	
    	
    	// Every key other than volume reaches this block while no autofocus is running, including
    	// the focus, camera and centre keys handled below, so any such press hands the session on
    	// through saveHasTokenPic or finishCamera before the switch runs.
    	if( mTakePictureCount != 0 )
    	{
			if( mIsDock )
			{
				mCameraResult =  new CameraResult( 2,2,mDockImageProcessOrder,mCardLanguageOrder,mTripleImageCount,mImageRotateAngle);
			}
			else
			{
				mCameraResult =  new CameraResult( 0,2,mDockImageProcessOrder,mCardLanguageOrder,mTripleImageCount,mImageRotateAngle);
			}
			
    		// A single picture not followed by a next card goes through saveHasTokenPic; otherwise
    		// the session is finished with mCameraResult.
    		if( mTakePictureCount == 1 && !mIsNextCard ) 
			{
				saveHasTokenPic();
			}
			else
			{

				// Once capture has reached the back side, a batch record for the front side is
				// inserted: side 0, angle 0, zoom 1, mFrontImageProcessSetting and the current
				// recognition language.
				if( mIsBackSide )
				{
					BatchModel bmodel = new BatchModel();
					bmodel.mCardID = mCardModel.mID;
					bmodel.mGroupID = MainActivity.mGroupID;
					bmodel.mStatus = 0;
					bmodel.mImageSource = 0;
					bmodel.mTransLang = AppPreferenceManager.getInstance().getExportLang(this);
					
					
					
					
					ModelInfo modelInfo = new ModelInfo();
					modelInfo.mAngle = 0;
					modelInfo.mZoomSize = 1;
					modelInfo.mImageProcessType = mFrontImageProcessSetting;
					modelInfo.mCardSide = 0;
					modelInfo.mRecogLang = (byte)AppPreferenceManager.getInstance().getRecognizeLanguage(this,false);
					
	                bmodel.mInfos.add(modelInfo );
	                DBManager.mBatch.insertBatchCard(bmodel);
					
				}

				finishCamera( 0,true,mCameraResult);	
			}
			
			// Sent whenever at least one picture was taken, so listeners start batch recognition.
			Intent intent = new Intent();
            intent.setAction("com.zenvetia.update");
            intent.putExtra("batch_recognize",true);
            sendBroadcast(intent);
    	}
    	else
    	{
    		finishCamera(2,false,null);	
    	}
    	
		// These flags are static and outlive the activity, so they are reset on leaving.
		mIsQRcode = false;
        mIsDock = false;

        mIsViewPageAddPage = false;
        
        switch( keyCode )
        {
	        case KeyEvent.KEYCODE_FOCUS:
	            if ( mFirstTimeInitialized ) 
	            {
	                // Only a repeat count of 0 acts, so a held key fires once.
	                if ( event.getRepeatCount() == 0) 
	                {
	                    doFocus(true);
	                }
	            }
	            return true;
	            
	        case KeyEvent.KEYCODE_CAMERA:
	            if (mFirstTimeInitialized) 
	            {
	                if (event.getRepeatCount() == 0) 
	                {
	                    doSnap();
	                }
	            }
	            return true;
	            
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	            if (mFirstTimeInitialized) 
	            {
	                if (event.getRepeatCount() == 0) 
	                {
	                    doFocus(true);
	                    if (mShutterButton.isInTouchMode()) 
	                    {
	                        mShutterButton.requestFocusFromTouch();
	                    } 
	                    else 
	                    {
	                        mShutterButton.requestFocus();
	                    }
	                    mShutterButton.setPressed(true);
	                }
	            }
	            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_FOCUS:
            if (mFirstTimeInitialized) {
                doFocus(false);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void doSnap() 
    {
        Log.i("ZenveTia", "doSnap: mFocusState=" + mFocusState);
        // Fixed-focus modes capture at once. During a focus (state 1) the capture is only queued
        // as state 2. After a focus ends, or with none started, it captures directly.
        if (mFocusMode.equals(Parameters.FOCUS_MODE_INFINITY)
                || mFocusMode.equals(Parameters.FOCUS_MODE_FIXED)
                || mFocusMode.equals(Parameters.FOCUS_MODE_EDOF)) {
            if (mImageCapture != null) {
                mImageCapture.onSnap();
            }
        } else if (mFocusState == 3 || mFocusState == 4) {
            if (mImageCapture != null) {
                mImageCapture.onSnap();
            }
        } else if (mFocusState == 1) {
            // Half pressing the shutter (i.e. the focus button event) will
            // already have requested AF for us, so just request capture on
            // focus (here).
            mFocusState = 2;
        } else if (mFocusState == 0) {
            if (mImageCapture != null) {
                mImageCapture.onSnap();
            }
        }
    }
    
    /**
     * Autofocus starts on key press and is cancelled on release, except in modes that cannot
     * focus.
     */
    private void doFocus(boolean pressed) {
        // Do the focus if the mode is not infinity.
        if (mFocusMode.equals(Parameters.FOCUS_MODE_INFINITY) || mFocusMode.equals(Parameters.FOCUS_MODE_FIXED)
                || mFocusMode.equals(Parameters.FOCUS_MODE_EDOF)) {
            // Do nothing.
        } else if (pressed) { // Focus key down.
            autoFocus();
        } else { // Focus key up.
        	cancelAutoFocus();
        }
    }
    
	
	
    @Override
    public void surfaceChanged( SurfaceHolder holder, int format, int width, int height ) 
    {
        Log.i("ZenveTia", "surfaceChanged aHolder="+holder);
        if (holder.getSurface() == null) 
        {
            Log.i("ZenveTia", "holder.getSurface() == null");
            return;
        }
        
        mSurfaceHolder = holder;

        // The mCameraDevice will be null if it fails to connect to the camera
        // hardware. In this case the activity is finishing, so it's OK to
        // ignore it.
        if (mCameraDevice == null) 
        {
            return;
        }

        // Sometimes surfaceChanged is called after onPause or before onResume.
        // Ignore it.
        if (mPausing || isFinishing()) 
        {
            return;
        }

        // When the surface is recreated during a preview, only the display is rebound; any other
        // change restarts the preview.
        if (mPreviewing && holder.isCreating()) 
        {
            setPreviewDisplay(holder);
        } 
        else 
        {
            restartPreview();
        }

        if (!mFirstTimeInitialized) 
        {
        	// First-time initialization is deferred to mHandler. onPause removes this message if
        	// it is still pending.
        	mHandler.sendEmptyMessage(2);
        } 
        else 
        {  
            initializeSecondTime();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) 
    {
        mSurfaceHolder = null;
    }

	private void closeCamera() 
    {
        if ( mPeriodicEventHandler != null ) 
        {
            mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
        }
        
        
        if ( mCameraDevice != null ) 
        {
            // The preview callback is cleared before release so no frame is delivered for a
            // released device. mPreviewing is reset so the next resume restarts the preview.
            mCameraDevice.setPreviewCallback(null);
            CameraHolder.instance().release();
            mCameraDevice = null;
            mPreviewing = false;
        }
    }

    /**
     * Opens the camera on demand. A return of false means the activity is already finishing.
     */
    private boolean ensureCameraDevice() 
    {
        if (mCameraDevice == null) 
        {
            try 
            {
                mCameraDevice = CameraHolder.instance().open(mCameraID);
                if (mCameraDevice == null) 
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    {
    		            DevicePolicyManager dpm=(DevicePolicyManager) getSystemService(
    		            		    android.content.Context.DEVICE_POLICY_SERVICE);

                        if (dpm.getCameraDisabled(null)) 
                        {
                            finish();
        		            return false;
                        }
                    }
                    finish();
                    return false;
                }
            } 
            catch (CameraHardwareException e) 
            {
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                {
                    DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(android.content.Context.DEVICE_POLICY_SERVICE);

                    if (dpm.getCameraDisabled(null)) 
                    {
                        finish();
    		            return false;
                    }
                }
                finish();
                return false;
            }
            // Set once per open; startPreview also applies Util.setCameraDisplayOrientation.
            mCameraDevice.setDisplayOrientation(90); //Set Display Orientation 
        }
        return true;
        
    }

    private void showCameraErrorAndFinish() 
    {
        Toast.makeText(this, R.string.Tip_failed_to_open_camera, Toast.LENGTH_LONG).show();
        finish();
    }

    private boolean restartPreview() 
    {
        if (!ensureCameraDevice()) 
        {
            Toast.makeText(this, R.string.Tip_failed_to_open_camera, Toast.LENGTH_LONG).show();
            finish();
            return false;
        }

        // Only CameraHardwareException is handled here. setPreviewDisplay and startPreview close
        // the camera and throw RuntimeException, which reaches the caller.
        try 
        {
            startPreview();
        } 
        catch (CameraHardwareException e) 
        {
            showCameraErrorAndFinish();
            return false;
        }
        return true;
    }

    private void setPreviewDisplay(SurfaceHolder holder) 
    {
        try 
        {
            mCameraDevice.setPreviewDisplay(holder);
        } 
        catch (Throwable ex) 
        {
            // The camera is closed before rethrowing so that a later ensureCameraDevice opens a
            // new device.
            closeCamera();
            throw new RuntimeException("setPreviewDisplay failed", ex);
        }
    }
    
	private void switchModeCameraSetting() 
    {
		
		
        // Auto capture (QR, or dock not in manual mode) focuses at a default point unless a focus
        // is already running. The first attempt uses the saved vertical position when the
        // preference is set, that is, not -1.
        if ( mIsQRcode || ( mIsDock && !mIsManually ) ) 
        {
        	
        	if( mFocusState != 1 )
        	{
        		if( mIsFirst  ) 
                {
        			mFirstFocusPoint =  getDefaultFocusPoint( mNoQRCodeCount );
        			
        			if ( mNoQRCodeCount == 0 ) 
    	            {
    					int pref = mPreferences.getInt( "pref_camera_focus_position_key", -1 );
                        if( pref != -1 )
                        {
                        	mFirstFocusPoint.y = pref; 
                        }
    	            }
                    
            		
    				// Counts attempts, so the next call passes the next count to
    				// getDefaultFocusPoint.
    				mNoQRCodeCount++;
    				
    	            focusOnDefault( mFirstFocusPoint.x , mFirstFocusPoint.y, mIsFirst );
    	            
                }
        	}
            // Reposted on every call, so the periodic task keeps running while auto capture is
            // active.
            mPeriodicEventHandler.postDelayed(doPeriodicTask,1000L);
        }
        
        // Frames reach mPreviewCallback only in auto capture. Otherwise the callback and the
        // periodic task are removed.
        if( mIsQRcode || ( mIsDock && !mIsManually ) )
        {
            if( mCameraDevice != null && mPreviewCallback != null )
            {
            	mCameraDevice.setPreviewCallback(mPreviewCallback);
            }
        }
        else
        {
        	if( mCameraDevice != null )
        	{
        		mCameraDevice.setPreviewCallback(null);
        	}
        	
        	mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
        }
        
        mPreviewing = true;
        mStatus = 1;
    }
	
	private void startPreview() throws CameraHardwareException 
    {
        // A finishing activity never starts a preview.
        if (isFinishing()) return;

        if (mPreviewing) 
        {
            stopPreview();
        }

        // The display surface, orientation, parameters and error callback are set before
        // startPreview. Any running preview is stopped first.
        setPreviewDisplay(mSurfaceHolder);
        Util.setCameraDisplayOrientation(this, mCameraID, mCameraDevice);
        setCameraParameters(-1);

        mCameraDevice.setErrorCallback(mErrorCallback);

        try 
        {
            mCameraDevice.startPreview();
        } 
        catch (Throwable ex) 
        {
        	closeCamera();
            
            throw new RuntimeException("startPreview failed", ex);
        }
        mPreviewing = true;
        mStatus = 1;
    }

    private void stopPreview() 
    {
        if (mCameraDevice != null && mPreviewing) 
        {
            mCameraDevice.stopPreview();
            // Pending autofocus is cancelled once the preview stops. The focus state is cleared
            // even when there is no device.
            mCameraDevice.cancelAutoFocus();
        }
        mPreviewing = false;
        
        clearFocusState();
    }

}
