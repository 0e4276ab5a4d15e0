package com.zenvetia.camera;

/**
 * Thrown when the camera device cannot be opened or started.
 */
public class CameraHardwareException extends Exception {

    public CameraHardwareException(Throwable aCause) {
        super(aCause);
    }
}
