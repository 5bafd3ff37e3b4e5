// Stand-in for Kakao's analytics class com.kakao.kinsight.sdk.android.KinsightSession, written for
// this project's build and tests only; it is not the vendor's code. It records nothing.
package com.kakao.kinsight.sdk.android;

import android.content.Context;

public class KinsightSession {

    public KinsightSession(Context context) {
    }

    public void open() {
    }

    public void addEvent(String event) {
    }

    public void close() {
    }
}
