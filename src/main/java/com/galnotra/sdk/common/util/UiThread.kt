package com.galnotra.sdk.common.util

import android.os.Handler
import android.os.Looper

/** Runs [block] on the main thread: at once when already there, else posted to it. */
fun runOnUiThread(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
}
