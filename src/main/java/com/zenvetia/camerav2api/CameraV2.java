/*
 * Runs one camera through camera2 for a capture screen. The constructor picks a camera and reads
 * its sizes; onResume opens it once the texture view is ready, and onPause closes it. Opening
 * makes a JPEG reader and a YUV reader, opens the device, then builds one session over the screen
 * surface and both readers: the repeating preview request feeds the screen and the YUV reader,
 * while takePicture sends a single still request to the JPEG reader. Flash and focus changes
 * resend the repeating request through applySettings, and the device turn, tracked by an
 * orientation listener, sets the turn written into each JPEG.
 */
package com.zenvetia.camerav2api;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;

import java.util.Arrays;

/**
 * The back camera through android.hardware.camera2: a preview on the screen's
 * AutoFitTextureView, preview frames and pictures for the CameraCallback, and the capture
 * settings the camera screen switches. All callbacks come on the main thread.
 * <p>
 * Setting codes: flash 42 on / 43 off, light (image processing) 51 on / 52 off, cut (image
 * processing) 61 on / 62 off, focus 71 macro / 72 auto. Orientation: 10 device held sideways,
 * 11 held upright.
 */
public class CameraV2 {
    private static final String TAG = "CameraV2";

    /**
     * 43 and 72 are the start values of mFlash and mFocusMode.
     */
    private static final int FLASH_ON = 42;
    private static final int FLASH_OFF = 43;
    private static final int LIGHT_ON = 51;
    private static final int CUT_ON = 61;
    private static final int FOCUS_MACRO = 71;
    private static final int FOCUS_AUTO = 72;
    private static final int ORIENTATION_LANDSCAPE = 10;
    private static final int ORIENTATION_PORTRAIT = 11;

    /**
     * onCaptureFail codes.
     */
    private static final int ERROR_NO_CAMERA = 1;
    private static final int ERROR_OPEN_CAMERA = 2;
    private static final int ERROR_CAPTURE = 3;

    /**
     * Sizes used when the camera lists none.
     */
    private static final Size DEFAULT_PICTURE_SIZE = new Size(1600, 1200);
    /**
     * Largest preview frame handed to the QR and dock engines.
     */
    private static final int MAX_YUV_PIXELS = 1280 * 960;
    /**
     * Upper bound in pixels for the size shown on the screen.
     */
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    private final Activity mActivity;
    private final int mTextureViewId;
    private final int mFps;
    /**
     * Every camera, session and reader callback is posted here, so each one runs on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CameraManager mCameraManager;

    /**
     * A back-facing camera when one is listed, else the first listed; it stays null when none is
     * listed or reading fails before one is chosen.
     */
    private String mCameraId;
    private boolean mIsFlashSupported;
    private boolean mIsMacroSupported;
    /**
     * Turn of the sensor in degrees; 90 stays when the camera does not report one.
     */
    private int mSensorOrientation = 90;
    /**
     * Narrowest listed range that holds mFps, or null to leave the frame rate to the camera.
     */
    private Range<Integer> mFpsRange;
    private Size mPictureSize = DEFAULT_PICTURE_SIZE;
    private Size mPreviewSize;
    private Size mPreviewYUVSize;

    private CameraCallback mCameraCallback;
    private AutoFitTextureView mTextureView;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;
    private CaptureRequest.Builder mPreviewBuilder;
    private ImageReader mJpegReader;
    private ImageReader mYUVReader;
    private OrientationEventListener mOrientationListener;
    /**
     * True from onResume to onPause; callbacks that come later check it, so no camera stays open
     * after a pause.
     */
    private boolean mIsResumed = false;

    private int mFlash = FLASH_OFF;
    private int mFocusMode = FOCUS_AUTO;
    private int mOrientation = ORIENTATION_PORTRAIT;
    /**
     * Device turn rounded to 0, 90, 180 or 270, added to the sensor turn for each picture.
     */
    private int mDeviceDegrees = 0;

