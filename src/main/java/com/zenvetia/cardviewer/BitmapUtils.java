package com.zenvetia.cardviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Image file reading for the card image viewer.
 */
public class BitmapUtils {

	/**
	 * The image at aPath, scaled down by a power of two until it is no larger than needed to fill
	 * aWidth x aHeight; null when there is no readable image.
	 */
	public static Bitmap loadBitmapForLayout(String aPath, int aWidth, int aHeight) {
		if (aPath == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(aPath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		while (aWidth > 0 && aHeight > 0
				&& options.outWidth / (sampleSize * 2) >= aWidth
				&& options.outHeight / (sampleSize * 2) >= aHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		try {
			return BitmapFactory.decodeFile(aPath, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
