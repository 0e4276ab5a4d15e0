package com.zenvetia.fileexplorer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The file explorer's settings, passed under the extra "FILE_EXPLORER_PREF": where to start, which
 * files to list, how many may be chosen, the layout and the button images (0 keeps the button
 * hidden), and the recognition languages offered on the language bar.
 */
public class FEPref implements Serializable {
    private static final long serialVersionUID = 1L;

    public int mMode;
    public int mMinCount;
    public int mMaxCount;
    public String mRootPath;
    public String mExtension;
    public int mLayoutRes;
    public int mBackRes;
    public int mTitleRes;
    public int mSortRes;
    public int mFolderRes;
    public int mFileRes;
    public int mCheckRes;
    public int mSelectAllRes;
    public int mUnSelectAllRes;
    public int mZoomRes;
    public int mZoomOpenRes;
    public ArrayList<Integer> mLanguageResList;
    public ArrayList<Byte> mLanguageKernelList;
    public int mDefaultLanguageRes;
    public byte mLanguage;
    public boolean mShowLanguage;
    public int mMaxImageSide;
    public boolean mShowHidden;
    public boolean mMultiSelect;

    public FEPref(int aMode, int aMinCount, int aMaxCount, String aRootPath, String aExtension, int aLayoutRes,
                  int aBackRes, int aTitleRes, int aSortRes, int aFolderRes, int aFileRes, int aCheckRes,
                  int aSelectAllRes, int aUnSelectAllRes, int aZoomRes, int aZoomOpenRes,
                  ArrayList<Integer> aLanguageResList, ArrayList<Byte> aLanguageKernelList, int aDefaultLanguageRes,
                  byte aLanguage, boolean aShowLanguage, int aMaxImageSide, boolean aShowHidden, boolean aMultiSelect) {
        mMode = aMode;
        mMinCount = aMinCount;
        mMaxCount = aMaxCount;
        mRootPath = aRootPath;
        mExtension = aExtension;
        mLayoutRes = aLayoutRes;
        mBackRes = aBackRes;
        mTitleRes = aTitleRes;
        mSortRes = aSortRes;
        mFolderRes = aFolderRes;
        mFileRes = aFileRes;
        mCheckRes = aCheckRes;
        mSelectAllRes = aSelectAllRes;
        mUnSelectAllRes = aUnSelectAllRes;
        mZoomRes = aZoomRes;
        mZoomOpenRes = aZoomOpenRes;
        mLanguageResList = aLanguageResList;
        mLanguageKernelList = aLanguageKernelList;
        mDefaultLanguageRes = aDefaultLanguageRes;
        mLanguage = aLanguage;
        mShowLanguage = aShowLanguage;
        mMaxImageSide = aMaxImageSide;
        mShowHidden = aShowHidden;
        mMultiSelect = aMultiSelect;
    }
}
