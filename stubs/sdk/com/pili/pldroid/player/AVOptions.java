/*
 * Stand-in for the PLDroid player SDK (a video renderer, not served by any registry): the player
 * options, kept by name.
 */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    public static final String KEY_MEDIACODEC = "mediacodec";
    public static final String KEY_GET_AV_FRAME_TIMEOUT = "get-av-frame-timeout";
    public static final String KEY_LIVE_STREAMING = "live-streaming";

    private final Map<String, Integer> mOptions = new HashMap<String, Integer>();

    public void setInteger(String key, int value) {
        mOptions.put(key, value);
    }
}
