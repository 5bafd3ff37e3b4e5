// Stand-in for the Kakao Android SDK (1.0.x) class com.kakao.Session, written for this project's
// build and tests only; it is not the vendor's code. There is no Kakao server: the session state and
// the signed-in account are kept in the app's SharedPreferences file "kakao_standin"
// (keys "opened", "id", "nickname"), so an open session survives like the SDK's stored session.
package com.kakao;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class Session {

    static final String PREFS = "kakao_standin";

    // Account used when none has been set with setAccount.
    static final long DEFAULT_ID = 10000001L;
    static final String DEFAULT_NICKNAME = "kakao_user";

    private static final Session currentSession = new Session();

    private Session() {
    }

    /**
     * Returns true only when a stored open session is being reopened; onSessionOpened then follows
     * on the main looper. Returns false when no session is stored as open.
     */
    public static boolean initializeSession(Activity activity, final SessionCallback callback) {
        if (!prefs(activity).getBoolean("opened", false)) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSessionOpened();
            }
        });
        return true;
    }

    public static Session getCurrentSession() {
        return currentSession;
    }

    public boolean isOpened() {
        return prefs(null).getBoolean("opened", false);
    }

    /** Opens (and stores) the session; called by com.kakao.widget.LoginButton when tapped. */
    public static void open(Context context) {
        prefs(context).edit().putBoolean("opened", true).commit();
    }

    /** Test hook: the Kakao account that a tap on LoginButton signs in with. */
    public static void setAccount(Context context, long id, String nickname) {
        prefs(context).edit().putLong("id", id).putString("nickname", nickname).commit();
    }

    /**
     * The stand-in's settings. UserManagement has no Context of its own, so without one the current
     * application is taken (it is always this app's, also between Robolectric tests).
     */
    static SharedPreferences prefs(Context context) {
        Context app = context != null ? context.getApplicationContext() : ActivityThread.currentApplication();
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
