/*
 * Socket message carrying a type and an online value, both kept as strings.
 */
package com.example.administrator.mylivedemo.bean;

public class SocketResponseLoginBean {
    public String type;
    public String online;
}
