package com.tencent.av.extra.effect.process;

public class EffectController {

    /**
     * Rotates a width x height byte plane clockwise by 90 or 270 degrees into dst, which becomes
     * height x width.
     */
    public static void nativeRotatePlane(byte[] src, byte[] dst, int width, int height, int degrees) {
        if (degrees != 90 && degrees != 270) {
            throw new IllegalArgumentException("rotation must be 90 or 270 degrees: " + degrees);
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = degrees == 90 ? x * height + (height - 1 - y) : (width - 1 - x) * height + y;
                dst[index] = src[y * width + x];
            }
        }
    }
}
