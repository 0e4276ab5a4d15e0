/*
 * Stand-in for the native card recognition engine wrapper (com.zenvetia.bcr.JNISDK), which is not
 * in the tree. The recognition engine is not rebuilt: a recognition accepts the image and the
 * signature bytes and gives a well-formed empty result (record count 0 in slot 0) with the success
 * code, so the flows go on to the editor; a signature that is a vCard (a QR code's text) is read
 * by the vCard parser into name, company, phone and e-mail records. The image helpers do the real work with BitmapFactory
 * and Bitmap; the engine's "binary bitmap" is the card image itself, held decoded here.
 */
package com.zenvetia.bcr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ShortBuffer;
import java.util.List;

import com.google.vcard.syncml.pim.PropertyNode;
import com.google.vcard.syncml.pim.VDataBuilder;
import com.google.vcard.syncml.pim.VNode;
import com.google.vcard.syncml.pim.vcard.VCardParser;

public class JNISDK {

    private static final int OK = 0;
    private static final int FAILED = -1;
    private static final int JPEG_QUALITY = 95;

    /** The binary bitmap that CreateBinarize or LoadBinaryBitmap made, until FreeBinaryBitmap. */
    private static Bitmap mBinaryBitmap;
    /** RGB_565 pixels of the last clip that getClipBitmapBufferSize cut from it. */
    private static short[] mClipPixels;

    public static int Connect(byte[] aModelPath) {
        return OK;
    }

    public static int Disconnect() {
        return OK;
    }

    /**
     * Recognizes a card image (JPEG when aIsJpeg is 1, else the binary data). Returns the rotation
     * to apply to the image in degrees: 0, since the stand-in finds no text.
     */
    public static int Understanding_BizCard_Batch(byte[] aDataDir, byte[] aImage, int aIsJpeg, int aZoom, char[] aResult,
                                                  byte aDirection, byte aLanguage, byte aExportLanguage, byte[] aSignature) {
        return emptyResult(aResult);
    }

    /** Recognizes the binary bitmap held by CreateBinarize / LoadBinaryBitmap. */
    public static int Understanding_BizCard(char[] aResult, byte aDirection, byte aLanguage, byte aExportLanguage, byte[] aSignature) {
        return emptyResult(aResult);
    }

    /** Recognizes one field of type aFieldType inside the rectangle of the held binary bitmap. */
    public static int ScanEye_BizCard(char[] aResult, byte aDirection, byte aLanguage, byte aExportLanguage, char aFieldType,
                                      int aLeft, int aTop, int aRight, int aBottom) {
        return emptyResult(aResult);
    }

    /** Splits an e-mail signature or QR code text into fields. Returns the number of fields. */
    public static int ParsingSignature(char[] aText, char[] aResult) {
        emptyResult(aResult);
        // A vCard (a QR code's text) hands on to the vCard parser; other text is not understood.
        VDataBuilder builder = new VDataBuilder();
        try {
            new VCardParser().parse(new String(aText).trim(), "UTF-8", builder);
        } catch (Exception e) {
            return OK;
        }
        // Records in signature form: type, length, text; slot 0 counts them.
        StringBuilder records = new StringBuilder();
        int count = 0;
        for (VNode card : builder.vNodeList) {
            for (PropertyNode property : card.propList) {
                List<String> parts = property.propValue_vector;
                String name = property.propName.toUpperCase();
                if (name.equals("FN")) {
                    count += record(records, 5063, property.propValue);
                } else if (name.equals("N")) {
                    count += record(records, 5077, parts.size() > 1 ? parts.get(1) : "");
                    count += record(records, 5076, parts.isEmpty() ? "" : parts.get(0));
                } else if (name.equals("ORG")) {
                    count += record(records, 5053, parts.isEmpty() ? property.propValue : parts.get(0));
                } else if (name.equals("TEL")) {
                    count += record(records, 5055, property.propValue);
                } else if (name.equals("EMAIL")) {
                    count += record(records, 5059, property.propValue);
                }
            }
        }
        if (aResult == null || records.length() + 1 > aResult.length) {
            return FAILED;
        }
        aResult[0] = (char) count;
        records.getChars(0, records.length(), aResult, 1);
        return count;
    }

    private static int record(StringBuilder aRecords, int aType, String aText) {
        if (aText == null || aText.isEmpty()) {
            return 0;
        }
        aRecords.append((char) aType).append((char) aText.length()).append(aText);
        return 1;
    }

    /**
     * Makes the binary bitmap from a JPEG card image. Returns its zoom size (1: same scale as the
     * JPEG), or -1 when the image cannot be decoded.
     */
    public static int CreateBinarize(byte[] aJpeg, byte aMode, int aRatio) {
        FreeBinaryBitmap();
        mBinaryBitmap = decode(aJpeg);
        return mBinaryBitmap == null ? FAILED : 1;
    }

    /** Takes back binary data that RotateBinaryData or the image process stored. 0 when loaded. */
    public static int LoadBinaryBitmap(byte[] aData) {
        FreeBinaryBitmap();
        mBinaryBitmap = decode(aData);
        return mBinaryBitmap == null ? FAILED : OK;
    }

