// Stand-in for the Kakao Android SDK (1.0.x) class com.kakao.exception.KakaoException, written for
// this project's build and tests only; it is not the vendor's code.
package com.kakao.exception;

public class KakaoException extends Exception {
}
