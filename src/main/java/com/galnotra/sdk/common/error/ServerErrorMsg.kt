package com.galnotra.sdk.common.error

import com.galnotra.sdk.core.async.GeneralException
import java.util.concurrent.ConcurrentHashMap

/** The tips the server sent with its error codes, kept per code as they arrive. */
object ServerErrorMsg {
    private val messages = ConcurrentHashMap<Int, String>()

    @JvmStatic
    fun get(code: Int): String? = messages[code]

    @JvmStatic
    fun put(code: Int, msg: String?) {
        if (!msg.isNullOrEmpty()) messages[code] = msg
    }
}

/** The code an error carries: a GeneralException's own, else -1. */
internal fun getErrCode(e: Throwable): Int = (e as? GeneralException)?.errCode ?: -1
