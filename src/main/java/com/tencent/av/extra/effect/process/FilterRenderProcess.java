/*
 * Converts each incoming YUV camera frame into an RGB texture on the GL thread, runs an optional
 * QQAVImageFilter and an optional VideoFilterList with face tracking in a caller-chosen order, and
 * reads the result back into an EffectFrame. process is the entry point. It first picks a frame
 * reader from GLES 3 support and the frame's external flag, and calls initial when no FBO exists
 * yet. updatePreviewSize then sizes the FBOs, the staging buffer, the reader and the face-track
 * scale, and preRender uploads the planes and draws them into the RGB center FBO. The mWidth,
 * mHeight, texture IDs and FBOs are shared by every stage. clear releases all GL objects and
 * zeroes the size, so the next process rebuilds everything; every GL call needs the current
 * context.
 */
package com.tencent.av.extra.effect.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES20;
import android.util.Log;

import com.tencent.av.extra.effect.filter.qqavimage.QQAVImageFilter;
import com.tencent.av.extra.effect.program.RGBToYUVProgram;
import com.tencent.av.extra.effect.program.TextureProgram;
import com.tencent.av.extra.effect.program.TextureProgramFactory;
import com.tencent.av.extra.effect.program.YUVTextureProgram;
import com.tencent.av.extra.effect.reader.CommonFrameReader;
import com.tencent.av.extra.effect.reader.EffectFrameReader;
import com.tencent.av.extra.effect.reader.PboFrameReader;
import com.tencent.av.extra.effect.shader.ShaderParameter;
import com.tencent.av.extra.effect.utils.AVGLUtils;
import com.tencent.av.extra.effect.utils.VideoUtils;
import com.tencent.filter.Frame;
import com.tencent.ttpic.filter.VideoFilterList;
import com.tencent.ttpic.util.AlgoUtils;
import com.tencent.ttpic.util.VideoMaterialUtil;
import com.tencent.ttpic.util.VideoPrefsUtil;
import com.tencent.ttpic.util.youtu.VideoPreviewFaceOutlineDetector;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class FilterRenderProcess {

    private static final String TAG = "FilterRenderProcess";

    /**
     * Divisor used by updatePreviewSize to pick mFaceTrackScale from the integer value
     * min(mWidth/120, mHeight/120); for mWidth 480 and mHeight 640 that is min(4,5)=4, which falls
     * in the "< 8" branch and gives scale 4.
     */
    private static final int FACE_TRACK_MIN_LENGTH = 120;

    /**
     * Uploaded as params[9] of the YUV program with transpose false, so OpenGL reads each row of
     * four written here as one column of the matrix.
     */
    private static final float[] COLOR_MATRIX_YUV = new float[] {
            1.0f, 1.0f, 1.0f, 0.0f,
            0.00093f, -0.3437f, 1.77216f, 0.0f,
            1.401687f, -0.71417f, 0.00099f, 0.0f,
            -0.7011f, 0.525f, -0.8828f, 1.0f};

    /**
     * Internal format codes set by process; drawYuvToTexture passes a different code to the shader
     * (I420 0, NV12 1, NV21 3).
     */
    private static final int INPUT_FORMAT_I420 = 1;

    private static final int INPUT_FORMAT_NV12 = 2;

    private static final int INPUT_FORMAT_NV21 = 3;

	/**
	 * Static, so it is shared by all instances; when true, process dumps every incoming frame to a
	 * file before conversion.
	 */
	public static boolean saveImage = false;
	/**
	 * Only updatePreviewSize and clear assign these; process passes frameHeight as the width, so
	 * mWidth holds the frame's height and mHeight its width, and both are 0 before the first sized
	 * frame and after clear.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	private int mFinalRgbaDataLength = 0;
	/**
	 * Y, U and V plane textures; NV12 and NV21 use only the first two, with the interleaved chroma
	 * in index 1.
	 */
	private int[] mYuvTextureId = new int[3];
	/**
	 * -1 doubles as the "not initialised" flag: the constructor and clear set it, and initial
	 * returns early unless it is -1.
	 */
	private int[] mRgbCenterTextureId = new int[1];
	/**
	 * Stays -1 until updatePreviewSize attaches a framebuffer, and process calls initial while it
	 * is -1.
	 */
	private int mRgbCenterTextureFbo = -1;

	/**
	 * Render target of the filter stage, sized together with the RGB center FBO.
	 */
	private int[]  mFilterCenterTextureId = new int[1];
	private int  mFilterCenterTextureFbo = -1;

	/**
	 * Heap staging buffer of width*height*3/2 bytes that is refilled for each plane upload, always
	 * from position 0. When it is null, drawYuvToTexture draws nothing.
	 */
	private ByteBuffer mYuvDataBuffer = null;
	/**
	 * Reused output array of i420ToNv12; the next call overwrites it, so a caller that keeps the
	 * result must copy it.
	 */
	private byte[] mTempNv12Data;

	private FloatBuffer mVertexBuffer;

	/**
	 * A WeakReference does not keep the Context reachable; clear drops even the reference.
	 */
	private WeakReference<Context> mContextReference = null;

	//人脸跟踪优化的数据
	private int mFaceTrackScale = 1;

	/**
	 * Face-track scratch arrays: a downscaled copy of the luma, the same plane rotated, and a
	 * full-size copy of the frame's Y plane; renderPendant resizes them whenever the frame size or
	 * scale changes.
	 */
	private byte[] mFaceTrackScaleData;
	private byte[] mFaceTrackRotateData;
	private byte[] mFaceTrackYData;

	private byte[] mFinalRgbaData;
	private byte[] mTempRgbData;

	private TextureProgramFactory mProgramFactory;

	/**
	 * PboFrameReader when GLES 3 is available and the frame is not external, otherwise
	 * CommonFrameReader; process swaps it whenever the kind no longer matches.
	 */
	private EffectFrameReader frameReader;

	/**
	 * Computed once in the constructor from the device configuration.
	 */
	private boolean isGLES30Supported  = false;

	/**
	 * Changes process-wide singletons: it puts the face detector in single-face mode and mutes
	 * material audio. It makes no GL calls.
	 */
	public FilterRenderProcess(Context context) {
		mContextReference = new WeakReference<>(context);
		mRgbCenterTextureId[0] = -1;
		VideoPreviewFaceOutlineDetector.getInstance().setFaceDetectMode(VideoPreviewFaceOutlineDetector.FACE_DETECT_MODE.SINGLE);
		VideoPrefsUtil.setMaterialMute(true);
		isGLES30Supported = getOpenGlEsVersion(context) >= 3;
		Log.i(TAG, "isGLES30Supported =  " + isGLES30Supported);
	}

	/**
	 * Draws a texture into frameBuffer through RGBToYUVProgram. rotation%3==0 selects
	 * matrixVRotate90 and anything else selects matrixVRotate270, which is the reverse of
	 * drawYuvToTexture's choice. For example, rotation 0 or 3 takes the first branch, while 1 or 2
	 * takes the second.
	 */
	private void drawTextureRotate(int width, int height, int textureId, int frameBuffer, int rotation) {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
		GLES20.glViewport(0, 0, width, height);

		TextureProgram program = mProgramFactory.make(RGBToYUVProgram.class);
		ShaderParameter[] params = program.getParameters();
		GLES20.glUseProgram(program.getId());

		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glUniform1i(params[4].handle, 0);
		GLES20.glUniform1f(params[2].handle, 1);
		if (rotation % 3 == 0) {
			GLES20.glUniformMatrix4fv(params[1].handle, 1, false, AVGLUtils.matrixVRotate90, 0);
		} else {
			GLES20.glUniformMatrix4fv(params[1].handle, 1, false, AVGLUtils.matrixVRotate270, 0);
		}
		GLES20.glUniformMatrix4fv(params[3].handle, 1, false, AVGLUtils.matrix, 0);
		GLES20.glVertexAttribPointer(params[0].handle, 2, GLES20.GL_FLOAT, false, 2 * 4, mVertexBuffer);
		GLES20.glEnableVertexAttribArray(params[0].handle);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	/**
	 * Uploads each plane into its own luminance texture, then draws all of them through
	 * YUVTextureProgram into frameBuffer. yuvData must hold at least width*height*3/2 bytes.
	 */
	private void drawYuvToTexture(int width, int height, int format,
	                              final float[] colorMatrix, byte[] yuvData,//输入
								  int[] textureId, int frameBuffer, int rotation) {//输出
		byte[] temp = yuvData;
		// Before the first resize, or after clear, the buffer is null, so the frame is skipped and
		// the target FBO keeps its old contents.
		if (mYuvDataBuffer == null || yuvData == null) {
			return;
		}
		// For example, width 356 gives 356%8 = 4, so the frame is repacked as NV12 and from then
		// on takes the two-texture path; width 360 stays I420.
		if (format == INPUT_FORMAT_I420 && width % 8 != 0) { //如果不是8的整数倍，则转成nv12求做拆分
			temp = i420ToNv12(yuvData, width, height);
			format = INPUT_FORMAT_NV12;
		}
		((Buffer)mYuvDataBuffer).position(0);//读取数据位置为0
		// Only the luma plane, width*height bytes, goes up first.
		mYuvDataBuffer.put(temp, 0, width * height);
		((Buffer)mYuvDataBuffer).position(0);//读取数据位置为0

		// y
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
		GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
				width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE,
				mYuvDataBuffer);
		if (format == INPUT_FORMAT_I420) {//如果是i420格式
			((Buffer)mYuvDataBuffer).position(0);//读取数据位置为0
			// For a 640x480 frame, the U plane starts at byte 307200 and is 76800 bytes long, and
			// the V plane starts at 384000 (width*height*5/4).
			mYuvDataBuffer.put(temp, width * height, width * height / 4);
			((Buffer)mYuvDataBuffer).position(0);//读取数据位置为0
			// u
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[1]);
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
					width / 2, height / 2, 0, GLES20.GL_LUMINANCE,
					GLES20.GL_UNSIGNED_BYTE, mYuvDataBuffer);
			((Buffer)mYuvDataBuffer).position(0);//读取数据位置为0
			mYuvDataBuffer.put(temp, width * height * 5 / 4,
					width * height / 4);
			((Buffer)mYuvDataBuffer).position(0);//读取数据位置为0
			// v
			GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[2]);
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
					width / 2, height / 2, 0, GLES20.GL_LUMINANCE,
					GLES20.GL_UNSIGNED_BYTE, mYuvDataBuffer);
		} else {//不是420，则就是nv21和nv12之一
			((Buffer)mYuvDataBuffer).position(0);//读取数据位置为0
			// The interleaved chroma plane, width*height/2 bytes, is uploaded as half-size
			// LUMINANCE_ALPHA so that each texel carries one U/V byte pair. For 640x480 that is
			// 320*240*2 = 153600 bytes.
			mYuvDataBuffer.put(temp, width * height, width * height / 2);
			((Buffer)mYuvDataBuffer).position(0);//读取数据位置为0
			// u/v
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[1]);
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA,
					width / 2, height / 2, 0, GLES20.GL_LUMINANCE_ALPHA,
					GLES20.GL_UNSIGNED_BYTE, mYuvDataBuffer);
		}

		// preRender passes (mHeight, mWidth) as (width, height), so the viewport of (height,
		// width) equals (mWidth, mHeight), the size the FBO was created with.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
		// 因为方向是90度或者270度，所以宽高需要颠倒一下
		GLES20.glViewport(0, 0, height, width);
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		TextureProgram program = mProgramFactory.make(YUVTextureProgram.class);
		ShaderParameter[] params = program.getParameters();
		GLES20.glUseProgram(program.getId());

		// Uniform indices follow YUVTextureProgram's parameter order: 7 and 8 carry the plane
		// size, 9 the color matrix and 10 the format code.
		GLES20.glUniform1f(params[2].handle, 1);
		GLES20.glUniform1f(params[7].handle, width);
		GLES20.glUniform1f(params[8].handle, height);
		GLES20.glUniformMatrix4fv(params[9].handle, 1, false, colorMatrix, 0);

		if (format == INPUT_FORMAT_NV21) {
			GLES20.glUniform1i(params[10].handle, 3);
		} else if (format == INPUT_FORMAT_NV12) {
			GLES20.glUniform1i(params[10].handle, 1);
		} else if (format == INPUT_FORMAT_I420) {
			GLES20.glUniform1i(params[10].handle, 0);
		}
		GLES20.glUniform1i(params[11].handle, 0);

		GLES20.glDisable(GLES20.GL_BLEND);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
		GLES20.glUniform1i(params[4].handle, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[1]);
		GLES20.glUniform1i(params[5].handle, 1);

		// Texture unit 2 is bound only for I420; the NV formats read both chroma bytes from unit
		// 1.
		if (format == INPUT_FORMAT_I420) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[2]);
			GLES20.glUniform1i(params[6].handle, 2);
		}
		// Same %3 test as renderPendant, which rotates the face-track luma by 270 in the same case
		// and by 90 otherwise.
		if (rotation % 3 == 0) {
			GLES20.glUniformMatrix4fv(params[1].handle, 1, false, AVGLUtils.matrixVRotate270, 0);
		} else {
			GLES20.glUniformMatrix4fv(params[1].handle, 1, false, AVGLUtils.matrixVRotate90, 0);
		}
		GLES20.glUniformMatrix4fv(params[3].handle, 1, false, AVGLUtils.matrix, 0);
		GLES20.glVertexAttribPointer(params[0].handle, 2, GLES20.GL_FLOAT, false, 2 * 4, mVertexBuffer);
		GLES20.glEnableVertexAttribArray(params[0].handle);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		// Disables the attribute and restores the default framebuffer so later GL users do not
		// inherit this pass's bindings.
		GLES20.glDisableVertexAttribArray(params[0].handle);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	private int getOpenGlEsVersion(Context context) {
		// Reads the major OpenGL ES version supported by the device.
		int tempVersion = 0;
		ActivityManager activityManager =
				(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		if (configurationInfo != null) {
			try {
				// A version string such as "3.0" parses to 3, and "2.0" parses to 2. A parse
				// failure or missing configuration leaves 0, which selects CommonFrameReader.
				tempVersion = Float.valueOf(configurationInfo.getGlEsVersion()).intValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.i(TAG, "getOpenGlEsVersion version =  " + tempVersion);
		return tempVersion;
	}

	/**
	 * Builds the quad only once: four 2D vertices at ±0.5 in triangle-strip order, 8 floats in 32
	 * bytes, matching the 2*4 stride used by both draw methods. The buffer is direct and
	 * native-order because GL reads it from client memory.
	 */
	private void initVertexBuffer(){
		if (mVertexBuffer != null) {
			return;
		}
		float size = 0.5f;
		float[] vVertices = new float[]{-size, -size, size, -size, -size, size, size, size};
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vVertices.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		mVertexBuffer = byteBuffer.asFloatBuffer();
		mVertexBuffer.put(vVertices);
		((Buffer)mVertexBuffer).position(0);
	}

	/**
	 * 输出渲染
	 */
	private EffectFrame postRender(int textureId, int rotation) {
		// Reads back through the reader that process matched to the GLES 3 and external state;
		// updatePreviewSize set its size.
		return frameReader.read(textureId,rotation);
	}

	/**
	 * 预处理
	 */
	private void preRender(byte[] frameData, int format, int rotate) {
		// Passing mHeight and mWidth swapped restores the frame's own plane size. A 640x480 frame
		// gives mWidth 480 and mHeight 640, so the planes are read as 640x480 and drawn into a
		// 480x640 target.
		drawYuvToTexture(mHeight, mWidth, format,
				COLOR_MATRIX_YUV, frameData, mYuvTextureId, mRgbCenterTextureFbo, rotate);
	}

	/**
	 * 预览滤镜渲染
	 */
	private GLTexture renderFilter(QQAVImageFilter filter, int fromFbo, int fromTextureId,int toFbo,int toTextureId) {

		// When filter is null, the input FBO and texture come back unchanged. Otherwise the filter
		// draws into toFbo, and the filter target becomes the next stage's input.
		if (filter != null) {
			filter.onOutputSizeChanged(mWidth,mHeight);
			filter.onDraw2(fromTextureId,toFbo);
			fromFbo = toFbo;
			fromTextureId = toTextureId;
		}

		return new GLTexture(fromFbo,fromTextureId);
	}

	/**
	 * 预览挂件预处理
	 */
	private GLTexture renderPendant(VideoFilterList pendantList,byte[] frameData,int fromFbo,int fromTextureId,int rotate) {

		// When there is no pendant list, the input passes straight through and no face tracking
		// runs.
		if (pendantList == null) {
			return new GLTexture(fromFbo,fromTextureId);
		}

		// Divides in order, for example 480*640/4/4 = 19200 bytes for scale 4.
		int scaledLength = mWidth * mHeight / mFaceTrackScale / mFaceTrackScale;
		if (mFaceTrackScaleData == null
				|| mFaceTrackScaleData.length != scaledLength) {
			mFaceTrackScaleData = new byte[scaledLength];
		}
		if (mFaceTrackRotateData == null
				|| mFaceTrackRotateData.length != scaledLength) {
			mFaceTrackRotateData = new byte[scaledLength];
		}
		if (mFaceTrackYData == null
				|| mFaceTrackYData.length != mHeight * mWidth) {
			mFaceTrackYData = new byte[mHeight * mWidth];
		}
		// Copies only the luma bytes at the start of the frame; the chroma is not needed for
		// tracking.
		System.arraycopy(frameData, 0, mFaceTrackYData, 0, mWidth * mHeight);

		AlgoUtils.nativeScalePlane(mFaceTrackYData, mFaceTrackScaleData, mHeight, mWidth,
				(float)VideoMaterialUtil.SCALE_FACE_DETECT, (float)VideoMaterialUtil.SCALE_FACE_DETECT, false, true);

		// After rotation, the plane is mWidth/scale wide and mHeight/scale tall, the dimensions
		// the tracker is given next.
		int rotation = rotate % 3 == 0 ? 270 : 90;
		EffectController.nativeRotatePlane(mFaceTrackScaleData, mFaceTrackRotateData,
				mHeight / mFaceTrackScale, mWidth / mFaceTrackScale, rotation);
		VideoPreviewFaceOutlineDetector.getInstance().init();
		VideoPreviewFaceOutlineDetector.getInstance().doTrackProcesesByY(mFaceTrackRotateData, mWidth
				/ mFaceTrackScale, mHeight / mFaceTrackScale);
		if (VideoPreviewFaceOutlineDetector.getInstance().needDetectFace()) {
			// The detection job runs later on the detector's thread, so it gets its own copy of
			// mFaceTrackRotateData, which the next frame refills.
			final byte[] faceDetectData = mFaceTrackRotateData.clone();
			VideoPreviewFaceOutlineDetector.getInstance().postJob(new Runnable() {
				@Override
				public void run() {
					VideoPreviewFaceOutlineDetector.getInstance().doFaceDetectByY(faceDetectData, mWidth
							/ mFaceTrackScale, mHeight / mFaceTrackScale);
				}
			});
		}
		// The returned Frame comes from the pendant list, not from this class's center textures;
		// its FBO and texture become the next stage's input.
		Frame frame = pendantList.updateAndRender(
				fromFbo,
				fromTextureId,
				VideoPreviewFaceOutlineDetector.getInstance().getPhotoAngle(pendantList.getMaterial().isSupportLandscape()),
				mWidth,
				mHeight,
				VideoPreviewFaceOutlineDetector.getInstance().getAllFaces(),
				VideoPreviewFaceOutlineDetector.getInstance().getAllFaceAngles(),
				VideoMaterialUtil.SCALE_FACE_DETECT);

		return new GLTexture(frame.getFBO(),frame.getTextureId());
	}

    /**
     * Because of the swap in process, this returns the frame's width; it is 0 before the first
     * sized frame and after clear.
     */
    public int getPreviewHeight() {
	    return mHeight;
    }

    /**
     * Returns the frame's height, for the same reason.
     */
    public int getPreviewWidth() {
	    return mWidth;
    }

	/**
	 * 相关初始化
	 */
	public void initial() {

		Log.d(TAG,"initial: "+mWidth+"|"+mHeight+"|"+mRgbCenterTextureId[0]);
		// Makes repeated calls harmless; after clear, the -1 sentinel lets the next call recreate
		// everything.
		if (mRgbCenterTextureId[0] != -1) {
			return;
		}

		// Only names five textures here; AVGLUtils.initFrameBuffer later attaches the center ones
		// at the current size.
		GLES20.glGenTextures(mYuvTextureId.length, mYuvTextureId, 0);
		GLES20.glGenTextures(mRgbCenterTextureId.length, mRgbCenterTextureId, 0);
		GLES20.glGenTextures(mFilterCenterTextureId.length, mFilterCenterTextureId, 0);

		mProgramFactory = new TextureProgramFactory();

		// Creates a reader only when none exists; process may still replace it with the other
		// kind.
		if (frameReader == null) {
			if (isGLES30Supported) {
				frameReader = new PboFrameReader();
			} else {
				frameReader = new CommonFrameReader();
			}
		}

	}

	/** texture 对象封装 */
	class GLTexture {
		/**
		 * Carries a stage's output framebuffer and texture so the next stage knows where to read.
		 */
		int fbo;
		int textureId;

		GLTexture(int fbo, int textureId) {
			this.fbo = fbo;
			this.textureId = textureId;
		}
	}

	/**
	 * 执行预览渲染逻辑
	 */

	public EffectFrame process(EffectFrame effectFrame, QQAVImageFilter filter, VideoFilterList pendantList,boolean isFilterAfterPendant) {

	    // With neither stage present, the input frame is returned as is, and no GL set-up happens.
	    if (filter == null && pendantList == null) {
		    Log.d(TAG, " no filter and pendant!");
		    return effectFrame;
	    }

		boolean hasChanged = false;//读取器是否已更换
		// External frames always use CommonFrameReader. hasChanged is set only when an existing
		// reader of the other kind is replaced, so updatePreviewSize sets up the new reader even
		// when the size is unchanged.
		if (!effectFrame.externalFlag && isGLES30Supported) {//如果有使用OPENGLES30
			if (frameReader == null){
				frameReader = new PboFrameReader();
			}else if (!(frameReader instanceof PboFrameReader)){
				hasChanged = true;
				frameReader.destroy();
				frameReader = new PboFrameReader();
			}
		}else{//未使用OPENGLES30
			if (frameReader == null){
				frameReader = new CommonFrameReader();
			}else if(!(frameReader instanceof CommonFrameReader)){
				hasChanged = true;	
				frameReader.destroy();
				frameReader = new CommonFrameReader();
			}
		}

		// The textures and the program factory must exist before updatePreviewSize attaches them.
		if (mRgbCenterTextureFbo == -1) {
			initial();
		}

		// Height and width are swapped for both sizes. A 640x480 frame with a 320x240 target gives
		// outWidth 480, outHeight 640, inWidth 240 and inHeight 320.
		updatePreviewSize(effectFrame.frameHeight,effectFrame.frameWidth, effectFrame.targetHeight,effectFrame.targetWidth,hasChanged);

		if (pendantList != null) {
			// Tells the pendant list the current size and face-detect scale on every frame.
			pendantList.updateVideoSize(mWidth, mHeight, VideoMaterialUtil.SCALE_FACE_DETECT);
		}

		Log.d(TAG," mRgbCenterTextureId:"+mRgbCenterTextureId[0]+"|mRgbCenterTextureFbo:"+mRgbCenterTextureFbo+"|filter:"+filter+"|pendantList:"+pendantList);

		// Returns null, not the input frame, while no size has been set or the frame has no data.
		if (mWidth == 0 || mHeight == 0 || effectFrame.frameData == null) {
			Log.d(TAG," width :"+mWidth+"height"+mHeight);
			return null;
	    }
	    Log.d(TAG," process:"+effectFrame.frameData.length+"|"+effectFrame.frameWidth+"|"+effectFrame.frameHeight+"|"+effectFrame.frameAngle+"|"+mWidth+"|"+mHeight+"|"+effectFrame.targetWidth+"|"+effectFrame.targetHeight);

		if (saveImage) {
			VideoUtils.writeImageDataToFile("yuv", effectFrame.frameData, effectFrame.frameWidth, effectFrame.frameHeight, "FilterBegin");
		}

		// External frames use colorFormat 0 for I420, 3 for NV12 and any other value for NV21.
		// Other frames use frameFormat 100 for I420, 18 for NV12 and anything else for NV21.
		int format = INPUT_FORMAT_I420;
		/**
		 * 将原始数据转换成OPENGL的紋理
		 */

		if (effectFrame.externalFlag) {
			if (effectFrame.externalColorFormat != 0) {
				if (effectFrame.externalColorFormat == 3) {
					format = INPUT_FORMAT_NV12;
				} else {
					format = INPUT_FORMAT_NV21;
				}
			}
		} else if (effectFrame.frameFormat != 100) {
			if (effectFrame.frameFormat == 18) {
				format = INPUT_FORMAT_NV12;
			} else {
				format = INPUT_FORMAT_NV21;
			}
		}

		preRender(effectFrame.frameData, format, effectFrame.frameAngle);//将数据转变成OPENGL纹理

		/**
		 * 渲染滤镜
		 */
		int fromTextureId = mRgbCenterTextureId[0];
		int fromFbo = mRgbCenterTextureFbo;

		// A null stage returns its input unchanged, so with a single stage either order gives the
		// same result.
		if (isFilterAfterPendant){
			GLTexture glTexture;

			//1渲染挂件
			glTexture = renderPendant(pendantList, effectFrame.frameData,fromFbo, fromTextureId, effectFrame.frameAngle);

			//2渲染滤镜
			glTexture = renderFilter(filter, glTexture.fbo,glTexture.textureId,mFilterCenterTextureFbo ,mFilterCenterTextureId[0]);
			fromTextureId = glTexture.textureId;
		}else{
			GLTexture glTexture;
			//1渲染滤镜
			glTexture = renderFilter(filter, fromFbo,fromTextureId,mFilterCenterTextureFbo ,mFilterCenterTextureId[0]);

			//2渲染挂件
			glTexture = renderPendant(pendantList, effectFrame.frameData,glTexture.fbo, glTexture.textureId, effectFrame.frameAngle);
			fromTextureId = glTexture.textureId;
		}


		/**
		 * 渲染输出
		 */
		EffectFrame frame = postRender(fromTextureId,effectFrame.frameAngle);
		// Copies the caller's external metadata, but sets the color format to 21 whatever the
		// input was.
		frame.externalFlag = effectFrame.externalFlag;
		frame.externalStride = effectFrame.externalStride;
		frame.externalColorFormat = 21;
		frame.externalSrcType = effectFrame.externalSrcType;
		return frame;
	}

	/**
	 * Rebuilds only when the out size is non-zero and differs from the current one. Otherwise it
	 * only sets up a reader that process has just replaced.
	 */
	public void updatePreviewSize(int outWidth, int outHeight, int inWidth, int inHeight,boolean hasChanged) {

		if (outWidth != 0 && outHeight != 0 && ((mWidth != outWidth) || (mHeight != outHeight))) {
			this.mWidth = outWidth;
			this.mHeight = outHeight;
			mFinalRgbaDataLength = mWidth * mHeight * 4;

			// The old buffer is dropped and a new one allocated for the new size.
			if (mYuvDataBuffer != null) {
				mYuvDataBuffer.clear();
				mYuvDataBuffer = null;
			}

			mYuvDataBuffer = ByteBuffer.allocate(mWidth * mHeight * 3 / 2);

			//初始化FBO
			mRgbCenterTextureFbo = AVGLUtils.initFrameBuffer(mWidth, mHeight,
					mRgbCenterTextureId[0]);

			// The filter target gets an FBO of the same size, so the filter reads and writes at
			// one resolution.
			mFilterCenterTextureFbo = AVGLUtils.initFrameBuffer(mWidth, mHeight,
					mFilterCenterTextureId[0]);

			// The reader uses the smaller in size only when it has the same aspect ratio. For
			// example, 480x640 with in size 240x320 gives 480>240 and 640*240 = 480*320 = 153600,
			// so readback is 240x320; an in size of 300x300 fails the test, and the reader gets
			// 480x640.
			if (mWidth > inWidth && mHeight * inWidth == mWidth * inHeight) {

				// A reader that is already initialised is reset; a new one is set up with the
				// program factory.
				if (frameReader != null) {
					if (frameReader.getIsInit()){
						frameReader.reset(inWidth,inHeight);
					}else{
						frameReader.setup(inWidth,inHeight,mProgramFactory);
					}

				}
			}else{

				if (frameReader != null) {
					if (frameReader.getIsInit()){
						frameReader.reset(mWidth,mHeight);
					}else{
						frameReader.setup(mWidth,mHeight,mProgramFactory);
					}
				}
			}

			// Has no effect after the first call, because the quad does not depend on size.
			initVertexBuffer();

			mFaceTrackScale = 1;
			// Integer division happens before the float conversion, so ratio is always a whole
			// number; 200x300 gives min(1,2)=1 and scale 1.
			float ratio =  Math.min(mWidth / FACE_TRACK_MIN_LENGTH, mHeight / FACE_TRACK_MIN_LENGTH);
			if (ratio > 0 && ratio < 2) {
				mFaceTrackScale = 1;
			} else if (ratio < 4) {
				mFaceTrackScale = 2;
			} else if (ratio < 8) {
				mFaceTrackScale = 4;
			} else if (ratio < 16) {
				mFaceTrackScale = 8;
			} else {
				mFaceTrackScale = 16;
			}
			// This static is read by renderPendant and the pendant list, so it is shared by every
			// instance.
			VideoMaterialUtil.SCALE_FACE_DETECT = 1.0 / mFaceTrackScale;

		}else if (hasChanged) {
			if (frameReader != null) {
				if (frameReader.getIsInit()){
					frameReader.reset(outWidth,outHeight);
				}else{
					frameReader.setup(outWidth,outHeight,mProgramFactory);
				}
			}
		}
	}

	/**
	 * Must run on the GL thread with the context current. It releases the FBOs before the textures
	 * attached to them.
	 */
	public void clear() {


		if (mYuvDataBuffer != null) {
			mYuvDataBuffer.clear();
			mYuvDataBuffer = null;
		}

		if (mRgbCenterTextureFbo != -1) {
			// Deletes both FBO names in one call; the filter FBO is assumed to exist whenever the
			// RGB one does, since updatePreviewSize creates them together.
			GLES20.glDeleteFramebuffers(2, new int[]{mRgbCenterTextureFbo,mFilterCenterTextureFbo}
					,0 );
			mRgbCenterTextureFbo = -1;
			mFilterCenterTextureFbo = -1;
		}

		if (mRgbCenterTextureId[0] != -1) {
			GLES20.glDeleteTextures(mRgbCenterTextureId.length, mRgbCenterTextureId, 0);
			GLES20.glDeleteTextures(mYuvTextureId.length, mYuvTextureId, 0);
			GLES20.glDeleteTextures(mFilterCenterTextureId.length,mFilterCenterTextureId,0);
			mYuvTextureId[0] = -1;
			mYuvTextureId[1] = -1;
			mYuvTextureId[2] = -1;
			mRgbCenterTextureId[0] = -1;
			mFilterCenterTextureId[0] = -1;
		}

		// process creates a fresh reader on its next call.
		if (frameReader != null) {
			frameReader.destroy();
			frameReader = null;
		}

		// initial creates a new factory the next time it runs.
		if (mProgramFactory != null) {
			mProgramFactory.clear();
			mProgramFactory = null;
		}

		mContextReference = null;
		// A later process sets everything up again for its size.
		mWidth = 0;
		mHeight = 0;
	}

    /**
     * Copies the Y plane, then interleaves U and V into one plane. For 4x2 the U bytes sit at 8..9
     * and the V bytes at 10..11, so the output chroma is U8 V10 U9 V11.
     */
    public byte[] i420ToNv12(byte[] data, int width, int height) {
        if (mTempNv12Data == null || mTempNv12Data.length != width * height * 3 / 2) {
            mTempNv12Data = new byte[width * height * 3 / 2];
        }

        // ByteBuffer.wrap with an offset sets the position to that offset, so each buffer writes
        // into its own region of the shared array.
        ByteBuffer yBuffer = ByteBuffer.wrap(mTempNv12Data, 0, width * height);
        ByteBuffer uvBuffer = ByteBuffer.wrap(mTempNv12Data, width * height, width * height / 2);
        yBuffer.put(data, 0, width * height);
        // interleave U and V samples
        for (int i = width * height; i < width * height + width * height / 4; i++) {
            // The V sample paired with U at index i sits width*height/4 bytes further on.
            uvBuffer.put(data[i]);
            uvBuffer.put(data[i + width * height / 4]);
        }
        return mTempNv12Data;
    }
}
