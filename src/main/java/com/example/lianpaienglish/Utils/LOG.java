package com.example.lianpaienglish.Utils;

import android.util.Log;

/**
 * The app's logging: every message goes to the Android log at error level under one tag.
 */
public class LOG {
    private static final String TAG = "lianpai";

    public static void E(String msg) {
        // Log.e refuses a null message, and some callers pass an SDK's error text as it is.
        Log.e(TAG, String.valueOf(msg));
    }
}
