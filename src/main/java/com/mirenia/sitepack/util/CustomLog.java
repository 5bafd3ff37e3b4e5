package com.mirenia.sitepack.util;

import android.util.Log;

/**
 * The app's logger: thin static wrappers over android.util.Log under one app tag. The two-argument
 * d uses the tag it is given.
 */
public class CustomLog {

    private static final String TAG = "AppLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
