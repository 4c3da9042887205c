package com.galnotra.sdk.common.util

import android.content.Context
import android.net.Uri
import com.galnotra.sdk.report.LLHReport
import java.net.Inet6Address
import java.net.NetworkInterface
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The ids and attribution data that the SDK's reports add from outside libraries and the device. */
object ReportUtil {
    /** The device's global IPv6 address, if it has one. */
    val ipV6: StateFlow<String?> by lazy { MutableStateFlow(findIpV6()) }

    /** Tells Lilith's reporting the id AppsFlyer gave this install. */
    @JvmStatic
    fun reportExtraAfId(context: Context, afId: String?) {
        if (afId.isNullOrBlank()) return
        LLHReport.reportToLilithImmediate("extra_af_id", mapOf("af_id" to afId))
    }

    /**
     * Hands [callback] the device's OAID. It comes from the device makers' MSA service, which this
     * SDK does not embed, so the callback is not called.
     */
    @JvmStatic
    fun getOaId(context: Context?, callback: (String) -> Unit) {
        LLog.d("ReportUtil", "getOaId: no OAID service")
    }

    /** The install referrer that the Facebook app keeps for this app, or "" when there is none. */
    @JvmStatic
    fun getFacebookAttributionInfo(context: Context?): String = try {
        context?.contentResolver?.query(Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider"),
            arrayOf("aid"), null, null, null)?.use { if (it.moveToFirst()) it.getString(0) else null } ?: ""
    } catch (e: Exception) {
        ""
    }

    /** The Firebase app instance id that the game saved in the SDK's preferences, if any. */
    @JvmStatic
    fun getFirebaseIdFromSp(context: Context?): Any? =
        context?.getSharedPreferences("lilith_sdk", Context.MODE_PRIVATE)?.getString("firebase_app_instance_id", null)

    private fun findIpV6(): String? = try {
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty().flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet6Address && !it.isLoopbackAddress && !it.isLinkLocalAddress }
            ?.hostAddress?.substringBefore('%')
    } catch (e: Exception) {
        null
    }
}
