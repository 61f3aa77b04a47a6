/*
 * Stand-in for the PLDroid streaming SDK (camera and stream push, not served by any registry):
 * the push profile; its Stream is the server's push stream JSON.
 */
package com.qiniu.pili.droid.streaming;

import org.json.JSONObject;

public class StreamingProfile {

    public enum EncoderRCModes { QUALITY_PRIORITY, BITRATE_PRIORITY }

    public static class Stream {
        private final JSONObject mJson;

        public Stream(JSONObject json) {
            mJson = json;
        }
    }

    private Stream mStream;

    public StreamingProfile setVideoQuality(int quality) {
        return this;
    }

    public StreamingProfile setAudioQuality(int quality) {
        return this;
    }

    public StreamingProfile setEncodingSizeLevel(int level) {
        return this;
    }

    public StreamingProfile setEncoderRCMode(EncoderRCModes mode) {
        return this;
    }

    public StreamingProfile setStream(Stream stream) {
        mStream = stream;
        return this;
    }

    public Stream getStream() {
        return mStream;
    }
}
