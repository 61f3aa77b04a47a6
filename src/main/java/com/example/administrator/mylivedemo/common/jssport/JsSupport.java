package com.example.administrator.mylivedemo.common.jssport;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.example.administrator.mylivedemo.bean.request.RequestBean;
import com.example.administrator.mylivedemo.helper.HttpManager;
import com.example.administrator.mylivedemo.helper.LiveHelp;
import com.example.administrator.mylivedemo.helper.PreferenceManager;
import com.example.administrator.mylivedemo.utils.HttpUtil;
import com.example.administrator.mylivedemo.utils.SecureUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge the pages see as "android".
 */
public class JsSupport {

    private Activity mActivity;

    public JsSupport() {
    }

    public JsSupport(Activity activity) {
        mActivity = activity;
    }

    /**
     * Posts uid + key to url and returns the answer's body; the key is the json, encrypted with
     * the kept salt when encrypt is set (login alone sends it plain).
     */
    @JavascriptInterface
    public String HttpRequest(String url, String json, boolean encrypt) {
        String key = encrypt ? SecureUtil.encrypt(json, HttpUtil.getSalt()) : json;
        return HttpManager.request(new RequestBean(url, HttpUtil.getUid(), key));
    }

    /**
     * Keeps the result of UCenter/User/login.
     */
    @JavascriptInterface
    public void saveLogin(String result) throws JSONException {
        JSONObject user = new JSONObject(result);
        PreferenceManager preferenceManager = PreferenceManager.getInstance();
        preferenceManager.putString("uid", user.getString("uid"));
        preferenceManager.putString("salt", user.getString("salt"));
        preferenceManager.putFloat("money", (float) user.getDouble("money"));
        preferenceManager.putString("room_id", user.getString("room_id"));
    }

    /** Opens the tapped room (its LiveListBean JSON). */
    @JavascriptInterface
    public void playStream(String roomJson) {
        LiveHelp.playStream(mActivity, roomJson);
    }

    /** Starts broadcasting with the whole answer of UCenter/Live/getStream. */
    @JavascriptInterface
    public void putStream(String streamAnswer) {
        LiveHelp.putStream(mActivity, streamAnswer);
    }
}
