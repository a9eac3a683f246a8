package com.tencent.av.extra.effect.process;

/**
 * One video frame: the camera's YUV frame handed to FilterRenderProcess, or the RGBA frame that
 * comes back.
 */
public class EffectFrame {
    public byte[] frameData;
    public int frameWidth;
    public int frameHeight;
    // The rotation of the frame, in steps of 90 degrees.
    public int frameAngle;
    public int frameFormat;
    public int targetWidth;
    public int targetHeight;

    // Frames of an external source carry their colour format in externalColorFormat.
    public boolean externalFlag;
    public int externalStride;
    public int externalColorFormat;
    public int externalSrcType;
}
