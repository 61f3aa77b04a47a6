/*
 * Plays a live stream in a PLVideoTextureView and runs the room's chat, gift and follow features
 * around it. onCreate reads the room JSON from the intent, starts the gift-list and history HTTP
 * requests, binds the views and configures the player. HTTP callbacks store their results in
 * fields and post a code to the handler field, so the view updates run on the main thread. Socket
 * callbacks inherited from LiveBaseActivity send login, chat and gift messages and refresh the
 * online count and chat lists. Two control sets, shuping and hengping, are swapped by the
 * no-argument onConfigurationChanged and toggleScreen; they share the isGiftOpen and isVideoPlay
 * flags, and a 6-second timer hides the hengping controls when nobody touches them.
 */
package com.example.administrator.mylivedemo.ui.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.mylivedemo.R;
import com.example.administrator.mylivedemo.bean.GiftItemBean;
import com.example.administrator.mylivedemo.bean.LiveListBean;
import com.example.administrator.mylivedemo.bean.Response;
import com.example.administrator.mylivedemo.bean.SocketResponseLoginBean;
import com.example.administrator.mylivedemo.bean.SocketSendParam;
import com.example.administrator.mylivedemo.bean.request.ListHistoryBean;
import com.example.administrator.mylivedemo.bean.request.RequestBean;
import com.example.administrator.mylivedemo.bean.request.SendPresent;
import com.example.administrator.mylivedemo.bean.response.ListHistory;
import com.example.administrator.mylivedemo.bean.response.StringResponse;
import com.example.administrator.mylivedemo.helper.HttpManager;
import com.example.administrator.mylivedemo.helper.impl.HttpCallBack;
import com.example.administrator.mylivedemo.ui.adapter.HengPingPlayChatListAdapter;
import com.example.administrator.mylivedemo.ui.fragment.GiftListDialogFragment;
import com.example.administrator.mylivedemo.ui.fragment.PlayAnchorDetailFragment;
import com.example.administrator.mylivedemo.ui.fragment.PlayChatFragment;
import com.example.administrator.mylivedemo.ui.view.GiftFrameLayout;
import com.example.administrator.mylivedemo.utils.DensityUtil;
import com.example.administrator.mylivedemo.utils.HttpUtil;
import com.example.administrator.mylivedemo.utils.SecureUtil;
import com.example.administrator.mylivedemo.utils.Utils;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own listener for player errors, completion and preparation, tab changes, clicks and
 * touches. Most behaviour is therefore dispatched from the single onClick and onError methods
 * below.
 */
public class LivePlayActivity extends LiveBaseActivity implements  PLMediaPlayer.OnErrorListener, PLMediaPlayer.OnCompletionListener, PLMediaPlayer.OnPreparedListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener, View.OnTouchListener {

    private static final String TAG = LivePlayActivity.class.getSimpleName();
    /**
     * Fixed delay for retrying the gift-list request. It is also the starting value of
     * mReqDelayMills for stream reconnects.
     */
    private static final int REQ_DELAY_MILLS=3000;

    private PLVideoTextureView mVideoView;
    private View play_bottom_control,play_shuping_control,play_hengping_control;
    private TextView room_online_count,room_number,room_hengping_number,room_hengping_online_count,anchor_username,anchor_detail;
    private ImageView room_toggle_gift,room_play_pause,room_attention_done,room_hengping_shoucang,room_hengping_texiao,room_hengping_setting,room_hengping_play_pause,room_hengping_danmu,anchor_avatar_img;
    private View room_back,room_report,room_toggle_fullscreen,room_hengping_back,room_hengping_shuaxin,room_hengping_list,play_chat_control,gift_list_blank,gift_send_done,play_gift_done;
    public LiveListBean liveListBean;
    public List<GiftItemBean> giftList;
    private RadioGroup play_rg_type;
    private ListView play_chat_list_hengping;
    private PlayChatFragment playChatFragment;
    private FrameLayout frame__play;
    PlayAnchorDetailFragment mPlayAnchorDetailFragment;
    public GiftItemBean giftParam;
    boolean isAttention;
    public String onlineCount;
    private View dialog_gift;
    private View play_control;
    private EditText room_hengping_chat_content,live_chat_content;
    private View mDialogList;
    private GiftListDialogFragment mGiftListDialogFragment;
    private CirclePageIndicator indicator_gift;
    private View tvWhite;

    public ListHistory mListHistory;

    private RelativeLayout mRlCloseView;

    private View  mBufferingIndicator;

    /**
     * Set from rtmplive_url in initData and reused by every reconnect attempt in onError; it stays
     * empty if no room data is given.
     */
    private String mVideoPath = "";    //直播播放源

