package com.tencent.av.extra.effect.program;

import com.tencent.av.extra.effect.shader.ShaderParameter;

/**
 * Draws a YUV frame as RGB: [0]-[3] as TextureProgram, [4] the Y sampler, [5] the U sampler or
 * the interleaved UV sampler, [6] the V sampler, [7] width, [8] height, [9] the YUV to RGB colour
 * matrix, [10] the format (0 I420, 1 NV12, 3 NV21), [11] mirror (1 flips left and right).
 */
public class YUVTextureProgram extends TextureProgram {

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform float uAlpha;\n"
                    + "uniform sampler2D uTextureY;\n"
                    + "uniform sampler2D uTextureU;\n"
                    + "uniform sampler2D uTextureV;\n"
                    + "uniform float uWidth;\n"
                    + "uniform float uHeight;\n"
                    + "uniform mat4 uColorMatrix;\n"
                    + "uniform int uFormat;\n"
                    + "uniform int uMirror;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "    vec2 coord = uMirror == 1 ? vec2(1.0 - vTexCoord.x, vTexCoord.y) : vTexCoord;\n"
                    // the centre of the luma texel, so that Y is not blurred between pixels
                    + "    vec2 size = vec2(uWidth, uHeight);\n"
                    + "    coord = (floor(coord * size) + 0.5) / size;\n"
                    + "    float y = texture2D(uTextureY, coord).r;\n"
                    + "    vec4 chroma = texture2D(uTextureU, coord);\n"
                    + "    float u = chroma.r;\n"
                    + "    float v = texture2D(uTextureV, coord).r;\n"
                    + "    if (uFormat == 1) {\n"
                    + "        v = chroma.a;\n"
                    + "    } else if (uFormat == 3) {\n"
                    + "        u = chroma.a;\n"
                    + "        v = chroma.r;\n"
                    + "    }\n"
                    + "    gl_FragColor = uColorMatrix * vec4(y, u, v, 1.0) * uAlpha;\n"
                    + "}\n";

    public YUVTextureProgram() {
        super(VERTEX_SHADER, FRAGMENT_SHADER, new ShaderParameter[]{
                new ShaderParameter("aPosition", true),
                new ShaderParameter("uRotation", false),
                new ShaderParameter("uAlpha", false),
                new ShaderParameter("uMatrix", false),
                new ShaderParameter("uTextureY", false),
                new ShaderParameter("uTextureU", false),
                new ShaderParameter("uTextureV", false),
                new ShaderParameter("uWidth", false),
                new ShaderParameter("uHeight", false),
                new ShaderParameter("uColorMatrix", false),
                new ShaderParameter("uFormat", false),
                new ShaderParameter("uMirror", false)});
    }
}
