package com.zenvetia.camerav2api;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.Image;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utility.LogCollector;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.camera.CameraLanguageAdapter;
import com.zenvetia.camera.CameraPref;
import com.zenvetia.camera.CameraResult;
import com.zenvetia.camera.ImagePreview;
import com.zenvetia.camera.RotateImageView;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import com.zenvetia.qrcode.JNISDK_QRCODE;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The activity is its own listener for the horizontal mode picker (selection and click), for
 * CameraV2 events (camera opened, orientation, preview frames, capture success and failure) and
 * for every button click, so all these events arrive on methods of this class.
 */
public class CameraV2Activity extends AppCompatActivity implements HorizontalPicker.OnItemSelected, HorizontalPicker.OnItemClicked, CameraCallback, View.OnClickListener {
    private static final String TAG = "CameraV2Activity";
    /**
     * Passed as the last argument to JNISDK_ENHANCE.ImgStableQR_YUV on every dock preview frame
     * that gets analysed.
     */
    private static final int DO_CAPTURE_TIME = 500;
    /**
     * Number of dock detection results with code 2 that are counted in mNoQRCodeCount; once the
     * count reaches this value the warning dialog offering manual capture or a problem report
     * comes up.
     */
    private static final int MAX_QRCODE_NUM = 10;
    /**
     * Value 0 is shared by mCameraMode (dock launched from CameraPref) and by mCameraFunction,
     * which is also the picker index, so comparisons with DOCK_MODE appear against both fields.
     */
    public static final int DOCK_MODE = 0;
    private AutoFitTextureView mTextureView;
    private CameraV2 mCameraV2;
    private ListView mLanguagePopWindowListView;
    private PopupWindow mLanguagePopWindow;
    private View mLanguagePopWindow_layout;
    private CameraLanguageAdapter mCameraLanguageAdapter;
    private ArrayList<Integer> mLanguage;
    private ArrayList<Byte> mLanguageOrder;

    private final int CAMERA_MODE = 1;
    private final int QRCODE_MODE = 2;
    private final int ID_PHOTO_MODE = 3;
    private final int REPLACE_MODE = 4;
    private final int DOCK_DETECTION = 0;
    private final int DOCK_INSERT = 1;
    private final int DOCK_INSERT_FRONT = 2;
    private final int DOCK_INSERT_REAR = 3;
    /**
     * Chosen once in onCreate from the intent: INSERT forces ID_PHOTO_MODE, otherwise
     * CameraPref.mType is used, and with no CameraPref the field keeps its default 0, which is
     * DOCK_MODE. ImageSaver switches on this value to decide what to do after a picture is
     * written.
     */
    private int mCameraMode;
    /**
     * String resource ID of the language shown on the language button; kept in step with
     * mDefaultLanguage through CardModelManager.getResIDFromKernelID.
     */
    private int mDefaultLanguageName;

    private CameraResult mCameraResult;
    /**
     * Four slots: [0] front file name, [1] back file name, [2] set to "1" only on the INSERT path,
     * [3] the card ID. Each new card rewrites slots 0, 1 and 3 from a fresh mCardModel.mID.
     */
    private String[] mCardName;
    /**
     * True while the next picture is the rear of a card; picks the back language, the back process
     * slot and the back file name.
     */
    private boolean mIsBackSide = false;
    /**
     * Its mID names the card currently being captured and is regenerated whenever a new card
     * begins; restored from instance state so a recreated activity keeps the same file names.
     */
    private CardModel mCardModel = new CardModel();
    /**
     * Directory prefix joined with mCardName entries to form mCurrentImageName; stays empty when
     * no CameraPref is supplied and the intent is not INSERT.
     */
    private String mStorePath = "";
    /**
     * Current function, matching the picker index: 0 is dock detection and 2 is live QR scanning
     * in onPreview. onCreate maps CAMERA_MODE to 4, QRCODE_MODE to 3 and ID_PHOTO_MODE to 1, and
     * otherwise takes the stored picker choice.
     */
    private int mCameraFunction = 1;
    /**
     * Dock status line; its text moves between detection, capture and the insert, insert front and
     * insert rear hints.
     */
    private TextView mHintTextView;
    /**
     * Mode picker; shown in dock mode only until the first card is counted, after which it is
     * hidden so the mode cannot change in the middle of a batch.
     */
    private HorizontalPicker mPicker;
    // Latest preview frame in YUV format.
    private byte[] mYUVData = null;

    // added for Dock
    private static int mCardSide = 1;
    // The parameters indicate if this "board" is running recognized or
    // not. (for QR Code Recognized 'or' Scan product' image recognized)
    private boolean mIsRunning = false;
    /**
     * Set while a QR or dock frame task is pending in QR mode; with mIsRunning it keeps onPreview
     * from starting a second task before onPostExecute clears it.
     */
    private boolean mIsQRRecog = false;
    /**
     * Counts dock results with code 2; reset to 0 after each automatic batch capture.
     */
    private int mNoQRCodeCount = 0;
    /**
     * Stays true until the dock detector first reports code 3 or the snapshot warning branch in
     * onPreview runs, so the no-QR warning appears at most once per first attempt.
     */
    private boolean mIsFirst = true;
    /**
     * Dock frames are analysed only when this is true; it turns true in portrait orientation
     * (value 11) from onOrientationChanged or switchFunction(0).
     */
    private boolean mCanDetectQRCode = false;
    private boolean mIsAutoSnap = false;
    /**
     * Set by the warning dialog's manual button; in manual dock mode frames are still converted
     * but no detection task starts, the shutter is shown, and batchCaptureCard updates hints
     * instead of resetting the detector. ImageSaver clears it after each dock capture.
     */
    private boolean mIsManually = false;
    /**
     * Gate for acting on dock detection results; cleared when a capture is triggered or the
     * warning dialog shows, set again after batchCaptureCard resets the native capture state.
     */
    private boolean mCanDetection = true;
    private boolean mIsFocusFail = false;
    /**
     * Turns true once the detector reports code 3, so later code-0 results restore the insert hint
     * instead of leaving the capture hint.
     */
    private boolean mHasRecogText = false;
    /**
     * Duplex means each card is captured front then rear; loaded from the card-side preference and
     * toggled by iv_duplex.
     */
    private boolean mIsDuplex = false;
    /**
     * Debounce for the shutter button; cleared on the first press and set back to true at the end
     * of RecognizeCardTask.onPostExecute.
     */
    private boolean mCanCapture = true;
    // Whether a card recognition task is running.
    private boolean mIsRecognizing = false;
    // Image process setting for front/back page respectively.
    public static int mFrontImageProcessSetting = 3;
    /**
     * Process setting for the back side; mFrontImageProcessSetting holds the front one. Both are 0
     * to 3 built from two flags, light counting 2 and twist counting 1: light on with twist off
     * gives 2, both on give 3.
     */
    public static int mImageProcessSetting = 3;
    /**
     * Number of cards counted so far; survives recreation through onSaveInstanceState and decides
     * whether cancel returns results or just closes.
     */
    private int mTakePictureCount = 0;
    // Image Language for recognition, defined per side. i.e., front/back page
    private byte mDefaultLanguage;
    // Path of the image file for the current capture.
    private String mCurrentImageName = "";
    // The parameters indicate the device screen orientation.
    private int mScreenOrientation = 11;
    /**
     * Incremented each time the skip button ends a duplex card after its front only; passed to
     * CameraResult.
     */
    private int mTripleImageCount = 0;
    /**
     * Passed to CameraResult together with mDockImageProcessOrder and mImageRotateAngle; a retake
     * result (code 4) removes its last entry when it has one.
     */
    private ArrayList<Byte> mCardLanguageOrder;
    /**
     * Passed as the process-order list to every multi-list CameraResult built here.
     */
    private ArrayList<Integer> mDockImageProcessOrder;
    /**
     * Rotation angles returned by ImagePreview under ROTATE_ANGLE, appended on result codes 0, 1
     * and 5.
     */
    private ArrayList<Integer> mImageRotateAngle;
    /**
     * Inner control row whose width is matched to the preview width in the layout listener below.
     */
    private LinearLayout mLinearLayout;
    /**
     * Original params of the inner row, copied for each resize so only the width changes.
     */
    private ViewGroup.LayoutParams mLinearParams;
    /**
     * Set when ImagePreview returns code 5 (next card); while true, cancel with a single picture
     * finishes without running saveHasTokenPic.
     */
    private boolean mIsNextCard = false;

