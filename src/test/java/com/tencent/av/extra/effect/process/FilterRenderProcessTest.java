/*
 * Tests FilterRenderProcess under Robolectric, with the device's GLES version set through
 * ActivityManager. Frames are built by frame. Any frame that is processed through a filter or a
 * pendant must come back as RGBA, with its stride and source type unchanged. The tests also cover
 * GLContextThread's queue order, preview-size handling, clear, the I420-to-NV12 conversion and
 * TextureProgramFactory's per-class cache.
 */
package com.tencent.av.extra.effect.process;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.tencent.av.extra.effect.filter.qqavimage.QQAVImageFilter;
import com.tencent.av.extra.effect.program.RGBToYUVProgram;
import com.tencent.av.extra.effect.program.TextureProgram;
import com.tencent.av.extra.effect.program.TextureProgramFactory;
import com.tencent.av.extra.effect.program.YUVTextureProgram;
import com.tencent.ttpic.filter.VideoFilterList;
import com.tencent.ttpic.model.VideoMaterial;
import com.tencent.ttpic.util.VideoMaterialUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FilterRenderProcessTest {

    private static final int FORMAT_I420 = 100;
    private static final int FORMAT_NV12 = 18;
    private static final int FORMAT_NV21 = 17;

    /**
     * The data size is that of a 4:2:0 YUV frame: 64x48 gives 64*48*3/2 = 4608 bytes. The target
     * size equals the source size unless a test changes it, and assertRgba checks that stride 7
     * and source type 2 come through unchanged.
     */
    private static EffectFrame frame(int width, int height, int format, int angle) {
        EffectFrame frame = new EffectFrame();
        frame.frameData = new byte[width * height * 3 / 2];
        frame.frameWidth = width;
        frame.frameHeight = height;
        frame.targetWidth = width;
        frame.targetHeight = height;
        frame.frameFormat = format;
        frame.frameAngle = angle;
        frame.externalStride = 7;
        frame.externalSrcType = 2;
        return frame;
    }

    /**
     * reqGlEsVersion holds the major version in its high 16 bits, so 0x20000 means 2.0 and 0x30000
     * means 3.0.
     */
    private static Context gles(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        return context;
    }

    private static VideoFilterList pendant() {
        return new VideoFilterList(new VideoMaterial(false));
    }

    @Test
    public void glContextThreadRunsPostedWorkInOrderAndQuits() throws Exception {
        GLContextThread thread = new GLContextThread();
        List<String> ran = new ArrayList<>();
        // Work posted before start must be queued and then run on the thread itself. The latch
        // shows the thread is running, and quit is posted last, so "after" runs before the thread
        // ends.
        CountDownLatch started = new CountDownLatch(1);
        thread.post(() -> ran.add("before " + (Thread.currentThread() == thread)));
        thread.post(started::countDown);
        thread.start();
        assertTrue(started.await(5, TimeUnit.SECONDS));
        thread.post(() -> ran.add("after " + (Thread.currentThread() == thread)));
        thread.post(thread::quit);

        thread.join(5000);

        assertEquals(List.of("before true", "after true"), ran);
        assertFalse(thread.isAlive());
    }

    @Test
    public void frameWithoutEffectsOrSizeOrData() {
        FilterRenderProcess process = new FilterRenderProcess(gles(0x20000));
        EffectFrame plain = frame(64, 48, FORMAT_I420, 1);
        // With neither a filter nor a pendant, the same frame object comes back. A zero width or
        // null data gives null.
        assertSame(plain, process.process(plain, null, null, false));

        assertNull(process.process(frame(0, 48, FORMAT_I420, 1), new QQAVImageFilter(), null, false));
        EffectFrame empty = frame(64, 48, FORMAT_I420, 1);
        empty.frameData = null;
        assertNull(process.process(empty, new QQAVImageFilter(), null, false));
    }

    @Test
    public void everyFormatAndOrderComesBackAsRgbaThroughTheCommonReader() {
        FilterRenderProcess process = new FilterRenderProcess(gles(0x20000));
        // Covers three formats times two orders, then NV12 with a filter only and NV21 with a
        // pendant only, all at 64x48 and angle 1.
        for (int format : new int[]{FORMAT_I420, FORMAT_NV12, FORMAT_NV21}) {
            for (boolean filterAfterPendant : new boolean[]{false, true}) {
                EffectFrame out = process.process(frame(64, 48, format, 1), new QQAVImageFilter(), pendant(), filterAfterPendant);
                assertRgba(out, 64, 48, 1);
            }
        }
        assertRgba(process.process(frame(64, 48, FORMAT_NV12, 1), new QQAVImageFilter(), null, false), 64, 48, 1);
        assertRgba(process.process(frame(64, 48, FORMAT_NV21, 1), null, pendant(), false), 64, 48, 1);
    }

    private static void assertRgba(EffectFrame out, int width, int height, int angle) {
        assertNotNull(out);
        assertEquals(width, out.frameWidth);
        assertEquals(height, out.frameHeight);
        // RGBA takes four bytes per pixel: 64*48*4 = 12288.
        assertEquals(width * height * 4, out.frameData.length);
        assertEquals(angle, out.frameAngle);
        assertEquals(21, out.frameFormat);
        assertEquals(21, out.externalColorFormat);
        assertEquals(7, out.externalStride);
        assertEquals(2, out.externalSrcType);
    }

    @Test
    public void gles3ReadsThroughThePboReader() {
        FilterRenderProcess process = new FilterRenderProcess(gles(0x30000));

        // On the GLES 3 reader, angle 1 comes back as 48x64 with angle 0, and angle 0 stays 64x48.
        assertRgba(process.process(frame(64, 48, FORMAT_I420, 1), new QQAVImageFilter(), pendant(), true), 48, 64, 0);
        assertRgba(process.process(frame(64, 48, FORMAT_I420, 0), new QQAVImageFilter(), pendant(), false), 64, 48, 0);
    }

    @Test
    public void updatePreviewSizePicksTheFaceTrackScaleAndReaderSize() {
        FilterRenderProcess process = new FilterRenderProcess(gles(0x20000));
        EffectFrame large = frame(1280, 720, FORMAT_NV21, 1);
        large.targetWidth = 640;
        large.targetHeight = 360;

        EffectFrame out = process.process(large, new QQAVImageFilter(), null, false);

        // The 1280x720 frame is reported as a 720x1280 preview with face-detect scale 0.25, and
        // the output uses the 640x360 target size. Updating the preview to 240x320 changes the
        // scale to 0.5.
        assertEquals(720, process.getPreviewWidth());
        assertEquals(1280, process.getPreviewHeight());
        assertEquals(0.25, VideoMaterialUtil.SCALE_FACE_DETECT, 0);
        assertEquals(640, out.frameWidth);
        assertEquals(360, out.frameHeight);

        process.updatePreviewSize(240, 320, 240, 320, false);
        assertEquals(0.5, VideoMaterialUtil.SCALE_FACE_DETECT, 0);
    }

    @Test
    public void clearFreesAllAndALaterProcessWorks() {
        FilterRenderProcess process = new FilterRenderProcess(gles(0x20000));
        process.process(frame(64, 48, FORMAT_I420, 1), new QQAVImageFilter(), null, false);

        // After clear, a later process that uses a pendant must still succeed.
        process.clear();

        assertRgba(process.process(frame(64, 48, FORMAT_I420, 1), new QQAVImageFilter(), pendant(), false), 64, 48, 1);
    }

    @Test
    public void i420ToNv12InterleavesUAndV() {
        // This 4x2 I420 frame holds 8 Y bytes, then U bytes 10 and 11, then V bytes 20 and 21.
        // NV12 keeps the Y bytes and interleaves the chroma as U, V, U, V: 10, 20, 11, 21.
        byte[] i420 = {1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 20, 21};

        byte[] nv12 = new FilterRenderProcess(gles(0x20000)).i420ToNv12(i420, 4, 2);

        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 10, 20, 11, 21}, nv12);
    }

    @Test
    public void programFactoryCachesOneProgramPerClassUntilClear() {
        // make returns one cached program per class until clear, after which it builds a new one.
        TextureProgramFactory factory = new TextureProgramFactory();
        TextureProgram rotate = factory.make(RGBToYUVProgram.class);

        assertSame(rotate, factory.make(RGBToYUVProgram.class));
        assertTrue(factory.make(YUVTextureProgram.class) instanceof YUVTextureProgram);

        factory.clear();
        assertNotSame(rotate, factory.make(RGBToYUVProgram.class));
    }
}
