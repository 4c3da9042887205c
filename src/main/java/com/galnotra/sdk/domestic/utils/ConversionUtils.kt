package com.galnotra.sdk.domestic.utils

import java.util.Currency
import java.util.Locale

object ConversionUtils {
    /** The symbol of an ISO 4217 [currency] as shown in China, such as ¥ for CNY; an unknown code stays as it is. */
    @JvmStatic
    fun getCurrencySymbol(currency: String?): String = try {
        Currency.getInstance(currency).getSymbol(Locale.CHINA)
    } catch (e: RuntimeException) {
        currency ?: ""
    }
}
