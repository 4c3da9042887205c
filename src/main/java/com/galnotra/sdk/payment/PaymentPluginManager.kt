/*
 * Keeps one process-wide registry that maps each PayType to a BasePayStrategy subclass and builds
 * strategy instances from it on demand. Registration by class name drops channels whose switch or
 * credentials in SDKConfig are missing. getPayStrategy checks the channel again, needs an
 * SDKContext set beforehand through setSDKContext and a non-null Activity, and passes construction
 * to BasePayStrategy.createStrategy. The map is a plain HashMap with no locking, and a later put
 * for the same type replaces the earlier class.
 */
package com.galnotra.sdk.payment

import android.app.Activity
import android.text.TextUtils
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext

/**
 * 支付策略注册管理器
 *
 * 管理各渠道支付实现的类名，动态加载支付策略。
 * Payment Strategy Registration Manager
 */
class PaymentPluginManager private constructor() {

    companion object {

        /**
         * log tag
         */
        private const val TAG = "PayDependencyManager"

        /**
         * Created eagerly when the companion is initialised, so every getInstance call returns
         * this same object.
         */
        private val instance: PaymentPluginManager = PaymentPluginManager()

        fun getInstance(): PaymentPluginManager {
            return instance
        }
    }

    /**
     * 支付介质和具体支付类名的映射
     */
    private val sPayMap: MutableMap<PayType, Class<out BasePayStrategy>> = HashMap()

    /**
     * Stays null until setSDKContext is called, and while it is null getPayStrategy returns null
     * for every type.
     */
    private var mSDKContext: SDKContext? = null

    fun setSDKContext(sdkContext: SDKContext?) {
        this.mSDKContext = sdkContext
    }

    /**
     * 支付介质和具体支付类名的配置
     *
     * 使用指定的 ClassName 加载具体的支付类，用于使用具体的支付实现, 如：【微信支付】
     */
    fun put(type: PayType, className: String) {
        // The switch is read at registration time, so a channel enabled afterwards needs another
        // put call before it gets a map entry.
        if (!isPayValid(type)) {
            return
        }
        try {
            // The cast is unchecked and does not fail here. A class that is not a BasePayStrategy
            // is rejected by the isAssignableFrom test in the overload below.
            @Suppress("UNCHECKED_CAST")
            val clazz = Class.forName(className) as Class<out BasePayStrategy>
            put(type, clazz)
        } catch (e: ClassNotFoundException) {
            // Only a missing class is caught. The channel is then logged at debug level and left
            // unregistered.
            LLog.d(TAG, "there is no $className")
        }
    }

    /**
     * 支付介质和具体支付类的配置
     *
     * 使用指定的支付类, 用于使用具体的支付实现.
     */
    fun put(type: PayType, clazz: Class<out BasePayStrategy>) {
        // This overload skips isPayValid, so it registers a class whatever the switches say.
        // getPayStrategy still filters such types by isPayValid.
        if (!BasePayStrategy::class.java.isAssignableFrom(clazz)) {
            return
        }
        sPayMap[type] = clazz
    }

    /**
     * Create PayStrategy instance
     *
     * 创建支付实例
     */
    fun getPayStrategy(
        activity: Activity?,
        payType: PayType,
        listener: BasePayStrategy.PayListener?,
    ): BasePayStrategy? {
        val sdkContext = mSDKContext
        if (activity == null || sdkContext == null) {
            LLog.e(TAG, "getPayStrategy: activity or sdkContext is null")
            return null
        }
        // Checked again on every call because the switches and credentials may differ from those
        // seen when the class was registered.
        if (!isPayValid(payType)) {
            LLog.e(TAG, "getPayStrategy: payType is invalid")
            return null
        }
        val clazz = sPayMap[payType]
        return if (clazz == null || !BasePayStrategy::class.java.isAssignableFrom(clazz)) {
            null
        } else {
            BasePayStrategy.createStrategy(sdkContext, activity, payType, clazz, listener)
        }
    }

