package com.galnotra.sdk.payment.tpp

import com.galnotra.sdk.common.constant.PayType

/** One order from the payment page; [value] is in hundredths, [ext] the game's own data for the order. */
class TppPaymentRequest(
    val payType: PayType,
    val value: Int,
    val currency: String?,
    val name: String?,
    val desc: String?,
    val ext: String?,
    val notifyArea: String?,
    val goodsId: String?,
)
