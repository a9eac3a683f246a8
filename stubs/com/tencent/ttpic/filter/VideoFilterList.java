/*
 * Stand-in for the sticker SDK's VideoFilterList, a renderer that draws stickers on the faces
 * found (not rebuilt here): it draws nothing and hands back a Frame of the texture it was given.
 */
package com.tencent.ttpic.filter;

import android.graphics.PointF;

import com.tencent.filter.Frame;
import com.tencent.ttpic.model.VideoMaterial;

import java.util.List;

public class VideoFilterList {

    private final VideoMaterial material;

    public VideoFilterList(VideoMaterial material) {
        this.material = material;
    }

    public VideoMaterial getMaterial() {
        return material;
    }

    public void updateVideoSize(int width, int height, double faceDetectScale) {
    }

    public Frame updateAndRender(int fbo, int textureId, float photoAngle, int width, int height,
                                 List<List<PointF>> faces, List<float[]> faceAngles, double faceDetectScale) {
        return new Frame(fbo, textureId);
    }
}
