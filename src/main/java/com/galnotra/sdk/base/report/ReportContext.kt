package com.galnotra.sdk.base.report

import android.net.Uri
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.bean.ReportJsonInfo
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * What the report strategies share: the strategies themselves, the report part of the SDK's config
 * once initSDKConfig has loaded it, the barriers that hold third-party reports back, and the deep
 * link the app was launched with.
 */
class ReportContext(val strategies: List<BaseReportStrategy>) {
    /** Null until initSDKConfig has loaded the config. */
    val initParamsFlow = MutableStateFlow<ReportJsonInfo?>(null)
    private val barriers = CopyOnWriteArrayList<ReportBarrier>()

    fun addReportBarrier(barrier: ReportBarrier) {
        barriers.add(barrier)
    }

    /** Returns once every barrier lets reports through. */
    suspend fun awaitBarriers() {
        barriers.forEach { it.waitBeforeReport() }
    }

    /** The deep link an attribution library found for this launch, or why it found none. */
    fun setLaunchDeepLink(type: Int, uri: Uri?, data: Map<String, String>?, errorMessage: String?) {
        LLog.reportTraceLog("ReportContext", "launch deep link ($type): $uri, $data, error: $errorMessage")
    }
}
