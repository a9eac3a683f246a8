/*
 * Stand-in for the sticker SDK's VideoPrefsUtil: whether the stickers' sounds are muted.
 */
package com.tencent.ttpic.util;

public class VideoPrefsUtil {

    private static boolean materialMute;

    public static void setMaterialMute(boolean mute) {
        materialMute = mute;
    }
}
