/*
 * Exercises LivePlayActivity end to end against LiveStubServer: each test logs in, opens the room
 * of anchor uid "1" through a "roomData" extra holding the room's JSON, and checks the screen
 * after clicks, key events, socket messages or lifecycle calls. The tests cover the header and
 * play controls, chat over the socket, the gift dialog with its balance, following, the anchor's
 * past lives, full screen and back, the anchor ending the live, player errors, and the end of the
 * gift thread on destroy.
 */
package com.example.administrator.mylivedemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.administrator.mylivedemo.AppTestBase;
import com.example.administrator.mylivedemo.R;
import com.example.administrator.mylivedemo.bean.SocketResponseSayBean;
import com.example.administrator.mylivedemo.helper.PreferenceManager;
import com.example.administrator.mylivedemo.ui.activity.LiveBaseActivity;
import com.example.administrator.mylivedemo.ui.activity.LivePlayActivity;
import com.example.administrator.mylivedemo.ui.activity.PlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class LivePlayActivityTest extends AppTestBase {

    private LivePlayActivity open(String room) {
        // setup runs create, start and resume and makes the window visible, so clicks work at
        // once.
        return controller(room).setup().get();
    }

    private static ActivityController<LivePlayActivity> controller(String room) {
        // Left unstarted so a test can drive each lifecycle step itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayActivity.class).putExtra("roomData", room);
        return Robolectric.buildActivity(LivePlayActivity.class, intent);
    }

    private static int icon(View view) {
        // Resource id that the ImageView's current drawable was made from; the view must be an
        // ImageView with a drawable.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void roomShowsTheAnchorAndPlaysTheStream() throws Exception {
        login("viewer", "123456");
        LivePlayActivity activity = open(room("1"));
        assertEquals("房号：1001", ((TextView) activity.findViewById(R.id.room_number)).getText().toString());
        assertEquals("主播小美", ((TextView) activity.findViewById(R.id.anchor_username)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.anchor_detail)).getText().toString().startsWith("人气 ："));
        // Not yet followed, so the plain attention icon shows.
        assertEquals(R.mipmap.icon_attention, icon(activity.findViewById(R.id.room_attention_done)));
        // The spinner hides once the player's work, done on other threads, has settled; hence
        // await rather than one idle.
        await(() -> activity.findViewById(R.id.buffering_progress).getVisibility() == View.GONE);

        View playPause = activity.findViewById(R.id.room_play_pause);
        playPause.performClick();
        // One click shows the play icon, and a second brings back the pause icon.
        assertEquals(R.mipmap.icon_room_play, icon(playPause));
        playPause.performClick();
        assertEquals(R.mipmap.icon_room_pause, icon(playPause));
        View landscapePlayPause = activity.findViewById(R.id.room_hengping_play_pause);
        // The landscape button keeps its own icons, here switching to room_hengping_play.
        landscapePlayPause.performClick();
        assertEquals(R.mipmap.room_hengping_play, icon(landscapePlayPause));
    }

    @Test
    public void chatLogsIntoTheRoomAndSaysOnEnter() throws Exception {
        login("viewer", "123456");
        LivePlayActivity activity = open(room("1"));
        // Once the cover hides, the online count must read a positive whole number.
        await(() -> activity.findViewById(R.id.tv_white).getVisibility() == View.GONE);
        assertTrue(((TextView) activity.findViewById(R.id.room_online_count)).getText().toString().matches("人数：[1-9]\\d*"));

        EditText input = activity.findViewById(R.id.live_chat_content);
        input.setText("大家好");
        // The sent line comes back as the newest chat item under the viewer's name, in both the
        // portrait and the landscape list, and the input is cleared.
        enter(input);
        ListView chat = activity.findViewById(R.id.play_chat_list);
        ListView landscapeChat = activity.findViewById(R.id.play_chat_list_hengping);
        await(() -> chat.getAdapter() != null && chat.getAdapter().getCount() > 0);
        SocketResponseSayBean said = (SocketResponseSayBean) chat.getAdapter().getItem(chat.getAdapter().getCount() - 1);
        assertEquals("观众阿明", said.username);
        assertEquals("大家好", said.content);
        assertEquals(chat.getAdapter().getCount(), landscapeChat.getAdapter().getCount());
        assertEquals("", input.getText().toString());

        // Whitespace alone counts as empty.
        input.setText("  ");
        enter(input);
        assertToast("内容不能为空");
        // logout only clears the stored uid, so the open room must check the login on each send.
        logout();
        input.setText("还在吗");
        enter(input);
        assertToast("请先登录");
    }

    private static void enter(View input) {
        // Only the key-down event is sent, and it is enough to send the chat line.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void chatKeepsTheNewest101Messages() throws Exception {
        login("viewer", "123456");
        LivePlayActivity activity = open(room("1"));
        // 102 messages against a cap of 101: the oldest, "0", is dropped and "1" becomes first.
        for (int i = 0; i < 102; i++) {
            activity.onSocketResponseSay("{\"type\":\"say\",\"username\":\"u\",\"content\":\"" + i + "\"}");
        }
        assertEquals(101, activity.chatContentLists.size());
        assertEquals("1", activity.chatContentLists.get(0).content);
    }

    @Test
    public void giftIsChosenPaidForAndSentToTheRoom() throws Exception {
        login("viewer", "123456");
        // Read after login, which stored the user's money.
        float money = PreferenceManager.getInstance().getFloat("money");
        LivePlayActivity activity = open(room("1"));
        GridView grid = activity.findViewById(R.id.grid_gift);
        TextView balance = activity.findViewById(R.id.tv_balance);
        // The goods list loads in the background; two gifts are offered.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // The balance shows String.valueOf of the stored float.
        assertEquals(String.valueOf(money), balance.getText().toString());

        activity.findViewById(R.id.play_gift_done).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialgog_gift_list).getVisibility());
        // Selecting the first gift marks its row with the gitf_flame background and leaves the
        // other row plain.
        grid.performItemClick(null, 0, 0);
        assertEquals(R.mipmap.gitf_flame, shadowOf(grid.getAdapter().getView(0, null, grid).getBackground()).getCreatedFromResId());
        assertEquals(null, grid.getAdapter().getView(1, null, grid).getBackground());
        activity.findViewById(R.id.gift_send_done_dialog).performClick();
        // Sending the first gift takes 1 off both the shown and the stored balance, then the
        // sender's name appears on one of the two slots.
        await(() -> String.valueOf(money - 1).equals(balance.getText().toString()));
        assertEquals(money - 1, PreferenceManager.getInstance().getFloat("money"), 0);
        await(() -> "观众阿明".equals(shown(activity.giftFrameLayout1, R.id.live_gift_nick))
                || "观众阿明".equals(shown(activity.giftFrameLayout2, R.id.live_gift_nick)));
    }

    @Test
    public void giftDearerThanTheNewBalanceIsNotSent() throws Exception {
        // One send leaves the host's balance at "0.0"; a second send only shows a toast.
        login("host", "654321");
        LivePlayActivity activity = open(room("1"));
        GridView grid = activity.findViewById(R.id.grid_gift);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 0, 0);
        activity.findViewById(R.id.gift_send_done_dialog).performClick();
        await(() -> "0.0".equals(((TextView) activity.findViewById(R.id.tv_balance)).getText().toString()));
        activity.findViewById(R.id.gift_send_done_dialog).performClick();
        assertToast("亲，钻石不够啦！赶紧去充值吧！");
    }

    static String shown(View frame, int id) {
        // Gives null when the slot is hidden, so an idle slot compares equal to null.
        return frame.getVisibility() == View.VISIBLE ? ((TextView) frame.findViewById(id)).getText().toString() : null;
    }

    @Test
    public void followAndUnfollowTheAnchor() throws Exception {
        login("viewer", "123456");
        LivePlayActivity activity = open(room("1"));
        View follow = activity.findViewById(R.id.room_attention_done);
        // One click follows and a second unfollows; the server's room list reflects each change
        // through is_follower.
        follow.performClick();
        assertToast("已经关注");
        assertEquals(R.mipmap.icon_attention_done, icon(follow));
        assertEquals("1", new JSONObject(room("1")).getString("is_follower"));
        follow.performClick();
        assertToast("已经取消关注");
        assertEquals(R.mipmap.icon_attention, icon(follow));
        assertEquals("0", new JSONObject(room("1")).getString("is_follower"));

        // With the uid cleared, following asks the user to log in.
        logout();
        follow.performClick();
        assertToast("请先登录");
    }

    @Test
    public void anchorTabListsPastLivesAndPlaysTheTappedOne() throws Exception {
        login("viewer", "123456");
        String room = room("1");
        // Here the tab is chosen before the history has arrived, and the list must still be filled
        // once it does.
        LivePlayActivity early = open(room);
        ((RadioGroup) early.findViewById(R.id.play_rg_type)).check(R.id.play_anchor_detail);
        await(() -> early.findViewById(R.id.lv_live_history) != null
                && ((ListView) early.findViewById(R.id.lv_live_history)).getAdapter() != null);
        assertEquals(2, ((ListView) early.findViewById(R.id.lv_live_history)).getAdapter().getCount());

        // Here the history is loaded before the tab is chosen, so the list is filled from
        // mListHistory at once.
        LivePlayActivity late = open(room);
        await(() -> late.mListHistory != null);
        ((RadioGroup) late.findViewById(R.id.play_rg_type)).check(R.id.play_anchor_detail);
        // Runs the work posted by the tab switch.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = late.findViewById(R.id.lv_live_history);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("周末唱歌", ((TextView) row.findViewById(R.id.tv_live_history_title)).getText().toString());
        assertEquals("2026-11-28 20:00", ((TextView) row.findViewById(R.id.tv_live_history_time)).getText().toString());
        assertEquals("321", ((TextView) row.findViewById(R.id.tv_play_count)).getText().toString());
        // The length shows as h:mm:ss because it is over an hour.
        assertEquals("1:02:05", ((TextView) row.findViewById(R.id.tv_play_timer)).getText().toString());

        // Tapping a past live opens PlayerActivity with that entry's video_url as "player_url".
        list.performItemClick(row, 0, 0);
        Intent started = shadowOf(late).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://api.demo.example/video/1-1.mp4", started.getStringExtra("player_url"));
    }

    @Test
    public void fullScreenShowsLandscapeControlsAndBackLeavesIt() throws Exception {
        login("viewer", "123456");
        LivePlayActivity activity = open(room("1"));
        View landscapeControls = activity.findViewById(R.id.play_hengping_control);
        // Full screen asks for landscape, shows the landscape controls and hides the bottom bar.
        activity.findViewById(R.id.room_toggle_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, landscapeControls.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play_bottom_control).getVisibility());

        View effects = activity.findViewById(R.id.room_hengping_texiao);
        // Each landscape toggle switches to its other icon.
        effects.performClick();
        assertEquals(R.mipmap.room_hengping_texiao_close, icon(effects));
        View danmu = activity.findViewById(R.id.room_hengping_danmu);
        danmu.performClick();
        assertEquals(R.mipmap.room_hengping_danmu_close, icon(danmu));
        View favourite = activity.findViewById(R.id.room_hengping_shoucang);
        favourite.performClick();
        assertEquals(R.mipmap.room_hengping_shoucang_p, icon(favourite));
        // The settings button opens the dialog_gift panel.
        activity.findViewById(R.id.room_hengping_setting).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialog_gift).getVisibility());
        // The landscape controls hide by themselves within 6 s of looper time.
        idleFor(6000);
        assertEquals(View.GONE, landscapeControls.getVisibility());

        // The first back leaves full screen and closes the panel without finishing; only the
        // second back finishes.
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.dialog_gift).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anchorEndingTheLiveCoversTheVideo() throws Exception {
        login("viewer", "123456");
        LivePlayActivity activity = open(room("1"));
        View cover = activity.findViewById(R.id.tv_white);
        await(() -> cover.getVisibility() == View.GONE);
        // A second client on the chat socket sends the over message for this room and anchor, then
        // closes normally with code 1000.
        new OkHttpClient().newWebSocket(new Request.Builder().url("ws://chat.live.example:5212").build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocket.send("{\"type\":\"over\",\"room_id\":\"1001\",\"presenter_uid\":\"1\"}");
                webSocket.close(1000, null);
            }
        });
        // The viewer gets a toast, and the white cover returns over the video.
        assertToast("主播已经关播");
        assertEquals(View.VISIBLE, cover.getVisibility());
    }

    @Test
    public void onlyAMissingSourceOrNetworkClosesTheRoom() throws Exception {
        login("viewer", "123456");
        // An empty rtmplive_url hides the spinner and keeps the room open.
        LivePlayActivity noStream = open(new JSONObject(room("1")).put("rtmplive_url", "").toString());
        await(() -> noStream.findViewById(R.id.buffering_progress).getVisibility() == View.GONE);
        assertFalse(noStream.isFinishing());

        LivePlayActivity activity = open(room("1"));
        // With this error code the room stays open even after 3 s of looper time; the next code
        // finishes it at once.
        activity.onError(null, -541478725);
        idleFor(3000);
        assertFalse(activity.isFinishing());
        activity.onError(null, -875574520);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheRoomEndsItsGiftThread() throws Exception {
        login("viewer", "123456");
        ActivityController<LivePlayActivity> room = controller(room("1")).setup();
        // mSelfHandler is private in LiveBaseActivity, so it is read by reflection; it is set some
        // time after setup, hence the 10 s poll.
        Field selfHandler = LiveBaseActivity.class.getDeclaredField("mSelfHandler");
        selfHandler.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        while (selfHandler.get(room.get()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The handler's looper runs on the gift thread.
        Thread giftThread = ((Handler) selfHandler.get(room.get())).getLooper().getThread();
        // Destroying the Activity must end that thread; join waits up to 5 s.
        room.pause().stop().destroy();
        giftThread.join(5000);
        assertFalse(giftThread.isAlive());
    }
}
