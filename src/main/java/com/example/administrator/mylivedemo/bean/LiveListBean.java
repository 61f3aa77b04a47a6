/*
 * One live room as the server lists it, filled field by field from JSON; counts and the
 * is_follower flag stay strings and are compared as text.
 */
package com.example.administrator.mylivedemo.bean;

/**
 * 直播间 of UCenter/Live/getLiveList, handed to LivePlayActivity as "roomData".
 */
public class LiveListBean {
    public String uid;
    public String room_id;
    public String nickname;
    public String avatar;
    public String online;
    public String rtmplive_url;
    public String fans_num;
    public String is_follower;

    public String getFans_num() {
        return fans_num;
    }
}
