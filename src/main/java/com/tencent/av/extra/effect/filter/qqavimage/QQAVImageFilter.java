/*
 * Copies a texture into a framebuffer with a TextureProgram. onOutputSizeChanged stores the
 * viewport size, and onDraw2 draws one quad through the program with identity rotation, identity
 * matrix and alpha 1. The program and vertex buffer are made on the first onDraw2 and then kept,
 * so every call needs the same current GL context. Until onOutputSizeChanged runs, both sizes are
 * 0 and nothing is drawn.
 */
package com.tencent.av.extra.effect.filter.qqavimage;

import android.opengl.GLES20;

import com.tencent.av.extra.effect.program.TextureProgram;
import com.tencent.av.extra.effect.shader.ShaderParameter;
import com.tencent.av.extra.effect.utils.AVGLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The base of the image filters a caller hands to FilterRenderProcess. It draws the texture into
 * the framebuffer through its own program; this base class copies it unchanged.
 */
public class QQAVImageFilter {
    protected int mOutputWidth;
    protected int mOutputHeight;
    private TextureProgram mProgram;
    private FloatBuffer mVertexBuffer;

    public void onOutputSizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public void onDraw2(int textureId, int framebuffer) {
        // TextureProgram's constructor makes GL calls, so it is built lazily here on the drawing
        // thread rather than when the filter is created.
        if (mProgram == null) {
            mProgram = new TextureProgram();
            // Four corners in triangle-strip order. The vertex shader doubles them to clip space
            // and adds 0.5 for texture coordinates, so (-0.5, -0.5) maps to position (-1, -1) and
            // texel (0, 0).
            float[] vertices = {-0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f};
            // A direct, native-order buffer because glVertexAttribPointer reads client memory: 8
            // floats of 4 bytes each make 32 bytes.
            mVertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            mVertexBuffer.put(vertices).position(0);
        }
        ShaderParameter[] parameters = mProgram.getParameters();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glUseProgram(mProgram.getId());
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // These indices follow TextureProgram's parameter order. The sampler reads unit 0, which
        // was bound just above.
        GLES20.glUniform1i(parameters[4].handle, 0);
        GLES20.glUniform1f(parameters[2].handle, 1);
        GLES20.glUniformMatrix4fv(parameters[1].handle, 1, false, AVGLUtils.matrixVRotate0, 0);
        GLES20.glUniformMatrix4fv(parameters[3].handle, 1, false, AVGLUtils.matrix, 0);
        // Two floats per vertex, giving a stride of 8 bytes.
        GLES20.glVertexAttribPointer(parameters[0].handle, 2, GLES20.GL_FLOAT, false, 2 * 4, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(parameters[0].handle);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(parameters[0].handle);
        // Restores the default framebuffer so later drawing does not land in this target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
