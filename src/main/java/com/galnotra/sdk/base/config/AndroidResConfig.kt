package com.galnotra.sdk.base.config

import android.content.Context

/** Settings the game ships as string resources in its app, looked up by name. */
object AndroidResConfig {
    /** The string resource [name] of the app, or [defValue] when the app has none. */
    @JvmStatic
    fun getConfigValue(context: Context?, name: String, defValue: String): String? {
        context ?: return defValue
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id == 0) defValue else context.getString(id)
    }
}
