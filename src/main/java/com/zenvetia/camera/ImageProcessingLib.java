package com.zenvetia.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The edits applied to a card picture after it is taken: turn, cut the card out of the picture,
 * and even out its light.
 * <p>
 * A card's corners come as eight numbers, x and y of the bottom-left, bottom-right, top-left and
 * top-right corners in this order (the order of JNISDK_ENHANCE.HoughTrans_Color).
 */
public class ImageProcessingLib {
    private static final String TAG = "ImageProcessingLib";

    /**
     * A cut-out smaller than this many pixels each way means no card was found.
     */
    private static final int MIN_CARD_SIDE = 16;

    /**
     * Share of the darkest and of the brightest pixels left out when the light is stretched.
     */
    private static final float LIGHT_CLIP = 0.01f;

    /**
     * @return the bytes of the file at aPath, or null when it cannot be read
     */
    public static byte[] getJpegBuffer(String aPath) {
        File file = new File(aPath);
        if (!file.isFile()) {
            return null;
        }
        byte[] buffer = new byte[(int) file.length()];
        InputStream input = null;
        try {
            input = new FileInputStream(file);
            int read = 0;
            while (read < buffer.length) {
                int count = input.read(buffer, read, buffer.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return read == buffer.length ? buffer : null;
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + aPath, e);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.w(TAG, "cannot close " + aPath, e);
                }
            }
        }
    }

    /**
     * @return aBitmap turned clockwise by aAngle degrees (a new bitmap; aBitmap is kept)
     */
    public static Bitmap rotateImage(Bitmap aBitmap, int aAngle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(aAngle);
        return Bitmap.createBitmap(aBitmap, 0, 0, aBitmap.getWidth(), aBitmap.getHeight(),
                matrix, true);
    }

    /**
     * Cuts the card with the corners aCorners out of the picture aJpeg (the file aPath when
     * aJpeg is null) and straightens it into a rectangle. When the corners enclose no card, the
     * whole picture comes back.
     *
     * @return the card, or null when the picture cannot be decoded
     */
    public static Bitmap clipImage(byte[] aJpeg, float[] aCorners, String aPath) {
        Bitmap picture = decode(aJpeg, aPath);
        if (picture == null) {
            return null;
        }
        Bitmap card = straighten(picture, aCorners);
        if (card != picture) {
            picture.recycle();
        }
        return card;
    }

    /**
     * Evens out the light of the picture aJpeg (the file aPath when aJpeg is null): the darkest
     * and brightest pixels are stretched to black and white.
     *
     * @return the lit picture, or null when the picture cannot be decoded
     */
    public static Bitmap lightImage(byte[] aJpeg, String aPath) {
        Bitmap picture = decode(aJpeg, aPath);
        if (picture == null) {
            return null;
        }
        Bitmap lit = light(picture);
        if (lit != picture) {
            picture.recycle();
        }
        return lit;
    }

    /**
     * Cuts the card with the corners aCorners out of aJpeg, evens out its light when aIsLight,
     * and writes it as JPEG to aPath, and also to aOutPath when that is another file.
     *
     * @return 0 when written, -1 when the picture cannot be decoded, -2 when it cannot be written
     */
    public static int clipAndLight(byte[] aJpeg, int[] aCorners, String aPath, String aOutPath,
                                   boolean aIsLight) {
        float[] corners = new float[aCorners.length];
        for (int i = 0; i < aCorners.length; i++) {
            corners[i] = aCorners[i];
        }
        Bitmap card = clipImage(aJpeg, corners, aPath);
        if (card == null) {
            return -1;
        }
        if (aIsLight) {
            Bitmap lit = light(card);
            if (lit != card) {
                card.recycle();
            }
            card = lit;
        }
        int result = write(card, aPath) ? 0 : -2;
        if (result == 0 && aOutPath != null && !aOutPath.equals(aPath)) {
            result = write(card, aOutPath) ? 0 : -2;
        }
        card.recycle();
        return result;
    }

    private static Bitmap decode(byte[] aJpeg, String aPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        if (aJpeg != null) {
            return BitmapFactory.decodeByteArray(aJpeg, 0, aJpeg.length, options);
        }
        return aPath == null ? null : BitmapFactory.decodeFile(aPath, options);
    }

    private static float distance(float aX0, float aY0, float aX1, float aY1) {
        return (float) Math.hypot(aX1 - aX0, aY1 - aY0);
    }

    private static Bitmap straighten(Bitmap aPicture, float[] aCorners) {
        if (aCorners == null || aCorners.length < 8) {
            return aPicture;
        }
        // bottom-left, bottom-right, top-left, top-right
        float blX = aCorners[0], blY = aCorners[1], brX = aCorners[2], brY = aCorners[3];
        float tlX = aCorners[4], tlY = aCorners[5], trX = aCorners[6], trY = aCorners[7];
        int width = Math.round(Math.max(distance(tlX, tlY, trX, trY), distance(blX, blY, brX, brY)));
        int height = Math.round(Math.max(distance(tlX, tlY, blX, blY), distance(trX, trY, brX, brY)));
        if (width < MIN_CARD_SIDE || height < MIN_CARD_SIDE) {
            return aPicture;
        }
        float[] source = {tlX, tlY, trX, trY, brX, brY, blX, blY};
        float[] target = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        if (!matrix.setPolyToPoly(source, 0, target, 0, 4)) {
            return aPicture;
        }
        Bitmap card = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawBitmap(aPicture, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return card;
    }

    private static Bitmap light(Bitmap aPicture) {
        int width = aPicture.getWidth();
        int height = aPicture.getHeight();
        int[] pixels = new int[width * height];
        aPicture.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] histogram = new int[256];
        for (int pixel : pixels) {
            int luma = (((pixel >> 16) & 0xff) * 299 + ((pixel >> 8) & 0xff) * 587
                    + (pixel & 0xff) * 114) / 1000;
            histogram[luma]++;
        }
        int skip = (int) (pixels.length * LIGHT_CLIP);
        int low = 0;
        for (int count = 0; low < 255 && count + histogram[low] <= skip; low++) {
            count += histogram[low];
        }
        int high = 255;
        for (int count = 0; high > 0 && count + histogram[high] <= skip; high--) {
            count += histogram[high];
        }
        if (high <= low) {
            return aPicture;
        }
        float scale = 255f / (high - low);
        float shift = -low * scale;
        ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                scale, 0, 0, 0, shift,
                0, scale, 0, 0, shift,
                0, 0, scale, 0, shift,
                0, 0, 0, 1, 0});
        Bitmap lit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(lit).drawBitmap(aPicture, 0, 0, paint);
        return lit;
    }

    private static boolean write(Bitmap aPicture, String aPath) {
        OutputStream output = null;
        try {
            output = new FileOutputStream(aPath);
            return aPicture.compress(Bitmap.CompressFormat.JPEG, 100, output);
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + aPath, e);
            return false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Log.w(TAG, "cannot close " + aPath, e);
                }
            }
        }
    }
}
