package com.galnotra.sdk.base.report

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.context.SDKContext

/**
 * One third-party analytics library that the SDK reports to. LLHReport calls each step on every
 * registered strategy; a strategy overrides the steps its library needs.
 */
open class BaseReportStrategy(val reportType: String) {
    /** Set-up that needs no user agreement, at SDK init. */
    open fun initBeforeAgreement(sdkContext: SDKContext, reportContext: ReportContext) {
    }

    /** Starts the library, at SDK init after initBeforeAgreement. */
    open fun start(sdkContext: SDKContext, reportContext: ReportContext) {
    }

    open fun initChannelInfo(context: Context) {
    }

    open fun onGameActivityCreate(activity: Activity) {
    }

    open fun onGameActivityNewIntent(activity: Activity, newIntent: Intent) {
    }

    open fun report(name: String, token: String?, parameters: Map<String, String?>?) {
    }

    open fun reportWithRevenue(name: String, token: String?, currency: String, revenue: Double,
                               parameters: Map<String, String?>?) {
    }

    open fun reportRegister(user: User) {
    }
}