    /**
     * Sets up state, views, the language popup and the CameraV2 instance. Restoring from instance
     * state must come before the card file names are built, because those names are derived from
     * mCardModel.mID.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both slots start from the stored light and twist flags: light on and twist off gives 2
        // for front and back alike; the click handlers later change just one slot.
        boolean lightTo = AppPreferenceManager.getImageProcessLightValue(getApplicationContext());
        boolean twistTo = AppPreferenceManager.getImageProcessTwistValue(getApplicationContext());
        if(lightTo && twistTo){
            mImageProcessSetting = 3;
            mFrontImageProcessSetting = 3;
        }else if(lightTo && !twistTo){
            mImageProcessSetting = 2;
            mFrontImageProcessSetting = 2;
        }else if(!lightTo && twistTo){
            mImageProcessSetting = 1;
            mFrontImageProcessSetting = 1;
        }else{
            mImageProcessSetting = 0;
            mFrontImageProcessSetting = 0;
        }
        mDockImageProcessOrder = new ArrayList<>();
        mCardLanguageOrder = new ArrayList<>();
        mImageRotateAngle = new ArrayList<>();

        // On recreation the card ID and count are restored so names built below point at files
        // already written; otherwise a fresh 10-character ID is created.
        if (savedInstanceState != null) {
            mTakePictureCount = savedInstanceState.getInt("mTakePictureCount");
            mCardModel.mID = savedInstanceState.getString("mCardModel.mID");
        } else {
            mCardModel.mID = CardModelManager.createUniqueID(10);
        }

        setContentView(R.layout.camera_v2);

        mPicker = (HorizontalPicker) this.findViewById(R.id.picker);
        mPicker.setOnItemClickedListener(this);
        mPicker.setOnItemSelectedListener(this);
        // Initial selection only; it is replaced from the stored camera mode further down.
        mPicker.setSelectedItem(1);

        mHintTextView = (TextView) findViewById(R.id.tv_dock_status);

        mLinearLayout = (LinearLayout) findViewById(R.id.linear_layout_inner);
        mLinearParams = mLinearLayout.getLayoutParams();

        mTextureView = (AutoFitTextureView) findViewById(R.id.textureView);
        // Match the inner layout width to the preview width.
        mTextureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A width of 0 means the view is not measured yet, so no resize is posted.
                final int change = v.getWidth();
                if (change > 0) {
                    // Posted instead of applied directly, so the new params are set after the
                    // current layout pass and not inside it.
                    new Handler().post(new Runnable() {
                        public void run() {
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mLinearParams);
                            lp.width = change;
                            mLinearLayout.setLayoutParams(lp);
                        }
                    });
                }
            }
        });

        // The INSERT action starts a single-card photo: ID_PHOTO_MODE, files under
        // FileManager.IMAGES_PATH, and the language list derived from the app version.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("android.intent.action.INSERT")) {
            ArrayList<Byte> tempLanguage = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(this);

            mCameraMode = ID_PHOTO_MODE;

            // Directories are created before IMAGES_PATH is read as the store path, so the first
            // save has a folder to write into.
            FileManager.createDirs(getApplicationContext());
            mStorePath = FileManager.IMAGES_PATH;
            // The array may still be null here because mCardName is only filled from CameraPref on
            // the other branch.
            if (mCardName == null) {
                mCardName = new String[4];
            }
            mCardName[0] = mCardModel.mID + "Front.jpg";
            mCardName[1] = mCardModel.mID + "Back.jpg";
            mCardName[2] = String.valueOf(1);
            mCardName[3] = mCardModel.mID;

            mLanguage = CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(tempLanguage);
            mLanguageOrder = tempLanguage;

            // Starts with the front-side language (false), since the first picture is always a
            // front.
            mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(this, false);
            mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
            if (mPicker != null) {
                // The picker is hidden so the INSERT flow cannot move to another function.
                mPicker.setVisibility(View.INVISIBLE);
            }

            TextView mLanguageTextView = (TextView) findViewById(R.id.btn_language);
            mLanguageTextView.setText(getString(mDefaultLanguageName));

            mCurrentImageName = mStorePath + mCardName[0];
        } else {
            // With no CameraPref extra, mCameraMode keeps its default 0 (DOCK_MODE) and mStorePath
            // stays empty, so the dock branch below still builds the file names.
            CameraPref cameraPref = (CameraPref) getIntent().getSerializableExtra("CAMERA_PREF");

            if (cameraPref != null) {
                mCameraMode = cameraPref.mType;

                mStorePath = cameraPref.mStorePath;
                mCardName = cameraPref.mImageName;
                mIsBackSide = cameraPref.mIsBackSide;
            }

            // Dock mode replaces any names from CameraPref with ones derived from the card ID;
            // slot 2 is left unset on this path.
            if (mCameraMode == DOCK_MODE) {
                mCardName = new String[4];
                mCardName[0] = mCardModel.mID + "Front.jpg";
                mCardName[1] = mCardModel.mID + "Back.jpg";
                mCardName[3] = mCardModel.mID;

                TextView mLanguageTextView;
                if (cameraPref != null) {
                    mLanguage = cameraPref.mLanguage;
                    mLanguageOrder = cameraPref.mLanguageOrder;
                }

                mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(this, false);
                mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
                mLanguageTextView = (TextView) findViewById(R.id.btn_language);
                mLanguageTextView.setText(getString(mDefaultLanguageName));
            }

            // The first capture always targets the front file; the back file is selected later
            // when a rear side is expected.
            mCurrentImageName = mStorePath + mCardName[0];
        }

        // The picker takes the last function stored in preferences and is visible only when
        // launched in dock mode.
        if (mPicker != null) {
            int type = AppPreferenceManager.getCameraMode(this);
            mPicker.setSelectedItem(type);
            if (mCameraMode == DOCK_MODE) {
                mPicker.setVisibility(View.VISIBLE);
            } else {
                mPicker.setVisibility(View.INVISIBLE);
            }
        }

        // The language lists are rebuilt from the app version at this point, so the popup shows
        // this list whatever the intent or CameraPref supplied.
        ArrayList<Byte> tempWorldCardLanguage = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(this);
        mLanguage = CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(tempWorldCardLanguage);
        mLanguageOrder = tempWorldCardLanguage;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mLanguagePopWindow_layout = inflater.inflate(R.layout.camera_language_popwindow_layout, null);
        mLanguagePopWindowListView = (ListView) mLanguagePopWindow_layout.findViewById(R.id.listview_language);
        mLanguagePopWindowListView.setDivider(null);
        // The list's minimum height matches the per-item height used to compute the popup offset
        // in onClick.
        mLanguagePopWindowListView.setMinimumHeight((int) getResources().getDimension(R.dimen.camera_lang_item_minHeight));

        mCameraLanguageAdapter = new CameraLanguageAdapter(this, mLanguage);
        mLanguagePopWindowListView.setAdapter(mCameraLanguageAdapter);

        // Popup width is 65 percent of the display width, using integer maths: a 1080-pixel-wide
        // display gives 1080 * 65 / 100 = 702.
        int popwindow_width = getWindowManager().getDefaultDisplay().getWidth() * 65 / 100;
        mLanguagePopWindow = new PopupWindow(mLanguagePopWindow_layout, popwindow_width, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLanguagePopWindow.setFocusable(true);
        // A background drawable is set together with outside-touchable so that a touch outside the
        // popup dismisses it.
        mLanguagePopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mLanguagePopWindow.setOutsideTouchable(true);

        // mLanguage and mLanguageOrder are parallel lists, so one position gives both the label
        // resource and the kernel language byte; the choice is stored for the current side through
        // mIsBackSide.
        mLanguagePopWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView mLanguageTextView = (TextView) findViewById(R.id.btn_language);
                mLanguageTextView.setText(getString(mLanguage.get(position)));

                mDefaultLanguage = mLanguageOrder.get(position);
                mDefaultLanguageName = mLanguage.get(position);
                AppPreferenceManager.getInstance();
                AppPreferenceManager.setRecognizeLanguage(getBaseContext(), mIsBackSide, mDefaultLanguage);

                if (mLanguagePopWindow != null && mLanguagePopWindow.isShowing()) mLanguagePopWindow.dismiss();
            }
        });

        // Maps the launch mode to a function index: CAMERA_MODE to 4, QRCODE_MODE to 3,
        // ID_PHOTO_MODE to 1; any other mode, dock included, uses the stored picker choice.
        if (mCameraMode == CAMERA_MODE) {
            mCameraFunction = 4;
        } else if (mCameraMode == QRCODE_MODE) {
            mCameraFunction = 3;
        } else if (mCameraMode == ID_PHOTO_MODE) {
            mCameraFunction = 1;
        } else {
            mCameraFunction = AppPreferenceManager.getCameraMode(this);
            if (mCameraFunction == DOCK_MODE) {
                mCameraFunction = DOCK_MODE;
                mPicker.setSelectedItem(DOCK_MODE);
            }
        }

        mIsRunning = false;

        // The camera wrapper is bound to the texture view by ID, with 30 and 2000000 as its
        // remaining arguments; the callback is set right after so open, preview and capture events
        // come back here.
        mCameraV2 = new CameraV2(CameraV2Activity.this, R.id.textureView, 30, 2000000);
        mCameraV2.setCameraCallback(CameraV2Activity.this);
        if (mCameraMode == DOCK_MODE) {
            mHintTextView.setText(R.string.Tip_dock_hint_detection);
        }

        // Every button routes into the onClick switch below.
        findViewById(R.id.btn_shutter).setOnClickListener(this);
        findViewById(R.id.btn_language).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_cancel_qrcode).setOnClickListener(this);
        findViewById(R.id.skip_button).setOnClickListener(this);

        // The stored light flag is applied to the camera as 51 when on and 52 when off, with the
        // matching icon.
        RotateImageView iv_light = findViewById(R.id.iv_light);
        iv_light.setOnClickListener(this);
        if (AppPreferenceManager.getImageProcessLightValue(getApplicationContext())) {
            mCameraV2.setLight(CameraV2Activity.this, 51);
            iv_light.setImageResource(R.drawable.selector_camera_image_process_light_on);
        } else {
            mCameraV2.setLight(CameraV2Activity.this, 52);
            iv_light.setImageResource(R.drawable.selector_camera_image_process_light_off);
        }

        // The stored twist flag is applied as 61 when on and 62 when off.
        RotateImageView iv_cut = findViewById(R.id.iv_cut);
        iv_cut.setOnClickListener(this);
        if (AppPreferenceManager.getImageProcessTwistValue(getApplicationContext())) {
            mCameraV2.setCut(CameraV2Activity.this, 61);
            iv_cut.setImageResource(R.drawable.selector_camera_image_process_clip_on);
        } else {
            mCameraV2.setCut(CameraV2Activity.this, 62);
            iv_cut.setImageResource(R.drawable.selector_camera_image_process_clip_off);
        }

        // The duplex toggle starts hidden; switchFunction(0) shows it when dock mode is laid out.
        mIsDuplex = AppPreferenceManager.getCardSideValue(getApplicationContext());
        RotateImageView iv_duplex = findViewById(R.id.iv_duplex);
        iv_duplex.setOnClickListener(this);
        iv_duplex.setVisibility(View.GONE);
        if (mIsDuplex) {
            iv_duplex.setImageResource(R.drawable.selector_camera_image_double);
        } else {
            iv_duplex.setImageResource(R.drawable.selector_camera_image_single);
        }

        RotateImageView iv_info = findViewById(R.id.iv_info);
        // The focus toggle is offered only when macro is supported; a stored 72 applies 72 with
        // the auto icon, anything else applies 71 with the macro icon.
        if (mCameraV2.isMacroSupported()) {
            iv_info.setVisibility(View.VISIBLE);
            iv_info.setOnClickListener(this);

            if (AppPreferenceManager.getCameraAFMode(getApplicationContext()) == 72) {
                mCameraV2.setFocusMode(72);
                iv_info.setImageResource(R.drawable.selector_camera_focus_auto);
            } else {
                mCameraV2.setFocusMode(71);
                iv_info.setImageResource(R.drawable.selector_camera_focus_macro);
            }
        } else {
            iv_info.setVisibility(View.GONE);
        }
        // switchMode sets the base layout for the launch mode, and switchFunction runs after it so
        // its visibility choices win for the controls both touch.
        switchMode(mCameraMode);
        if (mCameraMode == QRCODE_MODE) {
            switchFunction(mCameraFunction);
        } else if (mCameraMode == CAMERA_MODE) {
            switchFunction(mCameraFunction);
        } else if (mCameraMode == ID_PHOTO_MODE) {
            switchFunction(mCameraFunction);
        } else {
            // When dock is the stored function the native capture state is created before any
            // preview frame is analysed, and the picker is put back on dock.
            if (AppPreferenceManager.getCameraMode(this) == DOCK_MODE) {
                JNISDK_ENHANCE.CreateCaptram();
                mPicker.setSelectedItem(DOCK_MODE);

                mHintTextView.setText(R.string.Tip_dock_hint_detection);
            }
            switchFunction(mCameraFunction);
        }
        // Flash UI depends on mCameraFunction, so it is updated after the function is set; the
        // side outline starts unrotated.
        updateFlashUI();
        updateSideIndicator(0);
    }

    /**
     * Whether the "Buy Phone Kit" warning dialog is currently shown.
     */
    public static boolean mIsShowDialog = false;

