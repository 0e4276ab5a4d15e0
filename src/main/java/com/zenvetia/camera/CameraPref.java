package com.zenvetia.camera;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a caller asks of the camera screen (extra "CAMERA_PREF").
 */
public class CameraPref implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Folder the pictures go to, ending with a separator.
     */
    public String mStorePath;
    /**
     * {front file name, back file name, count of pictures as a decimal string, card id}.
     */
    public String[] mImageName;
    /**
     * Names (string resource ids) of the recognition languages offered, in step with
     * mLanguageOrder.
     */
    public ArrayList<Integer> mLanguage;
    /**
     * Recognition engine ids of the languages offered.
     */
    public ArrayList<Byte> mLanguageOrder;
    public byte mDefaultLanguage;
    public int mDefaultLanguageName;
    /**
     * Camera mode: 0 card capture with the mode pager, 1 one picture, 2 QR code, 3 ID photo.
     */
    public int mType;
    public boolean mIsBackSide;

    public CameraPref(String aStorePath, String[] aImageName, ArrayList<Integer> aLanguage,
                      ArrayList<Byte> aLanguageOrder, byte aDefaultLanguage,
                      int aDefaultLanguageName, int aType, boolean aIsBackSide) {
        mStorePath = aStorePath;
        mImageName = aImageName;
        mLanguage = aLanguage;
        mLanguageOrder = aLanguageOrder;
        mDefaultLanguage = aDefaultLanguage;
        mDefaultLanguageName = aDefaultLanguageName;
        mType = aType;
        mIsBackSide = aIsBackSide;
    }
}
