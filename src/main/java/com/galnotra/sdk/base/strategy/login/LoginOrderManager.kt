package com.galnotra.sdk.base.strategy.login

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.constant.LoginType

/** The order of the login panel's choices. */
object LoginOrderManager {
    /** The third-party logins a player may pick, in the panel's order: those the app's Parkway config switches on. */
    fun getOrderedManualThirdPartyLoginTypes(): List<LoginType> =
        listOfNotNull(LoginType.TYPE_WECHAT.takeIf { SDKConfig.parkWayInfo?.featureSwitch?.loginWechat == 1 })
}