    /**
     * Shown when dock is chosen before the phone kit purchase flag is set. The purchased button
     * stores the flag and clears mIsShowDialog, which lets onPreview resume analysing dock frames;
     * the close button clears the flag, moves to function 1, resets the running flags and stores 1
     * as the camera mode.
     */
    private void showPhoneKitDLG() {
        // Static flag read by onPreview, which drops dock frames while it is true, and by
        // switchFunction, which will not open a second copy of this dialog.
        mIsShowDialog = true;
        new AlertDialog.Builder(CameraV2Activity.this).setCancelable(false).setMessage(R.string.Tip_PhoneKit_Warning_Dialog_Message).setNeutralButton(R.string.Com_Button_purchased, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppPreferenceManager.setIsBuyPhoneKit(CameraV2Activity.this, true);
                mIsShowDialog = false;
            }
        }).setNegativeButton(R.string.Com_Button_close, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mIsShowDialog = false;
                switchFunction(1);
                mCameraFunction = 1;
                mIsQRRecog = false;
                mIsRunning = false;
                mPicker.setSelectedItem(1);
                AppPreferenceManager.setCameraMode(CameraV2Activity.this, 1);
                Message msg = new Message();
                msg.what = R.id.camera_mode;
            }
        }).show();
    }

    /**
     * Dispatches every control press by view ID; each branch reads and writes the shared card
     * state, so the order of steps inside a branch matters.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
            case R.id.btn_cancel_qrcode:
                // The camera is paused first so no further preview frame or capture arrives while
                // the results are being put together.
                mCameraV2.onPause(this);
                // In dock mode with exactly one card whose rear is still pending (mCardSide 2),
                // the front is recognized through saveHasTokenPic; mIsRecognizing stops a second
                // press from starting another task.
                if (mCameraFunction == DOCK_MODE) {
                    // Handling received data and passing them to Main Activity as
                    // 'result'.
                    if (mTakePictureCount == 1 && mCardSide == 2) {
                        if (!mIsRecognizing) {
                            mIsRecognizing = true;
                            saveHasTokenPic();
                        }
                    } else {
                        // Otherwise the dock batch is returned with the collected order lists and
                        // the skip count.
                        mCameraResult = new CameraResult(2, 2, mDockImageProcessOrder, mCardLanguageOrder, mTripleImageCount,mImageRotateAngle);
                        finishCamera(0, true, mCameraResult);
                    }

                    // The update broadcast with batch_recognize is sent on every dock cancel,
                    // whichever branch ran.
                    Intent averageIntent = new Intent();
                    averageIntent.setAction("com.zenvetia.update");
                    averageIntent.putExtra("batch_recognize", true);
                    sendBroadcast(averageIntent);
                } else {
                    // Outside dock mode with pictures taken: one picture that did not come from a
                    // next-card result is recognized now; otherwise, when a rear was still
                    // expected, the front is queued as a single-sided batch record before
                    // finishing.
                    if (mTakePictureCount > 0) {
                        // Handling received data and passing them to Main Activity as
                        // 'result'.
                        mCameraResult = new CameraResult(0, 2, mDockImageProcessOrder, mCardLanguageOrder, mTripleImageCount,mImageRotateAngle);
                        if (mTakePictureCount == 1 && mIsNextCard == false) {
                            saveHasTokenPic();
                        } else {
                            if (mIsBackSide) {
                                BatchModel mBatchModel = new BatchModel();
                                mBatchModel.mCardID = mCardModel.mID;
                                mBatchModel.mGroupID = MainActivity.mGroupID;
                                // Status 0 with image source 0 marks this record as coming from
                                // this path; the dock paths use source 1.
                                mBatchModel.mStatus = 0;
                                mBatchModel.mImageSource = 0;
                                mBatchModel.mTransLang = AppPreferenceManager.getInstance().getExportLang(this);

                                // Initial model info.
                                ModelInfo mInfo = new ModelInfo();
                                mInfo.mAngle = 0;
                                mInfo.mZoomSize = 1;
                                // The record takes the front process setting and front language
                                // because only the front was captured.
                                mInfo.mImageProcessType = mFrontImageProcessSetting;
                                mInfo.mCardSide = 0;

                                AppPreferenceManager.getInstance();
                                mInfo.mRecogLang = (byte) AppPreferenceManager.getRecognizeLanguage(this, false); // the front language

                                // add to list
                                mBatchModel.mInfos.add(mInfo);
                                // save image bath file name to DB.
                                DBManager.mBatch.insertBatchCard(mBatchModel);
                            }
                            finishCamera(0, true, mCameraResult);
                        }

                        Intent averageIntent = new Intent();
                        averageIntent.setAction("com.zenvetia.update");
                        averageIntent.putExtra("batch_recognize", true);
                        sendBroadcast(averageIntent);
                    } else {
                        // With no pictures the activity simply closes.
                        finishCamera(2, false, null);
                    }
                }
                break;
            case R.id.btn_shutter:
                // The flag is cleared before the sound and the capture request so fast repeated
                // taps cannot queue a second picture.
                if (mCanCapture) {
                    mCanCapture = false;
                    try {
                        AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        if (mgr != null) {
                            int ringerMode = mgr.getRingerMode();
                            // The shutter sound plays only when the ringer is neither silent nor
                            // vibrate; a RuntimeException from the sound is caught so the capture
                            // still goes ahead.
                            if (ringerMode != AudioManager.RINGER_MODE_SILENT && ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
                                @SuppressLint("NewApi") MediaActionSound mSound = new MediaActionSound();
                                mSound.play(MediaActionSound.SHUTTER_CLICK);
                            }
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    mCameraV2.takePicture();
                }
                break;
            case R.id.btn_language:
                if (mLanguagePopWindow != null) {
                    if (!mLanguagePopWindow.isShowing()) {
                        // The popup opens above the button by using a negative y offset: item
                        // height times item count, plus the button height, plus half the nav
                        // height. With 48-pixel items, 5 items, a 100-pixel button and 40 for the
                        // nav, yoffset is 240 + 100 + 20 = 360.
                        int h = (int) getResources().getDimension(R.dimen.camera_lang_item_minHeight) * mLanguagePopWindowListView.getCount();
                        int w = (int) getResources().getDimension(R.dimen.camera_lang_window_margin_left);
                        int remen = (int) getResources().getDimension(R.dimen.camera_lang_nav_up_height);
                        int yoffset = h + v.getHeight() + remen / 2;
                        int maxYoffset = getWindowManager().getDefaultDisplay().getHeight();
                        // When the list is taller than the display, the display height replaces
                        // the list height so the popup offset stays within the screen.
                        if (h > maxYoffset) {
                            yoffset = maxYoffset + v.getHeight() + remen / 2;
                        }
                        mLanguagePopWindow.showAsDropDown(v, -w, -yoffset);
                    } else {
                        mLanguagePopWindow.dismiss();
                    }
                }
                break;
            case R.id.iv_flash:
                ImageView iv_flash = findViewById(R.id.iv_flash);
                // Flips the stored flash flag: when it was on, 43 is applied and the flag saved as
                // false; otherwise 42 is applied and saved as true.
                if (AppPreferenceManager.getCameraFlashValue(getApplicationContext())) {
                    mCameraV2.setFlash(43);
                    iv_flash.setImageResource(R.drawable.selector_camera_flash_off);
                    AppPreferenceManager.setCameraFlashValue(getApplicationContext(), false);
                    Toast.makeText(this, R.string.Tip_camera_flash_off_toast, Toast.LENGTH_SHORT).show();
                } else {
                    mCameraV2.setFlash(42);
                    AppPreferenceManager.setCameraFlashValue(getApplicationContext(), true);
                    iv_flash.setImageResource(R.drawable.selector_camera_flash_on);
                    Toast.makeText(this, R.string.Tip_camera_flash_on_toast, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_info:
                ImageView iv_info = findViewById(R.id.iv_info);
                // Flips focus between 72 and 71, saving the choice first and then applying it to
                // the camera.
                if (AppPreferenceManager.getCameraAFMode(getApplicationContext()) == 72) {
                    AppPreferenceManager.setCameraAFMode(getApplicationContext(), 71);
                    mCameraV2.setFocusMode(71);
                    iv_info.setImageResource(R.drawable.selector_camera_focus_macro);
                    Toast.makeText(this, R.string.Tip_camera_marco_on_toast, Toast.LENGTH_SHORT).show();
                } else {
                    AppPreferenceManager.setCameraAFMode(getApplicationContext(), 72);
                    mCameraV2.setFocusMode(72);
                    iv_info.setImageResource(R.drawable.selector_camera_focus_auto);
                    Toast.makeText(this, R.string.Tip_camera_marco_off_toast, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_qrcode_light:
                ImageView iv_qrcode_light = findViewById(R.id.iv_qrcode_light);
                // The QR light keeps its own preference, separate from the photo flash, and
                // applies the same 42 and 43 values.
                if (AppPreferenceManager.getQRCodeCameraFlashValue(getApplicationContext())) {
                    iv_qrcode_light.setImageResource(R.drawable.selector_camera_qrcode_flash_off);
                    mCameraV2.setFlash(43);
                    AppPreferenceManager.setQRCodeCameraFlashValue(getApplicationContext(), false);
                } else {
                    iv_qrcode_light.setImageResource(R.drawable.selector_camera_qrcode_flash_on);
                    mCameraV2.setFlash(42);
                    AppPreferenceManager.setQRCodeCameraFlashValue(getApplicationContext(), true);
                }
                break;
            case R.id.iv_light:
                ImageView iv_light = findViewById(R.id.iv_light);
                // setLight gets 52 when the stored light flag is on and 51 when off; no preference
                // write happens in this branch.
                if (AppPreferenceManager.getImageProcessLightValue(getApplicationContext())) {
                    mCameraV2.setLight(CameraV2Activity.this, 52);
                    iv_light.setImageResource(R.drawable.selector_camera_image_process_light_off);
                    Toast.makeText(this, R.string.Tip_camera_ip_light_off_toast, Toast.LENGTH_SHORT).show();
                } else {
                    mCameraV2.setLight(CameraV2Activity.this, 51);
                    iv_light.setImageResource(R.drawable.selector_camera_image_process_light_on);
                    Toast.makeText(this, R.string.Tip_camera_ip_light_on_toast, Toast.LENGTH_SHORT).show();
                }

                // Both flags are read again after setLight, and the 0 to 3 value goes only into
                // the slot of the side being captured, so a front card and its back can differ.
                boolean lightTo = AppPreferenceManager.getImageProcessLightValue(getApplicationContext());
                boolean twistTo = AppPreferenceManager.getImageProcessTwistValue(getApplicationContext());
                if(lightTo && twistTo){
                    if (mIsBackSide) {
                        mImageProcessSetting = 3;
                    } else {
                        mFrontImageProcessSetting = 3;
                    }
                }else if(lightTo && !twistTo){
                    if (mIsBackSide) {
                        mImageProcessSetting = 2;
                    } else {
                        mFrontImageProcessSetting = 2;
                    }
                }else if(!lightTo && twistTo){
                    if (mIsBackSide) {
                        mImageProcessSetting = 1;
                    } else {
                        mFrontImageProcessSetting = 1;
                    }
                }else{
                    if (mIsBackSide) {
                        mImageProcessSetting = 0;
                    } else {
                        mFrontImageProcessSetting = 0;
                    }
                }
                break;
            case R.id.iv_cut:
                ImageView iv_cut = findViewById(R.id.iv_cut);
                // Same pattern as the light toggle, with 62 to turn cutting off and 61 to turn it
                // on.
                if (AppPreferenceManager.getImageProcessTwistValue(getApplicationContext())) {
                    mCameraV2.setCut(CameraV2Activity.this, 62);
                    iv_cut.setImageResource(R.drawable.selector_camera_image_process_clip_off);
                    Toast.makeText(this, R.string.Tip_camera_ip_cut_off_toast, Toast.LENGTH_SHORT).show();
                } else {
                    mCameraV2.setCut(CameraV2Activity.this, 61);
                    iv_cut.setImageResource(R.drawable.selector_camera_image_process_clip_on);
                    Toast.makeText(this, R.string.Tip_camera_ip_cut_on_toast, Toast.LENGTH_SHORT).show();
                }
                // The twist flag is read after setCut, and the recomputed value goes into the back
                // slot when mIsBackSide, else the front slot.
                boolean lightTo2 = AppPreferenceManager.getImageProcessLightValue(getApplicationContext());
                boolean twistTo2 = AppPreferenceManager.getImageProcessTwistValue(getApplicationContext());
                if(lightTo2 && twistTo2){
                    if (mIsBackSide) {
                        mImageProcessSetting = 3;
                    } else {
                        mFrontImageProcessSetting = 3;
                    }
                }else if(lightTo2 && !twistTo2){
                    if (mIsBackSide) {
                        mImageProcessSetting = 2;
                    } else {
                        mFrontImageProcessSetting = 2;
                    }
                }else if(!lightTo2 && twistTo2){
                    if (mIsBackSide) {
                        mImageProcessSetting = 1;
                    } else {
                        mFrontImageProcessSetting = 1;
                    }
                }else{
                    if (mIsBackSide) {
                        mImageProcessSetting = 0;
                    } else {
                        mFrontImageProcessSetting = 0;
                    }
                }

                break;
            case R.id.iv_duplex:
                ImageView iv_duplex = findViewById(R.id.iv_duplex);
                if (iv_duplex != null) {
                    // Turning duplex on only flips the flag; turning it off while a card's rear is
                    // still expected first saves the captured front as a single-sided batch
                    // record.
                    if (!mIsDuplex) {
                        mIsDuplex = true;
                        iv_duplex.setImageResource(R.drawable.selector_camera_image_double);
                        Toast.makeText(this, R.string.Tip_camera_card_side_duplex_toast, Toast.LENGTH_SHORT).show();
                    } else {
                        // Save the front side image if it exists.
                        if (mTakePictureCount == 1 && mCardSide == 2) {
                            BatchModel mBatchModel = new BatchModel();
                            mBatchModel.mCardID = mCardModel.mID;
                            mBatchModel.mGroupID = MainActivity.mGroupID;
                            mBatchModel.mStatus = 0;
                            mBatchModel.mImageSource = 1;
                            mBatchModel.mTransLang = AppPreferenceManager.getInstance().getExportLang(this);

                            // Initial model info.
                            ModelInfo mInfo = new ModelInfo();
                            mInfo.mAngle = 0;
                            mInfo.mZoomSize = 1;
                            mInfo.mImageProcessType = mFrontImageProcessSetting;

                            mInfo.mRecogLang = (byte) AppPreferenceManager.getRecognizeLanguage(this, false);
                            mInfo.mCardSide = 0;

                            // add to list
                            mBatchModel.mInfos.add(mInfo);
                            // save image bath file name to DB.
                            DBManager.mBatch.insertBatchCard(mBatchModel);
                        }

                        mIsDuplex = false;
                        iv_duplex.setImageResource(R.drawable.selector_camera_image_single);
                        Toast.makeText(this, R.string.Tip_camera_card_side_single_toast, Toast.LENGTH_SHORT).show();
                    }

                    // The new duplex choice is stored before the side state is reset below.
                    AppPreferenceManager.setCardSideValue(getApplicationContext(), mIsDuplex);

                    // Expecting a rear (2) moves back to a front with a new card ID and a
                    // refreshed counter and cancel icon; 0 is normalised to 1.
                    switch (mCardSide) {
                        case 2: {
                            mCardSide = 1;
                            mIsBackSide = false;
                            mCardModel.mID = CardModelManager.createUniqueID(10);

                            mCardName[0] = mCardModel.mID + "Front.jpg";
                            mCardName[1] = mCardModel.mID + "Back.jpg";
                            mCardName[3] = mCardModel.mID;

                            LinearLayout e_linearLayout_pic_count = (LinearLayout) findViewById(R.id.linearLayout_pic_count);
                            if (mTakePictureCount > 0) {
                                e_linearLayout_pic_count.setVisibility(View.VISIBLE);
                                TextView mTextView_pic_count = (TextView) findViewById(R.id.textview_pic_count);
                                mTextView_pic_count.setVisibility(View.VISIBLE);
                                mTextView_pic_count.setText(String.valueOf(mTakePictureCount));
                                RotateImageView mImageView = (RotateImageView) findViewById(R.id.btn_cancel);
                                mImageView.setImageResource(R.drawable.selector_camera_control_done);
                                if(mCameraFunction == DOCK_MODE){
                                    mPicker.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                e_linearLayout_pic_count.setVisibility(View.GONE);
                            }

                            mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(this, false);
                            if (mCardSide == 2) {
                                mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(this, true);
                            }
                            mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
                            TextView mLanguageTextView = (TextView) findViewById(R.id.btn_language);
                            mLanguageTextView.setText(getString(mDefaultLanguageName));
                        }
                        break;
                        case 0:
                            mCardSide = 1;
                            break;
                        default:
                            break;
                    }
                    // Auto dock mode goes back to the detection hint; manual mode shows the insert
                    // hint for the expected side with the matching outline.
                    if (!mIsManually) {
                        if (mHintTextView != null) {
                            mHintTextView.setText(R.string.Tip_dock_hint_detection);
                        }
                    } else {
                        RotateImageView side_rectangle = (RotateImageView) findViewById(R.id.side_rectangle);
                        if (!mIsDuplex) {
                            mHintTextView.setText(R.string.Tip_dock_hint_insert);
                            side_rectangle.setImageResource(getCardSideResourceID());
                        } else {
                            if (mCardSide == 2) {
                                mHintTextView.setText(R.string.Tip_dock_hint_insert_rear);
                                side_rectangle.setImageResource(getCardSideResourceID());
                            } else if (mCardSide == 1) {
                                mHintTextView.setText(R.string.Tip_dock_hint_insert_front);
                                side_rectangle.setImageResource(getCardSideResourceID());
                            }
                        }
                    }
                    // In dock mode the picker stays visible only while no card has been counted
                    // yet.
                    if (mCameraFunction == DOCK_MODE) {
                        if (mPicker != null) {
                            if (mTakePictureCount == 0) {
                                mPicker.setVisibility(View.VISIBLE);
                            } else {
                                mPicker.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    Button skipButton = (Button) findViewById(R.id.skip_button);
                    skipButton.setVisibility(View.GONE);


                    // Ensure that the first time you enter dock mode, intercept
                    // the newly took photos
                    if (!mIsManually) {
                        JNISDK_ENHANCE.ResetCapRAM();
                        mIsRunning = false;
                        mIsQRRecog = false;
                        mCanDetection = true;
                        mHasRecogText = false;
                    }
                }
                break;
            // Ends the current duplex card without its rear: a captured front is queued as a
            // single-sided record, a fresh card ID is created, and the next picture targets its
            // front file.
            case R.id.skip_button: {
                // Save the front side image if it exists.
                if (mTakePictureCount == 1 && mCardSide == 2) {
                    BatchModel mBatchModel = new BatchModel();
                    mBatchModel.mCardID = mCardModel.mID;
                    mBatchModel.mGroupID = MainActivity.mGroupID;
                    mBatchModel.mStatus = 0;
                    mBatchModel.mImageSource = 1;
                    mBatchModel.mTransLang = AppPreferenceManager.getInstance().getExportLang(this);

                    // Initial model info.
                    ModelInfo mInfo = new ModelInfo();
                    mInfo.mAngle = 0;
                    mInfo.mZoomSize = 1;
                    mInfo.mImageProcessType = mFrontImageProcessSetting;
                    mInfo.mRecogLang = (byte) AppPreferenceManager.getRecognizeLanguage(this, false);
                    mInfo.mCardSide = 0;

                    // add to list
                    mBatchModel.mInfos.add(mInfo);
                    // save image bath file name to DB.
                    DBManager.mBatch.insertBatchCard(mBatchModel);
                }
                mCardSide = 1;
                // Counts each skipped rear; the value is sent back in CameraResult.
                mTripleImageCount++;
                mIsBackSide = false;
                mCardSide = 1;
                mCardModel.mID = CardModelManager.createUniqueID(10);
                mCardName[0] = mCardModel.mID + "Front.jpg";
                mCardName[1] = mCardModel.mID + "Back.jpg";
                mCardName[3] = mCardModel.mID;
                // The front file of the new card becomes the capture target.
                mCurrentImageName = mStorePath + mCardName[0];

                LinearLayout e_linearLayout_pic_count = (LinearLayout) findViewById(R.id.linearLayout_pic_count);
                if (mTakePictureCount > 0) {
                    e_linearLayout_pic_count.setVisibility(View.VISIBLE);
                    TextView mTextView_pic_count = (TextView) findViewById(R.id.textview_pic_count);
                    mTextView_pic_count.setVisibility(View.VISIBLE);
                    mTextView_pic_count.setText(String.valueOf(mTakePictureCount));
                    RotateImageView mImageView = (RotateImageView) findViewById(R.id.btn_cancel);
                    mImageView.setImageResource(R.drawable.selector_camera_control_done);
                    if (mCameraFunction == DOCK_MODE) {
                        mPicker.setVisibility(View.INVISIBLE);
                    }
                } else {
                    e_linearLayout_pic_count.setVisibility(View.GONE);
                }

                if (!mIsManually) {
                    if (mHintTextView != null) {
                        mHintTextView.setText(R.string.Tip_dock_hint_detection);
                    }
                } else {
                    RotateImageView side_rectangle = (RotateImageView) findViewById(R.id.side_rectangle);
                    if (!mIsDuplex) {
                        mHintTextView.setText(R.string.Tip_dock_hint_insert);
                        side_rectangle.setImageResource(getCardSideResourceID());
                    } else {
                        if (mCardSide == 2) {
                            mHintTextView.setText(R.string.Tip_dock_hint_insert_rear);
                            side_rectangle.setImageResource(getCardSideResourceID());
                        } else if (mCardSide == 1) {
                            mHintTextView.setText(R.string.Tip_dock_hint_insert_front);
                            side_rectangle.setImageResource(getCardSideResourceID());
                        }
                    }
                }

                // Reads the front language; mCardSide was set to 1 above, so the rear read that
                // follows does not apply here.
                mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(this, false);
                if (mCardSide == 2) {
                    mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(this, true);
                }
                mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
                TextView mLanguageTextView = (TextView) findViewById(R.id.btn_language);
                mLanguageTextView.setText(getString(mDefaultLanguageName));
                updateSideIndicator(0);

                if (mCameraFunction == DOCK_MODE) {
                    if (mPicker != null) {
                        if (mTakePictureCount == 0) {
                            mPicker.setVisibility(View.VISIBLE);
                        } else {
                            mPicker.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                // As with the duplex toggle, auto mode resets the native capture RAM and the
                // detection flags.
                if (!mIsManually) {
                    JNISDK_ENHANCE.ResetCapRAM();
                    mIsRunning = false;
                    mIsQRRecog = false;
                    mCanDetection = true;
                    mHasRecogText = false;
                }

                Button skipButton = (Button) findViewById(R.id.skip_button);
                skipButton.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * Only the picture count and the card ID are saved; other flags start again from their field
     * defaults on recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mTakePictureCount", mTakePictureCount);
        outState.putString("mCardModel.mID", mCardModel.mID);
    }

    /**
     * Camera opening and closing follow the activity lifecycle through CameraV2.
     */
    @Override
    public void onResume() {
        super.onResume();
        mCameraV2.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mCameraV2.onPause(this);
    }

    /**
     * Selection resets both running flags before switching, so a task from the old function cannot
     * block the new one; the choice is stored as the camera mode.
     */
    @Override
    public void onItemSelected(int index) {
        mCameraFunction = index;
        mIsRunning = false;
        mIsQRRecog = false;

        AppPreferenceManager.setCameraMode(this, mCameraFunction);

        switchFunction(index);
    }

    /**
     * Click stores and applies the function like selection but leaves the running flags as they
     * are.
     */
    @Override
    public void onItemClicked(int index) {
        mCameraFunction = index;
        AppPreferenceManager.setCameraMode(this, mCameraFunction);

        switchFunction(index);
    }


    /**
     * The photo flash control serves every function except 2, which uses the separate QR light;
     * the matching stored flag is applied as 42 or 43. Listeners are attached only when flash is
     * supported, and both controls are hidden otherwise.
     */
    private void updateFlashUI() {
        RotateImageView iv_flash = (RotateImageView) findViewById(R.id.iv_flash);
        if (mCameraV2.isFlashSupported()) {
            iv_flash.setOnClickListener(this);

            if (AppPreferenceManager.getCameraFlashValue(getApplicationContext())) {
                iv_flash.setImageResource(R.drawable.selector_camera_flash_on);
            } else {
                iv_flash.setImageResource(R.drawable.selector_camera_flash_off);
            }
        }
        RotateImageView iv_qrcode_light = (RotateImageView) findViewById(R.id.iv_qrcode_light);
        if (mCameraV2.isFlashSupported()) {
            iv_qrcode_light.setOnClickListener(this);

            if (AppPreferenceManager.getQRCodeCameraFlashValue(getApplicationContext())) {
                iv_qrcode_light.setImageResource(R.drawable.selector_camera_flash_on);
            } else {
                iv_qrcode_light.setImageResource(R.drawable.selector_camera_flash_off);
            }
        }
        // Function 2 is live QR scanning, so the QR light replaces the normal flash control.
        if (mCameraFunction == 2) {
            iv_flash.setVisibility(View.GONE);
            iv_qrcode_light.setVisibility(View.VISIBLE);
            if (AppPreferenceManager.getQRCodeCameraFlashValue(getApplicationContext())) {
                mCameraV2.setFlash(42);
            } else {
                mCameraV2.setFlash(43);
            }
        } else {
            iv_flash.setVisibility(View.VISIBLE);
            iv_qrcode_light.setVisibility(View.GONE);
            if (AppPreferenceManager.getCameraFlashValue(getApplicationContext())) {
                mCameraV2.setFlash(42);
            } else {
                mCameraV2.setFlash(43);
            }
        }

        if (!mCameraV2.isFlashSupported()) {
            iv_flash.setVisibility(View.GONE);
            iv_qrcode_light.setVisibility(View.GONE);
        }

        iv_flash.invalidate();
        iv_qrcode_light.invalidate();
    }

    /**
     * Runs again once the camera is open, because flash support is known only then.
     */
    @Override
    public void onOpenCameraComplete() {
        updateFlashUI();
    }

    /**
     * Outside dock mode, 10 rotates the controls by -90 degrees; any other value is treated as 11,
     * keeps them upright and allows QR detection. Dock mode always uses 11 and 0 degrees.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        if (mCameraFunction != DOCK_MODE) {
            if (orientation == 10) {
                mScreenOrientation = 10;
                setOrientationIndicator(-90);
            } else {
                mScreenOrientation = 11;
                setOrientationIndicator(0);
                mCanDetectQRCode = true;
            }
        } else {
            mScreenOrientation = 11;
            setOrientationIndicator(0);
        }
    }

    /**
     * mIsSaving allows one save at a time; the saver is posted to a Handler tied to the looper of
     * the calling thread and targets the file named by mCurrentImageName at this moment.
     */
    @Override
    public void onCaptureSuccess(Image image) {
        if (!mIsSaving) {
            mIsSaving = true;
            final File file = new File(mCurrentImageName);
            Handler mAnimationHandler = new Handler();
            ImageSaver mImageSaver = new ImageSaver(image, file);
            mAnimationHandler.post(mImageSaver);
        }
    }

    /**
     * Failures are only logged; mCanCapture is not reset here.
     */
    @Override
    public void onCaptureFail(int errorType) {
        Log.d(TAG, "onCaptureFail: " + errorType);
    }

    /**
     * Every frame is closed on each branch so the preview reader can deliver the next one; frames
     * are converted to a byte array only when a task will read mYUVData.
     */
    @Override
    public void onPreview(Image image) {
        if (mCameraFunction == 2) {
            // A QR task starts only when none is pending; mIsQRRecog stays set until onPostExecute
            // clears it.
            if (!mIsRunning && !mIsQRRecog) {
                mIsQRRecog = true;
                mYUVData = ImageUtil.imageToByteArray(image);
                new QRCodeRecognizeTask().execute();
            }
            image.close();
        } else if (mCameraFunction == DOCK_MODE) {
            // Dock frames are dropped while the phone kit dialog is open.
            if (mIsShowDialog) {
                image.close();
                return;
            }
            // After MAX_QRCODE_NUM code-2 results on the first attempt, one frame is saved as a
            // JPEG for the problem report and the warning dialog opens; mIsFirst is cleared so
            // this happens once.
            if (mIsFirst && mNoQRCodeCount >= MAX_QRCODE_NUM) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    mIsFirst = false;
                    mYUVData = ImageUtil.imageToByteArray(image);
                    Size previewSize = mCameraV2.getPreviewSize();
                    if (previewSize != null) {
                        // Keep a snapshot of the preview for the problem report.
                        ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
                        // The frame data is compressed as NV21 at full frame size and quality 100
                        // into TEMP_PATH QRCode.jpg, the file the problem report attaches.
                        new YuvImage(mYUVData, ImageFormat.NV21, previewSize.getWidth(), previewSize.getHeight(), null)
                                .compressToJpeg(new Rect(0, 0, previewSize.getWidth(), previewSize.getHeight()), 100, jpegStream);
                        FileOutputStream output = null;
                        try {
                            output = new FileOutputStream(FileManager.TEMP_PATH + "QRCode.jpg");
                            output.write(jpegStream.toByteArray());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            image.close();
                            if (output != null) {
                                try {
                                    output.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        image.close();
                    }
                    image.close();
                    // Detection is stopped so no capture happens while the dialog waits for a
                    // choice.
                    if (mNoQRCodeCount >= MAX_QRCODE_NUM) {
                        CreateWarning1DLG();
                        mCanDetection = false;
                    }
                } else {
                    image.close();
                }
            } else {
                // Detection starts only when no task is pending, auto snap is off and portrait
                // detection is allowed; in manual mode the frame is converted but no task is
                // started.
                if (!mIsRunning && !mIsQRRecog && !mIsAutoSnap && mCanDetectQRCode) {
                    mYUVData = ImageUtil.imageToByteArray(image);
                    if (!mIsManually) {
                        mIsRunning = true;
                        new QRCodeRecognizeTask().execute();
                    }
                }
                image.close();
            }
        } else {
            image.close();
        }
    }

    /**
     * Set in onCaptureSuccess and cleared at the end of ImageSaver.run, so a second capture that
     * arrives during a save is not written.
     */
    private boolean mIsSaving = false;

    /**
     * Saves the captured image to a file and continues with the current camera mode.
     */
    private class ImageSaver implements Runnable {
        /**
         * The JPEG image
         */
        private Image mImage;

        /**
         * The file we save the image into.
         */
        private File mFile;

        /**
         * Writes one captured JPEG to its target file and then carries on with the flow for
         * mCameraMode, so the next step always sees the file on disk.
         */
        ImageSaver(Image image, File file) {
            mImage = image;
            mFile = file;
        }

        /**
         * The JPEG bytes sit in plane 0; the remaining bytes are copied into a new array and
         * written to the file.
         */
        @Override
        public void run() {
            FileOutputStream output = null;
            try {
                ByteBuffer buffer = mImage.getPlanes()[0].getBuffer();
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                output = new FileOutputStream(mFile);
                output.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mImage.close();
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Mode 0 is dock, 1 and 3 prepare one image with CaptureCardTask, and 2 returns
                // the image path right away; other modes only clear mIsSaving.
                switch (mCameraMode){
                    case 0:
                        // A dock capture queues a batch record and advances the card state;
                        // otherwise the image is recognized through saveHasTokenPic.
                        if (mCameraFunction == DOCK_MODE) {
                            batchCaptureCard();

                            mUpdateUIHandler.sendEmptyMessage(UPDATE_UI_CANCEL);
                        } else {
                            saveHasTokenPic();
                        }
                        mUpdateUIHandler.sendEmptyMessage(UPDATE_UI_PICKER);
                        // Manual dock mode lasts for one capture; it is cleared after each save in
                        // mode 0.
                        mIsManually = false;
                        break;
                    case 1:
                        // The current language byte is the only task argument; CaptureCardTask
                        // reads it as languages[0].
                        new CaptureCardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDefaultLanguage);
                        break;
                    case 2:
                        // Handling received data and passing them to Main Activity as 'result'.
                        mCameraResult = new CameraResult(0, 2);
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("JUDGE_CODE_ID", 0);
                        mBundle.putSerializable("CAMERA_RESULT", mCameraResult);
                        mBundle.putInt("result_camera_mode",mCameraMode);
                        mBundle.putString("result_image_path", mCurrentImageName);
                        Intent intent = new Intent();
                        intent.putExtras(mBundle);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case 3:
                        new CaptureCardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDefaultLanguage);
                        break;
                }
                mIsSaving = false;
            }
        }
    }

    /**
     * Handles the ImagePreview result (request 2004) by reading JUDGE_CODE_ID from the extras: 1
     * back side next, 4 retake, 3 close, 0 done, 5 next card. With no extras judgeCode stays -1
     * and no case runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2004) {
            mIsNextCard = false;

            TextView e_languageBtn = (TextView) findViewById(R.id.btn_language);
            LinearLayout e_linearLayout_pic_count = (LinearLayout) findViewById(R.id.linearLayout_pic_count);
            TextView mTextView_pic_count = (TextView) findViewById(R.id.textview_pic_count);
            RotateImageView mImageView = (RotateImageView) findViewById(R.id.btn_cancel);

            int judgeCode = -1;
            Bundle mResultBundle = null;
            if (data != null && data.getExtras() != null) {
                mResultBundle = data.getExtras();
                judgeCode = mResultBundle.getInt("JUDGE_CODE_ID");
            }
            switch (judgeCode) {
                case 1:
                    // data is non-null in every case, since judgeCode leaves -1 only when data and
                    // its extras exist.
                    mImageRotateAngle.add(data.getExtras().getInt("ROTATE_ANGLE"));

                    // The rear of the same card comes next: the back file becomes the target and
                    // the back language is loaded.
                    mCardSide = 2;
                    mIsBackSide = true;
                    updateSideIndicator(0);
                    mPicker.setVisibility(View.INVISIBLE);

                    mCurrentImageName = mStorePath + mCardName[1];

                    AppPreferenceManager.getInstance();
                    mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(getBaseContext(), mIsBackSide);
                    mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
                    if (e_languageBtn != null) {
                        e_languageBtn.setText(getString(mDefaultLanguageName));
                    }
                    break;
                case 4:
                    // A retake drops the last language entry and deletes the current image; the
                    // count falls only for a front, because only fronts are counted.
                    if (mCardLanguageOrder.size() > 0) {
                        mCardLanguageOrder.remove(mCardLanguageOrder.size() - 1);
                    }

                    File del = new File(mCurrentImageName);
                    if (del.exists()) {
                        del.delete();
                    }

                    if (!mIsBackSide) {
                        mTakePictureCount--;
                    }

                    // The count is clamped so repeated retakes cannot take it below zero.
                    if (mTakePictureCount < 0) {
                        mTakePictureCount = 0;
                    }

                    // With cards already counted, the counter and done icon show and the picker
                    // hides; with none, cancel comes back and the picker returns.
                    if (mTakePictureCount > 0) {
                        if (e_linearLayout_pic_count != null) {
                            e_linearLayout_pic_count.setVisibility(View.VISIBLE);
                        }
                        if (mTextView_pic_count != null) {
                            mTextView_pic_count.setVisibility(View.VISIBLE);
                            mTextView_pic_count.setText(String.valueOf(mTakePictureCount));
                        }

                        if (mImageView != null) {
                            mImageView.setImageResource(R.drawable.selector_camera_control_done);
                        }
                        mPicker.setVisibility(View.INVISIBLE);
                    } else {
                        if (e_linearLayout_pic_count != null) {
                            e_linearLayout_pic_count.setVisibility(View.GONE);
                        }
                        if (mTextView_pic_count != null) {
                            mTextView_pic_count.setVisibility(View.GONE);
                        }
                        if (mImageView != null) {
                            mImageView.setImageResource(R.drawable.selector_camera_control_cancel);
                        }
                        mPicker.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    finishCamera(3, false, null);
                    break;
                case 0:
                    mImageRotateAngle.add(data.getExtras().getInt("ROTATE_ANGLE"));

                    // Done returns the collected lists in a result with first code 0 and closes
                    // the camera.
                    mCameraResult = new CameraResult(0, 2, mDockImageProcessOrder, mCardLanguageOrder, mTripleImageCount,mImageRotateAngle);
                    finishCamera(0, true, mCameraResult);
                    break;
                case 5:
                    // Next card marks mIsNextCard so cancel will not recognize again, and starts a
                    // new card ID with its front file as the target.
                    mIsNextCard = true;
                    mImageRotateAngle.add(data.getExtras().getInt("ROTATE_ANGLE"));

                    mCardSide = 1;
                    updateSideIndicator(0);
                    mPicker.setVisibility(View.INVISIBLE);

                    mCardModel.mID = CardModelManager.createUniqueID(10);
                    mCardName[0] = mCardModel.mID + "Front.jpg";
                    mCardName[1] = mCardModel.mID + "Back.jpg";
                    mCardName[3] = mCardModel.mID;
                    mCurrentImageName = mStorePath + mCardName[0];

                    if (mTakePictureCount > 0) {
                        if (e_linearLayout_pic_count != null) {
                            e_linearLayout_pic_count.setVisibility(View.VISIBLE);
                        }
                        if (mTextView_pic_count != null) {
                            mTextView_pic_count.setVisibility(View.VISIBLE);
                            mTextView_pic_count.setText(String.valueOf(mTakePictureCount));
                        }
                    } else {
                        if (e_linearLayout_pic_count != null) {
                            e_linearLayout_pic_count.setVisibility(View.GONE);
                        }
                        if (mTextView_pic_count != null) {
                            mTextView_pic_count.setVisibility(View.GONE);
                        }
                    }

                    mIsBackSide = false;

                    AppPreferenceManager.getInstance();
                    mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(getBaseContext(), mIsBackSide);
                    mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
                    if (e_languageBtn != null) {
                        e_languageBtn.setText(getString(mDefaultLanguageName));
                    }
                    break;
            }
        }
    }

    /**
     * Clears mIsRunning and finishes the activity.
     */
    private void finishCamera(int iMode, boolean bFlag, CameraResult aCameraResult) {
        mIsRunning = false;

        finish();
    }

    /**
     * Lays out controls for a function index: 1 single capture, 2 QR scanning, 0 dock, 3 and 4
     * plain capture. Choosing dock before the phone kit is purchased opens the purchase dialog in
     * place of the layout change.
     */
    private void switchFunction(int index) {
        if (index == DOCK_MODE && !AppPreferenceManager.getIsBuyPhoneKit(this) && !mIsShowDialog) {
            showPhoneKitDLG();
        } else {
            HorizontalPicker picker = (HorizontalPicker) findViewById(R.id.picker);
            LinearLayout ll_dock_status = (LinearLayout) findViewById(R.id.ll_dock_status);
            RotateImageView iv_flash = (RotateImageView) findViewById(R.id.iv_flash);
            RotateImageView iv_light = (RotateImageView) findViewById(R.id.iv_light);
            RotateImageView iv_cut = (RotateImageView) findViewById(R.id.iv_cut);
            RotateImageView iv_duplex = (RotateImageView) findViewById(R.id.iv_duplex);
            RotateImageView iv_qrcode_light = (RotateImageView) findViewById(R.id.iv_qrcode_light);
            RotateImageView btn_cancel_qrcode = (RotateImageView) findViewById(R.id.btn_cancel_qrcode);
            RotateImageView iv_info = (RotateImageView) findViewById(R.id.iv_info);
            Button skipButton = (Button) findViewById(R.id.skip_button);
            RotateImageView btn_shutter = (RotateImageView) findViewById(R.id.btn_shutter);
            TextView btn_language = (TextView) findViewById(R.id.btn_language);
            RotateImageView btn_cancel = (RotateImageView) findViewById(R.id.btn_cancel);
            switch (index) {
                case 1:
                    // For index 1 the picker and language button show only when launched in dock
                    // mode.
                    if (mCameraMode == DOCK_MODE) {
                        picker.setVisibility(View.VISIBLE);
                        btn_language.setVisibility(View.VISIBLE);
                    } else {
                        picker.setVisibility(View.GONE);
                        btn_language.setVisibility(View.GONE);
                    }
                    btn_shutter.setVisibility(View.VISIBLE);
                    btn_cancel.setVisibility(View.VISIBLE);
                    btn_cancel_qrcode.setVisibility(View.GONE);

                    ll_dock_status.setVisibility(View.GONE);
                    if (mCameraV2.isFlashSupported()) {
                        iv_flash.setVisibility(View.VISIBLE);
                    } else {
                        iv_flash.setVisibility(View.GONE);
                    }
                    if (mCameraV2.isMacroSupported()) {
                        iv_info.setVisibility(View.VISIBLE);
                    } else {
                        iv_info.setVisibility(View.GONE);
                    }
                    iv_light.setVisibility(View.VISIBLE);
                    iv_cut.setVisibility(View.VISIBLE);

                    iv_duplex.setVisibility(View.GONE);
                    iv_qrcode_light.setVisibility(View.GONE);
                    skipButton.setVisibility(View.GONE);
                    break;
                case 2:

                    picker.setVisibility(View.VISIBLE);
                    btn_shutter.setVisibility(View.GONE);
                    btn_language.setVisibility(View.GONE);
                    btn_cancel.setVisibility(View.GONE);
                    btn_cancel_qrcode.setVisibility(View.VISIBLE);

                    ll_dock_status.setVisibility(View.GONE);

                    iv_flash.setVisibility(View.GONE);
                    iv_info.setVisibility(View.GONE);
                    iv_light.setVisibility(View.GONE);
                    iv_cut.setVisibility(View.GONE);
                    iv_duplex.setVisibility(View.GONE);
                    iv_qrcode_light.setVisibility(View.VISIBLE);

                    skipButton.setVisibility(View.GONE);
                    break;
                case 0:
                    // Dock detection is allowed right away when the camera already reports 11.
                    if (mCameraV2.getOrientation() == 11) {
                        mCanDetectQRCode = true;
                    }
                    picker.setVisibility(View.VISIBLE);
                    // The shutter is shown in manual dock mode only; in auto mode captures come
                    // from doAction.
                    if (!mIsManually) {
                        btn_shutter.setVisibility(View.GONE);
                    } else {
                        btn_shutter.setVisibility(View.VISIBLE);
                    }
                    btn_language.setVisibility(View.VISIBLE);
                    btn_cancel.setVisibility(View.VISIBLE);
                    btn_cancel_qrcode.setVisibility(View.GONE);

                    ll_dock_status.setVisibility(View.VISIBLE);

                    if (mCameraV2.isFlashSupported()) {
                        iv_flash.setVisibility(View.VISIBLE);
                    } else {
                        iv_flash.setVisibility(View.GONE);
                    }
                    if (mCameraV2.isMacroSupported()) {
                        iv_info.setVisibility(View.VISIBLE);
                    } else {
                        iv_info.setVisibility(View.GONE);
                    }
                    iv_light.setVisibility(View.VISIBLE);
                    iv_cut.setVisibility(View.VISIBLE);
                    iv_duplex.setVisibility(View.VISIBLE);
                    iv_qrcode_light.setVisibility(View.GONE);

                    skipButton.setVisibility(View.GONE);
                    break;
                case 3:
                case 4:
                    picker.setVisibility(View.GONE);
                    btn_shutter.setVisibility(View.VISIBLE);
                    btn_language.setVisibility(View.GONE);
                    btn_cancel.setVisibility(View.VISIBLE);
                    btn_cancel_qrcode.setVisibility(View.GONE);

                    ll_dock_status.setVisibility(View.GONE);
                    if (mCameraV2.isFlashSupported()) {
                        iv_flash.setVisibility(View.VISIBLE);
                    } else {
                        iv_flash.setVisibility(View.GONE);
                    }
                    if (mCameraV2.isMacroSupported()) {
                        iv_info.setVisibility(View.VISIBLE);
                    } else {
                        iv_info.setVisibility(View.GONE);
                    }
                    iv_light.setVisibility(View.GONE);
                    iv_cut.setVisibility(View.GONE);
                    iv_duplex.setVisibility(View.GONE);
                    iv_qrcode_light.setVisibility(View.GONE);

                    skipButton.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // Flash controls depend on the function just applied, so they are refreshed last.
            updateFlashUI();
        }
    }

    /**
     * Sets the base control visibility for the launch mode; mode 2 leaves the dock status row as
     * it was, and mode 4 matches no case.
     */
    private void switchMode(int mode) {
        LinearLayout ll_dock_status = (LinearLayout) findViewById(R.id.ll_dock_status);
        RotateImageView iv_flash = (RotateImageView) findViewById(R.id.iv_flash);
        RotateImageView iv_light = (RotateImageView) findViewById(R.id.iv_light);
        RotateImageView iv_cut = (RotateImageView) findViewById(R.id.iv_cut);
        RotateImageView iv_duplex = (RotateImageView) findViewById(R.id.iv_duplex);
        RotateImageView iv_qrcode_light = (RotateImageView) findViewById(R.id.iv_qrcode_light);
        Button skipButton = (Button) findViewById(R.id.skip_button);
        RotateImageView btn_cancel_qrcode = (RotateImageView) findViewById(R.id.btn_cancel_qrcode);
        switch (mode) {
            case 0:
                ll_dock_status.setVisibility(View.GONE);
                if (mCameraV2.isFlashSupported()) {
                    iv_flash.setVisibility(View.VISIBLE);
                } else {
                    iv_flash.setVisibility(View.GONE);
                }
                iv_light.setVisibility(View.VISIBLE);
                iv_cut.setVisibility(View.VISIBLE);
                iv_duplex.setVisibility(View.GONE);
                iv_qrcode_light.setVisibility(View.GONE);

                skipButton.setVisibility(View.GONE);
                btn_cancel_qrcode.setVisibility(View.GONE);
                break;
            case 1:
                ll_dock_status.setVisibility(View.GONE);
                if (mCameraV2.isFlashSupported()) {
                    iv_flash.setVisibility(View.VISIBLE);
                } else {
                    iv_flash.setVisibility(View.GONE);
                }
                iv_light.setVisibility(View.VISIBLE);
                iv_cut.setVisibility(View.VISIBLE);
                iv_duplex.setVisibility(View.GONE);
                iv_qrcode_light.setVisibility(View.GONE);

                skipButton.setVisibility(View.GONE);
                btn_cancel_qrcode.setVisibility(View.GONE);
                break;
            case 2:
                if (mCameraV2.isFlashSupported()) {
                    iv_flash.setVisibility(View.VISIBLE);
                } else {
                    iv_flash.setVisibility(View.GONE);
                }
                iv_light.setVisibility(View.GONE);
                iv_cut.setVisibility(View.GONE);
                iv_duplex.setVisibility(View.GONE);
                iv_qrcode_light.setVisibility(View.GONE);

                skipButton.setVisibility(View.GONE);
                btn_cancel_qrcode.setVisibility(View.GONE);
                break;
            case 3:
                ll_dock_status.setVisibility(View.GONE);
                if (mCameraV2.isFlashSupported()) {
                    iv_flash.setVisibility(View.VISIBLE);
                } else {
                    iv_flash.setVisibility(View.GONE);
                }
                iv_light.setVisibility(View.VISIBLE);
                iv_cut.setVisibility(View.VISIBLE);
                iv_duplex.setVisibility(View.GONE);
                iv_qrcode_light.setVisibility(View.GONE);

                skipButton.setVisibility(View.GONE);
                btn_cancel_qrcode.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Runs one preview analysis off the UI thread on mYUVData: QR decoding in function 2 or the
     * dock stability check in function 0.
     */
    class QRCodeRecognizeTask extends AsyncTask<Void, Void, Integer> {
        /**
         * 2048-character output buffer filled by the native QR decoder and read back as a string
         * after trim.
         */
        private char[] mQRCodeResult = new char[2048];

        QRCodeRecognizeTask() {// No need to present or initial parameters.
        }

        /**
         * Returns -1 when no preview size is known; in dock mode doAction turns -1 into the memory
         * error toast. With any function other than 2 or 0 the result stays 0.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            if (isCancelled()) {
                // Return a integer based on you status.
                return 0;
            }
            int resultValue = 0;
            Size previewImageSize;

            previewImageSize = mCameraV2.getPreviewYUVSize();

            if (previewImageSize != null) {
                if (mCameraFunction == 2) {
                    // A return of 0 from the decoder is treated as a detected code in
                    // onPostExecute.
                    resultValue = JNISDK_QRCODE.deQRCode_Unicode_YUV(mYUVData, previewImageSize.getWidth(), previewImageSize.getHeight(), true, 0, mQRCodeResult);
                } else if (mCameraFunction == DOCK_MODE) {
                    // The dock check returns codes read by doAction: 1 capture, 0 idle, 2 no QR
                    // code, 3 text seen, -1 error, -1000 recreate state.
                    resultValue = JNISDK_ENHANCE.ImgStableQR_YUV(mYUVData, previewImageSize.getWidth(), previewImageSize.getHeight(), DO_CAPTURE_TIME);
                }
            } else {
                resultValue = -1;
            }
            return resultValue;
        }

        /**
         * Handles the analysis on the UI thread; a cancelled task only clears the flags so the
         * next frame can start a new one.
         */
        @Override
        protected void onPostExecute(Integer aResultValue) {
            super.onPostExecute(aResultValue);
            if (isCancelled()) {
                // Reset the running flags so that recognition can be started again.
                mIsQRRecog = false;
                mIsRunning = false;
                return;
            }

            if (mCameraFunction == 2) {
                // On a detected code the camera is paused and the text is tried as a vCard first,
                // then through the signature parser.
                if (aResultValue == 0) {
                    // QR code was detected.
                    mCameraV2.onPause(CameraV2Activity.this);

                    ArrayList<CardModel> mQRCardArray = VCard_IO.parserVCard(getApplicationContext(), String.valueOf(mQRCodeResult).trim());
                    if (mQRCardArray == null || mQRCardArray.size() == 0) {
                        ParserUtil.PARSER_PARAM parserParam = new ParserUtil.PARSER_PARAM();
                        parserParam.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
                        parserParam.mCardType = 2;
                        parserParam.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(CameraV2Activity.this);
                        parserParam.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(CameraV2Activity.this);

                        char[] mResultArray = new char[2048];
                        // The raw text goes through the native signature parser; when its first
                        // output char is the terminator the raw text is passed to the editor as
                        // e_signature_string.
                        JNISDK.ParsingSignature(mQRCodeResult, mResultArray);
                        ParserUtil.parseKernelResult(CameraV2Activity.this.getApplicationContext(), mCardModel, mResultArray, parserParam);
                        parserParam.mResult = mResultArray.clone();

                        Intent newCardActivityIntent = new Intent(getApplicationContext(), CardEditorActivity.class);
                        newCardActivityIntent.putExtra("new_mode", 2);
                        newCardActivityIntent.putExtra("parser_param_front", parserParam);
                        if (mResultArray[0] == '\0') {
                            newCardActivityIntent.putExtra("e_signature_string", String.valueOf(mQRCodeResult).trim());
                        }
                        startActivity(newCardActivityIntent);
                    } else {
                        // QR code data was parsed as a vCard.
                        CardModelManager.filterEmptyOrDuplicateFields(mQRCardArray.get(0).mNormalizedFields);
                        mQRCardArray.get(0).mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                        mQRCardArray.get(0).mRecognizedTime = mQRCardArray.get(0).mCreatedTime;

                        GroupModel tempGroup = new GroupModel();
                        // Group 1 is mapped to group 100 for this card; any other current group is
                        // kept.
                        if (MainActivity.mGroupID == 1) {
                            tempGroup.mID = 100;// Shared Cards -> My Cards
                        } else {
                            tempGroup.mID = MainActivity.mGroupID;
                        }

                        mQRCardArray.get(0).mGroups.add(tempGroup);

                        ParserUtil.PARSER_PARAM parserParam = new ParserUtil.PARSER_PARAM();
                        parserParam.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
                        parserParam.mCardType = 2/* PPBCS_CARD_TYPE_QRCODE */;
                        parserParam.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(CameraV2Activity.this);
                        parserParam.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(CameraV2Activity.this);

                        // This CardEditorActivity is for the "Shared Card" data.
                        Intent intent = new Intent(getApplicationContext(), CardEditorActivity.class);
                        intent.putExtra("card_id", mQRCardArray.get(0).mID);
                        intent.putExtra("parser_param_front", parserParam);
                        intent.putExtra("new_mode", 4);
                        // The card object is handed over through a static field on
                        // CardEditorActivity, and only its ID goes in the intent.
                        CardEditorActivity.mCard = mQRCardArray.get(0);
                        startActivity(intent);
                    }

                    // The camera closes after either editor path starts.
                    finishCamera(0, true, mCameraResult);
                } else {
                    // With no code found both flags clear so the next preview frame is tried.
                    mIsRunning = false;
                    mIsQRRecog = false;
                }
            } else if (mCameraFunction == DOCK_MODE) {
                // With detection stopped, for example after a capture or the warning, the native
                // state is reset and the result ignored.
                if (mCanDetection) {
                    doAction(aResultValue);
                } else {
                    JNISDK_ENHANCE.ResetCapRAM();
                }
                mIsRunning = false;
                mIsQRRecog = false;
            }
        }
    }

    /**
     * Handles the dock detection result: takes a picture when a card is fully
     * detected, otherwise updates the hint.
     */
    private void doAction(int aReturnCode) {
        // Acts on one dock detection code. -1000 recreates the native capture state before the
        // other checks run.
        if (aReturnCode == -1000) {
            JNISDK_ENHANCE.CreateCaptram();
        }

        // The skip button is visible only in dock duplex mode while a rear is expected.
        Button skipButton = (Button) findViewById(R.id.skip_button);
        skipButton.setVisibility(View.GONE);
        if (mCameraFunction == DOCK_MODE && mIsDuplex && mCardSide == 2) {
            skipButton.setVisibility(View.VISIBLE);
        }
        Log.i("DockTrace", "aReturnCode="+aReturnCode);
        Log.i("DockTrace", "mNoQRCodeCount="+mNoQRCodeCount);
        // Code 1 triggers the automatic picture: capture hint, shutter sound when the ringer
        // allows it, and detection stops until batchCaptureCard turns it back on.
        if (aReturnCode == 1) {
            if (mHintTextView != null) {
                mHintTextView.setText(R.string.Tip_dock_hint_capture);
            }

            try {
                AudioManager mgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                if (mgr != null) {
                    int ringerMode = mgr.getRingerMode();
                    if (ringerMode != AudioManager.RINGER_MODE_SILENT && ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
                        @SuppressLint("NewApi") MediaActionSound mSound = new MediaActionSound();
                        mSound.play(MediaActionSound.SHUTTER_CLICK);
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            mCanDetection = false;
            mHasRecogText = false;
            if (mCameraV2 != null) {
                mCameraV2.takePicture();
            }
        } else if (aReturnCode == 0) {
            // Code 0 brings back the insert hint for the expected side, but only after text has
            // been seen.
            if (mHasRecogText) {
                if (mHintTextView != null) {
                    RotateImageView side_rectangle = (RotateImageView) findViewById(R.id.side_rectangle);
                    if (!mIsDuplex) {
                        mHintTextView.setText(R.string.Tip_dock_hint_insert);
                        side_rectangle.setImageResource(getCardSideResourceID());
                    } else {
                        if (mCardSide == 2) {
                            mHintTextView.setText(R.string.Tip_dock_hint_insert_rear);
                            side_rectangle.setImageResource(getCardSideResourceID());
                        } else if (mCardSide == 1) {
                            mHintTextView.setText(R.string.Tip_dock_hint_insert_front);
                            side_rectangle.setImageResource(getCardSideResourceID());
                        }
                    }
                }

            }

        } else if (aReturnCode == 2) {
            // Code 2 raises mNoQRCodeCount up to MAX_QRCODE_NUM; once the count is there,
            // onPreview's snapshot branch usually takes the next frame, and a result that still
            // finds mIsFirst set opens the warning here.
            if (mNoQRCodeCount >= MAX_QRCODE_NUM) {
                Log.i("DockTrace", "mIsFirst="+mIsFirst);
                if (mIsFirst) {
                    CreateWarning1DLG();
                    mCanDetection = false;
                }
            } else {
                mNoQRCodeCount++;
            }

        } else if (aReturnCode == 3) {
            // Code 3 ends the first attempt and records that text was seen; with cards counted the
            // picker is hidden.
            mIsFirst = false;
            mHasRecogText = true;
            if (mTakePictureCount > 0) {
                HorizontalPicker picker = (HorizontalPicker) findViewById(R.id.picker);
                picker.setVisibility(View.INVISIBLE);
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
        } else if (aReturnCode == -1) {
            Toast.makeText(this, R.string.Tip_dock_warning_memory_error, Toast.LENGTH_LONG).show();
        }
        mIsRunning = false;
    }

    /**
     * Orientation 10 uses the landscape outline and anything else the portrait one, with the back
     * variant whenever mIsBackSide is true.
     */
    private int getCardSideResourceID() {
        int mCardResourceID;
        if (mScreenOrientation == 10) {
            mCardResourceID = R.drawable.card_land_front_side;
            if (mIsBackSide) {
                mCardResourceID = R.drawable.card_land_back_side;
            }
        } else {
            mCardResourceID = R.drawable.card_port_front_side;
            if (mIsBackSide) {
                mCardResourceID = R.drawable.card_port_back_side;
            }
        }
        return mCardResourceID;
    }

    /**
     * Shows the warning dialog when the dock repeatedly detects no QR code.
     * <br>
     * User may select to take photos manually or to send a problem report.
     */
    private void CreateWarning1DLG() {
        // The manual button turns on manual mode; switchFunction(DOCK_MODE) runs in onPostExecute
        // of an empty task so it happens on the UI thread after the click handler has returned.
        new AlertDialog.Builder(CameraV2Activity.this).setCancelable(false).setMessage(R.string.Tip_dock_button_error_message1).setPositiveButton(R.string.Com_dock_button_manual, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                mIsManually = true;
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        switchFunction(DOCK_MODE);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }).setNegativeButton(R.string.Com_dock_button_problem_send, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The problem report collects logs in the background behind a progress dialog,
                // then sends them with the saved QRCode.jpg, falling back to a mailto chooser, and
                // closes the camera either way.
                new AsyncTask<Void, Void, Boolean>() {
                    private ProgressDialog mProgressDialog;
                    private LogCollector mLogCollector = new LogCollector(CameraV2Activity.this);

                    @Override
                    protected void onPreExecute() {
                        mProgressDialog = ProgressDialog.show(CameraV2Activity.this, null, getString(R.string.Tip_setting_active_code_message_activating), true);
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return mLogCollector.collect();
                    }


                    @Override
                    protected void onPostExecute(Boolean value) {
                        // The file name is the date info with spaces turned into underscores and
                        // colons and dashes removed, so "a-b c:d" becomes "ab_cd", stored at the
                        // external storage root with .txt.
                        final String tNowDataInfo = DateTimeUtil.getNowDateInfo();
                        final String tSubject = getResources().getString(R.string.Com_app_feedback_email_address);
                        String tBody = getResources().getString(R.string.Com_app_feedback_email_subject) + " " + DateTimeUtil.getBuildVersion(CameraV2Activity.this) + " " + tNowDataInfo;
                        if (VersionManager.isLiteVersion(CameraV2Activity.this)) {
                            tBody = tBody + " Lite";
                        }

                        final String tPreface = getResources().getString(R.string.Tip_app_feedback_email_prompt);
                        String tContent = LogUtil.getFeedbackInfo(CameraV2Activity.this, tPreface, MainActivity.mIsLitePurchased);

                        final String tFileName = tNowDataInfo.replace(" ", "_").replace(":", "").replace("-", "");
                        String tPath = Environment.getExternalStorageDirectory().toString() + File.separator + tFileName + ".txt";

                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }

                        String tQRCodeFile = FileManager.TEMP_PATH + "QRCode.jpg";

                        // Its first argument is the string from the feedback address resource, and
                        // the second is the subject resource plus the build version and date info,
                        // with " Lite" appended for the lite version.
                        if (!mLogCollector.sendLogFile(tSubject, tBody, tContent, "Preface\nPreface line 2", tPath, tQRCodeFile)) {
                            String uriText = "mailto:" + getResources().getString(R.string.Com_app_feedback_email_address);
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uriText));
                            intent.putExtra(Intent.EXTRA_SUBJECT, tBody);
                            intent.putExtra(Intent.EXTRA_TEXT, tContent);
                            startActivity(Intent.createChooser(intent, null));
                        }
                        finish();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }).show();

    }

    /**
     * Processes the captured image and returns its path to the calling activity.
     */
    private class CaptureCardTask extends AsyncTask<Byte, Integer, Boolean> {
        /**
         * Prepares one captured image for modes 1 and 3: optional image processing in place, then
         * native recognition whose returned rotation is applied to the JPEG, and an OK result
         * carrying the image path.
         */
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressDialog.show(CameraV2Activity.this, null, getString(R.string.Tip_PreparingData), true);
        }

        /**
         * The first language byte is used; the app signature and data directory are passed to the
         * native recognizer.
         */
        @Override
        protected Boolean doInBackground(Byte... languages) {
            boolean isSuccess = false;

            try {
                Signature[] tSignature = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                String mDataPath = getApplicationContext().getApplicationInfo().dataDir + File.separator;

                ParserUtil.PARSER_PARAM parserParam = new ParserUtil.PARSER_PARAM();
                parserParam.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
                parserParam.mCardType = 0;
                parserParam.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(CameraV2Activity.this);
                parserParam.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(CameraV2Activity.this);

                char[] mResultArray = new char[2048];
                byte[] imagedata = FileUtil.readBytesFromFile(mCurrentImageName);
                parserParam.mCardSide = 0;

                // Processing runs only for a non-zero front setting, with eight parameters set to
                // -1, an empty first path and the same file given as the source.
                int processSetting = mFrontImageProcessSetting;
                if (processSetting != 0) {
                    int[] processParams = new int[8];
                    for (int i = 0; i < processParams.length; i++) {
                        processParams[i] = -1;
                    }
                    JNISDK_ENHANCE.AutoImageProcess(imagedata, 1, processSetting, processParams, "".getBytes(),
                            mCurrentImageName.getBytes(), 1);
                }

                byte exportLang = (byte) AppPreferenceManager.getInstance().getExportLang(CameraV2Activity.this);
                int rotation = JNISDK.Understanding_BizCard_Batch(mDataPath.getBytes(), imagedata, 1, 1, mResultArray, (byte) -1,
                        languages[0], exportLang, tSignature[0].toCharsString().getBytes());
                // A positive rotation from the recognizer rotates the JPEG file in place; zero or
                // a negative value leaves it untouched.
                if (rotation > 0) {
                    JNISDK.JpegFileRotation(mCurrentImageName.getBytes(), rotation, mCurrentImageName.getBytes());
                }

                // The OK result is set in the background before onPostExecute finishes the
                // activity, so the caller receives the image path.
                mCameraResult = new CameraResult(0, 2);
                Bundle mBundle = new Bundle();
                mBundle.putInt("JUDGE_CODE_ID", 0);
                mBundle.putSerializable("CAMERA_RESULT", mCameraResult);
                mBundle.putInt("result_camera_mode", mCameraMode);
                mBundle.putString("result_image_path", mCurrentImageName);
                Intent intent = new Intent();
                intent.putExtras(mBundle);
                setResult(RESULT_OK, intent);
                isSuccess = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return isSuccess;
        }

        /**
         * Closes the progress dialog and finishes whether or not the work succeeded.
         */
        @Override
        protected void onPostExecute(Boolean isRecognized) {
            super.onPostExecute(isRecognized);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            mIsRecognizing = false;
            finish();
        }
    }

    /**
     * Processes the captured card image and opens the preview or the card editor.
     */
    private class RecognizeCardTask extends AsyncTask<Byte, Integer, Boolean> {
        /**
         * Processes the current card side, then opens ImagePreview for function 1 or the card
         * editor otherwise. The parser params are held as a field so onPostExecute can pass them
         * to the editor.
         */
        private ProgressDialog mProgressDialog;
        private ParserUtil.PARSER_PARAM mParserParam = new ParserUtil.PARSER_PARAM();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressDialog.show(CameraV2Activity.this, null, getString(R.string.Tip_PreparingData), true);
        }

        /**
         * Each passed language byte picks the side by mIsBackSide; a missing image file returns
         * false at once, so the preview does not open.
         */
        @Override
        protected Boolean doInBackground(Byte... languages) {// languages must be byte type
            boolean isSuccess = false;

            try {
                Signature[] tSignature = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                String mDataPath = getApplicationContext().getApplicationInfo().dataDir + File.separator;

                CardModel mOutputCardModel = new CardModel();
                // The card ID comes from mCardName[3], so the image paths below follow the current
                // card.
                mOutputCardModel.mID = mCardName[3];
                mOutputCardModel.mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                mOutputCardModel.mRecognizedTime = mOutputCardModel.mCreatedTime;

                mParserParam.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
                mParserParam.mCardType = 0;
                mParserParam.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(CameraV2Activity.this);
                mParserParam.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(CameraV2Activity.this);

                char[] mResultArray = new char[2048];

                for (int i = 0; i < languages.length; ++i) {
                    byte[] imageFile;

                    int isFlipSetting = mFrontImageProcessSetting;

                    /* add language code to DB value */
                    mOutputCardModel.mFrontRecognizedLang = String.valueOf(languages[i]);
                    mParserParam.mCardSide = 0;

                    if (mIsBackSide) {
                        // The back side uses the back process setting and rear language field, and
                        // the parser side becomes 1.
                        isFlipSetting = mImageProcessSetting;
                        mOutputCardModel.mRearRecognizedLang = String.valueOf(languages[i]);
                        mParserParam.mCardSide = 1;
                    }

                    String file_name = ImageManager.getCardImagePath(mOutputCardModel.mID, !mIsBackSide);
                    imageFile = FileUtil.readBytesFromFile(file_name);
                    if (imageFile == null) {
                        return false;
                    }

                    // Non-zero settings write the processed bitmap to the card bitmap path,
                    // reading from the card image path.
                    if(isFlipSetting != 0) {
                        String mWorldCardImagePath = ImageManager.getCardBitmapPath(mOutputCardModel.mID, !mIsBackSide);
                        int[] processParams = new int[8];
                        for (int j = 0; j < processParams.length; j++) {
                            processParams[j] = -1;
                        }
                        JNISDK_ENHANCE.AutoImageProcess(imageFile, 1, isFlipSetting, processParams,
                                mWorldCardImagePath.getBytes(), file_name.getBytes(), 1);
                    }
                }// end of for languages loop

                isSuccess = true;

                // The result array goes into the parser params only when the editor will open,
                // that is when the function is not 1.
                if (isSuccess && mCameraFunction != 1) {
                    mParserParam.mResult = mResultArray.clone();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isSuccess;
        }

        /**
         * Function 1 counts fronts and opens ImagePreview with request 2004, whose reply arrives
         * in onActivityResult; other functions open the editor and close. mCanCapture is set back
         * even on failure.
         */
        @Override
        protected void onPostExecute(Boolean isRecognized) {
            super.onPostExecute(isRecognized);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            mIsRecognizing = false;
            if (isRecognized) {
                if (mCameraFunction == 1) {
                    if (!mIsBackSide) {
                        mTakePictureCount++;
                    }

                    Bundle tBundle = new Bundle();
                    tBundle.putString("STORE_PATH", mStorePath);
                    tBundle.putString("IMAGE_NAME", mCurrentImageName);
                    tBundle.putString("CARD_ID", mCardName[3]);
                    tBundle.putByte("CARD_LANGUAGE", mDefaultLanguage);
                    // The preview receives 0 as its process setting, not the side setting used
                    // above.
                    tBundle.putInt("IMAGE_PROCESS_SETTING", 0);

                    tBundle.putInt("COUNT", mTakePictureCount);
                    tBundle.putBoolean("BACKSIDE", mIsBackSide);
                    tBundle.putBoolean("INTENT", false);

                    Intent tIntent = new Intent();
                    tIntent.putExtras(tBundle);
                    tIntent.setClass(getApplicationContext(), ImagePreview.class);
                    startActivityForResult(tIntent, 2004);

                } else {
                    Intent tIntent = new Intent(getApplicationContext(), CardEditorActivity.class);
                    tIntent.putExtra("card_id", mCardName[3]);
                    tIntent.putExtra("parser_param_front", mParserParam);
                    tIntent.putExtra("new_mode", 2);
                    startActivity(tIntent);
                    finishCamera(0, true, mCameraResult);
                }
            }

            mCanCapture = true;
        }

    }

    /**
     * Starts recognition of the current card side; when a rear is expected the back language
     * replaces mDefaultLanguage first.
     */
    private void saveHasTokenPic() {
        if (mCardSide == 2) {
            mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(this, true);
        }
        RecognizeCardTask task = new RecognizeCardTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDefaultLanguage);
    }

    /**
     * Message codes for mUpdateUIHandler, sent from ImageSaver after a dock capture.
     */
    private final int UPDATE_UI_PICKER = 0;
    private final int UPDATE_UI_CANCEL = 1;

    /**
     * Created when the activity object is built, so it is bound to that thread's looper and runs
     * view updates there.
     */
    private Handler mUpdateUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_UI_PICKER:
                    // The picker stays visible only until the first card is counted.
                    if (mCameraFunction == DOCK_MODE) {
                        if (mPicker != null) {
                            if (mTakePictureCount == 0) {
                                mPicker.setVisibility(View.VISIBLE);
                            } else {
                                mPicker.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    break;
                case UPDATE_UI_CANCEL:
                    // The cancel button becomes done once a card is counted.
                    if (mCameraFunction == DOCK_MODE) {
                        RotateImageView btn_cancel = (RotateImageView) findViewById(R.id.btn_cancel);
                        if (mTakePictureCount > 0) {
                            btn_cancel.setImageResource(R.drawable.selector_camera_control_done);
                        } else {
                            btn_cancel.setImageResource(R.drawable.selector_camera_control_cancel);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hint codes sent from batchCaptureCard: 0 resets to detection and refreshes the language and
     * counter, 1 single insert, 2 front insert, 3 rear insert.
     */
    private Handler mHintTextHandler = new Handler() {
        @Override
        public void handleMessage(Message what) {
            switch (what.what) {
                case 0:
                    mHintTextView.setText(R.string.Tip_dock_hint_detection);

                    TextView mLanguageTextView = (TextView) findViewById(R.id.btn_language);
                    mLanguageTextView.setText(getString(mDefaultLanguageName));

                    LinearLayout e_linearLayout_pic_count = (LinearLayout) findViewById(R.id.linearLayout_pic_count);
                    e_linearLayout_pic_count.setVisibility(View.VISIBLE);
                    TextView mTextView_pic_count = (TextView) findViewById(R.id.textview_pic_count);
                    mTextView_pic_count.setVisibility(View.VISIBLE);
                    mTextView_pic_count.setText(String.valueOf(mTakePictureCount));
                    break;
                case 1:
                    mHintTextView.setText(R.string.Tip_dock_hint_insert);
                    break;
                case 2:
                    mHintTextView.setText(R.string.Tip_dock_hint_insert_front);
                    break;
                case 3:
                    mHintTextView.setText(R.string.Tip_dock_hint_insert_rear);
                    break;
            }
        }
    };

    /**
     * Queues a batch record for the picture just saved in dock mode and moves on to the next side
     * or card. The record's card ID is read before any ID change, so it always names the card that
     * was photographed.
     */
    private void batchCaptureCard() {
        BatchModel mBatchModel = new BatchModel();
        mBatchModel.mCardID = mCardModel.mID;
        mBatchModel.mGroupID = MainActivity.mGroupID;
        mBatchModel.mStatus = 0;
        mBatchModel.mImageSource = 1;
        mBatchModel.mTransLang = AppPreferenceManager.getInstance().getExportLang(CameraV2Activity.this);

        // Initial model info.
        ModelInfo mInfo = new ModelInfo();
        mInfo.mAngle = 0;
        mInfo.mZoomSize = 1;
        // Starts with the back process setting and the current language; the duplex first-card
        // case below replaces these with front values.
        mInfo.mImageProcessType = mImageProcessSetting;
        mInfo.mRecogLang = mDefaultLanguage;

        // Single-sided: each picture is a whole card, so a new ID is created at once.
        if (!mIsDuplex) {
            mCardModel.mID = CardModelManager.createUniqueID(10);
            mCardName[0] = mCardModel.mID + "Front.jpg";
            mCardName[1] = mCardModel.mID + "Back.jpg";
            mCardName[3] = mCardModel.mID;
        } else {

            // Duplex alternates sides: after a front, mCardSide goes 1 to 2 and the record side is
            // 0; after a rear it goes 2 to 1, the record side is 1, and a new card ID starts.
            if (!mIsBackSide) {
                mIsBackSide = true;
            } else {
                mIsBackSide = false;
            }

            switch (mCardSide) {
                case 1: {
                    mCardSide = 2;
                    mInfo.mCardSide = 0;
                }
                break;
                case 2: {
                    mCardSide = 1;
                    mInfo.mCardSide = 1;
                    mCardModel.mID = CardModelManager.createUniqueID(10);
                    mCardName[0] = mCardModel.mID + "Front.jpg";
                    mCardName[1] = mCardModel.mID + "Back.jpg";
                    mCardName[3] = mCardModel.mID;
                }
                break;
            }
        }
        if (mIsDuplex) {
            // When the count is 1 and a rear has just finished, the record is rewritten with front
            // settings, front language and side 0.
            if (mTakePictureCount == 1 && mCardSide == 1) {
                // Initial model info.
                mInfo.mAngle = 0;
                mInfo.mZoomSize = 1;
                mInfo.mImageProcessType = mFrontImageProcessSetting;
                mInfo.mRecogLang = (byte) AppPreferenceManager.getRecognizeLanguage(CameraV2Activity.this, false); // the front language
                mInfo.mCardSide = 0;
            }
            // add to list
            mBatchModel.mInfos.add(mInfo);
            // save image bath file name to DB.
            DBManager.mBatch.insertBatchCard(mBatchModel);

            // Loads the language for the side now expected: rear when mCardSide is 2, else front.
            mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(this, false);
            if (mCardSide == 2) {
                mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(this, true);
            }
            mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
            // In duplex the count rises after each front: front 1 takes 0 to 1, its rear leaves 1,
            // front 2 takes it to 2.
            if (mCardSide == 2) {
                mTakePictureCount++;
            }
        } else {
            // add to list
            mBatchModel.mInfos.add(mInfo);
            // save image bath file name to DB.
            DBManager.mBatch.insertBatchCard(mBatchModel);

            // Single-sided counts every capture.
            mTakePictureCount++;
        }
        // Auto mode targets the next file, sends hint 0, clears the detection flags and
        // mNoQRCodeCount, resets native capture RAM, then turns detection back on last.
        if (!mIsManually) {
            mCardName[0] = mCardModel.mID + "Front.jpg";
            mCardName[1] = mCardModel.mID + "Back.jpg";
            mCardName[3] = mCardModel.mID;

            // The target is the back file only in duplex while a rear is expected.
            if (!mIsDuplex) {
                mCurrentImageName = mStorePath + mCardModel.mID + "Front.jpg";
            } else if (mIsBackSide) {
                mCurrentImageName = mStorePath + mCardModel.mID + "Back.jpg";
            } else {
                mCurrentImageName = mStorePath + mCardModel.mID + "Front.jpg";
            }

            mHintTextHandler.sendEmptyMessage(0);
            mIsRunning = false;
            mIsQRRecog = false;
            mIsAutoSnap = false;
            mHasRecogText = false;
            mNoQRCodeCount = 0;
            JNISDK_ENHANCE.ResetCapRAM();
            mCanDetection = true;
        } else {
            // Manual mode points the next capture at the new file and changes the hint. Codes 1, 2
            // and 3 pick the single, front and rear insert hints, and the shutter button takes the
            // next picture.
            mCurrentImageName = mStorePath + ((mIsDuplex && mIsBackSide) ? mCardName[1] : mCardName[0]);
            if (!mIsDuplex) {
                mHintTextHandler.sendEmptyMessage(1);
            } else {
                if (mCardSide == 2) {
                    mHintTextHandler.sendEmptyMessage(3);
                } else if (mCardSide == 1) {
                    mHintTextHandler.sendEmptyMessage(2);
                }
            }
        }

    }

    /**
     * Used to set UI components rotation to the indicated degree.
     */

    private void setOrientationIndicator(int degree) {
        // Rotates each control to the given degree and then the side outline, so everything turns
        // together when orientation changes.
        RotateImageView iv_shutter = (RotateImageView) findViewById(R.id.btn_shutter);
        iv_shutter.setDegree(degree);

        RotateImageView iv_cancel = (RotateImageView) findViewById(R.id.btn_cancel);
        iv_cancel.setDegree(degree);

        RotateImageView iv_cancel_qrcode = (RotateImageView) findViewById(R.id.btn_cancel_qrcode);
        iv_cancel_qrcode.setDegree(degree);

        RotateImageView iv_flash = (RotateImageView) findViewById(R.id.iv_flash);
        iv_flash.setDegree(degree);

        RotateImageView iv_light = (RotateImageView) findViewById(R.id.iv_light);
        iv_light.setDegree(degree);

        RotateImageView iv_cut = (RotateImageView) findViewById(R.id.iv_cut);
        iv_cut.setDegree(degree);

        RotateImageView iv_duplex = (RotateImageView) findViewById(R.id.iv_duplex);
        iv_duplex.setDegree(degree);

        RotateImageView iv_qrcode_light = (RotateImageView) findViewById(R.id.iv_qrcode_light);
        iv_qrcode_light.setDegree(degree);

        RotateImageView iv_info = (RotateImageView) findViewById(R.id.iv_info);
        iv_info.setDegree(degree);

        updateSideIndicator(degree);
    }

    /**
     * The card-side outline shows in dock mode outside QR function 2 and in ID photo mode, with
     * the drawable chosen by getCardSideResourceID; other modes hide it.
     */
    public void updateSideIndicator(int degree) {
        RotateImageView side_rectangle = (RotateImageView) findViewById(R.id.side_rectangle);
        if (side_rectangle != null) {
            if (mCameraMode == DOCK_MODE) {
                if (mCameraFunction != 2) {
                    side_rectangle.setVisibility(View.VISIBLE);
                    side_rectangle.setImageResource(getCardSideResourceID());
                    side_rectangle.setDegree(degree);
                } else {
                    side_rectangle.setVisibility(View.GONE);
                }
            } else if (mCameraMode == ID_PHOTO_MODE) {
                side_rectangle.setVisibility(View.VISIBLE);
                side_rectangle.setImageResource(getCardSideResourceID());
                side_rectangle.setDegree(degree);
            } else {
                side_rectangle.setVisibility(View.GONE);
            }
        }
    }
}
