/*
 * Keeps string values by key in one private SharedPreferences file for the app. The constructor
 * opens the file and creates a single editor that every later write reuses. Each write or clear is
 * committed at once and synchronously.
 */
package com.mirenia.sitepack.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {

    private final String PREF_NAME = "";
    private final SharedPreferences pref;
    private final SharedPreferences.Editor editor;

    public PrefUtil(Context context) {
        // The file name is PREF_NAME followed by the package name with its dots removed, so
        // com.mirenia.sitepack contributes commireniasitepack.
        pref = context.getSharedPreferences(PREF_NAME + context.getPackageName().replace(".", ""),
                Context.MODE_PRIVATE);
        CustomLog.i("Pref_name_" + context.getPackageName().replace(".", ""));
        editor = pref.edit();
    }

    public void removePref() {
        // Clears every key in this file, including keys this class never wrote.
        editor.clear();
        editor.commit();
    }

    /**
     * 캐쉬데이터 읽어오기
     */
    public String getPrefData(String keydata, String data) {
        // Returns data, the caller's default, when keydata has no stored value.
        return pref.getString(keydata, data);
    }

    /**
     * 캐쉬데이터 쓰기
     */
    public void setPrefData(String keydata, String data) {
        editor.putString(keydata, data);
        editor.commit();
    }
}
