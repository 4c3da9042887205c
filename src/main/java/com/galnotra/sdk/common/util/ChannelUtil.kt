/*
 * Resolves the SDK's distribution-channel data from three sources: a report name read once from
 * channel.properties and cached lazily, DAP fields read from the APK's VasDolly block with a
 * fallback to an asset properties file, and a channel string kept in private shared preferences.
 * getForceUpdateUrl builds on getDapInfo, filling a distribution URL template with the aos_adid
 * value or falling back to the main URL. getDAPChannelInfo returns only what saveChannelInfo last
 * stored, so it yields an empty string until a channel is saved.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import android.text.TextUtils
import com.galnotra.sdk.base.config.SDKConfig
import com.tencent.vasdolly.helper.ChannelReaderUtil
import java.util.Properties
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object ChannelUtil {
    private const val TAG = "ChannelUtil"
    private val reportName: String? by lazy {
        computeReportName()
    }

    @JvmStatic
    fun isFilter(name: String): Boolean {
        // Filters every name when the report name is absent, blank or "default"; otherwise only an
        // exact match passes. With reportName "abc", "abc" returns false and "xyz" returns true.
        return TextUtils.isEmpty(reportName) || "default" == reportName || name != reportName
    }

    @JvmStatic
    fun getDapInfo(context: Context?): Map<String, String>? {
        // Foreign builds get null, which callers can tell apart from the empty map returned when
        // both sources fail.
        if (SDKConfig.isForeign) {
            return null
        }
        context ?: return null
        val dapMap = mutableMapOf<String, String>()
        try {
            // DAP info written into the APK signing block by VasDolly
            var dapInfoJson = ChannelReaderUtil.getStringValueById(context, -2012130048)
            // A blank value becomes null, so JSON parsing is skipped and the asset fallback runs
            // instead.
            dapInfoJson = dapInfoJson?.takeIf { it.isNotBlank() }
            try {
                dapInfoJson?.let {
                    val json = JSONObject(it)
                    dapMap["aos_channel"] = json.optString("aos_channel")
                    dapMap["aos_adid"] = json.optString("aos_adid")
                    dapMap["game_id"] = json.optString("game_id")
                    dapMap["sdk_third_media"] = json.optString("sdk_third_media")
                    LLog.d(TAG, "getDapInfo vasDolly: $dapMap")
                }
            } catch (e: Exception) {
                // A malformed JSON string throws in the JSONObject constructor before any entry is
                // put, so the map stays empty and the properties fallback is tried.
                LLog.d(TAG, "getDapInfo: exception ${e.message}")
            }

            if (dapMap.isNotEmpty()) {
                return dapMap
            }

            // A missing dap.properties asset throws; the outer catch logs it and the empty map is
            // returned.
            context.assets.open("dap.properties").use { inputStream ->
                val properties = Properties()
                properties.load(inputStream)
                dapMap["aos_channel"] = properties.getProperty("aos_channel")
                dapMap["aos_adid"] = properties.getProperty("aos_adid")
                dapMap["game_id"] = properties.getProperty("game_id")
                // Only sdk_third_media is optional here; the other three keys are stored without a
                // null check.
                properties.getProperty("sdk_third_media")?.let {
                    dapMap["sdk_third_media"] = it
                }
                LLog.d(TAG, "getDapInfo dap.properties: $dapMap")
            }
        } catch (e: Exception) {
            LLog.w(TAG, "getDapInfo: ${e.message}")
        }
        return dapMap
    }

    @JvmStatic
    fun getForceUpdateUrl(version: String): String {
        val dapMap = getDapInfo(SDKConfig.context)
        val aosAdid = dapMap?.get("aos_adid")
        // With version "1.2" and aos_adid "x", a template ".../{version}/{aos_adid}" becomes
        // ".../1.2/x"; a blank version or missing adid uses mainUrl.
        return if (aosAdid.isNullOrBlank() || version.isBlank()) {
            SDKConfig.configParams.mainUrl ?: ""
        } else {
            SDKConfig.configParams.distributionUrl
                ?.replace("{version}", version)
                ?.replace("{aos_adid}", aosAdid)
                ?: SDKConfig.configParams.mainUrl
                ?: ""
        }
    }

    @JvmStatic
    fun saveChannelInfo(context: Context, channel: String?) {
        // commit() writes synchronously; storing null removes the key, so it later reads back as
        // "".
        context.getSharedPreferences("lilith_dap_channel", Context.MODE_PRIVATE).edit().putString("channel", channel).commit()
    }


    @JvmStatic
    fun getDAPChannelInfo(context: Context?): String? {
        // A null context yields "", the same as a channel that was never saved.
        context ?: return ""
        val channel = context.getSharedPreferences("lilith_dap_channel", Context.MODE_PRIVATE).getString("channel", "")
        LLog.d(TAG, "getDAPChannelInfo = $channel")
        return channel
    }

    private fun computeReportName(): String? {
        return PropertiesUtil.getPropertiesVal("channel.properties", "reportName")
    }
}
