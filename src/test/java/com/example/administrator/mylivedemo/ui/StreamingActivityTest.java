/*
 * Runs a full broadcast. The host logs in and fetches its push stream, and
 * SWCameraStreamingActivity starts streaming from it. A separate viewer on a WebSocket joins the
 * room and chats. The test then checks four things: the chat line reaches the host's list, and
 * hiding chat and swapping the camera work. A first close ends the broadcast and the dialog's
 * negative button resumes it. Confirming the close finishes the activity, sends viewers an over
 * message and takes the room off the list.
 */
package com.example.administrator.mylivedemo.ui;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.administrator.mylivedemo.AppTestBase;
import com.example.administrator.mylivedemo.R;
import com.example.administrator.mylivedemo.bean.SocketResponseSayBean;
import com.example.administrator.mylivedemo.helper.LiveHelp;
import com.example.administrator.mylivedemo.ui.activity.SWCameraStreamingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class StreamingActivityTest extends AppTestBase {

    /**
     * Wraps room("3") as a boolean so that it can serve as an await condition. The checked
     * exception from the lookup is rethrown unchecked because a lambda condition cannot throw it.
     */
    private boolean live() {
        try {
            return room("3") != null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void broadcastGoesLiveShowsViewersChatAndCloseEndsIt() throws Exception {
        login("host", "654321");
        // splic turns the server's answer into the stream JSON that the activity expects under
        // stream_json_str.
        String stream = LiveHelp.splic(bridge.HttpRequest(STREAM_URL, "\"get_stream\"", true));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SWCameraStreamingActivity.class)
                .putExtra("stream_json_str", stream);
        SWCameraStreamingActivity activity = Robolectric.buildActivity(SWCameraStreamingActivity.class, intent).setup().get();
        assertToast("开始直播了");
        await(this::live);

        // Messages arrive on OkHttp's socket thread while the test thread reads them in await,
        // which is why the list is copy-on-write.
        List<String> viewer = new CopyOnWriteArrayList<>();
        WebSocket socket = new OkHttpClient().newWebSocket(new Request.Builder().url("ws://chat.live.example:5212").build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        viewer.add(text);
                    }
                });
        // The messages are sent in order: login joins room 1003 as uid 2, then say posts the chat
        // line that the host's list must show.
        socket.send("{\"type\":\"login\",\"room_id\":\"1003\",\"uid\":\"2\"}");
        socket.send("{\"type\":\"say\",\"room_id\":\"1003\",\"presenter_uid\":\"2\",\"content\":\"主播好\"}");
        ListView chat = activity.findViewById(R.id.live_chat_list_hengping);
        await(() -> chat.getAdapter() != null && chat.getAdapter().getCount() > 0);
        assertEquals("主播好", ((SocketResponseSayBean) chat.getAdapter().getItem(0)).content);
        activity.findViewById(R.id.ivChat).performClick();
        assertEquals(View.GONE, chat.getVisibility());
        activity.findViewById(R.id.room_swap_camera).performClick();

        // The first close interrupts the stream and the room drops off the list, but the activity
        // stays open. The negative button of the dialog that follows restarts the stream.
        activity.findViewById(R.id.img_close).performClick();
        assertToast("直播中断");
        await(() -> !live());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(this::live);

        activity.findViewById(R.id.img_close).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
        // The escaped quotes in the match mean the over message arrives with its JSON nested as a
        // string inside the outer message.
        await(() -> viewer.stream().anyMatch(message -> message.contains("\\\"type\\\":\\\"over\\\"")));
        await(() -> !live());
        socket.close(1000, null);
    }
}
