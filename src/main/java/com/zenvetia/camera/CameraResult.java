package com.zenvetia.camera;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the camera screen hands back (extra "CAMERA_RESULT").
 */
public class CameraResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 0 pictures taken by hand, 2 pictures taken in the dock.
     */
    public int mCaptureMode;
    public int mPictureMode;
    /**
     * Per picture: its image processing setting, its recognition language and the angle the
     * preview turned it by.
     */
    public ArrayList<Integer> mImageProcessOrder;
    public ArrayList<Byte> mLanguageOrder;
    public int mTripleImageCount;
    public ArrayList<Integer> mRotateAngle;

    public CameraResult(int aCaptureMode, int aPictureMode) {
        mCaptureMode = aCaptureMode;
        mPictureMode = aPictureMode;
    }

    public CameraResult(int aCaptureMode, int aPictureMode, ArrayList<Integer> aImageProcessOrder,
                        ArrayList<Byte> aLanguageOrder, int aTripleImageCount,
                        ArrayList<Integer> aRotateAngle) {
        this(aCaptureMode, aPictureMode);
        mImageProcessOrder = aImageProcessOrder;
        mLanguageOrder = aLanguageOrder;
        mTripleImageCount = aTripleImageCount;
        mRotateAngle = aRotateAngle;
    }
}
