/*
 * Stand-in for the PLDroid streaming SDK (camera and stream push, not served by any registry):
 * the camera settings, of which the stand-in keeps the camera id.
 */
package com.qiniu.pili.droid.streaming;

public class CameraStreamingSetting {

    public enum PREVIEW_SIZE_LEVEL { SMALL, MEDIUM, LARGE }

    public enum PREVIEW_SIZE_RATIO { RATIO_4_3, RATIO_16_9 }

    private int mCameraId;

    public CameraStreamingSetting setCameraId(int cameraId) {
        mCameraId = cameraId;
        return this;
    }

    public int getCameraId() {
        return mCameraId;
    }

    public CameraStreamingSetting setContinuousFocusModeEnabled(boolean enabled) {
        return this;
    }

    public CameraStreamingSetting setFocusMode(String focusMode) {
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeLevel(PREVIEW_SIZE_LEVEL level) {
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeRatio(PREVIEW_SIZE_RATIO ratio) {
        return this;
    }
}