    /**
     * @param aTextureViewId the AutoFitTextureView of aActivity that shows the preview
     * @param aFps           preview frame rate asked for
     * @param aMaxPixels     the picture is the largest one with at most this many pixels
     */
    public CameraV2(Activity aActivity, int aTextureViewId, int aFps, int aMaxPixels) {
        mActivity = aActivity;
        mTextureViewId = aTextureViewId;
        mFps = aFps;
        mCameraManager = (CameraManager) aActivity.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : mCameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // The first camera is taken as a fallback; a back camera replaces it and ends the
                // search, so the characteristics read last belong to the chosen one.
                if (mCameraId == null || (facing != null && facing == CameraMetadata.LENS_FACING_BACK)) {
                    mCameraId = id;
                    readCharacteristics(characteristics, aMaxPixels);
                }
                if (facing != null && facing == CameraMetadata.LENS_FACING_BACK) {
                    break;
                }
            }
        } catch (CameraAccessException e) {
            Log.w(TAG, "cannot list the cameras", e);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot read the cameras", e);
        }
        // No size map was read, so both preview sizes take the picture size and no size is null
        // afterwards.
        if (mPreviewSize == null) {
            mPreviewSize = mPictureSize;
            mPreviewYUVSize = mPictureSize;
        }
    }

    /**
     * Reads flash, macro focus, sensor turn, frame rate range and output sizes; a call for a later
     * camera overwrites what an earlier call set.
     */
    private void readCharacteristics(CameraCharacteristics aCharacteristics, int aMaxPixels) {
        Boolean flash = aCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        mIsFlashSupported = flash != null && flash;

        int[] afModes = aCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        // Reset because the constructor may call this for two cameras.
        mIsMacroSupported = false;
        if (afModes != null) {
            for (int mode : afModes) {
                if (mode == CameraMetadata.CONTROL_AF_MODE_MACRO) {
                    mIsMacroSupported = true;
                }
            }
        }

        Integer sensorOrientation = aCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        if (sensorOrientation != null) {
            mSensorOrientation = sensorOrientation;
        }

        Range<Integer>[] fpsRanges = aCharacteristics.get(
                CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        mFpsRange = null;
        if (fpsRanges != null) {
            for (Range<Integer> range : fpsRanges) {
                // Among ranges that hold mFps the lowest upper bound wins, then the highest lower
                // bound. For 30 among [15,30], [30,30] and [7,60], [30,30] wins: 60 loses on the
                // upper bound, and the tie at 30 goes to 30 over 15.
                if (range.contains(mFps) && (mFpsRange == null
                        || range.getUpper() < mFpsRange.getUpper()
                        || (range.getUpper().equals(mFpsRange.getUpper())
                        && range.getLower() > mFpsRange.getLower()))) {
                    mFpsRange = range;
                }
            }
        }

        StreamConfigurationMap map = aCharacteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map != null) {
            // The picture takes any aspect ratio; the two preview sizes then prefer the picture's
            // aspect ratio.
            mPictureSize = largest(map.getOutputSizes(ImageFormat.JPEG), aMaxPixels, null);
            mPreviewSize = largest(map.getOutputSizes(SurfaceTexture.class), MAX_PREVIEW_PIXELS,
                    mPictureSize);
            mPreviewYUVSize = largest(map.getOutputSizes(ImageFormat.YUV_420_888), MAX_YUV_PIXELS,
                    mPictureSize);
        }
    }

    /**
     * The largest of aSizes with at most aMaxPixels pixels, preferring the aspect ratio of
     * aRatio; the smallest size when none is small enough; DEFAULT_PICTURE_SIZE when there are
     * none.
     */
    private static Size largest(Size[] aSizes, int aMaxPixels, Size aRatio) {
        if (aSizes == null || aSizes.length == 0) {
            // With no sizes listed, the ratio size itself is returned, which for the previews is
            // the picture size.
            return aRatio != null ? aRatio : DEFAULT_PICTURE_SIZE;
        }
        Size best = null;
        boolean bestHasRatio = false;
        Size smallest = aSizes[0];
        for (Size size : aSizes) {
            // Products are taken as long so large sizes cannot overflow int.
            long pixels = (long) size.getWidth() * size.getHeight();
            if (pixels < (long) smallest.getWidth() * smallest.getHeight()) {
                smallest = size;
            }
            if (pixels > aMaxPixels) {
                continue;
            }
            boolean hasRatio = aRatio != null && (long) size.getWidth() * aRatio.getHeight()
                    == (long) size.getHeight() * aRatio.getWidth();
            // A size with the ratio beats one without, and among equals in ratio the larger wins.
            // Limit 1920*1080 with ratio 4:3, sizes 1920x1080 and 1440x1080: 1440*3 equals 1080*4,
            // so 1440x1080 wins though smaller.
            if (best == null || (hasRatio && !bestHasRatio) || (hasRatio == bestHasRatio
                    && pixels > (long) best.getWidth() * best.getHeight())) {
                best = size;
                bestHasRatio = hasRatio;
            }
        }
        // When every size is over the limit, the smallest one is taken rather than none.
        return best != null ? best : smallest;
    }

    public void setCameraCallback(CameraCallback aCallback) {
        mCameraCallback = aCallback;
    }

    public boolean isFlashSupported() {
        return mIsFlashSupported;
    }

    public boolean isMacroSupported() {
        return mIsMacroSupported;
    }

    /**
     * The size of the preview shown on the screen.
     */
    public Size getPreviewSize() {
        return mPreviewSize;
    }

    /**
     * The size of the frames handed to onPreview.
     */
    public Size getPreviewYUVSize() {
        return mPreviewYUVSize;
    }

    /**
     * 10 when the device is held sideways, 11 when upright.
     */
    public int getOrientation() {
        return mOrientation;
    }

    /**
     * 42 flash (torch) on, 43 off.
     */
    public void setFlash(int aFlash) {
        // Stored even before a session exists; applySettings reads it once the preview starts.
        mFlash = aFlash;
        updatePreview();
    }

    /**
     * 71 macro, 72 auto.
     */
    public void setFocusMode(int aFocusMode) {
        mFocusMode = aFocusMode;
        updatePreview();
    }

    /**
     * 51 evens out the light of the pictures, 52 does not; kept in the app's settings.
     */
    public void setLight(Context aContext, int aLight) {
        // Only the app's settings change here; no camera request is touched.
        AppPreferenceManager.setImageProcessLightValue(aContext, aLight == LIGHT_ON);
    }

    /**
     * 61 cuts the card out of the pictures, 62 does not; kept in the app's settings.
     */
    public void setCut(Context aContext, int aCut) {
        AppPreferenceManager.setImageProcessTwistValue(aContext, aCut == CUT_ON);
    }

    public void onResume(Activity aActivity) {
        mIsResumed = true;
        // The listener is made once and kept across pauses; later calls only enable and disable
        // it.
        if (mOrientationListener == null) {
            mOrientationListener = new OrientationEventListener(aActivity) {
                @Override
                public void onOrientationChanged(int aDegrees) {
                    if (aDegrees == ORIENTATION_UNKNOWN) {
                        return;
                    }
                    // Rounds to the nearest quarter turn: 44 gives 0, 46 gives 90, and 350 gives
                    // 360, which the modulo turns into 0.
                    mDeviceDegrees = ((aDegrees + 45) / 90 * 90) % 360;
                    int orientation = (mDeviceDegrees == 90 || mDeviceDegrees == 270)
                            ? ORIENTATION_LANDSCAPE : ORIENTATION_PORTRAIT;
                    // Only a change between sideways and upright reaches the screen; a turn from
                    // 90 to 270 is not reported.
                    if (orientation != mOrientation) {
                        mOrientation = orientation;
                        if (mCameraCallback != null) {
                            mCameraCallback.onOrientationChanged(orientation);
                        }
                    }
                }
            };
        }
        // Without an orientation sensor the listener stays off, and mOrientation keeps its last
        // value, upright at start.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        }

        // Looked up again on each resume, since the screen's views may have been rebuilt.
        mTextureView = (AutoFitTextureView) aActivity.findViewById(mTextureViewId);
        // When the texture is not ready yet, opening waits for onSurfaceTextureAvailable.
        if (mTextureView.isAvailable()) {
            openCamera();
        } else {
            mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture aSurface, int aWidth, int aHeight) {
                    // The texture may arrive after onPause; then nothing is opened.
                    if (mIsResumed) {
                        openCamera();
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture aSurface, int aWidth, int aHeight) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture aSurface) {
                    // True lets the view release the surface texture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture aSurface) {
                }
            });
        }
    }

    /**
     * Closes the camera; onResume opens it again.
     */
    public void onPause(Activity aActivity) {
        // Cleared first, so onOpened and onSurfaceTextureAvailable callbacks that come later close
        // the camera or skip opening it.
        mIsResumed = false;
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        closeCamera();
    }

    private void fail(int aErrorType) {
        if (mCameraCallback != null) {
            mCameraCallback.onCaptureFail(aErrorType);
        }
    }

    private void openCamera() {
        // Already open: the readers and the device are kept.
        if (mCameraDevice != null) {
            return;
        }
        if (mCameraId == null) {
            fail(ERROR_NO_CAMERA);
            return;
        }
        // Width and height are passed swapped, so a 1920x1080 preview gives the view the ratio
        // 1080:1920, upright on a portrait screen.
        mTextureView.setAspectRatio(mPreviewSize.getHeight(), mPreviewSize.getWidth());

        // At most two images can be held at once, so the screen has to close each one before a
        // third can be read.
        mJpegReader = ImageReader.newInstance(mPictureSize.getWidth(), mPictureSize.getHeight(),
                ImageFormat.JPEG, 2);
        mJpegReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader aReader) {
                // acquireNextImage hands over every picture in order.
                Image image = aReader.acquireNextImage();
                if (image == null) {
                    return;
                }
                // With no callback set, the image is closed here so its buffer goes back to the
                // reader.
                if (mCameraCallback != null) {
                    mCameraCallback.onCaptureSuccess(image);
                } else {
                    image.close();
                }
            }
        }, mHandler);
        mYUVReader = ImageReader.newInstance(mPreviewYUVSize.getWidth(),
                mPreviewYUVSize.getHeight(), ImageFormat.YUV_420_888, 2);
        mYUVReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader aReader) {
                // acquireLatestImage drops older frames, so a slow screen only gets the newest
                // one.
                Image image = aReader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                if (mCameraCallback != null) {
                    mCameraCallback.onPreview(image);
                } else {
                    image.close();
                }
            }
        }, mHandler);

        try {
            mCameraManager.openCamera(mCameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice aCamera) {
                    // The open finished after onPause, so the device is closed at once.
                    if (!mIsResumed) {
                        aCamera.close();
                        return;
                    }
                    mCameraDevice = aCamera;
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice aCamera) {
                    // No failure is reported here; with mCameraDevice cleared, the next openCamera
                    // can open again.
                    aCamera.close();
                    if (mCameraDevice == aCamera) {
                        mCameraDevice = null;
                    }
                }

                @Override
                public void onError(CameraDevice aCamera, int aError) {
                    aCamera.close();
                    if (mCameraDevice == aCamera) {
                        mCameraDevice = null;
                    }
                    fail(ERROR_OPEN_CAMERA);
                }
            }, mHandler);
        } catch (CameraAccessException e) {
            Log.w(TAG, "cannot open camera " + mCameraId, e);
            fail(ERROR_OPEN_CAMERA);
        } catch (SecurityException e) {
            Log.w(TAG, "no camera permission", e);
            fail(ERROR_OPEN_CAMERA);
        }
    }

    private void startPreview() {
        SurfaceTexture texture = mTextureView.getSurfaceTexture();
        // No texture yet: the preview is not started and no failure is reported.
        if (texture == null) {
            return;
        }
        // The texture's buffer takes the chosen preview size, so the camera output matches it.
        texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        final Surface previewSurface = new Surface(texture);
        try {
            mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // Only the screen and the YUV reader get each preview frame; the JPEG reader belongs
            // to the session but only the still request targets it.
            mPreviewBuilder.addTarget(previewSurface);
            mPreviewBuilder.addTarget(mYUVReader.getSurface());
            // A request can only target surfaces of its session, so all three are listed here.
            mCameraDevice.createCaptureSession(
                    Arrays.asList(previewSurface, mYUVReader.getSurface(), mJpegReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession aSession) {
                            // The camera was closed while the session was being made, so the
                            // session is dropped.
                            if (mCameraDevice == null) {
                                aSession.close();
                                return;
                            }
                            mCaptureSession = aSession;
                            // The first repeating request is sent here, with the flash and focus
                            // chosen so far.
                            updatePreview();
                            if (mCameraCallback != null) {
                                mCameraCallback.onOpenCameraComplete();
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession aSession) {
                            fail(ERROR_OPEN_CAMERA);
                        }
                    }, mHandler);
        } catch (CameraAccessException e) {
            Log.w(TAG, "cannot start the preview", e);
            fail(ERROR_OPEN_CAMERA);
        }
    }

    /**
     * Puts flash, focus and frame rate into aBuilder.
     */
    private void applySettings(CaptureRequest.Builder aBuilder) {
        aBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        // Macro only when asked for and supported; otherwise focus keeps adjusting for pictures.
        aBuilder.set(CaptureRequest.CONTROL_AF_MODE, mFocusMode == FOCUS_MACRO && mIsMacroSupported
                ? CameraMetadata.CONTROL_AF_MODE_MACRO
                : CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        aBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
        // The flash runs as a torch, so it stays lit through preview and capture, and only when
        // the camera has one.
        aBuilder.set(CaptureRequest.FLASH_MODE, mFlash == FLASH_ON && mIsFlashSupported
                ? CameraMetadata.FLASH_MODE_TORCH : CameraMetadata.FLASH_MODE_OFF);
        if (mFpsRange != null) {
            aBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, mFpsRange);
        }
    }

    private void updatePreview() {
        // Before the session is configured the settings are only stored; onConfigured applies
        // them.
        if (mCaptureSession == null || mPreviewBuilder == null) {
            return;
        }
        applySettings(mPreviewBuilder);
        try {
            // Replaces the running repeating request; no per-frame callback is needed.
            mCaptureSession.setRepeatingRequest(mPreviewBuilder.build(), null, mHandler);
        } catch (CameraAccessException e) {
            Log.w(TAG, "cannot update the preview", e);
        } catch (IllegalStateException e) {
            Log.w(TAG, "the session is closed", e);
        }
    }

    /**
     * Takes a picture; it comes to onCaptureSuccess, or onCaptureFail(ERROR_CAPTURE) tells
     * why not.
     */
    public void takePicture() {
        // No open session, so the failure is reported at once.
        if (mCameraDevice == null || mCaptureSession == null) {
            fail(ERROR_CAPTURE);
            return;
        }
        try {
            CaptureRequest.Builder builder =
                    mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(mJpegReader.getSurface());
            applySettings(builder);
            // Sensor turn plus device turn: sensor 90 with the device at 90 gives 180; sensor 270
            // with the device at 180 gives 90.
            builder.set(CaptureRequest.JPEG_ORIENTATION, (mSensorOrientation + mDeviceDegrees) % 360);
            // The picture itself arrives through the JPEG reader's listener; this callback only
            // reports failures.
            mCaptureSession.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureFailed(CameraCaptureSession aSession, CaptureRequest aRequest,
                                            CaptureFailure aFailure) {
                    fail(ERROR_CAPTURE);
                }
            }, mHandler);
        } catch (CameraAccessException e) {
            Log.w(TAG, "cannot take the picture", e);
            fail(ERROR_CAPTURE);
        } catch (IllegalStateException e) {
            Log.w(TAG, "the session is closed", e);
            fail(ERROR_CAPTURE);
        }
    }

    private void closeCamera() {
        // The session closes before the device and the readers, so the repeating request stops
        // before its surfaces go.
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mJpegReader != null) {
            mJpegReader.close();
            mJpegReader = null;
        }
        if (mYUVReader != null) {
            mYUVReader.close();
            mYUVReader = null;
        }
        // Dropped so updatePreview does nothing until a new session is built.
        mPreviewBuilder = null;
    }
}
