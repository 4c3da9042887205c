package com.galnotra.sdk

import android.app.Activity
import android.app.Application
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.manager.BaseManager
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.observer.UILessSDKObserver
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.callback.ParkInitCallback
import com.galnotra.sdk.common.constant.AreaCodeType
import com.galnotra.sdk.common.constant.PublisherType
import com.galnotra.sdk.common.util.ActivityUtil
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.runOnUiThread
import com.galnotra.sdk.log.ParkLog
import com.galnotra.sdk.logalihelper.AppContext
import com.galnotra.sdk.parkway.GetParkwayConfigException
import com.galnotra.sdk.parkway.ParkwayConfigManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The SDK's entry point: one instance per variant class, reached through getInstance. init starts
 * the SDK's parts, initSDKConfig loads the Parkway config, the lifecycle reports pass the game's
 * activity on to the SDK's observers, and each result reaches the game's observers.
 */
open class LilithSDK protected constructor() {
    private val sdkObservers = Observables()
    private val managers = mutableListOf<BaseManager>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun addSDKObserver(observer: UILessSDKObserver) {
        sdkObservers.addObserver(observer)
    }

    /** Tells the game's observers of a result, one of UILessSDKObserver's commands. */
    protected fun notifySDKObservers(cmd: Int, vararg args: Any?) {
        runOnUiThread { sdkObservers.notifyCmd(cmd, *args) }
    }

    /** Creates a part of the SDK that lives until unInit. */
    protected fun addManager(manager: BaseManager) {
        managers.add(manager)
        manager.onCreate()
    }

    open fun init(application: Application) {
        SDKConfig.context = application
        AppContext.appContext = application
        SDKConfig.isAudit = SDKConfig.configParams.audit
        SDKConfig.isPublication = SDKConfig.configParams.publication
        ParkLog.init(application)
        ActivityUtil.init(application)
        ServiceManager.instance.register(AccountService::class.java, UserManager.getInstance())
    }

    fun initSDKConfig(activity: Activity, configuration: LLHConfiguration, callback: ParkInitCallback) {
        SDKConfig.isForeign = configuration.areaCodeType == AreaCodeType.TYPE_FOREIGN
        SDKConfig.isFarlight = configuration.publisherType == PublisherType.TYPE_FARLIGHT
        scope.launch {
            try {
                ParkwayConfigManager.getConfig(configuration)
                ParkwayConfigManager.scheduleRemoteConfigPolling()
                runOnUiThread { callback.initSuccess() }
            } catch (e: GetParkwayConfigException) {
                LLog.e(TAG, "initSDKConfig failed: " + e.code, e)
                runOnUiThread { callback.initFail(e.code) }
            }
        }
    }

    open fun unInit() {
        managers.forEach { it.onDestroy() }
        managers.clear()
    }

    open fun reportResume(activity: Activity) {
        Observables.getInternal().notifyCmd(Observables.CMD_MAIN_ACTIVITY_RESUME)
    }

    open fun reportPause(activity: Activity) {
    }

    companion object {
        private const val TAG = "LilithSDK"
        private val instances = HashMap<Class<*>, LilithSDK>()

        @JvmStatic
        @Synchronized
        fun <T : LilithSDK> getInstance(type: Class<T>): T = type.cast(instances.getOrPut(type) {
            type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        })
    }
}
