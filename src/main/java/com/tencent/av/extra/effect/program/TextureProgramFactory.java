/*
 * Caches one shader program object per class simple name and hands it out on demand; it must be
 * called on a thread with a current GL context. A cached entry is checked by binding it with
 * glUseProgram. If that reports an error, or nothing is cached, a new instance of the matching
 * program class replaces it. The lock guards the map between make() and clear().
 */
package com.tencent.av.extra.effect.program;

import android.opengl.GLES20;

import com.tencent.av.extra.effect.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class TextureProgramFactory {
    Map<String, TextureProgram> mProgramMaps = new HashMap<>();

    public synchronized TextureProgram make(Class className) {
        String simpleName = className.getSimpleName();
        TextureProgram program = null;
        if (this.mProgramMaps.get(simpleName) != null) {
            program = this.mProgramMaps.get(simpleName);
        }
        boolean needCreate = program == null;
        if (!needCreate) {
            // Clears any pending GL error so the check below sees only one raised by glUseProgram;
            // a cache hit therefore also leaves the program current.
            GLES20.glGetError();
            GLES20.glUseProgram(program.getId());
            if (Utils.checkError() != 0) {
                needCreate = true;
            }
        }
        // Names are compared case-insensitively except SharpenProgram; an unknown name gets a
        // plain TextureProgram stored under that name. For example, make(MeshProgram.class) first
        // builds a MeshProgram, and later calls return that same object while binding succeeds.
        if (needCreate) {
            if (simpleName.equalsIgnoreCase(DrawProgram.class.getSimpleName())) {
                program = new DrawProgram();
            } else if (simpleName.equalsIgnoreCase(MeshProgram.class.getSimpleName())) {
                program = new MeshProgram();
            } else if (simpleName.equalsIgnoreCase(OesTextureProgram.class.getSimpleName())) {
                program = new OesTextureProgram();
            } else if (simpleName.equalsIgnoreCase(RGBToYUVProgram.class.getSimpleName())) {
                program = new RGBToYUVProgram();
            } else if (simpleName.equals(SharpenProgram.class.getSimpleName())) {
                program = new SharpenProgram();
            } else if (simpleName.equalsIgnoreCase(TextureProgram.class.getSimpleName())) {
                program = new TextureProgram();
            } else if (simpleName.equalsIgnoreCase(YUVTextureAliasingProgram.class.getSimpleName())) {
                program = new YUVTextureAliasingProgram();

            } else if (simpleName.equalsIgnoreCase(YUVTextureProgram.class.getSimpleName())) {
                program = new YUVTextureProgram();
            } else {
                program = new TextureProgram();
            }
            this.mProgramMaps.put(simpleName, program);
        }
        return program;
    }

    /**
     * Only drops the references; no GL objects are deleted here.
     */
    public synchronized void clear() {
        this.mProgramMaps.clear();
    }
}
