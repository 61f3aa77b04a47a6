/*
 * Drives PlayerActivity under Robolectric with a player_url extra. The tests check its landscape
 * orientation, its pause toggle and exit button, and how its error listener turns codes into
 * toasts and into finishing. Both tests start the activity through play() and then act on views by
 * id. The error test reaches the listener that the activity set on the video view by reflection.
 */
package com.example.administrator.mylivedemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;

import com.example.administrator.mylivedemo.AppTestBase;
import com.example.administrator.mylivedemo.R;
import com.example.administrator.mylivedemo.ui.activity.PlayerActivity;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

public class PlayerActivityTest extends AppTestBase {

    /**
     * Runs the activity through setup, which covers create, start and resume, with the URL under
     * the extra key that the activity reads. An empty string is passed as is, not left out.
     */
    private static PlayerActivity play(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("player_url", url);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    @Test
    public void videoPlaysInLandscapePausesAndExits() throws Exception {
        PlayerActivity activity = play("http://api.demo.example/video/1-1.mp4");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The video view posts its prepared callback to the main looper after setVideoPath, so the
        // test polls for the progress bar to go rather than asserting at once.
        await(() -> activity.findViewById(R.id.pb).getVisibility() == View.GONE);
        ImageView pause = activity.findViewById(R.id.iv_pause);
        // Each click flips the icon, first to the play icon and then back to the pause icon. The
        // shadow compares the resource id that the drawable was created from.
        pause.performClick();
        assertEquals(R.mipmap.icon_room_play, shadowOf(pause.getDrawable()).getCreatedFromResId());
        pause.performClick();
        assertEquals(R.mipmap.icon_room_pause, shadowOf(pause.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.iv_eixt).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorsToastByCodeAndOnlyAMissingSourceOrNetworkCloses() throws Exception {
        // An empty path makes the video view post error -2. The activity must toast an invalid URL
        // and still stay open.
        PlayerActivity empty = play("");
        assertToast("无效的 URL");
        assertFalse(empty.isFinishing());

        PlayerActivity activity = play("http://api.demo.example/video/1-1.mp4");
        // The listener field is private, and reading it lets the test call the activity's handler
        // with any code.
        Field listener = PLVideoTextureView.class.getDeclaredField("mOnErrorListener");
        listener.setAccessible(true);
        PLMediaPlayer.OnErrorListener onError = (PLMediaPlayer.OnErrorListener) listener.get(activity.findViewById(R.id.video_view));
        // Code -1 must return true, toast an unknown error and keep the activity open. The next
        // code must toast that the source is missing and finish the activity.
        assertTrue(onError.onError(null, -1));
        assertToast("未知错误");
        assertFalse(activity.isFinishing());
        onError.onError(null, -875574520);
        assertToast("播放资源不存在");
        assertTrue(activity.isFinishing());
    }
}
