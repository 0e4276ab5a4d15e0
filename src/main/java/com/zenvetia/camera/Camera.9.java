package com.zenvetia.camera;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import java.io.File;
import java.util.ArrayList;

public class Camera extends NoSearchActivity implements
        View.OnClickListener, ShutterButton.OnShutterButtonListener,
        SurfaceHolder.Callback, SensorEventListener {

    /**
     * Enhancement setting for the front side, read in RecognizeCardTask. A value of 0 skips
     * enhancement.
     */
    public static int mFrontImageProcessSetting = 3;
    /**
     * Enhancement setting for the rear side. A value of 0 skips enhancement.
     */
    public static int mImageProcessSetting = 3;
    public static boolean mMediaServerDied;

    public int mPicRotate;

    private Point mFirstFocusPoint;

    // 掃描QR code
    public static boolean mIsQRcode = false;
    private boolean mHasRecogText;
    private int mNoQRCodeCount;
    private Handler mPeriodicEventHandler;
    private Runnable doPeriodicTask;
    private boolean mIsFirst;
    public static boolean mIsDock = false;
    private boolean mIsManually;

    // for camera
    private android.hardware.Camera mCameraDevice;
    private boolean mPreviewing;
    private boolean mPausing;
    private boolean mIsAutoSnap;
    private ComboPreferences mPreferences;
    private final ShutterCallback mShutterCallback;

    // New UI
    private ViewPager mViewPager;
    private int[] mTouch;
    /**
     * Last touch x and y, written on every touch event.
     */
    public static int[] mStaticTouchFrame = new int[2];
    /**
     * Focus indicator values set by MyTouchListener: two coordinates, then 100 and 100.
     */
    public static int[] mStaticTouchFocusView = new int[4];
    public static boolean mIsTouchFocus = false;

    // For Image Saver
    private ContentResolver mContentResolver;

    private ToneGenerator mFocusToneGenerator;
    private String[] mCardName;
    private static int mCardSide = 1;
    private boolean mIsSafeTakePicture;
    private boolean mIsRecognizing;
    private CameraResult mCameraResult;

    // focus mode
    // Focus states: 0 not started, 1 focusing, 2 focusing with snap on finish, 3 success, 4 fail
    private int mFocusState;
    private String mFocusMode;

    // camera parameters
    private android.hardware.Camera.Parameters mParameters;

    // State of the camera: 1 idle, 2 snapshot in progress.
    private int mStatus;

    private ImageCapture mImageCapture;

    private ImageView mInfoBtn;

    private long mCaptureStartTime;
    public long mAutoFocusTime;
    private long mFocusStartTime;
    private long mFocusCallbackTime;
    private long mPostViewPictureCallbackTime;

    private class RecognizeCardTask extends AsyncTask<Byte, Integer, Boolean> {

        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // This is an indeterminate dialog, and onPostExecute dismisses it.
            mProgressDialog = ProgressDialog.show(Camera.this, null,
                    getString(R.string.Tip_PreparingData), true);
        }

        @Override
        protected Boolean doInBackground(Byte... langByte) {
            boolean res = true;
            int result;
            try {
                // The first signature is passed to the recognizer. A NameNotFoundException makes
                // the task return false.
                Signature sigs[] = getApplicationContext().getPackageManager()
                        .getPackageInfo(getApplicationContext().getPackageName(),
                                PackageManager.GET_SIGNATURES).signatures;

                // The data directory, with a trailing separator, is passed to the recognizer as
                // bytes.
                String OCRdb = getApplicationContext().getApplicationInfo().dataDir + File.separator;

                CardModel model = new CardModel();
                model.mID = mCardName[3];
                // 'Z' is a literal in the pattern. The recognized time is set equal to the created
                // time.
                model.mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                model.mRecognizedTime = model.mCreatedTime;
                ParserUtil.PARSER_PARAM paramFront = new ParserUtil.PARSER_PARAM();
                paramFront.mUILanguage = VersionManager.getUILanguage(Camera.this.getApplicationContext());
                paramFront.mCardType = 0;
                paramFront.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(Camera.this);
                paramFront.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(Camera.this);
                char[] card_result = new char[2048];

                // Index 0 is the front side and any later index is the rear side. Each byte is the
                // recognition language for that side. If any image cannot be read, the loop stops,
                // res becomes false and the editor is not opened.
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
                        // The flag is true for index 0 and for any index other than 1.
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
                        JNISDK.JpegFileRotation(mCardImagePath.getBytes(), result, mCardImagePath.getBytes());
                    }
                }

                if (res) {
                    // The same buffer is passed for every side. The clone holds its content after
                    // the last call, and mCardSide is left at the last side handled.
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

            // The check keeps dismiss from being called on a dialog that is absent or already
            // closed.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            mIsRecognizing = false;
            // The camera is finished with result 0 whether recognition succeeded or failed. The
            // editor was already started from doInBackground on success.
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
            // This works because instantiateItem returns the added view itself as the page key.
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
            // The default keeps existing pages when notifyDataSetChanged is called.
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            SpannableString sp = null;
            // The current page title gets the focus colour and the others get the normal colour.
            // The span covers the whole title.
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

            // Only a single-finger touch starts focusing, and only while focus is not started
            // (state 0).
            if (pointerCount == 1) {
                if (mFocusState == 0) {
                    // QR mode skips the touch focus area but still refocuses.
                    if (mIsQRcode) {
                        mIsTouchFocus = false;
                    } else {
                        mIsTouchFocus = true;
                        Log.d("ZenveTia", "onTouch X: " + (int) event.getX() + ",Y:" + (int) event.getY());

                        setPreviewMeteringAreaDetect(transCoordinate((int) event.getX(), (int) event.getY()));
                        // This is the focus indicator box, 100 by 100. For example, a touch at
                        // (40, 300) gives (60, 400), because abs keeps x non-negative.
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

            // Returning false leaves the event unconsumed, so other handlers still receive it.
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

            // A snap request made while a capture is in progress is ignored.
            if (mStatus == 2) return;

            mCaptureStartTime = System.currentTimeMillis();
            mPostViewPictureCallbackTime = 0;

            // Only take another capture if we are idle.
            mStatus = 2;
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
                // The id is read back from the one-element array given to addImage. It stays 0 if
                // addImage throws.
                fid = newJpgFid[0];
            } catch (Exception ex) {
                Log.i("ZenveTia", "storeImage Exception=", ex);
            }
            return fid;
        }

        private void capture() {
            try {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The shutter sound is off in silent or vibrate mode and on in every other ringer
                // mode.
                int ringerMode = audioManager.getRingerMode();
                if (ringerMode == AudioManager.RINGER_MODE_SILENT
                        || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    mCameraDevice.enableShutterSound(false);
                } else {
                    mCameraDevice.enableShutterSound(true);
                }
                // Exceptions from the shutter sound or setParameters are only logged, and the
                // capture still goes ahead.
                mCameraDevice.setParameters(mParameters);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            // The flag allows one takePicture per arming and is cleared right away, so a repeated
            // capture is skipped until it is set again.
            if (mIsSafeTakePicture) {
                // Set a picture callback to snap the picture.
                mCameraDevice.takePicture(mShutterCallback, null, null, new JpegPictureCallback());
                // Prevent to open two times to take picture.
                mIsSafeTakePicture = false;
            }

            mPreviewing = false;
        }

    }

    private static final class ErrorCallback implements android.hardware.Camera.ErrorCallback {
        @Override
        public void onError(int error, android.hardware.Camera camera) {
            // Only the server-died error is recorded. The flag is static, so it is shared by all
            // instances.
            if (error == android.hardware.Camera.CAMERA_ERROR_SERVER_DIED) {
                mMediaServerDied = true;

            }
        }
    }

    private final class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(
                boolean focused, android.hardware.Camera camera) {
            Log.d("ZenveTia", "AutoFocusCallback aFocused = " + focused);
            Log.d("ZenveTia", "AutoFocusCallback mFocusState = " + mFocusState);

            // While the info button is visible, every focus callback reapplies the focus mode from
            // preferences, with "macro" as the default.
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

            // In QR mode the periodic task is posted again 3000 ms after every focus callback.
            // When docked with no text recognized yet, the same happens unless focus was started
            // manually.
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

            // Outside QR mode, once text is recognized or focus is manual, any pending periodic
            // task is cancelled.
            if (!mIsQRcode && (mHasRecogText || mIsManually)) {
                mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
            }

            mFocusCallbackTime = System.currentTimeMillis();
            // This is the time from focus start to callback. For example, a start at 1000 ms and a
            // callback at 1350 ms give 350 ms.
            mAutoFocusTime = mFocusCallbackTime - mFocusStartTime;

            // State 2, or an auto-snap request, means a picture should follow this focus. That
            // path records the result, returns to idle and snaps (never in QR mode). Otherwise
            // only the result is recorded, with a beep when the state was 1.
            if (mFocusState != 2 && !mIsAutoSnap) {
                if (mFocusState == 1) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int rmode = audioManager.getRingerMode();
                    if (rmode != AudioManager.RINGER_MODE_SILENT
                            && rmode != AudioManager.RINGER_MODE_VIBRATE) {
                        // The beep is only for a plain focus (state 1), and not in silent or
                        // vibrate mode.
                        if (mFocusToneGenerator != null)
                            mFocusToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
                    }
                    if (focused) {
                        mFocusState = 3;
                    } else {
                        mFocusState = 4;
                    }
                } else if (mFocusState == 0) {
                    if (focused) {
                        mFocusState = 3;
                    } else {
                        mFocusState = 4;
                    }
                }
            } else {
                if (focused) {
                    mFocusState = 3;
                } else {
                    mFocusState = 4;
                }
                // The status must return to idle before onSnap, because onSnap drops the request
                // while mStatus is still 2.
                mStatus = 1;

                if (!mIsQRcode && mImageCapture != null) {
                    // Only snap the image if autofocus is completed
                    mImageCapture.onSnap();
                }
                // Cleared so the next focus callback does not snap again.
                mIsAutoSnap = false;
            }

            // On the first docked pass without recognized text, the counter picks the next default
            // focus point and grows on every callback, so each retry moves to another point.
            if (mIsDock && mIsFirst && !mHasRecogText) {
                mFirstFocusPoint = getDefaultFocusPoint(mNoQRCodeCount);
                focusOnDefault(mFirstFocusPoint.x, mFirstFocusPoint.y, mIsFirst);
                mNoQRCodeCount++;
            }

            updateFocusIndicator();
        }
    }

}
