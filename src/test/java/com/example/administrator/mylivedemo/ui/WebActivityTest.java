/*
 * Checks WebActivity, the WebView shell for the app's HTML pages, and the JsSupport bridge that
 * those pages call. The tests cover the cover view, which shows until the first page finishes, and
 * back navigation inside the page. They also cover the start page chosen after login, wrong
 * credentials, and opening a live room from its JSON. The last test covers the broadcast button
 * handing a push stream to the camera screen. Login and server calls go through the base class
 * helpers login, room and bridge, so each test that needs a user logs in first.
 */
package com.example.administrator.mylivedemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.example.administrator.mylivedemo.AppTestBase;
import com.example.administrator.mylivedemo.R;
import com.example.administrator.mylivedemo.common.jssport.JsSupport;
import com.example.administrator.mylivedemo.helper.LiveHelp;
import com.example.administrator.mylivedemo.helper.PreferenceManager;
import com.example.administrator.mylivedemo.ui.activity.LivePlayActivity;
import com.example.administrator.mylivedemo.ui.activity.SWCameraStreamingActivity;
import com.example.administrator.mylivedemo.ui.activity.WebActivity;
import com.example.administrator.mylivedemo.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class WebActivityTest extends AppTestBase {

    @Test
    public void startShowsCoverUntilLoginPageLoadsAndBackGoesBackInThePage() {
        WebActivity activity = Robolectric.setupActivity(WebActivity.class);
        WebView web = activity.findViewById(R.id.web);
        ShadowWebView shadowWeb = shadowOf(web);
        View cover = activity.findViewById(R.id.tv_bg);
        // With no user stored, the activity loads the login page from assets and registers
        // JsSupport as the android interface.
        assertEquals("file:///android_asset/html/User/login.html", shadowWeb.getLastLoadedUrl());
        assertTrue(shadowWeb.getJavascriptInterface("android") instanceof JsSupport);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // The shadow runs no page loads, so the test calls onPageFinished itself to show that the
        // client hides the cover.
        shadowWeb.getWebViewClient().onPageFinished(web, shadowWeb.getLastLoadedUrl());
        assertEquals(View.GONE, cover.getVisibility());

        // Back navigates inside the WebView while it can go back, and finishes the activity only
        // once it cannot.
        shadowWeb.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowWeb.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginKeepsTheUserAndOpensTheRoomList() throws Exception {
        login("viewer", "123456");
        PreferenceManager preferences = PreferenceManager.getInstance();
        // Login stores the uid, salt, room id and balance in preferences. The viewer account has
        // uid 2 and room 1002.
        assertEquals("2", preferences.getString("uid"));
        assertEquals("Zx81pQ0w", preferences.getString("salt"));
        assertEquals("1002", preferences.getString("room_id"));
        assertTrue(preferences.getFloat("money") > 0);

        // A stored login makes the activity open the room list page instead of the login page.
        WebActivity activity = Robolectric.setupActivity(WebActivity.class);
        assertEquals("file:///android_asset/html/News/lists.html",
                shadowOf((WebView) activity.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysLoggedOut() throws Exception {
        // login returns the server's JSON answer. On failure, its result field carries the
        // message, and Utils.isLogin stays false.
        assertEquals("密码错误", login("viewer", "wrong").getString("result"));
        assertEquals("用户不存在", login("nobody", "123456").getString("result"));
        assertFalse(Utils.isLogin());
    }

    @Test
    public void tappedRoomOpensTheLiveRoomWithItsJson() throws Exception {
        login("viewer", "123456");
        String room = room("1");
        assertEquals("主播小美", new JSONObject(room).getString("nickname"));

        WebActivity activity = Robolectric.setupActivity(WebActivity.class);
        // playStream starts LivePlayActivity with the room JSON passed unchanged under roomData.
        new JsSupport(activity).playStream(room);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LivePlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(room, started.getStringExtra("roomData"));
    }

    @Test
    public void broadcastButtonHandsTheStreamToTheCameraScreen() throws Exception {
        login("host", "654321");
        String answer = bridge.HttpRequest(STREAM_URL, "\"get_stream\"", true);
        assertEquals("live-1003", new JSONObject(LiveHelp.splic(answer)).getString("id"));

        WebActivity activity = Robolectric.setupActivity(WebActivity.class);
        // putStream takes the raw answer and passes it through splic before handing it on. That is
        // why the extra equals splic(answer) and not answer.
        new JsSupport(activity).putStream(answer);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SWCameraStreamingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(LiveHelp.splic(answer), started.getStringExtra("stream_json_str"));

        // The viewer account has no broadcast rights, so the same request returns a refusal in
        // result instead of a stream.
        login("viewer", "123456");
        assertEquals("没有直播权限", new JSONObject(bridge.HttpRequest(STREAM_URL, "\"get_stream\"", true)).getString("result"));
    }
}
