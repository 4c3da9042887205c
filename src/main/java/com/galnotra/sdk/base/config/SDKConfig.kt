package com.galnotra.sdk.base.config

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.galnotra.sdk.common.util.PropertiesUtil
import com.galnotra.sdk.core.bean.ParkWayInfo
import java.util.Properties

/**
 * The SDK's process-wide settings: the application context, the build flavour and the
 * environment id the game chose, and the config params read from assets/sdk_config.properties.
 */
object SDKConfig {
    @JvmStatic
    var context: Context? = null

    /** The game's application, as init got it. */
    @JvmStatic
    var application: Application? = null

    @JvmStatic
    var isForeign: Boolean = false

    /** The user is in the European Economic Area: ad consent is asked under the GDPR. */
    @JvmStatic
    var isEEA: Boolean = false

    @JvmStatic
    var isFarlight: Boolean = false

    /** The game runs the SDK in debug mode (LLHDebug). */
    @JvmStatic
    var isDebug: Boolean = false

    /** The app is under a store's review: compliance answers are not acted on. */
    @JvmStatic
    var isAudit: Boolean = false

    /** The game holds its publication licence: identified minors' parents get a notice. */
    @JvmStatic
    var isPublication: Boolean = false

    /** The orientation the SDK's own pages are shown in, as the game set it. */
    @JvmStatic
    var orientation: Int = -1

    /** The Parkway config that initSDKConfig loaded: the app's ids and its channel keys. */
    @JvmStatic
    var parkWayInfo: ParkWayInfo? = null

    private var envId: String = ""

    @JvmStatic
    fun getEnvId(): String = envId

    @JvmStatic
    fun setEnvId(envId: String) {
        this.envId = envId
    }

    @JvmStatic
    val configParams: ConfigParams by lazy {
        val file = PropertiesUtil.getProperties(FILE) ?: Properties()
        ConfigParams(
            mainUrl = file.getProperty("main_url"),
            audit = file.getProperty("audit").toBoolean(),
            publication = file.getProperty("publication").toBoolean(),
            gdtAppId = file.getProperty("gdt_app_id"),
            gdtAppKey = file.getProperty("gdt_app_key"),
            wechatAppId = file.getProperty("wechat_app_id"),
            honorAppId = file.getProperty("honor_app_id"),
            honorCpId = file.getProperty("honor_cp_id"),
            forbiddenLoginOrRegister = file.getProperty("forbidden_login_or_register").toBoolean(),
        )
    }

    /** The switches of sdk_config.properties (lilith_sdk_switch*), such as which pay channels are on. */
    @JvmStatic
    val readOnlyConfigBundle: Bundle by lazy {
        Bundle().apply {
            PropertiesUtil.getProperties(FILE)?.forEach { (key, value) ->
                if (key.toString().startsWith("lilith_sdk_switch")) putBoolean(key.toString(), value.toString().toBoolean())
            }
        }
    }

    private const val FILE = "sdk_config.properties"

    class ConfigParams(
        var mainUrl: String? = null,
        var distributionUrl: String? = null,
        var audit: Boolean = false,
        var publication: Boolean = false,
        var gdtAppId: String? = null,
        var gdtAppKey: String? = null,
        private var wechatAppId: String? = null,
        var honorAppId: String? = null,
        var honorCpId: String? = null,
        private var forbiddenLoginOrRegister: Boolean = false,
    ) {
        fun getWechatAppId(): String? = wechatAppId

        /** Whether the game takes no new logins or registrations. */
        fun isForbiddenLoginOrRegister(): Boolean = forbiddenLoginOrRegister
    }
}
