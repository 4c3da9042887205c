/*
 * Forwards SDK analytics events to the AppsFlyer library and passes its install and deep-link
 * attribution back into the report context. Setup runs in two stages: initBeforeAgreement sets
 * collection flags, host and dev key and registers this object as a report barrier, then
 * onGameActivityCreate waits for report parameters, fills custom data, applies consent and starts
 * the tracker. The inited state flow is the shared gate: waitBeforeReport suspends until it turns
 * true, which onGameActivityCreate sets once startup has finished or has been skipped. Conversion
 * and deep-link callbacks all go through tryNotifyOneLinkAttributes into setLaunchDeepLink, while
 * report, reportWithRevenue and reportRegister turn SDK events into logEvent calls.
 */
package com.galnotra.sdk.base.report.appsflyer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log

import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerConsent
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.report.BaseReportStrategy
import com.galnotra.sdk.base.report.ReportBarrier
import com.galnotra.sdk.base.report.ReportContext
import com.galnotra.sdk.common.util.ChannelUtil
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.presetdata.LLHLogPresetDataType
import com.galnotra.sdk.presetdata.PresetDataManager

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

/**
 * 上报到appsflyer的逻辑
 */
class AppsFlyerReporter(reportType: String) : BaseReportStrategy(reportType),
    ReportBarrier {

    private val TAG = "AppsFlyerReporter"
    // 自定义数据
    private val customDataMap = ConcurrentHashMap<String, Any?>()
    /**
     * Supplies the lifecycle scope that onGameActivityCreate launches the startup coroutine in.
     */
    private var mSDKContext: SDKContext? = null
    /**
     * Receives the barrier registration, provides initParamsFlow, and gets deep-link results from
     * tryNotifyOneLinkAttributes.
     */
    internal var mReportContext: ReportContext? = null
    /**
     * Starts false and is only ever set to true in onGameActivityCreate, on every path through it.
     * Nothing here sets it back to false.
     */
    private val inited = MutableStateFlow(false)
    /**
     * Stays null until the tracker start succeeds.
     */
    private var appsFlyerUID: String? = null

    /**
     * StateFlow.first checks the current value first, so this returns at once when inited is
     * already true and otherwise suspends until onGameActivityCreate sets it.
     */
    override suspend fun waitBeforeReport() {
        inited.first { it }
    }

    override fun initBeforeAgreement(sdkContext: SDKContext, reportContext: ReportContext) {

        // Both contexts are stored before the null-context check, so they are kept even when setup
        // returns early.
        mSDKContext = sdkContext
        mReportContext = reportContext
        val ctx = SDKConfig.context

        if (ctx == null) {
            Log.w(TAG, "initBeforeAgreement: context is null")
            return
        }
        try {
            LLog.d(TAG, "initBeforeAgreement: start")
            // These flags are set before init, so the library is configured before it first uses
            // them.
            AppsFlyerLib.getInstance().setCollectIMEI(false)
            AppsFlyerLib.getInstance().setCollectAndroidID(false)
            AppsFlyerLib.getInstance().setDisableNetworkData(true)
            //国服数据上传appsflyer-cn.com
            if (!SDKConfig.isForeign) {
                LLog.d(TAG, "domestic report to appsflyer-cn.com")
                AppsFlyerLib.getInstance().setHost("", "appsflyer-cn.com")
            }
            // The default is an empty string, so a missing resource ends up in the blank check
            // below and init is skipped.
            val devKey =
                AndroidResConfig.getConfigValue(ctx, "lilith_sdk_appsflyer_dev_key", "")
            if (devKey == null || devKey.isBlank()) {
                Log.d(TAG, "initBeforeAgreement: dev_key is null")
                return
            }
            // Passing conversionListener here connects every attribution callback to
            // tryNotifyOneLinkAttributes.
            AppsFlyerLib.getInstance().init(
                devKey,
                conversionListener,
                ctx,
            )
            // Registration is reached only after a non-blank dev key and a successful init. A
            // missing key or an exception leaves the reporter unregistered.
            reportContext.addReportBarrier(this)
        } catch (e: Exception) {
            LLog.re(TAG, "initBeforeAgreement exception", e)
        }
    }

    override fun onGameActivityNewIntent(activity: Activity, newIntent: Intent) {
        // The intent goes to the library only when it carries a data URI. Intents without data are
        // ignored.
        if (newIntent.data != null) {
            AppsFlyerLib.getInstance().performOnDeepLinking(newIntent, activity)
        }
    }

    override fun onGameActivityCreate(activity: Activity) {
        val lifecycleScope = mSDKContext?.lifecycle?.lifecycleScope
        if (lifecycleScope == null) {
            LLog.e(TAG, "onGameActivityCreate. sdkcontext error!")
            // With no scope the tracker is never started, but the gate is still opened so
            // waitBeforeReport cannot suspend forever. tryEmit on a StateFlow always succeeds.
            inited.tryEmit(true)
            return
        }
        LLog.d(TAG, "onGameActivityCreate: start")
        lifecycleScope.launch {

            try {
                // The block returns 1 when non-null params arrive and null otherwise. For example,
                // params at 500 ms log true, and no params log false after 2000 ms. A null
                // mReportContext also gives null right away. startAF runs in every case.
                withTimeoutOrNull(2000) {
                    val reportParams = mReportContext?.initParamsFlow?.first { it != null }
                    if (reportParams == null) null else 1
                }.also {
                    LLog.d(TAG, "onGameActivityCreate wait reportParams success: ${it != null}")
                }

                startAF(activity)

            } catch (throwable: Throwable) {
                LLog.reportTraceLog(TAG, "error onCreate : $throwable")
            }

            // This sits outside the try, so an exception in startAF still opens the gate for
            // waiting reports.
            inited.emit(true)

        }
    }

    /**
     * The dev key is read again instead of being shared with initBeforeAgreement. Custom data and
     * consent are set before start so the first session carries them.
     */
    private fun startAF(activity: Activity) {
        LLog.d(TAG, "=========startAF=========")
        val ctx = SDKConfig.context
        if (ctx == null) {
            LLog.e(TAG, "context is null")
            return
        }
        val devKey: String? =
            AndroidResConfig.getConfigValue(ctx, "lilith_sdk_appsflyer_dev_key", "")
        if (devKey == null || devKey.isBlank()) {
            LLog.e(TAG, "AppsFlyerReporter dev_key is null")
            return
        }
        initData()
        setupDMAConsent()
        AppsFlyerLib.getInstance().start(activity, devKey, object : AppsFlyerRequestListener {
            override fun onSuccess() {
                // The UID is read only after a successful start and then forwarded through
                // reportExtraAfId.
                appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(ctx)
                LLog.d(
                    TAG,
                    "af start success. ad_id = $appsFlyerUID"
                )
                ReportUtil.reportExtraAfId(ctx,appsFlyerUID)
            }

            override fun onError(errorCode: Int, errorMessage: String) {
                LLog.e(
                    TAG,
                    "af start error: $errorCode, msg = $errorMessage"
                )
                LLog.reportThirdErrorLog("appsflyer", errorCode.toString(), errorMessage)
            }
        })

    }

    private fun initData() {
        if (!SDKConfig.isForeign) {
            // The OAID is only requested for non-foreign builds and is delivered through a
            // callback rather than returned.
            ReportUtil.getOaId(SDKConfig.context) { oaid ->
                LLog.d(TAG, "af set oaid = $oaid")
                AppsFlyerLib.getInstance().setOaidData(oaid)
            }
        }
        initAdditionalData()
        AppsFlyerLib.getInstance().setDebugLog(SDKConfig.isDebug)
        AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidId(SDKConfig.context))
        AppsFlyerLib.getInstance().setImeiData(DeviceUtils.getDeviceId(SDKConfig.context))

        try {
            LLog.d(TAG, "initData: set custom data")
            // This must run after initAdditionalData so the map already holds its entries. A
            // failure only logs and does not stop startAF.
            AppsFlyerLib.getInstance().setAdditionalData(customDataMap)
        } catch (e: Exception) {
            LLog.d(TAG, "onCreate: setAdditional fail $e")
        }
    }


    //添加自定义数据
    private fun initAdditionalData() {
        // The outer try stops at the first failing step and keeps whatever entries were already
        // added. The inner try lets a failure in the channel or MAC step fall through to the later
        // steps.
        try {
            customDataMap["server_pkg_name"] = DeviceUtils.getCbtPackageName()
            // The value is "dev" in debug builds and "product" otherwise.
            customDataMap["sdk_debug_mode"] = if (SDKConfig.isDebug) "dev" else "product"

            val ipv6: String? = ReportUtil.ipV6.value
            if (!ipv6.isNullOrBlank()) {
                customDataMap["dap_ipv6"] = ipv6
            }

            val dapInfo = ChannelUtil.getDapInfo(SDKConfig.context)
            try {
                // Only the three named keys are copied, and each only when present in the dap
                // info.
                if (!dapInfo.isNullOrEmpty()) {
                    dapInfo["aos_channel"]?.let { customDataMap["aos_channel"] = it }
                    dapInfo["aos_adid"]?.let { customDataMap["aos_adid"] = it }
                    dapInfo["game_id"]?.let { customDataMap["game_id"] = it }
                }
                customDataMap["mac_address"] = DeviceUtils.getMacAddress(SDKConfig.context).orEmpty()

            } catch (e: Exception) {
                LLog.e(TAG, "af initAdditionalData error!", e)
            }

            val dapChannelInfo = ChannelUtil.getDAPChannelInfo(SDKConfig.context)
            if (!dapChannelInfo.isNullOrBlank()) {
                customDataMap["channel_info"] = dapChannelInfo
            }

            if (SDKConfig.isForeign) {
                val facebookReferrer = ReportUtil.getFacebookAttributionInfo(SDKConfig.context)
                if (facebookReferrer.isNotBlank()) {
                    customDataMap["meta_install_referrer"] = facebookReferrer
                }
            }

            putFirebaseId(customDataMap)
            val dapPresetData = PresetDataManager.getPresetData(LLHLogPresetDataType.DAP)
            // The preset data is added last, so its keys replace any same-named entries set above.
            customDataMap.putAll(dapPresetData)

        } catch (e: Exception) {
            LLog.e(TAG, "af initAdditionalData error!", e)
        }
    }

    /**
     * This returns immediately for non-foreign builds. Otherwise it stores the id under
     * app_instance_id, and an exception is only logged.
     */
    private fun putFirebaseId(concurrentHashMap: ConcurrentHashMap<String, Any?>) {
        LLog.d(TAG, "putFirebaseId: start")
        if (!SDKConfig.isForeign) {
            return
        }
        try {
            val instanceId = ReportUtil.getFirebaseIdFromSp(SDKConfig.context)


            LLog.d(TAG, "putFirebaseId: $instanceId")
            concurrentHashMap["app_instance_id"] = instanceId
        } catch (e: Exception) {
            LLog.re(TAG, "putFirebaseId exception", e)
        }

    }

    /**
     * 根据是否为 EEA 用户设置广告相关的 Consent
     */
    private fun setupDMAConsent() {
        val isEEA = SDKConfig.isEEA
        LLog.d(TAG, "[setupDMAConsent] isEEA=$isEEA")
        // EEA users get forGDPRUser with both flags true. Everyone else gets the non-GDPR form.
        val consent = if (isEEA) {
            // EEA 用户
            AppsFlyerConsent.forGDPRUser(true, true)
        } else {
            // 非 EEA 用户
            AppsFlyerConsent.forNonGDPRUser()
        }
        AppsFlyerLib.getInstance().setConsentData(consent)
    }


    /**
     * Every callback ends in tryNotifyOneLinkAttributes except conversion successes that are
     * organic or not a first launch, which only log.
     */
    private val conversionListener: AppsFlyerConversionListener = object : AppsFlyerConversionListener {
        //Conversion data was returned successfully
        override fun onConversionDataSuccess(conversionData: Map<String, Any>?) {
            if (conversionData == null) {
                return
            }
            for (attrName in conversionData.keys) {
                LLog.d(
                    TAG,
                    "onConversionDataSuccess attribute: $attrName = " + conversionData[attrName]
                )
            }
            val status: String? = conversionData["af_status"] as String?
            val isFirstLaunch: Boolean? = conversionData["is_first_launch"] as Boolean?
            if (status != null && status == "Non-organic") {
                if (isFirstLaunch != null && isFirstLaunch == true) {
                    val attributionData = HashMap<String, String>()
                    for ((key, value) in conversionData) {
                        attributionData[key] = value.toString()
                    }
                    tryNotifyOneLinkAttributes(attributionData, null)
                } else {
                    LLog.d(TAG, "Conversion: Not First Launch")
                }
            } else {
                LLog.d(TAG, "Conversion: This is an organic install.")
            }
        }

        //Getting the conversion data failed
        override fun onConversionDataFail(errorMessage: String?) {
            LLog.d(TAG, "error getting conversion data: $errorMessage")
            // The codes -999 here and -998 in onAttributionFailure keep the two failure kinds
            // apart in the error log.
            LLog.reportThirdErrorLog("appsflyer", "-999", errorMessage)

            tryNotifyOneLinkAttributes(null, errorMessage)
        }

        //The app was opened through a deep link and its attributes were retrieved
        override fun onAppOpenAttribution(attributionData: Map<String, String>?) {
            if (attributionData == null) {
                return
            }
            for (attrName in attributionData.keys) {
                LLog.d(TAG, "onAppOpenAttribution attribute: $attrName = " + attributionData[attrName])
            }
            // The map is copied into a HashMap before forwarding.
            tryNotifyOneLinkAttributes(HashMap(attributionData), null)
        }

        //Retrieving the deep link attributes failed
        override fun onAttributionFailure(errorMessage: String?) {
            LLog.d(TAG, "error onAttributionFailure : $errorMessage")
            LLog.reportThirdErrorLog("appsflyer", "-998", errorMessage)

            tryNotifyOneLinkAttributes(null, errorMessage)
        }
    }

    /**
     * A failure passes null data and its message. A success passes the data, with the "link" value
     * parsed into a Uri, or a null Uri when there is no link. An exception during this is still
     * reported, with null data and the exception message.
     */
    private fun tryNotifyOneLinkAttributes(attributionData: Map<String, String>?, errorMessage: String?) {
        LLog.d(TAG, "========= tryNotifyOneLinkAttributes =========")
        try {
            val link = attributionData?.get("link")
            LLog.d(TAG, "tryNotifyOneLinkAttributes: link = $link, errorMessage = $errorMessage")
            val uri = if (link != null) Uri.parse(link) else null
            mReportContext?.setLaunchDeepLink(0, uri, attributionData, errorMessage)
        } catch (e: Exception) {
            LLog.e(TAG, "tryNotifyOneLinkAttributes", e)
            mReportContext?.setLaunchDeepLink(0, null, null, e.message)
        }
    }

    /**
     * The token is not used. Parameters with an empty key or an empty or null value are dropped
     * before logEvent.
     */
    override fun report(name: String, token: String?, parameters: Map<String, String?>?) {
        LLog.d(TAG, "af report name " + name)
        val ctx = SDKConfig.context
        if (ctx == null) {
            LLog.d(TAG, "af report context is null")
            return
        }
        // 数据上报
        if (TextUtils.isEmpty(name)) {
            LLog.d(TAG, "af report event name is null")
            return
        }
        // A name of 44 characters passes this check and a name of 45 is rejected.
        if (name.length >= 45) {
            LLog.re(TAG, "af report event name is over long")
            return
        }
        try {
            val eventValue: MutableMap<String, Any?> =
                HashMap<String, Any?>()
            if (parameters != null && parameters.isNotEmpty()) {
                for (key in parameters.keys) {
                    val value = parameters[key]
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        eventValue[key] = parameters[key]
                    }
                }
            }
            AppsFlyerLib.getInstance().logEvent(
                ctx, name, eventValue, object : AppsFlyerRequestListener {
                    override fun onSuccess() {
                        LLog.reportTraceDebugLog(TAG, "$name, Event report successful")
                    }

                    override fun onError(errorCode: Int, errorMessage: String) {
                        LLog.re(
                            TAG,
                            "$name, Event failed to be sent: Error code: $errorCode, Error description: $errorMessage"
                        )
                    }
                })

        } catch (e: Exception) {
            LLog.w(TAG, "af report is exception:$e")
        }
    }

    /**
     * Unlike report, there is no check for an empty or overlong name, and the token is not used.
     */
    override fun reportWithRevenue(
        name: String,
        token: String?,
        currency: String,
        revenue: Double,
        parameters: Map<String, String?>?) {
        try {
            LLog.d(
                TAG,
                "report Revenue name = $name, currency = $currency, revenue = $revenue"
            )
            val ctx = SDKConfig.context
            if (ctx == null) {
                LLog.d(TAG, "af reportWithRevenue context is null")
                return
            }
            val eventValue: MutableMap<String, Any?> =
                LinkedHashMap<String, Any?>()
            if (parameters != null && parameters.isNotEmpty()) {
                for (key in parameters.keys) {
                    val value = parameters[key]
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        eventValue[key] = parameters[key]
                    }
                }
            }
            // Currency and revenue are written after the parameters, so they replace any caller
            // keys with the same names.
            eventValue["af_currency"] = currency
            eventValue["af_revenue"] = revenue
            // Any casing of Purchase is sent as the library's purchase event type with a result
            // listener. Other names are logged under their own name with no listener.
            if ("Purchase".equals(name, ignoreCase = true)) {
                AppsFlyerLib.getInstance().logEvent(
                    ctx, AFInAppEventType.PURCHASE, eventValue,
                    object : AppsFlyerRequestListener {
                        override fun onSuccess() {
                            LLog.reportTraceDebugLog(TAG, "$name, Event report successful")
                        }

                        override fun onError(errorCode: Int, errorMessage: String) {
                            LLog.re(
                                TAG,
                                "$name, Event failed to be sent: Error code: $errorCode, Error description: $errorMessage"
                            )
                        }
                    })
            } else {
                AppsFlyerLib.getInstance().logEvent(ctx, name, eventValue)
            }
        } catch (e: Exception) {
            LLog.w(TAG, "af reportWithRevenue is exception.", e)
        }
    }

    /**
     * This sends an activation event through report, with event_value1 set to the user's appUid as
     * a string.
     */
    override fun reportRegister(user: User) {
        LLog.d(TAG, "af reportRegister: ")
        try {
            val parameters = HashMap<String, String?>()
            parameters["event_value1"] = user.appUid.toString()
            report("activation", null, parameters)

        }catch (e: Exception) {
            LLog.re(TAG, "reportRegister exception", e)

        }
    }


}
