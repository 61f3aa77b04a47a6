/*
 * Checks the helpers against LiveStubServer: HttpManager's synchronous and callback requests with
 * keys made from the stored salt, the refusal of a key made from another salt,
 * DisposeImageManager's loading, fallback avatar, bitmap circle and file saving, and that an image
 * URL which keeps failing stops being retried once its Activity finishes.
 */
package com.example.administrator.mylivedemo.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.administrator.mylivedemo.AppTestBase;
import com.example.administrator.mylivedemo.R;
import com.example.administrator.mylivedemo.bean.GiftItemBean;
import com.example.administrator.mylivedemo.bean.Response;
import com.example.administrator.mylivedemo.bean.request.ListHistoryBean;
import com.example.administrator.mylivedemo.bean.request.RequestBean;
import com.example.administrator.mylivedemo.bean.response.ListHistory;
import com.example.administrator.mylivedemo.helper.impl.HttpCallBack;
import com.example.administrator.mylivedemo.utils.HttpUtil;
import com.example.administrator.mylivedemo.utils.SecureUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class HelpersTest extends AppTestBase {

    private static final String GOODS_URL = "http://api.demo.example/UCenter/UserConsum/getAllGoods";

    /** Waits for the body an async request hands its callback. */
    private static class Answer extends HttpCallBack<String> {
        /**
         * Completed from whichever thread runs the callback; get then waits up to 10 s and throws
         * TimeoutException if neither callback came, or ExecutionException wrapping the message
         * after onError.
         */
        private final CompletableFuture<String> body = new CompletableFuture<>();

        @Override
        public void onSuccess(String result) {
            body.complete(result);
        }

        @Override
        public void onError(String errorMsg) {
            body.completeExceptionally(new IllegalStateException(errorMsg));
        }

        String get() throws Exception {
            return body.get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void requestsReachTheServerWithTheUsersKey() throws Exception {
        login("viewer", "123456");
        // Gson turns the uid string into a quoted JSON string, and that text, encrypted with the
        // stored salt, is what the server accepts as the key for the goods list.
        String key = SecureUtil.encrypt(new Gson().toJson(HttpUtil.getUid()), HttpUtil.getSalt());
        Answer goods = new Answer();
        HttpManager.request(new RequestBean(GOODS_URL, HttpUtil.getUid(), key), goods);
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds GiftItemBean
        // items rather than maps.
        Response<List<GiftItemBean>> gifts = new Gson().fromJson(goods.get(),
                new TypeToken<Response<List<GiftItemBean>>>() { }.getType());
        assertEquals("鲜花", gifts.getResult().get(0).getGoods_name());
        assertEquals("500", gifts.getResult().get(1).getGold());

        // The same key, sent as a single "key" form field through the overload that takes a list
        // of maps, is accepted too.
        Map<String, String> form = Collections.singletonMap("key", key);
        assertEquals("1", new JSONObject(HttpManager.request(GOODS_URL, Collections.<Map>singletonList(form))).getString("status"));

        Answer history = new Answer();
        // Anchor uid "1", page "1"; the list in the answer holds two past lives.
        HttpManager.getListHistory(new ListHistoryBean("1", "1"), history);
        ListHistory lives = new Gson().<Response<ListHistory>>fromJson(history.get(),
                new TypeToken<Response<ListHistory>>() { }.getType()).getResult();
        assertEquals(2, lives.getList().size());
        assertEquals("http://api.demo.example/video/1-2.mp4", lives.getList().get(1).getVideo_url());
    }

    @Test
    public void keyMadeWithAnotherSaltIsRefused() throws Exception {
        login("viewer", "123456");
        // SecureUtil derives the AES key from the MD5 of the salt, so another salt yields
        // ciphertext the server refuses with status "0".
        String key = SecureUtil.encrypt(new Gson().toJson(HttpUtil.getUid()), "not-the-salt");
        JSONObject answer = new JSONObject(HttpManager.request(new RequestBean(GOODS_URL, HttpUtil.getUid(), key)));
        assertEquals("0", answer.getString("status"));
    }

    @Test
    public void imagesLoadFromTheServerOrFallBackToTheAvatar() throws Exception {
        DisposeImageManager.initialize(RuntimeEnvironment.getApplication());
        DisposeImageManager images = DisposeImageManager.getInstance();
        ImageView avatar = imageView();
        // An empty URL puts the icon_avatar resource in the view at once.
        images.loadAvatarUrlCircleImage("", avatar);
        assertEquals(R.mipmap.icon_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        ImageView gift = imageView();
        images.loadGiftUrlImage("http://api.demo.example/img/gift1.png", gift);
        images.loadAvatarUrlCircleImage("http://api.demo.example/img/avatar1.png", avatar);
        // Both loads finish off the main thread; loaded() waits until each view holds something
        // other than the fallback.
        await(() -> loaded(gift) && loaded(avatar));

        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ImageView fromBitmap = imageView();
        images.loadBmpCircleImage(bitmap, fromBitmap);
        await(() -> fromBitmap.getDrawable() != null);

        // Writes the bitmap under the given name and returns the file, which must not be empty.
        File file = images.saveBmpToFile(bitmap, "avatar.jpg");
        assertTrue(file.length() > 0);
    }

    @Test
    public void retriesOfAnImageThatFailsEndWithItsScreen() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Port 0 takes a free port; every request is counted and answered 404 with no body, since
        // -1 means no body length.
        HttpServer removed = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        removed.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        removed.start();
        String url = "http://localhost:" + removed.getAddress().getPort() + "/removed.png";
        DisposeImageManager.initialize(RuntimeEnvironment.getApplication());
        // The views belong to this Activity, whose finish must later stop the retries.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DisposeImageManager.getInstance().loadAvatarUrlCircleImage(url, imageView(screen));
        DisposeImageManager.getInstance().loadGiftUrlImage(url, imageView(screen));
        // One request per load, two in all.
        await(() -> asked.get() == 2);
        // Each round moves the looper clock 5 s so a delayed retry can run, until a third request
        // arrives.
        await(() -> {
            idleFor(5000);
            return asked.get() > 2;
        });

        screen.finish();
        // Real sleeps and more idling let any retry already under way reach the server before the
        // count is taken.
        Thread.sleep(1000);
        idleFor(5000);
        int asks = asked.get();
        // Another 5 s of looper time and more real time must bring no new request.
        Thread.sleep(1000);
        idleFor(5000);
        Thread.sleep(1000);
        // stop(0) closes the server at once without waiting for open exchanges.
        removed.stop(0);
        assertEquals(asks, asked.get());
    }

    private static ImageView imageView() {
        return imageView(RuntimeEnvironment.getApplication());
    }

    /** Glide waits for a size. */
    private static ImageView imageView(Context context) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        return view;
    }

    private static boolean loaded(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A drawable built from icon_avatar means the fallback, not a loaded image.
        return drawable != null && shadowOf(drawable).getCreatedFromResId() != R.mipmap.icon_avatar;
    }
}
