package com.galnotra.sdk.core.async

/** The outcome of an asynchronous call: its data, or an error code and message with the caller's [extra]. */
sealed class CallResult<out T, out E> {
    class Success<out T>(val data: T) : CallResult<T, Nothing>()

    class Error<out E>(val errCode: Int, val errMsg: String, val extra: E? = null) : CallResult<Nothing, E>()
}

/** Hears of one asynchronous call's outcome, on the main thread. */
fun interface ResultCallback<T, E> {
    fun onResult(result: CallResult<T, E>)
}

/** Hears of one asynchronous call's outcome, on the main thread: its data, or its error. */
abstract class SimpleResultCallback<T, E> {
    abstract fun onSuccess(data: T)

    abstract fun onError(errCode: Int, errMsg: String, extra: E)
}
