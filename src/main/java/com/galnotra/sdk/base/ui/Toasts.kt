package com.galnotra.sdk.base.ui

import android.app.Activity
import android.widget.Toast

/** Short tips over the SDK's pages. */
object Toasts {
    @JvmStatic
    fun show(activity: Activity, text: CharSequence) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
    }
}
