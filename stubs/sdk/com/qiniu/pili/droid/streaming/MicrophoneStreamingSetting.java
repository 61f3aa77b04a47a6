/*
 * Stand-in for the PLDroid streaming SDK (camera and stream push, not served by any registry):
 * the microphone settings.
 */
package com.qiniu.pili.droid.streaming;

public class MicrophoneStreamingSetting {
    public MicrophoneStreamingSetting setBluetoothSCOEnabled(boolean enabled) {
        return this;
    }
}
