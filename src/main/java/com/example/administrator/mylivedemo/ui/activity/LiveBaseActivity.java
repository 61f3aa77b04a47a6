/*
 * Base for live-room screens. On create it opens a WebSocket, and each incoming text frame is
 * handed to the main thread, parsed there and routed by type to login, say, over and present
 * hooks. Chat messages build up in a capped list. Gifts marked up or down go into one FIFO queue
 * per display slot, and each slot has an idle flag. A gift starts only when its slot is idle; a
 * finished animation is reported to a private looper thread, which marks the slot idle and
 * dispatches the next queued gift, with queue and flag access synchronized on the activity.
 */
package com.example.administrator.mylivedemo.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.example.administrator.mylivedemo.R;
import com.example.administrator.mylivedemo.bean.GiftItemBean;
import com.example.administrator.mylivedemo.bean.SocketResponseGiftBean;
import com.example.administrator.mylivedemo.bean.SocketResponseSayBean;
import com.example.administrator.mylivedemo.helper.DisposeImageManager;
import com.example.administrator.mylivedemo.helper.PreferenceManager;
import com.example.administrator.mylivedemo.ui.view.GiftFrameLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;
import de.tavendo.autobahn.WebSocketException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LiveBaseActivity extends FragmentActivity {

    private static final String TAG = LiveBaseActivity.class.getSimpleName();
    /**
     * Shared Gson parser that turns say and present payloads into their beans.
     */
    Gson gson = new Gson();
    public WebSocketConnection webSocketConnection;
    public String wsUrl;
    public DisposeImageManager mDisposeImageManager;
    public PreferenceManager mPreferenceManager;
    /**
     * Values of the inner type field that the socket dispatcher compares against; a type matching
     * none of them is ignored.
     */
    public String LOGIN = "login";
    public String SAY = "say";
    public String OVER = "over";
    public String PRESENT = "present";
    /**
     * Message codes: SOCKET_RECEIVE goes to mHandler, and the two combo codes go to mSelfHandler.
     */
    private static final int SOCKET_RECEIVE = 0;
    private static final int ON_GIFT_COMBO_TOP_ANIMATION = 1;
    private static final int ON_GIFT_COMBO_BOTTOM_ANIMATION = 2;
    /**
     * Handler of the looper thread started in onCreate; it stays null until that thread has run,
     * which is why onDestroy checks it.
     */
    private Handler mSelfHandler;
    /**
     * Created while the activity is constructed on the main thread, so every received frame is
     * parsed and every response hook runs there.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SOCKET_RECEIVE: {
                    Log.i(TAG, "socket_receive " + msg.obj.toString());
                    String socketStr = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(socketStr);
                        // A frame needs status "1", and any other status is dropped silently. The
                        // result value is then parsed again as its own object to read type. A
                        // missing key throws JSONException, which is only printed, so one bad
                        // frame does not stop the handler.
                        String status = jsonObject.getString("status");
                        if ("1".equals(status)) {
                            String result = jsonObject.getString("result");
                            Log.i(TAG, "result: " + result);
                            JSONObject jsonObject1 = new JSONObject(result);
                            String type = jsonObject1.getString("type");
                            Log.i(TAG, "type : " + type);
                            if (LOGIN.equals(type)) {
                                onSocketResponseLogin(result);
                            } else if (SAY.equals(type)) {
                                onSocketResponseSay(result);
                            } else if (OVER.equals(type)) {
                                onSocketResponseOver();
                            } else if (PRESENT.equals(type)) {
                                onSocketResponseGift(result);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };
    private WebSocketConnectionHandler webSocketHandler = new WebSocketConnectionHandler() {
        @Override
        public void onOpen() {
            Log.i(TAG, "socket is open");
            // Login is sent every time the connection opens.
            onSocketSendLogin();
        }

        @Override
        public void onTextMessage(String payload) {
            // Passes the raw payload to mHandler rather than parsing here, which moves all parsing
            // onto the main thread.
            mHandler.obtainMessage(SOCKET_RECEIVE, payload).sendToTarget();
        }

        @Override
        public void onClose(int code, String reason) {
            Log.i(TAG, "socket is close");
        }
    };

    /**
     * Received chat messages, oldest first, capped in size by onSocketResponseSay.
     */
    public List<SocketResponseSayBean> chatContentLists = new ArrayList<>();


    /**
     * true means the top slot is idle; dispatchAnimationMessage sets it false and
     * handleLocalMessage sets it true again.
     */
    private boolean mGiftComboTopAnimationOver = true;
    /**
     * Top-slot gifts in arrival order, added with offerLast and taken with pollFirst.
     */
    public LinkedList<SocketResponseGiftBean> giftTopReceiveLists = new LinkedList<>();
    private boolean mGiftComboBottomAnimationOver = true;
    public LinkedList<SocketResponseGiftBean> giftBottomReceiveLists = new LinkedList<>();
    /**
     * Slot views for up and down gifts, never assigned in this class; while one is null its gifts
     * are skipped and the slot is freed at once.
     */
    public GiftFrameLayout giftFrameLayout1;
    public GiftFrameLayout giftFrameLayout2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The connection object and wsUrl must both exist before startSocket runs.
        webSocketConnection = new WebSocketConnection();
        // Each singleton is initialized with this context before its instance is fetched.
        PreferenceManager.initialize(this);
        DisposeImageManager.initialize(LiveBaseActivity.this);
        mDisposeImageManager = DisposeImageManager.getInstance();
        mPreferenceManager = PreferenceManager.getInstance();
        wsUrl = "ws://chat.live.example:5212";

        try {
            startSocket();
        } catch (WebSocketException e) {
            e.printStackTrace();
        }

        //接受自己消息
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "ws read handle self msg thread_name:" + Thread.currentThread().getName());
                // prepare must come before the Handler is created so that it binds to this thread;
                // loop then blocks and keeps the thread alive until onDestroy quits the looper.
                Looper.prepare();
                mSelfHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        handleLocalMessage(msg);
                    }
                };
                Looper.loop();
            }
        }).start();
    }


    /**
     * Runs on the looper thread: it marks the finished slot idle, then tries to start the next
     * gift in both slots.
     */
    private synchronized void handleLocalMessage(Message msg) {
        switch (msg.what) {
            case ON_GIFT_COMBO_TOP_ANIMATION:
                mGiftComboTopAnimationOver = true;
                break;
            case ON_GIFT_COMBO_BOTTOM_ANIMATION:
                mGiftComboBottomAnimationOver = true;
                break;
        }

        dispatchAnimationMessage();
    }


    /**
     * Each slot starts a gift only if it is idle and its queue is non-empty. The flag is cleared
     * before posting, so a second call arriving before the animation runs cannot dequeue another
     * gift for the same slot. Views may only be touched on the UI thread, which is why the start
     * is posted there. The main thread and the looper thread both come here, so the queues and
     * flags are only touched while holding this activity's lock.
     */
    private synchronized void dispatchAnimationMessage() {
        if (mGiftComboTopAnimationOver && giftTopReceiveLists.size() > 0) {
            mGiftComboTopAnimationOver = false;
            Log.i(TAG, "giftTopReceiveLists size: " + giftTopReceiveLists.size());
            final SocketResponseGiftBean socketResponseGiftBean = giftTopReceiveLists.pollFirst();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startGiftComboAnimation(socketResponseGiftBean);
                }
            });
        }
        if (mGiftComboBottomAnimationOver && giftBottomReceiveLists.size() > 0) {
            mGiftComboBottomAnimationOver = false;
            Log.i(TAG, "giftBottomReceiveLists size: " + giftBottomReceiveLists.size());
            final SocketResponseGiftBean socketResponseGiftBean = giftBottomReceiveLists.pollFirst();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startGiftComboAnimation(socketResponseGiftBean);
                }
            });
        }
    }


    /**
     * Reports that the top slot is free; the flag itself is reset on the looper thread. Needs
     * mSelfHandler, which exists only after that thread has started.
     */
    public void onGiftComboTopAnimationFinish() {
        mSelfHandler.sendEmptyMessage(ON_GIFT_COMBO_TOP_ANIMATION);
    }

    public void onGiftComboBottomAnimationFinish() {
        mSelfHandler.sendEmptyMessage(ON_GIFT_COMBO_BOTTOM_ANIMATION);
    }

    private void startSocket() throws WebSocketException {
        webSocketConnection.connect(wsUrl, webSocketHandler);
    }

    /**
     * Called from onOpen each time the socket opens.
     */
    public abstract void onSocketSendLogin();

    public abstract void onSocketSendSay(String data);

    public abstract void onSocketSendGift(GiftItemBean data);

    public abstract void onSocketSendOver();

    /**
     * Called on the main thread with the result text when type is login.
     */
    public abstract void onSocketResponseLogin(String data);

    public abstract void onSocketResponseOver();

    /**
     * Parses the payload and appends it. Once the list passes 101 entries the oldest is removed:
     * the 102nd message raises the size to 102, index 0 is dropped, and 101 remain.
     */
    public void onSocketResponseSay(String data) {
        SocketResponseSayBean socketResponseSayBean = gson.fromJson(data, SocketResponseSayBean.class);
        chatContentLists.add(socketResponseSayBean);
        if (chatContentLists.size() > 101) {
            chatContentLists.remove(0);
        }
    }

    public synchronized void onSocketResponseGift(String data) {
        Log.i(TAG, "onSocketResponseGift data: " + data);
        SocketResponseGiftBean socketResponseGiftBean = gson.fromJson(data, SocketResponseGiftBean.class);
        // A gift is queued only if it parsed and num is a valid int. startGiftComboAnimation parses
        // num again without a guard, so this check must stay.
        if (socketResponseGiftBean == null || !isValidGiftNum(socketResponseGiftBean.num)) {
            Log.i(TAG, "onSocketResponseGift invalid gift data");
            return;
        }
        //按上下位置放入对应队列并开始动画
        if ("up".equals(socketResponseGiftBean.mark)) {
            giftTopReceiveLists.offerLast(socketResponseGiftBean);
        } else if ("down".equals(socketResponseGiftBean.mark)) {
            giftBottomReceiveLists.offerLast(socketResponseGiftBean);
        }
        dispatchAnimationMessage();

    }

    /**
     * Sends the text as it is over the connection.
     */
    public void sendSocketMsg(String socketMsg) {
        webSocketConnection.sendTextMessage(socketMsg);
    }

    /**
     * Accepts only strings that Integer.parseInt takes: "12" passes, while "1.5", "" and null
     * fail.
     */
    private static boolean isValidGiftNum(String num) {
        if (num == null) {
            return false;
        }
        try {
            Integer.parseInt(num);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Runs on the UI thread, posted by dispatchAnimationMessage, and picks the view by mark: up
     * uses giftFrameLayout1 and down uses giftFrameLayout2.
     */
    private void startGiftComboAnimation(SocketResponseGiftBean socketResponseGiftBean) {
        GiftFrameLayout giftFrameLayout = null;
        String mark = socketResponseGiftBean.mark;
        int num = Integer.parseInt(socketResponseGiftBean.num);
        if (mark.equals("up")) {
            giftFrameLayout = giftFrameLayout1;
        } else if (mark.equals("down")) {
            giftFrameLayout = giftFrameLayout2;
        }
        // Without a view the finish is reported at once, so the slot's flag is reset and its queue
        // keeps draining.
        if (giftFrameLayout == null) {
            Log.i(TAG, "GiftFrameLayout is null");
            if (mark.equals("up")) {
                onGiftComboTopAnimationFinish();
            } else if (mark.equals("down")) {
                onGiftComboBottomAnimationFinish();
            }
        } else {
            //如果正在执行礼物动画
            if (giftFrameLayout.getVisibility() == View.VISIBLE) {
                //且是同一个人
                String socketResponseGiftBeanMarkUrl = socketResponseGiftBean.uid + socketResponseGiftBean.mark + socketResponseGiftBean.img_url;
                // Both keys join uid, mark and img_url; for example uid 7, mark up and img_url
                // a.png give 7upa.png.
                String giftFrameLayoutMarkUrl = giftFrameLayout.socketResponseGiftBean.uid + giftFrameLayout.socketResponseGiftBean.mark + giftFrameLayout.socketResponseGiftBean.img_url;

                // Equal keys keep the showing gift and call startNumAnimation with the new num.
                // Otherwise the view is hidden, given the left-out animation, and restarted with
                // the new gift.
                if (socketResponseGiftBeanMarkUrl.equals(giftFrameLayoutMarkUrl)) {
                    //控制动画次数
                    giftFrameLayout.startNumAnimation(num);
                } else {
                    //立即消失
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.gift_left_out);
                    giftFrameLayout.setVisibility(View.INVISIBLE);
                    giftFrameLayout.setAnimation(animation);
                    giftFrameLayout.setModel(socketResponseGiftBean);
                    giftFrameLayout.startAnimation(num);
                }
            } else {
                // A slot view that is not visible takes the new gift directly.
                giftFrameLayout.setModel(socketResponseGiftBean);
                giftFrameLayout.startAnimation(num);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The socket is closed before the looper thread is ended.
        if (webSocketConnection != null) {
            webSocketConnection.disconnect();
        }
        // Ends the looper thread, which otherwise outlives the activity.
        if (mSelfHandler != null) {
            mSelfHandler.getLooper().quit();
        }
    }
}
