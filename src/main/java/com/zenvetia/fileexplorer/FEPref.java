package com.zenvetia.fileexplorer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The file explorer's settings, passed under the extra "FILE_EXPLORER_PREF": where to start, which
 * files to list, how many may be chosen, the layout and the button images (0 keeps the button
 * hidden), and the recognition languages offered on the language bar. The explorer keeps its own
 * look for the back, title, folder, file and check images, has no zoomed view and hands back the
 * files as they are, so those arguments (and the mode and minimum count) are taken unused.
 */
public class FEPref implements Serializable {
    private static final long serialVersionUID = 1L;

    public int mMaxCount;
    public String mRootPath;
    public String mExtension;
    public int mLayoutRes;
    public int mSortRes;
    public int mSelectAllRes;
    public int mUnSelectAllRes;
    public ArrayList<Integer> mLanguageResList;
    public ArrayList<Byte> mLanguageKernelList;
    public int mDefaultLanguageRes;
    public byte mLanguage;
    public boolean mShowLanguage;
    public boolean mShowHidden;
    public boolean mMultiSelect;

    public FEPref(int aMode, int aMinCount, int aMaxCount, String aRootPath, String aExtension, int aLayoutRes,
                  int aBackRes, int aTitleRes, int aSortRes, int aFolderRes, int aFileRes, int aCheckRes,
                  int aSelectAllRes, int aUnSelectAllRes, int aZoomRes, int aZoomOpenRes,
                  ArrayList<Integer> aLanguageResList, ArrayList<Byte> aLanguageKernelList, int aDefaultLanguageRes,
                  byte aLanguage, boolean aShowLanguage, int aMaxImageSide, boolean aShowHidden, boolean aMultiSelect) {
        mMaxCount = aMaxCount;
        mRootPath = aRootPath;
        mExtension = aExtension;
        mLayoutRes = aLayoutRes;
        mSortRes = aSortRes;
        mSelectAllRes = aSelectAllRes;
        mUnSelectAllRes = aUnSelectAllRes;
        mLanguageResList = aLanguageResList;
        mLanguageKernelList = aLanguageKernelList;
        mDefaultLanguageRes = aDefaultLanguageRes;
        mLanguage = aLanguage;
        mShowLanguage = aShowLanguage;
        mShowHidden = aShowHidden;
        mMultiSelect = aMultiSelect;
    }
}
