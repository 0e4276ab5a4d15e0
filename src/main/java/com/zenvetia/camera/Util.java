/*
 * Static helpers of the camera screens: a null check that throws, an equality test that accepts
 * null, and the display turn for a preview of the older android.hardware.Camera.
 */
package com.zenvetia.camera;

import android.app.Activity;
import android.view.Surface;

/**
 * Small helpers of the camera screens.
 */
public class Util {

    /**
     * Returns aObject, so the check can wrap an assignment; a null throws NullPointerException
     * with no message.
     */
    public static <T> T checkNotNull(T aObject) {
        if (aObject == null) {
            throw new NullPointerException();
        }
        return aObject;
    }

    /**
     * Two nulls are equal; a null first argument against a non-null second is not.
     */
    public static boolean equals(Object aFirst, Object aSecond) {
        return (aFirst == aSecond) || (aFirst != null && aFirst.equals(aSecond));
    }

    /**
     * Turns the preview so it stands upright on the screen in the activity's current rotation,
     * mirrored for a front camera.
     */
    public static void setCameraDisplayOrientation(Activity aActivity, int aCameraId,
                                                   android.hardware.Camera aCamera) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(aCameraId, info);
        int degrees = 0;
        switch (aActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int result;
        if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front image is mirrored, so the sum is taken back from 360: sensor 270 with
            // screen 0 gives 90; sensor 270 with screen 90 gives 0.
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Back camera: sensor 90 with screen 0 gives 90, with screen 90 gives 0.
            result = (info.orientation - degrees + 360) % 360;
        }
        aCamera.setDisplayOrientation(result);
    }
}
