package com.example.administrator.mylivedemo.bean;

/**
 * What the app sends on the chat socket: type login, say, present or over.
 */
public class SocketSendParam {
    public String type;
    public String room_id;
    public String uid;
    public String presenter_uid;
    public String content;
    public String present_name;
    public String img_url;
    public String gid;
    public String hash;
}
