package com.galnotra.sdk.base.lifecycle

import android.os.Bundle
import com.galnotra.sdk.base.observer.Observables

/** Tells the SDK's parts how the app was opened. */
object AppLifecycle {
    @JvmStatic
    fun notifyLaunchFromThirdParty(from: LaunchFrom, data: Bundle) {
        Observables.getInternal().notifyCmd(Observables.CMD_LAUNCH_FROM_THIRD_PARTY, from, data)
    }
}
