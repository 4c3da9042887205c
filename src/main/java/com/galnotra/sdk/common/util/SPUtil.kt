package com.galnotra.sdk.common.util

import android.content.Context
import com.galnotra.sdk.base.config.SDKConfig

/** The SDK's own flags, kept in the app's shared preferences. */
object SPUtil {
    private fun prefs() = SDKConfig.context?.getSharedPreferences("lilith_sdk", Context.MODE_PRIVATE)

    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs()?.getBoolean(key, defValue) ?: defValue

    @JvmStatic
    fun put(key: String, value: Boolean) {
        prefs()?.edit()?.putBoolean(key, value)?.apply()
    }

    @JvmStatic
    fun getString(key: String): String? = prefs()?.getString(key, null)

    /** A null [value] removes the key. */
    @JvmStatic
    fun put(key: String, value: String?) {
        prefs()?.edit()?.putString(key, value)?.apply()
    }
}
