package com.zenvetia.camera;

import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import com.zenvetia.lite.JNISDK_LITE;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class Camera extends NoSearchActivity
        implements View.OnClickListener,
        ShutterButton.OnShutterButtonListener,
        SurfaceHolder.Callback, SensorEventListener {
    public static int mFrontImageProcessSetting = 3;
    public static int mImageProcessSetting = 3;

    private int mCameraMode;

    private boolean mPausing;

    private int mStatus;

    private android.hardware.Camera mCameraDevice;

    private final Handler mHandler;

    private String mFocusMode;

    private ImageCapture mImageCapture;

    // Preference
    private ComboPreferences mPreferences;

    private static int mCardSide = 1;
    private boolean mIsTakePicture;
    private int mTakePictureCount;

    private String[] mCardName;
    private String mStorePath;
    private String mCurrentImageName;

    // Angle of image for rotate
    public int mPicRotate;

    // Dock for QR code
    public static boolean mIsQRcode = false;

    // Dock mode
    public static boolean mIsDock = false;

    private boolean mIsRunning;

    // To do delay task with handler
    private Handler mPeriodicEventHandler;
    private Runnable doPeriodicTask;

    private byte mDefaultLanguage;
    private int mDefaultLanguageName;

    // TextView mTextViewLanguage
    private TextView mTextViewLanguage;

    private boolean mIsManually;

    // To save result
    private CameraResult mCameraResult;

    //To show the hint text
    private TextView mHintTextView;

    private boolean mHasRecogText;
    private boolean mIsFirst;

    private boolean mCanDetection;

    // Some image rotate
    private ArrayList<Integer> mImageRotateAngle;

    // Use this value to check the back side of card
    private boolean mIsBackSide;

    // Duplex setting
    private boolean mIsDuplex;

    private ArrayList<Integer> mDockImageProcessOrder;
    private ArrayList<Byte> mCardLanguageOrder;

    private boolean mIsSafeTakePicture;

    // Set when autofocus failed
    private boolean mIsFocusFail;

    // Multiple image business card
    private int mTripleImageCount;

    private CardModel mCardModel;

    // Capture timing
    private long mShutterCallbackTime;
    private long mRawPictureCallbackTime;
    private long mJpegPictureCallbackTime;
    private long mPostViewPictureCallbackTime;
    private long mCaptureStartTime;
    public long mShutterToPictureDisplayedTime;
    public long mPictureDisplayedToJpegCallbackTime;
    public long mJpegCallbackFinishTime;
    public long mShutterLag;

    // QRCode
    private int mNoQRCodeCount;
    private boolean mIsQRRecog;

    private LinearLayout mPicCountLinearLayout;
    private TextView mPicCountTextView;

    private RotateImageView mCancelButton;

    private Button mSkipBtn;

    private ImageView mInfoBtn;

    private ViewPager mViewPager;

    private final class ShutterCallback implements android.hardware.Camera.ShutterCallback {
        @Override
        public void onShutter() {
            mShutterCallbackTime = System.currentTimeMillis();
            mShutterLag = mShutterCallbackTime - mCaptureStartTime;
            clearFocusState();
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

            // The rotation is read from the sensor of camera 0. For 90 or 270, a zero mPicRotate
            // gives orientation minus 90 (90→0, 270→180); any other value gives the orientation
            // itself (90 or 270).
            if (info.orientation == 90 || info.orientation == 270) {
                if (mPicRotate == 0) {
                    mPicRotate = (info.orientation - 90 + 360) % 360;
                } else
                    mPicRotate = (info.orientation + 360) % 360;
            }

            byte[] filepath = FileManager.PRIVATE_ROOT_PATH.getBytes();
            remainingCount = JNISDK_LITE.GetCount(filepath, 1);

            // The limit is checked before mPausing, so a shot over the allowed count is never
            // stored. With 5 remaining and 5 taken, 5 - 5 = 0 blocks the shot.
            if (!ProtectionUtil.checkLicense(Camera.this) &&
                    (remainingCount) - mTakePictureCount <= 0) {

                // In dock mode with at least one picture taken, the result built so far is
                // returned before the warning is shown, and the periodic task is stopped.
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

                // mIsSafeTakePicture is set back to true on every path out of this callback,
                // including both early returns.
                mIsSafeTakePicture = true;
                return;
            }

            if (mPausing) {
                mIsSafeTakePicture = true;
                return;
            }

            mIsTakePicture = true;

            mJpegPictureCallbackTime = System.currentTimeMillis();
            // A nonzero postview time is preferred over the raw callback time as the moment the
            // picture was displayed.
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

            // Aims for 1200 ms from display to preview restart. For example, 400 ms already spent
            // gives an 800 ms delay, and over 1200 ms restarts at once.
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

            // One entry is added per shot, back sides included, so these lists count images, not
            // cards.
            mDockImageProcessOrder.add(mImageProcessSetting);

            mCardLanguageOrder.add(mDefaultLanguage);

            if (!mIsDock) {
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
                    // The file name is taken before the ID is regenerated below, so the saved
                    // image and the batch record share one ID.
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
                // The card ID is copied before the switch below may replace mCardModel.mID.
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

                // Without duplex, each shot is a whole card, so a new ID is made at once.
                // mCardName must hold at least four entries.
                if (!mIsDuplex) {
                    mCardModel.mID = CardModelManager.createUniqueID(10);
                    mCardName[0] = mCardModel.mID + "Front.jpg";
                    mCardName[1] = mCardModel.mID + "Back.jpg";
                    mCardName[3] = mCardModel.mID;
                } else {

                    // In duplex mode, mIsBackSide and mCardSide flip on every shot. A front shot
                    // (side 1) is stored with mCardSide 0. A back shot (side 2) is stored with 1
                    // and starts a new ID for the next card.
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
                    // After the first card's back (count 1, side back to 1), one record is
                    // inserted holding a front info built from mFrontImageProcessSetting and the
                    // front language, then the back info. The first front shot alone inserts
                    // nothing. From count 2 on, every shot inserts its own single info.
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

                    // Picks the language for the next shot: the back-side language when the next
                    // side is 2, otherwise the front one.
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

                // Message 3 with the computed delay restarts the preview later. A negative diff
                // restarts it now.
                if (diff < 0)
                    restartPreview();
                else
                    mHandler.sendEmptyMessageDelayed(3, diff);

                // The finish time is recorded only when no delayed restart is pending.
                if (!mHandler.hasMessages(3)) {
                    long mNow = System.currentTimeMillis();
                    mJpegCallbackFinishTime = mNow - mJpegPictureCallbackTime;
                    mJpegPictureCallbackTime = 0;
                }
                if (mIsManually == false) {
                    mHintTextView.setText(R.string.Tip_dock_hint_detection);


                    // After a failed autofocus in automatic mode, detection state and the capture
                    // buffer are reset before focusing again.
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
                // Skip is offered only while waiting for a duplex back side.
                if (mIsDock) {
                    mCanDetection = true;
                    if (mIsDuplex && mCardSide == 2) {
                        mSkipBtn.setVisibility(View.VISIBLE);
                    }

                    if (mViewPager != null) {
                        // The pager shows only before the first picture.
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
}
