/*
 * Stand-in for the PLDroid player SDK's video view (a video renderer, not served by any
 * registry): it draws no video. After setVideoPath a path reports prepared and an empty path
 * reports error -2, on the main thread; start, pause and isPlaying keep the play state.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

public class PLVideoTextureView extends View {

    public static final int ERROR_CODE_INVALID_URI = -2;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private PLMediaPlayer.OnPreparedListener mOnPreparedListener;
    private PLMediaPlayer.OnErrorListener mOnErrorListener;
    private boolean mPlaying;

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAVOptions(AVOptions options) {
    }

    public void setDisplayAspectRatio(int ratio) {
    }

    public void setVideoPath(final String path) {
        mPlaying = false;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(path)) {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(null, ERROR_CODE_INVALID_URI);
                    }
                } else if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(null, 0);
                }
            }
        });
    }

    public void setOnPreparedListener(PLMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /** A stand-in stream never completes. */
    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener listener) {
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void start() {
        mPlaying = true;
    }

    public void pause() {
        mPlaying = false;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void stopPlayback() {
        mPlaying = false;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    public void releaseSurfactexture() {
    }
}
