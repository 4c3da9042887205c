/*
 * Pays through Alipay. doPay builds a request map from three input maps, stores a copy in
 * mLocalPayInfo, registers mPaySignObserver and asks for signed pay parameters. The observer reads
 * apply_type from the reply and either runs the Alipay SDK payment on a worker thread or reports
 * an already signed payment as done. payV2 and handleFailResult turn the SDK result into success
 * or an error code. notifyPayFinish shows toasts on the main thread and passes the result to the
 * base class. signContract runs a separate Alipay deduct-agreement authorization.
 */
package com.galnotra.sdk.base.strategy.pay.ali;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.alipay.sdk.app.OpenAuthTask;
import com.alipay.sdk.app.PayTask;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.handler.PaySignHandler;
import com.galnotra.sdk.base.observer.PaySignObserver;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.domestic.strategy.pay.BaseDomesticPayStrategy;
import com.galnotra.sdk.plugin_pay.pay_ali.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class AliPayStrategy extends BaseDomesticPayStrategy  {

    private static final String TAG = "AliPayStrategy";

    /**
     * Holds the request fields of the latest doPay and is passed with every result this class
     * reports. Each doPay clears it first, so no key of an earlier payment stays.
     */
    private final Map<String, String> mLocalPayInfo = new HashMap<>();

    private final PaySignObserver mPaySignObserver = new PaySignObserver() {
        @Override
        protected void onSuccess(Map<String, String> param, Bundle extra, JSONObject data) {
            // The observer removes itself as soon as a reply arrives, so each doPay registration
            // serves one reply.
            SDKRuntime.getInstance().deleteObserver(this);
            // A null data payload ends the payment with 10032101, as a missing pay_params does.
            if (data == null) {
                notifyPayFinish(false, 10032101, mLocalPayInfo);
                return;
            }
            try {
                // pay_params is itself a JSON string and is parsed a second time. A missing key
                // throws, which ends in error 10032101.
                String payInfo = data.getString("pay_params");
                JSONObject params = new JSONObject(payInfo);
                String apply_type = params.optString("apply_type");
                LLog.d(TAG, "apply onSuccess: " + params);
                int signType = -1;
                // apply_type maps to signType 0 to 3. An unknown or empty value leaves -1, which
                // the next switch skips without reporting a result.
                switch (apply_type) {
                    case "normal":  // 普通支付
                        signType = 0;
                        break;
                    case "agreement_sign":  // 签约支付
                        signType = 1;
                        break;
                    case "agreement_pay_already": // 仅支付，已经签约
                        signType = 2;
                        break;
                    case "downgrade":   // 签约失败, 降级为普通支付
                        signType = 3;
                        break;
                }
                // Normal pay and sign-and-pay both run the SDK payment with the order string.
                // Already-signed reports success with no SDK call. Downgrade shows a sign-failure
                // toast and then pays normally.
                switch (signType) {
                    case 0: // 普通支付
                    case 1: // 签约支付
                        doDefaultPay(getPayParams(params));
                        break;
                    case 2: // 仅支付, 已签约
                        notifyPayFinish(true, 0, mLocalPayInfo);
                        break;
                    case 3: // 签约失败, 直接支付
                        CommonToast.makeCommonText(getActivity(), getActivity().getString(R.string.lilith_sdk_ali_sign_contract_fail), Toast.LENGTH_SHORT).showAtCenter();
                        doDefaultPay(getPayParams(params));
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyPayFinish(false, 10032101, mLocalPayInfo);
            }
        }
        @Override
        protected void onFail(Map<String, String> param, Bundle extra, int subcode) {
            notifyPayFinish(false, subcode, mLocalPayInfo);
            SDKRuntime.getInstance().deleteObserver(this);
        }
    };


    protected AliPayStrategy(Activity act, PayType type, BasePayStrategy.PayListener listener) {
        super(act, type, listener);
    }

    /**
     * optString gives an empty string when order is missing, and doDefaultPay turns that into
     * error 10032102.
     */
    private String getPayParams(JSONObject result) {
        try {
            return result.optString("order");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void doDefaultPay(String orderSignStr) {
        //正常流程
        if (TextUtils.isEmpty(orderSignStr)) {
            notifyPayFinish(false, 10032102, mLocalPayInfo);
            return;
        }
        // payV2 blocks until Alipay returns, so it runs on the short-task executor instead of the
        // calling thread.
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(() -> {
            payV2(orderSignStr);
        });
    }

    /**
     * 支付
     *
     * @param orderInfo 支付请求参数字符串
     */
    private void payV2(final String orderInfo) {
        try {
            //同步调用支付接口
            PayTask alipay = new PayTask(getActivity());
            //同步返回需要验证的信息
            Map<String, String> result = alipay.payV2(orderInfo, true);
            // PayResult parses the SDK's result map. Status 9000 is checked for success; any other
            // status goes to handleFailResult.
            PayResult payResult = new PayResult(result);
            LLog.d(TAG, "payV2 result " + payResult);
            // A non-numeric status throws NumberFormatException and is reported as 10032101.
            int resultStatus = Integer.parseInt(payResult.getResultStatus());
            if (9000 == resultStatus) {
                // 同步返回需要验证的信息
                String alipayCode = payResult.getCode();
                String alipaySign = payResult.getSign();
                LLog.d(TAG, "doDefaultPay v2" + ": success " + alipayCode + ", sign = " + alipaySign);
                // Success also needs code 10000 and a non-empty sign. Otherwise the code itself
                // becomes the error code; for example, code 40004 reports 40004. A non-numeric or
                // null code throws into the catch and gives 10032101.
                if (String.valueOf(10000).equals(alipayCode) && !TextUtils.isEmpty(alipaySign)) {
                    notifyPayFinish(true, 0, mLocalPayInfo);
                } else {
                    notifyPayFinish(false, Integer.parseInt(alipayCode), mLocalPayInfo);
                }
            } else {
                handleFailResult(resultStatus, payResult.getResult());
            }
        } catch (Exception e) {
            LLog.re(TAG, "payV2 exception:", e);
            notifyPayFinish(false, 10032101, mLocalPayInfo);
        }
    }

    private void handleFailResult(int resultStatus, String rawPayResult) {
        if (resultStatus != 6001) { //不是用户取消
            //自行上报内容
            LLog.reportThirdErrorLog("pay_ali", String.valueOf(resultStatus), rawPayResult);
        }
        // Statuses map to error codes: 6001 to -40, 6002 to -2, 4000 to -41, 8000 to -42, and 5000
        // stays 5000. Any other status is logged and passed on unchanged.
        switch (resultStatus) {
            default:
                LLog.re(mType == null ? TAG : mType.name(), "Pay failed, errCode = " + resultStatus);
                notifyPayFinish(false, resultStatus, mLocalPayInfo);
                break;
            case 6001: // 用户取消
                notifyPayFinish(false, -40, mLocalPayInfo);
                break;
            case 6002:
                LLog.re(mType == null ? TAG : mType.name(), "Pay failed, errCode = " + resultStatus);
                notifyPayFinish(false, -2, mLocalPayInfo);
                break;
            case 4000:
                LLog.re(mType == null ? TAG : mType.name(), "Pay failed, errCode = " + resultStatus);
                notifyPayFinish(false, -41, mLocalPayInfo);
                break;
            case 8000:
                LLog.re(mType == null ? TAG : mType.name(), "Pay failed, errCode = " + resultStatus);
                notifyPayFinish(false, -42, mLocalPayInfo);
                break;
            case 5000:
                LLog.re(mType == null ? TAG : mType.name(), "Pay failed, errCode = " + resultStatus);
                notifyPayFinish(false, 5000, mLocalPayInfo);
                break;
        }
    }

    @Override
    protected View getPayButton() {
        // Without an activity no button is built and null is returned.
        if (getActivity() != null) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setId(R.id.lilith_sdk_domestic_radio_pay_ali);
            // The drawable replaces the radio circle and the text is empty, so the logo alone
            // marks this option.
            radioButton.setButtonDrawable(R.drawable.lilith_sdk_domestic_ali_pay);
            radioButton.setText("");
            radioButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return radioButton;
        } else {
            return null;
        }
    }

    @Override
    protected void doPay(Map<String, String> payInfo, Map<String, String> initInfo, Map<String, String> productInfo) {
        // LinkedHashMap keeps the request fields in the order they are added.
        Map<String, String> localPayInfo = new LinkedHashMap<>();

        final String pre;
        // For pay type 101, pay_type 3 is written into the caller's own payment map, not a copy,
        // and the body gets an ali_ prefix. For example, pay_desc Gems becomes body ali_Gems.
        // Other types keep the description unchanged.
        if (getType().getPayType() == 101) {
            if (payInfo != null) {
                payInfo.put("pay_type", String.valueOf(3));
            }
            pre = "ali_";
        } else {
            pre = "";
        }

        if (payInfo != null) {
            localPayInfo.putAll(payInfo);
        }


        if (productInfo != null) {
            String amount = productInfo.get("pay_value");
            // May add is_agreement_sign based on pay_value; see addALiSignContractParam.
            addALiSignContractParam(localPayInfo, amount);
            localPayInfo.put("subject", productInfo.get("pay_name"));
            localPayInfo.put("body", pre + productInfo.get("pay_desc"));
            // The same pay_value fills both total_fee and unit_price.
            localPayInfo.put("total_fee", amount);
            localPayInfo.put("unit_price", amount);
            if (!TextUtils.isEmpty(productInfo.get("open_goods_id"))) {
                localPayInfo.put("open_goods_id", productInfo.get("open_goods_id"));
            }
            localPayInfo.put("call_id", productInfo.get("call_id"));

        }

        // initInfo is read without a null check, so callers must pass a map.
        if (initInfo.containsKey("notify_area")) {
            localPayInfo.put("notify_area", initInfo.get("notify_area"));
        }
        localPayInfo.put("env_id", SDKRuntime.getInstance().getParkWayEnvId());
        localPayInfo.put("trade_type", "APP");
        localPayInfo.put("currency", "CNY");

        // The merged map is stored before the request is sent, so the observer and every later
        // result can report it.
        mLocalPayInfo.clear();
        mLocalPayInfo.putAll(localPayInfo);
        // The observer is registered before the request goes out, so the reply can't arrive before
        // anything is listening.
        SDKRuntime.getInstance().addObserver(mPaySignObserver, 3);
        HandlerFactory.get(PaySignHandler.class).sendPaySignRequest(localPayInfo, null);
    }

    private void addALiSignContractParam(Map<String, String> localPayInfo, String amount) {
        // The flag is added only for pay type 3, when the sign-contract type is valid and an
        // amount is given. Amounts below 20000 set is_agreement_sign to 1: 648 qualifies, 20000
        // does not. A non-numeric amount is printed and skipped.
        if (getType().getPayType() == 3 && localPayInfo != null && isPayValid(PayType.TYPE_ALI_SIGN_CONTRACT) && amount != null) {
            try {
                if (Float.parseFloat(amount) < 20000) {
                    localPayInfo.put("is_agreement_sign", String.valueOf(1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void notifyPayFinish(final boolean bSuccess, final int errCode, Map<String, String> paramMap) {
        // Toasts are posted to the main looper because results can come from the payV2 worker
        // thread. The base notifyPayFinish runs at once on the current thread, so it can run
        // before the toast shows.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    if (!bSuccess) {
                        String payName = activity.getString(R.string.lilith_sdk_ali_name);
                        // Codes -1, -41 and -42 show a generic error toast with the code appended
                        // and report pay_error. -40 only reports a cancel trace. -45 shows a
                        // not-installed message with the Alipay name. Other codes show nothing.
                        switch (errCode) {
                            case -1:
                            case -41:
                            case -42:
                                CommonToast.makeCommonText(activity,
                                        activity.getString(R.string.lilith_sdk_domestic_err_third_party_pay) + errCode, Toast.LENGTH_SHORT).show();
                                LLog.reportTraceLog("pay_error", "pay", "errcode=" + errCode);
                                break;
                            case -40:
                                LLog.reportTraceLog("pay_user_cancel", "pay", "");
                                break;
                            case -45:
                                CommonToast.makeCommonText(activity,
                                        activity.getString(R.string.lilith_sdk_domestic_err_third_party_pay_not_installed, payName, payName), Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
        super.notifyPayFinish(bSuccess, errCode, paramMap);
    }

    @Override
    public void signContract(final Activity activity, final String sign, final SignContractListener listener) {
        Map<String, String> params = new HashMap<>();
        // The sign string from the caller goes to Alipay under the key sign_params.
        params.put("sign_params", sign);

        OpenAuthTask openAuthTask = new OpenAuthTask(activity);
        // The result comes back through this lambda. 4001, 5000 and any status other than 9000
        // fail with that status as the code.
        openAuthTask.execute(activity.getPackageName(), OpenAuthTask.BizType.Deduct, params, (resultCode, memo, result) -> {
            LLog.reportTraceDebugLog(TAG, "signContract, resultCode = " + resultCode);
            switch (resultCode) {
                case 4001:
                    listener.onSignContractFailed(resultCode);
                    break;
                case 5000:
                    listener.onSignContractFailed(resultCode);
                    break;
                case 9000:
                    // For 9000, the agreement counts as signed only when the JSON response has
                    // code 10000. A missing or unparsable response leaves code 0, so failure is
                    // reported with 0.
                    String aliPayResponse = result.getString("alipay_user_agreement_page_sign_response");
                    int code = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(aliPayResponse);
                        code = jsonObject.optInt("code"); // code为10000表示成功
                    } catch (Exception e) {
                        LLog.re(TAG, "OpenAuthTask.OK exception : " + e);
                    }
                    if (code == 10000) {
                        listener.onSignContractSuccess();
                    } else {
                        listener.onSignContractFailed(code);
                    }
                    break;
                default:
                    listener.onSignContractFailed(resultCode);
                    break;
            }
        }, false);
    }

}
