package com.tencent.av.extra.effect.utils;

import android.opengl.GLES20;
import android.util.Log;

public class Utils {

    /**
     * Returns the GL error that is pending, 0 when there is none.
     */
    public static int checkError() {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("Utils", "GL error " + error);
        }
        return error;
    }
}
