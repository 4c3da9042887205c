package com.galnotra.sdk.core.bean

import org.json.JSONObject

/** The report part of the SDK's remote config, kept as the backend sent it. */
class ReportJsonInfo(val json: JSONObject)
