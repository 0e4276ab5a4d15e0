package com.zenvetia.camera;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Capture screen for card images; mCameraMode selects the flow (0 to 3), and the INSERT intent
 * action always selects mode 3.
 */
public class Camera extends NoSearchActivity implements View.OnClickListener, ShutterButton.OnShutterButtonListener,
        SurfaceHolder.Callback, SensorEventListener {

    public static boolean mIsQRcode = false;
    public static boolean mIsDock = false;
    public static boolean mIsShowDialog = false;

    private FocusRectangle mFocusRectangle;
    public static SurfaceView mSurfaceView;
    private ComboPreferences mPreferences;
    private CameraResult mCameraResult;

    private int mCameraID;
    private boolean mPreviewing;
    private String mFocusMode;
    private int mFocusState;
    private int mCameraMode;
    private String mStorePath;
    private android.hardware.Camera.Parameters mParameters;
    private String[] mCardName;

    private int mTripleImageCount;

    private ProgressDialog mLoadingDialog;

    private ArrayList<Integer> mLanguage;
    private ArrayList<Byte> mLanguageOrder;
    private ArrayList<Byte> mCardLanguageOrder;
    private ImageView mFlashBtn;
    private ImageView mLightBtn;
    private ImageView mCutBtn;
    private ImageView mQRcodeLightBtn;
    private ImageView mInfoBtn;
    private ImageView mDuplexBtn;
    private LinearLayout mHintLinearLayout;
    private TextView mHintTextView;
    private CardModel mCardModel;

    private String mCurrentImageName;
    private byte mDefaultLanguage;
    private static int mCardSide = 1;
    private boolean mIsBackSide, mIsDuplex;
    private int mDefaultLanguageName;
    private Button mSkipBtn;

    private FrameLayout mFrame;

    private int mTakePictureCount;
    private int mPictureMode;

    public static int mImageProcessSetting = 3;
    public static int mFrontImageProcessSetting = 3;
    public static ImageView mDrawOne;
    public static ImageView mDrawTwo;
    public static ImageView mDrawThree;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    private ArrayList<Integer> mDockImageProcessOrder;
    private ArrayList<Integer> mImageRotateAngle;
    private boolean mIsManually;
    private boolean mIsRunning;

    private boolean mStartPreviewFail;
    private ViewPager mViewPager;
    private boolean mIsQRRecog;
    private Handler mPeriodicEventHandler;
    private boolean mIsTakePicture;

    private Runnable doPeriodicTask;

    /**
     * Holds mIsShowDialog true while the dialog is up, and both buttons clear it. Close also
     * leaves QR recognition: it shows mode 1, moves the pager to page 1, stores mode 1 and posts
     * camera_mode so the handler reapplies it.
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

                            mIsQRRecog = false;
                            mIsRunning = false;
                            mViewPager.setCurrentItem(1, true);
                            AppPreferenceManager.setCameraMode(Camera.this, 1);

                            // camera_mode is ignored while mPreviewing is false, so this has no
                            // effect before the preview runs.
                            Message message = new Message();
                            message.what = R.id.camera_mode;
                            mCameraHandler.sendMessage(message);
                        }).show();
    }

    public static Handler mCameraHandler;
    public static Handler mAddPageFinishHandler;

    /**
     * Use for creating name of the image file.
     */
    @SuppressLint("SimpleDateFormat")
    private String createName(long dateTaken) {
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
        // Keeping the saved ID on recreation keeps the image names (ID + "Front.jpg") pointing at
        // the files already taken; otherwise a new ID is made with createUniqueID(10).
        if (savedInstanceState != null) {
            mTakePictureCount = savedInstanceState.getInt("mTakePictureCount");
            mCardModel.mID = savedInstanceState.getString("mCardModel.mID");
        } else {
            mCardModel.mID = CardModelManager.createUniqueID(10);
        }

        mIsDuplex = AppPreferenceManager.getCardSideValue(getApplicationContext());
        mIsManually = !AppPreferenceManager.getPhonekitModeValue(this);
        // Full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera);
        ViewGroup rootView = (ViewGroup) findViewById(R.id.camera);
        getLayoutInflater().inflate(R.layout.camera_control, rootView);

        mDockImageProcessOrder = new ArrayList<>();
        mCardLanguageOrder = new ArrayList<>();
        mImageRotateAngle = new ArrayList<>();
        mDrawOne = (ImageView) findViewById(R.id.iv_focus_white);
        mDrawTwo = (ImageView) findViewById(R.id.iv_focus_red);
        mDrawThree = (ImageView) findViewById(R.id.iv_focus_green);

        mFrame = (FrameLayout) findViewById(R.id.frame);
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

        // mCardName layout used below: [0] front file, [1] back file, [2] count as a decimal
        // string, [3] card ID. For ID "abc" this gives "abcFront.jpg" and "abcBack.jpg".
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

            // Index 2 must parse as an integer, because mode 0 reads it with Integer.valueOf.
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
            CameraPref pref = (CameraPref) getIntent().getSerializableExtra("CAMERA_PREF");
            if (pref != null) {
                mCameraMode = pref.mType;
                mStorePath = pref.mStorePath;
                mCardName = pref.mImageName;
                mIsBackSide = pref.mIsBackSide;
            }

            // The count has to be read from the caller's array before it is replaced. The new
            // array leaves index 2 null.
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

        mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);

        mPreferences = new ComboPreferences(this);
        CameraSettings.upgradeGlobalPreferences(mPreferences.getGlobal());
        // Local preferences are kept per camera, so the ID is read before setLocalId, and local
        // upgrades run only after it.
        mCameraID = CameraSettings.readPreferredCameraId(mPreferences);
        mPreferences.setLocalId(this, mCameraID);
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());

        // The icon shows the stored focus mode, and auto is the default when nothing is stored.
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

        // Capture always starts on the front side.
        mCurrentImageName = mStorePath + mCardName[0];

        // Static, so other classes can post focus and mode changes here. It is replaced on every
        // onCreate.
        mCameraHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.focus_finish) {
                    mFocusState = 0;
                    if (mFocusRectangle != null) {
                        mFocusRectangle.clearFocusPoint();
                    }

                } else if (msg.what == R.id.change_focus_mode) {
                    clearFocusState();
                    doFocus(true);

                } else if (msg.what == R.id.qrcode_mode) {
                    // QR mode is 2 unless mode 0 runs outside KDDI and tablet builds, where the
                    // saved camera mode is used.
                    int mode = 2;
                    if (mCameraMode == 0) {
                        int cameraMode = AppPreferenceManager.getCameraMode(Camera.this);
                        if (!VersionManager.isKddiVersion(Camera.this) && !VersionManager.isTablet(Camera.this)) {
                            mode = cameraMode;
                        }
                    }

                    Camera.this.switchModeInterface(mode);

                } else if (msg.what == R.id.camera_mode) {

                    // Mode switches touch the preview, so they are dropped until it runs.
                    if (!mPreviewing) {
                        return;
                    }

                    Camera.this.closeQRcodeLight();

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
                    Camera.this.switchModeInterface(mode);

                    if (!mIsQRcode && !mIsDock) {
                        // The periodic task runs every 1500 ms only outside QR and dock modes.
                        mPeriodicEventHandler.postDelayed(doPeriodicTask, 1500);
                    }

                } else if (msg.what == R.id.dock_mode) {
                    // Dock mode fixes the controls at rotation 0, whatever the device orientation.
                    int mode = mCameraMode == 0 ? AppPreferenceManager.getCameraMode(Camera.this) : 0;
                    Camera.this.switchModeInterface(mode);
                    Camera.this.setAllBtnRotate(0);
                    Camera.this.setOrientationIndicator(0);
                }

                super.handleMessage(msg);
            }
        };

        // Return right after finish so nothing below runs without a camera.
        if (!ensureCameraDevice()) {
            Toast.makeText(Camera.this, R.string.Tip_failed_to_open_camera, Toast.LENGTH_LONG)
                    .show();
            finish();
            return;
        }

        // The preview starts on a worker thread while the surface callback is registered here.
        // join() then waits for it, which also makes mStartPreviewFail, written on that thread,
        // visible here.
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
        // Older platform versions need push buffers for a camera preview surface; newer ones
        // ignore this setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        try {
            t.join();
            if (mStartPreviewFail) {
                showCameraErrorAndFinish();
                return;
            }
        } catch (InterruptedException ex) {
        }

        // Static, so image processing and save steps elsewhere can report back to this activity.
        mAddPageFinishHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.camera_save_pic_dialog) {
                    Camera.this.jump();

                } else if (msg.what == R.id.image_processing_finish) {
                    // Posting again makes the pager step run in a later loop pass instead of
                    // inside this call.
                    Message newMsg = new Message();
                    newMsg.what = R.id.go_to_view_pager;
                    mAddPageFinishHandler.sendMessage(newMsg);

                } else if (msg.what == R.id.go_to_view_pager) {
                    switch (mCameraMode) {
                        case 0:
                            if (mViewPager != null) {
                                int item = mViewPager.getCurrentItem();
                                // KDDI and tablet builds treat page 0 as page 1, so on them a
                                // capture always opens the preview.
                                item = (VersionManager.isKddiVersion(Camera.this) || VersionManager.isTablet(Camera.this))
                                        ? ((item == 0) ? 1 : item)
                                        : item;
                                if (item == 1) {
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
                                    // Records the setting used for the front image, so it is still
                                    // known after the setting changes for the back side.
                                    mFrontImageProcessSetting = mImageProcessSetting;
                                    Intent intent = new Intent();
                                    intent.putExtras(bundle);
                                    intent.setClass(Camera.this, ImagePreview.class);
                                    // Request code 2004 is the result the activity waits for from
                                    // ImagePreview. INTENT false marks the normal, non-INSERT
                                    // flow.
                                    startActivityForResult(intent, 2004);
                                }
                            }
                            break;
                        case 1:
                            mPictureMode = 2;

                            if (mLoadingDialog != null) {
                                if (mLoadingDialog.isShowing()) {
                                    // isDestroyed() exists only from JELLY_BEAN_MR1, so older
                                    // versions dismiss without the check.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        if (!isDestroyed()) {
                                            mLoadingDialog.dismiss();
                                        }
                                    } else {
                                        mLoadingDialog.dismiss();
                                    }
                                }
                            }

                            // Modes 1 and 2 return right away with picture mode 2 instead of
                            // opening a preview.
                            mCameraResult = new CameraResult(0, mPictureMode);
                            finishCamera(0, true, mCameraResult);
                            break;
                        case 2:
                            mPictureMode = 2;
                            mCameraResult = new CameraResult(0, mPictureMode);
                            finishCamera(0, true, mCameraResult);
                            break;
                        case 3:
                            // Only the INSERT flow opens ImagePreview with INTENT true; mode 3
                            // from any other caller finishes like mode 1.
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
                    // mCardSide is static with a default of 1. Side 1 also bumps the triple image
                    // count, and side 2 switches to the back file name.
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

        // Mode 2 shows only the flash button. The modes not listed here keep the layout's
        // visibility.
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

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // This relies on mParameters holding the open camera's parameters here. Without the
        // default flash mode, both light controls are hidden.
        if (!isSupported(getString(R.string.pref_camera_flashmode_default),
                mParameters.getSupportedFlashModes())) {
            mFlashBtn.setVisibility(View.GONE);
            mQRcodeLightBtn.setVisibility(View.GONE);
        }

        boolean autoFocusSupport = false;
        boolean macroFocusSupport = false;
        // The focus button's icons cover only auto and macro, so it is shown only when the camera
        // supports both.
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
}
