package com.zenvetia.camerav2api;

import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Frame conversions for the recognition engines.
 */
public class ImageUtil {

    /**
     * Copies a YUV_420_888 frame into one NV21 buffer: the width x height luma bytes, then the
     * V and U samples interleaved (V first) at half resolution each way.
     */
    public static byte[] imageToByteArray(Image aImage) {
        int width = aImage.getWidth();
        int height = aImage.getHeight();
        Image.Plane[] planes = aImage.getPlanes();
        byte[] nv21 = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];

        int offset = copyPlane(planes[0], width, height, nv21, 0, 1);
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        copyPlane(planes[2], chromaWidth, chromaHeight, nv21, offset, 2);
        copyPlane(planes[1], chromaWidth, chromaHeight, nv21, offset + 1, 2);
        return nv21;
    }

    /**
     * Copies aWidth x aHeight samples of aPlane into aOut from aOffset on, aStep bytes apart.
     *
     * @return the offset just past the luma bytes (used for plane 0)
     */
    private static int copyPlane(Image.Plane aPlane, int aWidth, int aHeight, byte[] aOut,
                                 int aOffset, int aStep) {
        ByteBuffer buffer = aPlane.getBuffer().duplicate();
        int rowStride = aPlane.getRowStride();
        int pixelStride = aPlane.getPixelStride();
        int out = aOffset;
        for (int row = 0; row < aHeight; row++) {
            int rowStart = row * rowStride;
            for (int col = 0; col < aWidth; col++) {
                int index = rowStart + col * pixelStride;
                aOut[out] = index < buffer.limit() ? buffer.get(index) : 0;
                out += aStep;
            }
        }
        return out;
    }
}
