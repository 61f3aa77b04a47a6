/*
 * Runs a landscape live broadcast from the device camera. `onCreate` builds camera, microphone and
 * stream-profile settings, then hands them to a `MediaStreamingManager` that is bound to the
 * preview views; the stream itself is parsed from a JSON string passed in the intent. When the
 * manager reports READY, a background thread posts to the server and starts pushing only if the
 * reply's status is "1". SHUTDOWN posts to the same endpoint. The close button pauses the stream
 * and asks for confirmation. Confirming destroys the manager, sends an OVER socket message and
 * calls the stop endpoint. The socket hooks inherited from the base class build `SocketSendParam`
 * messages from the room id and uid stored in preferences.
 */
package com.example.administrator.mylivedemo.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.example.administrator.mylivedemo.R;
import com.example.administrator.mylivedemo.bean.GiftItemBean;
import com.example.administrator.mylivedemo.bean.SocketSendParam;
import com.example.administrator.mylivedemo.bean.request.RequestBean;
import com.example.administrator.mylivedemo.bean.response.StringResponse;
import com.example.administrator.mylivedemo.common.jssport.JsSupport;
import com.example.administrator.mylivedemo.helper.HttpManager;
import com.example.administrator.mylivedemo.ui.adapter.HengPingPlayChatListAdapter;
import com.example.administrator.mylivedemo.ui.view.GiftFrameLayout;
import com.example.administrator.mylivedemo.utils.HttpUtil;
import com.example.administrator.mylivedemo.utils.SecureUtil;
import com.example.administrator.mylivedemo.utils.Utils;
import com.google.gson.Gson;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class SWCameraStreamingActivity extends LiveBaseActivity implements StreamingStateChangedListener,View.OnClickListener {
    // 用来配置直播、摄像头和音频的功能
    private MediaStreamingManager mMediaStreamingManager;

    private GLSurfaceView glSurfaceView;
    private AspectFrameLayout afl;
    private StreamingProfile mProfile;
    private ListView live_chat_list_hengping;
    /**
     * Used only to serialize the uid in `startOrStopLive`; every other JSON conversion here goes
     * through the inherited `gson` field.
     */
    Gson mGson = new Gson();
    private CameraStreamingSetting cameraStreamingSetting;
    private MicrophoneStreamingSetting microphoneSetting;
    /**
     * Holds the stream JSON parsed in `settingStream`, which is also where the
     * `StreamingProfile.Stream` is built from it.
     */
    private JSONObject mJSONObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // `requestWindowFeature` has to run before any content is set, so the title removal and
        // the fullscreen flag are applied before `super.onCreate` and `setContentView`.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swcamera_streaming);

        initSetting();

    }
    /**
     * Order matters: the camera, microphone and profile settings must all exist before
     * `sendAllSetting` passes them to `prepare`, and the views are looked up first.
     */
    private void initSetting(){
        initView();
        settingCamera();
        settingMicrophone();
        settingStream();
        sendAllSetting();
    }
    private void initView(){
        // 1.旋转摄像头
        findViewById(R.id.room_swap_camera).setOnClickListener(this);

        // 2.关闭窗口按钮
        findViewById(R.id.img_close).setOnClickListener(this);

        // 3.展示礼物的FrameLayout控件1、2
        giftFrameLayout1 = (GiftFrameLayout) findViewById(R.id.giftFrameLayout1);
        // These two layouts are assigned to fields declared outside this class, presumably for the
        // gift display that the base class drives.
        giftFrameLayout2 = (GiftFrameLayout) findViewById(R.id.giftFrameLayout2);

        findViewById(R.id.ivChat).setOnClickListener(this);
        // Starts in whatever visibility the layout gives it; the `ivChat` button toggles it
        // between VISIBLE and GONE.
        live_chat_list_hengping = (ListView) findViewById(R.id.live_chat_list_hengping);

    }
    private void settingMicrophone(){
        // 设置麦克相关参数(蓝牙耳机连接)
        microphoneSetting = new MicrophoneStreamingSetting();
        // Lets audio be captured through a connected Bluetooth headset over SCO instead of only
        // the built-in microphone.
        microphoneSetting.setBluetoothSCOEnabled(true);

    }
    private void settingCamera(){
        // 设置摄像头参数
        cameraStreamingSetting = new CameraStreamingSetting();
        // The preview starts on the back camera; `switchCamera` in `onClick` changes it at
        // runtime.
        cameraStreamingSetting.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)//后摄像头
                .setContinuousFocusModeEnabled(true)//自动对焦
                .setFocusMode("continuous-video")//连续对焦
                .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)//摄像头质量
                .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9);//摄像头ratio：16:9
    }
    private void settingStream(){
        // 设置推流配置参数
        //获取推流参数
        String streamJsonStrFromServer = getIntent().getStringExtra("stream_json_str");
        try {
            mJSONObject = new JSONObject(streamJsonStrFromServer);
            //生成 Stream 对象
            StreamingProfile.Stream stream = new StreamingProfile.Stream(mJSONObject);

            mProfile = new StreamingProfile();
            // The numeric quality and size levels are passed to the SDK as they stand; the profile
            // only takes effect once it reaches `prepare` in `sendAllSetting`.
            mProfile.setVideoQuality(20)//视频质量
                    .setAudioQuality(11)//音频质量
                    .setEncodingSizeLevel(1)//视频高度
                    .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY)//RC模式:质量优先
                    .setStream(stream);//stream类设置推流地址
        } catch (JSONException e) {
            e.printStackTrace();
            // Without a stream there is nothing to push: says so and leaves before going live.
            Utils.showToast(this, "推流参数错误");
            finish();
        }
    }
    private void sendAllSetting(){
        // 设置显示
        afl = (AspectFrameLayout) findViewById(R.id.cameraPreview_afl);
        afl.setShowMode(AspectFrameLayout.SHOW_MODE.REAL);
        glSurfaceView = (GLSurfaceView) findViewById(R.id.cameraPreview_surfaceView);

        // 初始化MediaStreamingManager
        mMediaStreamingManager = new MediaStreamingManager(this, afl, glSurfaceView,
                AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);

        // Receives the three settings objects built earlier in `initSetting`; `mProfile` is
        // whatever `settingStream` produced.
        mMediaStreamingManager.prepare(cameraStreamingSetting, microphoneSetting, mProfile);

        // 设置推流状态监听
        mMediaStreamingManager.setStreamingStateListener(this);
    }
    ///------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.room_swap_camera:
                // 1.旋转相机
                mMediaStreamingManager.switchCamera();
                break;
            case R.id.img_close:
                // 2.关闭窗口
                mMediaStreamingManager.pause();
                showCloseDialog();
                break;
            // 3.聊天
            case R.id.ivChat:
                if (live_chat_list_hengping.getVisibility() == View.VISIBLE) {
                    live_chat_list_hengping.setVisibility(View.GONE);
                } else {
                    live_chat_list_hengping.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the same close dialog but, unlike the close button, does not pause the stream
        // first. Returning false reports the key as not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCloseDialog();
        }
        return false;
    }

    // 显示是否关闭窗口的Dialog
    public void showCloseDialog() {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("提示")
                .setMessage("你的粉丝正在赶来的路上，确定关闭直播吗？")
                .setCustomTitle(View.inflate(this, R.layout.dialog_title, null))
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The manager is destroyed before the OVER message and the stop
                                // request are sent, and `finish` runs last, without waiting for
                                // the stop request's background thread.
                                mMediaStreamingManager.destroy();
                                // 此处发送over消息至socket
                                onSocketSendOver();
                                // 此处发送over关闭直播消息至tp
                                stopLive();
                                finish();

                            }
                        })
                .setNegativeButton("关闭",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Undoes the `pause` made by the close button so the broadcast
                                // carries on.
                                mMediaStreamingManager.resume();
                                dialog.dismiss();
                            }
                        });
        normalDialog.show();
    }

    @Override
    public void onStateChanged(StreamingState streamingState, Object o) {
        switch (streamingState) {
            case READY:
                // 流状态准备完毕
                Log.e("ContentValues", "+++++++++开始推流+++++++++");
                Utils.showToast(this, "开始直播了");
                // The server call does network I/O, so it runs on a new thread rather than in the
                // state callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        StringResponse stringResponse = startOrStopLive("http://api.live-demo.example/UCenter/Live/actionLive");
                        // Only status "1" starts pushing. Any other status shows the reply's
                        // result text and leaves the manager prepared but not streaming.
                        if (stringResponse.getStatus().equals("1")) {
                            // Guards against the manager reference being absent by the time the
                            // server replies on this thread.
                            if (mMediaStreamingManager != null) {
                                //======================开始推流
                                mMediaStreamingManager.startStreaming();
                                Log.e("ContentValues", "+++++++++开始推流++++3333333+++++");
                            }
                        } else {
                            Utils.showToast(SWCameraStreamingActivity.this, stringResponse.getResult());
                        }
                    }

                }).start();
                break;
            case SHUTDOWN:
                // 流关闭
                Log.e("ContentValues", "SHUTDOWN");
                Utils.showToast(this, "直播中断");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Posts to the same actionLive URL as READY and ignores the reply.
                        startOrStopLive("http://api.live-demo.example/UCenter/Live/actionLive");
                    }

                }).start();
                break;
        }
    }
    /**
     * 开播和关播的请求
     *
     * @param url
     */
    private StringResponse startOrStopLive(String url) {
        // Builds a `RequestBean` from the URL, the uid, and the uid's JSON encrypted with a fresh
        // salt, then parses the reply body into a `StringResponse`. For a uid of 42,
        // `mGson.toJson` gives "42", and that text is what gets encrypted.
        String salt = HttpUtil.getSalt();
        String uid = HttpUtil.getUid();
        String content = HttpManager.request(new RequestBean(url, uid, SecureUtil.encrypt(mGson.toJson(uid), salt)));
        return gson.fromJson(content, StringResponse.class);
    }
    //============================关于摄像头的方法重写
    @Override
    protected void onResume() {
        // 强制横屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Landscape is forced on every resume, before `super.onResume` and before the stream
            // manager resumes.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
        // Resume and pause are mirrored onto the stream manager so the camera follows the activity
        // lifecycle.
        mMediaStreamingManager.resume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mMediaStreamingManager.pause();
    }
    @Override
    public void onBackPressed() {
        // The default handling runs first, and then an OVER message is still sent to the socket.
        super.onBackPressed();
        // 此处发送over消息至socket
        onSocketSendOver();
    }


    private void stopLive(){
        // The HTTP call runs on its own thread. `gson.toJson("stop_live")` yields the quoted JSON
        // string "\"stop_live\"" as the body.
        final JsSupport jsSupport = new JsSupport();
        new Thread(new Runnable() {
            @Override
            public void run() {
                jsSupport.HttpRequest("http://api.live-demo.example/UCenter/Live/stopLive", gson.toJson("stop_live"), true);
            }
        }).start();
    }
    //======================================socket方法

    @Override
    public void onSocketSendLogin() {
        // Login message: the room id, the LOGIN type and the uid, all read from preferences.
        SocketSendParam socketSendParam = new SocketSendParam();
        socketSendParam.room_id = mPreferenceManager.getString("room_id");
        socketSendParam.type = LOGIN;
        socketSendParam.uid = mPreferenceManager.getString("uid");
        sendSocketMsg(gson.toJson(socketSendParam));
    }

    @Override
    public void onSocketResponseLogin(String response) {
    }

    @Override
    public void onSocketSendSay(String say) {
        // Chat message from the broadcaster. The preference uid goes into `presenter_uid`, not
        // `uid`.
        SocketSendParam socketSendParam = new SocketSendParam();
        socketSendParam.room_id = mPreferenceManager.getString("room_id");
        socketSendParam.type = SAY;
        socketSendParam.content = say;
        // 主播uid从哪里获取
        socketSendParam.presenter_uid = mPreferenceManager.getString("uid");
        sendSocketMsg(gson.toJson(socketSendParam));
    }

    @Override
    public void onSocketResponseSay(String response) {
        super.onSocketResponseSay(response);
        // A new adapter over the inherited `chatContentLists` is built on every incoming message.
        // Selecting `count - 1` scrolls the list to the newest entry.
        final HengPingPlayChatListAdapter adapter = new HengPingPlayChatListAdapter(SWCameraStreamingActivity.this, chatContentLists);
        live_chat_list_hengping.setAdapter(adapter);
        live_chat_list_hengping.setSelection(adapter.getCount() - 1);
    }

    @Override
    public void onSocketSendGift(GiftItemBean giftItemBean) {
        SocketSendParam socketSendParam = new SocketSendParam();
        socketSendParam.room_id = mPreferenceManager.getString("room_id");
        // 从给用户的接口抽出用type
        socketSendParam.type = PRESENT;
        socketSendParam.present_name = giftItemBean.goods_name;
        socketSendParam.img_url = giftItemBean.img;
        socketSendParam.uid = mPreferenceManager.getString("uid");
        socketSendParam.gid = giftItemBean.goods_id;
        // `hash` carries the same `goods_id` value as `gid`.
        socketSendParam.hash = giftItemBean.goods_id;
        sendSocketMsg(gson.toJson(socketSendParam));
    }

    @Override
    public void onSocketResponseGift(String response) {
        super.onSocketResponseGift(response);
    }

    @Override
    public void onSocketSendOver() {
        // Tells the room that the broadcast has ended. It is sent both from the dialog's confirm
        // button and from `onBackPressed`.
        SocketSendParam socketSendParam = new SocketSendParam();
        socketSendParam.room_id = mPreferenceManager.getString("room_id");
        // 从给用户的接口抽出用type
        socketSendParam.type = OVER;
        socketSendParam.presenter_uid = mPreferenceManager.getString("uid");
        sendSocketMsg(gson.toJson(socketSendParam));

    }

    @Override
    public void onSocketResponseOver() {

    }
}
