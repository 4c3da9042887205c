package com.galnotra.sdk.base.network

import com.galnotra.sdk.common.error.ServerErrorMsg
import org.json.JSONException
import org.json.JSONObject

/**
 * A backend answer, {"code": int, "msg": string, "data": {...}}: code 0 is success. The tip the
 * server sends with an error code is kept in ServerErrorMsg for the error helpers.
 */
class JsonResponse private constructor(private val code: Int, private val msg: String?, private val data: JSONObject?) {

    fun getCode(): Int = code

    fun getMsg(): String? = msg

    fun getData(): JSONObject? = data

    companion object {
        /** Parses the answer to the request on [path]; null when [text] is not a JSON object. */
        @JvmStatic
        fun parseData(path: String, text: String?): JsonResponse? {
            return try {
                val json = JSONObject(text ?: return null)
                val code = json.optInt("code")
                val msg = json.optString("msg", null)
                if (code != 0) ServerErrorMsg.put(code, msg)
                JsonResponse(code, msg, json.optJSONObject("data"))
            } catch (e: JSONException) {
                null
            }
        }
    }
}
