package com.galnotra.sdk.gamekit.share;

/** The platforms a share goes to; getValue() is the action target a share request carries. */
public enum ParkSharePlat {
    FACEBOOK(1),
    TWITTER(2),
    QQ(3),
    QZONE(4),
    WEIBO(5),
    DOUYIN(6),
    DOUYIN_PUBLISH(7);

    private final int mValue;

    ParkSharePlat(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
