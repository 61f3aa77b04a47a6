package com.example.administrator.mylivedemo.bean;

/**
 * A present shown on the "up" or "down" slot; num counts the same sender's same gift in a row.
 */
public class SocketResponseGiftBean {
    public String type;
    public String uid;
    public String name;
    public String present_name;
    public String img_url;
    public String num;
    public String mark;
}
