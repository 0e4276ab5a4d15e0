package com.zenvetia.camerav2api;

import android.media.Image;

/**
 * What CameraV2 reports to its screen, always on the main thread. The screen closes each Image
 * it gets.
 */
public interface CameraCallback {
    /**
     * The camera is open and the preview runs.
     */
    void onOpenCameraComplete();

    /**
     * The device turned: 10 held sideways (landscape), 11 held upright (portrait).
     */
    void onOrientationChanged(int aOrientation);

    /**
     * A picture was taken: one JPEG plane.
     */
    void onCaptureSuccess(Image aImage);

    /**
     * Something failed: 1 no camera, 2 the camera could not be opened, 3 the picture could not
     * be taken.
     */
    void onCaptureFail(int aErrorType);

    /**
     * A preview frame (YUV_420_888).
     */
    void onPreview(Image aImage);
}
