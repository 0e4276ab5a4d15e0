package com.zenvetia.camera;
import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import java.util.ArrayList;

public class Camera       extends NoSearchActivity
    implements View.OnClickListener, ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback, SensorEventListener {

	private SensorManager mSensorManager;//当前感应管理器 
    private Sensor mAccelerometer;//加速度感应器 
    private Sensor mMagnetometer;//方向感应器 
    private float[] mGravity;//重力数组 
    private float[] mGeomagnetic;//地磁数组 

	/**
	 * Button visibility, rotation and QR detection are all recomputed on every sensor event.
	 */
	@Override
    public void onSensorChanged(SensorEvent event) {
        // 需要加速度感应器和方向感应器共同作用才可完成方向感应
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            mGravity = event.values;

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            mGeomagnetic = event.values;

        // These start as the raw values of whichever sensor fired, and stay so until both mGravity
        // and mGeomagnetic exist and the rotation matrix succeeds.
        float azimuth = event.values[0];//方向，旋转的角度
        float pitch = event.values[1];//倾斜的角度
        float roll = event.values[2];//翻滚的角度
        if (mGravity != null && mGeomagnetic != null) {
            // Inside this block R names the local matrix and hides the resource class R, so
            // R.string lookups cannot be written here.
            float R[] = new float[9];//R[9]为旋转矩阵
            float I[] = new float[9];//I[9]为倾斜矩阵
            // Returns false when the gravity reading is unusable, for example in free fall; the
            // values above are then kept.
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);//得到旋转矩阵和倾斜矩阵
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                azimuth = orientation[0];
                pitch = orientation[1];
                roll = orientation[2];
            }
        }
        
        // Mode 3 gets the same buttons as dock and camera mode.
        if(mCameraMode == DOCK_MODE || mCameraMode == CAMERA_MODE || mCameraMode == 3){
        	if(mIsQRcode){
				mFlashBtn.setVisibility(View.GONE);
				mLightBtn.setVisibility(View.GONE);
	        	mCutBtn.setVisibility(View.GONE);
	        	mDuplexBtn.setVisibility(View.GONE);
	        	mQRcodeLightBtn.setVisibility(View.VISIBLE);
        	}else {
        		if(mIsDock){
        			mFlashBtn.setVisibility(View.VISIBLE);
    	        	mLightBtn.setVisibility(View.VISIBLE);
    	        	mCutBtn.setVisibility(View.VISIBLE);
    	        	mDuplexBtn.setVisibility(View.VISIBLE);
    	        	mQRcodeLightBtn.setVisibility(View.GONE);
        		}else {
        			mFlashBtn.setVisibility(View.VISIBLE);
    	        	mLightBtn.setVisibility(View.VISIBLE);
    	        	mCutBtn.setVisibility(View.VISIBLE);
    	        	mDuplexBtn.setVisibility(View.GONE);
    	        	mQRcodeLightBtn.setVisibility(View.GONE);
        		}
        	}
        }else if(mCameraMode == QRCODE_MODE){
        	mFlashBtn.setVisibility(View.VISIBLE);
        	mLightBtn.setVisibility(View.GONE);
        	mCutBtn.setVisibility(View.GONE);
        	mDuplexBtn.setVisibility(View.GONE);
        	mQRcodeLightBtn.setVisibility(View.GONE);
        }
        // no flash
        if(!isSupported(getString(R.string.pref_camera_flashmode_default), mParameters.getSupportedFlashModes())){
       		mFlashBtn.setVisibility(View.GONE);
       		mQRcodeLightBtn.setVisibility(View.GONE);
       	}

        // In dock mode the tilted branch changes only mCanDetectQRCode, so the rotation and
        // mPicRotate from the previous event stay as they were.
        if(mPictureMode == PICTURE_ORIENTATION || mIsDock){
        	// The pitch from getOrientation is in radians, so 0.6 is about 34 degrees either way.
        	if(pitch > -0.6 && pitch < 0.6){
        		if(!mIsDock){
        			setAllBtnRotate(90);
        			setOrientationIndicator(-90);
        			mOrientation = 90;
                    mPicRotate = 0;
        		}else {
        			setAllBtnRotate(0);
        			setOrientationIndicator(0);
        			mOrientation = 0;
                    mPicRotate = 90;
				}
                mCanDetectQRCode = false;
        	}else {
        		if(!mIsDock){
        			setAllBtnRotate(0);
        			setOrientationIndicator(0);
        			mOrientation = 0;
                    mPicRotate = 90;
        		}
        		mCanDetectQRCode = true;
        	}
        }else {
        	setAllBtnRotate(0);
            setOrientationIndicator(0);
            mOrientation = 0;
            mPicRotate = 90;
        }
        
        updateSideIndicator();
    }

    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
    private final PreviewCallback mPreviewCallback = new PreviewCallback();
    private final ShutterCallback mShutterCallback = new ShutterCallback();
    private final ErrorCallback mErrorCallback = new ErrorCallback();
    private final Handler mHandler = new MainHandler();

    /**
     * As a bit mask, -1 has every bit set, so it matches any update flag, including
     * UPDATE_PARAM_PREFERENCE (4).
     */
    private static final int UPDATE_PARAM_ALL = -1;
    private static final int UPDATE_PARAM_PREFERENCE = 1 << 2;

    private static final int CLEAR_SCREEN_DELAY = 4;
    private static final int RESTART_PREVIEW = 3;

    private static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 5;

    /**
     * Two minutes in milliseconds: 2 x 60 x 1000 = 120000.
     */
    private static final int SCREEN_DELAY = 2 * 60 * 1000;

    private static final float DEFAULT_CAMERA_BRIGHTNESS = 0.7F;
    private static final int DO_CAPTURE_TIME = 500;

    /**
     * Pixel counts as width times height: 2048 x 1536 = 3145728, 1440 x 880 = 1267200 for
     * MIN_WIDTH and MIN_HEIGHT, and 1600 x 1200 = 1920000 for the standard size.
     */
    private static final long MAX_PIXELS = 3145728L;
    private static final long MIN_PIXELS = 1267200L;
    private static final long STANDARD_PIXELS = 1920000L;
    private static final int MIN_WIDTH = 1440;
    private static final int MIN_HEIGHT = 880;
    private static final int STANDARD_WIDTH = 1600;
    private static final int STANDARD_HEIGHT = 1200;
    private static final int MAX_QRCODE_NUM = 10;

    public static Handler mCameraHandler = null;

    private static final int FIRST_TIME_INIT = 2;

    public static boolean mMediaServerDied;

    public static int[] mStaticTouchFrame = new int[2];
    public static int[] mStaticTouchFocusView = new int[4];

    public static boolean mIsTouchFocus = false;
    public static boolean mIsQRcode = false;
    public static boolean mIsDock = false;
    public static boolean mIsShowDialog = false;
    private static int mCardSide = 1;
    public static int mFrontImageProcessSetting = 3;
    public static int mImageProcessSetting = 3;
    private int     mUpdateSet;
    private boolean mPausing;
    private int     mFocusState = FOCUS_NOT_STARTED;
    /**
     * ToneGenerator volume is on a 0 to 100 scale.
     */
    private static final int    FOCUS_BEEP_VOLUME = 60;

    private long    mShutterCallbackTime;



    public long mShutterLag;
    public long  mAutoFocusTime;
    public long  mShutterToPictureDisplayedTime;
    public long  mPictureDisplayedToJpegCallbackTime;
    public long mJpegCallbackFinishTime;

    private ToneGenerator           mFocusToneGenerator;
    private long                    mFocusStartTime;
    private long                    mCaptureStartTime;
    private long                    mFocusCallbackTime;
    private long                    mRawPictureCallbackTime;
    private long                    mPostViewPictureCallbackTime;
    private long                    mJpegPictureCallbackTime;



    /**
     * The value 2 is FOCUSING_SNAP_ON_FINISH below, and mFocusState may hold any of these, so the
     * five values must stay distinct.
     */
    private static final int        FOCUS_NOT_STARTED = 0;
    private static final int        FOCUSING = 1;
    private static final int        FOCUS_SUCCESS = 3;
    private static final int        FOCUS_FAIL = 4;


    // Focus and zooming states when the user press the shutter button.
    private static final int FOCUSING_SNAP_ON_FINISH = 2;

    // Preference
    private ComboPreferences    mPreferences;

    private ContentResolver mContentResolver;

    private ProgressDialog      mLoadingDialog = null;

    private ContentProviderClient   mMediaProviderClient;

    private boolean mFirstTimeInitialized;

    private android.hardware.Camera            mCameraDevice;
    private android.hardware.Camera.Parameters mParameters;
    private int                                mCameraID;
    private int                                mCameraMode;
    private int                                mPictureMode;
    private CameraResult                       mCameraResult;
    private String                             mCurrentImageName;

    private final int    MAX_MOVE_DISTANCE  = 10;
    private final int    DOCK_MODE          = 0;
    private final int    CAMERA_MODE        = 1;
    private final int    QRCODE_MODE        = 2;
    private final int    PICTURE_PORTRAIT   = 1;
    private final int    PICTURE_ORIENTATION = 2;
     // The degrees of the device rotated clockwise from its natural orientation.
    private int     mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    private boolean mPreviewing;
    private boolean mIsTakePicture = false;
    public  boolean mIsViewPageAddPage = false;
    private int     mTakePictureCount = 0;
    private int     mCheckTouchAres = 0;
