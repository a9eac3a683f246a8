/*
 * Base for frame readers. It holds the target size, the program factory, a reusable output frame
 * and RGBA array, and a shared quad vertex buffer built in the constructor. Subclasses implement
 * setup, reset, read and destroy.
 */
package com.tencent.av.extra.effect.reader;

import com.tencent.av.extra.effect.process.EffectFrame;
import com.tencent.av.extra.effect.program.TextureProgramFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class EffectFrameReader {
    protected boolean isInit;
    protected byte[] mFinalRgbaData;
    protected int mHeight;
    protected FloatBuffer mVertexBuffer = null;
    protected TextureProgramFactory mProgramFactory;
    protected int mWidth;
    protected EffectFrame outFrame;

    public abstract void destroy();

    public abstract EffectFrame read(int textureId, int frameAngle);

    public abstract void reset(int first, int second);

    public abstract void setup(int first, int second, TextureProgramFactory textureProgramFactory);

    protected EffectFrameReader() {
        initVertexBuffer();
    }

    /**
     * Four (x, y) corners at ±0.5 in triangle-strip order. The buffer is direct and in native byte
     * order for glVertexAttribPointer, and it is rewound after put() so drawing starts at the
     * first vertex.
     */
    protected void initVertexBuffer() {
        if (this.mVertexBuffer == null) {
            float[] vertices = new float[]{-0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f};
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
            byteBuffer.order(ByteOrder.nativeOrder());
            this.mVertexBuffer = byteBuffer.asFloatBuffer();
            this.mVertexBuffer.put(vertices);
            this.mVertexBuffer.position(0);
        }
    }

    public boolean getIsInit() {
        return this.isInit;
    }
}
