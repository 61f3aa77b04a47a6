/*
 * Sends form POST requests with OkHttp and gives back the response body as a string. The callback
 * form of request runs on a new thread for each call and reports to an HttpCallBack, while the two
 * other request overloads block the caller and return either the body or the exception's text.
 * getListHistory builds its form from stored preferences and encrypted JSON, then goes through the
 * callback path. Every call builds its own OkHttpClient.
 */
package com.example.administrator.mylivedemo.helper;

import com.example.administrator.mylivedemo.bean.request.ListHistoryBean;
import com.example.administrator.mylivedemo.bean.request.RequestBean;
import com.example.administrator.mylivedemo.helper.impl.HttpCallBack;
import com.example.administrator.mylivedemo.utils.SecureUtil;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpManager {

    Gson gson = new Gson();

    public static void request(final RequestBean requestBean, final HttpCallBack callBack){
        // The callback runs on this background thread, so callers must switch threads before
        // touching views. onSuccess receives the body for any HTTP status, because only an
        // IOException leads to onError.
        new Thread(new Runnable(){
            @Override
            public void run() {
                OkHttpClient okHttpClient = new OkHttpClient();
                RequestBody body = new FormBody.Builder()
                        .add("uid",requestBean.getUid())
                        .add("key",requestBean.getKey())
                        .build();
                Request request = new Request.Builder().url(requestBean.getUrl()).post(body).build();
                Call call = okHttpClient.newCall(request);
                try {
                    Response response = call.execute();
                    String result = response.body().string();
                    callBack.onSuccess(result);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                }
            }
        }).start();
    }
    public static void  getListHistory(ListHistoryBean bean,final HttpCallBack<String> callBack){
       Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
        String salt = PreferenceManager.getInstance().getString("salt");
        String uid = PreferenceManager.getInstance().getString("uid");
         // UPPER_CAMEL_CASE turns the field fuid into "Fuid" and page into "Page". These replaces
         // turn those two keys back to lower case, while every other field stays capitalized.
         String json= gson.toJson(bean).replace("Fuid","fuid").replace("Page","page");
         // uid is sent as is, and the JSON goes in the key field after SecureUtil.encrypt with the
         // stored salt.
         RequestBean requestBean = new RequestBean
                 ("https://api.live.example/UCenter/Live/getListHistory",uid,SecureUtil.encrypt(json,salt));
         request(requestBean, callBack);
    }

    /**
     * 同步请求  主要数据请求
     * @param requestBean
     * @return
     */
    public static String request(RequestBean requestBean){
        // Blocks until the response arrives, so it must be called off the main thread. On a
        // network error the exception's toString text is returned in place of a body, and a caller
        // can tell the two apart only by their content.
        String s ;
        OkHttpClient okHttpClient = new OkHttpClient();
                RequestBody body = new FormBody.Builder()
                        .add("uid",requestBean.getUid())
                        .add("key",requestBean.getKey())
                        .build();
                Request request = new Request.Builder().url(requestBean.getUrl()).post(body).build();
                Call call = okHttpClient.newCall(request);
                try {
                    Response response = call.execute();
                        s = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    s = e.toString();
                }
        return s;
    }

    /**
     * uid from preferences is always the first field. Each map then adds only the first key of its
     * key set and that key's value, both cast to String, so an empty list sends uid alone. On
     * IOException the exception's message is returned, which can be null.
     */
    public static String request(String url, List<Map> parms) {
        String s = null;
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder body = new FormBody.Builder()
                .add("uid", PreferenceManager.getInstance().getString("uid"));
        for (Map parm : parms) {
            String key = (String) parm.keySet().toArray()[0];
            body.add(key, (String) parm.get(key));
        }
        RequestBody build = body.build();
        Request request = new Request.Builder().url(url).post(build).build();
        Call call = okHttpClient.newCall(request);
        try {
            Response response = call.execute();
            s = response.body().string();
        } catch (IOException e) {
            s = e.getMessage();
        }
        return s;
    }
}
