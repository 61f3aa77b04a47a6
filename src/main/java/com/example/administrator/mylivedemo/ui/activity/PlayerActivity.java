/*
 * Plays a live stream full screen in landscape. initView reads the URL from the player_url extra
 * and wires the exit and pause buttons, then initSetting configures the PLVideoTextureView, sets
 * the path and registers listeners. Playback starts only once the player reports it is prepared,
 * which also hides the progress view. Player errors become a toast, and two codes also close the
 * screen; onDestroy stops playback and releases the texture.
 */
package com.example.administrator.mylivedemo.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.example.administrator.mylivedemo.R;
import com.example.administrator.mylivedemo.utils.Utils;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;

public class PlayerActivity extends Activity{
    private VideoView videoView;
    private PLVideoTextureView mVideoView;
    private PLMediaPlayer mMediaPlayer;
    /**
     * Message picked by the error listener for its toast, overwritten on each error.
     */
    String errorMsg;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //没状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player);
        initView();
    }

    private void initView() {
        String videoUrl = getIntent().getStringExtra("player_url");
        // Exit stops playback, if the player view is set, before finishing.
        findViewById(R.id.iv_eixt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView!=null) {
                    mVideoView.stopPlayback();

                }
                finish();
            }
        });
        findViewById(R.id.iv_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows what the next tap does: play while paused, pause while playing.
                // mVideoView is assigned in initSetting, which runs within onCreate before any tap
                // can arrive.
                if (mVideoView.isPlaying()){
                    mVideoView.pause();
                    ((ImageView) v).setImageResource(R.mipmap.icon_room_play);
                }else{
                    mVideoView.start();
                    ((ImageView) v).setImageResource(R.mipmap.icon_room_pause);
                }
            }
        });
        // Called after both click listeners are set, so mVideoView is assigned by the end of
        // onCreate.
        initSetting(videoUrl);
    }

    private void initSetting(String videoUrl){
        mVideoView = (PLVideoTextureView) findViewById(R.id.video_view);
        AVOptions options = new AVOptions();
        // Options are set on the view before the path. KEY_LIVE_STREAMING 1 marks the source as
        // live, and the frame timeout is 10 * 1000 = 10000.
        options.setInteger(AVOptions.KEY_MEDIACODEC, 1);
        options.setInteger(AVOptions.KEY_GET_AV_FRAME_TIMEOUT, 10 * 1000);
        options.setInteger(AVOptions.KEY_LIVE_STREAMING, 1);
        mVideoView.setAVOptions(options);
        mVideoView.setDisplayAspectRatio(2);
        mVideoView.setVideoPath(videoUrl);
        mVideoView.setOnErrorListener(new PLMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(PLMediaPlayer plMediaPlayer, int i) {
                Log.i("ContentValues", "live play errorCode : " + i);
                // Every code sets errorMsg and shows it in a toast, but only -875574520 and -5
                // also finish the activity; returning true reports every error as handled.
                switch (i){
                    case -875574520:
                        errorMsg = "播放资源不存在";
                        finish();
                        break;
                    case -541478725:
                        errorMsg = "未知错误";
                        break;
                    case -111:
                        errorMsg = "未知错误";
                        break;
                    case -110:
                        errorMsg = "未知错误";
                        break;
                    case -11:
                        errorMsg = "未知错误";
                        break;
                    case -5:
                        errorMsg = "网络链接失败，请在wifi环境下进行";
                        finish();
                        break;
                    case -2:
                        errorMsg = "无效的 URL";
                        break;
                    case -1:
                        errorMsg = "未知错误";
                        break;
                    default:
                        errorMsg = "未知错误";
                        break;
                }
                Utils.showToast(PlayerActivity.this,errorMsg);
                return true;
            }
        });
        mVideoView.setOnCompletionListener(new PLMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(PLMediaPlayer plMediaPlayer) {
            }
        });
        mVideoView.setOnPreparedListener(new PLMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(PLMediaPlayer plMediaPlayer, int i) {
                // Hides the progress view and starts playback as soon as the stream is ready.
                findViewById(R.id.pb).setVisibility(View.GONE);
                mVideoView.start();
            }
        });
        mVideoView.requestFocus();
    }

    @Override
    protected void onResume() {
        // Forces landscape on every resume before super.onResume, and skips the request when the
        // screen is already landscape.
        if (getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback, then releases the texture surface.
        mVideoView.stopPlayback();
        mVideoView.releaseSurfactexture();
    }
}
