package com.zenvetia.camera;

/**
 * Keeps the one open camera device of the app, so a screen that opens it again gets the same
 * device and a release closes it.
 */
public class CameraHolder {
    private static CameraHolder sHolder;

    private android.hardware.Camera mCameraDevice;
    private int mCameraId = -1;

    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    /**
     * Opens camera aCameraId, closing another one that is still open.
     */
    public synchronized android.hardware.Camera open(int aCameraId) throws CameraHardwareException {
        if (mCameraDevice != null && mCameraId != aCameraId) {
            release();
        }
        if (mCameraDevice == null) {
            try {
                mCameraDevice = android.hardware.Camera.open(aCameraId);
                mCameraId = aCameraId;
            } catch (RuntimeException e) {
                throw new CameraHardwareException(e);
            }
        }
        return mCameraDevice;
    }

    public synchronized void release() {
        if (mCameraDevice != null) {
            mCameraDevice.release();
            mCameraDevice = null;
            mCameraId = -1;
        }
    }
}
