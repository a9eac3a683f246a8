/*
 * Compiles two shader sources, links them into a program and then looks up each ShaderParameter's
 * handle by name. The order of the parameter array is the index contract that callers such as
 * QQAVImageFilter read with getParameters. The default constructor pairs the shared vertex shader
 * with a fragment shader that samples one texture and scales it by alpha. Subclasses pass their
 * own fragment source and a longer array. Construction issues GL calls, so it needs a current GL
 * context.
 */
package com.tencent.av.extra.effect.program;

import android.opengl.GLES20;
import android.util.Log;

import com.tencent.av.extra.effect.shader.ShaderParameter;

/**
 * A GL program built from a vertex and a fragment shader. This one draws a texture on the quad
 * of -0.5..0.5 that the callers feed, rotated and then transformed by two matrices:
 * [0] position attribute, [1] rotation matrix, [2] alpha, [3] matrix, [4] texture sampler.
 */
public class TextureProgram {
    private static final String TAG = "TextureProgram";

    /**
     * Package-private so that subclasses in this package, such as YUVTextureProgram, reuse it.
     * uRotation applies before uMatrix, and the 0.5 offset turns the -0.5..0.5 quad into texture
     * coordinates 0..1.
     */
    static final String VERTEX_SHADER =
            "attribute vec2 aPosition;\n"
                    + "uniform mat4 uRotation;\n"
                    + "uniform mat4 uMatrix;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "    vTexCoord = aPosition + 0.5;\n"
                    + "    gl_Position = uMatrix * uRotation * vec4(aPosition * 2.0, 0.0, 1.0);\n"
                    + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform float uAlpha;\n"
                    + "uniform sampler2D uTexture;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(uTexture, vTexCoord) * uAlpha;\n"
                    + "}\n";

    private final int mProgram;

    private final ShaderParameter[] mParameters;

    public TextureProgram() {
        // Callers index this array by position, so inserting or reordering an entry shifts every
        // index that the filters use.
        this(VERTEX_SHADER, FRAGMENT_SHADER, new ShaderParameter[]{
                new ShaderParameter("aPosition", true),
                new ShaderParameter("uRotation", false),
                new ShaderParameter("uAlpha", false),
                new ShaderParameter("uMatrix", false),
                new ShaderParameter("uTexture", false)});
    }

    protected TextureProgram(String vertexShader, String fragmentShader, ShaderParameter[] parameters) {
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, vertexShader));
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(mProgram);
        int[] status = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link is only logged. Construction goes on, and the id and handles are still
        // stored.
        if (status[0] == 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(mProgram));
        }
        // Locations exist only after linking, so the lookup must follow glLinkProgram. A name that
        // the linked program does not actively use gets -1 from GL.
        for (ShaderParameter parameter : parameters) {
            parameter.initialParams(mProgram);
        }
        mParameters = parameters;
    }

    /**
     * Returns the shader id even when compilation failed; the failure shows up only in the log and
     * in the link status.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public int getId() {
        return mProgram;
    }

    public ShaderParameter[] getParameters() {
        return mParameters;
    }
}
