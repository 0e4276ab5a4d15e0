/*
 * Stand-in for the native image enhancement library wrapper (com.zenvetia.enhance.JNISDK_ENHANCE),
 * which is not in the tree. The engine is not rebuilt: edge finding gives the box of what stands
 * out from the background along the image's border, a deskew crops to the corners it is given,
 * lighting stretches each colour channel's levels to the full range, and the dock's stability
 * detection finds no dock mark.
 */
package com.zenvetia.enhance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class JNISDK_ENHANCE {

    private static final int FAILED = -1;
    /** ImgStableQR_YUV: the capture memory is missing and CreateCaptram must be called again. */
    private static final int NO_CAPTURE_MEMORY = -1000;
    /** ImgStableQR_YUV: no dock mark in the frame. */
    private static final int NO_QR_CODE = 2;
    /** Process flags of AutoImageProcess: deskew to the corners, lighting. */
    private static final int PROCESS_QUAD = 1;
    private static final int PROCESS_LIGHT = 2;
    /** Share of a channel's darkest and of its brightest pixels left out of the levels. */
    private static final int LIGHT_CLIP_PER_MILLE = 5;
    private static final int JPEG_QUALITY = 95;
    /** How far a channel of a card's pixel stands from the background colour at least. */
    private static final int EDGE_DIFFERENCE = 48;

    private static boolean mHasCaptureMemory = false;

    public static boolean CreateCaptram() {
        mHasCaptureMemory = true;
        return true;
    }

    public static int ResetCapRAM() {
        return 0;
    }

    /** Dock detection on one preview frame: -1000 without capture memory, else 2 (no dock mark). */
    public static int ImgStableQR_YUV(byte[] aYUV, int aWidth, int aHeight, int aCaptureTime) {
        return mHasCaptureMemory ? NO_QR_CODE : NO_CAPTURE_MEMORY;
    }

    /** Preview row of the last dock mark found; 0 while none was found. */
    public static int getQRPosy() {
        return 0;
    }

    /**
     * Finds the card's corners in a JPEG: the bounding box of the pixels that stand out from the
     * colour along the image's border (the background the card lies on), or the whole image when
     * none does, as x,y pairs (left,bottom) (right,bottom) (left,top) (right,top) divided by aZoom.
     */
    public static int HoughTrans_Color(byte[] aJpeg, int aZoom, int[] aCorners) {
        Bitmap bitmap = aJpeg == null ? null : BitmapFactory.decodeByteArray(aJpeg, 0, aJpeg.length);
        if (bitmap == null) {
            return FAILED;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        long[] border = new long[3];
        int count = 0;
        for (int i = 0; i < pixels.length; i++) {
            int x = i % width;
            int y = i / width;
            if (x == 0 || y == 0 || x == width - 1 || y == height - 1) {
                for (int c = 0; c < 3; c++) {
                    border[c] += (pixels[i] >> (16 - 8 * c)) & 0xff;
                }
                count++;
            }
        }
        int left = width, top = height, right = 0, bottom = 0;
        for (int i = 0; i < pixels.length; i++) {
            int difference = 0;
            for (int c = 0; c < 3; c++) {
                difference = Math.max(difference, Math.abs(((pixels[i] >> (16 - 8 * c)) & 0xff) - (int) (border[c] / count)));
            }
            if (difference > EDGE_DIFFERENCE) {
                left = Math.min(left, i % width);
                top = Math.min(top, i / width);
                right = Math.max(right, i % width + 1);
                bottom = Math.max(bottom, i / width + 1);
            }
        }
        if (right <= left || bottom <= top) {
            left = top = 0;
            right = width;
            bottom = height;
        }
        int zoom = Math.max(1, aZoom);
        int[] corners = {left / zoom, bottom / zoom, right / zoom, bottom / zoom, left / zoom, top / zoom, right / zoom, top / zoom};
        System.arraycopy(corners, 0, aCorners, 0, corners.length);
        return 0;
    }

    /**
     * Processes a JPEG card image: with aProcess flag 1 and four corners given (not -1) it is cut
     * to them, then with flag 2 it is lit (see LightCorrect). The result goes as JPEG to aJpegPath and, as
     * the recognition's binary data, to aBitmapPath (each when not empty). Returns the binary
     * zoom size, aZoom, or -1 when the image cannot be read.
     */
    public static int AutoImageProcess(byte[] aJpeg, int aZoom, int aProcess, int[] aCorners, byte[] aBitmapPath,
                                       byte[] aJpegPath, int aFlag) {
        byte[] result = aJpeg;
        if ((aProcess & PROCESS_QUAD) != 0) {
            result = cut(aJpeg, aCorners);
        }
        if ((aProcess & PROCESS_LIGHT) != 0 && result != null) {
            result = light(result);
        }
        if (result == null) {
            return FAILED;
        }
        write(result, aJpegPath);
        write(result, aBitmapPath);
        return Math.max(1, aZoom);
    }

    /** Deskews a thumbnail to the four corners into aOutput. Returns the JPEG size, or -1. */
    public static int ThumbnailQuardToRect(byte[] aJpeg, int aZoom, int[] aCorners, byte[] aOutput) {
        return copy(cut(aJpeg, aCorners), aOutput);
    }

    /**
     * Lighting correction of a thumbnail into aOutput: each colour channel's levels are stretched
     * to the full range. Returns the JPEG size, or -1.
     */
    public static int LightCorrect(byte[] aJpeg, int aZoom, byte[] aOutput) {
        return copy(light(aJpeg), aOutput);
    }

    /**
     * The JPEG with each colour channel's levels stretched from its darkest to its brightest value
     * (a few outlying pixels left out) to 0..255; as it is when no channel changes; null when it
     * cannot be read.
     */
    private static byte[] light(byte[] aJpeg) {
        Bitmap bitmap = aJpeg == null ? null : BitmapFactory.decodeByteArray(aJpeg, 0, aJpeg.length);
        if (bitmap == null) {
            return null;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int[][] levels = new int[3][256];
        for (int pixel : pixels) {
            for (int c = 0; c < 3; c++) {
                levels[c][(pixel >> (16 - 8 * c)) & 0xff]++;
            }
        }
        int clip = pixels.length * LIGHT_CLIP_PER_MILLE / 1000;
        boolean changed = false;
        for (int c = 0; c < 3; c++) {
            int low = 0;
            for (int count = levels[c][0]; low < 255 && count <= clip; count += levels[c][++low]) {
            }
            int high = 255;
            for (int count = levels[c][255]; high > 0 && count <= clip; count += levels[c][--high]) {
            }
            for (int v = 0; v < 256; v++) {
                levels[c][v] = high <= low ? v : Math.max(0, Math.min(255, (v - low) * 255 / (high - low)));
                changed |= levels[c][v] != v;
            }
        }
        if (!changed) {
            return aJpeg;
        }
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            pixels[i] = (pixel & 0xff000000) | levels[0][(pixel >> 16) & 0xff] << 16
                    | levels[1][(pixel >> 8) & 0xff] << 8 | levels[2][pixel & 0xff];
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
        return jpeg.toByteArray();
    }

    /** The JPEG cut to the bounding box of the four corners; as it is when no corners are given. */
    private static byte[] cut(byte[] aJpeg, int[] aCorners) {
        if (aJpeg == null) {
            return null;
        }
        if (aCorners == null || aCorners.length < 8) {
            return aJpeg;
        }
        Rect box = null;
        for (int i = 0; i < 8; i += 2) {
            if (aCorners[i] < 0 || aCorners[i + 1] < 0) {
                return aJpeg;
            }
            if (box == null) {
                box = new Rect(aCorners[i], aCorners[i + 1], aCorners[i], aCorners[i + 1]);
            } else {
                box.union(aCorners[i], aCorners[i + 1]);
            }
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(aJpeg, 0, aJpeg.length);
        if (bitmap == null) {
            return null;
        }
        if (!box.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || box.isEmpty()
                || box.width() == bitmap.getWidth() && box.height() == bitmap.getHeight()) {
            return aJpeg;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(bitmap, box.left, box.top, box.width(), box.height())
                .compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
        return jpeg.toByteArray();
    }

    private static int copy(byte[] aData, byte[] aOutput) {
        if (aData == null || aData.length > aOutput.length) {
            return FAILED;
        }
        System.arraycopy(aData, 0, aOutput, 0, aData.length);
        return aData.length;
    }

    private static void write(byte[] aData, byte[] aPath) {
        String path = aPath == null ? "" : new String(aPath).replace("\0", "");
        if (path.length() == 0) {
            return;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(aData);
        } catch (IOException e) {
            // The caller reads the file back and finds it missing.
        }
    }
}
