/*
 * Holds one gift entry from the server's goods list; Gson fills the public fields, and every
 * value, gold included, stays a string.
 */
package com.example.administrator.mylivedemo.bean;

/**
 * 礼物 of UCenter/UserConsum/getAllGoods.
 */
public class GiftItemBean {
    public String goods_id;
    public String goods_name;
    public String img;
    public String gold;

    public String getGoods_name() {
        return goods_name;
    }

    public String getImg() {
        return img;
    }

    public String getGold() {
        return gold;
    }
}
