package com.zenvetia.camera;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.LogCollector;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Camera extends NoSearchActivity implements View.OnClickListener,
        ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback,
        SensorEventListener {

    // Shutter button
    private ShutterButton mShutterButton;
    private TextView mHintTextView;
    private TextView mPicCountTextView;
    private LinearLayout mPicCountLinearLayout;
    // Side rectangle shown while capturing a card
    private SideRectangle mSideRectangle;
    private LinearLayout mLinearLayoutLanguage;
    private TextView mTextViewLanguage;
    private RotateImageView mCancelButton;
    private RotateImageView mCancelQRcodeButton;
    public static SurfaceView mSurfaceView;
    // Status
    private int mStatus;
    private FocusRectangle mFocusRectangle;
    private ImageCapture mImageCapture;
    private int mFocusState;
    private int mPictureMode;
    private int mTakePictureCount = 0;
    private boolean mIsDuplex;
    private boolean mIsBackSide = false;
    private ArrayList<Integer> mDockImageProcessOrder;
    private ArrayList<Byte> mCardLanguageOrder;
    private int mTripleImageCount;
    private boolean mIsRunning;
    private android.hardware.Camera.Size mPreviewSize;
    private boolean mIsAutoSnap;
    private boolean mIsCanTakeCardImage;
    private boolean mCanDetection = false;
    private boolean mIsManually = false;
    private boolean mIsNextCard = false;
    private int mNoQRCodeCount = 0;
    private boolean mHasRecogText;
    private android.hardware.Camera mCameraDevice;
    private int mCameraMode;
    private boolean mFirstTimeInitialized;
    private ContentResolver mContentResolver;
    private String mFocusMode;
    private Point mFirstFocusPoint;
    private boolean mIsFirst;
    private Handler mPeriodicEventHandler;
    private Runnable doPeriodicTask;
    public static boolean mIsQRcode = false;
    public static boolean mIsDock = false;
    private PopupWindow mLanguagePopWindow;
    private ListView mLanguagePopWindowListView;
    /**
     * Static default for the front image's processing type; copied into queued batch records.
     */
    public static int mFrontImageProcessSetting = 3;
    // For card double side
    private static int mCardSide = 1;
    private CameraResult mCameraResult;
    private int mDefaultLanguageName;
    private ArrayList<Integer> mImageRotateAngle;
    private ViewPager mViewPager;
    private Button mSkipBtn;
    private ComboPreferences mPreferences;

    private boolean mIsRecognizing;
    private boolean mIsFocusFail; // Focus mode fail
    private CardModel mCardModel;

    private void initializeFirstTime() {
        // Runs once per instance; later resumes go through initializeSecondTime instead.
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
                                // The popup opens upward by its own height (item height times item
                                // count), plus the label height, plus half the arrow height. When
                                // the list is taller than the screen, the screen height replaces
                                // the list height.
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
                        // Pressed state follows ACTION_DOWN only; any other action clears it.
                        mTextViewLanguage.setPressed(true);
                    } else
                        mTextViewLanguage.setPressed(false);
                }
                // Returning false leaves the touch unconsumed, so the view's own handling still
                // runs.
                return false;
            }
        });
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
        // Overrides any earlier picture mode; both capture modes start in mode 2.
        mPictureMode = 2;
        if (mCancelButton != null) {
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsDock) {
                        // Docked and one picture taken while the rear side is awaited: the front
                        // is saved as a complete card. mIsRecognizing keeps repeated taps from
                        // saving it twice.
                        if (mTakePictureCount == 1 && mCardSide == 2) {
                            if (!mIsRecognizing) {
                                mIsRecognizing = true;
                                saveHasTokenPic();
                            }
                        } else {
                            // The static flags outlive this activity instance, so they are cleared
                            // before finishing.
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
                        // The update broadcast is sent in both docked paths.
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
                            // With nothing captured the camera closes with code 2 and no result.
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
                    mIsQRcode = false;
                    finishCamera(2, false, null);
                }
            });
        }
        mFocusRectangle = (FocusRectangle) findViewById(R.id.focus_rectangle);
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
                // Returning false removes the handler after one idle call, so the folder check
                // runs once.
                return false;
            }
        });
    }

    private void initializeSecondTime() {
        initializeFocusTone();
        keepMediaProviderInstance();
    }

    // Reacts to the result code of a card / QR code detection pass.
    private void doAction(int returnCode) {
        // -1000 rebuilds the native capture state before the usual handling.
        if (returnCode == -1000) {
            JNISDK_ENHANCE.CreateCaptram();
        }
        Log.d("ZenveTia", "doAction aReturnCode = " + returnCode);
        Log.d("ZenveTia", "doAction mFocusState = " + mFocusState);
        mSkipBtn.setVisibility(View.GONE);
        // Skip is offered only while a docked duplex capture waits for the rear side.
        if (mIsDock && mIsDuplex && mCardSide == 2) {
            mSkipBtn.setVisibility(View.VISIBLE);
        }
        if (returnCode == 1) {
            if (mHintTextView != null) {
                mHintTextView.setText(R.string.Tip_dock_hint_capture);
            }
            // A detected card stops further detection and resets the focus state before capturing.
            mCanDetection = false;
            mIsCanTakeCardImage = true;
            mHasRecogText = false;
            mIsAutoSnap = true;
            mFocusState = 0;
            // After an earlier focus failure the picture is taken at once without autofocus.
            // mIsAutoSnap is cleared so the snap is not treated as an automatic one.
            if (mIsFocusFail) {
                mIsAutoSnap = false;
                if (mImageCapture != null) {
                    mImageCapture.onSnap();
                }
            } else {
                autoFocus();
            }
        } else if (returnCode == 0) {
            // Hints for an empty slot are only refreshed after a QR code has been recognised.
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
            // After 10 passes without a QR code, the warning appears only on the first run and
            // detection stops. Below that count, each miss refocuses on the stored point and
            // counts up, unless mFocusState is 1.
            if (mNoQRCodeCount >= 10) {
                if (mIsFirst) {
                    CreateWarning1DLG();
                    mCanDetection = false;
                }
            } else if (mFocusState != 1) {
                focusOnDefault(mFirstFocusPoint.x, mFirstFocusPoint.y, mIsFirst);
                mNoQRCodeCount++;
            }
        } else if (returnCode == 3) {
            if (mIsFirst) {
                int qrPosy = JNISDK_ENHANCE.getQRPosy();
                if (qrPosy > 0) {
                    // Map the QR code position from preview to surface coordinates
                    float scale = (float) mSurfaceView.getHeight() / mPreviewSize.width;
                    mFirstFocusPoint.y = (int) (qrPosy * scale);
                    // Persisted through the preferences so the located position outlives this
                    // activity.
                    mPreferences.edit().putInt("pref_camera_focus_position_key", mFirstFocusPoint.y).commit();
                }
            }
            // Once a QR code is found, the periodic task stops, and later passes skip the position
            // mapping because mIsFirst is false.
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
            Toast.makeText(this, R.string.Tip_dock_warning_memory_error, Toast.LENGTH_LONG).show();
        }
        // Cleared for every return code, including unlisted ones.
        mIsRunning = false;
    }

    public void focusOnDefault(float x, float y, boolean isFirst) {
        if (mCameraDevice == null) {
            return;
        }
        android.hardware.Camera.Parameters parameters = mCameraDevice.getParameters();
        //  Non-continuous autofocus mode focuses on a single point
        if (parameters != null && parameters.getMaxNumFocusAreas() > 0) {
            Rect focusRect = calculateTapArea(x, y, 1.0F);
            List<android.hardware.Camera.Area> focusAreas = new ArrayList<android.hardware.Camera.Area>();
            // 1000 is the largest weight a Camera.Area accepts.
            focusAreas.add(new android.hardware.Camera.Area(focusRect, 1000)); // weight: 1000
            parameters.setFocusAreas(focusAreas);
        }
        // The first pass only moves the focus area. Later passes also pick a focus mode: the
        // stored preference when macro is supported, falling back to "auto" if it is null,
        // otherwise plain auto.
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
        // A rejected parameter set is only logged, so the camera keeps its previous settings
        // instead of crashing the activity.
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
        // Side of the focus area in the -1000..1000 focus-area space. With coefficient 1.0 it is
        // 400, a fifth of the 2000-wide range.
        float focusAreaSize = 400;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        RectF rectF = null;
        // An unsized surface would divide by zero below, so a fixed 200x200 area is used instead.
        if (mSurfaceView == null || mSurfaceView.getHeight() == 0
                || mSurfaceView.getWidth() == 0) {
            rectF = new RectF(0, -100, 200, 100);
        } else {
            float newX = mSurfaceView.getWidth() - x;
            // In this branch newX turns back into x (width minus (width minus x)), floored at 0.
            if (getCorrectCameraOrientation() == 270) {
                newX = mSurfaceView.getWidth() - newX;
                newX = newX < 0 ? 0 : newX;
                // Maps 0..height onto -1000..1000. For example, y = height / 2 gives 0 and y = 0
                // gives -1000.
                float tempY = y * 2000 / ((float) mSurfaceView.getHeight())
                        - 1000;
                float tempX = newX * 2000 / ((float) mSurfaceView.getWidth())
                        - 1000;
                // For a 400 area, top is clamped to 0..600 and left to -600..0, so every edge
                // stays within ±1000.
                int top = clamp(((int) tempY) - areaSize / 2, 0, 1000
                        - areaSize);
                int left = clamp(((int) tempX) - areaSize / 2, areaSize - 1000,
                        0);
                // The surface's y drives the rect's horizontal edges and its x the vertical ones.
                // Here the horizontal span is mirrored to -top..-top+400.
                rectF = new RectF(top * -1, left, top * -1
                        + areaSize * 1, left + areaSize * 1);
            } else {
                float tempY = y * 2000 / ((float) mSurfaceView.getHeight())
                        - 1000;
                float tempX = newX * 2000 / ((float) mSurfaceView.getWidth())
                        - 1000;
                int top = clamp(((int) tempY) - areaSize / 2, 0, 1000
                        - areaSize);

                int left = clamp(((int) tempX) - areaSize / 2, areaSize - 1000,
                        0);
                // Worked example: a 1080x1920 surface touched at (540, 960) gives newX 540 and
                // tempX = tempY = 0. Then top = clamp(-200) = 0 and left = clamp(-200) = -200,
                // giving Rect(0, -200, 400, 200).
                rectF = new RectF(top, left, top + areaSize * 1, left
                        + areaSize * 1);
            }
        }
        return new Rect(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom));
    }

    private void CreateWarning1DLG() {
        // Build and show the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must choose manual capture or sending logs.
        builder.setCancelable(false)
                .setMessage(R.string.Tip_dock_button_error_message1)
                .setPositiveButton(R.string.Com_dock_button_manual, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // The default focus point is applied with isFirst false, so the focus mode
                        // is also set before switching to manual capture.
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
                        // The thread-pool executor lets log collection run beside other AsyncTasks
                        // rather than queueing behind them.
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
                                String date = DateTimeUtil.getNowDateInfo();
                                String to = getResources().getString(R.string.Com_app_feedback_email_address);
                                String subject = getResources().getString(R.string.Com_app_feedback_email_subject) + " " +
                                        DateTimeUtil.getBuildVersion(Camera.this) + " " + date;
                                if (VersionManager.isLiteVersion(Camera.this)) {
                                    subject += " Lite";
                                }
                                String promptStr = getResources().getString(R.string.Tip_app_feedback_email_prompt);
                                String feedbackInfo = LogUtil.getFeedbackInfo(Camera.this, promptStr, MainActivity.mIsLitePurchased);
                                // Spaces, colons and dashes are stripped so the date can serve as
                                // a file name.
                                String fileDate = date.replace(" ", "_").replace(":", "").replace("-", "");
                                String logFilename = Environment.getExternalStorageDirectory().toString() + File.separator + fileDate + ".txt";
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                String qrFileName = FileManager.TEMP_PATH + "QRCode.jpg";
                                // If the log file cannot be sent, a plain mailto chooser with
                                // subject and feedback text is offered instead.
                                if (!mLogCollector.sendLogFile(to, subject, feedbackInfo, "Preface\nPreface line 2", logFilename, qrFileName)) {
                                    String uriText = "mailto:" + getResources().getString(R.string.Com_app_feedback_email_address);
                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uriText));
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, feedbackInfo);
                                    startActivity(Intent.createChooser(emailIntent, null));
                                }
                                // After sending, the camera closes the same way the cancel button
                                // would.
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
}
