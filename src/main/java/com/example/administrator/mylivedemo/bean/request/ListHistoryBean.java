package com.example.administrator.mylivedemo.bean.request;

/**
 * Key of UCenter/Live/getListHistory: the anchor's uid and the page.
 */
public class ListHistoryBean {
    private String fuid;
    private String page;

    public ListHistoryBean(String fuid, String page) {
        this.fuid = fuid;
        this.page = page;
    }
}
