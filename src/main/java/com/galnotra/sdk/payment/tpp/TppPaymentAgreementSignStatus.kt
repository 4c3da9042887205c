package com.galnotra.sdk.payment.tpp

/** Whether the player signed a deduct agreement, under which small Alipay payments need no confirming. */
enum class TppPaymentAgreementSignStatus {
    SIGNED,
    UNSIGNED,
}
