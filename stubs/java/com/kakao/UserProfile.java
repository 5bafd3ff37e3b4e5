// Stand-in for the Kakao Android SDK (1.0.x) class com.kakao.UserProfile, written for this
// project's build and tests only; it is not the vendor's code.
package com.kakao;

public class UserProfile {

    private final long id;
    private final String nickname;

    UserProfile(long id, String nickname) {
        this.id = id;
        this.nickname = nickname;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }
}
