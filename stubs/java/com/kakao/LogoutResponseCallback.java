// Stand-in for the Kakao Android SDK (1.0.x) class com.kakao.LogoutResponseCallback, written for
// this project's build and tests only; it is not the vendor's code.
package com.kakao;

public abstract class LogoutResponseCallback {

    protected abstract void onSuccess(long userId);

    protected abstract void onFailure(APIErrorResult errorResult);
}
