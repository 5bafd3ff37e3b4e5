package com.mirenia.sitepack.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mirenia.sitepack.MainActivity;

/**
 * One-button message dialog. Callers may be on worker threads, so the dialog is always built on the
 * main thread.
 */
public class BasicDialog {

    public static void popDialog(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // MainActivity.instance is read directly: getInstance() would create an empty
                // MainActivity when none is running. Without one the text stays Korean.
                String ok = "확인";
                if (MainActivity.instance != null && MainActivity.instance.typeLanguage.equals("english")) {
                    ok = "OK";
                }
                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton(ok, null)
                        .show();
            }
        });
    }
}
