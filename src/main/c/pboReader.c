/*
 * The native side of com.tencent.av.extra.effect.reader.PboFrameReader: reads the bound
 * framebuffer as RGBA into the bound pixel pack buffer, at its start.
 */
#include <jni.h>
#include <GLES2/gl2.h>

JNIEXPORT void JNICALL
Java_com_tencent_av_extra_effect_reader_PboFrameReader_readPixelsBySize(JNIEnv *env, jclass clazz,
                                                                       jint width, jint height) {
    glReadPixels(0, 0, width, height, GL_RGBA, GL_UNSIGNED_BYTE, 0);
}
