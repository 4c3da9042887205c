package com.galnotra.sdk.report

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.galnotra.sdk.base.model.RoleInfo
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.report.BaseReportStrategy
import com.galnotra.sdk.base.report.ReportContext
import com.galnotra.sdk.base.report.appsflyer.AppsFlyerReporter
import com.galnotra.sdk.base.report.gdt.GDTReport
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.presetdata.LLHLogPresetDataType
import com.galnotra.sdk.presetdata.PresetDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * The SDK's reporting: Lilith's own events go to the backend's report endpoint at once; third-party
 * events go, once every report barrier lets them through, to each report strategy (GDT, AppsFlyer),
 * which decides itself whether its library is in use.
 */
object LLHReport {
    private const val TAG = "LLHReport"
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var sdkContext: SDKContext? = null

    var reportContext = ReportContext(emptyList())
        private set

    /** Registers the report strategies and starts them; SDK init calls it. */
    fun init(context: Context, sdkContext: SDKContext) {
        this.sdkContext = sdkContext
        reportContext = ReportContext(listOf(GDTReport("gdt"), AppsFlyerReporter("appsflyer")))
        reportContext.strategies.forEach {
            it.initBeforeAgreement(sdkContext, reportContext)
            it.start(sdkContext, reportContext)
            it.initChannelInfo(context)
        }
    }

    fun onGameActivityCreate(activity: Activity) {
        reportContext.strategies.forEach { it.onGameActivityCreate(activity) }
    }

    fun onGameActivityNewIntent(activity: Activity, intent: Intent) {
        reportContext.strategies.forEach { it.onGameActivityNewIntent(activity, intent) }
    }

    /** The params the game server adds to its reports: the DAP preset data of this app and device. */
    fun getGameServerReportParams(context: Context): Map<String, String>? = presetParams()

    private fun presetParams() = PresetDataManager.getPresetData(LLHLogPresetDataType.DAP).mapValues { it.value.toString() }

    /** The role the player is on, to Lilith and to the third parties. */
    fun reportRoleInfo(type: Int, roleInfo: RoleInfo) {
        val values = linkedMapOf(
            "type" to type.toString(),
            "server_id" to roleInfo.serverId.toString(),
            "server_id_for_report" to roleInfo.serverIdForReport,
            "role_id" to roleInfo.roleId,
            "role_name" to roleInfo.roleName,
        )
        reportToLilithImmediate(ROLE_EVENT, values)
        toThirdParties { it.report(ROLE_EVENT, null, LinkedHashMap(values)) }
    }

    /** Tells the third parties of a newly registered account. */
    fun reportRegister(user: User): Boolean = toThirdParties { it.reportRegister(user) }

    /** [keysValues] alternate keys and values; false when the name is empty or a value is missing. */
    fun report(name: String?, token: String?, keysValues: Array<out String?>): Boolean {
        val parameters = toMap(name, keysValues) ?: return false
        return toThirdParties { it.report(name!!, token, LinkedHashMap(parameters)) }
    }

    fun reportWithRevenue(name: String?, token: String?, currency: String?, revenue: Double,
                          keysValues: Array<out String?>): Boolean {
        if (currency.isNullOrEmpty()) {
            LLog.w(TAG, "reportWithRevenue $name: no currency")
            return false
        }
        val parameters = toMap(name, keysValues) ?: return false
        return toThirdParties { it.reportWithRevenue(name!!, token, currency, revenue, LinkedHashMap(parameters)) }
    }

    fun reportToLilithImmediate(name: String?, keysValues: Array<out String?>): Boolean {
        val parameters = toMap(name, keysValues) ?: return false
        return reportToLilithImmediate(name, parameters)
    }

    fun reportToLilithImmediate(name: String?, values: Map<String, String?>): Boolean = postEvent(name, JSONObject(values))

    /** False when [json] is not a JSON object. */
    fun reportJsonToLilithImmediate(name: String?, json: String?): Boolean {
        val params = try {
            JSONObject(json ?: "")
        } catch (e: JSONException) {
            LLog.w(TAG, "reportJsonToLilithImmediate $name: not a JSON object", e)
            return false
        }
        return postEvent(name, params)
    }

    fun reportGameDebugEvent(name: String?, keys: String?, errorRank: Int): Boolean =
        postEvent(name, JSONObject().put("keys", keys).put("error_rank", errorRank))

    /** Posts the event with the DAP preset data to the backend's report endpoint. */
    private fun postEvent(name: String?, params: JSONObject): Boolean {
        if (name.isNullOrEmpty()) {
            LLog.w(TAG, "report: the event has no name")
            return false
        }
        val form = presetParams() + mapOf("event" to name, "params" to params.toString())
        scope.launch {
            val response = HttpsEngine().postHttpsRequestSync("/report/event", form)
            if (!response.isSuccess()) LLog.re(TAG, "report $name failed: ${response.getResponseMsg()}")
        }
        return true
    }

    private fun toMap(name: String?, keysValues: Array<out String?>): Map<String, String?>? {
        if (name.isNullOrEmpty() || keysValues.size % 2 != 0) {
            LLog.w(TAG, "report $name: needs a name and a value for each key")
            return null
        }
        return (keysValues.indices step 2).associate { keysValues[it].orEmpty() to keysValues[it + 1] }
    }

    /** Sends to each strategy once the barriers let reports through; false before SDK init. */
    private fun toThirdParties(send: (BaseReportStrategy) -> Unit): Boolean {
        val lifecycleScope = sdkContext?.lifecycle?.lifecycleScope
        if (lifecycleScope == null) {
            LLog.w(TAG, "report: the SDK is not initialised")
            return false
        }
        val reportContext = reportContext
        lifecycleScope.launch {
            reportContext.awaitBarriers()
            reportContext.strategies.forEach(send)
        }
        return true
    }

    private const val ROLE_EVENT = "role_info"
}
