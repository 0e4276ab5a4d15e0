package com.zenvetia.imageprocess;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What ImageProcessMain works on, handed over in the extra ImageProcessPref: the image list (the
 * picture to process, then the file the result is written to), the mode, and the app's data
 * folder.
 */
public class ImageProcessPref implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<String> mImageList;
	public int mMode;
	public String mDataDir;

	public ImageProcessPref(ArrayList<String> aImageList, int aMode, String aDataDir) {
		mImageList = aImageList;
		mMode = aMode;
		mDataDir = aDataDir;
	}
}
