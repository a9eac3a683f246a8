package com.tencent.av.extra.effect.program;

/**
 * Draws an RGBA texture rotated, as TextureProgram does; the frame readers and
 * FilterRenderProcess use it to turn the result into the output orientation.
 */
public class RGBToYUVProgram extends TextureProgram {
}
