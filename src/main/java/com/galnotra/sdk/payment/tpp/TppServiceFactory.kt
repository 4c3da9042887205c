package com.galnotra.sdk.payment.tpp

import android.app.Activity
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.runOnUiThread
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.domestic.utils.TppErrMsgUtils
import com.galnotra.sdk.payment.PaymentPluginManager
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The payment page's way to the pay channels: which ones it offers, paying an order through the
 * chosen one, and the player's deduct-agreement status on the pay server.
 */
class TppServiceFactory private constructor() {

    companion object {
        private const val QUERY_AGREEMENT = "/v2/api/sdk/pay/query_agreement_sign"

        /** The page's channels, in the order it lists them. */
        private val PAGE_TYPES = listOf(PayType.TYPE_ALI, PayType.TYPE_WECHAT, PayType.TYPE_ALI_SCAN, PayType.TYPE_WECHAT_SCAN)

        private val instance = TppServiceFactory()

        @JvmStatic
        fun getInstance() = instance
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Where the pay server tells the game's server of paid orders, as the game set it; null leaves its default. */
    @Volatile
    var notifyUrl: String? = null

    /** The channels that are switched on and built in. */
    fun getAvailablePayTypes(): List<PayType> {
        val manager = PaymentPluginManager.getInstance()
        return PAGE_TYPES.filter { manager.isPayValid(it) && manager.isModuleValid(it) }
    }

    /** Pays [request] through its channel for the current user; the role is the page's "role_id" extra. */
    fun requestPayAsync(activity: Activity, request: TppPaymentRequest, callback: ResultCallback<TppPayResult, Unit>) {
        val strategy = PaymentPluginManager.getInstance().getPayStrategy(activity, request.payType) { type, success, errCode, _ ->
            callback.onResult(
                if (success) CallResult.Success(TppPayResult(type, request.value))
                else CallResult.Error(errCode, TppErrMsgUtils.getTppErrMsg(errCode), Unit)
            )
        }
        if (strategy == null) {
            callback.onResult(CallResult.Error(-1, TppErrMsgUtils.getTppErrMsg(-1), Unit))
            return
        }
        val user = UserManager.getInstance().getCurrentUser()
        val payInfo = linkedMapOf(
            "pay_type" to request.payType.payType.toString(),
            "app_uid" to (user?.appUid?.toString() ?: ""),
            "app_token" to (user?.appToken ?: ""),
            "goods_id" to (request.goodsId ?: ""),
            "role_id" to (activity.intent.getStringExtra("role_id") ?: ""),
            "currency_type" to (request.currency ?: "CNY"),
            "context" to (request.ext ?: ""),
        )
        notifyUrl?.let { payInfo["notify_url"] = it }
        val initInfo = HashMap<String, String>()
        request.notifyArea?.let { initInfo["notify_area"] = it }
        val productInfo = hashMapOf(
            "pay_value" to request.value.toString(),
            "pay_name" to (request.name ?: ""),
            "pay_desc" to (request.desc ?: ""),
            "open_goods_id" to (request.goodsId ?: ""),
            "call_id" to UUID.randomUUID().toString(),
        )
        strategy.startPay(payInfo, initInfo, productInfo)
    }

    /** Asks the pay server whether the current user signed a deduct agreement. */
    fun queryAgreementPaySignStatusAsync(callback: ResultCallback<TppPaymentAgreementSignStatus, Unit>) {
        val user = UserManager.getInstance().getCurrentUser()
        val params = mapOf("app_uid" to (user?.appUid?.toString() ?: ""), "app_token" to (user?.appToken ?: ""))
        scope.launch {
            val response = HttpsEngine().postHttpsRequestSync(QUERY_AGREEMENT, params)
            val json = if (response.isSuccess()) JsonResponse.parseData(QUERY_AGREEMENT, response.getResponseMsg()) else null
            val result: CallResult<TppPaymentAgreementSignStatus, Unit> = when {
                json?.getData() == null -> CallResult.Error(json?.getCode() ?: -2, json?.getMsg() ?: response.getResponseMsg(), Unit)
                json.getData()!!.optBoolean("signed") -> CallResult.Success(TppPaymentAgreementSignStatus.SIGNED)
                else -> CallResult.Success(TppPaymentAgreementSignStatus.UNSIGNED)
            }
            runOnUiThread { callback.onResult(result) }
        }
    }
}
