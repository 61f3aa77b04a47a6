/*
 * Read-only record of one past live, filled from JSON by Gson, which sets the private fields
 * directly since there are no setters; every value stays a string, so counts and lengths must be
 * parsed by the caller.
 */
package com.example.administrator.mylivedemo.bean.response;

/**
 * One past live: play_time is its length in ms.
 */
public class ListHistoryResponse {
    private String img;
    private String title;
    private String live_time;
    private String play_count;
    private String play_time;
    private String video_url;

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getLive_time() {
        return live_time;
    }

    public String getPlay_count() {
        return play_count;
    }

    public String getPlay_time() {
        return play_time;
    }

    public String getVideo_url() {
        return video_url;
    }
}
