package com.galnotra.sdk.common.util

import android.util.Log

/**
 * The SDK's log: every line goes to logcat. The "re" and "report*" forms mark lines that the
 * SDK reports; they are logged the same way.
 */
object LLog {
    @JvmStatic
    fun d(tag: String?, msg: String?) {
        Log.d(tag, msg ?: "")
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        Log.i(tag, msg ?: "")
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String?, msg: String?, tr: Throwable? = null) {
        Log.w(tag, msg ?: "", tr)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, msg: String?, tr: Throwable? = null) {
        Log.e(tag, msg ?: "", tr)
    }

    @JvmStatic
    @JvmOverloads
    fun re(tag: String?, msg: String?, tr: Throwable? = null) {
        e(tag, msg, tr)
    }

    @JvmStatic
    fun reportTraceLog(tag: String?, msg: String?) {
        i(tag, msg)
    }

    /** A trace under [tag] in the [category] of traces, such as a payment error under "pay". */
    @JvmStatic
    fun reportTraceLog(tag: String?, category: String?, msg: String?) {
        i(tag, "$category: $msg")
    }

    @JvmStatic
    fun reportTraceDebugLog(tag: String?, msg: String?) {
        d(tag, msg)
    }

    /** A third-party library's error: which library, its code and its message. */
    @JvmStatic
    fun reportThirdErrorLog(name: String?, code: String?, msg: String?) {
        e(name, "$code: $msg")
    }
}
