package com.zenvetia.bcr.worldcard.utilities;

import android.graphics.BitmapFactory;

/**
 * Image size reading and decode sample sizes.
 */
public class BitmapUtil {

    /**
     * Reads only the size of the image file. outWidth and outHeight are -1 when the file is
     * missing or not an image.
     */
    public static BitmapFactory.Options getSizeOptions(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options;
    }

    /**
     * The largest power of two that keeps the decoded image at least as many pixels as the
     * requested area. For example 4000x3000 against 1600x1200 gives 2 (2000x1500), while
     * 2000x1100 gives 1.
     */
    public static int computeSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        if (width <= 0 || height <= 0 || reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize;
        }
        long reqPixels = (long) reqWidth * reqHeight;
        while (((long) (width / (sampleSize * 2))) * (height / (sampleSize * 2)) >= reqPixels) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * The largest power of two that keeps both sides at least as long as the requested sides. For
     * example 2000x1200 against 800x480 gives 2 (1000x600).
     */
    public static int computeSampleSizeTwoSide(int width, int height, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        if (width <= 0 || height <= 0 || reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize;
        }
        while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
