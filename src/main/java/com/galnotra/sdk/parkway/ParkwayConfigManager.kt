/*
 * Fetches the Parkway remote config, validates it, caches the raw form per env id, and refreshes
 * it every 30 minutes while the app is in the foreground. scheduleRemoteConfigPolling registers
 * one process-lifecycle observer: ON_RESUME launches the polling coroutine and ON_PAUSE cancels
 * it. remoteRequestTimeByEnvId is shared by every requestRemoteThenCache call, so a request made
 * for any reason pushes back the next poll. remoteConfigPollingLock serializes starting and
 * stopping the job.
 */
package com.galnotra.sdk.parkway

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.runOnUiThread
import com.galnotra.sdk.core.bean.ParkWayInfo
import com.galnotra.sdk.core.bean.ReportJsonInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ParkwayConfigManager {
    internal val localConfigManager = ParkwayLocalConfigManager()
    internal val configValidator = ParkwayConfigValidator()

    fun shouldUpdateConfig(envId: String): Boolean {
        // The decision rests only on the cached config for this env id. No network call is made
        // here.
        return configValidator.shouldUpdate(localConfigManager.getLocalConfig(envId))
    }

    @Throws(GetParkwayConfigException::class)
    suspend fun getConfig(configuration: LLHConfiguration) = withContext(Dispatchers.IO) {
        getConfigBlock(configuration)
    }

    /**
     * 1000*60*30 = 1,800,000 ms.
     */
    private const val REMOTE_CONFIG_POLLING_INTERVAL_MS = 1000L * 60 * 30  // 30分钟

    private const val TAG = "ParkwayConfigManager"
    private val remoteConfigPollingScope by lazy { createRemoteConfigPollingScope() }
    private var remoteConfigPollingJob: Job ?= null
    private val remoteConfigPollingLock = Any()
    internal var remoteRequestTimeByEnvId: MutableMap<String, Long> = ConcurrentHashMap()
    private val didAddProcessLifecycleObserver = AtomicBoolean(false)


    @Throws(GetParkwayConfigException::class)
    internal suspend fun requestRemoteThenCache(
        envId: String,
        reason: String,
        timeout: Long = 10_000,
    ): ConfigPair<ParkWayInfo, ReportJsonInfo> {
        LLog.i(TAG, "requestRemoteThenCache: $envId, reason: $reason")
        // The time is stamped before the request, so even a failed request delays the next poll by
        // a full interval.
        remoteRequestTimeByEnvId[envId] = System.currentTimeMillis()
        val rawConfig = ParkwayRemoteConfigManager(timeout).getRawConfig(
            originalEnvId = envId,
            foreign = SDKConfig.isForeign,
            farlight = SDKConfig.isFarlight,
        )

        val config = rawConfig.toTyped()
        // A config that fails validation throws code 10001001 and never reaches the cache.
        if (!configValidator.validate(config)) {
            throw GetParkwayConfigException(
                "10001001",
                "invalid config",
            )
        }

        // Only the raw form is cached, and only after the typed form has passed validation.
        localConfigManager.putRawCache(envId, rawConfig)
        return config!!
    }

    fun scheduleRemoteConfigPolling() {
        LLog.d(TAG, "scheduleRemoteConfigPolling")
        observeProcessLifecycle()
    }

    private fun startRemoteConfigPolling() {
        LLog.d(TAG, "startRemoteConfigPolling")
        synchronized(remoteConfigPollingLock) {
            // A job that is still active is kept, which makes repeated ON_RESUME events harmless.
            // A job that is no longer active is replaced.
            remoteConfigPollingJob?.let {
                if (it.isActive) {
                    LLog.d(TAG, "remoteConfigPollingJob is already running")
                    return
                }
                else {
                    it.cancel()
                } }
            remoteConfigPollingJob = remoteConfigPollingScope.launch { doRemoteConfigPolling(this) }
        }
    }

    internal suspend fun doRemoteConfigPolling(scope: CoroutineScope) {
        while (scope.isActive) {
            val envId = SDKConfig.getEnvId()
            val now = System.currentTimeMillis()
            val lastRequestTime = remoteRequestTimeByEnvId[envId] ?: 0L
            // For example, a request 10 minutes ago gives 1,800,000 - 600,000 = 1,200,000 ms to
            // wait. With no recorded request, lastRequestTime is 0, the result is negative, and
            // polling requests at once.
            val delayUntilNextRequest = REMOTE_CONFIG_POLLING_INTERVAL_MS - (now - lastRequestTime)
            if (delayUntilNextRequest > 0L) {
                LLog.d(TAG, "delayUntilNextRequest: $delayUntilNextRequest")
                delay(delayUntilNextRequest)
                // After waking, the loop re-reads the env id and the time, because another request
                // or an env change may have moved the schedule.
                continue
            }

            try {
                requestRemoteThenCache(envId = envId, reason = "polling")
            } catch (ex: Throwable) {
                LLog.e(TAG, "remote config polling error", ex)
            }
            LLog.d(TAG, "restart polling")
            delay(REMOTE_CONFIG_POLLING_INTERVAL_MS)
        }
    }

    private fun stopRemoteConfigPolling() {
        LLog.d(TAG, "stopRemoteConfigPolling")
        synchronized(remoteConfigPollingLock) {
            // Clearing the field after cancelling lets the next start launch a new job.
            remoteConfigPollingJob?.cancel()
            remoteConfigPollingJob = null
        }
    }

    private fun observeProcessLifecycle() {
        // compareAndSet makes sure the observer is added only once, even when calls race across
        // threads.
        if (!didAddProcessLifecycleObserver.compareAndSet(false, true)) return
        // The lifecycle observer is registered on the UI thread.
        runOnUiThread {
            ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        LLog.i(TAG, "onAppForeground")
                        startRemoteConfigPolling()
                    }
                    Lifecycle.Event.ON_PAUSE -> {
                        LLog.i(TAG, "onAppBackground")
                        stopRemoteConfigPolling()
                    }
                    else -> {}
                }
            })
        }
    }
}
