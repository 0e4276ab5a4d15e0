/*
 * Runs the card camera: onCreate picks the mode from the launch intent, opens the device and
 * starts the preview on a worker thread that it joins at once. surfaceChanged posts
 * FIRST_TIME_INIT to MainHandler, which wires the controls and sends camera_mode to
 * mCameraHandler; its mode messages end in switchModeInterface and the preview callback that mode
 * needs. Copied frames go to QRCodeRecognizeTask, whose codes drive doAction's dock focus steps
 * and auto snaps, or open CardEditorActivity for a QR code. Each picture ends in
 * JpegPictureCallback, which stores it and continues through mAddPageFinishHandler, or in dock
 * mode writes the file and batch rows itself.
 */
package com.zenvetia.camera;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.exchange.VCard_IO;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utility.LogCollector;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.dock.CameraSettings;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.qrcode.JNISDK_QRCODE;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.targets.Target;
import com.zenvetia.tipsmanager.targets.ViewTarget;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Capture screen for card images; mCameraMode selects the flow (0 to 3), and the INSERT intent
 * action always selects mode 3.
 * <p>
 * Camera screen with up to three modes (dock, capture, QR code), chosen by swiping the title pager
 * or tapping its outer thirds. The mode flags and handler are static, so they are shared by every
 * instance of this activity.
 * <p>
 * Capture screen for card photos, with a recognition-language popup and toggles for flash, QR
 * torch, image processing (light and cut), duplex capture and focus mode.
 * <p>
 * Capture screen. Picture size, preview size and scene, flash and focus modes are chosen on a
 * Camera.Parameters object and pushed with setParameters. Touches are turned into focus and
 * metering rectangles in the camera's -1000..1000 area space.
 */
@SuppressWarnings("deprecation")
public class Camera       extends NoSearchActivity
    implements View.OnClickListener, ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback, SensorEventListener {

	/**
	 * Looked up in onCreate. onResume registers this activity for both sensors at SENSOR_DELAY_UI
	 * and onPause unregisters it, so onSensorChanged runs only between those two calls.
	 */
	private SensorManager mSensorManager;//当前感应管理器 
    private Sensor mAccelerometer;//加速度感应器 
    private Sensor mMagnetometer;//方向感应器 
    /**
     * mGravity and mGeomagnetic keep the values array of the latest accelerometer and magnetometer
     * events. onSensorChanged builds a rotation matrix only once both have been seen.
     */
    private float[] mGravity;//重力数组 
    private float[] mGeomagnetic;//地磁数组 

	/**
	 * Runs on every accelerometer or magnetometer sample and reapplies the control layout each
	 * time. It derives the pitch, sets which toolbar buttons show for the current mode flags, and
	 * chooses the control rotation, mOrientation and mPicRotate from the pitch. It reads
	 * mParameters, so the camera parameters must already be loaded; startPreview loads them in
	 * onCreate, before onResume registers the listener.
	 */
	@Override
    public void onSensorChanged(SensorEvent event) {
        // 需要加速度感应器和方向感应器共同作用才可完成方向感应
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            mGravity = event.values;

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            mGeomagnetic = event.values;

        // Until both arrays are present these hold the current event's raw values[0..2]. Once
        // getRotationMatrix succeeds they are replaced by getOrientation's angles in radians.
        float azimuth = event.values[0];//方向，旋转的角度
        float pitch = event.values[1];//倾斜的角度
        float roll = event.values[2];//翻滚的角度
        if (mGravity != null && mGeomagnetic != null) {
            float R[] = new float[9];//R[9]为旋转矩阵
            float I[] = new float[9];//I[9]为倾斜矩阵
            // getRotationMatrix returns false when the two readings cannot give a matrix, and the
            // raw values above then stay in use.
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);//得到旋转矩阵和倾斜矩阵
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                azimuth = orientation[0];
                pitch = orientation[1];
                roll = orientation[2];
            }
        }
        
        // Modes 0, 1 and 3 follow the static mIsQRcode and mIsDock flags set by
        // switchModeInterface. QR shows only the torch toggle, the dock shows flash, light, cut
        // and duplex, and plain capture shows all of these except duplex. A standalone QR session
        // (mode 2) keeps only the flash toggle.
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

        // The pitch test applies only when the picture follows the device (mPictureMode 2) or the
        // dock is active. Portrait picture mode falls through to the fixed 0-degree layout below.
        if(mPictureMode == PICTURE_ORIENTATION || mIsDock){
        	// A pitch inside ±0.6 rad (about ±34 degrees) turns the controls by 90 degrees outside
        	// the dock and stores pictures unrotated (mPicRotate 0). The dock keeps the 0-degree
        	// layout with mPicRotate 90 in both branches, so for the dock the pitch only switches
        	// mCanDetectQRCode, which PreviewCallback requires before it analyses a dock frame.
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
        
        // Refreshed last because setPreviewCardImage and getCardSideResourceID read the
        // mOrientation chosen just above.
        updateSideIndicator();
    }

    /**
     * One instance of each camera callback is made per activity and reused for every autofocus,
     * preview frame, shutter and error event. mHandler is the MainHandler that serves
     * FIRST_TIME_INIT, the keep-screen-on reset, RESTART_PREVIEW and the deferred parameter
     * message.
     */
    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
    private final PreviewCallback mPreviewCallback = new PreviewCallback();
    private final ShutterCallback mShutterCallback = new ShutterCallback();
    private final ErrorCallback mErrorCallback = new ErrorCallback();
    private final Handler mHandler = new MainHandler();

    /**
     * setCameraParameters tests bits of its argument. UPDATE_PARAM_ALL (-1) has every bit set, so
     * startPreview's setCameraParameters(-1) passes the UPDATE_PARAM_PREFERENCE test (bit value 4)
     * and reruns updateCameraParametersPreference.
     */
    private static final int UPDATE_PARAM_ALL = -1;
    private static final int UPDATE_PARAM_PREFERENCE = 1 << 2;

    /**
     * MainHandler message codes. CLEAR_SCREEN_DELAY shares 4 with MSG_RESET_SCREEN_ON, and
     * SET_CAMERA_PARAMETERS_WHEN_IDLE shares 5 with MSG_SET_CAMERA_PARAMETERS_WHEN_IDLE, so within
     * mHandler each pair names the same message. FIRST_TIME_INIT below is 2.
     */
    private static final int CLEAR_SCREEN_DELAY = 4;
    private static final int RESTART_PREVIEW = 3;

    private static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 5;

    /**
     * keepScreenOnAwhile keeps the screen on for 2 * 60 * 1000 = 120000 ms (two minutes) after a
     * resume or the last user interaction.
     */
    private static final int SCREEN_DELAY = 2 * 60 * 1000;

    /**
     * Equals the 0.7f window brightness that initializeScreenBrightness forces when the system
     * uses automatic brightness.
     */
    private static final float DEFAULT_CAMERA_BRIGHTNESS = 0.7F;
    private static final int DO_CAPTURE_TIME = 500;

    /**
     * Pixel-count bounds in long form. 3145728 = 2048 x 1536, 1267200 = 1440 x 880 (MIN_WIDTH x
     * MIN_HEIGHT) and 1920000 = 1600 x 1200 (STANDARD_WIDTH x STANDARD_HEIGHT).
     * getOptimalPictureSize uses the int copies further down.
     */
    private static final long MAX_PIXELS = 3145728L;
    private static final long MIN_PIXELS = 1267200L;
    private static final long STANDARD_PIXELS = 1920000L;
    private static final int MIN_WIDTH = 1440;
    private static final int MIN_HEIGHT = 880;
    private static final int STANDARD_WIDTH = 1600;
    private static final int STANDARD_HEIGHT = 1200;
    private static final int MAX_QRCODE_NUM = 10;

    private static final String LOG_TAG = "ZenveTia";
    private static final int MSG_SET_CAMERA_PARAMETERS_WHEN_IDLE = 5;
    private static final int MSG_RESET_SCREEN_ON = 4;
    /**
     * Cap, in camera area units, on the half-size that transCoordinate gives a touch area, so a
     * tapped area is at most 500 units across.
     */
    private static final int FOCUS_AREA_DEFAULT_SIZE = 250;
    private static final int OPRATION_PREVIEW_DETECT = 10;
    /**
     * setPreviewMeteringAreaDetect weights its area 10 * 400 / 10 = 400 and
     * setPreviewFocusAreaDetect weights its area 10 * 1000 / 10 = 1000, using
     * OPRATION_PREVIEW_DETECT with these two sizes.
     */
    private static final int METERING_AREA_SIZE = 400;
    /**
     * getOptimalPreviewSize's first pass skips preview sizes under 400 px high. It accepts a
     * width/height ratio within 0.05 of the target, e.g. 1.30 passes for a 4:3 target of 1.333.
     */
    private static final int PREVIEW_HEIGHT_MIN = 400;
    private static final double TARGET_RATIO_TOLERANCE = 0.05;
    /**
     * getOptimalPictureSize returns a listed 1600 x 1200 size at once. Otherwise it searches
     * between the MIN and MAX pixel counts for the size nearest BEST_PICTURE_PIXEL_SIZE.
     */
    private static final int DEFAULT_RESOLUTION_WIDTH = 1600;
    private static final int DEFAULT_RESOLUTION_HEIGHT = 1200;
    private static final int MAX_PICTURE_PIXEL_SIZE = 3145728;
    private static final int MIN_PICTURE_PIXEL_SIZE = 1267200;
    private static final int BEST_PICTURE_PIXEL_SIZE = 1920000;
    /**
     * A display whose shorter side is over 1000 px gets a further preview search aimed at half
     * that side.
     */
    private static final int BEST_PREVIEW_HEIGHT = 1000;
    /**
     * Half the span of the camera's area coordinates (-1000..1000) used by transCoordinate, and
     * the base of the focus-area weight.
     */
    private static final int AREA_SIZE = 1000;

    /**
     * Set by onCreate to a handler for focus and mode messages (focus_finish, change_focus_mode,
     * qrcode_mode, camera_mode, dock_mode). Because it is static, a newer instance's handler
     * replaces an older one. The pager listeners, showPhoneKitDLG, onResume and MainHandler all
     * send their mode requests through it.
     */
    public static Handler mCameraHandler = null;

    private static final int FIRST_TIME_INIT = 2;

    /**
     * Set by ErrorCallback when the camera reports CAMERA_ERROR_SERVER_DIED. Because it is static,
     * it stays set across instances.
     */
    public static boolean mMediaServerDied;

    /**
     * Written by MyTouchListener on each frame touch. mStaticTouchFrame holds the raw touch point.
     * mStaticTouchFocusView holds |x - 100|, |y + 100| and a fixed 100 x 100 size, so a touch at
     * (300, 500) gives [200, 600, 100, 100].
     */
    public static int[] mStaticTouchFrame = new int[2];
    public static int[] mStaticTouchFocusView = new int[4];

    /**
     * Set by a single-finger touch outside QR mode, so the next onShutterButtonFocus snaps at once
     * instead of starting another focus. It is cleared there and in onDestroy, since a static
     * would otherwise carry into the next instance.
     */
    public static boolean mIsTouchFocus = false;
    /**
     * Mode flags set by switchModeInterface and read by the sensor handler, PreviewCallback,
     * AutoFocusCallback, doPeriodicTask and the QR task. They are static, so a value left set
     * carries into the next instance; the cancel, key and picture-limit paths clear them before
     * ending the session.
     */
    public static boolean mIsQRcode = false;
    public static boolean mIsDock = false;
    /**
     * True while showPhoneKitDLG is open. switchModeInterface does not open the dialog again, and
     * PreviewCallback ignores dock frames until a button clears the flag.
     */
    public static boolean mIsShowDialog = false;
    /**
     * Side that the next dock capture belongs to: 1 front, 2 back. JpegPictureCallback flips it in
     * duplex mode, and switchModeInterface, skip and the new-card paths reset it to 1. Because it
     * is static, it carries across instances.
     */
    private static int mCardSide = 1;
    /**
     * mImageProcessSetting encodes the light and cut toggles: 0 neither, 1 cut only, 2 light only,
     * 3 both. mFrontImageProcessSetting keeps the value used for a card's front, so batch rows and
     * RecognizeCardTask process the front with it while the back uses the current setting.
     */
    public static int mFrontImageProcessSetting = 3;
    public static int mImageProcessSetting = 3;
    /**
     * Parameter groups still to apply, collected by setCameraParametersWhenIdle while the camera
     * is busy.
     */
    private int     mUpdateSet;
    /**
     * True from onPause until the end of onResume. Shutter handlers, ImageCapture.onSnap,
     * surfaceChanged and JpegPictureCallback stop early while it is set, and onResume uses it to
     * tell a re-entry from the first resume.
     */
    private boolean mPausing;
    /**
     * Focus state, using the constants below. autoFocus moves it to FOCUSING, doSnap to
     * FOCUSING_SNAP_ON_FINISH, AutoFocusCallback to FOCUS_SUCCESS or FOCUS_FAIL, and
     * clearFocusState back to FOCUS_NOT_STARTED.
     */
    private int     mFocusState = FOCUS_NOT_STARTED;
    private static final int    FOCUS_BEEP_VOLUME = 60;

    /**
     * Timing marks. onSnap records mCaptureStartTime. ShutterCallback sets mShutterCallbackTime
     * and mShutterLag, the difference between the two. autoFocus and AutoFocusCallback give
     * mAutoFocusTime, and JpegPictureCallback derives the display times that set its
     * preview-restart delay.
     */
    private long    mShutterCallbackTime;



    public long mShutterLag;
    public long  mAutoFocusTime;
    public long  mShutterToPictureDisplayedTime;
    public long  mPictureDisplayedToJpegCallbackTime;
    public long mJpegCallbackFinishTime;

    /**
     * Created by initializeFocusTone at volume 60 of 100 and released in onPause. It is null when
     * the tone generator could not be created, and focus then makes no beep.
     */
    private ToneGenerator           mFocusToneGenerator;
    private long                    mFocusStartTime;
    private long                    mCaptureStartTime;
    private long                    mFocusCallbackTime;
    private long                    mRawPictureCallbackTime;
    private long                    mPostViewPictureCallbackTime;
    private long                    mJpegPictureCallbackTime;



    /**
     * Values of mFocusState: 0 idle, 1 autofocus running, 2 autofocus running with a snap
     * requested when it ends, 3 focused, 4 focus failed. isCameraIdle treats 1 and 2 as busy.
     */
    private static final int        FOCUS_NOT_STARTED = 0;
    private static final int        FOCUSING = 1;
    private static final int        FOCUS_SUCCESS = 3;
    private static final int        FOCUS_FAIL = 4;


    // Focus and zooming states when the user press the shutter button.
    private static final int FOCUSING_SNAP_ON_FINISH = 2;

    // Preference
    private ComboPreferences    mPreferences;

    /**
     * Assigned in initializeFirstTime and used by ImageCapture.storeImage to insert the picture.
     */
    private ContentResolver mContentResolver;

    /**
     * Created in onCreate before the camera opens, because onResume calls isShowing on it without
     * a null check. It is shown while ImageEditTask runs and nulled in onDestroy.
     */
    private ProgressDialog      mLoadingDialog = null;

    /**
     * Held from keepMediaProviderInstance until onStop releases it.
     */
    private ContentProviderClient   mMediaProviderClient;

    /**
     * Set once initializeFirstTime has found and wired the control views. The key handlers ignore
     * capture keys until then, and onResume and surfaceChanged call initializeSecondTime after it.
     */
    private boolean mFirstTimeInitialized;

    /**
     * mCameraDevice is null whenever the camera is closed. mParameters is the working copy read
     * back in setCameraParameters and pushed by setFlashMode and capture. mCameraMode: 0 pager
     * session, 1 capture, 2 QR, 3 INSERT. mPictureMode 1 fixes the portrait layout and 2 follows
     * the pitch. mCurrentImageName is the full path the next picture is written to.
     */
    private android.hardware.Camera            mCameraDevice;
    private android.hardware.Camera.Parameters mParameters;
    private int                                mCameraID;
    private int                                mCameraMode;
    private int                                mPictureMode;
    private CameraResult                       mCameraResult;
    private String                             mCurrentImageName;

    private final int    MAX_MOVE_DISTANCE  = 10;
    /**
     * Compared with mCameraMode in onSensorChanged. They also match the full pager's page order:
     * dock, capture, QR.
     */
    private final int    DOCK_MODE          = 0;
    private final int    CAMERA_MODE        = 1;
    private final int    QRCODE_MODE        = 2;
    /**
     * Values of mPictureMode. Dock mode uses PICTURE_PORTRAIT and the other modes use
     * PICTURE_ORIENTATION.
     */
    private final int    PICTURE_PORTRAIT   = 1;
    private final int    PICTURE_ORIENTATION = 2;
     // The degrees of the device rotated clockwise from its natural orientation.
    private int     mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    /**
     * True while the device is previewing. stopPreview, closeCamera and capture clear it
     * (takePicture ends the preview); startPreview and switchModeCameraSetting set it. The
     * camera_mode message and canTakePicture require it.
     */
    private boolean mPreviewing;
    private boolean mIsTakePicture = false;
    public  boolean mIsViewPageAddPage = false;
    /**
     * Cards captured this session. Back sides do not count, so a duplex dock card adds 1 on its
     * front only. Saved in onSaveInstanceState, it lets the done, cancel and key paths choose
     * between direct recognition of a single card and batch results.
     */
    private int     mTakePictureCount = 0;
    /**
     * Set to 1 by transCoordinate. The metering and focus area setters act only while it is
     * non-zero, and setPreviewFocusAreaDetect resets it to 0, so each touch leads to one area
     * update.
     */
    private int     mCheckTouchAres = 0;
/**
 * Rotation handed to ImageManager.addImage. onSensorChanged sets it to 0 or 90, and
 * JpegPictureCallback turns that into a sensor-relative angle before storing.
 */
public int        mPicRotate = 0;
    /**
     * Directory prefix for the mCardName file names, taken from CAMERA_PREF or
     * FileManager.IMAGES_PATH.
     */
    private String  mStorePath = "";
    /**
     * mHasFlash mirrors the saved flash preference and mHasQRcodeFlash the saved torch preference.
     * mIsLight and mIsCut are the two processing toggles behind mImageProcessSetting.
     */
    private boolean mHasFlash = false;
    private boolean mHasQRcodeFlash = false;
    private boolean mIsLight = false;
    private boolean mIsCut  = false;
    /**
     * mIsDuplex asks for the front and back of each dock card. mIsBackSide is true when the next
     * picture is a back side.
     */
    private boolean mIsDuplex = false;
    private boolean mIsBackSide = false;
    /**
     * Keeps PreviewCallback from starting another dock detection task while one runs. doAction and
     * QRCodeRecognizeTask's completion clear it.
     */
    private boolean mIsRunning = false;

    /**
     * Copy of the frame handed to QRCodeRecognizeTask, which reads this field on its worker
     * thread. mIsQRRecog keeps a second QR task from starting while one runs.
     */
    private byte[]  mYUVData = null;
    private boolean mIsQRRecog = false;

    //surface state flag
    private int             mStatus = IDLE;
    /**
     * mStatus becomes SNAPSHOT_IN_PROGRESS in ImageCapture.onSnap. It returns to IDLE when the
     * preview restarts or when AutoFocusCallback prepares an auto snap. A second onSnap during a
     * snapshot returns at once.
     */
    private static final int IDLE = 1;
    private static final int SNAPSHOT_IN_PROGRESS = 2;

    /**
     * Set by surfaceChanged and cleared by surfaceDestroyed. startPreview attaches whatever it
     * holds, so the preview that onCreate starts has no display until surfaceChanged supplies one.
     */
    private SurfaceHolder   mSurfaceHolder = null;
    /**
     * Set by onCreate's preview thread when startPreview threw CameraHardwareException; onResume
     * then does not try to start the preview again.
     */
    private boolean         mStartPreviewFail = false;

    /**
     * Created in onResume and nulled in onPause. The null checks before each onSnap therefore drop
     * snaps that arrive while paused.
     */
    private ImageCapture mImageCapture = null;

    /**
     * Preview size chosen in updateCameraParametersPreference. Frame analysis passes its width and
     * height to the native detectors, and doAction scales QR positions with it.
     */
    private android.hardware.Camera.Size    mPreviewSize = null;
    /**
     * Set by doAction when a card is ready. AutoFocusCallback then snaps when focus ends, and
     * PreviewCallback starts no new dock analysis until the flag is cleared.
     */
    private boolean         mIsAutoSnap = false;
    private Handler mPeriodicEventHandler = new Handler();
    /**
     * Also set when a card is ready. On a focus success in dock mode, updateFocusIndicator snaps
     * once and clears it.
     */
    private boolean         mIsCanTakeCardImage = false;
    /**
     * doAction results are used only while this is true. Focus success and the reset paths enable
     * it, and a card-ready code disables it.
     */
    private boolean         mCanDetection = false;
    /**
     * Manual dock capture: the shutter stays visible and no dock frames are analysed. It starts as
     * the opposite of the saved phone-kit-mode preference, and the warning dialog's manual button
     * sets it.
     */
    private boolean         mIsManually = false;
    /**
     * Set when ImagePreview returns code 5 (another card). The done, cancel and key paths then
     * finish with batch results instead of recognizing a single card.
     */
    private boolean         mIsNextCard = false;
    /**
     * Dock focus attempts without finding the marker. Each step moves the default focus point 150
     * px lower. At 10, doAction opens the warning dialog and PreviewCallback saves one frame.
     */
    private int             mNoQRCodeCount = 0;
    /**
     * True once the dock marker was seen (code 3). It stops default-focus stepping and the
     * periodic refocus.
     */
    private boolean         mHasRecogText = false;
    /**
     * Default dock focus point in surface pixels. It stays (-1, -1) until switchModeCameraSetting
     * or AutoFocusCallback computes it.
     */
    private Point           mFirstFocusPoint = new Point(-1 , -1);
    /**
     * Dock calibration phase. It stays true until the marker is found or a frame has been saved
     * after 10 misses.
     */
    private boolean         mIsFirst = true;
    /**
     * Front image counter, seeded in mode 0 from CAMERA_PREF's mCardName[2] and increased for each
     * new front.
     */
    private int         mTripleImageCount = 0;
    private  Handler mTipsHandler = new Handler();
    /**
     * Pager touch tracking, used by initView's touch listener to tell a tap on the outer thirds
     * from a swipe.
     */
    private float mDownX = 0;
    private float mMoveX = 0;
    private float mTotalOffset = 0;
    private boolean mIsMove = false;

    /**
     * Last degree passed to setAllBtnRotate; showTips rotates its windows by it.
     */
    private int     mOrientationAngle = 0;

    /**
     * Last area built by transCoordinate, which MyTouchListener uses for the focus area.
     */
    private int[]   mTouch;

    private CameraLanguageAdapter   mCameraLanguageAdapter;

    private ArrayList<String>       mTitleList;

    /**
     * Per-picture lists passed in CameraResult: the language of each picture, the processing
     * setting of each picture, and the rotation ImagePreview returned. A retake removes the last
     * language.
     */
    private ArrayList<Byte>         mCardLanguageOrder;
    private ArrayList<Integer>      mDockImageProcessOrder;
    private ArrayList<Integer>      mImageRotateAngle;

    /**
     * Language picker built by init() for mode 0 and INSERT sessions. In other sessions it stays
     * null, and the label's touch handler checks for that.
     */
    private PopupWindow             mLanguagePopWindow;
    private View                    mLanguagePopWindow_layout;
    private ListView                mLanguagePopWindowListView;

    /**
     * Card file names: [0] front file, [1] back file, [2] count text, [3] card id. The new-card
     * paths rebuild entries 0, 1 and 3 from a fresh id.
     */
    private String []               mCardName;
    /**
     * Kernel id of the recognition language for the next picture, and the string resource id shown
     * on the label.
     */
    private byte                    mDefaultLanguage;
    private int                     mDefaultLanguageName;
    /**
     * mID names the files and batch rows of the card being captured. QR signature parsing also
     * fills this model's fields.
     */
    private CardModel               mCardModel         = new CardModel();

    //Touch focus rectangle
    private FocusRectangle          mFocusRectangle;

    //Card side indicator
    private SideRectangle           mSideRectangle;

    /**
     * Views found in onCreate or initializeFirstTime. mPicCount* shows how many cards were taken,
     * and mHint* shows the dock instructions.
     */
    private FrameLayout             mFrame;
    private TextView                mTextViewLanguage;
    private LinearLayout            mPicCountLinearLayout;
    private LinearLayout            mHintLinearLayout;
    private TextView                mPicCountTextView;
    private TextView                mHintTextView;
    private LinearLayout            mLinearLayoutLanguage;
    /**
     * Set when the dock done button starts RecognizeCardTask, so repeated taps do not start a
     * second task. Its onPostExecute clears it.
     */
    private boolean                 mIsRecognizing = false;

