/*
 * Reads a GL texture back through a pixel pack buffer. read() first swaps its stored width and
 * height when the frame's orientation disagrees with them, then renders the texture rotated into
 * its own framebuffer. It then runs native code with the frame size while the pack buffer is bound
 * and copies the mapped buffer into a reused RGBA array. setup() creates the texture, framebuffer
 * and pack buffer at width x height; reset() rebuilds all three and destroy() frees them. The
 * returned EffectFrame is reused and reports angle 0.
 */
package com.tencent.av.extra.effect.reader;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;

import com.tencent.av.extra.effect.process.EffectFrame;
import com.tencent.av.extra.effect.program.RGBToYUVProgram;
import com.tencent.av.extra.effect.program.TextureProgram;
import com.tencent.av.extra.effect.program.TextureProgramFactory;
import com.tencent.av.extra.effect.shader.ShaderParameter;
import com.tencent.av.extra.effect.utils.AVGLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class PboFrameReader extends EffectFrameReader {
    static final String TAG = "PboFrameReader";
    private int mPbo = -1;
    private IntBuffer mPboIntBuffer;
    private int mRgbRotateCenterTextureFbo = -1;
    private int[] mRgbRotateCenterTextureId = new int[1];

    /**
     * Native entry point from the library loaded in the constructor; it is called while mPbo is
     * the pack buffer and the render framebuffer is still bound.
     */
    public static native void readPixelsBySize(int width, int height);

    @Override
    public void setup(int width, int height, TextureProgramFactory programFactory) {
        this.mWidth = width;
        this.mHeight = height;
        this.mProgramFactory = programFactory;
        GLES20.glGenTextures(this.mRgbRotateCenterTextureId.length, this.mRgbRotateCenterTextureId, 0);
        this.mRgbRotateCenterTextureFbo = AVGLUtils.initFrameBuffer(this.mWidth, this.mHeight, this.mRgbRotateCenterTextureId[0]);
        initPbo(this.mWidth, this.mHeight);
        this.isInit = true;
    }

    public PboFrameReader() {
        // Loads the native library before any instance can call readPixelsBySize.
        System.loadLibrary("pboReader");
    }

    @Override
    public void reset(int width, int height) {
        destroy();
        setup(width, height, this.mProgramFactory);
    }

    /**
     * Leaves the render framebuffer bound on return. saveTextureToRgbaBuffer reads from whatever
     * framebuffer is bound, so it must follow this call directly.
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
        // Even angles use matrixVRotate90 and odd ones use matrixVRotate0. In Java -1 % 2 is -1,
        // so negative odd angles also take the second branch.
        if (angle % 2 == 0) {
            GLES20.glUniformMatrix4fv(params[1].handle, 1, false, AVGLUtils.matrixVRotate90, 0);
        } else {
            GLES20.glUniformMatrix4fv(params[1].handle, 1, false, AVGLUtils.matrixVRotate0, 0);
        }
        GLES20.glUniformMatrix4fv(params[3].handle, 1, false, AVGLUtils.matrix, 0);
        GLES20.glVertexAttribPointer(params[0].handle, 2, GLES20.GL_FLOAT, false, 8, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(params[0].handle);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Allocates width*4*height bytes of GPU storage with no initial data (for example, 720*4*1280
     * = 3,686,400) and unbinds the buffer afterwards.
     */
    private void initPbo(int width, int height) {
        this.mPboIntBuffer = IntBuffer.allocate(1);
        GLES30.glGenBuffers(1, this.mPboIntBuffer);
        this.mPbo = this.mPboIntBuffer.array()[0];
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, this.mPbo);
        GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, (width * 4) * height, null, GLES30.GL_DYNAMIC_READ);
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
    }

    /**
     * The fbo argument is not used; the source is colour attachment 0 of the framebuffer left
     * bound by drawTextureRotate.
     */
    private void saveTextureToRgbaBuffer(int fbo, int width, int height, byte[] dst) {
        GLES30.glReadBuffer(GLES30.GL_COLOR_ATTACHMENT0);
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, this.mPbo);
        readPixelsBySize(width, height);
        ByteBuffer buf = (ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0, (width * 4) * height, GLES30.GL_MAP_READ_BIT);
        // If mapping fails, only a log line is written and dst keeps the previous frame's bytes.
        if (buf == null) {
            Log.i(TAG, "buf is null");
        } else {
            buf.order(ByteOrder.nativeOrder()).get(dst, 0, (width * 4) * height);
            GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
        }
        // While a pack buffer is bound, glReadPixels writes into it instead of client memory, so
        // it is unbound before returning.
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public EffectFrame read(int texId, int frameAngle) {
        if (!this.isInit) {
            return null;
        }
        boolean reset = false;
        // Even angles need a landscape target and odd ones a portrait target. For example, a
        // 480x640 reader given angle 0 is reset to 640x480, and a 640x480 reader given angle 1
        // becomes 480x640. Square sizes never reset.
        if (frameAngle % 2 == 0) {
            if (this.mWidth < this.mHeight) {
                reset = true;
            }
        } else if (this.mWidth > this.mHeight) {
            reset = true;
        }
        if (reset) {
            reset(this.mHeight, this.mWidth);
        }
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
        this.outFrame.frameAngle = 0;
        this.outFrame.frameFormat = 21;
        return this.outFrame;
    }

    @Override
    public void destroy() {
        GLES20.glDeleteFramebuffers(1, new int[]{this.mRgbRotateCenterTextureFbo}, 0);
        this.mRgbRotateCenterTextureFbo = -1;
        GLES20.glDeleteTextures(this.mRgbRotateCenterTextureId.length, this.mRgbRotateCenterTextureId, 0);
        this.mRgbRotateCenterTextureId[0] = -1;
        // The buffer handle is checked so a second destroy() does not delete the pack buffer
        // again.
        if (this.mPboIntBuffer != null) {
            GLES30.glDeleteBuffers(1, this.mPboIntBuffer);
            this.mPboIntBuffer = null;
            this.mPbo = -1;
        }
        this.isInit = false;
    }
}
