/*
 * Builds the gift-banner animators without starting them; the caller starts or combines them.
 */
package com.example.administrator.mylivedemo.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.view.View;

/**
 * 礼物动画
 */
public class GiftAnimationUtil {

    /**
     * Slides the target along x from start to end.
     */
    public static ObjectAnimator createFlyFromLtoR(View target, float start, float end, int duration, TimeInterpolator interpolator) {
        // translationX is relative to the view's laid-out position, so start and end are offsets,
        // not screen coordinates.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", start, end);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Swells the number and lets it settle back, repeated repeatCount more times.
     */
    public static ObjectAnimator scaleGiftNum(View target, int repeatCount) {
        // Each run swells to 1.7, shrinks to 0.8 and settles at 1 over 480 ms; repeatCount 2 plays
        // three runs, 1440 ms in all.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.7f, 0.8f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.7f, 0.8f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, scaleX, scaleY).setDuration(480);
        animator.setRepeatCount(repeatCount);
        return animator;
    }
}
