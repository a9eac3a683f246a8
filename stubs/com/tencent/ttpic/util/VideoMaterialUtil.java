/*
 * Stand-in for the sticker SDK's VideoMaterialUtil: the scale of the frames face detection runs on.
 */
package com.tencent.ttpic.util;

public class VideoMaterialUtil {

    public static double SCALE_FACE_DETECT = 1.0;
}
