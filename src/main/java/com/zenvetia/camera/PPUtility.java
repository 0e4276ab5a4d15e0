package com.zenvetia.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Picture file helpers of the camera screens.
 */
public class PPUtility {

    /**
     * Decodes the picture at aPath, keeping one pixel in aSampleSize each way.
     *
     * @return the picture, or null when the file is missing or not a picture
     */
    public static Bitmap loadBitmap(String aPath, int aSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = aSampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(aPath, options);
    }

    /**
     * @return {width, height} of the picture at aPath, {0, 0} when it cannot be read
     */
    public static int[] getBitmapWH(String aPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(aPath, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }
}
