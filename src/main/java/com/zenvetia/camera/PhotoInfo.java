package com.zenvetia.camera;

/**
 * The image file an edit works on.
 */
public class PhotoInfo {
    public String mColorPath;

    public PhotoInfo(String aColorPath) {
        mColorPath = aColorPath;
    }
}
