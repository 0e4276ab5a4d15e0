package com.zenvetia.camera;
import android.annotation.TargetApi;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import java.util.ArrayList;
import java.util.List;

/**
 * Capture screen. Picture size, preview size and scene, flash and focus modes are chosen on a
 * Camera.Parameters object and pushed with setParameters. Touches are turned into focus and
 * metering rectangles in the camera's -1000..1000 area space.
 */
public class Camera extends NoSearchActivity implements View.OnClickListener, ShutterButton.OnShutterButtonListener,
        SurfaceHolder.Callback, SensorEventListener {
    private static final int UPDATE_PARAM_PREFERENCE = 4;
    private static final String LOG_TAG = "ZenveTia";
    private static final int MSG_SET_CAMERA_PARAMETERS_WHEN_IDLE = 5;
    private static final int MSG_RESET_SCREEN_ON = 4;
    private static final int SCREEN_DELAY = 120000;
    private static final int FOCUS_AREA_DEFAULT_SIZE = 250;
    private static final int OPRATION_PREVIEW_DETECT = 10;
    private static final int METERING_AREA_SIZE = 400;
    private static final int PREVIEW_HEIGHT_MIN = 400;
    private static final double TARGET_RATIO_TOLERANCE = 0.05;
    private static final int DEFAULT_RESOLUTION_WIDTH = 1600;
    private static final int DEFAULT_RESOLUTION_HEIGHT = 1200;
    private static final int MAX_PICTURE_PIXEL_SIZE = 3145728;
    private static final int MIN_PICTURE_PIXEL_SIZE = 1267200;
    private static final int BEST_PICTURE_PIXEL_SIZE = 1920000;
    private static final int BEST_PREVIEW_HEIGHT = 1000;
    private static final int AREA_SIZE = 1000;
    public static SurfaceView mSurfaceView;
    private ComboPreferences mPreferences;
    /**
     * Static, so the card side persists across instances of this activity. It starts at 1.
     */
    private static int mCardSide = 1;
    public static boolean mIsQRcode = false;
    private android.hardware.Camera.Parameters mParameters;
    private android.hardware.Camera mCameraDevice;

    private byte mDefaultLanguage;
    private int mUpdateSet;
    private int mCheckTouchAres = 0;
    private android.hardware.Camera.Size mPreviewSize;
    private String mFocusMode;
    private boolean mHasFlash;
    private String mSceneMode;
    private int[] mTouch;
    private final Handler mHandler;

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
            // An exact DEFAULT_RESOLUTION match wins at once. Its pixel count, 1600×1200 =
            // 1920000, is BEST_PICTURE_PIXEL_SIZE.
            if ((size.width == DEFAULT_RESOLUTION_WIDTH) && (size.height == DEFAULT_RESOLUTION_HEIGHT)) {
                optimalSize = size;
                break;
            }
            Long pixelSize = Long.valueOf(size.width * size.height);
            float pictureAspectRatio = (float) size.width / size.height;
            // Prefer 16:9 sizes strictly between the pixel bounds that are nearest to the best
            // count. The ratio test is exact float equality, so 1920x1080 qualifies (diff 153600
            // from best).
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
        // If no 16:9 size fit, any size above the minimum pixel count is taken, nearest to the
        // best count first, with no upper bound.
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
        // Target the short side of the display, whatever the current rotation. If that reads 0 or
        // less, the window manager's display height is used.
        int targetHeight = Math.min(display.getHeight(), display.getWidth());
        Log.d(LOG_TAG, "getTargetHeight: " + targetHeight);
        if (targetHeight <= 0) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            targetHeight = wm.getDefaultDisplay().getHeight();
        }
        for (android.hardware.Camera.Size ptrSize : sizes) {
            Log.d(LOG_TAG, "ptrSize: [" + ptrSize.width + "] [" + ptrSize.height + "]");
            double ratio = (double) ptrSize.width / ptrSize.height;
            // Only sizes within 0.05 of the picture's ratio qualify. For a 4:3 target (1.333),
            // 1280x960 passes and 1280x720 (1.778) is skipped.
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
            // Second pass ignores both the ratio and PREVIEW_HEIGHT_MIN and just takes the height
            // closest to the display.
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
                for (android.hardware.Camera.Size ptrSize : sizes) {
                    Log.d(LOG_TAG, "ptrSize: [" + ptrSize.width + "] [" + ptrSize.height + "]");
                    double ratio = (double) ptrSize.width / ptrSize.height;
                    if (Math.abs(ratio - aTargetRatio) > TARGET_RATIO_TOLERANCE) continue;
                    // This pass starts from the minDiff of the first pass, so a size near half the
                    // height only wins if it is closer than the best full-height match. For
                    // targetHeight 1200 with 4:3 heights 960 and 480: pass one picks 960 (diff
                    // 240), and here 480 (diff 120 from 600) replaces it.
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

    private boolean isSupported(String value, List<String> supported) {
        // A null supported list counts as unsupported, so callers fall back to the device's
        // current value.
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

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
            // The preview size is pushed to the device at once and the parameters are re-read, so
            // mParameters holds what the device accepted before modes are chosen.
            if (!original.equals(optimalSize)) {
                mParameters.setPreviewSize(optimalSize.width, optimalSize.height);
                mCameraDevice.setParameters(mParameters);
                mParameters = mCameraDevice.getParameters();
            }
        }
        // Set focus mode and scene mode
        if (mIsQRcode) {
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
                // The scene mode is applied and re-read before flash and focus are chosen, because
                // a scene mode can change the flash and focus values the device reports.
                if (!mParameters.getSceneMode().equals(mSceneMode)) {
                    mParameters.setSceneMode(mSceneMode);
                    mCameraDevice.setParameters(mParameters);
                    mParameters = mCameraDevice.getParameters();
                }
            } else {
                mSceneMode = mParameters.getSceneMode();
                if (mSceneMode == null) mSceneMode = android.hardware.Camera.Parameters.SCENE_MODE_AUTO;
            }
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
        // Start from fresh device parameters so that values changed elsewhere are not overwritten
        // with stale ones.
        mParameters = mCameraDevice.getParameters();

        // UPDATE_PARAM_PREFERENCE is the only bit acted on here.
        if ((updateSet & UPDATE_PARAM_PREFERENCE) != 0) {
            updateCameraParametersPreference();
        }

        mCameraDevice.setParameters(mParameters);
    }

    // If the Camera is idle, update the parameters immediately, otherwise
    // accumulate them in mUpdateSet and update later.
    private void setCameraParametersWhenIdle(int additionalUpdateSet) {
        // Pending bits accumulate, so updates requested while busy are applied together once the
        // camera is idle.
        mUpdateSet |= additionalUpdateSet;
        if (mCameraDevice == null) {
            // No device yet; drop the pending updates.
            mUpdateSet = 0;
            return;
        } else if (isCameraIdle()) {
            setCameraParameters(mUpdateSet);
            mUpdateSet = 0;
        } else {
            // Only one retry message is queued at a time. It is sent again after 1000 ms while the
            // camera stays busy.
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

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        keepScreenOnAwhile();
    }

    private void resetScreenOn() {
        // Drop any pending reset so the flag is not touched again later.
        mHandler.removeMessages(MSG_RESET_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void keepScreenOnAwhile() {
        // Each interaction restarts the 120000 ms (two minute) keep-screen-on timer instead of
        // adding another one.
        mHandler.removeMessages(MSG_RESET_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler.sendEmptyMessageDelayed(MSG_RESET_SCREEN_ON, SCREEN_DELAY);
    }

    /**
     * Needs the static mSurfaceView to be laid out. Negative positions are pinned to 0 so the
     * indicator's margin is never negative.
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

    protected void setPreviewMeteringAreaDetect(int[] ctrlValue) {
        if (mCameraDevice != null) {
            android.hardware.Camera.Parameters params = mCameraDevice.getParameters();
            List<android.hardware.Camera.Area> meteringAreas = new ArrayList<android.hardware.Camera.Area>();
            // Only applied after transCoordinate has set mCheckTouchAres for a touch and when the
            // device supports metering areas. The weight is 10 * 400 / 10 = 400.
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
     * Consumes the touch flag. Once this runs, mCheckTouchAres is 0 and
     * setPreviewMeteringAreaDetect does nothing, so for one touch the metering call has to come
     * before this one.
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

    private int[] transCoordinate(int x, int y) {
        Log.d(LOG_TAG, "transCoordinate touchX: " + x + ",touchY:" + y);

        int rotate = getCorrectCameraOrientation();

        // At 270 degrees the vertical touch axis is flipped before mapping.
        if (rotate == 270) {
            y = mSurfaceView.getHeight() - y;
        }

        int resultX = 0;
        int resultXEnd = 0;
        int resultY = 0;
        int resulyYEnd = 0;
        int pixelX_Center = mSurfaceView.getHeight() / 2;
        int pixelY_Center = mSurfaceView.getWidth() / 2;
        // Scale from view pixels to the camera's -1000..1000 area space. The x scale uses the
        // surface height and the y scale uses the width, so touch axes are swapped against area
        // axes. For a 1080 wide, 1920 high surface: pixelX_Center 960, unitX about 1.042;
        // pixelY_Center 540, unitY about 1.852.
        float unitX = AREA_SIZE / (float) pixelX_Center;
        float unitY = AREA_SIZE / (float) pixelY_Center;

        if (x < mSurfaceView.getWidth() && y < mSurfaceView.getHeight()) {
            // mirror
            x = (mSurfaceView.getWidth() - x);
            mCheckTouchAres = 1;
            if (y >= 0 && y < pixelX_Center && x >= 0 && x < pixelY_Center) {
                // The half-size of the area is at most FOCUS_AREA_DEFAULT_SIZE. When the touch is
                // closer to an edge, it shrinks to that distance.
                int scaleLenght = 10;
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
            resultX = 203;
            resultXEnd = -80;
            resultY = 205;
            resulyYEnd = -78;
        }
        // Clamp every edge to the ±1000 area range, since the quadrant math plus scaleLenght can
        // go past it near the edges.
        resultX = clamp(resultX, -AREA_SIZE, AREA_SIZE);
        resultXEnd = clamp(resultXEnd, -AREA_SIZE, AREA_SIZE);
        resultY = clamp(resultY, -AREA_SIZE, AREA_SIZE);
        resulyYEnd = clamp(resulyYEnd, -AREA_SIZE, AREA_SIZE);
        // A rectangle whose opposite edges are equal has no area, so one edge moves by 1 while
        // staying inside ±1000. For example, left and right both clamped to 1000 give left 999.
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
        // The order is left, top, right, bottom, because the area setters build Rect(ctrlValue[0],
        // ctrlValue[1], ctrlValue[2], ctrlValue[3]).
        mTouch = new int[]{resultX, resultXEnd, resultY, resulyYEnd};
        return mTouch;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Point getDefaultFocusPoint(int degree) {
        Point targetPoint = new Point();
        targetPoint.x = mSurfaceView.getWidth() / 2;
        // The point is moved down from the centre by 150 pixels per unit of degree, so degree 1
        // gives 150 pixels below centre.
        targetPoint.y = (mSurfaceView.getHeight() / 2 + degree * 150);
        return targetPoint;
    }

    private void saveHasTokenPic() {
        // Only card side 2 re-reads the recognition language. Otherwise the previously held
        // mDefaultLanguage is passed on.
        if (mCardSide == 2) {
            mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(this, false);
        }
        // Runs on the thread pool executor, so recognition does not wait behind other AsyncTasks
        // on the serial executor.
        new RecognizeCardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Byte[]{mDefaultLanguage});
    }

    public int getCorrectCameraOrientation() {
        // What is the orientation of the screen right now?
        // 0~3 => rotate how many degree
        int rotation = 0;
        android.hardware.Camera.CameraInfo i_camera = new android.hardware.Camera.CameraInfo();
        // Only camera id 0 is consulted.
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
            // A front camera is mirrored, so the sum is negated. With sensor orientation 270 and
            // rotation 0: 270, then (360 - 270) % 360 = 90.
            degree = (i_camera.orientation + rotation) % 360;
            degree = (360 - degree) % 360;
        } else { // CameraInfo.CAMERA_FACING_BACK
            // With back camera orientation 90 and screen rotation 90 this gives (90 - 90 + 360) %
            // 360 = 0.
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

}
