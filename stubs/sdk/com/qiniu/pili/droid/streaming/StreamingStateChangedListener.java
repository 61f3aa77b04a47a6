/*
 * Stand-in for the PLDroid streaming SDK (camera and stream push, not served by any registry):
 * the state listener.
 */
package com.qiniu.pili.droid.streaming;

public interface StreamingStateChangedListener {
    void onStateChanged(StreamingState state, Object extra);
}
