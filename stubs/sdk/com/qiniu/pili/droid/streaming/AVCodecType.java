/*
 * Stand-in for the PLDroid streaming SDK (camera and stream push, not served by any registry):
 * the codec choice.
 */
package com.qiniu.pili.droid.streaming;

public enum AVCodecType {
    SW_VIDEO_WITH_SW_AUDIO_CODEC
}
