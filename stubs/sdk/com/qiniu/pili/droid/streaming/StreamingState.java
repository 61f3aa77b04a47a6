/*
 * Stand-in for the PLDroid streaming SDK (camera and stream push, not served by any registry):
 * the states a listener is told.
 */
package com.qiniu.pili.droid.streaming;

public enum StreamingState {
    READY,
    SHUTDOWN
}
