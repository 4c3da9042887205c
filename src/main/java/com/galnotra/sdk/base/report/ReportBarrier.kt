package com.galnotra.sdk.base.report

/** Holds the SDK's third-party reports back until a strategy is ready for them. */
interface ReportBarrier {
    suspend fun waitBeforeReport()
}
