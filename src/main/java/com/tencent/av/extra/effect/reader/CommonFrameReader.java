/*
 * Reads a GL texture back to the CPU as RGBA bytes. Each read() renders the texture through
 * RGBToYUVProgram, with a rotation chosen from the angle, into a private framebuffer of the
 * configured size, then copies it out with glReadPixels. setup() must run first on the GL thread;
 * reset() rebuilds the target for a new size and destroy() frees it. The byte array and the
 * returned EffectFrame are reused, so a frame's data is overwritten by the next read.
 */
package com.tencent.av.extra.effect.reader;

import android.opengl.GLES20;
import android.util.Log;

import com.tencent.av.extra.effect.process.EffectFrame;
import com.tencent.av.extra.effect.program.RGBToYUVProgram;
import com.tencent.av.extra.effect.program.TextureProgram;
import com.tencent.av.extra.effect.program.TextureProgramFactory;
import com.tencent.av.extra.effect.shader.ShaderParameter;
import com.tencent.av.extra.effect.utils.AVGLUtils;

import java.nio.ByteBuffer;

public class CommonFrameReader extends EffectFrameReader {
    static final String TAG = "CommonFrameReader";
    private int mRgbRotateCenterTextureFbo = -1;
    private int[] mRgbRotateCenterTextureId = new int[1];

    @Override
    public void setup(int height, int width, TextureProgramFactory programFactory) {
        this.mWidth = width;
        this.mHeight = height;
        this.mProgramFactory = programFactory;
        GLES20.glGenTextures(this.mRgbRotateCenterTextureId.length, this.mRgbRotateCenterTextureId, 0);
        this.mRgbRotateCenterTextureFbo = AVGLUtils.initFrameBuffer(this.mWidth, this.mHeight, this.mRgbRotateCenterTextureId[0]);
        this.isInit = true;
    }

    @Override
    public void reset(int height, int width) {
        destroy();
        setup(height, width, this.mProgramFactory);
    }


    /**
     * Draws texId as a four-vertex triangle strip into the rotation framebuffer and unbinds it
     * afterwards. Parameter slots are used by index: 0 takes two floats per vertex with an 8-byte
     * stride, 4 takes texture unit 0, 2 takes 1.0, 1 takes the rotation matrix and 3 takes
     * AVGLUtils.matrix.
     */
    private void drawTextureRotate(int texId, int angle) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.mRgbRotateCenterTextureFbo);
        Log.d(TAG, "width " + this.mWidth + "height " + this.mHeight + "angle" + " " + angle);
        GLES20.glViewport(0, 0, this.mWidth, this.mHeight);
        TextureProgram program = this.mProgramFactory.make(RGBToYUVProgram.class);
        ShaderParameter[] params = program.getParameters();
        GLES20.glUseProgram(program.getId());
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        GLES20.glUniform1i(params[4].handle, 0);
        GLES20.glUniform1f(params[2].handle, 1.0f);
        // Angles divisible by 3 (0, 3, 6) use matrixVRotate90; all others (1, 2, 4) use
        // matrixVRotate270.
        if (angle % 3 == 0) {
            GLES20.glUniformMatrix4fv(params[1].handle, 1, false, AVGLUtils.matrixVRotate90, 0);
        } else {
            GLES20.glUniformMatrix4fv(params[1].handle, 1, false, AVGLUtils.matrixVRotate270, 0);
        }
        GLES20.glUniformMatrix4fv(params[3].handle, 1, false, AVGLUtils.matrix, 0);
        GLES20.glVertexAttribPointer(params[0].handle, 2, GLES20.GL_FLOAT, false, 8, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(params[0].handle);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Reads width x height pixels from fbo straight into dst, which must hold at least
     * width*4*height bytes.
     */
    private void saveTextureToRgbaBuffer(int fbo, int width, int height, byte[] dst) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(dst));
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public EffectFrame read(int texId, int frameAngle) {
        if (!this.isInit) {
            return null;
        }
        // Reallocated only when the size changed; for example, 640x480 needs 640*4*480 = 1,228,800
        // bytes.
        if (this.mFinalRgbaData == null || this.mFinalRgbaData.length != (this.mWidth * 4) * this.mHeight) {
            this.mFinalRgbaData = new byte[((this.mWidth * 4) * this.mHeight)];
        }
        drawTextureRotate(texId, frameAngle);
        saveTextureToRgbaBuffer(this.mRgbRotateCenterTextureFbo, this.mWidth, this.mHeight, this.mFinalRgbaData);
        if (this.outFrame == null) {
            this.outFrame = new EffectFrame();
        }
        this.outFrame.frameData = this.mFinalRgbaData;
        this.outFrame.frameWidth = this.mWidth;
        this.outFrame.frameHeight = this.mHeight;
        // The incoming angle is passed through unchanged, even though the rotation above has
        // already been applied.
        this.outFrame.frameAngle = frameAngle;
        this.outFrame.frameFormat = 21;
        return this.outFrame;
    }

    @Override
    public void destroy() {
        // Handles are set to -1 and isInit is cleared, so read() returns null until setup() runs
        // again.
        GLES20.glDeleteFramebuffers(1, new int[]{this.mRgbRotateCenterTextureFbo}, 0);
        this.mRgbRotateCenterTextureFbo = -1;
        GLES20.glDeleteTextures(this.mRgbRotateCenterTextureId.length, this.mRgbRotateCenterTextureId, 0);
        this.mRgbRotateCenterTextureId[0] = -1;
        this.isInit = false;
    }
}
