/*
 * Drives the two gift slots of LivePlayActivity by feeding present messages straight to
 * onSocketResponseGift, then checks what each slot shows and what is left in its queue. The
 * Choreographer is paused so animation frames only move when play() advances the looper clock, and
 * play() also sleeps so the slot thread can pick up queued gifts.
 */
package com.example.administrator.mylivedemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.example.administrator.mylivedemo.AppTestBase;
import com.example.administrator.mylivedemo.R;
import com.example.administrator.mylivedemo.ui.activity.LivePlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

public class GiftComboTest extends AppTestBase {

    private LivePlayActivity activity;

    @Before
    public void openRoom() throws Exception {
        // Paused before the Activity is built, so its animations follow the looper clock from the
        // start.
        ShadowChoreographer.setPaused(true);
        login("viewer", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayActivity.class).putExtra("roomData", room("1"));
        activity = Robolectric.buildActivity(LivePlayActivity.class, intent).setup().get();
    }

    private void present(String uid, String name, String num, String mark) {
        // uid, name, num and mark vary from call to call; the type, gift name and image are fixed.
        activity.onSocketResponseGift("{\"type\":\"present\",\"uid\":\"" + uid + "\",\"name\":\"" + name
                + "\",\"present_name\":\"鲜花\",\"img_url\":\"http://api.demo.example/img/gift1.png\",\"num\":\""
                + num + "\",\"mark\":\"" + mark + "\"}");
    }

    /** Lets the animations and the slot thread run for this long. */
    private static void play(long millis) throws InterruptedException {
        // Steps of 50 ms of looper time, each followed by 10 ms of real time; play(200) runs four
        // steps.
        for (long t = 0; t < millis; t += 50) {
            idleFor(50);
            Thread.sleep(10);
        }
    }

    @Test
    public void comboShowsSenderGiftAndReplaysTheNumber() throws Exception {
        // Same sender and same gift, both on the up slot.
        present("7", "小红", "1", "up");
        present("7", "小红", "2", "up");
        play(200);
        assertEquals("小红", LivePlayActivityTest.shown(activity.giftFrameLayout1, R.id.live_gift_nick));
        assertEquals("鲜花", LivePlayActivityTest.shown(activity.giftFrameLayout1, R.id.live_gift_name));
        assertEquals("x1", LivePlayActivityTest.shown(activity.giftFrameLayout1, R.id.live_gift_num));
        play(1000);
        // After another second the combo count x2 replaces x1, and both presents have left the top
        // queue.
        assertEquals("x2", LivePlayActivityTest.shown(activity.giftFrameLayout1, R.id.live_gift_num));
        assertTrue(activity.giftTopReceiveLists.isEmpty());
    }

    @Test
    public void secondPresentOnABusySlotWaitsForIt() throws Exception {
        present("7", "小红", "1", "down");
        present("8", "小绿", "1", "down");
        // Different senders share the down slot: the second waits in the bottom queue while the
        // first shows.
        play(100);
        assertEquals("小红", LivePlayActivityTest.shown(activity.giftFrameLayout2, R.id.live_gift_nick));
        assertEquals(1, activity.giftBottomReceiveLists.size());
        // Once the first banner ends within 1.5 s, the queued present takes the slot.
        play(1500);
        assertEquals("小绿", LivePlayActivityTest.shown(activity.giftFrameLayout2, R.id.live_gift_nick));
        assertTrue(activity.giftBottomReceiveLists.isEmpty());
    }

    @Test
    public void presentWithABadNumOrUnknownMarkIsNotQueued() throws Exception {
        // Neither "1.5" nor "" is a whole number, and "left" is neither slot, so none of these is
        // queued or shown.
        present("7", "小红", "1.5", "up");
        present("7", "小红", "", "down");
        present("7", "小红", "1", "left");
        play(500);
        assertTrue(activity.giftTopReceiveLists.isEmpty() && activity.giftBottomReceiveLists.isEmpty());
        assertEquals(null, LivePlayActivityTest.shown(activity.giftFrameLayout1, R.id.live_gift_nick));
        assertEquals(null, LivePlayActivityTest.shown(activity.giftFrameLayout2, R.id.live_gift_nick));
    }
}
