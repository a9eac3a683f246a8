package com.tencent.av.extra.effect.shader;

import android.opengl.GLES20;

/**
 * An attribute or uniform of a shader program; its handle is looked up by name after linking.
 */
public class ShaderParameter {
    public final String name;
    public final boolean attribute;
    public int handle = -1;

    public ShaderParameter(String name, boolean attribute) {
        this.name = name;
        this.attribute = attribute;
    }

    public void initialParams(int program) {
        handle = attribute ? GLES20.glGetAttribLocation(program, name) : GLES20.glGetUniformLocation(program, name);
    }
}
