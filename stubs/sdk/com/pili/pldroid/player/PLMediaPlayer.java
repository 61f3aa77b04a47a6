/*
 * Stand-in for the PLDroid player SDK (a video renderer, not served by any registry): the player
 * type its listeners name.
 */
package com.pili.pldroid.player;

public class PLMediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer mp, int preparedTime);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }
}
