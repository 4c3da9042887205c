package com.galnotra.sdk.common.util

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.galnotra.sdk.base.config.SDKConfig

/** What Android and the SDK's settings tell of the game's app and of this SDK. */
object AppUtils {
    @JvmStatic
    fun getVersionCode(context: Context): Long =
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode

    @JvmStatic
    fun getVersionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    @JvmStatic
    fun getSDKVersionCode(context: Context): Int =
        PropertiesUtil.getPropertiesVal(SDK_CONFIG, "sdk_version_code")?.toIntOrNull() ?: 0

    @JvmStatic
    fun getSDKVersionName(context: Context): String? = PropertiesUtil.getPropertiesVal(SDK_CONFIG, "sdk_version_name")

    @JvmStatic
    fun getAppName(context: Context): String? = context.applicationInfo.loadLabel(context.packageManager).toString()

    /** The channel the APK was packed for, as its VasDolly block or the DAP settings give it. */
    @JvmStatic
    fun getChannelID(context: Context): String? = ChannelUtil.getDapInfo(context)?.get("aos_channel")

    /** The game id of the Parkway config that initSDKConfig loaded. */
    @JvmStatic
    fun getGameID(context: Context): String? = SDKConfig.parkWayInfo?.appInfo?.gameId

    @JvmStatic
    fun isDebuggable(context: Context): Boolean = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    @JvmStatic
    fun getRunningProcessName(context: Context): String? = Application.getProcessName()

    private const val SDK_CONFIG = "sdk_config.properties"
}
