/*
 * Turns a pay error code into text for the player, using the server's known message when there is
 * one and otherwise naming the code.
 */
package com.galnotra.sdk.domestic.utils

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.error.ServerErrorMsg
import com.galnotra.sdk.lilith_payment_domestic.R

/** The message the payment page shows for a failed payment's code. */
object TppErrMsgUtils {
    fun getTppErrMsg(errCode: Int): String {
        // Without a context no string resource can be read, so the code itself is returned, such
        // as "-2".
        val context = SDKConfig.context ?: return errCode.toString()
        return when (errCode) {
            -2 -> context.getString(R.string.lilith_sdk_domestic_pay_network_error)
            else -> ServerErrorMsg.get(errCode) ?: context.getString(R.string.lilith_sdk_domestic_pay_failed, errCode)
        }
    }
}
