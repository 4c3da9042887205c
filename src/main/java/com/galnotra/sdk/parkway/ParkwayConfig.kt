package com.galnotra.sdk.parkway

import android.content.Context
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.core.bean.ParkWayInfo
import com.galnotra.sdk.core.bean.ReportJsonInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.json.JSONException
import org.json.JSONObject

/** A config snapshot: its Parkway part, its report part, and when it was fetched (0 = unknown). */
data class ConfigPair<P, R>(val parkwayConfig: P?, val reportConfig: R?, val timestamp: Long)

class GetParkwayConfigException(val code: String, message: String) : Exception(message)

/** Parses the raw (JSON text) snapshot; null when either part is not valid JSON. */
fun ConfigPair<String, String>?.toTyped(): ConfigPair<ParkWayInfo, ReportJsonInfo>? {
    this ?: return null
    return try {
        ConfigPair(
            parkwayConfig?.let { ParkWayInfo(JSONObject(it)) },
            reportConfig?.let { ReportJsonInfo(JSONObject(it)) },
            timestamp,
        )
    } catch (e: JSONException) {
        null
    }
}

/** Uses the cached config while it is valid and fresh, else fetches it from the backend. */
internal suspend fun getConfigBlock(configuration: LLHConfiguration): ConfigPair<ParkWayInfo, ReportJsonInfo> {
    val envId = configuration.envId
    SDKConfig.setEnvId(envId)
    if (!ParkwayConfigManager.shouldUpdateConfig(envId)) {
        return ParkwayConfigManager.localConfigManager.getLocalConfig(envId)!!
    }
    return ParkwayConfigManager.requestRemoteThenCache(envId = envId, reason = "init")
}

/** The scope the 30-minute config polling runs in; one failed poll does not end it. */
internal fun createRemoteConfigPollingScope() = CoroutineScope(SupervisorJob() + Dispatchers.IO)

/** Keeps the raw form of the last valid config per env id in the app's preferences. */
class ParkwayLocalConfigManager {
    private fun prefs() = SDKConfig.context?.getSharedPreferences("lilith_parkway_config", Context.MODE_PRIVATE)

    fun getLocalConfig(envId: String): ConfigPair<ParkWayInfo, ReportJsonInfo>? {
        val prefs = prefs() ?: return null
        val parkway = prefs.getString("parkway_$envId", null) ?: return null
        val report = prefs.getString("report_$envId", null) ?: return null
        return ConfigPair(parkway, report, prefs.getLong("timestamp_$envId", 0L)).toTyped()
    }

    fun putRawCache(envId: String, rawConfig: ConfigPair<String, String>) {
        prefs()?.edit()
            ?.putString("parkway_$envId", rawConfig.parkwayConfig)
            ?.putString("report_$envId", rawConfig.reportConfig)
            ?.putLong("timestamp_$envId", rawConfig.timestamp)
            ?.apply()
    }
}

/** Fetches the raw config of one env id from the backend's parkway/config, within [timeout] ms. */
class ParkwayRemoteConfigManager(private val timeout: Long) {
    @Throws(GetParkwayConfigException::class)
    fun getRawConfig(originalEnvId: String, foreign: Boolean, farlight: Boolean): ConfigPair<String, String> {
        val response = HttpsEngine(timeout).postHttpsRequestSync(
            "/parkway/config",
            mapOf("env_id" to originalEnvId, "foreign" to foreign.toString(), "farlight" to farlight.toString()),
        )
        if (!response.isSuccess()) {
            throw GetParkwayConfigException("10001002", "request failed: ${response.getResponseMsg()}")
        }
        return try {
            val json = JSONObject(response.getResponseMsg())
            ConfigPair(
                json.optJSONObject("parkway")?.toString(),
                json.optJSONObject("report")?.toString(),
                System.currentTimeMillis(),
            )
        } catch (e: JSONException) {
            throw GetParkwayConfigException("10001003", "bad response: ${e.message}")
        }
    }
}
