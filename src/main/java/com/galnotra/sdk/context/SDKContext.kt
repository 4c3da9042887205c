package com.galnotra.sdk.context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/** What the SDK's parts share while the SDK runs, from init until unInit. */
class SDKContext {
    /** The SDK's lifecycle; null once the SDK is uninitialised. */
    var lifecycle: Lifecycle? = Lifecycle()
        private set

    fun destroy() {
        lifecycle?.lifecycleScope?.cancel()
        lifecycle = null
    }

    class Lifecycle {
        /** Work on the main thread that ends with the SDK. */
        val lifecycleScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }
}
