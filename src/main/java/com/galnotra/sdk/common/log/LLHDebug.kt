package com.galnotra.sdk.common.log

import com.galnotra.sdk.base.config.SDKConfig

/** The game's switch for the SDK's debug mode, which SDKConfig.isDebug holds. */
object LLHDebug {
    var debugMode: Boolean
        get() = SDKConfig.isDebug
        set(value) {
            SDKConfig.isDebug = value
        }
}
