/*
 * Stand-in for the face-tracking SDK's face detector (not rebuilt here): it runs the jobs posted
 * to it and finds no faces.
 */
package com.tencent.ttpic.util.youtu;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class VideoPreviewFaceOutlineDetector {

    public enum FACE_DETECT_MODE {
        SINGLE,
        MULTIPLE
    }

    private static final VideoPreviewFaceOutlineDetector INSTANCE = new VideoPreviewFaceOutlineDetector();

    private FACE_DETECT_MODE faceDetectMode = FACE_DETECT_MODE.MULTIPLE;

    private final List<List<PointF>> faces = new ArrayList<>();

    private final List<float[]> faceAngles = new ArrayList<>();

    public static VideoPreviewFaceOutlineDetector getInstance() {
        return INSTANCE;
    }

    public void setFaceDetectMode(FACE_DETECT_MODE mode) {
        faceDetectMode = mode;
    }

    public void init() {
    }

    public void doTrackProcesesByY(byte[] data, int width, int height) {
    }

    /** Detection is needed while no face is tracked. */
    public boolean needDetectFace() {
        return faces.isEmpty();
    }

    public void postJob(Runnable job) {
        job.run();
    }

    public void doFaceDetectByY(byte[] data, int width, int height) {
    }

    public float getPhotoAngle(boolean supportLandscape) {
        return 0;
    }

    public List<List<PointF>> getAllFaces() {
        return faces;
    }

    public List<float[]> getAllFaceAngles() {
        return faceAngles;
    }
}
