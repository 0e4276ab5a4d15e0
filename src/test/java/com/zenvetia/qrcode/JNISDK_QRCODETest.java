package com.zenvetia.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JNISDK_QRCODETest {

    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;

    /** An NV21 preview frame: white, with the code drawn black into its luminance plane. */
    private static byte[] frame(BitMatrix aCode) {
        byte[] yuv = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(yuv, (byte) 0xFF);
        Arrays.fill(yuv, WIDTH * HEIGHT, yuv.length, (byte) 0x80);
        for (int y = 0; aCode != null && y < aCode.getHeight(); y++) {
            for (int x = 0; x < aCode.getWidth(); x++) {
                if (aCode.get(x, y)) {
                    yuv[(y + 20) * WIDTH + x + 60] = 0;
                }
            }
        }
        return yuv;
    }

    @Test
    public void decodesTheCodeOfAPreviewFrameAndReportsAFrameWithout() throws Exception {
        String vcard = "BEGIN:VCARD\nVERSION:3.0\nN:Chen;Mei\nTEL:+886 2 2345 6789\nEND:VCARD";
        BitMatrix code = new QRCodeWriter().encode(vcard, BarcodeFormat.QR_CODE, 200, 200);
        char[] result = new char[2048];

        assertEquals(0, JNISDK_QRCODE.deQRCode_Unicode_YUV(frame(code), WIDTH, HEIGHT, true, 0, result));
        assertEquals(vcard, String.valueOf(result).trim());
        assertNotEquals(0, JNISDK_QRCODE.deQRCode_Unicode_YUV(frame(null), WIDTH, HEIGHT, true, 0, new char[2048]));
    }
}
