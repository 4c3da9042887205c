package com.galnotra.sdk.domestic.activity;

import com.galnotra.sdk.common.constant.PayType;

/** How the payment page ended: whether it was paid, the item, the amount in hundredths and the channel. */
public class PayResult {
    private final boolean mSuccess;
    private final String mItemId;
    private final int mPrice;
    private final PayType mPayType;

    public PayResult(boolean success, String itemId, int price, PayType payType) {
        mSuccess = success;
        mItemId = itemId;
        mPrice = price;
        mPayType = payType;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public String getItemId() {
        return mItemId;
    }

    public int getPrice() {
        return mPrice;
    }

    public PayType getPayType() {
        return mPayType;
    }
}
