package com.tencent.av.extra.effect.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class VideoUtils {

    /**
     * Writes a frame's bytes to tag_widthxheight_time.kind in the temporary folder (the app's
     * cache folder on a device).
     */
    public static void writeImageDataToFile(String kind, byte[] data, int width, int height, String tag) {
        File file = new File(System.getProperty("java.io.tmpdir"),
                tag + "_" + width + "x" + height + "_" + System.nanoTime() + "." + kind);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (Exception e) {
            Log.e("VideoUtils", "can't write " + file, e);
        }
    }
}