    /**
     * 判断 pay type 所对应的模块是否有效
     */
    fun isModuleValid(payType: PayType): Boolean {
        // Unlike getPayStrategy, this check ignores the switches and only reports whether a usable
        // class is registered.
        val clazz = sPayMap[payType]
        return clazz != null && BasePayStrategy::class.java.isAssignableFrom(clazz)
    }

    /**
     * 检查支付渠道配置是否有效
     */
    fun isPayValid(payType: PayType): Boolean {
        val readOnlyConfigBundle = SDKConfig.readOnlyConfigBundle
        val configParams = SDKConfig.configParams
        return when (payType) {
            // Every bundle switch defaults to false, so a missing key disables the channel.
            PayType.TYPE_ALI,
            PayType.TYPE_ALI_ACL -> readOnlyConfigBundle
                .getBoolean("lilith_sdk_switch_p_ali", false)

            PayType.TYPE_WECHAT -> {
                // The WeChat appId goes through checkParam, which uses TextUtils.isEmpty, so a
                // whitespace-only appId passes here, unlike the isNullOrBlank checks on other
                // channels.
                readOnlyConfigBundle.getBoolean("lilith_sdk_switch_p_wt", false) &&
                    checkParam(configParams.getWechatAppId())
            }

            PayType.TYPE_GOOGLE -> {
                readOnlyConfigBundle.getBoolean("lilith_sdk_switch_p_g", false)
            }

            // Virtual payment depends only on SDKConfig.isPublication, not on a bundle switch.
            PayType.TYPE_VIRTUAL -> SDKConfig.isPublication

            // 支付宝签约支付
            PayType.TYPE_ALI_SIGN_CONTRACT -> {
                readOnlyConfigBundle.getBoolean("lilith_sdk_switcher_pay_ali_sign_contract", false)
            }

            PayType.TYPE_OPPO -> {
                // The OPPO secret comes from the Android resource config with an empty default,
                // and a blank secret disables OPPO even when its switch is on.
                val oppoSecret = AndroidResConfig.getConfigValue(
                    SDKConfig.context, "lilith_sdk_oppo_secret", ""
                )
                !oppoSecret.isNullOrBlank() && readOnlyConfigBundle
                    .getBoolean("lilith_sdk_switch_p_oppo", false)
            }

            PayType.TYPE_HONOR -> {
                val isHonorPayEnabled = readOnlyConfigBundle
                    .getBoolean("lilith_sdk_switch_p_honor", false)

                // Honor needs its switch on and both honorAppId and honorCpId non-blank, and the
                // ids are read only when the switch is on.
                if (isHonorPayEnabled) {
                    val honorAppId = SDKConfig.configParams.honorAppId
                    val honorCpId = SDKConfig.configParams.honorCpId

                    // 检查 AppId 和 CpId 是否已配置
                    !honorAppId.isNullOrBlank() && !honorCpId.isNullOrBlank()
                } else {
                    false
                }
            }

            PayType.TYPE_XIAOMI -> {
                readOnlyConfigBundle.getBoolean(
                    "lilith_sdk_switch_p_xiaomi", false
                )
            }

            PayType.TYPE_VIVO -> {
                // 如果开关关闭, 无论配置是否正确, 都不提供 VIVO 支付渠道
                val isVivoPayEnabled = readOnlyConfigBundle.getBoolean(
                    "lilith_sdk_switch_p_vivo", false
                )
                // The vivo appId is looked up only when the switch is on, and a blank value still
                // disables the channel.
                if (isVivoPayEnabled) {
                    // 开关打开, 检查本地配置的 APPID 是否正确
                    val appId = AndroidResConfig.getConfigValue(SDKConfig.context, "lilith_sdk_vivo_appid", "")
                    !appId.isNullOrBlank()
                } else {
                    false
                }
            }

            else -> false
        }
    }

    private fun checkParam(parma: String?): Boolean {
        return !TextUtils.isEmpty(parma)
    }
}
