package com.example.administrator.mylivedemo.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class HelpersTest extends AppTestBase {

    private static final String GOODS_URL = "http://api.demo.example/UCenter/UserConsum/getAllGoods";

    private static CompletableFuture<String> answer(HttpCallBack<String>[] callBack) {
        CompletableFuture<String> answer = new CompletableFuture<>();
        callBack[0] = new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                answer.complete(result);
            }

            @Override
            public void onError(String errorMsg) {
                answer.completeExceptionally(new IllegalStateException(errorMsg));
            }
        };
        return answer;
    }

    @Test
    public void requestsReachTheServerWithTheUsersKey() throws Exception {
        login("viewer", "123456");
        String key = SecureUtil.encrypt(new Gson().toJson(HttpUtil.getUid()), HttpUtil.getSalt());
        @SuppressWarnings("unchecked") HttpCallBack<String>[] callBack = new HttpCallBack[1];
        CompletableFuture<String> goods = answer(callBack);
        HttpManager.request(new RequestBean(GOODS_URL, HttpUtil.getUid(), key), callBack[0]);
        Response<List<GiftItemBean>> gifts = new Gson().fromJson(goods.get(10, TimeUnit.SECONDS),
                new TypeToken<Response<List<GiftItemBean>>>() { }.getType());
        assertEquals("鲜花", gifts.getResult().get(0).getGoods_name());
        assertEquals("500", gifts.getResult().get(1).getGold());

        Map<String, String> form = Collections.singletonMap("key", key);
        assertEquals("1", new JSONObject(HttpManager.request(GOODS_URL, Collections.<Map>singletonList(form))).getString("status"));

        CompletableFuture<String> history = answer(callBack);
        HttpManager.getListHistory(new ListHistoryBean("1", "1"), callBack[0]);
        ListHistory lives = new Gson().<Response<ListHistory>>fromJson(history.get(10, TimeUnit.SECONDS),
                new TypeToken<Response<ListHistory>>() { }.getType()).getResult();
        assertEquals(2, lives.getList().size());
        assertEquals("http://api.demo.example/video/1-2.mp4", lives.getList().get(1).getVideo_url());
    }

    @Test
    public void keyMadeWithAnotherSaltIsRefused() throws Exception {
        login("viewer", "123456");
        String key = SecureUtil.encrypt(new Gson().toJson(HttpUtil.getUid()), "not-the-salt");
        JSONObject answer = new JSONObject(HttpManager.request(new RequestBean(GOODS_URL, HttpUtil.getUid(), key)));
        assertEquals("0", answer.getString("status"));
    }

    @Test
    public void imagesLoadFromTheServerOrFallBackToTheAvatar() throws Exception {
        DisposeImageManager.initialize(RuntimeEnvironment.getApplication());
        DisposeImageManager images = DisposeImageManager.getInstance();
        ImageView avatar = imageView();
        images.loadAvatarUrlCircleImage("", avatar);
        assertEquals(R.mipmap.icon_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        ImageView gift = imageView();
        images.loadGiftUrlImage("http://api.demo.example/img/gift1.png", gift);
        images.loadAvatarUrlCircleImage("http://api.demo.example/img/avatar1.png", avatar);
        await(() -> loaded(gift) && loaded(avatar));

        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ImageView fromBitmap = imageView();
        images.loadBmpCircleImage(bitmap, fromBitmap);
        await(() -> fromBitmap.getDrawable() != null);

        File file = images.saveBmpToFile(bitmap, "avatar.jpg");
        assertTrue(file.length() > 0);
    }

    /** Glide waits for a size. */
    private static ImageView imageView() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        return view;
    }

    private static boolean loaded(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable != null && shadowOf(drawable).getCreatedFromResId() != R.mipmap.icon_avatar;
    }
}
