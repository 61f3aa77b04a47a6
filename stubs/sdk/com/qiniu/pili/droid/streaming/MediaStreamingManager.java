/*
 * Stand-in for the PLDroid streaming SDK (camera and stream push, not served by any registry):
 * it opens no camera and pushes nothing. resume() after prepare() reports READY; streaming that
 * stops (pause or destroy) reports SHUTDOWN.
 */
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

public class MediaStreamingManager {

    private CameraStreamingSetting mCameraSetting;
    private StreamingProfile mProfile;
    private StreamingStateChangedListener mListener;
    private boolean mPrepared;
    private volatile boolean mStreaming;

    public MediaStreamingManager(Context context, AspectFrameLayout afl, GLSurfaceView preview, AVCodecType codecType) {
    }

    /** The microphone settings choose an input device, which this stand-in does not open. */
    public boolean prepare(CameraStreamingSetting cameraSetting, MicrophoneStreamingSetting microphoneSetting, StreamingProfile profile) {
        mCameraSetting = cameraSetting;
        mProfile = profile;
        mPrepared = true;
        return true;
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        mListener = listener;
    }

    public boolean resume() {
        if (mPrepared && mListener != null) {
            mListener.onStateChanged(StreamingState.READY, null);
        }
        return mPrepared;
    }

    /** Pushes to the profile's stream; false before prepare or without a stream. */
    public boolean startStreaming() {
        mStreaming = mPrepared && mProfile != null && mProfile.getStream() != null;
        return mStreaming;
    }

    public boolean switchCamera() {
        mCameraSetting.setCameraId(mCameraSetting.getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        return true;
    }

    public void pause() {
        stopStreaming();
    }

    public void destroy() {
        stopStreaming();
        mPrepared = false;
    }

    private void stopStreaming() {
        if (mStreaming) {
            mStreaming = false;
            if (mListener != null) {
                mListener.onStateChanged(StreamingState.SHUTDOWN, null);
            }
        }
    }
}
