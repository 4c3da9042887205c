package com.galnotra.sdk.base.model

/** What the game passes to initSDKConfig: the environment whose Parkway config the SDK loads. */
class LLHConfiguration {
    var envId: String = ""
}
