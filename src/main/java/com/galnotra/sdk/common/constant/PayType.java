package com.galnotra.sdk.common.constant;

/** A way to pay; getPayType() is the code the game and the pay backend receive. */
public enum PayType {
    TYPE_NONE(0),
    TYPE_GOOGLE(1),
    TYPE_WECHAT(2),
    TYPE_ALI(3),
    TYPE_ALI_SCAN(4),
    TYPE_WECHAT_SCAN(5),
    TYPE_VIRTUAL(6),
    TYPE_ALI_SIGN_CONTRACT(7),
    TYPE_OPPO(8),
    TYPE_VIVO(9),
    TYPE_HONOR(10),
    TYPE_XIAOMI(11),
    TYPE_ALI_ACL(101);

    private final int mPayType;

    PayType(int payType) {
        mPayType = payType;
    }

    public int getPayType() {
        return mPayType;
    }
}
