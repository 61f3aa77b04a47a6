/*
 * Robolectric base for the app tests: before each test it starts LiveStubServer, sets up
 * PreferenceManager and clears the stored login and the logo flag. The helpers then act through a
 * JsSupport bridge as the web pages would, logging in with a plain request and fetching the room
 * list with an encrypted one. await and idleFor both drive the main looper: the first waits in
 * real time for answers from other threads, the second only moves the looper clock.
 */
package com.example.administrator.mylivedemo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.administrator.mylivedemo.common.jssport.JsSupport;
import com.example.administrator.mylivedemo.helper.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.LiveStubServer;

/**
 * Starts the stand-in server once and logs in through the bridge as login.html does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String LOGIN_URL = "http://api.demo.example/UCenter/User/login";
    public static final String LIVE_LIST_URL = "http://api.live-demo.example/UCenter/Live/getLiveList";
    public static final String STREAM_URL = "http://api.live-demo.example/UCenter/Live/getStream";

    /**
     * Built without an Activity, so only the bridge methods that don't use one, HttpRequest and
     * saveLogin, are called here.
     */
    protected final JsSupport bridge = new JsSupport();

    @Before
    public void startServer() throws Exception {
        LiveStubServer.startOnce();
        // Must come before logout, whose getInstance would throw on a first run; later calls keep
        // the first instance.
        PreferenceManager.initialize(RuntimeEnvironment.getApplication());
        logout();
        Temp.IS_LOGO_SHOW = false;
    }

    /** Returns the login answer. */
    protected JSONObject login(String username, String password) throws Exception {
        // Sent unencrypted because no salt is stored yet; the salt arrives in this answer.
        JSONObject answer = new JSONObject(bridge.HttpRequest(LOGIN_URL,
                new JSONObject().put("username", username).put("password", password).toString(), false));
        if ("1".equals(answer.getString("status"))) {
            bridge.saveLogin(answer.getJSONObject("result").toString());
        }
        return answer;
    }

    protected static void logout() {
        PreferenceManager.getInstance().putString("uid", "");
        PreferenceManager.getInstance().putString("salt", "");
    }

    /** The live room of the anchor with this uid, as lists.html hands it on. */
    protected String room(String anchorUid) throws Exception {
        // Needs a stored salt for the encryption and reads page 1 only, so an anchor who is not on
        // that page yields null.
        JSONArray rooms = new JSONObject(bridge.HttpRequest(LIVE_LIST_URL, "{\"page\":1}", true)).getJSONArray("result");
        for (int i = 0; i < rooms.length(); i++) {
            if (rooms.getJSONObject(i).getString("uid").equals(anchorUid)) {
                return rooms.getJSONObject(i).toString();
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, while other threads answer. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Posted work, such as the toast from Utils.showToast, only runs when the looper is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void assertToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
