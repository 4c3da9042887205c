/*
 * Runs a WeChat app payment. doPay builds the signing parameters, keeps a copy in mLocalPayInfo,
 * checks the WeChat API and app, then asks the server for a signature. mPaySignCallback parses the
 * server's pay_params into mPayReq, registers mWechatObserver and sends the request to WeChat. The
 * result comes back through BaseWXPayEntryActivity as command 201; the observer matches prepayId
 * against mPayReq, maps the error code and unregisters itself. notifyPayFinish shows failure
 * toasts on the main thread before passing the result to the base class, and a lifecycle observer
 * removes both observers when the host activity is destroyed.
 */
package com.galnotra.sdk.base.strategy.pay.wechat;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.domestic.strategy.pay.BaseDomesticPayStrategy;
import com.galnotra.sdk.payment.helper.PaySignRequestHelper;
import com.galnotra.sdk.plugin_pay.pay_wechat.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能：微信支付
 */
public class WechatPayStrategy extends BaseDomesticPayStrategy {
    /**
     * Null when no activity or no app id was given; doPay then fails with 10032000.
     */
    private IWXAPI mApi;
    private String mWechatAppId;
    private PayReq mPayReq;

    private static final String TAG = "WechatPayStrategy";

    protected WechatPayStrategy(SDKContext sdkContext, Activity activity,
                                PayType type, BasePayStrategy.PayListener listener) {
        super(sdkContext, activity, type, listener);

        if (activity != null) {
            mWechatAppId = SDKConfig.INSTANCE.getConfigParams()
                    .getWechatAppId();
            if (!TextUtils.isEmpty(mWechatAppId)) {
                mApi = WXAPIFactory.createWXAPI(activity, mWechatAppId);
                mApi.registerApp(mWechatAppId);
            }

            // Tied to the host activity's class name; on its destroy it unregisters the payment
            // observer and itself.
            mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {
                @Override
                protected void onDestroy() {
                    Observables.getInternal().deleteObserver(mWechatObserver);
                    Observables.getInternal().deleteObserver(mActivityLifeCycleObserver);
                }
            };
            Observables.getInternal().addObserver(mActivityLifeCycleObserver, 1);
        }
    }

    // 本地保存支付的各项参数,后面回调时需要使用
    private final Map<String, String> mLocalPayInfo = new HashMap<>();

    // 签名回调
    private final PaySignRequestHelper.Callback mPaySignCallback = new PaySignRequestHelper.Callback() {
        // Turns the server's signing reply into a WeChat PayReq and sends it.
        @Override
        public void onSuccess(PaySignRequestHelper.PaySignResult signResult) {
            // 拿到payParams
            JSONObject payParams = signResult.getData();

            // A reply without data, or no WeChat API, ends the payment with 10032008.
            if (payParams == null || mApi == null) {
                notifyPayFinish(false,
                        10032008, mLocalPayInfo);
                return;
            }

            // Each signing reply builds a fresh request; mWechatObserver later compares the
            // response's prepayId against this object.
            mPayReq = new PayReq();
            mPayReq.appId = mWechatAppId;

            try {
                // 解析服务器返回的json
                // pay_params holds a JSON string, so it is parsed a second time; a missing key or
                // malformed JSON throws and is reported below as 10032007.
                JSONObject payInfo = new JSONObject(payParams.getString("pay_params"));

                // 设置微信支付参数
                if (payInfo.has("partnerId")) {
                    // The codes 10032001 through 10032006 stand, in order, for a missing
                    // partnerId, prepayId, package, nonceStr, timeStamp or sign; the first one
                    // missing ends the payment, and nothing is sent to WeChat.
                    mPayReq.partnerId = payInfo.getString("partnerId");
                } else {// 异常处理
                    notifyPayFinish(false,
                            10032001,
                            mLocalPayInfo);
                    return;
                }

                if (payInfo.has("prepayId")) {
                    mPayReq.prepayId = payInfo.getString("prepayId");
                } else {// 异常处理
                    notifyPayFinish(false,
                            10032002,
                            mLocalPayInfo);
                    return;
                }

                if (payInfo.has("package")) {
                    // The JSON key "package" fills the packageValue field.
                    mPayReq.packageValue = payInfo.getString("package");
                } else {// 异常处理
                    notifyPayFinish(false,
                            10032003,
                            mLocalPayInfo);
                    return;
                }

                if (payInfo.has("nonceStr")) {
                    mPayReq.nonceStr = payInfo.getString("nonceStr");
                } else {// 异常处理
                    notifyPayFinish(false,
                            10032004, mLocalPayInfo);
                    return;
                }

                if (payInfo.has("timeStamp")) {
                    mPayReq.timeStamp = payInfo.getString("timeStamp");
                } else {// 异常处理
                    notifyPayFinish(false,
                            10032005,
                            mLocalPayInfo);
                    return;
                }

                if (payInfo.has("sign")) {
                    mPayReq.sign = payInfo.getString("sign");
                } else {// 异常处理
                    notifyPayFinish(false,
                            10032006, mLocalPayInfo);
                    return;
                }
                // Registered just before sendReq so the command 201 broadcast for this request is
                // caught.
                Observables.getInternal().addObserver(mWechatObserver,
                        0);
                mApi.sendReq(mPayReq);
            } catch (Exception e) {
                LLog.w(TAG, "e:", e);
                notifyPayFinish(false,
                        10032007, mLocalPayInfo);
            }
        }

        @Override
        public void onFail(int code, String message) {
            // The server's error code is forwarded unchanged.
            notifyPayFinish(false, code, mLocalPayInfo);
        }
    };

