/*
 * Holds a context reference, null until set, and a cache of values keyed by the Key enum; it has
 * no methods.
 */
package com.example.administrator.mylivedemo.helper;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class HxModel {
    protected Context context = null;

    protected Map<Key, Object> valueCache = new HashMap<Key, Object>();

    enum Key{
        VibrateAndPlayToneOn,
        VibrateOn,
        PlayToneOn,
        SpakerOn,
        DisabledGroups,
        DisabledIds
    }
}
