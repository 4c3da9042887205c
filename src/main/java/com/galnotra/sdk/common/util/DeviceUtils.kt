package com.galnotra.sdk.common.util

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager
import com.galnotra.sdk.base.config.SDKConfig
import java.io.File
import java.net.NetworkInterface
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/** What Android tells of the device; null where the device does not tell it to this app. */
object DeviceUtils {
    /** The SDK's id for this installation, made once and kept in the app's preferences. */
    @JvmStatic
    fun getDeviceId(context: Context?): String? {
        val prefs = context?.getSharedPreferences("lilith_device", Context.MODE_PRIVATE) ?: return null
        return prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("device_id", it).apply()
        }
    }

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidId(context: Context?): String? =
        context?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) }

    /** The package name the SDK's config knows the game under, else this app's own. */
    @JvmStatic
    fun getCbtPackageName(): String? = SDKConfig.parkWayInfo?.packInfo?.packName ?: SDKConfig.context?.packageName

    /** The advertising id comes from Google Play services, which this SDK does not embed. */
    @JvmStatic
    fun getGoogleAdId(context: Context?): String? = null

    @SuppressLint("HardwareIds", "MissingPermission")
    @JvmStatic
    fun getSerialNumber(context: Context?): String? = try {
        Build.getSerial()
    } catch (e: SecurityException) {
        null
    }

    @JvmStatic
    fun getDeviceCarrier(context: Context?): String? =
        telephony(context)?.networkOperatorName?.takeIf { it.isNotEmpty() }

    /** The Wi-Fi interface's hardware address. */
    @JvmStatic
    fun getMacAddress(context: Context?): String? = try {
        NetworkInterface.getByName("wlan0")?.hardwareAddress?.joinToString(":") { "%02x".format(it) }
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun getNetworkType(context: Context?): String? {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return null
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            else -> null
        }
    }

    @SuppressLint("HardwareIds", "MissingPermission")
    @JvmStatic
    fun getIMSI(context: Context?): String? = try {
        telephony(context)?.subscriberId
    } catch (e: SecurityException) {
        null
    }

    @JvmStatic
    fun getDeviceType(context: Context?): String? =
        context?.let { if (it.resources.configuration.smallestScreenWidthDp >= 600) "Pad" else "Phone" }

    @JvmStatic
    fun getDeviceBrand(): String? = Build.BRAND

    @JvmStatic
    fun getDeviceModel(): String? = Build.MODEL

    @JvmStatic
    fun getOSVersion(): String? = Build.VERSION.RELEASE

    @JvmStatic
    fun getTimezoneName(): String? = TimeZone.getDefault().id

    /** The processor's name as /proc/cpuinfo gives it. */
    @JvmStatic
    fun getCPUModel(): String? = try {
        File("/proc/cpuinfo").readLines().firstOrNull { it.startsWith("model name") || it.startsWith("Processor") }
            ?.substringAfter(':')?.trim()
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun getCPUHardWareName(): String? = Build.HARDWARE

    /** The size of the storage apps are installed on, in bytes. */
    @JvmStatic
    fun getTotalMemorySize(): Long = StatFs(Environment.getDataDirectory().path).totalBytes

    @JvmStatic
    fun isEmulator(): Boolean = Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE in setOf("goldfish", "ranchu") ||
        Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")

    @JvmStatic
    fun getDeviceAbi(): String? = Build.SUPPORTED_ABIS.firstOrNull()

    /** Bytes of RAM in all, as a string. */
    @JvmStatic
    fun getTotalRAM(context: Context?): String? = memory(context)?.totalMem?.toString()

    /** Bytes of RAM free now, as a string. */
    @JvmStatic
    fun getAvailableRAM(context: Context?): String? = memory(context)?.availMem?.toString()

    /** The locale the app's resources are shown in. */
    @JvmStatic
    fun getLocal(context: Context?): Locale? = context?.resources?.configuration?.locales?.get(0)

    private fun telephony(context: Context?) = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    private fun memory(context: Context?): ActivityManager.MemoryInfo? {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
        return ActivityManager.MemoryInfo().also { manager.getMemoryInfo(it) }
    }
}