public int        mPicRotate = 0;
    private String  mStorePath = "";
    private boolean mHasFlash = false;
    private boolean mHasQRcodeFlash = false;
    private boolean mIsLight = false;
    private boolean mIsCut  = false;
    private boolean mIsDuplex = false;
    private boolean mIsBackSide = false;
    private boolean mIsRunning = false;

    private byte[]  mYUVData = null;
    private boolean mIsQRRecog = false;

    //surface state flag
    private int             mStatus = IDLE;
    /**
     * These are compile-time constants, so mStatus can use IDLE above its declaration.
     */
    private static final int IDLE = 1;
    private static final int SNAPSHOT_IN_PROGRESS = 2;

    private SurfaceHolder   mSurfaceHolder = null;
    private boolean         mStartPreviewFail = false;

    private ImageCapture mImageCapture = null;

    private android.hardware.Camera.Size    mPreviewSize = null;
    private boolean         mIsAutoSnap = false;
    private Handler mPeriodicEventHandler = new Handler();
    private boolean         mIsCanTakeCardImage = false;
    private boolean         mCanDetection = false;
    private boolean         mIsManually = false;
    private boolean         mIsNextCard = false;
    private int             mNoQRCodeCount = 0;
    private boolean         mHasRecogText = false;
    private Point           mFirstFocusPoint = new Point(-1 , -1);
    private boolean         mIsFirst = true;
    private int         mTripleImageCount = 0;
    private  Handler mTipsHandler = new Handler();
    private float mDownX = 0;
    private float mMoveX = 0;
    private float mTotalOffset = 0;
    private boolean mIsMove = false;

    private int     mOrientationAngle = 0;

    private int[]   mTouch;

    private CameraLanguageAdapter   mCameraLanguageAdapter;

    private ArrayList<String>       mTitleList;

    private ArrayList<Byte>         mCardLanguageOrder;
    private ArrayList<Integer>      mDockImageProcessOrder;
    private ArrayList<Integer>      mImageRotateAngle;

    private PopupWindow             mLanguagePopWindow;
    private View                    mLanguagePopWindow_layout;
    private ListView                mLanguagePopWindowListView;

    private String []               mCardName;
    private byte                    mDefaultLanguage;
    private int                     mDefaultLanguageName;
    private CardModel               mCardModel         = new CardModel();

    //Touch focus rectangle
    private FocusRectangle          mFocusRectangle;

    //Card side indicator
    private SideRectangle           mSideRectangle;

    private FrameLayout             mFrame;
    private TextView                mTextViewLanguage;
    private LinearLayout            mPicCountLinearLayout;
    private LinearLayout            mHintLinearLayout;
    private TextView                mPicCountTextView;
    private TextView                mHintTextView;
    private LinearLayout            mLinearLayoutLanguage;
    private boolean                 mIsRecognizing = false;

