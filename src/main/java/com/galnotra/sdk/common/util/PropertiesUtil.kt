package com.galnotra.sdk.common.util

import com.galnotra.sdk.base.config.SDKConfig
import java.util.Properties

/** Reads one value from a properties file in the app's assets; null when the file or key is missing. */
object PropertiesUtil {
    @JvmStatic
    fun getPropertiesVal(fileName: String, key: String): String? = getProperties(fileName)?.getProperty(key)

    /** The whole properties file; null when it is missing. */
    @JvmStatic
    fun getProperties(fileName: String): Properties? {
        val context = SDKConfig.context ?: return null
        return try {
            context.assets.open(fileName).use { Properties().apply { load(it) } }
        } catch (e: Exception) {
            null
        }
    }
}
