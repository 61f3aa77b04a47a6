/*
 * Keeps the logged-in user's values (uid, salt, money and room_id, as written by
 * JsSupport.saveLogin) in one private SharedPreferences file behind a process-wide singleton.
 * initialize must run before any getInstance call, which otherwise throws IllegalStateException;
 * reads return "" or 0f for absent keys.
 */
package com.example.administrator.mylivedemo.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地数据管理者, kept in SharedPreferences.
 */
public final class PreferenceManager extends BaseManager<Context> {

    private static final String PREFERENCE_NAME = "mylivedemo";
    private static PreferenceManager sInstance;
    private final SharedPreferences mSharedPreferences;

    private PreferenceManager(Context context) {
        // Uses the application context, so the singleton never holds on to the Activity that
        // happened to call initialize.
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used, as in DisposeImageManager.
     */
    public static void initialize(Context context) {
        if (sInstance == null) {
            synchronized (PreferenceManager.class) {
                if (sInstance == null) {
                    sInstance = new PreferenceManager(context);
                }
            }
        }
    }

    public static PreferenceManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("PreferenceManager was not initialized.");
        }
        return sInstance;
    }

    /** Returns "" for a key that was never kept. */
    public String getString(String key) {
        return mSharedPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following getString already sees the value.
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public float getFloat(String key) {
        return mSharedPreferences.getFloat(key, 0f);
    }

    public void putFloat(String key, float value) {
        mSharedPreferences.edit().putFloat(key, value).apply();
    }
}