    // 微信支付回调
    private final WechatPayCallbackObserver mWechatObserver = new WechatPayCallbackObserver() {
        @Override
        protected void onPayResp(PayResp resp) {
            // A response with no request built yet ends with 10032009; the observer stays
            // registered in that case.
            if (mPayReq == null) {
                notifyPayFinish(false,
                        10032009, mLocalPayInfo);
                return;
            }
            // A response whose prepayId differs from the current request is rejected with 10032010
            // and reported.
            if (resp != null && resp.prepayId.equals(mPayReq.prepayId)) {
                switch (resp.errCode) {
                    // User cancel becomes -40, which notifyPayFinish logs as a cancel trace
                    // without a toast.
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        notifyPayFinish(false,
                                -40
                                , mLocalPayInfo);
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        notifyPayFinish(true, 0, mLocalPayInfo);
                        break;
                    // Any other WeChat code is logged and reported, then forwarded as the error
                    // code itself.
                    default:
                        if (mType != null) {
                            LLog.re(mType.name(),
                                    "Pay failed, errCode = " + resp.errCode
                                            + ", errMsg = " + resp.errStr);
                        }
                        LLog.reportThirdErrorLog("pay_wechat", String.valueOf(resp.errCode), resp.errStr);
                        notifyPayFinish(false, resp.errCode, mLocalPayInfo);
                        break;
                }
            } else {
                notifyPayFinish(false,
                        10032010, mLocalPayInfo);
                LLog.reportThirdErrorLog("pay_wechat", String.valueOf(10032010), "");
            }
            // Unregisters after one matched or mismatched response, so later broadcasts are not
            // handled twice.
            Observables.getInternal().deleteObserver(mWechatObserver);
        }
    };

    private ActivityLifeCycleObserver mActivityLifeCycleObserver;

    @Override
    protected View getPayButton() {
        if (getActivity() != null) {
            RadioButton button = new RadioButton(getActivity());
            button.setId(R.id.lilith_sdk_domestic_radio_pay_wechat);
            button.setButtonDrawable(R.drawable.lilith_sdk_domestic_wechat_pay);
            button.setText("");
            button.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return button;
        }
        return null;
    }

    @Override
    protected void doPay(final Map<String, String> payInfo,
                         final Map<String, String> initInfo, final Map<String, String> convertedInfo) {
        // 准备签名所需的参数
        final Map<String, String> params = new LinkedHashMap<>();
        // 加入支付定单信息
        if (payInfo != null) {
            // payInfo is copied first, so the keys written below overwrite any entries with the
            // same names; LinkedHashMap keeps insertion order.
            params.putAll(payInfo);
        }

        if (convertedInfo != null) {
            // 商品描述、金额、名称等支付参数
            params.put(
                    "body",
                    convertedInfo.get("pay_desc"));
            // total_fee and unit_price both take pay_value.
            params.put(
                    "total_fee",
                    convertedInfo.get("pay_value"));
            params.put(
                    "subject",
                    convertedInfo.get("pay_name"));
            params.put(
                    "unit_price",
                    convertedInfo.get("pay_value"));
            params.put(
                    "call_id",
                    convertedInfo.get("call_id"));
        }

        params.put("env_id", SDKConfig.INSTANCE.getEnvId());

        // initInfo is dereferenced here, so callers must pass a non-null map.
        if (initInfo.containsKey("notify_area")) {
            params.put("notify_area",
                    initInfo.get("notify_area"));
        }

        // 微信app支付用到trade_type字段
        params.put("trade_type", "APP");

        // 微信支付用到currency字段
        params.put("currency", "CNY");

        // 保存参数
        mLocalPayInfo.putAll(params);

        SDKContext client = mSDKContext;
        IWXAPI api = mApi;
        // A missing API (no activity or app id) or SDK context fails with 10032000 before any
        // network call.
        if ((api == null) || (client == null)) {
            notifyPayFinish(false,
                    10032000, mLocalPayInfo);
            return;
        }

        // -45 produces the "not installed" toast in notifyPayFinish.
        if (!api.isWXAppInstalled()) {
            notifyPayFinish(false,
                    -45, mLocalPayInfo);
            return;
        }

        PaySignRequestHelper paySignHelper = new PaySignRequestHelper(client);
        // The result arrives in mPaySignCallback.
        paySignHelper.sendPaySignRequest(params, null,
                mPaySignCallback);
    }

    @Override
    protected void notifyPayFinish(final boolean bSuccess, final int errCode, final Map<String, String> info) {
        // Posting to the main looper keeps the toasts on the UI thread whatever thread calls this;
        // the base notification on the last line runs without waiting for the posted code.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // Success or a missing activity produces no UI.
                if (activity == null || bSuccess){
                    return;
                }

                String payName = activity.getString(R.string.lilith_sdk_domestic_wechat_pay_name);
                LLog.re(TAG, "wechat pay failed, errCode = " + errCode);
                switch (errCode) {
                    case -45:
                        // The pay method name fills both placeholders in the message.
                        CommonToast.makeCommonText(activity,
                                activity.getString(R.string.lilith_sdk_domestic_err_third_party_pay_not_installed,
                                        payName, payName), Toast.LENGTH_SHORT).show();
                        break;
                    case -40:
                        LLog.reportTraceLog("pay_user_cancel", "pay", "");
                        break;
                    // These codes show a toast with the code appended and record a trace.
                    case -1:
                    case -41:
                    case -42:
                        CommonToast.makeCommonText(activity,
                                activity.getString(R.string.lilith_sdk_domestic_err_third_party_pay) + errCode, Toast.LENGTH_SHORT).show();
                        LLog.reportTraceLog("pay_error",
                                "pay", "errcode=" + errCode);
                        break;
                    // All other codes, including the 10032xxx ones, show nothing here.
                    default:
                        break;
                }
            }
        });

        super.notifyPayFinish(bSuccess, errCode, info);
    }
}
