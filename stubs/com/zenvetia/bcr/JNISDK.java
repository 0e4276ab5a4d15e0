/*
 * Stand-in for the native card recognition engine wrapper (com.zenvetia.bcr.JNISDK), which is not
 * in the tree. The recognition engine is not rebuilt: a recognition hands the image on to Debian's
 * Tesseract OCR (the tesseract program, English) and turns the lines it reads into the engine's
 * records: e-mail, web address and phone/fax/mobile numbers by pattern, the name from the first
 * other line, the company from a line with a company word, the title from a line next to the
 * name, the rest as the address. An image with no text gives a well-formed empty result (record
 * count 0 in slot 0) with the success code. A signature that is a vCard (a QR code's text) is read
 * by the vCard parser; other signature text goes through the same text-to-records step. The image
 * helpers do the real work with BitmapFactory and Bitmap; the engine's "binary bitmap" is the card
 * image itself, held decoded here.
 */
package com.zenvetia.bcr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
     * to apply to the image in degrees: 0, the image is read as aDirection turns it.
     */
    public static int Understanding_BizCard_Batch(byte[] aDataDir, byte[] aImage, int aIsJpeg, int aZoom, char[] aResult,
                                                  byte aDirection, byte aLanguage, byte aExportLanguage, byte[] aSignature) {
        Bitmap image = decode(aImage);
        return image == null ? emptyResult(aResult) : recognize(image, aDirection, aResult);
    }

    /** Recognizes the binary bitmap held by CreateBinarize / LoadBinaryBitmap. */
    public static int Understanding_BizCard(char[] aResult, byte aDirection, byte aLanguage, byte aExportLanguage, byte[] aSignature) {
        return mBinaryBitmap == null ? emptyResult(aResult) : recognize(mBinaryBitmap, aDirection, aResult);
    }

    /** Recognizes one field of type aFieldType inside the rectangle of the held binary bitmap. */
    public static int ScanEye_BizCard(char[] aResult, byte aDirection, byte aLanguage, byte aExportLanguage, char aFieldType,
                                      int aLeft, int aTop, int aRight, int aBottom) {
        Rect area = new Rect(aLeft, aTop, aRight, aBottom);
        if (mBinaryBitmap == null || !area.intersect(0, 0, mBinaryBitmap.getWidth(), mBinaryBitmap.getHeight())
                || area.isEmpty()) {
            return emptyResult(aResult);
        }
        // The area's lines make one record of the chosen type, bounded by the area.
        StringBuilder text = new StringBuilder();
        for (Line line : readLines(Bitmap.createBitmap(mBinaryBitmap, area.left, area.top, area.width(), area.height()))) {
            text.append(text.length() > 0 ? " " : "").append(line.mText);
        }
        StringBuilder records = new StringBuilder();
        int count = record(records, area, aFieldType, text.toString());
        return put(aResult, count, records) ? OK : emptyResult(aResult);
    }

    /** Splits an e-mail signature or QR code text into fields. Returns the number of fields. */
    public static int ParsingSignature(char[] aText, char[] aResult) {
        emptyResult(aResult);
        // A vCard (a QR code's text) hands on to the vCard parser; other text is read line by line.
        VDataBuilder builder = new VDataBuilder();
        try {
            new VCardParser().parse(new String(aText).trim(), "UTF-8", builder);
        } catch (Exception e) {
            builder.vNodeList.clear();
        }
        // Records in signature form: type, length, text; slot 0 counts them.
        StringBuilder records = new StringBuilder();
        int count = 0;
        if (builder.vNodeList.isEmpty()) {
            count = textRecords(Arrays.asList(new String(aText).split("\\r?\\n")), null, records);
        }
        for (VNode card : builder.vNodeList) {
            // The full name opens the name entry that its parts then fill, so it comes first.
            String fullName = null;
            String given = "";
            String family = "";
            StringBuilder others = new StringBuilder();
            for (PropertyNode property : card.propList) {
                List<String> parts = property.propValue_vector;
                String name = property.propName.toUpperCase();
                if (name.equals("FN")) {
                    fullName = property.propValue;
                } else if (name.equals("N")) {
                    given = parts.size() > 1 ? parts.get(1) : "";
                    family = parts.isEmpty() ? "" : parts.get(0);
                } else if (name.equals("TITLE")) {
                    count += record(others, null, 5052, property.propValue);
                } else if (name.equals("ORG")) {
                    count += record(others, null, 5053, parts.isEmpty() ? property.propValue : parts.get(0));
                } else if (name.equals("TEL")) {
                    count += record(others, null, 5055, property.propValue);
                } else if (name.equals("EMAIL")) {
                    count += record(others, null, 5059, property.propValue);
                }
            }
            count += record(records, null, 5063, fullName != null ? fullName : (given + " " + family).trim());
            count += record(records, null, 5077, given);
            count += record(records, null, 5076, family);
            records.append(others);
        }
        return put(aResult, count, records) ? count : FAILED;
    }

    private static final Pattern EMAIL = Pattern.compile("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)+");
    private static final Pattern WEB = Pattern.compile("(?i)(https?://|www\\.)[^\\s,;]+");
    private static final Pattern PHONE = Pattern.compile("\\+?\\(?\\d[\\d ().\\-/]{5,}\\d");
    private static final Pattern FAX_LABEL = Pattern.compile("(?i)\\b(fax|f)\\b");
    private static final Pattern MOBILE_LABEL = Pattern.compile("(?i)\\b(mobile|mob|cell|handy|m)\\b");
    private static final Pattern COMPANY_WORD = Pattern.compile(
            "(?i)\\b(inc|ltd|llc|plc|gmbh|ag|corp|corporation|company|limited|group)\\b|\\bco\\.|\\bs\\.a\\.");
    private static final Pattern LETTER = Pattern.compile("\\p{L}");
    private static final Pattern DIGIT = Pattern.compile("\\d");

    /**
     * Turns text lines into records: e-mail, web address and phone numbers by pattern (a Fax or
     * Mobile label before a number gives its kind, else a phone), the name (whole, given, family)
     * from the first other line, the company from a line with a company word, the title from a line
     * next to the name that has no digit, the rest joined as the address. With aBounds (one per
     * line) each record starts with its line's left, top, right and bottom, as a whole-card
     * recognition gives them; without, records start at their type (signature form). Returns the
     * number of records.
     */
    private static int textRecords(List<String> aLines, List<Rect> aBounds, StringBuilder aRecords) {
        int count = 0;
        List<Integer> plain = new ArrayList<>();
        for (int i = 0; i < aLines.size(); i++) {
            String line = aLines.get(i).trim();
            Rect bounds = aBounds == null ? null : aBounds.get(i);
            int found = 0;
            for (Matcher email = EMAIL.matcher(line); email.find(); found++) {
                count += record(aRecords, bounds, 5059, email.group());
            }
            line = EMAIL.matcher(line).replaceAll(" ");
            for (Matcher web = WEB.matcher(line); web.find(); found++) {
                count += record(aRecords, bounds, 5061, web.group());
            }
            line = WEB.matcher(line).replaceAll(" ");
            int labelStart = 0;
            for (Matcher phone = PHONE.matcher(line); phone.find(); found++) {
                String label = line.substring(labelStart, phone.start());
                int type = FAX_LABEL.matcher(label).find() ? 5056 : MOBILE_LABEL.matcher(label).find() ? 5058 : 5055;
                count += record(aRecords, bounds, type, phone.group().trim());
                labelStart = phone.end();
            }
            if (found == 0 && LETTER.matcher(line).find()) {
                plain.add(i);
            }
        }
        int name = -1;
        List<Integer> rest = new ArrayList<>();
        for (int i : plain) {
            if (COMPANY_WORD.matcher(aLines.get(i)).find()) {
                count += record(aRecords, aBounds == null ? null : aBounds.get(i), 5053, aLines.get(i).trim());
            } else if (name < 0) {
                name = i;
            } else {
                rest.add(i);
            }
        }
        if (name >= 0) {
            String fullName = aLines.get(name).trim();
            Rect bounds = aBounds == null ? null : aBounds.get(name);
            int lastSpace = fullName.lastIndexOf(' ');
            count += record(aRecords, bounds, 5063, fullName);
            count += record(aRecords, bounds, 5077, lastSpace < 0 ? fullName : fullName.substring(0, lastSpace).trim());
            count += record(aRecords, bounds, 5076, lastSpace < 0 ? "" : fullName.substring(lastSpace + 1));
            for (int near : new int[]{name + 1, name - 1}) {
                if (rest.contains(near) && !DIGIT.matcher(aLines.get(near)).find()) {
                    count += record(aRecords, aBounds == null ? null : aBounds.get(near), 5052, aLines.get(near).trim());
                    rest.remove(Integer.valueOf(near));
                    break;
                }
            }
        }
        StringBuilder address = new StringBuilder();
        Rect addressBounds = null;
        for (int i : rest) {
            address.append(address.length() > 0 ? ", " : "").append(aLines.get(i).trim());
            if (aBounds != null) {
                if (addressBounds == null) {
                    addressBounds = new Rect(aBounds.get(i));
                } else {
                    addressBounds.union(aBounds.get(i));
                }
            }
        }
        count += record(aRecords, addressBounds, 5054, address.toString());
        return count;
    }

    /** Appends one record (bounds when given, type, length, text); 1 when written, 0 for no text. */
    private static int record(StringBuilder aRecords, Rect aBounds, int aType, String aText) {
        if (aText == null || aText.isEmpty()) {
            return 0;
        }
        if (aBounds != null) {
            aRecords.append((char) aBounds.left).append((char) aBounds.top)
                    .append((char) aBounds.right).append((char) aBounds.bottom);
        }
        aRecords.append((char) aType).append((char) aText.length()).append(aText);
        return 1;
    }

    /** Writes the count into slot 0 and the records after it; false when they do not fit. */
    private static boolean put(char[] aResult, int aCount, StringBuilder aRecords) {
        if (aResult == null || aRecords.length() + 1 > aResult.length) {
            return false;
        }
        aResult[0] = (char) aCount;
        aRecords.getChars(0, aRecords.length(), aResult, 1);
        return true;
    }

    /** Reads aImage, turned by aDirection quarter turns when that is positive, into aResult. */
    private static int recognize(Bitmap aImage, byte aDirection, char[] aResult) {
        List<String> lines = new ArrayList<>();
        List<Rect> bounds = new ArrayList<>();
        for (Line line : readLines(rotate(aImage, Math.max(aDirection, 0) * 90))) {
            lines.add(line.mText);
            bounds.add(line.mBounds);
        }
        StringBuilder records = new StringBuilder();
        int count = textRecords(lines, bounds, records);
        return put(aResult, count, records) ? OK : emptyResult(aResult);
    }

    /** One line of text that tesseract read, with the bounds of its words. */
    private static class Line {
        String mText;
        Rect mBounds;
    }

    /**
     * Hands the image on to the tesseract program (written to a temporary PNG, English) and
     * gathers the words of its TSV output into lines. No lines when the image has no text or the
     * program cannot run.
     */
    private static List<Line> readLines(Bitmap aImage) {
        Map<String, Line> lines = new LinkedHashMap<>();
        File png = null;
        try {
            png = File.createTempFile("ocr", ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                aImage.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ProcessBuilder command = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", "eng", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD);
            // One thread: tesseract's OpenMP threads spin for seconds on a busy machine.
            command.environment().put("OMP_THREAD_LIMIT", "1");
            Process tesseract = command.start();
            BufferedReader tsv = new BufferedReader(new InputStreamReader(tesseract.getInputStream(), StandardCharsets.UTF_8));
            String row;
            while ((row = tsv.readLine()) != null) {
                // level, page, block, paragraph, line, word, left, top, width, height, confidence, text
                String[] cells = row.split("\t");
                if (cells.length < 12 || !cells[0].equals("5") || cells[11].trim().isEmpty()) {
                    continue;
                }
                int left = Integer.parseInt(cells[6]);
                int top = Integer.parseInt(cells[7]);
                Rect word = new Rect(left, top, left + Integer.parseInt(cells[8]), top + Integer.parseInt(cells[9]));
                String key = cells[2] + "." + cells[3] + "." + cells[4];
                Line line = lines.get(key);
                if (line == null) {
                    line = new Line();
                    line.mText = cells[11].trim();
                    line.mBounds = word;
                    lines.put(key, line);
                } else {
                    line.mText += " " + cells[11].trim();
                    line.mBounds.union(word);
                }
            }
            tesseract.waitFor();
        } catch (IOException | InterruptedException | NumberFormatException e) {
            lines.clear();
        } finally {
            if (png != null) {
                png.delete();
            }
        }
        return new ArrayList<>(lines.values());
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
