package com.example.administrator.mylivedemo.bean.request;

/**
 * Key of UCenter/UserConsum/sendPresent, sent with UPPER_CAMEL_CASE names (Fuid, Goods_id, Num).
 */
public class SendPresent {
    private String fuid;
    private String goods_id;
    private String num;

    public SendPresent(String fuid, String goods_id, String num) {
        this.fuid = fuid;
        this.goods_id = goods_id;
        this.num = num;
    }
}
