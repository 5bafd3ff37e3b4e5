// Stand-in for the Kakao Android SDK (1.0.x) interface com.kakao.SessionCallback, written for this
// project's build and tests only; it is not the vendor's code.
package com.kakao;

import com.kakao.exception.KakaoException;

public interface SessionCallback {

    void onSessionOpened();

    void onSessionClosed(KakaoException exception);
}