/**
 * Static preview surface. The static setFocusRect and the coordinate helpers read its size.
 */
public static SurfaceView mSurfaceView;
    // Shutter button
    private ShutterButton       mShutterButton;
    /**
     * Focus-mode toggle between auto and macro. It is shown only when both modes are supported.
     */
    private ImageView           mInfoBtn;
    /**
     * Skip button, visible in dock duplex mode while a card's back is awaited.
     */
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
/**
 * Static focus-indicator images, looked up in onCreate and used from other classes.
 */
public static ImageView mDrawOne;
public static ImageView mDrawTwo;
public static ImageView mDrawThree;

    /**
     * Set by onSensorChanged from the pitch. Dock frames are analysed only while it is true.
     */
    private boolean             mCanDetectQRCode = false;
    /**
     * Cleared when takePicture is issued and set again when JpegPictureCallback finishes or
     * returns early, so a second capture before that callback skips takePicture.
     */
    private boolean             mIsSafeTakePicture = true;
    /**
     * Set when the detector reports the marker (3) after the last focus failed. From then on, a
     * ready card is snapped without refocusing and the indicator no longer shows focus success.
     */
    private boolean             mIsFocusFail = false;

    /**
     * Static handler set in onCreate. It opens ImagePreview or finishes after a picture, and it
     * switches the next image file between front and back. jump posts to it and ImageEditTask is
     * given it.
     */
    public static Handler       mAddPageFinishHandler;

    /**
     * Parallel lists for the language popup: the string resource ids shown, and the kernel ids
     * stored when a row is picked.
     */
    private ArrayList<Integer>  mLanguage;
    private ArrayList<Byte>     mLanguageOrder;

    public static Rect          mPreviewFrameRect = null;
    private ImageEditTask.IPType    mIPType;

    // focus mode
    private String mFocusMode;
    /**
     * mFocusMode is read by doSnap and doFocus, so it must be set before any shutter or key event;
     * onCreate sets it. mSceneMode holds the scene chosen in updateCameraParametersPreference.
     */
    private String mSceneMode;

    /**
     * Refocus task posted by several paths. It focuses only during the dock calibration phase or
     * in QR mode. AutoFocusCallback reposts it three seconds after each focus in those cases,
     * which forms a repeating focus loop until some path removes it.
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
	 * Acquired lazily and released in onStop, which is why both initializeFirstTime and
	 * initializeSecondTime call this.
	 */
	private void keepMediaProviderInstance() {
        if (mMediaProviderClient == null) {
            mMediaProviderClient = getContentResolver()
                    .acquireContentProviderClient(MediaStore.AUTHORITY);
        }
    }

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
     * Records shutter lag, e.g. onSnap at t and the shutter at t + 180 ms give mShutterLag 180. It
     * also resets the focus state so the indicator clears once the exposure starts.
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
     * Ends the session with RESULT_OK and a JUDGE_CODE_ID: 0 after pictures, 2 on a cancel without
     * pictures, 3 on failure (no capture memory, or ImagePreview reported failure). Image results
     * add the CameraResult, mode and current path. The periodic refocus is removed before finish
     * so no autofocus starts on a camera that onPause is about to close.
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
        // A caller that does not wait for the result (the old generation) names in EXTRA_INTENT
        // the screen the picture goes on to, with its path in result_image_path.
        Intent nextIntent = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        if (aIsImage && nextIntent != null) {
            startActivity(nextIntent.putExtra("result_image_path", mCurrentImageName));
        }

        if (mPeriodicEventHandler != null && doPeriodicTask != null) {
        	mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
        }
        
        finish();
    }

    /**
     * Runs once, after the surface exists, from MainHandler's FIRST_TIME_INIT or from onResume. It
     * finds the control views inflated from camera_control, wires the language label and both
     * cancel buttons, and prepares the focus indicator, brightness and focus tone. Later resumes
     * use initializeSecondTime.
     */
    private void initializeFirstTime() {
        if (mFirstTimeInitialized) return;
        keepMediaProviderInstance();
        mContentResolver = getContentResolver();
        mShutterButton = (ShutterButton) findViewById(R.id.shutter_button);
        mShutterButton.setOnShutterButtonListener(this);
        // Show recognize language and image card side
        mSideRectangle = (SideRectangle) findViewById(R.id.side_rectangle);
        // Show language label
        mLinearLayoutLanguage = (LinearLayout) findViewById(com.zenvetia.fileexplorer.R.id.linearLayout_language);
        mTextViewLanguage = (TextView) findViewById(R.id.textView_language);
        mPicCountTextView = (TextView) findViewById(R.id.textview_pic_count);
        mPicCountTextView.setText(String.valueOf(mTakePictureCount));
        mPicCountLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_pic_count);
        mCancelButton = (RotateImageView) findViewById(R.id.btn_camera_done);
        mCancelQRcodeButton = (RotateImageView) findViewById(R.id.btn_camera_qr_cancel);

        // Show language label
        mLinearLayoutLanguage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mLinearLayoutLanguage.getVisibility() == View.VISIBLE) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mLanguagePopWindow != null) {
                            if (!mLanguagePopWindow.isShowing()) {
                                int Windowheight = (int) getResources().getDimension(
                                        R.dimen.camera_lang_item_minHeight)
                                        * mLanguagePopWindowListView.getCount();
                                int rightMargin = (int) getResources().getDimension(
                                        R.dimen.camera_lang_window_margin_left);
                                int topMargin = Windowheight + v.getHeight()
                                        + (int) getResources().getDimension(
                                        R.dimen.camera_lang_nav_up_height) / 2;
                                int screenH = getWindowManager().getDefaultDisplay()
                                        .getHeight();
                                if (Windowheight > screenH) {
                                    topMargin = screenH
                                            + v.getHeight()
                                            + (int) getResources().getDimension(
                                            R.dimen.camera_lang_nav_up_height) / 2;
                                }
                                mLanguagePopWindow.showAsDropDown(
                                        mLinearLayoutLanguage, -rightMargin, -topMargin);
                            } else {
                                mLanguagePopWindow.dismiss();
                            }
                        }
                        // The label text looks pressed only while a press is down. Returning false
                        // lets the label's normal touch handling go on.
                        mTextViewLanguage.setPressed(true);
                    } else
                        mTextViewLanguage.setPressed(false);
                }
                return false;
            }
        });
        // Mode 0 shows the language label and cancel button. Mode 3 also shows the side rectangle
        // and starts with the cancel icon.
        if (mCameraMode == 0) {
            mTextViewLanguage.setText(getString(mDefaultLanguageName));
            mLinearLayoutLanguage.setVisibility(View.VISIBLE);
            mCancelButton.setVisibility(View.VISIBLE);
        } else if (mCameraMode == 3) {
            // Show language label
            if (getIntent() != null
                    && getIntent().getAction() != null
                    && getIntent().getAction().equalsIgnoreCase("android.intent.action.INSERT")) {
                mTextViewLanguage.setText(getString(mDefaultLanguageName));
                mLinearLayoutLanguage.setVisibility(View.VISIBLE);
            } else {
                mLinearLayoutLanguage.setVisibility(View.GONE);
            }
            // Show side rectangle
            mSideRectangle.setVisibility(View.VISIBLE);
            mCancelButton.setVisibility(View.VISIBLE);
            mCancelButton
                    .setImageResource(R.drawable.selector_camera_control_cancel);
        }
        // Orientation-following picture mode is the default. switchModeInterface switches the dock
        // to portrait (1).
        mPictureMode = 2;
        if (mCancelButton != null) {
            // In dock mode, a single card whose back is still awaited is recognized at once, and
            // mIsRecognizing stops a second start; any other state ends the session with a type-2
            // CameraResult. Outside the dock, pictures lead either to direct recognition of one
            // first card or to a batch finish; no pictures cancels with code 2. The picture paths
            // broadcast com.zenvetia.update so batch recognition starts.
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsDock) {
                        if (mTakePictureCount == 1 && mCardSide == 2) {
                            if (!mIsRecognizing) {
                                mIsRecognizing = true;
                                saveHasTokenPic();
                            }
                        } else {
                            // The static mode flags are cleared before finishing so the next
                            // instance does not start in dock or QR state.
                            mIsDock = false;
                            mIsQRcode = false;
                            mCameraResult = new CameraResult(
                                    2,
                                    2,
                                    mDockImageProcessOrder,
                                    mCardLanguageOrder,
                                    mTripleImageCount,
                                    mImageRotateAngle);
                            finishCamera(0, true, mCameraResult);
                        }
                        Intent intent = new Intent();
                        intent.setAction("com.zenvetia.update");
                        intent.putExtra("batch_recognize", true);
                        sendBroadcast(intent);
                    } else {
                        if (mTakePictureCount > 0) {
                            mCameraResult = new CameraResult(
                                    0,
                                    2,
                                    mDockImageProcessOrder,
                                    mCardLanguageOrder,
                                    mTripleImageCount,
                                    mImageRotateAngle);
                            // Save task to db
                            if (mTakePictureCount == 1
                                    && !mIsNextCard) {
                                saveHasTokenPic();
                            } else {
                                // A pending back side means the front was taken but no row was
                                // written for it. A front-only row (side 0, front processing
                                // setting, front language) is written before finishing.
                                if (mIsBackSide) {
                                    BatchModel model = new BatchModel();
                                    model.mCardID = mCardModel.mID;
                                    model.mGroupID = MainActivity.mGroupID;
                                    model.mStatus = 0;
                                    model.mImageSource = 0;
                                    model.mTransLang = AppPreferenceManager
                                            .getInstance().getExportLang(Camera.this);
                                    // Update images's information
                                    ModelInfo info = new ModelInfo();
                                    info.mAngle = 0;
                                    info.mZoomSize = 1;
                                    info.mImageProcessType = Camera.mFrontImageProcessSetting;
                                    info.mCardSide = 0;
                                    info.mRecogLang = (byte) AppPreferenceManager.getInstance().getRecognizeLanguage(Camera.this, false);
                                    model.mInfos.add(info);
                                    DBManager.mBatch.insertBatchCard(model);
                                }
                                finishCamera(0, true, mCameraResult);
                            }
                            Intent intent = new Intent();
                            intent.setAction("com.zenvetia.update");
                            intent.putExtra("batch_recognize", true);
                            sendBroadcast(intent);
                        } else {
                            finishCamera(2, false, null);
                        }
                    }
                }
            });
        }
        // Cancel button for QRcode scan
        if (mCancelQRcodeButton != null) {
            mCancelQRcodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the QR flag and cancels with code 2, returning no image.
                    mIsQRcode = false;
                    finishCamera(2, false, null);
                }
            });
        }
        mFocusRectangle = (FocusRectangle) findViewById(R.id.focus_rectangle);
        // updateFocusIndicator sizes the rectangle over the surface, which has a size by now.
        updateFocusIndicator();
        initializeScreenBrightness();
        initializeFocusTone();
        mFirstTimeInitialized = true;
        addIdleHandler();
    }

    // Checks the image folder once, when the main thread's message queue becomes idle.
    private void addIdleHandler() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                ImageManager.ensureOSXCompatibleFolder();
                return false;
            }
        });
    }

    /**
     * Takes back what onPause and onStop released: the focus tone and the media provider client.
     */
    private void initializeSecondTime() {
        initializeFocusTone();
        keepMediaProviderInstance();
    }

    // Reacts to the result code of a card / QR code detection pass.
    private void doAction(int returnCode) {
        // -1000 asks for the native capture memory to be created again. No later branch matches
        // that code, so only the skip button and mIsRunning change afterwards.
        if (returnCode == -1000) {
            JNISDK_ENHANCE.CreateCaptram();
        }
        Log.d("ZenveTia", "doAction aReturnCode = " + returnCode);
        Log.d("ZenveTia", "doAction mFocusState = " + mFocusState);
        mSkipBtn.setVisibility(View.GONE);
        // The skip button shows only while a duplex dock card waits for its back side.
        if (mIsDock && mIsDuplex && mCardSide == 2) {
            mSkipBtn.setVisibility(View.VISIBLE);
        }
        // 1: a card is in place. Detection stops and the picture is taken: directly when the
        // earlier focus failed, otherwise after an autofocus whose callback snaps because
        // mIsAutoSnap is set.
        if (returnCode == 1) {
            if (mHintTextView != null) {
                mHintTextView.setText(R.string.Tip_dock_hint_capture);
            }
            mCanDetection = false;
            mIsCanTakeCardImage = true;
            mHasRecogText = false;
            mIsAutoSnap = true;
            mFocusState = FOCUS_NOT_STARTED;
            if (mIsFocusFail) {
                mIsAutoSnap = false;
                if (mImageCapture != null) {
                    mImageCapture.onSnap();
                }
            } else {
                autoFocus();
            }
        } else if (returnCode == 0) {
            // 0: no card. Once the marker has been seen, the hint and outline ask for the right
            // side again.
            if (mHasRecogText) {
                if (mHintTextView != null) {
                    if (!mIsDuplex) {
                        mHintTextView.setText(R.string.Tip_dock_hint_insert);
                        mSideRectangle.setDrawable(getCardSideResourceID());
                    } else {
                        if (mCardSide == 2) {
                            mHintTextView.setText(R.string.Tip_dock_hint_insert_rear);
                            mSideRectangle.setDrawable(getCardSideResourceID());
                        } else if (mCardSide == 1) {
                            mHintTextView.setText(R.string.Tip_dock_hint_insert_front);
                            mSideRectangle.setDrawable(getCardSideResourceID());
                        }
                    }
                }
            }
        } else if (returnCode == 2) {
            // 2: marker not found. After 10 misses in the calibration phase the warning dialog
            // opens and detection stops. Before that, unless a focus is already running, focus
            // moves to the next default point and the miss count grows.
            if (mNoQRCodeCount >= 10) {
                if (mIsFirst) {
                    CreateWarning1DLG();
                    mCanDetection = false;
                }
            } else if (mFocusState != FOCUSING) {
                focusOnDefault(mFirstFocusPoint.x, mFirstFocusPoint.y, mIsFirst);
                mNoQRCodeCount++;
            }
        } else if (returnCode == 3) {
            // 3: marker found. During calibration its preview position is turned into a surface y
            // and saved, so later sessions start focusing there. Periodic refocus then stops, and
            // the pager hides once a card was taken.
            if (mIsFirst) {
                int qrPosy = JNISDK_ENHANCE.getQRPosy();
                if (qrPosy > 0) {
                    // Map the QR code position from preview to surface coordinates
                    float scale = (float) mSurfaceView.getHeight() / mPreviewSize.width;
                    mFirstFocusPoint.y = (int) (qrPosy * scale);
                    mPreferences.edit().putInt("pref_camera_focus_position_key", mFirstFocusPoint.y).commit();
                }
            }
            mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
            mIsFirst = false;
            mHasRecogText = true;
            if (mTakePictureCount > 0) {
                mViewPager.setVisibility(View.INVISIBLE);
            }
            if (mHintTextView != null) {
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
        } else if (returnCode == -1) {
            // -1: the native detector reported a memory error.
            Toast.makeText(this, R.string.Tip_dock_warning_memory_error, Toast.LENGTH_LONG).show();
        }
        // Cleared in every case so PreviewCallback may start the next detection.
        mIsRunning = false;
    }

    /**
     * Points focus at (x, y) in surface pixels, using calculateTapArea at weight 1000 when the
     * device supports focus areas. Outside the calibration phase it also switches to the saved
     * focus mode (macro by default) when macro is supported, otherwise to auto. Rejected
     * parameters are logged and dropped so detection keeps running.
     */
    public void focusOnDefault(float x, float y, boolean isFirst) {
        if (mCameraDevice == null) {
            return;
        }
        android.hardware.Camera.Parameters parameters = mCameraDevice.getParameters();
        //  Non-continuous autofocus mode focuses on a single point
        if (parameters != null && parameters.getMaxNumFocusAreas() > 0) {
            Rect focusRect = calculateTapArea(x, y, 1.0F);
            List<android.hardware.Camera.Area> focusAreas = new ArrayList<android.hardware.Camera.Area>();
            focusAreas.add(new android.hardware.Camera.Area(focusRect, 1000)); // weight: 1000
            parameters.setFocusAreas(focusAreas);
        }
        if (!isFirst) {
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains("macro")) {
                mFocusMode = mPreferences.getString(
                        "pref_camera_focusmode_key",
                        "macro");
                if (mFocusMode == null) {
                    mFocusMode = "auto";
                }
                parameters.setFocusMode(mFocusMode);
            } else if (focusModes != null && focusModes.contains("auto")) {
                // Auto Focus
                parameters.setFocusMode("auto");
            }
        }
        try {
            mCameraDevice.setParameters(parameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Focus Area defined in meter area range, it's 2000x2000
     * left-top is (-1000,-1000)
     * right-bottom is (1000,1000)
     * @param x
     * @param y
     * @param coefficient
     * @return Rect
     */
    private Rect calculateTapArea(float x, float y, float coefficient) {
        float focusAreaSize = 400;
        // With coefficient 1.0 the area is 400 units square.
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        RectF rectF = null;
        // Before layout the surface has no size, so a fixed 200 x 200 area from (0, -100) to (200,
        // 100) is used.
        if (mSurfaceView == null || mSurfaceView.getHeight() == 0
                || mSurfaceView.getWidth() == 0) {
            rectF = new RectF(0, -100, 200, 100);
        } else {
            // Touch x is mirrored, and the 270-degree case mirrors it back. In both cases the
            // area's x comes from touch y and its y from touch x.
            float newX = mSurfaceView.getWidth() - x;
            if (getCorrectCameraOrientation() == 270) {
                newX = mSurfaceView.getWidth() - newX;
                newX = newX < 0 ? 0 : newX;
                float tempY = y * 2000 / ((float) mSurfaceView.getHeight())
                        - 1000;
                float tempX = newX * 2000 / ((float) mSurfaceView.getWidth())
                        - 1000;
                int top = clamp(((int) tempY) - areaSize / 2, 0, 1000
                        - areaSize);
                int left = clamp(((int) tempX) - areaSize / 2, areaSize - 1000,
                        0);
                // In the 270-degree case the clamped top is negated, so the area's x runs from
                // -top to -top + 400, within -600..400.
                rectF = new RectF(top * -1, left, top * -1
                        + areaSize * 1, left + areaSize * 1);
            } else {
                // Example: a 1080 x 1920 surface tapped at its centre (540, 960) gives tempY 0 and
                // tempX 0, top = clamp(-200, 0, 600) = 0 and left = clamp(-200, -600, 0) = -200,
                // hence Rect(0, -200, 400, 200).
                float tempY = y * 2000 / ((float) mSurfaceView.getHeight())
                        - 1000;
                float tempX = newX * 2000 / ((float) mSurfaceView.getWidth())
                        - 1000;
                // top is held to 0..600 and left to -600..0, so the area's x stays within 0..1000
                // and its y within -600..400.
                int top = clamp(((int) tempY) - areaSize / 2, 0, 1000
                        - areaSize);

                int left = clamp(((int) tempX) - areaSize / 2, areaSize - 1000,
                        0);
                rectF = new RectF(top, left, top + areaSize * 1, left
                        + areaSize * 1);
            }
        }
        // Rounding the float rectangle gives the integer Rect that Camera.Area needs.
        return new Rect(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * Opened by doAction after 10 marker misses during calibration, and it cannot be cancelled.
     * 'Manual' focuses on the surface centre (step 0), turns on manual dock capture and re-enters
     * the dock interface. 'Send problem' collects logs on a worker thread, mails them with the
     * saved QR frame, then ends the session as the done button does.
     */
    private void CreateWarning1DLG() {
        // Build and show the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false)
                .setMessage(R.string.Tip_dock_button_error_message1)
                .setPositiveButton(R.string.Com_dock_button_manual, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Focus areas need API 14, so older devices skip the centre focus.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            Point p = getDefaultFocusPoint(0);
                            focusOnDefault(p.x, p.y, false);
                        }
                        mIsManually = true;
                        switchModeInterface(0);
                        autoFocus();
                    }
                })
                .setNegativeButton(R.string.Com_dock_button_problem_send, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        new AsyncTask<Void, Void, Boolean>() {

                            private ProgressDialog mProgressDialog;
                            private LogCollector mLogCollector = new LogCollector(Camera.this);

                            @Override
                            protected Boolean doInBackground(Void... params) {
                                return mLogCollector.collect();
                            }

                            @Override
                            protected void onPreExecute() {
                                mProgressDialog = ProgressDialog.show(Camera.this, null,
                                        getString(R.string.Tip_setting_active_code_message_activating), true);
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                // The log name drops spaces, colons and dashes from the date text,
                                // so a 'YYYY-MM-DD hh:mm:ss' value becomes 'YYYYMMDD_hhmmss.txt'
                                // on external storage.
                                String date = DateTimeUtil.getNowDateInfo();
                                String to = getResources().getString(R.string.Com_app_feedback_email_address);
                                String subject = getResources().getString(R.string.Com_app_feedback_email_subject) + " " +
                                        DateTimeUtil.getBuildVersion(Camera.this) + " " + date;
                                if (VersionManager.isLiteVersion(Camera.this)) {
                                    subject += " Lite";
                                }
                                String promptStr = getResources().getString(R.string.Tip_app_feedback_email_prompt);
                                String feedbackInfo = LogUtil.getFeedbackInfo(Camera.this, promptStr, MainActivity.mIsLitePurchased);
                                String fileDate = date.replace(" ", "_").replace(":", "").replace("-", "");
                                String logFilename = Environment.getExternalStorageDirectory().toString() + File.separator + fileDate + ".txt";
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                // The attachment is the frame PreviewCallback saved after 10
                                // misses. When sendLogFile fails, a plain mailto chooser with the
                                // subject and feedback text is offered instead.
                                String qrFileName = FileManager.TEMP_PATH + "QRCode.jpg";
                                if (!mLogCollector.sendLogFile(to, subject, feedbackInfo, "Preface\nPreface line 2", logFilename, qrFileName)) {
                                    String uriText = "mailto:" + getResources().getString(R.string.Com_app_feedback_email_address);
                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uriText));
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, feedbackInfo);
                                    startActivity(Intent.createChooser(emailIntent, null));
                                }
                                // The session then ends like the done button: the dock finishes
                                // with type-2 results, a single card is recognized directly, more
                                // cards finish with batch results, and none cancels.
                                if (mIsDock) {
                                    mIsDock = false;
                                    mIsQRcode = false;
                                    mCameraResult = new CameraResult(
                                            2,
                                            2,
                                            mDockImageProcessOrder,
                                            mCardLanguageOrder,
                                            mTripleImageCount,
                                            mImageRotateAngle);
                                    finishCamera(0, true, mCameraResult);
                                } else {
                                    if (mTakePictureCount > 0) {
                                        mCameraResult = new CameraResult(
                                                0,
                                                2,
                                                mDockImageProcessOrder,
                                                mCardLanguageOrder,
                                                mTripleImageCount,
                                                mImageRotateAngle);
                                        // Save task to db
                                        if (mTakePictureCount == 1) {
                                            saveHasTokenPic();
                                        } else {
                                            finishCamera(0, true, mCameraResult);
                                        }
                                    } else {
                                        finishCamera(2, false, null);
                                    }
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }).show();
    }

    /**
     * Asks whether the user owns the dock accessory. 'Purchased' stores that, so
     * switchModeInterface stops asking. 'Close' leaves the dock: capture interface, pager page 1
     * and saved mode 1, then a camera_mode message that applies the saved mode again.
     */
    private void showPhoneKitDLG() {
        mIsShowDialog = true;
        new AlertDialog.Builder(this).setCancelable(false).
                setMessage(R.string.Tip_PhoneKit_Warning_Dialog_Message).
                setNeutralButton(R.string.Com_Button_purchased,
                        (dialog, which) -> {
                            dialog.dismiss();
                            AppPreferenceManager.setIsBuyPhoneKit(Camera.this,true);
                            mIsShowDialog = false;
                        }).
                setNegativeButton(R.string.Com_Button_close,
                        (dialog, which) -> {
                            dialog.dismiss();

                            mIsShowDialog = false;

                            Camera.this.switchModeInterface(1);

                            // The detection guards are reset so that QR or dock analysis can start
                            // again later.
                            mIsQRRecog = false;
                            mIsRunning = false;
                            // The old generation's dock screen has no mode pager.
                            if (mViewPager != null) {
                                mViewPager.setCurrentItem(1, true);
                            }
                            AppPreferenceManager.setCameraMode(Camera.this, 1);

                            Message message = new Message();
                            message.what = R.id.camera_mode;
                            mCameraHandler.sendMessage(message);
                        }).show();
    }

    /**
     * Use for creating name of the image file.
     */
    @SuppressLint("SimpleDateFormat")
    private String createName(long dateTaken) {
        // The pattern comes from a string resource, so the title format can differ per locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.image_file_name_format));
        return dateFormat.format(new Date(dateTaken));
    }

    /**
     * @param outState Bundle of values for store.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mTakePictureCount", mTakePictureCount);
        outState.putString("mCardModel.mID", mCardModel.mID);
    }

    /**
     * Initial camera setting.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mTakePictureCount = savedInstanceState.getInt("mTakePictureCount");
            mCardModel.mID = savedInstanceState.getString("mCardModel.mID");
        } else {
            // A new session gets a fresh card id from CardModelManager.createUniqueID.
            mCardModel.mID = CardModelManager.createUniqueID(10);
        }

        mIsDuplex = AppPreferenceManager.getCardSideValue(getApplicationContext());
        // Manual dock capture is the default unless phone-kit mode is saved.
        mIsManually = !AppPreferenceManager.getPhonekitModeValue(this);
        // Full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera);
        ViewGroup rootView = (ViewGroup) findViewById(R.id.camera);
        // The controls are inflated into the camera root so the findViewById calls below find
        // them.
        getLayoutInflater().inflate(R.layout.camera_control, rootView);

        mDockImageProcessOrder = new ArrayList<>();
        mCardLanguageOrder = new ArrayList<>();
        mImageRotateAngle = new ArrayList<>();
        mDrawOne = (ImageView) findViewById(R.id.iv_focus_white);
        mDrawTwo = (ImageView) findViewById(R.id.iv_focus_red);
        mDrawThree = (ImageView) findViewById(R.id.iv_focus_green);

        mFrame = (FrameLayout) findViewById(R.id.frame);
        // Frame touches drive touch focus through MyTouchListener.
        mFrame.setOnTouchListener(new MyTouchListener());

        mHintLinearLayout = (LinearLayout) findViewById(R.id.ll_dock_status);
        mHintTextView = (TextView) findViewById(R.id.tv_dock_status);

        mSkipBtn = (Button) findViewById(R.id.skip_button);

        mFlashBtn = (ImageView) findViewById(R.id.iv_flash);
        mLightBtn = (ImageView) findViewById(R.id.iv_light);
        mCutBtn = (ImageView) findViewById(R.id.iv_cut);
        mInfoBtn = (ImageView) findViewById(R.id.iv_info);
        mDuplexBtn = (ImageView) findViewById(R.id.iv_duplex);
        mQRcodeLightBtn = (ImageView) findViewById(R.id.iv_qrcode_light);

        // An INSERT intent gives mode 3. Files go to FileManager.IMAGES_PATH under names built
        // from the new card id, with count text '1', and the recognition languages come from the
        // app version. The pager is built for its views but hidden.
        if ((getIntent() != null) && (getIntent().getAction() != null) &&
                (getIntent().getAction().equalsIgnoreCase("android.intent.action.INSERT"))) {
            ArrayList<Byte> languageKernelIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(this);

            mCameraMode = 3;

            FileManager.createDirs(getApplicationContext());
            mStorePath = FileManager.IMAGES_PATH;
            if (mCardName == null) {
                mCardName = new String[4];
            }
            mCardName[0] = mCardModel.mID + "Front.jpg";
            mCardName[1] = mCardModel.mID + "Back.jpg";

            mCardName[2] = "1";
            mCardName[3] = mCardModel.mID;

            initView();

            mLanguage = CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(languageKernelIDs);
            mLanguageOrder = languageKernelIDs;

            mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(this, false);
            mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);

            if (mViewPager != null) {
                mViewPager.setVisibility(View.INVISIBLE);
            }

        } else {
            // Other launches read CAMERA_PREF: mode, store path, names and back-side flag. Mode 0
            // keeps only the count from the passed names, builds new names from the card id, and
            // then builds the pager and the language lists that init() needs. Modes 1 and 2 use
            // the passed names and get no pager.
            CameraPref pref = (CameraPref) getIntent().getSerializableExtra("CAMERA_PREF");
            if (pref != null) {
                mCameraMode = pref.mType;
                mStorePath = pref.mStorePath;
                mCardName = pref.mImageName;
                mIsBackSide = pref.mIsBackSide;
            }

            if (mCameraMode == 0) {
                mTripleImageCount = Integer.valueOf(mCardName[2]);
                mCardName = new String[4];
                mCardName[0] = mCardModel.mID + "Front.jpg";
                mCardName[1] = mCardModel.mID + "Back.jpg";
                mCardName[3] = mCardModel.mID;

                initView();
                mLanguage = pref.mLanguage;
                mLanguageOrder = pref.mLanguageOrder;
                mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(this, false);
                mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
            }
        }

        // Set up correlated parameters.
        init();

        // The surface and preferences are set up after init(), which only wires views.
        mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);

        mPreferences = new ComboPreferences(this);
        CameraSettings.upgradeGlobalPreferences(mPreferences.getGlobal());
        // Local preferences are keyed by the camera id read from the global ones.
        mCameraID = CameraSettings.readPreferredCameraId(mPreferences);
        mPreferences.setLocalId(this, mCameraID);
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());

        // The focus toggle icon follows the saved mode, or auto when nothing is saved.
        if (mInfoBtn != null) {
            mFocusMode = mPreferences.getString("pref_camera_focusmode_key",
                    android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
            if (android.hardware.Camera.Parameters.FOCUS_MODE_MACRO.equals(mFocusMode)) {
                mInfoBtn.setImageResource(R.drawable.selector_camera_focus_macro);
            } else {
                mInfoBtn.setImageResource(R.drawable.selector_camera_focus_auto);
            }
        }

        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this, R.style.transparentDialog);
            mLoadingDialog.setCancelable(false);
        }

        if (mIsTakePicture) {
            mIsTakePicture = false;
        }

        // The first picture goes to the front file.
        mCurrentImageName = mStorePath + mCardName[0];

        // Handles mode and focus messages. Each mode message works out which mode to apply: mode 0
        // sessions apply the saved pager mode, and other sessions a fixed one.
        mCameraHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Focus finished: return to idle and clear the drawn point.
                if (msg.what == R.id.focus_finish) {
                    mFocusState = FOCUS_NOT_STARTED;
                    if (mFocusRectangle != null) {
                        mFocusRectangle.clearFocusPoint();
                    }

                } else if (msg.what == R.id.change_focus_mode) {
                    // Focus mode changed: start focus again in the new mode.
                    clearFocusState();
                    doFocus(true);

                } else if (msg.what == R.id.qrcode_mode) {
                    // QR page chosen. In the full pager the saved mode is used, and the pager
                    // saved 2 before sending.
                    int mode = 2;
                    if (mCameraMode == 0) {
                        int cameraMode = AppPreferenceManager.getCameraMode(Camera.this);
                        if (!VersionManager.isKddiVersion(Camera.this) && !VersionManager.isTablet(Camera.this)) {
                            mode = cameraMode;
                        }
                    }

                    Camera.this.switchModeInterface(mode);

                } else if (msg.what == R.id.camera_mode) {

                    // Ignored until the preview runs. The torch is switched off before leaving QR.
                    if (!mPreviewing) {
                        return;
                    }

                    Camera.this.closeQRcodeLight();

                    // Mode 1 by default, or the saved pager mode in a mode 0 session. In the
                    // two-page build (page 0 capture, page 1 QR), a saved 0 stays mode 1 and a
                    // saved 1 becomes 2.
                    int mode = 1;
                    if (mCameraMode == 0) {
                        int cameraMode = AppPreferenceManager.getCameraMode(Camera.this);
                        if (!VersionManager.isKddiVersion(Camera.this) && !VersionManager.isTablet(Camera.this)) {
                            mode = cameraMode;
                        } else if (cameraMode == 1) {
                            // KDDI and tablet builds use mode 2 in place of a saved mode 1
                            mode = 2;
                        }
                    }
                    // The old generation asks for a QR code with camera_video_extra_key, and its
                    // dock screen (dock.LinkCamera) for the dock mode, once, with dock_mode_extra_key.
                    if (getIntent().getBooleanExtra("camera_video_extra_key", false)) {
                        mode = 2;
                    }
                    if (getIntent().getBooleanExtra("dock_mode_extra_key", false)) {
                        getIntent().removeExtra("dock_mode_extra_key");
                        mode = 0;
                    }
                    Camera.this.switchModeInterface(mode);

                    if (!mIsQRcode && !mIsDock) {
                        mPeriodicEventHandler.postDelayed(doPeriodicTask, 1500);
                    }

                } else if (msg.what == R.id.dock_mode) {
                    // Dock page: the controls turn back to 0 degrees, since the dock uses a fixed
                    // portrait layout.
                    int mode = mCameraMode == 0 ? AppPreferenceManager.getCameraMode(Camera.this) : 0;
                    Camera.this.switchModeInterface(mode);
                    Camera.this.setAllBtnRotate(0);
                    Camera.this.setOrientationIndicator(0);
                }

                super.handleMessage(msg);
            }
        };

        // If the camera cannot be opened, the activity ends before the preview thread starts or
        // mAddPageFinishHandler is set.
        if (!ensureCameraDevice()) {
            Toast.makeText(Camera.this, R.string.Tip_failed_to_open_camera, Toast.LENGTH_LONG)
                    .show();
            finish();
            return;
        }

        // startPreview runs on a worker thread that onCreate joins at once. mSurfaceHolder is
        // still null here, because surfaceChanged can only run on this main thread after onCreate
        // returns. The preview therefore starts without a display until surfaceChanged attaches
        // one.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    mStartPreviewFail = false;
                    startPreview();
                } catch (CameraHardwareException e) {
                    // In eng build, rethrow the exception
                    if ("eng".equals(Build.TYPE)) {
                        throw new RuntimeException(e);
                    }
                    mStartPreviewFail = true;
                }
            }
        });
        t.start();

        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        try {
            // An interrupted join is ignored and onCreate continues.
            t.join();
            if (mStartPreviewFail) {
                showCameraErrorAndFinish();
                return;
            }
        } catch (InterruptedException ex) {
        }

        // Handles the steps after a capture. camera_save_pic_dialog runs jump, and
        // image_processing_finish is passed on as go_to_view_pager, which opens ImagePreview
        // (request 2004) or finishes, depending on the mode. change_save_image_name picks the
        // front or back file for the next picture.
        mAddPageFinishHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.camera_save_pic_dialog) {
                    Camera.this.jump();

                } else if (msg.what == R.id.image_processing_finish) {
                    Message newMsg = new Message();
                    newMsg.what = R.id.go_to_view_pager;
                    mAddPageFinishHandler.sendMessage(newMsg);

                } else if (msg.what == R.id.go_to_view_pager) {
                    switch (mCameraMode) {
                        case 0:
                            if (mViewPager != null) {
                                int item = mViewPager.getCurrentItem();
                                // The two-page build has no dock page, so item 0 counts as the
                                // capture page there. In the full pager, item 0 (dock) does
                                // nothing here.
                                item = (VersionManager.isKddiVersion(Camera.this) || VersionManager.isTablet(Camera.this))
                                        ? ((item == 0) ? 1 : item)
                                        : item;
                                if (item == 1) {
                                    // The bundle tells ImagePreview the picture path, card id and
                                    // language, processing setting, count and side. INTENT false
                                    // marks a pager session, and the current setting becomes the
                                    // front setting.
                                    mPictureMode = 2;

                                    Bundle bundle = new Bundle();
                                    bundle.putString("STORE_PATH", mStorePath);
                                    bundle.putString("IMAGE_NAME", mCurrentImageName);
                                    bundle.putString("CARD_ID", mCardName[3]);
                                    bundle.putByte("CARD_LANGUAGE", mDefaultLanguage);
                                    bundle.putInt("IMAGE_PROCESS_SETTING", mImageProcessSetting);
                                    bundle.putInt("COUNT", mTakePictureCount);
                                    bundle.putBoolean("BACKSIDE", mIsBackSide);
                                    bundle.putBoolean("INTENT", false);
                                    mFrontImageProcessSetting = mImageProcessSetting;
                                    Intent intent = new Intent();
                                    intent.putExtras(bundle);
                                    intent.setClass(Camera.this, ImagePreview.class);
                                    startActivityForResult(intent, 2004);
                                }
                            }
                            break;
                        case 1:
                            mPictureMode = 2;

                            if (mLoadingDialog != null) {
                                if (mLoadingDialog.isShowing()) {
                                    // isDestroyed exists from API 17; older releases dismiss the
                                    // dialog without that check.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        if (!isDestroyed()) {
                                            mLoadingDialog.dismiss();
                                        }
                                    } else {
                                        mLoadingDialog.dismiss();
                                    }
                                }
                            }

                            // Modes 1 and 2 return the picture directly, with type 0 and picture
                            // mode 2.
                            mCameraResult = new CameraResult(0, mPictureMode);
                            finishCamera(0, true, mCameraResult);
                            break;
                        case 2:
                            mPictureMode = 2;
                            mCameraResult = new CameraResult(0, mPictureMode);
                            finishCamera(0, true, mCameraResult);
                            break;
                        case 3:
                            // Mode 3 from INSERT opens ImagePreview with INTENT true. Without
                            // INSERT it returns the picture as mode 1 does.
                            if (getIntent() != null &&
                                    ((getIntent().getAction() != null)) &&
                                    (getIntent().getAction()
                                            .equalsIgnoreCase("android.intent.action.INSERT"))) {

                                if (mLoadingDialog != null) {
                                    if (mLoadingDialog.isShowing()) {
                                        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR1){
                                            if (!isDestroyed()) {
                                                mLoadingDialog.dismiss();
                                            }
                                        } else {
                                            mLoadingDialog.dismiss();
                                        }
                                    }
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("STORE_PATH", mStorePath);
                                bundle.putString("IMAGE_NAME", mCurrentImageName);
                                bundle.putString("CARD_ID", mCardName[3]);
                                bundle.putByte("CARD_LANGUAGE", mDefaultLanguage);
                                bundle.putInt("IMAGE_PROCESS_SETTING", mImageProcessSetting);
                                bundle.putInt("COUNT", mTakePictureCount);
                                bundle.putBoolean("BACKSIDE", mIsBackSide);
                                bundle.putBoolean("INTENT", true);
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                intent.setClass(Camera.this, ImagePreview.class);
                                startActivityForResult(intent, 2004);
                            } else {
                                mPictureMode = 2;

                                if (mLoadingDialog != null) {
                                    if (mLoadingDialog.isShowing()) {
                                        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR1){
                                            if (!isDestroyed()) {
                                                mLoadingDialog.dismiss();
                                            }
                                        } else {
                                            mLoadingDialog.dismiss();
                                        }
                                    }
                                }

                                mCameraResult = new CameraResult(0, mPictureMode);
                                finishCamera(0, true, mCameraResult);
                            }
                            break;
                    }
                } else if (msg.what == R.id.change_save_image_name) {
                    // A front file counts as a new image (mTripleImageCount++), and a back file
                    // reuses the card's back name.
                    switch (mCardSide) {
                        case 1: {
                            mTripleImageCount++;
                            mCurrentImageName = mStorePath + mCardName[0];
                            break;
                        }
                        case 2: {
                            mCurrentImageName = mStorePath + mCardName[1];
                            break;
                        }
                    }
                }

                super.handleMessage(msg);
            }
        };

        // Initial toolbar: modes 0, 1 and 3 show flash, light and cut, and mode 2 shows only
        // flash. switchModeInterface and onSensorChanged change this later.
        switch (mCameraMode) {
            case 0:
            case 1:
            case 3:
                mFlashBtn.setVisibility(View.VISIBLE);
                mLightBtn.setVisibility(View.VISIBLE);
                mCutBtn.setVisibility(View.VISIBLE);
                mDuplexBtn.setVisibility(View.GONE);
                mQRcodeLightBtn.setVisibility(View.GONE);
                break;
            case 2:
                mFlashBtn.setVisibility(View.VISIBLE);
                mLightBtn.setVisibility(View.GONE);
                mCutBtn.setVisibility(View.GONE);
                mDuplexBtn.setVisibility(View.GONE);
                mQRcodeLightBtn.setVisibility(View.GONE);
                break;
        }

        mPictureMode = 2;

        // Only the sensors are looked up here; onResume registers the listeners.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // mParameters was loaded by the preview start above. A device without the default flash
        // mode gets no flash toggles.
        if (!isSupported(getString(R.string.pref_camera_flashmode_default),
                mParameters.getSupportedFlashModes())) {
            mFlashBtn.setVisibility(View.GONE);
            mQRcodeLightBtn.setVisibility(View.GONE);
        }

        // The focus toggle appears only when both auto and macro focus are supported, since it
        // switches between those two modes.
        boolean autoFocusSupport = false;
        boolean macroFocusSupport = false;
        for (String focusMode : mParameters.getSupportedFocusModes()) {
            if (focusMode.equals(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO))
                autoFocusSupport = true;
            else if (focusMode.equals(android.hardware.Camera.Parameters.FOCUS_MODE_MACRO))
                macroFocusSupport = true;
        }

        if (autoFocusSupport && macroFocusSupport) {
            mInfoBtn.setVisibility(View.VISIBLE);
        } else {
            mInfoBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the mode pager, opened at the saved mode index. Its titles are dock, capture and QR,
     * or only capture and QR when VersionManager marks the build (the two-page build). Selecting
     * or tapping a page saves the mode and sends the matching message to mCameraHandler, which
     * does the switch.
     */
    private void initView() {
        mPagerTitleStrip = (PagerTabStrip)findViewById(R.id.viewpager_title);
        mPagerTitleStrip.setGravity(Gravity.CENTER);
        mPagerTitleStrip.setVisibility(View.VISIBLE);
        mPagerTitleStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mPagerTitleStrip.setDrawFullUnderline(false);
        mPagerTitleStrip.setTabIndicatorColor(getResources().getColor(R.color.camera_background));
        android.support.v4.view.ViewPager.LayoutParams titleParams = (android.support.v4.view.ViewPager.LayoutParams) mPagerTitleStrip.getLayoutParams();
        // isDecor keeps the title strip as a pager decoration rather than a page.
        titleParams.isDecor = true;

        mTitleList = new ArrayList<String>();
        if (!VersionManager.isKddiVersion(this) && !VersionManager.isTablet(this)) {
        	mTitleList.add(getResources().getString(R.string.Com_camera_mode_base));
        }

        mTitleList.add(getResources().getString(R.string.Com_camera_mode_capture));
        mTitleList.add(getResources().getString(R.string.Com_camera_mode_qrcode));

        // The saved mode doubles as the page index; in the two-page build 0 is capture and 1 is
        // QR.
        int mode = AppPreferenceManager.getCameraMode(this);
        mViewPager = (ViewPager)findViewById(R.id.viewpager);
        mViewPager.setAdapter(new GuidePageAdapter(mTitleList));
        mViewPager.setCurrentItem(mode);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Full pager: page 0 dock, 1 capture, 2 QR. Two-page build: 0 capture (sent as
            // camera_mode) and 1 QR, with no page 2. Switching to QR resets the detection guards
            // so the first QR frame gets analysed.
            @Override
            public void onPageSelected(int position) {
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
        
        // Tells a tap from a drag. A move stops the parent from taking the gesture; on release,
        // movement under 10 px counts as a tap. Returns false so the pager still handles swipes.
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
					mViewPager.requestDisallowInterceptTouchEvent(true);
					mMoveX = event.getX();
					mIsMove = true;
					break;
				case MotionEvent.ACTION_UP:
			        mTotalOffset = mDownX - mMoveX;
			        
			        // Example: down at 500 and the last move at 506 give an offset of -6, so it is
			        // still a tap.
			        if (mMoveX > 0 && Math.abs(mTotalOffset) < 10) {
			        	mIsMove = false;
			        }
			        
			        // A tap (no drag) on the left or right third switches to the neighbouring mode
			        if (!mIsMove) {
				        // Tap zones: with a 1080 px pager each third is 360 px. x 200 gives
				        // rowsVal 1 (previous page), x 900 gives -1 (next page), and x 500 does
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

			            // Previous page: capture goes to dock and QR to capture, while dock has no
			            // previous page. The two-page build only moves from QR back to capture.
			            if (rowsVal == 1) {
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
			            	// Next page: dock goes to capture and capture to QR. The two-page
			            	// build only moves from capture to QR.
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
			        
			        // The parent may take touches again after each release.
			        mViewPager.requestDisallowInterceptTouchEvent(false);
			        break;
			    case MotionEvent.ACTION_POINTER_UP:
			        break;
				}

				return false;
			}
		});
    }

    /**
     * Sets the mode only when it is listed as supported. When it is not, and the device reports no
     * flash mode at all, the flash toggle is hidden. mParameters is pushed to the device either
     * way, so other pending edits in it go along.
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
     * Applies one mode to the controls and the camera: 0 dock (portrait layout, duplex and hint
     * controls), 1 capture, 2 QR (only the QR cancel and torch). It then resets the card side,
     * clears focus and lets switchModeCameraSetting start or stop frame analysis. QR mode also
     * sets the torch from its saved value.
     */
    private void switchModeInterface(int cameraMode) {
    	boolean autoFocus = false;
    	boolean macro = false;
    	
    	// The focus toggle is hidden when either auto or macro is missing, matching onCreate.
    	for (String v : mParameters.getSupportedFocusModes()) {
    		if (v.equals("auto")) {
    			autoFocus = true;
    		} else if (v.equals("macro")) {
    			macro = true;
    		}
    	}
    	
		// The dock asks about the accessory until the user answers that it was purchased.
		if (cameraMode == 0 && 
				AppPreferenceManager.getIsBuyPhoneKit(this) == false && !mIsShowDialog) {
			showPhoneKitDLG();
		}
		
		switch (cameraMode) {
		case 0 :
			mIsDock = true;
			mIsQRcode = false;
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
            // Without pictures the count is hidden and the button shows cancel; with pictures it
            // shows done.
            if (mTakePictureCount == 0) {
                mPicCountLinearLayout.setVisibility(View.GONE);
                mPicCountTextView.setVisibility(View.GONE);
                mCancelButton.setImageResource(R.drawable.selector_camera_control_cancel);
            } else {
                mPicCountLinearLayout.setVisibility(View.VISIBLE);
                mPicCountTextView.setVisibility(View.VISIBLE);
				mCancelButton.setImageResource(R.drawable.selector_camera_control_done);
			}
            
			// The dock needs the native capture memory; if it cannot be created, the session ends
			// with code 3.
			if (!JNISDK_ENHANCE.CreateCaptram()) { 
				finishCamera(3, false, null);
				return;
			}
	
			// Automatic dock capture hides the shutter and shows the detection hint. Manual
			// capture shows the shutter and the insert hint for the side.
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
            // Capture mode stops the periodic refocus.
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
			// QR mode hides the side rectangle.
			mSideRectangle.setVisibility(View.GONE);
			break;
		}
		
		// Each mode starts on the front side. switchModeCameraSetting then reads the flags set
		// above.
		mCardSide = 1;
		clearFocusState();
		switchModeCameraSetting();
		
		// QRRECOG FLASH
		if (cameraMode == 2) {
			mHasQRcodeFlash = AppPreferenceManager.getQRCodeCameraFlashValue(this);
			
			if (mHasQRcodeFlash) {
				setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
				mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_on);
			} else {
				setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
				mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_off);
			}
		}
		
        // Same flash-support check as in onCreate, since the branches above may have shown the
        // toggles.
        if (!isSupported(getString(
				R.string.pref_camera_flashmode_default), mParameters.getSupportedFlashModes())) {
            mFlashBtn.setVisibility(View.GONE);
            mQRcodeLightBtn.setVisibility(View.GONE);
        }
    }

	/**
	 * Wires the controls found in onCreate: the language popup (only for mode 0 and INSERT
	 * launches, using mLanguage), then the skip, flash, torch, light, cut, duplex and focus
	 * toggles, each restored from its saved preference. It must run after initView and after the
	 * language lists are set.
	 */
	private void init() {
		if (mCameraMode == 0
				|| (getIntent() != null
				&& getIntent().getAction() != null
				&& getIntent().getAction().equalsIgnoreCase(
				Intent.ACTION_INSERT))) {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mLanguagePopWindow_layout = mLayoutInflater.inflate(
				R.layout.camera_language_popwindow_layout, null);
		
		mLanguagePopWindowListView = (ListView) mLanguagePopWindow_layout
				.findViewById(R.id.listview_language);
		mLanguagePopWindowListView.setDivider(null);
		// The popup is 65% of the display width, e.g. 702 px on a 1080 px display.
		mLanguagePopWindowListView.setMinimumHeight((int) getResources().getDimension(R.dimen.camera_lang_item_minHeight));
		mCameraLanguageAdapter = new CameraLanguageAdapter(
				Camera.this, mLanguage);
		mLanguagePopWindowListView.setAdapter(mCameraLanguageAdapter);

		int tempPopwindowWidth = this.getWindowManager().getDefaultDisplay()
				.getWidth() * 65 / 100;
		mLanguagePopWindow = new PopupWindow(mLanguagePopWindow_layout,
				tempPopwindowWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		mLanguagePopWindow.setFocusable(true);
		// A transparent background and outside touch let a tap outside the popup close it.
		mLanguagePopWindow.setBackgroundDrawable(new ColorDrawable(0));
		mLanguagePopWindow.setOutsideTouchable(true);

		mLanguagePopWindowListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// The picked row gives both the label and the kernel id. The language is saved
					// for the side being captured now.
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mTextViewLanguage.setText(getString(mLanguage
								.get(position)));
						mDefaultLanguage = mLanguageOrder.get(position);
						if (!mIsBackSide) {
							AppPreferenceManager.getInstance()
									.setRecognizeLanguage(getBaseContext(),
											mIsBackSide, mDefaultLanguage);
						} else {
							AppPreferenceManager.getInstance()
									.setRecognizeLanguage(getBaseContext(),
											mIsBackSide, mDefaultLanguage);
						}
						if (mLanguagePopWindow != null
								&& mLanguagePopWindow.isShowing()) {
							mLanguagePopWindow.dismiss();
						}
					}
				});
	}
									// initialize button
		mSkipBtn.setOnClickListener(new View.OnClickListener() {

			// Gives up the back side of a duplex dock card. When it was the first card (count 1,
			// back awaited), its front-only batch row is written here, because JpegPictureCallback
			// writes the first card's row only together with its back. A new card then starts:
			// fresh id and names, front side and front language, and detection restarts in
			// automatic mode.
			public void onClick(View v) {

				if (mTakePictureCount == 1 && mCardSide == 2) {
					BatchModel batchIntent = new BatchModel();
					batchIntent.mCardID = mCardModel.mID;
					batchIntent.mGroupID = MainActivity.mGroupID;
					batchIntent.mStatus = 0;
					batchIntent.mImageSource = 1;
					batchIntent.mTransLang =  AppPreferenceManager.getInstance()
							.getExportLang(Camera.this);
					ModelInfo info = new ModelInfo();
					info.mAngle = 0;
					info.mZoomSize = 1;
					info.mImageProcessType = mFrontImageProcessSetting;
					info.mRecogLang = (byte) AppPreferenceManager.getRecognizeLanguage(
							Camera.this, false);
					info.mCardSide = 0;
					batchIntent.mInfos.add(info);
					DBManager.mBatch.insertBatchCard(batchIntent);
				}

				mCardSide = 1;
				mTripleImageCount++;
				mCurrentImageName = mStorePath + mCardName[0];
				mIsBackSide = false;
				mCardSide = 1;
				mCardModel.mID = CardModelManager.createUniqueID(10);
				mCardName[0] = mCardModel.mID + "Front.jpg";
				mCardName[1] = mCardModel.mID + "Back.jpg";
				mCardName[3] = mCardModel.mID;

				if(mTakePictureCount > 0){
					mPicCountLinearLayout.setVisibility(View.VISIBLE);
					mPicCountTextView.setVisibility(View.VISIBLE);
					mPicCountTextView.setText(String.valueOf(mTakePictureCount));
					mCancelButton
							.setImageResource(R.drawable.selector_camera_control_done);
					if(mIsDock){
						mViewPager.setVisibility(View.INVISIBLE);
					}
				}else{
					mPicCountLinearLayout.setVisibility(View.GONE);
				}
				
				// The hint follows the capture style: the detection text for automatic capture, or
				// the insert text (front or back in duplex) for manual capture.
				if(!mIsManually){
					if(mHintTextView != null){
						mHintTextView.setText(R.string.Tip_dock_hint_detection);
					}
				}else if (!mIsDuplex) {
					mHintTextView.setText(R.string.Tip_dock_hint_insert);
					mSideRectangle.setDrawable(getCardSideResourceID());
				} else if (mCardSide == 2) {
					mHintTextView.setText(R.string.Tip_dock_hint_insert_rear);
					mSideRectangle.setDrawable(getCardSideResourceID());
				} else if (mCardSide == 1) {
					mHintTextView.setText(R.string.Tip_dock_hint_insert_front);
					mSideRectangle.setDrawable(getCardSideResourceID());
				}

				mDefaultLanguage = (byte) AppPreferenceManager
						.getRecognizeLanguage(Camera.this, false);
				if(mCardSide == 2){
					mDefaultLanguage = (byte) AppPreferenceManager
							.getRecognizeLanguage(Camera.this, true);
				}
				mDefaultLanguageName = CardModelManager
						.getResIDFromKernelID(mDefaultLanguage);
				mTextViewLanguage.setText(getString(mDefaultLanguageName));
				updateSideIndicator();
				
				// In dock mode the pager is visible only before the first card, so the mode cannot
				// change in the middle of a session.
				if(mIsDock && mViewPager != null){
					if(0 == mTakePictureCount){
						mViewPager.setVisibility(View.VISIBLE);
					} else {
						mViewPager.setVisibility(View.INVISIBLE);
					}
				}
				if (!mIsManually) {
					JNISDK_ENHANCE.ResetCapRAM();
					mIsRunning = false;
					mIsQRRecog = false;
					mCanDetection = true;
					mHasRecogText = false;
				}
				mSkipBtn.setVisibility(View.GONE);			
			}
		});

		// Switches the flash between on and off, shows a toast and saves the choice.
		// updateCameraParametersPreference reads the saved value when it rebuilds the parameters.
		mFlashBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mHasFlash) {
					setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
					mFlashBtn.setImageResource(R.drawable.selector_camera_flash_off);
					mHasFlash = false;
					Toast.makeText(Camera.this, R.string.Tip_camera_flash_off_toast,
							Toast.LENGTH_SHORT).show();
				} else {
					setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_ON);
					mHasFlash = true;
					mFlashBtn.setImageResource(R.drawable.selector_camera_flash_on);
					Toast.makeText(Camera.this, R.string.Tip_camera_flash_on_toast,
							Toast.LENGTH_SHORT).show();
				}
				AppPreferenceManager
						.setCameraFlashValue(getApplicationContext(), mHasFlash);
			}
		});

		// Restores the flash icon from the saved value; the device flash mode is set when the
		// parameters are applied.
		mHasFlash = AppPreferenceManager
				.getCameraFlashValue(getApplicationContext());
		if (mHasFlash) {
			mFlashBtn.setImageResource(R.drawable.selector_camera_flash_on);
		} else {
			mFlashBtn.setImageResource(R.drawable.selector_camera_flash_off);
		}

		mQRcodeLightBtn.setOnClickListener(new View.OnClickListener() {

			// Torch toggle for QR scanning, saved separately from the flash. switchModeInterface
			// applies it when QR mode starts.
			public void onClick(View v) {
				if (mHasQRcodeFlash) {
					setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
					mHasQRcodeFlash = false;
					Toast.makeText(Camera.this,
							R.string.Tip_camera_flash_light_off_toast,
							Toast.LENGTH_SHORT).show();
					mQRcodeLightBtn
							.setImageResource(R.drawable.selector_camera_qrcode_flash_off);
				} else {
					setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
					mHasQRcodeFlash = true;
					mQRcodeLightBtn
							.setImageResource(R.drawable.selector_camera_qrcode_flash_on);
					Toast.makeText(Camera.this,
							R.string.Tip_camera_flash_light_on_toast,
							Toast.LENGTH_SHORT).show();
				}
						
				AppPreferenceManager.setQRCodeCameraFlashValue(
						Camera.this, mHasQRcodeFlash);
			}
		});

		mHasQRcodeFlash = AppPreferenceManager
				.getQRCodeCameraFlashValue(Camera.this);
		if (mHasQRcodeFlash) {
			mQRcodeLightBtn
					.setImageResource(R.drawable.selector_camera_qrcode_flash_on);
		} else {
			mQRcodeLightBtn
					.setImageResource(R.drawable.selector_camera_qrcode_flash_off);
		}

		mLightBtn.setOnClickListener(new View.OnClickListener() {

			// Toggles light and keeps cut: light on while cut is on gives 3, and light off while
			// cut is on gives 1.
			public void onClick(View v) {
				if (mIsLight) {
					mIsLight = false;
					mLightBtn
							.setImageResource(R.drawable.selector_camera_image_process_light_off);
					if (mIsCut) {
						mImageProcessSetting = 1;
					} else {
						mImageProcessSetting = 0;
					}
					Toast.makeText(Camera.this,
							R.string.Tip_camera_ip_light_off_toast,
							Toast.LENGTH_SHORT).show();
				} else {
					mIsLight = true;
					mLightBtn
							.setImageResource(R.drawable.selector_camera_image_process_light_on);
					if (mIsCut) {
						mImageProcessSetting = 3;
					} else {
						mImageProcessSetting = 2;
					}
					Toast.makeText(Camera.this,
							R.string.Tip_camera_ip_light_on_toast,
							Toast.LENGTH_SHORT).show();
				}
				AppPreferenceManager.setImageProcessLightValue(
						getApplicationContext(), mIsLight);
			}

		});

		mIsLight = AppPreferenceManager
				.getImageProcessLightValue(getApplicationContext());
		if (mIsLight) {
			mLightBtn
					.setImageResource(R.drawable.selector_camera_image_process_light_on);
		} else {
			mLightBtn
					.setImageResource(R.drawable.selector_camera_image_process_light_off);
		}

		mCutBtn.setOnClickListener(new View.OnClickListener() {

			// Toggles cut and keeps light: cut on while light is on gives 3, and cut off while
			// light is on gives 2.
			public void onClick(View v) {
				if (mIsCut) {
					mIsCut = false;
					mCutBtn.setImageResource(R.drawable.selector_camera_image_process_clip_off);
					if (mIsLight) {
						mImageProcessSetting = 2;
					} else {
						mImageProcessSetting = 0;
					}
					Toast.makeText(Camera.this,
							R.string.Tip_camera_ip_cut_off_toast,
							Toast.LENGTH_SHORT).show();
				} else {
					mIsCut = true;
					mCutBtn.setImageResource(R.drawable.selector_camera_image_process_clip_on);
					if (mIsLight) {
						mImageProcessSetting = 3;
					} else {
						mImageProcessSetting = 1;
					}
					Toast.makeText(Camera.this,
							R.string.Tip_camera_ip_cut_on_toast,
							Toast.LENGTH_SHORT).show();
				}
				AppPreferenceManager.setImageProcessTwistValue(
						getApplicationContext(), mIsCut);
			}
		});

		mIsCut = AppPreferenceManager
				.getImageProcessTwistValue(getApplicationContext());
		if (mIsCut) {
			mCutBtn.setImageResource(R.drawable.selector_camera_image_process_clip_on);
		} else {
			mCutBtn.setImageResource(R.drawable.selector_camera_image_process_clip_off);
		}

		// Starting value from the two saved toggles: both give 3, light only 2, cut only 1,
		// neither 0.
		if (mIsLight && mIsCut) {
			mImageProcessSetting = 3;
		} else if (mIsLight && !mIsCut) {
			mImageProcessSetting = 2;
		} else if (!mIsLight && mIsCut) {
			mImageProcessSetting = 1;
		} else {
			mImageProcessSetting = 0;
		}

		// Toggle between single-sided and duplex capture
		mDuplexBtn.setOnClickListener(new View.OnClickListener() {

			// Turning duplex on only changes the mode. Turning it off while the first card's back
			// is awaited writes that card's front-only row, as the skip button does. A card still
			// waiting for its back is then dropped for a new card, and the hints and detection
			// reset.
			public void onClick(View v) {
				if (!mIsDuplex) {
					mIsDuplex = true;
					mDuplexBtn
							.setImageResource(R.drawable.selector_camera_image_double);
					Toast.makeText(Camera.this,
							R.string.Tip_camera_card_side_duplex_toast,
							Toast.LENGTH_SHORT).show();
				} else {
					
					if(mTakePictureCount == 1 && mCardSide == 2){
						BatchModel batchIntent = new BatchModel();
						batchIntent.mCardID = mCardModel.mID;
						batchIntent.mGroupID = MainActivity.mGroupID;
						batchIntent.mStatus = 0;
						batchIntent.mImageSource = 1;
						batchIntent.mTransLang =  AppPreferenceManager.getInstance()
								.getExportLang(Camera.this);
						ModelInfo info = new ModelInfo();
						info.mAngle = 0;
						info.mZoomSize = 1;
						info.mImageProcessType = mFrontImageProcessSetting;
						info.mRecogLang = (byte) AppPreferenceManager.getRecognizeLanguage(
								Camera.this, false);
						info.mCardSide = 0;
						batchIntent.mInfos.add(info);
						DBManager.mBatch.insertBatchCard(batchIntent);						
					}
					
					mIsDuplex = false;
					mDuplexBtn
							.setImageResource(R.drawable.selector_camera_image_single);

					Toast.makeText(Camera.this,
							R.string.Tip_camera_card_side_single_toast,
							Toast.LENGTH_SHORT).show();
				}
				AppPreferenceManager.setCardSideValue(
						getApplicationContext(), mIsDuplex);
				
				// Side 0 becomes front. Side 2 means a back was awaited, so a new card id and the
				// front language follow.
				switch (mCardSide) {
				case 0:
					mCardSide = 1;
					break;
				case 2:
					mCardSide = 1;
					mIsBackSide = false;
					mCardModel.mID = CardModelManager.createUniqueID(10);
					mCardName[0] = mCardModel.mID + "Front.jpg";
					mCardName[1] = mCardModel.mID + "Back.jpg";
					mCardName[3] = mCardModel.mID;
					
					if(mTakePictureCount > 0){
						mPicCountLinearLayout.setVisibility(View.VISIBLE);
						mPicCountTextView.setVisibility(View.VISIBLE);
						mPicCountTextView.setText(String.valueOf(mTakePictureCount));
						mCancelButton
								.setImageResource(R.drawable.selector_camera_control_done);
						if(mIsDock){
							mViewPager.setVisibility(View.INVISIBLE);
						}
					}else{
						mPicCountLinearLayout.setVisibility(View.GONE);
						mPicCountLinearLayout.setVisibility(View.GONE);
					}
					
					mDefaultLanguage = (byte) AppPreferenceManager
							.getRecognizeLanguage(Camera.this, false);
					if(mCardSide == 2){
						mDefaultLanguage = (byte) AppPreferenceManager
								.getRecognizeLanguage(Camera.this, true);
					}
					mDefaultLanguageName = CardModelManager
							.getResIDFromKernelID(mDefaultLanguage);
					mTextViewLanguage.setText(getString(mDefaultLanguageName));					
					
					break;
				}
								
				if(!mIsManually){
					if(mHintTextView != null){
						mHintTextView.setText(R.string.Tip_dock_hint_detection);
					}
				}
				else if (!mIsDuplex) {
					mHintTextView.setText(R.string.Tip_dock_hint_insert);
					mSideRectangle.setDrawable(getCardSideResourceID());
				} else if (mCardSide == 2) {
					mHintTextView.setText(R.string.Tip_dock_hint_insert_rear);
					mSideRectangle.setDrawable(getCardSideResourceID());
				} else if (mCardSide == 1) {
					mHintTextView.setText(R.string.Tip_dock_hint_insert_front);
					mSideRectangle.setDrawable(getCardSideResourceID());
				}

				updateSideIndicator();
				
				if(mIsDock && mViewPager != null){
					if(0 == mTakePictureCount){
					mViewPager.setVisibility(View.VISIBLE);
					} else {
						mViewPager.setVisibility(View.INVISIBLE);
					}
				}
				
				mSkipBtn.setVisibility(View.GONE);	
				
				if (!mIsManually) {
					JNISDK_ENHANCE.ResetCapRAM();
					mIsRunning = false;
					mIsQRRecog = false;
					mCanDetection = true;
					mHasRecogText = false;
				}
			}
		});

		if (mIsDuplex) {
			mDuplexBtn
					.setImageResource(R.drawable.selector_camera_image_double);
		} else {
			mDuplexBtn
					.setImageResource(R.drawable.selector_camera_image_single);
		}

		// Flips the saved focus mode between auto and macro; when nothing is saved it reads macro
		// here and so switches to auto. When the camera is idle and previewing, the new mode is
		// applied at once and the refocus task runs.
		mInfoBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mFocusMode = mPreferences.getString("pref_camera_focusmode_key",
						android.hardware.Camera.Parameters.FOCUS_MODE_MACRO);
				if (mFocusMode
						.equalsIgnoreCase(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO)) {
					mInfoBtn.setImageResource(R.drawable.selector_camera_focus_macro);
					mPreferences
							.edit()
							.putString(
									"pref_camera_focusmode_key",
									android.hardware.Camera.Parameters.FOCUS_MODE_MACRO)
							.commit();
					Toast.makeText(Camera.this, R.string.Tip_camera_marco_on_toast,
							Toast.LENGTH_SHORT).show();
				} else if (mFocusMode
						.equalsIgnoreCase(android.hardware.Camera.Parameters.FOCUS_MODE_MACRO)) {
					mInfoBtn.setImageResource(R.drawable.selector_camera_focus_auto);
					mPreferences
							.edit()
							.putString(
									"pref_camera_focusmode_key",
									android.hardware.Camera.Parameters.FOCUS_MODE_AUTO)
							.commit();
					Toast.makeText(Camera.this, R.string.Tip_camera_marco_off_toast,
							Toast.LENGTH_SHORT).show();
				}

				if (canTakePicture()) {
					mFocusMode = mPreferences.getString(
							"pref_camera_focusmode_key",
							android.hardware.Camera.Parameters.FOCUS_MODE_MACRO);

					android.hardware.Camera.Parameters cparm = mCameraDevice.getParameters();
					cparm.setFocusMode(mFocusMode);
					mCameraDevice.setParameters(cparm);
					mPeriodicEventHandler.postDelayed(doPeriodicTask, 0);
				}
			}
		});

	}

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Releases the provider client taken in keepMediaProviderInstance; initializeSecondTime takes
     * it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (null != mMediaProviderClient) {
            mMediaProviderClient.release();
            mMediaProviderClient = null;
        }
    }

    /**
     * Builds and plays the tip windows 50 ms later. The page position comes from the pager in mode
     * 0 or is 1 in mode 3, and it is shifted in the two-page build so 0 still means dock.
     * First-time flags are cleared as tips are chosen, and aIsDirectlyShow shows the tips whatever
     * those flags say.
     */
    private void showTips(final boolean aIsDirectlyShow) {
        mTipsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int posi = -1;
                if (mCameraMode == 0 && null != mViewPager) {
                    posi = mViewPager.getCurrentItem();
                } else if (mCameraMode == 3) {
                    posi = 1;
                }

                ArrayList<String> mTipsTitles = new ArrayList<String>();
                ArrayList<String> mTipsContents = new ArrayList<String>();
                ArrayList<Integer> mTipsTargetIds = new ArrayList<Integer>();



                // The sliding-gesture tip is offered only while the pager is visible.
                if ((AppPreferenceManager.getInstance()
            			.getIsFirstOpenCameraWithSlidingGesture(Camera.this)
                      || aIsDirectlyShow)
                      && null != mViewPager && mViewPager.getVisibility() == View.VISIBLE) {
    				mTipsTitles.add(getString(R.string.Tip_title_camera_mode));
    				if(VersionManager.isKddiVersion(Camera.this) || VersionManager.isTablet(Camera.this)) {
    					mTipsContents.add(getString(R.string.Tip_content_camera_mode_kddi));
    				} else {
    					mTipsContents.add(getString(R.string.Tip_content_camera_mode));
    				}
    				mTipsTargetIds.add(-1);
                    AppPreferenceManager.getInstance().setIsFirstOpenCameraWithSlidingGesture(Camera.this, false);
    			
                }

                if(VersionManager.isKddiVersion(Camera.this) || VersionManager.isTablet(Camera.this)) {
                	if (posi == 0) {
                		posi = 1;
                	} else if (posi == 1) {
                		posi = 2;
                	}
                }
                
                if (posi == 0) {
            		if (AppPreferenceManager.getIsBuyPhoneKit(Camera.this)
            				&& (AppPreferenceManager.getInstance().getIsFirstOpenCameraBase(Camera.this)
            				|| aIsDirectlyShow)) {
            			// show Duplex Tips
            			mDuplexBtn = (ImageView) findViewById(R.id.iv_duplex);
            			// The duplex tip needs the duplex button to be on screen, which it is only
            			// in dock mode.
            			if (null != mDuplexBtn && mDuplexBtn.getVisibility() == View.VISIBLE) {
            				mTipsTitles.add(getString(R.string.Tip_title_camera_duplex));
            				mTipsContents.add(getString(R.string.Tip_content_camera_duplex));
            				mTipsTargetIds.add(R.id.iv_duplex);
            			}
            			AppPreferenceManager.getInstance().setIsFirstOpenCameraBase(Camera.this, false);
            		}
            	} else if (posi == 1) {
            		// The capture page adds no tip; it only clears its first-time flag.
            		if ((AppPreferenceManager.getInstance().getIsFirstOpenCamera(Camera.this)
            				|| aIsDirectlyShow)) {
            			AppPreferenceManager.getInstance().setIsFirstOpenCamera(Camera.this, false);
            		}
            	} 


                if (mTipsTitles.size() > 0) {
                    TipsManager tipsManager = new TipsManager();
                    for (int i = 0; i < mTipsTitles.size(); i++) {
                        TipsWindow tipsWindow = new TipsWindow(Camera.this);
                        tipsWindow.setTitle(mTipsTitles.get(i));
                        tipsWindow.setDescription(mTipsContents.get(i));
                        // The sliding tip has no view to point at, so an anonymous Target centred
                        // on the pager (with its point 70 px lower) frames the gesture animation.
                        if (mTipsTitles.get(i).equals(getString(R.string.Tip_title_camera_mode))) {
                        	Drawable d = ContextCompat.getDrawable(Camera.this, R.drawable.ic_tips_sliding_gesture);
							final int w = d.getIntrinsicWidth();
                        	final int h = d.getIntrinsicHeight();

                            
                            final int[] location = new int[2];
                            mViewPager.getLocationInWindow(location);
                            
                            // Top-left corner of the drawable centred on the pager: a pager at (0,
                            // 100) sized 1080 x 120 and a 200 x 80 drawable give (440, 120).
                            final int tempX  = location[0] + mViewPager.getWidth() / 2 - w / 2;
                            final int tempY = location[1] + mViewPager.getHeight() / 2 - h / 2;

                            Target target = new Target() {
                            	
                                @Override
                                public Point getPoint() {
                                    return new Point(location[0] + mViewPager.getWidth() / 2,
                                            location[1] + mViewPager.getHeight() / 2 + 70);
                                }
                                
								@Override
								public Rect getRect() {
									return new Rect(tempX, tempY, tempX + getWidth(),
											tempY + getHeight());
								}

                                @Override
                                public int getWidth () {
                                	return w;
                                }
                                
                                @Override
                                public int getHeight () {
                                	return h;
                                }
                                
                                @Override
                                public void refreshTarget() {
                                }
                            };
                            tipsWindow.setMainTarget(target);
                            tipsWindow.setMainTargetVisible(false);
                            tipsWindow.setTranslateAnimation(ContextCompat.getDrawable(Camera.this, R.drawable.ic_tips_sliding_gesture),
                                    target, target, -1, 1000);
                            tipsWindow.setRotationDegree(mOrientationAngle);
                            
                        } else {
                            tipsWindow.setMainTarget(new ViewTarget(mTipsTargetIds.get(i), Camera.this));
                            tipsWindow.setMainTargetVisible(true);
                            tipsWindow.setButtonDismiss(true);
                            tipsWindow.setRotationDegree(mOrientationAngle);
                        }
                        tipsManager.add(tipsWindow);
                    }
                    tipsManager.play();
                }
            }
        }, 50);

    }

    /**
     * Switches the torch off when it is on, without saving, so the stored preference turns it on
     * again the next time QR mode starts.
     */
    private void closeQRcodeLight() {
        if (mHasQRcodeFlash) {
            setFlashMode("off");
            mHasQRcodeFlash = false;
            mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_off);
        }
    }

    /**
     * Handles ImagePreview's verdict for request 2004. JUDGE_CODE_ID 0 finishes with the results,
     * 5 starts the next card, 4 discards a retake, 1 asks for the back side and 3 fails the
     * session. Missing data counts as -1 and is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2004:
                mIsNextCard = false;
                int judgeCodeID;
                if (null != data && null != data.getExtras()) {
                    judgeCodeID = data.getExtras().getInt("JUDGE_CODE_ID");

                } else {
                    judgeCodeID = -1;
                }
                switch (judgeCodeID) {
                    case 0:

                        // The angle ImagePreview applied is kept in mImageRotateAngle for the
                        // CameraResult.
                        mImageRotateAngle.add(data.getExtras().getInt("ROTATE_ANGLE"));
                        mCameraResult = new CameraResult(
                                0,
                                2,
                                mDockImageProcessOrder,
                                mCardLanguageOrder,
                                mTripleImageCount,
                                mImageRotateAngle);
                        finishCamera(0, true, mCameraResult);
                        break;

                    case 5:
                    	 mIsNextCard = true;
                    	 
                         mImageRotateAngle.add(data.getExtras().getInt("ROTATE_ANGLE"));
                         mCardSide = 1;
                         updateSideIndicator();

                         mViewPager.setVisibility(View.INVISIBLE);
                         // Next card: new id and front file, an updated count label, and the front
                         // language.
                         mCardModel.mID = CardModelManager.createUniqueID(10);
                         mCardName[0] = mCardModel.mID + "Front.jpg";
                         mCardName[1] = mCardModel.mID + "Back.jpg";
                         mCardName[3] = mCardModel.mID;
                         mCurrentImageName = mStorePath + mCardName[0];

                         if (mTakePictureCount > 0) {
                             if (null != mPicCountLinearLayout) {
                                 mPicCountLinearLayout.setVisibility(View.VISIBLE);
                             }
                             if (null != mPicCountTextView) {
                                 mPicCountTextView.setVisibility(View.VISIBLE);
                                 mPicCountTextView.setText(String.valueOf(mTakePictureCount));
                             }
                         } else {
                             if (null != mPicCountLinearLayout) {
                                 mPicCountLinearLayout.setVisibility(View.GONE);
                             }
                             if (null != mPicCountTextView) {
                                 mPicCountTextView.setVisibility(View.GONE);
                             }
                         }

                         mIsBackSide = false;
                         mDefaultLanguage = (byte) AppPreferenceManager.getInstance()
                       		  .getRecognizeLanguage(getBaseContext(), mIsBackSide);
                         mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
                         if (null != mTextViewLanguage) {
                             mTextViewLanguage.setText(getString(mDefaultLanguageName));
                         }

                        break;

                    case 4:
                        mViewPager.setVisibility(View.INVISIBLE);
                        // Retake: drop the last language, delete the file and, for a front, lower
                        // the count. A count of 2 becomes 1 and keeps the done icon, while a count
                        // that reaches 0 shows cancel again.
                        if (mCardLanguageOrder.size() > 0) {
                            mCardLanguageOrder.remove(mCardLanguageOrder.size() - 1);
                        }
                        File deleteFile = new File(mCurrentImageName);
                        if (deleteFile.exists()) {
                            deleteFile.delete();
                        }
                        if (!mIsBackSide) {
                            mTakePictureCount--;
                        }
                        if (mTakePictureCount > 0) {
                            if (null != mPicCountLinearLayout) {
                                mPicCountLinearLayout.setVisibility(View.VISIBLE);
                            }
                            if (null != mPicCountTextView) {
                                mPicCountTextView.setVisibility(View.VISIBLE);
                                mPicCountTextView.setText(String.valueOf(mTakePictureCount));
                            }
                            if (null != mCancelButton) {
                                mCancelButton.setImageResource(R.drawable.selector_camera_control_done);
                            }
                        } else {
                            if (null != mPicCountLinearLayout) {
                                mPicCountLinearLayout.setVisibility(View.GONE);
                            }
                            if (null != mPicCountTextView) {
                                mPicCountTextView.setVisibility(View.GONE);
                            }
                            if (null != mCancelButton) {
                                mCancelButton.setImageResource(R.drawable.selector_camera_control_cancel);
                            }
                        }
                        break;
                    case 1:

                        mImageRotateAngle.add(data.getExtras().getInt("ROTATE_ANGLE"));
                        // Back side: the next picture goes to the back file with the back
                        // language. The count stays, since backs do not add cards.
                        mCardSide = 2;
                        updateSideIndicator();

                        mViewPager.setVisibility(View.INVISIBLE);
                        mIsBackSide = true;
                        mCurrentImageName = mStorePath + mCardName[1];
                        mDefaultLanguage = (byte) AppPreferenceManager.getInstance()
                       		  .getRecognizeLanguage(getBaseContext(), mIsBackSide);
                        mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
                        if (null != mTextViewLanguage) {
                            mTextViewLanguage.setText(getString(mDefaultLanguageName));
                        }

                        break;
					case 3:
						finishCamera(3, false, null);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Continues after a picture is stored. Modes 0 and 2 go straight to go_to_view_pager. Modes 1
     * and 3 first process the image per mImageProcessSetting (0 none, 1 clip, 2 light, 3 both with
     * enhancement) by running ImageEditTask, which is given mAddPageFinishHandler.
     */
    private void jump() {
       
        if (mCameraMode != 1 && mCameraMode != 3) {
            Message message = new Message();
            message.what = R.id.go_to_view_pager;
            mAddPageFinishHandler.sendMessage(message);
        } else {
        	if ( null != mLoadingDialog && !mLoadingDialog.isShowing()) {
            	mLoadingDialog.show();
            }
            boolean isNeedClip = false;
            boolean isNeedEnhance = false;
            switch (mImageProcessSetting) {
                case 1:
                    mIPType = ImageEditTask.IPType.CLIP;
                    isNeedClip = true;
                    break;
                case 2:
                    mIPType = ImageEditTask.IPType.LIGHT;
                    break;
                case 3:
                    mIPType = ImageEditTask.IPType.LIGHT_AND_CLIP;
                    isNeedEnhance = true;
                    isNeedClip = true;
                    break;
                default:
                    break;
            }
            
            if(mImageProcessSetting == 0) {
            	Message message = new Message();
                message.what = R.id.go_to_view_pager;
                mAddPageFinishHandler.sendMessage(message);
                return;
            }
            int[] pointIntXY = new int[8];
            float[] pointsXY = new float[8];
            // Clipping finds the card corners with HoughTrans_Color. If the JPEG cannot be read,
            // the corners stay 0.
            if (isNeedClip) {
                byte[] jpegBuffer = ImageProcessingLib.getJpegBuffer(mCurrentImageName);
                if (null != jpegBuffer) {
                    JNISDK_ENHANCE.HoughTrans_Color(jpegBuffer, 1, pointIntXY);
                }
                pointsXY[0] = pointIntXY[0];// x0,y0
                pointsXY[1] = pointIntXY[1];
                pointsXY[2] = pointIntXY[2];// x1,y1
                pointsXY[3] = pointIntXY[3];
                pointsXY[4] = pointIntXY[4];// x2,y2
                pointsXY[5] = pointIntXY[5];
                pointsXY[6] = pointIntXY[6];// x3,y3
                pointsXY[7] = pointIntXY[7];
            } else {
                // Without clipping the corners are the whole image, in the order (0, h), (w, h),
                // (0, 0), (w, 0): a 1600 x 1200 picture gives [0, 1200, 1600, 1200, 0, 0, 1600,
                // 0].
                int[] sizeArray = PPUtility.getBitmapWH(mCurrentImageName);
                pointsXY[0] = 0;// x0,y0
                pointsXY[1] = sizeArray[1];
                pointsXY[2] = sizeArray[0];// x1,y1
                pointsXY[3] = sizeArray[1];
                pointsXY[4] = 0; // x2,y2
                pointsXY[5] = 0;
                pointsXY[6] = sizeArray[0];// x3,y3
                pointsXY[7] = 0;
            }
            
            PhotoInfo orginPhotoInfo = new PhotoInfo(mCurrentImageName);

            ImageEditTask imageEditTask = new ImageEditTask(mIPType, orginPhotoInfo, pointsXY,
                    mAddPageFinishHandler, mCurrentImageName, isNeedEnhance);
            imageEditTask.execute();
           

        }
    }

    // Rotates the on-screen controls to the given orientation
    private void setAllBtnRotate(int degree) {
        mFlashBtn.setRotation(degree);
        mLightBtn.setRotation(degree);
        mCutBtn.setRotation(degree);
        mInfoBtn.setRotation(degree);
        mQRcodeLightBtn.setRotation(degree);
        if (mSideRectangle != null) {
            mSideRectangle.setRotation(degree);
        }
        if (null != mPicCountTextView) {
            mPicCountTextView.setRotation(degree);
        }

        // Kept for showTips.
        mOrientationAngle = degree;

    }

    /**
     * Turns the shutter and both cancel buttons, which are RotateImageViews, to the given degree.
     * onSensorChanged passes the negative of the toolbar rotation.
     */
    private void setOrientationIndicator(int degree) {
        ((RotateImageView) findViewById(R.id.shutter_button)).setDegree(degree);
        ((RotateImageView) findViewById(R.id.btn_camera_done)).setDegree(degree);
        ((RotateImageView) findViewById(R.id.btn_camera_qr_cancel)).setDegree(degree);
    }

    /**
     * Press and release of the shutter. After a touch focus, the press snaps at once and clears
     * the flag. Otherwise a press starts focus and a release cancels it, unless a snap waits for
     * that focus.
     */
    @Override
    public void onShutterButtonFocus(ShutterButton b, boolean pressed) {

        if (mPausing) return;

        switch (b.getId()) {

            case R.id.shutter_button:
                if (mIsTouchFocus) {
                    if (mImageCapture != null) mImageCapture.onSnap();
                    mIsTouchFocus = false;
                } else {
                    doFocus(pressed);
                }
                break;

            default:
                break;

        }

    }

    @Override
    public void onShutterButtonClick(ShutterButton b) {
        if (mPausing) {
            return;
        }

        switch (b.getId()) {
            case R.id.shutter_button:
                doSnap();
                break;
        
            default:
                break;
        }
    } 

    /**
     * A ToneGenerator on the system stream at volume 60 of 100. Creation can throw, and a failure
     * leaves it null so focus is silent.
     */
    private void initializeFocusTone() {
        // Initialize focus tone generator.
        try {
            mFocusToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 60);
        } catch (Throwable ex) {
            Log.w("ZenveTia", "initializeFocusTone Throwable=", ex);
            mFocusToneGenerator = null;
        }
    }

    /**
     * Only when the system brightness is automatic is the window forced to 70%; manual brightness
     * is left alone.
     */
    private void initializeScreenBrightness() {
        ContentResolver resolver = getContentResolver();
        int mode = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

        if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            Window window = getWindow();
            if (null != window) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                if (null != layoutParams) {
                    layoutParams.screenBrightness = 0.7f;
                    window.setAttributes(layoutParams);
                }
            }
        }
    }

    /**
     * Resets the static touch flag, which would otherwise carry into the next instance, and drops
     * the dialog reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsTouchFocus = false;
        mLoadingDialog = null;
    }

	/**
	 * Reopens what onPause closed. While the loading dialog shows, image processing is still
	 * running and the preview stays stopped. Otherwise a new ImageCapture is made, the preview is
	 * restarted if needed, and the controls are set up for the first or a later time. Sensor
	 * listeners are registered last.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
	
		// A mode 0 session hides the pager once a card was taken, so the mode stays fixed until
		// the session ends.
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
				// restartPreview has already finished the activity on failure; returning here
				// skips the sensor registration.
				if (!restartPreview()) 
				{
					mPausing = false;
					return;
				}
			}
			Log.i("ZenveTia", "onResume() mSurfaceHolder=" + mSurfaceHolder);
			if (mSurfaceHolder != null) 
			{
				// When the surface already existed, first-time setup happens here instead of
				// through MainHandler, followed by the same delayed camera_mode message.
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
	
			// mPausing is still true only on a resume after onPause, so the first resume skips
			// this block. Dock re-entry restarts calibration: counters, guards and the native
			// capture memory are reset, and dock mode is requested after 1 s.
			if (mPausing && mCameraMode == 0) 
			{
				Log.i("ZenveTia","onResume() getCameraMode="+ AppPreferenceManager.getCameraMode(this));
	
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
				// QR re-entry after a pause sets the flag and requests QR mode after 1 s.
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
			// From here the screen stays on for two minutes.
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

	/**
	 * Tears down in order. The sensors are unregistered and mPausing is set first so late
	 * callbacks stop early; then the periodic refocus is removed, the preview stopped and the
	 * camera released. Finally keep-screen-on is cleared, the tone released, ImageCapture dropped,
	 * and pending restart and first-init messages removed.
	 */
	@Override
	protected void onPause() 
	{
		Log.i("ZenveTia", "onPause()");
	
		mSensorManager.unregisterListener(this);
		mPausing = true;
	
		mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
	
		try 
		{
			stopPreview();
	
		} 
		catch (RuntimeException e) 
		{
			// A failure while stopping is only logged, so the camera is still closed below.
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
		mHandler.removeMessages(RESTART_PREVIEW);
		mHandler.removeMessages(FIRST_TIME_INIT);
		super.onPause();
	}

    private boolean isCameraIdle() 
    {
        return (mStatus == IDLE) && (mFocusState != FOCUSING && mFocusState != FOCUSING_SNAP_ON_FINISH);
    }

    private boolean canTakePicture() 
    {
        return isCameraIdle() && mPreviewing;
    }

    /**
     * Starts autofocus only when the camera is idle and previewing. The state becomes FOCUSING
     * first so the indicator shows it, and AutoFocusCallback records the outcome. A
     * RuntimeException from the device is logged.
     */
    private void autoFocus() 
    {
        if (canTakePicture()) 
        {
            mFocusStartTime = System.currentTimeMillis();
            mFocusState = FOCUSING;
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

    /**
     * Cancels a running or finished autofocus unless a snapshot is being taken. It resets the
     * state except when a snap waits for focus to end; the device focus then keeps running and its
     * callback still snaps.
     */
    private void cancelAutoFocus() 
    {
        if ( mStatus != SNAPSHOT_IN_PROGRESS ) 
        {
            if ( mFocusState == FOCUSING || mFocusState == FOCUS_SUCCESS || mFocusState == FOCUS_FAIL ) 
            {
                mCameraDevice.cancelAutoFocus();
            }
        }
        if ( mFocusState != FOCUSING_SNAP_ON_FINISH ) 
        {
            clearFocusState();
        }
    }

    private void clearFocusState() 
    {
        mFocusState = FOCUS_NOT_STARTED;
        updateFocusIndicator();
    }

    /**
     * Sizes the focus rectangle for the mode and draws the focus state. QR mode uses a centred
     * square: a 1080 x 1920 surface with a 200 px margin gives side 880, top and bottom margins
     * 520 and side margins 100. Other modes cover the whole surface.
     */
    private void updateFocusIndicator() 
    {
    	
    	
    	
        if( mFocusRectangle == null ) 
        {
            return;
        }
        
        if( mIsQRcode  )
        {
        	int width = mSurfaceView.getWidth() - (int)getResources().getDimension(R.dimen.camera_qrcode_margin);
        	// The height is also taken from the width so the frame is square.
        	int height = mSurfaceView.getWidth() - (int)getResources().getDimension(R.dimen.camera_qrcode_margin);
        	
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
        
        
        
        if ( mFocusState == FOCUSING || mFocusState == FOCUSING_SNAP_ON_FINISH ) 
        {
            // Show the "focusing" indicator.
            mFocusRectangle.showStart();
        } 
        else if ( mFocusState == FOCUS_SUCCESS && mIsFocusFail == false  ) 
        {
        	// A focus success turns detection back on and, in dock mode with a card ready, snaps
        	// once.
        	mFocusRectangle.showSuccess();
        	
        	mCanDetection = true;
        	
        	
        	// When AutoFocusCallback has already snapped, mStatus is SNAPSHOT_IN_PROGRESS and this
        	// onSnap returns at once.
        	if(  mIsDock && mIsCanTakeCardImage )
    		{
    			mIsCanTakeCardImage = false;
    			mCanDetection = false;
        		if (mImageCapture != null)
    				mImageCapture.onSnap();
    		}
        	
        	

        	
        } 
        else if (mFocusState == FOCUS_FAIL) 
        {
        	mFocusRectangle.showFail();
        } 
        else 
        {
        	mFocusRectangle.clearFocusPoint();
        	
        	// In QR mode the idle state still shows the focusing frame as the scan window.
        	if( mIsQRcode  )
            {
        		mFocusRectangle.showStart();
            }
        }
        
    }

    /**
     * Size of the card outline: dock_w x dock_h in dock mode or when mOrientation is 0 or 180,
     * swapped when turned 90 degrees, and centred in the frame.
     */
    private FrameLayout.LayoutParams setPreviewCardImage() 
    {
        FrameLayout.LayoutParams p;
       
        if( mIsDock )
        {
        	p = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.dock_w), (int) getResources().getDimension(R.dimen.dock_h));
        }
        else
        {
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

    /**
     * Picks the outline drawable: portrait images in dock mode or in the upright layout, landscape
     * ones when turned, and back or front according to mIsBackSide.
     */
    private int getCardSideResourceID()
    {
    	int drawableId = R.drawable.card_port_front_side;
    	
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

    /**
     * Resizes and redraws the outline. It is shown in mode 0 outside QR and in mode 3, and hidden
     * in modes 1 and 2.
     */
    public void updateSideIndicator() 
    {
        if( mSideRectangle == null ) 
        {
            return;
        }

        mSideRectangle.setLayoutParams(setPreviewCardImage());
        
        mSideRectangle.setDrawable( getCardSideResourceID() );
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

    /**
     * Volume keys are left to the system, and while autofocus runs other keys are not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) 
    	{
    		return false;
    	}

    	if (mFocusState == FOCUSING) 
    	{
    		return false;
    	}
    	
    	
    	// Every key other than volume and the focus, camera and centre keys handled below reaches
    	// this block while no autofocus is running, so such a press hands the session on through
    	// saveHasTokenPic or finishCamera.
    	boolean isCaptureKey = keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA
    			|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
    	if( !isCaptureKey && mTakePictureCount != 0 )
    	{
			if( mIsDock )
			{
				// Same ending as the done button. The dock returns result type 2 and other modes
				// type 0. One card without a next-card request is recognized directly; otherwise a
				// pending back side first writes a front-only row, then the session finishes.
				mCameraResult =  new CameraResult( 2,2,mDockImageProcessOrder,mCardLanguageOrder,mTripleImageCount,mImageRotateAngle);
			}
			else
			{
				mCameraResult =  new CameraResult( 0,2,mDockImageProcessOrder,mCardLanguageOrder,mTripleImageCount,mImageRotateAngle);
			}
			
    		if( mTakePictureCount == 1 && !mIsNextCard ) 
			{
				saveHasTokenPic();
			}
			else
			{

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
			
			// The broadcast starts batch recognition of the rows written.
			Intent intent = new Intent();
            intent.setAction("com.zenvetia.update");
            intent.putExtra("batch_recognize",true);
            sendBroadcast(intent);
    	}
    	else if( !isCaptureKey )
    	{
    		finishCamera(2,false,null);	
    	}
    	
		if( !isCaptureKey )
		{
			// The static mode flags are cleared so the next instance starts without a mode.
			mIsQRcode = false;
	        mIsDock = false;

	        mIsViewPageAddPage = false;
		}
        
        // Capture keys act only after setup and ignore auto-repeat. The focus key starts focus,
        // the camera key snaps, and the centre key focuses and shows the shutter pressed.
        switch( keyCode )
        {
	        case KeyEvent.KEYCODE_FOCUS:
	            if ( mFirstTimeInitialized ) 
	            {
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

    /**
     * Releasing the focus key cancels focus unless a snap waits for it.
     */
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

    /**
     * Decides when to take the picture. Fixed-focus modes (infinity, fixed, EDOF) and a finished
     * focus, whether success or fail, snap at once. A running focus is marked to snap when it
     * ends. With no focus started it snaps without focusing.
     */
    private void doSnap() 
    {
        Log.i("ZenveTia", "doSnap: mFocusState=" + mFocusState);
        if (mFocusMode.equals(Parameters.FOCUS_MODE_INFINITY)
                || mFocusMode.equals(Parameters.FOCUS_MODE_FIXED)
                || mFocusMode.equals(Parameters.FOCUS_MODE_EDOF)) {
            if (mImageCapture != null) {
                mImageCapture.onSnap();
            }
        } else if (mFocusState == FOCUS_SUCCESS || mFocusState == FOCUS_FAIL) {
            if (mImageCapture != null) {
                mImageCapture.onSnap();
            }
        } else if (mFocusState == FOCUSING) {
            // Half pressing the shutter (i.e. the focus button event) will
            // already have requested AF for us, so just request capture on
            // focus (here).
            mFocusState = FOCUSING_SNAP_ON_FINISH;
        } else if (mFocusState == FOCUS_NOT_STARTED) {
            if (mImageCapture != null) {
                mImageCapture.onSnap();
            }
        }
    }

    /**
     * Fixed-focus modes skip autofocus. Otherwise a press starts focus and a release cancels it.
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

    /**
     * Stores the holder and, unless the camera is closed or the activity is pausing or finishing,
     * puts the preview on it. The first call posts FIRST_TIME_INIT, so setup runs after this
     * callback returns; later calls refresh the tone and provider client.
     */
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

        // A preview already running on a newly created surface needs only the display; every other
        // case restarts the preview on the new holder.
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
        	mHandler.sendEmptyMessage(FIRST_TIME_INIT);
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

	/**
	 * Stops the refocus and removes the preview callback before CameraHolder releases the device,
	 * so no frame is delivered to a released camera. It then marks the preview stopped.
	 */
	private void closeCamera() 
    {
        if ( mPeriodicEventHandler != null ) 
        {
            mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
        }
        
        
        if ( mCameraDevice != null ) 
        {
            mCameraDevice.setPreviewCallback(null);
            CameraHolder.instance().release();
            mCameraDevice = null;
            mPreviewing = false;
        }
    }

    /**
     * Opens the preferred camera through CameraHolder if it is not yet open. A null device or a
     * CameraHardwareException finishes the activity and returns false; on API 14+ a camera
     * disabled by device policy takes its own exit. A newly opened device gets display orientation
     * 90 for the portrait screen.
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
            mCameraDevice.setDisplayOrientation(90); //Set Display Orientation 
        }
        return true;
        
    }

    private void showCameraErrorAndFinish() 
    {
        Toast.makeText(this, R.string.Tip_failed_to_open_camera, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Opens the camera if needed and starts the preview. On failure it shows the error, finishes
     * and returns false, which callers use to stop.
     */
    private boolean restartPreview() 
    {
        if (!ensureCameraDevice()) 
        {
            Toast.makeText(this, R.string.Tip_failed_to_open_camera, Toast.LENGTH_LONG).show();
            finish();
            return false;
        }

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

    /**
     * If the display cannot be set, the camera is closed and the error is rethrown unchecked.
     */
    private void setPreviewDisplay(SurfaceHolder holder) 
    {
        try 
        {
            mCameraDevice.setPreviewDisplay(holder);
        } 
        catch (Throwable ex) 
        {
            closeCamera();
            throw new RuntimeException("setPreviewDisplay failed", ex);
        }
    }

	/**
	 * Starts or stops frame analysis for the flags that switchModeInterface set. QR and automatic
	 * dock capture get a first default focus, a periodic refocus after 1 s and PreviewCallback.
	 * Other modes remove both. Finally the preview is marked running and idle.
	 */
	private void switchModeCameraSetting() 
    {
		
		
        if ( mIsQRcode || ( mIsDock && !mIsManually ) ) 
        {
        	
        	if( mFocusState != FOCUSING )
        	{
        		if( mIsFirst  ) 
                {
        			// For a 1080 x 1920 surface, miss count 0 gives (540, 960) and count 2 gives
        			// (540, 1260). A saved y of 700 moves the first try to (540, 700).
        			mFirstFocusPoint =  getDefaultFocusPoint( mNoQRCodeCount );
        			
        			if ( mNoQRCodeCount == 0 ) 
    	            {
    					int pref = mPreferences.getInt( "pref_camera_focus_position_key", -1 );
                        if( pref != -1 )
                        {
                        	mFirstFocusPoint.y = pref; 
                        }
    	            }
                    
            		
    				mNoQRCodeCount++;
    				
    	            focusOnDefault( mFirstFocusPoint.x , mFirstFocusPoint.y, mIsFirst );
    	            
                }
        	}
            mPeriodicEventHandler.postDelayed(doPeriodicTask,1000L);
        }
        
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
        mStatus = IDLE;
    }

	/**
	 * Restarts the preview from a known state. It stops a running preview, attaches the holder,
	 * sets the display orientation, rebuilds every parameter group (-1), installs the error
	 * callback and starts. If the start fails, the camera is closed and the error rethrown
	 * unchecked.
	 */
	private void startPreview() throws CameraHardwareException 
    {
        if (isFinishing()) return;

        if (mPreviewing) 
        {
            stopPreview();
        }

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
        mStatus = IDLE;
    }

    /**
     * Also cancels autofocus, so no focus result arrives after the stop, and then clears the focus
     * state.
     */
    private void stopPreview() 
    {
        if (mCameraDevice != null && mPreviewing) 
        {
            mCameraDevice.stopPreview();
            mCameraDevice.cancelAutoFocus();
        }
        mPreviewing = false;
        
        clearFocusState();
    }

    /**
     * Picks the capture size. A listed 1600 x 1200 wins at once. Otherwise it takes the 16:9 size
     * with a pixel count strictly between 1267200 and 3145728 closest to 1920000, or failing that
     * any size above 1267200 closest to 1920000. It returns null when nothing qualifies, and the
     * device's own size then stays.
     */
    private android.hardware.Camera.Size getOptimalPictureSize(List<android.hardware.Camera.Size> sizes) {
        Log.d(LOG_TAG, "getOptimalPictureSize");
        if (sizes == null) {
            return null;
        }
        android.hardware.Camera.Size optimalSize = null;
        Long minDiff = Long.MAX_VALUE;
        int getIndex1 = -1;
        int index1 = 0;
        int index2 = 0;
        for (android.hardware.Camera.Size size : sizes) {
            if ((size.width == DEFAULT_RESOLUTION_WIDTH) && (size.height == DEFAULT_RESOLUTION_HEIGHT)) {
                optimalSize = size;
                break;
            }
            // Example: 2048x1152 (2359296 pixels, off by 439296) loses to 1920x1080 (2073600, off
            // by 153600), and 1280x720 lies below the minimum.
            Long pixelSize = Long.valueOf(size.width * size.height);
            float pictureAspectRatio = (float) size.width / size.height;
            // 1920/1080 as a float equals 16f/9f exactly, so true 16:9 sizes pass this test.
            if ((pixelSize > MIN_PICTURE_PIXEL_SIZE) && (pixelSize < MAX_PICTURE_PIXEL_SIZE)
                    && (pictureAspectRatio == 16f / 9f)) {
                if (Math.abs(pixelSize - BEST_PICTURE_PIXEL_SIZE) < minDiff) {
                    getIndex1 = index1;
                    minDiff = Long.valueOf(Math.abs(pixelSize - BEST_PICTURE_PIXEL_SIZE));
                }
            }
            ++index1;
        }
        Log.d(LOG_TAG, "getOptimalPictureSize getIndex1=" + getIndex1);
        if (getIndex1 == -1) {
            for (android.hardware.Camera.Size size : sizes) {
                Long pixelSize = Long.valueOf(size.width * size.height);
                if (pixelSize > MIN_PICTURE_PIXEL_SIZE) {
                    if (Math.abs(pixelSize - BEST_PICTURE_PIXEL_SIZE) < minDiff) {
                        minDiff = Long.valueOf(Math.abs(pixelSize - BEST_PICTURE_PIXEL_SIZE));
                        getIndex1 = index2;
                    }
                }
                ++index2;
            }
        }
        Log.d(LOG_TAG, "getOptimalPictureSize getIndex2=" + getIndex1);
        if ((optimalSize == null) && (getIndex1 >= 0)) {
            optimalSize = sizes.get(getIndex1);
        }
        Log.d(LOG_TAG, "getOptimalPictureSize getIndex2=" + getIndex1);
        return optimalSize;
    }

    /**
     * Picks the preview size for a target width/height ratio. The target height is the display's
     * shorter side. The first pass keeps sizes within 0.05 of the ratio and at least 400 px high,
     * taking the one nearest that height; if none qualifies, any size nearest the height is taken.
     * Displays over 1000 px then look for a matching size near half the height.
     */
    private android.hardware.Camera.Size getOptimalPreviewSize(List<android.hardware.Camera.Size> sizes,
            double aTargetRatio) {
        Log.d(LOG_TAG, "getOptimalPreviewSize");
        Log.d(LOG_TAG, "aTargetRatio: " + aTargetRatio);
        if (sizes == null) {
            return null;
        }
        android.hardware.Camera.Size optimalSize = null;
        // Try to find an size match aspect ratio and size
        double minDiff = Double.MAX_VALUE;
        Display display = getWindowManager().getDefaultDisplay();
        int targetHeight = Math.min(display.getHeight(), display.getWidth());
        Log.d(LOG_TAG, "getTargetHeight: " + targetHeight);
        if (targetHeight <= 0) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            targetHeight = wm.getDefaultDisplay().getHeight();
        }
        for (android.hardware.Camera.Size ptrSize : sizes) {
            Log.d(LOG_TAG, "ptrSize: [" + ptrSize.width + "] [" + ptrSize.height + "]");
            double ratio = (double) ptrSize.width / ptrSize.height;
            if (Math.abs(ratio - aTargetRatio) > TARGET_RATIO_TOLERANCE) continue;
            if (ptrSize.height >= PREVIEW_HEIGHT_MIN && Math.abs(ptrSize.height - targetHeight) < minDiff) {
                optimalSize = ptrSize;
                minDiff = Math.abs(ptrSize.height - targetHeight);
                Log.d(LOG_TAG, "minDiff = " + minDiff);
            }
        }
        // Cannot find the one match the aspect ratio.
        // Ignore the requirement.
        if (optimalSize == null) {
            Log.d(LOG_TAG, "getOptimalSize = " + optimalSize);
            Log.i(LOG_TAG, "No preview size match the aspect ratio");
            minDiff = Double.MAX_VALUE;
            for (android.hardware.Camera.Size ptrSize : sizes) {
                Log.d(LOG_TAG, "ptrSize: [" + ptrSize.width + "] [" + ptrSize.height + "]");
                if (Math.abs(ptrSize.height - targetHeight) < minDiff) {
                    optimalSize = ptrSize;
                    minDiff = Math.abs(ptrSize.height - targetHeight);
                    Log.d(LOG_TAG, "minDiff = " + minDiff);
                }
            }
        } else {
            Log.d(LOG_TAG, "getOptimalSize: [" + optimalSize.width + "] [" + optimalSize.height + "]");
            // On large displays look for a matching size near half the display height,
            // continuing from the difference found above.
            if (targetHeight > BEST_PREVIEW_HEIGHT) {
                // This pass keeps the previous difference as its bar, and a difference of 0 lets
                // the first matching size replace the earlier choice.
                for (android.hardware.Camera.Size ptrSize : sizes) {
                    Log.d(LOG_TAG, "ptrSize: [" + ptrSize.width + "] [" + ptrSize.height + "]");
                    double ratio = (double) ptrSize.width / ptrSize.height;
                    if (Math.abs(ratio - aTargetRatio) > TARGET_RATIO_TOLERANCE) continue;
                    // Trace: target 1080, sizes 1440x1080, 960x720 and 640x480, ratio 4:3. The
                    // first pass takes 1440x1080 (difference 0). Here it is replaced by itself
                    // (540), then 720 (180) and 480 (60) win, giving 640x480.
                    if (Math.abs(ptrSize.height - targetHeight / 2) < minDiff || minDiff == 0.0) {
                        optimalSize = ptrSize;
                        minDiff = Math.abs(ptrSize.height - targetHeight / 2);
                        Log.d(LOG_TAG, "minDiff = " + minDiff);
                    }
                }
            }
        }
        Log.d(LOG_TAG, "getOptimalSize = " + optimalSize);
        return optimalSize;
    }

    /**
     * A null list counts as unsupported.
     */
    private boolean isSupported(String value, List<String> supported) {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    /**
     * Rebuilds the preference parameters in mParameters: picture size and the matching frame
     * aspect, a preview size for that ratio, then focus (QR) or scene, flash and focus (other
     * modes). Size and scene changes are pushed and read back at once, so later checks see what
     * the device accepted.
     */
    private void updateCameraParametersPreference() {
        // Set picture size.
        List<android.hardware.Camera.Size> pictureSizes = mParameters.getSupportedPictureSizes();
        Log.d(LOG_TAG, "getPictureSizes=" + pictureSizes);
        android.hardware.Camera.Size picOptimalSize = getOptimalPictureSize(pictureSizes);
        Log.d(LOG_TAG, "getPictureOptimalSize=" + picOptimalSize);
        // Set the preferred picture size
        if (picOptimalSize != null) {
            mParameters.setPictureSize(picOptimalSize.width, picOptimalSize.height);
        }
        // make Surface view align with picture width and height
        android.hardware.Camera.Size getPictureSize = mParameters.getPictureSize();
        Log.d(LOG_TAG, "getPictureSize=" + getPictureSize);
        PreviewFrameLayout previewFrameLayout = (PreviewFrameLayout) findViewById(R.id.frame_layout);
        if (getPictureSize != null) {
            // The frame layout takes height over width, e.g. 1200 / 1600 = 0.75.
            previewFrameLayout.setAspectRatio((double) getPictureSize.height / getPictureSize.width);
            Log.d(LOG_TAG, "getPictureSize.width: " + getPictureSize.width + " getPictureSize.height: "
                    + getPictureSize.height);
        }
        // Set preview size.
        List<android.hardware.Camera.Size> sizes = mParameters.getSupportedPreviewSizes();
        Log.d(LOG_TAG, "getSizes=" + sizes);
        android.hardware.Camera.Size optimalSize = getOptimalPreviewSize(sizes,
                (double) getPictureSize.width / getPictureSize.height);
        Log.d(LOG_TAG, "getOptimalSize=" + optimalSize);

        if (optimalSize != null) {
            Log.d(LOG_TAG, "getOptimalSize.width: " + optimalSize.width + " getOptimalSize.height: "
                    + optimalSize.height);
            mPreviewSize = optimalSize;
            android.hardware.Camera.Size original = mParameters.getPreviewSize();
            // Only a changed preview size is pushed.
            if (!original.equals(optimalSize)) {
                mParameters.setPreviewSize(optimalSize.width, optimalSize.height);
                mCameraDevice.setParameters(mParameters);
                mParameters = mCameraDevice.getParameters();
            }
        }
        // Set focus mode and scene mode
        if (mIsQRcode) {
            // QR scanning uses the saved focus mode or, if that is unsupported, keeps the device's
            // current mode (auto when none).
            mFocusMode = mPreferences.getString("pref_camera_focusmode_key",
                    android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
            if (isSupported(mFocusMode, mParameters.getSupportedFocusModes())) {
                mParameters.setFocusMode(mFocusMode);
            } else {
                mFocusMode = mParameters.getFocusMode();
                if (mFocusMode == null) mFocusMode = android.hardware.Camera.Parameters.FOCUS_MODE_AUTO;
                mParameters.setFocusMode(mFocusMode);
            }
        } else {
            mSceneMode = mPreferences.getString("pref_camera_imagemode_key",
                    getString(R.string.pref_camera_scenemode_default));
            if (isSupported(mSceneMode, mParameters.getSupportedSceneModes())) {
                if (!mParameters.getSceneMode().equals(mSceneMode)) {
                    mParameters.setSceneMode(mSceneMode);
                    mCameraDevice.setParameters(mParameters);
                    mParameters = mCameraDevice.getParameters();
                }
            } else {
                mSceneMode = mParameters.getSceneMode();
                if (mSceneMode == null) mSceneMode = android.hardware.Camera.Parameters.SCENE_MODE_AUTO;
            }
            // Flash and focus are chosen only under the auto scene, and other scenes keep the
            // device's focus mode. setFlashMode also pushes mParameters to the device.
            if (android.hardware.Camera.Parameters.SCENE_MODE_AUTO.equals(mSceneMode)) {
                // Set flash mode.
                mHasFlash = AppPreferenceManager.getCameraFlashValue(getApplicationContext());
                if (mHasFlash) {
                    String flashMode = mPreferences.getString("pref_camera_flashmode_key",
                            getString(R.string.pref_camera_flashmode_default));
                    if (isSupported(flashMode, mParameters.getSupportedFlashModes())) {
                        mParameters.setFlashMode(flashMode);
                    } else {
                        setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
                    }
                } else {
                    setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
                }

                // Set focus mode.
                mFocusMode = mPreferences.getString("pref_camera_focusmode_key",
                        getString(R.string.pref_camera_focusmode_default));
                if (isSupported(mFocusMode, mParameters.getSupportedFocusModes())) {
                    mParameters.setFocusMode(mFocusMode);
                } else {
                    mFocusMode = mParameters.getFocusMode();
                    if (mFocusMode == null) mFocusMode = android.hardware.Camera.Parameters.FOCUS_MODE_AUTO;
                }
            } else {
                mFocusMode = mParameters.getFocusMode();
            }
        }
    }

    // We separate the parameters into several subsets, so we can update only
    // the subsets actually need updating.
    private void setCameraParameters(int updateSet) {
        // Always starts from the device's current parameters, so edits left in mParameters are
        // replaced first.
        mParameters = mCameraDevice.getParameters();

        if ((updateSet & UPDATE_PARAM_PREFERENCE) != 0) {
            updateCameraParametersPreference();
        }

        mCameraDevice.setParameters(mParameters);
    }

    // If the Camera is idle, update the parameters immediately, otherwise
    // accumulate them in mUpdateSet and update later.
    private void setCameraParametersWhenIdle(int additionalUpdateSet) {
        // A busy camera keeps the bits and retries through MainHandler 1 s later; that message
        // calls this with 0, so the saved bits apply once the camera is idle.
        mUpdateSet |= additionalUpdateSet;
        if (mCameraDevice == null) {
            // No device yet; drop the pending updates.
            mUpdateSet = 0;
            return;
        } else if (isCameraIdle()) {
            setCameraParameters(mUpdateSet);
            mUpdateSet = 0;
        } else {
            if (!mHandler.hasMessages(MSG_SET_CAMERA_PARAMETERS_WHEN_IDLE)) {
                mHandler.sendEmptyMessageDelayed(MSG_SET_CAMERA_PARAMETERS_WHEN_IDLE, 1000);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Any touch or key restarts the two-minute keep-screen-on timer.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        keepScreenOnAwhile();
    }

    private void resetScreenOn() {
        mHandler.removeMessages(MSG_RESET_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Removes an earlier reset before posting a new one 120 s out, so only the latest interaction
     * counts.
     */
    private void keepScreenOnAwhile() {
        mHandler.removeMessages(MSG_RESET_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler.sendEmptyMessageDelayed(MSG_RESET_SCREEN_ON, SCREEN_DELAY);
    }

    /**
     * Places an indicator view at (left, top) inside the surface. Negative values become 0, and an
     * overflow is pulled back by the view size: left 1000 with a 100 px view on a 1080 px surface
     * becomes 980. The view is then made visible.
     */
    public static void setFocusRect(ImageView iv, int left, int top) {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) iv.getLayoutParams();

        if (left < 0) {
            left = 0;
        } else if (iv.getHeight() + left > mSurfaceView.getWidth()) {
            left = mSurfaceView.getWidth() - iv.getHeight();
        }

        if (top < 0) {
            top = 0;
        } else if (iv.getWidth() + top > mSurfaceView.getHeight()) {
            top = mSurfaceView.getHeight() - iv.getHeight();
        }
        p.leftMargin = left;
        p.topMargin = top;
        iv.setLayoutParams(p);
        iv.setVisibility(View.VISIBLE);
    }

    /**
     * Meters on the touched area at weight 400, when the device supports metering areas and
     * transCoordinate has just mapped a touch. ctrlValue is [left, top, right, bottom] in camera
     * area units. A rejected update is logged and ignored.
     */
    protected void setPreviewMeteringAreaDetect(int[] ctrlValue) {
        if (mCameraDevice != null) {
            android.hardware.Camera.Parameters params = mCameraDevice.getParameters();
            List<android.hardware.Camera.Area> meteringAreas = new ArrayList<android.hardware.Camera.Area>();
            if ((params.getMaxNumMeteringAreas() > 0)
                    && (mCheckTouchAres != 0)) {
                android.hardware.Camera.Area meteringArea = new android.hardware.Camera.Area(
                        new Rect(ctrlValue[0], ctrlValue[1], ctrlValue[2], ctrlValue[3]),
                        OPRATION_PREVIEW_DETECT * METERING_AREA_SIZE / 10);
                meteringAreas.add(meteringArea);
                Log.d(LOG_TAG, "setPreviewMeteringAreaDetect: " + meteringArea.rect);
                params.setMeteringAreas(meteringAreas);
                try {
                    mCameraDevice.setParameters(params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Same for focus, at weight 1000. Afterwards the touch flag is cleared, so the metering call
     * must come first, as MyTouchListener does.
     */
    protected void setPreviewFocusAreaDetect(int[] ctrlValue) {
        if (mCameraDevice != null) {
            android.hardware.Camera.Parameters params = mCameraDevice.getParameters();
            List<android.hardware.Camera.Area> focusAreas = new ArrayList<android.hardware.Camera.Area>();
            if ((params.getMaxNumFocusAreas() > 0)
                    && (mCheckTouchAres != 0)) {
                android.hardware.Camera.Area focusArea = new android.hardware.Camera.Area(
                        new Rect(ctrlValue[0], ctrlValue[1], ctrlValue[2], ctrlValue[3]),
                        OPRATION_PREVIEW_DETECT * AREA_SIZE / 10);
                Log.d(LOG_TAG, "setPreviewFocusAreaDetect: " + focusArea.rect);
                focusAreas.add(focusArea);
                params.setFocusAreas(focusAreas);
                try {
                    mCameraDevice.setParameters(params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        mCheckTouchAres = 0;
    }

    /**
     * Maps a touch on the portrait surface to a camera area in -1000..1000, returned as [left,
     * top, right, bottom] and kept in mTouch. Touch y becomes area x and mirrored touch x becomes
     * area y. The quadrant around the surface centre sets the signs, and the half-size is 250 or
     * the distance to the nearer edge.
     */
    private int[] transCoordinate(int x, int y) {
        Log.d(LOG_TAG, "transCoordinate touchX: " + x + ",touchY:" + y);

        int rotate = getCorrectCameraOrientation();

        // At 270 degrees, touch y is flipped first.
        if (rotate == 270) {
            y = mSurfaceView.getHeight() - y;
        }

        int resultX = 0;
        int resultXEnd = 0;
        int resultY = 0;
        int resulyYEnd = 0;
        int pixelX_Center = mSurfaceView.getHeight() / 2;
        int pixelY_Center = mSurfaceView.getWidth() / 2;
        // For a 1080 x 1920 surface the centres are 960 and 540, so unitX = 1000/960 = 1.042 and
        // unitY = 1000/540 = 1.852 area units per pixel.
        float unitX = AREA_SIZE / (float) pixelX_Center;
        float unitY = AREA_SIZE / (float) pixelY_Center;

        if (x < mSurfaceView.getWidth() && y < mSurfaceView.getHeight()) {
            // mirror
            x = (mSurfaceView.getWidth() - x);
            mCheckTouchAres = 1;
            // Trace: touch (800, 300) mirrors to x 280 in the top-left quadrant, with half-size
            // 250. pixelX 660 and pixelY 260 give -687 and -481, so the area is [-937, -731, -437,
            // -231].
            if (y >= 0 && y < pixelX_Center && x >= 0 && x < pixelY_Center) {
                int scaleLenght = 10;
                // A touch on the very edge is moved 10 px inward so the area still has a size.
                if (y == 0 && x == 0) {
                    x = 10;
                    y = 10;
                } else if (y != 0 && x != 0) {
                    if (y >= FOCUS_AREA_DEFAULT_SIZE && x >= FOCUS_AREA_DEFAULT_SIZE) {
                        scaleLenght = FOCUS_AREA_DEFAULT_SIZE;
                    } else {
                        if (y > x) {
                            scaleLenght = x;
                        } else {
                            scaleLenght = y;
                        }
                    }
                } else if (y != 0) {
                    x = 10;
                } else {
                    y = 10;
                }
                int pixelX = pixelX_Center - y;
                int pixelY = pixelY_Center - x;
                int startX = (int) (pixelX * unitX) * -1;
                int endX = (int) (pixelY * unitY) * -1;
                resultX = startX - scaleLenght;
                resultXEnd = endX - scaleLenght;
                resultY = startX + scaleLenght;
                resulyYEnd = endX + scaleLenght;
            } else if (y > pixelX_Center && x >= 0 && x < pixelY_Center) {
                int pixelX = y - pixelX_Center;
                int pixelY = x;
                int scaleLenght;
                if (pixelX >= FOCUS_AREA_DEFAULT_SIZE && pixelY >= FOCUS_AREA_DEFAULT_SIZE) {
                    scaleLenght = FOCUS_AREA_DEFAULT_SIZE;
                } else {
                    if (pixelX < pixelY) {
                        scaleLenght = pixelX;
                    } else if (pixelX > pixelY) {
                        scaleLenght = pixelY;
                    } else {
                        scaleLenght = FOCUS_AREA_DEFAULT_SIZE;
                    }
                }
                int startY = (int) (pixelX * unitX);
                int endX = (int) (pixelY * unitY) * -1;
                resultX = startY - scaleLenght;
                resultXEnd = endX - scaleLenght;
                resultY = startY + scaleLenght;
                resulyYEnd = endX + scaleLenght;

            } else if (y >= 0 && y < pixelX_Center && x > pixelY_Center) {
                int pixelX = pixelX_Center - y;
                int pixelY = x - pixelY_Center;
                int scaleLenght;
                if (y >= FOCUS_AREA_DEFAULT_SIZE && pixelY >= FOCUS_AREA_DEFAULT_SIZE) {
                    scaleLenght = FOCUS_AREA_DEFAULT_SIZE;
                } else {
                    if (pixelY < y) {
                        scaleLenght = pixelY;
                    } else {
                        scaleLenght = y;
                    }
                }
                int startY = (int) (pixelX * unitX) * -1;
                int endX = (int) (pixelY * unitY);
                resultX = startY - scaleLenght;
                resultXEnd = endX - scaleLenght;
                resultY = startY + scaleLenght;
                resulyYEnd = endX + scaleLenght;
            } else if (y > pixelX_Center && x > pixelY_Center) {
                int pixelX = y - pixelX_Center;
                int pixelY = x - pixelY_Center;
                int scaleLenght;
                if (pixelX >= FOCUS_AREA_DEFAULT_SIZE && pixelY >= FOCUS_AREA_DEFAULT_SIZE) {
                    scaleLenght = FOCUS_AREA_DEFAULT_SIZE;
                } else {
                    if (pixelX < pixelY) {
                        scaleLenght = pixelX;
                    } else {
                        scaleLenght = pixelY;
                    }
                }
                int startX = (int) (pixelX * unitX);
                int endX = (int) (pixelY * unitY);
                resultX = startX - scaleLenght;
                resultXEnd = endX - scaleLenght;
                resultY = startX + scaleLenght;
                resulyYEnd = endX + scaleLenght;
            }
        }

        // Fall back to a small area when the touch could not be mapped
        if (resultX == 0 && resultXEnd == 0 && resultY == 0 && resulyYEnd == 0) {
            // A touch on a centre line, or outside the surface, matches no quadrant and gets this
            // 2 x 2 unit area (x 203..205, y -80..-78).
            resultX = 203;
            resultXEnd = -80;
            resultY = 205;
            resulyYEnd = -78;
        }
        resultX = clamp(resultX, -AREA_SIZE, AREA_SIZE);
        resultXEnd = clamp(resultXEnd, -AREA_SIZE, AREA_SIZE);
        resultY = clamp(resultY, -AREA_SIZE, AREA_SIZE);
        resulyYEnd = clamp(resulyYEnd, -AREA_SIZE, AREA_SIZE);
        // After clamping, equal edges (e.g. both 1000) are moved 1 unit apart so the rectangle is
        // not empty.
        if (resultX == resultY) {
            if (resultX > 0) {
                resultX -= 1;
            } else {
                resultY += 1;
            }
        }
        if (resultXEnd == resulyYEnd) {
            if (resultXEnd > 0) {
                resultXEnd -= 1;
            } else {
                resulyYEnd += 1;
            }
        }
        mCheckTouchAres = 1;
        mTouch = new int[]{resultX, resultXEnd, resultY, resulyYEnd};
        return mTouch;
    }

    /**
     * Surface centre moved down 150 px per step; callers pass the miss count, or 0 for the centre.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Point getDefaultFocusPoint(int degree) {
        Point targetPoint = new Point();
        targetPoint.x = mSurfaceView.getWidth() / 2;
        targetPoint.y = (mSurfaceView.getHeight() / 2 + degree * 150);
        return targetPoint;
    }

    /**
     * Recognizes the current card at once. While a back side is still awaited only the front
     * exists, so the front language is used, and with one language RecognizeCardTask handles the
     * front image only.
     */
    private void saveHasTokenPic() {
        if (mCardSide == 2) {
            mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(this, false);
        }
        new RecognizeCardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Byte[]{mDefaultLanguage});
    }

    /**
     * Preview rotation for camera 0 at the current display rotation. A back camera gives
     * (orientation - rotation + 360) % 360, and a front camera the mirrored value. A back sensor
     * at 90 with display rotation 180 gives 270, the case that calculateTapArea and
     * transCoordinate handle separately.
     */
    public int getCorrectCameraOrientation() {
        // What is the orientation of the screen right now?
        // 0~3 => rotate how many degree
        int rotation = 0;
        android.hardware.Camera.CameraInfo i_camera = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(0, i_camera);
        int rotation_screen = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation_screen) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
        }

        // How is the camera device mounted on the phone?
        // Find out the correct orientation of the preview.
        int degree = 0;
        if (i_camera.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degree = (i_camera.orientation + rotation) % 360;
            degree = (360 - degree) % 360;
        } else { // CameraInfo.CAMERA_FACING_BACK
            degree = (i_camera.orientation - rotation + 360) % 360;
        }

        return degree;
    }

    /*
     * Restrict the value is in the bounds
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Recognizes a card directly instead of batching it. A progress dialog shows while the worker
     * processes each side's image and passes it, with the app's signing signature, to the native
     * engine; on success it opens CardEditorActivity with the parsed result. onPostExecute
     * finishes the camera whatever the outcome.
     */
    private class RecognizeCardTask extends AsyncTask<Byte, Integer, Boolean> {

        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = ProgressDialog.show(Camera.this, null,
                    getString(R.string.Tip_PreparingData), true);
        }

        @Override
        protected Boolean doInBackground(Byte... langByte) {
            boolean res = true;
            int result;
            try {
                // The first signing signature, as hex text, goes to Understanding_BizCard_Batch,
                // and the OCR data directory is the app's dataDir.
                Signature sigs[] = getApplicationContext().getPackageManager()
                        .getPackageInfo(getApplicationContext().getPackageName(),
                                PackageManager.GET_SIGNATURES).signatures;

                String OCRdb = getApplicationContext().getApplicationInfo().dataDir + File.separator;

                CardModel model = new CardModel();
                model.mID = mCardName[3];
                model.mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                model.mRecognizedTime = model.mCreatedTime;
                ParserUtil.PARSER_PARAM paramFront = new ParserUtil.PARSER_PARAM();
                paramFront.mUILanguage = VersionManager.getUILanguage(Camera.this.getApplicationContext());
                paramFront.mCardType = 0;
                paramFront.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(Camera.this);
                paramFront.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(Camera.this);
                char[] card_result = new char[2048];

                // Index 0 is the front, processed with the front setting; any later index is the
                // back, with the current setting. An unreadable image stops the loop with failure.
                for (int i = 0; i < langByte.length; i++) {
                    byte[] data;
                    int imageType;
                    int imageProcess = Camera.mFrontImageProcessSetting;
                    String mCardImagePath = null;

                    if (i == 0) {
                        mCardImagePath = com.zenvetia.bcr.worldcard.managers.ImageManager.getCardImagePath(model.mID, true);
                        data = FileUtil.readBytesFromFile(mCardImagePath);
                    } else {
                        imageProcess = Camera.mImageProcessSetting;
                        mCardImagePath = com.zenvetia.bcr.worldcard.managers.ImageManager.getCardImagePath(model.mID, false);
                        data = FileUtil.readBytesFromFile(mCardImagePath);
                    }

                    if (data == null) {
                        res = false;
                        break;
                    }

                    if (i == 0) {
                        model.mFrontRecognizedLang = String.valueOf(langByte[i]);
                        paramFront.mCardSide = 0;
                    } else {
                        model.mRearRecognizedLang = String.valueOf(langByte[i]);
                        paramFront.mCardSide = 1;
                    }

                    // Enhance the card image and recognize the processed bitmap
                    if (imageProcess != 0) {
                        // With processing on, AutoImageProcess writes an enhanced bitmap (corners
                        // of -1) that recognition reads as type 0. Otherwise the JPEG itself is
                        // passed as type 1.
                        String mCardBitmapPath = com.zenvetia.bcr.worldcard.managers.ImageManager.getCardBitmapPath(model.mID, i != 1);
                        int mAdjustcorner[] = new int[8];
                        for (int index = 0; index < mAdjustcorner.length; index++)
                            mAdjustcorner[index] = -1;

                        JNISDK_ENHANCE.AutoImageProcess(
                                data,
                                1,
                                imageProcess,
                                mAdjustcorner,
                                mCardBitmapPath.getBytes(),
                                mCardImagePath.getBytes(),
                                1);

                        data = FileUtil.readBytesFromFile(mCardBitmapPath);
                        imageType = 0;
                    } else {
                        imageType = 1;
                    }

                    byte exportLang = (byte) AppPreferenceManager.getInstance().getExportLang(Camera.this);
                    result = JNISDK.Understanding_BizCard_Batch(
                            OCRdb.getBytes(), data,
                            imageType,
                            1,
                            card_result,
                            (byte) -1,
                            langByte[i],
                            exportLang,
                            sigs[0].toCharsString().getBytes());

                    // Rotate Picture
                    if (result > 0) {
                        // A positive result is used as the rotation for the JPEG, which is
                        // rewritten in place.
                        JNISDK.JpegFileRotation(mCardImagePath.getBytes(), result, mCardImagePath.getBytes());
                    }
                }

                if (res) {
                    // card_result is shared by both sides, and its final content is copied into
                    // the parser parameters.
                    paramFront.mResult = card_result.clone();
                    // Show EditCard Page
                    Intent intent = new Intent(getApplicationContext(), CardEditorActivity.class);
                    intent.putExtra("card_id", model.mID);
                    intent.putExtra("parser_param_front", paramFront);
                    intent.putExtra("new_mode", 2);
                    Camera.this.startActivity(intent);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                res = false;
            } catch (Exception e) {
                e.printStackTrace();
                res = false;
            }

            return res;

        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            mIsRecognizing = false;
            finishCamera(0, true, mCameraResult);

        }


    }

    class GuidePageAdapter extends PagerAdapter {

        private ArrayList<String> mList;

        public GuidePageAdapter(ArrayList<String> mList) {
            this.mList = mList;

        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = getLayoutInflater().inflate(R.layout.camera_switch_indicator, null);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            SpannableString sp = null;
            if (mViewPager.getCurrentItem() == position) {
                sp = new SpannableString(mList.get(position));
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.camera_mode_focus)), 0, mList.get(position).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                sp = new SpannableString(mList.get(position));
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.camera_mode_normal)), 0, mList.get(position).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return sp;
        }
    }

    private class MyTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int pointerCount = event.getPointerCount();
            mStaticTouchFrame[0] = (int) event.getX();
            mStaticTouchFrame[1] = (int) event.getY();

            if (pointerCount == 1) {
                if (mFocusState == FOCUS_NOT_STARTED) {
                    if (mIsQRcode) {
                        mIsTouchFocus = false;
                    } else {
                        mIsTouchFocus = true;
                        Log.d("ZenveTia", "onTouch X: " + (int) event.getX() + ",Y:" + (int) event.getY());

                        setPreviewMeteringAreaDetect(transCoordinate((int) event.getX(), (int) event.getY()));
                        mStaticTouchFocusView[0] = Math.abs((int) event.getX() - 100);
                        mStaticTouchFocusView[1] = Math.abs((int) event.getY() + 100);
                        mStaticTouchFocusView[2] = 100;
                        mStaticTouchFocusView[3] = 100;
                        setPreviewFocusAreaDetect(mTouch);
                    }

                    clearFocusState();
                    doFocus(true);
                }
            }

            return false;
        }
    }

    private class ImageCapture {
        public void initiate() {

            if (mCameraDevice == null) {
                // Not ready, probably because it's pausing.
                return;
            }
            capture();
        }

        public void onSnap() {

            if (mPausing) return;

            if (mStatus == SNAPSHOT_IN_PROGRESS) return;

            mCaptureStartTime = System.currentTimeMillis();
            mPostViewPictureCallbackTime = 0;

            // Only take another capture if we are idle.
            mStatus = SNAPSHOT_IN_PROGRESS;
            if (mImageCapture != null) {
                mImageCapture.initiate();
            }
        }

        private int storeImage(byte[] data, String tmpfileName) {
            int fid = 0;
            try {
                long dateTaken = System.currentTimeMillis();
                String title = createName(dateTaken);
                int[] newJpgFid = new int[1];

                ImageManager.addImage(
                        mContentResolver,
                        title,
                        dateTaken,
                        "",
                        tmpfileName,
                        null,
                        data,
                        newJpgFid,
                        mPicRotate);
                fid = newJpgFid[0];
            } catch (Exception ex) {
                Log.i("ZenveTia", "storeImage Exception=", ex);
            }
            return fid;
        }

        private void capture() {
            try {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int ringerMode = audioManager.getRingerMode();
                if (ringerMode == AudioManager.RINGER_MODE_SILENT
                        || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    mCameraDevice.enableShutterSound(false);
                } else {
                    mCameraDevice.enableShutterSound(true);
                }
                mCameraDevice.setParameters(mParameters);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            if (mIsSafeTakePicture) {
                // Set a picture callback to snap the picture.
                mCameraDevice.takePicture(mShutterCallback, null, null, new JpegPictureCallback());
                // Prevent to open two times to take picture.
                mIsSafeTakePicture = false;
            }

            mPreviewing = false;
        }

    }

    private final class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(
                boolean focused, android.hardware.Camera camera) {
            Log.d("ZenveTia", "AutoFocusCallback aFocused = " + focused);
            Log.d("ZenveTia", "AutoFocusCallback mFocusState = " + mFocusState);

            if (mInfoBtn != null) {
                if (mInfoBtn.getVisibility() == View.VISIBLE) {

                    mFocusMode = mPreferences.getString(
                            "pref_camera_focusmode_key",
                            "macro");
                    android.hardware.Camera.Parameters params = mCameraDevice.getParameters();

                    params.setFocusMode(mFocusMode);
                    mCameraDevice.setParameters(params);

                }
            }

            if (mIsQRcode) {
                // 自動對焦後,延遲三秒再對焦.
                mPeriodicEventHandler.postDelayed(doPeriodicTask, 3000);
            } else if (mIsDock && !mHasRecogText) {
                if (!mIsManually) {
                    mPeriodicEventHandler.postDelayed(doPeriodicTask, 3000);
                } else {
                    mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
                }

            }

            if (!mIsQRcode && (mHasRecogText || mIsManually)) {
                mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
            }

            mFocusCallbackTime = System.currentTimeMillis();
            mAutoFocusTime = mFocusCallbackTime - mFocusStartTime;

            if (mFocusState != FOCUSING_SNAP_ON_FINISH && !mIsAutoSnap) {
                if (mFocusState == FOCUSING) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int rmode = audioManager.getRingerMode();
                    if (rmode != AudioManager.RINGER_MODE_SILENT
                            && rmode != AudioManager.RINGER_MODE_VIBRATE) {
                        if (mFocusToneGenerator != null)
                            mFocusToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
                    }
                    if (focused) {
                        mFocusState = FOCUS_SUCCESS;
                    } else {
                        mFocusState = FOCUS_FAIL;
                    }
                } else if (mFocusState == FOCUS_NOT_STARTED) {
                    if (focused) {
                        mFocusState = FOCUS_SUCCESS;
                    } else {
                        mFocusState = FOCUS_FAIL;
                    }
                }
            } else {
                if (focused) {
                    mFocusState = FOCUS_SUCCESS;
                } else {
                    mFocusState = FOCUS_FAIL;
                }
                mStatus = IDLE;

                if (!mIsQRcode && mImageCapture != null) {
                    // Only snap the image if autofocus is completed
                    mImageCapture.onSnap();
                }
                mIsAutoSnap = false;
            }

            if (mIsDock && mIsFirst && !mHasRecogText) {
                mFirstFocusPoint = getDefaultFocusPoint(mNoQRCodeCount);
                focusOnDefault(mFirstFocusPoint.x, mFirstFocusPoint.y, mIsFirst);
                mNoQRCodeCount++;
            }

            updateFocusIndicator();
        }
    }

    private final class JpegPictureCallback implements android.hardware.Camera.PictureCallback {
        public JpegPictureCallback() {
        }

        @Override
        public void onPictureTaken(byte[] jpegData, android.hardware.Camera camera) {
            int remainingCount;

            if (mInfoBtn != null && mInfoBtn.getVisibility() == View.VISIBLE) {
                mFocusMode = mPreferences.getString(
                        "pref_camera_focusmode_key",
                        "macro");

                android.hardware.Camera.Parameters parameters = mCameraDevice.getParameters();

                parameters.setFocusMode(mFocusMode);

                mCameraDevice.setParameters(parameters);

            }

            // Camera sensor orientation
            android.hardware.Camera.CameraInfo info =
                    new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(0, info);

            if (info.orientation == 90 || info.orientation == 270) {
                if (mPicRotate == 0) {
                    mPicRotate = (info.orientation - 90 + 360) % 360;
                } else
                    mPicRotate = (info.orientation + 360) % 360;
            }

            byte[] filepath = FileManager.PRIVATE_ROOT_PATH.getBytes();
            remainingCount = JNISDK_LITE.GetCount(filepath, 1);

            if (!ProtectionUtil.checkLicense(Camera.this) &&
                    (remainingCount) - mTakePictureCount <= 0) {

                if (mIsDock && mTakePictureCount > 0) {
                    mIsDock = false;
                    mIsQRcode = false;

                    mCameraResult = new CameraResult(2, 2,
                            mDockImageProcessOrder, mCardLanguageOrder,
                            mTripleImageCount, mImageRotateAngle);

                    Bundle bundle = new Bundle();

                    bundle.putInt("JUDGE_CODE_ID", 0);
                    bundle.putSerializable("CAMERA_RESULT", mCameraResult);
                    bundle.putInt("result_camera_mode", mCameraMode);
                    bundle.putString("result_image_path", mCurrentImageName);

                    Intent backIntent = new Intent();
                    backIntent.putExtras(bundle);
                    setResult(RESULT_OK, backIntent);

                    if (mPeriodicEventHandler != null && doPeriodicTask != null)
                        mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
                }

                Intent i = new Intent();
                i.setAction("com.zenvetia.update");
                i.putExtra("batch_recognize", true);
                sendBroadcast(i);

                VersionManager.showDialogLiteWarning(Camera.this, true);

                mIsSafeTakePicture = true;
                return;
            }

            if (mPausing) {
                mIsSafeTakePicture = true;
                return;
            }

            mIsTakePicture = true;

            mJpegPictureCallbackTime = System.currentTimeMillis();
            if (mPostViewPictureCallbackTime != 0) {
                mShutterToPictureDisplayedTime =
                        mPostViewPictureCallbackTime - mShutterCallbackTime;
                mPictureDisplayedToJpegCallbackTime =
                        mJpegPictureCallbackTime - mPostViewPictureCallbackTime;
            } else {
                mShutterToPictureDisplayedTime =
                        mRawPictureCallbackTime - mShutterCallbackTime;
                mPictureDisplayedToJpegCallbackTime =
                        mJpegPictureCallbackTime - mRawPictureCallbackTime;
            }

            long diff = 1200 - mPictureDisplayedToJpegCallbackTime;

            //For Duplex
            if (!mIsBackSide) {
                if (mIsDock) {
                    if (mCardSide == 1)
                        mTakePictureCount++;
                } else {
                    mTakePictureCount++;
                }
            }

            mDockImageProcessOrder.add(mImageProcessSetting);

            mCardLanguageOrder.add(mDefaultLanguage);

            // The old generation's dock pictures (camera mode 1) go on like any other picture; the
            // batch list below is the new generation's.
            if (!mIsDock || mCameraMode == CAMERA_MODE) {
                if (mImageCapture != null) {
                    mImageCapture.storeImage(jpegData, mCurrentImageName);
                }

                mJpegPictureCallbackTime = 0;
                camera.stopPreview();

                if (!mIsBackSide) {
                    mIsBackSide = false;
                }
            } else {
                try {
                    if (!mIsDuplex) {
                        mCurrentImageName = mStorePath + mCardName[0];
                    } else {
                        switch (mCardSide) {
                            case 1:
                                mCurrentImageName = mStorePath + mCardName[0];
                                break;
                            case 2:
                                mCurrentImageName = mStorePath + mCardName[1];
                        }
                    }

                    OutputStream outputStream = new FileOutputStream(new File(mCurrentImageName));
                    outputStream.write(jpegData);
                    outputStream.close();

                } catch (IOException e) {
                    Log.i("ZenveTia", "IOException=" + e);
                }

                //For DB
                BatchModel tmpBatchCard = new BatchModel();
                tmpBatchCard.mCardID = mCardModel.mID;
                tmpBatchCard.mGroupID = MainActivity.mGroupID;
                tmpBatchCard.mStatus = 0;
                tmpBatchCard.mImageSource = 1;
                tmpBatchCard.mTransLang = AppPreferenceManager.getInstance().getExportLang(Camera.this);

                ModelInfo tmpInfo = new ModelInfo();
                tmpInfo.mAngle = 0;
                tmpInfo.mZoomSize = 1;
                //DB : ImageProcessType
                tmpInfo.mImageProcessType = mImageProcessSetting;
                //DB : RecogLang
                tmpInfo.mRecogLang = mDefaultLanguage;

                if (!mIsDuplex) {
                    mCardModel.mID = CardModelManager.createUniqueID(10);
                    mCardName[0] = mCardModel.mID + "Front.jpg";
                    mCardName[1] = mCardModel.mID + "Back.jpg";
                    mCardName[3] = mCardModel.mID;
                } else {

                    if (!mIsBackSide)
                        mIsBackSide = true;
                    else
                        mIsBackSide = false;

                    switch (mCardSide) {
                        case 1:
                            mCardSide = 2;
                            tmpInfo.mCardSide = 0;
                            break;

                        case 2:
                            mCardSide = 1;
                            tmpInfo.mCardSide = 1;
                            mCardModel.mID = CardModelManager.createUniqueID(10);
                            mCardName[0] = mCardModel.mID + "Front.jpg";
                            mCardName[1] = mCardModel.mID + "Back.jpg";
                            mCardName[3] = mCardModel.mID;
                    }

                }

                if (mIsDuplex) {
                    if (mTakePictureCount == 1 && mCardSide == 1) {
                        ModelInfo tmpInfo2 = new ModelInfo();
                        tmpInfo2.mAngle = 0;
                        tmpInfo2.mZoomSize = 1;
                        //DB : ImageProcessType
                        tmpInfo2.mImageProcessType = mFrontImageProcessSetting;
                        //DB : RecogLang
                        tmpInfo2.mRecogLang = (byte) AppPreferenceManager.getRecognizeLanguage(Camera.this, false);
                        tmpInfo2.mCardSide = 0;

                        tmpBatchCard.mInfos.add(tmpInfo2);
                        tmpBatchCard.mInfos.add(tmpInfo);
                        Batch.insertBatchCard(tmpBatchCard);
                    } else if (mTakePictureCount >= 2) {
                        tmpBatchCard.mInfos.add(tmpInfo);
                        Batch.insertBatchCard(tmpBatchCard);
                    }

                    mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(Camera.this, false);
                    if (mCardSide == 2)
                        mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(Camera.this, true);

                    mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
                    mTextViewLanguage.setText(getString(mDefaultLanguageName));
                } else {
                    tmpBatchCard.mInfos.add(tmpInfo);
                    Batch.insertBatchCard(tmpBatchCard);
                }

                mViewPager.setVisibility(View.INVISIBLE);

                if (diff < 0)
                    restartPreview();
                else
                    mHandler.sendEmptyMessageDelayed(RESTART_PREVIEW, diff);

                if (!mHandler.hasMessages(RESTART_PREVIEW)) {
                    long mNow = System.currentTimeMillis();
                    mJpegCallbackFinishTime = mNow - mJpegPictureCallbackTime;
                    mJpegPictureCallbackTime = 0;
                }
                if (mIsManually == false) {
                    mHintTextView.setText(R.string.Tip_dock_hint_detection);


                    if (mIsFocusFail) {
                        mIsRunning = false;
                        mIsQRRecog = false;
                        mIsFirst = true;
                        mCanDetection = true;
                        mHasRecogText = false;
                        mNoQRCodeCount = 0;

                        JNISDK_ENHANCE.ResetCapRAM();
                        autoFocus();
                    }
                } else {

                    if(!mIsDuplex){
                        mHintTextView.setText(R.string.Tip_dock_hint_insert);}
                    else {
                        if (mCardSide == 2)
                            mHintTextView.setText(R.string.Tip_dock_hint_insert_rear);
                        else if (mCardSide == 1)
                            mHintTextView.setText(R.string.Tip_dock_hint_insert_front);
                    }
                }
            }

            if (mCameraMode == 0) {
                if (mTakePictureCount > 0) {
                    mPicCountLinearLayout.setVisibility(View.VISIBLE);
                    mPicCountTextView.setVisibility(View.VISIBLE);
                    mPicCountTextView.setText(String.valueOf(mTakePictureCount));

                    mCancelButton.setImageResource(R.drawable.selector_camera_control_done);

                    if (mIsDock) {
                        mViewPager.setVisibility(View.INVISIBLE);
                    }

                } else {
                    mPicCountLinearLayout.setVisibility(View.GONE);
                }

                updateSideIndicator();

                mSkipBtn.setVisibility(View.GONE);
                if (mIsDock) {
                    mCanDetection = true;
                    if (mIsDuplex && mCardSide == 2) {
                        mSkipBtn.setVisibility(View.VISIBLE);
                    }

                    if (mViewPager != null) {
                        if (mTakePictureCount == 0)
                            mViewPager.setVisibility(View.VISIBLE);
                        else
                            mViewPager.setVisibility(View.INVISIBLE);
                    }
                }

            }

            mIsSafeTakePicture = true;
        }
    }

    private final class PreviewCallback implements android.hardware.Camera.PreviewCallback {
        @Override
        public synchronized void onPreviewFrame(byte[] yuvData,
        		android.hardware.Camera camera) {

        	Log.i("ZenveTia", "onPreviewFrame mIsDock=" + mIsDock );
        	Log.i("ZenveTia", "onPreviewFrame mIsShowDialog=" + mIsShowDialog );

        	if( mIsQRcode ){

        		if (!mIsRunning && !mIsQRRecog) {
        			mIsQRRecog = true;

        			mYUVData = new byte[yuvData.length];
        			System.arraycopy(yuvData, 0, mYUVData, 0, yuvData.length);
        			new QRCodeRecognizeTask().execute( mIsQRcode, mIsDock );
        		}

        	} else if( mIsDock ){


        		if( mIsShowDialog ){
        			return;
        		}

        		Log.i("ZenveTia", "onPreviewFrame mIsFirst=" + mIsFirst );
        		Log.i("ZenveTia", "onPreviewFrame mNoQRCodeCount=" + mNoQRCodeCount );
        		if( mIsFirst && mNoQRCodeCount >= 10 )
        		{
        			// Save the current preview frame once as a JPEG after repeated misses
        			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
                    {
        				mIsFirst = false;

        				ByteArrayOutputStream baos = new ByteArrayOutputStream();
                		YuvImage yuvImage = new YuvImage(yuvData, ImageFormat.NV21, mPreviewSize.width, mPreviewSize.height, null);
                		yuvImage.compressToJpeg(new Rect(0, 0, mPreviewSize.width, mPreviewSize.height), 100, baos);
                		FileOutputStream fos = null;
                		try {
                			String szQRCodePath = FileManager.TEMP_PATH + "QRCode.jpg";
                			fos = new FileOutputStream( szQRCodePath );
                			fos.write( baos.toByteArray() );

                		} catch (FileNotFoundException e) {
                			e.printStackTrace();
                		} catch (IOException e) {
                			e.printStackTrace();
                		} finally {
                			if (fos != null) {
                				try {
                					fos.close();
                				} catch (IOException e) {
                					e.printStackTrace();
                				}
                			}
                		}
                    }

        		}
        		else
        		{
        			Log.i("ZenveTia", "onPreviewFrame mIsRunning=" + mIsRunning );
        			Log.i("ZenveTia", "onPreviewFrame mIsQRRecog=" + mIsQRRecog );
        			Log.i("ZenveTia", "onPreviewFrame mIsAutoSnap=" + mIsAutoSnap );
        			Log.i("ZenveTia", "onPreviewFrame mCanDetectQRCode=" + mCanDetectQRCode );
        			Log.i("ZenveTia", "onPreviewFrame mIsManually=" + mIsManually );

        			if (!mIsRunning && !mIsQRRecog && !mIsAutoSnap && mCanDetectQRCode ){
        				mIsRunning = true;

        				mYUVData = new byte[yuvData.length];
        				System.arraycopy(yuvData, 0, mYUVData, 0, yuvData.length);

        				if( !mIsManually )
        					new QRCodeRecognizeTask().execute( mIsQRcode, mIsDock );
        			}
        		}

        	}
        }
    }

    class QRCodeRecognizeTask extends AsyncTask<Boolean, Void, Integer> {

    	private char[] mQRCodeResult = new char[2048];
    	private boolean mIsQRCodeMode = false;
    	private boolean mIsDockMode = false;

		@Override
		protected Integer doInBackground(Boolean... inputBooleans) {

             if (isCancelled())
             {
            	 return 0;
             }

             mIsQRCodeMode = inputBooleans[0].booleanValue();
             mIsDockMode = inputBooleans[1].booleanValue();

             int rtn = 0;
             Log.d("20161103qrlog", "mIsQRCodeMode = " + mIsQRCodeMode + " mIsDockMode: " + mIsDockMode);
             if( mIsQRCodeMode ) {
            	 rtn = JNISDK_QRCODE.deQRCode_Unicode_YUV( mYUVData,
     					   								   mPreviewSize.width,
     					   								   mPreviewSize.height,
     					   								   true,
     					   								   0,
     					   								   mQRCodeResult);

             } else if( mIsDockMode ) {

            	 rtn = JNISDK_ENHANCE.ImgStableQR_YUV( mYUVData, mPreviewSize.width, mPreviewSize.height, 500 );
             }

             Log.d("20161103qrlog", "mPreviewSize.width = " + mPreviewSize.width);
             Log.d("20161103qrlog", "mPreviewSize.height = " + mPreviewSize.height);

             Log.d("20161103qrlog", "rtn = " + rtn);
             Log.d("20161103qrlog", "mYUVData.length = " + mYUVData.length);

			 return rtn;
		}

		@Override
		protected void onPostExecute(Integer rtnCode) {
			super.onPostExecute(rtnCode);

			Log.d( "ZenveTia", "QRCodeRecognizeTask mIsQRCodeMode = " +mIsQRCodeMode );
			Log.d( "ZenveTia", "QRCodeRecognizeTask mIsDockMode = " +mIsDockMode );
			Log.d( "ZenveTia", "QRCodeRecognizeTask mCanDetection = " + mCanDetection );

        	if (isCancelled()) {
        		mIsQRRecog = false;
        		mIsRunning = false;
        		return;
        	}

        	if( mIsQRCodeMode ){
        		if ( rtnCode == 0 ) {
					stopPreview();

					// The screen named in EXTRA_INTENT (the old generation) reads the text itself.
					Intent nextIntent = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
					if (nextIntent != null) {
						startActivity(nextIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(mQRCodeResult).trim()));
						finishCamera( 0, false, null );
						return;
					}

					ArrayList<CardModel> tmpCardArrayList = VCard_IO.parserVCard(getApplicationContext(),String.valueOf(mQRCodeResult).trim());

					if (tmpCardArrayList == null || tmpCardArrayList.size() == 0) {

	                  	ParserUtil.PARSER_PARAM parserParam = new ParserUtil.PARSER_PARAM();
	                   	parserParam.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
	                   	parserParam.mCardType = 2;
	                   	parserParam.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(Camera.this);
	       				parserParam.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(Camera.this);

	                   	char[] resultField = new char[2048];
	           			JNISDK.ParsingSignature( mQRCodeResult, resultField );
	           			ParserUtil.parseKernelResult(getApplicationContext(), mCardModel, resultField, parserParam);

	                   	parserParam.mResult = resultField.clone();

	                    Intent intent = new Intent(getApplicationContext(), CardEditorActivity.class);
	                    intent.putExtra("new_mode", 2);
	                    intent.putExtra("parser_param_front", parserParam);
	                    if( resultField[0] == '\0' )
	                    {
	                    	intent.putExtra("e_signature_string", String.valueOf(mQRCodeResult).trim());
	                    }

	                    startActivity(intent);

	                    finishCamera( 0, true, mCameraResult );

					} else {

						CardModelManager
								.filterEmptyOrDuplicateFields(tmpCardArrayList.get(0).mNormalizedFields);

						tmpCardArrayList.get(0).mCreatedTime = DateTimeUtil
								.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(),
										"yyyy-MM-dd'T'HH:mm:ss'Z'");
						tmpCardArrayList.get(0).mRecognizedTime = tmpCardArrayList.get(0).mCreatedTime;

						if (MainActivity.mGroupID == 1) {
							GroupModel tmpGroupModel = new GroupModel();
							tmpGroupModel.mID = 100;
							tmpCardArrayList.get(0).mGroups.add(tmpGroupModel);
						} else {
							GroupModel tmpGroupModel = new GroupModel();
							tmpGroupModel.mID = MainActivity.mGroupID;
							tmpCardArrayList.get(0).mGroups.add(tmpGroupModel);
						}

						ParserUtil.PARSER_PARAM parserParam = new ParserUtil.PARSER_PARAM();
						parserParam.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
						parserParam.mCardType = 2;
						parserParam.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(Camera.this);
						parserParam.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(Camera.this);

						Intent intent = new Intent(getApplicationContext(),	CardEditorActivity.class);
						intent.putExtra("card_id", tmpCardArrayList.get(0).mID);
						intent.putExtra("parser_param_front", parserParam);
						intent.putExtra("new_mode", 4);
						CardEditorActivity.mCard = tmpCardArrayList.get(0);
						startActivity(intent);

						finishCamera( 0, true, mCameraResult );

					}

				} else {

					mIsRunning = false;
					mIsQRRecog = false;

					return;
				}
        	} else if( mIsDockMode ){

				if(rtnCode == 3 && mFocusState == FOCUS_FAIL) {
					mCanDetection = true;
					mIsFocusFail = true;
					mPeriodicEventHandler.removeCallbacks( doPeriodicTask );
				}

				if( mCanDetection ){
					doAction( rtnCode );
				} else {
					JNISDK_ENHANCE.ResetCapRAM();
				}
				mIsRunning = false;
        		mIsQRRecog = false;
        	}

		}
    }

    @SuppressLint("HandlerLeak")
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // camera opened
                case FIRST_TIME_INIT: {
                    initializeFirstTime();

                    Message msg2 = new Message();
       	     	    msg2.what = R.id.camera_mode;

        	   	    mCameraHandler.sendMessageDelayed(msg2, 1000);
                    break;
                }

                // clear the keep-screen-on flag
                case MSG_RESET_SCREEN_ON: {
                	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                	break;
                }

                // restart preview
                case RESTART_PREVIEW: {
                    restartPreview();
                    if (mJpegPictureCallbackTime != 0) {
                        long now = System.currentTimeMillis();
                        mJpegCallbackFinishTime = now - mJpegPictureCallbackTime;
                        mJpegPictureCallbackTime = 0;
                    }
                    break;
                }

                // set camera parameters when idle
                case MSG_SET_CAMERA_PARAMETERS_WHEN_IDLE: {
                    setCameraParametersWhenIdle(0);
                    break;
                }


            }
        }
    }

}
