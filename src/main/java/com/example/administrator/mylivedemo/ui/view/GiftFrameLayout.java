/*
 * A frame layout that shows one gift notice (sender nickname, gift name, gift image and count) and
 * animates it. setModel must be called first: it fills the texts and image and keeps the bean that
 * the end of the count animation reads. startAnimation slides the card in, and when the slide
 * starts it triggers the count animation 200 ms later. When the count pop ends, a hide is
 * scheduled one second later and the hosting activity is told which slot ("up" or "down")
 * finished. All timers share mHandler, so starting again cancels a pending hide.
 */
package com.example.administrator.mylivedemo.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.mylivedemo.R;
import com.example.administrator.mylivedemo.bean.SocketResponseGiftBean;
import com.example.administrator.mylivedemo.ui.activity.LiveBaseActivity;
import com.example.administrator.mylivedemo.utils.GiftAnimationUtil;

public class GiftFrameLayout extends FrameLayout {
    private static final String TAG = GiftFrameLayout.class.getSimpleName();
    private final Context mContext;
    private LiveBaseActivity liveBaseActivity;
    private LayoutInflater mInflater;
    private View live_gift_animation;
    private TextView live_gift_nick;
    private TextView live_gift_name;
    private ImageView live_gift_img_show;
    private TextView live_gift_num;

    public SocketResponseGiftBean socketResponseGiftBean;
    public Handler mHandler = new Handler();
    public GiftFrameLayout(Context context) {
        this(context, null);
    }

    public GiftFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The cast means this view can only be built with a LiveBaseActivity as its context; any
        // other context throws ClassCastException here.
        liveBaseActivity = (LiveBaseActivity) mContext;
        mInflater = LayoutInflater.from(context);
        initView();
    }

    private void initView() {
        // The layout is inflated with attachToRoot false and then added by hand below, so it
        // becomes this layout's only child.
        final View view = mInflater.inflate(R.layout.live_gift_animation, this, false);
        live_gift_animation = view.findViewById(R.id.live_gift_animation);
        live_gift_nick = view.findViewById(R.id.live_gift_nick);
        live_gift_name = view.findViewById(R.id.live_gift_name);
        live_gift_img_show = view.findViewById(R.id.live_gift_img_show);
        live_gift_num = view.findViewById(R.id.live_gift_num);
        addView(view);
    }

    /**
     * Clears the old count so the previous combo number is not seen before the new one pops in.
     */
    public void hideView() {
        live_gift_num.setVisibility(INVISIBLE);
        live_gift_num.setText("");
    }

    public void setModel(SocketResponseGiftBean gift_bean) {
        socketResponseGiftBean = gift_bean;
        live_gift_nick.setText(gift_bean.name);
        live_gift_name.setText(gift_bean.present_name);
        // The image is loaded through the activity's image manager, which relies on the cast made
        // in the constructor.
        liveBaseActivity.mDisposeImageManager.loadGiftUrlImage(gift_bean.img_url, live_gift_img_show);

    }

    /**
     * Hides the whole card and attaches the left-out animation to it. Removing itself from
     * mHandler also drops any other pending post of this same runnable.
     */
    private Runnable hideAnimationTimer = new Runnable() {
        @Override
        public void run() {
            Animation animation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.gift_left_out);

            GiftFrameLayout.this.setVisibility(INVISIBLE);
            GiftFrameLayout.this.setAnimation(animation);
            mHandler.removeCallbacks(this);
        }
    };

    public void startAnimation(final int giftCount) {

        // Cancelling a pending hide first lets a card that is still showing be reused without
        // vanishing partway through the new animation.
        mHandler.removeCallbacks(hideAnimationTimer);
        hideView();
        // For a layout 300 px wide, the inner card moves from -300 to 0 over 500 ms and overshoots
        // slightly before settling.
        ObjectAnimator giftAnimator = GiftAnimationUtil.createFlyFromLtoR(live_gift_animation, -getWidth(), 0, 500, new OvershootInterpolator());
        giftAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                GiftFrameLayout.this.setVisibility(View.VISIBLE);
                startNumAnimation(giftCount);
            }
        });
        giftAnimator.start();
    }

    public void startNumAnimation(final int giftCount) {
        mHandler.removeCallbacks(hideAnimationTimer);
        // This anonymous delayed runnable is not cancelled by the removeCallbacks calls, so it
        // always runs 200 ms after being posted.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator objectAnimator = GiftAnimationUtil.scaleGiftNum(live_gift_num, 0);
                // The count fades from opaque to clear and back over 700 ms, running alongside the
                // scale animation.
                ObjectAnimator blinkAnimator = ObjectAnimator.ofFloat(live_gift_num, "alpha", 1, 0, 1).setDuration(700);
                blinkAnimator.start();
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        live_gift_num.setVisibility(View.VISIBLE);
                        live_gift_num.setText("x" + giftCount);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The card stays up for one second after the count settles, unless
                        // startAnimation or startNumAnimation cancels the hide first.
                        mHandler.postDelayed(hideAnimationTimer, 1000);
                        // mark must be non-null here. Values other than "up" or "down" notify the
                        // activity of nothing.
                        if (socketResponseGiftBean.mark.equals("up")) {
                            liveBaseActivity.onGiftComboTopAnimationFinish();
                        } else if (socketResponseGiftBean.mark.equals("down")) {
                            liveBaseActivity.onGiftComboBottomAnimationFinish();
                        }
                    }
                });
                objectAnimator.start();
            }
        }, 200);
    }
}