    /**
     * Current reconnect delay. onResume resets it to REQ_DELAY_MILLS, and each reconnect that
     * onError schedules raises it by 200 ms.
     */
    private int mReqDelayMills;
    /**
     * Holds the latest reconnect task so onDestroy can remove it from the video view's queue.
     */
    private Runnable mVideoReconnect;

    /**
     * Message codes for the handler below; each is posted from a network callback.
     */
    private final int GIFT=1;
    private final int ATTENTION=2;
    private final int ATTENTION_ERROR=3;
    private final int SEND_GIFT=4;
    private final int HISTORY=5;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * whatever thread the HTTP callbacks use.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GIFT:
                    // giftList was stored by requestAllGoods before GIFT was posted.
                    // mGiftListDialogFragment already exists, because messages are processed only
                    // after onCreate, and so initView, has returned.
                    mGiftListDialogFragment.setData(giftList,LivePlayActivity.this);
                    break;
                case ATTENTION:
                    // The success callback has already flipped isAttention, so the toast reports
                    // the new state.
                    Utils.showToast(LivePlayActivity.this,isAttention?"已经关注":"已经取消关注");
                    setIsAttention();
                    break;
                case ATTENTION_ERROR:
                    // isAttention is not flipped on failure, so the text names the action that
                    // failed.
                    Utils.showToast(LivePlayActivity.this,isAttention?"取消关注失败，请查看网络链接":"关注失败，请查看网络链接");
                    break;
                case SEND_GIFT:
                    // The gift is broadcast to the room only after the server accepts the
                    // purchase. msg.obj carries the balance parsed in requestSendGift.
                    onSocketSendGift(giftParam);
                    mGiftListDialogFragment.setMoney((Float)msg.obj);
                    break;
                case HISTORY:
                    // The detail fragment exists only once its tab has been opened; until then the
                    // result just stays in mListHistory.
                    if (mPlayAnchorDetailFragment != null) {
                        mPlayAnchorDetailFragment.setData(mListHistory);
                    }
                    break;

            }
        }
    };

    /**
     * Tab fragments keyed by RadioGroup button id, filled lazily by showFragment.
     */
    public Map<Integer,Fragment> mFragmentMap = new HashMap<Integer,Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_play);
        // initData must run first: initView and initSetting read liveListBean and mVideoPath,
        // which it fills.
        initData();
        initView();
        initSetting();
    }


    private void initData() {
        // roomData is the room serialized as JSON. Later steps dereference liveListBean without a
        // null check, so this extra must be present.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("roomData"))){
            liveListBean = gson.fromJson(getIntent().getStringExtra("roomData"),LiveListBean.class);
            Log.e(TAG,"liveListBean: "+liveListBean.toString());
        }
        if(liveListBean!=null){
            mVideoPath = liveListBean.rtmplive_url;
            onlineCount = liveListBean.online;
        }
        // Requests start before any view exists. Their results reach the views only through the
        // handler, which cannot run until onCreate returns.
        initRequest();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * 加载网络
     */
    private void initRequest() {
        requestAllGoods();
        getListHistory();

    }

    /**
     * 获取所有礼物信息
     */
    private void requestAllGoods() {
        // The payload is the JSON form of the current uid, encrypted with the salt from HttpUtil.
        RequestBean requestBean = new RequestBean("http://api.demo.example/UCenter/UserConsum/getAllGoods", HttpUtil.getUid(), SecureUtil.encrypt(gson.toJson(HttpUtil.getUid()),HttpUtil.getSalt()));
        HttpManager.request(requestBean, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // The server wraps the list in Response. TypeToken keeps the generic
                // List<GiftItemBean> type for Gson.
                Response<List<GiftItemBean>> giftItemBeanObjectResponse = gson.fromJson(result,new TypeToken<Response<List<GiftItemBean>>>(){}.getType());
                giftList = giftItemBeanObjectResponse.getResult();
                handler.sendEmptyMessage(GIFT);
            }

            @Override
            public void onError(String errorCode) {
                // Retries after a fixed REQ_DELAY_MILLS (3000 ms, not growing) until a request
                // succeeds. It stops scheduling retries only once the activity is finishing.
                if (!isFinishing()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestAllGoods();
                        }
                    }, REQ_DELAY_MILLS);
                }
            }
        });
    }

    /**
     * 初始化view 聊天界面等等
     */
    private void initView() {
        // ll_detail holds the anchor header, and initAnchorDetailView looks up its children inside
        // it.
        View viewById = findViewById(R.id.ll_detail);
        tvWhite = findViewById(R.id.tv_white);
        initAnchorDetailView(viewById);
        mRlCloseView = (RelativeLayout) findViewById(R.id.rl_close);
        // Touches on rl_close close the gift list panel through onTouch.
        mRlCloseView.setOnTouchListener(this);

        mDialogList = findViewById(R.id.dialgog_gift_list);
        play_control = findViewById(R.id.play_control);
        play_control.setOnClickListener(this);
        mGiftListDialogFragment = new GiftListDialogFragment();
        // The gift list fragment is attached here, so GIFT and SEND_GIFT messages always find it.
        getSupportFragmentManager().beginTransaction().add(R.id.dialgog_gift_list,mGiftListDialogFragment).commit();

        giftFrameLayout1 = (GiftFrameLayout) findViewById(R.id.giftFrameLayout1);
        giftFrameLayout2 = (GiftFrameLayout) findViewById(R.id.giftFrameLayout2);
        play_bottom_control = findViewById(R.id.play_bottom_control);
        play_shuping_control = findViewById(R.id.play_shuping_control);
        room_online_count = (TextView) findViewById(R.id.room_online_count);
        room_number = (TextView) findViewById(R.id.room_number);
        // liveListBean must be non-null here; see initData.
        room_number.setText("房号："+liveListBean.room_id);
        room_back = findViewById(R.id.room_back);
        room_report = findViewById(R.id.room_report);
        room_toggle_gift = (ImageView) findViewById(R.id.room_toggle_gift);
        room_play_pause = (ImageView) findViewById(R.id.room_play_pause);
        room_toggle_fullscreen = findViewById(R.id.room_toggle_fullscreen);
        play_gift_done = findViewById(R.id.play_gift_done);
        room_back.setOnClickListener(this);
        room_report.setOnClickListener(this);
        room_toggle_gift.setOnClickListener(this);
        room_play_pause.setOnClickListener(this);
        room_toggle_fullscreen.setOnClickListener(this);
        play_gift_done.setOnClickListener(this);


        play_hengping_control = findViewById(R.id.play_hengping_control);
        room_hengping_back = findViewById(R.id.room_hengping_back);
        room_hengping_online_count = (TextView) findViewById(R.id.room_hengping_online_count);
        room_hengping_number = (TextView) findViewById(R.id.room_hengping_number);
        room_hengping_number.setText("房号："+liveListBean.room_id);
        room_hengping_back.setOnClickListener(this);
        room_hengping_shoucang = (ImageView) findViewById(R.id.room_hengping_shoucang);
        room_hengping_texiao = (ImageView) findViewById(R.id.room_hengping_texiao);
        room_hengping_setting = (ImageView) findViewById(R.id.room_hengping_setting);
        room_hengping_play_pause = (ImageView) findViewById(R.id.room_hengping_play_pause);
        room_hengping_shuaxin = findViewById(R.id.room_hengping_shuaxin);
        room_hengping_danmu = (ImageView) findViewById(R.id.room_hengping_danmu);
        room_hengping_list = findViewById(R.id.room_hengping_list);
        room_hengping_chat_content = (EditText) findViewById(R.id.room_hengping_chat_content);
        play_chat_list_hengping = (ListView) findViewById(R.id.play_chat_list_hengping);
        // Both chat inputs share onKeyListener, and sendChatMsg picks which one to read by
        // orientation.
        room_hengping_chat_content.setOnKeyListener(onKeyListener);

        room_hengping_shoucang.setOnClickListener(this);
        room_hengping_texiao.setOnClickListener(this);
        room_hengping_setting.setOnClickListener(this);
        room_hengping_play_pause.setOnClickListener(this);
        room_hengping_shuaxin.setOnClickListener(this);
        room_hengping_danmu.setOnClickListener(this);
        room_hengping_list.setOnClickListener(this);

        play_chat_control = findViewById(R.id.play_chat_control);
        live_chat_content = (EditText) findViewById(R.id.live_chat_content);
        live_chat_content.setOnKeyListener(onKeyListener);
        play_rg_type = (RadioGroup) findViewById(R.id.play_rg_type);
        frame__play = (FrameLayout) findViewById(R.id.frame__play);
        play_rg_type.setOnCheckedChangeListener(this);
        // Checking the default tab fires onCheckedChanged, which creates and shows
        // PlayChatFragment. The chat tab is therefore live from the start.
        play_rg_type.check(R.id.play_chat);
        dialog_gift = findViewById(R.id.dialog_gift);
    }

    /**
     * Fills the anchor header from liveListBean and sets the initial follow state. The exact
     * string "0" in is_follower means not followed; every other value counts as followed. It also
     * binds the follow button to onClick.
     */
    public void initAnchorDetailView(View viewById) {
        room_attention_done = (ImageView) viewById.findViewById(R.id.room_attention_done);
        anchor_avatar_img = (ImageView) viewById.findViewById(R.id.anchor_avatar_img);
        anchor_username = (TextView) viewById.findViewById(R.id.anchor_username);
        anchor_detail = (TextView) viewById.findViewById(R.id.anchor_detail);
        // mDisposeImageManager is inherited; it loads the avatar as a circular image.
        mDisposeImageManager.loadAvatarUrlCircleImage(liveListBean.avatar,anchor_avatar_img);
        anchor_detail.setText("人气 ："+liveListBean.getFans_num());
        anchor_username.setText(liveListBean.nickname);

        if(liveListBean.is_follower.equals("0")){
            isAttention = false ;
        }else{
            isAttention = true;
        }
        setIsAttention();
        room_attention_done.setOnClickListener(this);
    }

    /**
     * Keeps the follow icon in step with isAttention. It is called at setup and again after each
     * successful toggle.
     */
    private void setIsAttention() {
        if(isAttention){
            room_attention_done.setImageResource(R.mipmap.icon_attention_done);
        }else{
            room_attention_done.setImageResource(R.mipmap.icon_attention);
        }
    }

    /**
     * 连接聊天室的请求
     */
    @Override
    public void onSocketSendLogin() {
        // LOGIN, SAY and PRESENT are message type constants from the base class. Every outgoing
        // message carries room_id.
        SocketSendParam socketSendParam = new SocketSendParam();
        socketSendParam.room_id = liveListBean.room_id;
        socketSendParam.type = LOGIN;
        socketSendParam.uid = mPreferenceManager.getString("uid");
        sendSocketMsg(
                gson.toJson(socketSendParam)
        );

    }

    /**
     * 登录聊天室成功回调
     * @param data
     */
    @Override
    public void onSocketResponseLogin(String data) {
        // The login reply carries the current online count. It is written to both the shuping and
        // hengping labels and to onlineCount.
        SocketResponseLoginBean socketResponseLoginBean = gson.fromJson(data,SocketResponseLoginBean.class);
        room_online_count.setText("人数："+socketResponseLoginBean.online);
        room_hengping_online_count.setText("人数："+socketResponseLoginBean.online);
        this.onlineCount = socketResponseLoginBean.online;
        // tvWhite is shown when the room ends (onSocketResponseOver) and hidden again once a login
        // reply arrives.
        tvWhite.setVisibility(View.GONE);
    }

    /**
     * 发送聊天内容
     * @param content
     */
    @Override
    public void onSocketSendSay(String content) {
        SocketSendParam socketSendParam = new SocketSendParam();
        socketSendParam.room_id = liveListBean.room_id;
        socketSendParam.type = SAY;
        socketSendParam.content = content;
        // Here the sender id goes in presenter_uid, whereas login and gift messages put it in uid.
        socketSendParam.presenter_uid=  mPreferenceManager.getString("uid");
        sendSocketMsg(
                gson.toJson(socketSendParam)
        );
    }

    /**
     * 收到聊天内容
     * @param data
     */
    @Override
    public void onSocketResponseSay(String data) {
        super.onSocketResponseSay(data);
        if(playChatFragment!=null){
            // Both chat views display the same chatContentLists list.
            playChatFragment.setChatList(chatContentLists);
        }
        // A new adapter is built for every message. The list then jumps to the last row so the
        // newest line is visible.
        HengPingPlayChatListAdapter hengPingPlayChatListAdapter = new HengPingPlayChatListAdapter(this,chatContentLists);
        play_chat_list_hengping.setAdapter(
                hengPingPlayChatListAdapter
        );
        play_chat_list_hengping.setSelection(hengPingPlayChatListAdapter.getCount()-1);
    }

    /**
     * 发送礼物
     */
    @Override
    public void onSocketSendGift(GiftItemBean giftParam) {
        SocketSendParam socketSendParam = new SocketSendParam();
        socketSendParam.room_id = liveListBean.room_id;
        socketSendParam.type = PRESENT;
        socketSendParam.present_name = giftParam.goods_name;
        socketSendParam.img_url = giftParam.img;
        socketSendParam.uid = mPreferenceManager.getString("uid");
        socketSendParam.gid = giftParam.goods_id;
        // hash is filled with the same goods_id as gid.
        socketSendParam.hash = giftParam.goods_id;
        sendSocketMsg(
                gson.toJson(socketSendParam)
        );

    }

    @Override
    public void onSocketSendOver() {

    }

    @Override
    public void onSocketResponseOver() {
        Utils.showToast(this,"主播已经关播");
        tvWhite.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only if the user had not paused with a play/pause button, since onPause pauses
        // unconditionally.
        if (mVideoView != null && isVideoPlay) {
            mVideoView.start();
        }
        // Each return to the foreground restarts the reconnect backoff at 3000 ms.
        mReqDelayMills = REQ_DELAY_MILLS;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }


    private void initSetting() {

        mVideoView = (PLVideoTextureView) findViewById(R.id.video_view);
        mVideoView.setOnClickListener(this);
        mBufferingIndicator = findViewById(R.id.buffering_progress);
        // Turns on media-codec decoding, a 10-second frame timeout and live-streaming mode before
        // the stream path is set.
        AVOptions avOptions = new AVOptions();
        avOptions.setInteger(AVOptions.KEY_MEDIACODEC, 1);
        // 设置获取视频帧的超时时长，单位ms
        avOptions.setInteger(AVOptions.KEY_GET_AV_FRAME_TIMEOUT, 10 * 1000);
        // 播放低延时直播流的性能优化
        avOptions.setInteger(AVOptions.KEY_LIVE_STREAMING, 1);
        mVideoView.setAVOptions(avOptions);

        //宽高比例
        mVideoView.setDisplayAspectRatio(2);
        // The player starts loading mVideoPath here; its outcome arrives through onPrepared,
        // onError or onCompletion.
        mVideoView.setVideoPath(mVideoPath);
        //设置监听
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.requestFocus();
        // The buffering spinner stays up until onPrepared, onCompletion or some of the onError
        // codes hide it.
        mBufferingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    /**
     *  错误监听
     * */
    public boolean onError(PLMediaPlayer plMediaPlayer, int i) {
        // Dispatches on the raw error code. Two codes hide the spinner and close the activity, one
        // schedules a reconnect, -2 only hides the spinner, and every other code is ignored.
        Log.i(TAG, "live play errorCode : " + i);
        switch (i) {
            case -875574520:
                if(mBufferingIndicator != null){
                    mBufferingIndicator.setVisibility(View.GONE);
                }
                finish();
                break;
            case -541478725:
                // Each reconnect builds a new task that replaces the previous one; the task sets
                // the same path again to reload the stream.
                mVideoReconnect =  new Runnable() {
                    @Override
                    public void run() {
                        mVideoView.setVideoPath(mVideoPath);
                    }
                };
                //如果直播间能够一直在申请就一直申请直播间源
                mVideoView.postDelayed(mVideoReconnect,mReqDelayMills);
                // Backoff grows linearly: the first retry comes after 3000 ms, the next after
                // 3200, then 3400, until onResume resets it.
                mReqDelayMills+=200;
                break;
            case -5:
                if(mBufferingIndicator != null){
                    mBufferingIndicator.setVisibility(View.GONE);
                }
                finish();
                break;
            case -2:
                if(mBufferingIndicator != null){
                    mBufferingIndicator.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        // Returns true for every code, including ignored ones.
        return true;
    }

    @Override
    //视频播放完成监听
    public void onCompletion(PLMediaPlayer plMediaPlayer) {
        // Completion only hides the spinner; no reconnect is attempted here.
        mBufferingIndicator.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            // Removes the pending reconnect before stopping playback, so the task cannot call
            // setVideoPath on a stopped player.
            mVideoView.removeCallbacks(mVideoReconnect);
            mVideoView.stopPlayback();
        }
        // mHandler is the base class's handler that runs the hengping auto-hide timer; clearing it
        // stops the task from firing after destroy.
        mHandler.removeCallbacks(hideBottomControl);
    }

    /**
     * 显示下面 tag 对应的 fragemnt
     */
    public void showFragment(int checkId)
    {
        // Shows the fragment for the checked tab and creates it on first use. Only play_chat and
        // play_anchor_detail create fragments, and the chat input bar is visible only on the chat
        // tab.
        Fragment fragment = mFragmentMap.get(checkId);
        if(checkId == R.id.play_chat){
            play_chat_control.setVisibility(View.VISIBLE);
        } else if(checkId == R.id.play_anchor_detail){
            play_chat_control.setVisibility(View.GONE);
        }
        // Each tab's fragment is created once and kept; later switches only show or hide it.
        if(fragment == null ){
            if(checkId == R.id.play_chat ){
                playChatFragment = new PlayChatFragment();
                fragment = playChatFragment;
            }else if(checkId==R.id.play_anchor_detail){
                mPlayAnchorDetailFragment = new PlayAnchorDetailFragment();
                fragment = mPlayAnchorDetailFragment;
            }
            mFragmentMap.put(checkId,fragment);
            // commitAllowingStateLoss lets a tab switch go through even after state has been
            // saved; the transaction may then be lost on restore.
            getSupportFragmentManager().beginTransaction().add(R.id.frame__play,fragment).commitAllowingStateLoss();
        }
        Set<Integer> set = mFragmentMap.keySet();
        // Each stored fragment gets its own transaction: the checked one is shown and every other
        // one is hidden.
        for(Integer inte:set){
            if(checkId == inte){
                getSupportFragmentManager().beginTransaction().show(mFragmentMap.get(inte)).commitAllowingStateLoss();
            }else{
                getSupportFragmentManager().beginTransaction().hide(mFragmentMap.get(inte)).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        showFragment(checkedId);
    }


    /**
     * isGiftOpen and isVideoPlay are shared by the shuping and hengping buttons, so both control
     * sets reflect one state. isVideoPlay also decides whether onResume restarts playback.
     */
    private boolean isGiftOpen = true ,isVideoPlay = true,isDanmuOpen = true;
    /**
     * True while the gift list panel mDialogList is open.
     */
    boolean isShowGift = false;
    @Override
    public void onClick(View v) {
        //礼物dialog showing，点击其他区域取消
        if(isShowGift){
            mDialogList.setVisibility(View.GONE);
            play_chat_control.setVisibility(View.VISIBLE);
            isShowGift = !isShowGift;
        }
        switch (v.getId()) {
            case R.id.play_control:
                // Tapping the video area toggles the hengping controls only when the screen is not
                // in portrait. Showing them starts the 6-second hide timer; hiding them cancels
                // it.
                if(getResources().getConfiguration().orientation!= Configuration.ORIENTATION_PORTRAIT){
                    if(play_hengping_control.getVisibility()==View.VISIBLE){
                        play_hengping_control.setVisibility(View.GONE);
                        mHandler.removeCallbacks(hideBottomControl);
                    }else{
                        play_hengping_control.setVisibility(View.VISIBLE);
                        hideHengpingControlTimer();
                    }

                }

                break;
            case R.id.room_back:
            case R.id.room_hengping_back:
                // Back buttons leave fullscreen if landscape was requested; otherwise they close
                // the activity.
                toggleScreen();
                break;
            case R.id.room_report:
                Utils.showToast(this,"举报");
                break;
            case R.id.room_toggle_gift:
                isGiftOpen = !isGiftOpen;
                room_toggle_gift.setImageResource(isGiftOpen?R.mipmap.icon_gift_open:R.mipmap.icon_gift_close);
                break;
            case R.id.room_toggle_fullscreen:
                // Requests landscape, then lays out the controls at once through the no-argument
                // overload instead of waiting for the configuration callback.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                onConfigurationChanged();
                break;
            case R.id.room_play_pause:
                // Same toggle as the hengping play/pause case. Each case updates only its own
                // icon; the other icon is refreshed at the next layout switch.
                isVideoPlay = !isVideoPlay;
                if(isVideoPlay){
                    mVideoView.start();
                }else{
                    mVideoView.pause();
                }
                room_play_pause.setImageResource(isVideoPlay?R.mipmap.icon_room_pause:R.mipmap.icon_room_play);
                break;
            case R.id.room_hengping_shoucang:
                Utils.showToast(this,"收藏");
                room_hengping_shoucang.setImageResource(R.mipmap.room_hengping_shoucang_p);
                break;
            case R.id.room_hengping_texiao:
                isGiftOpen = !isGiftOpen;
                room_hengping_texiao.setImageResource(isGiftOpen?R.mipmap.room_hengping_texiao_open:R.mipmap.room_hengping_texiao_close);
                break;
            case R.id.room_hengping_setting:
                Utils.showToast(this,"设置");
                // dialog_gift slides in from the right, and toggleScreen slides it out again.
                dialog_gift.setAnimation(
                        AnimationUtils.loadAnimation(this,R.anim.push_right_in)
                );
                dialog_gift.setVisibility(View.VISIBLE);
                break;
            case R.id.room_hengping_play_pause:
                isVideoPlay = !isVideoPlay;
                if(isVideoPlay){
                    mVideoView.start();
                }else{
                    mVideoView.pause();
                }
                room_hengping_play_pause.setImageResource(isVideoPlay?R.mipmap.room_hengping_pause:R.mipmap.room_hengping_play);
                break;
            case R.id.room_hengping_shuaxin:
                Utils.showToast(this,"刷新");
                break;
            case R.id.room_hengping_danmu:
                isDanmuOpen = !isDanmuOpen;
                room_hengping_danmu.setImageResource(isDanmuOpen?R.mipmap.room_hengping_danmu_open:R.mipmap.room_hengping_danmu_close);
                break;
            case R.id.room_hengping_list:
                Utils.showToast(this,"直播列表");
                break;
            case R.id.play_gift_done:
                //显示礼物的dialog
                if(!isShowGift){
                    // Opening the gift panel hides the chat input bar. The next click anywhere, or
                    // a touch on rl_close, restores it.
                    mDialogList.setVisibility(View.VISIBLE);
                    isShowGift = !isShowGift;
                    play_chat_control.setVisibility(View.GONE);
                }
                break;
            case R.id.gift_list_blank:
                dialog_gift.setVisibility(View.GONE);
                break;
            // giftParam must already be set through setChooseGift, because both the log line and
            // requestSendGift read it.
            case R.id.gift_send_done:
                //确定选择礼物
                Log.i(TAG,"赠送了 ："+giftParam.goods_name);
                //http请求赠送礼物
                requestSendGift();
                break;
            case R.id.room_attention_done:
                // Login is checked locally before any request is sent.
                if(Utils.isLogin()){
                    RequestBean requestBean;
                    //判断是否已经关注
                    String url ;
                    // The endpoint follows the current state: unfollow when followed, follow
                    // otherwise.
                    if(isAttention){
                        url="http://api.demo.example/UCenter/UserInfo/cancelConcern";
                    }else{
                        url="http://api.demo.example/UCenter/UserInfo/addConcern";
                    }
                    // The payload is the anchor's uid as JSON, encrypted with the salt.
                    requestBean =new RequestBean(url,
                            HttpUtil.getUid(),
                            SecureUtil.encrypt(gson.toJson(liveListBean.uid),HttpUtil.getSalt()));
                    HttpManager.request(requestBean, new HttpCallBack() {
                        @Override
                        public void onSuccess(Object result) {
                            // The flag flips only on success, so ATTENTION_ERROR leaves both the
                            // flag and the icon unchanged.
                            isAttention=!isAttention;
                            handler.sendEmptyMessage(ATTENTION);
                        }

                        @Override
                        public void onError(String errorCode) {
                            handler.sendEmptyMessage(ATTENTION_ERROR);
                        }
                    });
                }else{
                    Utils.showToast(this,getString(R.string.no_login));
                }
                break;
            default:
                break;
        }

    }

    /**
     * 获取直播间历史表
     */
    private void getListHistory() {
        // Requests the anchor's history for liveListBean.uid, with the second argument fixed at
        // "1".
        ListHistoryBean listHistoryBean = new ListHistoryBean(liveListBean.uid,"1");
        HttpManager.getListHistory(listHistoryBean, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG,result);
                Response<ListHistory> response = gson.fromJson(result,new TypeToken<Response<ListHistory>>(){}.getType());
                mListHistory = response.getResult();
                handler.sendEmptyMessage(HISTORY);
            }

            @Override
            public void onError(String errorCode) {

            }
        });
    }

    /**
     * Charges for the chosen gift over HTTP and broadcasts it through SEND_GIFT only on success.
     * It needs giftParam to be set and uses the anchor uid from liveListBean.
     */
    public void requestSendGift() {
        SendPresent sendPresent = new SendPresent(this.liveListBean.uid,this.giftParam.goods_id,"1");
        // This local Gson upper-cases the first letter of each field name, so a field named
        // goods_id is written as Goods_id. It shadows the inherited gson, which is why the
        // callback uses LivePlayActivity.this.gson.
        Gson gson=new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
        String json = gson.toJson(sendPresent);
        if(Utils.isLogin()){
            RequestBean requestBean = new RequestBean("http://api.demo.example/UCenter/UserConsum/sendPresent",
                    HttpUtil.getUid(),
                    SecureUtil.encrypt(json,HttpUtil.getSalt()));
            HttpManager.request(requestBean, new HttpCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    StringResponse stringResponse = LivePlayActivity.this.gson.fromJson(result,StringResponse.class);
                    // Status "1" means accepted, and the result is then the new balance, which
                    // must parse as a float. For any other status the result text is shown as a
                    // toast.
                    if(stringResponse.getStatus().equals("1")){
                        Message message = new Message();
                        message.obj = Float.valueOf(stringResponse.getResult());
                        message.what= SEND_GIFT;
                        handler.sendMessage(message);
                    }else{
                        Utils.showToast(LivePlayActivity.this,stringResponse.getResult());
                    }
                }

                @Override
                public void onError(String errorCode) {
                    Utils.showToast(LivePlayActivity.this,"赠送失败，请查看网络链接");
                }
            });
        }else{
            Utils.showToast(this,"请先登录");
        }
    }

    /**
     * 横屏全屏显示摄像头以及控件时，需要设置定时无操作，自动不显示控件，直播窗口自动最大化。
     */
    private void hideHengpingControlTimer() {
        // Removing before posting restarts the 6-second countdown on each call instead of queueing
        // a second hide.
        mHandler.removeCallbacks(hideBottomControl);
        mHandler.postDelayed(hideBottomControl,6000L);
    }
    /**
     * Hides only the hengping controls; the shuping controls are left as they are.
     */
    private Runnable hideBottomControl = new Runnable() {
        @Override
        public void run() {
            play_hengping_control.setVisibility(View.GONE);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the superclass runs here; the layout switch is done by the no-argument overload
        // below.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Applies the layout for the orientation reported at the moment of the call. It is called from
     * room_toggle_fullscreen right after landscape is requested. The portrait branch shows the
     * hengping controls, horizontal chat list and dialog_gift and starts the hide timer; the
     * landscape branch restores the shuping controls with a 200 dp tall video.
     */
    public void onConfigurationChanged() {
        //判断竖屏或者横屏
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Utils.full(false,this);
            play_bottom_control.setVisibility(View.GONE);
            play_shuping_control.setVisibility(View.GONE);
            play_hengping_control.setVisibility(View.VISIBLE);
            play_chat_list_hengping.setVisibility(View.VISIBLE);
            dialog_gift.setVisibility(View.VISIBLE);
            // Starts the 6-second countdown so the freshly shown hengping controls hide themselves
            // if untouched.
            hideHengpingControlTimer();
            //设置横屏后的控件展示
            room_hengping_texiao.setImageResource(isGiftOpen?R.mipmap.room_hengping_texiao_open:R.mipmap.room_hengping_texiao_close);
            room_hengping_play_pause.setImageResource(isVideoPlay?R.mipmap.room_hengping_pause:R.mipmap.room_hengping_play);

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Utils.full(true,this);
            //设置surfaceview的宽高
            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            int height = DensityUtil.dip2px(this,200);
            RelativeLayout.LayoutParams relParams=new RelativeLayout.LayoutParams(width,height);
            // The video view and the tap overlay play_control get the same full-width, 200 dp
            // size.
            mVideoView.setLayoutParams(relParams);
            LinearLayout.LayoutParams linearParams=new LinearLayout.LayoutParams(width,height);
            play_control.setLayoutParams(linearParams);
            //设置竖屏后的控件展示
            play_bottom_control.setVisibility(View.VISIBLE);
            play_shuping_control.setVisibility(View.VISIBLE);
            play_hengping_control.setVisibility(View.GONE);
            play_chat_list_hengping.setVisibility(View.GONE);
            dialog_gift.setVisibility(View.GONE);
            // The shuping icons are redrawn from the shared flags, which the hengping buttons may
            // have changed.
            room_toggle_gift.setImageResource(isGiftOpen?R.mipmap.icon_gift_open:R.mipmap.icon_gift_close);
            room_play_pause.setImageResource(isVideoPlay?R.mipmap.icon_room_pause:R.mipmap.icon_room_play);
        }
    }

    private void toggleScreen() {
        // Compares against the requested orientation, not the current configuration, so it is
        // correct right after room_toggle_fullscreen.
        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if(dialog_gift.getVisibility()==View.VISIBLE){
                dialog_gift.setAnimation(
                        AnimationUtils.loadAnimation(this,R.anim.push_right_out)
                );
                dialog_gift.setVisibility(View.GONE);
            }

        }else{
            // From portrait, back closes the activity.
            finish();
        }
    }

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of Enter is consumed; other keys and the key-up pass through.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event
                    .getAction() == KeyEvent.ACTION_DOWN) {
                //完成自己要做的任务并返回true
                // 得到InputMethodManager的实例
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden whether or not the message is sent.
                if (imm.isActive()) {
                    // 如果开启
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                if(!Utils.isLogin()){
                    Utils.showToast(LivePlayActivity.this,getString(R.string.no_login));
                }else {
                    sendChatMsg();
                }
                return true;
            }
            return false;
        }
    };

    private void sendChatMsg() {
        EditText et_content;
        // Landscape reads the hengping input and anything else reads the shuping input.
        if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
            et_content=room_hengping_chat_content;
        }else{
            et_content=live_chat_content;
        }
        String content = et_content.getText().toString().trim();
        // Whitespace-only input trims to empty and is rejected with a toast.
        if(TextUtils.isEmpty(content)){
            Utils.showToast(this,"内容不能为空");
        }else{
            // The input is cleared before the message is sent over the socket.
            et_content.setText("");
            onSocketSendSay(content);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through toggleScreen, so in landscape it returns to portrait instead of
        // closing.
        toggleScreen();
    }

    @Override
    //视频开始播放监听
    public void onPrepared(PLMediaPlayer plMediaPlayer, int i) {
        // Hides the spinner once the stream is ready to play.
        mBufferingIndicator.setVisibility(View.GONE);
    }

    /**
     * Public so other components can store the selected gift; gift_send_done, requestSendGift and
     * the SEND_GIFT message all read it.
     */
    public void setChooseGift(GiftItemBean chooseGift) {
        this.giftParam = chooseGift;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Log.e(TAG, "onTouch: =============" );
        // Closes the gift panel the same way as the start of onClick.
        if(isShowGift){
            mDialogList.setVisibility(View.GONE);
            play_chat_control.setVisibility(View.VISIBLE);
            isShowGift = !isShowGift;
        }
        // Returns false so the touch is not consumed and still reaches other handlers.
        return false;
    }
}
