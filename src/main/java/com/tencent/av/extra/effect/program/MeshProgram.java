package com.tencent.av.extra.effect.program;

/**
 * A program TextureProgramFactory can make; it draws as TextureProgram does.
 */
public class MeshProgram extends TextureProgram {
}
