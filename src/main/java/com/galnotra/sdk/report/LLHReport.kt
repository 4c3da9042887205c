package com.galnotra.sdk.report

import android.content.Context
import com.galnotra.sdk.common.util.LLog

/** The SDK's reporting: Lilith's own events and the third-party report strategies. */
object LLHReport {
    /** Still to come with the reports area: the params the game server adds to its reports. */
    fun getGameServerReportParams(context: Context): Map<String, String>? {
        LLog.w("LLHReport", "the reports area is not built yet")
        return null
    }
}
