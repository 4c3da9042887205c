package com.galnotra.sdk.logalihelper

import android.content.Context

/** The application context the log helper reads its resources through; set by SDK init. */
object AppContext {
    var appContext: Context? = null
}
