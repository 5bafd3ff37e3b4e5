// Stand-in for the Kakao Android SDK (1.0.x) class com.kakao.widget.LoginButton, written for this
// project's build and tests only; it is not the vendor's code. A tap opens (and stores) the
// stand-in's session without any Kakao server and calls the callback's onSessionOpened.
package com.kakao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.kakao.Session;
import com.kakao.SessionCallback;

public class LoginButton extends Button {

    private SessionCallback sessionCallback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session.open(getContext());
                sessionCallback.onSessionOpened();
            }
        });
    }

    public void setLoginSessionCallback(SessionCallback callback) {
        sessionCallback = callback;
    }
}
