// Stand-in for the Kakao Android SDK (1.0.x) class com.kakao.MeResponseCallback, written for this
// project's build and tests only; it is not the vendor's code.
package com.kakao;

public abstract class MeResponseCallback {

    protected abstract void onSuccess(UserProfile userProfile);

    protected abstract void onNotSignedUp();

    protected abstract void onSessionClosedFailure(APIErrorResult errorResult);

    protected abstract void onFailure(APIErrorResult errorResult);
}
