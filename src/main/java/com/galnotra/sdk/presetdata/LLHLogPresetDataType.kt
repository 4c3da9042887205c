package com.galnotra.sdk.presetdata

/** The kinds of preset data that the SDK's reports carry. */
enum class LLHLogPresetDataType {
    /** What DAP, the data platform, knows a report's app and device by. */
    DAP,
}
