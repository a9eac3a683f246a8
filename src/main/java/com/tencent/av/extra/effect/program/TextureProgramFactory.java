package com.tencent.av.extra.effect.program;

import android.opengl.GLES20;

import com.tencent.av.extra.effect.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches one program per class simple name. The methods are synchronized, so callers can share one
 * factory.
 */
public class TextureProgramFactory {
    Map<String, TextureProgram> mProgramMaps = new HashMap();

    /**
     * Returns the cached program if it can still be bound. Otherwise it builds a new one by name
     * and replaces the cache entry. An unknown name gets a plain TextureProgram cached under that
     * name.
     */
    public synchronized TextureProgram make(Class className) {
        String classNameExample = className.getSimpleName();
        TextureProgram program = null;
        if (this.mProgramMaps.get(classNameExample) != null) {
            program = (TextureProgram) this.mProgramMaps.get(classNameExample);
        }
        boolean needCreate = program == null;
        if (!needCreate) {
            int mProgram = program.getId();
            // Clears any earlier error so the check below reflects only glUseProgram. The cached
            // program is left bound as a side effect.
            GLES20.glGetError();
            GLES20.glUseProgram(mProgram);
            if (Utils.checkError() != 0) {
                needCreate = true;
            }
        }
        if (needCreate) {
            if (classNameExample.equalsIgnoreCase(DrawProgram.class.getSimpleName())) {
                program = new DrawProgram();
            } else if (classNameExample.equalsIgnoreCase(MeshProgram.class.getSimpleName())) {
                program = new MeshProgram();
            } else if (classNameExample.equalsIgnoreCase(OesTextureProgram.class.getSimpleName())) {
                program = new OesTextureProgram();
            } else if (classNameExample.equalsIgnoreCase(RGBToYUVProgram.class.getSimpleName())) {
                program = new RGBToYUVProgram();
            } else if (classNameExample.equals(SharpenProgram.class.getSimpleName())) {
                program = new SharpenProgram();
            } else if (classNameExample.equalsIgnoreCase(TextureProgram.class.getSimpleName())) {
                program = new TextureProgram();
            } else if (classNameExample.equalsIgnoreCase(YUVTextureAliasingProgram.class.getSimpleName())) {
                program = new YUVTextureAliasingProgram();

            } else if (classNameExample.equalsIgnoreCase(YUVTextureProgram.class.getSimpleName())) {
                program = new YUVTextureProgram();
            } else {
                program = new TextureProgram();
            }
            this.mProgramMaps.put(classNameExample, program);
        }
        return program;
    }

    public synchronized void clear() {
        this.mProgramMaps.clear();
    }
}
