package com.galnotra.sdk.compliance

import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.runOnUiThread
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/** What the compliance backend answers to a heartbeat. */
enum class HeartBeatResponseType {
    TYPE_NORMAL, TYPE_GUEST_TIMEOUT, TYPE_CHILDREN_FORBIDDEN, TYPE_CHILDREN_TIMEOUT, TYPE_AGE_LIMIT
}

fun interface HeartBeatCallback {
    fun onResponse(response: HeartBeatResponseType, ageLimit: Int)
}

/**
 * The anti-addiction heartbeat: while it runs, the current user's play time is posted to the
 * backend every interval it asks for, and each answer goes to the callback on the main thread.
 */
class ComplianceServiceFactory private constructor() {
    private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "heartbeat").apply { isDaemon = true } }
    private var heartBeat: ScheduledFuture<*>? = null
    private var callback: HeartBeatCallback? = null
    /** Counts triggers and cancels, so that a beat still under way reschedules only its own run. */
    private var generation = 0

    fun setHeartBeatCallback(callback: HeartBeatCallback?) {
        this.callback = callback
    }

    @Synchronized
    fun triggerHeartBeat() {
        cancelHeartBeat()
        val run = generation
        heartBeat = executor.schedule({ beat(run) }, 0, TimeUnit.SECONDS)
    }

    @Synchronized
    fun cancelHeartBeat() {
        heartBeat?.cancel(false)
        heartBeat = null
        generation++
    }

    private fun beat(run: Int) {
        val user = ServiceManager.instance.get(AccountService::class.java)?.getCurrentUser() ?: return
        val params = mapOf("app_uid" to user.appUid.toString(), "app_token" to user.appToken)
        val response = HttpsEngine().postHttpsRequestSync(HEARTBEAT, params)
        val data = if (response.isSuccess()) JsonResponse.parseData(HEARTBEAT, response.getResponseMsg())?.getData() else null
        synchronized(this) {
            if (run != generation) return
            heartBeat = executor.schedule({ beat(run) }, data?.optLong("interval", 60) ?: 60, TimeUnit.SECONDS)
        }
        if (data == null) {
            LLog.w(TAG, "heartbeat failed: " + response.getResponseMsg())
            return
        }
        val type = HeartBeatResponseType.entries.find { it.name == "TYPE_" + data.optString("type").uppercase() } ?: return
        val ageLimit = data.optInt("age_limit")
        runOnUiThread { callback?.onResponse(type, ageLimit) }
    }

    companion object {
        private const val TAG = "ComplianceService"
        private const val HEARTBEAT = "/compliance/heartbeat"

        @JvmStatic
        val instance = ComplianceServiceFactory()
    }
}
