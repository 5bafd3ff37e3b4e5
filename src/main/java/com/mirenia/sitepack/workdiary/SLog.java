package com.mirenia.sitepack.workdiary;

import android.util.Log;

/**
 * Logger of the work-diary screens and of the com.quarevio.http client.
 */
public class SLog {

    private static final String TAG = "SLog";

    public static void LogD(String msg) {
        Log.d(TAG, msg);
    }

    public static void LogV(String msg) {
        Log.v(TAG, msg);
    }
}
