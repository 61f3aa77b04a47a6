package com.example.administrator.mylivedemo;

/**
 * 进程内的临时状态
 */
public class Temp {
    /**
     * Whether the start cover of WebActivity was already shown and hidden in this process.
     */
    public static boolean IS_LOGO_SHOW = false;
}
