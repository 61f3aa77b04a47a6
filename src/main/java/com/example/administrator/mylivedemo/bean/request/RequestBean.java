package com.example.administrator.mylivedemo.bean.request;

/**
 * One POST: the url, the caller's uid and the key (the encrypted JSON).
 */
public class RequestBean {
    private String url;
    private String uid;
    private String key;

    public RequestBean(String url, String uid, String key) {
        this.url = url;
        this.uid = uid;
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public String getUid() {
        return uid;
    }

    public String getKey() {
        return key;
    }
}
