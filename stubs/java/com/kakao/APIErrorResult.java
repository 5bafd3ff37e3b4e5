// Stand-in for the Kakao Android SDK (1.0.x) class com.kakao.APIErrorResult, written for this
// project's build and tests only; it is not the vendor's code.
package com.kakao;

public class APIErrorResult {

    private final String message;

    APIErrorResult(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "APIErrorResult: " + message;
    }
}
