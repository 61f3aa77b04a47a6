/*
 * Chat line from the socket: its type, the sender's username and the content.
 */
package com.example.administrator.mylivedemo.bean;

public class SocketResponseSayBean {
    public String type;
    public String username;
    public String content;
}
