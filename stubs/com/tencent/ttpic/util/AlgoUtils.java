/*
 * Stand-in for the face-tracking SDK's AlgoUtils: scales a byte plane, here in Java by nearest
 * neighbour.
 */
package com.tencent.ttpic.util;

public class AlgoUtils {

    /**
     * Scales a width x height byte plane by scaleX and scaleY into dst, row after row. The SDK's
     * two flags are not used here.
     */
    public static void nativeScalePlane(byte[] src, byte[] dst, int width, int height, float scaleX, float scaleY,
                                        boolean flag1, boolean flag2) {
        int dstWidth = (int) (width * scaleX);
        int dstHeight = (int) (height * scaleY);
        for (int y = 0; y < dstHeight; y++) {
            int srcY = Math.min(height - 1, (int) (y / scaleY));
            for (int x = 0; x < dstWidth; x++) {
                dst[y * dstWidth + x] = src[srcY * width + Math.min(width - 1, (int) (x / scaleX))];
            }
        }
    }
}
