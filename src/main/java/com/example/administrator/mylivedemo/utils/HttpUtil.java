/*
 * Reads the stored "uid" and "salt" strings from the shared PreferenceManager instance.
 */
package com.example.administrator.mylivedemo.utils;

import com.example.administrator.mylivedemo.helper.PreferenceManager;

public class HttpUtil {
    public static String getUid() {
        return PreferenceManager.getInstance().getString("uid");
    }

    public static String getSalt() {
        return PreferenceManager.getInstance().getString("salt");
    }
}
