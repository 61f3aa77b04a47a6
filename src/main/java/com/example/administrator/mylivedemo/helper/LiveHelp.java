/*
 * Starts the push and playback activities from a given activity. putStream runs its JSON through
 * splic and passes the result to SWCameraStreamingActivity as "stream_json_str". playStream passes
 * its data unchanged to LivePlayActivity as "roomData".
 */
package com.example.administrator.mylivedemo.helper;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.example.administrator.mylivedemo.ui.activity.LivePlayActivity;
import com.example.administrator.mylivedemo.ui.activity.SWCameraStreamingActivity;
import com.google.gson.Gson;

public class LiveHelp {
    Gson mGson = new Gson();

    public static void putStream(Activity activity, String json) {
        String streamJson = splic(json);
        Log.e(TAG, streamJson);
        Intent intent = new Intent(activity, SWCameraStreamingActivity.class);
        intent.putExtra("stream_json_str", streamJson);
        activity.startActivity(intent);
    }

    public static void playStream(Activity activity,String data){
        Intent intent = new Intent(activity, LivePlayActivity.class);
        intent.putExtra("roomData",data);
        activity.startActivity(intent);
    }
    private static final String TAG = "LiveHelp";

    /**
     * Keeps the text after the second colon, joined again with colons, then drops its last
     * character. For example, "a:b:c:d}" splits into four pieces; pieces 2 and 3 give "c:d}", and
     * the result is "c:d". Fewer than three pieces, or a remainder of two characters or less,
     * gives an empty string.
     */
    public static String splic(String js) {
        StringBuffer sb = new StringBuffer();
        Log.e(TAG, js);
        String[] result1 = js.split(":");
        for (int i = 2; i < result1.length; i++) {
            sb.append(result1[i]);
            if (i != result1.length - 1) {
                sb.append(":");
            }
        }
        String result2 = sb.toString();
        String streamJson = "";
        if (result2.length() > 2) {
            streamJson = result2
                    .substring(0, result2.length() - 1);
        }
        return streamJson;
    }
}
