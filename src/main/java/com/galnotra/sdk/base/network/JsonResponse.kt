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
        /** The request did not reach the backend or its answer was not JSON. */
        const val NETWORK_ERROR = -2

        /**
         * Hands the data of [response], the answer to the request on [path], to [onSuccess], or its
         * error code and message to [onFail]: [NETWORK_ERROR] and the raw answer when it is not JSON.
         */
        @JvmStatic
        fun answer(path: String, response: HttpsEngine.Response, onSuccess: (JSONObject?) -> Unit, onFail: (Int, String?) -> Unit) {
            val json = if (response.isSuccess()) parseData(path, response.getResponseMsg()) else null
            when {
                json == null -> onFail(NETWORK_ERROR, response.getResponseMsg())
                json.code != 0 -> onFail(json.code, json.msg)
                else -> onSuccess(json.data)
            }
        }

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
