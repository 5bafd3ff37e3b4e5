// Stand-in for the Kakao Android SDK (1.0.x) class com.kakao.UserManagement, written for this
// project's build and tests only; it is not the vendor's code. The account and the session state
// come from the stand-in's settings (see Session); results are delivered on the main looper.
package com.kakao;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class UserManagement {

    private UserManagement() {
    }

    /** Delivers the signed-in account (the app asks only while the session is open). */
    public static void requestMe(final MeResponseCallback callback) {
        SharedPreferences prefs = Session.prefs(null);
        final UserProfile profile = new UserProfile(prefs.getLong("id", Session.DEFAULT_ID),
                prefs.getString("nickname", Session.DEFAULT_NICKNAME));
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(profile);
            }
        });
    }

    /** Closes the session and reports the account id, or onFailure when no session is open. */
    public static void requestLogout(final LogoutResponseCallback callback) {
        SharedPreferences prefs = Session.prefs(null);
        if (prefs.getBoolean("opened", false)) {
            prefs.edit().putBoolean("opened", false).commit();
            final long id = prefs.getLong("id", Session.DEFAULT_ID);
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(id);
                }
            });
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new APIErrorResult("session is closed"));
                }
            });
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
