/*
 * Stand-in for the native QR code decoder wrapper (com.zenvetia.qrcode.JNISDK_QRCODE), which is
 * not in the tree. It hands the camera preview frame to ZXing core.
 */
package com.zenvetia.qrcode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

public class JNISDK_QRCODE {

    /**
     * Decodes a QR code from a YUV preview frame (NV21 or any layout that starts with the
     * width x height luminance plane). Returns 0 and writes the decoded text into aOutput,
     * NUL-padded and cut to its length, when a code is found; -1 otherwise. aFlag and aMode are
     * passed by the cameras (true, 0) and not used here.
     */
    public static int deQRCode_Unicode_YUV(byte[] aYUV, int aWidth, int aHeight, boolean aFlag, int aMode, char[] aOutput) {
        if (aYUV == null || aOutput == null || aWidth <= 0 || aHeight <= 0 || aYUV.length < aWidth * aHeight) {
            return -1;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        String text;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(aYUV, aWidth, aHeight, 0, 0, aWidth, aHeight, false);
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return -1;
        }
        Arrays.fill(aOutput, '\0');
        text.getChars(0, Math.min(text.length(), aOutput.length), aOutput, 0);
        return 0;
    }
}
