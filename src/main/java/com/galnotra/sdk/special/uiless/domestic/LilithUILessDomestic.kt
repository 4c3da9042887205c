package com.galnotra.sdk.special.uiless.domestic

import android.app.Activity
import android.app.Application
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.compliance.ComplianceServiceFactory
import com.galnotra.sdk.domestic.abuse.AbusePreventionManager

/**
 * The domestic SDK for games that draw their own menus: on top of the common SDK it runs the
 * anti-addiction heartbeat while the game's activity is in front.
 */
class LilithUILessDomestic private constructor() : LilithSDK() {
    override fun init(application: Application) {
        super.init(application)
        addManager(AbusePreventionManager())
    }

    override fun reportPause(activity: Activity) {
        super.reportPause(activity)
        ComplianceServiceFactory.instance.cancelHeartBeat()
    }
}
