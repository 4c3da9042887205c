package com.galnotra.sdk.payment.tpp

import com.galnotra.sdk.common.constant.PayType

/** A payment that went through: the channel and the amount paid, in hundredths. */
class TppPayResult(val type: PayType, val price: Int)