public static SurfaceView mSurfaceView;
    // Shutter button
    private ShutterButton       mShutterButton;
    private ImageView           mInfoBtn;
    private Button              mSkipBtn;
    private RotateImageView     mCancelButton;
    private RotateImageView     mCancelQRcodeButton;
    private ViewPager           mViewPager;
    private PagerTabStrip       mPagerTitleStrip;

    private ImageView           mFlashBtn;
    private ImageView           mLightBtn;
    private ImageView           mCutBtn;
    private ImageView           mDuplexBtn;
    private ImageView           mQRcodeLightBtn;
public static ImageView mDrawOne;
public static ImageView mDrawTwo;
public static ImageView mDrawThree;

    private boolean             mCanDetectQRCode = false;
    private boolean             mIsSafeTakePicture = true;
    private boolean             mIsFocusFail = false;

    public static Handler       mAddPageFinishHandler;

    private ArrayList<Integer>  mLanguage;
    private ArrayList<Byte>     mLanguageOrder;

    public static Rect          mPreviewFrameRect = null;
    private ImageEditTask.IPType    mIPType;

    // focus mode
    private String mFocusMode;
    private String mSceneMode;

    /**
     * The task does not post itself again, so each post gives at most one autofocus, and only in
     * dock mode before the first capture or in QR mode.
     */
    private Runnable doPeriodicTask = new Runnable() {
        @Override
        public void run() {
        	if((mIsDock && mIsFirst) || mIsQRcode){
        		autoFocus();
        	}
        }
    };

	/**
	 * The client is acquired only once and kept, so repeated calls do not acquire it again.
	 */
	private void keepMediaProviderInstance() {
        if (mMediaProviderClient == null) {
            mMediaProviderClient = getContentResolver()
                    .acquireContentProviderClient(MediaStore.AUTHORITY);
        }
    }

    /**
     * Only the server-died error is recorded. The flag is static, so it outlives this activity
     * instance.
     */
    private static final class ErrorCallback
            implements android.hardware.Camera.ErrorCallback {
        @Override
        public void onError(int error, android.hardware.Camera camera) {
            if (error == android.hardware.Camera.CAMERA_ERROR_SERVER_DIED) {
                mMediaServerDied = true;
            }
        }
    }

    /**
     * Lag is shutter time minus capture start, so a capture started at 1000 ms with the shutter at
     * 1180 ms gives 180 ms. mCaptureStartTime must be set before the picture is taken.
     */
    private final class ShutterCallback
            implements android.hardware.Camera.ShutterCallback {
        @Override
        public void onShutter() {
            mShutterCallbackTime = System.currentTimeMillis();
            mShutterLag = mShutterCallbackTime - mCaptureStartTime;
            clearFocusState();
        }
    }

    /**
     * The result is always RESULT_OK. The image extras are added only when aIsImage is true, so
     * the receiver must check for them. aCameraResult is stored with putSerializable.
     */
    private void finishCamera(final int aJudgeCode_id, boolean aIsImage, CameraResult aCameraResult) {
        Bundle  data = new Bundle();
        data.putInt("JUDGE_CODE_ID", aJudgeCode_id);

        if (aIsImage) {
            data.putSerializable("CAMERA_RESULT", aCameraResult);
            data.putInt("result_camera_mode", mCameraMode);
            data.putString("result_image_path", mCurrentImageName);
        }

        Intent intent = new Intent();
        intent.putExtras(data);

        setResult(RESULT_OK, intent);

        // Pending periodic tasks are removed before finish so no autofocus runs after the activity
        // ends.
        if (mPeriodicEventHandler != null && doPeriodicTask != null) {
        	mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
        }
        
        finish();
    }
}
