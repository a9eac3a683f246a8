/*
 * Stand-in for the sticker SDK's material: the sticker a pendant list draws.
 */
package com.tencent.ttpic.model;

public class VideoMaterial {

    private final boolean supportLandscape;

    public VideoMaterial(boolean supportLandscape) {
        this.supportLandscape = supportLandscape;
    }

    public boolean isSupportLandscape() {
        return supportLandscape;
    }
}
