package com.galnotra.sdk.common.constant;

/** How a user signed in; getLoginType() is the code the game receives. */
public enum LoginType {
    TYPE_NONE(0),
    TYPE_AUTO_LOGIN(1),
    TYPE_WECHAT(2),
    TYPE_PHONE(3);

    private final int mLoginType;

    LoginType(int loginType) {
        mLoginType = loginType;
    }

    public int getLoginType() {
        return mLoginType;
    }
}
