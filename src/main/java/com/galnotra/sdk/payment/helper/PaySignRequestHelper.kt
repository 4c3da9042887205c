package com.galnotra.sdk.payment.helper

import android.os.Bundle
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.context.SDKContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Asks the pay server to sign an order: it records the order and answers the channel's pay
 * parameters ("pay_params"). The answer reaches the callback on the main thread, while the SDK runs.
 */
class PaySignRequestHelper(private val sdkContext: SDKContext) {

    class PaySignResult(private val data: JSONObject?, val extra: Bundle?) {
        fun getData(): JSONObject? = data
    }

    interface Callback {
        fun onSuccess(signResult: PaySignResult)

        fun onFail(code: Int, message: String)
    }

    fun sendPaySignRequest(params: Map<String, String>, extra: Bundle?, callback: Callback) {
        val scope = sdkContext.lifecycle?.lifecycleScope ?: return callback.onFail(NOT_RUNNING, "the SDK is not running")
        scope.launch {
            val response = withContext(Dispatchers.IO) { HttpsEngine().postHttpsRequestSync(PATH, params) }
            answer(response, extra, callback)
        }
    }

    companion object {
        /** Tells [callback] what the pay server's [response] to a sign request holds: the pay data, or why there is none. */
        @JvmStatic
        fun answer(response: HttpsEngine.Response, extra: Bundle?, callback: Callback) {
            JsonResponse.answer(PATH, response, { callback.onSuccess(PaySignResult(it, extra)) }) { code, msg -> callback.onFail(code, msg ?: "") }
        }

        const val PATH = "/v2/api/sdk/pay/sign"
        private const val NOT_RUNNING = -1
    }
}