    public static int FreeBinaryBitmap() {
        if (mBinaryBitmap != null) {
            mBinaryBitmap.recycle();
            mBinaryBitmap = null;
        }
        mClipPixels = null;
        return OK;
    }

    /** Turns the held binary bitmap by aDirection quarter turns clockwise. */
    public static int RotateBinarize(byte aDirection) {
        if (mBinaryBitmap == null) {
            return FAILED;
        }
        Bitmap rotated = rotate(mBinaryBitmap, aDirection * 90);
        if (rotated != mBinaryBitmap) {
            mBinaryBitmap.recycle();
            mBinaryBitmap = rotated;
        }
        return OK;
    }

    /** Turns binary data by aDirection quarter turns clockwise and writes it to aOutPath. */
    public static int RotateBinaryData(byte[] aData, byte aDirection, byte[] aOutPath) {
        Bitmap bitmap = decode(aData);
        if (bitmap == null) {
            return FAILED;
        }
        return writeJpeg(rotate(bitmap, aDirection * 90), path(aOutPath));
    }

    /** Turns a JPEG buffer by aDegree degrees clockwise and writes it to aOutPath. */
    public static int JpegBufferRotation(byte[] aJpeg, int aDegree, byte[] aOutPath) {
        Bitmap bitmap = decode(aJpeg);
        if (bitmap == null) {
            return FAILED;
        }
        return writeJpeg(rotate(bitmap, aDegree), path(aOutPath));
    }

    /** Turns a JPEG file by aDegree degrees clockwise into aOutPath (which may be the same file). */
    public static int JpegFileRotation(byte[] aInPath, int aDegree, byte[] aOutPath) {
        return JpegBufferRotation(read(path(aInPath)), aDegree, aOutPath);
    }

    /**
     * Writes the JPEG file aInPath to aOutPath sampled down by aScale, then shrunk so that its
     * longer side is at most aMaxSide.
     */
    public static int JpegFileResize(byte[] aInPath, int aScale, int aMaxSide, byte[] aOutPath) {
        byte[] jpeg = read(path(aInPath));
        if (jpeg == null) {
            return FAILED;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, aScale);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        if (bitmap == null) {
            return FAILED;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (aMaxSide > 0 && longer > aMaxSide) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * aMaxSide / longer,
                    bitmap.getHeight() * aMaxSide / longer, true);
        }
        return writeJpeg(bitmap, path(aOutPath));
    }

    /**
     * Cuts the rectangle out of the held binary bitmap. aInfo gets its width and height; returns
     * the number of RGB_565 pixels that getClipBitmapBuffer hands out, 0 when nothing is cut.
     */
    public static int getClipBitmapBufferSize(int aLeft, int aTop, int aRight, int aBottom, int[] aInfo) {
        mClipPixels = null;
        if (mBinaryBitmap == null) {
            return 0;
        }
        Rect clip = new Rect(aLeft, aTop, aRight, aBottom);
        if (!clip.intersect(0, 0, mBinaryBitmap.getWidth(), mBinaryBitmap.getHeight()) || clip.isEmpty()) {
            return 0;
        }
        Bitmap part = Bitmap.createBitmap(mBinaryBitmap, clip.left, clip.top, clip.width(), clip.height())
                .copy(Bitmap.Config.RGB_565, false);
        mClipPixels = new short[clip.width() * clip.height()];
        part.copyPixelsToBuffer(ShortBuffer.wrap(mClipPixels));
        aInfo[0] = clip.width();
        aInfo[1] = clip.height();
        return mClipPixels.length;
    }

    public static int getClipBitmapBuffer(short[] aBuffer) {
        if (mClipPixels == null) {
            return FAILED;
        }
        System.arraycopy(mClipPixels, 0, aBuffer, 0, Math.min(mClipPixels.length, aBuffer.length));
        return OK;
    }

    private static int emptyResult(char[] aResult) {
        if (aResult != null && aResult.length > 0) {
            aResult[0] = 0;
        }
        return OK;
    }

    private static Bitmap decode(byte[] aData) {
        return aData == null ? null : BitmapFactory.decodeByteArray(aData, 0, aData.length);
    }

    private static Bitmap rotate(Bitmap aBitmap, int aDegree) {
        if (aDegree % 360 == 0) {
            return aBitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(aDegree);
        return Bitmap.createBitmap(aBitmap, 0, 0, aBitmap.getWidth(), aBitmap.getHeight(), matrix, true);
    }

    private static int writeJpeg(Bitmap aBitmap, String aPath) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        aBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
        try (OutputStream out = new FileOutputStream(aPath)) {
            jpeg.writeTo(out);
            return OK;
        } catch (IOException e) {
            return FAILED;
        }
    }

    private static byte[] read(String aPath) {
        File file = new File(aPath);
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int done = 0;
            while (done < data.length) {
                int n = in.read(data, done, data.length - done);
                if (n < 0) {
                    return null;
                }
                done += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    private static String path(byte[] aPath) {
        return new String(aPath).replace("\0", "");
    }
}
