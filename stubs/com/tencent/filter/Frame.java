/*
 * Stand-in for the face-tracking and sticker SDK's Frame: a texture and the framebuffer it is
 * attached to.
 */
package com.tencent.filter;

public class Frame {

    private final int fbo;

    private final int textureId;

    public Frame(int fbo, int textureId) {
        this.fbo = fbo;
        this.textureId = textureId;
    }

    public int getFBO() {
        return fbo;
    }

    public int getTextureId() {
        return textureId;
    }
}
